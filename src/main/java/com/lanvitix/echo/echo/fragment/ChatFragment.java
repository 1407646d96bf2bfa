/*
 * Builds a two-tab screen: a ViewPager holding a RecentContactsFragment and a FriendFragment, with
 * a TabLayout labelled from two string resources. onCreate reads the two optional string arguments
 * that newInstance packs, and onCreateView inflates the layout. onViewCreated then finds the tab
 * bar and pager, creates both pages and links them through a TabFragmentAdapter on the child
 * fragment manager. Selecting the second page posts a MessageEvent with the text "friend" on the
 * default EventBus, so subscribers elsewhere can react when that page comes into view.
 */
package com.lanvitix.echo.echo.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.nim.avchatkit.model.MessageEvent;
import com.netease.nim.uikit.business.recent.RecentContactsFragment;
import com.lanvitix.echo.echo.R;
import com.lanvitix.echo.echo.friend.FriendFragment;
import com.lanvitix.echo.echo.adapter.TabFragmentAdapter;
import com.lanvitix.echo.echo.base.BaseFragment;
import com.lanvitix.echo.echo.views.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ChatFragment extends BaseFragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    public ChatFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ChatFragment.
     */
    public static ChatFragment newInstance(String param1, String param2) {
        // Arguments go in a Bundle through setArguments rather than constructor fields, because
        // the framework rebuilds fragments with the empty constructor and hands the same arguments
        // back.
        ChatFragment fragment = new ChatFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is made with the plain constructor instead of
        // newInstance, and the two fields then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_chat, container, false);
    }

    private TabLayout tabLayout;
    private NoScrollViewPager viewPager;
    private TabFragmentAdapter pagerAdapter;
    private List<String> titles;
    /**
     * Filled in onViewCreated in tab order: index 0 is the recent contacts page and index 1 the
     * friends page, which the page listener relies on.
     */
    private List<Fragment> fragments = new ArrayList<>();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabLayout = view.findViewById(R.id.tablayout);
        viewPager = view.findViewById(R.id.viewPager);
        // The view may be built again on this same instance (back stack, detach/attach): start the pages anew.
        fragments.clear();
        RecentContactsFragment recentContactsFragment = new RecentContactsFragment();
        // The recent contacts page is given the container id R.id.messages_fragment before it is
        // handed to the adapter.
        recentContactsFragment.setContainerId(com.lanvitix.echo.echo.R.id.messages_fragment);
        fragments.add(recentContactsFragment);
        FriendFragment friendFragment = FriendFragment.newInstance("", "");
        fragments.add(friendFragment);
        titles = new ArrayList<>();
        titles.add(getResources().getString(R.string.xiaoxi));
        titles.add(getResources().getString(R.string.haoyou));
        // Titles and fragments are paired by index, so both lists must keep the same order and
        // length; the child fragment manager makes the pages children of this fragment.
        pagerAdapter = new TabFragmentAdapter(titles, fragments, getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setNoScroll(true);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.d("李明",""+position);
                // Position 1 is the FriendFragment, the second page added above.
                if(position==1){
                    EventBus.getDefault().post(new MessageEvent("friend"));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Called after the adapter is set, so the tabs are built from the pager's pages and follow
        // its selection.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
