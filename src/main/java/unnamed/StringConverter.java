package unnamed;

import java.text.Normalizer;

/**
 * Turns Vietnamese text into plain ASCII letters: accents are dropped and đ becomes d.
 */
public final class StringConverter {

    private StringConverter() {
    }

    public static String convert(String text) {
        String decomposed = Normalizer.normalize(text, Normalizer.Form.NFD);
        return decomposed.replaceAll("\\p{M}", "").replace('đ', 'd').replace('Đ', 'D');
    }
}
