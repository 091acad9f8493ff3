/*
 * Robolectric test that the app starts as JApplication with its manifest resources, a font scale
 * of 1.0 and an initialized ImageLoader, and that CacheManager then fills its province and
 * industry trees in the background.
 */
package com.misavan.jiebuy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.jiebuy.ui.activitys.common.tree.TreeNodeSimple;
import com.misavan.xjwifi.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JApplicationTest {

	@Test
	public void startsWithItsManifestResourcesAndCaches() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof JApplication);
		assertEquals("jiebuy", app.getString(R.string.app_name));
		assertEquals(1.0f, app.getResources().getConfiguration().fontScale, 0f);
		assertTrue(ImageLoader.getInstance().isInited());

		// CacheManager loads the asset trees on a pool thread.
		CacheManager cacheManager = new CacheManager();
		// Polls at most 100 times at 50 ms, about 5 s, so a slow load fails the assert below
		// instead of hanging.
		for (int i = 0; i < 100 && !loaded(cacheManager.getProvinceTree()); i++) {
			Thread.sleep(50);
		}
		assertTrue(loaded(cacheManager.getProvinceTree()));
		// Checked once, and only after the province tree is in.
		assertFalse(cacheManager.getIndustryTree().getChildren().isEmpty());
	}

	private boolean loaded(TreeNodeSimple tree) {
		// Null children count as not loaded.
		return tree.getChildren() != null && !tree.getChildren().isEmpty();
	}
}
