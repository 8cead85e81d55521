/*
 * Immutable VIN-typed parse result holding nine values, with describe rendering most of them as
 * two text lines.
 */
package unnamed;

public final class ParsedRecord extends ParsedResult {
  private final String key;
  private final String id;
  private final String name;
  private final String label;
  private final String extra;
  private final String code;
  private final int count;
  private final char symbol;
  private final String value;

  /**
   * Arguments run key, id, extra, code, name, label, which differs from the field order, so
   * positional calls must follow this list.
   */
  public ParsedRecord(String key, String id, String extra, String code, String name, String label, int count, char symbol, String value) {
    super(ParsedResultType.VIN);
    this.key = key;
    this.id = id;
    this.extra = extra;
    this.code = code;
    this.name = name;
    this.label = label;
    this.count = count;
    this.symbol = symbol;
    this.value = value;
  }

  @Override
  public String describe() {
    StringBuilder builder = new StringBuilder(50);
    // Key and label never appear in the text, and a null id, extra or code prints as "null".
    // Example: id A, extra B, code C, no name, count 3, symbol x and value V give "A B C\n3 x
    // V\n".
    builder.append(id).append(' ').append(extra).append(' ').append(code).append('\n');
    if (name != null) {
      builder.append(name).append(' ');
    }
    return builder.append(count).append(' ').append(symbol).append(' ').append(value).append('\n').toString();
  }

  public String getExtra() {
    return extra;
  }

  public int getCount() {
    return count;
  }

  public char getSymbol() {
    return symbol;
  }

  public String getValue() {
    return this.value;
  }

  public String getKey() {
    return this.key;
  }

  public String getCode() {
    return code;
  }

  public String getName() {
    return name;
  }

  public String getLabel() {
    return label;
  }

  public String getId() {
    return id;
  }

}
