// Part of the stand-in server for the app's backend: users, tokens, places, coupons, the driver
// fleet and travels, all in memory. Every public operation answers a Reply (status + JSON body).
package com.solnodor.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

final class Backend {
    static final int OPEN = 1;
    static final int ACCEPTED = 2;
    static final int PRE_STARTED = 3;
    static final int STARTED = 4;
    // 5, 6 and 7 end a travel, with the numbers the app reads.
    static final int CANCELED_USER = 5;
    static final int FINISHED = 6;
    static final int CANCELED_DRIVER = 7;

    static final class User {
        String name;
        String telephone;
        String email;
        String password;
        String fbToken;
        String pushToken;
    }

    static final class Driver {
        int id;
        String name;
        String telephone;
        String plaqueNumber;
        String vehicule;
        String photoUrl;
        double fee;
        double stars;
        double scoreSum;
        int scoreCount;
        double lat;
        double lng;
    }

    static final class Coupon {
        String code;
        String message;
        int value;
        boolean active;
        Double lat;
        Double lng;
        Double radiusKm;
    }

    static final class Place {
        String id;
        String name;
        String description;
        double lat;
        double lng;
    }

    static final class Travel {
        String uuid;
        String accessCode;
        User user;
        double originLat;
        double originLng;
        String originAddress;
        String originReference;
        double destinationLat;
        double destinationLng;
        String destinationAddress;
        int vehicleType;
        double distanceKm;
        int status = OPEN;
        long requestedAt;
        Coupon coupon;
        Driver driver;
        Date acceptedAt;
        Date startedAt;
        Date endedAt;
        int total;
        Integer cancelReason;
    }

    private final SocketHub sockets;
    private final int travelTimeoutSeconds;
    private final SecureRandom random = new SecureRandom();
    private final List<User> users = new ArrayList<User>();
    private final Map<String, User> tokens = new HashMap<String, User>();
    private final Map<String, User> recoveryKeys = new HashMap<String, User>();
    private final List<String> guestPushTokens = new ArrayList<String>();
    private final Map<String, Travel> travels = new LinkedHashMap<String, Travel>();
    private final List<Driver> fleet = new ArrayList<Driver>();
    private final List<Coupon> coupons = new ArrayList<Coupon>();
    private final List<Place> places = new ArrayList<Place>();

    Backend(SocketHub sockets, int travelTimeoutSeconds) {
        this.sockets = sockets;
        this.travelTimeoutSeconds = travelTimeoutSeconds;
        loadData();
    }

    // ---------------------------------------------------------------- accounts

    /** POST v1/client/registrer {"user":{name,telephone,email,password}} */
    synchronized Reply register(JsonObject body) {
        JsonObject u = Json.child(body, "user");
        String name = Json.str(u, "name");
        String telephone = trim(Json.str(u, "telephone"));
        String email = trim(Json.str(u, "email"));
        String password = Json.str(u, "password");
        if (Json.blank(name) || Json.blank(telephone) || Json.blank(email) || Json.blank(password)) {
            return Reply.of(400, Json.obj("message", "Faltan datos: nombre, teléfono, correo y contraseña son obligatorios"));
        }
        if (findByTelephone(telephone) != null) {
            return Reply.of(409, Json.obj("message", "El teléfono " + telephone + " ya está registrado"));
        }
        if (findByEmail(email) != null) {
            return Reply.of(409, Json.obj("message", "El correo " + email + " ya está registrado"));
        }
        User user = new User();
        user.name = name.trim();
        user.telephone = telephone;
        user.email = email;
        user.password = password;
        users.add(user);
        return Reply.ok(Json.obj("message", "Usuario " + user.name + " registrado"));
    }

    /** POST v1/client/login {"data": telephone-or-email, "password"} */
    synchronized Reply login(JsonObject body) {
        User user = findByLogin(Json.str(body, "data"));
        String password = Json.str(body, "password");
        if (user == null || user.password == null || !user.password.equals(password)) {
            return Reply.of(401, Json.obj(
                    "data", null,
                    "error", "El usuario o la contraseña no son correctos",
                    "error_title", "No pudimos iniciar sesión",
                    "status", "error",
                    "status_code", 401));
        }
        return Reply.ok(loginSuccess(user));
    }

