/*
 * Lazily creates a single manager that loads TechConfig from techConfig.xml in the application's
 * config folder and exposes its values through delegating getters. The file is read only when the
 * instance is first created, so later edits to it are not picked up.
 */
package pl.com.galmelix.szafir.config;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import pl.com.galmelix.szafir.util.XMLStreamFactory;
import pl.com.galmelix.util.FileUtil;

public class TechConfigManager
{
	private static TechConfigManager instance = null;

	private TechConfig techConfig = null;

	private static final Logger logger = Logger.getLogger(TechConfigManager.class.getName());

	/**
	 * Wypelnia obiekt {@link TechConfig}, wykorzystywany do przechowywania niestandardowych (technicznych) danych konfiguracyjnych.
	 */
	private TechConfigManager()
	{
		String configPath = ApplicationFolderManager.getInstance().getConfigPath();
		File techConfigFile = new File(configPath, "techConfig.xml");

		try
		{
			// Any exception while building the stream, reading the file or parsing it lands in the
			// catch below. That catch logs a warning and falls back to defaults, so techConfig is
			// never null afterwards.
			XStream xs = XMLStreamFactory.getNewTechConfigInstance(new DomDriver());

			if (techConfigFile.exists())
			{
				// Maps the root element name TechConfig to the class, so the file can use the
				// short tag.
				xs.alias("TechConfig", TechConfig.class);

				String xml = FileUtil.loadTextFile(techConfigFile);
				techConfig = (TechConfig) xs.fromXML(xml);
			}
			else
			{
				techConfig = new TechConfig();
			}
		}
		catch (Exception ex)
		{
			logger.log(Level.WARNING, "Problem z załadowaniem TechConfig'a.", ex);
			techConfig = new TechConfig();
		}
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized TechConfigManager getInstance()
	{
		if (instance == null)
		{
			instance = new TechConfigManager();
		}

		return instance;
	}

	public boolean isDebugMode()
	{
		return techConfig.isDebugMode();
	}
	
	public String[] getUpdateURL()
	{
		return techConfig.getUpdateURL();
	}

	public long getEArchMaxDataFile()
	{
		return techConfig.getEArchMaxDataFile();
	}

	public long getEArchPackageSize()
	{
		return techConfig.getEArchPackageSize();
	}

	public int getEArchTimeout()
	{
		return techConfig.getEArchTimeout();
	}

	public boolean isEArchProxyEnabled()
	{
		return techConfig.isEArchProxyEnabled();
	}

	public String getStartPageURL()
	{
		return techConfig.getStartPageURL();
	}

	public String getStartPageVersionFILE()
	{
		return techConfig.getStartPageVersionFILE();
	}

	public String getStartPageZipFILE()
	{
		return techConfig.getStartPageZipFILE();
	}
}
