/*
 * Routes each game-facing SDK call either to the in-house core or to a PlatformCore, deciding on
 * every call through isToSelfFlow, which checks the stored channel id against a fixed list or a
 * forced flag in SdkPrefs. doInit stores the Context that isToSelfFlow and every preference write
 * read, and wraps the game's callback in mCallBack, so other calls rely on it having run first.
 * mPlatform must be set through setPlatform before any call reaches it; role calls,
 * submitExtendsInfo and callExtendsAPI reach it on both paths. On the platform path, payment first
 * posts the order to the server and then either launches a third-party pay with returned trade
 * data or hands the server order number to the platform. Role calls save role fields to SdkPrefs
 * and report a tracking event; when the creation time is missing, they first fetch it from the
 * server, with one delayed retry.
 */
package com.dalterio.msdk.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dalterio.framework.callback.RSActionCallback;
import com.dalterio.framework.callback.RSHttpCallback;
import com.dalterio.framework.callback.RSResultCallback;
import com.dalterio.framework.config.H5UrlConfig;
import com.dalterio.framework.config.SdkPrefs;
import com.dalterio.framework.log.SdkLogger;
import com.dalterio.framework.util.ParamFormatter;
import com.dalterio.framework.util.WebPageOpener;
import com.dalterio.framework.view.dialog.BounceEnter.BounceBottomEnter;
import com.dalterio.framework.view.dialog.ZoomExit.ZoomOutExit;
import com.dalterio.module.common.CustomerServiceDialog;
import com.dalterio.module.pay.SelectMoneyDialog;
import com.dalterio.msdk.SJoyMsdkCallback;
import com.dalterio.msdk.interfaces.MsdkInterface;
import com.dalterio.msdk.model.MacBean;
import com.dalterio.msdk.platform.api.PlatformCore;
import com.dalterio.sdk.SJoySdkCore;
import com.dalterio.sdk.model.PayOrderInfo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All MSDK interface calls are dispatched here, either to the own (S) flow
 * or to the channel platform (M) flow.
 */
public class MsdkDispatcher implements MsdkInterface {

    /**
     * Log tag that printMsg passes to SdkLogger for every message this class writes.
     */
    private static final String MY_LOG = "Platform";
    /**
     * Channel ids for which isRSPlatform returns true. Matching is exact string equality, so a
     * stored "185" matches, but "0185" or " 185" does not.
     */
    private static final String[] RS_CCH_ID = {"100","185","212","213","214","215","216","217","218","219","220","221"};

    /**
     * Target of every platform-path call. The role methods, submitExtendsInfo and callExtendsAPI
     * call it without checking the flow, so it must be set even when the self flow is in use.
     */
    protected PlatformCore mPlatform;
    /**
     * Assigned only in doInit. It is used for preference reads and writes, tracking, the amount
     * and exit dialogs, and it is cast to Activity before launching third-party payment.
     */
    protected Context mContext;
    /**
     * Extra data sent with each platform pay order request in payPlatform. This class only reads
     * it.
     */
    protected String payDataExtra;
    /**
     * The same map object last passed to roleCreate, roleEnterGame or roleUpgrade, not a copy. The
     * fetched create time and level-up time written into that map therefore show up here too.
     */
    protected HashMap<String, String> mCurrentRoleInfo;
    /**
     * Read only by doExitGame. When it is non-null and getShowExit() is not 1, a local confirm
     * dialog replaces the flow-specific exit.
     */
    protected MacBean mConfig;
    /**
     * Wrapper built by initPlatformCallBack around the game's callback. Every result this class
     * reports goes through it.
     */
    protected SJoyMsdkCallback mCallBack;
    /**
     * Holds the amount-picker dialog. userPay dismisses and drops any earlier one before building
     * a new one, so two pickers never stack.
     */
    private SelectMoneyDialog mSelectMoneyDialog;

    /**
     * Must be called before any call that reaches mPlatform.
     */
    public void setPlatform(PlatformCore platform) {
        mPlatform = platform;
    }

    /**
     * The context and callback wrapper are set before the path is chosen, because isToSelfFlow
     * reads mContext and the self-path init reports its result through mCallBack.
     */
    @Override
    public void doInit(Context context, String gameID, final SJoyMsdkCallback callback) {
        mContext = context;
        initPlatformCallBack(callback);
        if (isToSelfFlow()) {
            printMsg("doInit S do.");
            doInitS(context);
        } else {
            printMsg("doInit M do.");
            mPlatform.mInit(context);
        }
    }

