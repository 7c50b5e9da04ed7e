package sedi.tinytinarytormatter;

import org.joda.time.DateTime;
import org.joda.time.ReadableInstant;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Date;

/**
 * Wire choices of the binary format (local files and the dispatch protocol; the server stand-in
 * uses these same classes):
 * - numbers are little-endian: int 4 bytes (also the frame length prefix), short 2, long 8,
 *   double 8 (IEEE 754), boolean 1 byte (1/0); float values are written as double;
 * - strings are UTF-8 with no length of their own (the enclosing field/item gives it);
 * - enums are written as their name() string and read back with Enum.valueOf;
 * - DateTime is 8 bytes: milliseconds since 1970-01-01 UTC, read back in the default zone;
 * - a field or item value is preceded by a one-byte BinaryValueType tag (the ordinal);
 *   a null item is tag Null with no value bytes; null object fields are left out (BinaryObject);
 * - byte[] is tag Bytes with the raw bytes; other arrays and collections are a BinaryArray:
 *   [int count], then per item [byte tag][int length][value bytes].
 */
public class BinaryConverter {

	public static final ByteOrder ORDER = ByteOrder.LITTLE_ENDIAN;

	private static ByteBuffer Allocate(int size)
	{
		return ByteBuffer.allocate(size).order(ORDER);
	}

	public static byte[] ToBinary(boolean value)
	{
		return new byte[] { (byte) (value ? 1 : 0) };
	}

	public static byte[] ToBinary(short value)
	{
		return Allocate(2).putShort(value).array();
	}

	public static byte[] ToBinary(int value)
	{
		return Allocate(4).putInt(value).array();
	}

	public static byte[] ToBinary(long value)
	{
		return Allocate(8).putLong(value).array();
	}

	public static byte[] ToBinary(double value)
	{
		return Allocate(8).putDouble(value).array();
	}

	public static byte[] ToBinary(String value)
	{
		return value == null ? new byte[0] : value.getBytes(StandardCharsets.UTF_8);
	}

	public static byte[] ToBinary(DateTime value)
	{
		return ToBinary(value.getMillis());
	}

	public static String ToString(byte[] data)
	{
		return new String(data, StandardCharsets.UTF_8);
	}

	public static short ToShort(byte[] data)
	{
		return Allocate(2).put(data, 0, 2).getShort(0);
	}

	public static int ToInt(byte[] data)
	{
		return Allocate(4).put(data, 0, 4).getInt(0);
	}

	public static long ToLong(byte[] data)
	{
		return Allocate(8).put(data, 0, 8).getLong(0);
	}

	public static double ToDouble(byte[] data)
	{
		return Allocate(8).put(data, 0, 8).getDouble(0);
	}

	public static DateTime ToDateTime(byte[] data)
	{
		return new DateTime(ToLong(data));
	}

	public static BinaryValueType GetValueType(Object value)
	{
		if (value == null)
			return BinaryValueType.Null;
		if (value instanceof Boolean)
			return BinaryValueType.Boolean;
		if (value instanceof Byte)
			return BinaryValueType.Byte;
		if (value instanceof Short)
			return BinaryValueType.Short;
		if (value instanceof Integer)
			return BinaryValueType.Int;
		if (value instanceof Long)
			return BinaryValueType.Long;
		if (value instanceof Double || value instanceof Float)
			return BinaryValueType.Double;
		if (value instanceof String || value instanceof Character || value instanceof Enum)
			return BinaryValueType.String;
		if (value instanceof ReadableInstant || value instanceof Date)
			return BinaryValueType.DateTime;
		if (value instanceof byte[])
			return BinaryValueType.Bytes;
		if (value.getClass().isArray() || value instanceof Collection)
			return BinaryValueType.Array;
		return BinaryValueType.Object;
	}

	public static byte[] GetFieldBinary(Object value, BinaryValueType type)
	{
		switch (type) {
			case Null:
				return new byte[0];
			case Boolean:
				return ToBinary(((Boolean) value).booleanValue());
			case Byte:
				return new byte[] { (Byte) value };
			case Short:
				return ToBinary(((Short) value).shortValue());
			case Int:
				return ToBinary(((Integer) value).intValue());
			case Long:
				return ToBinary(((Long) value).longValue());
			case Double:
				return ToBinary(((Number) value).doubleValue());
			case String:
				return ToBinary(value instanceof Enum ? ((Enum<?>) value).name() : value.toString());
			case DateTime:
				return ToBinary(value instanceof Date ? ((Date) value).getTime() : ((ReadableInstant) value).getMillis());
			case Bytes:
				return (byte[]) value;
			default:
				throw new IllegalArgumentException("Not a plain value: " + type);
		}
	}

	public static Object GetFieldFromBinary(byte[] data, BinaryValueType type)
	{
		switch (type) {
			case Null:
				return null;
			case Boolean:
				return data[0] != 0;
			case Byte:
				return data[0];
			case Short:
				return ToShort(data);
			case Int:
				return ToInt(data);
			case Long:
				return ToLong(data);
			case Double:
				return ToDouble(data);
			case String:
				return ToString(data);
			case DateTime:
				return ToDateTime(data);
			case Bytes:
				return data;
			default:
				throw new IllegalArgumentException("Not a plain value: " + type);
		}
	}
}
