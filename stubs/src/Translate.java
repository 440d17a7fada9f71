/** Plain stand-in for the translation API (v2 JSON shapes): detects the language from the script, marks the text. */
import java.nio.charset.StandardCharsets;
import java.util.*;

final class Translate {
    static final String[][] LANGS = {{"en", "English", "英语"}, {"zh-CN", "Chinese (Simplified)", "中文（简体）"},
            {"zh-TW", "Chinese (Traditional)", "中文（繁体）"}, {"ja", "Japanese", "日语"}, {"ko", "Korean", "韩语"},
            {"ru", "Russian", "俄语"}, {"ar", "Arabic", "阿拉伯语"}, {"th", "Thai", "泰语"}, {"hi", "Hindi", "印地语"},
            {"el", "Greek", "希腊语"}, {"fr", "French", "法语"}, {"de", "German", "德语"}, {"es", "Spanish", "西班牙语"}};

    static String detect(String q) {
        boolean kana = false, han = false;
        for (int i = 0; i < q.length(); ) {
            int c = q.codePointAt(i);
            i += Character.charCount(c);
            Character.UnicodeScript s = Character.UnicodeScript.of(c);
            switch (s) {
                case HIRAGANA: case KATAKANA: kana = true; break;
                case HAN: han = true; break;
                case HANGUL: return "ko";
                case CYRILLIC: return "ru";
                case ARABIC: return "ar";
                case THAI: return "th";
                case DEVANAGARI: return "hi";
                case GREEK: return "el";
                default:
            }
        }
        if (kana) return "ja";
        if (han) return "zh-CN";
        // Any Latin-script text is reported as en, so French or Spanish input comes back as
        // English, unlike a real detector.
        return q.matches("(?s).*\\p{IsLatin}.*") ? "en" : "und";
    }

    static Stub.Resp error(int status, String msg) {
        return new Stub.Resp(status, "application/json; charset=utf-8",
                Json.write(Json.map("error", Json.map("code", status, "message", msg))).getBytes(StandardCharsets.UTF_8));
    }

    static Stub.Resp handle(Stub.Req r) {
        if (r.g("key").isEmpty()) return error(403, "The request is missing a valid API key.");
        String path = r.path.replaceAll("/+$", "");
        if (path.endsWith("/languages")) {
            boolean zh = r.g("target").startsWith("zh");
            List<Object> l = new ArrayList<>();
            for (String[] x : LANGS) l.add(r.g("target").isEmpty() ? Json.map("language", x[0]) : Json.map("language", x[0], "name", zh ? x[2] : x[1]));
            return Stub.json(Json.map("data", Json.map("languages", l)));
        }
        String q = r.g("q");
        if (q.isEmpty()) return error(400, "Required Text");
        String lang = detect(q);
        if (path.endsWith("/detect")) {
            return Stub.json(Json.map("data", Json.map("detections", List.of(List.of(Json.map("language", lang,
                    "isReliable", !lang.equals("und"), "confidence", lang.equals("und") ? 0.1 : 1.0))))));
        }
        String target = r.g("target");
        if (target.isEmpty()) return error(400, "Required Target language");
        // Nothing is translated: q "hola" with target fr gives "[fr] hola".
        Map<String, Object> t = Json.map("translatedText", "[" + target + "] " + q);
        if (r.g("source").isEmpty()) t.put("detectedSourceLanguage", lang);
        return Stub.json(Json.map("data", Json.map("translations", List.of(t))));
    }
}
