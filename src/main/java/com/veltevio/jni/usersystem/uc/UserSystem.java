/*
 * Implements UserSystemBase on top of UCGameSDK, whose calls report their results through
 * callbacks. initSDK registers a logout-notify listener, sets fixed game parameters, orientation
 * and login UI, and starts SDK initialization; login and logout only log an error until the init
 * callback reports code 0. The results of login, purchase and exit come back through listener
 * callbacks. Those callbacks turn SDK codes into UserSystemCallback.nativeCallback calls with a
 * JSON payload and keep the static float-button and login flags up to date. nativeCall parses the
 * JSON actions that UserSystemManager forwards, handling anti and submitExData and ignoring
 * anything else.
 */
package com.veltevio.jni.usersystem.uc;

import android.text.TextUtils;
import android.util.Log;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCCallbackListenerNullException;
import cn.uc.gamesdk.UCFloatButtonCreateException;
import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.UCLogLevel;
import cn.uc.gamesdk.UCLoginFaceType;
import cn.uc.gamesdk.UCOrientation;
import cn.uc.gamesdk.info.FeatureSwitch;
import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

import com.veltevio.jni.usersystem.ProductInfo;
import com.veltevio.jni.usersystem.UserSystemBase;
import com.veltevio.jni.usersystem.UserSystemCallback;
import com.veltevio.jni.usersystem.UserSystemConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter for the UC game SDK. The flags are static, so they are shared by every instance.
 * bInitSucc gates login and logout, bIconShown limits the float button to one creation until it is
 * destroyed, and bLogin controls whether failed login codes are reported.
 */
public class UserSystem extends UserSystemBase
{
    public static final String BG_PATH = "";

    private static boolean bInitSucc = false;
    private static boolean bIconShown = false;
    private static boolean bLogin = false;

    /**
     * Reused for every pay call. Only code 0 with a non-null OrderInfo counts as success, with
     * purchase result 1. Every other code, including -10 and -500, reports failure with -1.
     */
    private UCCallbackListener<OrderInfo> payResultListener = new UCCallbackListener<OrderInfo>() {

        @Override
        public void callback(int code, OrderInfo orderInfo) {
            JSONObject nativeJson = new JSONObject();
            int ret = -1;
            UserSystemConfig.UserSystemStatusCode statusCode = UserSystemConfig.UserSystemStatusCode.kUserSystemStatusFail;
            if (code == -10) {
                ret = -1;
            }
            if (code == 0 && orderInfo != null) {
                statusCode = UserSystemConfig.UserSystemStatusCode.kUserSystemStatusSuccess;
                ret = 1;

            }
            if (code == -500) {
                ret = -1;
            }
            try {
                nativeJson.put(KEY_PURCHASE_RESULT, ret);
            } catch (Exception e) {
                LogE("payCallback exception:" + e.getMessage());
            } finally {
                // Because this is in the finally block, native code hears back on every callback.
                // If put failed, the payload is the empty object {}.
                UserSystemCallback.getInstance().nativeCallback(UserSystemConfig.UserSystemNativeInterface.kUserSystemNativePurchase,
                        statusCode, nativeJson.toString());
            }
        }
    };

    public UserSystem()
    {
        super();
    }