    /** GET v1/client/check */
    synchronized Reply check(String token) {
        User user = tokens.get(token);
        if (user == null) {
            return Reply.of(401, Json.obj("data", null, "error", "La sesión no es válida o expiró"));
        }
        return Reply.ok(Json.obj("data", sessionData(token, user), "error", null));
    }

    /** POST v1/client/recovery {"data": telephone-or-email} */
    synchronized Reply recovery(JsonObject body) {
        User user = findByLogin(Json.str(body, "data"));
        if (user == null) {
            return Reply.ok(Json.obj("message", "No encontramos una cuenta con esos datos", "status", "error"));
        }
        for (Map.Entry<String, User> e : new ArrayList<Map.Entry<String, User>>(recoveryKeys.entrySet())) {
            if (e.getValue() == user) {
                recoveryKeys.remove(e.getKey());
            }
        }
        recoveryKeys.put(randomHex(16), user);
        String where = Json.blank(user.email) ? "al teléfono " + user.telephone : "al correo " + maskEmail(user.email);
        return Reply.ok(Json.obj("message", "Te enviamos un enlace para recuperar tu contraseña " + where, "status", "ok"));
    }

    /** GET /stub/recovery-key?user=telephone-or-email (stand-in for reading the e-mail). */
    synchronized Reply recoveryKey(String login) {
        User user = findByLogin(login);
        for (Map.Entry<String, User> e : recoveryKeys.entrySet()) {
            if (user != null && e.getValue() == user) {
                return Reply.ok(Json.obj("key", e.getKey()));
            }
        }
        return Reply.of(404, Json.obj("key", null));
    }

    /** POST v1/client/confirm/recovery {"key","password"} */
    synchronized Reply confirmRecovery(JsonObject body) {
        String key = Json.str(body, "key");
        String password = Json.str(body, "password");
        User user = key == null ? null : recoveryKeys.get(key);
        if (user == null) {
            return Reply.of(404, Json.obj("message", "El enlace de recuperación no es válido o ya se usó", "status", "error"));
        }
        if (Json.blank(password)) {
            return Reply.of(400, Json.obj("message", "La contraseña no puede estar vacía", "status", "error"));
        }
        user.password = password;
        recoveryKeys.remove(key);
        return Reply.ok(Json.obj("message", "Tu contraseña fue actualizada", "status", "ok"));
    }

    /** POST v1/client/registrer/fb {"user":{"telephone","token"}} */
    synchronized Reply registerFacebook(JsonObject body) {
        JsonObject u = Json.child(body, "user");
        String telephone = trim(Json.str(u, "telephone"));
        String fbToken = Json.str(u, "token");
        if (Json.blank(telephone) || Json.blank(fbToken)) {
            return Reply.ok(loginError("Faltan el teléfono o la sesión de Facebook", "Registro incompleto"));
        }
        if (findByFacebook(fbToken) != null) {
            return Reply.ok(loginError("Esta cuenta de Facebook ya está registrada", "Cuenta existente"));
        }
        if (findByTelephone(telephone) != null) {
            return Reply.ok(loginError("El teléfono " + telephone + " ya está registrado", "Cuenta existente"));
        }
        User user = new User();
        String digits = telephone.replaceAll("[^0-9]", "");
        user.name = "Usuario " + (digits.length() > 4 ? digits.substring(digits.length() - 4) : telephone);
        user.telephone = telephone;
        user.email = "";
        user.fbToken = fbToken;
        users.add(user);
        return Reply.ok(loginSuccess(user));
    }

    /** POST v1/client/login/fb {"user":{"telephone":"","token"}} */
    synchronized Reply loginFacebook(JsonObject body) {
        User user = findByFacebook(Json.str(Json.child(body, "user"), "token"));
        if (user == null) {
            return Reply.ok(loginError("No hay una cuenta asociada a este Facebook; regístrate primero", "Cuenta no encontrada"));
        }
        return Reply.ok(loginSuccess(user));
    }

