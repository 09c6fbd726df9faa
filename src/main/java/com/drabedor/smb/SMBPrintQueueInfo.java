package com.drabedor.smb;

/**
 * Print queue details, as named by the printer list.
 */
public class SMBPrintQueueInfo {
}
