/*
 * Stands in for the travel app's server (a test and development replacement, not the real
 * service): answers each request, named after its url_* string resource, from the data in Data,
 * with the fields and types that the app's parsers read. Ids are read as numbers or numeric
 * strings; missing, null or empty values count as 0 or "".
 */
package travelserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

import travelserver.Data.Cat;
import travelserver.Data.Comment;
import travelserver.Data.Item;
import travelserver.Data.Post;
import travelserver.Data.Province;
import travelserver.Data.Rec;
import travelserver.Data.RoadMap;
import travelserver.Data.User;

class Api {

	static final int PLACE = 1, ROAD_MAP = 2, SHOW = 3, HELP = 4;

	private final Data d;
	/** http://localhost:<port>/ */
	private final String root;
	private final SecureRandom random = new SecureRandom();

	Api(Data d, String root) {
		this.d = d;
		this.root = root;
	}

	/** The answer to the request of that name, or null when there is no such request. */
	JsonObject answer(String name, JsonObject q) {
		User me = d.user(num(q, "UserId"));
		return switch (name) {
			case "filter" -> ok("Defaultcategory", arr(d.defaults, this::subCategory), "Category",
					arr(d.categories, c -> obj("CategoryId", c.id, "CategoryName", c.name, "SubCategory",
							arr(c.subs, this::subCategory))));
			case "ads" -> ok("adsData", arr(d.ads, a -> obj("AdsImage", img(a.img), "AdsDescriptionImage",
					img(a.descImg), "AdsDescription", URLEncoder.encode(a.desc, StandardCharsets.UTF_8))));
			case "location" -> location();
			case "tourist_place" -> touristPlace(q, me);
			case "search" -> search(str(q, "Key").toLowerCase(), me);
			case "get_comment" -> ok("Comments", arr(filter(d.comments, c -> c.parent == 0
					&& c.mod == num(q, "ModuleId") && c.item == num(q, "ModuleSectionId")), this::comment));
			case "post_comment" -> postComment(q, me);
			case "bookmark" -> bookmark(q, me);
			case "follow_road_map" -> follow(q, me);
			// the app shows its no-show and no-help texts on any other Result, so an empty box answers one
			case "get_show" -> inBox(d.shows, q).isEmpty() ? fail("No show found")
					: ok("Shows", arr(newest(inBox(d.shows, q)), s -> show(s, me)));
			case "get_help" -> inBox(d.helps, q).isEmpty() ? fail("No help posts nearby")
					: ok("Help", arr(newest(inBox(d.helps, q)), h -> help(h, me)));
			case "post_show" -> post(d.shows, me, q, "ShowCityId", "ShowDescription", "ShowTime", "ShowPlace");
			case "post_help" -> post(d.helps, me, q, "HelpCityId", "HelpDescription", "PostedTime", "HelpLocation");
			case "show_like" -> like(q, me);
			case "login" -> login(q);
			case "send_otp" -> sendOtp(str(q, "Phone"));
			case "confirm_otp_and_pass" -> confirm(q);
			case "edit_user_info" -> editUser(q, me);
			case "my_favorite" -> me == null ? loginFirst() : favorites(me);
			case "my_show" -> me == null ? loginFirst()
					: ok("Shows", arr(newest(filter(d.shows, s -> s.user == me.id)), s -> show(s, me)));
			case "my_help" -> me == null ? loginFirst()
					: ok("Help", arr(newest(filter(d.helps, h -> h.user == me.id)), h -> help(h, me)));
			case "my_roadmap" -> me == null ? loginFirst()
					: ok("User", owners(filter(d.roadmaps, r -> r.user == me.id), me));
			case "my_message" -> me == null ? loginFirst() : myMessages(me);
			case "my_message_details" -> details(num(q, "BaseModuleId"), num(q, "BaseModuleSectionId"), me);
			case "feedback" -> feedback(q, me);
			default -> null;
		};
	}

	// ---- lists

	private JsonObject location() {
		JsonArray hot = new JsonArray();
		for (int id : d.hot) {
			for (Province p : d.provinces) {
				Data.City city = Data.find(p.cities, id);
				if (city != null) {
					hot.add(obj("CityName", city.name));
				}
			}
		}
		return ok("OtherCities", arr(d.provinces, p -> obj("ProvinceName", p.name, "ProvinceTag",
				p.name.substring(0, 1), "ProvinceCity", arr(p.cities, c -> obj("CityName", c.name, "CityId", c.id)))),
				"HotCities", hot);
	}

