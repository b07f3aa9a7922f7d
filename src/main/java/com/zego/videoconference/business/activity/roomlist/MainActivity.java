/*
 * Signed-in home screen with two tabs: meetings not yet started or still running, and meetings
 * joined before. It also offers scheduling and joining by number. onViewInflated attaches a
 * MainActivityPresenter, which this activity also serves as its view through the
 * MainActivityContact.View methods. onResume reloads both lists and shows a pending update dialog.
 * Join requests from the history list, the number field, the password prompt and the detail dialog
 * all go to the presenter's showJoinRoomLoadingDialog. This activity's own
 * showJoinRoomLoadingDialog holds the single progress dialog and retries with a password when the
 * room asks for one. Asynchronous callbacks check isActive before touching any view.
 */
package com.zego.videoconference.business.activity.roomlist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zego.appdc.conference.ZegoConferenceQuery;
import com.zego.videoconference.R;
import com.zego.videoconference.adapter.BaseRecyclerViewAdapter;
import com.zego.videoconference.adapter.HistoryConferenceAdapter;
import com.zego.videoconference.adapter.RecycleViewDivider;
import com.zego.videoconference.business.activity.NormalActivity;
import com.zego.videoconference.business.activity.createconference.CreateConferenceActivity;
import com.zego.videoconference.model.ZegoError;
import com.zego.videoconference.model.conference.ZegoConferenceManager;
import com.zego.videoconference.model.entry.ZegoEntryManager;
import com.zego.videoconference.model.update.ZegoUpdateManager;
import com.zego.videoconference.utils.AlertDialogUtils;
import com.zego.videoconference.utils.ZegoAndroidUtils;
import com.zego.videoconference.utils.ZegoJavaUtil;
import com.zego.zegosdk.Logger.Logger;
import com.zego.zegosdk.bean.HistoryConference;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The signed-in home screen: the meetings still to come or running, the meetings joined before
 * (with remove), scheduling, meeting detail, and joining by number.
 */
public class MainActivity extends NormalActivity implements MainActivityContact.View {

    private static final String TAG = "MainActivity";

    /**
     * Query status mask: not started (1) or in progress (2).
     */
    private static final int LIST_STATUS = 1 | 2;

    /**
     * Set once in onViewInflated, before onResume first uses it to query the lists.
     */
    private MainActivityPresenter mPresenter;

