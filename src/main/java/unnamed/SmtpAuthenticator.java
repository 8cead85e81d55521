package unnamed;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SmtpAuthenticator extends SmtpClientBase {

    public enum AuthMethod {
        PLAIN("PLAIN"),
        CRAM_MD5("CRAM-MD5");

        private final String mechanism;

        private AuthMethod(String mechanism) {
            this.mechanism = mechanism;
        }

        public final String getMechanism() {
            return this.mechanism;
        }
    }

    public boolean verifyCredentials(AuthMethod method, String username, String password) throws IOException, InvalidKeyException, NoSuchAlgorithmException {
        if (sendCommand(13, method.getMechanism()) != 2) {
            return false;
        }
        switch (method) {
            case PLAIN:
                return sendLine(new String(Base64Util.encode(("\u0000" + username + "\u0000" + password).getBytes(getCharset())), getCharset())) == 0;
            case CRAM_MD5:
                byte[] token = Base64Util.decode(getReplyString().substring(4).trim());
                Mac hmacMD5 = Mac.getInstance("HmacMD5");
                hmacMD5.init(new SecretKeySpec(password.getBytes(getCharset()), "HmacMD5"));
                byte[] digest = toHex(hmacMD5.doFinal(token)).getBytes(getCharset());
                byte[] user = username.getBytes(getCharset());
                byte[] challenge = new byte[((user.length + 1) + digest.length)];
                System.arraycopy(user, 0, challenge, 0, user.length);
                challenge[user.length] = 32;
                System.arraycopy(digest, 0, challenge, user.length + 1, digest.length);
                return sendLine(Base64Util.encodeToString(challenge)) == 0;
            default:
                return false;
        }
    }

    private String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte aByte : bytes) {
            int i = aByte & 255;
            if (i <= 15) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(i));
        }
        return sb.toString();
    }
}
