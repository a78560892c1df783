/*
 * Routes a tapped notification to a screen, based on the EXTRA_TYPE and EXTRA_JSON extras that
 * MyFirebaseMessagingService puts on the tap intent. When HomeActivity exists, the matching screen
 * opens with the JSON parsed into a Case or a User. Otherwise SplashScreenActivity opens with the
 * raw JSON and type under the keys "content" and "type". The static overloads let other code run
 * the same routing and supply a listener that handles GPS_OUTDATED in place.
 */
package com.prilano.BigBoss.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.prilano.BigBoss.activity.SplashScreenActivity;
import com.prilano.BigBoss.activity.UserCheckInMapActivity;
import com.prilano.BigBoss.activity.main.HomeActivity;
import com.prilano.BigBoss.activity.panic.PanicInfoActivity;
import com.prilano.BigBoss.activity.settings.EventHistoryActivity;
import com.prilano.BigBoss.connection.GsonUtil;
import com.prilano.BigBoss.model.Case;
import com.prilano.BigBoss.model.User;
import com.prilano.BigBoss.util.ActivityCollector;
import com.prilano.BigBoss.util.Extra;
import com.prilano.BigBoss.util.listener.NotificationListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NotificationClickReceiver extends BroadcastReceiver {

    /**
     * These strings must match the "type" values sent in the message data. EMERGENCY_CONTACT has
     * no case below, so it is handled by default.
     */
    public static final String EMERGENCY_CASE = "EMERGENCY_CASE";
    public static final String BROADCAST_MESSAGE = "BROADCAST_MESSAGE";
    public static final String EMERGENCY_CONTACT = "EMERGENCY_CONTACT";
    public static final String USER_CHECKIN = "USER_CHECKIN";
    public static final String CHANGE_PIN = "CHANGE_PIN";
    public static final String GPS_OUTDATED = "GPS_OUTDATED";

    @Override
    public void onReceive(Context context, Intent intent) {
        notificationAction(context, intent);
    }

    /**
     * onReceive uses this overload; with no listener, GPS_OUTDATED takes the activity path instead
     * of the callback.
     */
    public static void notificationAction(Context context, Intent intent) {
        notificationAction(context, intent, null);
    }

    public static void notificationAction(Context context, Intent intent, NotificationListener listener) {
        String type = intent.getStringExtra(Extra.EXTRA_TYPE);
        String json = intent.getStringExtra(Extra.EXTRA_JSON);
        // A null type ends routing with nothing opened, for example for a notification posted from
        // a message that had no type.
        if (type == null) {
            return;
        }
        Intent intent1;
        switch (type) {

            case EMERGENCY_CASE:
                if (ActivityCollector.isActivityExist(HomeActivity.class)) {
                    // A receiver's context is not an Activity, so every startActivity call here
                    // uses FLAG_ACTIVITY_NEW_TASK.
                    intent1 = new Intent(context, PanicInfoActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Case cases = GsonUtil.newInstance().fromJson(json, Case.class);
                    // A "MONITOR" case opens PanicInfoActivity with EXTRA_IS_MONITOR set; other
                    // types leave the flag unset.
                    if (cases.type.equals("MONITOR")) {
                        intent1.putExtra(Extra.EXTRA_IS_MONITOR, true);
                    }
                    List<Case> list = new ArrayList<>();
                    list.add(cases);
                    intent1.putExtra(Extra.EXTRA_OBJECT2, cases);
                    intent1.putExtra(Extra.EXTRA_OBJECT, (Serializable) list);
                    context.startActivity(intent1);
                } else {
                    // Without HomeActivity the payload is passed on unparsed, under the same keys
                    // the message data uses.
                    intent1 = new Intent(context, SplashScreenActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent1.putExtra("content", json);
                    intent1.putExtra("type", type);
                    context.startActivity(intent1);
                }
                break;
            // Handled the same way as EMERGENCY_CASE, and PanicInfoActivity opens its messages on top.
            case BROADCAST_MESSAGE:
                if (ActivityCollector.isActivityExist(HomeActivity.class)) {
                    intent1 = new Intent(context, PanicInfoActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Case cases = GsonUtil.newInstance().fromJson(json, Case.class);
                    if (cases.type.equals("MONITOR")) {
                        intent1.putExtra(Extra.EXTRA_IS_MONITOR, true);
                    }
                    List<Case> list = new ArrayList<>();
                    list.add(cases);
                    intent1.putExtra(Extra.EXTRA_OBJECT2, cases);
                    intent1.putExtra(Extra.EXTRA_OBJECT, (Serializable) list);
                    // This extra is the only difference from the EMERGENCY_CASE branch.
                    intent1.putExtra(Extra.EXTRA_OPEN_MESSAGE, true);

                    context.startActivity(intent1);
                } else {
                    intent1 = new Intent(context, SplashScreenActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent1.putExtra("content", json);
                    intent1.putExtra("type", type);
                    context.startActivity(intent1);
                }
                break;
            case USER_CHECKIN:
                if (ActivityCollector.isActivityExist(HomeActivity.class)) {
                    intent1 = new Intent(context, UserCheckInMapActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The JSON is parsed as a User here, not a Case.
                    User user = GsonUtil.newInstance().fromJson(json, User.class);
                    intent1.putExtra(Extra.EXTRA_OBJECT, user);
                    context.startActivity(intent1);
                } else {
                    intent1 = new Intent(context, SplashScreenActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent1.putExtra("content", json);
                    intent1.putExtra("type", type);
                    context.startActivity(intent1);
                }
                break;
            case CHANGE_PIN:
                if (ActivityCollector.isActivityExist(HomeActivity.class)) {
                    // CHANGE_PIN opens EventHistoryActivity with no extras; the JSON is used only
                    // on the splash path.
                    context.startActivity(
                            new Intent(context, EventHistoryActivity.class).addFlags(
                                    Intent.FLAG_ACTIVITY_NEW_TASK));
                } else {
                    intent1 = new Intent(context, SplashScreenActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent1.putExtra("content", json);
                    intent1.putExtra("type", type);
                    context.startActivity(intent1);
                }
                break;
            case GPS_OUTDATED:
                // With a listener, its onDialogCheckin handles the tap and no activity starts.
                // Without one, SplashScreenActivity opens only when HomeActivity exists, so
                // nothing happens when it does not.
                if (listener != null) {
                    listener.onDialogCheckin();
                } else {
                    if (ActivityCollector.isActivityExist(HomeActivity.class)) {
                        intent1 = new Intent(context, SplashScreenActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent1.putExtra("content", json);
                        intent1.putExtra("type", type);
                        context.startActivity(intent1);
                    }
                }
                break;
            default:
                // Unknown types, including EMERGENCY_CONTACT, open the splash screen only when
                // HomeActivity does not exist; otherwise the tap does nothing.
                if (!ActivityCollector.isActivityExist(HomeActivity.class)) {
                    context.startActivity(
                            new Intent(context, SplashScreenActivity.class).addFlags(
                                    Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                break;
        }
    }
}
