/*
 * Schedules a new meeting or edits or cancels an existing one. With no EXTRA_CONFERENCE the form
 * is prefilled with the next half-hour start, the default duration and all cameras and mics on;
 * otherwise it is filled from the passed meeting. Submit checks the subject and duration, writes
 * the form into a bean and hands it to CreateConferencePresenter, which reports back through the
 * View callbacks. Cancelling goes straight to ZegoConferenceManager. For a weekly meeting, both
 * edit and cancel first ask whether to apply to this occurrence only or to the later ones as well.
 */
package com.zego.videoconference.business.activity.createconference;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zego.videoconference.R;
import com.zego.videoconference.business.activity.NormalActivity;
import com.zego.videoconference.business.activity.roomlist.ConferenceListBean;
import com.zego.videoconference.business.activity.selectattendee.SelectAttendeeActivity;
import com.zego.videoconference.model.ZegoError;
import com.zego.videoconference.model.conference.ZegoConferenceManager;
import com.zego.videoconference.utils.ToastUtils;
import com.zego.videoconference.utils.ZegoJavaUtil;
import com.zego.videoconference.widget.ZegoAppBarLayout;
import com.zego.zegosdk.Logger.Logger;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Schedules a meeting, or edits or cancels the one passed in EXTRA_CONFERENCE: subject, begin
 * time, duration, password, weekly repeat, the host's and attendees' camera and mic, and the
 * attendees (the signed-in user when scheduling, the meeting's attendees when editing; the
 * attendees line opens SelectAttendeeActivity to choose others).
 */
public class CreateConferenceActivity extends NormalActivity implements CreateConferenceContract.View {

    private static final String TAG = "CreateConferenceActivity";

    public static final String EXTRA_CONFERENCE = "conference";

    private static final int DEFAULT_DURATION = 60;
    /**
     * Thirty minutes in milliseconds, 1,800,000, used to round the default start time.
     */
    private static final long HALF_HOUR = 30L * 60L * 1000L;

    /**
     * Update and cancel types: 1 this occurrence, 2 this and the later ones of a weekly meeting.
     */
    private static final int TYPE_THIS = 1;
    private static final int TYPE_FOLLOWING = 2;

    /**
     * Matched in onActivityResult to recognise the attendee picker's return.
     */
    private static final int REQUEST_SELECT_ATTENDEE = 1;

    private CreateConferencePresenter mPresenter;
    /**
     * Null when scheduling a new meeting.
     */
    private ConferenceListBean mConference;
    /**
     * Set on a successful create or update so onDestroy does not release the presenter a second
     * time.
     */
    private boolean released;
    /**
     * Begin time in epoch milliseconds; setBeginTimestamp keeps it and the label in step.
     */
    private long beginTimestamp;

