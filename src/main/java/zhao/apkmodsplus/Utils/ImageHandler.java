/*
 * Handler that puts the Bitmap carried in a message into an ImageView, but only while the view's
 * tag still equals the path it was created for, so a reused view never shows an older image.
 * Messages with a null obj are ignored.
 */
package zhao.apkmodsplus.Utils;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

class ImageHandler extends Handler {

    final NativeImageLoader loader;
	private final ImageView imageView;
    private final String imagePath;

    ImageHandler(NativeImageLoader loader, ImageView imageView, String imagePath) {
        this.loader = loader;
        this.imageView = imageView;
        this.imagePath = imagePath;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.obj != null) {
            if (imageView.getTag() != null && imageView.getTag().equals(imagePath)) {
                imageView.setImageBitmap((Bitmap) msg.obj);
            }
        }
    }

}
