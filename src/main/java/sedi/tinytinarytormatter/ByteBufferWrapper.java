/*
 * Reads values back from a wrapped byte array in the same little-endian order BinaryConverter
 * writes them; every getter advances one shared position, so reads must follow the write order
 * exactly.
 */
package sedi.tinytinarytormatter;

import java.nio.ByteBuffer;

/**
 * Sequential reader over bytes written by BinaryConverter (same byte order).
 */
public class ByteBufferWrapper {

	private final ByteBuffer m_buffer;

	public ByteBufferWrapper(byte[] data)
	{
		m_buffer = ByteBuffer.wrap(data).order(BinaryConverter.ORDER);
	}

	public byte GetByte()
	{
		return m_buffer.get();
	}

	public short GetShort()
	{
		return m_buffer.getShort();
	}

	public int getInt()
	{
		return m_buffer.getInt();
	}

	public long getLong()
	{
		return m_buffer.getLong();
	}

	public double getDouble()
	{
		return m_buffer.getDouble();
	}

	public boolean getBoolean()
	{
		return m_buffer.get() != 0;
	}

	/**
	 * Throws BufferUnderflowException, copying nothing, when fewer than count bytes remain.
	 */
	public byte[] getBytes(int count)
	{
		byte[] result = new byte[count];
		m_buffer.get(result);
		return result;
	}

	public int Position()
	{
		return m_buffer.position();
	}
}
