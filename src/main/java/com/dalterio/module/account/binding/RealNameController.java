/*
 * Drives the real-name verification screen. submitRealName sends the name and ID number through
 * AccountApi, and loadRealNameInfo fetches the stored details and hands them to the ChangeView in
 * a PayOrder object. Each outcome ends in one view call: showHint on an accepted submit, showOrder
 * with parsed data, or showError otherwise. The lifecycle hooks are empty, and the controller
 * holds only the activity and view it was built with.
 */
package com.dalterio.module.account.binding;

import android.app.Activity;

import com.dalterio.framework.net.ApiResponse;
import com.dalterio.framework.net.ResultCallback;
import com.dalterio.module.contract.ChangeContract;
import com.dalterio.module.floating.api.AccountApi;
import com.dalterio.module.model.PayOrder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证业务类
 */

public class RealNameController implements ChangeContract.ChangeCallback {

    private Activity activity;
    private ChangeContract.ChangeView listener;

    public RealNameController(Activity activity, ChangeContract.ChangeView listener){
        this.activity =activity;
        this.listener = listener;
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestroy() {

    }

    /**
     * Submits name and idCard. The server message is shown as a hint when the code is 200, and
     * as the title when the server rejects it or the request fails.
     */
    @Override
    public void submitRealName(String name, String idCard) {
        AccountApi.submitRealName(activity, name, idCard, new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                if (response.code == 200) {
                    listener.showHint(response.message);
                } else {
                    listener.showError(response.message);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                listener.showError(errorMsg);
            }
        });
    }

    @Override
    public void loadRealNameInfo() {

        AccountApi.getRealNameInfo(activity, new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                // No response code is checked, so any reply's data is parsed. Each of real_name,
                // id_number and age is copied only when present, and missing ones stay unset on
                // the PayOrder.
                try {
                    PayOrder payOrder = new PayOrder();
                    JSONObject jsonObject = new JSONObject(response.data);
                    if(jsonObject.has("real_name")){
                        payOrder.realName = jsonObject.getString("real_name");
                    }
                    if(jsonObject.has("id_number")){
                        payOrder.idNumber = jsonObject.getString("id_number");
                    }
                    if(jsonObject.has("age")){
                        payOrder.age = jsonObject.getString("age");
                    }
                    listener.showOrder(payOrder);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Parse errors and request failures both call showError with null, so no
                    // server text is passed for either.
                    listener.showError(null);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                listener.showError(null);
            }
        });
    }
}
