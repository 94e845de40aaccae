/*
 * Sets a thumbnail that arrives in a message on the ImageView. It skips null bitmaps and any view
 * whose tag no longer equals the requested path, so a view retagged for another path keeps its own
 * image.
 */
package zhao.apkmodsplus.Utils;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

class ThumbnailHandler extends Handler {
    final PackageHelper owner;
    private final ImageView imageView;
    private final String path;

    ThumbnailHandler(PackageHelper owner, ImageView imageView, String path) {
        this.owner = owner;
        this.imageView = imageView;
        this.path = path;
    }

    @Override
    public void handleMessage(Message msg) {
        Bitmap bm = (Bitmap) msg.obj;
        if (bm == null) {
            return;
        }
        if (imageView.getTag() != null && imageView.getTag().equals(path)) {
            imageView.setImageBitmap(bm);
        }
    }
}
