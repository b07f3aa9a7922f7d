package com.zego.videoconference.model.person;

import com.zego.appdc.user.ZegoUserInfo;

/**
 * 搜索联系人回调
 */
public interface SearchUserListener {
  /**
   * 用户信息查询回调
   *
   * @param seq       回调序列
   * @param errorCode 错误码
   * @param userInfos 用户信息集合
   */
  void onQueryInfo(int seq, int errorCode, ZegoUserInfo[] userInfos);
}
