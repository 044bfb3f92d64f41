package unnamed;

import android.view.View;

import androidx.core.util.Pair;

/**
 * A shared view and its transition name.
 */
public class ViewNamePair {

    public static Pair<View, String> create(View view, String name) {
        return Pair.create(view, name);
    }
}
