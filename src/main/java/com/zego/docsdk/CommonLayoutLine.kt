/*
 * Turns one line of virtual pages into display items sized for a target area, with black holder
 * items padding any unused width. setVirtualPages resets all state, then takes one of two paths.
 * For docType 16 with an oversized first page, it cuts that page into a grid of pieces laid out
 * row by row. Otherwise each page becomes one image item and the row is centered.
 * getItemDisplaySize sizes every item, and the getters expose the results after setVirtualPages
 * returns.
 */
package com.zego.docsdk

import android.graphics.Color
import android.graphics.Rect
import com.zego.docs.model.ZegoDocsVirtualPageInfo
import com.zego.docs.model.ZegoSize

class CommonLayoutLine(private val docType: Int, private val pageSize: ZegoSize, private val pageDisplayStyle: Int, private val pagesMaxWidth: Int, private val showMaxSize: ZegoSize, private val atPageBottom: Boolean) {

    /**
     * Items in display order, left to right and, for pieces, row by row; cleared on every
     * setVirtualPages call.
     */
    val mItemDisplayInfos = ArrayList<CommonLayoutUtil.ItemDisplayInfo>()

    var mDisplayAccumWidth = 0
    /**
     * Sum of row heights in the piece path, but only the last page's height in the image path.
     */
    var mDisplayHeight = 0
    var mDisplayExpectHeight = 0f

    /**
     * Read once per instance, so later changes to glImageDisplayMaxSize don't reach an existing
     * line; with the fallback bitmap size this is min(2048, 3620) = 2048.
     */
    private val kPieceWidthLimit = Math.min(CommonLayoutUtil.glImageDisplayMaxSize, CommonLayoutUtil.maxBitmapWidth)

    fun getItemDisplayInfos(): ArrayList<CommonLayoutUtil.ItemDisplayInfo> {
        return mItemDisplayInfos
    }

    fun getDisplayHeight(): Int {
        return mDisplayHeight
    }

    fun getDisplayExpectHeight(): Float {
        return mDisplayExpectHeight
    }

    fun setVirtualPages(vPages: Array<ZegoDocsVirtualPageInfo>) {
        mItemDisplayInfos.clear()
        mDisplayAccumWidth = 0
        mDisplayHeight = 0
        mDisplayExpectHeight = 0f

        // Only the first page is checked and split, and any further pages are ignored in this
        // path; vPages must be non-empty when docType is 16.
        if (docType == 16 && (vPages[0].size.width > kPieceWidthLimit || vPages[0].size.height > kPieceWidthLimit)) {
            // split the oversized page into pieces no larger than kPieceWidthLimit
            val vpage = vPages[0]
            val xRemain = vpage.size.width % kPieceWidthLimit
            // Ceiling division: a 5000-pixel width gives xRemain 904 and xNum 3, so pieces of
            // 2048, 2048 and 904.
            val xNum = vpage.size.width / kPieceWidthLimit + if (xRemain > 0) 1 else 0
            val yRemain = vpage.size.height % kPieceWidthLimit
            val yNum = vpage.size.height / kPieceWidthLimit + if (yRemain > 0) 1 else 0

            for (yPos in 0 until yNum) {
                mDisplayAccumWidth = 0
                val yPartSize = if (yPos == yNum - 1 && yRemain > 0) yRemain else kPieceWidthLimit
                for (xPos in 0 until xNum) {
                    val xPartSize = if (xPos == xNum - 1 && xRemain > 0) xRemain else kPieceWidthLimit

                    // Source-pixel region of this piece; right and bottom come from the piece size
                    // below.
                    val rect = Rect(xPos * kPieceWidthLimit, yPos * kPieceWidthLimit, 0, 0)
                    rect.right = rect.left + xPartSize
                    rect.bottom = rect.top + yPartSize

                    val datas = getItemDisplaySize(ZegoSize(xPartSize, yPartSize), pageSize, pagesMaxWidth, showMaxSize, pageDisplayStyle)
                    // The row height ends up as that of the last piece sized in the row.
                    mDisplayExpectHeight = datas[1]
                    val size = ZegoSize(datas[0].toInt(), datas[1].toInt())
                    mDisplayAccumWidth += size.width

                    val displayInfo = CommonLayoutUtil.PieceItemDisplayInfo(size, false, Color.WHITE, vpage.virtualPageNumber, rect)
                    mItemDisplayInfos.add(displayInfo)
                }

                // Pieces stay left-aligned; all unused width goes to one holder at the row's right
                // end.
                val fillupWidth = showMaxSize.width - mDisplayAccumWidth
                if (fillupWidth > 0) {
                    val displayInfo = CommonLayoutUtil.makeHolderDisplayInfo(fillupWidth, mDisplayExpectHeight.toInt(), atPageBottom, Color.BLACK)
                    mItemDisplayInfos.add(displayInfo)
                }

                mDisplayHeight += mDisplayExpectHeight.toInt()
            }

        } else {
            for (vpage in vPages) {
                val datas = getItemDisplaySize(vpage.size, pageSize, pagesMaxWidth, showMaxSize, pageDisplayStyle)
                mDisplayHeight = datas[1].toInt()
                mDisplayExpectHeight = datas[1]
                val size = ZegoSize(datas[0].toInt(), datas[1].toInt())
                mDisplayAccumWidth += size.width

                val displayInfo = CommonLayoutUtil.ImageItemDisplayInfo(size, atPageBottom, Color.WHITE, vpage.virtualPageNumber, vpage.size)
                mItemDisplayInfos.add(displayInfo)
            }
            // Adds holders on both sides to center the pages; the returned width always equals
            // showMaxSize.width.
            mDisplayAccumWidth = CommonLayoutUtil.fillupLineWidthWithHolder(mItemDisplayInfos, mDisplayAccumWidth, mDisplayHeight, showMaxSize, atPageBottom)
        }
    }

