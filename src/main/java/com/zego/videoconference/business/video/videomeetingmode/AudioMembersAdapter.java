/*
 * A RecyclerView adapter that lists audio-only meeting members, kept sorted by role weight and
 * then by enter time, with a live sound-level wave for each row. addData, removeData and refresh
 * re-sort the list, but only reset and refresh call notifyDataSetChanged, so callers of addData
 * and removeData must notify. Sound levels arrive by member id through updateSoundLevel. They are
 * stored on the member and forwarded to whichever bound holder has registered a listener in
 * mSoundLevelListeners under the hash of that id. Item ids come from the same hash, which keeps
 * them stable across re-sorts.
 */
package com.zego.videoconference.business.video.videomeetingmode;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zego.videoconference.R;
import com.zego.videoconference.business.video.WaveImageView;
import com.zego.videoconference.utils.Utils;
import com.zego.zegosdk.Logger.Logger;
import com.zego.videoconference.model.user.UserModel;

import java.util.ArrayList;
import java.util.Collections;

public class AudioMembersAdapter extends RecyclerView.Adapter {

    private static final String TAG = "AudioMembersAdapter";

    private ArrayList<AudioMember> mAudioMembers;

    /**
     * Keyed by the hash of the member id. It is created lazily on the first bind, so
     * updateSoundLevel does nothing before any row has been bound.
     */
    private SparseArray<SoundLevelListener> mSoundLevelListeners;

    public AudioMembersAdapter() {
        mAudioMembers = new ArrayList<>();
        setHasStableIds(true);
    }

    public void reset() {
        mAudioMembers.clear();
        notifyDataSetChanged();
    }

    public void addData(UserModel userModel) {
        // A user whose id is already listed is ignored, so repeated enter or mic events never
        // create duplicate rows.
        for (AudioMember audioMember : mAudioMembers) {
            Logger.printLog(TAG, "addData() called with: userModel = [" + userModel + "]");
            if (audioMember.id.equals(userModel.getUserId())) {
                Logger.printLog(TAG, "addData() " + "audioMember.id = " + audioMember.id);
                return;
            }
        }

        AudioMember audioMember = new AudioMember();
        audioMember.id = userModel.getUserId();
        audioMember.role = userModel.getRole();
        audioMember.name = userModel.getUserName();
        audioMember.soundLevel = 0;
        audioMember.enterTime = userModel.getEnterTime();
        // Example: an attendee added after a host moves below the host once sortMembers runs,
        // whatever their enter times.
        mAudioMembers.add(audioMember);
        sortMembers();
    }

    public void removeData(String id) {
        // Removing the element and then returning at once means the for-each loop never advances
        // past the change, so no ConcurrentModificationException is thrown.
        for (AudioMember audioMember : mAudioMembers) {
            if (audioMember.id.equals(id)) {
                removeSoundLevelListener(id);
                mAudioMembers.remove(audioMember);
                sortMembers();
                return;
            }
        }
    }

