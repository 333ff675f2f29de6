package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREObject;
import com.android.vending.billing.StoreBillingService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Does the part of AIR (and of Android and the store where a flow needs it) under Robolectric:
 * one context per extension, made on first use with the host activity; after each call it runs
 * queued UI work, background tasks, an activity the code started and the store's answer to its
 * buy screen, and finishes and destroys that activity when the code finishes it.
 */
public class AirHost {
    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    public final StoreBillingService store;
    private final Map<String, FREContext> contexts = new HashMap<String, FREContext>();
    private final List<Runnable> background = Collections.synchronizedList(new ArrayList<Runnable>());
    private ActivityController<? extends Activity> startedActivity;
    private ShadowActivity.IntentSenderRequest answeredBuyScreen;

    public AirHost() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        store = new StoreBillingService(activity.getApplication());
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), store);
    }

    public FREContext context(String extensionClass) throws Exception {
        FREContext context = contexts.get(extensionClass);
        if (context == null) {
            FREExtension extension = (FREExtension) Class.forName(extensionClass).getDeclaredConstructor().newInstance();
            extension.initialize();
            context = extension.createContext("");
            context.setActivity(activity);
            contexts.put(extensionClass, context);
        }
        return context;
    }

    /** Calls the function with the arguments of a JSON array, then lets Android run. */
    public FREObject call(String extensionClass, String function, String jsonArgs) throws Exception {
        JSONArray json = new JSONArray(jsonArgs);
        FREObject[] args = new FREObject[json.length()];
        for (int i = 0; i < args.length; i++) {
            args[i] = toFREObject(json.get(i));
        }
        FREObject result = context(extensionClass).callFunction(function, args);
        settle();
        return result;
    }

    private static FREObject toFREObject(Object value) throws Exception {
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            FREObject[] elements = new FREObject[array.length()];
            for (int i = 0; i < elements.length; i++) {
                elements[i] = toFREObject(array.get(i));
            }
            return FREArray.newArray(elements);
        }
        if (value instanceof Integer || value instanceof Long) return FREObject.newObject(((Number) value).intValue());
        if (value instanceof Number) return FREObject.newObject(((Number) value).doubleValue());
        if (value instanceof Boolean) return FREObject.newObject((Boolean) value);
        if (value instanceof String) return FREObject.newObject((String) value);
        return null;
    }

    /** Runs what Android would until nothing is left to run. */
    public void settle() throws Exception {
        boolean busy;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            busy = false;
            while (!background.isEmpty()) {
                Thread worker = new Thread(background.remove(0));
                worker.start();
                worker.join();
                busy = true;
            }
            busy |= runStartedActivity();
        } while (busy);
    }

    private boolean runStartedActivity() throws Exception {
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started != null) {
            // The store's buy screen is answered below, from its intent sender request.
            if (started.getComponent() != null) {
                Class<? extends Activity> type = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
                startedActivity = Robolectric.buildActivity(type, started).setup();
            }
            return true;
        }
        if (startedActivity == null) return false;
        ShadowActivity screen = shadowOf(startedActivity.get());
        ShadowActivity.IntentSenderRequest buyScreen = screen.getLastIntentSenderRequest();
        if (buyScreen != null && buyScreen != answeredBuyScreen) {
            answeredBuyScreen = buyScreen;
            Intent data = new Intent();
            screen.callOnActivityResult(buyScreen.requestCode, store.answerBuyScreen(data), data);
            return true;
        }
        if (startedActivity.get().isFinishing()) {
            startedActivity.pause().stop().destroy();
            startedActivity = null;
            return true;
        }
        return false;
    }

    /** Asks off the UI thread, as an SDK does, and presses the button once a dialog shows. */
    public static <T> T pressWhenAsked(Callable<T> asking, int button) throws Exception {
        FutureTask<T> task = new FutureTask<T>(asking);
        new Thread(task).start();
        while (!task.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing()) dialog.getButton(button).performClick();
            Thread.sleep(5);
        }
        return task.get();
    }
}
