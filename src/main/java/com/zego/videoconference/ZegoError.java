/*
 * Maps numeric server and SDK error codes to user-facing string resources and to a display style.
 * Both tables are static SparseIntArray instances filled once in the static initializer when the
 * class loads, and the lookup methods only read them. A missing code and a code stored with 0 both
 * read back as 0. getErrorStringID(int, int) turns that 0 into the caller's default. getErrorType
 * returns 0 for any code without a display style, and 0 is outside the ErrorType set.
 */
package com.zego.videoconference;

import android.util.SparseIntArray;

import androidx.annotation.IntDef;

import com.zego.videoconference.R;
import com.zego.zegosdk.Logger.Logger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ZegoError {
    private static final String TAG = "ZegoError";
    public final static int TOAST = 1;                        // Toast 错误提示
    public final static int ERROR_TIPS = 2;               // TextView 错误提示
    public final static int TOP_SUCCESS = 3;               // TextView 错误提示
    public final static int TOP_FAIL = 4;                   // TextView 错误提示
    public final static int DIALOG = 5;                       // dialog 错误提示
    public final static int LOADING = 6;                    // 底部Loading 错误提示

    /**
     * Lint-only constraint: with SOURCE retention the annotation is dropped at compile time and
     * only restricts which int constants may be passed where ErrorType is used.
     */
    @IntDef({TOAST, ERROR_TIPS, TOP_SUCCESS, TOP_FAIL, DIALOG, LOADING})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ErrorType {
    }

    /**
     * Error code to string resource id; a value of 0 means no message of its own, and callers then
     * see the same result as for an unlisted code.
     */
    static SparseIntArray codeMap = new SparseIntArray();
    /**
     * Error code to one of the ErrorType constants; only the three codes put in the block below
     * have an entry.
     */
    static SparseIntArray typeMap = new SparseIntArray();

    static {
        // 需要使用 Toast 提示的 ERROR_CODE
        typeMap.put(-10008, TOAST);
        // The old and new password-error codes, 20003 and 10020003, both get a toast and map to
        // the same conference_pwd_error text further down.
        typeMap.put(20003, TOAST);
        typeMap.put(10020003, TOAST);

        // 会议相关 ERROR_CODE
        // 操作过于频繁
        codeMap.put(20027, R.string.attend_meeting_too_often);
        // 网络连接失败
        codeMap.put(-102, R.string.network_failure);
        codeMap.put(102, R.string.network_failure);
        // 操作过于频繁
        codeMap.put(-10001, R.string.operation_too_frequent);

        //退出成功，不做任何弹框，只退出页面
        codeMap.put(-10003, 0);
        //退出会议过于频繁
        codeMap.put(-107, R.string.operation_too_frequent);
        codeMap.put(-10004, R.string.conference_not_started);
        // 该会议不存在
        codeMap.put(-10005, R.string.conference_delete_already);
        // 会议已结束
        codeMap.put(-10006, R.string.conference_ended_already);
        // 提示：您未处于一家公司中
        codeMap.put(-10007, R.string.not_in_a_company);
        // 无法加入其他公司的会议，请退出当前公司后重试
        codeMap.put(-10008, R.string.conference_join_failed_other_company);


        // 用户账号相关
        // 退出成功
        codeMap.put(1, 0);
        // 该接口未授权
        codeMap.put(2, R.string.join_unauthorized);
        // 验证码错误或者失效
        codeMap.put(3, R.string.verification_code_error);
        // 无效参数
        codeMap.put(4, R.string.invalid_param);
        // 该帐号不存在
        codeMap.put(5, R.string.this_account_not_existed);
        // 该手机号码已注册
        codeMap.put(6, R.string.phone_registered_already);
        // 该邮箱已注册
        codeMap.put(7, R.string.mail_registered_already);
        // 该手机号码未注册
        codeMap.put(8, R.string.phone_unregistered);
        // 该邮箱未注册
        codeMap.put(9, R.string.mail_unregistered);
        // 手机号未绑定
        codeMap.put(10, R.string.phone_unbind);
        // 手机验证码与邮箱验证码不一致
        codeMap.put(11, R.string.phone_mail_not_consistency);
        // 试用版过期
        codeMap.put(13, R.string.trial_expire_alert_title);
        // 您的服务已暂停
        codeMap.put(14, R.string.service_disable_alert_title);
        // 当前版本弃用
        codeMap.put(15, R.string.this_version_disable);
        // 该微信已绑定
        codeMap.put(16, R.string.wechat_bind_already);
        // 无密码账号，无法登出
        codeMap.put(18, R.string.account_without_pwd);


        // 通用错误定义
        // 请等待管理员 管理员审核您的申请...
        codeMap.put(10001, R.string.await_admin_approve);
        // 修改失败
        codeMap.put(10002, R.string.modify_failed);
        // 账号或密码错误
        codeMap.put(10003, R.string.account_or_pwd_error);
        // 提示：您未处于一家公司中
        codeMap.put(10004, R.string.not_in_a_company);
        // 验证码错误或者失效
        codeMap.put(10006, R.string.verification_code_error);
        codeMap.put(10008, R.string.verification_code_error);
        // 所在公司已从管理后台删除，无法取消申请退出
        codeMap.put(10009, R.string.cancel_failed_in_company_already);
        // 你的帐号已被冻结
        codeMap.put(10011, R.string.account_frozen);
        // 申请解冻成功
        codeMap.put(10010, 0);
        // 退出公司成功
        codeMap.put(10012, 0);
        // 已激活不能修改用户信息
        codeMap.put(10014, R.string.modify_user_info_failed_acitivated);
        // 手机号已被绑定
        codeMap.put(10015, R.string.phone_binded_already);
        codeMap.put(10017, R.string.bind_phone_fail_binded);
        // 手机验证码错误
        codeMap.put(10016, R.string.verification_code_error);

        // 会议创建相关错误码
        // 会议号不存在
        codeMap.put(20001, R.string.conference_not_existed);
        // 会议已结束
        codeMap.put(20002, R.string.conference_ended_already);
        // 会议密码错误
        codeMap.put(20003, R.string.conference_pwd_error);
        // 该接口未授权
        codeMap.put(20004, R.string.join_unauthorized);
        // 该会议不存在
        codeMap.put(20007, R.string.conference_delete_already);
        // 会议未开始
        codeMap.put(20008, R.string.conference_not_started);
        // 编辑失败,会议进行中
        codeMap.put(20009, R.string.edit_failed_inprogress);

        // 操作过于频繁,请稍后再试
        codeMap.put(30001, R.string.operation_too_frequent);
        // 验证码发送失败
        codeMap.put(30002, R.string.verification_code_sent_failed);
        // 公司ID不存在公司
        codeMap.put(40002, R.string.company_not_existed);

        codeMap.put(20015, R.string.conference_room_is_occupied);
        // 指定房间时，会议室被占用
        codeMap.put(40103, R.string.arrange_conference_failed_room_occupied);
        // 自动分配时，会议室被占用
        codeMap.put(40101, R.string.arrange_conference_failed_room_occupied);
        // 房间已被抢，请返回更新列表
        codeMap.put(40108, R.string.arrange_conference_failed_room_not_existed);
        // 用户权限执行被禁用
        codeMap.put(40109, R.string.conference_option_disable);
        // 可用的权益不足
        codeMap.put(40110, R.string.conference_authority_limit);
        // 未选择预付费房间时，指定预付费房间
        codeMap.put(40105, R.string.only_select_cloud_room);
        // IAP余额不足，无法创建或编辑会议
        codeMap.put(20017, R.string.iap_low_balance_arrange_fail_alert_msg);
        codeMap.put(20020, R.string.iap_low_balance_edit_fail_alert_msg);
        // 您编排的会议可用资源不足,请修改会议时间或选择其他的会议室
        codeMap.put(20022, R.string.arrange_conference_time_failed);

        // 文件资料错误码
        // 上传文件失败
        codeMap.put(60021, R.string.upload_file_failed);
        // 文件已存在
        codeMap.put(60022, R.string.file_existed);
        // 文件大小不能为0
        codeMap.put(60023, R.string.upload_file_failed);
        // 不支持上传该格式文件夹
        codeMap.put(60024, R.string.upload_file_failed);
        // 上传文件异常
        codeMap.put(60025, R.string.upload_file_failed);
        // 上传格式不支持
        codeMap.put(60026, R.string.upload_file_failed);
        codeMap.put(60021, R.string.upload_file_failed);
        codeMap.put(60022, R.string.file_existed);
        codeMap.put(60023, R.string.upload_file_failed);
        codeMap.put(60024, R.string.upload_file_failed);
        codeMap.put(60025, R.string.upload_file_failed);
        codeMap.put(60026, R.string.upload_file_failed);

        //新版加入房间的错误码

        // 会议号不存在
        codeMap.put(10020001, R.string.conference_not_existed);
        // 会议密码错误
        codeMap.put(10020003, R.string.conference_pwd_error);
        //未授权
        codeMap.put(10020004, R.string.join_unauthorized);
        // 会议已结束
        codeMap.put(10020006, R.string.conference_ended_already);
        //该会议不存在
        codeMap.put(10020007, R.string.conference_delete_already);
        // 会议未开始
        codeMap.put(10020008, R.string.conference_not_started);

        codeMap.put(52001105, R.string.join_failed_conference_room_reaches_toplimit);
        codeMap.put(9000001, R.string.join_conference_failed);    // 未知错误


        // 其他错误码
        // 文件有密码保护
        codeMap.put(128, R.string.file_password_protection);
        // 上传文件中包含Txt文件，且总行数超过限制
        codeMap.put(31415926, R.string.file_txt_size_limit);
        // 文件大小超过限制
        codeMap.put(256, R.string.file_excel_size_limit);
        // 上传文件中包含Excel文件，且Sheet数量超过限制
        codeMap.put(512, R.string.file_excel_sheet_limit);
    }

    /**
     * SparseIntArray.get returns 0 when the key is absent, so this cannot tell "unlisted" apart
     * from an entry stored as 0.
     */
    private static int getErrorStringID(int errorCode) {
        return codeMap.get(errorCode);
    }

    /**
     * Example: code 20003 yields R.string.conference_pwd_error. Code 999 is unlisted, and code
     * -10003 is stored as 0. Both give 0 from the private lookup, so defStringId is returned for
     * each.
     */
    public static int getErrorStringID(int errorCode, int defStringId) {
        int id = getErrorStringID(errorCode);
        return id == 0 ? defStringId : id;
    }

    /**
     * Logs every call, then returns the stored style. For example, -10008 returns TOAST (1), while
     * an unlisted code such as 20001 returns 0, which matches none of the ErrorType constants.
     */
    public static int getErrorType(int errorCode) {
        Logger.i(TAG, "getErrorType() called with: errorCode = [" + errorCode + "]");
        return typeMap.get(errorCode);
    }
}
