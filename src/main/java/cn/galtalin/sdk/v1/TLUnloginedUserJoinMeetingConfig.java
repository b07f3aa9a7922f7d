/*
 * Extends the inherited join configuration with the nickname used when joining without a login.
 */
package cn.galtalin.sdk.v1;

public class TLUnloginedUserJoinMeetingConfig extends TLJoinMeetingConfig {

    /**
     * 入会的用户昵称
     */
    public String userName;
}
