/*
 * Shows a swipeable, zoomable gallery of images whose locations arrive in the launching intent's
 * "pic_paths" list, starting at the "index" extra (0 when absent). The inner adapter builds one
 * PhotoView per page, loads it with Glide, and removes it again when the pager discards the page.
 * Each time a page becomes primary the position label is rewritten, and tapping an image ends the
 * activity after its transition.
 */
package com.lanvitix.echo.echo.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanvitix.echo.echo.R;
import com.lanvitix.echo.echo.base.BaseActivity;
import com.lanvitix.echo.echo.base.BaseApplication;
import com.lanvitix.echo.echo.views.MyViewPager;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class NetImageTouchActivity extends BaseActivity {
    private MyViewPager photoPager;
    private TextView positionText;
    private ArrayList<String> imagePaths;
    private int currentIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_touch);
        BaseApplication.instance.addActivity(this);

        positionText = (TextView) findViewById(R.id.position);
        // May be null when the extra is missing; the adapter then reports zero pages.
        imagePaths = getIntent().getStringArrayListExtra("pic_paths");
        currentIndex = getIntent().getIntExtra("index", 0);
        photoPager = (MyViewPager) findViewById(R.id.photo);
        ImagePagerAdapter adapter = new ImagePagerAdapter(imagePaths);
        photoPager.setAdapter(adapter);
        photoPager.setCurrentItem(currentIndex);
    }

    class ImagePagerAdapter extends PagerAdapter {
        private ArrayList<String> paths;

        public ImagePagerAdapter(ArrayList<String> paths) {
            super();
            this.paths = paths;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the pager shows no pages instead of failing.
            return paths == null ? 0 : paths.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPhotoView(container, position);
        }

        /**
         * Called for the visible page, so the label tracks swipes: position 2 of five paths reads
         * "3/5".
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            if (paths != null)
                positionText.setText((position + 1) + "/" + paths.size());
        }

        public PhotoView createPhotoView(ViewGroup container, int position) {
            // Built fresh for each page and added to the container here, because the pager expects
            // instantiateItem to attach the view it returns.
            PhotoView photoView = new PhotoView(NetImageTouchActivity.this);
            photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            container.addView(photoView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    finishAfterTransition();
                }
            });
            // TextUtils.isEmpty covers both null and empty entries; such a page stays a blank
            // PhotoView rather than asking Glide to load nothing.
            if (!TextUtils.isEmpty(paths.get(position))){
                Glide.with(NetImageTouchActivity.this).load(paths.get(position)).into(photoView);
            }
            return photoView;
        }
    }
}
