package com.cyvilor.centralpark.Helper;

import com.google.android.gms.maps.model.LatLng;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Fetches a route from the directions server in its XML form and turns it into the points of a
 * line to draw.
 */
public class GMapV2Direction {
    /**
     * The directions endpoint: the local stand-in server on this machine.
     */
    public static final String DIRECTIONS_URL = "http://localhost:8089/directions/xml";

    /**
     * Returns the parsed answer for a route from start to end ("walking", "driving", ...), or
     * null when the request or the parsing fails.
     */
    public Document getDocument(LatLng start, LatLng end, String mode) {
        String url = DIRECTIONS_URL + "?origin=" + start.latitude + "," + start.longitude
                + "&destination=" + end.latitude + "," + end.longitude + "&mode=" + mode;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                InputStream in = connection.getInputStream();
                return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The route as one list of points: for each step its start, the points of its encoded
     * polyline, then its end.
     */
    public ArrayList<LatLng> getDirection(Document doc) {
        ArrayList<LatLng> points = new ArrayList<LatLng>();
        NodeList steps = doc.getElementsByTagName("step");
        for (int i = 0; i < steps.getLength(); i++) {
            Element step = (Element) steps.item(i);
            points.add(getLatLng(step, "start_location"));
            Element polyline = (Element) step.getElementsByTagName("polyline").item(0);
            points.addAll(decodePoly(polyline.getElementsByTagName("points").item(0).getTextContent()));
            points.add(getLatLng(step, "end_location"));
        }
        return points;
    }

    private LatLng getLatLng(Element step, String name) {
        Element location = (Element) step.getElementsByTagName(name).item(0);
        double lat = Double.parseDouble(location.getElementsByTagName("lat").item(0).getTextContent());
        double lng = Double.parseDouble(location.getElementsByTagName("lng").item(0).getTextContent());
        return new LatLng(lat, lng);
    }

    /**
     * Decodes the encoded polyline form: each value is a signed difference from the previous
     * one in 1e-5 degrees, written five bits a character (offset 63, 0x20 marks "more").
     */
    private ArrayList<LatLng> decodePoly(String encoded) {
        ArrayList<LatLng> poly = new ArrayList<LatLng>();
        int index = 0, lat = 0, lng = 0;
        while (index < encoded.length()) {
            int[] delta = new int[2];
            for (int d = 0; d < 2; d++) {
                int b, shift = 0, result = 0;
                do {
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                delta[d] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += delta[0];
            lng += delta[1];
            poly.add(new LatLng(lat / 1E5, lng / 1E5));
        }
        return poly;
    }
}
