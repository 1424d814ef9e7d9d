package pl.com.galmelix.szafir.config;

import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The PKCS#11 library files of the supported card types per system, read from
 * "PKCS11LibraryMap.properties" beside this class: keys "type.system.x64" and "type.system.x32"
 * (e.g. "Graphite.Windows.x64"). A type with no entry for a system has no library there.
 */
public class PKCS11LibraryMap
{
	public enum LibraryType { Graphite, mSzafir }

	public enum OSystem { Windows, Mac }

	/** The library file names of one card type on one system, for 64- and 32-bit programs. */
	public static class PKCS11Library
	{
		private final String libFileForX64;
		private final String libFileForX32;

		public PKCS11Library(String libFileForX64, String libFileForX32)
		{
			this.libFileForX64 = libFileForX64;
			this.libFileForX32 = libFileForX32;
		}

		public String getLibFileForX64()
		{
			return libFileForX64;
		}

		public String getLibFileForX32()
		{
			return libFileForX32;
		}
	}

	private static PKCS11LibraryMap instance = null;
	private final Properties entries = new Properties();

	private PKCS11LibraryMap()
	{
		// The resource is looked up relative to this class's package. Where it is missing, every
		// lookup returns null.
		try (InputStream in = PKCS11LibraryMap.class.getResourceAsStream("PKCS11LibraryMap.properties"))
		{
			if (in != null)
			{
				// Properties.load(InputStream) reads the file as ISO-8859-1.
				entries.load(in);
			}
		}
		catch (Exception ex)
		{
			Logger.getLogger(PKCS11LibraryMap.class.getName()).log(Level.WARNING, null, ex);
		}
	}

	public static synchronized PKCS11LibraryMap getInstance()
	{
		if (instance == null)
		{
			instance = new PKCS11LibraryMap();
		}
		return instance;
	}

	/**
	 * Null only where both entries are missing; either file name alone may still be null. The enum
	 * constants' names form the keys, so renaming one breaks its lookup.
	 */
	public PKCS11Library getPKCS11Library(LibraryType type, OSystem os)
	{
		// For example, Graphite on Windows gives the prefix "Graphite.Windows.".
		String prefix = type.name() + "." + os.name() + ".";
		String x64 = entries.getProperty(prefix + "x64");
		String x32 = entries.getProperty(prefix + "x32");
		if (x64 == null && x32 == null)
		{
			return null;
		}
		return new PKCS11Library(x64, x32);
	}
}
