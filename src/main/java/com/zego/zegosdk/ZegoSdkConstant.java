/*
 * Holds shared constants: two millisecond spans and three interfaces of integer codes. AppDCError
 * covers account, company, room, meeting and file results, MeetingRoomErrorCode covers
 * meeting-room failures, and DocsErrorCode covers document conversion statuses. Every field is a
 * compile-time constant, so Java inlines it into the code that reads it, and a changed value takes
 * effect there only after that code is recompiled.
 */
package com.zego.zegosdk;

public final class ZegoSdkConstant {


    /**
     * The product is evaluated in int arithmetic and then widened to long: 1000*60*60*24 =
     * 86,400,000, well under Integer.MAX_VALUE.
     */
    public static final long ONE_DAY_MILLS = 1000 * 60 * 60 * 24;

    /**
     * 1000*3600*72 = 259,200,000, which is three times ONE_DAY_MILLS and still fits in an int
     * before widening.
     */
    public static final long THREE_DAY_MILL_SECOND = 1000 * 3600 * 72;

    /**
     * Interface fields are implicitly public static final. Every value in this interface is
     * distinct, so any set of them can serve together as switch case labels.
     */
    public interface AppDCError {

        int SUCCESS = 0; // 成功
        int UNAUTHORIZED_NO_SESSION = 1;  //  没有sessionid
        int UNAUTHORIZED_NO_PERMISSION = 2;
        int CODE_FAILED = 3; // 获取验证码失败
        int ERROR_PARAM = 4;  //参数校验失败
        int USER_NOT_EXIST = 5; // 用户不存在
        int PHONE_ALREADY_EXISTED = 6; //手机号已注册
        int EMAIL_ALREADY_EXISTED = 7; // 邮箱已经存在
        int PHONE_NOT_REGISTED = 8; // 手机号码没有注册
        int EMAIL_NOT_REGISTED = 9;  // 邮箱没有注册
        int PHONE_NOT_BIND = 10;  // 手机号和公司号没有绑定
        int PHONE_EMAIL_NOT_COMPARE = 11; //手机号和邮箱不匹配
        int REPLACE_BIND = 12; //当绑定邮箱时，需要先解除原先绑定的手机号，才能够继续绑定
        int APP_TRIAL_FINISHED = 13; // 该app试用已经结束
        int APP_STOPPED = 14; // 该app已经停用
        int APP_VERSION_OLD = 15; // app版本太旧
        int WX_ALREADY_REGISTER = 16; // 此微信账号已注册
        int ACCOUNT_NOT_BIND_WX = 17;
        int ACCOUNT_NO_PWD = 18;
        int ANOTHER_PHONE_ALREADY_LOGIN = 19;
        int ANOTHER_PC_ALREADY_LOGIN = 20;
        int ANOTHER_KICK_ME = 21;
        /**
         * The sign matters here: DIFF_ORG is -10008, the same magnitude with the opposite sign.
         */
        int INVALID_CODE_SESSION = 10008;
        /**
         * LIVE_ROOM_TIMEOUT is the positive 102, so only the sign separates these two codes.
         */
        int TIME_OUT = -102;
        int LIVE_ROOM_TIMEOUT = 102;
        int REQUEST_COUNT_LIMIT = 30001; //请求重发次数受限
        int REQUEST_CODE_ERROR = 30002; // 验证码错误
        int LOGIN_ACCOUNT_BLOCKED = 10011; // 账号被封
        int MODIFY_ERROR_ACTIVED = 10014; // 已经设置密码
        /**
         * The negative codes from -10001 to -10008 sit apart from the positive 1000x codes of the
         * same magnitude, for example LOST_SESSION -10002 against RESET_PWD_FAILED 10002.
         */
        int DIFF_ORG = -10008;
        int UNBIND_ORG = -10007;
        int HTTP_REQUEST_BUSY = -107;
        int VERIFY_BUSY = -10001;
        int ROOM_CANCEL = -10005;
        int ROOM_END = -10006;
        int ROOM_NEED_PWD = -10003;
        int ROOM_UNSTARTED = -10004;
        int LOST_SESSION = -10002;

        //企业信息
        //企业信息更新失败
        int UPDATE_COMPANY_FAILED = 40001;
        //企业未激活或者禁用
        int COMPANY_NOT_EXIST = 40002;
        //企业id不存在
        int COMPANY_NOT_EXIST_2 = 40003;

        //部门信息
        //部门未激活或不存在
        int PARTMENT_NOT_EXIST = 50001;
        //部门未激活或不存在
        int PARTMENT_NOT_EXIST_2 = 50002;
        //部门未激活或不存在
        int PARTMENT_NOT_EXIST_3 = 50003;

        //企业账号信息
        //此账号未激活
        int ACCOUNT_NOT_ACTIVED = 10013;

