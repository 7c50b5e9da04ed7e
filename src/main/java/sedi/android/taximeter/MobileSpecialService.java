package sedi.android.taximeter;

import java.nio.ByteBuffer;
import java.util.Vector;

import sedi.tinytinarytormatter.BinaryConverter;
import sedi.tinytinarytormatter.ByteBufferWrapper;

/**
 * An extra service of an order (child seat, luggage...). Value is a sum, or a percent of the
 * cost when IsPercentage is set; Checked marks the services the order uses.
 */
public class MobileSpecialService
{
	public String Name;
	public String ServiceName;
	public double Value;
	public boolean IsPercentage;
	public boolean Checked;

	/**
	 * Reads the layout serialize() writes.
	 */
	public MobileSpecialService(byte[] data)
	{
		ByteBufferWrapper bb = new ByteBufferWrapper(data);
		Name = new String(bb.getBytes(bb.getInt()));
		ServiceName = new String(bb.getBytes(bb.getInt()));
		Value = bb.getDouble();
		IsPercentage = bb.getBoolean();
		Checked = bb.getBoolean();
	}

	/**
	 * Both names length-prefixed, then value, percentage flag and checked flag.
	 */
	public byte[] serialize()
	{
		byte[] name = BinaryConverter.ToBinary(Name);
		byte[] serviceName = BinaryConverter.ToBinary(ServiceName);

		Vector<byte[]> o = new Vector<>();
		o.add(BinaryConverter.ToBinary(name.length));
		o.add(name);
		o.add(BinaryConverter.ToBinary(serviceName.length));
		o.add(serviceName);
		o.add(BinaryConverter.ToBinary(Value));
		o.add(BinaryConverter.ToBinary(IsPercentage));
		o.add(BinaryConverter.ToBinary(Checked));

		int size = 0;
		for (byte[] part : o)
			size += part.length;

		ByteBuffer result = ByteBuffer.allocate(size);
		for (byte[] part : o)
			result.put(part);
		return result.array();
	}
}
