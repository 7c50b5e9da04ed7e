/*
 * Holds an object's named fields and converts them to and from bytes. The reflective constructor
 * wraps each non-null declared field not marked IgnoreSerializationAttribute in a BinaryField;
 * GetBinary writes a field count, then each field's length and bytes, and Deserialize reads that
 * layout back.
 */
package sedi.tinytinarytormatter;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.Vector;

import sedi.android.ui.ToastHelper;

public class BinaryObject {

	private Vector<BinaryField> m_fields = new Vector<BinaryField>();

	public BinaryObject(Object object)
	{
		// getDeclaredFields excludes superclass fields, so inherited values are not serialized.
		for (Field fieldInfo : object.getClass().getDeclaredFields()) 
		{
			IgnoreSerializationAttribute ignore = fieldInfo.getAnnotation(IgnoreSerializationAttribute.class);
			if (ignore != null)
				continue;
			
			fieldInfo.setAccessible(true);
			Object value = null;
			try
			{
			   	value = fieldInfo.get(object);
			}
			catch(Exception ex)
			{
				// On a read failure the error is shown and value stays null, so the field is left
				// out.
				ToastHelper.showError(364, ex);
			}
			
			if (value != null)
			{
				BinaryField field = new BinaryField(fieldInfo.getName(), value);
				m_fields.add(field);
			}
		}
	}

	public BinaryObject(byte[] data) 
	{
		Deserialize(data);		
	}

	public BinaryField[] GetFields() 
	{		  
		return m_fields.toArray(new BinaryField[m_fields.size()]);
	}

	public byte[] GetBinary() 
	{
		Vector<byte[]> bytes = new Vector<byte[]>();
		bytes.add(BinaryConverter.ToBinary((short) m_fields.size()));

		for (BinaryField field : m_fields) 
		{
			byte[] binary = field.GetBinary();
			bytes.add(BinaryConverter.ToBinary(binary.length));
			bytes.add(binary);
		}

		bytes.trimToSize();

		// Sizes are summed first so the buffer is exact; three fields give seven arrays, one count
		// plus a length and body each.
		int size = 0;
		for (int i = 0; i < bytes.size(); i++)
			size += bytes.get(i).length;

		ByteBuffer result = ByteBuffer.allocate(size);

		for (int i = 0; i < bytes.size(); i++)
			result.put(bytes.get(i));

		return result.array();
	}

	private void Deserialize(byte[] data)
	{
		ByteBufferWrapper reader = new ByteBufferWrapper(data);
		short fieldCount = reader.GetShort();
		for (int i = 0; i < fieldCount; i++) 
		{
			int fieldSize = reader.getInt();
			// Each field gets exactly its own slice, which BinaryField needs since it reads its
			// value to the end of its data.
			if (fieldSize < 0 || fieldSize > data.length - reader.Position())
				throw new IllegalArgumentException("Invalid field size: " + fieldSize);
			byte[] fieldData = reader.getBytes(fieldSize);
			m_fields.add(new BinaryField(fieldData));
		}
	}

}
