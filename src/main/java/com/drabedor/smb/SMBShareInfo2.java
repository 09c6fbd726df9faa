/*
 * Extends the basic share description with a permission value, maximum and current connection
 * counts, and a local device name, all set through protected setters after construction. Its
 * toString repeats the base format and appends the counts and the device.
 */
package com.drabedor.smb;

public class SMBShareInfo2 extends SMBShareInfo {

  //	Share permissions, maximum users, current users and local device
  //
  private int permissions;
  /**
   * Both counts stay 0 until setUsers sets them together.
   */
  private int maximumUsers;
  private int currentUsers;
  private String localDevice;

  /**
   *	Class constructor.
   *
   *@param name  java.lang.String
   *@param type  int
   */
  protected SMBShareInfo2(String name, int type) {
    super(name, type);
  }

  /**
   *	Return the current number of connections to the share.
   *
   *@return int
   */
  public final int getCurrentUsers() {
    return currentUsers;
  }

  /**
   *	Return the local device.
   *
   *@return java.lang.String
   */
  public final String getLocalDevice() {
    return localDevice;
  }

  /**
   *	Return the maximum number of connections allowed to the share.
   *
   *@return int
   */
  public final int getMaximumUsers() {
    return maximumUsers;
  }

  /**
   *	Return the share permissions.
   *
   *@return  int
   */
  public final int getPermissions() {
    return permissions;
  }

  /**
   *	Set the local device.
   *
   *@param device java.lang.String
   */
  protected final void setLocalDevice(String device) {
    localDevice = device;
  }

  /**
   *	Set the permissions for the share.
   *
   *@param  perms  int
   */
  protected final void setPermissions(int perms) {
    permissions = perms;
  }

  /**
   *  Set the maximum and current user count for the share.
   *
   *  @param max  int
   *  @param cur  int
   */
  protected final void setUsers(int max, int cur) {
    maximumUsers = max;
    currentUsers = cur;
  }

  /**
   *	Return the SMB share information as a string.
   *
   *	@return  java.lang.String
   */
  public String toString() {

    //	Build the share information string
    //
    StringBuffer str = new StringBuffer();

    str.append("[");
    // The getters are used because the base class fields are private.
    str.append(getShareName());
    str.append("-");
    str.append(SMBDeviceType.asString(getShareType()));
    if (getShareComment() != null) {
      str.append("-");
      str.append(getShareComment());
    }
    // Counts print as current/maximum, so 2 of 10 gives " - 2/10 - ". A local device that was
    // never set prints as null, because StringBuffer appends a null reference that way.
    str.append(" - ");
    str.append(getCurrentUsers());
    str.append("/");
    str.append(getMaximumUsers());
    str.append(" - ");
    str.append(getLocalDevice());
    str.append("]");

    //	Return the share information string
    //
    return str.toString();
  }
}
