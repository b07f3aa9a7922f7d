/*
 * An abstract base for the account-flow fragments that holds their shared page state and host
 * wiring. Each fragment keeps its own fragmentCurrentIndex, while currentPageIndex and
 * activityPresenter are static and shared by all instances. onAttach requires a host implementing
 * OnFragmentListener and takes the presenter from a LoginActivity host, onResume copies the
 * fragment's index into the static one, and onDetach clears the references once the fragment
 * manager lists no fragments. Subclasses override the empty navigation and back hooks and use the
 * helpers that animate page swaps, clear inputs and map page numbers to verification-code request
 * types.
 */
package com.zego.videoconference.business.activity.account;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.zego.videoconference.widget.VerifyLayout;
import com.zego.videoconference.widget.ZegoContentView;
import com.zego.zegosdk.Logger.Logger;
import com.zego.videoconference.utils.ZegoAndroidUtils;

public abstract class BaseAccountFragment extends Fragment {

    /**
     * 切换页面的类别
     */
    public final static int NO_ANIMATION = 0; //不需要动画
    /**
     * Animation types read by startViewAnimation; NO_ANIMATION leads to no animation call at all.
     */
    public final static int ENTER_ANIMATION = 1;
    public final static int EXIT_ANIMATION = 2;
    protected int fragmentCurrentIndex; // 当前页面的序号
    /**
     * Being static, the presenter from the most recently attached LoginActivity is used by every
     * fragment instance.
     */
    protected static LoginPresenter activityPresenter; // 跟 Activity 绑定的 presenter，具体的逻辑请求交给该 presenter 处理
    protected Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 显示页面的序号
     */
    public static final int PAGE_LOGIN_ACCOUNT = 1; // 账号登录页面，包括手机号码输入和邮箱输入都在里面
    public static final int PAGE_LOGIN_CODE = 2; // 通过验证码登录页面
    public static final int PAGE_FORGETPWD_PHONE = 3; // 手机号码找回密码页面
    public static final int PAGE_FORGETPWD_EMAIL = 4; // 邮箱找回密码页面
    public static final int PAGE_FORGETPWD_PWD = 5; // 重置新密码页面，验证成功后可以进入
    public static final int PAGE_REGISTER_PHONE = 6; // 通过手机号码注册
    public static final int PAGE_REGISTER_EMAIL = 7; // 邮箱注册页面
    public static final int PAGE_REGISTER_INFO = 8; // 要输入姓名手机号密码的页面，在验证成功后可以进入
    public static final int PAGE_VERIFY = 9; // 验证码页面
    public static final int PAGE_LOGIN_EMAIL = 10;

    /** 当前正在显示的页面，一般不要直接设置它的值，而是通过调用 navigateToPage 方法来实现 */
    public static int currentPageIndex;

    private static final String TAG = "BaseAccountFragment";

    /**
     * 各个页面回到主页面的回调函数
     */
    protected OnFragmentListener callbackToActivity;

    /**
     * The host activity must implement this, or onAttach throws.
     */
    public interface OnFragmentListener {
        void onRegisterClicked();
        void onForgetPwdClicked();
    }

    /**
     * 将页面序号转化为 RequestVerificationCode 的类别
     * @param pageNumber 页面序号
     * @return RequestVerificationCode 的类别
     */
    public static int getCodeType(int pageNumber)
    {
        // Defaults to 4. Examples: PAGE_FORGETPWD_EMAIL (4) gives 2, PAGE_REGISTER_PHONE (6) gives
        // 1, ActiveFragment.PAGE_ACTIVE_VERIFY (11) gives 2, 13 or 14 gives 0x20, and an unlisted
        // number such as PAGE_VERIFY (9) is logged and keeps 4.
        int codeType = 4;
        if (pageNumber == PAGE_LOGIN_CODE)
        {
            codeType = 4;
        }
        else if (pageNumber == PAGE_FORGETPWD_PHONE || pageNumber == PAGE_FORGETPWD_EMAIL)
        {
            codeType = 2;
        }
        else if (pageNumber == PAGE_REGISTER_PHONE || pageNumber == PAGE_REGISTER_EMAIL)
        {
            codeType = 1;
        }
        else if (pageNumber == ActiveFragment.PAGE_ACTIVE_VERIFY)
        {
            codeType = 2;
        }
        else if (pageNumber == 13 || pageNumber == 14)
        {
            codeType = 0x20;
        }
        else
        {
            Logger.printLog(TAG,"getCodeType() called with: pageNumber = [" + pageNumber + "]");
        }

        return codeType;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement OnFragmentListener fails at once with a
        // RuntimeException.
        if (context instanceof OnFragmentListener) {
            callbackToActivity = (OnFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnEntryFragmentListener");
        }

        // Hosts other than LoginActivity leave the static presenter as it was.
        if (context instanceof LoginActivity) {
            activityPresenter = ((LoginActivity)context).mPresenter;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setBackgroundColor(Color.WHITE);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The shared references are dropped only when the manager is present and lists no
        // fragments, so detaching one fragment while others remain keeps the presenter for them.
        if (getFragmentManager() != null && getFragmentManager().getFragments().size() == 0) {
            callbackToActivity = null;
            activityPresenter = null;
        }
    }

    /**
     * Empty hooks: a subclass that does not override them ignores the call.
     */
    public void navigateToPage(int pageNumber, boolean enterAnimation) {
    }

    public void navigateToVerifyView(int seq, String account, String countryCode) {
    }

    public void onBackPressed() {
        // provide onBackPressed to subclass
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the shared static index from this fragment's own index each time it resumes, so
        // the listeners that test currentPageIndex see this fragment's page.
        currentPageIndex = fragmentCurrentIndex;
        Logger.printLog(TAG, "onResume,fragmentCurrentIndex: " + fragmentCurrentIndex);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Gives subclasses a point to reset pages after the framework restores view state.
        clearPageAfterRestore();
    }

    void clearPageAfterRestore() {
    }

    protected void startViewAnimation(int animationType, View hidePage, View showPage)
    {
        // ENTER_ANIMATION passes true and EXIT_ANIMATION passes false to the animation helper; any
        // other value, including NO_ANIMATION, does nothing.
        if (animationType == ENTER_ANIMATION)
            ZegoAndroidUtils.viewShowAnimation(getContext(), true, hidePage, showPage);
        else if (animationType == EXIT_ANIMATION)
            ZegoAndroidUtils.viewShowAnimation(getContext(), false, hidePage, showPage);
    }

    /**
     * ZegoContentView and VerifyLayout are cleared through their own methods without walking their
     * children; any other group is walked depth-first, blanking every EditText found at any depth.
     */
    protected static void clearChildEditTextContent(ViewGroup view) {
        if (view instanceof ZegoContentView) {
            ((ZegoContentView)view).clearText();
        } else if (view instanceof VerifyLayout) {
            ((VerifyLayout)view).clearCurrentCode();
        } else {
            for (int i = 0; i < view.getChildCount(); i++) {
                View child = view.getChildAt(i);
                if (child instanceof EditText) {
                    ((EditText)child).setText("");
                } else if (child instanceof ViewGroup) {
                    clearChildEditTextContent(((ViewGroup)child));
                }
            }
        }
    }
}
