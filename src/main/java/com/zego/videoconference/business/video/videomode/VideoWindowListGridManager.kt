/*
 * Lays out video windows in a grid that never scrolls, with a size chosen from the number of
 * views. rebuildLayoutList filters and orders user ids, then calls calcRowColCount to set the
 * shared column, row and per-page row fields. The span lookup and getHeight read those fields, so
 * a rebuild must come before layout. For three views in a 2×2 grid, a placeholder entry is
 * inserted and given a narrow span so the last view is centred. Two maps between ids and positions
 * back getLayoutPosition and getUserId. The listener supplies the parent height and is told when
 * each layout pass ends.
 */
package com.zego.videoconference.business.video.videomode

import android.content.Context
import android.util.SparseArray

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zego.videoconference.business.activity.meeting.ConferenceData
import com.zego.videoconference.business.video.VideoWindowListAdapter
import com.zego.zegosdk.Logger.Logger
import com.zego.videoconference.model.room.SyncLayoutValue
import com.zego.videoconference.model.room.ZegoRoomManager
import com.zego.videoconference.model.user.UserModel
import com.zego.videoconference.model.user.ZegoUserManager
import com.zego.videoconference.utils.ZegoJavaUtil

import java.util.Objects

import kotlin.math.ceil
import kotlin.math.min
import kotlin.math.sqrt

