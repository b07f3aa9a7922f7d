package com.zego.videoconference.business.activity.about;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zego.videoconference.R;
import com.zego.videoconference.widget.ZegoAppBarLayout;
import com.zego.videoconference.widget.web.ProgressWebView;
import com.zego.zegosdk.Logger.Logger;

/**
 * use to show web View
 */
public class WebViewFragment extends Fragment {

    private ZegoAppBarLayout appbarLayout;
    private ProgressWebView progressWebView;
    private String title;
    private String url;

    /**
     * Use this factory method to create a new instance of this fragment.
     * @return A new instance of fragment WebViewFragment.
     */
    public static WebViewFragment newInstance() {
        Bundle fragmentArgs = new Bundle();
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(fragmentArgs);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.webview_fragment, container, false);
        view.setBackgroundColor(Color.WHITE);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        appbarLayout = view.findViewById(R.id.zego_appbar_layout);
        appbarLayout.setBackPressedCallback(v -> {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        });
        // title and url come from setTitleAndUrl, which must run before the view is created.
        if (title == null && url == null && getArguments() != null) {
            title = getArguments().getString("title");
            url = getArguments().getString("url");
        }
        appbarLayout.setCenterText(title);
        progressWebView = view.findViewById(R.id.about_webview);
        // With no url the web view stays empty.
        if (url != null) {
            progressWebView.loadUrl(url);
        }
    }

    @Override
    public void onDestroyView() {
        // The clearing runs before the synchronous destroy() below.
        progressWebView.clearHistory();
        progressWebView.loadUrl("about:blank");
        progressWebView.destroy();
        super.onDestroyView();
    }

    /**
     * The values are kept in fields and in the arguments bundle, so a fragment recreated by
     * the system gets its title and url back.
     */
    public void setTitleAndUrl(String title, String url) {
        Logger.printLog("WebViewFragment", "setTitleAndUrl() called with: title = [" + title + "], url = [" + url + "]");
        this.title = title;
        this.url = url;
        if (getArguments() != null) {
            getArguments().putString("title", title);
            getArguments().putString("url", url);
        }
    }
}
