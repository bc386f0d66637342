/*
 * Passes bodies shaped like the air-quality feed through ApiParser for AirQualityCNApi, then
 * checks how AqicnProvider.convertData turns them into AqiData. convert wraps each body in a data
 * object, and the tests rely on the parser accepting single quotes.
 */
package io.lanvivan.rtaqi.provider;

import io.lanvivan.api.ApiParser;
import io.lanvivan.rtaqi.api.AirQualityCNApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class AqicnProviderTest {
    private final AqicnProvider provider = new AqicnProvider();

    @Test
    public void feedBecomesAqiDataWithItsPositionAndReadings() {
        // geo is read as latitude then longitude. Each reading is taken from the v of its iaqi
        // entry. An absent reading such as pm10 stays 0, and a missing dominentpol leaves dominent
        // null.
        AqiData data = convert("{'aqi':120,'city':{'name':'Here','geo':[34.05,-118.24]},"
                + "'iaqi':{'pm25':{'v':68},'o3':{'v':120},'t':{'v':27.3},'w':{'v':3.4},'wd':{'v':20}}}");
        assertEquals(120, data.aqi);
        assertEquals("Here", data.city);
        assertEquals(34.05, data.lat, 0);
        assertEquals(-118.24, data.lon, 0);
        assertEquals(68f, data.pm25, 0);
        assertEquals(27.3f, data.t, 0);
        assertEquals(20f, data.wd, 0);
        assertEquals(0f, data.pm10, 0);
        assertNull(data.dominent);
    }

    @Test
    public void missingIndexFallsBackToPm25ThenPm10ThenO3() {
        // When aqi is "-", the index comes from the first of pm25, pm10 and o3 that is present,
        // cut to an int (350.7 gives 350), and that pollutant becomes dominent. With none present
        // the index is 0.
        assertEquals(350, convert("{'aqi':'-','iaqi':{'pm25':{'v':350.7},'pm10':{'v':90}}}").aqi);
        assertEquals("pm25", convert("{'aqi':'-','iaqi':{'pm25':{'v':350}}}").dominent);
        assertEquals("pm10", convert("{'aqi':'-','iaqi':{'pm10':{'v':90},'o3':{'v':30}}}").dominent);
        AqiData o3 = convert("{'aqi':'-','iaqi':{'o3':{'v':30}}}");
        assertEquals(30, o3.aqi);
        assertEquals("o3", o3.dominent);
        assertEquals(0, convert("{'aqi':'-'}").aqi);
        // An empty city name becomes null.
        assertNull(convert("{'aqi':'7','city':{'name':''}}").city);
    }

    private AqiData convert(String data) {
        return provider.convertData(ApiParser.getParser(AirQualityCNApi.class).parse(AirQualityCNApi.class, "{'data':" + data + "}"));
    }
}