    /**
     * The tabs' selected state always matches which list is visible; showPage changes both
     * together.
     */
    private TextView meetingsTab;
    private TextView historyTab;
    private RecyclerView meetingListView;
    private RecyclerView historyListView;
    private EditText joinNumberEt;
    private MeetingListAdapter meetingAdapter;
    private HistoryConferenceAdapter historyAdapter;
    /**
     * Progress dialog of the join in progress, or null; at most one is referenced, since every
     * path clears it through dismissLoadingDialog.
     */
    private AlertDialog loadingDialog;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_meeting_list;
    }

    @Override
    protected void onViewInflated(View view, Bundle savedInstanceState) {
        // Set first, so the presenter is attached before any click handler or the first onResume
        // can use it.
        setPresenter(new MainActivityPresenter());

        meetingsTab = findViewById(R.id.main_tab_meetings);
        historyTab = findViewById(R.id.main_tab_history);
        meetingListView = findViewById(R.id.main_meeting_list);
        historyListView = findViewById(R.id.main_history_list);
        joinNumberEt = findViewById(R.id.main_join_number);

        meetingAdapter = new MeetingListAdapter();
        initList(meetingListView, meetingAdapter);
        // Here a pick joins at once with no password, while the quick-join screen only fills in
        // the number. Removing deletes the signed-in history record, then asks the presenter to
        // read the history again.
        historyAdapter = new HistoryConferenceAdapter(this, new HistoryConferenceAdapter.OnHistoryListener() {
            @Override
            public void onPick(HistoryConference history) {
                mPresenter.showJoinRoomLoadingDialog(history.getId(), "", false);
            }

            @Override
            public void onRemove(HistoryConference history) {
                mPresenter.removeHistoryRecord(ZegoEntryManager.HISTORY_TYPE_LOGIN, history.getId());
                mPresenter.getConferenceHistory(ZegoEntryManager.HISTORY_TYPE_LOGIN);
            }
        });
        initList(historyListView, historyAdapter);

        meetingsTab.setOnClickListener(v -> moveToMeetingListPage());
        historyTab.setOnClickListener(v -> showHistoryPage());
        findViewById(R.id.main_schedule).setOnClickListener(v ->
                startActivity(new Intent(this, CreateConferenceActivity.class)));
        findViewById(R.id.main_join_btn).setOnClickListener(v -> joinByNumber());
        // The screen opens on the meetings tab, with the history list hidden.
        showPage(true);
    }

    private void initList(RecyclerView recyclerView, RecyclerView.Adapter<?> adapter) {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Each row gets a divider 1 dp thick, converted to pixels through dp2px, in the
        // meetings_divider colour.
        recyclerView.addItemDecoration(new RecycleViewDivider(this, LinearLayoutManager.HORIZONTAL,
                ZegoAndroidUtils.dp2px(this, 1), ContextCompat.getColor(this, R.color.meetings_divider)));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both lists are read again whenever the screen comes back, e.g. after scheduling,
        // editing or cancelling a meeting, or after leaving one.
        queryMeetingList();
        mPresenter.getConferenceHistory(ZegoEntryManager.HISTORY_TYPE_LOGIN);
        // An update check answered while the splash was in front is shown here.
        ZegoUpdateManager updateManager = ZegoUpdateManager.getInstance();
        // The update dialog is skipped while a download is already running, so it is not offered
        // twice.
        if (updateManager.hasNewVersion() && !updateManager.isDownloading()) {
            updateManager.showUpdateDialog(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy, so the progress dialog does not outlive the activity's
        // window.
        dismissLoadingDialog();
        super.onDestroy();
    }

    @Override
    public void setPresenter(MainActivityPresenter presenter) {
        mPresenter = presenter;
        presenter.attachView(this);
    }

    @Override
    public boolean isActive() {
        // Checked by each async callback, so results that arrive after the screen closes are
        // ignored.
        return !isFinishing() && !isDestroyed();
    }

    private void queryMeetingList() {
        // The query starts at the current time in milliseconds. With includeAll set and the
        // LIST_STATUS mask, it asks for meetings that have not started or are running.
        ZegoConferenceQuery query = new ZegoConferenceQuery(System.currentTimeMillis(), 0);
        query.setIncludeAll(true);
        query.setStatus(LIST_STATUS);
        mPresenter.queryConferenceList(query, (seq, error, gson, json) -> {
            Logger.printLog(TAG, "onQuery() called with: seq = [" + seq + "], error = [" + error + "]");
            if (!isActive()) {
                return;
            }
            // On an error the previous list stays on screen and a warning is shown. The string is
            // picked from the code, with meetings_list_failed passed alongside it.
            if (error != 0) {
                showTopWarning(ZegoError.getErrorStringID(error, R.string.meetings_list_failed));
                return;
            }
            // A successful answer replaces the whole list with the parsed meetings.
            meetingAdapter.setData(ZegoConferenceManager.parseConferenceToList(json, gson));
        });
    }

    private void joinByNumber() {
        String roomId = joinNumberEt.getText().toString().trim();
        // Unlike the guest screen, no name is asked for here and the user info is left as it is.
        if (!ZegoEntryManager.isRoomIdValid(roomId)) {
            showTopWarning(R.string.meetings_room_number_invalid);
            return;
        }
        mPresenter.showJoinRoomLoadingDialog(roomId, "", false);
    }

    /**
     * true shows the meetings list and false shows history; exactly one list is visible at a time.
     */
    private void showPage(boolean meetings) {
        meetingsTab.setSelected(meetings);
        historyTab.setSelected(!meetings);
        meetingListView.setVisibility(meetings ? View.VISIBLE : View.GONE);
        historyListView.setVisibility(meetings ? View.GONE : View.VISIBLE);
    }

    private void showHistoryPage() {
        showPage(false);
    }

    @Override
    public void moveToMeetingListPage() {
        showPage(true);
    }

    @Override
    public void showEnterPasswordDialog(String roomId) {
        // The password typed in goes back to the presenter with the same room id, which starts a
        // new join.
        MeetingJoiner.showEnterPasswordDialog(this, password ->
                mPresenter.showJoinRoomLoadingDialog(roomId, password, false));
    }

    /**
     * Shows the meeting as the server has it now, with its password when the user may read it.
     */
    @Override
    public void showMeetingDetail(ConferenceListBean conferenceListBean) {
        // The list row may be out of date, so the server's current detail is fetched first.
        ZegoConferenceManager.getInstance().getConferenceDetail(conferenceListBean.getId(), conferenceListBean.getInstanceId(),
                (seq, error, gson, json) -> {
                    if (!isActive()) {
                        return;
                    }
                    // If the fetch fails, a warning is shown and the dialog still opens, using the
                    // list row's data as a fallback.
                    ConferenceListBean detail = conferenceListBean;
                    if (error == 0) {
                        detail = gson.fromJson(json, ConferenceListBean.class);
                    } else {
                        showTopWarning(ZegoError.getErrorStringID(error, R.string.meetings_detail_failed));
                    }
                    // The password is fetched separately only for an encrypted meeting that has no
                    // password yet. If that fetch fails, the dialog opens without it.
                    if (detail.isEncrypted() && ZegoJavaUtil.isStringEmpty(detail.getPassword())) {
                        ConferenceListBean encrypted = detail;
                        ZegoConferenceManager.getInstance().getPassword(detail.getId(), detail.getInstanceId(), (pwdSeq, pwdError, password) -> {
                            if (pwdError == 0) {
                                encrypted.setPassword(password);
                            }
                            // This second callback can arrive later still, so isActive is checked
                            // again before the dialog is built.
                            if (isActive()) {
                                showDetailDialog(encrypted);
                            }
                        });
                    } else {
                        showDetailDialog(detail);
                    }
                });
    }

    private void showDetailDialog(ConferenceListBean detail) {
        StringBuilder message = new StringBuilder();
        // The lines are the number, the start time with duration, and the host, then optionally
        // weekly and the password.
        message.append(getString(R.string.meetings_detail_number, detail.getId())).append('\n');
        message.append(getString(R.string.meetings_detail_time, formatTime(detail.getBeginTimestamp()), detail.getDuration())).append('\n');
        message.append(getString(R.string.meetings_detail_host, detail.getHost().getName()));
        if (detail.isWeekly()) {
            message.append('\n').append(getString(R.string.meetings_weekly));
        }
        // The password line appears only when it has content. The Join button passes
        // detail.getPassword() either way, so an empty or missing password is handed on as it is.
        if (ZegoJavaUtil.strHasContent(detail.getPassword())) {
            message.append('\n').append(getString(R.string.meetings_detail_password, detail.getPassword()));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(detail.getSubject())
                .setMessage(message)
                .setPositiveButton(R.string.meetings_join, (dialog, which) ->
                        mPresenter.showJoinRoomLoadingDialog(detail.getId(), detail.getPassword(), false))
                .setNegativeButton(R.string.meetings_close, null);
        // The Edit button is added only when the meeting allows changes. It opens the scheduling
        // screen with the meeting passed as EXTRA_CONFERENCE.
        if (detail.canModify()) {
            builder.setNeutralButton(R.string.meetings_edit, (dialog, which) -> {
                Intent intent = new Intent(this, CreateConferenceActivity.class);
                intent.putExtra(CreateConferenceActivity.EXTRA_CONFERENCE, detail);
                startActivity(intent);
            });
        }
        builder.show();
    }

    @Override
    public void updateHistoryConferenceList(List<HistoryConference> list) {
        historyAdapter.setData(list);
    }

    /**
     * Joins the meeting; a meeting that needs a password asks for it and joins again.
     */
    @Override
    public void showJoinRoomLoadingDialog(String roomId, String password, boolean isAudienceJoin) {
        // Any earlier progress dialog is dropped first, so a retry after the password prompt
        // replaces it rather than stacking a second one.
        dismissLoadingDialog();
        loadingDialog = AlertDialogUtils.createProgressDialog(this, R.string.meetings_joining);
        loadingDialog.show();
        MeetingJoiner.join(this, roomId, password, isAudienceJoin, (id, errorCode) -> {
            dismissLoadingDialog();
            if (!isActive()) {
                return;
            }
            // ROOM_NEEDPWD opens the password prompt for the id from the callback. Any other code
            // is turned into a join warning.
            if (errorCode == ZegoError.AppDC.ROOM_NEEDPWD) {
                showEnterPasswordDialog(id);
            } else {
                showTopWarning(ZegoError.getJoinRoomErrorFromErrorCode(errorCode));
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving for the meeting screen ends the join.
        dismissLoadingDialog();
    }

    private void dismissLoadingDialog() {
        // Tolerates a null or already closed dialog, since it runs from join, the callback,
        // onPause and onDestroy.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    private String formatTime(long timestamp) {
        // Formats a millisecond timestamp as year-month-day and 24-hour hours:minutes, in the
        // device's default locale and time zone; a new formatter is made for each call.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(timestamp));
    }

    /**
     * Row adapter for the meetings tab; a row is filled by convert from one ConferenceListBean.
     */
    private class MeetingListAdapter extends BaseRecyclerViewAdapter<ConferenceListBean> {

        MeetingListAdapter() {
            super(MainActivity.this);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.item_meeting_list;
        }

        @Override
        protected void convert(ViewHolder holder, int position, ConferenceListBean bean) {
            holder.<TextView>getView(R.id.meeting_item_subject).setText(bean.getSubject());
            holder.<TextView>getView(R.id.meeting_item_time).setText(
                    getString(R.string.meetings_item_time, formatTime(bean.getBeginTimestamp()), bean.getId()));
            // A tap passes the row's bean to the presenter's onMeetingItemClick.
            holder.getConvertView().setOnClickListener(v -> mPresenter.onMeetingItemClick(bean));
        }
    }
}
