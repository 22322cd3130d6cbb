package com.jalvaria.butterfly;

/**
 * Stands in for the decoder of the AR scene's hidden texts. The key and texts are not part of
 * this project, so nothing is decoded: decrypt always throws, and SplashActivity catches it.
 */
public class AESUtil {

	public static String decrypt(String key, String text) throws Exception {
		throw new Exception("AR scene key is not available; nothing to decrypt");
	}
}
