// Stand-in for the Adobe AIR runtime's FREWrongThreadException: an FRE call made off AIR's thread.
package com.adobe.fre;

public class FREWrongThreadException extends Exception {
    public FREWrongThreadException() {
    }
}
