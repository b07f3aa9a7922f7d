/*
 * Offers scheduling, editing, deleting, listing, and detail or password lookup for meetings by
 * adapting TL-side types to the ZLMeetingManager fetched from ZLSDK when the service is built.
 * Each public operation converts its input with toZLMeeting, toZLMeetingInfo or
 * toZLQueryMeetingParams and calls the manager with a callback. Inside that callback it maps the
 * raw result code through TLError.getErrorMap and hands a TL-side result to the caller's callback.
 * The nested enums, state flags and command class describe the inputs of those calls.
 */
package cn.galtalin.sdk.v1;

import cn.galtalin.sdk.v0.ZLMeeting;
import cn.galtalin.sdk.v0.ZLMeetingManager;
import cn.galtalin.sdk.v0.ZLSDK;
import com.zego.zegosdk.Logger.Logger;

import java.util.ArrayList;
import java.util.List;

public class TLPreMeetingService {

    /**
     * Log tag for the Logger.d calls in listMeeting, queryMeeting and queryMeetingPassword.
     */
    private static final String TAG = TLPreMeetingService.class.getSimpleName();

    private ZLMeetingManager mMeetingManager;

    /**
     * The constructor is package-private, so instances can be made only by code in this package.
     * The manager is fetched once here and reused by every operation.
     */
    TLPreMeetingService() {
        mMeetingManager = ZLSDK.getMeetingManager();
    }


    /**
     * 创建会议时的回调
     */
    public interface ITLScheduleMeetingCallback {
        /**
         * 创建会议后的回调
         *
         * @param code    返回的错误码，@see TLError
         * @param meeting 会议详情
         */
        void onSchedule(int code, TLMeetingBaseInfo meeting);
    }

    /**
     * 创建会议
     *
     * @param meetingInfo 会议的基本信息，@see TLMeetingBaseInfo
     * @param callback    创建会议的回调，@see ITLScheduleMeetingCallback
     */
    public void scheduleMeeting(final TLMeetingBaseInfo meetingInfo, final ITLScheduleMeetingCallback callback) {
        // The caller's meetingInfo is captured and later updated in place, so on success the
        // callback receives the same instance that was passed in.
        mMeetingManager.scheduleMeeting(meetingInfo.toZLMeetingInfo(), new ZLMeetingManager.ZLScheduleMeetingCallback() {
            @Override
            public void onSchedule(int code, ZLMeeting meeting) {
                // When a meeting comes back, the server-assigned meeting number, private id and
                // instance id are written into meetingInfo. When the manager returns no meeting,
                // the callback gets null whatever the code.
                if (meeting != null) {
                    meetingInfo.meetingNumber = meeting.mMeetingId;
                    meetingInfo.meetingID = meeting.mPrivateId;

                    meetingInfo.mInstanceId = meeting.mInstanceId;

                    callback.onSchedule(TLError.getErrorMap(code), meetingInfo);
                } else {
                    callback.onSchedule(TLError.getErrorMap(code), null);
                }
            }
        });
    }


    /**
     * 编辑会议时，指定对重复会议的编辑方式
     */
    public enum TLEditOrDeleteMeetingFlag {
        /**
         * 对当前会议生效
         */
        TLDeleteMeetingFlagCurrent(1),

        /**
         * 对当前及将来的会议都生效
         */
        TLDeleteMeetingFlagCurrentAndFuture(2);

        /**
         * Exposed through getTypeValue; editMeeting and deleteMeeting compare the constant itself
         * rather than this int.
         */
        private int value = 0;

        TLEditOrDeleteMeetingFlag(int value) {
            this.value = value;
        }

        public int getTypeValue() {
            return value;
        }
    }

    /**
     * 编辑会议时的回调
     */
    public interface ITLEditMeetingCallback {

        /**
         * 编辑会议后的回调
         *
         * @param code            返回的错误码，@see TLError
         * @param newMeetingInfo 修改后的新的会议信息
         */
        void onEdit(int code, TLMeetingBaseInfo newMeetingInfo);
    }

    /**
     * 编辑指定ID的会议
     *
     * @param meetingInfo 要编辑的会议信息，@see TLMeetingDetailInfo
     * @param flag        会议为重复性会议时，单独编辑该次会议还是编辑将来所有的会议， @see TLEditOrDeleteMeetingFlag
     * @param callback    编辑会议的回调， @see ITLEditMeetingCallback
     */
    public void editMeeting(TLMeetingDetailInfo meetingInfo, TLEditOrDeleteMeetingFlag flag, ITLEditMeetingCallback callback) {
        // Only TLDeleteMeetingFlagCurrentAndFuture sets modeForAll. TLDeleteMeetingFlagCurrent, or
        // a null flag, leaves it false for the manager.
        boolean modeForAll = false;
        if (flag == TLEditOrDeleteMeetingFlag.TLDeleteMeetingFlagCurrentAndFuture) {
            modeForAll = true;
        }

        mMeetingManager.editMeeting(meetingInfo.toZLMeeting(), modeForAll, new ZLMeetingManager.ZLEditMeetingCallback() {
            @Override
            public void onEdit(int code, ZLMeeting meeting) {
                // Unlike scheduleMeeting, the result is built from the ZLMeeting the manager
                // returns instead of updating the caller's meetingInfo.
                callback.onEdit(TLError.getErrorMap(code), TLMeetingDetailInfo.fromZLMeeting(meeting));
            }
        });
    }