    /**
     * Returns [width, height] as floats and keeps the aspect ratio. Styles 1 and 2 scale by width:
     * showMaxSize width 1080, pagesMaxWidth 2000 and a 1000x1500 item give 540x810, while items at
     * least pagesMaxWidth wide take the full width. Other styles scale by height when the item is
     * shorter than pageSize, and otherwise use the width rule.
     */
    fun getItemDisplaySize(itemOrgSize: ZegoSize, pageSize: ZegoSize, pagesMaxWidth: Int, showMaxSize: ZegoSize, pageDisplayStyle: Int): FloatArray {
        val retData = FloatArray(2)
        val itemDisplayWidth: Float
        val itemDisplayHeight: Float

        if ((pageDisplayStyle == CommonLayoutUtil.kDisplayStyleLikePDF || pageDisplayStyle == CommonLayoutUtil.kDisplayStyleLikePPTFillupWidth)) {
            itemDisplayWidth = if (itemOrgSize.width < pagesMaxWidth) {
                showMaxSize.width.toFloat() * itemOrgSize.width / pagesMaxWidth
            } else {
                showMaxSize.width.toFloat()
            }
            itemDisplayHeight = itemOrgSize.height * itemDisplayWidth / itemOrgSize.width
        } else {
            if (itemOrgSize.height < pageSize.height) {
                itemDisplayHeight = showMaxSize.height.toFloat() * itemOrgSize.height / pageSize.height
                itemDisplayWidth = itemDisplayHeight * itemOrgSize.width / itemOrgSize.height
            } else {
                if (itemOrgSize.width < pagesMaxWidth) {
                    itemDisplayWidth = showMaxSize.width.toFloat() * itemOrgSize.width / pagesMaxWidth
                    itemDisplayHeight = itemDisplayWidth * itemOrgSize.height / itemOrgSize.width
                } else {
                    itemDisplayWidth = showMaxSize.width.toFloat()
                    itemDisplayHeight = itemDisplayWidth * itemOrgSize.height / itemOrgSize.width
                }
            }
        }

        retData[0] = itemDisplayWidth
        retData[1] = itemDisplayHeight

        return retData
    }
}
