/*
 * Shows questions in a RecyclerView, one text row each, and reports taps to one listener set with
 * setItemClickListener. The caller's list is held directly, so after changing it the caller must
 * notify the adapter. A tap reports the holder's current adapter position, not the position it had
 * when bound.
 */
package com.lanvitix.echo.echo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvitix.echo.echo.R;
import com.lanvitix.echo.echo.bean.Question;

import java.util.List;

/**
 * 可回答的问题列表，点击一行回答
 */
public class QuestionAdapter1 extends RecyclerView.Adapter<QuestionAdapter1.MyViewHolder> {
    private List<Question> questions;
    private Context context;
    /**
     * This stays null until the host sets it, and taps are ignored while it is null.
     */
    private OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int pos);
    }

    public QuestionAdapter1(List<Question> questions, Context context) {
        this.questions = questions;
        this.context = context;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_wenti, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        holder.questionText.setText(questions.get(position).getQuestion());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // getAdapterPosition gives the row's position at the moment of the tap, which
                    // can differ from the bound position after inserts or removals. It returns
                    // NO_POSITION (-1) while a removal or data change is still waiting for layout.
                    itemClickListener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return questions == null ? 0 : questions.size();
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView questionText;

        MyViewHolder(View view) {
            super(view);
            questionText = (TextView) view.findViewById(R.id.tv_question);
        }
    }
}
