package com.dalterio.msdk.platform.api;

import android.content.Context;

import com.dalterio.framework.callback.RSHttpCallback;
import com.dalterio.framework.http.HttpRequest;
import com.dalterio.framework.util.CryptoUtils;
import com.dalterio.msdk.model.constant.MsdkConstant;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 渠道工具类
 */
public class PlatformUtils {

    //将HashMap<String,String>转为jsonStr
    public static String mapToJson(HashMap<String,String> map){
        // Null or empty input yields "" rather than "{}". For example, {"uid":"7"} becomes
        // {"uid":"7"}.
        String jsonStr = "";
        if(map!=null&&!map.isEmpty()){
            Iterator<String> iterator = map.keySet().iterator();
            JSONObject json = new JSONObject();
            while (iterator.hasNext()){
                try {
                    String key = iterator.next();
                    // With org.json, a null value removes the key instead of storing it.
                    json.put(key,map.get(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            jsonStr = json.toString();
        }
        return jsonStr;
    }

    /**
     * 本地加密
     * @param orderId 数据
     * @param key 密钥
     * @return 加密后数据
     */
    public static String encodeLocalZip(String orderId, String key){
        // There are two local overloads: this one takes an explicit key, while the Context one
        // leaves key choice to CryptoUtils.
        return CryptoUtils.encodeLocal(orderId, key);
    }

    /**
     * 本地解密
     * @param orderId 数据
     * @param key 密钥
     * @return 解密后数据
     */
    public static String decodeLocalZip(String orderId, String key){
        return CryptoUtils.decodeLocal(orderId, key);
    }

    /**
     * 本地加密
     * @param context 上下文
     * @param orderId 数据
     * @return 加密后数据
     */
    public static String encodeLocalZip(Context context, String orderId){
        return CryptoUtils.encodeLocal(context, orderId);
    }

    /**
     * 本地解密
     * @param context 上下文
     * @param orderId 数据
     * @return 解密后数据
     */
    public static String decodeLocalZip(Context context, String orderId){
        return CryptoUtils.decodeLocal(context, orderId);
    }

    /**
     * 服务端加密
     * @param orderId 数据
     * @param key 密钥
     * @return 加密后数据
     */
    public static String encodeServerZip(String orderId, String key){
        return CryptoUtils.encodeServer(orderId, key);
    }

    /**
     * 服务端解密
     * @param orderId 数据
     * @param key 密钥
     * @return 解密后数据
     */
    public static String decodeServerZip(String orderId, String key){
        return CryptoUtils.decodeServer(orderId, key);
    }

    /**
     * 服务端加密
     * @param context 上下文
     * @param orderId 数据
     * @return 加密后数据
     */
    public static String encodeServerZip(Context context, String orderId){
        return CryptoUtils.encodeServer(context, orderId);
    }

    /**
     * 服务端解密
     * @param context 上下文
     * @param orderId 数据
     * @return 解密后数据
     */
    public static String decodeServerZip(Context context, String orderId){
        return CryptoUtils.decodeServer(context,orderId);
    }

    /**
     * 以接口host为密钥进行服务端加密
     * @param temp 数据
     * @return 加密后数据
     */
    public static String zipParam(String temp) {
        // The key is the fixed SDK_HOST string, so the same input always encodes to the same
        // output on every install.
        return CryptoUtils.encodeServer(temp, MsdkConstant.SDK_HOST);
    }

    //读取assets目录的方法
    public static String getFromAssets(Context context, String fileName) {
        // "" is returned both on read failure and for an empty file, so callers cannot tell these
        // apart.
        String Result = "";
        try {
            InputStreamReader inputReader = new InputStreamReader(context.getResources().getAssets().open(fileName));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            while ((line = bufReader.readLine()) != null)
                Result += line;
            bufReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Result;
    }

    //根据资源的名称，返回对应的asset目录的键值对，读取失败返回null
    public static Properties readProperties(Context context, String name) {
        Properties properties = null;
        try {
            InputStream inputStream = context.getResources().getAssets().open(name);
            properties = new Properties();
            properties.load(inputStream);
            inputStream.close();
        } catch (IOException e) {
            // Returns null rather than an empty Properties on failure, so callers must check for
            // null.
            properties = null;
        }
        return properties;
    }

    //HTTP POST 请求
    public static void CHttpPost(Context context, String url, HashMap<String,String> params, RSHttpCallback httpCallback){
        // The map is handed to HttpRequest unencoded, unlike SdkRequest, which runs ParamsBuilder.encode
        // first.
        HttpRequest.post(url, params, httpCallback);
    }

    //HTTP GET 请求
    public static void CHttpGet(Context context, String url, HashMap<String,String> params, RSHttpCallback httpCallback){
        HttpRequest.get(url, params, httpCallback);
    }




}
