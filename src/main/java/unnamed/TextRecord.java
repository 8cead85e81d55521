/*
 * Immutable TEXT-type parsed result holding a label and a detail string; a() and getLabel() both
 * return the label.
 */
package unnamed;

/**
 * Represents a TextRecord.
 */
public final class TextRecord extends ParsedResult {

    private final String label;
    private final String detail;

    public TextRecord(String label, String detail) {
        super(ParsedResultType.TEXT);
        this.label = label;
        this.detail = detail;
    }

    @Override
    public String a() {
        return label;
    }

    public String getDetail() {
        return detail;
    }

    public String getLabel()
    {
        return label;
    }

}
