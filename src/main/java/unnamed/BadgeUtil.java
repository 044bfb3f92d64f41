package unnamed;

import android.content.Context;

/**
 * Same as SoundUtils.playSound: the sound of a sent mail.
 */
public class BadgeUtil {

    public static void updateBadge(Context context, int soundId) {
        SoundUtils.playSound(context, soundId);
    }
}
