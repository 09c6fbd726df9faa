package com.drabedor.smb;

import java.io.IOException;

/**
 * SMB Print Queue Interface
 *
 */
interface SMBPrintQueue
{

    /**
     * Return the next print job from the queue search.
     *
     * @exception IOException
     */
    public SMBPrintJob nextEntry()
            throws IOException;

    /**
     * Start a print queue search.
     *
     * @param sindex Index of the queue entry to start from
     * @param rindex Restart index
     * @exception IOException
     */
    public void StartQueueSearch(int sindex, int rindex)
            throws IOException;
}
