package cn.galtalin.sdk.v1;

/**
 * 会议可选配置信息
 */
public class TLMeetingAdvancedOptions {
    /**
     * 是否开启主持人摄像头。 true 为开启  false 为关闭
     */
    boolean isHostCameraOn = true;

    /**
     * 是否开启主持人麦克风。 true 为开启  false 为关闭
     */
    boolean isHostMicrophoneOn = true;

    /**
     * 是否开启参与者摄像头。 true 为开启  false 为关闭
     */
    boolean isAttendeeCameraOn = true;

    /**
     * 是否开启参与者麦克风。 true 为开启  false 为关闭
     */
    boolean isAttendeeMicrophoneOn = true;
}
