/*
 * Sets a decoded bitmap on the ImageView only when a bitmap arrived and the view's tag still
 * equals the path the bitmap was requested for.
 */
package zhao.apkmodsplus.Utils;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

class ImageViewHandler extends Handler {
    final NativeImageLoader owner;
    private final ImageView imageView;
    private final String path;

    ImageViewHandler(NativeImageLoader owner, ImageView imageView, String path) {
        this.owner = owner;
        this.imageView = imageView;
        this.path = path;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.obj == null) {
            return;
        }

        // A view whose tag has since changed to another path keeps its current image instead of
        // receiving this stale one.
        if (imageView.getTag() != null
                && imageView.getTag().equals(
                path)) {
            imageView.setImageBitmap((Bitmap) msg.obj);
        }
    }
}
