/*
 * Shows the entry screen by placing EntryFragment into the shared fragment container layout once
 * the base activity has inflated its view.
 */
package com.zego.videoconference.business.activity.entry;

import android.os.Bundle;
import android.view.View;

import com.zego.videoconference.R;
import com.zego.videoconference.business.activity.NormalActivity;
import com.zego.videoconference.utils.ActivityUtil;

/**
 * The screen shown when nobody is signed in: hosts EntryFragment (Log in, Join).
 */
public class EntryActivity extends NormalActivity {

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_fragment_host;
    }

    @Override
    protected void onViewInflated(View view, Bundle savedInstanceState) {
        // Added only on a fresh start, because after recreation the fragment manager restores
        // EntryFragment itself and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            ActivityUtil.addFragmentToActivity(getSupportFragmentManager(), EntryFragment.newInstance(),
                    R.id.fragment_host, EntryFragment.TAG);
        }
    }
}