    /**
     * 删除会议的回调
     */
    public interface ITLDeleteMeetingCallback {

        /**
         * 删除会议后的回调
         *
         * @param code 返回的错误码，@see TLError
         */
        void onDelete(int code);
    }

    /**
     * 删除指定ID的会议
     *
     * @param meetingInfo 要删除的会议信息，@see TLMeetingBaseInfo
     * @param flag        会议为重复性会议时，单独删除该次会议还是删除将来所有的会议， @see TLEditOrDeleteMeetingFlag
     * @param callback    删除会议的回调， @see ITLDeleteMeetingCallback
     */
    public void deleteMeeting(TLMeetingBaseInfo meetingInfo, TLEditOrDeleteMeetingFlag flag, ITLDeleteMeetingCallback callback) {
        // Uses the same flag mapping as editMeeting: true only for
        // TLDeleteMeetingFlagCurrentAndFuture.
        boolean modeForAll = false;
        if (flag == TLEditOrDeleteMeetingFlag.TLDeleteMeetingFlagCurrentAndFuture) {
            modeForAll = true;
        }

        mMeetingManager.deleteMeeting(meetingInfo.toZLMeeting(), modeForAll, new ZLMeetingManager.ZLDeleteMeetingCallback() {
            @Override
            public void onDelete(int code) {
                callback.onDelete(TLError.getErrorMap(code));
            }
        });
    }


    /**
     * Each state is a distinct power of two, so states combine with bitwise OR without overlap.
     * For example, NotStarted | InProgress gives 3, which is the default set by
     * TLListMeetingCommand.
     */
    public static class TLListMeetingState {
        /**
         * 未开始的会议
         */
        public static final int TLListMeetingStateNotStarted = 1;
        /**
         * 正在进行中的会议
         */
        public static final int TLListMeetingStateInProgress = 2;
        /**
         * 已结束的会议
         */
        public static final int TLListMeetingStateEnded = 4;
        /**
         * 已取消的会议
         */
        public static final int TLListMeetingStateCanceled = 8;
        /**
         * 因主持人时长耗尽，而被暂停的会议
         */
        public static final int TLListMeetingStateSuspendedDueToHostTimeDrained = 16;

    }

    /**
     * 列举会议的过滤规则
     */
    public enum TLListMeetingRule {
        /**
         * 只匹配开始时间在给定范围内的会议
         */
        TLListMeetingRuleOnlyBeginTimeFitIn,
        /**
         * 匹配会议时段和给定范围有交集的会议
         */
        TLListMeetingRuleTimeSpanHasIntersection
    }

    /**
     * 列举会议的参数
     */
    public static class TLListMeetingCommand {
        /**
         * 开始时间
         */
        public long beginTimestamp = 0;

        /**
         *  结束时间
         */
        public long endTimestamp = 0;

        /**
         * 会议过滤规则，@see TLListMeetingRule
         */
        public TLListMeetingRule rule = TLListMeetingRule.TLListMeetingRuleOnlyBeginTimeFitIn;

        /**
         * 指定当前页的页数
         */
        public int page = 1;

        /**
         * 每页会议数量
         */
        public int count = 16;

        /**
         * 指定会议状态，可按位或组合
         * 例如需要查询未开始和进行中的会议，则：state = TLListMeetingStateNotStarted | TLListMeetingStateInProgress
         *
         * @see TLListMeetingState
         */
        public int state;

        /**
         * Only the time range and the state mask are set here. page, count and rule keep their
         * field defaults of 1, 16 and TLListMeetingRuleOnlyBeginTimeFitIn.
         */
        public TLListMeetingCommand(long beginTimestamp, long endTimestamp) {
            this.beginTimestamp = beginTimestamp;
            this.endTimestamp = endTimestamp;
            this.state = TLListMeetingState.TLListMeetingStateNotStarted | TLListMeetingState.TLListMeetingStateInProgress;
        }

