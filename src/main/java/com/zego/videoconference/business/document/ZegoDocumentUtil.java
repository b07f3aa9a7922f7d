package com.zego.videoconference.business.document;

import com.zego.videoconference.R;

/**
 * Icons of the file lists, by document type (the types of ZegoDocumentModel.type()).
 */
public class ZegoDocumentUtil {

    /**
     * 128 is a folder and 0 the blank whiteboard; TXT, WEB and any other type get the PDF icon.
     */
    public static int getIcon(int docType) {
        int iconId;
        switch (docType) {
            case 1:
                iconId = R.mipmap.filelist_icon_ppt_normal;
                break;
            case 2:
                iconId = R.mipmap.filelist_icon_word_normal;
                break;
            case 4:
                iconId = R.mipmap.filelist_icon_excel_normal;
                break;
            case 8:
                iconId = R.mipmap.filelist_icon_pdf_normal;
                break;
            case 16:
                iconId = R.mipmap.filelist_icon_pic_normal;
                break;
            case 128:
                iconId = R.mipmap.filelist_icon_folder_normal;
                break;
            case 0:
                iconId = R.mipmap.filelist_icon_whiteboard_normal;
                break;
            default:
                iconId = R.mipmap.filelist_icon_pdf_normal;
                break;
        }
        return iconId;
    }
}
