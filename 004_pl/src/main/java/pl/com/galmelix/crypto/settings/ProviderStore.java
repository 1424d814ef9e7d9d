/*
 * Keeps a list of NamedUri providers in an XML file whose directory comes from an environment
 * variable or a system property. loadProviders reads and parses the file, and saveProviders builds
 * a document and writes it. addProvider and removeProvider each load, change and save the list,
 * and reportProvider checks whether a provider is in the list. Tag names and messages come from a
 * string table that the static initializer fills. Most failures are caught and turned into false
 * or an empty list, and Settings.primaryFlag() and Settings.secondaryFlag() switch between code
 * paths.
 */
package pl.com.galmelix.crypto.settings;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.provider.NamedUri;
import pl.com.galmelix.crypto.provider.hardware.Flags;
import pl.com.galmelix.properties.internal.SdkSettings;
import pl.com.galmelix.stream.Environment;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.XmlWriter;

public class ProviderStore
{
	public static final String ROOT_TAG;

	public static final String ENTRY_TAG;

	public static final String PROVIDER_TAG;

	public static final String ATTRIBUTE_NAME;

	public static final String FILE_PREFIX;

	private static final String[] STRINGS;

	static
	{
		// The table has 22 slots; the second call starts at the count returned by the first, so
		// the order of the calls matters.
		String[] table = new String[22];
		int count = unpackStrings("", 24, 97, table, 0);
		unpackStrings("", 22, 83, table, count);

		STRINGS = table;
		ENTRY_TAG = STRINGS[4];
		FILE_PREFIX = STRINGS[6];
		ATTRIBUTE_NAME = STRINGS[20];
		ROOT_TAG = STRINGS[21];
		PROVIDER_TAG = STRINGS[17];
	}

	// Splits an encoded block into length-prefixed segments and stores each decoded segment in the table
	private static int unpackStrings(String block, int firstLength, int key, String[] table, int count)
	{
		int pos = 0;
		int length = firstLength;

		while (true)
		{
			table[count++] = decodeString(block.substring(pos, pos + length), key);
			pos += length;

			if (pos >= block.length())
				return count;

			length = block.charAt(pos);
			pos++;
		}
	}

	private static String decodeString(String encoded, int key)
	{
		char[] chars = encoded.toCharArray();
		int index = 0;

		do
		{
			int mask;

			// This mask sequence is not the one in ProviderSettings; for example, index 3 gives
			// mask 13, so with key 97 the char is XORed with 97 ^ 13 = 108.
			switch (index % 7)
			{
				case 0:
					mask = 63;
					break;
				case 1:
					mask = 51;
					break;
				case 2:
					mask = 6;
					break;
				case 3:
					mask = 13;
					break;
				case 4:
					mask = 126;
					break;
				case 5:
					mask = 122;
					break;
				default:
					mask = 53;
					break;
			}

			chars[index] = (char) (chars[index] ^ (key ^ mask));
			index++;
		}
		while (index < chars.length);

		return new String(chars).intern();
	}

	/**
	 * Every member is static, so no instance is ever created.
	 */
	private ProviderStore() {}

	/**
	 * With a nonzero secondary flag, a missing file is created only when external providers are
	 * enabled, and disabled returns false. With flag 0, the setting is returned and the disk is
	 * not checked.
	 */
	public static boolean ensureProviderFile() 
	{
		int flag = Settings.secondaryFlag();
		boolean useExternal = SdkSettings.isUseExternalProviders();

		if (flag != 0)
		{
			if (useExternal)
			{
				if (!new File(providerFilePath()).exists())
					return writeDefaultFile();
				
				return true;
			}
			
			return false;
		}

		return useExternal;
	}

	public static boolean writeDefaultFile()
	{
		try
		{
			byte [] content = buildEmptyDocument(STRINGS[1]);
			DataWriter.writeData(providerFilePath(), content);
			return true;
		}
		catch (Exception ex)
		{
			// A write failure is printed and reported as false, so callers see no exception.
			ex.printStackTrace();
			return false;
		}
	}
	
	public static boolean reportProvider(NamedUri provider, List<NamedUri> providers)
	{
		int flag = Settings.primaryFlag();

		try
		{
			// With flag 0, a null list is loaded from disk and an empty one returns false; a
			// nonzero flag returns only whether the given list is empty.
			if (flag == 0)
			{
				if (providers == null)
					providers = loadProviders();
		
				if (providers == null || providers.isEmpty())
					return false;
			}
			else
				return providers.isEmpty();
		}
		catch (Exception e)
		{
			return false; //Fail
		}

		if (provider.indexOf(providers) != null)
		{
			// A found provider is logged with the thread, the time and its file path.
			System.out.println(STRINGS[16] + Thread.currentThread() + " " + new Date() + 
				STRINGS[11] + new File(provider.getUri()).getPath() + STRINGS[3]);
			return true;
		}

		return false;
	}

	public static List<NamedUri> addProvider(NamedUri provider, List<NamedUri> providers)
	{
		int flag = Settings.secondaryFlag();

		try
		{
			if (flag != 0)
			{
				// A nonzero secondary flag loads the list when none is passed, appends the
				// provider without checking for duplicates, and saves. With flag 0 the list is
				// neither changed nor saved.
				if (providers == null)
					providers = loadProviders();
			
				// loadProviders can return Collections.emptyList(), which cannot be changed, so an
				// empty list is replaced by a new ArrayList before add.
				if (providers == null || providers.isEmpty())
					providers = new ArrayList<NamedUri>();
			
				providers.add(provider);
			
				saveProviders(providers);
			}
			else
				providers.isEmpty();
			
			System.out.println(STRINGS[16] + Thread.currentThread() + " " + new Date() + 
				STRINGS[2] + new File(provider.getUri()).getPath());

			return providers;
		}
		catch (Exception e)
		{
			e.printStackTrace();

			// Any failure returns an empty list that cannot be changed.
			return Collections.emptyList(); //Fail
		}
	}

