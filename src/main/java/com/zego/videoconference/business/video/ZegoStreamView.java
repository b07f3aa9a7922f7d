package com.zego.videoconference.business.video;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zego.videoconference.R;
import com.zego.videoconference.model.user.UserModel;
import com.zego.videoconference.utils.ZegoAndroidUtils;

/**
 * The cell every video list builds on: a texture that one stream is rendered into, the user's name
 * with a microphone that shows the sound level, a close button and a weak-network mark. Subclasses
 * pick which of these they show in initView, which the constructors call.
 */
public class ZegoStreamView extends FrameLayout {

    protected TextureView texture;
    /**
     * Holds the texture; subclasses size it inside the cell.
     */
    protected ViewGroup textureLayout;
    protected View close;
    protected NameMicView mNameMicView;
    /**
     * Backdrop shown behind a shared screen.
     */
    protected View screenShareBg;
    protected View weakNetworkIcon;
    /**
     * Every overlay of the cell; subclasses hide them together and show the ones they use.
     */
    protected View[] controlViews;

    /**
     * Size and position of the cell in its list, kept while it is shown enlarged.
     */
    protected int originWidth;
    protected int originHeight;
    protected int originLeft;
    protected int originTop;

    private String mUserId;
    private String mStreamId;
    private long mModuleId;
    private ListenerInfo mListenerInfo;

    public ZegoStreamView(Context context) {
        this(context, null);
    }

