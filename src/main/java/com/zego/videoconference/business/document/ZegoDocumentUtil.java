package com.zego.videoconference.business.document;

import com.zego.videoconference.R;
import com.zego.videoconference.model.courseware.ZegoCoursewareViewModel;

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
            case ZegoCoursewareViewModel.TYPE_PPT:
                iconId = R.mipmap.filelist_icon_ppt_normal;
                break;
            case ZegoCoursewareViewModel.TYPE_DOC:
                iconId = R.mipmap.filelist_icon_word_normal;
                break;
            case ZegoCoursewareViewModel.TYPE_EXCEL:
                iconId = R.mipmap.filelist_icon_excel_normal;
                break;
            case ZegoCoursewareViewModel.TYPE_PDF:
                iconId = R.mipmap.filelist_icon_pdf_normal;
                break;
            case ZegoCoursewareViewModel.TYPE_IMG:
                iconId = R.mipmap.filelist_icon_pic_normal;
                break;
            case 128:
                iconId = R.mipmap.filelist_icon_folder_normal;
                break;
            case ZegoCoursewareViewModel.TYPE_UNKNOWN:
                iconId = R.mipmap.filelist_icon_whiteboard_normal;
                break;
            default:
                iconId = R.mipmap.filelist_icon_pdf_normal;
                break;
        }
        return iconId;
    }
}
