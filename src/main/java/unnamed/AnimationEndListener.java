package unnamed;

import android.animation.AnimatorListenerAdapter;

/**
 * An animator listener whose callers override only the end.
 */
public class AnimationEndListener extends AnimatorListenerAdapter {
}
