// Stand-in for the platform's safe-URI utility (the platform can't be had): a random URL-safe token.
package kd.bos.ext.hr.web.util;

import java.security.SecureRandom;
import java.util.Base64;

public class SafeUriUtil {
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String getSafeUri() {
        byte[] bytes = new byte[12];
        RANDOM.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
}
