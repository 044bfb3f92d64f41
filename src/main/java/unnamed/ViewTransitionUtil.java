/*
 * Returns the view and its transition name as a Pair, ready for
 * TransitionOptions.makeSceneTransition.
 */
package unnamed;

import android.view.View;

import androidx.core.util.Pair;

/**
 * Same as ViewNamePair.create.
 */
public class ViewTransitionUtil {

    public static Pair<View, String> createPair(View view, String name) {
        return ViewNamePair.create(view, name);
    }
}
