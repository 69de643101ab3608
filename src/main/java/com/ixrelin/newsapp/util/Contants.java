/*
 * Shared constants: server address prefixes, the key used to pass argument bundles between
 * screens, page sizes, the cache folder name, and the preference keys under which LocationService
 * writes the current fix and SharedPreferencesUtil reads it.
 */
package com.ixrelin.newsapp.util;

public class Contants {

    public static final String SERVER_PHOTO_URL_BASE = "";
    /**
     * Prefixed by ImageUtil to every relative image path.
     */
    public static final String SERVER_HOST = "";

    public static final String ARGUMENTS_NAME = "arguments";


    public static final int PAGE_SIZE = 10;
    public static final int PAGE_SMMALL_SIZE = 5;


    public static String SD_CACHE_DIR = ".news";


    public static final String SPLASH_NAME = "first_pref";

    public static final String HTTP_BASE_URL = "http://newsportal.example";



    public static String CURRENT_AREA_ID="CURRENT_AREA_ID";
    public static String CURRENT_LATITUDE="CURRENT_LATITUDE";
    public static String CURRENT_LONGITUDE="CURRENT_LONGITUDE";
    public static String CURRENT_LOCATION="CURRENT_LOCATION";
    public static String CURRENT_CITY="CURRENT_CITY";
    public static String CURRENT_CITY_CODE="CURRENT_CITY_CODE";

    public static final String LOCATION = "location";
}
