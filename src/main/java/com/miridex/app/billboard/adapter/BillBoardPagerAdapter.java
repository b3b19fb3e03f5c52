/*
 * Serves a fixed list of banner views to a ViewPager and redraws a row of dot indicators inside
 * the given ViewGroup whenever a page is selected. Each page is the banner view itself, added to
 * and removed from the container by position. The selected page's dot is dark and the others are
 * light.
 */
package com.miridex.app.billboard.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.miridex.app.R;

import java.util.List;

public class BillBoardPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

	private ViewGroup billBoardViewPagerPageControl;
	private List<View> bannerViews;
	private Context context;
	
	public BillBoardPagerAdapter(Context context, List<View> bannerViews, ViewGroup billBoardViewPagerPageControl) {
		this.context = context;
		this.bannerViews = bannerViews;
		this.billBoardViewPagerPageControl = billBoardViewPagerPageControl;
		if (bannerViews != null && bannerViews.size() > 0) {
			// Draws the first set of dots with page 0 selected; with no banners, no dots are
			// drawn.
			onPageSelected(0);
		}
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(bannerViews.get(position));
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Returns the view itself as the page key, which isViewFromObject matches by identity.
		container.addView(bannerViews.get(position), 0);
		return bannerViews.get(position);
	}
	
	@Override
	public int getCount() {
		return bannerViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}
	
	@Override
	public void onPageSelected(int selectedIndex) {
		// The dots are rebuilt from scratch on each selection, one per banner.
		billBoardViewPagerPageControl.removeAllViews();
		// The system display density turns dp into pixels: at density 2.0 each dot is 10 by 10 px
		// with a 6 px margin on every side.
		float scale = Resources.getSystem().getDisplayMetrics().density;
		for (int k = 0; k < bannerViews.size(); k++) {
			ImageView point = new ImageView(context);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (5 * scale), (int) (5 * scale));
			layoutParams.setMargins((int) (3 * scale), (int) (3 * scale), (int) (3 * scale), (int) (3 * scale));
			point.setLayoutParams(layoutParams);
			if (k == selectedIndex) {
				point.setImageResource(R.drawable.view_pager_dark_dot);
			} else {
				point.setImageResource(R.drawable.view_pager_light_dot);
			}
			billBoardViewPagerPageControl.addView(point);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

}
