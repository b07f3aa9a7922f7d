package com.zego.videoconference.business.activity.debug;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.zego.appdc.ZegoAPPDCSDK;
import com.zego.videoconference.R;
import com.zego.videoconference.business.activity.NormalActivity;

/**
 * Test environment switch, opened by a long click on the entry screen's version label. It sets
 * ZegoAPPDCSDK.setTestEnv for the running process.
 */
public class TestEnvConfigActivity extends NormalActivity {

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_test_env_config;
    }

    @Override
    protected void onViewInflated(View view, Bundle savedInstanceState) {
        CheckBox testEnv = findViewById(R.id.test_env_checkbox);
        testEnv.setOnCheckedChangeListener((buttonView, isChecked) ->
                ZegoAPPDCSDK.getInstance().setTestEnv(isChecked));
    }
}
