/*
 * Turns a Codabar message into a module array, true for a bar and false for a space. encode first
 * makes sure the text has matching start and end guards, adding 'A' at both ends when none are
 * present. It then sizes the array from the character classes and writes each character's
 * seven-element pattern from CodabarReader's tables, with a one-module space between characters.
 */
package unnamed;

public final class CodabarWriter extends BaseWriter {
    private static final char[] START_END_CHARS = new char[]{'A', 'B', 'C', 'D'};
    private static final char[] ALT_START_END_CHARS = new char[]{'T', 'N', '*', 'E'};
    private static final char[] CHARS_WHICH_ARE_TEN_LENGTH_EACH_AFTER_DECODED = new char[]{'/', ':', '+', '.'};
    private static final char DEFAULT_GUARD;

    @Override
    public boolean[] encode(String contents) {
        // Text shorter than two characters is always wrapped, so "1" becomes "A1A" and an empty
        // string becomes "AA".
        if (contents.length() < 2) {
            contents = DEFAULT_GUARD + contents + DEFAULT_GUARD;
        } else {
            char startchar = Character.toUpperCase(contents.charAt(0));
            char endchar = Character.toUpperCase(contents.charAt(contents.length() - 1));
            boolean patternATo = CodabarReader.arrayContains(START_END_CHARS, startchar);
            boolean patternATc = CodabarReader.arrayContains(START_END_CHARS, endchar);
            boolean patternBTo = CodabarReader.arrayContains(ALT_START_END_CHARS, startchar);
            boolean patternBTc = CodabarReader.arrayContains(ALT_START_END_CHARS, endchar);
            // Both ends must hold guards from the same set; a guard at only one end, or guards
            // from different sets, throws.
            if (patternATo) {
                if (!patternATc) {
                    throw new IllegalArgumentException("Invalid start/end guards: " + contents);
                }
            } else if (patternBTo) {
                if (!patternBTc) {
                    throw new IllegalArgumentException("Invalid start/end guards: " + contents);
                }
            } else {
                if (patternATc || patternBTc) {
                    throw new IllegalArgumentException("Invalid start/end guards: " + contents);
                }

                contents = DEFAULT_GUARD + contents + DEFAULT_GUARD;
            }
        }

        // 20 covers the two guards at 10 modules each. Interior digits, '-' and '$' add 9, the
        // four punctuation marks add 10, and anything else throws, including letters.
        int resultLength = 20;

        int index;
        for(index = 1; index < contents.length() - 1; ++index) {
            if (Character.isDigit(contents.charAt(index)) || contents.charAt(index) == '-' || contents.charAt(index) == '$') {
                resultLength = resultLength + 9;
            } else {
                if (!CodabarReader.arrayContains(CHARS_WHICH_ARE_TEN_LENGTH_EACH_AFTER_DECODED, contents.charAt(index))) {
                    throw new IllegalArgumentException("Cannot encode : '" + contents.charAt(index) + "'");
                }

                resultLength = resultLength + 10;
            }
        }

        // The added length minus one reserves the gaps between characters: "A1A" needs 20 + 9 + 2
        // = 31 modules.
        boolean[] result = new boolean[resultLength + contents.length() - 1];
        int i = 0;

        for (int posi = 0; i < contents.length(); ++i) {
            // Alternate-set guards at the first and last positions are mapped to their A–D
            // equivalents so the lookup in CodabarReader.ALPHABET finds them.
            char initPos = Character.toUpperCase(contents.charAt(i));
            if (i == 0 || i == contents.length() - 1) {
                switch (initPos) {
                    case '*':
                        initPos = 'C';
                        break;
                    case 'E':
                        initPos = 'D';
                        break;
                    case 'N':
                        initPos = 'B';
                        break;
                    case 'T':
                        initPos = 'A';
                }
            }

            int code = 0;

            int first;
            for (first = 0; first < CodabarReader.ALPHABET.length; ++first) {
                if (initPos == CodabarReader.ALPHABET[first]) {
                    code = CodabarReader.CHARACTER_ENCODINGS[first];
                    break;
                }
            }

            first = 0;
            boolean color = true;
            // a set bit widens the current bar or space to two modules
            int counter = 0;

            // Seven elements are read from bit 6 down, alternating bar and space and starting with
            // a bar. For example, bits 0000011 write bar, space, bar, space, bar, two spaces and
            // two bars: nine modules.
            while (first < 7) {
                result[posi] = color;
                ++posi;
                if ((code >> 6 - first & 1) == 0 || counter == 1) {
                    color = !color;
                    ++first;
                    counter = 0;
                } else {
                    ++counter;
                }
            }

            // No gap follows the last character.
            if (i < contents.length() - 1) {
                result[posi] = false;
                ++posi;
            }
        }

        return result;
    }

    static {
        DEFAULT_GUARD = START_END_CHARS[0];
    }
}
