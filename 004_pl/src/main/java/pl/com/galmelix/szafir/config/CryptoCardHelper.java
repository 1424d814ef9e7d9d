package pl.com.galmelix.szafir.config;

import java.io.File;

import pl.com.galmelix.szafir.config.PKCS11LibraryMap.PKCS11Library;

/**
 * Finds where a card's PKCS#11 library is installed by its own installer: the Windows system
 * folder, or the usual library folders on macOS.
 */
final class CryptoCardHelper
{
	private CryptoCardHelper()
	{
	}

	/**
	 * A 32-bit program on 64-bit Windows is redirected by the system from System32 to SysWOW64, so
	 * the one folder serves both the x64 and the x32 name.
	 */
	static File getLibraryPathForWin(PKCS11Library library)
	{
		String systemRoot = System.getenv("SystemRoot");
		// Where SystemRoot is not set, the usual Windows folder is assumed.
		File system32 = new File(systemRoot == null ? "C:\\Windows" : systemRoot, "System32");
		String name = ConfigManager.isArch64() ? library.getLibFileForX64() : library.getLibFileForX32();
		return name == null ? null : new File(system32, name);
	}

	/** Null where the library is in none of the folders. */
	static File getLibraryPathForMac(PKCS11Library library)
	{
		// Only the 64-bit name is used on macOS, whatever the JVM's architecture.
		String name = library.getLibFileForX64();
		if (name == null)
		{
			return null;
		}
		// The folders are tried in this order; the first that holds the file wins.
		for (String folder : new String[] {"/usr/local/lib", "/Library/Frameworks", "/usr/lib"})
		{
			File file = new File(folder, name);
			if (file.exists())
			{
				return file;
			}
		}
		return null;
	}
}
