/*
 * Receives the results of the three translation requests, one success and failure pair per
 * request. TranslateHttpClient adds a Chinese label to the front of each failure string.
 */
package com.dalterio.module.translate;

import java.util.ArrayList;

public interface TranslateCallback {

    void onTranslateSuccess(TranslateModels.TranslateResponse.TranslateData.Translation t);

    void onTranslateFail(String error);

    void onDetectSuccess(TranslateModels.DetectResponse.DetectData.Detection t);

    void onDetectFail(String error);
    
    void onLanguagesSuccess(ArrayList<TranslateModels.LanguagesResponse.LanguagesData.Language> t);

    void onLanguagesFail(String error);
}
