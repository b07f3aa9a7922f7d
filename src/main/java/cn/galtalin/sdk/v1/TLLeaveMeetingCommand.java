/*
 * Carries the caller's choice for leaveMeeting between leaving and ending the current meeting.
 */
package cn.galtalin.sdk.v1;

public class TLLeaveMeetingCommand {
    public TLLeaveMeetingType type;

    public enum TLLeaveMeetingType {
        //离开会议
        TLLeaveMeetingTypeLeave(0),
        //结束会议
        TLLeaveMeetingTypeEnd(1);

        private int value;
        TLLeaveMeetingType(int value) {
            this.value = value;
        }
        public int getTypeValue() {
            return value;
        }
    }
}
