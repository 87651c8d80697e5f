// Stand-in for Umeng push's PushAgent: when enabled, a broadcast "com.umeng.message.PUSH" with the
// message JSON in extra "body" is a pushed message; it is handed to the registered service class by
// starting it with the same extra "body".
package com.umeng.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

public class PushAgent {
    public static final String ACTION_PUSH = "com.umeng.message.PUSH";
    public static final String EXTRA_BODY = "body";

    private static PushAgent instance;

    private final Context app;
    private Class<?> serviceClass;
    private BroadcastReceiver receiver;

    private PushAgent(Context app) {
        this.app = app;
    }

    /** one agent per application */
    public static synchronized PushAgent getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.app != app) {
            instance = new PushAgent(app);
        }
        return instance;
    }

    public void enable() {
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (serviceClass != null) {
                    app.startService(new Intent(app, serviceClass)
                            .putExtra(EXTRA_BODY, intent.getStringExtra(EXTRA_BODY)));
                }
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_PUSH);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            app.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            app.registerReceiver(receiver, filter);
        }
    }

    public void onAppStart() {
        // 统计用，这里无事可做
    }

    public void setPushIntentServiceClass(Class<?> serviceClass) {
        this.serviceClass = serviceClass;
    }
}
