/*
 * Binds the room's active courseware to the document and board views, and falls back to the guide
 * whenever nothing is shown. Control runs from attach through room data readiness, which creates
 * the blank board. Its completion picks the courseware named in the room notice or the guide. The
 * courseware manager's callbacks then either fill the views or reset them. mActiveCourseware and
 * mActiveDocument are the shared state: both are null exactly while the guide is up. The drawing
 * toolbar and the document's scroll mode are switched together. detach must be called to release
 * what attach and the file panel registered.
 */
package com.zego.videoconference.business.courseware;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.zego.documentplugin.ZegoDocumentWrapper;
import com.zego.documentplugin.content_panel.ZegoDocumentView;
import com.zego.videoconference.R;
import com.zego.videoconference.business.activity.meeting.MeetingFragment;
import com.zego.videoconference.business.activity.meeting.MeetingPresenter;
import com.zego.videoconference.business.document.ZegoDocumentContract;
import com.zego.videoconference.business.document.ZegoDocumentPresenter;
import com.zego.videoconference.business.guide.GuideWindow;
import com.zego.videoconference.business.toolbar.documenttool.DocumentToolbarLayout;
import com.zego.videoconference.business.toolbar.documenttool.IDocumentToolbarCallback;
import com.zego.videoconference.business.toolbar.whiteboardtool.WhiteboardToolbarLayout;
import com.zego.videoconference.model.courseware.ICourseCallback;
import com.zego.videoconference.model.courseware.ZegoCoursewareManager;
import com.zego.videoconference.model.courseware.ZegoCoursewareWrapper;
import com.zego.videoconference.model.room.AppRoomStateCallback;
import com.zego.videoconference.model.room.ZegoRoomManager;
import com.zego.videoconference.model.user.UserModel;
import com.zego.videoconference.model.user.ZegoUserManager;
import com.zego.videoconference.utils.DisplayWindowUtils;
import com.zego.whiteboardplugin.ZegoWhiteboardManager;
import com.zego.whiteboardplugin.ZegoWhiteboardView;
import com.zego.whiteboardplugin.ZegoWhiteboardWrapper;
import com.zego.whiteboardplugin.brush_state.BaseBrush;
import com.zego.whiteboardplugin.brush_state.SelectorBrush;
import com.zego.whiteboardplugin.brush_state.TextBrush;
import com.zego.zegosdk.Logger.Logger;

/**
 * The documents and whiteboard part of the meeting screen: the active courseware's document with
 * its board over it, the page toolbar, the drawing toolbar, the guide shown while nothing is
 * shared, and the file panel ({@link DocumentWindow}). The meeting fragment places it, passes its
 * {@link ICourseCallback} calls, its file button and showWhiteBoardTools on to it, and calls
 * attach / detach with its own view.
 */
