/*
 * Drives the courseware drawer of a meeting, which has two switchable lists (the user's documents
 * and the documents opened in the meeting) and an upload entry for files and pictures. As the view
 * half of ZegoDocumentContract, it forwards the user's document actions (open, enter folder, back,
 * switch, close, delete, upload, hide) to the presenter. The presenter then calls back the notify
 * and show methods so the lists and progress overlays redraw. Both list adapters read their rows
 * straight from the presenter, so setPresenter must run before onCreateView builds them. An upload
 * goes through a storage permission check, then the system picker, then onActivityResult, and only
 * then does the presenter receive a local path.
 */
package com.zego.videoconference.business.courseware;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zego.documentplugin.ZegoDocumentUploadUtil;
import com.zego.documentplugin.ZegoDocumentWrapper;
import com.zego.videoconference.R;
import com.zego.videoconference.adapter.RecycleViewDivider;
import com.zego.videoconference.business.activity.meeting.MeetingFragment;
import com.zego.videoconference.business.document.ZegoDocumentContract;
import com.zego.videoconference.business.document.ZegoDocumentPresenter;
import com.zego.videoconference.business.document.ZegoDocumentUtil;
import com.zego.videoconference.model.courseware.ZegoCoursewareManager;
import com.zego.videoconference.model.courseware.ZegoCoursewareViewModel;
import com.zego.videoconference.model.courseware.ZegoCoursewareWrapper;
import com.zego.videoconference.utils.AlertDialogUtils;
import com.zego.videoconference.utils.ToastUtils;
import com.zego.videoconference.utils.Utils;
import com.zego.videoconference.widget.ConfirmDialogFragment;
import com.zego.zegosdk.Logger.Logger;

import java.lang.ref.WeakReference;
import java.util.Comparator;

/**
 * 课件页面
 */
public class DocumentWindow extends Fragment implements ZegoDocumentContract.View{

    private static final String TAG = "DocumentWindow";

    /**
     * Each request code is used both for the picker intent and for the storage permission request.
     * This lets onActivityResult and onRequestPermissionsResult tell which picker the user started
     * and ignore any other request code.
     */
    private static final int REQUEST_CODE_FOR_CHOOSE_FILE = 10002;//文件的requestCode
    private static final int REQUEST_CODE_FOR_CHOOSE_PICTURE = 10004;//图片的requestCode

    /**
     * Held weakly and set only through newInstance. An instance built by the public no-argument
     * constructor has no meeting fragment, and onOpenComplete then does nothing.
     */
    private WeakReference<MeetingFragment> mFragmentWeakReference;

    private TextView mOpenedFileTitleViewIndicator; //`已开文档`前面的三角
    private TextView mMyFiledTitleViewIndicator; //`我的文档`前面的三角
    private LinearLayout mProgressBarLayout; //进度条
    private TextView mTvTips;  //"加载文档中"的提示

    private ImageView mFileUploadImageView; //"文件上传"的图标
    private RecyclerView mOpenedFileListView;
    private RecyclerView mMyFileListView;

    private OpenedDocumentListAdapter mOpenedDocumentListAdapter;
    private MyDocumentListAdapter mMyDocumentListAdapter;

    /**
     * Built once in initView. The close button, both tab headers and both upload entries dismiss
     * it.
     */
    private PopupWindow uploadPopwindow; //上传 课件／资料 入口

    /**
     * Set on the first completed open, so the meeting's whiteboard tools are shown only once for
     * this fragment instance.
     */
    private boolean mHasOpenFile = false;

    /**
     * Created lazily on the first show and reused afterwards.
     */
    private AlertDialog mLoadingPPTDialog; //打开 ppt 中的 dialog

    private ZegoDocumentContract.Presenter mPresenter;
    /**
     * Time of the last click that checkClickTime accepted, in milliseconds. It starts at zero, so
     * the first click is far more than 200 ms later and is accepted.
     */
    private long lastClickTime ;

    /**
     * The close confirmation currently shown, if any. It is replaced on each long press, so close
     * dialogs do not stack.
     */
    private CloseModuleDialog closeModuleDialog;
    private Comparator<ZegoCoursewareViewModel> coursewareViewModelComparator;
    /**
     * Debounce shared by both list listeners: it returns true, meaning ignore, when a click comes
     * within 200 ms of the last accepted one. Only accepted clicks move lastClickTime. With clicks
     * at 1000, 1150 and 1210 ms, the second is dropped (150 < 200) and the third is accepted (210
     * ≥ 200).
     */
    private boolean checkClickTime(){
        long clickTime = System.currentTimeMillis();
        if (clickTime - lastClickTime < 200) {
            return true;
        } else {
            lastClickTime = clickTime;
        }
        return false;
    }

