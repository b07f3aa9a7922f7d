/*
 * Shows a scrolling log of quality reports for one stream at a time, under a header describing the
 * network state. startDebug drops any earlier stream's listener, shows the view and registers a
 * new listener with ZegoStreamManager. Each matching report is appended to mStreamQualities, which
 * LogAdapter reads directly, so every change to that list needs a notify call. Clear empties the
 * log but keeps the subscription; close also blanks the title, unregisters the stream and hides
 * the view.
 */
package com.zego.videoconference.business.video.videomeetingmode;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zego.videoconference.R;
import com.zego.zegosdk.Logger.Logger;
import com.zego.videoconference.model.stream.ZegoStreamManager;
import com.zego.videoconference.utils.NetworkUtil;
import com.zego.videoconference.utils.SharedPreferencesUtil;

import java.util.ArrayList;

public class StreamDebugWindow extends ConstraintLayout {
    private static final String TAG = "StreamDebugWindow";

    private ConstraintLayout mDebugWindow;
    private RecyclerView mRecyclerView;
    private LogAdapter mAdapter;

    private TextView mTitle;
    private TextView mClear;
    private TextView mClose;

    public ArrayList<ZegoStreamManager.StreamQuality> mStreamQualities;
    /**
     * Kept after close, so a later startDebug unregisters this id again before switching to the
     * new one.
     */
    private String mCurrentStreamId;

    public StreamDebugWindow(Context context) {
        this(context, null);
    }

    public StreamDebugWindow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public StreamDebugWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        View view = LayoutInflater.from(context).inflate(R.layout.layout_stream_debug_window, this, true);

        mDebugWindow = view.findViewById(R.id.stream_debug_layout);
        mTitle = view.findViewById(R.id.log_title);
        mClear = view.findViewById(R.id.clear);
        mClose = view.findViewById(R.id.close);

        mStreamQualities = new ArrayList<>();

        // 流相关参数 RecyclerView
        mRecyclerView = view.findViewById(R.id.log_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new LogAdapter();
        mRecyclerView.setAdapter(mAdapter);

        mClear.setOnClickListener(v -> {
            mStreamQualities.clear();
            mAdapter.notifyDataSetChanged();
        });
        mClose.setOnClickListener(v -> {
            mStreamQualities.clear();
            mTitle.setText("");
            ZegoStreamManager.getInstance().removeStreamQualityListener(mCurrentStreamId);
            setVisibility(GONE);
        });
    }


    // 开始检测
    public void startDebug(String currentStreamId) {
        // Only one stream is watched at a time, so the old subscription is removed before a new
        // one is added; on the first call there is nothing to remove.
        if (mCurrentStreamId != null) {
            ZegoStreamManager.getInstance().removeStreamQualityListener(mCurrentStreamId);
        }
        mCurrentStreamId = currentStreamId;
        setVisibility(VISIBLE);
        updateTitle();
        // 监听当前流的变化
        ZegoStreamManager.getInstance().addStreamQualityListener(currentStreamId, new ZegoStreamManager.StreamQualityListener() {
            // 收到 接口流上次的数据
            @Override
            public void onQualityUpdate(ZegoStreamManager.StreamQuality streamQuality) {
                Logger.printLog(TAG, "onQualityUpdate() called with: streamQuality = [" + streamQuality + "]");
                // Reports for any other stream id are logged and dropped, so the list only holds
                // entries for the stream now in mCurrentStreamId.
                if (!mCurrentStreamId.equals(streamQuality.getStreamId())) {
                    Logger.printLog(TAG, "onQualityUpdate() streamQuality.getStreamId() = " + streamQuality.getStreamId() + ", mCurrentStreamId = " + mCurrentStreamId);
                    return;
                }
                updateTitle();
                LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                // Position and count are read before the new report is added. Example: with 10
                // rows and row 9 fully visible, 9 == 10 - 1, so the view scrolls to new row 10; if
                // the user has scrolled up to row 5 it stays put. On an empty list the layout
                // manager returns -1, which equals 0 - 1, so the first row is scrolled to as well.
                int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
                int totalItemCount = layoutManager.getItemCount();
                // 最后一条 item 可见，mRecyclerView 自动滚动到页面底部
                mStreamQualities.add(streamQuality);
                mAdapter.notifyDataSetChanged();
                if (lastVisibleItem == totalItemCount - 1) {
                    mRecyclerView.scrollToPosition(mStreamQualities.size() - 1);
                }
            }
        });
    }

    /**
     * Reads the mobile-data state, the saved data-saving switch and whether the saving config is
     * applied on every call, and colors the header differently on mobile data. It runs on each
     * matching report, so the header follows network changes while debugging.
     */
    public void updateTitle() {
        boolean isBigPackage = NetworkUtil.isMobileConnected(getContext());
        boolean mobileDataSaving = SharedPreferencesUtil.getMobileDataSaving();
        boolean isSaveMode = ZegoStreamManager.getInstance().isSaveModeConfigApply();
        String title = "当前网络类型：" + (isBigPackage ? "移动蜂窝" : "WiFi")
                + "    省流开关:" + (mobileDataSaving ? "开" : "关")
                + "    当前网络配置:" + (isSaveMode ? "省流" : "非省流");
        @ColorInt int color = Color.parseColor(isBigPackage ? "#ffd700" : "#ffffff");
        mTitle.setTextColor(color);
        Logger.printLog(TAG, "onQualityUpdate() text = " + title);
        mTitle.setText(title);
    }

    /**
     * Each row is a plain TextView holding one report's toString; the ViewHolder is an empty
     * anonymous subclass because RecyclerView.ViewHolder is abstract.
     */
    public class LogAdapter extends RecyclerView.Adapter {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView textView = new TextView(parent.getContext());
            RecyclerView.ViewHolder viewHolder = new RecyclerView.ViewHolder(textView) {
            };
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            TextView view = (TextView) holder.itemView;
            ZegoStreamManager.StreamQuality streamQuality = mStreamQualities.get(position);
            // Weak reports get a different text color so they stand out in the log.
            @ColorInt int color = Color.parseColor(streamQuality.isWeak() ? "#ecff0000" : "#ecffffff");
            view.setTextColor(color);
            view.setText(streamQuality.toString());
        }

        @Override
        public int getItemCount() {
            return mStreamQualities.size();
        }

    }


}
