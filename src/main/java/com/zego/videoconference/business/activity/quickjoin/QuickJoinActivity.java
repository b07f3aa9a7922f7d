package com.zego.videoconference.business.activity.quickjoin;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zego.appdc.ZegoAPPDCSDK;
import com.zego.videoconference.R;
import com.zego.videoconference.adapter.BaseRecyclerViewAdapter;
import com.zego.videoconference.business.activity.NormalActivity;
import com.zego.videoconference.business.activity.roomlist.MeetingJoiner;
import com.zego.videoconference.model.ZegoError;
import com.zego.videoconference.model.conference.ZegoConferenceManager;
import com.zego.videoconference.model.entry.ZegoEntryManager;
import com.zego.videoconference.utils.AlertDialogUtils;
import com.zego.videoconference.widget.ZegoAppBarLayout;
import com.zego.zegosdk.bean.HistoryConference;

/**
 * Joins a meeting without logging in: the meeting number (9 digits), the name shown to the
 * others, and the meetings this device joined as a guest before.
 */
public class QuickJoinActivity extends NormalActivity {

    private EditText roomNumberEt;
    private EditText nicknameEt;
    private HistoryAdapter historyAdapter;
    private AlertDialog loadingDialog;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_quick_join;
    }

    @Override
    protected void onViewInflated(View view, Bundle savedInstanceState) {
        ZegoAppBarLayout appBarLayout = findViewById(R.id.quick_join_appbar);
        appBarLayout.setBackPressedCallback(v -> onBackPressed());
        roomNumberEt = findViewById(R.id.quick_join_number);
        nicknameEt = findViewById(R.id.quick_join_nickname);
        RecyclerView historyListView = findViewById(R.id.quick_join_history);
        historyListView.setLayoutManager(new LinearLayoutManager(this));
        historyAdapter = new HistoryAdapter();
        historyListView.setAdapter(historyAdapter);
        findViewById(R.id.quick_join_btn).setOnClickListener(v -> onJoinClicked());
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadHistory();
    }

    @Override
    protected void onPause() {
        super.onPause();
        dismissLoadingDialog();
    }

    private void loadHistory() {
        ZegoConferenceManager.getInstance().getHistory((seq, json, gson, comparator) -> {
            if (!isFinishing() && !isDestroyed()) {
                historyAdapter.setData(ZegoConferenceManager.parseHistoryToList(json, gson, comparator));
            }
        });
    }

    private void onJoinClicked() {
        String roomId = roomNumberEt.getText().toString().trim();
        String nickname = nicknameEt.getText().toString().trim();
        if (!ZegoEntryManager.isRoomIdValid(roomId)) {
            showTopWarning(R.string.meetings_room_number_invalid);
            return;
        }
        if (!ZegoEntryManager.isNameValid(nickname)) {
            showTopWarning(R.string.meetings_nickname_empty);
            return;
        }
        // The guest keeps the device's default user id and takes the name typed here.
        ZegoAPPDCSDK.getInstance().setDefaultUserInfo(ZegoAPPDCSDK.getInstance().getDefaultUserId(), nickname,
                ZegoEntryManager.HISTORY_TYPE_UNLOGIN);
        join(roomId, "");
    }

    private void join(String roomId, String password) {
        dismissLoadingDialog();
        loadingDialog = AlertDialogUtils.createProgressDialog(this, R.string.meetings_joining);
        loadingDialog.show();
        MeetingJoiner.join(this, roomId, password, false, (id, errorCode) -> {
            dismissLoadingDialog();
            if (isFinishing() || isDestroyed()) {
                return;
            }
            if (errorCode == ZegoError.AppDC.ROOM_NEEDPWD) {
                MeetingJoiner.showEnterPasswordDialog(this, pwd -> join(id, pwd));
            } else {
                showTopWarning(ZegoError.getJoinRoomErrorFromErrorCode(errorCode));
            }
        });
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    private class HistoryAdapter extends BaseRecyclerViewAdapter<HistoryConference> {

        HistoryAdapter() {
            super(QuickJoinActivity.this);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.item_meeting_history;
        }

        @Override
        protected void convert(ViewHolder holder, int position, HistoryConference history) {
            holder.<TextView>getView(R.id.history_item_subject).setText(history.getSubject());
            holder.<TextView>getView(R.id.history_item_number).setText(history.getId());
            // A meeting joined before fills in its number.
            holder.getConvertView().setOnClickListener(v -> roomNumberEt.setText(history.getId()));
            holder.getView(R.id.history_item_remove).setOnClickListener(v -> {
                ZegoConferenceManager.getInstance().removeHistoryRecord(history.getId());
                loadHistory();
            });
        }
    }
}
