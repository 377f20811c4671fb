/*
 * Returns File.lastModified, which is milliseconds since the epoch or 0 for a missing file.
 */
package helpers;

import java.io.File;

/**
 * File timestamps.
 */
public final class FileDates {
	private FileDates() {
	}

	/**
	 * The file's timestamp in milliseconds since the epoch, 0 when it does not exist.
	 */
	public static long timestampOf(final File file) {
		return file.lastModified();
	}
}
