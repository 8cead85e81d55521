/*
 * Inflates one of the app's layouts in a plain Android application and checks that the custom text
 * view class is built and that the OK button's text is the platform's android.R.string.ok, so app
 * ids and resources resolve.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.peltafen.widget.ExtendedTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The app's own resources reach Robolectric through aapt and unnamed.R. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResourcePipelineTest {

    @Test
    public void inflatesAnAppLayoutThroughUnnamedR() {
        Context context = RuntimeEnvironment.getApplication();
        // With a null parent the layout is not attached, and the returned root is the layout's own
        // top view.
        View root = LayoutInflater.from(context).inflate(R.layout.dialog_one_button, null);
        assertTrue(root.findViewById(R.id.alert_textview) instanceof ExtendedTextView);
        ExtendedTextView ok = root.findViewById(R.id.ok_btn);
        assertEquals(context.getString(android.R.string.ok), ok.getText().toString());
    }
}
