/*
 * Decodes one row of a binary image as a Codabar code. decodeRow turns the row into run widths in
 * counters: white runs sit at even indices and bars at odd ones, starting with a zero-length white
 * run. findStartPattern then finds a start/end character whose leading gap is wide enough, and
 * decodeDigit classifies each following group of seven runs. Characters stay as indices in
 * decodeRowResult until verifyPattern has rechecked every width, and only then are they mapped
 * through ALPHABET. counters, counterLength and decodeRowResult are reused across calls, so an
 * instance decodes one row at a time.
 */
package unnamed;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;

import java.util.Arrays;
import java.util.Map;

/**
 * Decodes Codabar barcodes from a single image row.
 */
public final class CodabarReader extends BarcodeRowReader {

    /**
     * These two values set the upper width bound for wide elements in verifyPattern.
     */
    private static final float MAX_ACCEPTABLE = 2.0F;
    private static final float PADDING = 1.5F;

    private static final String ALPHABET_STRING = "0123456789-$:/.+ABCD";
    private static final int MIN_CHARACTER_LENGTH = 3;
    static final char[] ALPHABET = ALPHABET_STRING.toCharArray();
    /**
     * Element patterns of the characters of {@link #ALPHABET}: the 7 low bits mark
     * each bar or space as wide (1) or narrow (0).
     */
    static final int[] CHARACTER_ENCODINGS = {
            0x003, 0x006, 0x009, 0x060, 0x012, 0x042, 0x021, 0x024, 0x030, 0x048, // 0-9
            0x00c, 0x018, 0x045, 0x051, 0x054, 0x015, 0x01A, 0x029, 0x00B, 0x00E  // -$:/.+ABCD
    };

    /**
     * Characters that may start or end a code.
     */
    private static final char[] START_END_CHARS = {'A', 'B', 'C', 'D'};

    /**
     * Holds character indices into ALPHABET while decoding, and the final text after they are
     * mapped.
     */
    private final StringBuilder decodeRowResult;
    /**
     * Run widths of the current row; addCounter doubles the array when it fills, so rows with more
     * than 80 runs fit.
     */
    private int[] counters;
    private int counterLength;

    public CodabarReader() {
        decodeRowResult = new StringBuilder(20);
        counters = new int[80];
        counterLength = 0;
    }