	/** Places and road maps of a city (0: every city) and a category (0: every one). */
	private JsonObject touristPlace(JsonObject q, User me) {
		int city = num(q, "cityId"), cat = num(q, "categoryId");
		boolean sub = "others".equalsIgnoreCase(str(q, "type"));
		Predicate<Item> in = i -> (city == 0 || i.city == city)
				&& (cat == 0 || (sub ? i.subs.contains(cat) : i.cat == cat));
		return ok("TouristPlaces", arr(filter(d.places, in), p -> place(p, me)),
				"User", owners(filter(d.roadmaps, in::test), me));
	}

	private JsonObject search(String key, User me) {
		Predicate<Item> in = i -> (i.name + " " + i.desc).toLowerCase().contains(key);
		Predicate<Post> says = p -> p.text.toLowerCase().contains(key);
		return ok("TouristPlaces", arr(filter(d.places, in), p -> place(p, me)),
				"User", owners(filter(d.roadmaps, in::test), me),
				"Show", arr(newest(filter(d.shows, says)), s -> show(s, me)),
				"Help", arr(newest(filter(d.helps, says)), h -> help(h, me)));
	}

	private JsonObject favorites(User me) {
		List<Item> places = new ArrayList<>();
		List<RoadMap> roadmaps = new ArrayList<>();
		List<Post> shows = new ArrayList<>(), helps = new ArrayList<>();
		for (String mark : me.marks) {
			String[] m = mark.split(":");
			Rec item = d.item(Integer.parseInt(m[0]), Integer.parseInt(m[1]));
			switch (Integer.parseInt(m[0])) {
				case PLACE -> places.add((Item) item);
				case ROAD_MAP -> roadmaps.add((RoadMap) item);
				case SHOW -> shows.add((Post) item);
				default -> helps.add((Post) item);
			}
		}
		return ok("TouristPlaces", arr(places, p -> place(p, me)), "User", owners(roadmaps, me),
				"Show", arr(shows, s -> show(s, me)), "Help", arr(helps, h -> help(h, me)));
	}

	/** What others wrote on my shows and help posts, and in answer to my comments; newest first. */
	private JsonObject myMessages(User me) {
		List<Comment> mine = filter(d.comments, c -> {
			if (c.user == me.id) {
				return false;
			}
			Rec item = d.item(c.mod, c.item);
			Comment parent = Data.find(d.comments, c.parent);
			return (item instanceof Post p && p.user == me.id) || (parent != null && parent.user == me.id);
		});
		return ok("MyComments", arr(newest(mine), c -> obj("BaseCommentId", c.id, "BaseComment", c.text,
				"BaseCommentTime", c.time, "BaseCommentUserName", userName(c.user), "BaseCommentUserImage",
				userImage(c.user), "BaseModuleId", c.mod, "BaseModuleSectionId", c.item)));
	}

	/** The one item a message is about, under the key its module's parser reads. */
	private JsonObject details(int module, int id, User me) {
		Rec item = d.item(module, id);
		if (item == null) {
			return fail("Item not found");
		}
		JsonArray places = new JsonArray(), users = new JsonArray(), shows = new JsonArray(), helps = new JsonArray();
		switch (module) {
			case PLACE -> places.add(place((Item) item, me));
			case ROAD_MAP -> users = owners(List.of((RoadMap) item), me);
			case SHOW -> shows.add(show((Post) item, me));
			default -> helps.add(help((Post) item, me));
		}
		return ok("TouristPlaces", places, "User", users, "Show", shows, "Help", helps);
	}

	// ---- changes

	private JsonObject postComment(JsonObject q, User me) {
		if (me == null) {
			return loginFirst();
		}
		if (me.blocked) {
			return fail("blocked");
		}
		Comment c = new Comment();
		c.mod = num(q, "ModuleId");
		c.item = num(q, "ModuleSectionId");
		c.text = str(q, "CommentText");
		if (d.item(c.mod, c.item) == null) {
			return fail("Item not found");
		}
		if (c.text.isBlank()) {
			return fail("Please write a comment");
		}
		Comment parent = Data.find(d.comments, num(q, "ParentCommentId"));
		if (num(q, "ParentCommentId") != 0) {
			if (parent == null || parent.mod != c.mod || parent.item != c.item) {
				return fail("Comment not found");
			}
			c.parent = parent.parent != 0 ? parent.parent : parent.id;
		}
		c.id = Data.nextId(d.comments);
		c.user = me.id;
		c.priv = num(q, "IsPrivate") == 1 ? 1 : 0;
		c.city = num(q, "CommentCityId");
		c.place = str(q, "CommentPlace");
		c.time = or(str(q, "CommentTime"), now());
		d.comments.add(c);
		return ok();
	}

