/*
 * Holds one configuration entry as a key, a value kept as text and a DataType ordinal. Entries are
 * built from Android resources, from the typed constructors or from ofString. Each typed getter
 * compares the stored ordinal with the type it expects, then parses the text, and throws
 * IllegalArgumentException on a mismatch or on text it cannot parse. parseJsonMap splits a value
 * holding a JSON object into one STRING entry per key.
 */
package unnamed;

import android.content.res.Resources;

import androidx.annotation.BoolRes;
import androidx.annotation.IntegerRes;
import androidx.annotation.StringRes;
import androidx.collection.ArrayMap;

import java.util.Iterator;

import org.json.JSONObject;

public class ConfigValue {
	/**
	 * Tất cả định dạng dữ liệu của cấu hình
	 */
	public enum DataType{
		/**
		 * dataType stores ordinal(), so adding or reordering constants changes what stored numbers
		 * mean; NONE is ordinal 0, which is also what an entry from the empty constructor holds.
		 */
		NONE, //Không xác định
		BOOLEAN, //Đúng / sai
		INT, //Số nguyên
		FLOAT, //Số thực
		STRING, //Xâu kí tự, hoặc JSON String
	}
	
	public ConfigValue() {}
	
	/**
	 * The key is the resource entry name, and the value is "true" or "false", the text that
	 * getBoolean reads back.
	 */
	public static ConfigValue fromBoolRes(Resources res, @BoolRes int resId){
		ConfigValue cv = new ConfigValue();
		
		cv.key = res.getResourceEntryName(resId);
		cv.value = String.valueOf(res.getBoolean(resId));
		cv.dataType = DataType.BOOLEAN.ordinal();
		
		return cv;
	}
	
	public static ConfigValue fromIntRes(Resources res, @IntegerRes int resId){
		ConfigValue cv = new ConfigValue();
		
		cv.key = res.getResourceEntryName(resId);
		cv.value = String.valueOf(res.getInteger(resId));
		cv.dataType = DataType.INT.ordinal();
		
		return cv;
	}
	
	public static ConfigValue fromStringRes(Resources res, @StringRes int resId){
		ConfigValue cv = new ConfigValue();
		
		cv.key = res.getResourceEntryName(resId);
		cv.value = res.getString(resId);
		cv.dataType = DataType.STRING.ordinal();
		
		return cv;
	}
	
	/**
	 * Builds the same entry as fromStringRes.
	 */
	public static ConfigValue fromStringResource(Resources res, @StringRes int resId){
		ConfigValue cv = new ConfigValue();
		
		cv.key = res.getResourceEntryName(resId);
		cv.value = res.getString(resId);
		cv.dataType = DataType.STRING.ordinal();
		
		return cv;
	}
	
	/**
	 * Builds the same entry as fromStringRes.
	 */
	public static ConfigValue fromStringResId(Resources res, @StringRes int resId){
		ConfigValue cv = new ConfigValue();
		
		cv.key = res.getResourceEntryName(resId);
		cv.value = res.getString(resId);
		cv.dataType = DataType.STRING.ordinal();
		
		return cv;
	}

	public String getString(){
		if (dataType == DataType.STRING.ordinal()){
			return this.value;
		} else {
			throw new IllegalArgumentException("Loại dữ liệu không phải là String: dataType = " + dataType + "; Key: " + key);
		}
	}
	
	/**
	 * The value goes through String.valueOf, so a null value is stored as the text "null" and 7 as
	 * "7".
	 */
	public <T> ConfigValue(String key, T value, DataType dataType){
		this.key = key;
		this.value = String.valueOf(value);
		this.dataType = dataType.ordinal();
	}
	
	/**
	 * key is left null here, so getter error messages show "Key: null".
	 */
	public <T> ConfigValue(T value, DataType dataType){
		this.value = String.valueOf(value);
		this.dataType = dataType.ordinal();
	}
	
	/**
	 * @param key: key của cấu hình
	 * @param value: giá trị của cấu hình
	 */
	public static ConfigValue ofString(String key, String value){
		// The value is stored as given, so a null stays null, unlike in the constructors.
		ConfigValue cv = new ConfigValue();
		cv.key = key;
		cv.value = value;
		cv.dataType = DataType.STRING.ordinal();
		return cv;
	}
	
	public float getFloat(){
		if (dataType != DataType.FLOAT.ordinal()){
			throw new IllegalArgumentException("Sai định dạng dữ liệu dataType = " + dataType + "; Key: " + key);
		}

		// A text such as "1.5" parses, while "abc" is thrown again as IllegalArgumentException
		// that names the bad value.
		try{
			return Float.parseFloat(value);
		} catch (Exception e){
			throw new IllegalArgumentException("Sai giá trị Float value = " + value);
		}
	}
	
	public int getInt(){
		if (dataType != DataType.INT.ordinal()){
			throw new IllegalArgumentException("Loại dữ liệu không phải là Int: dataType = " + dataType + "; Key: " + key);
		}

		try{
			return Integer.parseInt(value);
		} catch (Exception e){
			throw new IllegalArgumentException("Loại dữ liệu không phải là Int: value = " + value);
		}
	}
	
	/**
	 * Makes the same type check as getString and does not check that the text is valid JSON.
	 */
	public String getJson(){
		if (dataType != DataType.STRING.ordinal()){
			throw new IllegalArgumentException("Loại dữ liệu không phải là JSON: dataType = " + dataType + "; Key: " + key);
		}
		
		return this.value;
	}
	
	public ArrayMap<String, ConfigValue> parseJsonMap(){
		if (dataType != DataType.STRING.ordinal()){
			throw new IllegalArgumentException("Sai định dạng dữ liệu Json: dataType = " + dataType + "; Key: " + key);
		}
		
		// Stays null if the JSON cannot be parsed; the exception is only logged, so callers must
		// handle a null map rather than an empty one.
		ArrayMap<String, ConfigValue> configValueArrayMap = null;
		
		try {
			JSONObject jsonObject = new JSONObject(value);
			Iterator<String> keysItr = jsonObject.keys();
			configValueArrayMap = new ArrayMap<>();

			while (keysItr.hasNext()){
				String subKey = keysItr.next();
				// For {"a":1,"b":true} this gives the entries "a"→"1" and "b"→"true", both typed
				// STRING; a nested object is stored as its JSON text.
				Object value = jsonObject.get(subKey);
				configValueArrayMap.put(subKey, new ConfigValue(subKey, value, DataType.STRING));
			}
		} catch (Exception e){
			LogUtils.logException("", e);
		}
		
		return configValueArrayMap;
	}

	public boolean getBoolean(){
		if (dataType != DataType.BOOLEAN.ordinal()){
			throw new IllegalArgumentException("Loại dữ liệu không phải là Boolean: dataType = " + dataType + "; Key: " + key);
		}
		
		// Any text other than "true" in any letter case, null included, gives false.
		return "true".equalsIgnoreCase(value);
	}

	@FieldIndex(index = 0)
	public String key;
	@FieldIndex(index = 1)
	public String value;
	@FieldIndex(index = 2)
	public int dataType;
	public long timestamp;
	/** Row id in the Setting table. */
	public int pkId;

	/**
	 * dataType is left unchanged, so the new value must still parse as the stored type for its
	 * getter to work.
	 */
	public void setValue(Object value){
		this.value = String.valueOf(value);
	}
}
