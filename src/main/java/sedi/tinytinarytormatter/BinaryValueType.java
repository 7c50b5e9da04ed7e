package sedi.tinytinarytormatter;

/**
 * Type tag written before each field value and array item; the tag byte is the ordinal.
 */
public enum BinaryValueType {
	Null,
	Boolean,
	Byte,
	Short,
	Int,
	Long,
	Double,
	String,
	DateTime,
	Bytes,
	Object,
	Array;

	public static byte GetIndex(BinaryValueType type)
	{
		return (byte) type.ordinal();
	}

	public static BinaryValueType GetTypeByIndex(byte index)
	{
		BinaryValueType[] types = values();
		if (index < 0 || index >= types.length)
			throw new IllegalArgumentException("Unknown value type: " + index);
		return types[index];
	}
}