	private JsonObject bookmark(JsonObject q, User me) {
		int module = num(q, "ActivityTypeId"), id = num(q, "ActivityId");
		if (me == null) {
			return loginFirst();
		}
		if (d.item(module, id) == null) {
			return fail("Item not found");
		}
		toggle(me.marks, module + ":" + id, num(q, "IsBooked") == 1);
		return ok();
	}

	private JsonObject follow(JsonObject q, User me) {
		RoadMap r = Data.find(d.roadmaps, num(q, "RoadMapId"));
		if (me == null) {
			return loginFirst();
		}
		if (r == null) {
			return fail("Road map not found");
		}
		toggle(r.fol, me.id, num(q, "IsFollow") == 1);
		return ok("RoadMapFollowers", r.fol.size());
	}

	private JsonObject like(JsonObject q, User me) {
		Post s = Data.find(d.shows, num(q, "ShowId"));
		if (me == null) {
			return loginFirst();
		}
		if (s == null) {
			return fail("Show not found");
		}
		toggle(s.likes, me.id, num(q, "IsLiked") == 1);
		return ok("ShowLikeCount", s.likes.size());
	}

	/** A new show or help post; a show's Base64 pictures are stored and served back. */
	private JsonObject post(List<Post> posts, User me, JsonObject q, String city, String text, String time,
			String place) {
		if (me == null) {
			return loginFirst();
		}
		if (me.blocked) {
			return fail("blocked");
		}
		Post p = new Post();
		p.text = str(q, text);
		if (p.text.isBlank()) {
			return fail("Please write a description");
		}
		JsonElement pictures = get(q, "ShowPictures");
		for (JsonElement pic : pictures instanceof JsonArray a ? a : new JsonArray()) {
			String name = upload(pic.isJsonPrimitive() ? pic.getAsString() : "");
			if (name == null) {
				return fail("A picture could not be read");
			}
			p.imgs.add(name);
		}
		p.id = Data.nextId(posts);
		p.user = me.id;
		p.city = num(q, city);
		p.lat = dbl(q, "PlaceLatitude");
		p.lng = dbl(q, "PlaceLongitude");
		p.time = or(str(q, time), now());
		p.place = str(q, place);
		posts.add(p);
		return ok();
	}

	private JsonObject login(JsonObject q) {
		User u = first(d.users, x -> x.phone.equals(str(q, "Phone")));
		if (u == null || !u.pass.equals(str(q, "Password"))) {
			return obj("Code", 0, "Result", "Wrong phone number or password");
		}
		return obj("Code", 1, "Result", "Success", "UserData", arr(List.of(u), x -> obj("UserId", x.id,
				"UserIcon", img(x.img), "FullName", x.name, "NickName", x.nick, "Gender", x.gender,
				"Signature", x.sign, "MaritalStatus", x.marital, "CarStatus", x.car,
				"LicensePlateNumber", x.plate, "UserType", x.type)));
	}

	private JsonObject sendOtp(String phone) {
		if (phone.isBlank()) {
			return obj("Code", 0, "Response", "Please enter a phone number");
		}
		if (first(d.users, u -> u.phone.equals(phone)) != null) {
			return obj("Code", 0, "Response", "This phone number is already registered");
		}
		String code = String.valueOf(100000 + random.nextInt(900000));
		d.otps.put(phone, code);
		System.out.println("SMS to " + phone + ": " + code);
		return obj("Code", 1, "Response", "The code has been sent");
	}

	private JsonObject confirm(JsonObject q) {
		String phone = str(q, "Phone");
		if (!str(q, "Otp").equals(d.otps.get(phone)) || first(d.users, u -> u.phone.equals(phone)) != null) {
			return obj("Code", 0, "Result", "The code does not match");
		}
		d.otps.remove(phone);
		User u = new User();
		u.id = Data.nextId(d.users);
		u.phone = phone;
		u.pass = str(q, "Password");
		u.gender = str(q, "Gender");
		u.img = "user" + u.id;
		d.users.add(u);
		return obj("Code", 1, "Result", "Success", "UserId", u.id, "UserIcon", img(u.img), "UserType", u.type);
	}

