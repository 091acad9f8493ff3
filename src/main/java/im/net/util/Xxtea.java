package im.net.util;

import org.xxtea.XXTEA;

/**
 * XXTEA with Base64 text, as the IM client encrypts its login secret and messages; the cipher itself
 * is the org.xxtea:xxtea-java package.
 */
public class Xxtea {

	public static String encryptToBase64String(String data, String key) {
		return XXTEA.encryptToBase64String(data, key);
	}

	public static String decryptBase64StringToString(String data, String key) {
		return XXTEA.decryptBase64StringToString(data, key);
	}
}
