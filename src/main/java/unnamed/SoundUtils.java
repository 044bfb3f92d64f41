/*
 * Plays a sound once without blocking, leaving no player for the caller to manage.
 */
package unnamed;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;

/**
 * 发信提示音
 */
public class SoundUtils {

    /**
     * Plays a sound of res/raw, or the system's notification sound for -1.
     */
    public static void playSound(Context context, int rawId) {
        if (rawId == -1) {
            // getRingtone yields null when the default notification sound can't be opened, and
            // then nothing plays.
            Ringtone ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            if (ringtone != null) {
                ringtone.play();
            }
            return;
        }
        MediaPlayer player = MediaPlayer.create(context, rawId);
        if (player != null) {
            // The player releases itself when the sound ends; create gives null when the resource
            // can't be prepared.
            player.setOnCompletionListener(MediaPlayer::release);
            player.start();
        }
    }
}
