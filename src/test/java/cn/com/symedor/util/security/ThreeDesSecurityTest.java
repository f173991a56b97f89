/*
 * Checks that ThreeDesSecurity decrypts text only with the key it was encrypted with, and that
 * keys are fitted to 24 characters first.
 */
package cn.com.symedor.util.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class ThreeDesSecurityTest {

    @Test
    public void roundTripsWithItsKeyOnly() throws Exception {
        String text = "{\"LOGONID\":\"13800000001\",\"MSG\":\"转账100元\"}";
        String sealed = new ThreeDesSecurity("k3yOfTwentyFourCharsAbCd").encrypt(text.getBytes(StandardCharsets.UTF_8));
        assertNotEquals(text, sealed);
        assertEquals(text, new ThreeDesSecurity("k3yOfTwentyFourCharsAbCd").decrypt(sealed, "UTF-8"));
        // a short key is padded with "0" to 24 characters, a long one cut to 24
        String padded = new ThreeDesSecurity("shortKey").encrypt(text.getBytes(StandardCharsets.UTF_8));
        assertEquals(text, new ThreeDesSecurity("shortKey0000000000000000").decrypt(padded, "UTF-8"));
        // The 29-character key cut to its first 24 equals the original key, so it opens the same
        // ciphertext.
        assertEquals(text, new ThreeDesSecurity("k3yOfTwentyFourCharsAbCdEXTRA").decrypt(sealed, "UTF-8"));
        String other;
        // A wrong key either fails when the padding is removed, which becomes null here, or yields
        // other text; both differ from the original.
        try {
            other = new ThreeDesSecurity("anotherKeyOfTwentyFour24").decrypt(sealed, "UTF-8");
        } catch (javax.crypto.BadPaddingException e) {
            other = null;
        }
        assertNotEquals(text, other);
    }
}
