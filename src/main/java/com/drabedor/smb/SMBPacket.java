package com.drabedor.smb;

import com.drabedor.util.DataPacker;
import com.drabedor.util.HexDump;

import java.io.IOException;

/**
 * SMB Packet Class.
 *
 */
class SMBPacket
{

    //	Offset of the 0xFF 'S' 'M' 'B' signature at the start of the SMB packet
    public static final int SIGNATURE = 4;

    //	SMB command code
    public static final int COMMAND = 8;

    //	Error status written by server in response
    public static final int ERRORCODE = 9;

    //	Error status class
    public static final int ERRORCLASS = 9;

    //	Error status code
    public static final int ERROR = 11;

    //	Flags
    public static final int FLAGS = 13;

    //	Flags #2
    public static final int FLAGS2 = 14;

    //	High part of process id
    public static final int PIDHIGH = 16;

    //	Security id
    public static final int SID = 22;

    //	Message sequence number
    public static final int SEQNO = 24;

    //	Tree id
    public static final int TID = 28;

    //	Process id
    public static final int PID = 30;

    //	User id
    public static final int UID = 32;

    //	Multiplex id
    public static final int MID = 34;

    //	Parameter words count
    public static final int WORDCNT = 36;

    //	Value of AndX command for chained sessions
    public static final int ANDXCOMMAND = 37;

    //	Reserved, after AndX command code, always zero !
    public static final int ANDXRESERVED = 38;

    //	Starting offset of SMB parameters
    public static final int PARAMWORDS = 37;

    //	Length of header for the four transact type packets
    public static final int TRANS_HEADERLEN = 70;

    //	Minimum SMB receive length
    public static final int MIN_RXLEN = 32;

    //	Default SMB buffer size
    public static final int DEFAULT_BUFSIZE = 4096;

    //	Sub-setting of SMB dialects for clients
    public static final int FLG_SUBDIALECT = 0x0001;

    //	Set if the path names in this packet are caseless
    public static final int FLG_CASELESS = 0x0008;

    //	Set if the path names in this packet have been made canonical
    public static final int FLG_CANONICAL = 0x0010;

    //	Set if client has requested oplocks on any files opened
    public static final int FLG_OPLOCK = 0x0020;

    //	Set if server has been requested to notify client when a file in one of the watched
    // directories is modified
    public static final int FLG_NOTIFY = 0x0040;

    //	Set in all response packets
    public static final int FLG_RESPONSE = 0x0080;

    //	Set if client supports long file names
    public static final int FLG2_LONGFILENAMES = 0x0001;

    //    Set if client supports extended attributes
    public static final int FLG2_EXTENDEDATTRIB = 0x0002;

    //    Read if execute flag
    public static final int FLG2_READIFEXE = 0x2000;

    //	Set if client supports long error codes
    public static final int FLG2_LONGERRORCODE = 0x4000;

    //	Set if strings are encoded as Unicode
    public static final int FLG2_UNICODE = 0x8000;

    //	Set if user-level security
    public static final int SEC_USER = 0x0001;

    //	Set if encrypted challenge/response passwords can be used
    public static final int SEC_ENCRYPT = 0x0002;

    //	Set if raw read block allowed
    public static final int RAW_READ = 0x0001;

    //	Set if raw write block allowed
    public static final int RAW_WRITE = 0x0002;

    //	Request buffer
    private byte[] buffer;

    //	Command code
    private int command;

    /**
     * Create an SMB packet with the default buffer size.
     */
    public SMBPacket()
    {
        //	Allocate the buffer
        buffer = new byte[DEFAULT_BUFSIZE];

        //	Initialize the buffer signature
        initSignature();
    }

    /**
     * Create an SMB packet using the specified buffer.
     */
    public SMBPacket(byte[] buf)
    {
        // The array is used as given, without writing the signature, so this form suits buffers
        // that already hold a received packet; the caller keeps sharing the array with this
        // packet.
        buffer = buf;
    }

    /**
     * Create an SMB packet with the specified buffer size.
     */
    public SMBPacket(int siz)
    {
        //	Allocate the buffer
        buffer = new byte[siz];

        //	Initialize the buffer signature
        initSignature();
    }

    /**
     * Clear the data bytes section of the packet
     */
    public final void clearBytes()
    {

        //	Calculate the start offset of the data bytes
        int off = getByteOffset() - 2;

        //	Pack the new length into the buffer
        DataPacker.putIntelShort((short)0, buffer, off);
    }

