/*
 * Listens for the system broadcast that asks to close system dialogs, reads its "reason" extra,
 * and turns "homekey" into onHomePressed and "recentapps" into onRecentAppsPressed on the
 * listener. The last such event is recorded in the static lastHomeEvent. Calls must come in order:
 * the constructor builds the filter, setHomePressedListener creates the receiver, and
 * startWatching registers it only once the receiver exists. stopWatching unregisters it and only
 * prints any error.
 */
package com.taltavik.newgameproject.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

public class HomeWatcher {
    public Context context;
    public IntentFilter filter;
    public OnHomePressedListener homePressedListener;
    /**
     * Static, so it is shared by every HomeWatcher; startWatching clears it to "", meaning no
     * event since the last start.
     */
    public static String lastHomeEvent = "";
    public InnerRecevier receiver;

    public HomeWatcher(Context context) {
        this.context = context;
        this.filter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
    }

    public class InnerRecevier extends BroadcastReceiver {
        public final String reasonExtra = "reason";
        public final String globalActionsValue = "globalactions";
        public final String recentAppsValue = "recentapps";
        public final String homeKeyValue = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("android.intent.action.CLOSE_SYSTEM_DIALOGS")) {
                String stringExtra = intent.getStringExtra("reason");
                if (stringExtra != null) {
                    Log.e("hg", "action:" + action + ",reason:" + stringExtra);
                    // Any non-null reason is logged, but lastHomeEvent changes and a callback
                    // fires only when a listener is set and the reason is one of the two handled
                    // values.
                    if (getHomePressedListener() != null) {
                        if (stringExtra.equals("homekey")) {
                            HomeWatcher.lastHomeEvent = "HomePressed";
                            getHomePressedListener().onHomePressed();
                        } else if (stringExtra.equals("recentapps")) {
                            HomeWatcher.lastHomeEvent = "recentAppPressed";
                            getHomePressedListener().onRecentAppsPressed();
                        }
                    }
                }
            }
        }
    }

    private OnHomePressedListener getHomePressedListener() {
        return this.homePressedListener;
    }

    public String getLastHomeEvent() {
        return lastHomeEvent;
    }

    public void setHomePressedListener(OnHomePressedListener onHomePressedListener) {
        this.homePressedListener = onHomePressedListener;
        // The receiver is created here, not in the constructor, so startWatching does nothing
        // until a listener has been set.
        this.receiver = new InnerRecevier();
    }

    public void startWatching() {
        if (this.receiver != null) {
            lastHomeEvent = "";
            // From API 26 the overload that takes a flags argument is used; older versions use the
            // two-argument form.
            if (Build.VERSION.SDK_INT >= 26) {
                this.context.registerReceiver(this.receiver, this.filter, 2);
            } else {
                this.context.registerReceiver(this.receiver, this.filter);
            }
        }
    }

    public void stopWatching() {
        try {
            if (this.receiver != null) {
                this.context.unregisterReceiver(this.receiver);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
