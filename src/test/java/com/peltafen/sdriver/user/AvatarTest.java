/*
 * Checks how a logged-in driver's avatar loads. showAvatar must load the login's image into the
 * User and a rounded view. A link for a driver the server has no image for must end with the
 * ic_user_menu placeholder bitmap.
 */
package com.peltafen.sdriver.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import com.peltafen.sdriver.DriverSession;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.widget.image.RoundedImageView;
import com.makeramen.roundedimageview.RoundedDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.R;
import unnamed.User;

/** The driver's avatar, as the profile shows it: loaded through the image loader from the login's address. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.peltafen.application.RobolectricHostApplication.class)
public class AvatarTest {

    @Test
    public void avatarLoadsFromTheStandInAndAMissingImageShowsThePlaceholder() throws Exception {
        try (DriverSession session = new DriverSession()) {
            MainActivity main = session.login();
            User user = main.getDriverUser();
            RoundedImageView avatar = new RoundedImageView(main);
            user.showAvatar(main.getApplicationContext(), avatar);
            // Waits until the loader has set the user's bitmap.
            DriverSession.runLooper(50, () -> user.avatarBitmap != null);
            assertNotNull("avatar not loaded", user.avatarBitmap);
            assertEquals(48, user.avatarBitmap.getWidth());
            // The loaded bitmap is 48 pixels wide and is the very bitmap inside the view's
            // RoundedDrawable.
            assertEquals(user.avatarBitmap, ((RoundedDrawable) avatar.getDrawable()).getSourceBitmap());

            // The stand-in has no image for the second driver: the address answers 404.
            User other = new User();
            // The second driver's link is the first's with the user name swapped; replace changes
            // every occurrence of that name in the link.
            other.avatarLink = user.avatarLink.replace(session.driver.user, session.server.data.drivers.get(1).user);
            RoundedImageView missing = new RoundedImageView(main);
            other.showAvatar(main.getApplicationContext(), missing);
            DriverSession.runLooper(50, () -> missing.getDrawable() != null);
            // The placeholder is recognised by the resource its bitmap was created from,
            // ic_user_menu.
            assertEquals(R.drawable.ic_user_menu, shadowOf(((RoundedDrawable) missing.getDrawable()).getSourceBitmap()).getCreatedFromResId());
        }
    }
}
