/*
 * A FrameLayout that shows a document from the docs SDK singleton in a VPRecyclerView supplied by
 * the caller, and also passes setup calls on to the SDK. loadFile creates a VPImageProxy and
 * starts the SDK load. On success it stores the subfiles and, if a RecyclerView is already set,
 * calls switchSubFile(0, true). switchSubFile builds a CommonLayoutSubFile, installs a
 * VPLayoutManager and a VPAdapter, and attaches a SwitchSubFileListener that fetches page images
 * through the proxy. The listener reads this view's private state (layout subfile, proxy,
 * first-image flag), and unloadFile clears that state, so setRecyclerView must come before the
 * load completes.
 */
package com.zego.docsdk

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.util.AttributeSet
import android.util.Log
import android.widget.FrameLayout
import com.zego.docs.ZegoDocsSDK
import com.zego.docs.callback.IZegoDocsLoadCallback
import com.zego.docs.model.ZegoDocsPageInfo
import com.zego.docs.model.ZegoDocsSubFile
import com.zego.docs.model.ZegoSize

/**
 * Both constructors leave every field empty until a RecyclerView is set and a file is loaded.
 */
class DocContentView : FrameLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    private val TAG = "docs-java"
    /**
     * Every SDK call in this class goes through this instance from ZegoDocsSDK.getInstance().
     */
    private val mZegoDocsSDK = ZegoDocsSDK.getInstance()

    //mOrgOuterSize:docfile's outer size.
    //also noted ,mOrgOuterSize may equals zegoZeroSize.so do not use mOrgOuterSize directly,
    //it is recommand use getOuterSize() instead
    private var mOrgOuterSize = ZegoSize.zegoZeroSize
    /**
     * Subfiles from the last successful load; null before a load and after unloadFile, and
     * switchSubFile does nothing while it is null.
     */
    private var mSubFileList: Array<ZegoDocsSubFile>? = null
    /**
     * Document type from the load callback, passed into each CommonLayoutSubFile; it is only set
     * when a RecyclerView exists at load time.
     */
    private var mDocType = 0
    private var mCurFileId: String? = null
    private var mCurAccessToken: String? = null
    /**
     * Set by switchSubFile before the page check, so an index whose subfile has no pages still
     * becomes current without a layout being built.
     */
    private var mCurSubFileIdx = 0
    private var mRecyclerView: VPRecyclerView? = null
    /**
     * Time of the last refresh done by updateVisibleContent; starting at 0 makes the first call
     * always refresh.
     */
    private var mLastUpdateMilliStamp: Long = 0
    /**
     * True once switchSubFile has installed an adapter; it gates the refresh methods, which cast
     * the layout manager to VPLayoutManager.
     */
    private var mIsFileLoaded = false
    /**
     * Reset on each switch and set by SwitchSubFileListener, so onGetFirstImage fires at most once
     * per switch.
     */
    private var mHasSetFirstImage = false
    private var mImageProxy: VPImageProxy? = null
    /**
     * Read only by loadFile when the proxy is created, so it must be set before loading;
     * unloadFile clears it.
     */
    private var mImageCacheInterface: IImageCacheInterface? = null

    /// SDK 初始化
    /// @param appId 传入 AppID
    /// @param appSign 传入 AppSign
    /// @param appDataFolder 传入 APP 数据根目录
    fun initSdk(appId: Long, appSign: String, appDataFolder: String) {
        mZegoDocsSDK.init(appId, appSign, appDataFolder)
    }

    fun uninitSdk() {
        //do nothing
    }

    /// （非必要）配置证书下载链接
    /// - param url 证书 URL
    fun setCertificateUrl(url: String) {
        mZegoDocsSDK.setCertificateUrl(url)
    }

    /// （非必要）配置日志存储路径与离线缓存存储路径
    /// - param logPath 日志存储路径
    /// - param cachePath 缓存存储路径
    /// - return SDK 错误码
    fun configPath(logPath: String, cachePath: String): Int {
        // The log level is fixed at Log.DEBUG and the result of setLog is dropped; only the cache
        // result is returned.
        mZegoDocsSDK.setLog(logPath, Log.DEBUG)
        return mZegoDocsSDK.setCache(cachePath)
    }

    /// （非必要）设置拆分尺寸
    /// - param width 拆分的宽度（像素值）
    /// - param height 拆分的高度（像素值）
    fun setSplitSize(width: Int, height: Int) {
        mZegoDocsSDK.setSplitSize(width, height)
    }

    fun setContentMaxScaleFactor(factor: Float) {
    }

    /// （非必要）设置图片显示的最大尺寸
    /// - param width 最大宽度
    fun setImageDisplayMaxSize(width: Int) {
        CommonLayoutUtil.sdkLayoutLog("setImageDisplayMaxSize: $width")
        // The limit is stored through CommonLayoutUtil, not in a field of this view.
        CommonLayoutUtil.setGlImageDisplayMaxSize(width)
    }

    /// VP 的滑动对外事件回调
    interface IDocScrollDefaultCallback {
        /// - param initiative 标识是否是用户触点滑动的
        /// - param isScrollDone 标识是否滑动结束
        fun onVerticalOffsetChanged(initiative: Boolean, isScrollDone: Boolean)
    }

    /// VP 的默认滑动对外事件设置
    /// - param callback VP 的默认滑动事件回调
    fun setScrollDefaultCallback(callback: IDocScrollDefaultCallback?) {
        // Does nothing until setRecyclerView has been called, and the callback is not kept here
        // for later.
        getRecyclerView()?.setDocScrollDefaultCallback(callback)
    }

    /// 自定义图片缓存（如果没有特殊需求，则不需要进行自定义图片缓存）
    interface IImageCacheInterface {
        /// 缓存图片的获取方法
        /// - param key 图片标识
        /// - return 对应该key的图片
        fun getImage(key: String): Bitmap?

        /// 缓存图片的添加方法
        /// - param key 图片标识
        /// - param bitmap 图片，用于缓存
        fun putImage(key: String, bitmap: Bitmap)

        /// 缓存图片的删除方法（单张）
        /// - param key 图片标识
        fun removeImage(key: String)

        /// 缓存图片的清除方法（按前缀整体删除）
        /// - param keyPrefix 图片标识前缀
        fun removeAllImageWithKey(keyPrefix: String)
    }

    /// 自定义图片缓存设置
    /// - param callback 自定义图片缓存
    fun setImageCacheInterface(callback: IImageCacheInterface) {
        // Only stored; the next loadFile hands it to the new image proxy.
        mImageCacheInterface = callback
    }

    /// 对外滑动事件回调
    interface IDocScrollCallback {
        /// 对外滑动完成事件
        fun onScrollToDone()
    }

    /// 滑动到顶部
    /// - param scrollToInterface 对外滑动事件回调
    fun scrollToTop(scrollToInterface: IDocScrollCallback?) {
        // Like the scroll and flip calls below, this is ignored while no RecyclerView is set.
        getRecyclerView()?.scrollToTop(scrollToInterface)
    }

    /// 滑动到指定偏移量
    /// - param targetOffsetY 目标偏移量
    /// - param initiative 是否是用户主动触发
    fun scrollToOffsetY(targetOffsetY: Int, initiative: Boolean) {
        getRecyclerView()?.scrollToOffsetY(targetOffsetY, initiative)
    }

    /// 翻页到指定页
    /// - param targetPageNumber 翻页的页码
    /// - param initiative 是否是用户主动触发
    /// - param flipCallback 对外滑动事件回调
    fun flipPage(targetPageNumber: Int, initiative: Boolean, flipCallback: IDocScrollCallback?) {
        getRecyclerView()?.flipPage(targetPageNumber, initiative, flipCallback)
    }

    /// 获取当前的滑动偏移量
    fun getVerticalScrollOffset(): Float {
        // Returns 0 when no RecyclerView is set.
        val verticalScrollOffset = if (getRecyclerView() != null) {
            getRecyclerView()!!.mVerticalScrollOffset
        } else {
            0.0F
        }
        return verticalScrollOffset
    }

    /// 获取当前的水平滑动偏移量
    fun getHorizontalScrollOffset(): Float {
        val horizontalScrollOffset = if (getRecyclerView() != null) {
            getRecyclerView()!!.mHorizontalScrollOffset
        } else {
            0.0F
        }
        return horizontalScrollOffset
    }

    /// 为 VP 设置 RecyclerView，传入 null 时释放当前 RecyclerView
    fun setRecyclerView(recyclerView: VPRecyclerView?) {
        if (recyclerView != null) {
            mRecyclerView = recyclerView
            // The new view gets its scroll listener here; the null branch below undoes the same
            // setup.
            recyclerView.setupScrollListener()
        } else {
            // Clears the adapter, the layout manager, the layout subfile and the scroll listener
            // so the released view keeps none of this view's document state.
            mRecyclerView?.run {
                adapter = null
                layoutManager = null
                setLayoutSubFile(null)
                removeScrollListener()
            }
            mRecyclerView = null
        }
    }

    /// 获取 VP 的 RecyclerView
    fun getRecyclerView(): VPRecyclerView? {
        return mRecyclerView
    }

    /// 获取当前文档 ID
    fun getDocFileId(): String? {
        return mCurFileId
    }

    /// 获取当前子文件索引
    fun getCurSubFileIdx(): Int {
        return mCurSubFileIdx
    }

    /// 获取总页数
    fun getPageCount(): Int {
        // 0 until a subfile with pages has been switched to.
        return if (mCurLayoutSubFile != null) {
            mCurLayoutSubFile!!.getPageCount()
        } else {
            0
        }
    }

    /// 文档内部尺寸
    fun getContentSize(): ZegoSize {
        // Falls back to a zero size when there is no layout subfile or it has no content size yet.
        return if (mCurLayoutSubFile != null && mCurLayoutSubFile!!.getContentSize() != null) {
            mCurLayoutSubFile!!.getContentSize()!!
        } else {
            ZegoSize.zegoZeroSize
        }
    }

    /// 返回绘制尺寸，未加载子文件时返回外部尺寸
    fun getShowSize(): ZegoSize {
        return if (mCurLayoutSubFile != null) {
            mCurLayoutSubFile!!.getShowSize()
        } else {
            // Before the first switch this is the cached outer size, which may be the SDK split
            // size.
            getOuterSize()
        }
    }

    /// 文档加载回调
    interface IDocContentInterface {
        /// 文档加载失败
        fun onLoadFileFail(errCode: Int, subFileCount: Int)

        /// 文档加载成功
        fun onLoadFileSuccess(extraCode: Int)

        /// 文档加载进度
        /// - param progress 文档当前加载进度（1 - 100，其中 100 代表加载完成）
        fun onUpdateProgress(progress: Int)

        /// 首次切换子文件后回调
        fun onLoadDocInfo()

        /// 子文件切换完成回调
        fun onSwitchSubFile()

        /// 首图成功回调
        fun onGetFirstImage()

        /// 超内存回调
        fun onAvoidOOM()
    }

    /// 文档加载
    fun loadFile(fileId: String, accessToken: String) {
        mCurFileId = fileId
        mCurAccessToken = accessToken
        // The proxy's cache count comes from the SDK's docsMaxBuffer.
        val cacheCountMax = mZegoDocsSDK.docsMaxBuffer
        mImageProxy = VPImageProxy(fileId, accessToken, cacheCountMax)
        // A custom cache set through setImageCacheInterface wins; otherwise the proxy sets up its
        // own with initImageCacheInterface.
        mImageCacheInterface?.run {
            mImageProxy?.setImageCacheInterface(this)
        } ?: run {
            mImageProxy?.initImageCacheInterface()
        }
        mImageProxy?.setImageProxyInterface(object : VPImageProxy.IImageProxyInterface {
            override fun onAvoidOOM() {
                docContentListener?.onAvoidOOM()
            }

            override fun onRequestFrequent() {
                // Posted to the view's thread and sent through the throttled updateVisibleContent
                // rather than refreshing at once.
                post { updateVisibleContent() }
            }
        })

        // Progress is reported as 1 before the request and as 100 when the callback arrives,
        // whatever the outcome.
        docContentListener?.onUpdateProgress(1)
        mZegoDocsSDK.load(fileId, accessToken, object : IZegoDocsLoadCallback {
            override fun onLoad(state: Int, errCode: Int, docType: Int, subFiles: Array<ZegoDocsSubFile>?) {
                docContentListener?.onUpdateProgress(100)
                // errCode -115 counts as success just like 0 and is passed on as extraCode; an
                // empty or null subfile list counts as failure even with errCode 0.
                if ((errCode == 0 || errCode == -115) && subFiles != null && subFiles.isNotEmpty()) {
                    //Success
                    docContentListener?.onLoadFileSuccess(errCode)
                    mSubFileList = subFiles
                    // With no RecyclerView the subfiles are stored but no switch happens, so
                    // onLoadDocInfo never fires for this load.
                    if (getRecyclerView() != null && subFiles.isNotEmpty()) {
                        mDocType = docType
                        switchSubFile(0, true)
                    }
                } else {
                    //failed
                    docContentListener?.onLoadFileFail(errCode, 0)
                }
            }
        })

    }

    /// 切换子文件
    /// - param idxNew 切换子文件索引
    fun switchSubFile(idxNew: Int) {
        // A public switch never counts as the first one, so onLoadDocInfo is not fired and the
        // listener takes its non-first path.
        switchSubFile(idxNew, false)
    }

    private fun switchSubFile(idxNew: Int, isFirstSwitch: Boolean) {
        mSubFileList?.run {
            // An index out of range is ignored, with no callbacks.
            if (idxNew < 0 || idxNew >= this.size) {
                return@run
            }
            mCurSubFileIdx = idxNew
            mHasSetFirstImage = false
            val pageInfos = this[idxNew].pageInfos ?: return@run
            if (pageInfos.isEmpty()) {
                return@run
            }

            // The outer size is cached on its first call, so every later subfile reuses the same
            // size.
            val outerSize = getOuterSize()
            val fileName = this[idxNew].fileName
            // Needs mCurFileId, so loadFile must have run first.
            val layoutSubFile = CommonLayoutSubFile(mCurFileId!!, mDocType, outerSize, fileName)
            mCurLayoutSubFile = layoutSubFile

            layoutSubFile.setPageInfos(pageInfos)
            // A display style of 1 gets a white background; any other value gets black.
            if (layoutSubFile.getDisplayStyle() == 1) {
                setBackgroundColor(Color.WHITE)
            } else {
                setBackgroundColor(Color.BLACK)
            }
            getRecyclerView()?.run {
                setLayoutSubFile(layoutSubFile)

                val context = this.context
                val itemWidth = layoutSubFile.getShowSize().width
                val itemShowInfos = layoutSubFile.getItemDisplayInfos()
                val contentStyle = layoutSubFile.getDisplayStyle()
                layoutManager = VPLayoutManager(context, itemWidth, itemShowInfos, contentStyle)

                val itemDisplayInfos = layoutSubFile.getItemDisplayInfos()
                val layoutManager = this.layoutManager!!
                // Passes whether the new layout manager scrolls vertically as VPAdapter's second
                // argument.
                val horizontalOffset = layoutManager.canScrollVertically()
                adapter = VPAdapter(itemDisplayInfos, horizontalOffset)

                // Needs the proxy made by loadFile; the proxy gets the adapter so it can update
                // items when images arrive.
                mImageProxy!!.setAdapter(adapter as VPAdapter)
                (adapter as VPAdapter).setVpAdapterListener(SwitchSubFileListener(layoutSubFile, pageInfos, this@DocContentView, idxNew, isFirstSwitch))
                // Set only when a RecyclerView exists, so without one the refresh methods stay
                // no-ops.
                mIsFileLoaded = true
            }

            //file index is 0 when the file loaded for the first time
            if (isFirstSwitch) {
                // onLoadDocInfo fires only on the switch started by a load; onSwitchSubFile fires
                // on every switch that gets past the page checks, even without a RecyclerView.
                docContentListener?.onLoadDocInfo()
            }
            docContentListener?.onSwitchSubFile()
        }

    }

    /// 文档卸载（释放该文档相关的所有缓存）
    fun unloadFile() {
        // The SDK unload and the removal of custom cache entries by prefix both use the file id.
        if (mCurFileId != null) {
            mZegoDocsSDK.unload(mCurFileId!!)
            mImageCacheInterface?.run {
                removeAllImageWithKey(mCurFileId!!)
            }
        }
        // Clears the proxy's callbacks before recycle so the dropped proxy holds no reference to
        // this view's listener or cache.
        mImageProxy?.run {
            setImageProxyInterface(null)
            setImageCacheInterface(null)
            recycle()
        }
        mImageProxy = null
        mCurLayoutSubFile?.run {
            mCurLayoutSubFile = null
        }
        mSubFileList?.run {
            mSubFileList = null
        }
        mImageCacheInterface = null
        mCurAccessToken = null
        mCurFileId = null
        // The RecyclerView, docContentListener and the cached outer size are kept across unload.
        mIsFileLoaded = false
    }

    /// 获取 VP 真正使用的控件大小
    /// - attention
    ///     #1 RecyclerView 宽高均不为 0 时，使用 RecyclerView 尺寸
    ///     #2 其他情况使用 SDK 切片尺寸
    /// - return 真实控件大小
    private fun getOuterSize(): ZegoSize {
        // Computed once: a RecyclerView of 1080 by 1920 gives ZegoSize(1080, 1920), which stays
        // cached even after a later resize; a zero width or height, or no RecyclerView, caches the
        // SDK split size instead.
        if (mOrgOuterSize == ZegoSize.zegoZeroSize) {
            val outerSize: ZegoSize = getRecyclerView()?.run {
                if (width == 0 || height == 0) {
                    CommonLayoutUtil.sdkLayoutLog("getOuterSize(): docFileId:$mCurFileId  use sdk splitsize")
                    mZegoDocsSDK.getSize()
                } else {
                    //use recycleview width w/h first
                    CommonLayoutUtil.sdkLayoutLog("getOuterSize(): docFileId:$mCurFileId  use recyclerView w/h")
                    ZegoSize(width, height)
                }
            } ?: run {
                CommonLayoutUtil.sdkLayoutLog("getOuterSize(): docFileId:$mCurFileId  use sdk splitsize")
                mZegoDocsSDK.getSize()
            }
            mOrgOuterSize = outerSize
        }
        return mOrgOuterSize
    }

    /// 获取子文件名集合
    fun getSubFileNameList(): MutableList<String> {
        // Empty when no file is loaded.
        val subFileNameList: MutableList<String> = ArrayList(0)
        mSubFileList?.run {
            for (i in this.indices) {
                subFileNameList.add(this[i].fileName)
            }
        }
        return subFileNameList
    }

    /// 对外回调（位于 DocContent 层）
    var docContentListener: IDocContentInterface? = null

    fun supportHorizontalFlip(): Boolean {
        // False while no subfile is laid out, like the defaults of the next three methods.
        return mCurLayoutSubFile?.supportHorizontalFlip() ?: false
    }

    fun supportVerticallyScroll(): Boolean {
        return mRecyclerView?.layoutManager?.canScrollVertically() ?: false
    }

    fun getPageIndex(offsetY: Int): Int {
        return mCurLayoutSubFile?.getPageContainOffsetY(offsetY) ?: 0
    }

    fun getFloatPageIndex(offsetY: Int): Float {
        return mCurLayoutSubFile?.getFloatPageWithOffsetY(offsetY) ?: 0F
    }

    //子类内部 ==================================Start==================================
    private var mCurLayoutSubFile: CommonLayoutSubFile? = null

    fun setOutsideScale(scale: Float) {
        // The new scale is applied to the proxy and then all visible items are redrawn.
        mImageProxy?.setOuterScale(scale)
        updateVisableItems()
    }

    fun updateVisableItems() {
        if (mIsFileLoaded) {
            getRecyclerView()?.run {
                // Sends payload 1 to every visible position, first to last, without any
                // throttling.
                for (i in (this.layoutManager as VPLayoutManager).findFirstVisibleItemPosition()..(this.layoutManager as VPLayoutManager).findLastVisibleItemPosition()) {
                    adapter?.notifyItemChanged(i, 1)
                }
            }
        }
    }

    //更新时间间隔小于1000ms时，会有延迟更新机制
    fun updateVisibleContent() {
        if (mIsFileLoaded) {
            val currentTimeMillis = System.currentTimeMillis()
            // Example: last refresh at t=0 and a call at t=400 gives dValue 400, so a retry is
            // posted for t=1400, where dValue is 1400 and the refresh runs; each call inside the
            // window posts its own retry.
            val dValue = currentTimeMillis - mLastUpdateMilliStamp
            if (dValue > 1000) {
                getRecyclerView()?.run {
                    for (i in (this.layoutManager as VPLayoutManager).findFirstVisibleItemPosition()..(this.layoutManager as VPLayoutManager).findLastVisibleItemPosition()) {
                        adapter?.notifyItemChanged(i, 1)
                    }
                }
                mLastUpdateMilliStamp = currentTimeMillis
            } else {
                this@DocContentView.postDelayed({ updateVisibleContent() }, 1000)
            }
        }
    }

    /**
     * Adapter listener for one subfile switch; it decides the image scale and how each page image
     * is requested as items are bound.
     */
    class SwitchSubFileListener(layoutManager: CommonLayoutSubFile,//参数为子文件对应的layoutsubfile(会和docview中的layoutsubfile一致)
                                pageInfos: Array<ZegoDocsPageInfo>, docContentView: DocContentView,
                                subFileIdx: Int, isFirstSwitch: Boolean,
    ) : VPAdapter.IVPAdapterListener {
        private val mCurLayoutSubFile: CommonLayoutSubFile
        private val mPageInfos: Array<ZegoDocsPageInfo>
        private val mDocContentView: DocContentView
        private val mFileIdx: Int
        private val mIsFirstSwitch: Boolean
        override fun onSetItem(idx: Int) {
            // The bound comes from the view's current layout subfile, not from the one captured
            // here, so items bound after another switch may be ignored.
            if (idx < 0 || idx >= (mDocContentView.mCurLayoutSubFile?.getPageSize() ?: 0)) {
                return
            }
            // The item index is mapped to a page index through the layout subfile before the page
            // info is looked up.
            val pageInfo = mPageInfos[mCurLayoutSubFile.getPageIdx(idx)]
            val docFileId = mDocContentView.getDocFileId()

            // On the first switch the outer scale is set to the best fit for this page and the
            // image is requested with false; onGetFirstImage is not fired on this path.
            if (mIsFirstSwitch) {
                val newScale: Float = mDocContentView.mImageProxy?.getBestOutFitInnerScale(pageInfo) ?: 1.0f
                if (newScale != mDocContentView.mImageProxy?.getOuterScale()) {
                    mDocContentView.mImageProxy?.setOuterScale(newScale)
                }
                mDocContentView.mImageProxy?.getImage(docFileId!!, pageInfo, false)
            } else {
                var isSync = false
                // A single page at offset 0 is scaled to fit page 0 and treated as synchronous.
                if (mDocContentView.mRecyclerView!!.mVerticalScrollOffset == 0f && mDocContentView.getPageCount() == 1) {
                    isSync = true
                    if (mDocContentView.mImageProxy != null) {
                        val pageInfoTmp = mPageInfos[mCurLayoutSubFile.getPageIdx(0)]
                        val newScale: Float = mDocContentView.mImageProxy?.getBestOutFitInnerScale(pageInfoTmp) ?: 1.0f
                        if (newScale != mDocContentView.mImageProxy?.getOuterScale()) {
                            mDocContentView.mImageProxy?.setOuterScale(newScale)
                        }
                    }
                }

                // A non-null result means the image was available at once, which triggers the
                // one-time first-image callback.
                val image = mDocContentView.mImageProxy?.getImage(docFileId!!, pageInfo, false)
                // onGetFirstImage fires only for the first item whose image comes back at once.
                if (image != null) {
                    if (!mDocContentView.mHasSetFirstImage && mDocContentView.docContentListener != null) {
                        mDocContentView.docContentListener!!.onGetFirstImage()
                        mDocContentView.mHasSetFirstImage = true
                    }
                } else {
                    // Uses the view's current subfile index, not mFileIdx; when the SDK reports it
                    // loaded, the image is requested again with true and treated as synchronous.
                    val lastSubFileIdx = mDocContentView.mCurSubFileIdx
                    if (mDocContentView.mZegoDocsSDK.isLoaded(docFileId, lastSubFileIdx)) {
                        mDocContentView.mImageProxy?.getImage(docFileId!!, pageInfo, true)
                        isSync = true
                    }

                    // Also fires for the single-page case marked synchronous above, even if no
                    // image came back.
                    if (isSync && !mDocContentView.mHasSetFirstImage && mDocContentView.docContentListener != null) {
                        mDocContentView.docContentListener!!.onGetFirstImage()
                        mDocContentView.mHasSetFirstImage = true
                    }
                }
            }
        }

        /**
         * Copies the constructor arguments into the final fields.
         */
        init {
            mCurLayoutSubFile = layoutManager
            mPageInfos = pageInfos
            mDocContentView = docContentView
            mFileIdx = subFileIdx
            mIsFirstSwitch = isFirstSwitch
        }
    }
    //子类内部 ==================================End==================================
}
