/*
 * Signs a message with HMAC-SHA1 for ActionScript: call reads the key and message strings, doHmac
 * computes the signature, and the Base64 text goes back as an FREObject.
 */
package com.galrovex.splintr.air.nativeextensions.crypto;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.util.logging.Level;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.StringUtils;
import org.apache.commons.codec.digest.HmacAlgorithms;
import org.apache.commons.codec.digest.HmacUtils;

public class HashMessageAuthenticationSha1Function implements FREFunction {


    public HashMessageAuthenticationSha1Function() {
    }

    @Override
    public FREObject call(FREContext freContext, FREObject[] freObjects) {

        FREObject retSuccess = null;


        try {

            // The assert only runs when assertions are enabled; otherwise too few arguments throw
            // an exception, which is caught below.
            assert freObjects.length == 2;

            String securityKey = freObjects[0].getAsString();
            String message = freObjects[1].getAsString();

            String result = doHmac(securityKey, message);

            retSuccess = FREObject.newObject(result);


        } catch (Exception e) {
            CryptoExtension.logger.log(Level.SEVERE, e.toString());
            e.printStackTrace();
        }


        return retSuccess;
    }

    public static String doHmac(String securityKey, String message) {

        // The key and the message are both encoded to bytes as UTF-8.
        HmacUtils sha1_HMAC = new HmacUtils(HmacAlgorithms.HMAC_SHA_1, securityKey);
        byte[] hash = sha1_HMAC.hmac(message);
        // The 20-byte SHA-1 digest becomes a 28-character Base64 string with no line breaks.
        String sig = StringUtils.newStringUtf8(new Base64().encode(hash));

        return sig.trim();
    }
}
