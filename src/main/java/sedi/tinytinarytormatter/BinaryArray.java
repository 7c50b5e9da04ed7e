/*
 * Turns an array or collection into typed items, classifying each element through BinaryConverter.
 * Objects and nested arrays are wrapped in BinaryObject and BinaryArray. The byte constructor
 * parses data back into the same shape. GetBinary writes either kind of tree out, and each wrapped
 * item writes its own bytes through its GetBinary.
 */
package sedi.tinytinarytormatter;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Array;
import java.util.Collection;

/**
 * Layout: [item count: int], then for each item [type index: 1 byte][length: int][value].
 * Object and Array items are wrapped so that nested values serialize recursively.
 */
public class BinaryArray {

	private BinaryValueType[] m_types;
	private Object[] m_items;

	public BinaryArray(Object array)
	{
		// A collection is turned into an array with toArray; anything else goes through
		// reflection, so primitive arrays work, and a value that is not an array makes
		// Array.getLength throw IllegalArgumentException.
		Object[] values = array instanceof Collection ? ((Collection<?>) array).toArray() : null;
		int count = values != null ? values.length : Array.getLength(array);
		m_types = new BinaryValueType[count];
		m_items = new Object[count];
		for (int i = 0; i < count; i++) {
			Object value = values != null ? values[i] : Array.get(array, i);
			m_types[i] = BinaryConverter.GetValueType(value);
			if (m_types[i] == BinaryValueType.Object)
				m_items[i] = new BinaryObject(value);
			else if (m_types[i] == BinaryValueType.Array)
				m_items[i] = new BinaryArray(value);
			else
				m_items[i] = value;
		}
	}

	public BinaryArray(byte[] data)
	{
		ByteBufferWrapper reader = new ByteBufferWrapper(data);
		int count = reader.getInt();
		// Each item takes at least five bytes of header, so a count larger than the data cannot be
		// right; rejecting it early keeps a corrupt count from allocating huge arrays.
		if (count < 0 || count > data.length)
			throw new IllegalArgumentException("Invalid item count: " + count);
		m_types = new BinaryValueType[count];
		m_items = new Object[count];
		for (int i = 0; i < count; i++) {
			m_types[i] = BinaryValueType.GetTypeByIndex(reader.GetByte());
			int size = reader.getInt();
			// The size must fit in the bytes left after the item header: with 20 bytes of data and
			// Position at 9, a size of 12 is rejected.
			if (size < 0 || size > data.length - reader.Position())
				throw new IllegalArgumentException("Invalid item size: " + size);
			byte[] value = reader.getBytes(size);
			if (m_types[i] == BinaryValueType.Object)
				m_items[i] = new BinaryObject(value);
			else if (m_types[i] == BinaryValueType.Array)
				m_items[i] = new BinaryArray(value);
			else
				m_items[i] = BinaryConverter.GetFieldFromBinary(value, m_types[i]);
		}
	}

	/**
	 * Items as read: plain values, BinaryObject, BinaryArray or null.
	 */
	public Object[] GetItems()
	{
		return m_items;
	}

	public byte[] GetBinary()
	{
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		result.write(BinaryConverter.ToBinary(m_items.length), 0, 4);
		for (int i = 0; i < m_items.length; i++) {
			byte[] value;
			if (m_types[i] == BinaryValueType.Object)
				value = ((BinaryObject) m_items[i]).GetBinary();
			else if (m_types[i] == BinaryValueType.Array)
				value = ((BinaryArray) m_items[i]).GetBinary();
			else
				value = BinaryConverter.GetFieldBinary(m_items[i], m_types[i]);
			// The type index is written before the length and the value, the order the byte
			// constructor reads them in.
			result.write(BinaryValueType.GetIndex(m_types[i]));
			result.write(BinaryConverter.ToBinary(value.length), 0, 4);
			result.write(value, 0, value.length);
		}
		return result.toByteArray();
	}
}
