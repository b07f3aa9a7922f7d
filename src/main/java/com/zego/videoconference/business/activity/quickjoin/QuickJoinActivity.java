/*
 * Lets a guest join a meeting by number with a typed name, and keeps a list of earlier guest
 * meetings on screen. onResume reloads that list through ZegoConferenceManager. Picking an entry
 * copies its number into the field, and removing one deletes the record and reloads the list. The
 * join button validates both fields and sets the device's default user info to the typed name.
 * join then shows the progress dialog held in loadingDialog and calls MeetingJoiner.join. Its
 * callback clears the dialog and either asks for a password and calls join again, or shows a
 * warning for the error code.
 */
package com.zego.videoconference.business.activity.quickjoin;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zego.appdc.ZegoAPPDCSDK;
import com.zego.videoconference.R;
import com.zego.videoconference.adapter.HistoryConferenceAdapter;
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

    /**
     * Trimmed and validated on each join; picking a history entry overwrites whatever was typed.
     */
    private EditText roomNumberEt;
    private EditText nicknameEt;
    private HistoryConferenceAdapter historyAdapter;
    /**
     * Progress dialog of the current join attempt, or null. At most one is referenced, because
     * join and the callback both go through dismissLoadingDialog, which also nulls the field.
     */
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
        // Picking does not join: the user still presses the join button. Removing deletes the
        // record and then reads the whole list again rather than removing one row from the
        // adapter.
        historyAdapter = new HistoryConferenceAdapter(this, new HistoryConferenceAdapter.OnHistoryListener() {
            @Override
            public void onPick(HistoryConference history) {
                // A meeting joined before fills in its number.
                roomNumberEt.setText(history.getId());
            }

            @Override
            public void onRemove(HistoryConference history) {
                ZegoConferenceManager.getInstance().removeHistoryRecord(history.getId());
                loadHistory();
            }
        });
        historyListView.setAdapter(historyAdapter);
        findViewById(R.id.quick_join_btn).setOnClickListener(v -> onJoinClicked());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is read on every resume, so records changed while another screen was in front
        // show up here.
        loadHistory();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // When the screen leaves the foreground, e.g. for the meeting screen, the progress dialog
        // is dropped. The join callback may still run afterwards and dismiss again, which does
        // nothing once the field is null.
        dismissLoadingDialog();
    }

    private void loadHistory() {
        // The history arrives in a callback. The activity may have finished by then, so the
        // adapter is only filled while it is alive; parseHistoryToList builds the sorted list from
        // the JSON with the gson and comparator it is given.
        ZegoConferenceManager.getInstance().getHistory((seq, json, gson, comparator) -> {
            if (!isFinishing() && !isDestroyed()) {
                historyAdapter.setData(ZegoConferenceManager.parseHistoryToList(json, gson, comparator));
            }
        });
    }

    private void onJoinClicked() {
        String roomId = roomNumberEt.getText().toString().trim();
        String nickname = nicknameEt.getText().toString().trim();
        // The number is checked first, so with both fields invalid only the number warning appears
        // and nothing is sent.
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
        // The first attempt always uses an empty password; a real one is only asked for when the
        // room reports ROOM_NEEDPWD.
        join(roomId, "");
    }

    /**
     * Also re-entered from the password prompt with the id from the callback. Dismissing first
     * keeps a dialog from an earlier attempt from being left behind.
     */
    private void join(String roomId, String password) {
        dismissLoadingDialog();
        loadingDialog = AlertDialogUtils.createProgressDialog(this, R.string.meetings_joining);
        loadingDialog.show();
        // false is the same flag MainActivity passes on as isAudienceJoin.
        MeetingJoiner.join(this, roomId, password, false, (id, errorCode) -> {
            dismissLoadingDialog();
            // The dialog is dismissed before this check, so it is cleared even when the activity
            // is already finishing.
            if (isFinishing() || isDestroyed()) {
                return;
            }
            if (errorCode == ZegoError.AppDC.ROOM_NEEDPWD) {
                // The typed password goes back into join with the same id, which opens a new
                // progress dialog and a new attempt.
                MeetingJoiner.showEnterPasswordDialog(this, pwd -> join(id, pwd));
            } else {
                showTopWarning(ZegoError.getJoinRoomErrorFromErrorCode(errorCode));
            }
        });
    }

    private void dismissLoadingDialog() {
        // Tolerates a missing or already closed dialog, because it can run several times for one
        // join: from join, from the callback and from onPause.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }
}
