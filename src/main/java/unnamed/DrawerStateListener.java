package unnamed;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * A drawer listener whose callers override only what they need.
 */
public class DrawerStateListener extends DrawerLayout.SimpleDrawerListener {
}