    public void updateSoundLevel(String id, int value) {
        if (mSoundLevelListeners == null || mAudioMembers == null) return;
        for (int i = 0; i < mAudioMembers.size(); i++) {
            AudioMember audioMember = mAudioMembers.get(i);
            if (id.equals(audioMember.id)) {
                // The level is stored before the listener is called, so a row bound later starts
                // from this value instead of zero.
                audioMember.soundLevel = value;
                SoundLevelListener soundLevelListener = mSoundLevelListeners.get(audioMember.id.hashCode());
                if (soundLevelListener != null) {
                    soundLevelListener.onChanged(value);
                }
                return;
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context parentContext = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(parentContext);
        View view = inflater.inflate(R.layout.item_audio_member, parent, false);

        return new AudioMemberHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((AudioMemberHolder) holder).bindData(mAudioMembers.get(position));
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the member id and not the position, so a row keeps its id when sorting
        // moves it.
        return mAudioMembers.get(position).id.hashCode();
    }

    @Override
    public int getItemCount() {

        return mAudioMembers == null ? 0 : mAudioMembers.size();
    }

    private void sortMembers() {
        Collections.sort(mAudioMembers);
    }

    public void refresh() {
        sortMembers();
        notifyDataSetChanged();
    }

    private void addSoundLevelListener(String id, SoundLevelListener soundLevelListener) {
        if (mSoundLevelListeners == null) {
            mSoundLevelListeners = new SparseArray<>();
        }
        // If the key already exists, append falls back to replacing it, so the most recently bound
        // holder for a member receives its updates.
        mSoundLevelListeners.append(id.hashCode(), soundLevelListener);
    }

    private void removeSoundLevelListener(String id) {
        if (mSoundLevelListeners == null) return;
        mSoundLevelListeners.remove(id.hashCode());
    }

    private class AudioMember implements Comparable<AudioMember> {
        private String id;
        private String name;
        private int soundLevel;
        private int role;
        private long enterTime;

        // 排序权重：值越小越靠前
        private int getWeight() {
            // Host 2, manager 4, attendee 8, any other role 16. For example, a host who entered at
            // 500 sorts before a manager who entered at 100, and two attendees who entered at 100
            // and 200 keep that order.
            switch (role) {
                case UserModel.ROLE_HOST:
                    return 2;
                case UserModel.ROLE_ATTENDEE:
                    return 8;
                case UserModel.ROLE_MANAGER:
                    return 4;
                default:
                    return 16;
            }
        }

        /**
         * Returns 0 only for equal weight and enter time. The lower weight from getWeight() comes
         * first; with equal weight, the member who entered earlier sorts first.
         */
        @Override
        public int compareTo(AudioMember o) {
            int byWeight = Integer.compare(getWeight(), o.getWeight());
            if (byWeight != 0) {
                return byWeight;
            }

            return Long.compare(enterTime, o.enterTime);
        }
    }

    public interface SoundLevelListener {
        void onChanged(int value);
    }

    public class AudioMemberHolder extends RecyclerView.ViewHolder {

        private static final String NAME_FORMATTER = "%s %s";

        private SoundLevelListener mSoundLevelListener;

        private String mMemberId;

        private WaveImageView mWaveImageView;
        private TextView mName;

        public AudioMemberHolder(@NonNull View itemView) {
            super(itemView);
            mWaveImageView = itemView.findViewById(R.id.wave);
            mName = itemView.findViewById(R.id.name);
        }

        public void bindData(AudioMember audioMember) {
            // When a recycled holder moves to another member, its old listener is removed only if
            // it is still the one registered; otherwise the removal would cut off a newer holder
            // that has since bound that member.
            if (mMemberId != null && mSoundLevelListeners != null
                    && mSoundLevelListeners.get(mMemberId.hashCode()) == mSoundLevelListener) {
                AudioMembersAdapter.this.removeSoundLevelListener(mMemberId);
            }
            mMemberId = audioMember.id;
            mSoundLevelListener = (value) -> updateSoundLevel(value);
            AudioMembersAdapter.this.addSoundLevelListener(audioMember.id, mSoundLevelListener);
            // Shows the stored level right away so a rebound row does not wait for the next
            // sound-level event.
            updateSoundLevel(audioMember.soundLevel);
            String roleName;
            // Only hosts and managers get a suffix string; attendees and any other role get an
            // empty suffix. The name and suffix are passed to Utils.specificEllipsis to build the
            // text for mName.
            switch (audioMember.role) {
                case UserModel.ROLE_HOST:
                    roleName = mName.getResources().getString(R.string.name_suffix_host);
                    break;
                case UserModel.ROLE_ATTENDEE:
                    roleName = "";
                    break;
                case UserModel.ROLE_MANAGER:
                    roleName = mName.getResources().getString(R.string.name_suffix_admin);
                    break;
                default:
                    roleName = "";
            }
            mName.setText(Utils.specificEllipsis(mName, audioMember.name,roleName));
        }

        public void updateSoundLevel(int value) {
            mWaveImageView.updateSoundLevel(value);
        }
    }
}
