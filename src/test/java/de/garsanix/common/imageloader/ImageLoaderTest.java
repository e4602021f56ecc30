/*
 * Checks both image managers against the local web service. A view shows the default drawable at
 * once and then the downloaded bitmap, a missing image keeps the default, and a fresh manager with
 * the same cache name still finds the image after the server stops. A last test checks that
 * clearing a memory cache resets what it counts.
 */
package de.garsanix.common.imageloader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import de.garsanix.hopechannel.AppTestCase;
import de.garsanix.hopechannel.gui.AboutActivity;
import de.garsanix.hopechannelfree.R;

import java.util.function.BiConsumer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics decode the PNG for real, so the bitmap's width can be checked.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest extends AppTestCase {

	private static final String IMAGE = "http://images.example/ad.png";
	private static final String MISSING = "http://images.example/missing.png";

	private ImageView view(Activity activity, String url) {
		ImageView view = new ImageView(activity);
		view.setTag(url);
		return view;
	}

	private static boolean showsDefault(ImageView view) {
		// Robolectric records the resource each drawable was made from; a match with the default
		// resource marks the placeholder.
		return shadowOf(view.getDrawable()).getCreatedFromResId() == R.drawable.img_ad_default;
	}

	/** The failing image is queued last, so the loader takes it first: once the other arrives, it is done. */
	private void showsRemoteImagesThroughTheCaches(BiConsumer<String, ImageView> manager, BiConsumer<String, ImageView> afterRestart)
			throws Exception {
		Activity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
		ImageView image = view(activity, IMAGE);
		ImageView missing = view(activity, MISSING);
		manager.accept(IMAGE, image);
		manager.accept(MISSING, missing);
		assertEquals(true, showsDefault(image));
		waitFor(() -> image.getDrawable() instanceof BitmapDrawable && !showsDefault(image));
		// 2 is the width of the image that AppTestCase writes as ad.png.
		assertEquals(2, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		assertEquals(true, showsDefault(missing));

		// From the file cache, with the server gone.
		service.stop();
		// A fresh view and a second manager, so only what the first manager stored can supply the
		// image.
		ImageView again = view(activity, IMAGE);
		afterRestart.accept(IMAGE, again);
		waitFor(() -> !showsDefault(again));
	}

	@Test
	public void imageManagerShowsDefaultThenTheImage() throws Exception {
		Activity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
		ImageManager first = new ImageManager(activity, "test", R.drawable.img_ad_default);
		showsRemoteImagesThroughTheCaches(first::displayImage,
				new ImageManager(activity, "test", R.drawable.img_ad_default)::displayImage);
	}

	@Test
	public void lruImageManagerShowsDefaultThenTheImage() throws Exception {
		Activity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
		LruImageManager first = new LruImageManager(activity, "lru", R.drawable.img_ad_default);
		showsRemoteImagesThroughTheCaches(first::displayImage,
				new LruImageManager(activity, "lru", R.drawable.img_ad_default)::displayImage);

		// The memory cache reads a miss from the file cache at once.
		ImageView fromFile = view(activity, IMAGE);
		new LruImageManager(activity, "lru", R.drawable.img_ad_default).displayImage(IMAGE, fromFile);
		// Checked without waitFor: the image must be on the view as soon as displayImage returns.
		assertEquals(false, showsDefault(fromFile));
	}

	/** A cleared cache counts no memory, so what is put after it stays. */
	@Test
	public void memoryCachesKeepImagesAfterClear() {
		Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		ImageCache cache = new ImageCache();
		SoftImageCache softCache = new SoftImageCache();
		cache.setLimit(1000);
		softCache.setLimit(1000);
		for (String url : new String[] { "a", "b" }) {
			// Each bitmap is 10 by 10 at 4 bytes a pixel, which is 400 bytes. If the limit counts
			// bytes, a and b come to 800, and c would push an uncleared count to 1200, past the
			// 1000 set above.
			cache.put(url, bitmap);
			softCache.put(url, bitmap);
		}
		cache.clear();
		softCache.clear();
		cache.put("c", bitmap);
		softCache.put("c", bitmap);
		assertEquals(bitmap, cache.get("c"));
		assertEquals(bitmap, softCache.get("c"));
	}
}
