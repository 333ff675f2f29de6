// Stand-in for the Adobe AIR runtime's FREObject: an ActionScript value (string, number, boolean,
// or an object with properties). toString() renders it as JSON for the host to print.
package com.adobe.fre;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class FREObject {

    private final Object value;
    private final Map<String, FREObject> properties = new LinkedHashMap<String, FREObject>();

    protected FREObject(Object value) {
        this.value = value;
    }

    public static FREObject newObject(String value) throws FREWrongThreadException {
        return new FREObject(value);
    }

    public static FREObject newObject(int value) throws FREWrongThreadException {
        return new FREObject(value);
    }

    public static FREObject newObject(double value) throws FREWrongThreadException {
        return new FREObject(value);
    }

    public static FREObject newObject(boolean value) throws FREWrongThreadException {
        return new FREObject(value);
    }

    /** A new ActionScript object of the given class; only "Object" is known here. */
    public static FREObject newObject(String className, FREObject[] constructorArgs) throws FREWrongThreadException {
        // Only the class name "Object" is accepted here and any other throws
        // IllegalArgumentException, whereas AIR builds an instance of any ActionScript class it
        // can resolve.
        if (!"Object".equals(className)) {
            throw new IllegalArgumentException("unknown class " + className);
        }
        return new FREObject(null);
    }

    public String getAsString() throws FREWrongThreadException {
        if (!(value instanceof String)) {
            throw new IllegalStateException("not a String: " + this);
        }
        return (String) value;
    }

    public int getAsInt() throws FREWrongThreadException {
        if (!(value instanceof Number)) {
            throw new IllegalStateException("not a Number: " + this);
        }
        return ((Number) value).intValue();
    }

    public void setProperty(String name, FREObject propertyValue) throws FREWrongThreadException {
        properties.put(name, propertyValue);
    }

    @Override
    public String toString() {
        if (value != null || properties.isEmpty()) {
            return value instanceof String ? quote((String) value) : String.valueOf(value);
        }
        StringBuilder json = new StringBuilder("{");
        for (Map.Entry<String, FREObject> property : properties.entrySet()) {
            json.append(json.length() > 1 ? "," : "").append(quote(property.getKey())).append(':').append(property.getValue());
        }
        return json.append('}').toString();
    }

    /** A JSON string, with '/' left plain. */
    private static String quote(String text) {
        return JSONObject.quote(text).replace("\\/", "/");
    }
}
