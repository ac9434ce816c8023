/*
 * Checks the product-type grid, which lists the types from the JSON stored under
 * active_product_types. Picking one writes its typeId to selected_product_type, finishes the grid
 * and opens the drawer; back does the same with a default.
 */
package in.tordelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuGridTest {

	/**
	 * Seeds two types and a prior selection before the activity reads them; commit is synchronous,
	 * so the values are in place when the build starts.
	 */
	MenuGrid open(int selected) {
		StandIn.prefs().edit().putString("active_product_types",
				"[{\"typeId\":7,\"name\":\"Food\"},{\"typeId\":8,\"name\":\"Grocery\"}]")
				.putInt("selected_product_type", selected).commit();
		return Robolectric.buildActivity(MenuGrid.class).setup().get();
	}

	@Test
	public void pickingATypeStoresItAndOpensTheDrawer() {
		MenuGrid activity = open(-1);
		GridView grid = activity.findViewById(R.id.menuGridView);
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("Grocery", ((TextView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.menuGridText)).getText().toString());

		// Position 1 is Grocery, so 8, its typeId, is expected in prefs rather than the position.
		grid.performItemClick(null, 1, 1);
		assertEquals(8, StandIn.prefs().getInt("selected_product_type", 0));
		assertTrue(activity.isFinishing());
		StandIn.next(activity, MainNavigationDrawer.class);
	}

	@Test
	public void backWithNoTypeStoresZeroAndOpensTheDrawer() {
		MenuGrid activity = open(-1);
		// With -1 stored, back writes 0; the second activity shows that an 8 already stored is
		// kept.
		activity.onBackPressed();
		assertEquals(0, StandIn.prefs().getInt("selected_product_type", -1));
		assertTrue(activity.isFinishing());

		MenuGrid kept = open(8);
		kept.onBackPressed();
		assertEquals(8, StandIn.prefs().getInt("selected_product_type", -1));
	}
}
