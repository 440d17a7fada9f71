/*
 * Singleton entry point for text translation, language detection and the supported-language list.
 * Each call builds a parameter map in Cloud Translation v2 form, adds the API key, and passes it
 * to TranslateHttpClient with the endpoint from TranslateUrls and the caller's callback. Results
 * come back only through that callback. The enabled flag is stored and returned here without
 * affecting requests.
 */
package com.dalterio.module.translate;

import java.util.HashMap;

public class TranslateClient {

    private static TranslateClient instance;
    private boolean enabled;
    /**
     * Sent as the "key" parameter on every request; TranslateHttpClient replaces its value with
     * *** before writing the parameters to the log.
     */
    private final String apiKey = "YOUR_GOOGLE_TRANSLATE_API_KEY";

    private TranslateClient(){

    }

    /**
     * Creates the single instance lazily, and the lock is taken only while the instance is still
     * null.
     */
    public static TranslateClient getInstance(){
        if(instance==null){
            synchronized (TranslateClient.class){
                if(instance==null){
                    instance = new TranslateClient();
                }
            }
        }
        return instance;
    }

    /**
     * @return 是否开启翻译功能
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * @param enabled  是否开启翻译
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * @param text 待翻译文本
     * @param source_language 源语言
     * @param target_language 目标语言
     * @param callback 回调
     * 文本翻译
     */
    public void translate(String text,String source_language,String target_language,TranslateCallback callback){
        HashMap<String,String> params = new HashMap<>();
        params.put("q",text);
        params.put("source",source_language);
        params.put("target",target_language);
        // A format of "text" tells the service to treat q as plain text rather than HTML.
        params.put("format","text");
        params.put("key",apiKey);
        TranslateHttpClient.getInstance().postTranslate(TranslateUrls.TRANSLATE_URL,params,callback);
    }

    /**
     * @param text 待检测文本
     * @param callback 回调
     * 文本语言检测
     */
    public void detect(String text,TranslateCallback callback){
        HashMap<String,String> params = new HashMap<>();
        params.put("q",text);
        params.put("key",apiKey);
        // Only the text and the key are sent, with no source or target language, because the
        // service works out the language itself.
        TranslateHttpClient.getInstance().postDetect(TranslateUrls.DETECT_URL,params,callback);
    }

    /**
     * @param source_language 输入语言
     * @param target_language 输出对应的语言编码
     * @param callback 回调
     * 查看当前支持的语言
     */
    public void getLanguages(String source_language,String target_language,TranslateCallback callback){
        HashMap<String,String> params = new HashMap<>();
        // In the v2 languages call, target sets the language used for the returned display names.
        params.put("source",source_language);
        params.put("target",target_language);
        params.put("key",apiKey);
        TranslateHttpClient.getInstance().getLanguages(TranslateUrls.LANGUAGES_URL,params,callback);
    }

}
