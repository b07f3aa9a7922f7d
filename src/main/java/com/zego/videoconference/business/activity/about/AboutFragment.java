package com.zego.videoconference.business.activity.about;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zego.videoconference.R;
import com.zego.videoconference.widget.ZegoAppBarLayout;
import com.zego.videoconference.model.preference.ZegoPreferenceManager;
import com.zego.videoconference.model.update.ZegoUpdateManager;
import com.zego.videoconference.utils.ZegoAndroidUtils;

/**
 * use to show about information of video meeting
 */
public class AboutFragment extends Fragment implements View.OnClickListener {
    private final static String TAG = "AboutFragment";
    private OnAboutFragmentListener mListener;
    private TextView privacy;
    private TextView serviceItem;
    private TextView upgradeLeft;
    private TextView newVersionTips;
    private ZegoAppBarLayout appbarLayout;

    public AboutFragment() {
        // Required empty public constructor
    }

    /**
     * The bundle is empty, but creating it means getArguments() is never null for instances made
     * here.
     */
    public static AboutFragment newInstance() {
        AboutFragment fragment = new AboutFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that lacks the interface fails at once, with a RuntimeException,
        // rather than later at click time.
        if (context instanceof OnAboutFragmentListener) {
            mListener = (OnAboutFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Runs from onViewCreated, so every findViewById here searches the layout just inflated by
     * onCreateView.
     */
    private void initView(View view) {
        appbarLayout = view.findViewById(R.id.zego_appbar_layout);
        appbarLayout.setCenterText(getString(R.string.about_app_name_placeholder, getString(R.string.app_name)));
        // The back arrow goes through the activity's normal back handling, and does nothing if the
        // fragment is no longer attached.
        appbarLayout.setBackPressedCallback(v -> {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        });
        serviceItem = view.findViewById(R.id.about_service_item_left);
        serviceItem.setOnClickListener(this);
        privacy = view.findViewById(R.id.about_privacy_left);
        privacy.setOnClickListener(this);
        upgradeLeft = view.findViewById(R.id.about_upgrade_left);
        newVersionTips = view.findViewById(R.id.about_upgrade_hint);
        upgradeLeft.setOnClickListener(this);
        // The badge appears only when the update manager reports a newer version and its update
        // type is not 0. If either check fails, the badge is hidden with GONE.
        boolean showNewVersion = ZegoUpdateManager.getInstance().hasNewVersion() && ZegoUpdateManager.getInstance().getUpdateType() != 0;
        // Builds the badge background in code as a filled rectangle with 20dp corners, which makes
        // a rounded pill shape behind the hint text.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setColor(Color.parseColor("#ff4e4c"));
        gradientDrawable.setCornerRadius(ZegoAndroidUtils.dp2px(getContext(), 20));
        newVersionTips.setBackground(gradientDrawable);
        newVersionTips.setVisibility(showNewVersion ? View.VISIBLE : View.GONE);
        ((TextView) view.findViewById(R.id.copyright_reserved_eng)).setText(ZegoPreferenceManager.getInstance().getCopyrightStringEn());
        ((TextView) view.findViewById(R.id.copyright_reserved_chs)).setText(ZegoPreferenceManager.getInstance().getCopyrightStringCh());
        ((TextView) view.findViewById(R.id.about_version)).setText(getString(R.string.about_version, "2.6.0.189"));
    }

    @Override
    public void onClick(View view) {
        // Each case checks mListener first, because a click can still arrive after onDetach has
        // cleared it.
        switch (view.getId()) {
            case R.id.about_service_item_left:
                if (mListener != null) {
                    // The entry's own label is sent as the title, so the page header matches the
                    // text the user tapped.
                    mListener.onServiceClicked(serviceItem.getText().toString());
                }
                break;
            case R.id.about_privacy_left:
                if (mListener != null) {
                    mListener.onPrivacyClicked(privacy.getText().toString());
                }
                break;
            case R.id.about_upgrade_left:
                if (mListener != null) {
                    mListener.onUpgradeClicked();
                }
                break;
            default:
        }
    }

    public interface OnAboutFragmentListener {
        void onPrivacyClicked(String title);

        void onServiceClicked(String title);

        void onUpgradeClicked();
    }
}