class VideoWindowListGridManager(context: Context, spanCount: Int) :
    GridLayoutManager(context, spanCount) {

    private val TAG = "VideoWindowListGridManager"
    
    /**
     * 布局列数量
     */
    private var mColCount = 0
    
    /**
     * 视图数量
     */
    private var mVideoViewCount = 0
    
    /**
     * 布局行数量
     */
    private var mRowCount = 0

    /**
     * 分页后的一页中的实际行数
     */
    private var mScreenRowCount = 0
    
    /**
     * 布局信息监听者
     */
    private var mLayoutListener: VideoWindowLayoutListener? = null
    
    /**
     * <userId, position>
     */
    private val mUserIdLayoutPositionMap: MutableMap<String, Int> = HashMap()
    /**
     * <position, userId>
     */
    private val mLayoutPositionUserIdMap = SparseArray<String>()

    init {
        spanSizeLookup = object : SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Each view normally gets spanCount / mColCount spans, so a spanCount of 12 with 3
                // columns gives 4 spans. With no columns the unit is 0.
                val unit = if (mColCount > 0) spanCount / mColCount else 0
                if (!isNeedsSpecialLayout(mRowCount, mColCount, mVideoViewCount)) {
                    return unit
                }
                // 2*2 总4个格子，有3个view来填充
                val lastRowViewCount = mVideoViewCount % mColCount
                // 最后一行已有视图占用的 span count
                val availableCount = lastRowViewCount * unit
                // 占位视图占剩余 span 的一半，使最后一行的视图居中
                val availableSpanCount = (spanCount - availableCount) / 2

                // Example for 3 views in a 2×2 grid with spanCount 4: unit is 2 and lastRowViewCount is 1.
                // Position 2 is the placeholder and takes (4 - 2) / 2 = 1 span. The last view then
                // takes 2 spans, which centres it in the bottom row.
                val lastViewPosition = if (lastRowViewCount != 0) mVideoViewCount + 1 - lastRowViewCount else mVideoViewCount
                // For 3 views this gives lastViewPosition 3, so the narrow span goes to position
                // 2. That is the index where rebuildLayoutList inserts the placeholder (totalSize
                // 3 minus rowValue 1).
                return if (lastRowViewCount != 0 && position == lastViewPosition - 1) {
                    availableSpanCount
                } else {
                    unit
                }
            }
        }
    }
    
    /**
     * parentHeight is read by getHeight on every call. onLayoutCompleted is forwarded at the end
     * of each layout pass.
     */
    interface VideoWindowLayoutListener {
        val parentHeight: Int
        fun onLayoutCompleted()
    }
    
    /**
     * Must be set before getHeight is used, because getHeight requires a non-null listener.
     */
    internal fun setLayoutListener(listener: VideoWindowLayoutListener?) {
        mLayoutListener = listener
    }
    
    
    /**
     * 计算布局
     *
     * @param userList userList 有效的播放列表
     * @return layoutList 布局顺序列表
     */
    internal fun rebuildLayoutList(userList: Collection<String>): ArrayList<String> {
        val layoutList = ArrayList<String>() // 用于生成的布局列表
        
        // 1、过滤出需要显示视图的用户
        if (ConferenceData.syncLayout && ConferenceData.isSpeechLayout) {
            layoutList.clear()
            // 演讲模式
            val mainSpeakerUserId = ZegoRoomManager.getInstance().mainSpeakerUserId
            val mainSpeakerUserModel = ZegoUserManager.getInstance().getUserModel(mainSpeakerUserId)
            // The room's main speaker is used only if the id has content, has a known model, is in
            // userList and shows its main stream view. Otherwise a speaker is picked from the
            // candidates below.
            if (ZegoJavaUtil.strHasContent(mainSpeakerUserId)
                && mainSpeakerUserModel != null
                && userList.contains(mainSpeakerUserId)
                && mainSpeakerUserModel.showMainStreamView()) {
                layoutList.add(mainSpeakerUserId)
            } else {
                // Collects every user that shows a main stream view. The sort below then keeps
                // only the first one as the single speaker.
                for (userId in userList) {
                    val userModel = ZegoUserManager.getInstance().getUserModel(userId)
                    if (userModel == null || !userModel.showMainStreamView()) {
                        continue
                    }
                    if (userList.contains(userModel.userId)) {
                        layoutList.add(userModel.userId)
                    }
                }
                if (layoutList.size > 0) {
                    // 排序
                    layoutList.sortWith(UserModel.sVideoComparator)
                    val newMainSpeakerId = layoutList[0]
                    layoutList.clear()
                    layoutList.add(newMainSpeakerId)
                    // 自动申请成为大视图
                    if (newMainSpeakerId == ZegoUserManager.getInstance().myUserModel.userId) {
                        val syncLayoutValue = SyncLayoutValue()
                        syncLayoutValue.enable = ConferenceData.syncLayout
                        syncLayoutValue.view = ConferenceData.conferenceLayout
                        syncLayoutValue.speaker_id = newMainSpeakerId
                        ZegoRoomManager.getInstance().setMainSpeaker(syncLayoutValue)
                    }
                }
            }
        } else {
            // 标准模式下
            for (userId in userList) {
                val userModel = ZegoUserManager.getInstance().getUserModel(userId)
                if (userModel == null || !userModel.showMainStreamView()) {
                    continue
                }
                if (userList.contains(userModel.userId)) {
                    layoutList.add(userModel.userId)
                }
            }
            if (layoutList.size > 0) {
                // 排序
                layoutList.sortWith(UserModel.sVideoComparator)
            }
        }
        
        // 2、根据视图数量计算布局的行列数
        val totalSize = layoutList.size
        // This must run before isNeedsSpecialLayout, which reads the fields it sets.
        // mVideoViewCount counts only real views and never the placeholder.
        calcRowColCount(totalSize)
        // 填充空的占位 Model
        if (isNeedsSpecialLayout(mRowCount, mColCount, mVideoViewCount)) {
            val rowValue = if (mColCount > 0) layoutList.size % mColCount else 0
            if (rowValue > 0) {
                val baseCount = totalSize - rowValue
                // For 3 views, rowValue is 3 % 2 = 1 and baseCount is 2, so the list becomes [a,
                // b, placeholder, c].
                layoutList.add(baseCount, VideoWindowListAdapter.kPlaceHolderTag)
            }
        }
        
        // 构建 id position 的映射表，方便查找各种 id
        mUserIdLayoutPositionMap.clear()
        // Both maps are rebuilt from scratch on each call, and the placeholder tag gets an entry
        // as well. An id that appears twice would keep its last position in the user map.
        mLayoutPositionUserIdMap.clear()
        val length = layoutList.size
        for (i in 0 until length) {
            val modelId = layoutList[i]
            mUserIdLayoutPositionMap[modelId] = i
            mLayoutPositionUserIdMap.put(i, modelId)
        }
        Logger.d(TAG, "rebuildLayoutList,layoutList: $layoutList")
        return layoutList
    }
    
    /**
     * 计算布局行列数
     *
     * @param count 视图数量
     */
    private fun calcRowColCount(count: Int) {
        // 视图数量
        mVideoViewCount = count
        if (count == 0) {
            // 布局行数量
            mRowCount = 0
            // 布局列数量
            mColCount = 0
            return
        }
        // Columns come from the rounded-up square root. For 5 views, sqrt gives 2, and 2×2 < 5
        // raises it to 3; rows are then ceil(5 / 3) = 2.
        var col = sqrt(count.toFloat()).toInt()
        // 列数的平方不足视图数时，列数加 1
        if (col * col < mVideoViewCount) {
            col += 1
        }
        mColCount = col
        // 根据最大列数、最大行数限制计算实际的行列数
        mColCount = min(mColCount, ZegoRoomManager.getInstance().maxMeetingRoomVideoColumnCountMobile)
        mRowCount = ceil(mVideoViewCount.toFloat() / mColCount).toInt()
        // The number of rows shown on one page, capped by the room's maximum. getHeight divides
        // the parent height by this value.
        mScreenRowCount =
            min(mRowCount, ZegoRoomManager.getInstance().maxMeetingRoomVideoRowCountMobile)
    }
    
    /**
     * 不支持竖向滑动，默认为 false
     */
    override fun canScrollVertically(): Boolean {
        return false
    }
    
    /**
     * 不支持横向滑动，默认为 false
     */
    override fun canScrollHorizontally(): Boolean {
        return false
    }
    
    fun getHeight(position: Int): Int {
        Objects.requireNonNull(mLayoutListener, "mLayoutListener must not null")
        // requireNonNull throws first when no listener is set, so the 0 fallback is never reached
        // from here.
        val parentHeight = mLayoutListener?.parentHeight ?: 0
        var itemHeight: Int
        // The row within the page is (position / mColCount) % mScreenRowCount. The last row on the
        // page also takes the leftover pixels, so a height of 1001 split over 2 rows gives 500 and
        // 501. Positions include the placeholder.
        itemHeight = if (position / mColCount % mScreenRowCount == mScreenRowCount - 1) { // 最后一行要把剩余的屏幕空间全部占满
            parentHeight / mScreenRowCount + parentHeight % mScreenRowCount
        } else {
            parentHeight / mScreenRowCount
        }
        return itemHeight
    }
    
    
    val colCount: Int
        get() = mColCount
    
    val rowCount: Int
        get() = mRowCount
    
    val screenRowCount: Int
        get() = mScreenRowCount
    
    
    fun getLayoutPosition(userId: String): Int {
        // Returns -1 for an id that was not in the last built layout.
        return if (mUserIdLayoutPositionMap[userId] != null) mUserIdLayoutPositionMap[userId]!! else -1
    }
    
    fun getUserId(layoutPosition: Int): String? {
        // Returns null for an unmapped position. The placeholder's position returns the
        // placeholder tag.
        return mLayoutPositionUserIdMap[layoutPosition]
    }
    
    /**
     * 视图布局完成
     */
    override fun onLayoutCompleted(state: RecyclerView.State?) {
        // The parent class finishes its own bookkeeping before the listener is notified.
        super.onLayoutCompleted(state)
        Logger.i(TAG, "onLayoutCompleted")
        if (mLayoutListener != null) {
            mLayoutListener!!.onLayoutCompleted()
        }
    }
    
    /**
     * 是否需要3个人特殊处理
     */
    private fun isNeedsSpecialLayout(rowCount: Int, colCount: Int, count: Int): Boolean {
        // calcRowColCount gives this shape only for 3 views: sqrt(3) rounds down to 1, which is
        // raised to 2 columns and 2 rows, provided the column cap is at least 2.
        return rowCount == 2 && colCount == 2 && count == 3
    }
}
