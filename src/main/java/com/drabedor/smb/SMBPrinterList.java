package com.drabedor.smb;

import java.util.Vector;

/**
 * Ordered list of print queue entries, kept in insertion order.
 */
public class SMBPrinterList {

	private Vector printers;

	/**
	 * Default constructor
	 */
	public SMBPrinterList() {
		printers = new Vector();
	}

	/**
	 * Add print queue information.
	 * 
	 * @param info
	 *            the SMBPrintQueueInfo to add.
	 */
	public final void addPrinterInfo(SMBPrintQueueInfo info) {
		// No duplicate or null check is made; entries keep the order they were added.
		printers.addElement(info);
	}

	/**
	 * Clear the list.
	 */
	public final void clearList() {
		printers.removeAllElements();
	}

	/**
	 * Return the printer information for the specified printer.
	 * 
	 * @param idx
	 *            index of the printer in the list.
	 * @exception ArrayIndexOutOfBoundsException
	 *                if index is out of range.
	 * @return SMBPrintQueueInfo printer information.
	 */
	public final SMBPrintQueueInfo getPrinterInfo(int idx) throws ArrayIndexOutOfBoundsException {
		// Only the upper bound is checked here. A negative index still throws the same exception
		// from Vector.elementAt.
		if (idx >= printers.size())
			throw new ArrayIndexOutOfBoundsException();
		return (SMBPrintQueueInfo) printers.elementAt(idx);
	}

	/**
	 * Return the number of printers in the list.
	 * 
	 * @return int.
	 */
	public final int NumberOfPrinters() {
		return printers.size();
	}
}