    /**
     * Receives row events from MyDocumentListAdapter. The adapter has already resolved the row
     * into a type, id and folder name, or into onBack for the back row. The adapter holds this
     * object only weakly, so keeping it in a field is what keeps it alive.
     */
    private MyDocumentItemListener mMyDocumentListener = new MyDocumentItemListener() {
        @Override
        public void onMyDocumentClick(int docType, String docId, String folder) {
            Logger.printLog(TAG, "onMyDocumentClick() called with: docType = [" + docType + "], docId = [" + docId + "], docName = [" + folder + "]");
            if(checkClickTime()){
                return ;
            }
            // folder
            if (docType == 128){
                // Type 128 marks a folder row. The adapter sends it for the shared folder entry
                // with an empty id, so the presenter receives that empty id together with the
                // folder title.
                mPresenter.enterFolder(docId, folder);
            } else {
                // document
                if (!mPresenter.checkUserDocumentPermission()) {
                    // Users without document permission can still enter folders and go back, but
                    // cannot open a document.
                    ToastUtils.showCenterToast(getActivity(), R.string.doc_not_authorized);
                    return;
                }

                int coursewareCount = ZegoCoursewareManager.getInstance().getCoursewareCount();
                int pendingOpenCoursewareCount = ZegoCoursewareManager.getInstance().getPendingOpenCoursewareCount();
                ZegoCoursewareWrapper coursewareWrapper = ZegoCoursewareManager.getInstance().getCoursewareByDocumentId(docId);
                Logger.printLog(TAG, "onMyDocumentClick,coursewareCount: " + coursewareCount);
                Logger.printLog(TAG, "onMyDocumentClick,pendingOpenCoursewareCount: " + pendingOpenCoursewareCount);
                // Open plus pending coursewares must stay under 10, but a document the manager
                // already tracks passes regardless of the count. Example: 7 open plus 3 pending
                // gives 10, so a new document is refused with the limit toast. A document already
                // found by getCoursewareByDocumentId still goes to openDocument.
                if (coursewareCount + pendingOpenCoursewareCount < 10 ||
                        coursewareWrapper != null) {
                    mPresenter.openDocument(docId);
                } else {
                    ToastUtils.showCenterToast(getActivity(), R.string.doc_max_limit);
                }
            }
        }

        @Override
        public void onMyDocumentLongClick(String docId) {
            String message = getString(R.string.delete_file_message);
            String title = getString(R.string.delete_file_title);
            ConfirmDialogFragment dialogFragment = ConfirmDialogFragment.newInstance(message, title, getString(R.string.delete), getString(R.string.CANCEL), true, new ConfirmDialogFragment.ConfirmDialogListener() {
                @Override
                public void onPositiveClick(DialogInterface dialog, int which) {
                    mPresenter.deleteDocument(docId);
                }
                @Override
                public void onNegativeClick(DialogInterface dialog, int which) {
                }
            });
            dialogFragment.show(getFragmentManager(), title);
        }

        @Override
        public void onBack() {
            // Sent by the adapter for the back row shown at position 0 inside the shared folder.
            mPresenter.back();
        }
    };

    private OpenedDocumentItemListener mOpenedDocumentListener = new OpenedDocumentItemListener() {
        @Override
        public void onOpenedDocumentClick(String docId) {
            if(checkClickTime()){
                return ;
            }
            if (mPresenter.checkUserDocumentPermission()) {
                mPresenter.switchDocument(docId, true);
            } else {
                ToastUtils.showCenterToast(getActivity(), R.string.doc_need_authorize);
            }
        }

        @Override
        public void onOpenedDocumentLongClick(String docId) {
            // Without permission the long press is ignored silently, unlike a normal click, which
            // shows a toast.
            if (!mPresenter.checkUserDocumentPermission()) {
                return;
            }
            String message = getString(R.string.close_file_message);
            String title = getString(R.string.close_file_title);
            String positive = getString(R.string.close);
            String negative = getString(R.string.CANCEL);
            // Any close dialog still showing is dismissed before the next one is created, so only
            // the latest document's dialog remains.
            if (closeModuleDialog != null ) {
                closeModuleDialog.getDialogFragment().dismiss();
                closeModuleDialog = null;
            }
            ConfirmDialogFragment dialogFragment = ConfirmDialogFragment.newInstance(message, title, positive, negative, true, new ConfirmDialogFragment.ConfirmDialogListener() {
                @Override
                public void onPositiveClick(DialogInterface dialog, int which) {
                    mPresenter.closeDocument(docId);
                }
                @Override
                public void onNegativeClick(DialogInterface dialog, int which) {
                }
            });
            closeModuleDialog = new CloseModuleDialog(0, dialogFragment);
            closeModuleDialog.getDialogFragment().show(getFragmentManager(), title);
        }
    };

