package unnamed;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Keeps the loaded avatar on the user, so it is not loaded again, and shows the default icon when
 * it cannot be loaded.
 */
public class AvatarLoadingListener extends SimpleImageLoadingListener {

    private final User user;
    private final ImageView imageView;

    public AvatarLoadingListener(User user, ImageView imageView) {
        this.user = user;
        this.imageView = imageView;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        user.avatarBitmap = loadedImage;
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        imageView.setImageResource(R.drawable.ic_user_menu);
    }
}
