/*
 * Runs a file drawer with two pages: an organization folder list and a personal list that shows
 * either personal or temporary files. Folder contents and the current folder for each shared file
 * type live in ZegoSharedFileManager. Both adapters read from that manager at bind time, so each
 * manager callback (list, enter, delete, upload) ends by re-checking emptiness and calling
 * notifyDataSetChanged. Uploading goes from the upload icon to the popup, then the storage
 * permission check, the system picker, onActivityResult's checks and finally uploadFile.
 * initFileViewAfterDataReady must run after onCreateView; it picks the personal adapter's type and
 * does the first load.
 */
package com.zego.videoconference.business.file;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zego.videoconference.R;
import com.zego.videoconference.ZegoError;
import com.zego.videoconference.adapter.RecycleViewDivider;
import com.zego.videoconference.business.courseware.document.ZegoDocumentUploadUtil;
import com.zego.videoconference.utils.ToastUtils;
import com.zego.videoconference.utils.Utils;
import com.zego.videoconference.widget.dialog.ZegoMeetingDialog;
import com.zego.zegosdk.Logger.Logger;
import com.zego.zegosdk.bean.AccountInfo;
import com.zego.zegosdk.manager.cmodule.ZegoCustomModuleManager;
import com.zego.zegosdk.manager.cmodule.courseware.ZegoCoursewareManager;
import com.zego.zegosdk.manager.cmodule.courseware.ZegoCoursewareWrapper;
import com.zego.zegosdk.manager.cmodule.videomodule.VideoModuleModel;
import com.zego.zegosdk.manager.cmodule.videomodule.ZegoVideoModuleManager;
import com.zego.zegosdk.manager.entry.ZegoEntryManager;
import com.zego.zegosdk.manager.preference.ZegoPreferenceManager;
import com.zego.zegosdk.manager.room.ZegoRoomManager;
import com.zego.zegosdk.manager.sharedfiles.SharedFileInfo;
import com.zego.zegosdk.manager.sharedfiles.ZegoSharedFileManager;
import com.zego.zegosdk.manager.user.ZegoUserManager;
import com.zego.zegosdk.utils.ZegoAndroidUtils;
import com.zego.zegosdk.utils.ZegoJavaUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Every view, popup and adapter is created in onCreateView, and the public methods use them
 * without null checks, so callers should only invoke them while this fragment's view exists.
 */
public class MyFileWindow extends Fragment {
    private static final String TAG = "MyFileWindow";
    /**
     * Each request code is used both for the permission request and for the picker activity, so
     * onRequestPermissionsResult and onActivityResult branch on the same value to know whether a
     * file or a picture was asked for.
     */
    private static final int REQUEST_CODE_FOR_CHOOSE_FILE = 10002;
    private static final int REQUEST_CODE_FOR_CHOOSE_PICTURE = 10004;
    private RecyclerView mOrgFileListView;
    private RecyclerView mPersonalListView;
    /**
     * Kept in a field so closeDeleteFileDialog can dismiss the most recently shown delete prompt
     * from outside.
     */
    private ZegoMeetingDialog deleteFileDialog;
    private PopupWindow uploadPopwindow;
    private ImageView mFileUploadImageView;
    private TextView mFileWindowTitle;
    /**
     * Notified when the drawer should close, from the close button and at the end of
     * onMyDocumentClick; may be null, so each use is guarded.
     */
    private CloseListener mCloseListener;
    /**
     * One overlay shared by the upload, open and delete progress methods; hiding it for any one of
     * them hides it for all.
     */
    private LinearLayout mProgressBarLayout;
    private TextView mTvTips;

