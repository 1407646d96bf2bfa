/*
 * Shows one row for each MyQuestion, with its question text and answer text. The adapter keeps its
 * own ArrayList filled from the list given to the constructor. After that, changes to the caller's
 * list do not reach it; new content must go through setList.
 */
package com.lanvitix.echo.echo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvitix.echo.echo.R;
import com.lanvitix.echo.echo.bean.MyQuestion;

import java.util.ArrayList;
import java.util.List;

/**
 * 问答列表：问题和回答
 */
public class QuestionAdapter extends BaseAdapter {
    /**
     * The adapter's own list is never null, so getCount needs no null check. The list passed to
     * the constructor must still be non-null, because addAll throws on null.
     */
    private List<MyQuestion> questions = new ArrayList<>();
    private Context context;

    public QuestionAdapter(List<MyQuestion> questions, Context context) {
        this.questions.addAll(questions);
        this.context = context;
    }

    /**
     * 用新的列表替换原有内容
     */
    public void setList(List<MyQuestion> list) {
        // Clearing and refilling keeps the same list object. notifyDataSetChanged then makes the
        // list ask again for the count and the rows.
        questions.clear();
        questions.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return questions.size();
    }

    @Override
    public Object getItem(int position) {
        return questions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when one is given; otherwise a new row is inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_wenda, parent, false);
        }
        TextView questionText = (TextView) convertView.findViewById(R.id.tv_question);
        TextView answerText = (TextView) convertView.findViewById(R.id.tv_answer);
        questionText.setText(questions.get(position).getQuestion());
        answerText.setText(questions.get(position).getAnswerContent());
        return convertView;
    }
}
