/*
 * Turns a scanned "WIFI:" text into a WifiQrResult. After the prefix is removed, each field is
 * looked up by its key with ';' as the terminator. Only a non-empty SSID is required; a missing
 * type becomes "nopass". Other missing fields are passed on as null.
 */
package unnamed;

import com.google.zxing.Result;

/**
 * Parses a WIFI configuration string.
 */
public final class WifiQrParser extends BarcodeResultParser {

    @Override
    public WifiQrResult parse(Result result) {
        String rawText = BarcodeResultParser.getText(result);
        // Only text that starts with the exact, case-sensitive "WIFI:" prefix is parsed; anything
        // else gives null so another parser can try it.
        if (!rawText.startsWith("WIFI:")) {
            return null;
        }
        // Removes the five-character prefix, so "WIFI:S:Home;T:WPA;P:abc;;" becomes
        // "S:Home;T:WPA;P:abc;;".
        rawText = rawText.substring(5);

        String ssid = matchField("S:", rawText, ';', false);
        if (ssid == null || ssid.isEmpty()) {
            return null;
        }
        String pass = matchField("P:", rawText, ';', false);

        String networkType = matchField("T:", rawText, ';', false);
        if (networkType == null) {
            networkType = "nopass";
        }
        // Boolean.parseBoolean gives true only for "true" in any letter case; a missing H field
        // gives null here and so false.
        boolean hidden = Boolean.parseBoolean(matchField("H:", rawText, ';', false));

        String identity = matchField("I:", rawText, ';', false);

        String anonymousIdentity = matchField("A:", rawText, ';', false);

        String eapMethod = matchField("E:", rawText, ';', false);

        String phase2Method = matchField("PH2:", rawText, ';', false);

        return new WifiQrResult(networkType,
                ssid,
                pass,
                hidden,
                identity,
                anonymousIdentity,
                eapMethod,
                phase2Method);
    }

}
