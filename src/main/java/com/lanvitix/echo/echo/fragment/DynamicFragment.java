package com.lanvitix.echo.echo.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvitix.echo.echo.R;
import com.lanvitix.echo.echo.dynamic.DynamicListFragment;
import com.lanvitix.echo.echo.adapter.TabFragmentAdapter;
import com.lanvitix.echo.echo.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Two tabs: the same-named DynamicFragment from the dynamic subpackage, then DynamicListFragment.
 */
public class DynamicFragment extends BaseFragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    public DynamicFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment DynamicFragment.
     */
    public static DynamicFragment newInstance(String param1, String param2) {
        DynamicFragment fragment = new DynamicFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_dynamic, container, false);
    }

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private List<String> titles;
    private TabFragmentAdapter pagerAdapter;
    private List<Fragment> fragments = new ArrayList<>();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabLayout = view.findViewById(R.id.tablayout);
        viewPager = view.findViewById(R.id.viewPager);
        // The view may be built again on this instance: the pages start anew like the titles.
        fragments.clear();
        // Fully qualified, because this class has the same simple name.
        fragments.add(com.lanvitix.echo.echo.dynamic.DynamicFragment.newInstance("", ""));
        fragments.add(DynamicListFragment.newInstance("", ""));
        titles = new ArrayList<>();
        titles.add(getResources().getString(R.string.dy_dongtai));
        // The second title is fixed text rather than a string resource. Its position must match
        // the second fragment.
        titles.add("Mark");
        pagerAdapter = new TabFragmentAdapter(titles, fragments, getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Linked after the adapter is set, so tabs come from its pages.
        tabLayout.setupWithViewPager(viewPager);

    }
}
