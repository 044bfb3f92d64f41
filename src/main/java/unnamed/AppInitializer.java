package unnamed;

import com.sd.quantum.email.EmailApplication;

import java.io.File;

/**
 * What the main screen sets up once it is built: the app's log files, in the logback folder of its data, where the
 * log report lists them.
 */
public class AppInitializer {

    public static void init() {
        LogUtil.setDir(new File(EmailApplication.getContext().getDataDir(), "logback"));
    }
}
