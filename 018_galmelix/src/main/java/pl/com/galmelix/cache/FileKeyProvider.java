/*
 * Declares sort-order constants and a per-file key lookup for implementers.
 */
package pl.com.galmelix.cache;

import java.io.File;

public interface FileKeyProvider {
	int SORT_NAME = 0;
	int SORT_SIZE = 1;
	int SORT_DATE = 2;

	int getSortOrder();

	String fileKey(File file);
}
