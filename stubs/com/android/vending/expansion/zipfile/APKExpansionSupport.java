// Stand-in for the APK expansion zip library, which no registry here serves: it opens the
// app's main and patch expansion files (main.<version>.<package>.obb, patch.<version>.<package>.obb)
// from the app's OBB folder, or answers null when there is neither.
package com.android.vending.expansion.zipfile;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class APKExpansionSupport {
	public static ZipResourceFile getAPKExpansionZipFile(Context context, int mainVersion, int patchVersion)
			throws IOException {
		File dir = context.getObbDir();
		String pkg = context.getPackageName();
		ZipResourceFile zip = null;
		File main = new File(dir, "main." + mainVersion + "." + pkg + ".obb");
		File patch = new File(dir, "patch." + patchVersion + "." + pkg + ".obb");
		if (mainVersion > 0 && main.exists()) {
			zip = new ZipResourceFile(main, context.getCacheDir(), null);
		}
		if (patchVersion > 0 && patch.exists()) {
			zip = new ZipResourceFile(patch, context.getCacheDir(), zip);
		}
		return zip;
	}
}