public class CoursewareLayout extends FrameLayout implements ICourseCallback, IDocumentToolbarCallback,
        WhiteboardToolbarLayout.OnAutoCreateTextGraphListener, ZegoDocumentView.OnDocumentSwipeListener,
        GuideWindow.OnViewClickListener, ZegoDocumentContract.IDocumentFragmentListener {

    private static final String TAG = "CoursewareLayout";

    /**
     * Made INVISIBLE rather than GONE while the guide shows, so it keeps its layout size; it is
     * visible while a courseware is active.
     */
    private View mBoardArea;
    private ZegoDocumentView mDocumentView;
    private ZegoWhiteboardView mWhiteboardView;
    private GuideWindow mGuideWindow;
    private DocumentToolbarLayout mDocumentToolbar;
    private WhiteboardToolbarLayout mWhiteboardToolbar;
    /**
     * Holds the DocumentWindow fragment; showDocumentWindow shows it and onHideDocumentFragment
     * hides it.
     */
    private View mDocumentWindowContainer;

    private MeetingFragment mFragment;
    private MeetingPresenter mMeetingPresenter;
    /**
     * Created lazily on the first showDocumentWindow together with mDocumentPresenter; both stay
     * null until then, which detach checks.
     */
    private DocumentWindow mDocumentWindow;
    private ZegoDocumentPresenter mDocumentPresenter;

    /**
     * Set together with mActiveDocument in onActiveCourseware and cleared together with it in
     * showGuideWindow.
     */
    private ZegoCoursewareWrapper mActiveCourseware;
    /**
     * The courseware's own document, or its blank document when it has none.
     */
    private ZegoDocumentWrapper mActiveDocument;

    /**
     * The blank board is made once the room's data (boards, documents, coursewares) is in.
     */
    private final AppRoomStateCallback mRoomStateCallback = new AppRoomStateCallback() {
        @Override
        public void onDataPrepareSuccessed() {
            createBlankWhiteboard();
        }

        @Override
        public void onDataPrepareFailed() {
        }

        @Override
        public void onDisconnect(int errorCode, String roomID, boolean isReconnecting) {
        }

        @Override
        public void onKickOut(int reason, String roomID) {
        }

        @Override
        public void onReconnect(int errorCode, String roomID) {
        }

        @Override
        public void onEnterRoom(int errorCode, String roomID, String preStatus) {
        }

        @Override
        public void onLeaveRoom(int errorCode, String roomID) {
        }
    };

    public CoursewareLayout(Context context) {
        this(context, null);
    }

    public CoursewareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated with this view as root, so the views found below are its children; their
        // listeners are wired once here for the view's life.
        LayoutInflater.from(context).inflate(R.layout.layout_courseware_content, this);
        mBoardArea = findViewById(R.id.courseware_board_area);
        mDocumentView = findViewById(R.id.courseware_document_view);
        mWhiteboardView = findViewById(R.id.courseware_whiteboard_view);
        mGuideWindow = findViewById(R.id.courseware_guide_window);
        mDocumentToolbar = findViewById(R.id.courseware_document_toolbar);
        mWhiteboardToolbar = findViewById(R.id.courseware_whiteboard_toolbar);
        mDocumentWindowContainer = findViewById(R.id.courseware_document_window_container);

        mDocumentView.setOnDocumentSwipeListener(this);
        mDocumentToolbar.setDocumentToolBarCallback(this);
        mWhiteboardToolbar.setOnCreateTextGraphListener(this);
        mGuideWindow.setOnViewClickListener(this);
    }

    /**
     * @param fragment  the meeting screen; the file panel is its child fragment
     * @param presenter the meeting's presenter, parent of the file panel's presenter
     */
    public void attach(MeetingFragment fragment, MeetingPresenter presenter) {
        mFragment = fragment;
        mMeetingPresenter = presenter;
        // The callback is added before the check, so readiness is caught either way: data already
        // prepared builds the board now, otherwise onDataPrepareSuccessed does it later.
        ZegoRoomManager.getInstance().addRoomStateCallback(mRoomStateCallback);
        if (ZegoRoomManager.getInstance().isRoomDataPrepared()) {
            createBlankWhiteboard();
        }
    }

    public void detach() {
        // Undoes attach's registration and releases the toolbar's receiver; the presenter's
        // callbacks are released only if the file panel was ever opened.
        ZegoRoomManager.getInstance().removeRoomStateCallback(mRoomStateCallback);
        mDocumentToolbar.unRegisterReceiver();
        if (mDocumentPresenter != null) {
            mDocumentPresenter.unRegisterCallback();
        }
    }

    /**
     * The room's blank board, made when the meeting has none yet. Then the courseware the room
     * notice names is shown, or the guide while nothing is shared.
     */
    private void createBlankWhiteboard() {
        // The board is sized to DisplayWindowUtils' standard device width and height, truncated to
        // int.
        ZegoCoursewareManager.getInstance().createBlankWhiteboard(ZegoRoomManager.getInstance().getBlankWhiteboardName(),
                (int) DisplayWindowUtils.getDeviceStandardWidth(), (int) DisplayWindowUtils.getDeviceStandardHeight(),
                (errorCode, extra) -> {
                    Logger.printLog(TAG, "createBlankWhiteboard onComplete: errorCode = [" + errorCode + "]");
                    // This runs whatever the error code, so the courseware or the guide still
                    // appears if board creation fails.
                    showRoomActiveCourseware();
                });
    }

    /**
     * Shows the courseware the room notice names, or the guide while nothing is shared.
     */
    public void showRoomActiveCourseware() {
        String activeId = ZegoRoomManager.getInstance().getActiveCoursewareId();
        // The notice's id must be non-empty and pass checkCoursewareValid before it is parsed as a
        // long.
        if (!TextUtils.isEmpty(activeId) && ZegoRoomManager.checkCoursewareValid(activeId)) {
            ZegoCoursewareManager.getInstance().activeCoursewareLocal(Long.parseLong(activeId), false);
        } else if (mActiveCourseware == null) {
            showGuideWindow();
        }
    }

    // ---- file panel

    /**
     * The file button: opens the file panel on "my documents".
     */
    public void showDocumentWindow() {
        if (mDocumentWindow == null) {
            mDocumentWindow = DocumentWindow.newInstance(mFragment);
            // The presenter gets the window as its view and registers its callbacks before the
            // fragment is added; detach unregisters them.
            mDocumentPresenter = new ZegoDocumentPresenter(mDocumentWindow, mMeetingPresenter, this);
            mDocumentPresenter.attachView(mDocumentWindow);
            mDocumentPresenter.registerCallback();
            // commitNow adds the fragment synchronously, so it is in place before
            // showDocumentFragment runs below.
            mFragment.getChildFragmentManager().beginTransaction()
                    .add(R.id.courseware_document_window_container, mDocumentWindow, DocumentWindow.class.getSimpleName())
                    .commitNow();
        }
        mDocumentWindowContainer.setVisibility(VISIBLE);
        mDocumentPresenter.showDocumentFragment();
    }

    @Override
    public void onHideDocumentFragment() {
        // Only the container is hidden; the window and the presenter are kept and reused by the
        // next showDocumentWindow.
        mDocumentWindowContainer.setVisibility(GONE);
    }

    // ---- the shown courseware (ICourseCallback)

    @Override
    public void showGuideWindow() {
        Logger.printLog(TAG, "showGuideWindow()");
        // Clearing both makes showRoomActiveCourseware, onRemoveCourseware and onSizeChanged treat
        // nothing as shown.
        mActiveCourseware = null;
        mActiveDocument = null;
        mBoardArea.setVisibility(INVISIBLE);
        mDocumentToolbar.setVisibility(GONE);
        // This also gives scrolling back to the document through hideWhiteBoardTools.
        hideWhiteBoardTools();
        UserModel self = ZegoUserManager.getInstance().getUserModel();
        // A missing user model is treated as not a manager.
        mGuideWindow.setStyleForHostAndAdmin(self != null && self.isManager());
        mGuideWindow.setVisibility(VISIBLE);
    }

    @Override
    public void hideGuideWindow() {
        mGuideWindow.setVisibility(GONE);
    }

    @Override
    public void onActiveCourseware(ZegoCoursewareWrapper courseware) {
        Logger.printLog(TAG, "onActiveCourseware() called with: courseware = [" + courseware + "]");
        mActiveCourseware = courseware;
        ZegoDocumentWrapper document = courseware.getDocument();
        mActiveDocument = document != null ? document : courseware.getBlankDocument();

        UserModel self = ZegoUserManager.getInstance().getUserModel();
        // Without a user model permission is denied, so the document panel and the page toolbar
        // are both disabled.
        boolean permitted = self != null && self.hasPermission();
        mDocumentView.setPanelEnable(permitted);
        mDocumentToolbar.setIsManager(self != null && self.isManager());
        mDocumentToolbar.setPermission(permitted);

        mBoardArea.setVisibility(VISIBLE);
        mDocumentToolbar.setVisibility(VISIBLE);

        ZegoWhiteboardWrapper whiteboard = courseware.getWhiteboard();
        // The view is given the board even when it is null; only the toolbar's board id needs a
        // non-null board.
        mWhiteboardView.setZegoWhiteboardWrapper(whiteboard, courseware.getWhiteboardOffsetStrategy());
        if (whiteboard != null) {
            mWhiteboardToolbar.setCurrentWhiteboardId(whiteboard.getId());
        }
        // The whiteboard view is registered as the document's operation listener before the
        // document is bound to the document view.
        mActiveDocument.setListenerOperate(mWhiteboardView);
        mDocumentView.setDocumentId(mActiveDocument.getId());
        // Bound with true here, and with false when onSizeChanged refits it.
        mDocumentView.setZegoDocumentWrapper(mActiveDocument, true);
    }

    @Override
    public void onRemoveCourseware(ZegoCoursewareWrapper courseware) {
        // Matched by id, so a different wrapper for the same courseware still brings up the guide;
        // removing any other courseware changes nothing.
        if (mActiveCourseware != null && mActiveCourseware.getId() == courseware.getId()) {
            showGuideWindow();
        }
    }

    /**
     * The document is fitted to the space it has, so it is fitted again when that space changes.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mActiveDocument != null) {
            // Posted so the refit runs after layout has applied the new size; the field is checked
            // again because showGuideWindow may clear it before the post runs.
            post(() -> {
                if (mActiveDocument != null) {
                    mDocumentView.setZegoDocumentWrapper(mActiveDocument, false);
                }
            });
        }
    }

    public ZegoCoursewareWrapper getActiveCourseware() {
        return mActiveCourseware;
    }

    // ---- pages

    @Override
    public void onPageChange(int page) {
        // A page chosen on the toolbar is flipped through localFlipPage on the document view.
        mDocumentView.localFlipPage(page);
    }

    @Override
    public void onPanelSwipeLeft() {
        // Swipes on the document are turned into the toolbar's page steps, in both directions.
        mDocumentToolbar.swipeLeft();
    }

    @Override
    public void onPanelSwipeRight() {
        mDocumentToolbar.swipeRight();
    }

    // ---- drawing tools

    /**
     * Shows the drawing toolbar with the pen chosen. While it is shown, touches on the document go
     * to the board instead of scrolling the document.
     */
    public void showWhiteBoardTools() {
        mWhiteboardToolbar.setVisibility(VISIBLE);
        // setScrollMode is called on the class, not on mDocumentView; false hands touches to the
        // board until hideWhiteBoardTools sets it back to true.
        ZegoDocumentView.setScrollMode(false);
        mWhiteboardToolbar.setDefaultPaintBrush();
    }

    public void hideWhiteBoardTools() {
        // The toolbar is told it is closing before it is hidden and before scrolling is given back
        // to the document.
        mWhiteboardToolbar.onClosed();
        mWhiteboardToolbar.setVisibility(GONE);
        ZegoDocumentView.setScrollMode(true);
    }

    public boolean isWhiteBoardToolsShown() {
        return mWhiteboardToolbar.getVisibility() == VISIBLE;
    }

    /**
     * The text tool: a text is put in the middle of the board, then edited with the keyboard.
     */
    @Override
    public void onCreateTextGraph() {
        ZegoWhiteboardWrapper whiteboard = ZegoWhiteboardManager.getInstance().getActiveWhiteboard();
        // Acts only when the active board's current brush is the text brush; otherwise the request
        // is dropped.
        if (whiteboard == null || !(whiteboard.getCurrentBrush() instanceof TextBrush)) {
            return;
        }
        TextBrush textBrush = (TextBrush) whiteboard.getCurrentBrush();
        int[] textSize = textBrush.getDefaultTextSize();
        // For a 1000 by 600 board and a default text size of 200 by 40, the center is (500, 300)
        // and the text's top-left goes at (400, 280).
        Point center = new Point(mWhiteboardView.getWidth() / 2, mWhiteboardView.getHeight() / 2);
        textBrush.addTextGraph(new Point(center.x - textSize[0] / 2, center.y - textSize[1] / 2),
                getContext().getString(R.string.text));
        // The toolbar is given the center of the new text, not its top-left corner.
        mWhiteboardToolbar.onCreateTextGraphDone(center);
    }

    @Override
    public void onEditingTextGraph(Point point) {
        ZegoWhiteboardWrapper whiteboard = ZegoWhiteboardManager.getInstance().getActiveWhiteboard();
        if (whiteboard == null) {
            return;
        }
        BaseBrush brush = whiteboard.getCurrentBrush();
        // Only the selector brush enters text editing at the point; any other brush ignores it.
        if (brush instanceof SelectorBrush) {
            ((SelectorBrush) brush).enterEditingMode(point);
        }
    }

    // ---- guide

    @Override
    public void openFile() {
        // The guide's open-file button opens the same file panel as the meeting's file button.
        showDocumentWindow();
    }

    @Override
    public void gotoWhiteboard() {
        // The flag is set before the blank courseware is activated and the drawing tools are
        // shown.
        ZegoRoomManager.getInstance().setHadEnteredDefaultWhiteBoard(true);
        ZegoCoursewareManager.getInstance().activeBlankCourseware();
        showWhiteBoardTools();
    }

    @Override
    public void screenShareBtnClicked() {
        // Screen sharing starts from the fragment's activity, and the fragment itself is passed
        // along as well.
        ZegoRoomManager.getInstance().startCapture(mFragment.getActivity(), mFragment);
    }
}
