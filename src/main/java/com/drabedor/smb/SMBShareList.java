/*
 * Keeps share descriptions in insertion order in a Vector and returns them by position, along with
 * a count for looping from 0 to NumberOfShares minus 1.
 */
package com.drabedor.smb;

import java.util.Vector;

public final class SMBShareList {

  //	Share list vector
  //
  private Vector shares = new Vector();

  /**
   *	Add a share information object to the list.
   *
   *	@param	share SMBShareInfo
   */
  public final void addShareInfo(SMBShareInfo share) {
    // No duplicate check is made, so adding the same object twice lists it twice.
    shares.addElement(share);
  }

  /**
   *	Clear the share list.
   *
   */
  public final void clearList() {
    // Clearing keeps the list object, so holders of this reference see it empty.
    shares.removeAllElements();
  }

  /**
   *	Get the required share information object.
   *
   *	@param  idx int
   *	@return SMBShareInfo
   */
  public final SMBShareInfo getShareInfo(int idx) throws ArrayIndexOutOfBoundsException {

    //	Check if the index is valid
    //
    if (idx >= shares.size())
    
      //	Throw an exception, invalid share index
      //
      throw new ArrayIndexOutOfBoundsException();

    //	Return the required share information object
    //
    return (SMBShareInfo) shares.elementAt(idx);
  }

  /**
   *	Return the number of shares in the list.
   *
   *	@return int
   */
  public final int NumberOfShares() {
    // This is the bound that getShareInfo checks an index against.
    return shares.size();
  }
}
