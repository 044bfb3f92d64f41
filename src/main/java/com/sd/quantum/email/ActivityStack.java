package com.sd.quantum.email;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The open screens, in the order they were created. Each screen adds itself in onCreate; a screen that has
 * been destroyed drops out by itself, as only weak references are kept.
 */
public class ActivityStack {

    private static final ActivityStack INSTANCE = new ActivityStack();

    private final List<WeakReference<Activity>> activities = new ArrayList<>();

    public static ActivityStack getInstance() {
        return INSTANCE;
    }

    public synchronized void addActivity(Activity activity) {
        activities.add(new WeakReference<>(activity));
    }

    /** Finishes every open screen of that class. */
    public void finishActivity(Class<? extends Activity> type) {
        for (Activity activity : live()) {
            if (activity.getClass() == type) {
                activity.finish();
            }
        }
    }

    /** Finishes every open screen. */
    public void finishAllActivity() {
        for (Activity activity : live()) {
            activity.finish();
        }
    }

    /** Rebuilds every open screen, so a new theme or account shows in all of them. */
    public static void recreateAll() {
        for (Activity activity : INSTANCE.live()) {
            activity.recreate();
        }
    }

    /** Rebuilds every open screen but the newest one, which closes itself after switching the account. */
    public static void recreateAllChangeAccount() {
        List<Activity> open = INSTANCE.live();
        for (int i = 0; i < open.size() - 1; i++) {
            open.get(i).recreate();
        }
    }

    /** The screens that are neither finishing nor destroyed, oldest first. */
    private synchronized List<Activity> live() {
        List<Activity> open = new ArrayList<>();
        Iterator<WeakReference<Activity>> it = activities.iterator();
        while (it.hasNext()) {
            Activity activity = it.next().get();
            if (activity == null || activity.isDestroyed()) {
                it.remove();
            } else if (!activity.isFinishing()) {
                open.add(activity);
            }
        }
        return open;
    }
}
