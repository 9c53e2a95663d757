/*
 * Reads little-endian values from the wrapped stream, low byte first, building shorts from two
 * bytes, ints from two shorts and floats from int bits; every read ends in readUnsignedByte or
 * readFully, so running out of data throws EOFException.
 */
package com.evlalix;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the little-endian primitives of a MilkShape file; a short read throws EOFException.
 */
public class LittleEndianDataInputStream extends FilterInputStream
{
	public LittleEndianDataInputStream(InputStream in)
	{
		super(in);
	}

	public void readFully(byte[] b) throws IOException
	{
		int n = 0;
		while(n < b.length)
		{
			// read may return fewer bytes than asked, so the loop repeats until the buffer is
			// full.
			int count = in.read(b, n, b.length - n);
			if(count < 0) throw new EOFException();
			n += count;
		}
	}

	public int readUnsignedByte() throws IOException
	{
		int b = in.read();
		if(b < 0) throw new EOFException();
		return b;
	}

	public byte readByte() throws IOException
	{
		return (byte)readUnsignedByte();
	}

	public int readUnsignedShort() throws IOException
	{
		int b0 = readUnsignedByte();
		// Bytes 0x34 then 0x12 give 0x1234.
		return b0 | (readUnsignedByte() << 8);
	}

	public short readShort() throws IOException
	{
		return (short)readUnsignedShort();
	}

	public int readInt() throws IOException
	{
		int lo = readUnsignedShort();
		return lo | (readUnsignedShort() << 16);
	}

	public float readFloat() throws IOException
	{
		return Float.intBitsToFloat(readInt());
	}

	public void skipBytes(int n) throws IOException
	{
		// Reading rather than skipping keeps the EOFException on short input.
		readFully(new byte[n]);
	}
}
