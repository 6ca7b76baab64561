/*
 * Shows a car's images in a RecyclerView where each one can be dragged to a new place or deleted.
 * The adapter keeps the list it was given, so reordering and removal change the caller's list
 * directly. A drag starts when a touch on an image moves, by handing the holder to
 * OnStartDragListener. During the drag the ItemTouchHelperAdapter callbacks onItemMove and
 * onItemDismiss rearrange or drop entries, while the holder's onItemSelected and onItemClear tint
 * the row. The delete button keeps at least one image and asks for confirmation first.
 */
package com.dalvovel.carswap.me.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalvovel.carswap.me.R;
import com.dalvovel.carswap.me.helper.ItemTouchHelperAdapter;
import com.dalvovel.carswap.me.helper.ItemTouchHelperViewHolder;
import com.dalvovel.carswap.me.helper.OnStartDragListener;

import java.util.ArrayList;
import java.util.Collections;

public class EditCarImageAdapter extends RecyclerView.Adapter<EditCarImageAdapter.MyViewHolder>implements ItemTouchHelperAdapter {
    ArrayList<String> images_list = new ArrayList<>();
    LayoutInflater mInflater;
    private final OnStartDragListener mDragStartListener;
    Context context;

    public class MyViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        public ImageView image, remove_image;

        public MyViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.image);
            remove_image = (ImageView) view.findViewById(R.id.remove_image);
        }

        public void onItemSelected() {
            // Light grey marks the row while it is being dragged; onItemClear returns it to
            // transparent.
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        public void onItemClear() {
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public EditCarImageAdapter(Context context, ArrayList<String> list, OnStartDragListener dragListener) {
        this.context = context;
        images_list = list;
        // Rows are inflated with the inflater from the constructor's context rather than from the
        // parent view.
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mDragStartListener = dragListener;
    }

    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(mInflater.inflate(R.layout.recycle_image_row, parent, false));
    }

    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        Glide.with(context).load(images_list.get(position)).placeholder(R.mipmap.placeholder).into(holder.image);
        // start dragging as soon as the image is moved
        holder.image.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Only a move starts the drag, so a plain tap does not; returning false leaves the
                // event unconsumed for the view's other handling.
                if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_MOVE) {
                    mDragStartListener.onStartDrag(holder);
                }
                return false;
            }
        });
        holder.remove_image.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With one image left the dialog only explains the rule and nothing is removed.
                if (images_list.size() == 1) {
                    AlertDialog.Builder builder;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);
                    } else {
                        builder = new AlertDialog.Builder(context);
                    }
                    builder.setTitle("Message").setMessage("Sorry, at least 1 pic is required! Please upload another picture then delete this one.").setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).setIcon(android.R.drawable.ic_dialog_alert).show();
                    return;
                }
                AlertDialog.Builder builder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);
                } else {
                    builder = new AlertDialog.Builder(context);
                }
                builder.setTitle("Delete Image").setMessage("Are you sure you want to delete the image?").setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The position is read again when the user confirms, because dragging may
                        // have moved this row since it was bound; NO_POSITION means the holder is
                        // no longer tied to an item, so nothing is removed.
                        int current = holder.getAdapterPosition();
                        if (current != RecyclerView.NO_POSITION) {
                            images_list.remove(current);
                            // A full refresh rebinds every row, so the position captured by each
                            // listener matches the list again.
                            notifyDataSetChanged();
                        }
                    }
                }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setIcon(android.R.drawable.ic_dialog_alert).show();
            }
        });
    }

    public int getItemCount() {
        // Logs the size on every call, and RecyclerView calls this often.
        Log.e("size", "adapter " + images_list.size());
        return images_list.size();
    }

    public boolean onItemMove(int fromPosition, int toPosition) {
        // A move with either index at or past the end is ignored, and false is returned in every
        // case.
        if (fromPosition < images_list.size() && toPosition < images_list.size()) {
            if (fromPosition < toPosition) {
                // The item travels by swapping neighbours: moving from 0 to 3 in [A,B,C,D] swaps
                // (0,1), (1,2), (2,3) and gives [B,C,D,A], so A lands at 3 and the others each
                // move one place toward the front.
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(images_list, i, i + 1);
                }
            } else {
                // Moving backwards mirrors this, e.g. 3 to 1 swaps (3,2) then (2,1).
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(images_list, i, i - 1);
                }
            }
            notifyItemMoved(fromPosition, toPosition);
        }
        return false;
    }

    public void onItemDismiss(int position) {
        // Unlike the delete button, this removes without keeping a last image or asking first.
        images_list.remove(position);
        notifyItemRemoved(position);
    }
}
