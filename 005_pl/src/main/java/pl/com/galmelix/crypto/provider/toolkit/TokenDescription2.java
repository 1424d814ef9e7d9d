/*
 * Holds a token's label, model, serial, firmware, recognized type and wrong-attempt count, plus
 * slot names and certificate lists keyed by slot number, and writes them out as XML bytes. The map
 * setters copy entries into the object's own TreeMaps, while the getters return those live maps.
 * encode() walks slotNames in ascending slot order and looks up each slot's certificates by the
 * same key, so certificates are written only for slots that also have a name.
 */
package pl.com.galmelix.crypto.provider.toolkit;

import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.settings.HardwareProviderSetting;
import pl.com.galmelix.encoding.NameStrings;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.Certificate;
import pl.com.galmelix.xml.tasks.Issuer;
import pl.com.galmelix.xml.tasks.Serial;
import pl.com.galmelix.xml.tasks.Subject;

/**
 * A description of a token with its slots and certificates.
 */
public class TokenDescription2
{
	/**
	 * Returns the token serial number.
	 */
	public String getSerial()
	{
		return serial;
	}

	/**
	 * Sets the token serial number.
	 */
	public void setSerial(String serial)
	{
		this.serial = serial;
	}

	/**
	 * Returns the token firmware.
	 */
	public String getFirmware()
	{
		return firmware;
	}

	/**
	 * Sets the token firmware.
	 */
	public void setFirmware(String firmware)
	{
		this.firmware = firmware;
	}

	/**
	 * Returns the number of wrong attempts.
	 */
	public int getAttempts()
	{
		return attempts;
	}

	/**
	 * Sets the number of wrong attempts.
	 */
	public void setAttempts(int attempts)
	{
		this.attempts = attempts;
	}

// @formatter:off
	private String label;
	private String model;
	/**
	 * Starts as an empty string, so encode() can trim it even if setSerial was never called.
	 */
	private String serial = "";
	private String firmware = "";
	private boolean enabled = true;
	/**
	 * encode() writes the slot and certificate section only when this is greater than zero.
	 */
	private int attempts = 0;
	private TokenItem tokenType;
// @formatter:on

	private TreeMap<Long, List<KeyCertInfo>> certificates =
			new TreeMap<Long, List<KeyCertInfo>>();
	/**
	 * Its keys, not those of certificates, decide which slots encode() writes.
	 */
	private TreeMap<Long, String> slotNames = new TreeMap<Long, String>();

	/**
	 * Holds the names passed to the XmlWriter calls in encode(), looked up by index.
	 */
	private static final String[] strings;

	static
	{
		// the string table is stored as length-prefixed chunks, each XOR-masked
		String[] table = new String[19];
		int count = 0;
		String encoded = "";
		int length = encoded.length();
		int chunkLength = '\n';
		int position = -1;
		int key = 104;
		boolean lastPart = false;
		while (true)
		{
			position++;
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do
			{
				int mask;
				switch (index % 7)
				{
					case 0:
						mask = 13;
						break;
					case 1:
						mask = 10;
						break;
					case 2:
						mask = 50;
						break;
					case 3:
						mask = 31;
						break;
					case 4:
						mask = 89;
						break;
					case 5:
						mask = 127;
						break;
					default:
						mask = 20;
						break;
				}
				chars[index] ^= key ^ mask;
				index++;
			}
			while (index < chars.length);
			table[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < length)
			{
				chunkLength = encoded.charAt(position);
			}
			else if (lastPart)
			{
				break;
			}
			else
			{
				encoded = "";
				length = encoded.length();
				chunkLength = '\n';
				position = -1;
				key = 120;
				lastPart = true;
			}
		}
		strings = table;
	}

	/**
	 * Returns the token label.
	 */
	public String getLabel()
	{
		return label;
	}

	/**
	 * Sets the token label.
	 */
	public void setLabel(String label)
	{
		this.label = label;
	}

	/**
	 * Returns the token model.
	 */
	public String getModel()
	{
		return model;
	}

	/**
	 * Sets the token model.
	 */
	public void setModel(String model)
	{
		this.model = model;
	}

	/**
	 * Returns recognized token type.
	 */
	public TokenItem getTokenType()
	{
		return tokenType;
	}

	/**
	 * Sets a recognized type of inserted token.
	 */
	public void setTokenType(TokenItem tokenType)
	{
		this.tokenType = tokenType;
	}

