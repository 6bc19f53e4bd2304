/*
 * Stores and reads files under one root directory, each addressed by a relative path that an
 * ICacheContext supplies or that is passed in directly. Content is written as text or bytes after
 * any missing parent directories are created, read back whole, checked for existence, and deleted
 * one file at a time or by removing the whole root. Partial downloads go to the same path plus a
 * temp suffix. lockPartialFile reserves a path in an in-memory map and hands out its temp file;
 * unlockPartialFile releases it and can rename the temp file onto the final path, so isCached and
 * getContent then see it.
 */
package com.braririx.data.cache;

import com.braririx.IOTools;
import com.braririx.debug.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.util.HashMap;

public class Cache {

	/**
	 * Marker text; isBlankPage reports true when it appears anywhere in the decoded content.
	 */
	private static final String ERROR_EMPTY_CONTENT_PREFIX = "[error404]";

	/**
	 * Appended to a cache path to name its partial file, e.g. a/b.jpg becomes a/b.jpg.temp under
	 * dir.
	 */
	private static final String TEMP_SUFFIX = ".temp";

	/**
	 * Root against which every relative path is resolved; removeAllCacheContent deletes it, and a
	 * later putContent recreates it through mkdirs.
	 */
	private File dir;

	/**
	 * Paths reserved by lockPartialFile; a value is the temp file, or null when its directories
	 * could not be created. Only the two synchronized methods touch it.
	 */
	private HashMap<String, File> locks = new HashMap<String, File>();

	public Cache(File dir) {
		this.dir = dir;
	}

	public boolean isCached(ICacheContext cacheContext) {
		File file = new File(dir, cacheContext.getPath());
		return file.exists();
	}

	public boolean isCached(String path) {
		File file = new File(dir, path);
		return file.exists();
	}

	/**
	 * Returns null, not an empty array, when nothing is cached at the path; the stream is closed
	 * even if reading throws.
	 */
	public byte[] getContent(ICacheContext cacheContext) throws IOException {
		File file = new File(dir, cacheContext.getPath());
		byte[] response = null;
		if (file.exists()) {
			InputStream in = new FileInputStream(file);
			try {
				response = IOTools.readAll(in);
			} finally {
				in.close();
			}
		}
		return response;
	}

	/**
	 * Decodes with the platform default charset and searches the whole text, so a marker in the
	 * middle of a page also counts.
	 */
	public boolean isBlankPage(byte[] bytes) {
		String stringToAnalyse = new String(bytes, 0, bytes.length);
		return stringToAnalyse.contains(ERROR_EMPTY_CONTENT_PREFIX);
	}

	/**
	 * FileWriter uses the default charset and replaces any existing file; if the parent
	 * directories can't be created an IOException is thrown before anything is written.
	 */
	public void putContent(ICacheContext cacheContext, String response) throws IOException {
		cacheContext.getPath();
		File file = new File(dir, cacheContext.getPath());
		if (!file.getParentFile().exists() && !file.getParentFile().mkdirs()) {
			throw new IOException(String.format("Can't create directory %1$s", file.getParentFile()));
		}
		Writer out = new BufferedWriter(new FileWriter(file));
		try {
			out.append(response);
		} finally {
			out.close();
		}
	}

	/**
	 * Same path and directory handling as the text variant; writes the bytes unchanged and
	 * overwrites any existing file.
	 */
	public void putContent(ICacheContext cacheContext, byte[] imageBytesdata) throws IOException {
		File file = new File(dir, cacheContext.getPath());
		if (!file.getParentFile().exists() && !file.getParentFile().mkdirs()) {
			throw new IOException(String.format("Can't create directory %1$s", file.getParentFile()));
		}
		OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
		try {
			out.write(imageBytesdata);
		} finally {
			out.close();
		}
	}

	/**
	 * The outcome is only logged; the caller is not told when a delete fails.
	 */
	public void removeContent(ICacheContext cacheContext) {
		File file = new File(dir, cacheContext.getPath());
		if (file.exists()) {
			if (file.delete()) {
				Log.i(this, "Remove: %1$s", file);
			} else {
				Log.e(this, "Can't remove: %1$s", file);
			}
		}
	}

