package in.tordelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TabWidget;


import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import in.tordelia.adapter.PagerAdapter;
import standin.StandInServer;

/**
 * Test support: starts the server stand-in once, on the loopback port that the build points the
 * app's settings at, and reads the OTPs that it prints.
 */
public final class StandIn {
	static final ByteArrayOutputStream console = new ByteArrayOutputStream();
	static String base;
	/** The controller of the shop screen that openShop opened last. */
	public static ActivityController<TabView> shopScreen;

	static {
		try {
			start();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Starts the stand-in once, on the port that the build's settings point the app at. */
	public static synchronized String start() throws Exception {
		if (base == null) {
			base = System.getProperty("tordelia.base_url").replace("at/api/", "");
			if (System.getProperty("tordelia.stand_in") == null) {
				System.setProperty("tordelia.stand_in", base);
				StandInServer.start(new URL(base).getPort(), "stubs/server/data.json");
				final PrintStream out = System.out;
				System.setOut(new PrintStream(new java.io.OutputStream() {
					@Override
					public void write(int b) {
						out.write(b);
						synchronized (console) {
							console.write(b);
						}
					}
				}, true));
			}
		}
		return base;
	}

	/** The last OTP that the stand-in printed for the phone. */
	public static String otp(String phone) {
		Matcher m;
		synchronized (console) {
			m = Pattern.compile("OTP for " + phone + ": (\\d+)").matcher(console.toString());
		}
		String otp = null;
		while (m.find()) otp = m.group(1);
		return otp;
	}

	public static JSONObject get(String path) throws Exception {
		try (InputStream in = new URL(start() + path).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	public static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/**
	 * A user registered with the stand-in by phone and OTP, whose device and delivery area are at
	 * Koramangala 5th Block, and who has picked a product type.
	 */
	public static void signIn(String phone, int type) throws Exception {
		get("at/api/register?token=&otp=&phone=" + phone);
		String token = get("at/api/register?token=0&otp=" + otp(phone) + "&phone=" + phone).getString("token");
		prefs().edit().putString("phone", phone).putString("token", token).putString("otp", otp(phone))
				.putBoolean("registered", true).putBoolean("registered_location", true)
				.putLong("latitude", Double.doubleToLongBits(12.9352)).putLong("longitude", Double.doubleToLongBits(77.6245))
				.putLong("selected_latitude", Double.doubleToLongBits(12.9352)).putLong("selected_longitude", Double.doubleToLongBits(77.6245))
				.putString("country", "IN").putString("administrative_level_4", "Koramangala")
				.putInt("selected_product_type", type).commit();
	}

	/** The shop of the stand-in's data, as a search row carries it. */
	public static JSONObject shop(int bid) throws Exception {
		JSONArray shops = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")),
				StandardCharsets.UTF_8)).getJSONArray("shops");
		for (int i = 0; ; i++)
			if (shops.getJSONObject(i).getInt("bid") == bid) return shops.getJSONObject(i);
	}

	/** The shop screen as a tap on a shop row opens it: the row stored as selected, then TabView with reload. */
	public static TabView openShop(String phone, int bid) throws Exception {
		signIn(phone, 0);
		prefs().edit().putString("selected_business", shop(bid).toString()).commit();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TabView.class).putExtra("reload", true);
		shopScreen = Robolectric.buildActivity(TabView.class, intent).setup();
		TabView activity = shopScreen.get();
		TabWidget tabs = activity.findViewById(android.R.id.tabs);
		waitFor(() -> tabs.getTabCount() > 0);
		return activity;
	}

	/** The page fragment of the shop screen's tab, once the pager shows it. */
	public static Fragment tab(TabView activity, int index) {
		ViewPager pager = activity.findViewById(R.id.tabViewPager);
		pager.setCurrentItem(index, false);
		shadowOf(Looper.getMainLooper()).idle();
		return ((PagerAdapter) pager.getAdapter()).getItem(index);
	}

	/** Runs the main looper until the condition holds, while the request threads answer. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** The activity that the given one started, created as Android would. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
