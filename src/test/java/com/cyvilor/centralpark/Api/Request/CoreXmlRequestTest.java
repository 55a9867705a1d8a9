/*
 * Checks how SimpleXmlRequest turns feed XML into model objects: yes/no fields into booleans and
 * dates given in two forms into Date values. The parse helper calls parseNetworkResponse directly,
 * so no network or queue is involved.
 */
package com.cyvilor.centralpark.Api.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.cyvilor.centralpark.Data.model.EventList;
import com.cyvilor.centralpark.Data.model.Location;
import com.cyvilor.centralpark.Data.model.LocationList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CoreXmlRequestTest {

    private static <T> Response<T> parse(Class<T> type, String xml) {
        // Method 0 is Volley's GET; the listeners stay null because nothing is delivered.
        SimpleXmlRequest<T> request = new SimpleXmlRequest<>(0, "http://localhost/", type, null, null);
        return request.parseNetworkResponse(new NetworkResponse(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void yesNoValuesBecomeBooleans() {
        // Yes and a padded upper-case YES both read true, while No and any other word such as
        // maybe read false.
        List<Location> list = parse(LocationList.class, "<list>"
                + "<location><locationID>1</locationID><is_visible>Yes</is_visible><is_photoop>No</is_photoop></location>"
                + "<location><locationID>2</locationID><is_visible> YES </is_visible><is_photoop>maybe</is_photoop></location>"
                + "</list>").result.getList();
        assertTrue(list.get(0).isVisible());
        assertFalse(list.get(0).isPhotoOp());
        assertTrue(list.get(1).isVisible());
        assertFalse(list.get(1).isPhotoOp());
    }

    @Test
    public void datesReadInBothForms() throws Exception {
        EventList events = parse(EventList.class, "<events>"
                + "<event><eventID>1</eventID><date>03-15-2014</date></event>"
                + "<event><eventID>2</eventID><date>2014-03-15T09:30:00-0500</date></event>"
                + "</events>").result;
        // The month-day-year form with no time reads as midnight of that day in the default zone,
        // which is how the expected value is built.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse("2014-03-15 00:00"),
                events.getList().get(0).getDate());
        // The stamp carries its own offset, so it is compared as fixed epoch milliseconds that
        // must match whatever zone the tests run in.
        assertEquals(1394893800000L, events.getList().get(1).getDate().getTime());
        assertEquals(Integer.valueOf(2), events.getList().get(1).getEventId());
    }
}
