/*
 * Entry point of the crypto native extension. createContext ignores its type argument and always
 * returns a new CryptoContext, and the static logger is shared with the functions of that context.
 */
package com.galrovex.splintr.air.nativeextensions.crypto;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

import java.util.logging.Logger;

public class CryptoExtension implements FREExtension {

    public static Logger logger = Logger.getLogger("com.galrovex.splintr.air.nativeextensions.crypto");
    private FREContext context;

    public CryptoExtension() {
    }

    @Override
    public void initialize() {

    }


    @Override
    public FREContext createContext(String s) {
        return new CryptoContext();
    }

    @Override
    public void dispose() {
    }
}
