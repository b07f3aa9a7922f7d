/*
 * Each row shows one drawable. The row at selectedPosition is marked selected so its background
 * can draw the frame. A tap only reports the position; the listener decides what becomes selected.
 */
package com.zego.videoconference.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.zego.videoconference.R;

/**
 * The whiteboard colour swatches; the selected swatch is drawn with a frame.
 */
public class PaletteAdapter extends BaseRecyclerViewAdapter<Drawable> {

    private int selectedPosition = -1;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public PaletteAdapter(Context context) {
        super(context);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * -1 selects nothing. Refresh the list afterwards.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_palette_color;
    }

    @Override
    protected void convert(ViewHolder holder, int position, Drawable drawable) {
        ImageView colorView = holder.getView(R.id.palette_color);
        colorView.setImageDrawable(drawable);
        // Selection is read only while binding, so after setSelectedPosition the old and new rows
        // keep their look until they are rebound.
        holder.getConvertView().setSelected(position == selectedPosition);
        holder.getConvertView().setOnClickListener(v -> {
            // The listener is read at tap time, so one set after binding still gets taps; with
            // none set, taps do nothing.
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(position);
            }
        });
    }
}
