/*
 * Wraps the private "share_data" preferences file for the app's login state, plain key-value
 * settings and the last location fix. One editor is created with the instance and reused by every
 * write method. Each write commits before returning. Location values are stored as strings and
 * rebuilt into a Location by getCurrentLocation.
 */
package com.ixrelin.newsapp.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixrelin.newsapp.entity.Users;
import com.ixrelin.newsapp.lbs.Location;

public class SharedPreferencesUtil {

    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor sharedPreferencesEditor;

    public SharedPreferencesUtil(Context context) {
        sharedPreferences = context.getSharedPreferences("share_data", Context.MODE_PRIVATE);
        // Reused by all writers; each method commits its own changes before returning.
        sharedPreferencesEditor = sharedPreferences.edit();
    }

    public void put(String key, String value) {
        sharedPreferencesEditor.putString(key, value);
        // commit writes synchronously, blocking the calling thread until the file is saved.
        sharedPreferencesEditor.commit();
    }

    public void putInt(String key, int value) {
        sharedPreferencesEditor.putInt(key, value);
        sharedPreferencesEditor.commit();
    }

    public String get(String key, String defaultValue) {
        return sharedPreferences.getString(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return sharedPreferences.getInt(key, defaultValue);
    }

    // 判断是否登录
    public boolean isLogin() {
        return sharedPreferences.getBoolean("loginFlag", false);
    }

    public Location getCurrentLocation() {
        // Latitude doubles as the presence marker: a missing key yields "0.0", so 0 means no
        // stored fix and null is returned.
        double latitude = NumberUtils.toDouble(sharedPreferences.getString(Contants.CURRENT_LATITUDE, "0.0"));
        Location currentLocation = null;
        if (latitude != 0) {
            double longitude = NumberUtils.toDouble(sharedPreferences.getString(Contants.CURRENT_LONGITUDE, "0.0"));
            String locationAddress = sharedPreferences.getString(Contants.CURRENT_LOCATION, "");
            String city = sharedPreferences.getString(Contants.CURRENT_CITY, "");
            String cityCode = sharedPreferences.getString(Contants.CURRENT_CITY_CODE, "");
            // Radius is not persisted, so the rebuilt Location has radius 0.
            currentLocation = new Location(latitude, longitude, locationAddress, city, cityCode);
        }
        return currentLocation;
    }

    /**
     * All fields and loginFlag go out in a single commit, so isLogin turns true together with the
     * profile data.
     */
    public void onLoginSuccess(Users member) {
        sharedPreferencesEditor.putString("nickname", member.getNickName());
        sharedPreferencesEditor.putString("account", member.getAccount());
        sharedPreferencesEditor.putString("password", member.getPassword());
        sharedPreferencesEditor.putInt("lv",member.getLv() );
        sharedPreferencesEditor.putBoolean("loginFlag", true);
        sharedPreferencesEditor.commit();
    }

    public void logout(){
        sharedPreferencesEditor.remove("nickname");
        sharedPreferencesEditor.remove("account");
        sharedPreferencesEditor.remove("password");
        // With loginFlag gone, isLogin falls back to its default false.
        sharedPreferencesEditor.remove("loginFlag");
        sharedPreferencesEditor.commit();
    }
}