    /**
     * Dump the packet details to the debug output.
     */
    public final void DumpPacket()
    {

        //	Display the packet type
        SMBSession.print("** SMB Packet Type: ");

        // Only the command codes listed below get a name; any other code falls through to the hex
        // form.
        switch (getCommand())
        {
            case 3:
                SMBSession.print("CREATE_FILE");
                break;

            case 2:
                SMBSession.print("OPEN_FILE");
                break;

            case 10:
                SMBSession.print("READ_FILE");
                break;

            case 11:
                SMBSession.print("WRITE_FILE");
                break;

            case 4:
                SMBSession.print("CLOSE_FILE");
                break;

            case 7:
                SMBSession.print("RENAME_FILE");
                break;

            case 8:
                SMBSession.print("GET_FILE_INFO");
                break;

            case 1:
                SMBSession.print("DELETE_DIRECTORY");
                break;

            case 128:
                SMBSession.print("GET_DISK_INFO");
                break;

            case 129:
                SMBSession.print("SEARCH");
                break;

            case 16:
                SMBSession.print("CHECK_DIRECTORY");
                break;

            case 43:
                SMBSession.print("ECHO");
                break;

            case 37:
                SMBSession.print("TRANSACTION");
                break;

            case 50:
                SMBSession.print("TRANSACTION2");
                break;

            case 38:
                SMBSession.print("TRANSACTION_SECONDARY");
                break;

            case 51:
                SMBSession.print("TRANSACTION2_SECONDARY");
                break;

            case 115:
                SMBSession.print("SESSION_SETUP");
                break;

            case 114:
                SMBSession.print("NEGOTIATE");
                break;

            case 112:
                SMBSession.print("TREE_CONNECT");
                break;

            case 117:
                SMBSession.print("TREE_CONNECT_ANDX");
                break;

            case 113:
                SMBSession.print("TREE_DISCONNECT");
                break;

            case 45:
                SMBSession.print("OPEN_ANDX");
                break;

            case 195:
                SMBSession.print("GET_PRINT_QUEUE");
                break;

            default:
                // Unnamed command codes print in hex, for example 0xa0 for 160.
                SMBSession.print("0x" + Integer.toHexString(getCommand()));
                break;
        }

        //	Mark response packets

        if ( isResponse())
            SMBSession.println(" [Response]");
        else
            SMBSession.println();

        //	Dump the header
        if ( SMBSession.hasDebugOption(2))
        {
            //	Display generic packet dump header
            SMBSession.println("** SMB Packet Dump");

            //	Packet overall length
            SMBSession.println("Packet Length : " + getLength());

            //	Byte offset and count
            SMBSession.println("Byte Offset: " + getByteOffset() + ", Byte Count: " + getByteCount());

            //	Flags
            SMBSession.println("Flags: " + Integer.toBinaryString(getFlags()));
            SMBSession.println("Flags2: " + Integer.toBinaryString(getFlags2()));

            //	Dump common SMB fields
            SMBSession.println("TID: " + getTreeId());
            SMBSession.println("PID: " + getProcessId());
            SMBSession.println("UID: " + getUserId());
            SMBSession.println("MID: " + getMultiplexId());

            //	Parameter words

            int parWords = getParameterCount();
            SMBSession.println("Parameter Words: " + parWords);

            // Parameter numbers are shown from P1, while getParameter indexes from zero.
            for (int i = 0; i < parWords; i++)
                SMBSession.println(" P" + (i + 1) + " = " + getParameter(i));

            // Display error fields if the response status code is set
            if ( isResponse())
            {

                //	Display the error code in hex
                SMBSession.println("Error: 0x" + Integer.toHexString(getErrorCode()));

                //	Dump the error class as text
                SMBSession.print("Error Class: ");
                int errCls = getErrorClass();
                switch (errCls)
                {
                    // Class 0 is the only class that isValidResponse accepts as a good reply.
                    case 0:
                        SMBSession.println("SUCCESS");
                        break;
                    case 1:
                        SMBSession.println("ERRDOS");
                        break;
                    case 3:
                        SMBSession.println("ERRHRD");
                        break;
                    case 2:
                        SMBSession.println("ERRSRV");
                        break;
                    case 255:
                        SMBSession.println("ERRCMD");
                        break;

                    default:
                        SMBSession.println("0x" + Integer.toHexString(errCls));
                        break;
                }

                //	Dump the error text
                SMBSession.print("Error Text: ");
                // The text lookup uses the error class and the one-byte error code.
                SMBSession.println(SMBErrorText.ErrorString(getErrorClass(), getErrorCode()));
            }
        }

        //	Dump the packet in hex
        if ( SMBSession.hasDebugOption(4))
        {
            //	Display a raw hex dump header
            System.out.println("********** Raw SMB Data Dump **********");

            //	Dump the packet
            HexDump.Dump(buffer, getLength(), 4);
        }
    }