	private JsonObject editUser(JsonObject q, User me) {
		if (me == null) {
			return loginFirst();
		}
		if (num(q, "IsImageNew") == 1) {
			String name = upload(str(q, "UserIcon"));
			if (name == null) {
				return fail("The picture could not be read");
			}
			me.img = name;
		}
		me.name = or(q, "FullName", me.name);
		me.nick = or(q, "NickName", me.nick);
		me.gender = or(q, "Gender", me.gender);
		me.sign = or(q, "Signature", me.sign);
		me.marital = or(q, "MaritalStatus", me.marital);
		me.car = or(q, "CarStatus", me.car);
		me.plate = or(q, "LicensePlateNumber", me.plate);
		return ok("UserIcon", img(me.img));
	}

	private JsonObject feedback(JsonObject q, User me) {
		String text = str(q, "FeedText");
		if (text.isBlank()) {
			return obj("Result", "Please write your feedback", "Code", 0);
		}
		d.feedback.add((me == null ? "guest" : "user " + me.id) + ": " + text);
		return obj("Result", "Success", "Code", 1);
	}

	/** Decodes a Base64 JPEG (line breaks allowed) into the uploads; its file name, or null. */
	private String upload(String base64) {
		try {
			byte[] bytes = Base64.getMimeDecoder().decode(base64.substring(base64.indexOf(',') + 1));
			if (bytes.length == 0) {
				return null;
			}
			String name = "up_" + (d.uploads.size() + 1) + ".jpg";
			d.uploads.put(name, bytes);
			return name;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	// ---- shapes

	private JsonObject subCategory(Cat c) {
		return obj("SubCategoryId", c.id, "SubCategoryName", c.name, "SubCategoryImage", img(c.img));
	}

	private JsonObject place(Item p, User me) {
		return obj("PlaceId", p.id, "PlaceImage", img(p.img), "PlaceName", p.name, "PlaceDescription", p.desc,
				"PlaceDetails", "<h3>" + p.name + "</h3><p>" + p.desc + "</p>", "IsBookMarked", marked(me, PLACE, p.id),
				"PlaceLink", root + "place/" + p.id);
	}

	/** Road maps grouped under their owners, in the order given. */
	private JsonArray owners(List<RoadMap> roadmaps, User me) {
		Map<Integer, JsonArray> byOwner = new LinkedHashMap<>();
		for (RoadMap r : roadmaps) {
			byOwner.computeIfAbsent(r.user, k -> new JsonArray()).add(obj("RoadMapId", r.id, "RoadMapName", r.name,
					"RoadMapImage", img(r.img), "RoadMapDescription", r.desc, "RoadMapPeople", r.people,
					"RoadMapstartDate", r.from, "RoadMapEndDate", r.to, "RoadMapTravelBy", r.by,
					"RoadMapPlaces", "<ol><li>" + String.join("</li><li>", r.stops) + "</li></ol>",
					"RoadMapFollowers", r.fol.size(), "IsFollowing", me != null && r.fol.contains(me.id) ? 1 : 0,
					"IsBookMarked", marked(me, ROAD_MAP, r.id),
					"RoadMapLink", root + "roadmap/" + r.id));
		}
		JsonArray users = new JsonArray();
		byOwner.forEach((id, maps) -> {
			User u = d.user(id);
			users.add(obj("UserId", id, "UserName", userName(id), "UserImage", userImage(id), "UserDescription",
					u == null ? "" : u.sign, "UserType", u == null ? "normal" : u.type, "RoadMap", maps));
		});
		return users;
	}

	private JsonObject show(Post s, User me) {
		int likes = s.likes.size();
		return obj("ShowId", s.id, "UserId", s.user, "UserName", userName(s.user), "UserImage", userImage(s.user),
				"ShowDescription", s.text, "PostedTime", s.time, "ShowPlace", s.place,
				"isLiked", me != null && s.likes.contains(me.id) ? 1 : 0, "IsBookMarked", marked(me, SHOW, s.id),
				"ShowCommentCount", comments(SHOW, s.id), "ShowLikeCount", likes, "ShowLikes", likes,
				"PlaceImages", arr(s.imgs, i -> obj("Image", img(i))));
	}

	private JsonObject help(Post h, User me) {
		return obj("HelpId", String.valueOf(h.id), "UserId", h.user, "UserName", userName(h.user), "UserImage",
				userImage(h.user), "HelpDescription", h.text, "HelpPlace", h.place, "PostedTime", h.time,
				"IsBookMarked", marked(me, HELP, h.id), "HelpCommentCount", comments(HELP, h.id));
	}

	private JsonObject comment(Comment c) {
		return obj("BaseCommentId", c.id, "BaseComment", c.text, "BaseCommentUserId", c.user,
				"BaseCommentUserName", userName(c.user), "BaseCommentUserImage", userImage(c.user),
				"BaseCommentTime", c.time, "BaseCommentPlace", c.place, "IsPrivate", c.priv,
				"SubComments", arr(filter(d.comments, a -> a.parent == c.id), a -> obj("SubCommentId", a.id,
						"SubComment", a.text, "SubCommentUserId", a.user, "SubCommentUserName", userName(a.user),
						"SubCommentTime", a.time)));
	}

	// ---- small helpers

	private String img(String name) {
		return name == null || name.isEmpty() ? "" : root + "images/" + name + (name.contains(".") ? "" : ".png");
	}

	private String userName(int id) {
		User u = d.user(id);
		return u == null ? "" : u.nick;
	}

	private String userImage(int id) {
		User u = d.user(id);
		return u == null ? "" : img(u.img);
	}

	private int marked(User me, int module, int id) {
		return me != null && me.marks.contains(module + ":" + id) ? 1 : 0;
	}

	/** The number of comments (not answers) on an item. */
	private int comments(int module, int id) {
		return filter(d.comments, c -> c.parent == 0 && c.mod == module && c.item == id).size();
	}

	private static List<Post> inBox(List<Post> posts, JsonObject q) {
		double la = dbl(q, "LatitudeFrom"), lb = dbl(q, "LatitudeTo");
		double ga = dbl(q, "LongitudeFrom"), gb = dbl(q, "LongitudeTo");
		return filter(posts, p -> p.lat >= Math.min(la, lb) && p.lat <= Math.max(la, lb)
				&& p.lng >= Math.min(ga, gb) && p.lng <= Math.max(ga, gb));
	}

	private static <T extends Rec> List<T> newest(List<T> list) {
		list.sort(Comparator.comparingInt((T r) -> r.id).reversed());
		return list;
	}

	private static <T> void toggle(Set<T> set, T value, boolean on) {
		if (on) {
			set.add(value);
		} else {
			set.remove(value);
		}
	}

	private static <T> List<T> filter(List<T> list, Predicate<T> keep) {
		List<T> out = new ArrayList<>();
		for (T t : list) {
			if (keep.test(t)) {
				out.add(t);
			}
		}
		return out;
	}

	private static <T> T first(List<T> list, Predicate<T> keep) {
		List<T> found = filter(list, keep);
		return found.isEmpty() ? null : found.get(0);
	}

	private static <T> JsonArray arr(List<T> list, Function<T, JsonElement> shape) {
		JsonArray a = new JsonArray();
		list.forEach(t -> a.add(shape.apply(t)));
		return a;
	}

	/** A JSON object from key, value pairs: numbers stay numbers, null becomes "". */
	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			o.add((String) kv[i], v instanceof JsonElement e ? e
					: v instanceof Number n ? new JsonPrimitive(n) : new JsonPrimitive(v == null ? "" : v.toString()));
		}
		return o;
	}