    public ZegoStreamView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZegoStreamView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    protected void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.zego_stream_view, this, true);
        texture = findViewById(R.id.stream_view_texture);
        textureLayout = findViewById(R.id.stream_view_texture_layout);
        close = findViewById(R.id.stream_view_close);
        screenShareBg = findViewById(R.id.stream_view_screen_share_bg);
        weakNetworkIcon = findViewById(R.id.stream_view_weak_network);

        mNameMicView = new NameMicView(context);
        FrameLayout.LayoutParams nameParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ((ViewGroup) findViewById(R.id.base_video_layout_root)).addView(mNameMicView, nameParams);
        controlViews = new View[]{close, mNameMicView, weakNetworkIcon};

        close.setOnClickListener(v -> {
            if (getListenerInfo().closeClickListener != null) {
                getListenerInfo().closeClickListener.onCloseClick(this);
            }
        });
        // A long press on the name opens the stream's debug panel.
        mNameMicView.setOnLongClickListener(v -> {
            if (getListenerInfo().debugListener == null || mStreamId == null) {
                return false;
            }
            getListenerInfo().debugListener.onStreamDebug(mStreamId);
            return true;
        });
        setPlayState(false);
    }

    public ListenerInfo getListenerInfo() {
        if (mListenerInfo == null) {
            mListenerInfo = new ListenerInfo();
        }
        return mListenerInfo;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setStreamId(String streamId) {
        mStreamId = streamId;
    }

    public String getStreamId() {
        return mStreamId;
    }

    public void setModuleId(long moduleId) {
        mModuleId = moduleId;
    }

    /**
     * The host and the administrators get a suffix after their name.
     */
    public void setUserName(UserModel userModel) {
        String suffix = "";
        if (userModel.getRole() == UserModel.ROLE_HOST) {
            suffix = getResources().getString(R.string.name_suffix_host);
        } else if (userModel.getRole() == UserModel.ROLE_MANAGER) {
            suffix = getResources().getString(R.string.name_suffix_admin);
        }
        mNameMicView.setName(userModel.getUserName() + suffix);
    }

    public String getUserName() {
        return mNameMicView.getName();
    }

    public void setMicEnable(boolean enable) {
        mNameMicView.setMicEnable(enable);
    }

    public boolean isMicEnable() {
        return mNameMicView.isMicEnable();
    }

    /**
     * Shows the texture while the stream's video plays; otherwise the cell shows only the name.
     * Renderers start only on a visible texture.
     */
    public void setPlayState(boolean show) {
        texture.setVisibility(show ? VISIBLE : INVISIBLE);
    }

    public void updateNameMicView(boolean open) {
        mNameMicView.setType(open ? 1 : 0);
    }

    /**
     * @param soundLevel 0 to 100
     * @param threshold  levels below it count as silence
     */
    public void updateSoundLevel(float soundLevel, float threshold) {
        mNameMicView.updateSoundLevel(soundLevel, threshold);
    }

    public void showWeakNetworkIcon(boolean show) {
        weakNetworkIcon.setVisibility(show ? VISIBLE : GONE);
    }

    public void setContentsVisibility(View[] views, boolean visible) {
        for (View view : views) {
            view.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public void setOnCloseClickListener(OnCloseClickListener listener) {
        getListenerInfo().closeClickListener = listener;
    }

    /**
     * Lists that keep their touches to themselves hand taps to the cell through performTap.
     */
    public void setTapListener(View.OnClickListener listener) {
        getListenerInfo().tapListener = listener;
    }

    public void performTap() {
        if (getListenerInfo().tapListener != null) {
            getListenerInfo().tapListener.onClick(this);
        }
    }

    public void setDebugListener(DebugListener debugListener) {
        getListenerInfo().debugListener = debugListener;
    }

    public TextureView getTextureView() {
        return texture;
    }

    /**
     * Swaps in a new texture, so the last frame of a stopped stream is not shown again.
     */
    public void updateSurfaceTexture() {
        int index = textureLayout.indexOfChild(texture);
        ViewGroup.LayoutParams params = texture.getLayoutParams();
        int visibility = texture.getVisibility();
        textureLayout.removeView(texture);
        texture = new TextureView(getContext());
        texture.setId(R.id.stream_view_texture);
        texture.setVisibility(visibility);
        textureLayout.addView(texture, index, params);
    }

    @Override
    public String toString() {
        return "[ZegoStreamView userId = " + mUserId + ", streamId = " + mStreamId + "]";
    }

    public interface OnCloseClickListener {
        void onCloseClick(ZegoStreamView view);
    }

    public interface DebugListener {
        void onStreamDebug(String streamId);
    }

    public static class ListenerInfo {
        OnCloseClickListener closeClickListener;
        View.OnClickListener tapListener;
        DebugListener debugListener;

        public void clearListener() {
            closeClickListener = null;
            tapListener = null;
            debugListener = null;
        }
    }

    /**
     * The user's name after a microphone. Type 0 (video off) puts it in the middle of the cell,
     * type 1 (video on) in the bottom-left corner; types 8 and 9 are the same for a shared screen.
     */
    public static class NameMicView extends LinearLayout {

        private final MicrophoneWaveView mMicView;
        private final TextView mNameView;
        private boolean mMicEnable;
        private int mType;

        public NameMicView(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);
            int padding = ZegoAndroidUtils.dp2px(context, 3);
            setPadding(padding, padding, padding * 2, padding);
            setBackgroundColor(Color.parseColor("#99000000"));
            int micSize = ZegoAndroidUtils.dp2px(context, 16);
            mMicView = new MicrophoneWaveView(context);
            addView(mMicView, new LinearLayout.LayoutParams(micSize, micSize));
            mNameView = new TextView(context);
            mNameView.setTextColor(Color.WHITE);
            mNameView.setTextSize(12);
            mNameView.setSingleLine(true);
            addView(mNameView);
            setMicEnable(false);
            setType(0);
        }

        public void setName(String name) {
            mNameView.setText(name);
        }

        public String getName() {
            return mNameView.getText().toString();
        }

        /**
         * A muted microphone is drawn dimmed and shows no sound level.
         */
        public void setMicEnable(boolean enable) {
            mMicEnable = enable;
            mMicView.setAlpha(enable ? 1f : 0.4f);
            if (!enable) {
                mMicView.updateSoundLevel(0, 1);
            }
        }

        public boolean isMicEnable() {
            return mMicEnable;
        }

        public void updateSoundLevel(float soundLevel, float threshold) {
            if (mMicEnable) {
                mMicView.updateSoundLevel(soundLevel, threshold);
            }
        }

        public void setType(int type) {
            mType = type;
            if (getLayoutParams() != null) {
                setLayoutParams(getLayoutParams());
            }
        }

        @Override
        public void setLayoutParams(ViewGroup.LayoutParams params) {
            if (params instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) params).gravity = (mType & 1) != 0
                        ? Gravity.BOTTOM | Gravity.START : Gravity.CENTER;
            }
            super.setLayoutParams(params);
        }
    }
}
