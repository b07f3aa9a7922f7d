/*
 * Turns numeric error codes into Android string resource ids for user messages, and into a
 * display-style constant. Two static SparseIntArray tables back getErrorStringID and getErrorType,
 * and static initializers fill them once when the class loads. Both lookups read 0 for any code
 * missing from a table. getJoinRoomErrorFromErrorCode does not read the tables; it uses its own
 * switch, so its message for a code can differ from codeMap's. The AppDC and MeetingRoom
 * interfaces only hold the code constants these lookups use as keys.
 */
package com.zego.videoconference.model;

import android.util.SparseIntArray;

import com.zego.videoconference.R;
import com.zego.zegosdk.Logger.Logger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ZegoError {
	private static final String TAG = "ZegoError";

	/**
	 * Maps an error code to a string resource id. A key put twice keeps only the last value. A
	 * stored 0 means no message, so getErrorStringID uses the caller's default instead.
	 */
	static SparseIntArray codeMap = new SparseIntArray();
	/**
	 * Maps an error code to one of the display constants below. Only three codes are listed, all
	 * as TOAST.
	 */
	static SparseIntArray typeMap = new SparseIntArray();

	/**
	 * Display styles returned by getErrorType. None of them is 0, so a 0 from getErrorType means
	 * the code has no listed style.
	 */
	public final static int TOAST = 1;
	public final static int ERROR_TIPS = 2;
	public final static int TOP_SUCCESS = 3;
	public final static int TOP_FAIL = 4;
	public final static int DIALOG = 5;
	public final static int LOADING = 6;

	/**
	 * Source-retained annotation with no members, placed on getErrorType. It lists no allowed
	 * values, so nothing checks that the returned int is one of the constants above.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface ErrorType {
	}

	/**
	 * Error code constants. Two constants with one value would share a single codeMap entry, with
	 * the later put winning. Used together as switch labels in getJoinRoomErrorFromErrorCode, they
	 * would fail to compile.
	 */
	public interface AppDC {

		int SUCCESS = 0;

		int VERIFY_BUSY = -10001;
		int LOST_SESSION = -10002;
		int TIME_OUT = -102;
		int HTTP_REQUEST_BUSY = -107;
		int ROOM_NEED_PWD = -10003;
		int ROOM_CANCEL = -10005;
		int ROOM_UNSTARTED = -10004;
		int ROOM_END = -10006;
		int UNBIND_ORG = -10007;
		int DIFF_ORG = -10008;
		int LIVE_ROOM_TIMEOUT = 102;

		int UNAUTHORIZED_NO_SESSION = 1;    //	没有会话(未登录)
		int UNAUTHORIZED_NO_PERMISSION = 2;    //	没有权限(用户无此接口权限)
		int CODE_FAILED = 3;    //	验证失败
		int ERROR_PARAM = 4;    //	参数错误
		int USER_NOT_EXIST = 5;    //	用户不存在
		int PHONE_ALREADY_EXISTED = 6;    //	手机号已注册
		int EMAIL_ALREADY_EXISTED = 7;    //	邮箱已注册
		int PHONE_NOT_REGISTED = 8;    //	手机号未注册
		int EMAIL_NOT_REGISTED = 9;    //	邮箱未注册
		int PHONE_NOT_BIND = 10;
		int ACCOUNT_NOT_ACTIVED = 10013;
		int WX_ALREADY_REGISTER = 16;    //	微信已注册
		int ACCOUNT_NOT_BIND_WX = 17;    //	微信未绑定
		int INVALID_PWD_SESSION = 10016;    //	会话无效，请检查session
		int MODIFY_ERROR_ACTIVED = 10014;    //	已激活的邮箱不能修改
		int PHONE_BIND_WX_ALREADY = 10015;    //	绑定的手机号已注册
		int REGISTER_WAIT_ADMIN = 10001;    //	注册失败,服务器等待管理员审核
		int RESET_PWD_FAILED = 10002;    //	密码重设失败,参数错误
		int LOGIN_FAILED = 10003;    //	登录失败,账号或密码错误
		int COMPANY_NOT_BIND = 10004;    //	账号不属于公司
		int CANNOT_OPERATE = 10005;    //	取消绑定或解除激活状态不可操作
		int ACCOUNT_NO_PWD = 18;    //	用户尚未设置密码
		int INVALID_CODE_SESSION = 10008;    //	二步验证session已失效	需要重新登录
		int LOGIN_NO_PERMISSION = 10007;    //	登录未绑定公司或公司被解散
		int NEED_FURTHER_VERIFY = 10010;    //	需要二阶段验证
		int INVALID_LOGIN_SESSION = 10012;    //	二步验证session已失效	需要重新登录
		int COMPANY_ALREADY_BIND = 10009;    //	此公司已绑定过账号
		int LOGIN_CODE_ERROR = 10006;
		int LOGIN_ACCOUNT_BLOCKED = 10011;
		int REPLACE_BIND = 12;
		int PHONE_EMAIL_NOT_COMPARE = 11;


		int APP_TRIAL_FINISHED = 13;
		int APP_STOPPED = 14;
		int APP_VERSION_OLD = 15;

		int COMPANY_NOT_EXIST = 40002;
		int COMPANY_NOT_EXIST_2 = 40003;
		int PARTMENT_NOT_EXIST = 50001;
		int PARTMENT_NOT_EXIST_2 = 50002;
		int PARTMENT_NOT_EXIST_3 = 50003;
		int UPDATE_COMPANY_FAILED = 40001;


		int REQUEST_COUNT_LIMIT = 30001;    // 请求验证码次数超过限制
		int REQUEST_CODE_ERROR = 30002;    // 微信二次认证，短信发送失败
		int ROOM_NOT_EXIST = 20001;    // 会议不存在
		int ROOM_ENDED = 20002;    // 会议已结束
		int ROOM_PWD_ERROR = 20003;    // 会议密码错误
		int ROOM_TOKEN_EXPIRE = 20004;    // 令牌过期
		int ROOM_CANCEL_FAILED = 20005;    // 取消会议发生失败
		int ROOM_CANCEN_ENDED = 20006;    // 会议已取消
		int ROOM_CANCELED = 20007;    // 会议已取消
		int ROOM_NOT_START = 20008;    // 会议未开始
		int ROOM_ING = 20009;    // 会议已开始，普通参与者可申请密码
		int ROOM_NEEDPWD = 20010;    // 密码会议，普通参与者可申请密码
	}

	/**
	 * Codes in a separate numeric range from AppDC. In codeMap each maps to the same message as
	 * the AppDC room code of the same name.
	 */
	public interface MeetingRoom {
		int ROOM_NOT_EXIST = 10020001;    // 会议不存在
		int ROOM_PWD_ERROR = 10020003;    // 会议密码错误
		int ROOM_TOKEN_EXPIRE = 10020004;    // 令牌过期
		int ROOM_ENDED = 10020006;    // 会议已结束
		int ROOM_CANCELED = 10020007;    // 会议已取消
		int ROOM_NOT_START = 10020008;    // 会议未开始
	}

	static {
		// Runs at class load, after the field initializers above have created both maps. Any code
		// added here makes getErrorType return TOAST for it.
		typeMap.put(AppDC.DIFF_ORG, TOAST);
		typeMap.put(AppDC.ROOM_PWD_ERROR, TOAST);
		typeMap.put(MeetingRoom.ROOM_PWD_ERROR, TOAST);
	}

	static {

		// Both timeout codes, -102 and 102, share the network timeout message.
		codeMap.put(AppDC.TIME_OUT, R.string.network_timeout);
		codeMap.put(AppDC.LIVE_ROOM_TIMEOUT, R.string.network_timeout);
		codeMap.put(AppDC.VERIFY_BUSY, R.string.code_error_frequence);

		// Explicit 0 entries act like absent keys. For example, getErrorStringID(ROOM_NEED_PWD, d)
		// returns d, whatever default the caller passes.
		codeMap.put(AppDC.ROOM_NEED_PWD, 0);
		codeMap.put(AppDC.HTTP_REQUEST_BUSY, R.string.http_request_busy);
		codeMap.put(AppDC.ROOM_UNSTARTED, R.string.join_room_not_start);
		codeMap.put(AppDC.ROOM_CANCEL, R.string.conference_has_canceled);
		codeMap.put(AppDC.ROOM_END, R.string.join_room_error_finished);
		codeMap.put(AppDC.UNBIND_ORG, R.string.company_not_bind);
		codeMap.put(AppDC.DIFF_ORG, R.string.company_room_not_compaired);


		codeMap.put(AppDC.UNAUTHORIZED_NO_SESSION, 0);
		codeMap.put(AppDC.UNAUTHORIZED_NO_PERMISSION, R.string.join_room_token_invalid);
		codeMap.put(AppDC.CODE_FAILED, R.string.code_error_code);
		codeMap.put(AppDC.ERROR_PARAM, R.string.error_params);
		codeMap.put(AppDC.USER_NOT_EXIST, R.string.account_not_exist);
		codeMap.put(AppDC.PHONE_ALREADY_EXISTED, R.string.signup_error_6);
		codeMap.put(AppDC.EMAIL_ALREADY_EXISTED, R.string.signup_error_7);
		codeMap.put(AppDC.PHONE_NOT_REGISTED, R.string.phone_not_registered);
		codeMap.put(AppDC.EMAIL_NOT_REGISTED, R.string.email_not_registered);
		codeMap.put(AppDC.PHONE_NOT_BIND, R.string.login_error_10);
		codeMap.put(AppDC.PHONE_EMAIL_NOT_COMPARE, R.string.phone_email_not_compare);
		codeMap.put(AppDC.APP_TRIAL_FINISHED, R.string.trial_version_overdue_title);
		codeMap.put(AppDC.APP_STOPPED, R.string.official_version_interrupt_title);
		codeMap.put(AppDC.APP_VERSION_OLD, R.string.app_version_stoped);

		codeMap.put(AppDC.WX_ALREADY_REGISTER, R.string.wx_already_register);
		codeMap.put(AppDC.ACCOUNT_NO_PWD, R.string.account_no_pwd);
		codeMap.put(AppDC.REGISTER_WAIT_ADMIN, R.string.register_error_wait_admin);
		codeMap.put(AppDC.RESET_PWD_FAILED, R.string.modify_failed);
		codeMap.put(AppDC.LOGIN_FAILED, R.string.error_account_pwd);
		codeMap.put(AppDC.COMPANY_NOT_BIND, R.string.company_not_bind);
		codeMap.put(AppDC.INVALID_CODE_SESSION, R.string.code_error_code);
		codeMap.put(AppDC.LOGIN_CODE_ERROR, R.string.code_error_code);
		codeMap.put(AppDC.COMPANY_ALREADY_BIND, R.string.abort_join_error_already);
		codeMap.put(AppDC.LOGIN_ACCOUNT_BLOCKED, R.string.error_account_blocked);
		codeMap.put(AppDC.NEED_FURTHER_VERIFY, 0);
		codeMap.put(AppDC.INVALID_LOGIN_SESSION, 0);
		codeMap.put(AppDC.MODIFY_ERROR_ACTIVED, R.string.modify_error_actived);
		codeMap.put(AppDC.PHONE_BIND_WX_ALREADY, R.string.bind_phone_error_existed);
		codeMap.put(AppDC.INVALID_PWD_SESSION, R.string.code_error_code);
		codeMap.put(AppDC.ROOM_ENDED, R.string.join_room_error_finished);
		codeMap.put(AppDC.ROOM_CANCELED, R.string.conference_has_canceled);
		codeMap.put(AppDC.ROOM_PWD_ERROR, R.string.join_room_error_pwd);
		codeMap.put(AppDC.ROOM_TOKEN_EXPIRE, R.string.join_room_token_invalid);
		codeMap.put(AppDC.ROOM_NOT_EXIST, R.string.join_room_error_not_exist);
		codeMap.put(AppDC.ROOM_NOT_START, R.string.join_room_not_start);

		codeMap.put(AppDC.REQUEST_COUNT_LIMIT, R.string.code_error_frequence);
		codeMap.put(AppDC.REQUEST_CODE_ERROR, R.string.code_error_send_failed);
		codeMap.put(AppDC.COMPANY_NOT_EXIST, R.string.join_company_wrong_name);

		codeMap.put(MeetingRoom.ROOM_NOT_EXIST, R.string.join_room_error_not_exist);
		codeMap.put(MeetingRoom.ROOM_PWD_ERROR, R.string.join_room_error_pwd);
		codeMap.put(MeetingRoom.ROOM_TOKEN_EXPIRE, R.string.join_room_token_invalid);
		codeMap.put(MeetingRoom.ROOM_ENDED, R.string.join_room_error_finished);
		codeMap.put(MeetingRoom.ROOM_CANCELED, R.string.conference_has_canceled);
		codeMap.put(MeetingRoom.ROOM_NOT_START, R.string.join_room_not_start);

	}

	/**
	 * SparseIntArray.get returns 0 for a missing key, so 0 here covers both unmapped codes and
	 * codes stored as 0.
	 */
	private static int getErrorStringID(int errorCode) {
		return codeMap.get(errorCode);
	}

	/**
	 * Example: TIME_OUT (-102) yields R.string.network_timeout. LOGIN_NO_PERMISSION (10007) is not
	 * in codeMap, so defaultResourceId is returned. A default of 0 therefore still yields 0.
	 */
	public static int getErrorStringID(int errorCode, int defaultResourceId) {
		int rt = getErrorStringID(errorCode);
		if (rt == 0) {
			rt = defaultResourceId;
		}
		return rt;
	}

	/**
	 * Logs every call, then looks the code up in typeMap. DIFF_ORG (-10008) gives TOAST (1), while
	 * TIME_OUT gives 0, which matches no display constant.
	 */
	@ErrorType
	public static int getErrorType(int errorCode) {
		Logger.printLog(TAG, "getErrorType() called with: errorCode = [" + errorCode + "]");
		return typeMap.get(errorCode);
	}

	/**
	 * Picks a join-room message by switch instead of codeMap, and falls back to the generic
	 * join_room_error. The two lookups can disagree: UNAUTHORIZED_NO_SESSION (1) yields
	 * join_room_token_invalid here but 0 from codeMap, and both ROOM_NOT_EXIST codes get the
	 * cancellation message here.
	 */
	public static int getJoinRoomErrorFromErrorCode(int reason) {

		switch (reason) {
			case MeetingRoom.ROOM_PWD_ERROR:
			case AppDC.ROOM_PWD_ERROR:
				return R.string.join_room_error_pwd;
			case AppDC.UNAUTHORIZED_NO_SESSION:
			case AppDC.UNAUTHORIZED_NO_PERMISSION:
			case MeetingRoom.ROOM_TOKEN_EXPIRE:
			case AppDC.ROOM_TOKEN_EXPIRE:
				return R.string.join_room_token_invalid;
			case AppDC.ROOM_CANCEL:
			case AppDC.ROOM_CANCELED:
			case MeetingRoom.ROOM_CANCELED:
			case AppDC.ROOM_NOT_EXIST:
			case MeetingRoom.ROOM_NOT_EXIST:
				return R.string.conference_has_canceled;
			case AppDC.ROOM_END:
			case AppDC.ROOM_ENDED:
			case MeetingRoom.ROOM_ENDED:
				return R.string.join_room_error_finished;
			case AppDC.ROOM_UNSTARTED:
			case AppDC.ROOM_NOT_START:
			case MeetingRoom.ROOM_NOT_START:
				return R.string.join_room_not_start;
			case AppDC.DIFF_ORG:
				return R.string.company_room_not_compaired;
			case AppDC.UNBIND_ORG:
				return R.string.company_not_bind;
			default:
				return R.string.join_room_error;
		}
	}
}
