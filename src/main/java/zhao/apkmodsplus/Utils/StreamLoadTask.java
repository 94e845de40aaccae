/*
 * Decodes one zip entry at the requested size and posts the bitmap to handler. It then caches the
 * bitmap and releases the loadingPaths slot under key, which is the caller's path rather than the
 * entry itself.
 */
package zhao.apkmodsplus.Utils;

import lib.zip.io.ZipItem;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;

class StreamLoadTask implements Runnable {
    final NativeImageLoader owner;
    private final ZipManager zip;
    private final ZipItem entry;
    private final Point size;
    private final Handler handler;
    private final String key;

    StreamLoadTask(NativeImageLoader owner, ZipManager zip, ZipItem entry, Point size, Handler handler, String key) {
        this.owner = owner;
        this.zip = zip;
        this.entry = entry;
        this.size = size;
        this.handler = handler;
        this.key = key;
    }

    @Override
    public void run() {
        // 取出需要的图片大小用于取样加载
        Bitmap bm = null;

        if (!owner.lowMemory) {
            int width, height;

            // Without a size, the request falls back to 0×0, unlike the 50×50 that the file task
            // uses.
            width = size == null ? 0 : size.x;
            height = size == null ? 0 : size.y;

            bm = owner.decodeSampledStream(zip, entry, width,
                    height);
        }

        // A null bitmap is posted as well after a skipped or failed decode; the receiving handler
        // decides what to do with it.
        Message message = handler.obtainMessage();
        message.obj = bm;
        handler.sendMessage(message);

        owner.cacheBitmap(key, bm);
        owner.loadingPaths.remove(key);
    }
}
