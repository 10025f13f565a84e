/*
 * Stand-in for the UC game SDK, a sign-in and billing service that cannot be had here. It signs in
 * at once with a session id that it makes (unless a test has called cancelNextLogin()), keeps the
 * float button's state, logs what the game submits, shows its exit choice as a plain dialog, and
 * answers every payment unpaid unless a test has called payNextOrder() first.
 */
package cn.uc.gamesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

import java.util.UUID;

import org.json.JSONObject;

public class UCGameSDK {
    private static final String TAG = "UCGameSDK";
    private static final UCGameSDK sSDK = new UCGameSDK();

    private UCCallbackListener<String> mLogoutListener = null;
    private String mSid = "";
    private boolean mFloatButtonCreated = false;
    private boolean mFloatButtonShown = false;
    private boolean mPayNextOrder = false;
    private boolean mCancelNextLogin = false;
    private int mOrderCount = 0;

    public static UCGameSDK defaultSDK() {
        return sSDK;
    }

    private static void check(Object listener) throws UCCallbackListenerNullException {
        if (listener == null) {
            throw new UCCallbackListenerNullException();
        }
    }

    public void setLogoutNotifyListener(UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
        check(listener);
        mLogoutListener = listener;
    }

    /**
     * Only logs; the UC SDK applies this orientation to its own screens, which nothing here does.
     */
    public void setOrientation(UCOrientation orientation) {
        Log.i(TAG, "setOrientation " + orientation);
    }

    public void setLoginUISwitch(UCLoginFaceType type) {
        Log.i(TAG, "setLoginUISwitch " + type);
    }

    /**
     * Ignores the activity, log level, debug flag and GameParamInfo and answers code 0 at once,
     * while the UC SDK initializes from that registration.
     */
    public void initSDK(Activity activity, UCLogLevel level, boolean debug, GameParamInfo info,
            UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
        check(listener);
        listener.callback(0, "init success");
    }

    public void login(Activity activity, UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
        check(listener);
        if (mCancelNextLogin) {
            mCancelNextLogin = false;
            listener.callback(-600, "login closed");
            return;
        }
        mSid = UUID.randomUUID().toString();
        listener.callback(0, "login success");
    }

    public String getSid() {
        return mSid;
    }

    public void logout() throws UCCallbackListenerNullException {
        check(mLogoutListener);
        mSid = "";
        mLogoutListener.callback(0, "logout success");
    }

    public void createFloatButton(Activity activity, UCCallbackListener<String> listener)
            throws UCCallbackListenerNullException, UCFloatButtonCreateException {
        check(listener);
        if (mSid.length() == 0) {
            throw new UCFloatButtonCreateException();
        }
        mFloatButtonCreated = true;
        Log.i(TAG, "createFloatButton");
    }

    /**
     * Ignores x and y and draws nothing, unlike the UC SDK, which shows the button at that
     * position; only the flag is kept, false until a createFloatButton after login.
     */
    public void showFloatButton(Activity activity, double x, double y, boolean visible) {
        mFloatButtonShown = mFloatButtonCreated && visible;
        Log.i(TAG, "showFloatButton " + mFloatButtonShown);
    }

    public void destoryFloatButton(Activity activity) {
        mFloatButtonCreated = false;
        mFloatButtonShown = false;
        Log.i(TAG, "destoryFloatButton");
    }

    public void submitExtendData(String type, JSONObject data) {
        Log.i(TAG, "submitExtendData " + type + " " + data);
    }

    public void exitSDK(Activity activity, final UCCallbackListener<String> listener) {
        new AlertDialog.Builder(activity)
                .setMessage("退出游戏?")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.callback(-702, "exit");
                    }
                })
                .setNegativeButton("继续游戏", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.callback(-703, "stay");
                    }
                })
                .show();
    }

    /** Makes the user close the next login; only a test calls it. */
    public void cancelNextLogin() {
        mCancelNextLogin = true;
    }

    /** Makes the next payment succeed; only a test calls it. */
    public void payNextOrder() {
        mPayNextOrder = true;
    }

    public void pay(Activity activity, PaymentInfo info, UCCallbackListener<OrderInfo> listener)
            throws UCCallbackListenerNullException {
        check(listener);
        Log.i(TAG, "pay " + info);
        if (!mPayNextOrder) {
            listener.callback(-500, null);
            return;
        }
        mPayNextOrder = false;
        listener.callback(0, new OrderInfo("uc" + (++mOrderCount)));
    }
}
