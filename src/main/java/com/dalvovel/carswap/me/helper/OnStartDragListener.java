package com.dalvovel.carswap.me.helper;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Told when a row should start being dragged.
 */
public interface OnStartDragListener {

    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
