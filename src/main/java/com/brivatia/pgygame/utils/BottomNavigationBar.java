/*
 * A RelativeLayout that stacks four parts: a full-size content FrameLayout holding a swipeable
 * ViewPager, a bottom-aligned center area, the tab row, and a divider just above the row. Callers
 * set arrays, colors, fragments and the FragmentManager through the setters or public fields, then
 * call build(). build() applies sizes and colors, attaches the pager adapter and inflates one tab
 * per title. Tab views, icons, texts and badge views are kept in parallel lists indexed by tab
 * position. selectTab uses that index to move the pager and to highlight the matching icon and
 * text.
 */
package com.brivatia.pgygame.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.brivatia.pgygame.R;
import com.brivatia.pgygame.adapter.ViewPagerAdapter;
import com.brivatia.pgygame.widget.AutoSildeViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部导航栏：上方 ViewPager 承载各 Tab 的 Fragment，下方一排 Tab（图标 + 文字）。
 * 调用 setXxx 设置标题、图标、颜色与 Fragment 后 build()，再用 setCurrentItem / switchTab 切换。
 * 尺寸字段均为像素。
 */
public class BottomNavigationBar extends RelativeLayout {

    /**
     * Titles and both icon arrays must be the same length or build() creates no tabs. The icon
     * arrays hold drawable resource ids, indexed by tab position.
     */
    public String[] titleItems = new String[0];
    public int[] normalIconItems = new int[0];
    public int[] selectIconItems = new int[0];
    public int normalTextColor = Color.GRAY;
    public int selectTextColor = Color.BLACK;
    public int navigationBackground = Color.WHITE;
    public int lineColor = Color.LTGRAY;
    /**
     * Handed to ViewPagerAdapter in build(). Tab i switches the pager to item i, so the list order
     * should follow titleItems.
     */
    public List<Fragment> fragmentList = new ArrayList<>();
    public FragmentManager fragmentManager;
    /**
     * Passed to the pager's setSlide at the end of build().
     */
    public boolean canScroll = true;
    /**
     * When true, build() pads the content's bottom by navigationHeight + lineHeight so pages end
     * above the divider rather than under the bar.
     */
    public boolean hasPadding = true;
    /** 0：中间区域高度随导航栏调整 */
    public int navigationMode = 0;
    /**
     * Set by build() from titleItems.length, and only when the three arrays match.
     */
    public int tabCount;
    public int iconSize;
    public ImageView.ScaleType iconScaleType = ImageView.ScaleType.CENTER_INSIDE;
    public float navigationHeight;
    public float lineHeight;
    public float centerLayoutHeight;
    public float tabTextSize;
    public float tabTextTop;
    public float centerTextSize;
    public int centerNormalTextColor;
    public int centerSelectTextColor;
    public float hintPointSize;
    public float hintPointLeft;
    public float hintPointBottom;
    public float msgPointSize;
    public float msgPointLeft;
    public float msgPointBottom;
    public float msgPointTextSize;

    public FrameLayout contentLayout;
    public RelativeLayout centerLayout;
    public LinearLayout navigationLayout;
    public View lineView;
    public AutoSildeViewPager mViewPager;

    /**
     * Parallel lists in which entry i of each belongs to tab i. addTab appends to all five and
     * removeAllTabs clears all five, which keeps them in step.
     */
    public final List<View> tabList = new ArrayList<>();
    public final List<ImageView> tabIconList = new ArrayList<>();
    public final List<TextView> tabTextList = new ArrayList<>();
    public final List<View> hintPointList = new ArrayList<>();
    public final List<TextView> msgPointList = new ArrayList<>();

    public BottomNavigationBar(Context context) {
        this(context, null);
    }

