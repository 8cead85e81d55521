/*
 * Writes each sent command and received reply from a StatusEvent to a PrintWriter, flushing after
 * each one. Options chosen at construction, all final, can prefix a direction arrow, mask
 * credential commands, and insert a separator character before a command's line break. The
 * PrintStream constructors wrap the stream in a new PrintWriter; the others use the given writer.
 */
package unnamed;

import java.io.PrintStream;
import java.io.PrintWriter;

public class ProtocolLogger implements Listener {

  private final PrintWriter writer;
  private final boolean maskSecrets;
  /**
   * A value of 0 means no separator is inserted.
   */
  private final char separator;
  private final boolean showDirection;

  public ProtocolLogger(PrintStream stream) {
    this.writer = new PrintWriter(stream);
    this.maskSecrets = false;
    this.separator = (char) 0;
    this.showDirection = false;
  }

  public ProtocolLogger(PrintStream stream, boolean maskSecrets) {
    this.writer = new PrintWriter(stream);
    this.maskSecrets = maskSecrets;
    this.separator = (char) 0;
    this.showDirection = false;
  }

  public ProtocolLogger(PrintStream stream, boolean maskSecrets, char separator) {
    this.writer = new PrintWriter(stream);
    this.maskSecrets = maskSecrets;
    this.separator = separator;
    this.showDirection = false;
  }

  public ProtocolLogger(PrintStream stream, boolean maskSecrets, char separator, boolean showDirection) {
    this.writer = new PrintWriter(stream);
    this.maskSecrets = maskSecrets;
    this.separator = separator;
    this.showDirection = showDirection;
  }

  public ProtocolLogger(PrintWriter writer) {
    this.writer = writer;
    this.maskSecrets = false;
    this.separator = (char) 0;
    this.showDirection = false;
  }

  public ProtocolLogger(PrintWriter writer, boolean maskSecrets) {
    this.writer = writer;
    this.maskSecrets = maskSecrets;
    this.separator = (char) 0;
    this.showDirection = false;
  }

  public ProtocolLogger(PrintWriter writer, boolean maskSecrets, char separator) {
    this.writer = writer;
    this.maskSecrets = maskSecrets;
    this.separator = separator;
    this.showDirection = false;
  }

  public ProtocolLogger(PrintWriter writer, boolean maskSecrets, char separator, boolean showDirection) {
    this.writer = writer;
    this.maskSecrets = maskSecrets;
    this.separator = separator;
    this.showDirection = showDirection;
  }

  /**
   * Inserts the separator just before the first CRLF; with separator ';', "NOOP\r\n" becomes
   * "NOOP;\r\n". A message with no CRLF, or one starting with it, is returned unchanged.
   */
  private String insertSeparator(String msg) {
    if (separator == 0) {
      return msg;
    }

    int index = msg.indexOf("\r\n");
    if (index > 0) {
      return msg.substring(0, index) + separator + msg.substring(index);
    }
    return msg;
  }

  @Override
  public void onReplyReceived(StatusEvent event) {
    if (showDirection) {
      writer.print("< ");
    }

    // The reply is printed as is, with no line ending added.
    writer.print(event.getSource());
    writer.flush();
  }

  @Override
  public void onCommandSent(StatusEvent event) {
    if (showDirection) {
      writer.print("> ");
    }

    // Credentials of PASS, USER and LOGIN are hidden when masking is on
    if (maskSecrets) {
      String detail = event.getDetail();
      // Only the command word is printed, followed by a masked value and a newline; the rest of
      // the source is dropped.
      if ("PASS".equalsIgnoreCase(detail) || "USER".equalsIgnoreCase(detail)) {
        writer.print(detail);
        writer.println(" *******");
      }
      else if ("LOGIN".equalsIgnoreCase(detail)) {
        String origin = event.getSource();
        // Keeps the source up to and including the five letters of LOGIN, so whatever follows it
        // is replaced by the mask.
        String prefix = origin.substring(0, origin.indexOf("LOGIN") + 5);
        writer.print(prefix);
        writer.println(" *******");
      }
      else {
        writer.print(insertSeparator(event.getSource()));
      }
    }
    else {
      writer.print(insertSeparator(event.getSource()));
    }
    writer.flush();
  }

}
