/*
 * Runs the prompt under a Robolectric host activity. It checks the value returned for each dialog
 * button and the dialog's title and button texts. It also checks the answer given when the
 * application context replaces the activity, or when the constructor flag is false.
 */
package com.crashlytics.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import host.AirHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ReportPromptTest {

    private static Object ask(G approver, ax settings, int button) throws Exception {
        // Each call wraps the settings in a new aO and goes through AirHost.pressWhenAsked with a
        // DialogInterface button constant.
        return AirHost.pressWhenAsked(() -> approver.a(new aO(settings)), button);
    }

    @Test
    public void promptAnswersTheButtonPressed() throws Exception {
        AirHost host = new AirHost();
        // Both boolean arguments are true here; unsetButtonsStayOff passes false for both and
        // expects empty negative and positive button texts.
        ax all = new ax("Title", "Message", "Send", true, "Don't", true, "Always");
        assertEquals(Boolean.TRUE, ask(new w(new Crashlytics(host.activity, true), host.activity), all, DialogInterface.BUTTON_NEUTRAL));
        // Only the latest dialog is inspected, the one raised by the neutral press just above.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Title", shadowOf(dialog).getTitle().toString());
        assertEquals("Don't", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals(Boolean.FALSE, ask(new w(new Crashlytics(host.activity, true), host.activity), all, DialogInterface.BUTTON_NEGATIVE));
        // This instance is kept in a variable so its m() can be checked after the positive press;
        // the test expects false.
        Crashlytics always = new Crashlytics(host.activity, true);
        assertEquals(Boolean.TRUE, ask(new w(always, host.activity), all, DialogInterface.BUTTON_POSITIVE));
        assertEquals(false, always.m());
    }

    @Test
    public void unsetButtonsStayOff() throws Exception {
        AirHost host = new AirHost();
        ask(new w(new Crashlytics(host.activity, true), host.activity), new ax("T", "M", "Send", false, "N", false, "P"), DialogInterface.BUTTON_NEUTRAL);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The test checks for empty text, not for a missing button.
        assertEquals(0, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().length());
        assertEquals(0, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().length());
    }

    @Test
    public void noActivityOrPromptOffAnswersTrueAtOnce() throws Exception {
        AirHost host = new AirHost();
        ax all = new ax("T", "M", "Send", true, "N", true, "P");
        // Called directly rather than through ask, since no press should be needed; the test then
        // expects that no dialog was shown at all.
        assertEquals(Boolean.TRUE, new w(new Crashlytics(host.activity, true), RuntimeEnvironment.getApplication()).a(new aO(all)));
        assertEquals(Boolean.TRUE, new w(new Crashlytics(host.activity, false), host.activity).a(new aO(all)));
        assertNull(ShadowDialog.getLatestDialog());
    }
}
