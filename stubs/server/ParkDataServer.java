// Stand-in for the park's data server and for the Google Directions web service, which can't be
// reached here. Serves the files of a data folder (the XML feeds, audio, images) and answers
// /directions/xml?origin=LAT,LNG&destination=LAT,LNG&mode=walking with a straight route from
// origin to destination in the Directions XML form.
// Run: java stubs/server/ParkDataServer.java [port] [dataDir]   (defaults 8089, stubs/data)
// In the XML files a token {MONDAY+N} (or {MONDAY-N}) becomes the date N days after this week's
// Monday as MM-dd-yyyy, so the sample events always fall in this and next week.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves two kinds of request from one HttpServer bound to localhost. Paths under /directions/xml
 * go to the route handler, which reads origin and destination from the query and always answers
 * 200, with an error status inside the XML when a point can't be read. Every other path is looked
 * up as a file under the data folder. XML files pass through fillDates on every request, so the
 * dates they yield move with the current week. The route's single step carries its two points, and
 * the encoded line between them comes from encodePolyline.
 */
public class ParkDataServer {

    /**
     * Group 1 keeps the sign, e.g. "+3" or "-2", which Integer.parseInt accepts as 3 and -2.
     */
    private static final Pattern DATE_TOKEN = Pattern.compile("\\{MONDAY([+-]\\d+)\\}");
    private static final DateTimeFormatter FEED_DATE = DateTimeFormatter.ofPattern("MM-dd-yyyy");

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        // Made absolute and normalized so the startsWith check on requested files compares like
        // with like.
        Path dataDir = Paths.get(args.length > 1 ? args[1] : "stubs/data").toAbsolutePath().normalize();

        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        // HttpServer picks the longest matching context, so these requests never reach the file
        // handler below. A missing origin or destination gives null here and then the
        // INVALID_REQUEST answer.
        server.createContext("/directions/xml", exchange -> {
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            send(exchange, 200, "text/xml; charset=utf-8",
                    directions(query.get("origin"), query.get("destination")).getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/", exchange -> {
            // Dropping the leading slash makes resolve treat the path as relative to the data
            // folder. Normalizing first collapses "..", so a path that climbs out of the folder
            // fails startsWith and gets 404.
            Path file = dataDir.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            if (!file.startsWith(dataDir) || !Files.isRegularFile(file)) {
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String name = file.getFileName().toString();
            byte[] body = Files.readAllBytes(file);
            // Only XML is rewritten; audio, images and other files go out byte for byte.
            if (name.endsWith(".xml")) {
                body = fillDates(new String(body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            }
            send(exchange, 200, contentType(name), body);
        });
        server.start();
        System.out.println("Park data server on http://localhost:" + port + "/ serving " + dataDir);
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        // An empty file gives length 0, which HttpExchange takes as a chunked body of unknown
        // length; closing the stream ends the response either way.
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String contentType(String name) {
        if (name.endsWith(".xml")) return "text/xml; charset=utf-8";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".wav")) return "audio/wav";
        return "application/octet-stream";
    }

    static String fillDates(String xml) {
        // Monday of the current ISO week: today when it is Monday, otherwise earlier, e.g. six
        // days back on a Sunday.
        LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY);
        Matcher m = DATE_TOKEN.matcher(xml);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            // The formatted date holds only digits and dashes, so it needs no quoting for
            // appendReplacement.
            m.appendReplacement(out, monday.plusDays(Integer.parseInt(m.group(1))).format(FEED_DATE));
        }
        m.appendTail(out);
        return out.toString();
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                // Pairs with no '=' or an empty name are skipped, and a repeated name keeps its
                // last value. Decoding comes after the split, so an encoded '&' inside a value
                // stays in it.
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    /** A one-step walking route straight from origin to destination, or status INVALID_REQUEST. */
    static String directions(String origin, String destination) {
        double[] from = parseLatLng(origin);
        double[] to = parseLatLng(destination);
        if (from == null || to == null) {
            return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DirectionsResponse>\n <status>INVALID_REQUEST</status>\n</DirectionsResponse>\n";
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DirectionsResponse>\n <status>OK</status>\n <route>\n"
                + "  <leg>\n   <step>\n"
                + "    " + location("start_location", from) + "\n"
                + "    " + location("end_location", to) + "\n"
                + "    <polyline><points>" + escape(encodePolyline(from, to)) + "</points></polyline>\n"
                + "   </step>\n  </leg>\n </route>\n</DirectionsResponse>\n";
    }

    private static double[] parseLatLng(String value) {
        if (value == null) return null;
        String[] parts = value.split(",");
        try {
            // Needs exactly two comma-separated numbers, spaces allowed: "40.77, -73.97" gives
            // {40.77, -73.97}, while "40.77" or "a,b" gives null.
            return parts.length == 2 ? new double[] { Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()) } : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String location(String tag, double[] latLng) {
        return "<" + tag + "><lat>" + latLng[0] + "</lat><lng>" + latLng[1] + "</lng></" + tag + ">";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The standard encoded polyline form of the given points (1e-5 degrees precision). */
    static String encodePolyline(double[]... points) {
        StringBuilder out = new StringBuilder();
        // Each point is written as its difference from the one before; the first is measured from
        // 0,0.
        long lastLat = 0, lastLng = 0;
        for (double[] point : points) {
            // Rounded to whole 1e-5 degrees: 40.774 becomes 4077400.
            long lat = Math.round(point[0] * 1e5), lng = Math.round(point[1] * 1e5);
            encodeValue(lat - lastLat, out);
            encodeValue(lng - lastLng, out);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void encodeValue(long value, StringBuilder out) {
        // Moves the sign into the lowest bit: 1 becomes 2, and -1 becomes ~(-2), which is 1.
        long v = value < 0 ? ~(value << 1) : value << 1;
        // Writes 5 bits at a time, lowest first, with 0x20 set on every chunk but the last, then
        // shifted by 63 into printable ASCII. A delta of 1 (v = 2) is the single character 'A'
        // (65).
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }
}