    /** POST v1/client/android/registrer {"push":{"token_push"}} with a Bearer token. */
    synchronized Reply registerPush(String token, JsonObject body) {
        User user = tokens.get(token);
        if (user == null) {
            return unauthorized();
        }
        String pushToken = Json.str(Json.child(body, "push"), "token_push");
        if (Json.blank(pushToken)) {
            return Reply.of(400, Json.obj("message", "token_push es obligatorio"));
        }
        user.pushToken = pushToken;
        guestPushTokens.remove(pushToken);
        return Reply.ok(Json.obj("message", "Notificaciones registradas para " + user.name));
    }

    /** POST v1/client/android/generic/registrer {"push":{"token_push"}} */
    synchronized Reply registerGuestPush(JsonObject body) {
        String pushToken = Json.str(Json.child(body, "push"), "token_push");
        if (Json.blank(pushToken)) {
            return Reply.of(400, Json.obj("message", "token_push es obligatorio"));
        }
        if (!guestPushTokens.contains(pushToken)) {
            guestPushTokens.add(pushToken);
        }
        return Reply.ok(Json.obj("message", "Notificaciones registradas"));
    }

    /** GET /stub/push-token?token=T: who T is registered for (stand-in for FCM's registry). */
    synchronized Reply pushToken(String pushToken) {
        for (User u : users) {
            if (u.pushToken != null && u.pushToken.equals(pushToken)) {
                return Reply.ok(Json.obj("user", u.telephone, "guest", false));
            }
        }
        return Reply.ok(Json.obj("user", null, "guest", guestPushTokens.contains(pushToken)));
    }

    // ---------------------------------------------------------------- places

    /** POST v1/place/find {"query","lat","lng"} */
    synchronized Reply findPlaces(JsonObject body) {
        String query = Json.str(body, "query");
        final Double lat = Json.num(body, "lat");
        final Double lng = Json.num(body, "lng");
        String needle = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        List<Place> found = new ArrayList<Place>();
        for (Place p : places) {
            if (needle.isEmpty() || p.name.toLowerCase(Locale.ROOT).contains(needle)
                    || p.description.toLowerCase(Locale.ROOT).contains(needle)) {
                found.add(p);
            }
        }
        if (lat != null && lng != null) {
            Collections.sort(found, new Comparator<Place>() {
                @Override
                public int compare(Place a, Place b) {
                    return Double.compare(Directions.haversineKm(lat, lng, a.lat, a.lng),
                            Directions.haversineKm(lat, lng, b.lat, b.lng));
                }
            });
        }
        List<Object> out = new ArrayList<Object>();
        for (Place p : found) {
            out.add(Json.obj("name", p.name, "description", p.description, "place_id", p.id));
        }
        return Reply.ok(out);
    }

    /** GET v1/place/find/{id} */
    synchronized Reply placeLocation(String id) {
        for (Place p : places) {
            if (p.id.equals(id)) {
                return Reply.ok(Json.obj("lat", p.lat, "lng", p.lng));
            }
        }
        return Reply.of(404, Json.obj("message", "Lugar no encontrado: " + id));
    }

    // ---------------------------------------------------------------- travels (client side)

