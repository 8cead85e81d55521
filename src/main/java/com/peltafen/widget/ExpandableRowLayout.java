/*
 * A titled row that can show a leading icon, a trailing next icon, a read-only or editable value,
 * and an optional view placed below the row. The constructor inflates the base layout and reads
 * styled attributes in a fixed order: title icon, title, next icon, value, expanded layout. That
 * order matters because the value's placement depends on whether the next icon ended up hidden.
 * Once an expanded view is set, taps on the inner row reach onClick, which forwards them to the
 * listener from setOnRowClickListener only while an expanded view exists. The value and next-icon
 * accessors all work on the first child of their containers.
 */
package com.peltafen.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import unnamed.R;

public class ExpandableRowLayout extends RelativeLayout implements View.OnClickListener {

    private RelativeLayout nextIconContainer;
    private ImageView       titleIcon;
    private RelativeLayout valueContainer;
    private RelativeLayout rowView;
    private View.OnClickListener clickListener;
    private ExtendedTextView titleText = null;
    private View            expandedView;
    /**
     * Stored only from the attribute; setExpandedView does not change it.
     */
    private int             expandableLayoutRes;
    /**
     * Read once at construction and decides which value view is created; nothing switches it
     * later.
     */
    private boolean         editable;
    /**
     * Kept for creating and inflating child views outside the constructor.
     */
    private Context context;

