/*
 * Process-wide registry of activities held through WeakReferences and created lazily by
 * getInstance. addActivity removes collected or finishing entries before adding the new one.
 * exitAllActivityExceptOne finishes every live registered activity and empties the list.
 * getInstance locks the class; the other two methods lock the instance.
 */
package com.bravilia.xinwohealth.common;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 记录打开的界面，退出程序时一并关闭（弱引用，不会泄漏）
 */
public class ActivityManager {

    private static ActivityManager instance;
    /**
     * Weak references let a destroyed activity be garbage-collected while it is still listed.
     */
    private final List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();

    private ActivityManager() {
    }

    public static synchronized ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        // 顺便清掉已回收或已结束的界面
        Iterator<WeakReference<Activity>> it = activities.iterator();
        while (it.hasNext()) {
            Activity a = it.next().get();
            if (a == null || a.isFinishing()) {
                it.remove();
            }
        }
        // Duplicates are not checked, so the same activity can be listed twice.
        activities.add(new WeakReference<Activity>(activity));
    }

    /** 退出程序：结束所有登记过的界面 */
    public synchronized void exitAllActivityExceptOne() {
        for (WeakReference<Activity> ref : activities) {
            Activity a = ref.get();
            // Skips activities that are already finishing, so finish is not called on them a
            // second time.
            if (a != null && !a.isFinishing()) {
                a.finish();
            }
        }
        // Cleared after the loop, so activities registered later start a fresh list.
        activities.clear();
    }
}
