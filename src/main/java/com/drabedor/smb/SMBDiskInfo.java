/*
 * Holds a shared disk's size in allocation units, as given to the constructor. The disk's size in
 * bytes is total units times sectors per unit times bytes per sector, so 1000 units of 8 sectors
 * of 512 bytes make 4096000 bytes. Free space follows the same way from the free units.
 */
package com.drabedor.smb;

/**
 * Size and free space of a shared disk.
 */
public class SMBDiskInfo {

	//	Disk units and their size
	private int m_totalUnits;
	private int m_freeUnits;
	private int m_sectorsPerUnit;
	private int m_bytesPerSector;

	/**
	 * Class constructor.
	 *
	 * @param share PCShare that the details are for
	 */
	public SMBDiskInfo(PCShare share, int totalUnits, int freeUnits, int sectorsPerUnit, int bytesPerSector) {
		m_totalUnits = totalUnits;
		m_freeUnits = freeUnits;
		m_sectorsPerUnit = sectorsPerUnit;
		m_bytesPerSector = bytesPerSector;
	}

	/**
	 * Return the total number of units on the disk.
	 */
	public final int getTotalUnits() {
		return m_totalUnits;
	}

	/**
	 * Return the number of free units on the disk.
	 */
	public final int getFreeUnits() {
		return m_freeUnits;
	}

	/**
	 * Return the number of sectors in a unit.
	 */
	public final int getSectorsPerUnit() {
		return m_sectorsPerUnit;
	}

	/**
	 * Return the number of bytes in a sector.
	 */
	public final int getBytesPerSector() {
		return m_bytesPerSector;
	}
}
