/*
 * Lets an ItemTouchHelper reorder the image list behind an adapter, where the list's last entry is
 * a fixed trailing item that can neither be dragged nor dropped onto. onMove changes imgUrls
 * itself and then notifies the adapter, so both must share the same list. Long-press dragging is
 * off, so a drag must be started by calling the helper's startDrag.
 */
package com.lanvitix.echo.echo.activity;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import java.util.Collections;
import java.util.List;

/**
 * 照片拖动排序：拖动只由长按手动开始，最后的"+"不能拖，也不能被越过
 */
public class EditorImgTouchCallback extends ItemTouchHelper.Callback {
    protected RecyclerView.Adapter<?> adapter;
    protected List<String> imgUrls;

    public EditorImgTouchCallback(RecyclerView.Adapter<?> adapter, List<String> imgUrls) {
        this.adapter = adapter;
        this.imgUrls = imgUrls;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The last index and anything past it get no flags, so with 3 entries only positions 0 and
        // 1 can be picked up.
        if (viewHolder.getAdapterPosition() >= imgUrls.size() - 1) {
            return 0;
        }
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        if (to >= imgUrls.size() - 1) {
            return false;
        }
        // Adjacent swaps shift every item between from and to by one place; e.g. from 0 to 2 on
        // [a,b,c,+] gives [b,c,a,+].
        if (from < to) {
            for (int i = from; i < to; i++) {
                Collections.swap(imgUrls, i, i + 1);
            }
        } else {
            for (int i = from; i > to; i--) {
                Collections.swap(imgUrls, i, i - 1);
            }
        }
        adapter.notifyItemMoved(from, to);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }
}