        /**
         * Copies the current field values into a new params object when listMeeting runs, so later
         * changes to this command do not alter that request.
         */
        ZLMeetingManager.ZLQueryMeetingParams toZLQueryMeetingParams() {
            ZLMeetingManager.ZLQueryMeetingParams params = new ZLMeetingManager.ZLQueryMeetingParams(beginTimestamp, endTimestamp);
            params.count = this.count;

            // Only TLListMeetingRuleTimeSpanHasIntersection maps to isIncludeAll true.
            // OnlyBeginTimeFitIn, or a null rule, maps to false.
            boolean isIncludeAll = false;
            if (rule == TLListMeetingRule.TLListMeetingRuleTimeSpanHasIntersection) {
                isIncludeAll = true;
            }
            params.isIncludeAll = isIncludeAll;

            params.page = page;
            // The state bitmask is passed unchanged, for example 3 for not started plus in
            // progress.
            params.status = state;

            return params;
        }
    }

    /**
     * 获取会议列表的回调
     */
    public interface ITLListMeetingCallback {
        /**
         * 请求会议列表后的回调
         *
         * @param code           返回的错误码，@see TLError
         * @param meetingInfoList 会议列表
         */
        void onGetMeetingList(int code, List<TLMeetingDetailInfo> meetingInfoList);
    }

    /**
     * 查询会议列表
     *
     * @param cmd      列举会议列表的参数，@see TLListMeetingCommand
     * @param callback 请求会议列表的回调，@see ITLListMeetingCallback
     */
    public void listMeeting(TLListMeetingCommand cmd, ITLListMeetingCallback callback) {

        Logger.d(TAG, "getMeetingList called");
        mMeetingManager.queryMeetingList(cmd.toZLQueryMeetingParams(), (code, meetingList) -> {
            List<TLMeetingDetailInfo> _meetingList = null;

            // The raw code is tested before it is mapped. On any non-zero code the caller gets a
            // null list rather than an empty one; on success the list keeps the manager's order.
            if (code == 0) {// 返回成功
                _meetingList = new ArrayList<>();
                for (ZLMeeting meeting : meetingList) {
                    TLMeetingDetailInfo info = TLMeetingDetailInfo.fromZLMeeting(meeting);
                    _meetingList.add(info);
                }
            }
            // The code is mapped through TLError.getErrorMap on both paths, after the list has
            // been built.
            callback.onGetMeetingList(TLError.getErrorMap(code), _meetingList);
        });
    }


    /**
     * 请求指定 ID 的会议详情的回调
     */
    public interface ITLQueryMeetingDetailCallback {
        /**
         * 请求指定 ID 的会议详情后的回调
         *
         * @param code                 返回的错误码，@see TLError
         * @param meetingDetailInfo    会议详情，@see TLMeetingDetailInfo
         */
        void onQueryMeetingDetail(int code, TLMeetingDetailInfo meetingDetailInfo);
    }

    /**
     * 请求指定 ID 的会议详情
     *
     * @param meetingInfo 指定的会议信息，@see TLMeetingDetailInfo
     * @param callback    请求会议详情的回调，@see ITLQueryMeetingDetailCallback
     */
    public void queryMeeting(final TLMeetingDetailInfo meetingInfo, final ITLQueryMeetingDetailCallback callback) {
        Logger.d(TAG, "getMeetingDetailInfo called");
        mMeetingManager.queryMeeting(meetingInfo.toZLMeeting(), (code, meeting) -> {
            // The manager's meeting goes through fromZLMeeting whatever the code, so conversion
            // happens on failure as well.
            callback.onQueryMeetingDetail(TLError.getErrorMap(code), TLMeetingDetailInfo.fromZLMeeting(meeting));
                });
    }

    /**
     * 获取指定会议的入会密码
     */
    public interface ITLQueryMeetingPasswordCallback{
        /**
         *
         * @param code 结果代码
         * @param meetingPassword 会议密码
         */
        void onQueryMeetingPassword(int code, String meetingPassword);
    }


    /**
     * 获取指定会议的入会密码
     */
    public void queryMeetingPassword(final TLMeetingDetailInfo meetingInfo, final ITLQueryMeetingPasswordCallback callback){
        Logger.d(TAG, "queryMeetingPassword called");
        mMeetingManager.queryMeetingPassword(meetingInfo.toZLMeeting(), (code, pwd) -> {
            // The password string is forwarded as the manager supplied it; only the code is
            // mapped.
            callback.onQueryMeetingPassword(TLError.getErrorMap(code), pwd);
        });
    }

    static class MeetingAction {

        /**
         * These are plain int constants rather than an enum, and the three codes 0 through 2 are
         * distinct.
         */
        public static final int CREATE_MEETING = 0;              // 新建会议
        public static final int EDIT_INDIVIDUAL_MEETING = 1;     // 编辑单个会议
        public static final int EDIT_FREQUENCY_MEETING = 2;      // 编辑重复性会议

    }
}