    /**
     * Returns the index of the character starting at the given counter, or -1 if none matches.
     */
    private int decodeDigit(int counterStart) {

        // A character is seven runs: four bars at even offsets and three spaces at odd offsets.
        int numModules = 7;
        int maxWholeElements = counterStart + numModules;

        // The strict comparison also requires the run after the character, its inter-character
        // gap, to exist.
        if (maxWholeElements < counterLength) {
            int[] counters = this.counters;

            int maximumElementCounters = 0;
            int minimumElementCounters = Integer.MAX_VALUE;
            for (int i = counterStart; i < maxWholeElements; i += 2) {
                int currentCounter = counters[i];
                if (currentCounter < minimumElementCounters) {
                    minimumElementCounters = currentCounter;
                }
                if (currentCounter > maximumElementCounters) {
                    maximumElementCounters = currentCounter;
                }
            }
            // A bar wider than the midpoint of the narrowest and widest bar counts as wide; spaces
            // get their own midpoint below.
            int thresholdForElementPattern = (minimumElementCounters + maximumElementCounters) / 2;

            maximumElementCounters = 0;
            minimumElementCounters = Integer.MAX_VALUE;
            for (int i = counterStart + 1; i < maxWholeElements; i += 2) {
                int currentCounter = counters[i];
                if (currentCounter < minimumElementCounters) {
                    minimumElementCounters = currentCounter;
                }
                if (currentCounter > maximumElementCounters) {
                    maximumElementCounters = currentCounter;
                }
            }
            int thresholdForSpacePattern = (minimumElementCounters + maximumElementCounters) / 2;

            int pattern = 0;
            // mask is shifted before each use, so run 0 gets 0x40 and run 6 gets 0x01. Example:
            // bars 2,2,2,6 and spaces 2,2,6 give thresholds 4 and 4; only runs 5 and 6 exceed
            // them, giving 0x003, index 0. If all seven runs are equal, nothing exceeds its
            // threshold, and pattern 0 matches no entry.
            int mask = 0x80;
            for (int i = 0; i < numModules; i++) {
                int threshold = (i & 0x1) == 0 ? thresholdForElementPattern : thresholdForSpacePattern;
                mask >>= 1;
                if (counters[counterStart + i] > threshold) {
                    pattern |= mask;
                }
            }
            for (int i = 0; i < CHARACTER_ENCODINGS.length; i++) {
                if (CHARACTER_ENCODINGS[i] == pattern) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Checks that every element width of the decoded characters lies in the range allowed for its kind.
     */
    private void verifyPattern(int startPattern) throws com.google.zxing.n {
        // Slots are indexed by kind: bit 0 is set for a space and bit 1 for a wide element, so 0
        // is a narrow bar, 1 a narrow space, 2 a wide bar and 3 a wide space.
        int[] sums = new int[]{0, 0, 0, 0};
        int[] counts = new int[]{0, 0, 0, 0};

        int end = decodeRowResult.length() - 1;

        // Sum narrow and wide bars and spaces separately
        for (int i = 0, pos = startPattern; i <= end; i++) {
            // charAt still yields an index here because decodeRow maps to ALPHABET only after this
            // check; the pattern's low bit belongs to run 6, so j counts down.
            int pattern = CHARACTER_ENCODINGS[decodeRowResult.charAt(i)];
            for (int j = 6; j >= 0; j--) {
                int kind = (j & 1) + ((pattern & 1) << 1);
                sums[kind] += counters[pos + j];
                counts[kind]++;
                pattern >>= 1;
            }
            // Eight runs per character: its seven elements plus the gap after it.
            pos += 8;
        }

        // Allowed width range for each kind of element
        float[] maxes = new float[4];
        float[] mins = new float[4];
        // Narrow elements may reach the midpoint of the narrow and wide averages; wide ones run
        // from that midpoint up to twice their sum plus PADDING, over their count. Example: narrow
        // bars averaging 2 and two wide bars summing 12 allow narrow bars from 0 to 4 and wide
        // bars from 4 to (24 + 1.5) / 2 = 12.75.
        for (int i = 0; i < 2; i++) {
            mins[i] = 0.0F;
            mins[i + 2] = ((float) sums[i] / (float) counts[i]
                    + (float) sums[i + 2] / (float) counts[i + 2]) / 2.0F;
            maxes[i] = mins[i + 2];
            maxes[i + 2] = (sums[i + 2] * MAX_ACCEPTABLE + PADDING) / counts[i + 2];
        }

        for (int i = 0; i <= end; i++) {
            int pattern = CHARACTER_ENCODINGS[decodeRowResult.charAt(i)];
            for (int j = 6; j >= 0; j--) {
                int kind = (j & 1) + ((pattern & 1) << 1);
                int size = counters[startPattern + j];
                if (size < mins[kind] || size > maxes[kind]) {
                    throw com.google.zxing.n.a();
                }
                pattern >>= 1;
            }
            startPattern += 8;
        }

    }

    @Override
    public Result decodeRow(int rowNumber,
                            BitArrayRow row,
                            Map<DecodeHintType, ?> hints) {
        try {
            // Clearing removes widths left over from a previous, longer row.
            Arrays.fill(counters, 0);
            setCounters(row);
            int startOffset = findStartPattern();

            decodeRowResult.setLength(0);
            int nextStart = startOffset;
            int end;
            do {
                int charOffset = decodeDigit(nextStart);
                if (charOffset == -1) {
                    throw com.google.zxing.n.a();
                }
                // The index is stored as a char, not the character itself.
                decodeRowResult.append((char) charOffset);
                nextStart += 8;
                // Stop at an end character once something was read
                if (decodeRowResult.length() > 1 &&
                        arrayContains(START_END_CHARS, ALPHABET[charOffset])) {
                    break;
                }
            } while (nextStart < counterLength); // không đọc hết vùng đệm

            // The trailing whitespace must be at least half as wide as the last character
            end = nextStart - 1;
            // Despite the names, lastPatternSize is the gap run after the last character and
            // whiteSpaceAfterEnd sums that character's seven runs.
            int lastPatternSize = counters[end];
            int whiteSpaceAfterEnd = 0;
            for (int i = -8; i < -1; i++) {
                whiteSpaceAfterEnd += counters[nextStart + i];
            }
            // The check is skipped when decoding ran to the end of the row, where no gap follows.
            if (nextStart < counterLength && lastPatternSize < whiteSpaceAfterEnd / 2) {
                throw com.google.zxing.n.a();
            }

            verifyPattern(startOffset);

            // Turn character indices into the characters of ALPHABET
            StringBuilder resultString = decodeRowResult;
            for (int k = 0; k < resultString.length(); k++) {
                resultString.setCharAt(k, ALPHABET[resultString.charAt(k)]);
            }

            char startchar = resultString.charAt(0);
            if (!arrayContains(START_END_CHARS, startchar)) {
                throw com.google.zxing.n.a();
            }

            char endchar = resultString.charAt(resultString.length() - 1);
            if (!arrayContains(START_END_CHARS, endchar)) {
                throw com.google.zxing.n.a();
            }

            // Ensure chars have prop length.
            if (resultString.length() <= MIN_CHARACTER_LENGTH) {
                // A read needs at least four characters, start and end included, so a
                // three-character read such as A1B fails.
                throw com.google.zxing.n.a();
            }

            // Only the presence of the hint key matters, not its value; without it, the start and
            // end characters are dropped from the text.
            if (hints == null || !hints.containsKey(DecodeHintType.RETURN_CODABAR_START_END)) {
                resultString.deleteCharAt(resultString.length() - 1);
                resultString.deleteCharAt(0);
            }

            // Both ends are the first bar's offset plus run widths. The right end stops before the trailing gap.
            int runningCount = row.getNextSet(0);
            // counters[0] is the zero-length white run, so this sum lands on the first bar of the
            // start character.
            for (int i = 0; i < startOffset; i++) {
                runningCount += counters[i];
            }
            float left = (float) runningCount;
            for (int i = startOffset; i < end; i++) {
                runningCount += counters[i];
            }
            float right = runningCount;

            String resultString2 = resultString.toString();
            return new Result(
                    resultString2,
                    null,
                    new ResultPoint[]{
                            new ResultPoint(left, rowNumber),
                            new ResultPoint(right, rowNumber)},
                    BarcodeFormat.CODABAR);
        } catch (Throwable e) {
            // Passes exceptions from the helpers on unchanged even though decodeRow declares none.
            throw sneakyThrow(e);
        }
    }

    private void setCounters(BitArrayRow row) throws com.google.zxing.n {
        counterLength = 0;
        // Start at the first set bit of the row
        int i = row.getNextSet(0);
        int end = row.getSize();

        // A row with no set bit has nothing to decode.
        if (i >= end) {
            throw com.google.zxing.n.a();
        }
        // Starting as white on a set bit makes the first step record a zero-length white run at
        // counters[0], which puts bars at odd indices; findStartPattern and decodeRow rely on that
        // layout.
        boolean isWhite = true;
        int count = 0;
        while (i < end) {
            if (row.get(i) != isWhite) {
                count++;
            } else {
                addCounter(count);
                count = 1;
                isWhite = !isWhite;
            }
            i++;
        }
        // Records the last run, which the loop ends without storing.
        addCounter(count);
    }

    private void addCounter(int count) {
        counters[counterLength] = count;
        counterLength++;
        // Growing as soon as the array fills keeps counters[counterLength] writable for the next
        // call.
        if (counterLength >= counters.length) {
            int[] temp = new int[counterLength * 2];
            System.arraycopy(counters, 0, temp, 0, counterLength);
            counters = temp;
        }
    }

    private int findStartPattern() throws com.google.zxing.n {
        // Only odd indices hold bars, the only places where a character can begin.
        for (int i = 1; i < counterLength; i += 2) {
            int charOffset = decodeDigit(i);
            if (charOffset != -1 && arrayContains(START_END_CHARS, ALPHABET[charOffset])) {
                // The whitespace before the start character must be at least half as wide as it
                int patternSize = 0;
                for (int j = i; j < i + 7; j++) {
                    patternSize += counters[j];
                }
                // i == 1 is the row's first bar, with only the zero-length run before it, so it
                // needs no gap. Example: a start character 20 units wide needs a white run of at
                // least 10 before it.
                if (i == 1 || counters[i - 1] >= patternSize / 2) {
                    return i;
                }
            }
        }
        throw com.google.zxing.n.a();
    }

    /**
     * A null array contains nothing, so the result is false.
     */
    static boolean arrayContains(char[] array, char key) {
        if (array != null) {
            for (char c : array) {
                if (c == key) {
                    return true;
                }
            }
        }
        return false;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
