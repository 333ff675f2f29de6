// Stand-in for the Adobe AIR runtime's FREContext. Beside the members the extensions call, it holds
// what the host (AIR) does: it is given the activity, keeps every dispatched status event in order,
// and calls a function by the name that getFunctions() maps.
package com.adobe.fre;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract class FREContext {

    /** One status event as ActionScript would receive it. */
    public static final class StatusEvent {
        public final String code;
        public final String level;

        StatusEvent(String code, String level) {
            this.code = code;
            this.level = level;
        }

        @Override
        public String toString() {
            return code + " " + level;
        }
    }

    private Activity activity;
    private final List<StatusEvent> statusEvents = Collections.synchronizedList(new ArrayList<StatusEvent>());

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();

    public Activity getActivity() {
        return activity;
    }

    public void dispatchStatusEventAsync(String code, String level) {
        statusEvents.add(new StatusEvent(code, level));
    }

    /** The host's part: the activity AIR runs in. */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /** The host's part: the events dispatched so far, oldest first, and forgets them. */
    public List<StatusEvent> takeStatusEvents() {
        synchronized (statusEvents) {
            List<StatusEvent> events = new ArrayList<StatusEvent>(statusEvents);
            statusEvents.clear();
            return events;
        }
    }

    /** The host's part: calls the function that ActionScript names, as AIR does. */
    public FREObject callFunction(String name, FREObject... args) {
        FREFunction function = getFunctions().get(name);
        if (function == null) {
            throw new IllegalArgumentException("no function " + name);
        }
        return function.call(this, args);
    }
}
