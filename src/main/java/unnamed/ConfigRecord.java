/*
 * Copies a User setting's group code, label and content into fields tagged with FieldIndex 97 to
 * 99.
 */
package unnamed;

public class ConfigRecord {
	@FieldIndex(index = 97)
	public int code;
	@FieldIndex(index = 98)
	public String label;
	@FieldIndex(index = 99)
	public String content;

	public ConfigRecord(User setting) {
		this.code = setting.group.code;
		this.label = setting.label;
		this.content = setting.content;
	}
}
