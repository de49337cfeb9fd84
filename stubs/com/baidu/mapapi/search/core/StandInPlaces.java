// Stand-in for the Baidu map search service: the place list that PoiSearch and GeoCoder answer from,
// read once from com/baidu/mapapi/search/places.txt on the class path (UTF-8, one place a line,
// tab-separated name, address, city, latitude, longitude; lines starting with # are comments).
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class StandInPlaces {
	private static List<PoiInfo> places;

	/** Places of the city whose name or address contains the keyword, at most capacity of them. */
	public static ArrayList<PoiInfo> search(String city, String keyword, int capacity) {
		ArrayList<PoiInfo> found = new ArrayList<PoiInfo>();
		for (PoiInfo place : places()) {
			if (found.size() < capacity && inCity(place, city)
					&& (place.name.contains(keyword) || place.address.contains(keyword))) {
				found.add(place);
			}
		}
		return found;
	}

	/** The first place of the city named by the address text (by its name or address), or null. */
	public static PoiInfo find(String city, String address) {
		for (PoiInfo place : places()) {
			if (inCity(place, city)
					&& (place.name.contains(address) || place.address.contains(address)
							|| address.contains(place.name) || address.contains(place.address))) {
				return place;
			}
		}
		return null;
	}

	/** "苏州" and "苏州市" name the same city; no city given means any city. */
	private static boolean inCity(PoiInfo place, String city) {
		if (city == null || city.length() == 0) {
			return true;
		}
		return stripCitySuffix(place.city).equals(stripCitySuffix(city));
	}

	private static String stripCitySuffix(String city) {
		return city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
	}

	private static synchronized List<PoiInfo> places() {
		if (places == null) {
			List<PoiInfo> loaded = new ArrayList<PoiInfo>();
			InputStream in = StandInPlaces.class.getResourceAsStream("/com/baidu/mapapi/search/places.txt");
			if (in != null) {
				try {
					BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
					String line;
					while ((line = reader.readLine()) != null) {
						if (line.trim().length() == 0 || line.startsWith("#")) {
							continue;
						}
						String[] parts = line.split("\t");
						PoiInfo place = new PoiInfo();
						place.name = parts[0];
						place.address = parts[1];
						place.city = parts[2];
						place.location = new LatLng(Double.parseDouble(parts[3]), Double.parseDouble(parts[4]));
						loaded.add(place);
					}
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			places = loaded;
		}
		return places;
	}
}