	public void removeContent(String path) {
		File file = new File(dir, path);
		if (file.exists()) {
			if (file.delete()) {
				Log.i(this, "Remove: %1$s", file);
			} else {
				Log.e(this, "Can't remove: %1$s", file);
			}
		}
	}

	/**
	 * Deletes the root directory itself, not only its contents, and ignores the boolean result.
	 */
	public void removeAllCacheContent() {
		removeDirectory(dir);
	}

	/**
	 * Depth-first delete: false for null or a plain file, true when d does not exist, and false at
	 * the first entry that can't be removed, leaving the remaining entries in place.
	 */
	public Boolean removeDirectory(File d) {
		if (d == null) {
			return false;
		}
		if (!d.exists()) {
			return true;
		}
		if (!d.isDirectory()) {
			return false;
		}

		// list() gives null on an I/O error; then only the final delete of d is tried, which fails
		// while d still holds entries.
		String[] list = d.list();

		if (list != null) {
			for (int i = 0; i < list.length; i++) {
				File entry = new File(d, list[i]);

				if (entry.isDirectory()) {
					if (!removeDirectory(entry)) {
						return false;
					}
				} else {
					if (!entry.delete()) {
						return false;
					}
				}
			}
		}

		// Reached only after every child was removed, because a directory must be empty to be
		// deleted.
		return d.delete();
	}

	/* Partial file */

	public boolean isPartiallyCached(ICacheContext cacheContext) {
		return getPartialFile(cacheContext).exists();
	}

	/**
	 * Only builds the name; it neither checks existence nor takes the lock.
	 */
	public File getPartialFile(ICacheContext cacheContext) {
		return new File(dir, cacheContext.getPath() + TEMP_SUFFIX);
	}

	/**
	 * Lets one writer hold a path at a time: returns null if the path is already reserved or its
	 * directories can't be created, else the temp file. Must be paired with unlockPartialFile for
	 * the same path.
	 */
	public synchronized File lockPartialFile(ICacheContext cacheContext) {
		String path = cacheContext.getPath();
		if (locks.containsKey(path)) {
			Log.e(this, "Lock failed: %1$s. Already locked", path);
			return null;
		} else {
			// Lock OK
			File tmpFile = new File(dir, path + TEMP_SUFFIX);
			File result = null;
			if (!tmpFile.getParentFile().exists() && !tmpFile.getParentFile().mkdirs()) {
				Log.e(this, "Can't create directories: %1$s", tmpFile.getParentFile());
			} else {
				result = tmpFile;
			}
			// Stored even when result is null, so the path stays reserved and later lock attempts
			// return null until it is unlocked.
			locks.put(path, result);
			return result;
		}
	}

	/**
	 * Does nothing for a path that is not locked. A failed rename is only logged, and the
	 * reservation is dropped either way.
	 */
	public synchronized void unlockPartialFile(ICacheContext cacheContext, boolean renameToTarget) {
		String path = cacheContext.getPath();
		if (locks.containsKey(path)) {
			if (renameToTarget) {
				File tmpFile = new File(dir, path + TEMP_SUFFIX);
				File targetFile = new File(dir, path);
				boolean renamed = tmpFile.renameTo(targetFile);
				if (!renamed) {
					Log.e(this, "File rename failed");
				}
			}
			locks.remove(path);
		}
	}

	/**
	 * Null when the file does not exist yet.
	 */
	public File getFile(ICacheContext cacheContext) {
		File file = new File(dir, cacheContext.getPath());
		File result = null;
		if (file.exists()) {
			result = file;
		}
		return result;
	}

	public File getFile(String path) {
		File file = new File(dir, path);
		File result = null;
		if (file.exists()) {
			result = file;
		}
		return result;
	}

	/**
	 * Names of every entry beside the context's file, the file itself included, or an empty array
	 * when its directory is absent.
	 */
	public String[] listParentDirectories(ICacheContext context) {
		String[] result;
		File file = new File(dir, context.getPath());
		File directory = file.getParentFile();
		if (directory.exists()) {
			File[] files = directory.listFiles();
			result = new String[files.length];
			for (int i = 0; i < files.length; i++) {
				result[i] = files[i].getName();
			}
		} else {
			result = new String[0];
		}
		return result;
	}

}
