package com.drabedor.smb;

import com.drabedor.util.DataPacker;

/**
 * SMB transaction packet.
 */
class SMBTransPacket extends SMBPacket {

	// Fixed offset of transaction setup parameter block, relative to the byte
	// block.
	private static final int SETUP_PARAM_OFFSET = 14;

	// Transaction IsContinued reply
	public static final int IsContinued = 0xEA;

	// Transaction type name
	private String transactionName;
	private int parameterCount;

	// Multiplex counter
	private static int multiplexCounter = 1;

	/**
	 * Construct a transaction packet.
	 * 
	 * @param size
	 *            int
	 */
	public SMBTransPacket(int size) {
		super(size);

		// Allocate a new multiplex id for this packet
		setMultiplexId(getNextMultiplexId());
	}

	/**
	 * Return the offset to the transaction data block.
	 * 
	 * @return int
	 */
	public final int getDataOffset() {
		// Offsets in the parameter words are stored 4 less than the buffer index, as
		// InitializeTransact writes them, so 4 is added back to get a position in getBuffer().
		return (getParameter(7) + 4);
	}

	/**
	 * Generate the next multiplex id.
	 * 
	 * @return int
	 */
	public final static int getNextMultiplexId() {
		// Returns the current value and then advances it, so the first packet gets id 1.
		return multiplexCounter++;
	}

	/**
	 * Return the transaction parameter block, filling in the passed short
	 * array.
	 * 
	 * @param params
	 *            short[]
	 * @exception ArrayIndexOutOfBoundsException
	 *                If the supplied array is not large enough to hold the
	 *                parameter block.
	 */
	public final void getParameterBlock(short params[])
			throws ArrayIndexOutOfBoundsException {

		// Check if there are enough parameters for the supplied array
		int numParams = getParameter(3) / 2;
		// Parameter word 3 holds a byte count, halved to get 16-bit values: 10 bytes gives 5
		// values, and an odd count drops its last byte.
		if (params.length < numParams) {
			// Array not large enough to hold the parameter block
			throw new ArrayIndexOutOfBoundsException();
		}

		// Get the start of the parameter block
		int prmOff = getParameter(4) + 4;

		// Extract the parameters from the packet
		byte buf[] = getBuffer();
		// The whole block is range-checked before anything is read, so on failure params is left
		// untouched.
		if (prmOff < 0 || prmOff > buf.length - (numParams * 2)) {
			// Parameter block lies outside the packet buffer
			throw new ArrayIndexOutOfBoundsException();
		}
		for (int i = 0; i < numParams; i++, prmOff += 2) {

			// Extract the current parameter value
			params[i] = DataPacker.getIntelShort(buf, prmOff);
		}

		// Dump the parameter block
		if (SMBSession.hasDebugOption(2)) {

			SMBSession.println("Transaction parameter dump - "
					+ numParams + " params :-");
			for (int i = 0; i < numParams; i++) {
				SMBSession.println(" " + i + ". = " + params[i]);
			}
		}

	}

	/**
	 * Initialize the transaction packet using the specified blocks and the
	 * optional transaction name.
	 * 
	 * @param wordCount
	 *            int
	 * @param paramBlock
	 *            byte[]
	 * @param paramSize
	 *            int
	 * @param dataBlock
	 *            byte[]
	 * @param dataSize
	 *            int
	 */
	public final void InitializeTransact(int wordCount, byte paramBlock[],
			int paramSize, byte dataBlock[], int dataSize) {

		// Set the command type according to the presence of a transaction name
		if (transactionName == null) {
			// The command code depends on the name stored by setTransactionName, not on the
			// paramBlock argument, so the name must be set before this call.
			setCommand(50);
		} else {
			setCommand(37);
		}

		// Set the parameter word count
		setParameterCount(wordCount);
		parameterCount = wordCount;

		// Set the block sizes
		setParameter(0, paramSize);
		setParameter(1, dataSize);

		// Fixed values
		for (int i = 2; i < 9; i++) {
			setParameter(i, 0);
		}

		// Set the various sizes for the transaction data
		setParameter(9, paramSize);
		setParameter(11, dataSize);
		// With the word count of 15 used by the search context, this writes 1.
		setParameter(13, wordCount - SETUP_PARAM_OFFSET);

		// Calculate the offset to the transaction data area and copy the
		// transaction name and blocks to the packet
		int bufPos = getByteOffset();
		// The byte count is measured from this start, so it covers the name, padding and both
		// blocks.
		int base = bufPos;
		byte buf[] = getBuffer();
		if (transactionName != null) {

			// Pack the transaction name
			byte nameBytes[] = transactionName.getBytes();
			for (int i = 0; i < nameBytes.length; i++) {
				buf[bufPos++] = nameBytes[i];
			}
		}

		// Check if the first block should be word aligned
		if ((bufPos % 2) > 0)
			bufPos++;

		// Set the first block offset
		setParameter(10, (bufPos - 4));

		// Pack the first block, if an array is specified
		if (paramBlock != null) {
			// Exactly paramSize bytes are read from paramBlock, so paramBlock must hold at least that
			// many and buf must have room for them.
			for (int i = 0; i < paramSize; i++) {
				buf[bufPos++] = paramBlock[i];
			}
		}

		// Check if the second block should be word aligned
		if ((bufPos % 2) > 0)
			bufPos++;

		// Set the second block offset
		setParameter(12, (bufPos - 4));

		// Pack the second block, if an array is specified
		if (dataBlock != null) {
			for (int i = 0; i < dataSize; i++) {
				buf[bufPos++] = dataBlock[i];
			}
		}

		// Set the packet byte count
		setByteCount(bufPos - base);
	}

	/**
	 * Set a transaction setup parameter.
	 * 
	 * @param idx
	 *            int
	 * @param val
	 *            int
	 */
	public final void setSetupParameter(int idx, int val) {
		// Setup words follow the fixed parameter words, so setup index 0 is parameter word 14.
		setParameter(SETUP_PARAM_OFFSET + idx, val);
	}

	/**
	 * Set the transaction type name
	 * 
	 * @param name
	 *            String
	 */
	public final void setTransactionName(String name) {
		transactionName = name;
	}
}