    /**
     * Send the request packet and receive the response packet to form a complete SMB transaction.
     *
     * @exception IOException
     */
    public final synchronized void ExchangeSMB(NetBIOSSession ses, SMBPacket reply, boolean validate)
            throws IOException
    {

        //	Output the SMB request details
        if ( SMBSession.isDebug())
            DumpPacket();

        //	Send the request packet
        ses.Send(buffer, getLength());

        //	Receive the reply packet
        int sts = ses.Receive(reply.getBuffer());
        // Replies shorter than MIN_RXLEN are rejected before the reply is dumped or validated.
        if (sts < SMBPacket.MIN_RXLEN)
            throw new IOException("Invalid SMB Receive Packet");

        //	Output the SMB reply details
        if ( SMBSession.isDebug())
            reply.DumpPacket();

        //	Check if the reply is valid, if required throw an error
        if (validate == true)
        {
            // Validation compares against the reply packet's own command field, which only
            // setCommand fills in, so setCommand must be called on the reply with the request's
            // command code before the exchange.
            if (reply.isValidResponse() == false)
                throw new IOException(SMBErrorText.ErrorString(reply.getErrorClass(), reply.getErrorCode()));
        }
    }

    /**
     * Send the SMB request and receive the response
     *
     * @exception IOException
     */
    public final synchronized void ExchangeSMB(SMBSession ses, SMBPacket reply)
            throws IOException
    {
        // This form never validates the reply; the caller must check the status fields itself.
        ExchangeSMB(ses, reply, false);
    }

    /**
     * Send the request packet and receive the response packet to form a complete SMB transaction.
     *
     * @exception IOException
     */
    public final synchronized void ExchangeSMB(SMBSession ses, SMBPacket reply, boolean validate)
            throws IOException
    {

        //	Check if the session is closed
        if (ses.isActive() == false)
            throw new IOException("Session is closed");

        //	Output the SMB details
        if ( SMBSession.isDebug())
            DumpPacket();

        //	Send the request packet
        ses.getSession().Send(buffer, getLength());

        //	Receive the reply packet
        int sts = ses.getSession().Receive(reply.getBuffer());
        // Replies shorter than MIN_RXLEN are rejected before the reply is dumped or validated.
        if ( sts < SMBPacket.MIN_RXLEN)
            throw new IOException("Invalid SMB Receive Packet");

        //	Output the SMB reply details
        if ( SMBSession.isDebug())
            reply.DumpPacket();

        //	Check if the reply is valid, if required throw an error
        if ( validate == true)
        {
            // As with the NetBIOS form, the reply must have had setCommand called with the
            // expected command code, or a valid reply still fails here.
            if (reply.isValidResponse() == false)
                throw new IOException(SMBErrorText.ErrorString(reply.getErrorClass(), reply.getErrorCode()));
        }
    }

    /**
     * Return the secondary SMB command code, if using a chained SMB packet
     */
    public final int getAndXCommand()
    {
        // The mask keeps the code in the range 0 to 255 rather than a negative byte value.
        return buffer[ANDXCOMMAND] & 0x00FF;
    }

    /**
     * Return the request buffer.
     */
    public final byte[] getBuffer()
    {
        // The packet's own array is returned, so writes through it change this packet.
        return buffer;
    }

    /**
     * Return the available payload length in the buffer. This value takes into account the 4 byte
     * NetBIOS header is not counted in the buffer length.
     */
    public final int getBufferLength()
    {
        // The first 4 bytes are left for the NetBIOS header, so a default 4096-byte buffer gives
        // 4092.
        return buffer.length - 4;
    }

    /**
     * Return the byte count field.
     */
    public final int getByteCount()
    {

        //	Get the offset to the byte count
        int off = PARAMWORDS + (2 * getParameterCount());

        //	Extract the byte count from the packet
        return DataPacker.getIntelShort(buffer, off);
    }

    /**
     * Return the offset to the SMB byte area. The byte area comes after the count of parameter
     * words.
     */
    public final int getByteOffset()
    {
        // The byte area starts right after the parameter words and the 2-byte byte count: 34 + 2 +
        // 2n + 3 = 39 + 2n, so 2 parameter words put it at 43 and the byte count at 41.
        return MID + 2 + (2 * getParameterCount()) + 3;
    }

    /**
     * Return the command code from the SMB packet header.
     */
    public final int getCommand()
    {
        // The mask keeps command codes above 127 positive, so cases such as 195 can match.
        return buffer[COMMAND] & 0x00FF;
    }

