package unnamed;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * How attachment and photo previews are cached: not on disk, since they may be decrypted mail.
 */
public class GlideOptions {
    public static final DiskCacheStrategy LOADING_STRATEGY = DiskCacheStrategy.NONE;
    public static final DiskCacheStrategy LOADED_STRATEGY = DiskCacheStrategy.NONE;
    public static final DiskCacheStrategy b = DiskCacheStrategy.NONE;
}
