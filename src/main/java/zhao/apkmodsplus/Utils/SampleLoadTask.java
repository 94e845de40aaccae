/*
 * Runs on the loader's thread pool. It decodes one image file at the requested size, or 50×50 when
 * none is given, posts it to the handler, then caches it and removes the path from loadingPaths.
 */
package zhao.apkmodsplus.Utils;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;

class SampleLoadTask implements Runnable {
    final NativeImageLoader owner;
    private final String path;
    private final Point size;
    private final Handler handler;

    SampleLoadTask(NativeImageLoader owner, String path, Point size, Handler handler) {
        this.owner = owner;
        this.path = path;
        this.size = size;
        this.handler = handler;
    }

    @Override
    public void run() {
        // 取出需要的图片大小用于取样加载
        Bitmap bm = null;

        // While lowMemory is set, no decoding happens and null is posted.
        if (!owner.lowMemory) {
            int width, height;

            width = size == null ? 50 : size.x;
            height = size == null ? 50 : size.y;

            bm = owner.decodeSampledFile(path, width,
                    height);
        }

        Message message = handler.obtainMessage();
        message.obj = bm;
        handler.sendMessage(message);

        // Removing the path comes last, so until then a new loadImage for it queues nothing. A
        // null result is not cached, so a later request tries again.
        owner.cacheBitmap(path, bm);
        owner.loadingPaths.remove(path);
    }
}
