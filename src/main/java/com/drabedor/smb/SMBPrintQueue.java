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
     * @param Session Session details
     * @param Attributes	Search attributes
     * @exception IOException
     */
    public void StartQueueSearch(int Session, int Attributes)
            throws IOException;
}
