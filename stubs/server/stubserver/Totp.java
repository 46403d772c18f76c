// Stub server (see StubServer): RFC 6238 time-based one-time codes (HMAC-SHA1, 30 s steps, 6 digits)
// from a Base32 secret, as authenticator apps make them.
package stubserver;

import java.nio.ByteBuffer;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class Totp {

    private static final String BASE32 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";

    private Totp() {
    }

    public static String code(String base32Secret, long epochSeconds) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(base32(base32Secret), "HmacSHA1"));
            byte[] h = mac.doFinal(ByteBuffer.allocate(8).putLong(epochSeconds / 30).array());
            int offset = h[h.length - 1] & 0xf;
            int binary = (ByteBuffer.wrap(h, offset, 4).getInt() & 0x7fffffff) % 1_000_000;
            return String.format(Locale.ROOT, "%06d", binary);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Accepts the code of this step or of the one before or after it (clock drift). */
    static boolean verify(String base32Secret, String code) {
        long now = System.currentTimeMillis() / 1000;
        for (int step = -1; step <= 1; step++) {
            if (code(base32Secret, now + step * 30L).equals(code)) {
                return true;
            }
        }
        return false;
    }

    private static byte[] base32(String text) {
        String digits = text.toUpperCase(Locale.ROOT).replace("=", "");
        ByteBuffer out = ByteBuffer.allocate(digits.length() * 5 / 8);
        int buffer = 0;
        int bits = 0;
        for (char c : digits.toCharArray()) {
            buffer = (buffer << 5) | BASE32.indexOf(c);
            bits += 5;
            if (bits >= 8) {
                out.put((byte) (buffer >> (bits - 8)));
                bits -= 8;
            }
        }
        return out.array();
    }
}