    /**
     * Return the SMB error class field.
     */
    public final int getErrorClass()
    {
        return buffer[ERRORCLASS] & 0x00FF;
    }

    /**
     * Return the SMB error code field.
     */
    public final int getErrorCode()
    {
        // The error code is the single byte at offset 11.
        return buffer[ERROR] & 0x00FF;
    }

    /**
     * Return the SMB flags field.
     */
    public final int getFlags()
    {
        return buffer[FLAGS] & 0x00FF;
    }

    /**
     * Return the SMB flags2 field.
     */
    public final int getFlags2()
    {
        return DataPacker.getIntelShort(buffer, FLAGS2);
    }

    /**
     * Return the SMB packet length, not counting the 4 byte NetBIOS header.
     */
    public final int getLength()
    {
        // The buffer offset of the end of the data, minus the 4-byte NetBIOS header; 2 parameter
        // words and 10 data bytes give 43 + 10 - 4 = 49.
        return getByteOffset() + getByteCount() - 4;
    }

    /**
     * Return the 32 bit error status field.
     */
    public final int getLongErrorCode()
    {
        // Reads 4 bytes from offset 9, covering the error class and error code bytes together.
        return DataPacker.getIntelInt(buffer, ERRORCLASS);
    }

    /**
     * Return the multiplex id for the SMB transaction
     */
    public final short getMultiplexId()
    {
        return DataPacker.getIntelShort(buffer, MID);
    }

    /**
     * Get a parameter from the list.
     */
    public final int getParameter(int idx)
            throws IndexOutOfBoundsException
    {

        //	Range check the parameter index
        if (idx > getParameterCount())
            throw new IndexOutOfBoundsException();

        //	Return the required parameter value
        return DataPacker.getIntelShort(buffer, PARAMWORDS + 2 * idx) & 0x0000FFFF;
    }

    /**
     * Return the count of parameter words
     */
    public final int getParameterCount()
    {
        // The byte is returned without a mask, and every offset past the parameter words depends
        // on it.
        return buffer[WORDCNT];
    }

    /**
     * Return the process id
     */
    public final short getProcessId()
    {
        return DataPacker.getIntelShort(buffer, PID);
    }

    /**
     * Return the tree id
     */
    public final short getTreeId()
    {
        return DataPacker.getIntelShort(buffer, TID);
    }

    /**
     * Return the user id
     */
    public final short getUserId()
    {
        return DataPacker.getIntelShort(buffer, UID);
    }

    /**
     * Initialize the SMB packet signature.
     */
    private final void initSignature()
    {

        //	Place the signature into the buffer
        buffer[SIGNATURE] = (byte) 0xFF;
        // The signature bytes follow the 4-byte NetBIOS header that starts the buffer.
        buffer[SIGNATURE + 1] = (byte) 'S';
        buffer[SIGNATURE + 2] = (byte) 'M';
        buffer[SIGNATURE + 3] = (byte) 'B';
    }

    /**
     * Check if the response status code is set in the last received SMB packet.
     */
    public final boolean isResponse()
    {
        // Only the FLG_RESPONSE bit of the flags byte is tested.
        if ((getFlags() & FLG_RESPONSE) != 0)
            return true;
        return false;
    }

    /**
     * Check if the last received SMB is a valid response to the last send SMB
     */
    public final boolean isValidResponse()
    {
        if (isResponse() == true)
        {
            // A reply is valid only when the response flag is set, the command matches the code
            // stored by setCommand, and the error class is 0.
            if (getCommand() == command && getErrorClass() == 0)
                return true;
        }
        return false;
    }

    /**
     * Receive a packet via the NetBIOS interface.
     *
     * @exception IOException
     */
    private final void receiveNetBIOS(NetBIOSSession ses)
            throws IOException
    {

        //	Receive a response packet
        int rxlen = ses.Receive(buffer);
        // Replies shorter than MIN_RXLEN are rejected.
        if (rxlen < MIN_RXLEN)
            throw new IOException("Short NetBIOS receive");
    }

    /**
     * Receive an SMB response via the NetBIOS interface.
     *
     * @exception IOException
     */
    protected final void ReceiveSMB(SMBSession ses)
            throws IOException
    {

        //	Receive an SMB response
        int rxlen = ses.getSession().Receive(buffer);
        // Replies shorter than MIN_RXLEN are rejected before any dump.
        if (rxlen < MIN_RXLEN)
            throw new IOException("Short NetBIOS receive");

        //	Debug
        if ( SMBSession.isDebug())
            DumpPacket();
    }

