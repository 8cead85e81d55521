/*
 * Static string, logging and parcel helpers, each a thin wrapper over StringBuilder appends,
 * string concatenation or a single library call; they share no state.
 */
package unnamed;

import android.os.Parcel;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class MiscUtil {

    /**
     * Shifts value by inputRange, scales, then adds offset: value 5, inputRange 2, scale 3, offset
     * 1 gives (5 - 2) * 3 + 1 = 10.
     */
    public static float scaleAndOffset(float value, float inputRange, float scale, float offset) {
        return (value - inputRange) * scale + offset;
    }

    /**
     * A null obj counts as the four characters of "null", so lengthWithOffset(null, 1) is 5.
     */
    public static int lengthWithOffset(Object obj, int offset) {
        return String.valueOf(obj).length() + offset;
    }

    /**
     * Appends total, middle, the enum constant's declared name and c, then returns the whole
     * builder's text, including anything it held before.
     */
    public static String appendEnumChar(StringBuilder sb, int total, String middle, Enum<?> enumValue, char c) {
        sb.append(total);
        sb.append(middle);
        sb.append(enumValue.name());
        sb.append(c);
        return sb.toString();
    }

    /**
     * Logs the builder's existing text followed by the exception message, which appears as "null"
     * when the exception has none.
     */
    public static void logException(Exception e, StringBuilder sb) {
        sb.append(e.getMessage());
        LogUtils.logDebug(sb.toString());
    }

    public static String concatInt(String first, int second) {
        return first + second;
    }

    public static void addLatLng(double lat, double lng, List list) {
        list.add(new LatLng(lat, lng));
    }

    public static StringBuilder newBuilderMixed(String first, int second, String third) {
        return new StringBuilder().append(first).append(second).append(third);
    }

    public static void logBuilderInt(StringBuilder sb, int value) {
        sb.append(value);
        LogUtils.logDebug(sb.toString());
    }

    /**
     * Recycles the parcel after reading one strong binder, so the caller must not touch the parcel
     * afterward.
     */
    public static IObjectWrapper readBinderWrapper(Parcel parcel) {
        IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(parcel.readStrongBinder());
        parcel.recycle();
        return wrapper;
    }

    public static String concatThree(String first, String second, String third) {
        return first + second + third;
    }

    public static String concatObject(String prefix, Object value) {
        return prefix + value;
    }

    public static String appendObjectString(StringBuilder sb, Object value, String suffix) {
        sb.append(value);
        sb.append(suffix);
        return sb.toString();
    }

    /**
     * Builds the same shape as Object.toString: class name, separator, then the identity hash in
     * hex, with suffix appended; obj's own hashCode is never called.
     */
    public static void appendIdentity(Class<?> clazz, StringBuilder sb, char separator, Object obj, String suffix) {
        sb.append(clazz.getName());
        sb.append(separator);
        sb.append(Integer.toHexString(System.identityHashCode(obj)));
        sb.append(suffix);
    }

    public static String concatPair(String first, String second) {
        return first + second;
    }

    public static void appendFour(StringBuilder sb, String a, String b, String c, String d) {
        sb.append(a);
        sb.append(b);
        sb.append(c);
        sb.append(d);
    }

    /**
     * capacity only sizes the builder's initial buffer; the result is the same for any
     * non-negative value, and a negative one throws NegativeArraySizeException.
     */
    public static String concatWithCapacity(int capacity, String prefix, int value) {
        return new StringBuilder(capacity).append(prefix).append(value).toString();
    }

    public static StringBuilder newBuilderFour(int capacity, String a, String b, String c, String d) {
        return new StringBuilder(capacity).append(a).append(b).append(c).append(d);
    }

    /**
     * Like the other append helpers, returns the builder's full content, not only the two appended
     * strings.
     */
    public static String appendStringPair(StringBuilder sb, String first, String second) {
        sb.append(first);
        sb.append(second);
        return sb.toString();
    }

    public static String concatWithCapacityFive(int capacity, String a, int b, String c, int d) {
        return new StringBuilder(capacity).append(a).append(b).append(c).append(d).toString();
    }

    public static String concatWithCapacityFour(int capacity, String a, String b, String c) {
        return new StringBuilder(capacity).append(a).append(b).append(c).toString();
    }

    public static String concatObjectSuffix(String prefix, Object value, String suffix) {
        return prefix + value + suffix;
    }

    public static String appendIntString(StringBuilder sb, int value, String text) {
        sb.append(value);
        sb.append(text);
        return sb.toString();
    }

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder().append(text);
    }

    public static StringBuilder newBuilderPair(String first, String second) {
        return new StringBuilder().append(first).append(second);
    }
}
