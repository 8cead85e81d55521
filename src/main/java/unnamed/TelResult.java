/*
 * A phone-number result of type TEL that keeps the number, tel URI and title as given.
 * getDisplayResult passes the number, then the title, through maybeAppend; the URI is left out of
 * that text.
 */
package unnamed;

/**
 * Đại diện cho kết quả được phân tích từ số điện thoại.
 */
public final class TelResult extends ParsedResult {

    private final String number;
    private final String telURI;
    private final String title;

    public TelResult(String number, String telURI, String title) {
        super(ParsedResultType.TEL);
        this.number = number;
        this.telURI = telURI;
        this.title = title;
    }

    @Override
    public String getDisplayResult() {
        StringBuilder result = new StringBuilder(20);
        maybeAppend(number, result);
        maybeAppend(title, result);
        return result.toString();
    }

    public String getNumber() {
        return number;
    }

    public String getTelURI() {
        return telURI;
    }

    public String getTitle() {
        return title;
    }

}