        //创建room错误码
        //房间ID已经被占用
        int CREATE_ROOM_FAIL_ROOM_IS_OCCUPIED = 40103;
        /**
         * This shares its name stem with CREATE_ROOM_FAIL_ROOM_IS_OCCUPIED but holds 40101 rather
         * than 40103, so a check against one value does not match the other.
         */
        int CREATE_ROOM_FAIL_ROOM_IS_OCCUPIED2 = 40101;
        //房间ID不存在
        int CREATE_ROOM_FAIL_ROOM_IS_MISS = 40105;
        // 公司已经过期
        int VERSION_OVERDUE = 40008;
        //房间权限限制
        int ROOM_AUTHORITY_LIMIT = 40110;
        int ROOM_VISIABLE_DISABLE = 40109;
        //房间不存在
        int CREATE_ROOM_FAIL_ROOM_IS_NOT_EXISTED = 40108;
        // 需要进一步验证的错误码
        int NEED_FURTHER_VERIFY = 10010;

        //登录失败
        int LOGIN_FAILED = 10003;
        int RESET_PWD_FAILED = 10002;
        //你已经不是组织的成员
        int LOGIN_NO_PERMISSION = 10007;
        // 登录code验证错误
        int LOGIN_CODE_ERROR = 10006;
        //企业未绑定
        int COMPANY_NOT_BIND = 10004;
        //这个账号不能操作
        int CANNOT_OPERATE = 10005;
        //日志上传频繁
        int LOG_UPLOAD_FREQUENCY_LIMITED = -10601;
        int REGISTER_WAIT_ADMIN = 10001;
        int INVALID_LOGIN_SESSION = 10012;
        int INVALID_PWD_SESSION = 10016;
        //房间错误码
        //房间正常结束
        int ROOM_ENDED = 20002;
        // 房间号或密码错误
        int ROOM_PWD_ERROR = 20003;
        // 你的token已经过期
        int ROOM_TOKEN_EXPIRE = 20004;
        int ROOM_CANCEL_FAILED = 20005;
        // 房间 不存在
        int ROOM_NOT_EXIST = 20001;
        // 房间 已经被取消
        int ROOM_CANCELED = 20007;
        int ROOM_CANCEN_ENDED = 20006;
        int ROOM_NOT_START = 20008;
        int ROOM_ING = 20009;
        int ROOM_NEEDPWD = 20010;
        //房间锁定
        int ROOM_LOCK = 20011;
        //房间解锁
        int ROOM_UNLOCK = 20012;
        // 手机号已经被其他用户绑定
        int PHONE_BIND_EMAIL_ALREADY = 10017;
        // 手机号已经被其他用户绑定
        int PHONE_BIND_WX_ALREADY = 10015;
        int SCHEDULE_ARRANGE_TIME_ERROR = 20022;
        int SET_ASSIST_TOP_LIMIT = 20026;
        int ERROR_ATTEND_MEETING_TOO_OFTEN = 20027;
        int CREATE_CONFERENCE_FAIL_TIME_EXHAUST = 20017;

        int EDIT_CONFERENCE_FAIL_TIME_EXHAUST = 20020;
        //不允许编辑会议
        int EDIT_CONFERENCE_WHILE_SOME_ONE_IN = 20024;
        //参加会议次数超过限制
        int ATTEND_CONFERENCE_FAIL_TIME_EXHAUST = 20016;

        int ENTER_ROOM_FAIL_ROOM_IS_OCCUPIED = 20015;
        int ATTEND_SELF_CONFERENCE_FAIL_TIME_EXHAUST = 20019;
        /**
         * This equals MeetingRoomErrorCode.ROOM_REACHES_TOPLIMIT, so either constant matches the
         * same returned value.
         */
        int ROOM_REACHES_TOPLIMIT = 52001105;

        //文件错误
        int ERROR_NOT_FILE = 60023;
        int ERROR_NOT_DIR = 60024;
        int FILE_EXISTED = 60022;
        int PARENT_DIR_NOT_EXISTED = 60021;
        int INVALIDATE_FILE_TOKE = 60025;
        int UNSUPPORT_FILE_TYPE = 60026;
    }

    /**
     * Five names here equal their AppDCError namesakes plus 10,000,000, for example ROOM_NOT_EXIST
     * 20001 becomes 10020001. ROOM_ENDED does not follow this: it is 10020006 here against 20002
     * there. A namesake's value therefore cannot be assumed from its name.
     */
    public interface MeetingRoomErrorCode {

        int ROOM_START_ACTIVITY_FAIL = 9000001;
        int ROOM_NOT_EXIST = 10020001;
        int ROOM_PWD_ERROR = 10020003;
        int ROOM_TOKEN_EXPIRE = 10020004;
        int ROOM_ENDED = 10020006;
        int ROOM_CANCELED = 10020007;
        int ROOM_NOT_START = 10020008;
        int ROOM_REACHES_TOPLIMIT = 52001105;

    }

    /**
     * 128, 256 and 512 are the single bits 1<<7, 1<<8 and 1<<9. The last code, 31415926, is not a
     * power of two.
     */
    public interface DocsErrorCode {

        int DOCS_CONVERT_STATUS_ENCRYPT = 128; //加密文档，不能上传

        int DOCS_CONVERT_STATUS_SIZE_LIMIT = 256; //文档过大，不能上传

        int DOCS_CONVERT_STATUS_SHEET_LIMIT = 512;//表格 Sheet 过多，不能上传

        int DOCS_CONVERT_STATUS_TXT_SIZE_LIMIT = 31415926;//文本文件词条过大，不能上传.

    }
}
