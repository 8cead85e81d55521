/*
 * Registers one ValueSerializer per supported type, keyed by Class, so looking up a field's type
 * finds its serializer. Primitives and their wrappers each get their own instance of the same
 * serializer class. Collection types are keyed by their raw class, so a plain get matches only
 * when the looked-up class equals that key exactly. As a ConcurrentHashMap, it can be read from
 * several threads.
 */
package unnamed;

import android.util.SparseArray;

import androidx.collection.ArrayMap;

import com.google.android.gms.maps.model.LatLng;

import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

final class TypeSerializerMap extends ConcurrentHashMap<Class<?>, ValueSerializer> {

	private static final long serialVersionUID = 1L;

	TypeSerializerMap() {
		put(boolean.class, new BooleanSerializer());
		put(Boolean.class, new BooleanSerializer());

		put(byte.class, new ByteSerializer());
		// byte[] has a dedicated serializer, registered separately from the ArrayType entry.
		put(byte[].class, new ByteArraySerializer());
		put(Byte.class, new ByteSerializer());

		put(short.class, new ShortSerializer());
		put(Short.class, new ShortSerializer());

		put(int.class, new IntegerSerializer());
		put(Integer.class, new IntegerSerializer());

		put(long.class, new LongSerializer());
		put(Long.class, new LongSerializer());

		put(float.class, new FloatSerializer());
		put(Float.class, new FloatSerializer());

		put(double.class, new DoubleSerializer());
		put(Double.class, new DoubleSerializer());

		put(String.class, new StringSerializer());

		put(LatLng.class, new LatLngSerializer());

		put(EncodedDateTime.class, new EncodedDateTimeSerializer());
		put(Date.class, new DateSerializer());

		put(List.class, new ListSerializer());
		put(SparseArray.class, new SparseArraySerializer());

		put(ArrayMap.class, new ArrayMapSerializer());

		put(BeanType.class, new BeanSerializer());

		put(ArrayType.class, new ArraySerializer());

		put(Enum.class, new EnumSerializer());
	}
}
