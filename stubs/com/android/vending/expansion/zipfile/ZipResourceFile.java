// Stand-in for the APK expansion zip library: reads entries of a real zip with java.util.zip.
// An entry wanted as a file descriptor (for SoundPool and MediaPlayer) is copied to the cache
// folder once. Entries of a patch file hide those of the main file.
package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipResourceFile {
	private final ZipFile zip;
	private final File cacheDir;
	private final ZipResourceFile base;

	ZipResourceFile(File file, File cacheDir, ZipResourceFile base) throws IOException {
		this.zip = new ZipFile(file);
		this.cacheDir = cacheDir;
		this.base = base;
	}

	public InputStream getInputStream(String name) throws IOException {
		ZipEntry entry = zip.getEntry(name);
		if (entry != null) {
			return zip.getInputStream(entry);
		}
		return base != null ? base.getInputStream(name) : null;
	}

	public AssetFileDescriptor getAssetFileDescriptor(String name) {
		ZipEntry entry = zip.getEntry(name);
		if (entry == null) {
			return base != null ? base.getAssetFileDescriptor(name) : null;
		}
		try {
			File copy = new File(cacheDir, "expansion/" + name);
			if (!copy.exists()) {
				copy.getParentFile().mkdirs();
				try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(copy)) {
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) > 0;) {
						out.write(buffer, 0, n);
					}
				}
			}
			ParcelFileDescriptor pfd = ParcelFileDescriptor.open(copy, ParcelFileDescriptor.MODE_READ_ONLY);
			return new AssetFileDescriptor(pfd, 0, copy.length());
		} catch (IOException e) {
			return null;
		}
	}
}
