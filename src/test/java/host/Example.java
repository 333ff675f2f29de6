package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.adobe.fre.FREContext;
import com.crashlytics.android.Crashlytics;
import com.fenlania.internal.device.DeviceInfo;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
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
            String[] words = line.trim().split("\\s+", 4);
            if (words[0].isEmpty() || words[0].startsWith("#")) continue;
            System.out.println("> " + line.trim());
            switch (words[0]) {
                case "call":
                    System.out.println(words[2] + " -> " + host.call(words[1], words[2], words.length > 3 ? words[3] : "[]"));
                    for (FREContext.StatusEvent event : host.context(words[1]).takeStatusEvents()) {
                        System.out.println("  event " + event);
                    }
                    break;
                case "store":
                    host.store.addProduct(line.trim().substring("store".length()).trim());
                    break;
                case "device":
                    RuntimeEnvironment.setQualifiers(words[1]);
                    if (words.length > 2) ShadowBuild.setManufacturer(words[2]);
                    if (words.length > 3) ShadowBuild.setModel(words[3]);
                    break;
                case "deviceInfo":
                    System.out.println(DeviceInfo.getDeviceName() + " | " + DeviceInfo.getOrientationName(RuntimeEnvironment.getApplication())
                            + " | " + DeviceInfo.getDensityBucket(RuntimeEnvironment.getApplication()));
                    break;
                case "crashReport":
                    System.out.println("crashReport -> " + crashReport(host, words[1].equals("on"), words[2]));
                    break;
                default:
                    throw new IllegalArgumentException("unknown line: " + line);
            }
        }
    }

    /** The SDK asks off the UI thread; the user presses the named button when the dialog shows. */
    static boolean crashReport(AirHost host, boolean prompt, String button) throws Exception {
        FutureTask<Boolean> ask = new FutureTask<Boolean>(new Crashlytics(host.activity, prompt)::sendReport);
        new Thread(ask).start();
        int which = button.equals("positive") ? DialogInterface.BUTTON_POSITIVE
                : button.equals("negative") ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_NEUTRAL;
        while (!ask.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing()) {
                dialog.getButton(which).performClick();
            }
            Thread.sleep(5);
        }
        return ask.get();
    }
}
