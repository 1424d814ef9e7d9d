package pl.com.galmelix.util;

import java.io.File;

/**
 * Provides a Key for a file.
 */
public interface FileKeyProvider {
	public static final int KEY_NAME = 0;
	public static final int KEY_BASE_NAME = 1;
	public static final int KEY_PATH = 2;

	/**
	 * Return KEY_NAME, KEY_BASE_NAME, or KEY_PATH.
	 *
	 * @return see KEY_xxx
	 */
	public int getMode();

	/**
	 * Return the key corresponding to the given file.
	 *
	 * @param file the file for which a key is requested.
	 * @return the key, e.g. the filename, the basefilename, or the path
	 */
	public String getKey( File file );
}
