package unnamed;

import com.peltafen.widget.image.RoundedImageView;

/**
 * The avatar listener that User.showAvatar hands to the image loader: {@link ImageLoadingListener}.
 */
public class AvatarLoadingListener extends ImageLoadingListener {

    public AvatarLoadingListener(User user, RoundedImageView imageView) {
        super(user, imageView);
    }
}
