/*
 * Holds the shared layout constants, the display-item records and the helpers that pad a line or a
 * stack of lines with holder items. ItemDisplayInfo is the base record; the image, piece and
 * holder subclasses set their type constant and add their own source data. The bitmap limit is
 * read once through reflection, and maxBitmapWidth derives a square side length from it.
 */
package com.zego.docsdk

import android.graphics.Color
import android.graphics.Rect
import com.zego.docs.ZegoDocsSDK
import com.zego.docs.model.ZegoSize

object CommonLayoutUtil {

    const val kItemDisplayTypeImage = 1
    const val kItemDisplayTypePiece = 2
    const val kItemDisplayTypePlaceholder = 3
    /**
     * Computed once at object initialization.
     */
    private val maxSize = getMaxBitmapSize()
    private const val bytePerPixel = 4
    var glImageDisplayMaxSize = 2048

    const val kDisplayStyleLikePDF = 1
    const val kDisplayStyleLikePPTFillupWidth = 2
    const val kDisplayStyleLikePPTFillupHeight = 3
    const val kDisplayStyleLikePPTFillupUndefine = 4

    open class ItemDisplayInfo(val type: Int, open var displaySize: ZegoSize, open val atPageBottom: Boolean, open val backgroundColor: Int) {
        var retryCount = 0
        /**
         * Source-to-display width scale; only image items report anything other than 1.
         */
        open fun getDisplayRate(): Float {
            return 1f
        }
    }

    class ImageItemDisplayInfo(override var displaySize: ZegoSize, override val atPageBottom: Boolean, override val backgroundColor: Int, val virtualPageNumber: Int, val orgSize: ZegoSize) : ItemDisplayInfo(kItemDisplayTypeImage, displaySize, atPageBottom, backgroundColor) {

        override fun getDisplayRate(): Float {
            return displaySize.width.toFloat() / orgSize.width
        }
    }

    class PieceItemDisplayInfo(override var displaySize: ZegoSize, override val atPageBottom: Boolean, override val backgroundColor: Int, val virtualPageNumber: Int, val rect: Rect) : ItemDisplayInfo(kItemDisplayTypePiece, displaySize, atPageBottom, backgroundColor)

    class HolderItemDisplayInfo(override var displaySize: ZegoSize, override val atPageBottom: Boolean, override val backgroundColor: Int) : ItemDisplayInfo(kItemDisplayTypePlaceholder, displaySize, atPageBottom, backgroundColor)

    fun makeHolderDisplayInfo(width: Int, height: Int, atPageBottom: Boolean, backgroundColor: Int): ItemDisplayInfo {
        return HolderItemDisplayInfo(ZegoSize(width, height), atPageBottom, backgroundColor)
    }

    fun fillupLineWidthWithHolder(itemDisplayInfos: ArrayList<ItemDisplayInfo>, lineWidth: Int, lineHeight: Int, displaySize: ZegoSize, atPageBottom: Boolean): Int {
        // The head gets the floor of half the leftover width, so the odd pixel goes to the tail.
        // Width 1080 with lineWidth 701 gives a 189 head and a 190 tail. A line wider than
        // displaySize makes both negative, and then no holders are added.
        val fillupHeadWidth = (displaySize.width - lineWidth) / 2
        val fillupTailWidth = displaySize.width - fillupHeadWidth - lineWidth

        if (fillupHeadWidth > 0) {
            val displayInfo = makeHolderDisplayInfo(fillupHeadWidth, lineHeight, atPageBottom, Color.BLACK)
            itemDisplayInfos.add(0, displayInfo)
        }

        if (fillupTailWidth > 0) {
            val displayInfo = makeHolderDisplayInfo(fillupTailWidth, lineHeight, atPageBottom, Color.BLACK)
            itemDisplayInfos.add(displayInfo)
        }
        // Always equals displaySize.width, whether or not holders were added.
        return lineWidth + fillupHeadWidth + fillupTailWidth
    }

    fun fillupDisplayHeightWithHolder(itemDisplayInfos: ArrayList<ItemDisplayInfo>, alreadyHeight: Int, displaySize: ZegoSize): Int {
        // Same split vertically; these holders span the full width and are white, and only the
        // tail is marked atPageBottom.
        val fillupHeadHeight = (displaySize.height - alreadyHeight) / 2
        val fillupTailHeight = displaySize.height - alreadyHeight - fillupHeadHeight

        if (fillupHeadHeight > 0) {
            val displayInfo = makeHolderDisplayInfo(displaySize.width, fillupHeadHeight, false, Color.WHITE)
            itemDisplayInfos.add(0, displayInfo)
        }

        if (fillupTailHeight > 0) {
            val displayInfo = makeHolderDisplayInfo(displaySize.width, fillupTailHeight, true, Color.WHITE)
            itemDisplayInfos.add(displayInfo)
        }
        return alreadyHeight + fillupHeadHeight + fillupTailHeight
    }

    fun sdkLayoutLog(content: String) {
        ZegoDocsSDK.getInstance().log(content)
    }

    /**
     * Side of a square bitmap of 4-byte pixels that fits in maxSize. With the fallback halved to
     * 52428800, this is floor(sqrt(13107200)) = 3620.
     */
    val maxBitmapWidth: Int
        get() = Math.sqrt(maxSize.toDouble() / bytePerPixel).toInt()

    private fun getMaxBitmapSize(): Int {
        // fallback when the field can't be read, 100 * 1024 * 1024
        var maxBitmapSize = 100 * 1024 * 1024
        // Any failure to find or read the field is caught, and the fallback value is kept.
        try {
            val clazz = Class.forName("android.view.DisplayListCanvas")
            val filed = clazz.getDeclaredField("MAX_BITMAP_SIZE")
            if (null != filed) {
                filed.isAccessible = true
                // The field is static, so the object argument is ignored.
                maxBitmapSize = filed.getInt(clazz)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Every path halves the limit, including the fallback.
        return maxBitmapSize / 2
    }
}
