/*
 * Describes one shared resource by name, device type and an optional comment, and defines bit
 * flags for share permissions. Name and type are fixed at construction, while the comment is
 * filled in later through a protected setter, so only package code or subclasses build instances.
 * toString renders the three values for display.
 */
package com.drabedor.smb;

public class SMBShareInfo {

  //	Share permission flags
  //
  public static final int Read	 = 1;
  public static final int Write  = 2;
  public static final int Create = 4;
  public static final int Execute = 8;
  public static final int Delete = 16;
  public static final int Attrib = 32;
  public static final int Perm   = 64;
  /**
   * All is the union of the seven flags above: 1+2+4+8+16+32+64 = 127.
   */
  public static final int All    = 127;

  //	Share name, type and comment string
  //
  private String shareName;
  private int shareType;
  /**
   * The comment stays null until setShareComment is called, and toString then leaves it out.
   */
  private String shareComment = null;

  /**
   *	Class constructor.
   *
   *	@param name java.lang.String
   *@param type  int
   */
  protected SMBShareInfo(String name, int type) {
    shareName = name;
    shareType = type;
  }

  /**
   *	Return the share comment string
   *
   *@return java.lang.String
   */
  public final String getShareComment() {
    return shareComment;
  }

  /**
   *	Return the share name
   *
   *@return java.lang.String
   */
  public final String getShareName() {
    return shareName;
  }

  /**
   *	Return the share type.
   *
   *@return int
   */
  public final int getShareType() {
    return shareType;
  }

  /**
   *	Set the share comment string.
   *
   *@param comment java.lang.String
   */
  protected final void setShareComment(String comment) {
    shareComment = comment;
  }

  /**
   *	Return the SMB share information as a string.
   *
   *@return  java.lang.String
   */
  public String toString() {

    //	Build the share information string
    //
    StringBuffer str = new StringBuffer();

    str.append("[");
    str.append(shareName);
    str.append("-");
    str.append(SMBDeviceType.asString(shareType));
    // The comment part appears only when it is set, so a share DATA of type T prints as [DATA-T]
    // or [DATA-T-Shared files].
    if (shareComment != null) {
      str.append("-");
      str.append(shareComment);
    }
    str.append("]");

    //	Return the share information string
    //
    return str.toString();
  }
}
