/*
 * Checks that ImageDownloader and ImageThumbnailDownloader fetch an image from the local server,
 * save it, and record its path in prefs under separate lists. A second request for the same URL
 * must reuse the entry and add none.
 */
package in.tordelia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.widget.ImageView;

import java.io.File;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import in.tordelia.StandIn;

@RunWith(RobolectricTestRunner.class)
public class ImageDownloaderTest {
	Activity activity;
	String url;

	@Before
	public void open() throws Exception {
		// External storage is marked mounted before any downloader is created.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		url = StandIn.start() + "images/paneer-tikka.png";
	}

	@Test
	public void imagesAreDownloadedThenAnsweredFromTheCache() throws Exception {
		new ImageDownloader(activity, new ImageView(activity), url);
		// The path stays empty until the download thread has saved the file and recorded it.
		StandIn.waitFor(() -> !PreferenceAdapter.getImagePath(activity, url).isEmpty());
		assertTrue(new File(PreferenceAdapter.getImagePath(activity, url)).length() > 0);

		new ImageDownloader(activity, new ImageView(activity), url);
		// The second request gives nothing to poll for, so a fixed pause lets its thread run, and
		// waitFor(() -> true) drains the main looper once before the list is read.
		Thread.sleep(300);
		StandIn.waitFor(() -> true);
		// A single entry means the cached path was reused, not recorded twice.
		assertEquals(1, new JSONArray(PreferenceAdapter.getImageList(activity)).length());
	}

	@Test
	public void thumbnailsHaveTheirOwnCache() throws Exception {
		new ImageThumbnailDownloader(activity, new ImageView(activity), url);
		StandIn.waitFor(() -> !PreferenceAdapter.getThumbnailPath(activity, url).isEmpty());
		// A thumbnail download leaves the full-image path empty, showing the two caches are apart.
		assertEquals("", PreferenceAdapter.getImagePath(activity, url));

		new ImageThumbnailDownloader(activity, new ImageView(activity), url);
		Thread.sleep(300);
		StandIn.waitFor(() -> true);
		assertEquals(1, new JSONArray(PreferenceAdapter.getThumbnailList(activity)).length());
	}
}
