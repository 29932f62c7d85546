/*
 * LRU cache of bitmaps keyed by string whose capacity is counted in kilobytes, because sizeOf
 * reports each bitmap's byte count divided by 1024. The no-argument constructor sets a 2048 KB
 * capacity and $arity 1. The int constructor takes the capacity and sets $arity 0. Both $arity
 * branches compute the same size.
 */
package app.ui;

import android.graphics.Bitmap;
import android.util.LruCache;

import app.shared.StreamHelpers;

public final class BitmapCache extends LruCache<String, Bitmap> {
    public final int $arity;

    public BitmapCache() {
        super(2048);
        this.$arity = 1;
    }

    // Entry size in kilobytes.
    public final int sizeInKb(String key, Bitmap value) {
        switch (this.$arity) {
            case 0:
                StreamHelpers.checkParameterNotNull(key, "key");
                StreamHelpers.checkParameterNotNull(value, "value");
                // Integer division truncates. A 3,000-byte bitmap counts as 2 KB, and one under
                // 1,024 bytes counts as 0.
                return value.getByteCount() / 1024;
            default:
                StreamHelpers.checkParameterNotNull(key, "key");
                StreamHelpers.checkParameterNotNull(value, "value");
                return value.getByteCount() / 1024;
        }
    }

    @Override
    public final int sizeOf(String key, Bitmap value) {
        switch (this.$arity) {
            case 0:
                return sizeInKb(key, value);
            default:
                return sizeInKb(key, value);
        }
    }

    public BitmapCache(int i) {
        super(i);
        this.$arity = 0;
    }
}
