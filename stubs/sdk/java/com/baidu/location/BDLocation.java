// Stand-in for the Baidu location SDK (com.baidu.location): see README.md, "Stand-ins".
package com.baidu.location;

/** One position fix: coordinates, accuracy, street and city. */
public class BDLocation {
    private final double latitude;
    private final double longitude;
    private final String street;
    private final String city;

    public BDLocation(double latitude, double longitude, String street, String city) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.street = street;
        this.city = city;
    }

    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public float getRadius() { return 10f; }
    public String getStreet() { return street; }
    public String getCity() { return city; }
}
