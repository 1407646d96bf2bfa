/*
 * Drives EditorActivity through its pickers, questions, text limit and photo list, then reads the
 * saved profile back from /User/GetUserInfo. open clicks an editor view, keeps the started intent
 * in started and runs that screen. back hands the screen's result to the editor with that same
 * intent, so each open must be followed by its back before the next open. finishPicker and
 * pickRows are the two ways of closing a picker. The photo helpers turn taps and drags into raw
 * MotionEvents on the rv_img RecyclerView.
 */
package com.lanvitix.echo.echo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dmcbig.mediapicker.PickerActivity;
import com.dmcbig.mediapicker.entity.Media;
import com.lanvitix.echo.echo.Accounts;
import com.lanvitix.echo.echo.Backend;
import com.lanvitix.echo.echo.R;
import com.lanvitix.echo.echo.base.BaseApplication;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile editor and the pickers it opens, against the replacement backend. */
@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {
    /**
     * A fresh folder per test for the image files that pick writes; JUnit deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Every screen built by start, destroyed in close after the test.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private String userId;
    private EditorActivity editor;
    /**
     * The intent captured by the latest open; back passes it to receiveResult as the request being
     * answered.
     */
    private Intent started;

    @Before
    public void signIn() throws Exception {
        Backend.server();
        userId = Accounts.signIn().getString("UserId");
    }

    @After
    public void close() {
        for (ActivityController<?> c : controllers) c.destroy();
    }

    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(c);
        return c.get();
    }

    private void openEditor() {
        editor = start(EditorActivity.class, new Intent());
        // The editor is ready once tv_sex has text from the loaded profile; the extra 100 ms idle
        // lets posted main-thread work run before views are read or touched.
        Backend.await(() -> text(R.id.tv_sex).length() > 0);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    private String text(int id) {
        return ((TextView) editor.findViewById(id)).getText().toString();
    }

    /** Clicks a view of the editor and runs the screen that it opens. */
    private <T extends Activity> T open(int id, Class<T> cls) {
        editor.findViewById(id).performClick();
        started = shadowOf(editor).getNextStartedActivity();
        // Fails early when the click started a different screen than expected.
        assertEquals(cls.getName(), started.getComponent().getClassName());
        return start(cls, started);
    }

    /** Hands the screen's result back to the editor. */
    private void back(Activity screen) {
        shadowOf(editor).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** A wheel picker: Finish once its lists have arrived. */
    private void finishPicker(Activity picker) {
        // tv_finish is clicked again on every check until the picker sets RESULT_OK, since a click
        // before its lists arrive does not finish it.
        Backend.await(() -> {
            picker.findViewById(R.id.tv_finish).performClick();
            return shadowOf(picker).getResultCode() == Activity.RESULT_OK;
        });
        back(picker);
    }

    /** A list picker: tap the rows, then Back. */
    private void pickRows(Activity picker, int... rows) {
        RecyclerView list = picker.findViewById(R.id.rv_list);
        Backend.await(() -> list.getAdapter() != null);
        // Rows are tapped in the order given, idling first so each row's view holder is bound;
        // with no rows, Back is pressed as soon as the adapter exists.
        for (int row : rows) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            list.findViewHolderForAdapterPosition(row).itemView.performClick();
        }
        // In a list picker, img_back is what returns the selection to the editor.
        picker.findViewById(R.id.img_back).performClick();
        back(picker);
    }

    private JSONObject profile() throws Exception {
        // The profile as stored, asked for with userId as both the user and the current viewer.
        return Accounts.post("/User/GetUserInfo", Map.of("userId", userId, "currentUserId", userId), null)
                .getJSONArray("Data").getJSONObject(0);
    }

    private void save() {
        editor.findViewById(R.id.tv_baocun).performClick();
        // Saving is over once the editor finishes itself.
        Backend.await(editor::isFinishing);
    }

    @Test
    public void picksJobPlacesTagsAndHobbiesAndSavesThemWithTheTexts() throws Exception {
        openEditor();
        // None of the wheels are moved, so the job comes back as 学生 and both places come back as
        // 北京市东城区.
        finishPicker(open(R.id.rl_zhiye, SelectionContackActivity.class));
        assertEquals("学生", text(R.id.tv_zhiye));
        finishPicker(open(R.id.rl_jiaxiang, SelectAddressActivity.class));
        assertEquals("北京市东城区", text(R.id.tv_jiaxiang));
        finishPicker(open(R.id.rl_diqu, SelectAddressActivity.class));
        assertEquals("北京市东城区", text(R.id.tv_diqu));
        pickRows(open(R.id.ll_biaoqian, BiaoQianActivity.class), 0, 1);
        // Rows 0 and 1 of BiaoQianActivity become two children of fg_group; row 1 of
        // XingQuActivity becomes one child of fg_groupxingqu.
        assertEquals(2, ((ViewGroup) editor.findViewById(R.id.fg_group)).getChildCount());
        pickRows(open(R.id.ll_xingqu, XingQuActivity.class), 1);
        assertEquals(1, ((ViewGroup) editor.findViewById(R.id.fg_groupxingqu)).getChildCount());
        ((EditText) editor.findViewById(R.id.et_qianming)).setText("今天很好");
        ((EditText) editor.findViewById(R.id.et_content)).setText("喜欢走路");
        // tv_count shows what remains of 500 characters: 喜欢走路 has 4, and 500 − 4 = 496.
        assertEquals("496", text(R.id.tv_count));

        save();
        JSONObject saved = profile();
        assertEquals("学生", saved.getString("Job"));
        assertEquals("北京市东城区", saved.getString("Province") + saved.getString("City"));
        assertEquals("北京市东城区", saved.getString("ActivityProvince") + saved.getString("ActivityCity"));
        // Tags are saved comma-joined in the order of the rows picked.
        assertEquals("阳光开朗,文艺青年", saved.getString("TagList"));
        assertEquals("摄影", saved.getString("HobbieList"));
        assertEquals("今天很好", saved.getString("Signature"));
        assertEquals("喜欢走路", saved.getString("AboutMe"));
    }

    @Test
    public void savingWithNothingChangedKeepsTheProfile() throws Exception {
        // Seeded on the server with no activity place, so tv_diqu shows the xuanzediqu placeholder
        // and ActivityProvince stays empty after saving.
        Accounts.post("/User/UserInfoSave", Map.of("userId", userId, "province", "上海市", "city", "徐汇区",
                "job", "学生", "tags", "阳光开朗", "hobbies", "旅行"), null);
        openEditor();
        assertEquals("上海市徐汇区", text(R.id.tv_jiaxiang));
        assertEquals(editor.getString(R.string.xuanzediqu), text(R.id.tv_diqu));

        save();
        JSONObject saved = profile();
        assertEquals("上海市徐汇区", saved.getString("Province") + saved.getString("City"));
        assertEquals("", saved.getString("ActivityProvince"));
        assertEquals("学生", saved.getString("Job"));
        assertEquals("阳光开朗", saved.getString("TagList"));
        assertEquals("旅行", saved.getString("HobbieList"));
    }

    @Test
    public void choosingNoTagClearsTheTags() throws Exception {
        Accounts.post("/User/UserInfoSave", Map.of("userId", userId, "tags", "阳光开朗"), null);
        openEditor();
        assertEquals(1, ((ViewGroup) editor.findViewById(R.id.fg_group)).getChildCount());
        // Row 0 is 阳光开朗 (the first test saves it from row 0), already chosen here, so tapping it
        // removes the only tag; fg_group becomes INVISIBLE and TagList is saved empty.
        pickRows(open(R.id.ll_biaoqian, BiaoQianActivity.class), 0);
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.fg_group).getVisibility());

        save();
        assertEquals("", profile().getString("TagList"));
    }

    @Test
    public void tagsChosenBeforeStayWhenTheTagListFailsOrComesEmpty() throws Exception {
        Accounts.post("/User/UserInfoSave", Map.of("userId", userId, "tags", "阳光开朗"), null);
        openEditor();
        // getTagListUrl is pointed at Backend.NO_NETWORK and the picker is closed with no taps;
        // the editor keeps its one tag and shows the wangluoshibai toast.
        Backend.point(Backend.NO_NETWORK, "getTagListUrl");
        pickRows(open(R.id.ll_biaoqian, BiaoQianActivity.class));
        assertEquals(editor.getString(R.string.wangluoshibai), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((ViewGroup) editor.findViewById(R.id.fg_group)).getChildCount());

        // a tag list that the server answers with no tags
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Port 0 lets the system choose a free port, read back through getAddress; the handler
        // answers Status y with an empty Data array.
        empty.createContext("/none", exchange -> {
            byte[] body = "{\"Status\":\"y\",\"Msg\":\"\",\"Data\":[]}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        empty.start();
        try {
            Backend.point("http://127.0.0.1:" + empty.getAddress().getPort(), "getTagListUrl");
            pickRows(open(R.id.ll_biaoqian, BiaoQianActivity.class));
        } finally {
            // stop(0) runs in finally, so the server is shut down at once even when the picker
            // step fails.
            empty.stop(0);
        }
        // Neither the failed nor the empty tag list dropped the tag chosen before, so 阳光开朗 is
        // still saved.
        save();
        assertEquals("阳光开朗", profile().getString("TagList"));
    }

    @Test
    public void answersAQuestionAndDeletesIt() throws Exception {
        openEditor();
        QuestionActivity questions = open(R.id.tv_question, QuestionActivity.class);
        RecyclerView list = questions.findViewById(R.id.rv_list);
        Backend.await(() -> list.getAdapter() != null);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Row 0 opens an answer dialog; its root view is reached through et_content so that
        // tv_queding is found in the same view tree.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.et_content).getRootView();
        dialog.findViewById(R.id.tv_queding).performClick();
        // An empty answer is refused with the shuruhuida toast; with text, the question screen
        // finishes and back passes its result to the editor.
        assertEquals(questions.getString(R.string.shuruhuida), ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.et_content)).setText("在家看书");
        dialog.findViewById(R.id.tv_queding).performClick();
        Backend.await(questions::isFinishing);
        back(questions);

        ListView answers = editor.findViewById(R.id.list_view);
        // The answer list fills and becomes VISIBLE asynchronously after the result arrives, so
        // both conditions are awaited.
        Backend.await(() -> answers.getAdapter().getCount() == 1 && answers.getVisibility() == View.VISIBLE);
        View row = answers.getAdapter().getView(0, null, answers);
        assertEquals("在家看书", ((TextView) row.findViewById(R.id.tv_answer)).getText().toString());

        // Clicking the answer and confirming the AlertDialog deletes it: the list goes GONE and
        // /User/MyQuestion returns nothing.
        answers.performItemClick(row, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.await(() -> answers.getVisibility() == View.GONE);
        assertEquals(0, Accounts.post("/User/MyQuestion", Map.of("userId", userId), null).getJSONArray("Data").size());
    }

    // ---------------------------------------------------------------- photos

    private RecyclerView photos() {
        return editor.findViewById(R.id.rv_img);
    }

    private void touch(int action, long down, float x, float y) {
        // down is the start time shared by every event of one gesture; each event's own time is
        // now.
        photos().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    private View tile(int position) {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Idles 100 ms so pending layout has run; findViewByPosition gives null for a position not
        // laid out.
        return photos().getLayoutManager().findViewByPosition(position);
    }

    private void tap(int position) {
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS); // not a double tap
        View tile = tile(position);
        long down = SystemClock.uptimeMillis();
        // A tap is a down and an up with the same down time, 5 px inside the tile's top-left
        // corner.
        touch(MotionEvent.ACTION_DOWN, down, tile.getLeft() + 5, tile.getTop() + 5);
        touch(MotionEvent.ACTION_UP, down, tile.getLeft() + 5, tile.getTop() + 5);
    }

    /** Taps "+" and picks a new image file. */
    private void upload(String name) throws Exception {
        int count = photos().getAdapter().getItemCount();
        pick(name);
        // The last item is the + tile, so a finished upload shows as the 上传成功 toast together with
        // one more item. The toast is then reset so the next upload cannot match this one's toast.
        Backend.await(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()) && photos().getAdapter().getItemCount() == count + 1);
        ShadowToast.reset();
    }

    private void pick(String name) throws Exception {
        // Taps the last tile, the +, and answers the PickerActivity it starts with one image
        // written to the temporary folder, whose bytes are its own name.
        tap(photos().getAdapter().getItemCount() - 1);
        Intent picker = shadowOf(editor).getNextStartedActivity();
        assertEquals(PickerActivity.class.getName(), picker.getComponent().getClassName());
        File file = folder.newFile(name);
        Files.write(file.toPath(), name.getBytes());
        ArrayList<Media> picked = new ArrayList<>();
        picked.add(new Media(file.getPath(), Media.TYPE_IMAGE));
        shadowOf(editor).receiveResult(picker, 19901026, new Intent().putParcelableArrayListExtra("select_result", picked));
    }

    private JSONArray serverPhotos() throws Exception {
        // The saved photos in the server's order.
        return profile().getJSONArray("HeadImgList");
    }

    @Test
    public void uploadsPhotosAndSavesTheOrderDraggedTo() throws Exception {
        openEditor();
        upload("a.png");
        upload("b.png");
        String first = serverPhotos().getJSONObject(0).getString("ImageUrl");
        String second = serverPhotos().getJSONObject(1).getString("ImageUrl");

        // The drag: a down at tile 1's centre, a 1 s hold, ten moves left by the gap between the
        // tiles plus 10 px, then an up just left of tile 0. With tile 1 at left 100 and tile 0 at
        // left 0, move k is 11·k px left of the start.
        View from = tile(1), to = tile(0);
        long down = SystemClock.uptimeMillis();
        float x = from.getLeft() + from.getWidth() / 2f, y = from.getTop() + from.getHeight() / 2f;
        touch(MotionEvent.ACTION_DOWN, down, x, y);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        for (int step = 1; step <= 10; step++) {
            touch(MotionEvent.ACTION_MOVE, down, x - (from.getLeft() - to.getLeft() + 10) * step / 10f, y);
        }
        touch(MotionEvent.ACTION_UP, down, to.getLeft() - 10, y);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);

        save();
        JSONArray saved = serverPhotos();
        // After saving the server order is swapped, and BaseApplication.headImg ends with what is
        // now the first image.
        assertEquals(second, saved.getJSONObject(0).getString("ImageUrl"));
        assertEquals(first, saved.getJSONObject(1).getString("ImageUrl"));
        assertTrue(BaseApplication.headImg.endsWith(second));
    }

    @Test
    public void anUploadedPhotoJoinsTheListOnTheUiThread() throws Exception {
        openEditor();
        pick("a.png");
        // Polls the server up to 100 times, 20 ms apart, until the uploaded photo is stored.
        for (int i = 0; i < 100 && serverPhotos().size() == 0; i++) Thread.sleep(20);
        Thread.sleep(500); // the answer has reached the app, but the UI thread has not run
        // Still 1, only the + tile, because the main-thread work posted after the upload has not
        // run; the count of 2 is then awaited.
        assertEquals(1, photos().getAdapter().getItemCount());
        Backend.await(() -> photos().getAdapter().getItemCount() == 2);
    }

    @Test
    public void theTextStopsAt500CharactersWithTheCursorWhereTheTypingWas() {
        openEditor();
        EditText content = editor.findViewById(R.id.et_content);
        // 500 copies of 好: new char[500] is all '\0', and every one is replaced.
        String full = new String(new char[500]).replace('\0', '好');
        content.setText(full);
        content.setSelection(500);
        // An insert at the end of the full text is dropped with the cursor kept at 500; a
        // three-character insert at 10 is dropped too, with the cursor back at 10.
        content.getText().insert(500, "多");
        assertEquals(full, content.getText().toString());
        assertEquals(500, content.getSelectionStart());
        content.setSelection(10);
        content.getText().insert(10, "一二三");
        assertEquals(full, content.getText().toString());
        assertEquals(10, content.getSelectionStart());
    }

    @Test
    public void deletesAPhotoButNotTheLastOne() throws Exception {
        openEditor();
        upload("a.png");
        tap(0);
        // With a single photo, tapping it is refused with the zhishaoyizhang toast and the server
        // keeps its one photo.
        assertEquals(editor.getString(R.string.zhishaoyizhang), ShadowToast.getTextOfLatestToast());
        assertEquals(1, serverPhotos().size());

        upload("b.png");
        // kept is b, at index 1; tapping tile 0, a, opens the delete dialog.
        String kept = serverPhotos().getJSONObject(1).getString("ImageUrl");
        tap(0);
        View del = ShadowDialog.getLatestDialog().findViewById(R.id.tv_del);
        while (!del.hasOnClickListeners()) del = (View) del.getParent();
        del.performClick();
        // Two items remain, b and the + tile, and the server keeps only b.
        Backend.await(() -> photos().getAdapter().getItemCount() == 2);
        assertEquals(1, serverPhotos().size());
        assertEquals(kept, serverPhotos().getJSONObject(0).getString("ImageUrl"));
    }
}
