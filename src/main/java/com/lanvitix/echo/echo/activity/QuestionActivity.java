/*
 * Shows the signed-in user's questions in a list, lets the user pick one and type an answer in a
 * dialog, sends it, and then returns RESULT_OK to the caller. onCreate starts the list request
 * before initViews, but the request's success handler uses recyclerView, which only initViews
 * assigns. The Question for a tapped row goes from the loaded list to showAnswerDialog, and its id
 * and the trimmed text then go to submitAnswer. Each server reply is a JSON object: a Status of
 * "y" means success, and otherwise its Msg is shown to the user.
 */
package com.lanvitix.echo.echo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lanvitix.echo.echo.R;
import com.lanvitix.echo.echo.adapter.QuestionAdapter1;
import com.lanvitix.echo.echo.base.ApiUrls;
import com.lanvitix.echo.echo.base.BaseActivity;
import com.lanvitix.echo.echo.base.BaseApplication;
import com.lanvitix.echo.echo.bean.Question;
import com.lanvitix.echo.echo.utils.CustomToast;
import com.lanvitix.echo.echo.utils.HttpUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuestionActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private ImageView imgBack;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);
        BaseApplication.instance.addActivity(this);
        loadQuestions();
        initViews();
    }

    @Override
    protected void initViews() {
        imgBack=(ImageView)findViewById(R.id.img_back);
        imgBack.setOnClickListener(this);
        recyclerView=(RecyclerView)findViewById(R.id.rv_list);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 获取问题列表
     */
    private void loadQuestions() {
        // Posts the user id held in BaseApplication. The reply's Data field is parsed as a JSON
        // array of Question objects.
        Map<String, String> params = new HashMap<>();
        params.put("userId", BaseApplication.userId);
        HttpUtils.doPostMain(this, ApiUrls.getQuestionUrl, params, new HttpUtils.OkCallBack() {
            @Override
            public void onSuccess(String body) {
                // An empty body is ignored, and so is a transport failure in onFailure. In both
                // cases the list stays empty and no message appears.
                if (!TextUtils.isEmpty(body)) {
                    String Data = JSON.parseObject(body).getString("Data");
                    String Status = JSON.parseObject(body).getString("Status");
                    String Msg = JSON.parseObject(body).getString("Msg");
                    if ("y".equals(Status)) {
                        final List<Question> questions = JSON.parseArray(Data, Question.class);
                        // A null or empty array leaves the RecyclerView without an adapter, so
                        // nothing is drawn and no toast is shown.
                        if (questions!=null && questions.size()>0) {
                            final QuestionAdapter1 questionAdapter = new QuestionAdapter1(questions, QuestionActivity.this);
                            recyclerView.setLayoutManager(new LinearLayoutManager(QuestionActivity.this));
                            recyclerView.setAdapter(questionAdapter);
                            questionAdapter.setItemClickListener(new QuestionAdapter1.OnItemClickListener() {
                                @Override
                                public void onItemClick(int pos) {
                                    // pos is used as an index into questions, the same list the
                                    // adapter was built from.
                                    showAnswerDialog(questions.get(pos));
                                }
                            });
                        }
                    } else {
                        CustomToast.showToast(Msg);
                    }
                }
            }

            @Override
            public void onFailure(IOException E) {
            }
        });
    }

    /**
     * 显示回答问题弹窗
     */
    private void showAnswerDialog(final Question question) {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.pop_myquestion, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        // The dialog can't be cancelled, so back presses and outside taps do nothing. Only the
        // cancel button dismisses it.
        builder.setCancelable(false);
        // show() builds and displays the dialog in one call. The child views are then looked up on
        // dialogView, which was inflated earlier.
        final AlertDialog dialog = builder.show();
        TextView textViewTitle = (TextView) dialogView.findViewById(R.id.tv_title);
        final EditText editText = (EditText) dialogView.findViewById(R.id.et_content);
        TextView tv_quxiao = (TextView) dialogView.findViewById(R.id.tv_quxiao);
        tv_quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        TextView tv_queding = (TextView) dialogView.findViewById(R.id.tv_queding);
        tv_queding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A whitespace-only answer counts as empty and gets a prompt toast instead of a
                // request. The confirm button never dismisses the dialog itself.
                if (TextUtils.isEmpty(editText.getText().toString().trim())) {
                    CustomToast.showToast(getResources().getString(R.string.shuruhuida));
                } else {
                    submitAnswer(question.getId(), editText.getText().toString().trim());
                }
            }
        });
        textViewTitle.setText(question.getQuestion());
    }

    /**
     * 提交回答
     */
    private void submitAnswer(int qId, String content) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", BaseApplication.userId);
        // qId is sent as a decimal string; for example, 42 becomes "42".
        params.put("qId", qId + "");
        params.put("answerContent", content);
        HttpUtils.doPostMain(this, ApiUrls.setQuestionUrl, params, new HttpUtils.OkCallBack() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    String Status = JSON.parseObject(result).getString("Status");
                    String Msg = JSON.parseObject(result).getString("Msg");
                    if ("y".equals(Status)) {
                        // The caller receives RESULT_OK with the extra "ok" set to 1 before this
                        // screen closes.
                        Intent intent = new Intent();
                        intent.putExtra("ok", 1);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                    // This runs on both outcomes, so the server's Msg is also toasted after a
                    // successful answer while the activity finishes.
                    CustomToast.showToast(Msg);
                }
            }

            @Override
            public void onFailure(IOException E) {

            }
        });
    }
}