    /** POST v1/client/travel/request {"travel_request": TravelData} */
    synchronized Reply requestTravel(String token, JsonObject body) {
        User user = tokens.get(token);
        if (user == null) {
            return unauthorized();
        }
        JsonObject t = Json.child(body, "travel_request");
        Double oLat = Json.num(t, "origin_latitude");
        Double oLng = Json.num(t, "origin_longitude");
        Double dLat = Json.num(t, "destination_latitude");
        Double dLng = Json.num(t, "destination_longitude");
        if (oLat == null || oLng == null || dLat == null || dLng == null
                || !Directions.validLatLng(oLat, oLng) || !Directions.validLatLng(dLat, dLng)) {
            return Reply.of(400, Json.obj("drivers", null, "status", "error", "timeout", 0,
                    "error", "El origen y el destino deben tener coordenadas válidas"));
        }
        Double minKm = Json.num(t, "min_distance");
        Double maxKm = Json.num(t, "max_distance");
        Double vehicleType = Json.num(t, "type_of_vehicule");

        Travel travel = new Travel();
        travel.uuid = UUID.randomUUID().toString();
        travel.accessCode = newAccessCode();
        travel.user = user;
        travel.originLat = oLat;
        travel.originLng = oLng;
        travel.originAddress = orEmpty(Json.str(t, "origin_adress"));
        travel.originReference = orEmpty(Json.str(t, "origin_adress_reference"));
        travel.destinationLat = dLat;
        travel.destinationLng = dLng;
        travel.destinationAddress = orEmpty(Json.str(t, "destination_adress"));
        travel.vehicleType = vehicleType == null ? 0 : vehicleType.intValue();
        travel.distanceKm = Directions.routeMeters(oLat, oLng, dLat, dLng) / 1000.0;
        travel.requestedAt = System.currentTimeMillis();
        String code = Json.str(t, "coupon");
        if (!Json.blank(code) && checkCoupon(code, oLat, oLng) == null) {
            travel.coupon = findCoupon(code);
        }
        // the namespace exists before the app learns the uuid, so its first connect succeeds
        sockets.addNamespace("/" + travel.uuid);
        travels.put(travel.uuid, travel);

        double min = minKm == null ? 0 : minKm;
        double max = maxKm == null ? Double.MAX_VALUE : maxKm;
        List<Object> drivers = new ArrayList<Object>();
        for (Driver d : fleet) {
            double km = Directions.haversineKm(oLat, oLng, d.lat, d.lng);
            if (km >= min && km <= max && !busy(d)) {
                drivers.add(Json.obj("name", d.name, "latitude", d.lat, "longitude", d.lng));
            }
        }
        System.out.println("travel " + travel.uuid + " requested by " + user.telephone + ", code " + travel.accessCode
                + ", " + drivers.size() + " driver(s) in reach");
        return Reply.ok(Json.obj("drivers", drivers, "status", "ok", "timeout", travelTimeoutSeconds, "error", null));
    }

    /** GET v1/client/travel/current_travel */
    synchronized Reply currentTravel(String token) {
        User user = tokens.get(token);
        if (user == null) {
            return unauthorized();
        }
        Travel current = null;
        for (Travel t : travels.values()) {
            if (t.user == user && isCurrent(t)) {
                current = t; // the latest one wins
            }
        }
        if (current == null) {
            return Reply.ok(Json.obj("data", null, "status", 404));
        }
        return Reply.ok(Json.obj("data", travelData(current), "status", 200));
    }

    /** GET v1/guest/travel/{access_code} */
    synchronized Reply sharedTravel(String accessCode) {
        for (Travel t : travels.values()) {
            if (t.accessCode.equalsIgnoreCase(accessCode)) {
                return Reply.ok(Json.obj("data", travelData(t), "status", 200));
            }
        }
        return Reply.of(404, Json.obj("data", null, "status", 404));
    }

    /** POST v1/client/travel/cancel {"travel_request":{"latitude","longitude","travel_id"}} */
    synchronized Reply cancelTravel(String token, JsonObject body) {
        User user = tokens.get(token);
        if (user == null) {
            return unauthorized();
        }
        Travel t = travels.get(Json.str(Json.child(body, "travel_request"), "travel_id"));
        if (t == null || t.user != user) {
            return Reply.of(404, Json.obj("data", null, "message", "Viaje no encontrado"));
        }
        if (t.status >= CANCELED_USER) {
            return Reply.of(409, Json.obj("data", null, "message", "El viaje ya terminó o fue cancelado"));
        }
        t.status = CANCELED_USER;
        emitInfoUpdate(t);
        return Reply.ok(Json.obj("data", Json.obj(
                "origin_latitude", t.originLat,
                "origin_longitude", t.originLng,
                "origin_adress", t.originAddress,
                "origin_adress_reference", t.originReference,
                "destination_latitude", t.destinationLat,
                "destination_longitude", t.destinationLng,
                "destination_adress", t.destinationAddress,
                "distance", round2(t.distanceKm),
                "travel_status_id", t.status,
                "user", Json.obj("name", t.user.name),
                "uuid", t.uuid)));
    }

