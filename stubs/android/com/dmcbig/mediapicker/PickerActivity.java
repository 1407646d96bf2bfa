/* Stand-in for the media picker library (not served by the registry); written for this project from its callers. */
package com.dmcbig.mediapicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dmcbig.mediapicker.entity.Media;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Lists the pictures (and, with select_mode 101, the videos) in the shared DCIM, Pictures and Movies folders;
 * a tap selects or unselects a file, within max_select_count files of at most max_select_size bytes;
 * "Done" returns them as "select_result" with result code 19901026.
 */
public class PickerActivity extends Activity {
    public static final int RESULT_CODE = 19901026;
    public static final int PICKER_IMAGE = 100;
    public static final int PICKER_IMAGE_VIDEO = 101;

    private final ArrayList<Media> all = new ArrayList<>();
    private final ArrayList<Media> selected = new ArrayList<>();
    private ListView listView;
    private Button done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int mode = getIntent().getIntExtra("select_mode", PICKER_IMAGE_VIDEO);
        final int maxCount = getIntent().getIntExtra("max_select_count", 1);
        long maxSize = getIntent().getLongExtra("max_select_size", Long.MAX_VALUE);
        for (String dir : new String[]{Environment.DIRECTORY_DCIM, Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_MOVIES}) {
            // Only files lying directly in these three shared folders are listed, so pictures kept
            // in any subfolder, such as one inside DCIM, are skipped. The library instead queries
            // MediaStore, which covers every indexed folder and gives each item's type, where this
            // stub goes by the file extension.
            File[] files = Environment.getExternalStoragePublicDirectory(dir).listFiles();
            if (files == null) continue;
            for (File file : files) {
                int type = typeOf(file.getName());
                if (type == 0 || file.length() > maxSize || (type == Media.TYPE_VIDEO && mode == PICKER_IMAGE)) continue;
                all.add(new Media(file.getPath(), type));
            }
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        done = new Button(this);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CODE, new Intent().putParcelableArrayListExtra("select_result", selected));
                finish();
            }
        });
        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        ArrayList<String> names = new ArrayList<>();
        for (Media media : all) names.add(new File(media.path).getName());
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Media media = all.get(position);
                if (selected.remove(media) || selected.size() >= maxCount) {
                    listView.setItemChecked(position, selected.contains(media));
                } else {
                    selected.add(media);
                }
                showCount(maxCount);
            }
        });
        root.addView(done);
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        showCount(maxCount);
    }

    private void showCount(int maxCount) {
        done.setText("Done (" + selected.size() + "/" + maxCount + ")");
    }

    private static int typeOf(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        if (lower.matches(".*\\.(jpe?g|png|gif|webp|bmp)")) return Media.TYPE_IMAGE;
        if (lower.matches(".*\\.(mp4|3gp|mkv|webm)")) return Media.TYPE_VIDEO;
        return 0;
    }
}
