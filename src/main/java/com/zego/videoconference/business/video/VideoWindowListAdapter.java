package com.zego.videoconference.business.video;

/**
 * Holds the id that the grid layout of VideoWindowListGridManager puts in a user's place where an
 * empty cell is wanted.
 */
public class VideoWindowListAdapter {

    public static final String kPlaceHolderTag = "video_window_place_holder";
}
