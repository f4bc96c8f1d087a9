package com.fd.selfieintruder.thirdeye.pager;

import android.view.*;

import androidx.viewpager.widget.PagerAdapter;

import java.util.function.IntFunction;

public class PagesAdapter extends PagerAdapter {
    private final int count;
    private final IntFunction<View> page;

    public PagesAdapter(int count, IntFunction<View> page) {
        this.count = count;
        this.page = page;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = page.apply(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
