// Stand-in for the Adobe AIR runtime's FREArray: an ActionScript Array whose empty slots are null.
package com.adobe.fre;

public class FREArray extends FREObject {

    private final FREObject[] elements;

    protected FREArray(FREObject[] elements) {
        super(null);
        this.elements = elements;
    }

    public static FREArray newArray(int numElements) throws FREWrongThreadException {
        return new FREArray(new FREObject[numElements]);
    }

    /** The host's part: an array holding the given values. */
    public static FREArray newArray(FREObject... elements) {
        return new FREArray(elements.clone());
    }

    public long getLength() throws FREWrongThreadException {
        return elements.length;
    }

    public FREObject getObjectAt(long index) throws FREWrongThreadException {
        return elements[(int) index];
    }

    public void setObjectAt(long index, FREObject value) throws FREWrongThreadException {
        elements[(int) index] = value;
    }

    @Override
    public String toString() {
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < elements.length; i++) {
            json.append(i > 0 ? "," : "").append(elements[i]);
        }
        return json.append(']').toString();
    }
}
