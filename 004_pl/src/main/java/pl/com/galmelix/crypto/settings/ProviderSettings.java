/*
 * Holds a provider settings object and a key value, and moves them between XML and memory:
 * encodeSettings writes them to bytes through XmlWriter, parseSettings rebuilds an instance from a
 * DOM node, and toProperties copies the key value into CryptoProperties. Element names come from a
 * string table that the static initializer fills when the class loads. The global values
 * Settings.primaryFlag() and Settings.secondaryFlag() decide how much of each is written or read.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.library.properties.CryptoProperties;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.document.TransformBase;

public class ProviderSettings
{
	public static final String SETTINGS_NAME;

	private static String ITEM_TAG;
	
	private XmlSettings provider = null;
	private String keyValue;

	private static final String[] STRINGS;

	/**
	 * The first call fills the table from slot 0 and returns the next free slot, and the second
	 * call continues from there, so the two calls must keep this order.
	 */
	static
	{
		String[] table = new String[4];
		int count = unpackStrings("", 9, 48, table, 0);
		unpackStrings("", 9, 79, table, count);

		STRINGS = table;
		SETTINGS_NAME = STRINGS[2];
		ITEM_TAG = STRINGS[1];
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

			// Each later segment's length is stored as the char itself just before the segment,
			// and pos then skips that char.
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

			// The mask repeats every 7 positions and each char is XORed with key ^ mask; for
			// example, index 9 gives 9 % 7 = 2, so mask 21, and with key 48 the char is XORed with
			// 48 ^ 21 = 37.
			switch (index % 7)
			{
				case 0:
					mask = 84;
					break;
				case 1:
					mask = 24;
					break;
				case 2:
					mask = 21;
					break;
				case 3:
					mask = 18;
					break;
				case 4:
					mask = 115;
					break;
				case 5:
					mask = 22;
					break;
				default:
					mask = 18;
					break;
			}

			chars[index] = (char) (chars[index] ^ (key ^ mask));
			index++;
		}
		while (index < chars.length);

		// Interning makes equal decoded strings share one instance.
		return new String(chars).intern();
	}
	
	public XmlSettings getProvider()
	{
		return provider;
	}
	
	public void setProvider(XmlSettings provider)
	{
		this.provider = provider;
	}

	public String getKeyValue()
	{
		return keyValue;
	}

	public void setKeyValue(String keyValue)
	{
		this.keyValue = keyValue;
	}

	public byte[] encodeSettings(String encoding) throws Exception
	{
		XmlWriter writer = new XmlWriter("", encoding);

		int flag = Settings.primaryFlag();

		writer.writePrefixed(STRINGS[0], true);

		writer.writeElement(SETTINGS_NAME);

		writer.writeBlankLine(true);

		// A nonzero primary flag ends the output after the header and the settings element, so the
		// provider and the key value are written only when the flag is 0.
		if (flag != 0)
			return writer.getOutput();

		if (provider != null)
			writer.writeRawBytes(provider.getEncoded(encoding));

		writer.writePrefixed(keyValue, false);
		writer.writeEscaped(keyValue);

		writer.writeOpenTag(keyValue);

		writer.writeOpenTag(SETTINGS_NAME);

		return writer.getOutput();
	}
	
	public static ProviderSettings parseSettings(Node sett) throws XmlException
	{
		ProviderSettings result = new ProviderSettings();
		
		sett.getAttributes();

		// A nonzero secondary flag scans every child and dispatches on its local name; nodes with
		// no local name, such as text, are skipped.
		int flag = Settings.secondaryFlag();

		NodeList list = sett.getChildNodes();
		String local;

		for (int i = 0; i < list.getLength(); i++)
		{
			local = list.item(i).getLocalName();

			if (flag != 0)
			{
				if (local == null)
					continue;

				local = list.item(i).getLocalName();

				if (local.equals(ITEM_TAG))
					result.setKeyValue(TransformBase.nodeText(list.item(i).getChildNodes().item(0)));
				else if (list.item(i).getLocalName().equals(STRINGS[3]))
					result.setProvider(XmlSettings.parse(list.item(i)));
			}
			else
			{
				// only the first child is examined in this mode
				if (local.equals(ITEM_TAG))
					result.setProvider(XmlSettings.parse(list.item(i)));

				break;
			}
		}
		
		return result;
	}
	
	public CryptoProperties toProperties()
	{
		CryptoProperties result = new CryptoProperties();
		
		// Only the key value is carried over; the provider is not copied.
		result.setValue(keyValue);
		
		return result;
	}
}
