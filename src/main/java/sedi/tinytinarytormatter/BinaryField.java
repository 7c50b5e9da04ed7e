/*
 * Encodes one named value as a name length byte, the name bytes, a type index byte and the value
 * bytes, and decodes that layout back. Object and Array values are wrapped in BinaryObject and
 * BinaryArray, so both directions recurse into nested data.
 */
package sedi.tinytinarytormatter;

import java.nio.ByteBuffer;

public class BinaryField {

	public String Name;
	public BinaryValueType Type;
	public Object Value;

	public BinaryField(String name, Object value)
	{
		Name = name;
		// Type is inferred from the value and decides the wrapper that GetBinary later casts Value
		// to.
		Type = BinaryConverter.GetValueType(value);
		if (Type == BinaryValueType.Object)
			Value = new BinaryObject(value);
		else if (Type == BinaryValueType.Array)
				Value = new BinaryArray(value);
		else
			Value = value;
			
	}
	
	public BinaryField(byte[] data) 
	{
		Deserialize(data);
	}
	
	public byte[] GetBinary()
	{
		byte[] binaryName = BinaryConverter.ToBinary(Name);
		byte nameSize = (byte)binaryName.length;
		byte typeIndex = BinaryValueType.GetIndex(Type);
		byte[] binaryValue;
		if (Type == BinaryValueType.Object)
			binaryValue = ((BinaryObject)Value).GetBinary();
		else if (Type == BinaryValueType.Array)
			binaryValue = ((BinaryArray)Value).GetBinary();
		else			
			binaryValue = BinaryConverter.GetFieldBinary(Value, Type);
		
		// Two extra bytes hold the length and type index: a 3-byte name and 4-byte value give 3 +
		// 1 + 1 + 4 = 9 bytes. The value has no length, so the caller must frame the result.
		ByteBuffer result = ByteBuffer.allocate(nameSize + 1 + 1 + binaryValue.length);

		result.put(nameSize);
		result.put(binaryName);
		result.put(typeIndex);		
		result.put(binaryValue);

		return result.array();
	}

	private void Deserialize(byte[] data)
	{
		ByteBufferWrapper reader = new ByteBufferWrapper(data);

		int nameSize = reader.GetByte();
		// Rejects a length that is negative or runs past the end of data.
		if (nameSize < 0 || nameSize > data.length - reader.Position())
			throw new IllegalArgumentException("Invalid name size: " + nameSize);
		byte[] binaryName = reader.getBytes(nameSize);

		Name = BinaryConverter.ToString(binaryName);				
		Type = BinaryValueType.GetTypeByIndex(reader.GetByte());			
		
		// Everything after the type byte is the value, so data must hold exactly one field.
		int valueSize = data.length - reader.Position();
		if (valueSize < 0)
			throw new IllegalArgumentException("Invalid value size: " + valueSize);

		byte[] binaryValue = reader.getBytes(valueSize);

		if (Type == BinaryValueType.Object)
			Value = new BinaryObject(binaryValue);
		else if (Type == BinaryValueType.Array)
			Value = new BinaryArray(binaryValue);
		else
		    Value = BinaryConverter.GetFieldFromBinary(binaryValue, Type);
		
	}

}