    /**
     * On the self path the result returns through mCallBack, where onLoginSuccess cuts the bundle
     * down to token and uid.
     */
    @Override
    public void userLogin(Context context) {
        printMsg("userLogin do.");
        if (isToSelfFlow()) {
            printMsg("userLogin S do.");
            userLoginS(context);
        } else {
            printMsg("userLogin M do");
            mPlatform.mUserLogin(context);
        }
    }

    /**
     * Follows the same routing as userLogin. On the self path a cancel comes back as the fixed
     * message switch_cancel.
     */
    @Override
    public void userSwitch(Context context) {
        printMsg("userSwitch do.");
        if (isToSelfFlow()) {
            userSwitchS(context);
            printMsg("userSwitch S do.");
        } else {
            mPlatform.mUserSwitch(context);
            printMsg("userSwitch M do");
        }
    }

    /**
     * Rejects a null map, lets the user choose an amount when money is "0", and then dispatches.
     * The self path builds a PayOrderInfo in userPayS; the platform path first creates the order
     * on the server in payPlatform.
     */
    @Override
    public void userPay(final Context context, final HashMap<String, String> payInfos) {
        printMsg("userPay do. payInfos --> " + ParamFormatter.mapToString(payInfos));
        if (payInfos == null) {
            mCallBack.onPayFail("支付参数为空！");
            return;
        }
        // 金额为 0 时先让用户选择金额
        if ("0".equals(payInfos.get("money"))) {
            if (mSelectMoneyDialog != null && mSelectMoneyDialog.isShowing()) {
                mSelectMoneyDialog.dismiss();
            }
            mSelectMoneyDialog = null;
            // The dialog is built on mContext, the context stored at init, rather than on the
            // context argument.
            mSelectMoneyDialog = new SelectMoneyDialog(mContext, new SelectMoneyDialog.MoneySelectListener() {
                @Override
                public void onAmountConfirm(String money) {
                    // The chosen amount overwrites money in the caller's own map, and userPay runs
                    // again. For example, confirming "6" sets money to "6", so the second call
                    // passes the check and dispatches; confirming "0" would reopen the picker.
                    payInfos.remove("money");
                    payInfos.put("money", money);
                    userPay(context, payInfos);// 参数修改完毕，重新调用支付接口
                }

                @Override
                public void onCancel() {
                    // Cancel reports the fixed string pay_cancel, the same one used by the
                    // self-flow and third-party cancel paths.
                    mCallBack.onPayFail("pay_cancel");
                }
            }).showAnim(new BounceBottomEnter())
                    .dismissAnim(new ZoomOutExit())
                    .dimEnabled(true);
            mSelectMoneyDialog.show();
            return;
        }
        if (isToSelfFlow()) {
            printMsg("userPay S do.");
            userPayS(context, payInfos);
        } else {
            printMsg("userPay M do.");
            payPlatform(context, payInfos);
        }
    }

    /**
     * Sends the order and payDataExtra to the server. A response body goes to handlePayReqSuccess;
     * a request failure goes to handlePayReqFail, which reports only its message.
     */
    private void payPlatform(final Context context, final HashMap<String, String> payInfos) {
        printMsg("payPlatform do.");
        com.dalterio.msdk.request.SdkRequest.postPay(context, payInfos, payDataExtra, new RSHttpCallback() {
            @Override
            public void onSuccess(String body) {
                handlePayReqSuccess(context, body, payInfos);
            }

            @Override
            public void onFail(int code, String msg) {
                handlePayReqFail(context, msg);
            }
        });
    }

    /**
     * The server or network message is passed to the game unchanged as the pay-failure text.
     */
    private void handlePayReqFail(Context context, String errorMsg) {
        printMsg("handlePayReqFail do. errorMsg --> " + errorMsg);
        mCallBack.onPayFail(errorMsg);
    }

