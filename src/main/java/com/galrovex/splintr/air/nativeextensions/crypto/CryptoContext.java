/*
 * Names the native functions this extension context offers to ActionScript. There is one: the
 * HMAC-SHA1 signer, and a fresh map and function object are built on each call.
 */
package com.galrovex.splintr.air.nativeextensions.crypto;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class CryptoContext extends FREContext {


    public CryptoContext() {

    }

    @Override
    public void dispose() {
    }

    @Override
    public Map<String, FREFunction> getFunctions() {
        Map<String, FREFunction> ret = new HashMap<String, FREFunction>();
        ret.put("hashMessageAuthenticationSha1", new HashMessageAuthenticationSha1Function());
        return ret;
    }
}
