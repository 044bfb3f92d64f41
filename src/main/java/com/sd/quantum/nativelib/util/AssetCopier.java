package com.sd.quantum.nativelib.util;

import android.app.Activity;
import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Copies an asset of the app (the VPN engine's spdlog.ini) into a folder where the engine reads it.
 */
public class AssetCopier {

    /** the request of a storage permission that a copy waited for */
    public static final int REQUEST_CODE = 3301;

    /**
     * Copies the asset into the folder, replacing an older copy; false when it can't.
     */
    public static boolean copyAssetsToStorage(Context context, String assetName, String dir) {
        if (dir == null) {
            return false;
        }
        File target = new File(dir, assetName);
        target.getParentFile().mkdirs();
        try (InputStream in = context.getAssets().open(assetName)) {
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            SDKLog.e("AssetCopier", "copy of " + assetName + " failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * Copies the asset once the storage permission it waited for is granted.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                                  Activity activity, String assetName, String dir) {
        if (requestCode == REQUEST_CODE && grantResults.length > 0 && grantResults[0] == 0) {
            copyAssetsToStorage(activity, assetName, dir);
        }
    }
}
