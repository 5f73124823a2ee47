/*
 * Saves cache entries to disk in gzip form: writeEntries opens each entry's stream and passes it,
 * with a file named after the entry, to writeGzip.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.GZIPOutputStream;

class EntryCacheWriter {

	/**
	 * A null stream returns before any file is created; finish writes the gzip trailer before
	 * closing, and the caller closes the input.
	 */
	private static void writeGzip(InputStream in, File f) throws IOException {
		if (in == null)
			return;

		byte[] buffer = new byte[8192];
		GZIPOutputStream gzip = null;
		try {
			gzip = new GZIPOutputStream(new FileOutputStream(f));

			int read;
			while ((read = in.read(buffer)) > 0) {
				gzip.write(buffer, 0, read);
			}
			gzip.finish();
		} finally {
			IoUtils.closeQuietly(gzip);
		}
	}

	// Writes each entry's stream gzip-compressed into a file named after the entry; failed entries are skipped
	static void writeEntries(File dir, List<CacheEntry> entries) {
		for (CacheEntry entry : entries) {
			InputStream in = null;
			try {
				in = entry.openStream();
				if (in != null)
					writeGzip(in, new File(dir, entry.getName()));
			} catch (IOException e) {
			} finally {
				IoUtils.closeQuietly(in);
			}
		}
	}
}
