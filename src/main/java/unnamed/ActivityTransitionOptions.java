/*
 * Wraps the shared-view scene transition that TransitionOptions builds in this subclass, passing
 * on the same underlying options object.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

import androidx.core.util.Pair;

/**
 * Same as TransitionOptions.
 */
public class ActivityTransitionOptions extends TransitionOptions {

    /**
     * The constructor is private, so instances come only from makeSceneTransitionAnimation.
     */
    private ActivityTransitionOptions(TransitionOptions options) {
        super(options.options);
    }

    @SafeVarargs
    public static ActivityTransitionOptions makeSceneTransitionAnimation(Activity activity, Pair<View, String>... shared) {
        return new ActivityTransitionOptions(makeSceneTransition(activity, shared));
    }
}
