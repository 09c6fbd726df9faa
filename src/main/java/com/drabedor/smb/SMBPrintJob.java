package com.drabedor.smb;

/**
 * Print job details, as named by the print job list and print queue.
 */
public class SMBPrintJob {
}
