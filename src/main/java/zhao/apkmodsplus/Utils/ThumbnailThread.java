/*
 * On its own thread, builds a 70×70 centre-cropped thumbnail from the icon drawable that owner
 * loads for path. It stores the thumbnail in owner.bitmapCache, then sends it to handler as
 * message what 0.
 */
package zhao.apkmodsplus.Utils;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.SoftReference;

/**
 * 在线程中加载缩略图
 */
class ThumbnailThread extends Thread
  {
    final  PackageHelper owner;
    private final String path;
    private final Handler handler;

    ThumbnailThread(PackageHelper owner, String path, Handler handler)
    {
      this.owner = owner;
      this.path = path;
      this.handler = handler;
    }
    @Override
    public void run()
    {
      Bitmap thumbnail = ThumbnailUtils.extractThumbnail(PackageHelper.drawableToBitmap(owner.loadIconDrawable(path, 
          owner.withSourceDir(owner.getPackageInfo(path),
            path))),
          70, 70);
      // The SoftReference lets the garbage collector reclaim the thumbnail under memory pressure.
      // Caching before sending means the entry already exists when the handler runs.
      owner.bitmapCache.put(path, new SoftReference<Bitmap>(thumbnail));
      Message message = handler.obtainMessage(0, thumbnail);

      handler.sendMessage(message);
    }
  }
