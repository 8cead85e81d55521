/*
 * Receives Universal Image Loader callbacks for one user's avatar. A finished load stores the
 * bitmap on owner.avatarBitmap without putting it into imageView. A failed or cancelled load
 * instead puts the default user icon into the image view, and the start callback does nothing.
 */
package unnamed;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import com.peltafen.widget.image.RoundedImageView;
import com.nostra13.universalimageloader.core.assist.FailReason;

class ImageLoadingListener implements com.nostra13.universalimageloader.core.listener.ImageLoadingListener {
    final User owner;
    final RoundedImageView imageView;

    ImageLoadingListener(User owner, RoundedImageView imageView) {
        this.owner = owner;
        this.imageView = imageView;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // This and onLoadingCancelled both fall back to the default user icon.
        imageView.setImageResource(R.drawable.ic_user_menu);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        imageView.setImageResource(R.drawable.ic_user_menu);
    }


    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        owner.avatarBitmap = loadedImage;
        // Logs at error level under an empty tag.
        Log.e("", "onLoadingComplete = " + owner.avatarBitmap);
    }
}
