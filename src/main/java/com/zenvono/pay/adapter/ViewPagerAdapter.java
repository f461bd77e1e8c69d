/*
 * Serves pages from a list of views that are already built. instantiateItem adds the view at a
 * position to the container and returns it as the page key; destroyItem removes it, and
 * isViewFromObject matches by identity.
 */
package com.zenvono.pay.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 以视图列表为页面的 PagerAdapter，页面可在构造后加入同一列表
 */
public class ViewPagerAdapter extends PagerAdapter {
    private List<View> pages;
    private String[] titles;

    public ViewPagerAdapter(List<View> pages, String[] titles) {
        this.pages = pages;
        // titles needs at least as many entries as pages, because getPageTitle indexes it
        // directly.
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = pages.get(position);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
