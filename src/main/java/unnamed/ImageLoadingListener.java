package unnamed;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import com.peltafen.widget.image.RoundedImageView;

class ImageLoadingListener implements Yx {
    final User owner;
    final RoundedImageView imageView;

    ImageLoadingListener(User owner, RoundedImageView imageView) {
        this.owner = owner;
        this.imageView = imageView;
    }

    @Override
    public void a(String imageUri, View view) {
    }

    @Override
    public void a(String imageUri, View view, vx failReason) {
        // This overload and b(...) both fall back to the default user icon.
        imageView.setImageResource(R.drawable.ic_user_menu);
    }

    @Override
    public void b(String imageUri, View view) {
        imageView.setImageResource(R.drawable.ic_user_menu);
    }


    @Override
    public void a(String imageUri, View view, Bitmap loadedImage) {
        // The loaded bitmap is stored on owner. The image view itself is not updated here.
        owner.avatarBitmap = loadedImage;
        Log.e("", "onLoadingComplete = " + owner.avatarBitmap);
    }
}
