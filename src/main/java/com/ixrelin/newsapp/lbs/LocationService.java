/*
 * Bound Android service that obtains the device position through the Baidu location SDK and hands
 * results to one registered OnLocationChangedListener. Binding reads the exitOnSuccess flag,
 * creates the LocationClient and starts periodic requests; onUnbind stops them. Each fix with a
 * city code is kept in memory, written to SharedPreferences and copied to the application object.
 * A fix without one is reported as a failure, together with the last stored location. Clients
 * reach the instance through MyBinder.getService, then may call reLocation, getMyLocation and
 * setOnLocationChangedListener.
 */
package com.ixrelin.newsapp.lbs;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ixrelin.newsapp.MyApplication;
import com.ixrelin.newsapp.util.Contants;
import com.ixrelin.newsapp.util.SharedPreferencesUtil;

public class LocationService extends Service {

    private final MyBinder myBinder = new MyBinder();

    private LocationClient mLocClient;

    private SharedPreferencesUtil sharedPreferencesUtil;

    private MyLocationListener locationListener = new MyLocationListener();

    private MyApplication app;

    private OnLocationChangedListener onLocationChangedListener;

    /**
     * When true, the first fix that has a city code unregisters the listener, stops the client and
     * stops this service.
     */
    private boolean exitOnSuccess;
    /**
     * Latest successful fix; null until one arrives or until getMyLocation loads the stored one.
     */
    private Location myLocation;

    @Override
    public void onCreate() {
        sharedPreferencesUtil = new SharedPreferencesUtil(getApplicationContext());
        app = (MyApplication) super.getApplicationContext();
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Defaults to false when the bind intent lacks the extra.
        exitOnSuccess = intent.getBooleanExtra("exitOnSuccess", false);
        initLocation();
        return myBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Falls back lazily to the fix stored in preferences, and still returns null when none was
     * ever stored.
     */
    public Location getMyLocation() {
        if (myLocation == null) {
            myLocation = sharedPreferencesUtil.getCurrentLocation();
        }
        return myLocation;
    }

    /**
     * mLocClient is created only in onBind, so this needs a bound service.
     */
    public void reLocation() {
        mLocClient.requestLocation();
    }

    /**
     * GPS enabled, bd09ll coordinates, 10000 ms timeout, a request every 5000 ms, and address
     * lookup, so getCity, getAddrStr and getCityCode are filled in.
     */
    private void initLocation() {
        mLocClient = new LocationClient(getApplicationContext());
        mLocClient.registerLocationListener(locationListener);
        LocationClientOption locationOption = new LocationClientOption();
        locationOption.setOpenGps(true);
        locationOption.setCoorType("bd09ll");
        locationOption.setProdName("通过GPS定位");
        locationOption.setTimeOut(10000);
        locationOption.setScanSpan(5000);
        locationOption.setIsNeedAddress(true);
        mLocClient.setLocOption(locationOption);
        mLocClient.start();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Stops the periodic requests once clients unbind.
        mLocClient.stop();
        return super.onUnbind(intent);
    }

    public void setOnLocationChangedListener(OnLocationChangedListener onLocationChangedListener) {
        this.onLocationChangedListener = onLocationChangedListener;
    }

    /**
     * Gives a client in the same process direct access to this service instance.
     */
    public class MyBinder extends Binder {
        public LocationService getService() {
            return LocationService.this;
        }
    }

    private class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            String cityName = location.getCity();
            if (cityName != null) {
                // Drops the 市 character, e.g. 北京市 is stored as 北京.
                cityName = cityName.replace("市", "");
            }
            // A missing or empty city code counts as failure: nothing is stored, and the listener
            // gets false plus the last known location.
            if(location.getCityCode() == null||location.getCityCode().length() == 0){
                if (onLocationChangedListener != null)
                    onLocationChangedListener.onLocationChanged(false, getMyLocation());
            }else{
                myLocation = new Location(location.getLatitude(), location.getLongitude(),
                        location.getAddrStr(), cityName, location.getCityCode());
                myLocation.radius = location.getRadius();
                // Stored as strings under the keys that SharedPreferencesUtil.getCurrentLocation
                // reads back; radius is not stored.
                sharedPreferencesUtil.put(Contants.CURRENT_LATITUDE, location.getLatitude() + "");
                sharedPreferencesUtil.put(Contants.CURRENT_LONGITUDE, location.getLongitude() + "");
                sharedPreferencesUtil.put(Contants.CURRENT_LOCATION, location.getAddrStr());
                sharedPreferencesUtil.put(Contants.CURRENT_CITY, cityName);
                sharedPreferencesUtil.put(Contants.CURRENT_CITY_CODE, location.getCityCode());
                app.location = myLocation;
                if (onLocationChangedListener != null)
                    onLocationChangedListener.onLocationChanged(true, myLocation);
                // Shuts down only after the listener has been notified.
                if (exitOnSuccess) {
                    mLocClient.unRegisterLocationListener(locationListener);
                    mLocClient.stop();
                    LocationService.this.stopSelf();
                }
            }
        }
    }
}
