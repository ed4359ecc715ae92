package com.privotix.travel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.privotix.travel.activity.BaseActivity;
import com.privotix.travel.activity.LoginActivity;
import com.privotix.travel.activity.SplashActivity;
import com.privotix.travel.common.CommonMethods;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import travelserver.TravelServer;

/**
 * Runs the app as a user does: the server stand-in on localhost:18080 (fresh from its seed for
 * each test), requests answered in turn (AsyncTasks run at execute() and post their result), the
 * app started at SplashActivity with a location fix in Beijing.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected TravelServer server;

	@Before
	public void startServer() throws Exception {
		server = TravelServer.start(18080);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void stopServer() {
		ShadowPausedAsyncTask.reset();
		server.stop();
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs what the main thread has posted, and what falls due within ms. */
	protected static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	protected static void idle() {
		idle(0);
	}

	/** The activity that the given one started last, created and shown. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			T activity = Robolectric.buildActivity(type, intent).setup().get();
			idle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Starts the app at its launcher with a fix in city and returns the screen it opens. */
	protected static BaseActivity startApp(String city) {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		idle();
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(39.9);
		fix.setLongitude(116.4);
		fix.setTime(System.currentTimeMillis());
		Bundle extras = new Bundle();
		extras.putString("city", city);
		extras.putString("road", "Chang'an Avenue");
		extras.putString("street", "Dongcheng");
		fix.setExtras(extras);
		LocationManager manager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).simulateLocation(fix);
		idle();
		return next(splash);
	}

	protected static BaseActivity startApp() {
		return startApp("Beijing\u5e02");
	}

	/** Logs in through LoginActivity as a user does. */
	protected static void login(String phone, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_phone_num, phone);
		type(login, R.id.et_password, password);
		click(login, R.id.btn_login_next);
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		click(activity.findViewById(id));
	}

	protected static void click(View view) {
		view.performClick();
		idle();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String pref(int key) {
		return CommonMethods.getPreferences(context(), context().getString(key));
	}

	protected static void offline() {
		shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** The message of the showing CommonDialog. */
	protected static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return text(dialog.getWindow().getDecorView(), R.id.tv_alert_desc);
	}

	/** What another user or device sends the server meanwhile: the answer to request name. */
	protected static String call(String name, String json) {
		try {
			HttpURLConnection http = (HttpURLConnection) new URL("http://localhost:18080/" + name).openConnection();
			http.setDoOutput(true);
			http.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
			return new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Makes an account through the server as the registration screens do, reading its SMS code from the server's log. */
	protected static void register(String phone, String password) {
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true));
		try {
			call("send_otp", "{\"Phone\":\"" + phone + "\"}");
		} finally {
			System.setOut(out);
		}
		Matcher code = Pattern.compile("SMS to " + phone + ": (\\d+)").matcher(log.toString());
		assertTrue(code.find());
		call("confirm_otp_and_pass", "{\"Phone\":\"" + phone + "\",\"Password\":\"" + password + "\",\"Otp\":\""
				+ code.group(1) + "\",\"Gender\":\"male\"}");
	}

	/** Runs what while every request gets body as its answer, then starts the server afresh from its seed. */
	protected void answering(String body, Runnable what) throws IOException {
		server.stop();
		HttpServer other = serve(18080, body);
		try {
			what.run();
		} finally {
			other.stop(0);
			server = TravelServer.start(18080);
		}
	}

	/** A server on localhost:port (0: any free one) that answers each request with body, or with null its method, query and body. */
	static HttpServer serve(int port, String body) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		http.createContext("/", exchange -> {
			byte[] out = (body != null ? body : exchange.getRequestMethod() + " " + exchange.getRequestURI().getQuery()
					+ " " + URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(),
							StandardCharsets.UTF_8), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, out.length);
			exchange.getResponseBody().write(out);
			exchange.close();
		});
		http.start();
		return http;
	}

	/** Runs tap while online, and the network drops while each request that it starts goes out. */
	protected static void asTheNetworkDrops(Runnable tap) {
		ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		ShadowPausedAsyncTask.overrideExecutor(request -> {
			offline();
			request.run();
			shadowOf(manager).setActiveNetworkInfo(network);
		});
		tap.run();
		idle();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** A home screen of the test's own, to pause and resume or to re-create as a rotation does. */
	protected static ActivityController<BaseActivity> ownBase() {
		ActivityController<BaseActivity> base = Robolectric.buildActivity(BaseActivity.class).setup();
		idle();
		return base;
	}

	/** How many registered receivers a broadcast of action reaches. */
	protected static int receivers(String action) {
		return shadowOf((Application) context()).getReceiversForIntent(new Intent(action)).size();
	}

}
