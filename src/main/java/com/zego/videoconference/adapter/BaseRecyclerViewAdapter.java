/*
 * Rows are inflated from the subclass's layout id and filled by convert with the row's position
 * and its item from mDataList. Each change to the data calls notifyDataSetChanged, so the whole
 * list is rebound. ViewHolder caches view lookups by id, so a recycled row skips findViewById when
 * it is bound again.
 */
package com.zego.videoconference.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over mDataList: subclasses name the row layout and fill a row from its item.
 */
public abstract class BaseRecyclerViewAdapter<T> extends RecyclerView.Adapter<BaseRecyclerViewAdapter.ViewHolder> {

    protected Context mContext;
    protected List<T> mDataList = new ArrayList<>();

    public BaseRecyclerViewAdapter(Context context) {
        mContext = context;
    }

    protected abstract int getLayoutId();

    protected abstract void convert(ViewHolder holder, int position, T t);

    /**
     * Replaces the rows with a copy of data.
     */
    public void setData(List<T> data) {
        // The old rows are cleared before addAll runs, so a null data throws after the list is
        // already empty.
        mDataList.clear();
        mDataList.addAll(data);
        notifyDataSetChanged();
    }

    public void addData(List<T> list) {
        mDataList.addAll(list);
        notifyDataSetChanged();
    }

    public void addData(T t) {
        mDataList.add(t);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(getLayoutId(), parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        convert(holder, position, mDataList.get(position));
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final SparseArray<View> views = new SparseArray<>();

        public ViewHolder(View itemView) {
            super(itemView);
        }

        @SuppressWarnings("unchecked")
        public <V extends View> V getView(int id) {
            // A found view is stored in views under its id; an id with no view is stored as null,
            // so it is searched again on the next call.
            View view = views.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                views.put(id, view);
            }
            // The cast is unchecked: asking for the wrong view type fails with ClassCastException
            // where the caller assigns the result, not here.
            return (V) view;
        }

        public View getConvertView() {
            return itemView;
        }
    }
}
