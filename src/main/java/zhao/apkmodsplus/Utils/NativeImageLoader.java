/*
 * Loads bitmap thumbnails off the calling thread, from files or from zip entries, with a shared
 * memory cache in front. loadImage and loadImageFromStream return a cached bitmap at once.
 * Otherwise they record the path in loadingPaths and queue a SampleLoadTask or StreamLoadTask on a
 * fixed thread pool. The task decodes through decodeSampledFile or decodeSampledStream, posts the
 * result to a Handler that updates the view, then caches it and releases the path. onLowMemory
 * empties the cache and sets lowMemory, after which tasks post null instead of decoding.
 */
package zhao.apkmodsplus.Utils;

import lib.zip.io.ZipItem;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Handler;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载类
 */
public class NativeImageLoader {
  /**
   * Keys are path strings and values are Bitmaps, with the budget counted in KB.
   */
  private LruCache cache;
  private ExecutorService executor;
  /**
   * Shared with the task classes, which remove their path when they finish. A path present here
   * gets no second task.
   */
  List loadingPaths = new ArrayList(); // 正在加载的图片路径
  /**
   * Checked by the tasks before decoding. It is set by onLowMemory, and this class never clears
   * it.
   */
  boolean lowMemory;// 内存低的时候不执行加载
  private static NativeImageLoader instance = new NativeImageLoader();

  public NativeImageLoader() {
    int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
    // For example, a 256 MB heap limit is 262144 KB, which gives a 16384 KB cache.
    int cacheSize = maxMemory / 16; // 取1/16的最大内存作为最大缓存
    cache = new BitmapMemoryCache(this, cacheSize);
    // Uses six decoding threads on API levels above 9 and four otherwise.
    executor = Executors.newFixedThreadPool(Build.VERSION.SDK_INT > 9 ? 6 : 4);
  }


  /**
   * 计算InSimpleSize
   */

  private int calculateInSampleSize(Options options, int reqWidth,
      int reqHeight) {
    int height = options.outHeight;
    int width = options.outWidth;
    options.inSampleSize = 8;
    int inSampleSize = 1;

    // Finds the largest power of two that keeps both halved dimensions above the request. A
    // 1000×800 image with a 50×50 request goes 1, 2, 4, 8 and stops because 400/8 = 50 is not
    // above 50, so 8 is returned. An image larger than the request in neither dimension gets 1.
    if (height > reqHeight || width > reqWidth) {

      int halfHeight = height / 2;
      int halfWidth = width / 2;

      //inSampleSize取2的整数次幂
      // Calculate the largest inSampleSize value that is a power of 2 and keeps both
      // height and width larger than the requested height and width.
      while ((halfHeight / inSampleSize) > reqHeight
          && (halfWidth / inSampleSize) > reqWidth) {
        inSampleSize *= 2;
      }
    }

    return inSampleSize;
  }

  /**
   * 计算等比例缩放的BitMap
   */

  private Bitmap scaleBitmap(Bitmap bitmap, int reqWidth, int reqHeight) {
    int width = bitmap.getWidth();
    int height = bitmap.getHeight();
    // The smaller of the two ratios decides the scale. A 125×100 bitmap for a 50×50 request has
    // ratios 2.5 and 2, so relSize is 2 and ThumbnailUtils.extractThumbnail produces a 62×50
    // bitmap.
    float relSize = Math.min(width * 1.f / reqWidth, height * 1.f / reqHeight);

    return ThumbnailUtils.extractThumbnail(bitmap,
        (int) (width / relSize), (int) (height / relSize));
  }

  final Bitmap decodeSampledStream(ZipManager zip, ZipItem entry,
      int reqWidth, int reqHeight) {
    Bitmap bm = null;
    boolean scaled = false;
    try {
      // The bounds pass consumes and closes its stream, so the entry is opened a second time for
      // the real decode.
      Options options = readBounds(zip.openEntryStream(entry));
      options.inJustDecodeBounds = false; // 读出图片,必须复原为fasle;

      options.inSampleSize = calculateInSampleSize(options, reqWidth,
          reqHeight);

      // 取样后的图片大小
      if (options.outWidth / options.inSampleSize > reqWidth
          && options.outHeight / options.inSampleSize > reqHeight) {
        scaled = true;
      }

      try (InputStream in = zip.openEntryStream(entry)) {
        bm = BitmapFactory.decodeStream(in, new Rect(), options);
      }

      // 对取样后的图片进行等比例缩放
      if (scaled) {
        bm = scaleBitmap(bm, reqWidth, reqHeight);
      }

    } catch (Exception e) {
      // Any failure, including an unreadable entry, yields null. The task still posts it, and
      // ImageViewHandler ignores a null bitmap.
      bm = null;
    }

    return bm;
  }

