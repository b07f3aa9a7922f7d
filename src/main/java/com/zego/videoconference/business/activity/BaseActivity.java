/*
 * Base activity shared by screens that receive EventBus events and organisation-change callbacks.
 * It registers with EventBus in onCreate and unregisters in onDestroy, and by default listens to
 * no events. It also drives a top banner: subclasses assign the tips view, and each tip or warning
 * shows it and restarts a 2500 ms hide timer on a main-looper Handler. Two modal dialogs end the
 * session either by logging out and restarting at the entry screen, or by exiting the app.
 */
package com.zego.videoconference.business.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.zego.videoconference.R;
import com.zego.videoconference.application.VideoConferenceApplication;
import com.zego.videoconference.business.activity.entry.EntryActivity;

import com.zego.videoconference.eventbus.EventBus;
import com.zego.videoconference.eventbus.Observer;
import com.zego.videoconference.eventbus.WeakObserver;
import com.zego.videoconference.utils.Utils;
import com.zego.videoconference.model.entry.ZegoEntryManager;
import com.zego.videoconference.model.person.OrgChangeCallback;

public abstract class BaseActivity extends AppCompatActivity implements OrgChangeCallback, Observer {

    private static final int TOP_TIPS_DURATION = 2500;

    /**
     * Bound to the main looper so the delayed hide runnable always touches the tips view on the UI
     * thread.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Null until a subclass assigns it; the show methods then skip the view update but still
     * schedule the hide.
     */
    protected TextView tips;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister call in onDestroy; each call wraps this activity in a new
        // WeakObserver.
        EventBus.INSTANCE.register(new WeakObserver(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.INSTANCE.unregister(new WeakObserver(this));
    }

    public Handler getBaseHandler() {
        return handler;
    }

    public void showTopTips(@StringRes int resId) {
        showTopTips(getString(resId));
    }

    public void showTopWarning(@StringRes int resId) {
        showTopWarning(getString(resId));
    }

    /**
     * Unlike the other overloads, a null tips view means nothing happens, not even the hide timer,
     * because the text is built from the view itself.
     */
    public void showTopTips(String tipFormat, String data) {
        if (tips != null) {
            showTopTips(Utils.specificEllipsis(tips, tipFormat, data));
        }
    }

    /**
     * Empty by default, so a subclass that does not override this subscribes to no event ids.
     */
    @Override
    public int[] listEvent() {
        return new int[0];
    }

    @Override
    public void onEvent(int eventId, Object... args) {
    }

    /**
     * Apart from the selected state (false here, true for warnings), showTopTips and
     * showTopWarning behave the same.
     */
    public void showTopTips(String tip) {
        if (tips != null) {
            tips.setText(tip);
            tips.setSelected(false);
            tips.setVisibility(View.VISIBLE);
        }

        if (handler != null) {
            // Cancelling the pending hide first restarts the 2500 ms window, so a new tip is not
            // cut short by the timer of an earlier one.
            handler.removeCallbacks(hideTipsRunnable);
            handler.postDelayed(hideTipsRunnable, TOP_TIPS_DURATION);
        }
    }

    public void showTopWarning(String tip) {
        if (tips != null) {
            tips.setText(tip);
            tips.setSelected(true);
            tips.setVisibility(View.VISIBLE);
        }

        if (handler != null) {
            handler.removeCallbacks(hideTipsRunnable);
            handler.postDelayed(hideTipsRunnable, TOP_TIPS_DURATION);
        }
    }

    /**
     * The session is no longer valid (AppDC error 10012 or 1): the user is logged out and taken
     * back to the entry screen once the dialog is confirmed.
     */
    public void showSessionExpiredDialog() {
        // Not cancelable, so the OK button is the only way out; it logs out before opening the
        // entry screen.
        new AlertDialog.Builder(this)
                .setTitle(R.string.session_expired_title)
                .setMessage(R.string.session_expired_message)
                .setCancelable(false)
                .setPositiveButton(R.string.utils_ok, (dialog, which) -> {
                    ZegoEntryManager.getInstance().logout();
                    Intent intent = new Intent(this, EntryActivity.class);
                    // Clearing the task removes every screen of the logged-out session, so Back
                    // cannot return to them.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                })
                .show();
    }

    /**
     * The account's trial is over or its service is stopped (AppDC error 13 or 14): the app
     * closes once the dialog is confirmed.
     */
    public void showAccountErrorDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.account_error_title)
                .setMessage(R.string.account_error_message)
                .setCancelable(false)
                .setPositiveButton(R.string.utils_ok, (dialog, which) ->
                        VideoConferenceApplication.getAppApplication().exitApp())
                .show();
    }

    private Runnable hideTipsRunnable = new Runnable() {
        @Override
        public void run() {
            // The delayed run can fire after the activity has begun finishing, so it returns
            // without touching the view.
            if (isDestroyed() || isFinishing()) {
                return;
            }

            if (tips != null) {
                tips.setVisibility(View.GONE);
            }
        }
    };
}
