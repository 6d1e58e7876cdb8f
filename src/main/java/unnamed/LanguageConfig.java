/*
 * Fills a static table of four language codes, each mapped to a display name and a channel string,
 * then reads the saved default language preference to choose the app title and the JSON database
 * path. Callers read the static fields only after setupLanguage returns, since it sets all of
 * them.
 */
package unnamed;

import app.musicplayer.SongApp;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class LanguageConfig {

    public static LinkedHashMap<String, HashMap<String, String>> languageConfigs = new LinkedHashMap<>();
    public static String appTitle, dbPath;

    public static S3Downloader setupLanguage() {
        S3Downloader downloader = new S3Downloader();
        dbPath = "audioapp/db_spaces.json";
        // Clearing first lets repeated calls rebuild the table without stale entries, and
        // LinkedHashMap keeps the insertion order mr, hn, en, kn.
        languageConfigs.clear();

        HashMap<String, String> mr = new HashMap<>();
        mr.put("name", "मराठी (Marathi)");
        mr.put("channel", "ANDROID_AUDIOAPP_MARATHI");
        languageConfigs.put("mr", mr);

        HashMap<String, String> hn = new HashMap<>();
        hn.put("name", "हिन्दी (Hindi)");
        hn.put("channel", "ANDROID_AUDIOAPP_HINDI");
        languageConfigs.put("hn", hn);

        HashMap<String, String> en = new HashMap<>();
        en.put("name", "English");
        en.put("channel", "ANDROID_AUDIOAPP_ENGLISH");
        languageConfigs.put("en", en);

        HashMap<String, String> kn = new HashMap<>();
        kn.put("name", "ಕನ್ನಡ (Kannada)");
        kn.put("channel", "ANDROID_AUDIOAPP_KANNADA");
        languageConfigs.put("kn", kn);

        String appLang = PrefsValues.getPrefString(SongApp.getContext(), "default_lang");
        DebugLog.log("DLOG", "## lang: " + appLang);

        appTitle = "Example Audio";
        dbPath = "audioapp/db_spaces.json";
        // An empty preference skips the switch and keeps the default path. For example, "kn"
        // selects audioapp/kn_db_spaces.json, while "mr" or any unknown code takes the default
        // branch.
        if (!appLang.isEmpty()) {
            switch (appLang) {
                case "hn":
                    appTitle = "Example Audio";
                    dbPath = "audioapp/hn_db_spaces.json";
                    break;
                case "en":
                    appTitle = "Example Audio";
                    dbPath = "audioapp/en_db_spaces.json";
                    break;
                case "kn":
                    appTitle = "Example Audio";
                    dbPath = "audioapp/kn_db_spaces.json";
                    break;
                default:
                    appTitle = "Example Audio";
                    dbPath = "audioapp/db_spaces.json";
            }
        }

        return downloader;
    }
}