    /**
     * Used only by newInstance so the meeting fragment is captured. The framework recreates
     * fragments through the public constructor, which leaves the reference null.
     */
    private DocumentWindow(MeetingFragment fragment) {
        mFragmentWeakReference = new WeakReference<>(fragment);
    }

    public DocumentWindow() {
    }

    public static DocumentWindow newInstance (MeetingFragment fragment) {
        return new DocumentWindow(fragment);
    }

    /**
     * Builds the drawer views. The adapters created in initView capture mPresenter at this moment,
     * so a presenter set later never reaches them.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.drawer_file_content, viewGroup, false);

        initView(view);

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE_FOR_CHOOSE_FILE && requestCode != REQUEST_CODE_FOR_CHOOSE_PICTURE) {
            return;
        }

        if (resultCode != Activity.RESULT_OK) {
            ToastUtils.showTopToast(getActivity(), getString(R.string.upload_canceled));
            return;
        }

        // The picked URI is resolved to a file path. Only a path that isLocal accepts is handed to
        // the presenter for upload; any other path gets the cannot-upload toast.
        Uri uri = data.getData();
        String path = ZegoDocumentUploadUtil.getPath(getActivity(), uri);
        if (ZegoDocumentUploadUtil.isLocal(path)) {
            mPresenter.uploadDocument(path, null);
        }
        else {
            ToastUtils.showTopToast(getActivity(), getString(R.string.file_can_not_upload));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode != REQUEST_CODE_FOR_CHOOSE_FILE && requestCode != REQUEST_CODE_FOR_CHOOSE_PICTURE) {
            return;
        }

        boolean granted = false;
        for(int i=0; i<permissions.length; ++i) {
            if (permissions[i].equals(Manifest.permission.READ_EXTERNAL_STORAGE) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted = true;
                break;
            }
        }

        if (granted == false) {
            ToastUtils.showTopToast(getActivity(), getString(R.string.upload_file_need_permission));
            return;
        }

        // On success the request code decides which picker opens, matching the direct path in
        // checkWriteExtraStoragePermission.
        if(requestCode == REQUEST_CODE_FOR_CHOOSE_FILE) {
            ZegoDocumentUploadUtil.startChooseFile(this, REQUEST_CODE_FOR_CHOOSE_FILE);
        }
        else {
            Utils.startChoosePicture(this, REQUEST_CODE_FOR_CHOOSE_PICTURE);
        }
    }

    /**
     * Wires the close button, the two tab headers, the upload icon, both lists and the upload
     * popup. Several click handlers call hideUploadWindow, which depends on the popup that
     * initPopWindow creates at the end.
     */
    private void initView(View view) {

        View closeImageView = view.findViewById(R.id.close_filelist_imageview);
        // Dismisses the popup first so it does not stay on screen after the presenter hides the
        // drawer.
        closeImageView.setOnClickListener(v -> {
            hideUploadWindow();
            mPresenter.hideDocumentFragment();
        });

        mOpenedFileTitleViewIndicator = (TextView) view.findViewById(R.id.already_open_file_select);
        mMyFiledTitleViewIndicator = (TextView) view.findViewById(R.id.my_file_select);
        mProgressBarLayout = (LinearLayout) view.findViewById(R.id.fl_loading_layout);
        mTvTips = (TextView) view.findViewById(R.id.tvTips);

        mFileUploadImageView = (ImageView) view.findViewById(R.id.iv_upload);
        mFileUploadImageView.setOnClickListener(v -> {
            showUploadWindow();
        });

        initMyDocumentListView(view);

        initOpenedDocumentListView(view);

        initPopWindow();
    }

