/*
 * Decodes the twelve digits after an EAN-13 start guard: six digits from mixed pattern sets, then
 * the middle guard, then six more. It inserts a leading digit chosen from which pattern sets the
 * first half used. It returns the row offset just past the last decoded digit.
 */
package unnamed;

public final class Ean13Reader extends UpcEanReader {

  static final int[] PARITY_TABLE;
  private final int[] counters = new int[4];

  static {
    PARITY_TABLE = new int[]{0x00, 0x0B, 0x0D, 0x0E, 0x13, 0x19, 0x1C, 0x15, 0x16, 0x1A};
  }

  @Override
  protected int decodeMiddle(BitArrayRow BitArrayRow,
                             int[] startRange,
                             StringBuilder resultString) throws com.google.zxing.n {
    int[] counters = this.counters;
    counters[0] = 0;
    counters[1] = 0;
    counters[2] = 0;
    counters[3] = 0;
    int end = BitArrayRow.getSize();
    int rowOffset = startRange[1];

    int lgPatternFound = 0;

    // Each digit's counters hold its bar and space widths, so their sum moves rowOffset to the
    // start of the next digit.
    for (int x = 0; x < 6 && rowOffset < end; x++) {
      int bestMatch = decodeDigit(BitArrayRow, counters, rowOffset, L_AND_G_PATTERNS);
      resultString.append((char) ('0' + bestMatch % 10));
      for (int counter : counters) {
        rowOffset += counter;
      }
      if (bestMatch >= 10) {
        // A match of 10 or more came from the second pattern set. Digit x sets bit 5 - x, so x = 0
        // sets 32 and x = 5 sets 1.
        lgPatternFound |= 1 << 5 - x;
      }
    }

    determineFirstDigit(resultString, lgPatternFound);

    int[] middleRange = findGuardPattern(BitArrayRow, rowOffset, true, MIDDLE_PATTERN);
    rowOffset = middleRange[1];

    for (int x = 0; x < 6 && rowOffset < end; x++) {
      int bestMatch = decodeDigit(BitArrayRow, counters, rowOffset, L_PATTERNS);
      resultString.append((char) ('0' + bestMatch));
      for (int counter : counters) {
        rowOffset += counter;
      }
    }

    return rowOffset;
  }

  @Override
  com.google.zxing.BarcodeFormat getBarcodeFormat() {
    return com.google.zxing.BarcodeFormat.EAN_13;
  }

  private static void determineFirstDigit(StringBuilder resultString, int lgPatternFound) throws com.google.zxing.n {
    for (int d = 0; d < 10; d++) {
      if (lgPatternFound == PARITY_TABLE[d]) {
        resultString.insert(0, (char) ('0' + d));
        return;
      }
    }
    throw com.google.zxing.n.a();
  }

}
