/*
 * Feeds a member-list RecyclerView from a sorted master list, mDataList, and a name-filtered list,
 * mFilterList, which item count and binding read. setData, both addData overloads, removeData and
 * refreshList change or sort mDataList under mDataLock, then re-sort and reapply the stored filter
 * string; the filter copies mDataList under the same lock, and publishResults swaps in the new
 * mFilterList and redraws. Each row's camera, speaker, mic and permission icons depend on whether
 * the row is the local user and on mIsMaster. Clicks pass ZegoRoomManager checks before asking
 * ZegoUserManager or ZegoDeviceManager to change state, and the status callbacks patch models
 * found in mFilterList.
 */
package com.zego.videoconference.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.zego.videoconference.R;
import com.zego.videoconference.model.device.ZegoDeviceManager;
import com.zego.videoconference.model.room.ZegoRoomManager;
import com.zego.videoconference.model.user.UserModel;
import com.zego.videoconference.model.user.ZegoUserManager;
import com.zego.videoconference.utils.NaturalOrderComparator;
import com.zego.videoconference.utils.ToastUtils;
import com.zego.zegosdk.Logger.Logger;
import com.zego.videoconference.utils.ZegoJavaUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MembersAdapter extends BaseRecyclerViewAdapter<UserModel> implements Filterable {

    private static final String TAG = "MembersAdapter";
    /**
     * Read only while binding, so setIsMaster takes effect at the next redraw; while true, mic and
     * permission icons show on every row.
     */
    private volatile boolean mIsMaster;

    private boolean mIsLocked = true;
    /**
     * The list the RecyclerView shows; starts empty, so the count stays 0 until a filter result is
     * published, and it is replaced whole rather than edited by publishResults.
     */
    private ArrayList<UserModel> mFilterList = new ArrayList<>();
    /**
     * Last query given to the filter; refreshList reuses it so re-sorting keeps the current
     * filter. Empty means every member.
     */
    private volatile String mFilterString = "";
    /**
     * Shared by all rows, so a camera click on any row within 300 ms of the last accepted one is
     * dropped.
     */
    private long lastCameraClickedTime;
    /**
     * Guards mDataList between changes here and the copy taken in performFiltering.
     */
    private final Object mDataLock = new Object();

    public MembersAdapter(Context context) {
        super(context);
    }

    @Override protected void convert(ViewHolder holder, int position, UserModel userModel) {
        TextView usrNameTextView = holder.getView(R.id.memberlist_name_textview);
        ImageView speakerImageView = holder.getView(R.id.memberlist_speaker_imageview);
        ImageView cameraImageView = holder.getView(R.id.memberlist_camera_imageview);
        ImageView microphoneImageView = holder.getView(R.id.memberlist_mic_imageview);
        ImageView authorizeImageView = holder.getView(R.id.memberlist_authorize_imageview);

        usrNameTextView.setText(userModel.getUserName());

        // isSelf switches each icon to the local-user rules below.
        boolean isSelf = ZegoUserManager.getInstance().isSelf(userModel.getUserId());

        //camera
        initCamera(userModel, cameraImageView, isSelf);

        //speaker
        initSpeaker(userModel, speakerImageView, isSelf);

        //microphone
        initMicrophone(userModel, microphoneImageView, isSelf);

        //authority
        initAuthority(userModel, authorizeImageView);
    }

    /**
     * Selected shows the camera is on. The icon is GONE for other users whose camera is off; the
     * dimmed state uses the same changeAlphaOfCamera test that makes a click show the lock toast.
     */
    private void initCamera(UserModel userModel, ImageView cameraImageView, boolean isSelf) {
        cameraImageView.setSelected(userModel.isCameraEnable());
        setOnCameraClicked(userModel, cameraImageView, isSelf);

        if (userModel.isCameraEnable() || isSelf) {
            cameraImageView.setVisibility(View.VISIBLE);
            if (ZegoRoomManager.getInstance().changeAlphaOfCamera(userModel)) {
                cameraImageView.setAlpha(0.4f);
            } else {
                cameraImageView.setAlpha(1f);
            }
        } else {
            cameraImageView.setVisibility(View.GONE);
        }
    }

    /**
     * INVISIBLE rather than GONE, so the local user's row keeps the icon's space.
     */
    private void initSpeaker(UserModel userModel, ImageView speakerImageView, boolean isSelf) {
        speakerImageView.setSelected(userModel.isSpeakerEnable());
        setOnSpeakerClicked(userModel, speakerImageView);

        if (isSelf) {
            speakerImageView.setVisibility(View.INVISIBLE);
        } else {
            speakerImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shown when the user has permission or the local user is master; otherwise INVISIBLE.
     */
    private void initAuthority(UserModel userModel, ImageView authorizeImageView) {
        authorizeImageView.setSelected(userModel.hasPermission());
        setOnAuthorityClicked(userModel, authorizeImageView);

        if (authorizeImageView.isSelected() || mIsMaster) {
            authorizeImageView.setVisibility(View.VISIBLE);
        } else {
            authorizeImageView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Visible when the mic is on, the local user is master, or the row is the local user; dimming
     * follows changeAlphaOfMic.
     */
    private void initMicrophone(UserModel userModel, ImageView microphoneImageView, boolean isSelf) {
        microphoneImageView.setSelected(userModel.isMicEnable());
        setOnMicClicked(userModel, microphoneImageView);

        if (microphoneImageView.isSelected() || mIsMaster || isSelf) {
            microphoneImageView.setVisibility(View.VISIBLE);
            if (ZegoRoomManager.getInstance().changeAlphaOfMic(userModel)) {
                microphoneImageView.setAlpha(0.4f);
            } else {
                microphoneImageView.setAlpha(1f);
            }
        } else {
            microphoneImageView.setVisibility(View.INVISIBLE);
        }
    }

    @Override protected int getLayoutId() {
        return R.layout.item_member_list;
    }

    public void setIsMaster(boolean isMaster) {
        mIsMaster = isMaster;
    }

    public void setIsLock(boolean isLocked) {
        this.mIsLocked = isLocked;
    }

    /**
     * Order: the room check, then the 300 ms debounce, then the request. Example: accepted click
     * at 1000 ms, next at 1250 (250 <= 300) is dropped, one at 1301 is sent. Requests the opposite
     * of the icon's selected state without toggling the icon here.
     */
    private void setOnCameraClicked(final UserModel userModel, ImageView cameraImageView, final boolean isSelf) {
        cameraImageView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (!ZegoRoomManager.getInstance().canCameraOperate(userModel)) {
                    if (ZegoRoomManager.getInstance().changeAlphaOfCamera(userModel)) {
                        ToastUtils.showTopToast(R.string.room_lock_btn_toast);
                    }
                    return;
                }

                boolean isEnabled = !v.isSelected();

                long nowTime = System.currentTimeMillis();
                if (nowTime - lastCameraClickedTime <= 300) {
                    return;
                }
                lastCameraClickedTime = nowTime;

                ZegoUserManager.getInstance().enableCamera(userModel.getUserId(), isEnabled);
            }
        });
    }

    /**
     * Changes the matching model in mDataList at once and redraws. The device call is made only
     * when the user has a video stream id; the flag changes either way.
     */
    private void setOnSpeakerClicked(final UserModel userModel, ImageView speakerImageView) {
        speakerImageView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {

                // break ends the loop right after the match, and only one entry is handled.
                for (final UserModel user : mDataList) {
                    if (user.getUserId().equals(userModel.getUserId())) {
                        final boolean isEnabled = !v.isSelected();
                        user.setSpeakerEnable(isEnabled);
                        String videoStreamId = userModel.getVideoStreamId();
                        if (ZegoJavaUtil.strHasContent(videoStreamId)) {
                            ZegoDeviceManager.getInstance().enableSpeaker(videoStreamId, isEnabled);
                        }

                        notifyDataSetChanged();
                        break;

                    }
                }
            }
        });
    }

    private void setOnAuthorityClicked(final UserModel userModel, ImageView authorizationImageView) {
        authorizationImageView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (!ZegoRoomManager.getInstance().canAuthorityOperate(userModel)) {
                    return;
                }
                // Sends 3 when granting and 0 when revoking, after canAuthorityOperate allows it.
                int watchStatus = 0;
                boolean isEnabled = !v.isSelected();
                if (isEnabled) {
                    watchStatus = 3;
                }
                ZegoUserManager.getInstance().setPermissions(userModel.getUserId(), watchStatus);
            }
        });
    }

    /**
     * Same flow as the camera handler, but without a debounce.
     */
    private void setOnMicClicked(final UserModel userModel, ImageView microphoneImageView) {
        microphoneImageView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (!ZegoRoomManager.getInstance().canMicphoneOperate(userModel)) {
                    if (ZegoRoomManager.getInstance().changeAlphaOfMic(userModel)) {
                        ToastUtils.showTopToast(R.string.room_lock_btn_toast);
                    }
                    return;
                }
                boolean isEnabled = !v.isSelected();

                ZegoUserManager.getInstance().enableMic(userModel.getUserId(), isEnabled);
            }
        });
    }

    /**
     * Counted from mFilterList so it matches the list that onBindViewHolder reads.
     */
    @Override public int getItemCount() {
        return mFilterList.size();
    }

    @Override public Filter getFilter() {

        // Android runs performFiltering on a worker thread and publishResults on the main thread.
        return new Filter() {
            @Override protected FilterResults performFiltering(CharSequence charSequence) {
                Logger.printLog(TAG, "performFiltering() mFilterList.size = " + mFilterList.size() + ", mDataList size = " + mDataList.size());
                // Stored so refreshList can reapply the same query after each change.
                mFilterString = charSequence.toString();
                ArrayList<UserModel> dataList;
                // Copying under the lock lets the loop below run while mDataList changes.
                synchronized (mDataLock) {
                    dataList = new ArrayList<>(mDataList);
                }

                ArrayList<UserModel> filteredList = new ArrayList<>();
                if (mFilterString.isEmpty()) {
                    filteredList.addAll(dataList);
                } else {
                    for (UserModel userModel : dataList) {
                        // Case-sensitive substring match: "An" matches "Anna" but not "anna".
                        if (userModel.getUserName().contains(mFilterString)) {

                            Logger.printLog(TAG, "charString = " + mFilterString + ", user.getName() = " + userModel.getUserName());
                            filteredList.add(userModel);
                        }
                    }
                }
                Filter.FilterResults filterResults = new Filter.FilterResults();
                filterResults.values = filteredList;
                return filterResults;
            }

            @Override protected void publishResults(CharSequence s, FilterResults filterResults) {
                // Swapping the reference means a bind never sees a half-built list.
                mFilterList = (ArrayList<UserModel>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override public void setData(List<UserModel> data) {
        synchronized (mDataLock) {
            super.setData(data);
        }
        refreshList();
    }

    /**
     * Callers hold mDataLock. Higher weight sorts first (5 comes before 2); equal weights fall
     * back to NaturalOrderComparator on user names.
     */
    private void sort() {
        final NaturalOrderComparator comparator = new NaturalOrderComparator();
        Collections.sort(mDataList, ((userModel, other) -> {
            int result;
            if (userModel.getWeight() == other.getWeight()) {

                result = comparator.compare(userModel.getUserName(), other.getUserName());

            } else if (userModel.getWeight() > other.getWeight()) {
                result = -1;
            } else {
                result = 1;
            }
            return result;
        }));
    }

    @Override public void addData(List<UserModel> list) {
        synchronized (mDataLock) {
            super.addData(list);
        }
        Logger.printLog(TAG, "userModel addData() = ");
        refreshList();
    }

    @Override public void addData(UserModel member) {
        synchronized (mDataLock) {
            super.addData(member);
        }
        refreshList();
    }

    public void removeData(String userId) {
        // break right after remove is needed, since advancing the for-each iterator after a
        // removal would throw ConcurrentModificationException. An unknown id changes nothing and
        // skips the refresh.
        for (UserModel userModel : mDataList) {
            if (userModel.getUserId().equals(userId)) {
                synchronized (mDataLock) {
                    mDataList.remove(userModel);
                }
                refreshList();
                break;
            }
        }
    }

    /**
     * Replaces the entry with the same id in both lists without re-sorting or re-filtering, so a
     * new weight or name shows its order only after the next refreshList. An unknown id goes
     * through addData, which does refresh.
     */
    public void updateData(UserModel newUserModel) {
        for (UserModel member : mDataList) {
            if (member.getUserId().equals(newUserModel.getUserId())) {
                mDataList.set(mDataList.indexOf(member), newUserModel);
                if (mFilterList.indexOf(member) != -1) {
                    mFilterList.set(mFilterList.indexOf(member), newUserModel);
                }
                notifyDataSetChanged();
                return;
            }
        }
        addData(newUserModel);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Set element position and tag
        holder.getConvertView().setTag(position);
        // Binds from mFilterList, not mDataList, so positions follow the filtered order.
        convert(holder, position, mFilterList.get(position));
    }

    /**
     * Only users present in mFilterList are patched; one hidden by the current filter is left
     * unchanged. Filtered entries are the same objects as in mDataList, so a patch shows in both
     * lists. The three methods below follow the same pattern.
     */
    public void onMicStatusChanged(String userId, boolean isEnabled) {
        for (UserModel userModel : mFilterList) {
            if (userId.equals(userModel.getUserId())) {
                userModel.setMicEnable(isEnabled);
                notifyDataSetChanged();
                break;
            }
        }
    }

    public void onCameraStatusChanged(String userId, boolean isEnabled) {
        for (UserModel userModel : mFilterList) {
            if (userId.equals(userModel.getUserId())) {
                userModel.setCameraEnable(isEnabled);
                notifyDataSetChanged();
                break;
            }
        }
    }

    public void onSpeakerStatusChanged(String userId, boolean isEnabled) {
        for (UserModel userModel : mFilterList) {
            if (userId.equals(userModel.getUserId())) {
                userModel.setSpeakerEnable(isEnabled);
                notifyDataSetChanged();
                break;
            }
        }
    }

    public void onPermissionChanged(String userId, long permissions) {
        for (UserModel userModel : mFilterList) {
            if (userId.equals(userModel.getUserId())) {
                userModel.setPermissions(permissions);
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Sorting is synchronous, but the shown list changes only when the asynchronous filter
     * publishes.
     */
    public void refreshList() {
        synchronized (mDataLock) {
            sort();
        }
        getFilter().filter(mFilterString);
    }

}
