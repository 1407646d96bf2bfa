/*
 * Shows a paged, pull-to-refresh list of EchoBean items fetched from ApiUrls.meetingListUrl, with
 * a filter dialog and buttons that open other activities. Each load goes through loadEchoes, which
 * reads the shared fields page, typeFilter and dateFilter and posts them with the user id and
 * location. It then replaces or extends the echoes list that the EchoItemAdapter displays.
 * Pull-down, resume, the filter dialog's buttons and some EventBus messages reset page to 1 before
 * loading, and only pull-up raises it. The fragment stays registered on the default EventBus from
 * onCreate to onDestroy.
 */
package com.lanvitix.echo.echo.fragment;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.netease.nim.avchatkit.model.MessageEvent;
import com.lanvitix.echo.echo.R;
import com.lanvitix.echo.echo.activity.MyechoActivity;
import com.lanvitix.echo.echo.activity.SendEchoActivity;
import com.lanvitix.echo.echo.adapter.EchoItemAdapter;
import com.lanvitix.echo.echo.adapter.MyGridViewAdapter;
import com.lanvitix.echo.echo.adapter.MyGridViewDayAdapter;
import com.lanvitix.echo.echo.base.ApiUrls;
import com.lanvitix.echo.echo.base.BaseApplication;
import com.lanvitix.echo.echo.base.BaseFragment;
import com.lanvitix.echo.echo.bean.Condition;
import com.lanvitix.echo.echo.bean.Days;
import com.lanvitix.echo.echo.bean.EchoBean;
import com.lanvitix.echo.echo.bean.LocalData;
import com.lanvitix.echo.echo.utils.CustomToast;
import com.lanvitix.echo.echo.utils.HttpUtils;
import com.lanvitix.echo.echo.views.MyGridView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EchoFragment extends BaseFragment implements View.OnClickListener {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    public EchoFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment EchoFragment.
     */
    public static EchoFragment newInstance(String param1, String param2) {
        EchoFragment fragment = new EchoFragment();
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
        // Registering here and unregistering in onDestroy keeps the subscription for the
        // fragment's whole life, not only while its view exists.
        EventBus.getDefault().register(EchoFragment.this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_echo, container, false);
        // initViews runs before the view is returned, so listView and the other view fields are
        // set before onResume first loads data.
        initViews(view);
        return view;
    }

    private PullToRefreshListView listView;
    private EchoItemAdapter adapter;
    private TextView myEchoText;
    private TextView filterText;
    private ImageView sendImage;
    private ImageView readImage;
    /**
     * 1-based page number sent with each request; pull-up raises it before loading, and a failed
     * or refused load lowers it back.
     */
    private int page = 1;

    private void initViews(View view) {
        listView = view.findViewById(R.id.list_view);
        // Mode BOTH turns on both pull-down and pull-up, which the two callbacks below handle.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setEmptyView(LayoutInflater.from(getActivity()).inflate(R.layout.view_no_data, null));
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        // The adapter holds the same echoes list that loadEchoes clears and fills, so each change
        // is followed by notifyDataSetChanged.
        adapter = new EchoItemAdapter(echoes, getActivity());
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                loadEchoes();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Example: with pages 1 and 2 shown, page becomes 3, and the third block of 10
                // items is requested and appended.
                page++;
                loadEchoes();
            }
        });
        myEchoText = view.findViewById(R.id.tv_myecho);
        myEchoText.setOnClickListener(this);
        filterText = view.findViewById(R.id.tv_shaixuan);
        sendImage = view.findViewById(R.id.img_send);
        readImage = view.findViewById(R.id.img_read);
        filterText.setOnClickListener(this);
        sendImage.setOnClickListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Backing list for the adapter; loadEchoes only clears it and adds to it, so the adapter built
     * with it sees each change.
     */
    private List<EchoBean> echoes = new ArrayList<>();

    private void loadEchoes() {
        // The filters are sent as they stand, empty strings included, together with a fixed page
        // size of 10.
        Map<String, String> paras = new HashMap<>();
        paras.put("type", typeFilter);
        paras.put("date", dateFilter);
        paras.put("blackUserId", BaseApplication.userId);
        // Longitude is sent as xAxis and latitude as yAxis, as meetings store them.
        paras.put("xAxis", BaseApplication.longitude+"");
        paras.put("yAxis", BaseApplication.latitude+"");
        paras.put("page", page + "");
        paras.put("pagesize", "10");
        HttpUtils.doPostMain(getActivity(), ApiUrls.meetingListUrl, paras, new HttpUtils.OkCallBack() {
            @Override
            public void onSuccess(String response) {
                if (!TextUtils.isEmpty(response)) {
                    // The body is JSON with Data, Status and Msg fields; only a Status of "y" is
                    // handled as success, and Data is then parsed as an array of EchoBean.
                    String data = JSON.parseObject(response).getString("Data");
                    String status = JSON.parseObject(response).getString("Status");
                    String msg = JSON.parseObject(response).getString("Msg");
                    if ("y".equals(status)) {
                        List<EchoBean> list = JSON.parseArray(data, EchoBean.class);
                        // Page 1 replaces the list, as after pull-down, resume or a new filter,
                        // while later pages append to it.
                        if (page == 1) {
                            echoes.clear();
                            echoes.addAll(list);
                            adapter.notifyDataSetChanged();
                        } else {
                            echoes.addAll(list);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // A refused pull-up takes its page back, so the next pull asks for it again.
                        if (page > 1) {
                            page--;
                        }
                        CustomToast.showToast(msg);
                    }
                    // The refresh indicator is ended 1000 ms later, after both the success and the
                    // refused case.
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.onRefreshComplete();
                        }
                    }, 1000);
                }
            }

            @Override
            public void onFailure(IOException e) {
                // Only a pull-up loads a page above 1; a failed one takes its page back.
                if (page > 1) {
                    page--;
                }
                // On failure the refresh ends at once rather than after a delay.
                listView.onRefreshComplete();
                CustomToast.showToast(getString(R.string.wangluoshibai));
            }
        });
    }

    /**
     * Chosen day as year-month-day with zero-padded month and day, or empty when no day is chosen.
     */
    private String dateFilter = "";
    /**
     * Comma-separated condition ids such as "2,5", or empty for no type filter.
     */
    private String typeFilter = "";
    /**
     * 1-based index of the chosen day in the seven-day list, so 0 means none; choosing the third
     * day stores 3, and the next dialog marks list index 2.
     */
    private int selectedDay = 0;

    private void showFilterDialog() {
        View dialogView = LayoutInflater.from(getActivity())
                .inflate(R.layout.pop_echo_shaixuan, null, false);
        // Rebuilt at each opening, so the seven days always start from the current date.
        final List<Days> list = getRecentDays(7);
        if (selectedDay != 0) {
            // Marks the remembered day so the dialog opens with the previous choice.
            list.get(selectedDay - 1).setSelect(true);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);
        final AlertDialog dialog = builder.show();
        final List<Condition> conditions = LocalData.GetConditions(LocalData.Zhuti);
        // Marks each condition whose id appears among the comma-separated ids in typeFilter; with
        // "2,5", conditions 2 and 5 start selected.
        if (!TextUtils.isEmpty(typeFilter)) {
            String[] typeList=typeFilter .split(",");
            for (Condition c: conditions ) {
                for ( String t: typeList){
                    if(t.equals(""+c.getId())){
                        c.setSelect(true);
                    }
                }
            }
        }
        final MyGridView gridView = (MyGridView) dialogView.findViewById(R.id.myGridView);
        MyGridView gv_day = (MyGridView) dialogView.findViewById(R.id.gv_day);
        TextView tv_queding = (TextView) dialogView.findViewById(R.id.tv_queding);
        final TextView tv_quxiao = (TextView) dialogView.findViewById(R.id.tv_quxiao);
        TextView tv_all = (TextView) dialogView.findViewById(R.id.tv_all);
        // Clears every filter and the remembered day, then reloads from page 1 and closes the
        // dialog.
        tv_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typeFilter="";
                dateFilter="";
                selectedDay=0;
                page = 1;
                loadEchoes();
                dialog.dismiss();
            }
        });
        final TextView tv_month = (TextView) dialogView.findViewById(R.id.tv_month);
        // The month label starts at the first day, today, and follows later day choices.
        tv_month.setText(list.get(0).getMonth());
        final MyGridViewDayAdapter dayAdapter = new MyGridViewDayAdapter(list, getActivity());
        final MyGridViewAdapter adapter = new MyGridViewAdapter(conditions, getActivity());
        gv_day.setAdapter(dayAdapter);
        // Single choice: every day is unmarked before the tapped one is marked.
        gv_day.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setSelect(false);
                }
                list.get(position).setSelect(true);
                tv_month.setText(list.get(position).getMonth());
                Log.d("王伟===", list.get(position).getYear() + "-" + list.get(position).getMonth() + "-" + list.get(position).getDay());
                dayAdapter.notifyDataSetChanged();
            }
        });
        gridView.setAdapter(adapter);
        // Multiple choice: a tap flips the tapped condition's mark.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (conditions.get(i).isSelect()) {
                    conditions.get(i).setSelect(false);
                } else {
                    conditions.get(i).setSelect(true);
                }
                adapter.notifyDataSetChanged();
            }
        });
        tv_quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // Confirm rebuilds typeFilter from the marked conditions, takes the marked day for
        // dateFilter and selectedDay, then reloads page 1. When no day is marked, dateFilter and
        // selectedDay keep their earlier values.
        tv_queding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                typeFilter = "";
                for (Condition con : conditions) {
                    if (con.isSelect()) {
                        // Each id is followed by a comma, so ids 2 and 5 give "2,5," before the
                        // trim below turns it into "2,5".
                        typeFilter +=  con.getId() + ",";
                    }
                }
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).isSelect()) {
                        dateFilter = list.get(i).getYear() + "-" + list.get(i).getMonth() + "-" + list.get(i).getDay();
                        selectedDay = i + 1;
                    }
                }
                if (typeFilter.length() > 0) {
                    typeFilter = typeFilter.substring(0, typeFilter.length() - 1);
                }
                Log.d("李明", typeFilter);
                page = 1;
                loadEchoes();
                dialog.dismiss();
            }
        });
    }

    /**
     * Returns dayNum entries starting at today, one for each following day; dayNum 0 gives an
     * empty list. Each entry holds the zero-padded year, month and day strings split from a
     * yyyy-MM-dd format.
     */
    public static List<Days> getRecentDays(int dayNum) {
        List<Days> daysList = new ArrayList<>();
        for (int i = 0; i < dayNum; i++) {//循环获取dayNum天的时间
            // A fresh Calendar on each pass starts from the current time, so day i is today plus i
            // rather than a running total.
            Calendar calendar = Calendar.getInstance();
            // Calendar is lenient by default, so a day of year past the year's end rolls into the
            // next year, and the month and year change with it.
            calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) + i);//每次加一天
            Date date = calendar.getTime();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String[] split = simpleDateFormat.format(date).split("-");
            Days days = new Days();
            days.setYear(split[0]);
            days.setMonth(split[1]);
            days.setDay(split[2]);
            daysList.add(days);
        }
        return daysList;
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the ids of the three views given this listener in initViews; any other id
        // is ignored.
        switch (view.getId()) {
            case R.id.img_send:
                openActivity(SendEchoActivity.class);
                break;
            case R.id.tv_myecho:
                openActivity(MyechoActivity.class);
                break;
            case R.id.tv_shaixuan:
                showFilterDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the first page with the current filters on every resume.
        page = 1;
        loadEchoes();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Must stay paired with the register call in onCreate; without it the bus keeps a
        // reference to the destroyed fragment.
        EventBus.getDefault().unregister(EchoFragment.this);
    }

    /**
     * Runs on the main thread because it changes views. The message must not be null. "delecho"
     * and "dingwei" reload; "weidu" shows readImage only when unreadMeetingCount is above 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event) {
        if (event.getMessage().equals("delecho")) {
            page = 1;
            loadEchoes();
        } else if (event.getMessage().equals("weidu")) {
            if (BaseApplication.unreadMeetingCount > 0) {
                readImage.setVisibility(View.VISIBLE);
            } else {
                readImage.setVisibility(View.GONE);
            }
        }else if (event.getMessage().equals("dingwei")){
            page = 1;
            loadEchoes();
        }
    }
}
