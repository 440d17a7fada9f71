/*
 * Holds the Cloud Translation v2 endpoints for translate, detect and languages; package-private,
 * so only this package uses them.
 */
package com.dalterio.module.translate;

class TranslateUrls {
    
    static final String TRANSLATE_URL = "https://translation.googleapis.com/language/translate/v2";
    
    static final String DETECT_URL = "https://translation.googleapis.com/language/translate/v2/detect";
    
    static final String LANGUAGES_URL = "https://translation.googleapis.com/language/translate/v2/languages";
    
}
