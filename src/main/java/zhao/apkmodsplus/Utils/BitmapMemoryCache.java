/*
 * An LruCache of bitmaps whose budget is counted in kilobytes. Each entry weighs its row bytes
 * times its height divided by 1024, so maxSize must be given in KB as well.
 */
package zhao.apkmodsplus.Utils;

import android.graphics.Bitmap;
import android.util.LruCache;

class BitmapMemoryCache extends LruCache {
    final NativeImageLoader loader;

    BitmapMemoryCache(NativeImageLoader loader, int maxSize) {
        super(maxSize);
        this.loader = loader;
    }

    @Override
    protected int sizeOf(Object key, Object value) {
        return bitmapSizeKb((String) key, (Bitmap) value);
    }

    // 以KB为单位计算图片占用的内存
    protected int bitmapSizeKb(String key,Bitmap bitmap) {
        // Integer division truncates. For example, 400 row bytes by 100 rows is 40000 bytes,
        // counted as 39 KB, and a bitmap under 1 KB weighs 0.
        return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
    }
}