    /**
     * Builds the upload popup with a file entry and a picture entry. Each entry dismisses the
     * popup and starts the permission check with its own request code, and that code later routes
     * to the matching picker.
     */
    private void initPopWindow() {
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View view = layoutInflater.inflate(R.layout.layout_uploadfile, null, false);

        View uploadFileImageView = view.findViewById(R.id.upload_file);
        uploadFileImageView.setOnClickListener(v -> {
            hideUploadWindow();
            checkWriteExtraStoragePermission(REQUEST_CODE_FOR_CHOOSE_FILE);
        });

        View uploadPictureImageView = view.findViewById(R.id.upload_picture);
        uploadPictureImageView.setOnClickListener(v -> {
            hideUploadWindow();
            checkWriteExtraStoragePermission(REQUEST_CODE_FOR_CHOOSE_PICTURE);
        });

        // The popup is focusable, has a background drawable and accepts outside touches, so a tap
        // outside it dismisses it.
        uploadPopwindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        uploadPopwindow.setFocusable(true);
        uploadPopwindow.setBackgroundDrawable(new ColorDrawable());
        uploadPopwindow.setOutsideTouchable(true);
    }


    /**
     * Anchors the popup below the upload icon.
     */
    private void showUploadWindow() {
        uploadPopwindow.showAsDropDown(mFileUploadImageView);
    }

    private void hideUploadWindow() {
        uploadPopwindow.dismiss();
    }

    /**
     * Sets up the my-documents list and makes its header a tab that switches to it. The adapter
     * receives mPresenter and mMyDocumentListener and holds both only weakly.
     */
    private void initMyDocumentListView(View view) {
        mMyFileListView = (RecyclerView) view.findViewById(R.id.my_file_recyclerView);
        mMyFileListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mMyFileListView.addItemDecoration(new RecycleViewDivider(getActivity(),
                LinearLayoutManager.HORIZONTAL,
                (int) getResources().getDimension(R.dimen.drawer_file_item_divider),
                ContextCompat.getColor(getActivity(), R.color.drawerlayout_file_unselect)));

        mMyDocumentListAdapter = new MyDocumentListAdapter(mPresenter, mMyDocumentListener);
        mMyFileListView.setAdapter(mMyDocumentListAdapter);

        View myFileTextView = view.findViewById(R.id.my_file_textview);
        myFileTextView.setOnClickListener(v -> {
            hideUploadWindow();
            displayMyFiles();
        });
    }

    /**
     * Works like initMyDocumentListView, but for the opened-documents list and its header.
     */
    private void initOpenedDocumentListView(View view) {
        mOpenedFileListView = (RecyclerView) view.findViewById(R.id.already_open_file_recyclerView);
        mOpenedFileListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mOpenedFileListView.addItemDecoration(new RecycleViewDivider(getActivity(),
                LinearLayoutManager.HORIZONTAL,
                (int) getResources().getDimension(R.dimen.drawer_file_item_divider),
                ContextCompat.getColor(getActivity(), R.color.drawerlayout_file_unselect)));

        mOpenedDocumentListAdapter = new OpenedDocumentListAdapter(mPresenter, mOpenedDocumentListener);
        mOpenedFileListView.setAdapter(mOpenedDocumentListAdapter);

        View openedFileTitleView = view.findViewById(R.id.already_open_file_textview);
        openedFileTitleView.setOnClickListener(v -> {
            hideUploadWindow();
            displayOpenedFiles();
        });
    }

    /**
     * Reuses one progress dialog. The isShowing check keeps a repeated show request from calling
     * show on a dialog already visible.
     */
    private void showOpeningPPTDialog() {
        if (mLoadingPPTDialog == null) {
            mLoadingPPTDialog = AlertDialogUtils.createProgressDialog(getActivity(), R.string.opening_document);
        }
        if (!mLoadingPPTDialog.isShowing())
            mLoadingPPTDialog.show();
    }

    private void dismissOpeningPPTDialog() {
        if (mLoadingPPTDialog != null && mLoadingPPTDialog.isShowing())
            mLoadingPPTDialog.dismiss();
    }

    /**
     * One overlay serves upload, open, delete and import progress. Only uploads show the tips
     * text; the others show the bar alone.
     */
    private void showProgressBarLayout(boolean isUploading) {
        mProgressBarLayout.setVisibility(View.VISIBLE);
        if (isUploading) {
            mTvTips.setVisibility(View.VISIBLE);
        } else {
            mTvTips.setVisibility(View.GONE);
        }
    }

