/*
 * Builds a dialog of five wheels (year, month, day, hour, minute) whose choices live in the
 * selected array, indexed in FIELDS order. The range of each wheel depends on the wheels above it.
 * When one wheel changes, refresh recomputes the min and max of every wheel below it from start,
 * end and the month length, clamps the choice and repositions the wheel. The updating flag keeps
 * those repositionings from re-entering the change listener. show must be called to seed the
 * selection; confirm formats it with the month shifted to 1-based and passes the text to the
 * listener.
 */
package com.lanvitix.echo.echo.views;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.lanvitix.echo.echo.R;
import com.lanvitix.echo.echo.views.wheelview.AbstractWheelAdapter;
import com.lanvitix.echo.echo.views.wheelview.WheelChangedListener;
import com.lanvitix.echo.echo.views.wheelview.WheelView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期时间选择对话框：年、月、日、时、分五个滚轮，只能选开始时间与结束时间之间的时刻，
 * 确定后以 "yyyy-MM-dd HH:mm"（不显示时分时为 "yyyy-MM-dd"）回调
 */
public class CustomDatePicker {

    public interface DateSelectListener {
        void onTimeSelected(String time);
    }

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE};
    /**
     * Entries line up by wheel index with FIELDS. The year's zeros are never used because refresh
     * always bounds the year by start and end, and the day's 31 is replaced by the real month
     * length.
     */
    private static final int[] LOWEST = {0, 0, 1, 0, 0};
    private static final int[] HIGHEST = {0, 11, 31, 23, 59};
    private static final String FORMAT = "yyyy-MM-dd HH:mm";
    /**
     * 循环滚动时每个滚轮把取值重复这么多遍，从中间一遍开始
     */
    private static final int LOOP = 100;

    private final DateSelectListener listener;
    private final Dialog dialog;
    private final int[] start, end;
    /**
     * Current value for each wheel: the month is 0-based as in Calendar, the other fields hold
     * their plain values.
     */
    private final int[] selected = new int[5];
    private final WheelView[] wheels = new WheelView[5];
    private final ValueAdapter[] adapters = new ValueAdapter[5];
    private boolean timeEnabled;
    private boolean scrollLoop;
    /**
     * True while refresh moves wheels, so the change listener ignores moves the code makes itself.
     */
    private boolean updating;

    /**
     * startTime、endTime 为 "yyyy-MM-dd HH:mm"，后面多出的秒被忽略
     */
    public CustomDatePicker(Context context, DateSelectListener listener, String startTime, String endTime) {
        this.listener = listener;
        // Parsed once per picker. A string that cannot be parsed becomes the current moment.
        start = parse(startTime);
        end = parse(endTime);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_date_picker, null, false);
        dialog.setContentView(view);
        int[] ids = {R.id.wv_year, R.id.wv_month, R.id.wv_day, R.id.wv_hour, R.id.wv_minute};
        for (int i = 0; i < 5; i++) {
            final int field = i;
            wheels[i] = view.findViewById(ids[i]);
            // Only the month adapter gets a display offset of 1, so the stored value 0 shows as
            // "01".
            adapters[i] = new ValueAdapter(context, i == 1 ? 1 : 0);
            wheels[i].addChangingListener(new WheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    if (!updating) {
                        // value folds a possibly looped index back to a real value. Only the
                        // wheels below this one are recomputed; changing the month, for example,
                        // re-bounds day, hour and minute.
                        selected[field] = adapters[field].value(newValue);
                        refresh(field + 1);
                    }
                }
            });
        }
        view.findViewById(R.id.tv_quxiao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.tv_queding).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selected[1] + 1 turns Calendar's 0-based month into the 1-based month of the
                // output.
                String time = String.format(Locale.CHINA, "%04d-%02d-%02d", selected[0], selected[1] + 1, selected[2]);
                if (timeEnabled) {
                    time += String.format(Locale.CHINA, " %02d:%02d", selected[3], selected[4]);
                }
                dialog.dismiss();
                CustomDatePicker.this.listener.onTimeSelected(time);
            }
        });
        // The hour and minute wheels start hidden, but refresh still bounds and clamps their
        // values.
        setTimeEnabled(false);
    }

    /**
     * 是否显示并选择时、分
     */
    public void setTimeEnabled(boolean enabled) {
        timeEnabled = enabled;
        wheels[3].setVisibility(enabled ? View.VISIBLE : View.GONE);
        wheels[4].setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * 滚轮滚到一端后是否接着从另一端开始
     */
    public void setScrollLoop(boolean loop) {
        scrollLoop = loop;
    }

    /**
     * 打开对话框，停在 time（超出范围时停在最近的可选时刻）
     */
    public void show(String time) {
        // Any value outside the allowed range is clamped by refresh(0). For example, a time
        // earlier than start opens at start.
        System.arraycopy(parse(time), 0, selected, 0, 5);
        refresh(0);
        dialog.show();
    }

    /**
     * 从第 from 个滚轮起，按开始、结束时间和所选的上级重算每个滚轮的可选范围，并把所选值限制在其中
     */
    private void refresh(int from) {
        updating = true;
        for (int f = from; f < 5; f++) {
            // A lower wheel is tied to a boundary only while every wheel above it equals that
            // boundary. For example, if start has month index 3 and day 10, choosing start's year
            // and month index 3 makes the day wheel begin at 10, while month index 4 lets it begin
            // at 1.
            boolean atStart = true, atEnd = true;
            for (int g = 0; g < f; g++) {
                atStart &= selected[g] == start[g];
                atEnd &= selected[g] == end[g];
            }
            // Because fields are processed in ascending order, the year and month used here have
            // already been clamped in this same pass.
            int highest = f == 2 ? daysOfMonth() : HIGHEST[f];
            // The year is always bounded by start and end; every other field falls back to its
            // natural lowest value unless it sits on a boundary.
            int min = f == 0 || atStart ? start[f] : LOWEST[f];
            int max = f == 0 || atEnd ? end[f] : highest;
            selected[f] = Math.max(min, Math.min(max, selected[f]));
            adapters[f].setRange(min, max, scrollLoop);
            // The adapter is set again so the wheel re-reads the item count after setRange.
            wheels[f].setViewAdapter(adapters[f]);
            wheels[f].setCurrentItem(adapters[f].index(selected[f]));
        }
        updating = false;
    }

    /**
     * clear followed by setting day 1 makes getActualMaximum reflect exactly the selected year and
     * month. For example, month index 1 gives 29 in a leap year and 28 otherwise.
     */
    private int daysOfMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(selected[0], selected[1], 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private static int[] parse(String time) {
        Calendar calendar = Calendar.getInstance();
        try {
            // Only the leading "yyyy-MM-dd HH:mm" part is parsed, so trailing seconds do not cause
            // a ParseException.
            calendar.setTime(new SimpleDateFormat(FORMAT, Locale.CHINA).parse(time));
        } catch (ParseException ignored) {
            // 无法解析时用当前时刻
        }
        int[] values = new int[5];
        for (int i = 0; i < 5; i++) {
            values[i] = calendar.get(FIELDS[i]);
        }
        return values;
    }

    /**
     * min..max 的整数，显示时加上 shown（月份从 0 起，显示从 1 起）；循环时重复 LOOP 遍
     */
    private static class ValueAdapter extends AbstractWheelAdapter {
        private final int shown;
        private int min, size, repeat = 1;

        ValueAdapter(Context context, int shown) {
            super(context);
            this.shown = shown;
        }

        /**
         * For example, min 3 and max 11 give size 9. With looping, repeat is 100, so the wheel has
         * 900 items.
         */
        void setRange(int min, int max, boolean loop) {
            this.min = min;
            size = max - min + 1;
            repeat = loop ? LOOP : 1;
        }

        int value(int index) {
            // The modulo maps every repeated copy onto the same value. With min 3 and size 9,
            // index 455 gives 455 % 9 = 5, so the value is 8.
            return min + index % size;
        }

        int index(int value) {
            // Positions the value in the middle copy. With repeat 100 and size 9 the offset is 50
            // * 9 = 450; without looping, 1 / 2 is 0, so the index is simply value - min.
            return repeat / 2 * size + value - min;
        }

        @Override
        public CharSequence getItemText(int index) {
            // Indexes outside the items return null rather than wrapping around.
            if (index < 0 || index >= getItemsCount()) {
                return null;
            }
            return String.format(Locale.CHINA, "%02d", value(index) + shown);
        }

        @Override
        public int getItemsCount() {
            return size * repeat;
        }
    }
}
