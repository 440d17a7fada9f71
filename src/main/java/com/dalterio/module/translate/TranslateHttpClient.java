/*
 * Sends translation requests through OpenHttpUtils, turns the JSON replies into TranslateModels
 * objects with Gson, and reports each outcome to a TranslateCallback. Each of the three methods
 * logs the request with the key masked, logs the raw reply, and then pulls out one result: the
 * first translation, the first candidate for the first detected text, or the whole language list.
 * Parse problems, including missing fields or empty lists, are caught and reported through the
 * matching failure callback with a "数据解析异常" prefix. Transport failures get a prefix specific to
 * each method. These methods are package-private, so requests go through TranslateClient.
 */
package com.dalterio.module.translate;

import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.dalterio.open.main.OpenHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class TranslateHttpClient {
    
    private static TranslateHttpClient instance;
    private TranslateHttpClient(){}
    
    public static TranslateHttpClient getInstance(){
        if(instance==null){
            synchronized (TranslateHttpClient.class){
                if(instance==null){
                    instance = new TranslateHttpClient();
                }
            }
        }
        return instance;
    }

    // 日志中隐藏 API key
    private static String paramsForLog(HashMap<String,String> params){
        // Works on a copy so the masking never changes the map that is actually sent; for example
        // {q=hi, key=abc} is logged as {q=hi, key=***}.
        HashMap<String,String> copy = new HashMap<>(params);
        if(copy.containsKey("key")){
            copy.put("key","***");
        }
        return copy.toString();
    }


    /**
     * POSTs the translate parameters and delivers the first translation or a failure string. A
     * null callback still lets the request run, but the result is dropped.
     */
    void postTranslate(final String url , HashMap<String,String> params,final TranslateCallback callback){

        Logger.e(">>>>>>>>>>[POST]{Request}: > "+url+"\n"+paramsForLog(params));

        OpenHttpUtils.getInstance().post(url, params, new OpenHttpUtils.OpenCallBack(){

            @Override
            public void onSuccess(String result) {
                Logger.e("<<<<<<<<<<[POST]{Success}: >>>>>>>>>> "+url+"\n"+result);
                try {
                    // A reply with no data object or an empty translations list throws here and
                    // ends in onTranslateFail. Only index 0 is read, which matches the single q
                    // that TranslateClient sends.
                    TranslateModels.TranslateResponse.TranslateData.Translation t = new Gson().fromJson(result, TranslateModels.TranslateResponse.class)
                            .getData().getTranslations().get(0);
                    if(callback!=null){
                        callback.onTranslateSuccess(t);
                    }
                }catch (Exception e){
                    if(callback!=null){
                        callback.onTranslateFail("数据解析异常:"+e.toString());
                    }
                }


            }

            @Override
            public void onFail(int errorType, String error) {
                Logger.e("<<<<<<<<<<[POST]{Fail}: >>>>>>>>>> "+url+"\n"+error);
                if(callback!=null){
                    // Network or server errors are prefixed with "翻译失败:" so they can be told apart
                    // from parse errors.
                    callback.onTranslateFail("翻译失败:"+error);
                }
            }
        });
    }

    /**
     * POSTs the detect parameters and reports a single Detection.
     */
    void postDetect(final String url , HashMap<String,String> params,final TranslateCallback callback){

        Logger.e(">>>>>>>>>>[POST]{Request}: > "+url+"\n"+paramsForLog(params));

        OpenHttpUtils.getInstance().post(url, params, new OpenHttpUtils.OpenCallBack(){

            @Override
            public void onSuccess(String result) {
                Logger.e("<<<<<<<<<<[POST]{Success}: >>>>>>>>>> "+url+"\n"+result);
                try {
                    // detections holds one list per input text, and each list holds candidate
                    // languages; .get(0).get(0) takes the first candidate of the first text.
                    TranslateModels.DetectResponse.DetectData.Detection dec = new Gson().fromJson(result,TranslateModels.DetectResponse.class)
                            .getData().getDetections().get(0).get(0);
                    if(callback!=null){
                        callback.onDetectSuccess(dec);
                    }
                }catch (Exception e){
                    if(callback!=null){
                        callback.onDetectFail("数据解析异常:"+e.toString());
                    }
                }


            }

            @Override
            public void onFail(int errorType, String error) {
                Logger.e("<<<<<<<<<<[POST]{Fail}: >>>>>>>>>> "+url+"\n"+error);
                if(callback!=null){
                    callback.onDetectFail("检测失败:"+error);
                }
            }
        });
    }

    /**
     * Sends a GET request, not a POST. It delivers the whole language list, which can be null if
     * the reply has a data object but no languages field.
     */
    void getLanguages(final String url , HashMap<String,String> params,final TranslateCallback callback){

        Logger.e(">>>>>>>>>>[POST]{Request}: > "+url+"\n"+paramsForLog(params));

        OpenHttpUtils.getInstance().get(url, params, new OpenHttpUtils.OpenCallBack(){

            @Override
            public void onSuccess(String result) {
                Logger.e("<<<<<<<<<<[POST]{Success}: >>>>>>>>>> "+url+"\n"+result);
                try {
                    ArrayList<TranslateModels.LanguagesResponse.LanguagesData.Language> language
                            = new Gson().fromJson(result,TranslateModels.LanguagesResponse.class)
                            .getData().getLanguages();
                    if(callback!=null){
                        callback.onLanguagesSuccess(language);
                    }
                }catch (Exception e){
                    if(callback!=null){
                        callback.onLanguagesFail("数据解析异常:"+e.toString());
                    }
                }


            }

            @Override
            public void onFail(int errorType, String error) {
                Logger.e("<<<<<<<<<<[POST]{Fail}: >>>>>>>>>> "+url+"\n"+error);
                if(callback!=null){
                    callback.onLanguagesFail("查看失败:"+error);
                }
            }
        });
    }

}
