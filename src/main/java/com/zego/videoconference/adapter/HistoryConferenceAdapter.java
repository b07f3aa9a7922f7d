package com.zego.videoconference.adapter;

import android.content.Context;
import android.widget.TextView;

import com.zego.videoconference.R;
import com.zego.zegosdk.bean.HistoryConference;

/**
 * The rows of meetings joined before: subject and number; a tap picks the meeting, the remove
 * button removes its record. Used by the meeting list and by quick join.
 */
public class HistoryConferenceAdapter extends BaseRecyclerViewAdapter<HistoryConference> {

    public interface OnHistoryListener {
        void onPick(HistoryConference history);

        void onRemove(HistoryConference history);
    }

    private final OnHistoryListener listener;

    public HistoryConferenceAdapter(Context context, OnHistoryListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_meeting_history;
    }

    @Override
    protected void convert(ViewHolder holder, int position, HistoryConference history) {
        holder.<TextView>getView(R.id.history_item_subject).setText(history.getSubject());
        holder.<TextView>getView(R.id.history_item_number).setText(history.getId());
        holder.getConvertView().setOnClickListener(v -> listener.onPick(history));
        holder.getView(R.id.history_item_remove).setOnClickListener(v -> listener.onRemove(history));
    }
}