    private void hideProgressBarLayout() {
        mProgressBarLayout.setVisibility(View.GONE);
    }

    /**
     * The active tab shows its list and triangle indicator, while the other tab's views go
     * INVISIBLE so the layout keeps its space. The upload icon is hidden on this tab, and the
     * popup is closed on each switch.
     */
    public void displayOpenedFiles() {
        mFileUploadImageView.setVisibility(View.INVISIBLE);

        mOpenedFileTitleViewIndicator.setVisibility(View.VISIBLE);
        mOpenedFileListView.setVisibility(RecyclerView.VISIBLE);

        mMyFiledTitleViewIndicator.setVisibility(View.INVISIBLE);
        mMyFileListView.setVisibility(RecyclerView.INVISIBLE);

        hideUploadWindow();
    }

    /**
     * Switches to the my-documents tab. This is the only tab that shows the upload icon.
     */
    public void displayMyFiles() {
        mFileUploadImageView.setVisibility(View.VISIBLE);

        mMyFiledTitleViewIndicator.setVisibility(View.VISIBLE);
        mMyFileListView.setVisibility(RecyclerView.VISIBLE);

        mOpenedFileTitleViewIndicator.setVisibility(View.INVISIBLE);
        mOpenedFileListView.setVisibility(RecyclerView.INVISIBLE);

        hideUploadWindow();
    }

    /**
     * Maps upload and delete error codes to messages. -2003 and -2000 share one message; -2001,
     * -2002, -2004 and -2006 each have their own; any other code falls back to the generic upload
     * failure message. The size-limit and fallback messages appear centered, the rest at the top.
     */
    private void showDocumentErrorToast(int errorCode){
        Logger.printLog(TAG, "onUploadedFailure errCode =" + errorCode);
        switch (errorCode){
            case -2003:
            case -2000:{
                ToastUtils.showTopToast(getActivity(), getString(R.string.local_file_not_exist));
            } break;
            case -2001:{
                ToastUtils.showTopToast(getActivity(), getString(R.string.document_convert_pending));
            }
            break;
            case -2002:{
                ToastUtils.showTopToast(getActivity(), getString(R.string.document_already_opened));
            }
            break;
            case -2004:{
                ToastUtils.showTopToast(getActivity(), getString(R.string.document_already_exist));
            }
            break;
            case -2006:{
                ToastUtils.showCenterToast(getActivity(), getString(R.string.exceeded_file_size_limit));
            }
            break;
            default: {
                ToastUtils.showCenterToast(getActivity(), getString(R.string.upload_failed));
            } break;
        }
    }

