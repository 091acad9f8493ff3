/*
 * Stands in for AMap's web services (http://restapi.amap.com/v3/..., which stubs/hosts maps to this
 * machine, where the image host on port 80 answers) as the search package com.amap.api:search 6.9.2
 * calls them for the app: GeocodeSearch's reverse geocode and RouteSearch's bus, drive and walk
 * routes, each a form-encoded POST with points as "lng,lat", answered in JSON with status "1".
 * The package's key, ts and scode are not checked (the app names no key), and its key check
 * (https://restapi.amap.com/v3/iasdkauth: TLS, an encrypted body) is not answered: the package runs
 * it beside the searches, which don't wait for it.
 * A point's address is that of the nearest seeded shop within the query's radius: the seeded city and
 * district, the shop's seeded street (街道, named as src/main/assets/area.json names its code), and
 * the road and number of the shop's address. A route is the straight segment from origin to
 * destination, in two halves named after the roads at either end; the bus route is one line along it.
 * Times come from fixed walking, bus and driving speeds.
 */
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class AmapApi {

	/** Metres per second on foot, by bus and by car. */
	static final double WALK_SPEED = 1.2;
	static final double BUS_SPEED = 5.5;
	static final double DRIVE_SPEED = 8.5;
	/** A route's end takes the road of the seeded address nearest it within this many metres. */
	static final int ROAD_RADIUS = 500;

	/** Street code -> its name, from area.json. */
	final Map<String, String> streets = new HashMap<String, String>();

	static void register(StandInServer s) throws IOException {
		AmapApi api = new AmapApi();
		api.loadStreets("src/main/assets/area.json");
		s.routes.put("/v3/geocode/regeo", p -> api.regeo(s, p));
		s.routes.put("/v3/direction/walking", p -> route(s, p, WALK_SPEED));
		s.routes.put("/v3/direction/driving", p -> route(s, p, DRIVE_SPEED));
		s.routes.put("/v3/direction/transit/integrated", p -> transit(s, p));
	}

	/** GeocodeSearch.getFromLocationAsyn: location "lng,lat", radius in metres. */
	Json regeo(StandInServer s, Map<String, String> p) {
		double[] at = point(p.get("location"));
		if (at == null) {
			return missing();
		}
		StandInServer.Shop shop = nearest(s, at, StandInServer.num(p.get("radius"), 1000));
		if (shop == null) {
			return ok("regeocode", Json.obj("formatted_address", Json.arr(Collections.emptyList()),
					"addressComponent", Json.obj()));
		}
		StandInServer.Place district = s.districts.get(shop.areaId);
		StandInServer.Place city = district == null ? null : s.cities.get(district.parentId);
		String township = streets.getOrDefault(shop.street, "");
		String[] road = road(s, shop);
		return ok("regeocode", Json.obj("formatted_address",
				StandInServer.name(city) + StandInServer.name(district) + township + road[0] + road[1],
				"addressComponent", Json.obj("city", StandInServer.name(city), "district", StandInServer.name(district),
						"township", township, "streetNumber", Json.obj("street", road[0], "number", road[1],
								"location", lngLat(shop.lng, shop.lat),
								"distance", Math.round(StandInServer.dis(at, shop.lng, shop.lat))))));
	}

	/** RouteSearch walk and drive routes: origin and destination "lng,lat"; one path of two steps. */
	static Json route(StandInServer s, Map<String, String> p, double speed) {
		double[] from = point(p.get("origin"));
		double[] to = point(p.get("destination"));
		if (from == null || to == null) {
			return missing();
		}
		double[] mid = { (from[0] + to[0]) / 2, (from[1] + to[1]) / 2 };
		long distance = Math.round(StandInServer.dis(from, to[0], to[1]));
		List<Json> steps = Arrays.asList(step(s, from, mid, from, speed), step(s, mid, to, to, speed));
		return ok("route", Json.obj("origin", p.get("origin"), "destination", p.get("destination"),
				"paths", Json.arr(Collections.singletonList(Json.obj("distance", distance,
						"duration", Math.round(distance / speed), "steps", Json.arr(steps))))));
	}

	/** One half of a route, on the road at end. */
	static Json step(StandInServer s, double[] a, double[] b, double[] end, double speed) {
		long distance = Math.round(StandInServer.dis(a, b[0], b[1]));
		return Json.obj("road", road(s, end), "distance", distance, "duration", Math.round(distance / speed),
				"polyline", lngLat(a[0], a[1]) + ";" + lngLat(b[0], b[1]));
	}

	/** RouteSearch bus route: origin, destination, city; one transit of one bus line from stop to stop. */
	static Json transit(StandInServer s, Map<String, String> p) {
		double[] from = point(p.get("origin"));
		double[] to = point(p.get("destination"));
		if (from == null || to == null) {
			return missing();
		}
		String start = road(s, from).isEmpty() ? "起点" : road(s, from);
		String end = road(s, to).isEmpty() ? "终点" : road(s, to);
		long distance = Math.round(StandInServer.dis(from, to[0], to[1]));
		long duration = Math.round(distance / BUS_SPEED);
		Json line = Json.obj("name", "专线(" + start + "--" + end + ")", "type", "普通公交线路",
				"distance", distance, "duration", duration, "via_num", 0,
				"polyline", lngLat(from[0], from[1]) + ";" + lngLat(to[0], to[1]),
				"departure_stop", Json.obj("name", start, "location", lngLat(from[0], from[1])),
				"arrival_stop", Json.obj("name", end, "location", lngLat(to[0], to[1])));
		Json transit = Json.obj("distance", distance, "duration", duration, "walking_distance", 0, "nightflag", 0,
				"segments", Json.arr(Collections.singletonList(
						Json.obj("bus", Json.obj("buslines", Json.arr(Collections.singletonList(line)))))));
		return ok("route", Json.obj("origin", p.get("origin"), "destination", p.get("destination"),
				"distance", distance, "transits", Json.arr(Collections.singletonList(transit))));
	}

	/** The road at a route's end: that of the nearest seeded address within ROAD_RADIUS, else "". */
	static String road(StandInServer s, double[] at) {
		StandInServer.Shop shop = nearest(s, at, ROAD_RADIUS);
		return shop == null ? "" : road(s, shop)[0];
	}

	/** The road and the number of a shop's address ("渝中区民族路188号": 民族路, 188号). */
	static String[] road(StandInServer s, StandInServer.Shop shop) {
		String address = shop.address.replaceFirst("^" + Pattern.quote(StandInServer.name(s.districts.get(shop.areaId))), "");
		Matcher m = Pattern.compile("(.*?)(\\d+号)$").matcher(address);
		return m.matches() ? new String[] { m.group(1), m.group(2) } : new String[] { address, "" };
	}

	/** The seeded shop nearest at, or null when none is within radius metres. */
	static StandInServer.Shop nearest(StandInServer s, double[] at, double radius) {
		StandInServer.Shop found = null;
		double least = radius;
		for (StandInServer.Shop shop : s.shops.values()) {
			double distance = StandInServer.dis(at, shop.lng, shop.lat);
			if (distance <= least) {
				found = shop;
				least = distance;
			}
		}
		return found;
	}

	/** "lng,lat" as the package sends it; null when it is not one. */
	static double[] point(String lngLat) {
		String[] parts = lngLat == null ? new String[0] : lngLat.split(",");
		if (parts.length != 2 || StandInServer.dbl(parts[0]) == 0 || StandInServer.dbl(parts[1]) == 0) {
			return null;
		}
		return new double[] { StandInServer.dbl(parts[0]), StandInServer.dbl(parts[1]) };
	}

	static String lngLat(double lng, double lat) {
		return String.format(Locale.ROOT, "%.6f,%.6f", lng, lat);
	}

	static Json ok(String key, Json value) {
		return Json.obj("status", "1", "info", "OK", "infocode", "10000", key, value);
	}

	/** AMap's answer to a request without its points. */
	static Json missing() {
		return Json.obj("status", "0", "info", "MISSING_REQUIRED_PARAMS", "infocode", "20001");
	}

	/** The streets: the entries of area.json with a numeric code and no children. */
	void loadStreets(String file) throws IOException {
		String text = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
		Matcher street = Pattern.compile("\"code\":\\s*(\\d+),\\s*\"name\":\\s*\"([^\"]*)\"\\s*\\}").matcher(text);
		while (street.find()) {
			streets.put(street.group(1), street.group(2));
		}
	}
}
