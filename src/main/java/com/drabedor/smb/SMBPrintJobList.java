package com.drabedor.smb;

import java.util.Vector;

/**
 * SMB Print Job List Class
 *
 */
public final class SMBPrintJobList
{

    //	List of print jobs found by the search
    private Vector printJobs;

    /**
     * Create an empty print job list.
     */
    public SMBPrintJobList()
    {
        // The list starts empty, and jobs are kept in the order they are added.
        printJobs = new Vector();
    }

    /**
     * Add a print job to the list
     */
    public final void addPrintJob(SMBPrintJob pJob)
    {
        printJobs.addElement(pJob);
    }

    /**
     * Clear the print job list
     */
    public final void clearList()
    {
        // Removes every job, so NumberOfJobs returns 0 afterwards.
        printJobs.removeAllElements();
    }

    /**
     * Get a print job by index
     */
    public final SMBPrintJob getPrintJob(int idx)
            throws ArrayIndexOutOfBoundsException
    {

        //	Range check the find list index
        if (idx >= printJobs.size())
            throw new ArrayIndexOutOfBoundsException();

        //	Return the required print job
        return (SMBPrintJob) printJobs.elementAt(idx);
    }

    /**
     * Return the number of jobs in the list
     */
    public final int NumberOfJobs()
    {
        // Valid indexes for getPrintJob run from 0 to one less than this count.
        return printJobs.size();
    }
}
