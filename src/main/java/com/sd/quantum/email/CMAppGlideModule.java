package com.sd.quantum.email;

import unnamed.GlideModuleBase;

public class CMAppGlideModule extends GlideModuleBase {
    /**
     * Returning false stops Glide from scanning the manifest for module declarations.
     */
    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
