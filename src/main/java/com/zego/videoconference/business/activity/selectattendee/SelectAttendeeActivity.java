/*
 * Lists the members fetched for the account's company and mirrors each checkbox change into
 * ZegoConferenceManager's selection. The calls run in a fixed order. The activity registers itself
 * as the manager's listener, saves the current selection, then asks for the company's members.
 * Their arrival builds the rows and starts the query for which of them are already selected. That
 * answer checks the rows and only then wires each row to select. The manager's add and remove
 * answers only surface errors.
 */
package com.zego.videoconference.business.activity.selectattendee;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.zego.appdc.user.ZegoUserInfo;
import com.zego.videoconference.R;
import com.zego.videoconference.business.activity.NormalActivity;
import com.zego.videoconference.model.ZegoError;
import com.zego.videoconference.model.conference.UserSelectListener;
import com.zego.videoconference.model.conference.ZegoConferenceManager;
import com.zego.videoconference.model.entry.ZegoEntryManager;
import com.zego.videoconference.widget.ZegoAppBarLayout;

/**
 * Chooses the attendees of the meeting being scheduled or edited, in the conference context of
 * the schedule screen: the signed-in user's organisation, one row per department or user, checked
 * when selected. Done returns RESULT_OK; leaving otherwise returns RESULT_CANCELED, and the
 * schedule screen then restores the selection saved here on opening.
 */
public class SelectAttendeeActivity extends NormalActivity implements UserSelectListener {

    /**
     * Holds only CheckBox rows, each tagged with its ZegoUserInfo; onGetSelectedMembersFrom casts
     * every child and every tag on that basis.
     */
    private LinearLayout memberList;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_select_attendee;
    }

    @Override
    protected void onViewInflated(View view, Bundle savedInstanceState) {
        ZegoAppBarLayout appBarLayout = findViewById(R.id.select_attendee_appbar);
        appBarLayout.setBackPressedCallback(v -> onBackPressed());
        appBarLayout.setRightTextClickedCallback(text -> {
            setResult(RESULT_OK);
            finish();
        });
        memberList = findViewById(R.id.select_attendee_list);

        ZegoConferenceManager manager = ZegoConferenceManager.getInstance();
        // Registered before the requests below so that their answers reach this screen.
        manager.setSelectAttendeeListener(this);
        manager.saveSelectMembers();
        manager.getDepartmentMembers(ZegoEntryManager.getInstance().getCurrentAccountInfo().getCompanyId());
    }

    @Override
    protected void onDestroy() {
        // Cleared so that manager answers arriving after the screen is gone are not delivered to a
        // destroyed activity.
        ZegoConferenceManager.getInstance().setSelectAttendeeListener(null);
        super.onDestroy();
    }

    private void showError(int err) {
        // Zero means success and shows nothing; any other code shows a top warning, with
        // select_attendee_failed passed as the default message id.
        if (err != 0) {
            showTopWarning(ZegoError.getErrorStringID(err, R.string.select_attendee_failed));
        }
    }

    @Override
    public void onGetDepartmentMembers(int seq, int err, ZegoUserInfo[] users) {
        showError(err);
        // On an error no rows are added and no selection query follows, so the list stays empty.
        if (err == 0) {
            for (ZegoUserInfo user : users) {
                CheckBox row = new CheckBox(this);
                row.setText(user.name());
                row.setTag(user);
                memberList.addView(row);
            }
            // Asks which of the members just listed are already selected; the answer comes back
            // through onGetSelectedMembersFrom.
            ZegoConferenceManager.getInstance().getSelectedMembersFrom(users);
        }
    }

    /**
     * Checks the rows of the selected members, then lets each row add or remove its member.
     */
    @Override
    public void onGetSelectedMembersFrom(int seq, int err, ZegoUserInfo[] selected) {
        showError(err);
        for (int i = 0; i < memberList.getChildCount(); i++) {
            CheckBox row = (CheckBox) memberList.getChildAt(i);
            ZegoUserInfo member = (ZegoUserInfo) row.getTag();
            for (ZegoUserInfo info : selected) {
                // Ids are compared together with isUser, so a user and a department that share an
                // id are kept apart.
                if (info.id() == member.id() && info.isUser() == member.isUser()) {
                    row.setChecked(true);
                }
            }
            // The listener is set only after the pre-check above, so restoring the saved state
            // does not send add calls back to the manager.
            row.setOnCheckedChangeListener((button, checked) -> select(member, checked));
        }
    }

    private void select(ZegoUserInfo member, boolean checked) {
        ZegoConferenceManager manager = ZegoConferenceManager.getInstance();
        // User rows and department rows go to different manager calls; unchecking a row removes
        // what checking it added.
        if (member.isUser()) {
            if (checked) {
                manager.addUser(member.id());
            } else {
                manager.removeUser(member.id());
            }
        } else if (checked) {
            manager.addDepartment(member.id());
        } else {
            manager.removeDepartment(member.id());
        }
    }

    @Override
    public void onAddUser(int seq, int err, ZegoUserInfo[] users) {
        showError(err);
    }

    @Override
    public void onAddDepartment(int seq, int err, ZegoUserInfo[] departments) {
        showError(err);
    }

    @Override
    public void onDeleteUser(int seq, int err, ZegoUserInfo[] users) {
        showError(err);
    }

    @Override
    public void onDeleteDepartment(int seq, int err, ZegoUserInfo[] departments) {
        showError(err);
    }

    /**
     * The schedule screen reads the selection back with its own listener.
     */
    @Override
    public void onGetSelectedMembers(int seq, int err, ZegoUserInfo[] users) {
    }
}
