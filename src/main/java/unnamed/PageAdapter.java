/*
 * Pager adapter over a list of components, with each component serving as its own page key.
 * instantiateItem builds the component's view and adds it to the container. destroyItem removes
 * that view, and isViewFromObject matches a view to the component that owns it.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.peltafen.base.base.BaseComponent;

import java.util.ArrayList;

public class PageAdapter extends PagerAdapter {
    private ArrayList<BaseComponent> pages;

    public PageAdapter(ArrayList<BaseComponent> list) {
        pages = list;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        try {
            // A key that is not a component is only logged, and any view stays in place.
            container.removeView(((BaseComponent) object).getView2());
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    public Object getItem(int position) {
        return pages.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pages.get(position).getTitleText();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        BaseComponent view = pages.get(position);
        view.buildView();
        container.addView(view.getView2(), 0);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        try {
            return view == ((BaseComponent) object).getView2();
        } catch (ClassCastException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * POSITION_NONE makes the pager treat every page as gone on notifyDataSetChanged, so all pages
     * are destroyed and rebuilt.
     */
    public int getItemPosition(Object obj) {
        return POSITION_NONE;
    }
}
