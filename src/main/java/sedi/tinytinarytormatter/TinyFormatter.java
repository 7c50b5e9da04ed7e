/*
 * Converts objects to bytes through BinaryObject and back. Deserialize parses bytes into a
 * BinaryObject tree, and ConvertValue walks it recursively, using each field's or item's generic
 * type to decide what a raw value becomes. RawClass reduces that type to a class, and NewInstance
 * creates the objects whose fields are then set.
 */
package sedi.tinytinarytormatter;

import org.joda.time.DateTime;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.TreeSet;

/**
 * Object graph to bytes (a BinaryObject) and back. Reading fills the declared fields of the
 * target class by name; names the class does not have are ignored, absent fields keep their
 * default.
 */
public class TinyFormatter {

	public static byte[] Serialize(Object object)
	{
		return new BinaryObject(object).GetBinary();
	}

	public static Object Deserialize(byte[] data, Class<?> type) throws Exception
	{
		return ConvertValue(new BinaryObject(data), type);
	}

	/**
	 * Converts a value as read (plain value, BinaryObject, BinaryArray or null) to the given type.
	 * A null for a primitive type gives its default value.
	 */
	public static Object ConvertValue(Object raw, Type type) throws Exception
	{
		Class<?> cls = RawClass(type);
		if (cls.isPrimitive()) {
			// A missing value for a primitive yields its zero value, e.g. 0 for int or false for
			// boolean, read from a fresh one-element array.
			if (raw == null)
				return Array.get(Array.newInstance(cls, 1), 0);
			// Swaps the primitive class for its wrapper, e.g. int becomes Integer, so the
			// isInstance test and the Number branch below can match boxed raw values.
			cls = Array.get(Array.newInstance(cls, 1), 0).getClass();
		}
		if (raw == null || cls.isInstance(raw))
			return raw;

		// Numbers convert through Number's methods, so a stored Double 2.5 read into an int field
		// gives 2.
		if (raw instanceof Number) {
			Number number = (Number) raw;
			if (cls == Integer.class) return number.intValue();
			if (cls == Long.class) return number.longValue();
			if (cls == Double.class) return number.doubleValue();
			if (cls == Float.class) return number.floatValue();
			if (cls == Short.class) return number.shortValue();
			if (cls == Byte.class) return number.byteValue();
		}
		if (raw instanceof String && cls.isEnum())
			return EnumValue(cls, (String) raw);
		if (raw instanceof DateTime && cls == Date.class)
			return ((DateTime) raw).toDate();

		if (raw instanceof BinaryArray) {
			Object[] items = ((BinaryArray) raw).GetItems();
			if (cls.isArray()) {
				// A generic array such as List<String>[] keeps its element type for the recursive
				// call; a plain array uses its component class.
				Type itemType = type instanceof GenericArrayType
						? ((GenericArrayType) type).getGenericComponentType() : cls.getComponentType();
				Object result = Array.newInstance(cls.getComponentType(), items.length);
				for (int i = 0; i < items.length; i++)
					Array.set(result, i, ConvertValue(items[i], itemType));
				return result;
			}
			if (Collection.class.isAssignableFrom(cls)) {
				// Raw collections get Object as their item type, so their items stay as read.
				Type itemType = type instanceof ParameterizedType
						? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
				// Concrete collection classes are created directly; for an interface or abstract
				// type the first of ArrayList, LinkedHashSet or LinkedList that fits is used, else
				// TreeSet. So List gives ArrayList, Set gives LinkedHashSet and Queue gives
				// LinkedList.
				@SuppressWarnings("unchecked")
				Collection<Object> result = !cls.isInterface() && !Modifier.isAbstract(cls.getModifiers())
						? (Collection<Object>) NewInstance(cls)
						: cls.isAssignableFrom(ArrayList.class) ? new ArrayList<>()
						: cls.isAssignableFrom(LinkedHashSet.class) ? new LinkedHashSet<>()
						: cls.isAssignableFrom(LinkedList.class) ? new LinkedList<>()
						: new TreeSet<>();
				for (Object item : items)
					result.add(ConvertValue(item, itemType));
				return result;
			}
		}

		if (raw instanceof BinaryObject && !cls.isInterface() && !Modifier.isAbstract(cls.getModifiers())) {
			Object result = NewInstance(cls);
			for (BinaryField binaryField : ((BinaryObject) raw).GetFields()) {
				Field field;
				try {
					// Only fields declared on cls itself are looked up; a stored name with no such
					// field is skipped.
					field = cls.getDeclaredField(binaryField.Name);
				} catch (NoSuchFieldException e) {
					continue;
				}
				// Static and annotated fields stay untouched even when the data carries a value
				// for them.
				if (Modifier.isStatic(field.getModifiers())
						|| field.getAnnotation(IgnoreSerializationAttribute.class) != null)
					continue;
				field.setAccessible(true);
				field.set(result, ConvertValue(binaryField.Value, field.getGenericType()));
			}
			return result;
		}

		throw new IllegalArgumentException("Cannot convert " + raw.getClass().getSimpleName() + " to " + type);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object EnumValue(Class<?> cls, String name)
	{
		return Enum.valueOf((Class<? extends Enum>) cls, name);
	}

	private static Class<?> RawClass(Type type)
	{
		if (type instanceof Class)
			return (Class<?>) type;
		if (type instanceof ParameterizedType)
			return RawClass(((ParameterizedType) type).getRawType());
		if (type instanceof GenericArrayType)
			return Array.newInstance(RawClass(((GenericArrayType) type).getGenericComponentType()), 0).getClass();
		// A type variable or wildcard resolves to its first upper bound, e.g. ? extends Number to
		// Number; an unbounded one gives Object.
		if (type instanceof TypeVariable)
			return RawClass(((TypeVariable<?>) type).getBounds()[0]);
		if (type instanceof WildcardType)
			return RawClass(((WildcardType) type).getUpperBounds()[0]);
		return Object.class;
	}

	/**
	 * Uses the no-argument constructor; a class without one is allocated without a constructor,
	 * as its fields are all set from the data anyway.
	 */
	private static Object NewInstance(Class<?> cls) throws Exception
	{
		try {
			Constructor<?> constructor = cls.getDeclaredConstructor();
			constructor.setAccessible(true);
			return constructor.newInstance();
		} catch (NoSuchMethodException e) {
			// Without a no-argument constructor, sun.misc.Unsafe.allocateInstance creates the
			// object without running any constructor or field initializer, so fields absent from
			// the data stay zero or null.
			Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
			Field theUnsafe = unsafeClass.getDeclaredField("theUnsafe");
			theUnsafe.setAccessible(true);
			return unsafeClass.getMethod("allocateInstance", Class.class).invoke(theUnsafe.get(null), cls);
		}
	}
}
