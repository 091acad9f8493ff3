// Stand-in for the ShareSDK class cn.sharesdk.framework.Platform. No platform client is installed
// here and there is no network to the platforms' APIs: a share reports onError to the listener,
// from a worker thread as ShareSDK does.
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {

	private static final int ACTION_SHARE = 9;

	public static class ShareParams {

		private final HashMap<String, Object> params = new HashMap<String, Object>();

		public void setTitle(String title) {
			params.put("title", title);
		}

		public void setTitleUrl(String titleUrl) {
			params.put("titleUrl", titleUrl);
		}

		public void setText(String text) {
			params.put("text", text);
		}

		public void setImageUrl(String imageUrl) {
			params.put("imageUrl", imageUrl);
		}

		public void setImagePath(String imagePath) {
			params.put("imagePath", imagePath);
		}

		public void setUrl(String url) {
			params.put("url", url);
		}

		public void setComment(String comment) {
			params.put("comment", comment);
		}

		public void setSite(String site) {
			params.put("site", site);
		}

		public void setSiteUrl(String siteUrl) {
			params.put("siteUrl", siteUrl);
		}
	}

	private final String name;

	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams params) {
		final PlatformActionListener current = listener;
		if (current == null) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				current.onError(Platform.this, ACTION_SHARE,
						new IllegalStateException(name + " is not available: no client installed, no network"));
			}
		}.start();
	}
}
