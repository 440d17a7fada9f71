/*
 * Builds encrypted request bodies for login, account check and binding, and keeps the last
 * logged-in account in SDK preferences. Each body builder puts its fields into a JSON object and
 * encrypts the JSON text with the app key from SdkPrefs. The saved account is encrypted in two
 * layers. First the password field is encrypted with AccountHistory's cipher key, then the whole
 * JSON is encrypted with a fixed string key. loadSavedAccount and updateSavedAccount undo both
 * layers, so the JSON key names written by saveAccount must stay in step with both readers.
 */
package com.dalterio.module.account;

import android.content.Context;
import android.text.TextUtils;

import com.dalterio.framework.config.SdkPrefs;
import com.dalterio.framework.util.DeviceDataUtil;
import com.dalterio.module.account.bean.AccountInfo;
import com.dalterio.module.account.data.AccountHistory;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountStore {

    /**
     * "vname" carries the visible name and "pwd" the password as given. A JSONException from put
     * goes to the caller.
     */
    public static String buildLoginBody(Context ctx, String vname, String pwd) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("vname", vname);
        json.put("pwd", pwd);
        return DeviceDataUtil.encryptData(json.toString(), SdkPrefs.getAppKey(ctx));
    }

    public static String buildAccountCheckBody(Context ctx, String uname) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("vname", uname);
        return DeviceDataUtil.encryptData(json.toString(), SdkPrefs.getAppKey(ctx));
    }

    /**
     * Uses "uname" as the name key, where the other two builders use "vname".
     */
    public static String buildBindBody(Context ctx, String uname, String bindVal) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("uname", uname);
        json.put("bind_val", bindVal);
        return DeviceDataUtil.encryptData(json.toString(), SdkPrefs.getAppKey(ctx));
    }

    /**
     * Returns null when nothing is stored (the preference is empty or missing). It also returns
     * null when the decrypted text is not JSON or lacks one of the four keys, because the
     * JSONException is only printed.
     */
    public static AccountInfo loadSavedAccount(Context ctx) {
        AccountInfo account = null;
        String data = SdkPrefs.getRsdkSdkLastLoginAccount(ctx);
        if (!TextUtils.isEmpty(data)) {
            String decrypted = DeviceDataUtil.decryptText(data, ".com.dalterio.sdk");
            try {
                JSONObject json = new JSONObject(decrypted);
                AccountInfo parsed = new AccountInfo();
                parsed.setUName(json.getString("uName"));
                parsed.setVName(json.getString("vName"));
                // Inner layer: the password was encrypted on its own with the history cipher key
                // before the outer layer was applied.
                String password = DeviceDataUtil.decryptText(json.getString("pwd"),
                        AccountHistory.getCipherKey(ctx));
                parsed.setPwd(password);
                parsed.setVisitor(json.getBoolean("isVisitor"));
                account = parsed;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return account;
    }

    /**
     * A null account is ignored. If a JSONException occurs, the stored account stays as it was,
     * because the preference is written only after the JSON is complete.
     */
    public static void saveAccount(Context ctx, AccountInfo info) {
        if (info == null) return;
        try {
            JSONObject json = new JSONObject();
            json.put("uName", info.getUName());
            json.put("vName", info.getVName());
            String encryptedPwd = DeviceDataUtil.encryptText(info.getPwd(),
                    AccountHistory.getCipherKey(ctx));
            json.put("pwd", encryptedPwd);
            json.put("isVisitor", info.isVisitor());
            // The outer layer uses the same fixed key that both readers pass to decryptText.
            SdkPrefs.setRsdkSdkLastLoginAccount(ctx,
                    DeviceDataUtil.encryptText(json.toString(), ".com.dalterio.sdk"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writing an empty string makes loadSavedAccount return null, since it checks
     * TextUtils.isEmpty before decrypting.
     */
    public static void clearSavedAccount(Context ctx) {
        SdkPrefs.setRsdkSdkLastLoginAccount(ctx, "");
    }

    /**
     * Overwrites the stored account only when one exists and its uName equals the new account's
     * uName or its vName. For example, a stored uName "a1" is replaced by info whose vName is
     * "a1". When nothing is stored, nothing is written.
     */
    public static void updateSavedAccount(Context ctx, AccountInfo info) {
        String data = SdkPrefs.getRsdkSdkLastLoginAccount(ctx);
        if (!TextUtils.isEmpty(data)) {
            String decrypted = DeviceDataUtil.decryptText(data, ".com.dalterio.sdk");
            try {
                JSONObject json = new JSONObject(decrypted);
                AccountInfo existing = new AccountInfo();
                existing.setUName(json.getString("uName"));
                existing.setVName(json.getString("vName"));
                existing.setPwd(DeviceDataUtil.decryptText(json.getString("pwd"),
                        AccountHistory.getCipherKey(ctx)));
                existing.setVisitor(json.getBoolean("isVisitor"));
                if (existing.getUName().equals(info.getUName()) || existing.getUName().equals(info.getVName())) {
                    saveAccount(ctx, info);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
