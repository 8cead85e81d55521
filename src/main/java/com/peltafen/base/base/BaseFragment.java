/*
 * Base fragment whose controller id, title, layout and menu come from an arguments Bundle that
 * createArguments builds and onCreate reads back. Attaching stores the host as a BaseActivity, and
 * onCreateView inflates the layout. onActivityCreated then marks the fragment attached and wires
 * back-press handling, keyboard hiding and the options menu. If isAllowProcessContent allows it,
 * onActivityCreated next runs onViewReady, which calls the subclass hooks in a fixed order and
 * then the ready listener. The event and server callbacks are empty here so that subclasses can
 * override them.
 */
package com.peltafen.base.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.fragment.app.Fragment;

import unnamed.ServerMessageListener;
import unnamed.LogUtils;
import unnamed.BlackBoxFrame;
import unnamed.MiscUtil;
import unnamed.TcpPacket;
import unnamed.UiUtils;

public abstract class BaseFragment extends Fragment implements EventCallback, ServerMessageListener {
    public static final int NO_VALUE = -1;
    public View mView;
    protected int titleRes = -1;
    protected int controllerId = -1;
    protected int layoutResource;
    protected Menu menu;
    /**
     * Set true inside onViewReady once initViews has run, and reset to false on every attach.
     */
    protected boolean viewCreated;
    /**
     * True between onStop and the next onResume; it is false before the first resume.
     */
    protected boolean stopped;
    private OnFragmentReadyListener createdListener;
    public BaseActivity activity;
    private boolean attached;
    private int menuId = -1;
    protected boolean nextFragment;
    protected boolean childAttached;

    protected abstract void initViews(View v);

    protected static Bundle createArgumentsNoMenu(int controllerId, int titleResId, @LayoutRes int layoutResource) {
        return createArguments(controllerId, titleResId, layoutResource, -1, false);
    }

    protected static Bundle createArgumentsWithTitle(int titleResId, @LayoutRes int layoutResource) {
        return createArguments(-1, titleResId, layoutResource, -1, false);
    }

    protected static Bundle createLayoutArguments(@LayoutRes int layoutResource) {
        return createArgumentsWithTitle(-1, layoutResource);
    }

    /**
     * These empty callbacks are synchronized on the fragment, but an override is not synchronized
     * unless it declares the modifier itself.
     */
    @Override
    public synchronized <T> void onEvent2(int eventId, T dataModel) {

    }

    @Override
    public synchronized void onTeEvent(TcpPacket packet) {

    }

    @Override
    public synchronized void onIndexedTeEvent(int indexedEventType, TcpPacket packet) {

    }

    @Override
    public synchronized <T> void onXcEvent(BlackBoxFrame xcEventModel) {

    }

    /**
     * Every step works on mView. onPreViewReady runs before the title is applied and before
     * initViews. viewCreated becomes true only after initViews, and onViewPrepared and the ready
     * listener run last, so both see a fully initialised view.
     */
    protected void onViewReady(View view) {
        onPreViewReady(this.mView);
        applyTitle();
        initViews(this.mView);
        this.viewCreated = true;
        onViewPrepared(this.mView);
        if (this.createdListener != null) {
            this.createdListener.onFragmentReady(this);
        }
        LogUtils.logTagged(getClass(), MiscUtil.newBuilder("onActivityCreated: ").append(getClass().getSimpleName()).toString());
    }

    protected void onViewPrepared(View view) {

    }

    public void onPreViewReady(View view) {

    }

    public <T> void onEventReceived(T data) {
    }

    public boolean isController(int controllerId) {
        return this.controllerId == controllerId;
    }

    public synchronized void onDataUpdated(int updatedDataId) {
    }

    /**
     * This works only after onActivityCreated has set attached; before that it throws
     * IllegalArgumentException. The new layout is inflated without a parent, so the layout params
     * on its root are not applied.
     */
    public View setViewLayout(int layout) {
        if (this.attached) {
            LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(layout, null);
            // Before onCreateView, mView is null and the new view is only returned, not shown.
            // Otherwise every child of the topmost view in mView's hierarchy is removed and
            // replaced by the new view.
            if (this.mView != null) {
                ViewGroup view2 = ((ViewGroup) this.mView.getRootView());
                view2.removeAllViews();
                view2.addView(view);
            }
            return view;

        } else {
            throw new IllegalArgumentException("Không thể setViewLayout khi chưa attach được activity");
        }
    }