    public BottomNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        navigationHeight = dp(56);
        // A single raw pixel, not converted from dp like the other sizes.
        lineHeight = 1;
        iconSize = (int) dp(24);
        // Text sizes are converted from sp here so they follow the user's font scale. addTab
        // applies them with COMPLEX_UNIT_PX because they are already pixels.
        tabTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
        tabTextTop = dp(2);
        hintPointSize = dp(6);
        hintPointLeft = dp(12);
        msgPointSize = dp(16);
        msgPointLeft = dp(12);
        msgPointBottom = dp(24);
        hintPointBottom = dp(28);
        msgPointTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics());

        contentLayout = new FrameLayout(context);
        mViewPager = new AutoSildeViewPager(context, null);
        // Fragment pages are attached inside the pager's view id, so it gets a unique id before
        // any adapter is set.
        mViewPager.setId(View.generateViewId());
        contentLayout.addView(mViewPager, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(contentLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        centerLayout = new RelativeLayout(context);
        // Height starts at 0 and is set by build() when navigationMode is 0.
        LayoutParams centerParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        centerParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(centerLayout, centerParams);
        navigationLayout = new LinearLayout(context);
        LayoutParams navigationParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int) navigationHeight);
        navigationParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(navigationLayout, navigationParams);
        lineView = new View(context);
        LayoutParams lineParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int) lineHeight);
        lineParams.addRule(ALIGN_PARENT_BOTTOM);
        // The bottom margin equals the bar height, so the divider sits directly on top of the tab
        // row.
        lineParams.bottomMargin = (int) navigationHeight;
        addView(lineView, lineParams);
    }

    private float dp(float value) {
        // Example: on a 3x density screen dp(56) returns 168 pixels.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setTitles(String[] titles) {
        titleItems = titles;
    }

    public void setNormalIcons(int[] icons) {
        normalIconItems = icons;
    }

    public void setSelectedIcons(int[] icons) {
        selectIconItems = icons;
    }

    public void setNormalTextColor(int color) {
        normalTextColor = color;
    }

    public void setSelectedTextColor(int color) {
        selectTextColor = color;
    }

    public void setBarBackgroundColor(int color) {
        navigationBackground = color;
    }

    public void setFragments(List<Fragment> fragments) {
        fragmentList = fragments;
    }

    public void setFragmentManager(FragmentManager manager) {
        fragmentManager = manager;
    }

    public void setScrollable(boolean scrollable) {
        canScroll = scrollable;
    }

    public void setDividerVisible(boolean visible) {
        // Acts on the view at once, unlike the other setters, whose values take effect only when
        // build() runs.
        lineView.setVisibility(visible ? VISIBLE : GONE);
    }

    public AutoSildeViewPager getmViewPager() {
        return mViewPager;
    }

    /** 按设置生成各 Tab，选中第 0 个；标题与两组图标数量不一致时不生成 */
    public void build() {
        // The center area is kept at least as tall as the bar plus divider. With the defaults on a
        // 3x screen that is 168 + 1 = 169 pixels.
        if (centerLayoutHeight < navigationHeight + lineHeight) {
            centerLayoutHeight = navigationHeight + lineHeight;
        }
        if (navigationMode == 0) {
            centerLayout.getLayoutParams().height = (int) centerLayoutHeight;
        }
        navigationLayout.setBackgroundColor(navigationBackground);
        // Heights assigned to the fields after construction take effect only here.
        navigationLayout.getLayoutParams().height = (int) navigationHeight;
        if (hasPadding) {
            contentLayout.setPadding(0, 0, 0, (int) (navigationHeight + lineHeight));
        }
        lineView.getLayoutParams().height = (int) lineHeight;
        lineView.setBackgroundColor(lineColor);
        // With mismatched lengths, the adapter, the tabs and the selection are left as they were,
        // and only setSlide below still runs.
        if (titleItems.length == normalIconItems.length && titleItems.length == selectIconItems.length) {
            tabCount = titleItems.length;
            setupViewPager();
            // Clearing first lets build() run again without duplicating tab views or list entries.
            removeAllTabs();
            for (int i = 0; i < tabCount; i++) {
                addTab(i);
            }
            // Tab 0 is selected without smooth scrolling, so the first page shows at once.
            selectTab(0, false);
        }
        mViewPager.setSlide(canScroll);
    }

    private void addTab(int index) {
        View tabView = View.inflate(getContext(), R.layout.bottom_navigation_tab, null);
        // Width 0 with weight 1 shares the row equally, so four tabs each get a quarter.
        tabView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        // Tab 的 id 即其序号，onTabClick 据此切换
        tabView.setId(index);
        ImageView tabIcon = tabView.findViewById(R.id.tab_icon_iv);
        tabIcon.setScaleType(iconScaleType);
        tabIcon.getLayoutParams().width = iconSize;
        tabIcon.getLayoutParams().height = iconSize;
        TextView tabText = tabView.findViewById(R.id.tab_text_tv);
        tabText.setText(titleItems[index]);
        tabText.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
        ((LinearLayout.LayoutParams) tabText.getLayoutParams()).topMargin = (int) tabTextTop;
        // The badge views are stored without being changed here. Callers reach them by tab index
        // through hintPointList and msgPointList.
        View hintPoint = tabView.findViewById(R.id.red_point);
        TextView msgPoint = tabView.findViewById(R.id.msg_point_tv);
        msgPoint.setTextSize(TypedValue.COMPLEX_UNIT_PX, msgPointTextSize);
        tabView.setOnClickListener(this::onTabClick);
        tabList.add(tabView);
        tabIconList.add(tabIcon);
        tabTextList.add(tabText);
        hintPointList.add(hintPoint);
        msgPointList.add(msgPoint);
        navigationLayout.addView(tabView);
    }

    public void setupViewPager() {
        mViewPager.setAdapter(new ViewPagerAdapter(fragmentManager, fragmentList));
        // Keeps every other page alive, for example a limit of 4 with five fragments. The floor of
        // 1 matches ViewPager's own minimum for lists of one or two.
        mViewPager.setOffscreenPageLimit(Math.max(1, fragmentList.size() - 1));
    }

    public void removeAllTabs() {
        navigationLayout.removeAllViews();
        tabList.clear();
        tabIconList.clear();
        tabTextList.clear();
        hintPointList.clear();
        msgPointList.clear();
    }

    public void onTabClick(View view) {
        selectTab(view.getId(), false);
    }

    /** 切换到第 index 个 Tab：显示其 Fragment，选中的 Tab 用选中图标与颜色 */
    public void selectTab(int index, boolean smoothScroll) {
        // Out-of-range indexes are ignored, including any call made before build() has created
        // tabs.
        if (index < 0 || index >= tabList.size()) {
            return;
        }
        mViewPager.setCurrentItem(index, smoothScroll);
        // Every tab is repainted on each call, so the previous selection needs no separate reset.
        for (int i = 0; i < tabList.size(); i++) {
            boolean selected = i == index;
            // Indexes both icon arrays by tab position. This relies on build() having matched
            // their lengths to the titles, and on the arrays not being replaced afterwards with
            // shorter ones.
            tabIconList.get(i).setImageResource(selected ? selectIconItems[i] : normalIconItems[i]);
            tabTextList.get(i).setTextColor(selected ? selectTextColor : normalTextColor);
        }
    }

    public void setCurrentItem(int index) {
        selectTab(index, false);
    }

    public void switchTab(int index) {
        selectTab(index, false);
    }
}
