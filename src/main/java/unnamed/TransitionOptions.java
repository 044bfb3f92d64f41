package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;

/**
 * The options of an activity start in which the shared views move into the new screen.
 */
public class TransitionOptions {

    final ActivityOptionsCompat options;

    TransitionOptions(ActivityOptionsCompat options) {
        this.options = options;
    }

    @SafeVarargs
    public static TransitionOptions makeSceneTransition(Activity activity, Pair<View, String>... shared) {
        return new TransitionOptions(ActivityOptionsCompat.makeSceneTransitionAnimation(activity, shared));
    }

    public Bundle toBundle() {
        return options.toBundle();
    }
}
