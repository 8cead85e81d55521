/*
 * Base dialog fragment that places a subclass layout inside a shared frame with an optional
 * toolbar. The static helpers build an arguments bundle with a title, layout, theme and toolbar
 * flag, and onCreate reads it back and applies the style. onCreateView then inflates the shell and
 * sets up the toolbar. onActivityCreated inflates the subclass layout into the frame and calls
 * setupViews and then initContent. Back presses and toolbar navigation dismiss the dialog through
 * the hosting BaseActivity by tag.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.peltafen.base.base.BackPressHandler;
import com.peltafen.base.base.BaseActivity;
import com.peltafen.base.base.EventCallback;

import java.util.UUID;

public abstract class BaseDialogFragment extends DialogFragment
        implements BackPressHandler, EventCallback, ServerMessageListener {

    protected BaseActivity baseActivity;
    protected View rootView;
    protected Toolbar toolbar;
    protected FrameLayout mView;
    /**
     * Overwritten in onCreate from the "hasToolBar" argument, before onCreateView reads it.
     */
    protected boolean showToolbar = false;
    @LayoutRes
    protected int layoutRes;
    @StringRes
    protected int titleRes;
    @StyleRes
    protected int mTheme;
    /**
     * Random per instance, and taken back from the fragment manager when the dialog is recreated.
     * show2 registers the dialog under this tag and cancelRequest dismisses by it, so both always
     * refer to this same dialog.
     */
    private String tag = UUID.randomUUID().toString();

    protected static Bundle createArgs(@StringRes int title, @LayoutRes int resource, boolean hasToolBar) {
        return buildArgs(title, resource, R.style.DIALOG_FRAGMENT, hasToolBar);
    }

    protected static Bundle createArgsWithTheme(@StringRes int title, @LayoutRes int resource, @StyleRes int theme) {
        return buildArgs(title, resource, theme, true);
    }

    protected static Bundle createDefaultArgs(@StringRes int title, @LayoutRes int resource) {
        return buildArgs(title, resource, R.style.DIALOG_FRAGMENT, true);
    }

    /**
     * Searches only inside mView, the frame that holds the subclass layout, so it works only after
     * onActivityCreated has assigned mView.
     */
    public <T extends View> T findView(@IdRes int id) {
        return mView.findViewById(id);
    }


    /**
     * No-op handlers, here and in onTeEvent and onIndexedTeEvent; subclasses override the ones
     * they listen to.
     */
    @Override
    public synchronized <T> void onEvent2(int messageCode, T data) {
    }

    public void cancelRequest() {
        // Uses the same tag that show2 registered, so the activity can find and dismiss this
        // dialog.
        baseActivity.dismissDialogByTag(tag);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The frame comes from the shell that onCreateView inflated, and the subclass layoutRes is
        // inflated into it as a child.
        mView = rootView.findViewById(R.id.frame_layout_dialog);
        FrameLayout.inflate(baseActivity, layoutRes, mView);
        if (showToolbar) {
            // The status bar color is resolved from the theme attribute, with a fixed color as
            // fallback, and only when the toolbar is shown.
            baseActivity.setStatusBarColor2(ThemeUtils.resolveColor(baseActivity, R.attr.status_bar_color, R.color.toolbar_header_color));
        }
        // setupViews runs before initContent, and both receive the fragment's root view.
        setupViews(getView());
        initContent(getView());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The hosting activity must be a BaseActivity; any other activity makes attach throw a
        // ClassCastException.
        try {
            baseActivity = (BaseActivity) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement mActivity");
        }

    }

    @Override
    public void onBackPressed() {
        cancelRequest();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation, getTag returns the tag the dialog was shown under, which replaces the
        // new random one, so cancelRequest still matches.
        if (getTag() != null) {
            tag = getTag();
        }


        // If the arguments are missing, the exception is only logged and the fields keep their
        // defaults of zero and false. A missing key in the bundle also reads as 0 or false.
        try {
            titleRes = getArguments().getInt("title");
            layoutRes = getArguments().getInt("resource");
            mTheme = getArguments().getInt("theme");
            showToolbar = getArguments().getBoolean("hasToolBar");

        } catch (Exception e) {
            LogUtils.logException("", e);
        }
        // setStyle has to run here, before onCreateDialog, because getTheme there returns the
        // theme set by this call.
        setStyle(DialogFragment.STYLE_NO_FRAME, mTheme);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = new BackPressDialog(this, getActivity(), getTheme());

        if (dialog.getWindow() != null) {
            // The title feature is requested right after construction, before any content is set
            // on the window.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.dialog_action_bar, container, false);
        toolbar = rootView.findViewById(R.id.toolbar);
        if (showToolbar) {

            toolbar.setVisibility(View.VISIBLE);
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
            // Navigation goes through onBackPressed, so a subclass that overrides it also handles
            // the toolbar arrow.
            toolbar.setNavigationOnClickListener(v -> onBackPressed());

            toolbar.setTitle(titleRes);
        } else {
            toolbar.setVisibility(View.GONE);
        }

        return rootView;
    }

    /**
     * Called once from onActivityCreated, after setupViews, when mView already holds the inflated
     * layout.
     */
    protected abstract void initContent(View v);

    public BaseActivity getBaseActivity() {
        return baseActivity;
    }

    public void setupViews(View v) {

    }

    public String getDialogTag() {
        return tag;
    }


    /**
     * These keys must match the ones onCreate reads: "title", "resource", "theme" and
     * "hasToolBar".
     */
    protected static Bundle buildArgs(@StringRes int title, @LayoutRes int resource, @StyleRes int theme, boolean hasToolbar) {
        Bundle args = new Bundle();
        args.putInt("title", title);
        args.putInt("resource", resource);
        args.putInt("theme", theme);
        args.putBoolean("hasToolBar", hasToolbar);
        return args;
    }

    /**
     * Shows the dialog under this instance's tag and returns that tag, so callers can dismiss it
     * later by tag.
     */
    public String show2(FragmentManager manager) {
        super.show(manager, tag);
        return tag;
    }

    @Override
    public synchronized void onTeEvent(TcpPacket event) {

    }

    @Override
    public synchronized void onIndexedTeEvent(int localListenerWithId, TcpPacket event) {

    }
}
