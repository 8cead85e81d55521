/*
 * Static helpers used across the app. They turn second or millisecond counts into clock and
 * duration strings, format numbers and distances in Vietnamese style, and parse text to numbers
 * with a fallback to 0. They also check phones, emails and UUIDs, test and measure coordinates,
 * truncate Calendar fields in place, and dump an object's fields through reflection. The
 * clock-style formatters pad each field through zeroPadClamped. formatRoundedThousands,
 * formatDistanceKm and formatNumber build a fresh DecimalFormat on every call. dumpFields and
 * describeObject call each other to walk lists, arrays and Loggable fields, with isAssignableTo
 * deciding which branch a field takes.
 */
package unnamed;

import android.content.Context;
import android.location.Location;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.Charset;
import java.text.Collator;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AppUtils {

	/**
	 * Negative input is clamped to 0 and values 0–9 get a "0" prefix, so 5 gives "05", -3 gives
	 * "00", and 123 stays "123" because nothing is cut.
	 */
	public static String zeroPad(int number) {

		if (number < 0) {
			number = 0;
		}

		return number < 10 ? MiscUtil.concatInt("0", number) : MiscUtil.concatInt("", number);
	}

	/**
	 * Scales by densityDpi/160 and rounds the result: at 480 dpi, 16 dp gives 48 px.
	 */
	public static int dpToPx(Context context, int dp) {
		float densityDpi = context.getResources().getDisplayMetrics().densityDpi;

		return Math.round(densityDpi / 160f * dp);
	}

	/**
	 * True when both arguments are equal, which is the same result as a == b.
	 */
	public static boolean xnor(boolean a, boolean b) {
		return a && b || !a && !b;
	}

	/**
	 * Hàm cắt chuỗi địa chỉ thành địa chỉ rút gọn (bỏ phần từ dấu phẩy thứ 3)
	 * Nhận về "Quang Trung, Phường 12, Gò Vấp, Hồ Chí Minh, Vietnam"
	 * Xuất ra "Quang Trung, Phường 12, Gò Vấp"
	 */
	public static String trimAfterThirdComma(String str) {
		// Null and empty input both yield "" rather than null.
		if (TextUtils.isEmpty(str)) {
			return "";
		}

		int count = 0;
		int index = 0;
		// The loop leaves index on the third comma, or at str.length() when there are fewer than
		// three commas.
		for (; index < str.length(); index++) {
			if (str.charAt(index) == ',') {
				count++;
				if (count == 3) {
					break;
				}
			}
		}

		// The third comma and everything after it are dropped and the kept part is trimmed. With
		// fewer than three commas the input comes back untouched and untrimmed, so "A, B, C" stays
		// as it is.
		if (count >= 3) {
			return str.substring(0, index).trim();
		}

		return str;
	}

	public static String formatRoundedThousands(float value) {
		// The float is truncated toward zero, then integer division drops everything below a
		// thousand. For example, 12345.9 becomes 12345, then 12000, printed as "12.000"; -1500.0
		// becomes -1000, because the division also truncates toward zero.
		int temp = (int) value;
		temp = temp / 1000 * 1000;

		DecimalFormat formatter = vietnameseNumberFormat();

		return formatter.format((float) temp);
	}

	/**
	 * Math.round rounds halves toward positive infinity, so 2.5 gives 3 and -2.5 gives -2.
	 */
	public static int roundHalfUp(float value) {
		return Math.round(value);
	}

	/**
	 * Subtracting 0.5 before ceil sends exact halves down: 2.5 gives ceil(2.0) = 2, while 2.6
	 * gives ceil(2.1) = 3.
	 */
	public static int roundHalfDown(float value) {
		return (int) Math.ceil(value - 0.5f);
	}

	/**
	 * Applies the same clamping and padding as zeroPad; the clock formatters below call this one.
	 */
	public static String zeroPadClamped(int number) {

		if (number < 0) {
			number = 0;
		}

		return number < 10 ? MiscUtil.concatInt("0", number) : MiscUtil.concatInt("", number);
	}

	/**
	 * Chuyển đổi số giây thành chuỗi giờ:phút
	 */
	public static String formatHoursMinutes(int totalSecond) {

		// Leftover seconds are dropped and hours are not wrapped at 24, so 90061 gives 25 h and 1
		// min, "25:01".
		int hour = totalSecond / 3600;
		int minutes = (totalSecond % 3600) / 60;

		return zeroPadClamped(hour) + ":" + zeroPadClamped(minutes);
	}

	/**
	 * The suffixes carry spaces on both sides so that number, suffix, number reads naturally;
	 * every string built with them therefore ends in a space.
	 */
	public static final String HOUR_SUFFIX = " giờ ";
	public static final String MINUTE_SUFFIX = " phút ";
	public static final String SECOND_SUFFIX = " Giây ";
	public static final float SECONDS_PER_MINUTE = 60.0F;

	/**
	 * Chuyển đổi số giây thành GIỜ và PHÚT
	 *
	 * 6903 giây --> 1 giờ 55 phút
	 */
	public static String formatHoursAndMinutes(int time) {

		// Hours and minutes are not padded here, and seconds are discarded, so 59 gives "0 giờ 0
		// phút ".
		int hour = time / 3600;
		int minutes = (time % 3600) / 60;

		return hour + HOUR_SUFFIX + minutes + MINUTE_SUFFIX;
	}


	/**
	 * Chuyển giây thành Phút và Giây
	 * Định dạng: XX phút YY Giây
	 * <p>
	 * 1230 giây--> 20 phút 30 Giây
	 */
	public static String formatMinutesAndSeconds(int totalTime) {
		// Minutes are not capped at 60: 4000 seconds gives "66 phút 40 Giây ".
		int minutes = totalTime / 60;
		int seconds = totalTime % 60;

		return minutes + MINUTE_SUFFIX + seconds + SECOND_SUFFIX;
	}


	/**
	 * Chuyển đổi số giây thành thời gian, bỏ qua phần bằng 0
	 * <p>
	 * 1642 giây--> 27 phút 22 Giây
	 * 9150 giây--> 02 giờ 32 phút 30 Giây
	 */
	public static String formatDurationWords(int sec) {
		// Zero or negative input returns a full all-zero string. Positive input leaves out every
		// part that is zero, so 3605 gives "01 giờ 05 Giây ".
		if (sec <= 0) {
			return 0 + HOUR_SUFFIX + 0 + MINUTE_SUFFIX + 0 + SECOND_SUFFIX;
		}

		StringBuilder textBuilder = new StringBuilder();

		int hour = sec / 3600;
		if (hour > 0) {
			textBuilder.append(zeroPad(hour)).append(HOUR_SUFFIX);
		}

		int minute = (sec % 3600) / 60;
		if (minute > 0) {
			textBuilder.append(zeroPad(minute)).append(MINUTE_SUFFIX);
		}

		int second = sec % 60;
		if (second > 0) {
			textBuilder.append(zeroPad(second)).append(SECOND_SUFFIX);
		}

		return textBuilder.toString();
	}


	/**
	 * Integer division truncates, so 119 gives "1".
	 */
	public static String minutesOf(int totalSec) {
		int minutes = totalSec / 60;
		return minutes + "";
	}

	public static String formatHhMmSs(int second) {

		// 3725 gives 1 h, 2 min and 5 s, "01:02:05". Negative input produces negative parts, which
		// zeroPadClamped turns into "00".
		int hour = second / 3600;
		int minutes = (second % 3600) / 60;
		int second1 = second % 60;

		return zeroPadClamped(hour) + ":" + zeroPadClamped(minutes) + ":" + zeroPadClamped(second1);
	}

	/**
	 * Every divisor is in seconds, so the argument is read as a count of seconds: 3725 gives
	 * "01:02:05", the same as formatHhMmSs.
	 */
	public static String formatSecondsAsClock(long millis) {
		int hour = (int) (millis / 3600);
		int minutes = (int) (millis % 3600) / 60;
		int second = (int) (millis % 3600) % 60;

		return zeroPadClamped(hour) + ":" + zeroPadClamped(minutes) + ":" + zeroPadClamped(second);
	}

	/**
	 * Removes every character outside 0–127 instead of transliterating it, so a precomposed "Vấp"
	 * becomes "Vp"; null yields "".
	 */
	public String stripNonAscii(String str) {
		if (str == null) {
			return "";
		}
		return str.replaceAll("[^\\p{ASCII}]", "");
	}

	/**
	 * The whole string must match: "12" and "-3.5" pass, while "+1", ".5", "1." and "" fail. A
	 * null argument throws NullPointerException.
	 */
	public static boolean isNumeric(String str) {
		return str.matches("-?\\d+(\\.\\d+)?");    // match a number with optional '-' and decimal.
	}

	public static boolean matchesPhoneRegex(String number) {

		try {
			// Accepts a 10-digit number starting with "09" or an 11-digit number starting with
			// "01". The pattern is compiled on every call, and any exception during matching is
			// reported as false.
			Pattern pattern = Pattern.compile("^09\\d{8}$|^01\\d{9}$");
			Matcher matcher = pattern.matcher(number);

			return matcher.matches();
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Normalization runs first, so "+84912345678" is checked as "0912345678". The phone must be
	 * non-null, because normalizePhone calls startsWith on it outside any try.
	 */
	public static boolean isValidPhone(String phone) {
		return matchesPhoneRegex(normalizePhone(phone));
	}

	/**
	 * The comparison is exact and case-sensitive: only "true" gives true, "True" gives false, and
	 * null throws.
	 */
	public static boolean parseBoolean(String value) {
		return value.equals("true");
	}

	/**
	 * Null or empty input returns 0 without logging. Text that Double.parseDouble rejects is
	 * logged and also returns 0, so callers cannot tell a real 0 from bad input.
	 */
	public static double parseDoubleSafe(String value) {
		if (TextUtils.isEmpty(value)) {
			return 0;
		}

		double result = 0;
		try {
			result = Double.parseDouble(value);
		} catch (NumberFormatException e) {
			LogUtils.logDetailed(e);
		}

		return result;
	}

	public static float parseFloatSafe(String value) {
		if (TextUtils.isEmpty(value)) {
			return 0;
		}

		float result = 0;
		try {
			result = Float.parseFloat(value);
		} catch (NumberFormatException e) {
			LogUtils.logDetailed(e);
		}

		return result;
	}

	/**
	 * Integer.parseInt neither trims nor accepts a decimal point, so " 12", "1.0" and "2147483648"
	 * all end as 0.
	 */
	public static int parseIntSafe(String value) {
		if (TextUtils.isEmpty(value)) {
			return 0;
		}

		int result = 0;
		try {
			result = Integer.parseInt(value);
		} catch (NumberFormatException e) {
			LogUtils.logDetailed(e);
		}

		return result;
	}

	public static long parseLongSafe(String value) {
		if (TextUtils.isEmpty(value)) {
			return 0;
		}

		long result = 0;
		try {
			result = Long.parseLong(value);
		} catch (NumberFormatException e) {
			LogUtils.logDetailed(e);
		}

		return result;
	}

	/**
	 * Values outside -32768..32767, such as "40000", fail to parse and return 0.
	 */
	public static short parseShortSafe(String value) {
		if (TextUtils.isEmpty(value)) {
			return 0;
		}

		short result = 0;
		try {
			result = Short.parseShort(value);
		} catch (NumberFormatException e) {
			LogUtils.logDetailed(e);
		}

		return result;
	}

	/**
	 * Nhận thông tin số điện thoại
	 * Trả về số điện thoại chuẩn bắt đầu bằng 0
	 * <p>
	 * +84912345678 ====> 0912345678
	 */
	public static String normalizePhone(String phone) {

		// Only these prefix and length pairs lose their country code: "+849" or "849" followed by
		// 9 characters, and "+841" or "841" followed by 10. For example, "84912345678" (11
		// characters) becomes "912345678".
		if (phone.startsWith("+849") && phone.length() == 12) {
			phone = phone.substring(3);
		} else if (phone.startsWith("+841") && phone.length() == 13) {
			phone = phone.substring(3);
		} else if (phone.startsWith("849") && phone.length() == 11) {
			phone = phone.substring(2);
		} else if (phone.startsWith("841") && phone.length() == 12) {
			phone = phone.substring(2);
		}

		if (phone.startsWith("0")) {
			return phone;
		}

		// Any result not starting with "0" is prefixed, so "912345678" becomes "0912345678" and ""
		// becomes "0".
		return MiscUtil.concatPair("0", phone);
	}

	public static boolean isEmail(String email) {
		if (email == null || email.length() == 0) {
			return false;
		}

		return Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@" +
				"[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")
				.matcher(email)
				.matches();
	}

	/**
	 * Xử lý khoảng cách, format từ mét --> km
	 */
	public static String formatDistanceText(double distanceInMeters) {
		// Negative distances are clamped to 0.
		if (distanceInMeters < 0) {
			distanceInMeters = 0;
		}

		// Locale.US keeps '.' as the decimal mark, so 1534 m gives "1.53 Kilomet". Shorter
		// distances are truncated to whole meters, so 999.9 gives "999 Met".
		if (distanceInMeters >= 1000) {
			return String.format(Locale.US, "%.2f", (distanceInMeters / 1000)) + " Kilomet";
		}

		return MiscUtil.appendIntString(new StringBuilder(), (int) distanceInMeters, " Met");
	}

	/**
	 * This formatter and the other date formatters below each build a new SimpleDateFormat per
	 * call, using the default locale and time zone.
	 */
	public static String formatTimeHm(Date time){
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
		return simpleDateFormat.format(time);
	}

	/**
	 * Định dạng ngày giờ từ mili giây
	 *
	 * @param time --> Long
	 * @return String
	 * Output:
	 * 14:02:08 17-09-2018
	 */
	public static String formatDateTime(long time) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss dd-MM-yyyy", Locale.getDefault());
		return simpleDateFormat.format(new Date(time));
	}

	/**
	 * Định dạng ngày giờ từ mili giây
	 *
	 * @param time --> Long
	 * @return String
	 * Output:
	 * 14:02 - 17/09/2018
	 */
	public static String formatDateTimeSlash(long time) {
		// format receives the long directly, since DateFormat.format(Object) accepts a Number as
		// epoch milliseconds.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm - dd/MM/yyyy", Locale.getDefault());
		return simpleDateFormat.format(time);
	}

	/**
	 * @return String
	 * Input: Giờ tính bằng miligiây
	 * Output:
	 * 14:02-17/09/2018
	 */
	public static String formatDateTimeCompact(long time) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm-dd/MM/yyyy", Locale.getDefault());
		return simpleDateFormat.format(time);
	}

	/**
	 * Khoảng cách giữa 2 địa điểm
	 */
	public static double distanceMeters(LatLng p1, LatLng p2) {

		double lat1, lng1, lat2, lng2;
		// If either point is null, the method returns 0 instead of throwing.
		if (p1 != null && p2 != null) {
			lat1 = p1.latitude;
			lng1 = p1.longitude;

			lat2 = p2.latitude;
			lng2 = p2.longitude;

			// The Location objects exist only to use Location.distanceTo, which returns meters as
			// a float; the provider strings are just labels.
			Location locA = new Location("point A");
			locA.setLatitude(lat1);
			locA.setLongitude(lng1);
			Location locB = new Location("point B");
			locB.setLatitude(lat2);
			locB.setLongitude(lng2);
			return locB.distanceTo(locA);
		}
		return 0;
	}

	/**
	 * number1 > number2 -->  1
	 * number1 < number2 --> -1
	 * number1 == number2 -> 0
	 */
	public static int compareNumbers(@NonNull Number number1, @NonNull Number number2) {
		// Both sides are compared as doubles. A NaN on either side therefore falls through to 0,
		// and longs above 2^53 can compare equal.
		if (number1.doubleValue() < number2.doubleValue()) {
			return -1;
		} else if (number1.doubleValue() > number2.doubleValue()) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * The signs are inverted relative to compareNumbers, which gives descending order when this is
	 * used as a comparator.
	 */
	public static int compareNumbersReversed(@NonNull Number number1, @NonNull Number number2) {
		if (number1.doubleValue() < number2.doubleValue()) {
			return 1;
		} else if (number1.doubleValue() > number2.doubleValue()) {
			return -1;
		} else {
			return 0;
		}
	}

	/**
	 * Tách nhóm bởi ký tự, thí dụ 4443333 --> 4 443 333
	 */
	public static String formatGroupedDigits(String input) {
		// Null or empty input returns null.
		if (TextUtils.isEmpty(input)) {
			return null;
		}

		try {
			String str = input.trim();

			final int size = str.length();

			// After trimming, six characters or fewer come back unchanged. Longer strings get a
			// space only before the last six and the last three characters, so "1234567890" gives
			// "1234 567 890".
			if (size <= 6) {
				return str;
			}

			return str.subSequence(0, size - 6) + " "
					+ str.subSequence(size - 6, size - 3) + " "
					+ str.subSequence(size - 3, size);
		} catch (Exception ignored) {
			return null;
		}
	}

	/**
	 * Requires the 8-4-4-4-12 hex layout, in either letter case; null and empty give false.
	 */
	public static boolean isUuid(String uuid) {
		if (!TextUtils.isEmpty(uuid)) {
			Pattern pattern = Pattern.compile("^(([0-9a-fA-F]){8}-([0-9a-fA-F]){4}-([0-9a-fA-F]){4}-([0-9a-fA-F]){4}-([0-9a-fA-F]){12})$");
			return pattern.matcher(uuid).matches();
		}

		return false;
	}

	/**
	 * Any single whitespace character anywhere, including a tab or newline, makes this true.
	 */
	public static boolean containsWhitespace(String code) {
		Pattern reg = Pattern.compile("\\s");
		Matcher matcher = reg.matcher(code);
		if (matcher.find()) {
			return true;
		}
		return false;
	}

	/**
	 * Kiểm tra thử có Letters gõ đúng hay chưa
	 */
	public static boolean isLettersOnly(String name) {
		// matches() requires the whole string to be ASCII letters or whitespace, so accented
		// Vietnamese letters, digits and "" all fail.
		return Pattern.compile("^[a-zA-Z\\s]+").matcher(name).matches();
	}

	/**
	 * Runs of spaces collapse into one "%20", so "a  b" gives "a%20b".
	 */
	public static String encodeUrlSpaces(String url) {
		return StringConverter.convert(url).replaceAll("( )+", "%20");
	}

	public static boolean isFiniteFloat(float a) {
		return !Float.isNaN(a) && !Float.isInfinite(a);
	}

	/**
	 * Each coordinate is cast to float before the NaN and infinity test.
	 */
	public static boolean isValidLatLng(LatLng latLng) {
		return latLng != null
				&& isFiniteFloat((float) (latLng.latitude))
				&& isFiniteFloat((float) (latLng.longitude));
	}

	/**
	 * A coordinate of exactly 0 on either axis counts as empty, so points on the equator or the
	 * prime meridian are treated like null.
	 */
	public static boolean isEmptyLatLng(LatLng latLng) {
		return latLng == null || latLng.latitude == 0 || latLng.longitude == 0;
	}

	/**
	 * Uses exact double equality; two nulls give false.
	 */
	public static boolean isSameLatLng(LatLng l1, LatLng l2) {
		return l1 != null && l2 != null && l1.latitude == l2.latitude && l1.longitude == l2.longitude;
	}

	public static boolean isEmptyLocation(Location location) {
		return location == null || location.getLatitude() == 0 || location.getLongitude() == 0;
	}

	/**
	 * Tính khoảng cách tương đối (độ --> km)
	 */
	public static double distanceApproxKm(LatLng latLng1, LatLng latLng2) {
		// Takes the plain Euclidean distance in degrees and multiplies it by KM_PER_DEGREE,
		// treating a degree of longitude as equal to a degree of latitude. A latitude difference
		// of 0.01 gives about 1.112 km. Both arguments must be non-null.
		double x = latLng2.longitude - latLng1.longitude;
		double y = latLng2.latitude - latLng1.latitude;

		return Math.sqrt(x * x + y * y) * KM_PER_DEGREE;
	}

	/**
	 * Trả về true nếu thiếu toạ độ hoặc target nằm ngoài vùng top/low
	 */
	public static boolean isInsideBounds(LatLng top, LatLng low, LatLng target) {
		// Any empty point short-circuits to true.
		if (isEmptyLatLng(top) || isEmptyLatLng(low) || isEmptyLatLng(target)) {
			return true;
		}

		// top supplies the upper latitude bound and the lower longitude bound, and low supplies
		// the opposite bounds. With top (11, 106) and low (10, 107), target (10.5, 106.5) gives
		// false and (12, 106.5) gives true.
		boolean insideVertical = target.latitude <= top.latitude && target.latitude >= low.latitude;
		boolean insideHorizontal = target.longitude >= top.longitude && target.longitude <= low.longitude;

		return !insideVertical || !insideHorizontal;
	}

	/**
	 * Đặt mili giây và giây về 0
	 */
	public static Calendar clearMillisAndSeconds(Calendar calendar) {
		// The calendar passed in is changed and returned, not copied, as in the setStart and
		// setEnd helpers below.
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.SECOND, 0);

		return calendar;
	}

	/**
	 * Uses the default time zone, and the result is truncated to the whole minute.
	 */
	public static Calendar calendarFromMillis(long millis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);

		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.SECOND, 0);
		return calendar;
	}

	public static Calendar setStartOfMonth(Calendar calendar) {
		// The time is cleared before the day is moved, so the result is midnight on the 1st.
		setStartOfDay(calendar);
		calendar.set(Calendar.DAY_OF_MONTH, 1);

		return calendar;
	}

	public static Calendar setEndOfMonth(Calendar calendar) {
		// The last day is read from the calendar's current month after the time is set, so a
		// February in a leap year ends on the 29th at 23:59:59. Milliseconds keep whatever value
		// they had.
		setLastSecondOfDay(calendar);
		calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));

		return calendar;
	}

	public static Calendar setEndOfDay(Calendar calendar) {
		// Seconds and milliseconds become 0, so the result is 23:59:00.000, one minute earlier
		// than setLastSecondOfDay gives.
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.SECOND, 0);

		return calendar;
	}

	public static Calendar setLastSecondOfDay(Calendar calendar) {
		// Milliseconds are left unchanged.
		calendar.set(Calendar.SECOND, 59);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		return calendar;
	}

	public static Calendar setStartOfDay(Calendar calendar) {
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.HOUR_OF_DAY, 0);

		return calendar;
	}

	public static boolean isSameDay(Calendar calendar1, Calendar calendar2) {
		// Each calendar's fields are read in its own time zone, so two calendars for the same
		// instant can differ here if their zones differ.
		return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) &&
				calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR) &&
				calendar1.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH);
	}

	public static Calendar calendarFromDate(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);

		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.SECOND, 0);
		return calendar;
	}

	public static String formatMillisAsClock(long millis) {
		// 3,725,000 ms gives 1 h, 2 min and 5 s, "01:02:05". Hours are not wrapped, so 90,000,000
		// ms gives "25:00:00".
		int hour = (int) (millis / (3600 * 1000));
		int minutes = (int) (millis % (3600 * 1000)) / (60 * 1000);
		int second = (int) ((millis % (3600 * 1000)) % (60 * 1000)) / 1000;

		return zeroPadClamped(hour) + ":" + zeroPadClamped(minutes) + ":" + zeroPadClamped(second);
	}

	public static String formatTimeHms(long now) {

		// An input of 0 returns the literal "0" instead of a clock string.
		if (now == 0) {
			return "0";
		}

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
		return simpleDateFormat.format(new Date(now));
	}

	public static String formatDate(long now) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
		return simpleDateFormat.format(new Date(now));
	}

	public static boolean isExternalStorageMounted() {

		// Only a read-write mount equals MEDIA_MOUNTED; a read-only mount gives false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static Charset utf8Charset() {
		return Charset.forName("UTF-8");
	}

	public static final String CHARSET_NAME_UTF8 = "UTF-8";

	/**
	 * Kiểm tra chuỗi có text hay không
	 */
	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * The ordering follows the device's default locale, not a fixed one.
	 */
	public static int compareVietnamese(String str1, String str2) {
		return Collator.getInstance(Locale.getDefault()).compare(str1, str2);
	}

	/**
	 * A varargs call with no arguments, or with an explicit null array, counts as empty.
	 */
	public static boolean isEmptyArray(Object... values) {
		return values == null || values.length <= 0;
	}

	public static boolean isEmptyCollection(Collection<?> collection) {
		return collection == null || collection.size() <= 0;
	}

	public static <T> boolean isEmptyList(List<T> users) {
		return users == null || users.size() == 0;
	}

	public static <T> boolean isEmptySparseArray(SparseArray<T> array) {
		return array == null || array.size() == 0;
	}

	public static <Key, Value> boolean isEmptyMap(ArrayMap<Key, Value> map) {
		return map == null || map.isEmpty();
	}

	public static LatLng copyLatLng(@Nullable LatLng c) {
		return c == null
				? null
				: new LatLng(c.latitude, c.longitude);
	}

	/**
	 * Chuyển đổi từ byte thành Megabytes
	 * 14.340.595 --> 13.68 MB
	 */
	public static float bytesToMegabytes(long bytes) {
		// A megabyte is 1024 * 1024 = 1,048,576 bytes, so 5,242,880 gives 5.0.
		final long BYTES_IN_1_MEGABYTE = 1024 * 1024;
		return (bytes / (float) BYTES_IN_1_MEGABYTE);
	}

	/**
	 * Nhận giờ hiện tại tại Việt Nam (UTC+7)
	 */
	public static long currentTimeVietnam() {
		// Adds 7 × 3,600,000 ms to the epoch time, so the result is a shifted value. Formatting it
		// with the default-zone formatters here adds the device's own offset on top.
		return System.currentTimeMillis() + 25200000L;
	}

	/**
	 * Định dạng số kiểu Việt Nam (dấu chấm ngăn nhóm, dấu phẩy thập phân)
	 */
	public static DecimalFormat vietnameseDecimalFormat() {
		// Uses '.' for grouping and ',' for decimals, with up to three fraction digits:
		// 1234567.8912 gives "1.234.567,891". A new instance is returned on every call, so a
		// caller may change it freely.
		DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
		otherSymbols.setGroupingSeparator('.');
		otherSymbols.setDecimalSeparator(',');

		return new DecimalFormat("#,###.###", otherSymbols);
	}

	/**
	 * Builds the same format as vietnameseDecimalFormat.
	 */
	public static DecimalFormat vietnameseNumberFormat() {
		DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
		otherSymbols.setGroupingSeparator('.');
		otherSymbols.setDecimalSeparator(',');

		return new DecimalFormat("#,###.###", otherSymbols);
	}

	public static int divide(int x, int y) {
		// Integer division truncates toward zero, so 7/2 = 3 and -7/2 = -3; y = 0 throws
		// ArithmeticException.
		return x / y;
	}

	/**
	 * Định dạng kiểu Kilomet
	 */
	public static String formatDistanceKm(float distanceInMeters) {
		// Zero and negative distances give "0". Otherwise 2500 m gives "2,5" and 12,345,000 m
		// gives "12.345".
		if (distanceInMeters <= 0) {
			return "0";
		}

		return vietnameseDecimalFormat().format(distanceInMeters / 1000f);
	}

	public static String formatNumber(Number number) {
		if (number == null) {
			return "0";
		}

		return vietnameseNumberFormat().format(number);
	}

	public static boolean isAssignableTo(Class<?> srcClass, Class<?> dstClass) {

		// Walks up the superclass chain recursively, comparing at each level the class, its direct
		// superclass and its directly declared interfaces. An interface reached only through
		// another interface is not found: a class that declares only List, with Object as its
		// superclass, gives false against Collection. Interfaces and primitives have no
		// superclass, so they match only themselves.
		if (srcClass == null) {
			return false;
		}

		if (srcClass.equals(dstClass)) {
			return true;
		}

		if (srcClass.getSuperclass() == null) {
			return false;
		}

		// Nó (src) là lớp con của dst...
		if (srcClass.getSuperclass().equals(dstClass)) {
			return true;
		}

		// Kiểm tra interfaces...
		for (Class<?> i : srcClass.getInterfaces()) {
			if (i.equals(dstClass)) {
				return true;
			}
		}

		return isAssignableTo(srcClass.getSuperclass(), dstClass);
	}

	/**
	 * Trả về hằng Enum tại vị trí index, ngoài khoảng thì lấy hằng đầu tiên
	 *
	 * @param valueType Enum
	 * @param index     sẽ được kẹp
	 * @param <T>       Enum type
	 * @return Enum Value
	 */
	public static <T> T enumAt(Class<? extends Enum> valueType, int index) {
		// valueType must be an enum with at least one constant. An index that is negative or too
		// large falls back to 0, and the cast to T is unchecked.
		Object[] enumValues = valueType.getEnumConstants();

		if (index >= enumValues.length || index < 0) {
			index = 0;
		}

		return (T) enumValues[index];
	}

	/**
	 * distanceApproxKm multiplies a degree difference by this factor to get kilometers.
	 */
	static final double KM_PER_DEGREE = 111.19492664455873d;

	/**
	 * Liệt kê tên và giá trị các field (kể cả của lớp cha) bằng Reflection
	 */
	public static String dumpFields(Object source) {
		// The output starts with "\n", the simple class name and ":". Each field then follows as
		// "name = value#", with List and Loggable fields written as "name{...}#".
		if (source == null) {
			return "Giá trị truyền vào null";
		}

		StringBuilder dumpFieldsBuilder = new StringBuilder();

		dumpFieldsBuilder.append(MiscUtil.newBuilder("\n").append(source.getClass().getSimpleName()).append(":").toString());

		// The walk covers the class and every superclass, so inherited fields are included.
		for (Class<?> type = source.getClass(); type != null; type = type.getSuperclass()) {

			for (Field field : type.getDeclaredFields()) {
				try {
					Class<?> fieldType = field.getType();

					// Bỏ qua local class và field final
					if (fieldType.isLocalClass() || Modifier.isFinal(field.getModifiers())) {
						continue;
					}

					// setAccessible is needed to read private fields. An exception here is logged,
					// and only that one field is left out.
					field.setAccessible(true);
					Object val = field.get(source);

					// Basic Type:
					// 1. Primitive (int, long, float, double, char)
					// 2. Enum, String
					// 3. null
					if (fieldType.isPrimitive()
							|| fieldType.isEnum()
							|| fieldType.isAssignableFrom(String.class)
							|| val == null) {

						dumpFieldsBuilder.append(field.getName()).append(" = ").append(val).append("#");

						// LatLng
					} else if (fieldType.isAssignableFrom(LatLng.class)) {
						dumpFieldsBuilder.append(field.getName()).append(" = ").append(val.toString()).append("#");

						// List Object : REFLECTS
					} else if (isAssignableTo(fieldType, List.class)) {
						dumpFieldsBuilder
								.append(field.getName())
								.append("{")
								.append(describeObject(val))
								.append("}#");
					} else if (isAssignableTo(fieldType, Loggable.class)) {
						dumpFieldsBuilder
								.append(field.getName())
								.append("{")
								.append(dumpFields(val))
								.append("}#");
					} else {
						dumpFieldsBuilder.append(field.getName()).append(" = ").append(val.toString()).append("#");
					}

				} catch (Exception e) {
					Log.e("", MiscUtil.newBuilder("Trường không truy cập = ").append(field.getName()).toString());
				}
			}
		}

		return dumpFieldsBuilder.toString();
	}

	/**
	 * List<Object> --> Describe, phân giải
	 */
	public static String describeObject(Object obj) {

		// null returns a fixed message and exceptions return their toString, both without
		// reflection.
		if (obj == null) {
			return "Giá trị truyền vào = null: ";
		}

		if (obj instanceof Exception) {
			return obj.toString();
		}

		StringBuilder desc = new StringBuilder();

		try {
			Class<?> fieldType = obj.getClass();
			// Lists and arrays are dumped element by element, and arrays are read through
			// java.lang.reflect.Array so primitive arrays work too. Anything else is dumped as one
			// object. An exception ends the walk but keeps what was already appended.
			if (isAssignableTo(fieldType, List.class)) {
				for (Object item : (List<?>) obj) {
					desc.append(dumpFields(item));
				}
			} else if (fieldType.isArray()) {
				List<Object> list = new ArrayList<>();
				for (int i = 0; i < Array.getLength(obj); i++) {
					list.add(Array.get(obj, i));
				}

				for (Object item : list) {
					desc.append(dumpFields(item));
				}
			} else {
				desc.append(dumpFields(obj));
			}
		} catch (Exception ignored) {
		}

		return desc.toString();
	}

	public static Method findMethodByAnnotation(Class<?> targetType, String value) {
		// Declared methods only; inherited ones are not searched. With several matches, the first
		// in getDeclaredMethods order wins, and that order is unspecified. MethodKey needs
		// runtime retention to be visible here.
		Method[] methods = targetType.getDeclaredMethods();
		for (Method method : methods) {
			MethodKey ann = method.getAnnotation(MethodKey.class);

			// Matching is exact and case-sensitive; a null value never matches, so the method then
			// returns null.
			if (ann != null && ann.value().equals(value)) {
				return method;
			}
		}

		return null;
	}

	/**
	 * Tạo token, cẩn thận
	 */
	public static String randomToken() {
		// Thí dụ: 30497474-8d42-4a49-8c8c-892bf8ab62b8
		// 36 characters
		String token = UUID.randomUUID().toString();

		// The UUID string always has 36 characters, more than any length drawn, so it is always
		// cut. Hyphens sit at indexes 8, 13, 18 and 23, so a drawn length of 24 leaves a token
		// ending in "-".
		int min = 20;
		int max = 31;

		// 20 --> 30
		int maxLength = new Random().nextInt(max - min) + min;

		if (token.length() > maxLength) {
			token = token.substring(0, maxLength);
		}

		return token;
	}

	public static void deleteRecursively(File fileOrDirectory) {
		// Children are deleted before their directory because File.delete removes only empty
		// directories. The results of delete are ignored, so a failure goes unreported.
		if (fileOrDirectory.isDirectory()) {
			for (File child : fileOrDirectory.listFiles()) {
				deleteRecursively(child);
			}
		}

		fileOrDirectory.delete();
	}
}
