/*
 * Calls the crypto extension's HMAC function through the AIR host, first with a key and a message
 * and then with only one argument. It checks the first result as a JSON-quoted string and the
 * second as null.
 */
package com.galrovex.splintr.air.nativeextensions.crypto;

import static org.junit.Assert.assertEquals;

import host.AirHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CryptoExtensionTest {
    private static final String CRYPTO = CryptoExtension.class.getName();

    @Test
    public void hashesTheMessageWithTheKeyAndGivesNullForAMissingArgument() throws Exception {
        AirHost host = new AirHost();
        // HMAC-SHA1("secret", "hello") in Base64: 20 bytes give 28 characters.
        assertEquals("\"URIFXAX5RPhXVe/FzYlw4ZTp9Fs=\"", String.valueOf(host.call(CRYPTO, "hashMessageAuthenticationSha1", "[\"secret\", \"hello\"]")));
        // With only the key given, the expected result is null rather than an exception.
        assertEquals("null", String.valueOf(host.call(CRYPTO, "hashMessageAuthenticationSha1", "[\"secret\"]")));
    }
}