	/**
	 * Returns the certificates grouped by slot number.
	 */
	public TreeMap<Long, List<KeyCertInfo>> getCertificates()
	{
		return certificates;
	}

	/**
	 * Replaces the contents instead of the reference, and null just empties the map. The entries
	 * are copied, but each List is shared with the caller's map.
	 */
	public void setCertificates(TreeMap<Long, List<KeyCertInfo>> certificates)
	{
		this.certificates.clear();
		if (null != certificates)
		{
			this.certificates.putAll(certificates);
		}
	}

	/**
	 * Returns the slot names keyed by slot number.
	 */
	public TreeMap<Long, String> getSlotNames()
	{
		return slotNames;
	}

	/**
	 * Same rule as setCertificates: clear, then copy entries; null leaves the map empty.
	 */
	public void setSlotNames(TreeMap<Long, String> slotNames)
	{
		this.slotNames.clear();
		if (null != slotNames)
		{
			this.slotNames.putAll(slotNames);
		}
	}

	/**
	 * Returns an XML-encoded form of the token description with the certificates of each slot.
	 * The parameters are not used.
	 */
	public byte[] encode(String programVersion, String configVersion)
	{
		XmlWriter xw = new XmlWriter("", strings[16]);
		xw.writePrefixed(HardwareProviderSetting.TAG, true);

		xw.writePrefixed(strings[5], false);
		xw.writeEscaped(label);
		xw.writeOpenTag(strings[14]);

		xw.writePrefixed(strings[6], false);
		xw.writeEscaped(model);
		xw.writeOpenTag(strings[18]);

		xw.writePrefixed(strings[10], false);
		// Only the serial is trimmed; the other token fields are written as they are.
		xw.writeEscaped(serial.trim());
		xw.writeOpenTag(strings[2]);

		xw.writePrefixed(strings[1], false);
		xw.writeEscaped(firmware);
		xw.writeOpenTag(strings[9]);

		xw.writePrefixed(strings[4], false);
		xw.writeEscaped(tokenType.toString());
		xw.writeOpenTag(strings[8]);

		xw.writePrefixed(strings[17], false);
		// Written as decimal text, for example 3 becomes "3".
		xw.writeEscaped("" + attempts);
		xw.writeOpenTag(strings[0]);

		// With attempts at 0, the output holds only the token fields above and no slots.
		if (attempts > 0)
		{
			xw.writePrefixed(strings[12], true);

			// TreeMap iteration gives ascending slot numbers, e.g. slots 2, 0, 5 come out as 0, 2,
			// 5.
			for (Iterator<Long> slotIterator =
					slotNames.keySet().iterator(); slotIterator.hasNext();)
			{
				Long slotNumber = slotIterator.next();

				xw.writeIndented(strings[15]);
				// Only the trimmed slot name goes into the attribute; the slot number itself is
				// not written.
				xw.writeAttribute(strings[11], slotNames.get(slotNumber)
						.trim());
				xw.writeBlankLine(false);

				// A named slot with no certificate list still gets its element, just with nothing
				// inside.
				List<KeyCertInfo> certsList = certificates.get(slotNumber);
				if (certsList != null)
				{
					for (int i = 0; i < certsList.size(); i++)
					{
						KeyCertInfo keyCertInfo = certsList.get(i);
						Certificate certifSeq =
								new Certificate();
						// The issuer is set before the subject, so if converting the subject name
						// throws, the issuer is already set. The certificate is still written with
						// its serial after the stack trace is printed.
						try
						{
							certifSeq.setIssuer(new Issuer(
									NameStrings.rfc2253(keyCertInfo.getIssuerName())));
							certifSeq.setSubject(new Subject(
									NameStrings.rfc2253(keyCertInfo.getSubjectName())));
						}
						catch (IllegalArgumentException e)
						{
							e.printStackTrace();
						}
						certifSeq.setSerial(new Serial(keyCertInfo
								.getSerial()));

						// Each certificate is encoded on its own and its bytes are appended
						// unchanged to the writer's output.
						byte[] encoded = certifSeq.encodeXML("",
								strings[7]);
						xw.writeRawBytes(encoded);
					}
				}
				xw.writeOpenTag(strings[13]);
			}
			xw.writeOpenTag(strings[3]);
		}
		xw.writeOpenTag(HardwareProviderSetting.TAG);

		byte[] result = xw.getOutput();
		return result;
	}
}