    /** POST v1/client/travel/cancel/reason {"travel":{"uuid","reason_id"}} */
    synchronized Reply cancelReason(String token, JsonObject body) {
        User user = tokens.get(token);
        if (user == null) {
            return unauthorized();
        }
        JsonObject data = Json.child(body, "travel");
        Travel t = travels.get(Json.str(data, "uuid"));
        Double reason = Json.num(data, "reason_id");
        if (t == null || t.user != user) {
            return Reply.of(404, Json.obj("message", "Viaje no encontrado", "status", "error"));
        }
        if (reason == null) {
            return Reply.of(400, Json.obj("message", "reason_id es obligatorio", "status", "error"));
        }
        if (t.status != CANCELED_USER && t.status != CANCELED_DRIVER) {
            return Reply.of(409, Json.obj("message", "El viaje no está cancelado", "status", "error"));
        }
        t.cancelReason = reason.intValue();
        return Reply.ok(Json.obj("message", "Gracias, registramos el motivo de la cancelación", "status", "ok"));
    }

    /** POST v1/client/travel/validate/coupon {"code","latitude","longitude"} */
    synchronized Reply validateCoupon(String token, JsonObject body) {
        if (tokens.get(token) == null) {
            return unauthorized();
        }
        String code = Json.str(body, "code");
        String error = checkCoupon(code, Json.num(body, "latitude"), Json.num(body, "longitude"));
        if (error != null) {
            return Reply.ok(Json.obj("data", Json.obj("message", error, "status", "error")));
        }
        return Reply.ok(Json.obj("data", Json.obj("message", findCoupon(code).message, "status", "ok")));
    }

    /** GET v1/client/travel/history */
    synchronized Reply history(String token) {
        User user = tokens.get(token);
        if (user == null) {
            return unauthorized();
        }
        List<Object> out = new ArrayList<Object>();
        for (Travel t : travels.values()) {
            if (t.user != user) {
                continue;
            }
            out.add(Json.obj(
                    "accepted_time", time(t.acceptedAt),
                    "destination_adress", t.destinationAddress,
                    "destination_latitude", t.destinationLat,
                    "destination_longitude", t.destinationLng,
                    "distance", round2(t.distanceKm),
                    "end_time", time(t.endedAt),
                    "origin_adress", t.originAddress,
                    "origin_adress_reference", t.originReference,
                    "origin_latitude", t.originLat,
                    "origin_longitude", t.originLng,
                    "start_time", time(t.startedAt),
                    "total", t.total,
                    "travel_status_id", t.status,
                    "uuid", t.uuid));
        }
        Collections.reverse(out); // newest first
        return Reply.ok(Json.obj("data", out));
    }

    /** POST v1/client/driver/rate {"score"}: rates the driver of the user's current or latest travel that has one. */
    synchronized Reply rateDriver(String token, JsonObject body) {
        User user = tokens.get(token);
        if (user == null) {
            return unauthorized();
        }
        Double score = Json.num(body, "score");
        if (score == null || score < 0 || score > 5) {
            return Reply.of(400, Json.obj("message", "score debe estar entre 0 y 5", "status", "error"));
        }
        Driver driver = null;
        for (Travel t : travels.values()) {
            if (t.user == user && t.driver != null) {
                driver = t.driver; // the latest one wins
            }
        }
        if (driver == null) {
            return Reply.of(404, Json.obj("message", "No tienes un viaje con conductor para calificar", "status", "error"));
        }
        driver.scoreSum += score;
        driver.scoreCount++;
        driver.stars = driver.scoreSum / driver.scoreCount;
        return Reply.ok(Json.obj("message", "Gracias por calificar a " + driver.name, "status", "ok"));
    }

    // ---------------------------------------------------------------- travels (driver side stand-in)

    /** POST /stub/driver/travel/{uuid}/status {"status": 2|3|4|6|7, "driver_id"} */
    synchronized Reply driverStatus(String uuid, JsonObject body) {
        Travel t = travels.get(uuid);
        if (t == null) {
            return Reply.of(404, Json.obj("message", "Viaje no encontrado: " + uuid));
        }
        Double statusValue = Json.num(body, "status");
        int status = statusValue == null ? 0 : statusValue.intValue();
        if (status != ACCEPTED && status != PRE_STARTED && status != STARTED && status != FINISHED && status != CANCELED_DRIVER) {
            return Reply.of(400, Json.obj("message", "status debe ser 2, 3, 4, 6 o 7"));
        }
        String refusal = refuseMove(t, status);
        if (refusal != null) {
            return Reply.of(409, Json.obj("message", refusal, "travel_status_id", t.status));
        }
        Date now = new Date();
        if (status == ACCEPTED) {
            Double driverId = Json.num(body, "driver_id");
            Driver driver = driverId == null ? null : findDriver(driverId.intValue());
            if (driver == null) {
                return Reply.of(404, Json.obj("message", "driver_id no es un conductor de la flota"));
            }
            if (busy(driver)) {
                return Reply.of(409, Json.obj("message", driver.name + " ya tiene un viaje en curso"));
            }
            t.driver = driver;
            t.acceptedAt = now;
        } else if (status == STARTED) {
            t.startedAt = now;
        } else if (status == FINISHED) {
            t.endedAt = now;
            t.total = price(t);
        }
        t.status = status;
        emitInfoUpdate(t);
        return Reply.ok(Json.obj("travel", travelData(t), "push", pushMessage(t), "push_token", t.user.pushToken));
    }