	public static boolean removeProvider(NamedUri provider)
	{
		boolean result = false;

		try
		{
			// The list is always reloaded from disk. If the lookup or the removal throws, result
			// stays false and nothing is saved.
			List<NamedUri> providers = loadProviders();
			int providerIndex = provider.indexOf(providers);
			result = providers.remove(providerIndex) != null;
			saveProviders(providers);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return result;
	}

	public static boolean canOpenProvider(NamedUri provider)
	{
		try
		{
			File newFile = new File(provider.getUri().getPath()); 
			// The provider counts as openable only if Flags opens and closes on its absolute path
			// without throwing.
			Flags copyFlags = new Flags(newFile.getAbsolutePath());
			copyFlags.open();
			copyFlags.close();
		}
		catch (Exception e)
		{
			return false;
		}

		return true;
	}

	public static List<NamedUri> loadProviders() throws TransportException
	{
		File f = new File(providerFilePath());
		int flag = Settings.secondaryFlag();
		
		// A missing file gives an empty list only when the secondary flag is nonzero; otherwise
		// the read is attempted and can throw TransportException.
		if (flag != 0 && !f.exists())
			return Collections.emptyList();

		return parseDocument(DataReader.readFromFile(f.getAbsolutePath()));
	}

	public static boolean saveProviders(List<NamedUri> providers)
	{
		try
		{
			byte[] content = buildDocument(STRINGS[12], providers);
			DataWriter.writeData(providerFilePath(), content);
			return true;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
	}

	public static byte[] buildEmptyDocument(String externalEncoding)
	{
		XmlWriter writer = new XmlWriter("", externalEncoding);
		// One table entry in the header template is replaced by the requested encoding.
		writer.writeText(StringUtil.replace(STRINGS[8], STRINGS[14], externalEncoding), true);
		writer.writePrefixed(STRINGS[18], true);
		writer.writeOpenTag(ROOT_TAG);
		return writer.getOutput();
	}

	public static byte[] buildDocument(String externalEncoding, List<NamedUri> providers)
	{
		int flag = Settings.primaryFlag();

		// A null or empty list produces the same document as buildEmptyDocument.
		if (flag == 0 && providers == null)
			return buildEmptyDocument(externalEncoding);

		if (providers.isEmpty())
			return buildEmptyDocument(externalEncoding);

		XmlWriter writer = new XmlWriter("", externalEncoding);
		writer.writeText(StringUtil.replace(STRINGS[15], STRINGS[7], externalEncoding), true);

		writer.writePrefixed(ROOT_TAG, true);

		for (NamedUri next : providers)
		{
			writer.writeRawBytes(next.toXmlBytes(externalEncoding));
			
			// With a nonzero primary flag, only the first provider is written and the root close
			// tag is left out.
			if (flag != 0)
				break;
		}

		if (flag == 0)
			writer.writeOpenTag(ROOT_TAG);

		return writer.getOutput();
	}

	public static List<NamedUri> parseDocument(byte [] xml)
	{
		try
		{
			// The root element is the parsed document's first child. Any parse or read failure is
			// logged and gives an empty list.
			return parseProviderNodes(new XMLDecoder().parse(new ByteArrayInputStream(xml)).getFirstChild());
		}
		catch (Exception ex)
		{
			System.out.println(STRINGS[13] + Thread.currentThread() + " " + new Date() + STRINGS[10]);
			return Collections.emptyList();
		}
	}

	public static List<NamedUri> parseProviderNodes(Node root)
	{
		int flag = Settings.primaryFlag();
		List<NamedUri> result = new ArrayList<NamedUri>();
		NodeList children = root.getChildNodes();
		Node child;
		NamedUri cand;

		for (int i = 0; i < children.getLength(); i++)
		{
			child = children.item(i);
			String local = child.getLocalName();

			// With a nonzero primary flag the loop stops on the first child, so the result is
			// empty.
			if (flag != 0)
				break;

			// Calling equals on the constant handles children with a null local name; entries for
			// which fromXml returns null are dropped.
			if (STRINGS[5].equals(local))
			{
				cand = NamedUri.fromXml(child);

				if (cand != null)
					result.add(cand);
			}
		}

		return result;
	}

	private static String providerFilePath()
	{
		Path nativeOverride = null;
		int flag = Settings.primaryFlag();
		
		StringBuilder ans = new StringBuilder();
		// The environment variable names an override directory; without it, or when that path does
		// not exist, the directory comes from a system property.
		String p = Environment.getEnv(STRINGS[0]);
		
		if (p != null)
			nativeOverride = new File(p).toPath();

		if (flag == 0 && nativeOverride == null)
		{
			ans.append(System.getProperty(STRINGS[9]));
			ans.append(File.separatorChar).append(STRINGS[19]);
			return ans.toString();
		}
		
		// For example, if the variable is set but the path is missing, the result is the
		// property's directory plus the separator plus the fixed file name.
		if (Files.exists(nativeOverride))
		{
			ans.append(p);
			
			if (flag != 0) ans.append(System.getProperty(STRINGS[9]));
		}
		else
			ans.append(System.getProperty(STRINGS[9]));
		
		ans.append(File.separatorChar).append(STRINGS[19]);

		return ans.toString();
	}	
}
