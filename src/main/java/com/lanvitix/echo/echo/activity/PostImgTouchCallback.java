/*
 * Adds drag-to-delete on top of the image reorder callback. While an image is dragged, onChildDraw
 * checks whether its bottom edge has reached the on-screen tv_delete view and reports each change
 * through PostImgDragListener. The inDeleteArea flag set during drawing then decides the drop
 * animation, and clearView uses it to decide whether the item leaves the shared image list. After
 * each drag the flag is reset and the listener is cleared and notified.
 */
package com.lanvitix.echo.echo.activity;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.lanvitix.echo.echo.R;
import com.lanvitix.echo.echo.adapter.PostArticleImgAdapter;

import java.util.List;

/**
 * 发布页图片的拖动：拖动换位置，拖到底部的删除区（界面上的 tv_delete）松手即删除；最后一项加号不参与
 */
public class PostImgTouchCallback extends EditorImgTouchCallback {
    private PostImgDragListener dragListener;
    // 拖动中的条目是否在删除区
    private boolean inDeleteArea = false;

    public PostImgTouchCallback(PostArticleImgAdapter adapter, List<String> images) {
        super(adapter, images);
    }

    public void setDragListener(PostImgDragListener dragListener) {
        this.dragListener = dragListener;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && dragListener != null) {
            dragListener.setDragging(true);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY,
                            int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        // Looked up from the root view on every frame. Nothing is checked when that view is absent
        // or when the item is not under the finger.
        View deleteView = recyclerView.getRootView().findViewById(R.id.tv_delete);
        if (!isCurrentlyActive || deleteView == null) {
            return;
        }
        int[] item = new int[2];
        int[] delete = new int[2];
        viewHolder.itemView.getLocationOnScreen(item);
        deleteView.getLocationOnScreen(delete);
        // Screen y coordinates: e.g. item top 900 and height 200 give 1100, which is ≥ a delete
        // top of 1050, so the item is in the area.
        boolean inArea = item[1] + viewHolder.itemView.getHeight() >= delete[1];
        if (inArea != inDeleteArea) {
            inDeleteArea = inArea;
            if (dragListener != null) {
                dragListener.setDeleteHighlight(inArea);
            }
        }
    }

    @Override
    public long getAnimationDuration(RecyclerView recyclerView, int animationType, float animateDx, float animateDy) {
        // 在删除区松手，不再飞回原位
        return inDeleteArea ? 0 : super.getAnimationDuration(recyclerView, animationType, animateDx, animateDy);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        int position = viewHolder.getAdapterPosition();
        // Skips position -1 (holder no longer bound) and the trailing add item, so only real
        // images are removed.
        if (inDeleteArea && position >= 0 && position < imgUrls.size() - 1) {
            imgUrls.remove(position);
            adapter.notifyDataSetChanged();
        }
        // Reset for every drag, so the next drag starts outside the delete area.
        inDeleteArea = false;
        if (dragListener != null) {
            dragListener.setDeleteHighlight(false);
            dragListener.setDragging(false);
            dragListener.onDragClear();
        }
    }

    public interface PostImgDragListener {
        void setDeleteHighlight(boolean highlight);

        void setDragging(boolean dragging);

        void onDragClear();
    }
}
