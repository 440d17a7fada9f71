/*
 * Gson-mapped shapes for the three Cloud Translation v2 replies, each wrapping its payload in a
 * "data" object just as the JSON does. Gson matches the field names against the JSON keys, so
 * renaming a field breaks parsing unless @SerializedName keeps the key, as for isReliable. Keys
 * missing from a reply leave fields null, false or 0; TranslateHttpClient turns null containers
 * into parse failures or passes them on. Each toString prints the values of the fields.
 */
package com.dalterio.module.translate;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TranslateModels {

    /**
     * Maps a reply shaped like
     * {"data":{"translations":[{"translatedText":…,"detectedSourceLanguage":…}]}}.
     */
    public static class TranslateResponse{

        private TranslateData data;

        public TranslateData getData() {
            return data;
        }

        public void setData(TranslateData data) {
            this.data = data;
        }

        public static class TranslateData{

            /**
             * Holds one entry per q value sent; TranslateHttpClient reads only the first.
             */
            private ArrayList<Translation> translations;

            public ArrayList<Translation> getTranslations() {
                return translations;
            }

            public void setTranslations(ArrayList<Translation> translations) {
                this.translations = translations;
            }

            public static class Translation{
                private String translatedText;//翻译后的文本。
                private String detectedSourceLanguage;//检测到的源语言。

                public String getTranslatedText() {
                    return translatedText;
                }

                public void setTranslatedText(String translatedText) {
                    this.translatedText = translatedText;
                }

                public String getDetectedSourceLanguage() {
                    return detectedSourceLanguage;
                }

                public void setDetectedSourceLanguage(String detectedSourceLanguage) {
                    this.detectedSourceLanguage = detectedSourceLanguage;
                }

                @Override
                public String toString() {
                    return "Translations{" +
                            "translateText='" + translatedText + '\'' +
                            ", detectedSourceLanguage='" + detectedSourceLanguage + '\'' +
                            '}';
                }
            }
        }
    }

    /**
     * Maps a reply shaped like
     * {"data":{"detections":[[{"language":…,"isReliable":…,"confidence":…}]]}}, which nests two
     * lists.
     */
    public static class DetectResponse{

        private DetectData data;

        public DetectData getData() {
            return data;
        }

        public void setData(DetectData data) {
            this.data = data;
        }

        public static class DetectData{

            /**
             detections列表中的每个元素对应一组文本的语言检测结果列表。
             */
            private List<List<Detection>> detections;

            public List<List<Detection>> getDetections() {
                return detections;
            }

            public void setDetections(List<List<Detection>> detections) {
                this.detections = detections;
            }

            public static class Detection{

                private String language;                   //检测到的文本的语言代码。
                /**
                 * The JSON key is isReliable, while the field is called reliable, so Gson needs
                 * this annotation, and the getter stays isReliable().
                 */
                @SerializedName("isReliable")
                private boolean reliable;                  //表示检测结果是否可靠。
                /**
                 * When the reply has no confidence key, this stays at 0.0, which cannot be told
                 * apart from a real zero.
                 */
                private double confidence;                 //语言检测的置信度值。

                public String getLanguage() {
                    return language;
                }

                public void setLanguage(String language) {
                    this.language = language;
                }

                public boolean isReliable() {
                    return reliable;
                }

                public void setReliable(boolean reliable) {
                    this.reliable = reliable;
                }

                public double getConfidence() {
                    return confidence;
                }

                public void setConfidence(double confidence) {
                    this.confidence = confidence;
                }

                @Override
                public String toString() {
                    return "Detection{" +
                            "language='" + language + '\'' +
                            ", isReliable=" + reliable +
                            ", confidence=" + confidence +
                            '}';
                }
            }
        }
    }

    /**
     * Maps a reply shaped like {"data":{"languages":[{"language":…,"name":…}]}}.
     */
    public static class LanguagesResponse{

        private LanguagesData data;

        public LanguagesData getData() {
            return data;
        }

        public void setData(LanguagesData data) {
            this.data = data;
        }



        public static class LanguagesData{

            private ArrayList<Language> languages;

            public ArrayList<Language> getLanguages() {
                return languages;
            }

            public void setLanguages(ArrayList<Language> languages) {
                this.languages = languages;
            }

            public static class Language{

                /**
                 * Holds the language code, while name holds the display name; name stays null if
                 * the reply leaves it out.
                 */
                private String language;
                private String name;

                public String getLanguage() {
                    return language;
                }

                public void setLanguage(String language) {
                    this.language = language;
                }

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                @Override
                public String toString() {
                    return "Language{" +
                            "language='" + language + '\'' +
                            ", name='" + name + '\'' +
                            '}';
                }
            }

        }

    }

}
