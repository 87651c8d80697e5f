/*
 * IntentService that turns each pushed intent into a system notification on its worker thread. It
 * parses the JSON in the body extra and takes title and text with optString, which gives empty
 * strings when a key is absent. On Android O and later it builds the notification on the
 * push_message channel. The notification carries a PendingIntent that opens SplashActivity.
 * Intents with no body, or with malformed JSON, are dropped without a notification.
 */
package com.bravilia.xinwohealth.receiver;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import com.bravilia.xinwohealth.R;
import com.bravilia.xinwohealth.activity.SplashActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送消息（extra "body"：{"title":..,"text":..}）显示为通知，点击打开应用
 */
public class MyPushIntentService extends IntentService {

    /**
     * Channel id; it must stay constant, because Android keys the user's channel settings by it.
     */
    private static final String CHANNEL_ID = "push_message";

    public MyPushIntentService() {
        super("MyPushIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || intent.getStringExtra("body") == null) {
            return;
        }
        String title, text;
        try {
            JSONObject body = new JSONObject(intent.getStringExtra("body"));
            title = body.optString("title");
            text = body.optString("text");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists does not change its importance, so this runs
            // for every message.
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息推送",
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        Intent open = new Intent(this, SplashActivity.class);
        // NEW_TASK is required to start an activity from a non-activity context such as this
        // service.
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with UPDATE_CURRENT makes all these notifications share one
        // PendingIntent; FLAG_IMMUTABLE keeps other apps from filling in the intent.
        PendingIntent pi = PendingIntent.getActivity(this, 0, open,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setSmallIcon(R.mipmap.defalut_header_icon)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pi)
                .setAutoCancel(true);
        // The id is the current time truncated to int, so messages posted at different
        // milliseconds get separate notifications instead of replacing one another.
        nm.notify((int) System.currentTimeMillis(), builder.build());
    }
}