    private View mPersonalFileEmptyText;
    private ViewGroup mPersonalPage;
    /**
     * Kept so closeScreenDialog can dismiss the stop-screen-share prompt opened by
     * onMyDocumentClick.
     */
    private ZegoMeetingDialog finishScreenDialog;
    private ViewGroup mOrgFilePage;
    private View mTypeSupportLayout;
    private View orgFileEmptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching so the fragment manager can add it, and initView
        // runs before returning because every later callback expects its fields to be set.
        View rootView = inflater.inflate(R.layout.drawer_file_content, container, false);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both picker flows end here and share the same checks; only the choice of picker differed
        // upstream.
        if (requestCode == REQUEST_CODE_FOR_CHOOSE_FILE || requestCode == REQUEST_CODE_FOR_CHOOSE_PICTURE) {
            // A cancelled or failed pick shows a tip and uploads nothing.
            if (resultCode != Activity.RESULT_OK) {
                ToastUtils.showTopTips(getString(R.string.cancel_upload_file));
                return;
            }
            final Uri uri = data.getData();

            // The content URI is turned into a file path, and uploading goes on only if isLocal
            // accepts that path, because the upload call takes a path rather than a URI.
            String uploadFilePath = ZegoDocumentUploadUtil.getPath(getActivity(), uri);
            Logger.printLog(TAG, "onActivityResult,uploadFilePath: " + uploadFilePath);
            if (!ZegoDocumentUploadUtil.isLocal(uploadFilePath)) {
                ToastUtils.showTopTips(getString(R.string.upload_file_dir_error));
                return;
            }

            File document = new File(uploadFilePath);
            if (!document.exists()) {
                ToastUtils.showTopWarning(R.string.file_not_existed);
                return;
            }
            // The comparison is strict, so a file exactly at the limit passes; with a 100 MB
            // limit, a 100 MB file uploads and a 100 MB + 1 byte file is rejected.
            if (document.length() > ZegoPreferenceManager.getInstance().getLimitedCoursewareFilesize()) {
                ToastUtils.showTopWarning(R.string.file_upload_exceed_limit_size);
                return;
            }
            // The overlay is shown before the asynchronous upload starts and is hidden first thing
            // in its callback, whatever the result.
            showUploadFileProgress(true);

            // The type is computed once, so the upload goes into the current folder of the same
            // type it is tagged with; for an organization user this depends on which page is
            // visible right now.
            int sharedFileType = getSharedFileType();
            ZegoSharedFileManager.getInstance().uploadFile(uploadFilePath, ZegoSharedFileManager.getInstance().getCurrentFolderId(sharedFileType), sharedFileType, (fileID, errCode) -> {
                Logger.printLog(TAG, "uploadDocument,errorCode: " + errCode);
                showUploadFileProgress(false);
                if (errCode == 0) { //上传成功
                    // The adapter reads the manager's list live, so this count already includes
                    // the new file if the manager added it before calling back; empty state and
                    // list visibility are updated before the redraw.
                    boolean empty = mPersonalListView.getAdapter().getItemCount() == 0;
                    mPersonalListView.setVisibility(empty ? View.GONE : View.VISIBLE);
                    mPersonalFileEmptyText.setVisibility(empty ? View.VISIBLE : View.GONE);
                    mPersonalListView.getAdapter().notifyDataSetChanged();
                } else {
                    showDocumentErrorToast(errCode);
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
            final String[] permissions, final int[] grantResults){
        // Only this fragment's two request codes are handled; any other result is ignored.
        if (requestCode == REQUEST_CODE_FOR_CHOOSE_FILE || requestCode == REQUEST_CODE_FOR_CHOOSE_PICTURE) {
            boolean allowed = false;
            // Scans the parallel arrays and stops at the first granted READ_EXTERNAL_STORAGE
            // entry; a denial or an empty result array leaves allowed false.
            final int numOfRequest = permissions.length;
            for (int i = 0; i < numOfRequest; ++i) {
                if (permissions[i].equals(Manifest.permission.READ_EXTERNAL_STORAGE) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    allowed = true;
                    break;
                }
            }
            if (allowed) {
                if (requestCode == REQUEST_CODE_FOR_CHOOSE_FILE) {
                    ZegoDocumentUploadUtil.startChooseFile(this, REQUEST_CODE_FOR_CHOOSE_FILE, getString(R.string.upload_file));
                } else {
                    // Here requestCode can only be the picture code, so the picture chooser gets
                    // the same code it will report back.
                    Utils.startChoosePicture(this, requestCode);
                }
            } else {
                ToastUtils.showTopTips(getString(R.string.upload_file_failed_no_access));
            }
        }
    }

    /**
     * Time of the last accepted click in milliseconds; it starts at 0, so the first click is
     * judged against the epoch.
     */
    private long lastClickTime = 0;

    /**
     * Returns true when the click should be dropped, the reverse of isValidClick. Only accepted
     * clicks move lastClickTime, so a burst of rejected taps does not push the window forward.
     */
    private boolean checkClickTime() {
        long nowTime = System.currentTimeMillis();
        boolean isValid = Utils.isValidClick(System.currentTimeMillis(), lastClickTime);
        if (isValid) {
            lastClickTime = nowTime;
            return false;
        }
        return true;
    }

    private void initView(View view) {
        // The popup is dismissed before the listener hides the drawer so it does not stay on
        // screen over whatever comes next.
        view.findViewById(R.id.close_filelist_imageview).setOnClickListener(v -> {
            hideUploadWindow();
            if (mCloseListener != null) {
                mCloseListener.onHideDocumentFragment();
            }
        });

        mPersonalPage = (ViewGroup) view.findViewById(R.id.personal_page_layout);
        mOrgFilePage = (ViewGroup) view.findViewById(R.id.org_page_layout);

        mProgressBarLayout = view.findViewById(R.id.fl_loading_layout);
        mTvTips = view.findViewById(R.id.tvTips);
        mFileUploadImageView = view.findViewById(R.id.iv_upload);
        mFileUploadImageView.setOnClickListener(v -> {
            showUploadWindow();
        });

        // Order matters: initPersonalDocumentListView uses orgFileEmptyView, which
        // initOrgFileListView sets, and displayPersonalFiles below calls hideUploadWindow, which
        // needs the popup from initPopWindow.
        initOrgFileListView(view);
        initPersonalDocumentListView(view);
        initPopWindow();

        mTypeSupportLayout = view.findViewById(R.id.type_support_layout);
        mFileWindowTitle = view.findViewById(R.id.file_textview);

        // The shaded area and the title area both toggle the same supported-types panel, so
        // tapping either one opens or closes it.
        view.findViewById(R.id.type_shadow_area).setOnClickListener(v -> {
            if (mTypeSupportLayout.getVisibility() == View.VISIBLE) {
                mTypeSupportLayout.setVisibility(View.GONE);
            } else {
                mTypeSupportLayout.setVisibility(View.VISIBLE);
            }
        });

        view.findViewById(R.id.title_click_area).setOnClickListener(v -> {
            if (mTypeSupportLayout.getVisibility() == View.VISIBLE) {
                mTypeSupportLayout.setVisibility(View.GONE);
            } else {
                mTypeSupportLayout.setVisibility(View.VISIBLE);
            }
        });

        // Starts on the personal page without a request; the first load happens in
        // initFileViewAfterDataReady, once login and account data exist.
        displayPersonalFiles(false);

        // shared file types: 0 personal, 1 organization, 2 temporary
        ZegoSharedFileManager.getInstance().setRootFolderName(1, getString(R.string.shared_folder));
        // All three root folders get the same display name, used for example as the back row label
        // when the parent is a root.
        ZegoSharedFileManager.getInstance().setRootFolderName(0, getString(R.string.shared_folder));
        ZegoSharedFileManager.getInstance().setRootFolderName(2, getString(R.string.shared_folder));
    }

    /**
     * Builds the upload popup once; each option closes the popup first and then starts the
     * permission check with its own request code.
     */
    private void initPopWindow() {
        View popwindoLayout = LayoutInflater.from(getActivity()).inflate(R.layout.layout_uploadfile, null, false);
        popwindoLayout.findViewById(R.id.upload_file).setOnClickListener(v -> {
            hideUploadWindow();
            checkWriteExtraStoragePermission(REQUEST_CODE_FOR_CHOOSE_FILE);
        });
        popwindoLayout.findViewById(R.id.upload_picture).setOnClickListener(v -> {
            hideUploadWindow();
            checkWriteExtraStoragePermission(REQUEST_CODE_FOR_CHOOSE_PICTURE);
        });

        // Measuring with unspecified specs gives the content a measured width before the first
        // show, which showUploadWindow needs to right-align it.
        popwindoLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        uploadPopwindow = new PopupWindow(popwindoLayout, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable together with outside-touchable lets a tap outside the popup
        // dismiss it, and focusable lets it take back-key input.
        uploadPopwindow.setFocusable(true);
        uploadPopwindow.setBackgroundDrawable(new ColorDrawable());
        uploadPopwindow.setOutsideTouchable(true);
    }

    private void showUploadWindow() {
        // Lines the popup's right edge up 10 dp inside the icon's right edge: if dp2px returns 30,
        // the icon is 48 px wide and the popup 120 px, xOff is -30 + 48 - 120 = -102, so the popup
        // spans from 102 px left of the icon's left edge to 18 px right of it.
        int xOffEnd = -ZegoAndroidUtils.dp2px(getContext(), 10) + mFileUploadImageView.getWidth() -
                uploadPopwindow.getContentView().getMeasuredWidth();
        uploadPopwindow.showAsDropDown(mFileUploadImageView, xOffEnd, 0, Gravity.START);
    }

    private void hideUploadWindow() {
        uploadPopwindow.dismiss();
    }

    /**
     * Lists the organization folder (type 1) straight from the manager; inside a subfolder it adds
     * a leading back row, so every position past the first is shifted by one.
     */
    private static class OrgFileListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Held weakly so the adapter does not keep the fragment alive; once it is gone, clicks do
         * nothing.
         */
        private WeakReference<MyFileWindow> mListener;

        public OrgFileListAdapter(MyFileWindow listener) {
            mListener = new WeakReference<>(listener);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.item_file_list, parent, false);

            return new RecyclerView.ViewHolder(view) {};
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            List<SharedFileInfo> infos = ZegoSharedFileManager.getInstance().getCurrentCompanyFolderFiles();
            SharedFileInfo fileInfo = null;
            // An empty current folder id is taken to mean the root, where there is no back row.
            boolean isInRoot = "".equals(ZegoSharedFileManager.getInstance().getCurrentFolderId(1));
            if (isInRoot) {
                fileInfo = infos.get(position);
            } else {
                // Inside a subfolder with files [a, b, c], position 0 stays null and becomes the
                // back row, while position 2 binds infos.get(1), which is b.
                if (position != 0) {
                    fileInfo = infos.get(position - 1);
                } 
            }

            ImageView imageView= holder.itemView.findViewById(R.id.file_type_imageview);
            TextView tvName = holder.itemView.findViewById(R.id.file_name_textview);
            if (fileInfo != null) {
                tvName.setText(fileInfo.getFile_info().getName());
                imageView.setImageResource(getIcon(fileInfo.getFile_info().getType()));
            } else { //在某个子文件夹下
                // The back row is labelled with the parent folder's name and given the back icon.
                String parentId = ZegoSharedFileManager.getInstance().getCurrentParentFolderId(1);
                String folderName = ZegoSharedFileManager.getInstance().getFolderName(1, parentId);
                tvName.setText(folderName);

                imageView.setImageResource(R.drawable.filelist_icon_back_normal);
            }

            // The row's role and file are captured at bind time; the click uses this snapshot, not
            // the data at the current position.
            final boolean isBackItem = fileInfo == null;
            final SharedFileInfo finalFileInfo = fileInfo;
            holder.itemView.setOnClickListener(v -> {
                // NO_POSITION means the row is being removed or its change has not been laid out
                // yet, so the click is ignored.
                int adapterPosition = holder.getAdapterPosition();

                if (adapterPosition != RecyclerView.NO_POSITION) {

                    MyFileWindow listener = mListener.get();
                    if (listener != null) {
                        // A back-row tap moves the type-1 folder state up one level and redraws
                        // only this adapter; any other row goes through the fragment's shared
                        // click handling.
                        if (isBackItem && adapterPosition == 0) {
                            ZegoSharedFileManager.getInstance().folderBack(1);
                            notifyDataSetChanged();
                        } else {
                            listener.onMyDocumentClick(1, finalFileInfo);
                        }
                    }
                }

            });
        }

        @Override
        public int getItemCount() {
            List<SharedFileInfo> infos = ZegoSharedFileManager.getInstance().getCurrentCompanyFolderFiles();

            // Count example: at the root with 3 files this returns 3; in a subfolder with 3 files
            // it returns 4, and with a null list it returns 1, the back row alone.
            boolean isInRoot = "".equals(ZegoSharedFileManager.getInstance().getCurrentFolderId(1));
            if (isInRoot) {
                return infos == null ? 0 : infos.size();
            } else {
                return infos == null ? 1 : 1 + infos.size();
            }
        }
    }

    /**
     * Wires the organization list; tapping its title switches to that page and reloads the current
     * folder.
     */
    private void initOrgFileListView(View view) {
        orgFileEmptyView = view.findViewById(R.id.org_file_emptyview_text);

        mOrgFileListView = view.findViewById(R.id.org_file_recyclerView);
        OrgFileListAdapter adapter = new OrgFileListAdapter(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mOrgFileListView.setLayoutManager(layoutManager);
        //添加分割线
        RecycleViewDivider divider = new RecycleViewDivider(getActivity(),
                LinearLayoutManager.HORIZONTAL,
                (int) getResources().getDimension(R.dimen.drawer_file_item_divider),
                ContextCompat.getColor(getActivity(), R.color.drawerlayout_file_unselect));
        mOrgFileListView.addItemDecoration(divider);
        mOrgFileListView.setAdapter(adapter);

        view.findViewById(R.id.org_file_list_title).setOnClickListener(v -> {
            displayOrgFiles(true);
        });
    }

    /**
     * Wires the personal list with the same divider as the organization list; tapping its title
     * switches to the personal page and reloads.
     */
    private void initPersonalDocumentListView(View view) {
        mPersonalFileEmptyText = view.findViewById(R.id.personal_file_empty);

        mPersonalListView = view.findViewById(R.id.personal_recyclerView);
        mPersonalListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        //添加分割线
        RecycleViewDivider divider = new RecycleViewDivider(getActivity(),
                LinearLayoutManager.HORIZONTAL,
                (int) getResources().getDimension(R.dimen.drawer_file_item_divider),
                ContextCompat.getColor(getActivity(), R.color.drawerlayout_file_unselect));
        mPersonalListView.addItemDecoration(divider);

        PersonalListAdapter adapter = new PersonalListAdapter(this);
        mPersonalListView.setAdapter(adapter);

        view.findViewById(R.id.personal_file_list_title).setOnClickListener(v -> {
            displayPersonalFiles(true);
        });

        if (adapter.getItemCount() == 0) {
            orgFileEmptyView.setVisibility(View.VISIBLE);
            mPersonalListView.setVisibility(View.GONE);
        } else {
            orgFileEmptyView.setVisibility(View.GONE);
            mPersonalListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Serves the personal list (type 0) or the temporary list (any other type) depending on
     * sharedFileType; it starts at 0 until initFileViewAfterDataReady sets it from login state.
     */
    private static class PersonalListAdapter extends RecyclerView.Adapter {

        private WeakReference<MyFileWindow> mListener;

        protected int sharedFileType ;

        PersonalListAdapter(MyFileWindow listener) {
            mListener = new WeakReference<>(listener);
            sharedFileType = 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.item_file_list, parent, false);

            return new RecyclerView.ViewHolder(view) {};
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            // Reads the manager's list again on every bind, so position must still be in range of
            // that live list.
            final SharedFileInfo fileInfo = getFolderFiles().get(position);
            ImageView imageView= holder.itemView.findViewById(R.id.file_type_imageview);
            TextView tvName = holder.itemView.findViewById(R.id.file_name_textview);
            tvName.setText(fileInfo.getFile_info().getName());

            imageView.setImageResource(getIcon(fileInfo.getFile_info().getType()));

            // The click passes this adapter's current type along, so enterFolder and openFile act
            // on the matching file space.
            holder.itemView.setOnClickListener(v -> {
                int adapterPosition = holder.getAdapterPosition();

                if (adapterPosition != RecyclerView.NO_POSITION) {

                    MyFileWindow listener = mListener.get();
                    if (listener != null) {
                        listener.onMyDocumentClick(sharedFileType, fileInfo);
                    }
                }

            });

            // Returning true consumes the long press, so the normal click does not also fire and
            // only the delete prompt opens.
            holder.itemView.setOnLongClickListener(v -> {
                int adapterPosition = holder.getAdapterPosition();

                if (adapterPosition != RecyclerView.NO_POSITION) {

                    MyFileWindow listener = mListener.get();
                    if (listener != null) {
                        listener.onMyDocumentLongClick(sharedFileType, fileInfo);
                    }
                }
                return true;
            });
        }

        @Override
        public int getItemCount() {
            List<SharedFileInfo> infos = getFolderFiles();
            return infos == null ? 0 : infos.size();
        }

        public List<SharedFileInfo> getFolderFiles() {
            // Any type other than 0 reads the temporary folder list, including 1.
            if (sharedFileType == 0) {
                return ZegoSharedFileManager.getInstance().getCurrentPersonalFolderFiles();
            } else {
                return ZegoSharedFileManager.getInstance().getCurrentTempFolderFiles();
            }
        }
        
        /**
         * Redraws straight away, since getItemCount and binding depend on the type.
         */
        public void setSharedFileType(int type) {
            sharedFileType = type;
            notifyDataSetChanged();
        }
    }

    /**
     * The tip text is set even when showTips is false; each caller in this class passes true.
     */
    private void showProgressBarLayout(boolean showTips, int tipsResId) {
        mProgressBarLayout.setVisibility(View.VISIBLE);
        if (showTips) {
            mTvTips.setVisibility(View.VISIBLE);
        } else {
            mTvTips.setVisibility(View.GONE);
        }
        mTvTips.setText(tipsResId);
    }

    private void hideProgressBarLayout() {
        mProgressBarLayout.setVisibility(View.GONE);
    }

    /**
     * The upload icon is shown only on this page. Page visibility is switched before the refresh
     * because getSharedFileType reads mPersonalPage's visibility to choose the type for an
     * organization user.
     */
    private void displayPersonalFiles(boolean refreshFiles) {
        mFileUploadImageView.setVisibility(View.VISIBLE);
        boolean empty = mPersonalListView.getAdapter().getItemCount() == 0;
        mPersonalListView.setVisibility(empty ? View.GONE : View.VISIBLE);
        mPersonalFileEmptyText.setVisibility(empty ? View.VISIBLE : View.GONE);

        mPersonalPage.setVisibility(View.VISIBLE);
        mOrgFilePage.setVisibility(View.GONE);

        hideUploadWindow();
        if (refreshFiles) {
            requestCurrentFolderFiles();
        }
    }

    /**
     * Hides the upload icon, so uploads can only start from the personal page; the empty state is
     * recomputed from what the adapter holds now, before any refresh.
     */
    public void displayOrgFiles(boolean refreshFiles) {
        mFileUploadImageView.setVisibility(View.GONE);

        boolean empty = mOrgFileListView.getAdapter().getItemCount() == 0;
        mOrgFileListView.setVisibility(empty ? View.GONE : View.VISIBLE);
        orgFileEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);

        mPersonalPage.setVisibility(View.GONE);
        mOrgFilePage.setVisibility(View.VISIBLE);

        hideUploadWindow();

        if (refreshFiles) {
            requestCurrentFolderFiles();
        }
    }

    private void showDocumentErrorToast(int errorCode) {
        Logger.printLog(TAG, "onUploadedFailure errCode =" + errorCode);
        // Maps the error code to a message, falling back to the generic upload failure string when
        // ZegoError has no specific one.
        int error_string = ZegoError.getErrorStringID(errorCode, R.string.upload_file_failed);
        ToastUtils.showTopWarning(error_string);
    }

    /**
     * Below API 23 no runtime grant exists, so the picker opens directly. Otherwise a missing
     * grant leads to a permission request, with a rationale dialog first when the system asks for
     * one, and the result comes back through onRequestPermissionsResult with the same code.
     */
    private void checkWriteExtraStoragePermission(int requestFor) {
        if (Build.VERSION.SDK_INT < 23) {
            if (requestFor == REQUEST_CODE_FOR_CHOOSE_FILE) {
                ZegoDocumentUploadUtil.startChooseFile(this, REQUEST_CODE_FOR_CHOOSE_FILE, getString(R.string.upload_file));
            } else if (requestFor == REQUEST_CODE_FOR_CHOOSE_PICTURE) {
                Utils.startChoosePicture(this, requestFor);
            }
        } else {
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    String request = getString(R.string.upload_file_request_access);
                    ZegoMeetingDialog permissionDialog = ZegoMeetingDialog.newInstance(getString(R.string.upload_file), request);
                    // The dialog only explains; the real request is made when the user confirms,
                    // and cancelling leaves the picker closed.
                    permissionDialog.setConfirmListener(() -> requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, requestFor));
                    permissionDialog.show(getFragmentManager(), "permission_request");
                } else {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, requestFor);
                }
            } else {
                if (requestFor == REQUEST_CODE_FOR_CHOOSE_FILE) {
                    ZegoDocumentUploadUtil.startChooseFile(this, REQUEST_CODE_FOR_CHOOSE_FILE, getString(R.string.upload_file));
                } else if (requestFor == REQUEST_CODE_FOR_CHOOSE_PICTURE) {
                    Utils.startChoosePicture(this, requestFor);
                }
            }
        }
    }

    /**
     * Handles a tap from either list: folders are entered, and documents are opened after the
     * permission, screen-share and courseware-count checks. In every non-folder case that gets
     * past the early returns, the drawer is then closed.
     */
    public void onMyDocumentClick(int sharedFileType, SharedFileInfo info) {
        Logger.printLog(TAG, "onMyDocumentClick() called with: sharedFileType = [" + sharedFileType + "], info = [" + info + "]");
        // Repeat taps inside the click window are dropped before anything else runs.
        if (checkClickTime()) return;

        // 268435456 is the folder file type
        if (info.getFile_info().getType() == 268435456) {
            // Folders are handled before the permission check, so anyone can browse; the overlay
            // stays up until enterFolder calls back.
            hideUploadLayout();
            showOpenDocumentProgress(true);

            ZegoSharedFileManager.getInstance().enterFolder(sharedFileType, info.getFile_info().getId(), (fileID, errCode, wrapper) -> {
                showOpenDocumentProgress(false);
                if (errCode == 0) {
                    updateListViews();
                } else {
                    ToastUtils.showTopWarning(getString(R.string.open_folder_failed));
                }
            });
            return;
        }

        // Opening a document requires the room permission that the user model reports.
        if (!ZegoUserManager.getInstance().getUserModel().hasPermission()) {
            ToastUtils.showTopTips(R.string.meetingRoom_no_permission_tips);
            return;
        }

        // While any screen share is running no document opens: the sharer is offered to stop it,
        // and everyone else is told who is sharing.
        VideoModuleModel sharedModule = ZegoVideoModuleManager.getInstance().getScreenSharedModule();
        if (sharedModule != null) {
            if (ZegoUserManager.getInstance().isSelf(sharedModule.getCreatorId())) {
                finishScreenDialog = ZegoMeetingDialog.newInstance(getString(R.string.share_screen_sharing_share_other_title),
                        getString(R.string.share_screen_sharing_share_other_tips));
                // Confirming stops the user's own share and switches the room back to the most
                // recently shared module; the chosen file is not opened, so it has to be tapped
                // again.
                finishScreenDialog.setConfirmListener(() -> {
                    ZegoRoomManager.getInstance().stopSelfScreenShare();

                    //恢复正在共享白板文档
                    long latestModuleId = ZegoCustomModuleManager.getInstance().getLatestShareModuleId();
                    ZegoRoomManager.getInstance().setCurrentSharingModule(String.valueOf(latestModuleId));
                });
                finishScreenDialog.show(getFragmentManager(), null);

            } else {
                ToastUtils.showTopTips(getString(R.string.share_screen_other_sharing_tips, sharedModule.getCreatorName()));
            }
            return;
        }

        // Only entries with a document id are opened; entries without one skip opening but still
        // close the drawer below.
        if (ZegoJavaUtil.strHasContent(info.getZegodocs_file_id())) {
            int docCourseCount = ZegoCoursewareManager.getInstance().getDocCoursewareList().size();
            ZegoCoursewareWrapper currCoursewareWrapper = ZegoCoursewareManager.getInstance().getCoursewareByFileId(info.getFile_info().getId());
            int maxCourseCount = ZegoPreferenceManager.getInstance().getLimitedCoursewareCount();
            Logger.printLog(TAG, "onMyDocumentClick,docCourseCount: " + docCourseCount + "，maxCourseCount ：" + maxCourseCount);
            // A new document is blocked only at the limit: with a limit of 5 and 5 already open,
            // an unopened file shows the warning, but a file already open, which has a wrapper,
            // goes ahead.
            if (docCourseCount >= maxCourseCount && currCoursewareWrapper == null) {
                ToastUtils.showTopTips(getString(R.string.file_opened_count_limit_warning, maxCourseCount));
                return;
            }

            showProgressBarLayout(true, R.string.opening_file);
            ZegoSharedFileManager.getInstance().openFile(sharedFileType, info, (fileID, errCode, wrapper) -> {
                Logger.printLog(TAG, String.format("onMyDocumentClick ZegoSharedFileManager openFile err:%d", errCode));
                hideProgressBarLayout();
                // A failure toast appears for any error code other than 0 and -200.
                if (errCode != 0 && errCode != -200) { //文档打开失败
                    ToastUtils.showTopWarning(getString(R.string.open_file_failed));
                }
            });
        }

        if (mCloseListener != null) {
            mCloseListener.onHideDocumentFragment();
        }
    }

    /**
     * Asks for confirmation before deleting; on success both lists are refreshed from the manager
     * and a tip is shown, otherwise the error is mapped to a message.
     */
    public void onMyDocumentLongClick(int sharedFileType, final SharedFileInfo info) {
        String title = getString(R.string.file_delete);
        String content = getString(R.string.confirm_to_delete_file_tips, info.getFile_info().getName());
        String sureBtn = getString(R.string.confirm);
        String cancelBtn = getString(R.string.cancel);

        deleteFileDialog = ZegoMeetingDialog.newInstance(title, content);
        deleteFileDialog.setLeftBtnString(cancelBtn);
        deleteFileDialog.setRightBtnString(sureBtn);
        deleteFileDialog.setConfirmListener(() -> {
            // The overlay covers the asynchronous delete and is hidden first in its callback.
            showDeleteDocumentProgress(true);

            ZegoSharedFileManager.getInstance().delete(sharedFileType, info, (fileID, errCode, wrapper) -> {
                showDeleteDocumentProgress(false);
                if (errCode == 0) {
                    updateListViews();
                    ToastUtils.showTopTips(R.string.delete_file_succeeded);
                } else {
                    showDocumentErrorToast(errCode);
                }
            });
        });
        deleteFileDialog.show(getFragmentManager(), null);
    }

    public void showMyDocumentList() {
        // Switches to the organization page and reloads its current folder.
        displayOrgFiles(true);
    }

    public void hideUploadLayout() {
        hideUploadWindow();
    }

    public void showUploadFileProgress(boolean show) {
        if (show) {
            showProgressBarLayout(true, R.string.uploading_file);
        } else {
            hideProgressBarLayout();
        }
    }

    public void showOpenDocumentProgress(boolean show) {
        if (show) {
            showProgressBarLayout(true, R.string.opening_file);
        } else {
            hideProgressBarLayout();
        }
    }

    public void showDeleteDocumentProgress(boolean show) {
        if (show) {
            showProgressBarLayout(true, R.string.deleting_file);
        } else {
            hideProgressBarLayout();
        }
    }

    /**
     * Does what the upload callback in onActivityResult does, for callers that learn of an upload
     * result elsewhere.
     */
    public void notifyUploadDocument(int errCode) {
        if (errCode == 0) { //上传成功
            boolean empty = mPersonalListView.getAdapter().getItemCount() == 0;
            mPersonalListView.setVisibility(empty ? View.GONE : View.VISIBLE);
            mPersonalFileEmptyText.setVisibility(empty ? View.VISIBLE : View.GONE);
            mPersonalListView.getAdapter().notifyDataSetChanged();
        } else {
            showDocumentErrorToast(errCode);
        }
    }

    public void closeDeleteFileDialog() {
        if (deleteFileDialog != null) {
            deleteFileDialog.dismiss();
        }
    }

    public void closeScreenDialog() {
        if (finishScreenDialog != null) {
            finishScreenDialog.dismiss();
        }
    }

    public void hideTypeLayout() {
        mTypeSupportLayout.setVisibility(View.GONE);
    }

    /**
     * Call after the view exists, since it uses getView(). For an account with no bound
     * organization it hides the tab row and its personal tab, then chooses the personal adapter's
     * type from login state and loads the current folder.
     */
    public void initFileViewAfterDataReady() {
        boolean isLogin = ZegoEntryManager.getInstance().isLogin();
        AccountInfo accountInfo = ZegoEntryManager.getInstance().getCurrentAccountInfo();
        // The && stops accountInfo from being read when the user is not logged in.
        boolean bindCompany = isLogin && accountInfo.hasBindCompany();
        boolean roomBelongCompany = ZegoRoomManager.getInstance().getRoomCompanyId() != 0;

        boolean displayMyFiles = !bindCompany || !roomBelongCompany || accountInfo.getCompanyId() >= ZegoRoomManager.getInstance().getRoomCompanyId();

        if (!bindCompany) {
            mFileWindowTitle.setText(R.string.file_my_file);

            View myFileLayout = getView().findViewById(R.id.myfile_tab_layout);
            myFileLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // Measured before being hidden so the empty text can keep its place: with a 40 px tab
            // row and a 16 px top margin, the margin becomes 56 px.
            int h = myFileLayout.getMeasuredHeight();
            myFileLayout.setVisibility(View.GONE);

            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) mPersonalFileEmptyText.getLayoutParams();
            lp.topMargin += h;
            mPersonalFileEmptyText.setLayoutParams(lp);

            View personalTextView = getView().findViewById(R.id.personal_file_select);
            personalTextView.setVisibility(View.GONE);

        }
        // Logged-in users see their personal files (type 0) and guests the temporary ones (type
        // 2).
        if (isLogin) {
            ((PersonalListAdapter)mPersonalListView.getAdapter()).setSharedFileType(0);
        } else {
            ((PersonalListAdapter)mPersonalListView.getAdapter()).setSharedFileType(2);
        }
        requestCurrentFolderFiles();
    }

    /**
     * Lists the current folder of the type getSharedFileType chooses; on error nothing is
     * refreshed and no message is shown.
     */
    private void requestCurrentFolderFiles() {
        int sharedFileType = getSharedFileType();

        String currentFolderId = ZegoSharedFileManager.getInstance().getCurrentFolderId(sharedFileType);
        ZegoSharedFileManager.getInstance().listFolder(sharedFileType, currentFolderId, (fileID, errCode, wrapper) -> {
            if (errCode == 0) {
                updateListViews();
            }
        });
    }

    /**
     * Guests get type 2. A logged-in user whose org status is not 4 gets type 0; with org status 4
     * the visible page decides, 0 for the personal page and 1 for the organization page.
     */
    private int getSharedFileType() {
        boolean isLogin = ZegoEntryManager.getInstance().isLogin();
        int roomSource = ZegoEntryManager.getInstance().getCurrentAccountInfo().getOrgStatus();
        boolean isCompany = roomSource == 4;

        int sharedFileType;
        if (!isLogin) { //游客身份显示临时文件
            sharedFileType = 2;
        } else {
            if (!isCompany) { //普通用户（个人用户）
                sharedFileType = 0;
            } else { //企业用户
                boolean personFilePage = mPersonalPage.getVisibility() == View.VISIBLE;
                sharedFileType = personFilePage ? 0 : 1;
            }
        }
        return sharedFileType;
    }

    /**
     * Recomputes empty state only for the visible page, but redraws both adapters, because a
     * manager change can affect either list.
     */
    public void updateListViews() {
        boolean isUserFilePage = mPersonalPage.getVisibility() == View.VISIBLE;
        if (isUserFilePage) { //显示个人文件界面
            boolean empty = mPersonalListView.getAdapter().getItemCount() == 0;
            mPersonalListView.setVisibility(empty ? View.GONE : View.VISIBLE);
            mPersonalFileEmptyText.setVisibility(empty ? View.VISIBLE : View.GONE);
        } else {
            boolean empty = mOrgFileListView.getAdapter().getItemCount() == 0;
            mOrgFileListView.setVisibility(empty ? View.GONE : View.VISIBLE);
            orgFileEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        }

        mPersonalListView.getAdapter().notifyDataSetChanged();
        mOrgFileListView.getAdapter().notifyDataSetChanged();
    }

    public void setCloseListener(CloseListener listener) {
        mCloseListener = listener;
    }

    /**
     * Each listed type value gets its own icon; any other value, including 0 or a negative, falls
     * to the default icon.
     */
    public static int getIcon(int type) {
        // maps a shared file type to its list icon
        int drawableRes;
        switch (type) {
            case 1:
                drawableRes = R.drawable.filelist_icon_ppt_normal;
                break;
            case 2:
                drawableRes = R.drawable.filelist_icon_word_normal;
                break;
            case 4:
                drawableRes = R.drawable.filelist_icon_excel_normal;
                break;
            case 8:
                drawableRes = R.drawable.filelist_icon_pdf_normal;
                break;
            case 16:
                drawableRes = R.drawable.filelist_icon_pic_normal;
                break;
            case 32:
                drawableRes = R.drawable.filelist_txt;
                break;
            case 268435456:
                drawableRes = R.drawable.filelist_icon_folder_normal;
                break;
            default:
                drawableRes = R.drawable.filelist_icon_whiteboard_normal;
                break;
        }
        return drawableRes;
    }



    /**
     * Implemented by the host to hide this drawer; called on the close button and after a document
     * click.
     */
    public interface CloseListener {
        void onHideDocumentFragment();
    }
}
