/*
 * Shows up to a given number of banner entries as swipeable pictures 160dp tall, with a row of
 * dots laid over the bottom centre. The pager's adapter builds one cropped ImageView per entry
 * when the pager asks for it and removes it when the pager drops it. A tap on a picture sends the
 * entry's redirect link through open(). The view listens to its own pager, so each page change
 * redraws the dots with the current page dark.
 */
package com.miridex.app.original.widget;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.miridex.app.R;
import com.miridex.app.WebshellActivity;
import com.miridex.app.push.PushManager;
import com.miridex.app.timelimit.bean.TimeLimitBanner;
import com.miridex.app.util.BundleParamKey;
import com.miridex.app.util.ImageLoaderUtil;

import java.util.List;

/**
 * Pages the banner's pictures, with a dot for each; a tap opens the entry's link (a hunshui://
 * link through PushManager, any other in the web shell). The optional "from" names the screen
 * that shows it.
 */
public class BannerView extends FrameLayout implements ViewPager.OnPageChangeListener {

    private final List<? extends TimeLimitBanner.Content> entries;
    private final LinearLayout dots;

    /**
     * Same as the four-argument constructor with no source screen given.
     */
    public BannerView(Context context, int count, List<? extends TimeLimitBanner.Content> entries) {
        this(context, count, entries, null);
    }

    public BannerView(Context context, int count, List<? extends TimeLimitBanner.Content> entries, String from) {
        super(context);
        // Only the first count entries are kept. With count 3 and 5 entries, positions 0 to 2 are
        // paged; with count 5 and 2 entries, both are paged. A negative count makes subList throw.
        this.entries = entries.subList(0, Math.min(count, entries.size()));
        ViewPager pager = new ViewPager(context);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return BannerView.this.entries.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so identity is the
                // right match.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                final TimeLimitBanner.Content entry = BannerView.this.entries.get(position);
                ImageLoaderUtil.updateImage(image, entry.url);
                image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        open(entry.redirect_url);
                    }
                });
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.setOnPageChangeListener(this);
        // 160dp is converted to pixels and truncated to an int: density 1.5 gives 240 and density
        // 2 gives 320.
        int height = (int) (160 * getResources().getDisplayMetrics().density);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, height));
        dots = new LinearLayout(context);
        addView(dots, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        // The dots are drawn once here with page 0 marked. With no entries the dot row stays
        // empty.
        onPageSelected(0);
    }

    /**
     * A null or empty link is ignored, so an entry without a redirect does nothing on tap.
     */
    private void open(String link) {
        if (TextUtils.isEmpty(link)) {
            return;
        }
        if (link.startsWith("hunshui://")) {
            PushManager.getInstance().executePushJump(getContext(), link);
        } else {
            Intent intent = new Intent(getContext(), WebshellActivity.class);
            intent.putExtra(BundleParamKey.URL, link);
            getContext().startActivity(intent);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The row is rebuilt from scratch on each page change, with one dot per entry rather than
        // an update of the old dots.
        dots.removeAllViews();
        int size = (int) (6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < entries.size(); i++) {
            ImageView dot = new ImageView(getContext());
            dot.setImageResource(i == position ? R.drawable.view_pager_dark_dot : R.drawable.view_pager_light_dot);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            // Each dot is 6dp square, with half a dot of margin on each side and a full dot above
            // and below. At density 2 that gives 12px dots, 6px side margins and 12px top and
            // bottom margins.
            params.setMargins(size / 2, size, size / 2, size);
            dots.addView(dot, params);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
