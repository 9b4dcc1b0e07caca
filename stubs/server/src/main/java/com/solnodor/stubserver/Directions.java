// Part of the stand-in server for the Google Directions API (and the geometry the stand-in backend
// shares with it): an L-shaped route, first along the latitude, then along the longitude.
package com.solnodor.stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Answers directions requests with a made-up route rather than a road route like Google's service:
 * the path runs due north or south from the origin to a corner at the destination's latitude, then
 * due east or west to the destination. Lengths come from the haversine formula and durations from
 * a fixed 25 km/h.
 */
final class Directions {
    /** Urban driving speed used for durations. */
    static final double SPEED_KMH = 25.0;
    private static final double EARTH_RADIUS_M = 6371008.8;

    private Directions() {
    }

    /** GET /maps/api/directions/json?origin=lat,lng&destination=lat,lng&key=... */
    static Reply directions(Map<String, String> query) {
        if (Json.blank(query.get("key"))) {
            return Reply.ok(Json.obj("status", "REQUEST_DENIED",
                    "error_message", "The provided API key is missing.",
                    "routes", new ArrayList<Object>()));
        }
        // Only numeric "lat,lng" pairs are read here; Google's service also accepts addresses and
        // place IDs, which this stub answers with INVALID_REQUEST.
        double[] origin = parseLatLng(query.get("origin"));
        double[] destination = parseLatLng(query.get("destination"));
        if (origin == null || destination == null) {
            return Reply.ok(Json.obj("status", "INVALID_REQUEST",
                    "error_message", "origin and destination must be \"latitude,longitude\".",
                    "routes", new ArrayList<Object>()));
        }
        double[] corner = corner(origin, destination);
        List<Object> steps = new ArrayList<Object>();
        long totalMeters = 0;
        long totalSeconds = 0;
        double[][][] segments = {{origin, corner}, {corner, destination}};
        for (double[][] segment : segments) {
            long meters = Math.round(haversineMeters(segment[0], segment[1]));
            if (meters == 0 && steps.size() > 0) {
                continue; // a straight north-south or east-west trip needs one step only
            }
            long seconds = seconds(meters);
            totalMeters += meters;
            totalSeconds += seconds;
            steps.add(Json.obj(
                    "distance", distance(meters),
                    "duration", duration(seconds),
                    "start_location", latLng(segment[0]),
                    "end_location", latLng(segment[1]),
                    "polyline", Json.obj("points", encodePolyline(segment)),
                    "travel_mode", "DRIVING"));
        }
        Map<String, Object> leg = Json.obj(
                "distance", distance(totalMeters),
                "duration", duration(totalSeconds),
                "start_location", latLng(origin),
                "end_location", latLng(destination),
                "start_address", format(origin),
                "end_address", format(destination),
                "steps", steps);
        List<Object> legs = new ArrayList<Object>();
        legs.add(leg);
        Map<String, Object> route = Json.obj(
                "summary", "stand-in route",
                "legs", legs,
                "overview_polyline", Json.obj("points", encodePolyline(new double[][]{origin, corner, destination})));
        List<Object> routes = new ArrayList<Object>();
        routes.add(route);
        // geocoded_waypoints stays empty, while Google lists one entry per waypoint.
        return Reply.ok(Json.obj("status", "OK", "geocoded_waypoints", new ArrayList<Object>(), "routes", routes));
    }

    /** "lat,lng" within range, else null. */
    static double[] parseLatLng(String text) {
        if (text == null) {
            return null;
        }
        String[] parts = text.split(",");
        if (parts.length != 2) {
            return null;
        }
        try {
            double lat = Double.parseDouble(parts[0].trim());
            double lng = Double.parseDouble(parts[1].trim());
            if (!validLatLng(lat, lng)) {
                return null;
            }
            return new double[]{lat, lng};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static boolean validLatLng(double lat, double lng) {
        return !Double.isNaN(lat) && !Double.isNaN(lng) && lat >= -90 && lat <= 90 && lng >= -180 && lng <= 180;
    }

    /** The turning point of the route: destination's latitude, origin's longitude. */
    static double[] corner(double[] origin, double[] destination) {
        return new double[]{destination[0], origin[1]};
    }

    /** Length in metres of the route this stand-in draws between two points. */
    static double routeMeters(double fromLat, double fromLng, double toLat, double toLng) {
        double[] a = {fromLat, fromLng};
        double[] b = {toLat, toLng};
        double[] c = corner(a, b);
        return haversineMeters(a, c) + haversineMeters(c, b);
    }

    static double haversineKm(double lat1, double lng1, double lat2, double lng2) {
        return haversineMeters(new double[]{lat1, lng1}, new double[]{lat2, lng2}) / 1000.0;
    }

    static double haversineMeters(double[] a, double[] b) {
        double p1 = Math.toRadians(a[0]);
        double p2 = Math.toRadians(b[0]);
        double dp = p2 - p1;
        double dl = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }

    static long seconds(long meters) {
        return Math.round(meters / (SPEED_KMH * 1000.0 / 3600.0));
    }

    /** Google's encoded polyline algorithm format (1e5 precision, zig-zag, 5-bit chunks + 63). */
    static String encodePolyline(double[][] points) {
        StringBuilder out = new StringBuilder();
        long previousLat = 0;
        long previousLng = 0;
        for (double[] point : points) {
            long lat = Math.round(point[0] * 1e5);
            long lng = Math.round(point[1] * 1e5);
            encodeValue(lat - previousLat, out);
            encodeValue(lng - previousLng, out);
            previousLat = lat;
            previousLng = lng;
        }
        return out.toString();
    }

    private static void encodeValue(long value, StringBuilder out) {
        long v = value < 0 ? ~(value << 1) : (value << 1);
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }

    private static Map<String, Object> distance(long meters) {
        String text = meters < 1000 ? meters + " m" : String.format(Locale.US, "%.1f km", meters / 1000.0);
        return Json.obj("text", text, "value", meters);
    }

    private static Map<String, Object> duration(long seconds) {
        long minutes = Math.max(1, Math.round(seconds / 60.0));
        String text;
        if (minutes < 60) {
            text = minutes + (minutes == 1 ? " min" : " mins");
        } else {
            long hours = minutes / 60;
            long rest = minutes % 60;
            text = hours + (hours == 1 ? " hour" : " hours") + (rest == 0 ? "" : " " + rest + (rest == 1 ? " min" : " mins"));
        }
        return Json.obj("text", text, "value", seconds);
    }

    private static Map<String, Object> latLng(double[] p) {
        return Json.obj("lat", p[0], "lng", p[1]);
    }

    private static String format(double[] p) {
        return String.format(Locale.US, "%.5f,%.5f", p[0], p[1]);
    }
}
