/*
 * Checks how MainActivity routes a user at start. Without the registered flag it shows the intro
 * pager with its indicator, and skip leads to PhoneLogin. The stored flags send a registered user
 * on to location setup, or straight to the drawer.
 */
package in.tordelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import in.tordelia.viewpagerindicator.CirclePageIndicator;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void introShowsSevenSlidesAndSkipOpensPhoneLogin() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = activity.findViewById(R.id.pager);
		// The slide views are built after setup, so the test waits until a slide's text view
		// exists.
		StandIn.waitFor(() -> activity.findViewById(R.id.slider_text) != null);

		// Seven slides, a circle indicator, and the first slide's text.
		assertEquals(7, pager.getAdapter().getCount());
		assertTrue(activity.findViewById(R.id.indicator) instanceof CirclePageIndicator);
		assertEquals("Place your orders via chat / cart and get it delivered at your door step",
				((TextView) activity.findViewById(R.id.slider_text)).getText().toString());

		activity.findViewById(R.id.btnSkip).performClick();
		StandIn.next(activity, PhoneLogin.class);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void registeredUserGoesPastTheIntro() {
		// With only registered set, start goes to LocationActivity and finishes the intro.
		StandIn.prefs().edit().putBoolean("registered", true).commit();
		MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(LocationActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
		assertTrue(first.isFinishing());

		// With registered_location set as well, start goes to the drawer instead.
		StandIn.prefs().edit().putBoolean("registered_location", true).commit();
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(MainNavigationDrawer.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}
}
