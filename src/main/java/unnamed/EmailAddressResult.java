/*
 * Holds a decoded email target: to, cc and bcc address arrays plus a subject and body, any of
 * which may be null, with a plain-text summary for display.
 */
package unnamed;

/**
 * Represents a parsed result that encodes an email address, as well as optional
 * subject and body text.
 */
public final class EmailAddressResult extends ParsedResult {

  private final String[] tos;
  private final String[] ccs;
  private final String[] bccs;
  private final String subject;
  private final String body;

  EmailAddressResult(String address) {
    // A single address becomes a one-element to array, with every other field null.
    this(new String[] { address }, null, null, null, null);
  }

  EmailAddressResult(String[] tos, String[] ccs, String[] bccs, String subject, String body) {
    super(ParsedResultType.EMAIL_ADDRESS);
    this.tos = tos;
    this.ccs = ccs;
    this.bccs = bccs;
    this.subject = subject;
    this.body = body;
  }

  /**
   * @return summary display string
   */
  @Override
  public String getDisplayResult() {
    StringBuilder result = new StringBuilder(30);
    // Fields are passed on in the order to, cc, bcc, subject, body; 30 is only the builder's
    // starting capacity.
    ParsedResult.maybeAppend(tos, result);
    ParsedResult.maybeAppend(ccs, result);
    ParsedResult.maybeAppend(bccs, result);
    ParsedResult.maybeAppend(subject, result);
    ParsedResult.maybeAppend(body, result);
    return result.toString();
  }

  /**
   * @return first element of {@link #getTos()}
   */
  @Deprecated
  public String getEmailAddress() {
    // Returns null for a missing or empty to array, otherwise the first address.
    return tos == null || tos.length == 0 ? null : tos[0];
  }

  public String[] getTos() {
    return tos;
  }

  public String[] getCCs() {
    return ccs;
  }

  public String[] getBCCs() {
    return bccs;
  }

  /**
   * @return "mailto:"
   */
  @Deprecated
  public String getMailtoPrefix() {
    return "mailto:";
  }

  public String getSubject() {
    return subject;
  }

  public String getBody() {
    return body;
  }

}
