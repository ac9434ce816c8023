/*
 * Drives the main drawer screen under Robolectric against the local server that StandIn starts,
 * with a user already signed in through StandIn.signIn. Each test builds a fresh activity in open.
 * It then taps drawer rows, header icons or footer views and checks either which fragment fills
 * the content frame or which intent was started. The assertions fix the drawer row order: 0
 * search, 1 orders, 2 past shops, 3 to 6 web pages, 7 share.
 */
package in.tordelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import in.tordelia.fragment.OrderStatus;
import in.tordelia.fragment.PastChases;
import in.tordelia.fragment.SearchShops;

@RunWith(RobolectricTestRunner.class)
public class MainNavigationDrawerTest {
	/**
	 * Rebuilt before every test; drawer is its left list, whose rows the tests tap by position.
	 */
	MainNavigationDrawer activity;
	ListView drawer;

	@Before
	public void open() throws Exception {
		// signIn stores the token, the location and product type 7 in prefs, so it must run before
		// the activity is built and reads them.
		StandIn.start();
		StandIn.signIn("9812345600", 7);
		activity = Robolectric.buildActivity(MainNavigationDrawer.class).setup().get();
		drawer = activity.findViewById(R.id.left_drawer);
	}

	Fragment shown() {
		// Fragment transactions are posted to the main looper, so it is drained before the lookup;
		// otherwise the previous fragment could still be found.
		shadowOf(Looper.getMainLooper()).idle();
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	@Test
	public void entriesSwapTheFragmentsOrOpenTheirPages() throws Exception {
		TextView title = activity.findViewById(R.id.searchImageSliderTitle);
		// The search fragment fills its slider title only after its request answers, so text there
		// means the first fragment has loaded.
		StandIn.waitFor(() -> title.getText().length() > 0);
		assertTrue(shown() instanceof SearchShops);
		// The clicked view is null; the position and the id are both the row index.
		drawer.performItemClick(null, 1, 1);
		assertTrue(shown() instanceof OrderStatus);
		// The past-chases strip is expected visible on the orders page and gone again once search
		// is back.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.PastChasesLinear).getVisibility());
		drawer.performItemClick(null, 2, 2);
		assertTrue(shown() instanceof PastChases);
		drawer.performItemClick(null, 0, 0);
		assertTrue(shown() instanceof SearchShops);
		assertEquals(View.GONE, activity.findViewById(R.id.PastChasesLinear).getVisibility());

		String[] pages = {"http://localshops.example/privacy", "http://localshops.example/terms",
				"http://localshops.example/contact", "https://play.google.com/store/apps/details?id=in.tordelia"};
		// Rows 3 to 6 map in order onto pages, e.g. row 4 to the terms page, and each must start
		// an ACTION_VIEW carrying that URL.
		for (int i = 0; i < pages.length; i++) {
			drawer.performItemClick(null, 3 + i, 3 + i);
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(pages[i], intent.getDataString());
		}
		drawer.performItemClick(null, 7, 7);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The share intent travels inside the chooser as its EXTRA_INTENT.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Hi there, I am using localshops.example"));
	}

	@Test
	public void menuIconsToggleTheDrawer() {
		DrawerLayout layout = activity.findViewById(R.id.drawer_layout);
		View panel = activity.findViewById(R.id.drawer_realative);
		activity.findViewById(R.id.searchMenuNavImage).performClick();
		// The drawer slides with an animation, so isDrawerOpen only changes once settle has let
		// the frames run.
		settle(activity.getWindow().getDecorView());
		assertTrue(layout.isDrawerOpen(panel));
		activity.findViewById(R.id.searchMenuNavImage).performClick();
		settle(activity.getWindow().getDecorView());
		assertFalse(layout.isDrawerOpen(panel));
	}

	/** Lets the drawer's slide run to its end, frame by frame, as the screen would draw it. */
	static void settle(View view) {
		// 120 frames of 16 ms give about 1.9 s of looper time; each frame draws into an off-screen
		// 480x800 bitmap so the animation keeps advancing.
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		for (int frame = 0; frame < 120; frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			view.draw(canvas);
		}
	}

	@Test
	public void footerOpensMenuGridAndPencilOpensLocation() {
		activity.findViewById(R.id.menuLinear).performClick();
		// StandIn.next asserts the class of the started activity and builds it, so a wrong target
		// fails here.
		StandIn.next(activity, MenuGrid.class);
		activity.findViewById(R.id.editLocation1).performClick();
		StandIn.next(activity, LocationActivity.class);
	}
}
