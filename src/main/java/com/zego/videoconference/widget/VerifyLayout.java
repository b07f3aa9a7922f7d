/*
 * Inflates the verification-code form into a vertical linear layout and wires it up. A watcher on
 * the code field hands the text to the fill listener whenever it reaches exactly six characters.
 * The resend link forwards clicks to a separately set listener. One CountDownTimer field drives
 * the link's disabled state and label: startCount cancels any running timer through stopCount
 * before starting a new one, so at most one countdown runs. The account and country code are only
 * stored here for callers to read back.
 */
package com.zego.videoconference.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zego.videoconference.R;
import com.zego.videoconference.model.entry.ZegoEntryManager;

/**
 * The verification code page: a title, a tip, the code field and a resend link. The resend link
 * stays disabled for 60 seconds after a code was sent. A complete code (6 digits) is handed to the
 * fill listener.
 */
public class VerifyLayout extends LinearLayout {

    /**
     * Compared by equality with the text length, so the fill listener is called only at exactly
     * this length.
     */
    private static final int CODE_LENGTH = 6;
    private static final int RESEND_INTERVAL_SECONDS = 60;

    private TextView titleView;
    private TextView tipsView;
    private EditText codeInput;
    private TextView resendView;

    private CountDownTimer countDownTimer;
    private OnFillListener onFillListener;
    private OnClickListener onResendClickListener;

    private String account;
    private String countryCode;

    public VerifyLayout(Context context) {
        this(context, null);
    }

    public VerifyLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerifyLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        // Inflating with attachToRoot true puts the layout's views under this view, which is why
        // the findViewById calls below find them on this.
        LayoutInflater.from(context).inflate(R.layout.layout_verify, this, true);
        titleView = findViewById(R.id.verify_title);
        tipsView = findViewById(R.id.verify_tips);
        codeInput = findViewById(R.id.verify_code_input);
        resendView = findViewById(R.id.verify_resend);
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires each time the text becomes six long, for example again after one digit is
                // deleted and retyped. The listener is read at that moment, so one set after
                // construction still receives codes.
                if (s.length() == CODE_LENGTH && onFillListener != null) {
                    onFillListener.onFill(s.toString());
                }
            }
        });
        // The listener field is read on each click, so it may be set, replaced or cleared at any
        // time.
        resendView.setOnClickListener(v -> {
            if (onResendClickListener != null) {
                onResendClickListener.onClick(v);
            }
        });
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    public void setTipsText(String tips) {
        tipsView.setText(tips);
    }

    /**
     * The code request this page answers. The resend countdown continues from the time that
     * request was sent; a request the entry manager does not know leaves resend enabled.
     */
    public void setSequence(int sequence) {
        // Seconds elapsed since that request was sent, as the entry manager reports them.
        int elapsed = ZegoEntryManager.getInstance().getSequenceTimeCount(sequence);
        // A request sent 15 seconds ago restarts the countdown at 45. A value of 60 or more, or
        // below 0, stops any countdown and enables resend.
        if (elapsed >= 0 && elapsed < RESEND_INTERVAL_SECONDS) {
            startCount(RESEND_INTERVAL_SECONDS - elapsed);
        } else {
            stopCount();
        }
    }

    public void setAccount(String account, String countryCode) {
        this.account = account;
        this.countryCode = countryCode;
    }

    public String getAccount() {
        return account;
    }

    public String getCountryCode() {
        return countryCode;
    }

    /**
     * Restarts the full resend countdown, as after a new code was sent.
     */
    public void startCountTime() {
        startCount(RESEND_INTERVAL_SECONDS);
    }

    private void startCount(int seconds) {
        // Cancels any running timer first so two countdowns cannot both write to the label.
        // stopCount also re-enables the link, which the next line undoes at once.
        stopCount();
        resendView.setEnabled(false);
        resendView.setText(getContext().getString(R.string.verify_resend_countdown, seconds));
        // The total is in milliseconds and ticks come every second, so 45 seconds gives 45000 ms.
        countDownTimer = new CountDownTimer(seconds * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up so the label counts down to 1 rather than 0. For example, 44600 ms
                // left shows 45 and 300 ms shows 1.
                int left = (int) Math.ceil(millisUntilFinished / 1000.0);
                resendView.setText(getContext().getString(R.string.verify_resend_countdown, left));
            }

            @Override
            public void onFinish() {
                // Clearing the field means a later stopCount finds no timer to cancel.
                countDownTimer = null;
                resendView.setEnabled(true);
                resendView.setText(R.string.verify_resend);
            }
        };
        countDownTimer.start();
    }

    private void stopCount() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // Runs even when no timer was running, so setSequence's else branch always leaves the link
        // enabled with its plain label.
        resendView.setEnabled(true);
        resendView.setText(R.string.verify_resend);
    }

    public String getCurrentCode() {
        return codeInput.getText().toString();
    }

    public void clearCurrentCode() {
        // The watcher sees length 0 and so does not call the fill listener.
        codeInput.setText("");
    }

    /**
     * Empties the code and puts the cursor back into the field.
     */
    public void resetInputState() {
        codeInput.setText("");
        // Focus is requested after clearing, so the next characters typed start a new code in this
        // field.
        codeInput.requestFocus();
    }

    public EditText getFirstFocusableWidget() {
        return codeInput;
    }

    public void setOnFillListener(OnFillListener onFillListener) {
        this.onFillListener = onFillListener;
    }

    public void setOnResendClickListener(OnClickListener onResendClickListener) {
        this.onResendClickListener = onResendClickListener;
    }

    public interface OnFillListener {
        void onFill(String code);
    }
}
