/*
 * Shared helpers for the screen tests. open clicks an entry of the main screen's drawer list, and
 * next builds the activity that a click started from its intent. texts and find walk a view tree,
 * qrText reads back a displayed QR code with zxing, and childCount counts the rows of an
 * expandable list. next consumes the newest started intent, so a second call looks at later starts
 * only.
 */
package com.peltafen.sdriver.screens;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.peltafen.base.menu.NavigationItem;
import com.peltafen.sdriver.DriverSession;
import com.peltafen.sdriver.main.MainActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.R;

/** Test helper: taps an entry of the main screen's drawer and opens the screen it starts. */
public final class Drawer {

    /**
     * The class has only static helpers and no instances.
     */
    private Drawer() {
    }

    /**
     * Clicks each drawer row whose NavigationItem id equals navigationId, lets the delayed entry
     * run, then builds the started screen. T is unchecked, so a wrong expected type fails only
     * where the caller uses the result.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(MainActivity main, int navigationId) throws Exception {
        ListView list = main.findViewById(R.id.drawer_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((NavigationItem) list.getAdapter().getItem(i)).id == navigationId) {
                // The click goes through the list's item-click path with the row view, position
                // and id, as a tap would.
                list.performItemClick(list.getChildAt(i), i, list.getAdapter().getItemId(i));
            }
        }
        // The drawer closes first and runs the entry 100 ms later.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        return next(main);
    }

    /** Opens the screen that from started last. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) throws Exception {
        // Waits for a started intent without consuming it, then takes it with
        // getNextStartedActivity.
        DriverSession.runLooper(10, () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("the drawer entry opened no screen", next);
        Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
        // Robolectric's setup() takes the activity through create, start and resume with the
        // started intent, so its views exist on return.
        T screen = Robolectric.buildActivity(type, next).setup().get();
        // The always-false condition only runs the looper, so the new screen's posted work can
        // finish before it is returned.
        DriverSession.runLooper(10, () -> false);
        return screen;
    }

    /** The texts of the visible text views under view, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    /**
     * A pre-order walk: a view that is not VISIBLE is skipped with its whole subtree, and a text
     * view with empty text adds nothing.
     */
    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The first view of this type under view, or null. */
    @SuppressWarnings("unchecked")
    public static <V extends View> V find(View view, Class<V> type) {
        // Visibility is checked on the candidate only, so groups are searched whatever their own
        // visibility.
        if (type.isInstance(view) && view.getVisibility() == View.VISIBLE) {
            return (V) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text of the QR code the image view shows (zxing's reader). */
    public static String qrText(ImageView view) throws Exception {
        // This works only when the drawable is a BitmapDrawable, and the cast fails otherwise.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Copies the ARGB pixels row by row, with a stride equal to the width. RGBLuminanceSource
        // turns them into luminance and HybridBinarizer into black and white for the reader, and
        // zxing's decode throws when it finds no code.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    /** The rows of all groups of an expandable list. */
    public static int childCount(ExpandableListView list) {
        int count = 0;
        // Sums the children of every group, expanded or not.
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            count += list.getExpandableListAdapter().getChildrenCount(i);
        }
        return count;
    }
}