    /**
     * Send a packet via the NetBIOS interface.
     *
     * @exception IOException
     */
    private final void sendNetBIOS(NetBIOSSession ses)
            throws IOException
    {
        // The length comes from the parameter and byte counts, so both must be set before sending.
        ses.Send(buffer, getLength());
    }

    /**
     * Send an SMB request via the NetBIOS interface.
     *
     * @exception IOException
     */
    protected final void SendSMB(SMBSession ses)
            throws IOException
    {

        //	Debug
        if ( SMBSession.isDebug())
            DumpPacket();

        //	Send the SMB request
        ses.getSession().Send(buffer, getLength());
    }

    /**
     * Set the secondary SMB command code, if using a chained SMB packet
     */
    public final void setAndXCommand(int cmd)
    {
        // The following reserved byte is always written as zero.
        buffer[ANDXCOMMAND] = (byte) cmd;
        buffer[ANDXRESERVED] = (byte) 0;
    }

    /**
     * Set the byte count field in the buffer
     */
    public final void setByteCount(int cnt)
    {

        //	Calculate the start offset of the byte count
        int off = getByteOffset() - 2;

        //	Pack the new length into the buffer
        DataPacker.putIntelShort((short) cnt, buffer, off);
    }

    /**
     * Set byte data in the packet.
     */
    public final void setBytes(byte[] byteData)
    {

        //	Calculate the start offset of the byte count
        int off = getByteOffset() - 2;

        //	Pack the new length into the buffer
        DataPacker.putIntelShort((short) byteData.length, buffer, off);

        //	Copy the data to the buffer
        off += 2;
        // Data is copied straight after the count with no room check; a buffer that is too short
        // throws ArrayIndexOutOfBoundsException part way through the copy.
        for ( int i = 0; i < byteData.length; i++)
            buffer[off + i] = byteData[i];
    }

    /**
     * Set the command code field in the SMB packet header.
     */
    public final void setCommand(int cmdcode)
    {
        // The code is kept in a field as well as the buffer, because isValidResponse compares
        // against this field.
        command = cmdcode;
        buffer[COMMAND] = (byte) cmdcode;
    }

    /**
     * Set the error class field.
     */
    public final void setErrorClass(int cls)
    {
        // Only the low 8 bits are stored.
        buffer[ERRORCLASS] = (byte) (cls & 0xFF);
    }

    /**
     * Set the error code field.
     */
    public final void setErrorCode(int code)
    {
        buffer[ERROR] = (byte) (code & 0xFF);
    }

    /**
     * Set the flags field in the SMB packet header.
     */
    public final void setFlags(int flgs)
    {
        // Only the low 8 bits are stored, so FLAGS2 values must go through setFlags2.
        buffer[FLAGS] = (byte) flgs;
    }

    /**
     * Set the flags2 field in the SMB packet header.
     */
    public final void setFlags2(int flgs)
    {
        // The low 16 bits are stored across offsets 14 and 15.
        DataPacker.putIntelShort((short) flgs, buffer, FLAGS2);
    }

    /**
     * Set the multiplex id for the SMB transaction
     */
    public final void setMultiplexId(int mid)
    {
        DataPacker.putIntelShort((short) mid, buffer, MID);
    }

    /**
     * Set a parameter.
     */
    public final void setParameter(int idx, int val)
    {

        // Determine the buffer offset to store the parameter
        int off = PARAMWORDS + 2 * idx;

        //	Pack the parameter into the buffer
        DataPacker.putIntelShort((short) val, buffer, off);
    }

    /**
     * Set the parameter count field in the SMB packet header.
     */
    public final void setParameterCount(int cnt)
    {
        // Call this before setByteCount, setBytes or setParameter for the byte area, since
        // getByteOffset and getLength move by 2 bytes for each word counted here.
        buffer[WORDCNT] = (byte) cnt;
    }

    /**
     * Set the process id
     */
    public final void setProcessId(int pid)
    {
        DataPacker.putIntelShort((short) pid, buffer, PID);
    }

    /**
     * Set the packet sequence number, used for connectionless SMBs
     */
    public final void setSeqNo(int sno)
    {
        DataPacker.putIntelShort((short) sno, buffer, SEQNO);
    }

    /**
     * Set the security id, used for connectionless SMBs
     */
    public final void setSID(int sid)
    {
        DataPacker.putIntelShort((short) sid, buffer, SID);
    }

    /**
     * Set the tree id
     */
    public final void setTreeId(int tid)
    {
        DataPacker.putIntelShort((short) tid, buffer, TID);
    }

    /**
     * Set the user id
     */
    public final void setUserId(int uid)
    {
        DataPacker.putIntelShort((short) uid, buffer, UID);
    }
}
