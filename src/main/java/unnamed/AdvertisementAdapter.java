/*
 * Binds a list of Advertisement items to the rows of a list view. Each row is an
 * advertisement_item layout, and its child views are cached in a ViewHolder stored in the view's
 * tag. Each bind sets the name, the description and an optional time. It then resets the action
 * icon, the size label and the progress bar, and applies them again from the item's download
 * state. A new ActionClickListener carrying the adapter, the item and the holder goes onto the
 * action icon on every bind. The OnItemActionListener is kept in a package-visible field set
 * through setListener.
 */
package unnamed;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.peltafen.base.base.BaseActivity;
import com.peltafen.widget.ExtendedTextView;

import java.text.DecimalFormat;
import java.util.List;

public class AdvertisementAdapter extends BaseAdapter {

    private BaseActivity activity;

    public interface OnItemActionListener {
        void onActionClick(Advertisement item, AdvertisementAdapter.ViewHolder holder);
    }

    private DecimalFormat sizeFormat = new DecimalFormat("0.00");

    private LayoutInflater inflater;

    private List<Advertisement> items;

    private final int redColor;

    private final int greenColor;

    private final int headerColor;

    OnItemActionListener listener;

    public AdvertisementAdapter(BaseActivity activity, List<Advertisement> items) {
        this.activity = activity;
        this.items = items;
        this.inflater = activity.getLayoutInflater();

        // The three state colours are resolved once here rather than on every bind; getView uses
        // them to tint the action icon's background.
        this.headerColor = ContextCompat.getColor(activity, R.drawable.toolbar_header_color);
        this.redColor = ContextCompat.getColor(activity, R.drawable.red_main);
        this.greenColor = ContextCompat.getColor(activity, R.drawable.green_main);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Advertisement getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids do not stay with an item when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        Advertisement item = getItem(i);
        ViewHolder viewHolder;

        // A null view means there is no row to recycle, so one is inflated and its child lookups
        // are cached in a ViewHolder; later binds of that row skip findViewById.
        if (view == null) {
            view = inflater.inflate(R.layout.advertisement_item, viewGroup, false);
            viewHolder = new ViewHolder();

            // get references
            viewHolder.icon = (ImageView) view.findViewById(R.id.advert_icon);
            viewHolder.name = (ExtendedTextView) view.findViewById(R.id.advert_name);
            viewHolder.size = (ExtendedTextView) view.findViewById(R.id.advert_size);
            viewHolder.description = (ExtendedTextView) view.findViewById(R.id.advert_desc);
            viewHolder.time = (ExtendedTextView) view.findViewById(R.id.advert_time);
            viewHolder.downloadState = (AppCompatImageView) view.findViewById(R.id.advert_icon_download_state);
            viewHolder.progressBar = (ProgressBar) view.findViewById(R.id.advert_progress_horizontal);

            // bind holder with view
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // show
        viewHolder.name.setText(item.name);
        viewHolder.description.setText(item.description);

        // A time of zero or less hides the label entirely instead of showing a formatted zero.
        if (item.time > 0) {
            viewHolder.time.setText(AppUtils.formatTimeHms(item.time));
            viewHolder.time.setVisibility(View.VISIBLE);
        } else {
            viewHolder.time.setVisibility(View.GONE);
        }

        // reset views
        GradientDrawable background = (GradientDrawable) viewHolder.downloadState.getBackground();
        // Recycled rows keep whatever the previous item set, so visibility is reset before the
        // switch. A state that matches no case keeps the icon and size visible, still showing the
        // previous row's image, colour and size text.
        viewHolder.downloadState.setVisibility(View.VISIBLE);
        viewHolder.size.setVisibility(View.VISIBLE);
        viewHolder.progressBar.setVisibility(View.GONE);

        switch (item.downloadState) {
            case 0:
                viewHolder.downloadState.setImageResource(R.drawable.ic_arrow_back);
                background.setColor(headerColor);
                // States 2 and 3 set rotation back to 0 because a row recycled from state 0 would
                // otherwise keep this 270 degree turn.
                viewHolder.downloadState.setRotation(270f);

                viewHolder.size.setVisibility(View.GONE);
                break;
            case 1:
                // While downloading, the progress bar takes the icon's place, so neither the image
                // nor the background colour is touched.
                viewHolder.downloadState.setVisibility(View.GONE);
                viewHolder.progressBar.setVisibility(View.VISIBLE);

                break;
            case 3:
                viewHolder.downloadState.setImageResource(R.drawable.ic_done);
                background.setColor(greenColor);
                viewHolder.downloadState.setRotation(0f);

                // Capacity is divided by 1024 * 1024 and shown with two decimals: 5242880 gives
                // 5.00.
                viewHolder.size.setText(activity.getString(R.string.video_file_size_megabyte, String.valueOf(sizeFormat.format(item.capacity * 1f / (1024 * 1024)))));

                break;
            case 2:
                viewHolder.downloadState.setImageResource(R.drawable.ic_remove);
                background.setColor(redColor);
                viewHolder.downloadState.setRotation(0f);

                break;
        }

        // A new listener is made on each bind, so a click always refers to the item now shown in
        // this recycled row.
        viewHolder.downloadState.setOnClickListener(new ActionClickListener(this, item, viewHolder));

        return view;
    }

    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    public static class ViewHolder {
        public ImageView icon;
        public ExtendedTextView name;
        public ExtendedTextView size;
        public ExtendedTextView description;
        public ExtendedTextView time;
        public ProgressBar progressBar;
        public AppCompatImageView downloadState;
    }

}