    /**
     * Expects a body with code, data and msg. A missing key throws JSONException and reports "data
     * parse exception.". A code other than 200 reports msg as the failure. For 200, the decoded
     * device section chooses between third-party payment and the platform's own pay call.
     */
    private void handlePayReqSuccess(final Context context, String httpContent,final HashMap<String, String> payInfos) {
        if (TextUtils.isEmpty(httpContent)) {
            printMsg("pay fail. http content is null.");
            mCallBack.onPayFail("pay fail. http content is null.");
            return;
        }
        try {
            JSONObject jsonObj = new JSONObject(httpContent);
            // getInt and getString throw when the key is absent, so all three keys are required
            // even when code is 200.
            int code = jsonObj.getInt("code");
            String data = jsonObj.getString("data");
            String msg = jsonObj.getString("msg");
            if (code != 200) {
                printMsg("pay fail. server error, msg --> " + msg);
                mCallBack.onPayFail("server error, msg --> " + msg);
            } else {
                // data was read with getString, which returns the text of a nested object, so it
                // is parsed a second time here.
                JSONObject dataJson = new JSONObject(data);
                String rOrderNo;
                String cchData;
                String payUrl = "";
                String deviceStr = "";
                // Errors in the device section are swallowed. A missing or undecodable device
                // leaves deviceStr and payUrl empty, and the order falls through to the platform
                // pay below.
                try {
                    //判断device中返回的支付渠道和Url
                    if (dataJson.has("device")) {
                        String deviceData = dataJson.getString("device");
                        String deviceJson = com.dalterio.framework.util.DeviceDataUtil.decode
                                (mContext, deviceData);
                        JSONObject json = new JSONObject(deviceJson);
                        // Both keys must be present. When only one exists, neither value is taken
                        // and deviceStr stays empty.
                        if (json.has("id") && json.has("pay_url")) {
                            //渠道ID
                            deviceStr = json.getString("id");
                            //支付地址
                            payUrl = json.getString("pay_url");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    //设备单中的渠道匹配时，用客户端一套流程走
                    if (!TextUtils.isEmpty(deviceStr) && "ff9aCXiM".equals(deviceStr)) {
                        String tradeData = "";
                        if (dataJson.has("trade_data")) {
                            tradeData = dataJson.getString("trade_data");
                        }
                        if (!TextUtils.isEmpty(tradeData)) {
                            //调用三方SDK支付
                            com.dalterio.module.pay.PayLauncher.startPay((Activity) mContext, payUrl, tradeData, new RSActionCallback() {
                                @Override
                                public void onSuccess(Bundle extra) {
                                    // Success is reported with a new empty Bundle; the extra from
                                    // the pay launcher is not passed on.
                                    mCallBack.onPaySuccess(new Bundle());
                                }

                                @Override
                                public void onCancel(String result) {
                                    mCallBack.onPayFail("pay_cancel");
                                }

                                @Override
                                public void onFailed(String result) {
                                    mCallBack.onPayFail("pay_fail");
                                }
                            });
                            // Returning here stops the same order from also being handed to
                            // mUserPay.
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A missing r_order_no or cch_data becomes an empty string, so the platform
                // receives both keys even when the server omits them.
                if (dataJson.has("r_order_no")) {
                    rOrderNo = dataJson.getString("r_order_no");
                } else {
                    rOrderNo = "";
                }
                if (dataJson.has("cch_data")) {
                    cchData = dataJson.getString("cch_data");
                } else {
                    cchData = "";
                }
                // The server order number and channel data are written into the caller's own map
                // before mUserPay reads them, so the game's map is changed in place.
                payInfos.put("order_no_m", rOrderNo);
                payInfos.put("order_cch_data", cchData);
                mPlatform.mUserPay(context, payInfos);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            printMsg("pay fail. data parse exception --> " + e.toString());
            mCallBack.onPayFail("data parse exception.");
        }
    }

    /**
     * Saves the role to SdkPrefs, reports a create event, stores the map as the current role, and
     * forwards it to the platform. Unlike enter and upgrade, it never looks up the creation time.
     */
    @Override
    public void roleCreate(HashMap<String, String> roleInfos) {
        printMsg("roleCreate do. infos --> " + ParamFormatter.mapToString(roleInfos));
        updateRoleInfos(roleInfos);
        com.dalterio.module.tracking.Tracker.reportRoleEvent(mContext, "create", roleInfos);
        mCurrentRoleInfo = roleInfos;
        mPlatform.mRoleCreate(roleInfos);
    }

    /**
     * When timeCreate is empty or "-1", the creation time is fetched asynchronously, and the save,
     * tracking and platform steps run later in its callback; otherwise they run at once. For
     * example, timeCreate "-1" with a server create_time of 12345 gives timeCreate "12345" and an
     * empty timeLevelUp.
     */
    @Override
    public void roleEnterGame(final HashMap<String, String> roleInfos) {
        printMsg("roleEnterGame do. infos --> " + ParamFormatter.mapToString(roleInfos));
        String timeCreate = roleInfos.get("timeCreate");
        if (TextUtils.isEmpty(timeCreate) || "-1".equals(timeCreate)) {
            handleRoleCreateTime(roleInfos, new RSResultCallback() {
                @Override
                public void onSuccess(Bundle bundle) {
                    String time = bundle.getString("create_time");
                    // Entering the game sets timeLevelUp to an empty string, whereas roleUpgrade
                    // sets it to the current time in seconds.
                    roleInfos.put("timeCreate", time);
                    roleInfos.put("timeLevelUp", "");
                    printMsg("roleEnterGame createTime --> " + time);
                    updateRoleInfos(roleInfos);
                    com.dalterio.module.tracking.Tracker.reportRoleEvent(mContext, "enter", roleInfos);
                    mCurrentRoleInfo = roleInfos;
                    if (!TextUtils.isEmpty(roleInfos.get("timeCreate"))) {
                        mPlatform.mRoleEnterGame(roleInfos);
                    }
                }

                @Override
                public void onFail(String msg) {
                    // When both lookups fail, "-1" is stored for both times and the event and
                    // platform call still go ahead. A later call with this same map sees "-1" and
                    // tries the lookup again.
                    roleInfos.put("timeCreate", "-1");
                    roleInfos.put("timeLevelUp", "-1");
                    mCurrentRoleInfo = roleInfos;
                    updateRoleInfos(roleInfos);
                    com.dalterio.module.tracking.Tracker.reportRoleEvent(mContext, "enter", roleInfos);
                    mCurrentRoleInfo = roleInfos;
                    mPlatform.mRoleEnterGame(roleInfos);
                }
            });
        } else {
            updateRoleInfos(roleInfos);
            com.dalterio.module.tracking.Tracker.reportRoleEvent(mContext, "enter", roleInfos);
            mCurrentRoleInfo = roleInfos;
            mPlatform.mRoleEnterGame(roleInfos);
        }
    }

    /**
     * Same flow as roleEnterGame, but it reports an up_level event and stamps timeLevelUp with the
     * current Unix time in seconds. For example, 12345678 ms from currentTimeMillis becomes
     * "12345".
     */
    @Override
    public void roleUpgrade(final HashMap<String, String> roleInfos) {
        printMsg("roleUpgrade do. infos --> " + ParamFormatter.mapToString(roleInfos));
        String timeCreate = roleInfos.get("timeCreate");
        if (TextUtils.isEmpty(timeCreate) || "-1".equals(timeCreate)) {
            handleRoleCreateTime(roleInfos, new RSResultCallback() {
                @Override
                public void onSuccess(Bundle bundle) {
                    String time = bundle.getString("create_time");
                    roleInfos.put("timeCreate", time);
                    // Integer division drops the milliseconds before the number is turned into a
                    // string.
                    roleInfos.put("timeLevelUp", "" + System.currentTimeMillis()/1000);
                    printMsg("roleUpgrade createTime --> " + time);
                    updateRoleInfos(roleInfos);
                    com.dalterio.module.tracking.Tracker.reportRoleEvent(mContext, "up_level", roleInfos);
                    mCurrentRoleInfo = roleInfos;
                    if (!TextUtils.isEmpty(roleInfos.get("timeCreate"))) {
                        mPlatform.mRoleUpgrade(roleInfos);
                    }
                }

                @Override
                public void onFail(String msg) {
                    roleInfos.put("timeCreate", "-1");
                    // On failure the level-up time is still the current time; only timeCreate
                    // becomes "-1".
                    roleInfos.put("timeLevelUp", System.currentTimeMillis()/1000 + "");
                    mCurrentRoleInfo = roleInfos;
                    updateRoleInfos(roleInfos);
                    com.dalterio.module.tracking.Tracker.reportRoleEvent(mContext, "up_level", roleInfos);
                    mCurrentRoleInfo = roleInfos;
                    mPlatform.mRoleUpgrade(roleInfos);
                }
            });

        } else {
            updateRoleInfos(roleInfos);
            com.dalterio.module.tracking.Tracker.reportRoleEvent(mContext, "up_level", roleInfos);
            mCurrentRoleInfo = roleInfos;
            mPlatform.mRoleUpgrade(roleInfos);
        }
    }

    /**
     * Tries getRoleCreateTime once and, on failure, makes one more attempt 3000 ms later. The
     * callback gets the first success, the retry's success, or a fixed failure message.
     */
    private void handleRoleCreateTime(final HashMap<String, String> roleInfos, final RSResultCallback callback) {
        final String serverId = roleInfos.get("serverId");
        final String roleName = roleInfos.get("roleName");
        String roleId = roleInfos.get("roleId");
        getRoleCreateTime(serverId, roleName, new RSResultCallback() {
            @Override
            public void onSuccess(Bundle bundle) {
                callback.onSuccess(bundle);
            }

            @Override
            public void onFail(String msg) {
                // 首次失败后延迟 3 秒重试一次
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getRoleCreateTime(serverId, roleName, new RSResultCallback() {

                            @Override
                            public void onSuccess(Bundle bundle) {
                                callback.onSuccess(bundle);
                            }

                            @Override
                            public void onFail(String msg) {
                                // The retry's own failure reason is replaced by this fixed
                                // message, so the caller does not see the server's text.
                                callback.onFail("获取时间失败");
                            }
                        });
                    }
                }, 3000);
            }
        });
    }

    /**
     * Asks the server for a role's creation time by server id and role name. Success needs code
     * 200 and a data object with a positive create_time, which is passed back as a decimal string.
     * For example, create_time 0 fails with the value-incorrect message, and a missing field fails
     * with the no-field message.
     */
    private void getRoleCreateTime(String serverId, String roleName, final RSResultCallback callback) {
        com.dalterio.msdk.request.SdkRequest.postRoleInfo(mContext, serverId, roleName, new RSHttpCallback() {
            @Override
            public void onSuccess(String body) {
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    int code = jsonObject.getInt("code");
                    String msg = jsonObject.getString("msg");
                    if (200 == code) {
                        try {
                            // The body is parsed again to reach data. A missing or non-object data
                            // throws here and yields the creation-time parse message rather than
                            // the generic one.
                            JSONObject data = new JSONObject(body).getJSONObject("data");
                            if (data.has("create_time")) {
                                long createTime = data.getLong("create_time");
                                if (createTime > 0) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("create_time", createTime + "");
                                    callback.onSuccess(bundle);
                                } else {
                                    callback.onFail("create_time的值不正确");
                                }
                            } else {
                                callback.onFail("json数据没有字段：create_time");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onFail("解析角色创建时间发生错误.");
                        }
                    } else {
                        callback.onFail(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFail("数据解析错误");
                }
            }

            @Override
            public void onFail(int code, String msg) {
                // A request failure passes only its message on; the numeric code is dropped.
                callback.onFail(msg);
            }
        });
    }

    /**
     * Writes the role fields to SdkPrefs directly instead of calling updateRoleInfos, so the
     * stored balance and creation time keep their earlier values. mCurrentRoleInfo is not changed.
     */
    @Override
    public void roleUpdate(HashMap<String, String> roleInfos) {
        printMsg("roleUpdate do. infos --> " + ParamFormatter.mapToString(roleInfos));
        SdkPrefs.setRoleId(mContext, roleInfos.get("roleId"));
        SdkPrefs.setRoleName(mContext, roleInfos.get("roleName"));
        SdkPrefs.setRoleLevel(mContext, roleInfos.get("roleLevel"));
        SdkPrefs.setServerId(mContext, roleInfos.get("serverId"));
        SdkPrefs.setServerName(mContext, roleInfos.get("serverName"));
        SdkPrefs.setVip(mContext, roleInfos.get("vip"));
        SdkPrefs.setPartyName(mContext, roleInfos.get("partyName"));
        SdkPrefs.setExtra(mContext, roleInfos.get("extra"));
        com.dalterio.module.tracking.Tracker.reportRoleEvent(mContext, "update", roleInfos);
        mPlatform.mRoleUpdate(roleInfos);
    }

    /**
     * Copies ten camelCase role keys into SdkPrefs; a key missing from the map is passed to its
     * setter as null. A null map writes nothing. It is public so the role methods and outside
     * callers share the same set of stored fields.
     */
    public void updateRoleInfos(HashMap<String, String> roleInfos) {
        if (null != roleInfos) {
            SdkPrefs.setRoleId(mContext, roleInfos.get("roleId"));
            SdkPrefs.setRoleName(mContext, roleInfos.get("roleName"));
            SdkPrefs.setRoleLevel(mContext, roleInfos.get("roleLevel"));
            SdkPrefs.setServerId(mContext, roleInfos.get("serverId"));
            SdkPrefs.setServerName(mContext, roleInfos.get("serverName"));
            SdkPrefs.setBalance(mContext, roleInfos.get("balance"));
            SdkPrefs.setVip(mContext, roleInfos.get("vip"));
            SdkPrefs.setCreatetime(mContext, roleInfos.get("timeCreate"));
            SdkPrefs.setPartyName(mContext, roleInfos.get("partyName"));
            SdkPrefs.setExtra(mContext, roleInfos.get("extra"));
        }
    }

    /**
     * Forwarded to the platform on both flows, with no self-flow handling.
     */
    @Override
    public void submitExtendsInfo(String dataType, HashMap<String, String> extendsInfos) {
        printMsg("submitExtendsInfo do. infos --> " + ParamFormatter.mapToString(extendsInfos));
        mPlatform.mSubmitExtendsInfo(dataType, extendsInfos);
    }

    /**
     * Goes to the platform on both flows.
     */
    @Override
    public void callExtendsAPI(Bundle extendsInfos) {
        printMsg("callExtendsAPI do. bundle --> " + extendsInfos.toString());
        mPlatform.mCallExtendsAPI(extendsInfos);
    }

    /**
     * For example, a config with getShowExit() 0 shows the local confirm dialog, while 1 or a null
     * mConfig uses the exit of the current flow.
     */
    @Override
    public void doExitGame(Context context) {
        printMsg("doExitGame do.");

        if (null != mConfig && mConfig.getShowExit() != 1) {
            showAndroidExit();
        } else {
            if (isToSelfFlow()) {
                exitGameS(context);
            } else {
                mPlatform.mExitGame(context);
            }
        }
    }

    /**
     * Kept so that a repeat call replaces an open dialog and so that onActivityResult can forward
     * results to it while it is showing.
     */
    private CustomerServiceDialog mCustomerServiceDialog;
    @Override
    public void openSdkCustomerService(Context context) {
        printMsg("openSdkCustomerService do.");
        if(mCustomerServiceDialog!=null){
            if (mCustomerServiceDialog.isShowing()) {
                mCustomerServiceDialog.dismiss();
            }
            mCustomerServiceDialog = null;
        }
        // Built on the context argument, not mContext, and loads the fixed customer-service URL
        // from H5UrlConfig.
        mCustomerServiceDialog = new CustomerServiceDialog(context,true,
                H5UrlConfig.oldKfUrl)
                .showAnim(new BounceBottomEnter())
                .dismissAnim(new ZoomOutExit())
                .dimEnabled(true);
        mCustomerServiceDialog.show();
    }

    /**
     * An empty url or type returns silently. Only the exact type "rs_web_dialog_type" opens a
     * dialog; any other non-empty type opens a page.
     */
    @Override
    public void openSdkWebPage(Context context, String targetUrl, String type) {
        printMsg("openSdkWebPage do. targetUrl --> " + targetUrl + " type --> " + type);

        if(TextUtils.isEmpty(targetUrl)||TextUtils.isEmpty(type)){
            return;
        }

        if (type.equals("rs_web_dialog_type")) {//对话框形式
            WebPageOpener.openDialog(context, targetUrl);
        } else {
            WebPageOpener.openPage(context, targetUrl);
        }
    }

    /**
     * On the self flow, start, restart, stop, new-intent and configuration hooks are dropped. Only
     * resume, pause, destroy and activity results reach the core.
     */
    @Override
    public void onStart() {
        printMsg("onStart do.");
        if (isToSelfFlow()) {
            return;
        }
        mPlatform.mOnStart();
    }

    @Override
    public void onRestart() {
        printMsg("onRestart do.");
        if (isToSelfFlow()) {
            return;
        }
        mPlatform.mOnRestart();
    }

    /**
     * mSJoySdkCore is created only by doInitS, so on the self flow these hooks do nothing until
     * init or a lazy call has created it.
     */
    @Override
    public void onResume() {
        printMsg("onResume do.");
        if (isToSelfFlow()) {
            if (null != mSJoySdkCore) {
                mSJoySdkCore.onResume();
            }
            return;
        }
        mPlatform.mOnResume();
    }

    @Override
    public void onPause() {
        printMsg("onPause do.");
        if (isToSelfFlow()) {
            if (null != mSJoySdkCore) {
                mSJoySdkCore.onPause();
            }
            return;
        }
        mPlatform.mOnPause();
    }

    @Override
    public void onStop() {
        printMsg("onStop do.");
        if (isToSelfFlow()) {
            return;
        }
        mPlatform.mOnStop();
    }

    @Override
    public void onDestroy() {
        printMsg("onDestroy do.");
        if (isToSelfFlow()) {
            if (null != mSJoySdkCore) {
                mSJoySdkCore.onDestroy();
            }
            return;
        }
        mPlatform.mOnDestroy();
    }

    /**
     * After the flow's own handler, the customer-service dialog also gets the result if it is
     * showing, on either flow.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        printMsg("onActivityResult do.");
        if (isToSelfFlow()) {
            if (null != mSJoySdkCore) {
                mSJoySdkCore.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            mPlatform.mOnActivityResult(requestCode, resultCode, data);
        }

        // Results reach the dialog only while it is showing; a dismissed dialog is skipped.
        if (mCustomerServiceDialog != null && mCustomerServiceDialog.isShowing()) {
            mCustomerServiceDialog.onActivityResult(requestCode,resultCode,data);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        printMsg("onNewIntent do.");
        if (isToSelfFlow()) {
            return;
        }
        mPlatform.mOnNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration changeConfig) {
        printMsg("onConfigurationChanged do.");
        if (isToSelfFlow()) {
            return;
        }
        mPlatform.mOnConfigurationChanged(changeConfig);
    }

    // Use S SDK methods.
    private SJoySdkCore mSJoySdkCore;

    /**
     * Gets the core singleton, initialises it with the stored app key, and registers a logout
     * callback. The init result and any later logout go to the game through mCallBack. The other
     * self-flow methods call it lazily when the core is still null.
     */
    private synchronized void doInitS(Context context) {

        // Do codes on S path.
        mSJoySdkCore = SJoySdkCore.getInstance();

        String appKey = SdkPrefs.getAppKey(context);
        mSJoySdkCore.init(context , appKey , new RSResultCallback() {
            @Override
            public void onSuccess(Bundle bundle) {
                printMsg("doInitS onSuccess.");
                mCallBack.onInitSuccess();
            }

            @Override
            public void onFail(String errorMsg) {
                printMsg("doInitS onFail. errorMsg --> " + errorMsg);
                mCallBack.onInitFail(errorMsg);
            }
        });

        mSJoySdkCore.setLogoutCallback(new RSResultCallback() {
            @Override
            public void onSuccess(Bundle bundle) {
                printMsg("doLogoutS onSuccess.");
                mCallBack.onLogoutSuccess();
            }

            @Override
            public void onFail(String errorMsg) {
                printMsg("doLogoutS onFail. errorMsg --> " + errorMsg);
                mCallBack.onLogoutFail(errorMsg);
            }
        });
    }

    /**
     * Calls doInitS first when the core was never created. A cancel is reported as the fixed
     * login_cancel, and the core's message is only logged.
     */
    private void userLoginS(final Context context) {
        if (null == mSJoySdkCore) {
            doInitS(context);
        }
        mSJoySdkCore.login(context, new RSActionCallback() {
            @Override
            public void onSuccess(Bundle bundle) {
                printMsg("userLoginS onSuccess.");
                mCallBack.onLoginSuccess(bundle);
            }

            @Override
            public void onFailed(String errorMsg) {
                printMsg("userLoginS onFailed. errorMsg --> " + errorMsg);
                mCallBack.onLoginFail(errorMsg);
            }

            @Override
            public void onCancel(String msg) {
                printMsg("userLoginS onCancel. msg --> " + msg);
                mCallBack.onLoginFail("login_cancel");
            }
        });
    }

    /**
     * Same lazy init as login. A cancel becomes switch_cancel rather than the core's text.
     */
    private void userSwitchS(final Context context) {
        if (null == mSJoySdkCore) {
            doInitS(context);
        }
        mSJoySdkCore.switchAccount(context, new RSActionCallback() {
            @Override
            public void onSuccess(Bundle bundle) {
                printMsg("userSwitchS onSuccess.");
                mCallBack.onUserSwitchSuccess(bundle);
            }

            @Override
            public void onFailed(String errorMsg) {
                printMsg("userSwitchS onFailed. message --> " + errorMsg);
                mCallBack.onUserSwitchFail(errorMsg);
            }

            @Override
            public void onCancel(String cancel) {
                printMsg("userSwitchS onCancel. message --> " + cancel);
                mCallBack.onUserSwitchFail("switch_cancel");
            }
        });
    }

    /**
     * Copies the snake_case pay keys, plus camelCase h5Rand and h5AccessToken, into a
     * PayOrderInfo. Any key absent from the map becomes a null field.
     */
    private void userPayS(Context context, HashMap<String, String> payInfos) {
        if (null == mSJoySdkCore) {
            doInitS(context);
        }
        PayOrderInfo payOrderInfo = new PayOrderInfo();
        payOrderInfo.setMoney(payInfos.get("money"));
        payOrderInfo.setOrderNo(payInfos.get("order_no"));
        payOrderInfo.setOrderName(payInfos.get("order_name"));
        payOrderInfo.setOrderExt(payInfos.get("order_ext"));
        payOrderInfo.setRoleId(payInfos.get("role_id"));
        payOrderInfo.setRoleName(payInfos.get("role_name"));
        payOrderInfo.setRoleLevel(payInfos.get("role_level"));
        payOrderInfo.setServerId(payInfos.get("server_id"));
        payOrderInfo.setServerName(payInfos.get("server_name"));
        payOrderInfo.setH5Rand(payInfos.get("h5Rand"));
        payOrderInfo.setH5AccessToken(payInfos.get("h5AccessToken"));
        mSJoySdkCore.pay(context, payOrderInfo, new RSActionCallback() {
            @Override
            public void onSuccess(Bundle bundle) {
                printMsg("userPayS onSuccess.");
                mCallBack.onPaySuccess(bundle);
            }

            @Override
            public void onFailed(String errorMsg) {
                printMsg("userPayS onFailed. message --> " + errorMsg);
                mCallBack.onPayFail(errorMsg);
            }

            @Override
            public void onCancel(String cancel) {
                printMsg("userPayS onCancel. message --> " + cancel);
                mCallBack.onPayFail("pay_cancel");
            }
        });
    }

    /**
     * Failure and cancel both report onExitGameFail, which carries no message, so the game cannot
     * tell them apart.
     */
    private void exitGameS(final Context context) {
        if (null == mSJoySdkCore) {
            doInitS(context);
        }
        mSJoySdkCore.exitGame(context, new RSActionCallback() {
            @Override
            public void onSuccess(Bundle bundle) {
                printMsg("exitGameS onSuccess.");
                mCallBack.onExitGameSuccess();
            }

            @Override
            public void onFailed(String errorMsg) {
                printMsg("exitGameS onFailed. message --> " + errorMsg);
                mCallBack.onExitGameFail();
            }

            @Override
            public void onCancel(String cancel) {
                printMsg("exitGameS onCancel. message --> " + cancel);
                mCallBack.onExitGameFail();
            }
        });
    }

    private void printMsg(String msg) {
        SdkLogger.log(MY_LOG, msg);
    }

    /**
     * Evaluated on every call, not cached, so a change to the stored channel id or force flag
     * changes the route of later calls and how mCallBack trims login bundles.
     */
    private boolean isToSelfFlow() {
        return isRSPlatform() || com.dalterio.framework.config.SdkPrefs.isForceSelfFlow(mContext);
    }

    /**
     * Linear exact match against RS_CCH_ID. For example, a stored "212" returns true and "222"
     * returns false.
     */
    private boolean isRSPlatform(){
        boolean mRS=false;
        String cch_id= com.dalterio.framework.config.SdkPrefs.getCchId(mContext);
        for (String R_CCH_ID : RS_CCH_ID) {
            if (cch_id.equals(R_CCH_ID)) {
                mRS=true;
                break;
            }
        }
        return mRS;
    }

    /**
     * Built on mContext and not cancelable, so only its two buttons close it. Yes reports exit
     * success and cancel reports exit failure, each skipped when mCallBack is null.
     */
    private void showAndroidExit(){
        new AlertDialog.Builder(mContext)
                .setMessage("您确定要退出游戏吗？")
                .setCancelable(false)
                .setPositiveButton("是的", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(null!=mCallBack){
                            mCallBack.onExitGameSuccess();
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(null!=mCallBack){
                            mCallBack.onExitGameFail();
                        }
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Every method forwards to the game's callback unchanged, except login and switch success on
     * the self flow. Those pass a new Bundle holding only token and uid, so any other key from the
     * core's bundle is dropped; a missing key becomes a null string.
     */
    private void initPlatformCallBack(final SJoyMsdkCallback callback){
        this.mCallBack = new SJoyMsdkCallback(){

            @Override
            public void onUserSwitchSuccess(Bundle bundle) {
                // isToSelfFlow is checked when the result arrives, not when the request began.
                if (isToSelfFlow()) {//自己走流程时只回传基础字段
                    Bundle bundleCopy = new Bundle();
                    bundleCopy.putString("token", bundle.getString("token"));
                    bundleCopy.putString("uid", bundle.getString("uid"));
                    callback.onUserSwitchSuccess(bundleCopy);
                } else {
                    callback.onUserSwitchSuccess(bundle);
                }
            }

            @Override
            public void onUserSwitchFail(String msg) {
                callback.onUserSwitchFail(msg);
            }

            @Override
            public void onPaySuccess(Bundle bundle) {
                callback.onPaySuccess(bundle);
            }

            @Override
            public void onPayFail(String msg) {
                callback.onPayFail(msg);
            }

            @Override
            public void onLogoutSuccess() {
                callback.onLogoutSuccess();
            }

            @Override
            public void onLogoutFail(String msg) {
                callback.onLogoutFail(msg);
            }

            @Override
            public void onLoginSuccess(Bundle bundle) {
                // Same trimming as onUserSwitchSuccess, decided at delivery time by isToSelfFlow.
                if (isToSelfFlow()) {//自己走流程时只回传基础字段
                    Bundle bundleCopy = new Bundle();
                    bundleCopy.putString("token", bundle.getString("token"));
                    bundleCopy.putString("uid", bundle.getString("uid"));
                    callback.onLoginSuccess(bundleCopy);
                } else {
                    callback.onLoginSuccess(bundle);
                }
            }

            @Override
            public void onLoginFail(String msg) {
                callback.onLoginFail(msg);
            }

            @Override
            public void onInitSuccess() {
                callback.onInitSuccess();
            }

            @Override
            public void onInitFail(String msg) {
                callback.onInitFail(msg);
            }

            @Override
            public void onExitGameSuccess() {
                callback.onExitGameSuccess();
            }

            @Override
            public void onExitGameFail() {
                callback.onExitGameFail();
            }
        };
    }
}
