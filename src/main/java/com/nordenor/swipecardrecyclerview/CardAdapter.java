/*
 * RecyclerView adapter base over a raw list whose last item is the top card; removeLastItem drops
 * that item and notifies the removal when a card is swiped away.
 */
package com.nordenor.swipecardrecyclerview;

import android.support.v7.widget.RecyclerView;

import java.util.List;

public abstract class CardAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected List dataList;

    public CardAdapter(List dataList) {
        this.dataList = dataList;
    }

    public void removeLastItem() {
        int position = getItemCount() - 1;
        dataList.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }
}
