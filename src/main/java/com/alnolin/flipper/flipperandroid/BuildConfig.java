package com.alnolin.flipper.flipperandroid;

public final class BuildConfig {

    public static final boolean DEBUG = Boolean.valueOf("false");

    public static final String APP_NAME = "LEGO MINDSTORMS";

    public static final String APPLICATION_ID = "com.alnolin.retail.mindstorms";

    public static final String APP_ID = "mindstorms";

    public static final String API_HOSTNAME = "localhost";

    public static final String BUILD_TYPE = "production";

    public static final String FULL_VERSION = "10.3.0-latest.289689";

    public static final int VERSION_CODE = Integer.valueOf("290080");

    public static final String VERSION_NAME = "10.3.0";

    public static final String FILE_EXTENSION = "lms";

    public static final boolean HEADLESS = Boolean.valueOf("false");

    public static final boolean CHINESE_STORE_BUILD = Boolean.valueOf("false");

    public static final String SENTRY_DSN = "";

    public static final String DEFAULT_LANGUAGE = "en-US";

    public static final String[] AVAILABLE_LANGUAGES = {  "cs-CZ", "da-DK", "de-DE", "en-GB", "en-US", "es-ES", "es-MX", "fi-FI", "fr-CA", "fr-FR", "hu-HU", "it-IT", "ko-KR", "lv-LV", "nb-NO", "nl-NL", "pl-PL", "pt-PT", "ru-RU", "sv-SE", "tr-TR", "uk-UA", "vi-VN", "zh-Hans", "zh-Hant" };

}
