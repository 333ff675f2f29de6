/*
 * Runs a script of lines from the file named by the calls system property. The first word picks
 * the action: call an extension function and print its result and drained events, add a store
 * product, set device qualifiers, print device info, or answer a crash-report dialog. Blank and #
 * lines are skipped, and an unknown word throws.
 */
package host;

import android.content.DialogInterface;

import com.adobe.fre.FREContext;
import com.crashlytics.android.Crashlytics;
import com.fenlania.internal.device.DeviceInfo;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/**
 * The start: runs the lines of the file named by -Dcalls (see README) as AIR, Android and the
 * store would, and prints what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        AirHost host = new AirHost();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            // Splitting into at most four words keeps the spaces inside the JSON arguments; "call
            // X fn [1, 2]" gives words[3] = "[1, 2]".
            String[] words = line.trim().split("\\s+", 4);
            // A blank line trims and splits to one empty word, which isEmpty catches.
            if (words[0].isEmpty() || words[0].startsWith("#")) continue;
            System.out.println("> " + line.trim());
            switch (words[0]) {
                case "call":
                    // A call with no argument text is sent as the empty array.
                    System.out.println(words[2] + " -> " + host.call(words[1], words[2], words.length > 3 ? words[3] : "[]"));
                    for (FREContext.StatusEvent event : host.context(words[1]).takeStatusEvents()) {
                        System.out.println("  event " + event);
                    }
                    break;
                case "store":
                    // The whole rest of the line is used, since the product JSON may contain
                    // spaces.
                    host.store.addProduct(line.trim().substring("store".length()).trim());
                    break;
                case "device":
                    // words[1] is a Robolectric qualifier string; manufacturer and model are
                    // optional.
                    RuntimeEnvironment.setQualifiers(words[1]);
                    if (words.length > 2) ShadowBuild.setManufacturer(words[2]);
                    if (words.length > 3) ShadowBuild.setModel(words[3]);
                    break;
                case "deviceInfo":
                    System.out.println(DeviceInfo.getDeviceName() + " | " + DeviceInfo.getOrientationName(RuntimeEnvironment.getApplication())
                            + " | " + DeviceInfo.getDensityBucket(RuntimeEnvironment.getApplication()));
                    break;
                case "crashReport":
                    // Any word other than positive or negative presses the neutral button.
                    int button = words[2].equals("positive") ? DialogInterface.BUTTON_POSITIVE
                            : words[2].equals("negative") ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_NEUTRAL;
                    // words[1] equal to on passes true to the constructor; sendReport runs off the
                    // UI thread until the chosen button is pressed.
                    System.out.println("crashReport -> " + AirHost.pressWhenAsked(new Crashlytics(host.activity, words[1].equals("on"))::sendReport, button));
                    break;
                default:
                    throw new IllegalArgumentException("unknown line: " + line);
            }
        }
    }
}
