package de.garsanix.common.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;

import java.io.File;

public class LruImageCache extends LruCache<String, Bitmap> {
    private String cacheDirectory = "";

    public LruImageCache() {
        // The default maximum of 10 * 1024 * 1024 is in the units of LruCache's sizeOf.
        super(10 * 1024 * 1024);
    }

    public LruImageCache(int maxSizeBytes) {
        super(maxSizeBytes);
    }

    /**
     * Try and fetch cached image from disk.
     *
     * @param key Unique key identifying image.
     * @return Bitmap stored in disk cache
     */
    @Override
    protected Bitmap create(String key) {
        File file = getCacheFile(key);
        return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    public void setCacheDirectory(String cacheDirectory) {
        this.cacheDirectory = cacheDirectory;
    }

    // The file is named by the key's hashCode, as LruImageManager writes it.
    public File getCacheFile(String key) {
        return new File(cacheDirectory, String.valueOf(key.hashCode()));
    }
}
