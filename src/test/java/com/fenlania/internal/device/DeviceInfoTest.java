/*
 * Checks three DeviceInfo lookups under Robolectric: the device name built from manufacturer and
 * model, the orientation name for portrait, landscape and undefined configurations, and the
 * density bucket chosen for each density qualifier.
 */
package com.fenlania.internal.device;

import static org.junit.Assert.assertEquals;

import android.content.res.Configuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    @Test
    public void nameRepeatsNoMakerAndCapitalizesIt() {
        ShadowBuild.setManufacturer("samsung");
        ShadowBuild.setModel("SM-G960F");
        assertEquals("Samsung SM-G960F", DeviceInfo.getDeviceName());
        ShadowBuild.setManufacturer("motorola");
        ShadowBuild.setModel("motorola one");
        // When the model already starts with the maker, the test expects no second prefix; only
        // the first letter is capitalized.
        assertEquals("Motorola one", DeviceInfo.getDeviceName());
    }

    @Test
    public void orientationNameComesFromTheStrings() {
        RuntimeEnvironment.setQualifiers("port");
        assertEquals("Portrait", DeviceInfo.getOrientationName(RuntimeEnvironment.getApplication()));
        RuntimeEnvironment.setQualifiers("land");
        assertEquals("Landscape", DeviceInfo.getOrientationName(RuntimeEnvironment.getApplication()));
        // A configuration update skips undefined fields, so the value is set in place.
        RuntimeEnvironment.getApplication().getResources().getConfiguration().orientation = Configuration.ORIENTATION_UNDEFINED;
        assertEquals("Unknown", DeviceInfo.getOrientationName(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void densityBucketStartsAtEachBound() {
        // Each pair is a qualifier and the expected bucket; 420dpi lies between xhdpi (320) and
        // xxhdpi (480) and is expected to fall into xhdpi, the last bound it has passed.
        String[][] cases = {{"ldpi", "ldpi"}, {"mdpi", "mdpi"}, {"hdpi", "hdpi"}, {"xhdpi", "xhdpi"},
                {"420dpi", "xhdpi"}, {"xxhdpi", "xxhdpi"}, {"xxxhdpi", "xxxhdpi"}};
        for (String[] c : cases) {
            RuntimeEnvironment.setQualifiers(c[0]);
            // The qualifier doubles as the assertion message, naming the case that failed.
            assertEquals(c[0], c[1], DeviceInfo.getDensityBucket(RuntimeEnvironment.getApplication()));
        }
    }
}