	private static JsonObject ok(Object... kv) {
		JsonObject o = obj("Result", "Success");
		obj(kv).entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
		return o;
	}

	private static JsonObject fail(String message) {
		return obj("Result", message);
	}

	private static JsonObject loginFirst() {
		return fail("Please log in first");
	}

	/** The value under a key, matched exactly or else ignoring case (the app sends "phone" once). */
	private static JsonElement get(JsonObject q, String key) {
		if (q.has(key)) {
			return q.get(key);
		}
		for (String k : q.keySet()) {
			if (k.equalsIgnoreCase(key)) {
				return q.get(k);
			}
		}
		return null;
	}

	/** A value as text: "" when missing or null. */
	static String str(JsonObject q, String key) {
		JsonElement e = get(q, key);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString().trim() : e.toString();
	}

	/** A value, or the old one when the key is missing or null. */
	private static String or(JsonObject q, String key, String old) {
		JsonElement e = get(q, key);
		return e == null || e.isJsonNull() ? old : str(q, key);
	}

	private static String or(String value, String fallback) {
		return value.isEmpty() ? fallback : value;
	}

	static double dbl(JsonObject q, String key) {
		try {
			return Double.parseDouble(str(q, key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** An id or flag: a number or a numeric string; 0 when missing, null, empty or not numeric. */
	static int num(JsonObject q, String key) {
		return (int) dbl(q, key);
	}

	private static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}
}
