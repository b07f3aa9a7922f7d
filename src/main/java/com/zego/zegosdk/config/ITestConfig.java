/*
 * Declares a switchable test configuration: loading and writing it, getting and setting the
 * feedback, main-host and docs-host sites and a test type, querying type flags, a meeting-room
 * alpha flag and a channel cap.
 */
package com.zego.zegosdk.config;

public interface ITestConfig {

    void loadTestConfig();

    void  writeTestConfig();

    String getFeedbackSite();

    void setFeedbackSite(String site);

    String getMainHostSite();

    void setMainHostSite(String site);

    String getDocsHostSite();

    void setDocsHostSite(String site);

    int getTestType();

    void setTestType(int testType);

    boolean isCustomType();

    boolean isAlphaType();

    boolean isTestType();

    void setAlphaForMeetingRoom(boolean alpha);

    boolean isAlphaForMeetingRoom();

    void setConfigMaxChannels(int maxChannels);
}