    @Override
    public void initSDK(String appParamJson) throws JSONException
    {
        try {
            // 帐号登出通知
            UCGameSDK.defaultSDK().setLogoutNotifyListener(new UCCallbackListener<String>() {
                // Code 0 destroys the float button and clears both flags, so the next login
                // creates the button again and reports failures again. Code -2 asks the SDK to log
                // out. Other codes are ignored.
                public void callback(int statuscode, String msg) {
                    if (statuscode == 0) {
                        UCGameSDK.defaultSDK().destoryFloatButton(mActivity);
                        bIconShown = false;
                        bLogin = false;
                    }
                    if (statuscode == -2) {
                        try {
                            UCGameSDK.defaultSDK().logout();	// 对帐号进行注销
                        } catch (UCCallbackListenerNullException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (UCCallbackListenerNullException e1) {}

        // The game parameters are constant and are not taken from appParamJson, which this method
        // does not read.
        GameParamInfo gpi = new GameParamInfo();
        gpi.setCpId(57662);
        gpi.setGameId(570827);
        gpi.setServerId(0);
        gpi.setFeatureSwitch(new FeatureSwitch(true, false));

        UCGameSDK.defaultSDK().setOrientation(UCOrientation.LANDSCAPE);// 设置游戏需要支持的方向。
        UCGameSDK.defaultSDK().setLoginUISwitch(UCLoginFaceType.USE_WIDGET);

        // 只有初始化成功，才可使用sdk其它接口
        try {
            UCGameSDK.defaultSDK().initSDK(mActivity, UCLogLevel.DEBUG, false,
                    gpi, new UCCallbackListener<String>() {

                        @Override
                        public void callback(int code, String msg) {
                            // Only code 0 sets bInitSucc. After a failed init it stays false, so
                            // login and logout keep refusing.
                            switch (code) {
                                case 0:
                                    // 初始化SDK成功
                                    bInitSucc = true;
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
        } catch (UCCallbackListenerNullException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void login() {
        if(!bInitSucc) {
            LogE("Call login failed! init failed!");
        }
        else {
            // Cleared before each attempt, so failure codes are reported until this attempt
            // succeeds.
            bLogin = false;

            try {
                UCCallbackListener<String> loginCallbackListener = new UCCallbackListener<String>() {

                    @Override
                    public void callback(int code, String msg) {
                        JSONObject nativeJson = new JSONObject();
                        // A code of 0 with an empty Sid falls through without any callback.
                        if (code == 0) {
                            String Sid = UCGameSDK.defaultSDK().getSid();
                            if (!TextUtils.isEmpty(Sid)) {
                                // 登录成功
                                UserSystemConfig.UserSystemStatusCode statusCode = UserSystemConfig.UserSystemStatusCode.kUserSystemStatusSuccess;
                                try {
                                    nativeJson.put(KEY_LOGIN_US_TYPE, "uc");
                                    nativeJson.put(KEY_LOGIN_TOKEN_KEY, Sid);

                                    // bIconShown is cleared when the float button is destroyed, so
                                    // it is created and shown, at 100, 50, once until then.
                                    if(! bIconShown)
                                    {
                                        UCGameSDK.defaultSDK().createFloatButton(mActivity,
                                                new UCCallbackListener<String>() {
                                                    @Override
                                                    public void callback(int statuscode, String data) {
                                                    }
                                                });
                                        UCGameSDK.defaultSDK().showFloatButton(mActivity, 100, 50, true);
                                        bIconShown = true;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // Only a failure while building the JSON downgrades the login
                                    // report to a failure.
                                    statusCode = UserSystemConfig.UserSystemStatusCode.kUserSystemStatusFail;
                                } catch (UCCallbackListenerNullException e) {
                                    // These returns still run the finally block, so a float-button
                                    // failure is reported as a login success that carries the
                                    // token.
                                    e.printStackTrace();
                                    return;
                                } catch (UCFloatButtonCreateException e) {
                                    e.printStackTrace();
                                    return;
                                }
                                finally {
                                    // Runs on every path through the try, including the early
                                    // returns, and marks the session as logged in afterwards.
                                    UserSystemCallback.getInstance().nativeCallback(UserSystemConfig.UserSystemNativeInterface.kUserSystemNativeLogin,
                                            statusCode, nativeJson.toString());

                                    bLogin = true;
                                }

                            }

                        } else {
                            // Once logged in, later non-zero codes are not reported. Before that
                            // they are reported as a failure with an empty JSON object.
                            if(!bLogin)
                            {
                                UserSystemCallback.getInstance().nativeCallback(UserSystemConfig.UserSystemNativeInterface.kUserSystemNativeLogin,
                                        UserSystemConfig.UserSystemStatusCode.kUserSystemStatusFail, nativeJson.toString());
                            }

                        }
                    }
                };

                UCGameSDK.defaultSDK().login(mActivity, loginCallbackListener);

            } catch (UCCallbackListenerNullException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void purchase(ProductInfo productInfo, UserSystemConfig.UserSystemPayType payType)
    {
        // Maps ProductInfo onto PaymentInfo: the role name, the server id as custom info, the
        // amount, the notify URL and the order id as the CP transaction number.
        String roleInfo = productInfo.roleInfo.roleName;
        String serverId = productInfo.roleInfo.serverID;
        String notifyUrl = productInfo.itemInfo.notifyURL; //返回信息接口
        String extInfo = productInfo.itemInfo.orderID;
        int price = productInfo.itemInfo.amount;
        int gold = productInfo.itemInfo.gold;

        // A gold of -1 or -2 prefixes the order id with 1_ or 2_. For example, order A7 with gold
        // -2 becomes 2_A7. Any other gold value below 1, and every positive value, leaves the
        // order id unchanged.
        if(gold < 1)
        {
            if(gold == -1)
            {
                extInfo = "1_" + extInfo;
            }
            else if(gold == -2)
            {
                extInfo = "2_" + extInfo;
            }
        }

        PaymentInfo pInfo = new PaymentInfo();
        pInfo.setCustomInfo(serverId);
        pInfo.setRoleName(roleInfo);//角色名
        pInfo.setAmount(price);
        pInfo.setNotifyUrl(notifyUrl);//服务端回调
        pInfo.setTransactionNumCP(extInfo);

        try {
            // A UCCallbackListenerNullException is swallowed, so in that case no purchase callback
            // is sent.
            UCGameSDK.defaultSDK().pay(mActivity, pInfo, payResultListener);
        } catch (UCCallbackListenerNullException e) {
        }
    }

    @Override
    public boolean hasUserCenter()
    {
        // As a result, UserSystemManager.hasUserCenter returns false for this implementation.
        return false;
    }

    @Override
    public void openUserCenter() { }

    @Override
    public void notifyLoginInfo(ProductInfo.RoleInfo roleInfo) { }

    @Override
    public void logout()
    {
        if(!bInitSucc) {
            LogE("Call logout failed! Init failed!");
        }
        else {
            UCGameSDK.defaultSDK().exitSDK(mActivity, new UCCallbackListener<String>() {

                @Override
                public void callback(int code, String msg) {
                    // Only code -702 destroys the float button and clears bIconShown; -703 and
                    // every other code do nothing. Unlike the logout-notify listener, this leaves
                    // bLogin as it is.
                    if (-703 != code) {
                        if (-702 == code) {
                            UCGameSDK.defaultSDK().destoryFloatButton(
                                    mActivity);
                            bIconShown = false;
                        }
                    }
                }
            });
        }
    }

    @Override
    public UserSystemConfig.UserSystemPayType[] getSupportPayType()
    {
        // A null return makes UserSystemManager.getSupportPayType fill every slot with -1.
        return null;
    }

    @Override
    public void nativeCall(final String jsonStr)
    {
        JSONObject json;
        try {
            // Uses the same action dispatch as UserSystemManager.playVideo. Unparsable JSON
            // returns at once, and a missing action leaves keyinfo empty, so neither branch runs.
            json = new JSONObject(jsonStr);
        } catch (JSONException e1)
        {
            return;
        }

        String keyinfo = "";

        try {
            keyinfo = json.getString("action");
        } catch (JSONException e)
        { }

        if(keyinfo.equals("anti")) {	// 防沉迷
            int nDepend;
            boolean bDepend = false;

            // A depend value of exactly 1 sets bDepend; any other value, or a missing key, leaves
            // it false.
            try {
                nDepend = json.getInt("depend");
                if( nDepend == 1) {
                    bDepend = true;
                } else {
                    bDepend = false;
                }
            } catch (JSONException e) { }

            String userId = "";
            String token = "";

            // Because token is read first and is reset on failure, both values are kept only when
            // both keys are present; otherwise both are empty.
            try{
                token = json.getString("token");
                userId = json.getString("userid");
            }catch(JSONException e) {
                token = "";
            }

            procAntiAddiction(token, userId, bDepend);
        }else if(keyinfo.equals("submitExData")) {	// uc:提交扩展数据
            String roleId = "";
            String roleName = "";
            String roleLevel = "";
            String zoneName = "";

            int zoneId = 0;
            // Any missing or mistyped field resets the values. zoneName is read last, so in that
            // case it was never set and also stays empty. The submitted object therefore has
            // either all five real values or all defaults.
            try{
                roleId = json.getString("roleId");
                roleName = json.getString("roleName");
                roleLevel = json.getString("roleLevel");
                zoneId = json.getInt("zoneId");
                zoneName = json.getString("zoneName");
            }catch(Exception e) {
                roleId = "";
                roleName = "";
                roleLevel = "";
                zoneId = 0;
            }
            try{
                JSONObject jsonExData = new JSONObject();
                jsonExData.put("roleId", roleId);
                jsonExData.put("roleName", roleName);
                jsonExData.put("roleLevel", roleLevel);
                jsonExData.put("zoneId", zoneId);
                jsonExData.put("zoneName", zoneName);

                // Submitted under the fixed key loginGameRole. Any exception while building or
                // submitting the data is ignored.
                UCGameSDK.defaultSDK().submitExtendData("loginGameRole", jsonExData);
                Log.e("UCGameSDK", "提交游戏扩展数据功能调用成功");
            }
            catch (Exception e) {

            }
        }
    }

    private void procAntiAddiction(String token, String uid, boolean bDepend){
    }

}
