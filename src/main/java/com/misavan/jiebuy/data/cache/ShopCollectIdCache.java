package com.misavan.jiebuy.data.cache;

import com.misavan.jiebuy.uitl.FilePathUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

/**
 * 
 * @Description 收藏店铺id缓存，登录后由服务器列表刷新，保存在user_shop_collect.dat
 */
public class ShopCollectIdCache {

	/**
	 * Static and shared by all instances. Null until init finds the file or
	 * saveShopCollectIds is called.
	 */
	private static List<Long> shopCollectIds;

	public List<Long> getShopCollectIds() {
		return shopCollectIds;
	}

	public void init() {
		ObjectInputStream in = null;
		try {
			File file = new File(FilePathUtils.getSaveDatePath() + "user_shop_collect.dat");
			if (file.exists()) {
				in = new ObjectInputStream(new FileInputStream(file));
				shopCollectIds = (List<Long>) in.readObject();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void saveShopCollectIds(List<Long> shopCollectIds) {
		ObjectOutputStream out = null;
		try {
			// Memory is updated before the write, as in ChatPicSteadCahce.
			ShopCollectIdCache.shopCollectIds = shopCollectIds;
			String savePath = FilePathUtils.getSaveDatePath();
			File dir = new File(savePath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			out = new ObjectOutputStream(new FileOutputStream(savePath + "user_shop_collect.dat"));
			out.writeObject(shopCollectIds);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
