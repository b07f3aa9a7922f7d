package cn.galtalin.sdk.v1;

/**
 * 进入房间配置信息
 *
 */
public class TLJoinMeetingConfig {
    /**
     * 会议号
     */
    public String meetingNumber;

    /**
     * 密码
     */
    public String password;

    /**
     * 会中 UI 配置信息
     */
    public TLJoinMeetingUIConfig uiConfig;
}
