package unnamed;

/**
 * A setting parsed from its JSON value, as SettingManager caches it.
 */
public interface ConfigModel {
}