    /** POST /stub/driver/travel/{uuid}/location {"lat","lng"} */
    synchronized Reply driverLocation(String uuid, JsonObject body) {
        Travel t = travels.get(uuid);
        if (t == null) {
            return Reply.of(404, Json.obj("message", "Viaje no encontrado: " + uuid));
        }
        Double lat = Json.num(body, "lat");
        Double lng = Json.num(body, "lng");
        if (lat == null || lng == null || !Directions.validLatLng(lat, lng)) {
            return Reply.of(400, Json.obj("message", "lat y lng deben ser coordenadas válidas"));
        }
        if (t.driver == null) {
            return Reply.of(409, Json.obj("message", "El viaje no tiene conductor asignado"));
        }
        t.driver.lat = lat;
        t.driver.lng = lng;
        sockets.emit("/" + t.uuid, "travel/update", Json.obj("uuid", t.uuid, "lat", lat, "lng", lng));
        return Reply.ok(new LinkedHashMap<String, Object>());
    }

    // ---------------------------------------------------------------- helpers

    private String refuseMove(Travel t, int to) {
        int from = t.status;
        if (from >= CANCELED_USER) {
            return "El viaje ya terminó o fue cancelado (estado " + from + ")";
        }
        if (from == OPEN && expired(t) && to != CANCELED_DRIVER) {
            return "La solicitud expiró sin conductor (" + travelTimeoutSeconds + " s)";
        }
        switch (to) {
            case ACCEPTED:
                return from == OPEN ? null : "Solo se acepta un viaje abierto (estado " + from + ")";
            case PRE_STARTED:
                return from == ACCEPTED ? null : "El conductor llega solo a un viaje aceptado (estado " + from + ")";
            case STARTED:
                return from == ACCEPTED || from == PRE_STARTED ? null : "Solo se inicia un viaje aceptado (estado " + from + ")";
            case FINISHED:
                return from == STARTED ? null : "Solo se termina un viaje iniciado (estado " + from + ")";
            default:
                return null; // CANCELED_DRIVER from OPEN, ACCEPTED, PRE_STARTED or STARTED
        }
    }

    private void emitInfoUpdate(Travel t) {
        Map<String, Object> data = Json.obj("uuid", t.uuid, "data_travel", dataTravel(t), "driver_data", driverData(t));
        sockets.emit("/" + t.uuid, "travel/info/update", Json.obj("data", data));
    }

    /** The FCM data message the real backend would send for the travel's new status. */
    private Map<String, Object> pushMessage(Travel t) {
        String operation = "request_service_notify_client";
        String title;
        String message;
        switch (t.status) {
            case ACCEPTED:
                title = "Tu conductor va en camino";
                message = t.driver.name + " aceptó tu viaje (" + t.driver.vehicule + ", " + t.driver.plaqueNumber + ")";
                break;
            case PRE_STARTED:
                title = "Tu conductor llegó";
                message = t.driver.name + " te espera en " + t.originAddress;
                break;
            case STARTED:
                operation = "driver_start_travel";
                title = "Viaje iniciado";
                message = "Vas rumbo a " + t.destinationAddress;
                break;
            case FINISHED:
                operation = "driver_end_travel";
                title = "Viaje terminado";
                message = "Total a pagar: $" + t.total;
                break;
            default:
                operation = "driver_cancel_travel";
                title = "Viaje cancelado";
                message = "El conductor canceló tu viaje";
                break;
        }
        return Json.obj(
                "operation", operation,
                "uuid", t.uuid,
                "data_travel", Json.write(dataTravel(t)),
                "driver_data", Json.write(driverData(t)),
                "push_title", title,
                "push_message", message);
    }

