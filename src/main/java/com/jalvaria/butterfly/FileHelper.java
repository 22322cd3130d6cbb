/*
 * Copies a folder tree out of the APK's assets to a filesystem path. copyFolderFromAssets walks
 * the tree, making each directory before it recurses, and hands each leaf to copyFile, which
 * streams the bytes.
 */
package com.jalvaria.butterfly;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileHelper {

	/**
	 * Copies assets/assetDir with all its sub-folders to sdDir, overwriting files already there.
	 * A missing asset folder copies nothing.
	 */
	public static void copyFolderFromAssets(Context context, String assetDir, String sdDir) {
		try {
			// AssetManager.list returns an empty array both for a plain file and for a path that
			// does not exist, so the empty case is copied as a file. A missing path then fails in
			// open, and the IOException catch below absorbs it.
			String[] names = context.getAssets().list(assetDir);
			if (names == null || names.length == 0) {
				copyFile(context, assetDir, new File(sdDir));
				return;
			}
			// The directory is made before recursing so each child's FileOutputStream has a
			// parent. For example, asset "a" holding "x.png" becomes sdDir/x.png.
			new File(sdDir).mkdirs();
			for (String name : names) {
				copyFolderFromAssets(context, assetDir + "/" + name, sdDir + "/" + name);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static void copyFile(Context context, String assetPath, File out) throws IOException {
		InputStream in = context.getAssets().open(assetPath);
		try {
			OutputStream os = new FileOutputStream(out);
			try {
				// Copies in 8 KB chunks. The nested finally blocks close the output and then the
				// input, even when a read or write throws.
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					os.write(buf, 0, n);
				}
			} finally {
				os.close();
			}
		} finally {
			in.close();
		}
	}
}
