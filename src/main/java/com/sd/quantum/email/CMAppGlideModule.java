/*
 * Glide app module for the app; manifest module scanning is turned off.
 */
package com.sd.quantum.email;

import com.bumptech.glide.module.AppGlideModule;

public class CMAppGlideModule extends AppGlideModule {
    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
