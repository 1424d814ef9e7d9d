package pl.com.galmelix.szafir.config;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.thoughtworks.xstream.XStream;

import pl.com.galmelix.szafir.util.XMLStreamFactory;
import pl.com.galmelix.util.FileUtil;

/**
 * Reads and saves the configuration as XML ("config.xml" in the config folder). A missing or
 * unreadable file gives the start-up defaults.
 */
public class ConfigurationReader
{
	private static final String CONFIG_FILE = "config.xml";
	private static final Logger logger = Logger.getLogger(ConfigurationReader.class.getName());
	private final File file;

	public ConfigurationReader(String configPath)
	{
		file = new File(configPath, CONFIG_FILE);
	}

	/**
	 * A missing file, or any read or parse failure, gives new defaults. The error is only logged,
	 * so the next save overwrites the unreadable file.
	 */
	public ApplicationConfig readConfiguration()
	{
		if (file.exists())
		{
			try
			{
				// A new XStream is made for each read and save.
				XStream xs = XMLStreamFactory.getNewConfigManagerInstance();
				return (ApplicationConfig) xs.fromXML(FileUtil.loadTextFile(file, "UTF-8"));
			}
			catch (Exception ex)
			{
				logger.log(Level.SEVERE, file.getPath(), ex);
			}
		}
		return new ApplicationConfig();
	}

	/**
	 * Failures are logged, not thrown, so the caller cannot tell whether the save succeeded.
	 */
	public void saveConfiguration(ApplicationConfig config)
	{
		try
		{
			XStream xs = XMLStreamFactory.getNewConfigManagerInstance();
			FileUtil.saveTextFile(file, xs.toXML(config), "UTF-8");
		}
		catch (Exception ex)
		{
			logger.log(Level.SEVERE, file.getPath(), ex);
		}
	}
}
