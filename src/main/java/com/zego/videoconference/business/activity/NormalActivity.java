package com.zego.videoconference.business.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.zego.videoconference.R;

/**
 * A plain screen: shows getLayoutResourceId(), takes its top tip banner (R.id.top_tips, when the
 * layout has one) and hands the inflated view to onViewInflated.
 */
public abstract class NormalActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResourceId());
        tips = findViewById(R.id.top_tips);
        View view = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        onViewInflated(view, savedInstanceState);
    }

    protected abstract int getLayoutResourceId();

    protected abstract void onViewInflated(View view, Bundle savedInstanceState);

    /**
     * Outside a meeting an organisation change needs nothing from the screen: the person manager
     * tells the user itself.
     */
    @Override
    public void onOrgChanged(int orgStatus) {
    }
}