  Bitmap decodeSampledFile(String path, int reqWidth,
      int reqHeight) {
    Bitmap bm = null;
    boolean scaled = false;
    try {

      Options options = readBoundsFromFile(path);
      options.inJustDecodeBounds = false; // 读出图片,必须复原为fasle;

      options.inSampleSize = calculateInSampleSize(options, reqWidth,
          reqHeight);

      if (options.outWidth / options.inSampleSize > reqWidth
          && options.outHeight / options.inSampleSize > reqHeight) {
        scaled = true;
      }

      bm = BitmapFactory.decodeFile(path, options);


      if (scaled) {
        bm = scaleBitmap(bm, reqWidth, reqHeight);
      }

    } catch (Exception e) {
      bm = null;
    }

    return bm;
  }

  /**
   * 读取图片信息
   */
  private Options readBounds(InputStream stream) throws IOException {
    BufferedInputStream is = null;
    try {
      is = new BufferedInputStream(stream);
      Options options = new Options();
      options.inJustDecodeBounds = true;
      // With inJustDecodeBounds set, decodeStream fills only the size and type fields of options
      // and returns no bitmap.
      BitmapFactory.decodeStream(is, null, options);

      return options;

    } finally {
      if (is != null) {
        is.close();
      }
    }
  }

  private Options readBoundsFromFile(String path)
      throws IOException {
    BufferedInputStream is = null;
    try {
      is = new BufferedInputStream(new FileInputStream(path));

      Options options = new Options();
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeStream(is, null, options);
      return options;

    } catch (FileNotFoundException e) {
      throw e;
    } finally {
      if (is != null)
        is.close();
    }
  }

  /**
   * 缓存图片
   */
  void cacheBitmap(String path, Bitmap bitmap) {
    Bitmap cached = getCachedBitmap(path);
    // Stores a bitmap only when no live bitmap is cached for the path. A null result is never
    // stored, so the next request for that path decodes again.
    if ((cached == null || cached.isRecycled()) && bitmap != null) {
      cache.put(path, bitmap);
    }
  }

  /**
   * 获取缓存的图片
   */
  private Bitmap getCachedBitmap(String path) {
    return (Bitmap) cache.get(path);
  }

  /**
   * 在内存低的时候调用
   */
  public void onLowMemory() {
    System.out.println("NativeImageLoader onLowMemory...");
    clearCache();
    lowMemory = true;
  }

  public Bitmap displayImage(String path, ImageView imageView) {
    return loadImage(path, imageView, new Point(50, 50));
  }

  @SuppressLint("HandlerLeak")
  public Bitmap loadImage(String path, ImageView imageView, Point size) {
    Bitmap bm = getCachedBitmap(path);
    // The Handler binds to the calling thread's Looper, so the result is delivered on that thread.
    // Callers must therefore run on a thread with a Looper, normally the UI thread.
    Handler handler = new ImageViewHandler(this, imageView, path);
    if (bm == null || bm.isRecycled()) {
      // A path still being loaded returns null at once instead of queuing a duplicate task.
      if (loadingPaths.contains(path)) {
        return null;
      }
      loadingPaths.add(path);
      executor.execute(new SampleLoadTask(this, path, size, handler));
    }
    return bm;
  }

  @SuppressLint("HandlerLeak")
  public Bitmap loadImageFromStream(String path, ImageView imageView,
      ZipManager zip, ZipItem entry, Point size) {
    Bitmap bm = getCachedBitmap(path);
    // path serves as both the cache key and the loadingPaths key, independently of the zip entry's
    // name.
    Handler handler = new ImageHandler(this, imageView, path);
    if (bm == null || bm.isRecycled()) {
      if (loadingPaths.contains(path)) {
        return null;
      }
      loadingPaths.add(path);

      executor
          .execute(new StreamLoadTask(this, zip, entry, size, handler, path));
    }
    return bm;

  }

  public void clearCache() {
    // Evicted bitmaps are left to the garbage collector, since views may still draw them.
    cache.evictAll();
  }
}
