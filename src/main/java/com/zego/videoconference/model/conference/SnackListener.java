package com.zego.videoconference.model.conference;

/** 标记接口，无方法 */
public interface SnackListener {
}
