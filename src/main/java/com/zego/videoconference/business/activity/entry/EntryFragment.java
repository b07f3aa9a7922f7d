/*
 * Shows the first screen of the app, with a login button, a quick-join button and a version label.
 * Each button opens its activity through ActivityUtil. A long press on the version label opens the
 * test environment settings screen, which gives access to that screen without any visible button.
 * The fragment keeps no state beyond its view references.
 */
package com.zego.videoconference.business.activity.entry;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zego.videoconference.R;
import com.zego.videoconference.business.activity.account.LoginActivity;
import com.zego.videoconference.business.activity.debug.TestEnvConfigActivity;
import com.zego.videoconference.business.activity.quickjoin.QuickJoinActivity;
import com.zego.videoconference.utils.ActivityUtil;

/**
 * use to show entry of video meeting
 */
public class EntryFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = "EntryFragment";
    private Button loginBtn;
    private TextView mVersionCode;

    public EntryFragment() {
        // Required empty public constructor
    }

    public static EntryFragment newInstance() {
        return new EntryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_entry, container, false);
        loginBtn = view.findViewById(R.id.login_entry_login);
        loginBtn.setOnClickListener(this);
        View joinButton = view.findViewById(R.id.login_entry_join);
        joinButton.setOnClickListener(this);
        mVersionCode = view.findViewById(R.id.version_code);
        // A long press opens the test environment configuration activity. Plain taps on the label
        // have no effect.
        mVersionCode.setOnLongClickListener(this::onEntryLongClick);
        mVersionCode.setText("v 2.6.0.189");
        return view;
    }

    private boolean onEntryLongClick(View v) {
        Intent intent = new Intent(getContext(), TestEnvConfigActivity.class);
        startActivity(intent);
        // Returning false tells Android the long click was not consumed, so other long-click
        // handling on the view can still run.
        return false;
    }


    @Override
    public void onClick(View view) {
        // Buttons are told apart by view id. Any other id is ignored.
        switch (view.getId()) {
            case R.id.login_entry_login:
                ActivityUtil.startActivity(getActivity(), LoginActivity.class);
                break;
            case R.id.login_entry_join:
                ActivityUtil.startActivity(getActivity(), QuickJoinActivity.class);
                break;
            default:
                break;
        }
    }


}
