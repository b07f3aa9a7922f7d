/*
 * Defines the public result codes the SDK reports and translates raw codes from the lower-level
 * managers into them. The static block fills one lookup table in which several raw codes, negative
 * ones and positive ones from different ranges, collapse onto a single public code. getErrorMap
 * reads that table and falls back to TLSDKErrorInternal for anything unlisted, logging the unknown
 * value.
 */
package cn.galtalin.sdk.v1;

import android.util.SparseArray;

import com.zego.zegosdk.Logger.Logger;

/**
 * SDK 错误码
 *
 */
public final class TLError {
    private static final String TAG = TLError.class.getSimpleName();

    /**
     * 成功
     */
    static final public int TLSDKSuccess = 0;

    /**
     * 通用
     */
    // 未知的错误
    static final public int TLSDKErrorInternal = 4000001;
    // 参数错误
    static final public int TLSDKErrorParamInvalid = 4000002;
    // 网络错误
    static final public int TLSDKErrorNetworkError = 4000003;
    // 网络超时
    static final public int TLSDKErrorNetworkTimeout = 4000004;
    // 请求过于频繁
    static final public int TLSDKErrorRequestTooFrequent = 4000006;
    // 权限不足
    static final public int TLSDKErrorPermissionDenied = 4000007;

    /**
     * 会议状态相关
     */
    // 指定号码的会议不存在
    static final public int TLSDKErrorMeetingNotExist = 4010001;
    // 会议未开始
    static final public int TLSDKErrorMeetingNotStart = 4010002;
    // 会议已删除
    static final public int TLSDKErrorMeetingDeleted = 4010003;
    // 会议已结束
    static final public int TLSDKErrorMeetingEnded = 4010004;
    // 会议进行中
    static final public int TLSDKErrorMeetingInProgress = 4010005;

    /**
     * 会议进入相关
     */
    // 进入会议需要密码
    static final public int TLSDKErrorJoinMeetingNeedPassword = 4020001;
    // 进入会议密码错误
    static final public int TLSDKErrorJoinMeetingWrongPassword = 4020002;
    // 会议房间已锁定
    static final public int TLSDKErrorMeetingLocked = 4020003;
    // 进入会议其它错误
    static final public int TLSDKErrorJoinMeetingError = 4020004;

    /**
     * Keyed by the raw code from the managers and valued by a public code from this class; the
     * static block below fills it when the class loads.
     */
    static SparseArray<Integer> sErrorMap = new SparseArray<>();
    static {
        // Success needs its own entry, otherwise a raw 0 would miss the table and be reported as
        // TLSDKErrorInternal.
        sErrorMap.put(0, 0);

        // 通用
        sErrorMap.put(-1, TLError.TLSDKErrorInternal);
        sErrorMap.put(-2, TLError.TLSDKErrorParamInvalid);
        // Raw -2 and -100 both end up as TLSDKErrorParamInvalid; the same many-to-one pattern
        // repeats throughout the table.
        sErrorMap.put(-100, TLError.TLSDKErrorParamInvalid);
        sErrorMap.put(-101, TLError.TLSDKErrorNetworkError);
        sErrorMap.put(-103, TLError.TLSDKErrorNetworkError);
        sErrorMap.put(-102, TLError.TLSDKErrorNetworkTimeout);
        sErrorMap.put(30001, TLError.TLSDKErrorRequestTooFrequent);
        sErrorMap.put(-107, TLError.TLSDKErrorRequestTooFrequent);
        sErrorMap.put(-10001, TLError.TLSDKErrorRequestTooFrequent);
        sErrorMap.put(-10601, TLError.TLSDKErrorRequestTooFrequent);
        sErrorMap.put(-10002, TLError.TLSDKErrorPermissionDenied);

        // 会议状态相关
        sErrorMap.put(-10005, TLError.TLSDKErrorMeetingNotExist);
        sErrorMap.put(20001, TLError.TLSDKErrorMeetingNotExist);
        sErrorMap.put(10020001, TLError.TLSDKErrorMeetingNotExist);
        sErrorMap.put(-10004, TLError.TLSDKErrorMeetingNotStart);
        sErrorMap.put(20008, TLError.TLSDKErrorMeetingNotStart);
        sErrorMap.put(10020008, TLError.TLSDKErrorMeetingNotStart);
        sErrorMap.put(20007, TLError.TLSDKErrorMeetingDeleted);
        sErrorMap.put(10020007, TLError.TLSDKErrorMeetingDeleted);
        sErrorMap.put(20002, TLError.TLSDKErrorMeetingEnded);
        sErrorMap.put(-10006, TLError.TLSDKErrorMeetingEnded);
        sErrorMap.put(20009, TLError.TLSDKErrorMeetingInProgress);
        sErrorMap.put(20010, TLError.TLSDKErrorMeetingInProgress);
        sErrorMap.put(20024, TLError.TLSDKErrorMeetingInProgress);

        // 会议进入相关
        sErrorMap.put(20010, TLError.TLSDKErrorJoinMeetingNeedPassword);
        sErrorMap.put(20003, TLError.TLSDKErrorJoinMeetingWrongPassword);
        sErrorMap.put(10020003, TLError.TLSDKErrorJoinMeetingWrongPassword);
        sErrorMap.put(20011, TLError.TLSDKErrorMeetingLocked);
        sErrorMap.put(10020004, TLError.TLSDKErrorJoinMeetingError);
    }

    /**
     * Example: getErrorMap(-103) returns 4000003, TLSDKErrorNetworkError; getErrorMap(12345) is
     * not in the table, so it logs a warning and returns 4000001.
     */
    static int getErrorMap(int inError){
        Integer errorCode = sErrorMap.get(inError);
        if(errorCode == null){
            Logger.w(TAG, "unknown error: " + inError);
            return TLError.TLSDKErrorInternal;
        }
        // The null case has already returned, so unboxing the Integer here cannot throw.
        return errorCode;
    }
}
