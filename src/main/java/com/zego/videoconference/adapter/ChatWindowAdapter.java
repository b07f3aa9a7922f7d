/*
 * Shows chat messages in a list, each as one line of colored text: the sender's name and a colon,
 * then the message body. The status of each message decides whether a sending spinner or a failed
 * icon appears. Tapping the failed icon sends the same content again and marks the row as sending
 * under a new sequence number. Later, onSendMessage matches that sequence number to store the
 * final status and message id. Bulk loads go through insertMessage, which adds history at the top
 * of the list.
 */
package com.zego.videoconference.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zego.message.ZegoMessage;
import com.zego.message.ZegoMessageModel;
import com.zego.videoconference.R;
import com.zego.videoconference.application.VideoConferenceApplication;
import com.zego.videoconference.business.chat.ChatMessageModel;

import java.util.ArrayList;

public class ChatWindowAdapter extends BaseRecyclerViewAdapter<ChatMessageModel> {

    public ChatWindowAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_chat_list;
    }

    /**
     * Views are reused, so every status branch sets both the failed icon and the spinner.
     * Otherwise a recycled row could keep a spinner or icon left over from another message.
     */
    @Override
    protected void convert(ViewHolder holder, int position, ChatMessageModel model) {

        TextView msgContent = (TextView) holder.getView(R.id.tv_msg_content);
        ImageView sendFailedView = (ImageView) holder.getView(R.id.send_failed);
        ProgressBar progressBar = (ProgressBar) holder.getView(R.id.sending_progress);
        SpannableStringBuilder stringBuilder = getStringBuilder(model.getOwner(), model.getContent());
        msgContent.setText(stringBuilder);

        int status = model.getStatus();
        if (status == ChatMessageModel.STATUS_SENDING) {
            // sending
            sendFailedView.setVisibility(View.GONE);
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(View.VISIBLE);
        } else if (status == ChatMessageModel.STATUS_SENT || status == ChatMessageModel.STATUS_RECEIVED) {
            sendFailedView.setVisibility(View.GONE);
            progressBar.setIndeterminate(false);
            progressBar.setVisibility(View.GONE);
        } else if (status == ChatMessageModel.STATUS_FAILED) {
            // send failed
            sendFailedView.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(false);
            progressBar.setVisibility(View.GONE);
        }

        // The listener is attached on every bind, whatever the status. It only does something a
        // user can reach when the failed icon is visible.
        sendFailedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resendMessage(model, position);
            }
        });
    }

    /**
     * Sends the stored content as a new message and copies the returned sequence number into the
     * model. The delivery callback handled by onSendMessage can then find this row again. The
     * whole list is redrawn so the spinner shows at once.
     */
    private void resendMessage(ChatMessageModel model, int position) {
        ZegoMessageModel messageModel = ZegoMessage.getInstance().createModel();
        messageModel.setContent(model.getContent());
        messageModel.setCategory(1);
        messageModel.setType(1);
        int seq = ZegoMessage.getInstance().sendMessage(messageModel);
        model.setSeq(seq);
        model.setStatus(ChatMessageModel.STATUS_SENDING);
        mDataList.set(position, model);
        notifyDataSetChanged();
    }

    /**
     * Every model whose seq matches gets the new id and state. This method does not refresh the
     * list itself, so a caller that wants the change on screen must notify the adapter.
     */
    public void onSendMessage(int seq, long messageId, int state) {
        for (ChatMessageModel model : mDataList) {
            if (seq == model.getSeq()) {
                model.setMessageId(messageId);
                model.setStatus(state);
            }
        }
    }

    private static SpannableStringBuilder getStringBuilder(String owner, String content) {
        // With owner "ab" and content "hi" the text is "ab: hi". The owner span then covers 0 to
        // 4, which includes ": ", and the content span covers 4 to 6.
        String msgInfo = owner + ":" + " " + content;
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(msgInfo);
        ForegroundColorSpan ownerSB;
        ForegroundColorSpan contentSB;

        ownerSB = new ForegroundColorSpan(ContextCompat.getColor(VideoConferenceApplication.getAppApplication(), R.color.graffiti_color_10));
        contentSB = new ForegroundColorSpan(Color.WHITE);

        // set message owner color.
        stringBuilder.setSpan(ownerSB, 0, owner.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // set message content color.
        stringBuilder.setSpan(contentSB, owner.length() + 2, owner.length() + 2 + content.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        return stringBuilder;
    }

    /**
     * Neither this method nor insertMessage notifies the adapter, so the caller has to trigger a
     * redraw after changing the data.
     */
    public void clearMessage() {
        mDataList.clear();
    }

    /**
     * New items go in at index 0, ahead of the existing messages, so a loaded batch appears above
     * what is already shown.
     */
    public void insertMessage(ArrayList<ChatMessageModel> list) {
        mDataList.addAll(0, list);
    }
}
