/*
 * Declares a single package-level TAG string constant.
 */
package com.zego.videoconference.business.activity.meeting

const val TAG = "FileListAdapter"
