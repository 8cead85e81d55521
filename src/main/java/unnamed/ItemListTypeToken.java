/*
 * Captures the generic type List of HotlineConfig so Gson can deserialize it.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

import java.util.List;

final class ItemListTypeToken extends TypeToken<List<SettingManager.HotlineConfig>> {

}