    private EditText subjectEt;
    private TextView beginTimeTv;
    private EditText durationEt;
    private EditText passwordEt;
    private CompoundButton weeklyCb;
    private CompoundButton hostCamCb;
    private CompoundButton hostMicCb;
    private CompoundButton attendeeCamCb;
    private CompoundButton attendeeMicCb;
    private TextView attendeeCountTv;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_create_conference;
    }

    @Override
    protected void onViewInflated(View view, Bundle savedInstanceState) {
        mConference = (ConferenceListBean) getIntent().getSerializableExtra(EXTRA_CONFERENCE);

        ZegoAppBarLayout appBarLayout = findViewById(R.id.create_appbar);
        // The app bar's back arrow behaves exactly like the back key.
        appBarLayout.setBackPressedCallback(v -> onBackPressed());
        subjectEt = findViewById(R.id.create_subject);
        beginTimeTv = findViewById(R.id.create_begin_time);
        durationEt = findViewById(R.id.create_duration);
        passwordEt = findViewById(R.id.create_password);
        weeklyCb = findViewById(R.id.create_weekly);
        hostCamCb = findViewById(R.id.create_host_cam);
        hostMicCb = findViewById(R.id.create_host_mic);
        attendeeCamCb = findViewById(R.id.create_attendee_cam);
        attendeeMicCb = findViewById(R.id.create_attendee_mic);
        attendeeCountTv = findViewById(R.id.create_attendee_count);
        View cancelMeetingBtn = findViewById(R.id.create_cancel_meeting);

        beginTimeTv.setOnClickListener(v -> pickBeginDate());
        findViewById(R.id.create_submit).setOnClickListener(v -> submit());
        cancelMeetingBtn.setOnClickListener(v -> confirmCancelMeeting());
        // The picker reports back through onActivityResult with REQUEST_SELECT_ATTENDEE.
        attendeeCountTv.setOnClickListener(v ->
                startActivityForResult(new Intent(this, SelectAttendeeActivity.class), REQUEST_SELECT_ATTENDEE));

        // The instance is not kept here; mPresenter must already have been set through
        // setPresenter before the lines below use it.
        new CreateConferencePresenter(this);

        if (mConference == null) {
            appBarLayout.setCenterText(getString(R.string.meetings_schedule_title));
            cancelMeetingBtn.setVisibility(View.GONE);
            // Rounds up to the next half-hour boundary: at 10:10, 10:10 / 30 min gives 20 whole
            // slots, plus 1 is 21, and 21 × 30 min is 10:30; exactly 10:00 also moves on to 10:30.
            setBeginTimestamp((System.currentTimeMillis() / HALF_HOUR + 1) * HALF_HOUR);
            durationEt.setText(String.valueOf(DEFAULT_DURATION));
            hostCamCb.setChecked(true);
            hostMicCb.setChecked(true);
            attendeeCamCb.setChecked(true);
            attendeeMicCb.setChecked(true);
            mPresenter.getAttendees();
        } else {
            appBarLayout.setCenterText(getString(R.string.meetings_edit_title));
            cancelMeetingBtn.setVisibility(View.VISIBLE);
            subjectEt.setText(mConference.getSubject());
            setBeginTimestamp(mConference.getBeginTimestamp());
            durationEt.setText(String.valueOf(mConference.getDuration()));
            passwordEt.setText(mConference.getPassword());
            weeklyCb.setChecked(mConference.isWeekly());
            hostCamCb.setChecked(mConference.isHostCameraEnable());
            hostMicCb.setChecked(mConference.isHostMicEnable());
            attendeeCamCb.setChecked(mConference.isAttendeeCameraEnable());
            attendeeMicCb.setChecked(mConference.isAttendeeMicEnable());
            // The label starts at 0, and the meeting's attendees are then handed to the presenter.
            updateSelectedAttendee(0);
            mPresenter.addAttendees(mConference.getAttendees());
        }
    }

    /**
     * The attendees chosen are read back from the conference context; leaving the choice without
     * Done puts back the selection it started from.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_SELECT_ATTENDEE) {
            return;
        }
        if (resultCode == RESULT_OK) {
            mPresenter.getSelectedMembers();
        } else {
            mPresenter.restoreSelectedMembers();
        }
    }

    @Override
    protected void onDestroy() {
        // A successful create or update has already released the context.
        if (mPresenter != null && !released) {
            mPresenter.release();
        }
        super.onDestroy();
    }

    @Override
    public void setPresenter(CreateConferencePresenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public boolean isActive() {
        return !isFinishing() && !isDestroyed();
    }

    private void setBeginTimestamp(long timestamp) {
        beginTimestamp = timestamp;
        // Shown in the device's default locale and time zone as a 24-hour date and time down to
        // the minute.
        beginTimeTv.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(timestamp)));
    }

    private void pickBeginDate() {
        // One Calendar is shared by both dialogs, so the chosen date survives into the time step.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(beginTimestamp);
        new DatePickerDialog(this, (picker, year, month, dayOfMonth) -> {
            // DatePicker months are 0-based, like Calendar's, so the value passes through
            // unchanged.
            calendar.set(year, month, dayOfMonth);
            new TimePickerDialog(this, (timePicker, hourOfDay, minute) -> {
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                // Seconds and milliseconds are zeroed so the start falls on a whole minute.
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                setBeginTimestamp(calendar.getTimeInMillis());
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void submit() {
        String subject = subjectEt.getText().toString().trim();
        if (!ZegoJavaUtil.strHasContent(subject)) {
            showTopWarning(R.string.meetings_subject_empty);
            return;
        }
        int duration;
        try {
            // Any non-numeric entry becomes 0, so "abc", "0" and "-5" all end at the
            // invalid-duration warning below.
            duration = Integer.parseInt(durationEt.getText().toString().trim());
        } catch (NumberFormatException e) {
            duration = 0;
        }
        if (duration <= 0) {
            showTopWarning(R.string.meetings_duration_invalid);
            return;
        }
        // Read before the bean is filled: when editing, bean is mConference itself, and setWeekly
        // would overwrite the old value.
        boolean wasWeekly = mConference != null && mConference.isWeekly();
        // Editing changes the passed meeting in place rather than a copy.
        ConferenceListBean bean = mConference == null ? new ConferenceListBean() : mConference;
        bean.setSubject(subject);
        bean.setBeginTimestamp(beginTimestamp);
        bean.setDuration(duration);
        bean.setPassword(passwordEt.getText().toString().trim());
        bean.setWeekly(weeklyCb.isChecked());
        bean.setHostCameraEnable(hostCamCb.isChecked());
        bean.setHostMicEnable(hostMicCb.isChecked());
        bean.setAttendeeCameraEnable(attendeeCamCb.isChecked());
        bean.setAttendeeMicEnable(attendeeMicCb.isChecked());

        if (mConference == null) {
            mPresenter.createConference(bean);
        } else if (wasWeekly) {
            // The choice is asked only when the meeting was weekly before the edit; true means
            // this occurrence only, and dismissing the dialog sends nothing.
            chooseType(R.string.meetings_edit_which, type -> mPresenter.updateConference(bean, type == TYPE_THIS));
        } else {
            mPresenter.updateConference(bean, true);
        }
    }

    private void confirmCancelMeeting() {
        // Reached only when editing, because the cancel button is hidden for a new meeting, so
        // mConference is set.
        if (mConference.isWeekly()) {
            chooseType(R.string.meetings_cancel_which, this::cancelMeeting);
        } else {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.meetings_cancel_confirm)
                    .setPositiveButton(R.string.meetings_cancel_meeting, (dialog, which) -> cancelMeeting(TYPE_THIS))
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        }
    }

    private void cancelMeeting(int type) {
        // The answer can arrive after the screen has closed, so the callback checks isActive
        // before touching the UI.
        int seq = ZegoConferenceManager.getInstance().cancel(mConference.getId(), mConference.getInstanceId(), type,
                (requestSeq, error) -> {
                    Logger.printLog(TAG, "onCancel() called with: seq = [" + requestSeq + "], error = [" + error + "]");
                    if (!isActive()) {
                        return;
                    }
                    if (error == 0) {
                        ToastUtils.showCenterToast(this, R.string.meetings_cancel_succeeded);
                        finish();
                    } else {
                        showTopWarning(ZegoError.getErrorStringID(error, R.string.meetings_cancel_failed));
                    }
                });
        // A sequence of 0 or below means the request was not sent, so no answer will come and the
        // failure is shown at once.
        if (seq <= 0) {
            showTopWarning(R.string.meetings_cancel_failed);
        }
    }

    private interface TypeListener {
        void onTypeChosen(int type);
    }

    /**
     * For a weekly meeting: this occurrence only, or this one and the later ones.
     */
    private void chooseType(int titleResId, TypeListener listener) {
        // Item 0 maps to TYPE_THIS and item 1 to TYPE_FOLLOWING; cancelling the dialog calls no
        // listener.
        String[] items = {getString(R.string.meetings_this_occurrence), getString(R.string.meetings_following_occurrences)};
        new AlertDialog.Builder(this)
                .setTitle(titleResId)
                .setItems(items, (dialog, which) -> listener.onTypeChosen(which == 0 ? TYPE_THIS : TYPE_FOLLOWING))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    public void showError(int err) {
        showTopWarning(ZegoError.getErrorStringID(err, R.string.meetings_request_failed));
    }

    @Override
    public void showError(String method, int err) {
        // The failing request's name goes only to the log; the user sees the same message as from
        // showError(err).
        Logger.printLog(TAG, "showError() called with: method = [" + method + "], err = [" + err + "]");
        showError(err);
    }

    @Override
    public void updateSelectedAttendee(int count) {
        attendeeCountTv.setText(getString(R.string.meetings_attendee_count, count));
    }

    @Override
    public void onCreateConferenceSuccess() {
        // Marked before finish so onDestroy skips the presenter's release.
        released = true;
        ToastUtils.showCenterToast(this, R.string.meetings_schedule_succeeded);
        finish();
    }

    @Override
    public void onCreateConferenceFailed(int err) {
        // The screen stays open with the form intact, so the user can submit again.
        showTopWarning(ZegoError.getErrorStringID(err, R.string.meetings_schedule_failed));
    }

    @Override
    public void onUpdateConferenceSuccess() {
        // Marked before finish for the same reason as after a create.
        released = true;
        ToastUtils.showCenterToast(this, R.string.meetings_edit_succeeded);
        finish();
    }

    @Override
    public void onUpdateConferenceFailed(int err) {
        showTopWarning(ZegoError.getErrorStringID(err, R.string.meetings_edit_failed));
    }
}
