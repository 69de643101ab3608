/*
 * Serializable value for one geographic fix: coordinates, address text, city name and city code,
 * printed by toString for logging.
 */
package com.ixrelin.newsapp.lbs;

import java.io.Serializable;

public class Location implements Serializable {

    private static final long serialVersionUID = 1L;

    public double latitude;
    public double longitude;
    public String location;
    public String city;
    public String cityCode;
    /**
     * Accuracy radius of the fix; the constructor leaves it at 0, so it is set by assignment
     * afterwards, as LocationService does.
     */
    public float radius;

    public Location(double latitude, double longitude, String location, String city, String cityCode) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.location = location;
        this.city = city;
        this.cityCode = cityCode;
    }

    @Override
    public String toString() {
        return "Location [latatude=" + latitude + ", longitude=" + longitude + ", location=" + location + ", city=" + city + ", cityCode=" + cityCode + "]";
    }
}
