package com.zego.videoconference.business.video.stagevideo;

import android.graphics.Point;

import com.zego.videoconference.business.BaseView;
import com.zego.videoconference.model.videomodule.VideoModuleModel;
import com.zego.videoconference.model.user.UserModel;

/**
 * Contract between the stage window and its presenter. The window reports user changes, and the
 * presenter pushes module state back through View.
 */
public class StageVideoWindowContract {
    public interface View extends BaseView<StageVideoPresenter> {

        /**
         * 添加视频模块到舞台中
         *
         */
        void addVideoView(VideoModuleModel videoModuleModel);

        /**
         * 根据视图的 moduleId 来更新尺寸
         *
         * @param moduleId 视图的 moduleId
         * @param width    尺寸宽
         * @param height   尺寸高
         */
        void onViewSizeChanged(long moduleId, int width, int height);

        /**
         * 根据视图的 moduleId 来更新位置
         *
         * @param moduleId 视图的 moduleId
         * @param left     左边距
         * @param top      上边距
         */
        void onPositionChanged(long moduleId, int left, int top);

        /**
         * 根据视图的 moduleId 来更新 ReservedData
         *
         * @param moduleId 视图的 moduleId
         * @param reserved mediaView 的保留数据
         */
        void onReservedChanged(long moduleId, int reserved);

        /**
         * 移除视图
         *
         * @param moduleId 模块 id
         */
        void removeVideoView(long moduleId);

        /**
         * Removes every module view and forgets which module was on top.
         */
        void clearViews();

        /**
         * 将模块视图置于最上层
         *
         * @param moduleId 模块
         */
        void onViewTreeChanged(long moduleId, int newOrder);

        /**
         * 摄像头改变
         *
         */
        void onCameraChanged(VideoModuleModel videoModuleModel, UserModel userModel, boolean isSelf);

        /**
         * 权限变化，更新对应模块的权限状态
         */
        void onPermissionChanged(String userId, long permissions);

        /**
         * 拉取流
         */
        void onStreamAdd(String userId, String streamId);

        /**
         * 更新音浪
         */
        void onSoundLevelUpdate(String streamId, float soundLevel);

        /**
         * 模块窗口改变
         */
        void onModuleWindowStateChanged(long moduleId, int windowState);

    }

    /**
     * Callbacks come from the module views' listeners. Positions arrive already passed through
     * DisplayWindowUtils.getStandardValue. onStageVideoRemoved is called after the view is already
     * gone.
     */
    public interface Presenter {
        /**
         * 更新视图
         */
        void updateVideoViews();

        /**
         * 拖动元素后的操作。设置X，Y
         *
         * @param standardPoint 新位置
         * @param moduleId  模块 id
         */
        void onStageVideoMove(Point standardPoint, long moduleId);

        /**
         * 窗口拉伸后，记录宽度和高度.
         *
         */
        void onStageVideoSizeChange(int width, int height, long moduleId);

        /**
         * 关闭窗口后，记录
         *
         * @param moduleId 模块 id
         */
        void onStageVideoRemoved(long moduleId);

        /**
         * 触摸窗口后，设置 z 轴坐标。用于上下 z 轴顺序改变
         *
         */
        void setModuleZOrder(long moduleId, int order);

        /**
         * 清除视频模块
         */
        void clearVideoModules();
    }
}
