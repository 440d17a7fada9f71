/*
 * Persists the device's account history in preferences as encrypted JSON arrays, one for regular
 * accounts and one for visitor accounts. Every change reads the whole list through readList, edits
 * it in memory and writes it back through writeList. As a result the stored order is most recent
 * first, and duplicates are dropped on each store. Each password is encrypted with a per-app key
 * inside a list that is encrypted again as a whole. getAccountList marks which regular entry is
 * the last-logged-in account saved by AccountStore.
 */
package com.dalterio.module.account.data;

import android.content.Context;
import android.text.TextUtils;

import com.dalterio.framework.config.SdkPrefs;
import com.dalterio.framework.util.DeviceDataUtil;
import com.dalterio.module.account.AccountStore;
import com.dalterio.module.account.bean.AccountInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 本机登录过的帐号列表（正式帐号与游客帐号分开保存，最近登录的在最前）
 */
public class AccountHistory {
    /**
     * Key for the outer encryption of the whole serialized list.
     */
    private static final String DATA_KEY = ".com.dalterio.sdk";

    // 帐号密码的本地加密密钥
    public static String getCipherKey(Context ctx) {
        // The package name, so each app using this code encrypts passwords with a different key.
        return ctx.getPackageName();
    }

    public static ArrayList<AccountInfo> getAccountList(Context ctx) {
        // Reads only the regular-account list; visitor entries are not returned here.
        ArrayList<AccountInfo> list = readList(ctx, SdkPrefs.getRsdkSdkAccountData(ctx));
        AccountInfo current = AccountStore.loadSavedAccount(ctx);
        if (current != null) {
            // Entries are marked by uName match; with no saved account every flag keeps its
            // default false.
            for (AccountInfo info : list) {
                info.setCurrentAccount(TextUtils.equals(info.getUName(), current.getUName()));
            }
        }
        return list;
    }

    public static void storeAccount(Context ctx, AccountInfo info) {
        ArrayList<AccountInfo> list = readList(ctx, SdkPrefs.getRsdkSdkAccountData(ctx));
        // Removing before inserting at index 0 drops duplicates and moves the entry to the front,
        // e.g. stored [A, B] plus B gives [B, A].
        remove(list, info);
        list.add(0, info);
        SdkPrefs.setRsdkSdkAccountData(ctx, writeList(ctx, list));
    }

    public static void storeVisitorAccount(Context ctx, AccountInfo info) {
        ArrayList<AccountInfo> list = readList(ctx, SdkPrefs.getRsdkSdkVisitorData(ctx));
        remove(list, info);
        list.add(0, info);
        SdkPrefs.setRsdkSdkVisitorData(ctx, writeList(ctx, list));
    }

    public static void removeAccount(Context ctx, AccountInfo info) {
        ArrayList<AccountInfo> list = readList(ctx, SdkPrefs.getRsdkSdkAccountData(ctx));
        remove(list, info);
        SdkPrefs.setRsdkSdkAccountData(ctx, writeList(ctx, list));
    }

    // 删除最后登录的帐号，下次登录不再自动登录
    public static void removeCurrentAccount(Context ctx) {
        // Only the regular list is touched, and the saved account is cleared even when none was
        // found.
        AccountInfo current = AccountStore.loadSavedAccount(ctx);
        if (current != null) {
            removeAccount(ctx, current);
        }
        AccountStore.clearSavedAccount(ctx);
    }

    public static void clearAccounts(Context ctx) {
        // An empty string reads back as an empty list in readList.
        SdkPrefs.setRsdkSdkAccountData(ctx, "");
        SdkPrefs.setRsdkSdkVisitorData(ctx, "");
    }

    private static void remove(ArrayList<AccountInfo> list, AccountInfo info) {
        // Walking backwards keeps the indices valid as entries are removed.
        for (int i = list.size() - 1; i >= 0; i--) {
            String uName = list.get(i).getUName();
            // A stored uName matching either the given uName or the given vName is removed;
            // TextUtils.equals treats two nulls as equal.
            if (TextUtils.equals(uName, info.getUName()) || TextUtils.equals(uName, info.getVName())) {
                list.remove(i);
            }
        }
    }

    private static ArrayList<AccountInfo> readList(Context ctx, String data) {
        ArrayList<AccountInfo> list = new ArrayList<>();
        // Empty or missing data means there are no saved accounts.
        if (TextUtils.isEmpty(data)) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(DeviceDataUtil.decryptText(data, DATA_KEY));
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                AccountInfo info = new AccountInfo();
                info.setUName(json.getString("uName"));
                info.setVName(json.getString("vName"));
                info.setPwd(DeviceDataUtil.decryptText(json.getString("pwd"), getCipherKey(ctx)));
                info.setVisitor(json.getBoolean("isVisitor"));
                list.add(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    private static String writeList(Context ctx, ArrayList<AccountInfo> list) {
        JSONArray array = new JSONArray();
        try {
            for (AccountInfo info : list) {
                JSONObject json = new JSONObject();
                json.put("uName", info.getUName());
                json.put("vName", info.getVName());
                // The password is encrypted on its own before the whole array is encrypted again
                // with DATA_KEY.
                json.put("pwd", DeviceDataUtil.encryptText(info.getPwd(), getCipherKey(ctx)));
                json.put("isVisitor", info.isVisitor());
                array.put(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // On a JSON error the array holds the records added before the failure, and that partial
        // array is still written.
        return DeviceDataUtil.encryptText(array.toString(), DATA_KEY);
    }
}
