/*
 * Builds display strings about the running device: a name from the build's manufacturer and model
 * fields, a localized orientation label from the current configuration, and a density bucket name
 * from the display density. The methods are static and read device or resource state on each call,
 * holding nothing between calls.
 */
package com.fenlania.internal.device;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;

import com.fenlania.R;

import static android.content.res.Configuration.ORIENTATION_LANDSCAPE;
import static android.content.res.Configuration.ORIENTATION_PORTRAIT;
import static android.content.res.Configuration.ORIENTATION_UNDEFINED;

public final class DeviceInfo {

    // @formatter:off
    private static final float XXXHDPI_MIN_DENSITY = 4.0f;
    private static final float XXHDPI_MIN_DENSITY  = 3.0f;
    private static final float XHDPI_MIN_DENSITY   = 2.0f;
    private static final float HDPI_MIN_DENSITY    = 1.5f;
    private static final float MDPI_MIN_DENSITY    = 1.0f;
    // @formatter:on

    private DeviceInfo() {

    }

    /**
     * Drops the manufacturer when the model already begins with it, and the check is
     * case-sensitive. With manufacturer "maker", the model "maker X1" gives "Maker X1", and the
     * model "X1" also gives "Maker X1" by prefixing.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        if (model.startsWith(manufacturer)) {
            return capitalizeFirst(model);
        } else {
            return capitalizeFirst(manufacturer) + " " + model;
        }
    }

    public static String getOrientationName(@NonNull Context context) {
        String orientationName;

        // Portrait and landscape map to their own string resources, while undefined and any other
        // value fall through to the unknown label.
        switch (context.getResources().getConfiguration().orientation) {
            case ORIENTATION_PORTRAIT:
                orientationName = context.getResources().getString(R.string.orientation_portrait);
                break;
            case ORIENTATION_LANDSCAPE:
                orientationName = context.getResources().getString(R.string.orientation_landscape);
                break;
            case ORIENTATION_UNDEFINED:
            default:
                orientationName = context.getString(R.string.unknown);
                break;
        }

        return orientationName;
    }

    private static String capitalizeFirst(String str) {
        // Null or empty input yields an empty string. Otherwise only the first character is
        // uppercased, so "maKER" becomes "MaKER".
        if (str == null || str.length() == 0) {
            return "";
        }
        char first = str.charAt(0);
        if (Character.isUpperCase(first)) {
            return str;
        } else {
            return Character.toUpperCase(first) + str.substring(1);
        }
    }

    /**
     * The thresholds are inclusive lower bounds tested from the highest down, so the first match
     * wins. Density 2.625 fails 4.0 and 3.0 and lands in "xhdpi", and anything below 1.0, such as
     * 0.75, is "ldpi".
     */
    public static String getDensityBucket(@NonNull Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        String densityBucket;

        // @formatter:off
        if      (density >= XXXHDPI_MIN_DENSITY) densityBucket = "xxxhdpi";  // 4.0
        else if (density >= XXHDPI_MIN_DENSITY)  densityBucket = "xxhdpi";   // 3.0
        else if (density >= XHDPI_MIN_DENSITY)   densityBucket = "xhdpi";    // 2.0
        else if (density >= HDPI_MIN_DENSITY)    densityBucket = "hdpi";     // 1.5
        else if (density >= MDPI_MIN_DENSITY)    densityBucket = "mdpi";     // 1.0
        else                                     densityBucket = "ldpi";
        // @formatter:on

        return densityBucket;
    }
}
