package support;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

public class ImageLoaderHelper {

    /**
     * Decodes the image file at path into the view. Returns false, leaving the view as it was,
     * when the file can't be decoded.
     */
    public static boolean loadInto(Activity activity, ImageView imageView, String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return false;
        }
        imageView.setImageBitmap(bitmap);
        return true;
    }
}
