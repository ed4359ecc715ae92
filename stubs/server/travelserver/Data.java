/*
 * Stands in for the travel app's server (a test and development replacement, not the real
 * service): the data it keeps in memory. Everything starts from seed.json, read afresh by each
 * TravelServer.start, and the requests then change it (new users, posts, comments, bookmarks,
 * likes, follows, uploaded pictures, feedback).
 */
package travelserver;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Data {

	static final String SEED = "stubs/server/travelserver/seed.json";

	/** Anything with an id. */
	static class Rec {
		int id;
	}

	static class City extends Rec {
		String name;
	}

	static class Province {
		String name;
		List<City> cities = new ArrayList<>();
	}

	/** A default category, a category or a sub category (only categories have subs). */
	static class Cat extends Rec {
		String name, img = "";
		List<Cat> subs = new ArrayList<>();
	}

	static class User extends Rec {
		String phone = "", pass = "", nick = "", name = "", gender = "", sign = "", marital = "",
				car = "0", plate = "", type = "normal", img = "";
		boolean blocked;
		/** Bookmarks as "moduleId:itemId". */
		Set<String> marks = new LinkedHashSet<>();
	}

	/** A tourist place, or the common part of a road map: a city, a default category, sub categories. */
	static class Item extends Rec {
		int city, cat;
		Set<Integer> subs = new LinkedHashSet<>();
		String name = "", desc = "", img = "";
	}

	static class RoadMap extends Item {
		int user, people;
		String from = "", to = "", by = "";
		List<String> stops = new ArrayList<>();
		Set<Integer> fol = new LinkedHashSet<>();
	}

	/** A show (with pictures and likes) or a help post. */
	static class Post extends Rec {
		int user, city;
		double lat, lng;
		String text = "", time = "", place = "";
		List<String> imgs = new ArrayList<>();
		Set<Integer> likes = new LinkedHashSet<>();
	}

	static class Comment extends Rec {
		int mod, item, user, parent, priv, city;
		String text = "", time = "", place = "";
	}

	static class Ad {
		String img, descImg, desc;
	}

	List<Province> provinces = new ArrayList<>();
	List<Integer> hot = new ArrayList<>();
	List<Cat> defaults = new ArrayList<>(), categories = new ArrayList<>();
	List<User> users = new ArrayList<>();
	List<Item> places = new ArrayList<>();
	List<RoadMap> roadmaps = new ArrayList<>();
	List<Post> shows = new ArrayList<>(), helps = new ArrayList<>();
	List<Comment> comments = new ArrayList<>();
	List<Ad> ads = new ArrayList<>();

	// filled by requests only (transient: not read from the seed)
	transient Map<String, String> otps = new HashMap<>();
	transient Map<String, byte[]> uploads = new HashMap<>();
	transient List<String> feedback = new ArrayList<>();

	static Data load() throws IOException {
		try (Reader r = Files.newBufferedReader(Path.of(SEED), StandardCharsets.UTF_8)) {
			return new Gson().fromJson(r, Data.class);
		}
	}

	static <T extends Rec> T find(List<T> list, int id) {
		for (T t : list) {
			if (t.id == id) {
				return t;
			}
		}
		return null;
	}

	static int nextId(List<? extends Rec> list) {
		int max = 0;
		for (Rec r : list) {
			max = Math.max(max, r.id);
		}
		return max + 1;
	}

	User user(int id) {
		return find(users, id);
	}

	/** The item of a module (1 place, 2 road map, 3 show, 4 help), or null. */
	Rec item(int module, int id) {
		return switch (module) {
			case Api.PLACE -> find(places, id);
			case Api.ROAD_MAP -> find(roadmaps, id);
			case Api.SHOW -> find(shows, id);
			case Api.HELP -> find(helps, id);
			default -> null;
		};
	}
}
