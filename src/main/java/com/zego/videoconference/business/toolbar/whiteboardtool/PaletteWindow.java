/*
 * A vertical color picker. The constructor reads the graffiti_color array into parallel lists of
 * color ints and swatch drawables, and a RecyclerView shows the drawables through PaletteAdapter.
 * A tapped position indexes both lists, so the matching color goes to the PaletteColorListener and
 * the adapter marks that position selected. setDefaultColor works the other way, finding a
 * position from a color value.
 */
package com.zego.videoconference.business.toolbar.whiteboardtool;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zego.videoconference.R;
import com.zego.videoconference.adapter.PaletteAdapter;
import com.zego.videoconference.adapter.SpaceItemDecoration;
import com.zego.zegosdk.Logger.Logger;

import java.util.ArrayList;

public class PaletteWindow extends LinearLayout {
    private static final String TAG = "PaletteWindow";
    private RecyclerView mPaletteRecyclerView;
    private PaletteAdapter mPaletteAdapter;
    private PaletteColorListener mPaletteColorListener;
    /**
     * Holds colors at the same index as mPaletteColorDrawables; the click handler relies on the
     * two lists staying in step.
     */
    private ArrayList<Integer> mPaletteColors;
    private ArrayList<Drawable> mPaletteColorDrawables;

    public void setPaletteColorListener(PaletteColorListener paletteColorListener) {
        this.mPaletteColorListener = paletteColorListener;
    }

    public PaletteWindow(Context context) {
        this(context, null);
    }

    public PaletteWindow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PaletteWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = LayoutInflater.from(context).inflate(R.layout.palette_layout, this);
        mPaletteRecyclerView = view.findViewById(R.id.palette);
        mPaletteColors = new ArrayList<>();
        mPaletteColorDrawables = new ArrayList<>();
        Resources resources = getContext().getResources();
        TypedArray typedArray = resources.obtainTypedArray(R.array.graffiti_color);
        int length = typedArray.length();
        for (int i = 0; i < length; i++) {
            // Uses graffiti_color_1 when the array entry has no value, so both lists still get one
            // element per entry.
            mPaletteColors.add(typedArray.getColor(i, context.getResources().getColor(R.color.graffiti_color_1)));
            mPaletteColorDrawables.add(typedArray.getDrawable(i));
        }
        // The TypedArray is returned to the system here and must not be read after this.
        typedArray.recycle();
        initView();
    }

    private void initView() {
        mPaletteRecyclerView.addItemDecoration(new SpaceItemDecoration((int) getResources().getDimension(R.dimen.graffiti_list_divider)));
        mPaletteRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mPaletteAdapter = new PaletteAdapter(getContext());
        mPaletteRecyclerView.setAdapter(mPaletteAdapter);
        mPaletteAdapter.setOnItemClickListener(position -> {
            if (mPaletteColorListener != null) {
                mPaletteColorListener.onColorSelected(mPaletteColors.get(position));
            }
            // The listener is notified first, then the selection moves, and a full refresh redraws
            // the highlight on both the old and the new row.
            mPaletteAdapter.setSelectedPosition(position);
            mPaletteAdapter.notifyDataSetChanged();
        });
        // The adapter gets only the drawables; colors stay in this class and are looked up by
        // position.
        mPaletteAdapter.setData(mPaletteColorDrawables);
        if (mPaletteColorListener != null) {
            mPaletteColorListener.onColorSelected(mPaletteColors.get(0));
        }
        mPaletteAdapter.notifyDataSetChanged();
    }

    public void setDefaultColor(int color) {
        // indexOf compares boxed values, so the color must equal an array entry exactly; otherwise
        // it returns -1, which is logged and passed to the adapter as is.
        int selectedPos = mPaletteColors.indexOf(color);
        Logger.printLog(TAG, "setDefaultColor,index: " + selectedPos);
        mPaletteAdapter.setSelectedPosition(selectedPos);
        mPaletteAdapter.notifyDataSetChanged();
    }

    public interface PaletteColorListener {
        void onColorSelected(int color);
    }
}