    /**
     * The only constructor takes an AttributeSet; passing null gives every attribute its default.
     */
    public ExpandableRowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // Inflating with this as root attaches the row layout's children, which the init methods
        // below look up.
        RelativeLayout.inflate(context, R.layout.widget_expandable_row_layout, this);

        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.ExpandableRowLayout);

        rowView = (RelativeLayout) findViewById(R.id.ExpandableRowLayout_row_view);

        initTitleIcon(arr);

        initTitle(arr);

        // Must run before initValue, which checks whether the next-icon container was hidden.
        initNextIcon(arr);

        initValue(arr);

        // Runs last, so the expanded view is added after the row and can be laid out below it.
        readExpandableLayout(arr);

        arr.recycle();
    }

    /**
     * Reads the expandableLayout attribute; if set, inflates that layout hidden and
     * places it below the row through {@link #setExpandedView(View)}.
     */
    private void readExpandableLayout(TypedArray arr) {
        expandableLayoutRes = arr.getResourceId(R.styleable.ExpandableRowLayout_expanableLayout, 0);
        if(expandableLayoutRes != 0) {
            // Inflated with no parent, so the layout root's own layout params are not kept;
            // setExpandedView supplies new ones.
            expandedView = RelativeLayout.inflate(context, expandableLayoutRes, null);
            expandedView.setVisibility(GONE);
            setExpandedView(expandedView);
        }
    }

    private void initNextIcon(TypedArray arr) {
        //for next icon

        nextIconContainer = findViewById(R.id.ExpandableRowLayout_icon_next);
        View nextIcon = null;
        try {
            // The attribute is first tried as a layout resource. A reference that cannot be
            // inflated as a layout throws NotFoundException and is read as a drawable in the catch
            // block.
            int nextIconRes = arr.getResourceId(R.styleable.ExpandableRowLayout_expandableRowLayoutNextIcon, 0);

            if(nextIconRes != 0) {
                nextIcon = RelativeLayout.inflate(context, nextIconRes, null);

                // A layout icon is given the button_width dimension as width and centered in its
                // container.
                RelativeLayout.LayoutParams params = new LayoutParams((int)context.getResources().getDimension(R.dimen.button_width)
                        , RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(CENTER_IN_PARENT);
                nextIcon.setLayoutParams(params);

                nextIconContainer.addView(nextIcon);
            } else {
                nextIconContainer.setVisibility(GONE);
            }
        } catch (Resources.NotFoundException e) {
            // The attribute is not a layout, so it is used as a drawable
            Drawable drawable = arr.getDrawable(R.styleable.ExpandableRowLayout_expandableRowLayoutNextIcon);
            if(drawable != null){
                nextIcon = createIcon();
                ((ImageView)nextIcon).setImageDrawable(drawable);
                nextIconContainer.addView(nextIcon);
            } else {
                nextIconContainer.setVisibility(GONE);
            }
        }

        // Covers every path that added no icon. In the drawable branch nextIcon is assigned only
        // when a drawable exists.
        if(nextIcon == null) {
            nextIconContainer.setVisibility(GONE);
        }
    }

    private void initTitle(TypedArray arr) {
        titleText = findViewById(R.id.title_text);
        titleText.setBoldStyle();
        String title = arr.getString(R.styleable.ExpandableRowLayout_expandableRowLayoutTitle);
        titleText.setText(title);
    }

    private void initTitleIcon(TypedArray arr) {
        titleIcon = findViewById(R.id.ExpandableRowLayout_icon_title);
        Drawable iconDrawable = arr.getDrawable(R.styleable.ExpandableRowLayout_expandableRowLayoutTitleIcon);
        if(iconDrawable != null) {
            titleIcon.setImageDrawable(iconDrawable);
        }else {
            titleIcon.setVisibility(GONE);
        }
    }

    private void initValue(TypedArray arr) {
        //value
        valueContainer = findViewById(R.id.ExpandableRowLayout_value_item);

        // Without a next icon the value container is pinned to the right edge and centered
        // vertically. The new params replace the old ones entirely, including any margins from the
        // layout.
        if(nextIconContainer.getVisibility() == GONE) {
            RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);

            valueContainer.setLayoutParams(params);
        }

        editable = arr.getBoolean(R.styleable.ExpandableRowLayout_isEditable, false);

        TextView value;

        // The value view becomes the container's first child, which getValueView and setValue rely
        // on.
        if(editable) {
            value = createEditableValue();
        } else {
            value = createValueView();
        }

        valueContainer.addView(value);
        value.setText(arr.getString(R.styleable.ExpandableRowLayout_expandableRowLayoutValue));
    }

    private ImageView createIcon() {
        ImageView imageView = new ImageView(context);
        // A square of the ic_size_small dimension, centered, with the image scaled to fit its
        // bounds.
        int dim = (int) context.getResources().getDimension(R.dimen.ic_size_small);
        RelativeLayout.LayoutParams params = new LayoutParams(dim, dim);
        params.addRule(CENTER_IN_PARENT);
        imageView.setLayoutParams(params);
        imageView.setAdjustViewBounds(true);
        return imageView;
    }

    private ExtendedEditText createEditableValue() {
        ExtendedEditText editText = new ExtendedEditText(context);
        //set layout parrams
        RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);

        editText.setLayoutParams(params);

        //set color
        editText.setTextColor(ContextCompat.getColor(context, R.color.gray_dark));

        //set textsize
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) context.getResources().getDimension(R.dimen.font_body_two));

        //set inputtype
        editText.setInputType(InputType.TYPE_CLASS_TEXT);

        return editText;
    }

    private ExtendedTextView createValueView() {
        ExtendedTextView textView = new ExtendedTextView(context);
        //set layout parrams
        RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);

        textView.setLayoutParams(params);

        textView.setTextColor(ContextCompat.getColor(context, R.color.primary_color));

        //set textsize
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) context.getResources().getDimension(R.dimen.font_body_two));
        return textView;
    }

    public void setTitleColor(int textColor) {
        titleText.setTextColor(textColor);
    }

    /**
     * The inner row becomes clickable only when an expanded view exists, matching onClick, which
     * drops clicks without one.
     */
    public void enable(){
        setClickable(true);
        setFocusable(true);
        if(expandedView != null) {
            rowView.setClickable(true);
        }
    }

    /**
     * Unlike enable, this always clears the inner row's clickability.
     */
    public void disable(){
        setClickable(false);
        setFocusable(false);
        rowView.setClickable(false);
    }

    /**
     * Places the given view below the row, replacing the previous one, and makes the row clickable.
     * @param view the view to show below the row
     */
    public void setExpandedView(View view) {
        // Removing a view that is not yet a child, as on the first call from readExpandableLayout,
        // has no effect. Later calls leave just the new view below the row.
        if(expandedView != null) {
            this.removeView(expandedView);
        }

        RelativeLayout.LayoutParams params = new LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, R.id.ExpandableRowLayout_row_view);
        // Raw pixel margins of 8 each, not scaled for density.
        params.topMargin = 8;
        params.bottomMargin = 8;
        this.addView(view, params);
        expandedView = view;

        // Only the inner row routes clicks to onClick, not the whole layout.
        rowView.setOnClickListener(this);
    }

    public void setTitleIconTint(int color) {
        titleIcon.setColorFilter(color);
    }

    public void setTitleRes(@StringRes int titleRes) {
        titleText.setText(titleRes);
    }

    public RelativeLayout getNextIconContainer() {
        return nextIconContainer;
    }

    public ExtendedTextView getTitleView() {
        return titleText;
    }

    public void setTitleIcon(int icon) {
        titleIcon.setVisibility(VISIBLE);
        titleIcon.setImageResource(icon);
    }

    public void setTitleSize(int textSize) {
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    /**
     * Null when the container is empty or its first child is not a TextView.
     */
    public TextView getValueView() {
        View view = valueContainer.getChildAt(0);
        if(view instanceof TextView) {
            return (TextView) view;
        }
        return null;
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    /**
     *
     * @param icon set -1 to hide nextIcon
     * @param color tint for the next icon
     */
    public void setNextIcon(int icon, int color) {
        // The value -1 hides the icon and pins the value to the right, as the constructor does;
        // any other value is used as a drawable resource. Showing the icon again does not restore
        // the value container's earlier params. If the first child is an inflated view that is not
        // an ImageView, the icon and tint are not applied.
        if(icon == -1) {
            nextIconContainer.setVisibility(GONE);

            RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);

            valueContainer.setLayoutParams(params);
        } else {
            nextIconContainer.setVisibility(VISIBLE);
            View nextIcon = nextIconContainer.getChildAt(0);
            if (nextIcon == null) {
                nextIcon = createIcon();
                nextIconContainer.addView(nextIcon);
            }
            if (nextIcon instanceof ImageView) {
                ((ImageView) nextIcon).setImageResource(icon);
                ((ImageView) nextIcon).setColorFilter(color);
            }
        }
    }

    public void setTitleIconColor(int color) {
        titleIcon.setColorFilter(color);
    }

    public void setValue(String value) {
        View view = valueContainer.getChildAt(0);
        if(view instanceof TextView) {
            ((TextView)view).setText(value);
        }
    }

    public ImageView getNextIcon() {
        View view = nextIconContainer.getChildAt(0);
        if(view instanceof ImageView) {
            return (ImageView) view;
        }
        return null;
    }

    /**
     * Replaces any existing icon. The caller's params gain CENTER_IN_PARENT, so the passed object
     * is changed.
     */
    public void setNextIconView(View view, RelativeLayout.LayoutParams params) {
        nextIconContainer.removeAllViews();
        nextIconContainer.setVisibility(VISIBLE);
        params.addRule(CENTER_IN_PARENT);
        nextIconContainer.addView(view, params);
    }

    /**
     * Only swaps the reference; the view is not added to the layout, and later title setters act
     * on it instead of the inflated title.
     */
    public void setTitleView(ExtendedTextView titleText) {
        this.titleText = titleText;
    }

    public View getExpandedView() {
        return expandedView;
    }

    public void setOnRowClickListener(OnClickListener onClickListener) {
        clickListener = onClickListener;
    }

    @Override
    public void onClick(View v) {
        // Without an expanded view the click is dropped even if a listener is set.
        if(expandedView == null) {
            return;
        }

        if(clickListener != null) {
            clickListener.onClick(v);
        }
    }
}
