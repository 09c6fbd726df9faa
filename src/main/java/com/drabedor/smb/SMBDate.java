/*
 * Converts between a Date and the packed SMB date and time words. The calendar fields are always
 * read in the local time zone.
 */
package com.drabedor.smb;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * File date and time, convertible to and from the SMB date and time words.
 */
public class SMBDate extends Date {

	/**
	 * Create a date from seconds since 1970.
	 *
	 * @param utime int
	 */
	public SMBDate(int utime) {
		// The seconds are read as unsigned, so a negative int gives a time after 2038 rather than
		// before 1970.
		super((utime & 0xFFFFFFFFL) * 1000L);
	}

	/**
	 * Create a date from the SMB date and time words.
	 *
	 * @param smbDate int
	 * @param smbTime int
	 */
	public SMBDate(int smbDate, int smbTime) {
		// The year takes 7 bits counted from 1980, the month 4 bits counted from 1 and the day 5
		// bits. Seconds are stored halved, so a time word keeps only even seconds.
		super(new GregorianCalendar(((smbDate >> 9) & 0x7F) + 1980, ((smbDate >> 5) & 0x0F) - 1, smbDate & 0x1F,
			(smbTime >> 11) & 0x1F, (smbTime >> 5) & 0x3F, (smbTime & 0x1F) * 2).getTimeInMillis());
	}

	/**
	 * Return the date as an SMB date word: (year - 1980) << 9 | month << 5 | day.
	 */
	public final int asSMBDate() {
		Calendar cal = asCalendar();
		// Year offset 20, month 3 and day 15 give 10240 + 96 + 15 = 10351. The time 13:45:30 gives
		// (13 << 11) + (45 << 5) + 15 = 28079.
		return ((cal.get(Calendar.YEAR) - 1980) << 9) + ((cal.get(Calendar.MONTH) + 1) << 5)
			+ cal.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Return the time as an SMB time word: hour << 11 | minute << 5 | seconds / 2.
	 */
	public final int asSMBTime() {
		Calendar cal = asCalendar();
		return (cal.get(Calendar.HOUR_OF_DAY) << 11) + (cal.get(Calendar.MINUTE) << 5) + cal.get(Calendar.SECOND) / 2;
	}

	/**
	 * Return the date as a local time calendar.
	 */
	private Calendar asCalendar() {
		Calendar cal = new GregorianCalendar();
		cal.setTime(this);
		return cal;
	}
}
