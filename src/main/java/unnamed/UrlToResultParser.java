/*
 * Parses text that starts with exactly "urlto:" or "URLTO:" (other casings are rejected) into a
 * URL result with an optional title. For "URLTO:Home:abc", the title is "Home" and the rest is
 * "abc".
 */
package unnamed;

import com.google.zxing.Result;

public final class UrlToResultParser extends BarcodeResultParser {
    @Override
    public UrlParsedResult parse(Result result) {
        String rawText = BarcodeResultParser.getResultText(result);
        boolean isLower = rawText.startsWith("urlto:");
        if (isLower || rawText.startsWith("URLTO:")) {
            // The search starts after the six-character prefix, so the title ends at the second
            // colon. Text with no second colon is rejected.
            int titleEnd = rawText.indexOf(':', 6);
            if (titleEnd < 0) {
                return null;
            }
            String title;
            // With nothing between the two colons, as in "URLTO::abc", the title is left null.
            if (titleEnd > 6) {
                title = rawText.substring(6, titleEnd);
            } else {
                title = null;
            }
            return new UrlParsedResult(rawText.substring(titleEnd + 1), title);
        }
        return null;
    }
}