    private Map<String, Object> dataTravel(Travel t) {
        return Json.obj(
                "total", t.total,
                "travel_status_id", t.status,
                "latitude", t.driver == null ? null : t.driver.lat,
                "longitude", t.driver == null ? null : t.driver.lng,
                "origin_adress", t.originAddress,
                "uuid", t.uuid,
                "access_code", t.accessCode);
    }

    private Map<String, Object> driverData(Travel t) {
        Driver d = t.driver;
        return Json.obj(
                "plaque", d == null ? "" : d.plaqueNumber,
                "stars", d == null ? 0.0 : d.stars,
                "name", d == null ? "" : d.name,
                "photo_url", d == null ? "" : d.photoUrl,
                "telephone", d == null ? "" : d.telephone);
    }

    /** The CurrentTravelResponse shape. */
    private Map<String, Object> travelData(Travel t) {
        Driver d = t.driver;
        Map<String, Object> driver = d == null ? null : Json.obj(
                "fee", d.fee,
                "name", d.name,
                "photo_url", d.photoUrl,
                "plaque_number", d.plaqueNumber,
                "telephone", d.telephone,
                "vehicule", d.vehicule,
                "stars", d.stars,
                "latitude", d.lat,
                "longitude", d.lng);
        return Json.obj(
                "destination_adress", t.destinationAddress,
                "destination_latitude", t.destinationLat,
                "destination_longitude", t.destinationLng,
                "distance", Math.round(t.distanceKm),
                "origin_adress", t.originAddress,
                "origin_adress_reference", t.originReference,
                "origin_latitude", t.originLat,
                "origin_longitude", t.originLng,
                "travel_status_id", t.status,
                "uuid", t.uuid,
                "access_code", t.accessCode,
                "cancel_reason_id", t.cancelReason,
                "driver", driver);
    }

    /** Fare: the driver's fee per km over the route distance, less the coupon, never below 0. */
    private static int price(Travel t) {
        long fare = Math.round(t.driver.fee * t.distanceKm);
        if (t.coupon != null) {
            fare -= t.coupon.value;
        }
        return (int) Math.max(0, fare);
    }

    private boolean isCurrent(Travel t) {
        return (t.status == OPEN && !expired(t)) || t.status == ACCEPTED || t.status == PRE_STARTED || t.status == STARTED;
    }

    /** An OPEN request nobody accepted within the timeout is no longer offered. */
    private boolean expired(Travel t) {
        return t.status == OPEN && System.currentTimeMillis() - t.requestedAt > travelTimeoutSeconds * 1000L;
    }

    private boolean busy(Driver d) {
        for (Travel t : travels.values()) {
            if (t.driver == d && (t.status == ACCEPTED || t.status == PRE_STARTED || t.status == STARTED)) {
                return true;
            }
        }
        return false;
    }

    /** null when the code can be used at (lat, lng), else the reason it cannot. */
    private String checkCoupon(String code, Double lat, Double lng) {
        Coupon c = findCoupon(code);
        if (c == null) {
            return "El cupón " + (code == null ? "" : code.trim()) + " no existe";
        }
        if (!c.active) {
            return "El cupón " + c.code + " ya no está vigente";
        }
        if (c.radiusKm != null) {
            if (lat == null || lng == null) {
                return "El cupón " + c.code + " requiere tu ubicación";
            }
            if (Directions.haversineKm(lat, lng, c.lat, c.lng) > c.radiusKm) {
                return "El cupón " + c.code + " no es válido en tu zona";
            }
        }
        return null;
    }

    private Coupon findCoupon(String code) {
        if (Json.blank(code)) {
            return null;
        }
        for (Coupon c : coupons) {
            if (c.code.equalsIgnoreCase(code.trim())) {
                return c;
            }
        }
        return null;
    }

    private Map<String, Object> loginSuccess(User user) {
        String token = randomHex(24);
        tokens.put(token, user);
        return Json.obj("data", sessionData(token, user), "status", "ok");
    }

