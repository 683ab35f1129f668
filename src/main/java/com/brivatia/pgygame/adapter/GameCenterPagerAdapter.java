/*
 * Supplies a ViewPager with prebuilt page views and their tab titles, held in two parallel lists
 * matched by index. The page count follows titles, and pages are attached and detached in the
 * container on demand.
 */
package com.brivatia.pgygame.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class GameCenterPagerAdapter extends PagerAdapter {

    public final List<View> views;

    public final List<String> titles;

    public GameCenterPagerAdapter(List<String> titles, List<View> views) {
        this.titles = titles;
        this.views = views;
    }

    @Override
    public int getCount() {
        // The count is taken from titles, so views needs an entry at every title index, or
        // instantiateItem fails.
        return titles == null ? 0 : titles.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Treats the page object as a TextView and looks its text up in titles. When there is no match
     * it returns POSITION_NONE, so the pager removes that page on the next data change. If titles
     * repeat, the first index is used.
     */
    @Override
    public int getItemPosition(Object object) {
        TextView itemView = (TextView) object;
        String title = itemView.getText().toString();
        int index = titles.indexOf(title);
        return index >= 0 ? index : POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    /**
     * The same view object is added to the container and returned as the page key, which
     * isViewFromObject compares by identity.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }
}
