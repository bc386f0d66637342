package io.lanvivan.rtaqi.provider;

import java.io.Serializable;

/**
 * Plain holder filled by a provider; any reading the source omits stays 0, NaN for the
 * temperature, or null for strings.
 */
public class AqiData implements Serializable {
    public int aqi;
    public String city;
    public double lat;
    public double lon;
    public String dominent;
    public float co;
    public float pm25;
    public float h; // humidity %
    public float no2;
    public float o3;
    public float p;
    public float pm10;
    public float r; // rain
    public float so2;
    public float t = Float.NaN; // temperature
    public float w; // wind
    public float wd; // wind degree
}
