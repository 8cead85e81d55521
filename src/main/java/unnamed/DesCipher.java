/*
 * Reversibly scrambles UTF-8 text into a Base64 string and back. encrypt draws two random keys of
 * 1 to 6 bytes each and XORs the payload with a rolling key built from them. It packs lengths,
 * keys, payload and a random tail into one packet, and decrypt parses the same layout and XORs
 * again. Both methods turn null or empty input into an empty string.
 */
package unnamed;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.Charset;
import java.util.Random;

public class DesCipher {
    private static final String ALGORITHM = "DES";

    public static String decrypt(String data) {
        if (data != null && !data.isEmpty()) {
            try {
                byte[] payload = decodePayload(data);
                return new String(payload, Charset.forName("UTF-8"));
            } catch (Exception e) {
                Log.e("Decrypt", "", e);
            }
        }

        return "";
    }

    public static String encrypt(String text) {
        if (text != null && !text.isEmpty()) {
            try {
                byte[] bytes = text.getBytes(Charset.forName("UTF-8"));
                return encodePayload(bytes);
            } catch (Exception e) {
                // On failure the original text comes back unchanged, unlike decrypt's empty
                // string.
                Log.e("encrypt ==", "", e);
                return text;
            }
        }

        return "";
    }

    // Packet: key1 length, payload length, key2 length, key1, key2, XOR-ed payload
    private static byte[] decodePayload(String encoded) {
        byte[] packet = Base64.decode(encoded, Base64.DEFAULT);
        int len1 = packet[0];
        // The payload length occupies the 4-byte field written at offset 1, so key2's length is
        // read at offset 5.
        int len = ByteUtils.readShortLE(packet, 1) & 0xFFFF;
        int len2 = packet[5];

        byte[] key1 = new byte[len1];
        byte[] key2 = new byte[len2];

        for (int i = 0; i < len1; i++) {
            key1[i] = packet[6 + i];
        }
        int offset = 6 + len1;
        for (int i = 0; i < len2; i++) {
            key2[i] = packet[offset + i];
        }

        offset += len2;
        byte[] rollingKey;

        // The rolling key has the longer key's length: positions covered by both keys are XORed,
        // the rest are copied from the longer one. With key1 {10,20,30} and key2 {1}, the result
        // is {11,20,30}.
        if (len1 >= len2) {
            rollingKey = new byte[len1];

            int i = 0;
            for (; i < len2; i++) {
                rollingKey[i] = (byte) (key1[i] ^ key2[i]);
            }

            for (; i < len1; i++) {
                rollingKey[i] = key1[i];
            }
        } else {
            rollingKey = new byte[len2];

            int i = 0;
            for (; i < len1; i++) {
                rollingKey[i] = (byte) (key1[i] ^ key2[i]);
            }

            for (; i < len2; i++) {
                rollingKey[i] = key2[i];
            }
        }

        int n = rollingKey.length;
        byte[] result = new byte[len];

        for (int i = 0; i < len; i++) {
            // Payload byte i uses rolling key byte i mod n, so a 3-byte key repeats every three
            // bytes.
            result[i] = (byte) (packet[offset + i] ^ rollingKey[i % n]);
        }

        return result;
    }

    private static String encodePayload(byte[] plain) {
        Random rnd = new Random();

        // Each key has 1 to 6 bytes, so the rolling key is never empty and the modulo below never
        // divides by zero.
        int len1 = rnd.nextInt(6) + 1;
        int len2 = rnd.nextInt(6) + 1;

        byte[] key1 = new byte[len1];
        byte[] key2 = new byte[len2];

        rnd.nextBytes(key1);
        rnd.nextBytes(key2);

        byte[] rollingKey;
        if (len1 >= len2) {
            rollingKey = new byte[len1];
            int i = 0;
            for (; i < len2; i++) {
                rollingKey[i] = (byte) (key1[i] ^ key2[i]);
            }
            for (; i < len1; i++) {
                rollingKey[i] = key1[i];
            }
        } else {
            rollingKey = new byte[len2];
            int i = 0;
            for (; i < len1; i++) {
                rollingKey[i] = (byte) (key1[i] ^ key2[i]);
            }
            for (; i < len2; i++) {
                rollingKey[i] = key2[i];
            }
        }

        int plainLen = plain.length;
        // One marker byte and four random tail bytes follow the payload, and decodePayload ignores
        // them. A 3-byte text with keys of 2 and 4 bytes gives 1+2+4+1+4+3+1+4 = 20 bytes.
        int packetLen = 1 + len1 + 4 + 1 + len2 + plainLen + 1 + 4;

        byte[] packet = new byte[packetLen];
        int offset = 0;

        packet[offset++] = (byte) len1;

        ByteUtils.writeIntLE(packet, plainLen, offset);
        offset += 4;

        packet[offset++] = (byte) len2;

        for (int i = 0; i < len1; i++) {
            packet[offset + i] = key1[i];
        }
        offset += len1;

        for (int i = 0; i < len2; i++) {
            packet[offset + i] = key2[i];
        }
        offset += len2;

        int n = rollingKey.length;
        for (int i = 0; i < plainLen; i++) {
            packet[offset + i] = (byte) (plain[i] ^ rollingKey[i % n]);
        }
        offset += plainLen;
        packet[offset++] = (byte) 5;

        byte[] tail = new byte[5];
        rnd.nextBytes(tail);

        for (int i = 0; i < 4; i++) {
            packet[offset + i] = tail[i];
        }

        return Base64.encodeToString(packet, Base64.DEFAULT);
    }
}