    /**
     * Opens the file or picture picker for the given request code, asking for
     * READ_EXTERNAL_STORAGE first on versions where it is checked at run time. Reusing the request
     * code for the permission request lets onRequestPermissionsResult resume the same picker.
     */
    private void checkWriteExtraStoragePermission(int requestCode) {
        // Below Android 6.0 permissions are granted at install, so the picker opens at once. From
        // Android 13 on the storage permission is no longer granted, and the picker needs none.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (requestCode == REQUEST_CODE_FOR_CHOOSE_FILE)
            ZegoDocumentUploadUtil.startChooseFile(this, REQUEST_CODE_FOR_CHOOSE_FILE);
            else if (requestCode == REQUEST_CODE_FOR_CHOOSE_PICTURE) {
                Utils.startChoosePicture(this, requestCode);
            }
        } else if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // When the platform asks for a rationale, an explanation dialog is shown first, and
            // the permission is requested only from its positive button. Otherwise the request
            // goes out at once.
            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                ConfirmDialogFragment fragment = ConfirmDialogFragment.newInstance(getString(R.string.upload_file_rationale_message), getString(R.string.upload_file), getString(R.string.OK), null, false, new ConfirmDialogFragment.ConfirmDialogListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onPositiveClick(DialogInterface dialog, int which) {
                        DocumentWindow.this.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
                    }

                    @Override
                    public void onNegativeClick(DialogInterface dialog, int which) {
                    }
                });
                fragment.show(getFragmentManager(), "permission_request");
            } else {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
            }
        } else {
            // Permission is already granted, so the matching picker opens directly.
            if (requestCode == REQUEST_CODE_FOR_CHOOSE_FILE) {
                ZegoDocumentUploadUtil.startChooseFile(this, REQUEST_CODE_FOR_CHOOSE_FILE);
            } else if (requestCode == REQUEST_CODE_FOR_CHOOSE_PICTURE) {
                Utils.startChoosePicture(this, REQUEST_CODE_FOR_CHOOSE_PICTURE);
            }
        }
    }

    @Override
    public void setPresenter(ZegoDocumentPresenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void showMyDocumentList() {
        displayMyFiles();
    }

    @Override
    public void hideUploadLayout() {
        hideUploadWindow();
    }

    @Override
    public void showOpenPPTDialog(boolean show) {
        if (show) {
            showOpeningPPTDialog();
        } else {
            dismissOpeningPPTDialog();
        }
    }

    @Override
    public void showOpenDocumentErrorToast(int errorCode) {
        // The open-failed message is formatted with the error code, and a long toast is used so
        // the code can be read.
        ToastUtils.showLongToast(getActivity(), String.format(getString(R.string.doc_open_failed), errorCode));
    }

    @Override
    public void showUploadFileProgress(boolean show) {
        if(show) {
            showProgressBarLayout(true);
        }
        else {
            hideProgressBarLayout();
        }
    }

    @Override
    public void showOpenDocumentProgress(boolean show) {
        if(show) {
            showProgressBarLayout(false);
        }
        else {
            hideProgressBarLayout();
        }
    }

    @Override
    public void showDeleteDocumentProgress(boolean show) {
        if(show) {
            showProgressBarLayout(false);
        }
        else {
            hideProgressBarLayout();
        }
    }

    @Override
    public void showImportDocumentProgress(boolean show) {
        if (show) {
            showProgressBarLayout(false);
        } else {
            hideProgressBarLayout();
        }
    }

    @Override
    public void showImportDocumentErrorToast(int errorCode) {
        // Import failures are shown with the enter-folder failure message, formatted with the
        // error code.
        ToastUtils.showLongToast(getActivity(), String.format(getString(R.string.enter_child_dir_failed), errorCode));
    }


    @Override
    public void enableUploadFile(boolean enabled) {
        mFileUploadImageView.setEnabled(enabled);
        mFileUploadImageView.setImageResource(enabled ? R.mipmap.upload_file : R.mipmap.upload_file_disabled);
    }

    @Override
    public void notifyMyDocumentListChanged() {
        mMyDocumentListAdapter.notifyDataSetChanged();
    }

    @Override
    public void notifyUploadDocument(int errorCode, int itemCount) {
        if(errorCode == 0) {
            mMyDocumentListAdapter.notifyItemInserted(itemCount);
        }
        else {
            showDocumentErrorToast(errorCode);
        }
    }

    @Override
    public void notifyDeleteDocument(int errorCode) {
        if(errorCode == 0) {
            mMyDocumentListAdapter.notifyDataSetChanged();
        }
        else {
            showDocumentErrorToast(errorCode);
        }
    }

    @Override
    public void notifyOpenedDocumentListChanged() {
        mOpenedDocumentListAdapter.notifyDataSetChanged();
    }

    @Override
    public void notifyOpenDocument(String docId) {
        mOpenedDocumentListAdapter.notifyDataSetChanged();
        mMyDocumentListAdapter.notifyDataSetChanged();
    }

    @Override
    public void notifyCloseDocument(String docId) {
        mOpenedDocumentListAdapter.notifyDataSetChanged();
        if (mPresenter.getMyDocument(docId) != null){
            mMyDocumentListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyActiveOpenedDocumentChanged() {
        mOpenedDocumentListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onOpenComplete(String docId) {
        if (mFragmentWeakReference != null && mFragmentWeakReference.get() != null && !mHasOpenFile) {
            mHasOpenFile = true;
            mFragmentWeakReference.get().showWhiteBoardTools();
        }
    }

    @Override
    public boolean isActive() {
        return true;
    }

    /**
     * Callbacks from MyDocumentListAdapter, which holds the implementation weakly.
     */
    public interface MyDocumentItemListener {
        void onMyDocumentClick(int docType, String docId, String folder);

        void onMyDocumentLongClick(String docId);

        void onBack();
    }

    /**
     * Lists the user's documents straight from the presenter. When the shared folder is visible,
     * position 0 is a special row. At the top level it is the shared folder entry; inside the
     * folder it is a back row titled with the parent folder's name.
     */
    private static class MyDocumentListAdapter
            extends RecyclerView.Adapter<MyDocumentListAdapter.MyDocumentListViewHolder> {

        public static class MyDocumentListViewHolder extends RecyclerView.ViewHolder {
            private View mContentView;

            public MyDocumentListViewHolder(View itemView) {
                super(itemView);
                mContentView = itemView;
            }
        }

        private WeakReference<ZegoDocumentContract.Presenter> mPresenter;
        private WeakReference<MyDocumentItemListener> mListener;

        public MyDocumentListAdapter(ZegoDocumentContract.Presenter presenter, MyDocumentItemListener listener) {
            mPresenter = new WeakReference<>(presenter);
            mListener = new WeakReference<>(listener);
        }

        @NonNull
        @Override
        public MyDocumentListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View contentView = inflater.inflate(R.layout.item_file_list, parent, false);
            return new MyDocumentListViewHolder(contentView);
        }

        @Override
        public void onBindViewHolder(@NonNull MyDocumentListViewHolder holder, int position) {
            int iconId = 0;
            String title = "";
            boolean isActive = false;

            // If the presenter has been collected, the holder keeps whatever it showed before.
            ZegoDocumentContract.Presenter presenter = mPresenter.get();
            if (presenter == null) {
                return;
            }

            if (position == 0 && presenter.isShareFolderVisible()) {
                if (presenter.isInSharedFolder()) {
                    title = presenter.getParentFolderName();
                    iconId = R.mipmap.filelist_icon_back_normal;
                } else {
                    title = holder.mContentView.getResources().getString(R.string.file_sharedfolder);
                    iconId = R.mipmap.filelist_icon_folder_normal;
                }
            } else {
                // Every other position is asked of the presenter by adapter position. The row is
                // highlighted when that document is open in the meeting.
                ZegoDocumentWrapper document = presenter.getMyDocument(position);
                title = document.getTitle();
                isActive = presenter.isDocumentOpened(document.getId());
                iconId = ZegoDocumentUtil.getIcon(document.getType());
            }

            ImageView iconView = (ImageView) holder.mContentView.findViewById(R.id.file_type_imageview);
            TextView titleView = (TextView) holder.mContentView.findViewById(R.id.file_name_textview);

            titleView.setText(title);
            titleView.setSelected(isActive);
            iconView.setImageResource(iconId);

            // The position is read again at click time, because the bound position may be stale
            // after inserts or removals. NO_POSITION means the row is being removed.
            holder.mContentView.setOnClickListener(v -> {
                int clickedPosition = holder.getAdapterPosition();
                if (clickedPosition == RecyclerView.NO_POSITION) {
                    return;
                }

                int type = 0;
                String id = "";
                String folder = "";
                boolean needBack = false;
                // Resolves the clicked row the same way binding did. The back row calls onBack.
                // The shared folder entry gives type 128, an empty id and the my-file text as the
                // folder name. A document row gives its type, id and model folder.
                if (clickedPosition == 0 && presenter.isShareFolderVisible()) {
                    if (presenter.isInSharedFolder()) {
                        needBack = true;
                    } else {
                        // 128: folder type
                        type = 128;
                        folder = holder.mContentView.getResources().getString(R.string.my_file_textview);
                    }
                } else {
                    ZegoDocumentWrapper clickedDocument = presenter.getMyDocument(clickedPosition);
                    type = clickedDocument.getType();
                    id = clickedDocument.getId();
                    folder = clickedDocument.getDocumentModel().folder();
                }

                MyDocumentItemListener listener = mListener.get();
                if (listener != null) {
                    if (needBack) {
                        listener.onBack();
                    } else {
                        listener.onMyDocumentClick(type, id, folder);
                    }
                }
            });

            // Long press, which deletes, is offered only on document rows outside the shared
            // folder. While the shared folder is visible, row 0 and every row inside the folder
            // get the listener cleared, which also removes one left on a recycled holder.
            if (!(presenter.isShareFolderVisible() && (position == 0 || presenter.isInSharedFolder()))) {
                holder.mContentView.setOnLongClickListener(v -> {
                    int clickedPosition = holder.getAdapterPosition();
                    if (clickedPosition == RecyclerView.NO_POSITION) {
                        return true;
                    }

                    ZegoDocumentWrapper clickedDocument = presenter.getMyDocument(clickedPosition);

                    MyDocumentItemListener listener = mListener.get();
                    if (listener != null) {
                        listener.onMyDocumentLongClick(clickedDocument.getId());
                    }

                    return true;
                });
            } else {
                holder.mContentView.setOnLongClickListener(null);
            }
        }

        @Override
        public int getItemCount() {
            ZegoDocumentContract.Presenter presenter = mPresenter.get();
            return presenter != null ? presenter.getMyDocumentCount() : 0;
        }
    }

    /**
     * Callbacks from OpenedDocumentListAdapter, which holds the implementation weakly.
     */
    public interface OpenedDocumentItemListener {
        void onOpenedDocumentClick(String docId);
        void onOpenedDocumentLongClick(String docId);
    }

    /**
     * Lists the documents opened in the meeting. It highlights the one whose id matches the
     * presenter's active opened document.
     */
    private static class OpenedDocumentListAdapter
            extends RecyclerView.Adapter<OpenedDocumentListAdapter.OpenedDocumentListViewHolder> {

        public static class OpenedDocumentListViewHolder extends RecyclerView.ViewHolder {
            private View mContentView;

            public OpenedDocumentListViewHolder(View itemView) {
                super(itemView);
                mContentView = itemView;
            }
        }

        private WeakReference<ZegoDocumentContract.Presenter> mPresenter;
        private WeakReference<OpenedDocumentItemListener> mListener;

        public OpenedDocumentListAdapter(ZegoDocumentContract.Presenter presenter, OpenedDocumentItemListener listener) {
            mPresenter = new WeakReference<>(presenter);
            mListener = new WeakReference<>(listener);
        }

        @NonNull
        @Override
        public OpenedDocumentListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View contentView = inflater.inflate(R.layout.item_file_list, parent, false);
            return new OpenedDocumentListViewHolder(contentView);
        }

        @Override
        public void onBindViewHolder(@NonNull OpenedDocumentListViewHolder holder, int position) {
            // With no presenter, the adapter asks for a full refresh and the document stays null.
            // A null document, for that reason or from the presenter, leaves the holder as it was.
            ZegoDocumentContract.Presenter presenter = mPresenter.get();
            ZegoDocumentWrapper document = null;
            if (presenter != null) {
                document = presenter.getOpenedDocument(position);
            } else {
                Log.i(TAG, "onBindViewHolder() presenter == null ?" + (presenter == null) + ", position" + position);
                notifyDataSetChanged();
            }

            if (document == null) {
                Log.i(TAG, "onBindViewHolder() document == null ?" + (document == null) + ", position" + position);
                return;
            }

            ImageView iconView = (ImageView) holder.mContentView.findViewById(R.id.file_type_imageview);
            TextView titleView = (TextView) holder.mContentView.findViewById(R.id.file_name_textview);

            titleView.setText(document.getTitle());
            titleView.setSelected(TextUtils.equals(presenter.getActiveOpenedDocumentId(), document.getId()));
            iconView.setImageResource(ZegoDocumentUtil.getIcon(document.getType()));

            // Click and long click both look up the document by the current adapter position
            // rather than the bound one, and hand its id to the listener. A click switches to that
            // document; a long click asks to close it.
            holder.mContentView.setOnClickListener(v -> {
                int clickedPosition = holder.getAdapterPosition();
                if (clickedPosition == RecyclerView.NO_POSITION) {
                    return;
                }

                ZegoDocumentWrapper clickedDocument = presenter.getOpenedDocument(clickedPosition);

                OpenedDocumentItemListener listener = mListener.get();
                if (listener != null) {
                    listener.onOpenedDocumentClick(clickedDocument.getId());
                }
            });

            holder.mContentView.setOnLongClickListener(v -> {
                int clickedPosition = holder.getAdapterPosition();
                if (clickedPosition == RecyclerView.NO_POSITION) {
                    return true;
                }

                ZegoDocumentWrapper clickedDocument = presenter.getOpenedDocument(clickedPosition);

                OpenedDocumentItemListener listener = mListener.get();
                if (listener != null) {
                    listener.onOpenedDocumentLongClick(clickedDocument.getId());
                }
                return true;
            });
        }

        @Override
        public int getItemCount() {
            ZegoDocumentContract.Presenter presenter = mPresenter.get();
            // Logs each count request. The count is zero when the presenter is gone.
            int count = presenter != null ? presenter.getOpenedDocumentCount() : 0;
            Log.i(TAG, "getItemCount() count =" + count + ", presenter == null ? " + (presenter == null));
            return count;
        }
    }
}