    public BaseActivity getBaseActivity() {
        return this.activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.attached = true;
        // A subclass that implements BackPressHandler registers itself with the host activity, so
        // back presses reach it.
        if (this instanceof BackPressHandler) {
            this.activity.setBackPressHandler((BackPressHandler) this);
        }
        UiUtils.hideSoftKeyboard(this.activity);
        // A menuId of -1 requests no options menu, so onCreateOptionsMenu is reached only for
        // fragments that were given a menu.
        if (this.menuId != -1) {
            setHasOptionsMenu(true);
        }
        // Touches that reach the fragment's root view hide the soft keyboard as soon as the press
        // starts.
        this.mView.setOnTouchListener(new KeyboardHideTouchListener(this.activity));
        // When a subclass returns false, onViewReady is skipped, so initViews never runs and
        // viewCreated stays false.
        boolean isAllowProcessContent = isAllowProcessContent();
        if (isAllowProcessContent) {
            onViewReady(this.mView);
        } else {
            LogUtils.logTagged(getClass(), MiscUtil.newBuilder("onActivityCreated: ")
                    .append(getClass().getSimpleName()).append("; isAllowProcessContent = ")
                    .append(true).toString());
        }

    }

    public void onAttachActivity(BaseActivity activity) {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        viewCreated = false;
        // The host must be a BaseActivity, or this cast throws ClassCastException.
        this.activity = (BaseActivity) activity;
        onAttachActivity(this.activity);
    }

    @Override
    @CallSuper
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // If getArguments() returns null, this line throws, the exception is caught, and every
            // field keeps its default (-1 for the ids, 0 for the layout). Bundle.getInt returns 0
            // for a missing key, so arguments should come from createArguments, which writes all
            // five keys.
            controllerId = getArguments().getInt("ControllerId");
            titleRes = getArguments().getInt("title");
            layoutResource = getArguments().getInt("resource");
            menuId = getArguments().getInt("menuId");
            nextFragment = getArguments().getBoolean("isNextFragment");
        } catch (Exception e) {
            LogUtils.logException("", e);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Reached only after setHasOptionsMenu(true), which onActivityCreated calls only when
        // menuId is not -1.
        inflater.inflate(this.menuId, menu);
        this.menu = menu;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout comes from getLayoutResource, which by default returns the layout from the
        // arguments. attachToRoot is false, so the container only supplies layout params and the
        // fragment manager adds the view. The next line then replaces those params so the view
        // always fills its parent.
        this.mView = inflater.inflate(getLayoutResource(this.activity), container, false);
        this.mView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return this.mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after the framework teardown and hands this fragment to the host activity, which
        // must still be set from attach.
        this.activity.forwardToApp(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        stopped = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        stopped = true;
    }

    public int getControllerId() {
        return controllerId;
    }

    public View getContentView() {
        return mView;
    }

    public Menu getMenu() {
        return this.menu;
    }

    public OnFragmentReadyListener getCreatedListener() {
        return this.createdListener;
    }

    public void setCreatedListener(OnFragmentReadyListener createdListener) {
        this.createdListener = createdListener;
    }

    public boolean isAttached() {
        return this.attached;
    }

    public boolean isNextFragment() {
        return this.nextFragment;
    }

    public boolean isChildAttached() {
        return childAttached;
    }

    public boolean isViewCreated() {
        return viewCreated;
    }

    public void applyTitle() {
        if (titleRes != -1) {
            getActivity().setTitle(titleRes);
        }
    }

    protected static Bundle createArguments(int controllerId, int titleResId, @LayoutRes int layoutResource, int menuId) {
        return createArguments(controllerId, titleResId, layoutResource, menuId, false);
    }

    /**
     * The keys written here must match the ones onCreate reads. The shorter helpers pass menuId -1
     * and nextFragment false, and they pass -1 for any id they leave out.
     */
    protected static Bundle createArguments(int controllerId, int titleResId, @LayoutRes int layoutResource, int menuId, boolean nextFragment) {
        Bundle args = new Bundle();
        args.putInt("ControllerId", controllerId);
        args.putInt("title", titleResId);
        args.putInt("resource", layoutResource);
        args.putInt("menuId", menuId);
        args.putBoolean("isNextFragment", nextFragment);
        return args;
    }

    @Override
    @TargetApi(23)
    public void onAttach(Context context) {
        // super.onAttach(context) also invokes the onAttach(Activity) override above whenever
        // there is a host activity, so onAttachActivity can run twice for one attach.
        super.onAttach(context);
        viewCreated = false;
        this.activity = (BaseActivity) context;
        onAttachActivity(this.activity);
    }

    protected int getLayoutResource(BaseActivity activity) {
        return this.layoutResource;
    }

    public void setTitleText(String titleKey) {
        getActivity().setTitle(titleKey);
    }

    public boolean isAllowProcessContent() {
        return true;
    }

    /**
     * Overrides must call super so that childAttached becomes true.
     */
    @CallSuper
    public void onChildAttached(BaseFragment childFragment) {
        this.childAttached = true;
    }

    public void onControllerDestroyed(Object controller) {

    }

    public void onViewAttached(View view) {

    }

    /**
     * Searches only inside mView, so it throws NullPointerException before onCreateView has run.
     */
    public <T extends View> T findViewById2(@IdRes int id) {
        return this.mView.findViewById(id);
    }

    public interface OnFragmentReadyListener {
        <T> void onFragmentReady(BaseFragment fragment);
    }

    /** The driver's session changed; screens that keep session state override this. */
    public void onSessionEvent(SessionEvent event) {
    }
}
