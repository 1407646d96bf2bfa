/* Stand-in for the banner library (not served by the registry); written for this project from its callers. */
package com.youth.banner;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through images, one ImageView each filled by the ImageLoader, with an "n/total" indicator;
 * a tap on a page calls the OnBannerListener with its position; with autoplay on it turns a page every 3 s.
 */
public class Banner extends FrameLayout {
    private static final long DELAY = 3000;

    private final ViewPager pager;
    private final TextView indicator;
    private final List<Object> images = new ArrayList<>();
    private ImageLoader imageLoader;
    private OnBannerListener listener;
    private boolean autoPlay = true;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            if (images.size() > 1) {
                // The page after the last jumps straight back to page 0 across every page, unlike
                // the library, which wraps round without that backward jump.
                pager.setCurrentItem((pager.getCurrentItem() + 1) % images.size());
                postDelayed(this, DELAY);
            }
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new TextView(context);
        indicator.setTextColor(Color.WHITE);
        indicator.setShadowLayer(2, 0, 0, Color.BLACK);
        addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, BannerConfig.gravityOf(0)));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
    }

    public Banner setImages(List<?> list) {
        images.clear();
        images.addAll(list);
        return this;
    }

    public Banner setImageLoader(ImageLoader loader) {
        imageLoader = loader;
        return this;
    }

    public Banner isAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        this.listener = listener;
        return this;
    }

    public Banner setIndicatorGravity(int gravity) {
        ((LayoutParams) indicator.getLayoutParams()).gravity = BannerConfig.gravityOf(gravity);
        return this;
    }

    public Banner start() {
        removeCallbacks(turn);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                ImageView image = new ImageView(getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                if (imageLoader != null) imageLoader.displayImage(getContext(), images.get(position), image);
                image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) listener.OnBannerClick(position);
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
        // The indicator is always the "n/total" text, unlike the library, whose default indicator
        // is a row of circles.
        showIndicator(0);
        // Autoplay keeps turning while a page is held, unlike the library, which pauses on touch.
        if (autoPlay) postDelayed(turn, DELAY);
        return this;
    }

    private void showIndicator(int position) {
        indicator.setText(images.isEmpty() ? "" : (position + 1) + "/" + images.size());
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(turn);
        super.onDetachedFromWindow();
    }
}
