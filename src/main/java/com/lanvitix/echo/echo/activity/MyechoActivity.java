/*
 * Shows a two-tab pager whose pages are an EchoFragment and a MyEchoFragment, each labelled by a
 * string resource, and opens on the second tab. onCreate inflates the layout and registers the
 * activity with BaseApplication before initViews looks up views, so the lookups find the inflated
 * widgets. The back image closes the screen and the send image opens SendEchoActivity.
 */
package com.lanvitix.echo.echo.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.lanvitix.echo.echo.R;
import com.lanvitix.echo.echo.adapter.TabFragmentAdapter;
import com.lanvitix.echo.echo.base.BaseActivity;
import com.lanvitix.echo.echo.base.BaseApplication;
import com.lanvitix.echo.echo.morning.EchoFragment;
import com.lanvitix.echo.echo.morning.MyEchoFragment;

import java.util.ArrayList;
import java.util.List;

public class MyechoActivity extends BaseActivity implements View.OnClickListener {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ImageView sendImage, backImage;
    private TabFragmentAdapter pagerAdapter;
    private List<String> titles;
    /**
     * Filled only by initViews; a second call would append two more fragments to the same list.
     */
    private List<Fragment> fragments = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myecho);
        BaseApplication.instance.addActivity(this);

        initViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        sendImage = (ImageView) findViewById(R.id.img_send);
        backImage = (ImageView) findViewById(R.id.img_back);

        backImage.setOnClickListener(this);
        sendImage.setOnClickListener(this);

        fragments.add(EchoFragment.newInstance("", ""));
        fragments.add(MyEchoFragment.newInstance("", ""));

        // Titles are added in the same order as fragments, so index 0 goes with the EchoFragment
        // page and index 1 with the MyEchoFragment page.
        titles = new ArrayList<String>();
        titles.add(getResources().getString(R.string.woshenqingde));
        titles.add(getResources().getString(R.string.wofabude));
        pagerAdapter = new TabFragmentAdapter(titles, fragments, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Runs after setAdapter so the tabs are built from the pager's adapter.
        tabLayout.setupWithViewPager(viewPager);
        // Index 1 selects the MyEchoFragment page on open.
        viewPager.setCurrentItem(1);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            // Only img_back and img_send have this listener, so the default branch handles the
            // send image.
            default:
                openActivity(SendEchoActivity.class);
                break;
        }
    }
}
