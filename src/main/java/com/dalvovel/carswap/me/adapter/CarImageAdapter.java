/*
 * Shows a reorderable grid or list of car images, given as strings for Glide, with a remove button
 * on each. The adapter edits the list object it was given, so the caller sees reorders and
 * removals. Moving a finger on an image asks the OnStartDragListener to start a drag. The drag
 * helper then calls onItemMove while the item travels, and onItemDismiss when it is swiped away.
 * Both the remove button and a swipe keep at least one image. The button explains this in a dialog
 * and asks for confirmation before removing. The swipe just redraws the row.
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

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalvovel.carswap.me.R;
import com.dalvovel.carswap.me.helper.ItemTouchHelperAdapter;
import com.dalvovel.carswap.me.helper.ItemTouchHelperViewHolder;
import com.dalvovel.carswap.me.helper.OnStartDragListener;

import java.util.ArrayList;
import java.util.Collections;

public class CarImageAdapter extends RecyclerView.Adapter<CarImageAdapter.MyViewHolder> implements ItemTouchHelperAdapter {

    /**
     * This empty list is replaced by the one the constructor receives.
     */
    ArrayList<String> images_list = new ArrayList<>();
    Context context;
    LayoutInflater mInflater;
    private final OnStartDragListener mDragStartListener;

    /**
     * Besides holding the two image views, the holder gets drag feedback from the touch helper
     * through its onItemSelected and onItemClear callbacks.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

        public ImageView image;
        public ImageView remove_image;


        public MyViewHolder(View view) {
            super(view);

            image = (ImageView) view.findViewById(R.id.image);
            remove_image = (ImageView) view.findViewById(R.id.remove_image);

        }

        /**
         * Grey marks the row while it is being dragged or swiped.
         */
        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        /**
         * The background is cleared again when the gesture ends.
         */
        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public CarImageAdapter(Context context, ArrayList<String> images_list, OnStartDragListener listener) {

        this.context = context;
        this.images_list = images_list;
        this.mInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mDragStartListener = listener;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(mInflater.inflate(R.layout.recycle_image_row, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        String image = images_list.get(position);

        // load the car image using Glide library
        Glide.with(context).load(image).placeholder(R.mipmap.placeholder).into(holder.image);

        // A drag starts as soon as the image is moved.
        holder.image.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch unconsumed, so other handling of the image
                // still gets the events.
                if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    mDragStartListener.onStartDrag(holder);
                }
                return false;
            }
        });

        holder.remove_image.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // The remove button keeps the last image and only explains why.
                if (images_list.size() == 1)
                {
                    AlertDialog.Builder builder;

                    // API 21 and later get the Material alert theme. Older devices use the default
                    // dialog style.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);
                    } else {
                        builder = new AlertDialog.Builder(context);
                    }
                    builder.setTitle("Message")
                            .setMessage("Sorry, at least 1 pic is required! Please upload another picture then delete this one.")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }
                else
                {
                    AlertDialog.Builder builder;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);
                    } else {
                        builder = new AlertDialog.Builder(context);
                    }
                    builder.setTitle("Delete Image")
                            .setMessage("Are you sure you want to delete the image?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    // The position is read when the user confirms, as drags and
                                    // removals since the row was bound may have shifted it.
                                    images_list.remove(holder.getAdapterPosition());

                                    // The whole list is redrawn, so every row is bound again with
                                    // its new position.
                                    notifyDataSetChanged();
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which)
                                {

                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();

                }


            }
        });

    }

    @Override
    public int getItemCount() {

        // getItemCount is called often, so this logs on every layout pass.
        Log.e("size", "adapter " + images_list.size());
        return images_list.size();

    }

    /**
     * Moves one item from fromPosition to toPosition by swapping neighbours one step at a time.
     * The items in between shift by one. Example: on [A,B,C], moving 0 to 2 swaps 0 and 1 to give
     * [B,A,C], then 1 and 2 to give [B,C,A]. If either position is at or past the list size,
     * nothing changes and nothing is notified. It returns false whether or not it moved anything.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        if (fromPosition < images_list.size() && toPosition < images_list.size()) {
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(images_list, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(images_list, i, i - 1);
                }
            }
            // One move notification matches the single net change that the chain of swaps
            // produces.
            notifyItemMoved(fromPosition, toPosition);
        }
        return false;
    }

    @Override
    public void onItemDismiss(int position) {
        // Swipe removal skips the confirmation dialog. The last picture stays, as with the remove
        // button, and its row is drawn again.
        if (images_list.size() == 1) {
            // The swiped row would otherwise stay blank or offset, so it is rebound in place.
            notifyItemChanged(position);
            return;
        }
        images_list.remove(position);
        notifyItemRemoved(position);
    }

}
