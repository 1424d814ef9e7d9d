/*
 * Holds technical settings that TechConfigManager reads from an XML file: debug mode, update
 * descriptor locations, e-archive transfer limits and the proxy flag, and the start-page download
 * location. The getters substitute built-in constants when a loaded value is null or not positive.
 */
package pl.com.galmelix.szafir.config;

public class TechConfig
{
	/*** START CONFIG ***/
	private boolean debugMode;

	private String[] updateURL;
	private long eArchMaxDataFile;
	private long eArchPackageSize;
	private int eArchTimeout;
	private boolean eArchProxyEnabled;
	private String startPageZipURL;

	/*** END CONFIG ***/

	private static final String[] UPDATE_URL = { "https://updates.vendor.example/download/szafir_descriptor_2.xml" };

	private static final long EA_MAX_DATA_FILE = 8388608L; // 8MB
	private static final long EA_PACKAGE_SIZE = 524288L; // 512KB
	private static final int EA_TIMEOUT = 30000; // 30s

	private static final String START_PAGE_ZIP_URL = "http://www.vendor.example/szafir/app/startpage/";
	private static final String START_PAGE_VERSION_FILE = "szafir_start_page.version";
	private static final String START_PAGE_ZIP_FILE = "szafir_start_page.zip";

	/**
	 * Package-private; TechConfigManager builds one with these defaults when the file is absent or
	 * loading fails. startPageZipURL starts null, so getStartPageURL returns the built-in address.
	 */
	TechConfig()
	{
		debugMode = false; // domyslnie tryb DEBUG jest WYLACZONY
		updateURL = UPDATE_URL;
		eArchMaxDataFile = EA_MAX_DATA_FILE; // domyslnie maksymalnie dopuszczalny rozmiar przesylanego dokumentu wynosi 8 MB
		eArchPackageSize = EA_PACKAGE_SIZE; // domyslnie rozmiar pakietu w trakcie wysylania jest ustawiony na 512 KB
		eArchTimeout = EA_TIMEOUT;
		eArchProxyEnabled = false; // domyslnie korzystanie z proxy jest WYLACZONE
		startPageZipURL = null;
	}

	public boolean isDebugMode()
	{
		return debugMode;
	}
	
	public String[] getUpdateURL()
	{
		if (updateURL != null)
		{
			return updateURL;
		}
		return UPDATE_URL;
	}

	public long getEArchMaxDataFile()
	{
		// Zero or a negative value counts as unset. For example, eArchMaxDataFile 0 from the file
		// yields 8388608; the package size and timeout getters apply the same rule.
		if (eArchMaxDataFile > 0)
		{
			return eArchMaxDataFile;
		}
		return EA_MAX_DATA_FILE;
	}

	public long getEArchPackageSize()
	{
		if (eArchPackageSize > 0)
		{
			return eArchPackageSize;
		}
		return EA_PACKAGE_SIZE;
	}

	public int getEArchTimeout()
	{
		if (eArchTimeout > 0)
		{
			return eArchTimeout;
		}
		return EA_TIMEOUT;
	}

	public boolean isEArchProxyEnabled()
	{
		return eArchProxyEnabled;
	}

	public String getStartPageURL()
	{
		if (startPageZipURL != null)
		{
			return startPageZipURL;
		}
		return START_PAGE_ZIP_URL;
	}

	/**
	 * Both start-page file names are fixed constants and are never read from the configuration.
	 */
	public String getStartPageVersionFILE()
	{
		return START_PAGE_VERSION_FILE;
	}

	public String getStartPageZipFILE()
	{
		return START_PAGE_ZIP_FILE;
	}
}