    private static Map<String, Object> loginError(String error, String title) {
        return Json.obj("data", null, "error", error, "error_title", title, "status", "error");
    }

    private Map<String, Object> sessionData(String token, User user) {
        Coupon promo = null;
        for (Coupon c : coupons) {
            if (c.active) {
                promo = c;
                break;
            }
        }
        return Json.obj(
                "token", token,
                "user", Json.obj("display_name", user.name, "email", orEmpty(user.email), "telephone", user.telephone),
                "configuration", Json.obj(
                        "promo_message", promo == null ? null : promo.message + " con el cupón " + promo.code,
                        "promo_coupon_value", promo == null ? null : String.valueOf(promo.value)));
    }

    private static Reply unauthorized() {
        return Reply.of(401, Json.obj("data", null, "error", "La sesión no es válida o expiró",
                "status", "error", "status_code", 401));
    }

    private User findByLogin(String login) {
        if (Json.blank(login)) {
            return null;
        }
        User u = findByTelephone(login.trim());
        return u != null ? u : findByEmail(login.trim());
    }

    private User findByTelephone(String telephone) {
        for (User u : users) {
            if (u.telephone.equals(telephone)) {
                return u;
            }
        }
        return null;
    }

    private User findByEmail(String email) {
        for (User u : users) {
            if (!Json.blank(u.email) && u.email.equalsIgnoreCase(email)) {
                return u;
            }
        }
        return null;
    }

    private User findByFacebook(String fbToken) {
        if (Json.blank(fbToken)) {
            return null;
        }
        for (User u : users) {
            if (fbToken.equals(u.fbToken)) {
                return u;
            }
        }
        return null;
    }

    private Driver findDriver(int id) {
        for (Driver d : fleet) {
            if (d.id == id) {
                return d;
            }
        }
        return null;
    }

    private String newAccessCode() {
        String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        while (true) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 6; i++) {
                sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
            }
            String code = sb.toString();
            boolean taken = false;
            for (Travel t : travels.values()) {
                taken |= t.accessCode.equals(code);
            }
            if (!taken) {
                return code;
            }
        }
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    private static String maskEmail(String email) {
        int at = email.indexOf('@');
        return at <= 1 ? email : email.charAt(0) + "***" + email.substring(at);
    }

    private static String time(Date date) {
        return date == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(date);
    }

    private static double round2(double value) {
        return Math.round(value * 100.0) / 100.0;
    }

    private static String trim(String s) {
        return s == null ? null : s.trim();
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    private void loadData() {
        for (JsonElement e : Json.readArrayResource("stubserver/places.json")) {
            JsonObject o = e.getAsJsonObject();
            Place p = new Place();
            p.id = Json.str(o, "id");
            p.name = Json.str(o, "name");
            p.description = Json.str(o, "description");
            p.lat = Json.num(o, "lat");
            p.lng = Json.num(o, "lng");
            places.add(p);
        }
        for (JsonElement e : Json.readArrayResource("stubserver/drivers.json")) {
            JsonObject o = e.getAsJsonObject();
            Driver d = new Driver();
            d.id = Json.num(o, "id").intValue();
            d.name = Json.str(o, "name");
            d.telephone = Json.str(o, "telephone");
            d.plaqueNumber = Json.str(o, "plaque_number");
            d.vehicule = Json.str(o, "vehicule");
            d.photoUrl = Json.str(o, "photo_url");
            d.fee = Json.num(o, "fee");
            d.stars = Json.num(o, "stars");
            d.lat = Json.num(o, "lat");
            d.lng = Json.num(o, "lng");
            fleet.add(d);
        }
        JsonArray couponData = Json.readArrayResource("stubserver/coupons.json");
        for (JsonElement e : couponData) {
            JsonObject o = e.getAsJsonObject();
            Coupon c = new Coupon();
            c.code = Json.str(o, "code");
            c.message = Json.str(o, "message");
            c.value = Json.num(o, "value").intValue();
            c.active = Json.bool(o, "active");
            c.lat = Json.num(o, "lat");
            c.lng = Json.num(o, "lng");
            c.radiusKm = Json.num(o, "radius_km");
            coupons.add(c);
        }
    }
}
