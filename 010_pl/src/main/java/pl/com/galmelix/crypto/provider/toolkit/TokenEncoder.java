package pl.com.galmelix.crypto.provider.toolkit;

import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.settings.HardwareProviderSettings;
import pl.com.galmelix.encoding.NameStrings;
import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.elements2.Resources;
import pl.com.galmelix.xml.model.Registry;
import pl.com.galmelix.xml.tasks.Certificate;
import pl.com.galmelix.xml.tasks.Issuer;
import pl.com.galmelix.xml.tasks.Serial;
import pl.com.galmelix.xml.tasks.Subject;

public class TokenEncoder
{
	private String tokenName;
	private String tokenModel;
	private String slotName = "";
	private String description = "";
	private TokenItem tokenType;
	private boolean active = true;
	private int retryCount = 0;
	/** Certificates by id */
	private TreeMap<Long, List<KeyCertInfo>> certificatesById = new TreeMap<Long, List<KeyCertInfo>>();

	/** Labels by id */
	private TreeMap<Long, String> labelsById = new TreeMap<Long, String>();

	public String getSlotName()
	{
		return slotName;
	}

	public void setSlotName(String slotName)
	{
		this.slotName = slotName;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public int getRetryCount()
	{
		return retryCount;
	}

	public void setRetryCount(int retryCount)
	{
		this.retryCount = retryCount;
	}

	public String getTokenName()
	{
		return tokenName;
	}

	public void setTokenName(String tokenName)
	{
		this.tokenName = tokenName;
	}

	public String getTokenModel()
	{
		return tokenModel;
	}

	public void setTokenModel(String tokenModel)
	{
		this.tokenModel = tokenModel;
	}

	public TokenItem getTokenType()
	{
		return tokenType;
	}

	public void setTokenType(TokenItem tokenType)
	{
		this.tokenType = tokenType;
	}

	public TreeMap<Long, List<KeyCertInfo>> getCertificatesById()
	{
		return certificatesById;
	}

	public void setCertificatesById(
			TreeMap<Long, List<KeyCertInfo>> certificatesById)
	{
		XmlElement[] flags = Registry.getFlags();
		this.certificatesById.clear();

		if (flags != null)
		{
			certificatesById.putAll(certificatesById);
			return;
		}

		if (certificatesById == null)
			return;

		this.certificatesById.putAll(certificatesById);
	}

	public TreeMap<Long, String> getLabelsById()
	{
		return labelsById;
	}

	public void setLabelsById(TreeMap<Long, String> labelsById)
	{
		XmlElement[] flags = Registry.getFlags();
		this.labelsById.clear();

		if (flags != null)
		{
			labelsById.putAll(labelsById);
			return;
		}

		if (labelsById == null)
			return;

		this.labelsById.putAll(labelsById);
	}

	public byte[] buildRequest(String drive, String model)
	{
		XmlWriter xmlOut = new XmlWriter("", strings[14]);
		xmlOut.writePrefixed(HardwareProviderSettings.tagName, true);

		xmlOut.writePrefixed(strings[18], false);
		xmlOut.writeEscaped(tokenName);
		xmlOut.writeOpenTag(strings[16]);
		XmlElement[] flags = Registry.getFlags();
		xmlOut.writePrefixed(strings[13], false);
		xmlOut.writeEscaped(tokenModel);
		xmlOut.writeOpenTag(strings[7]);
		xmlOut.writePrefixed(strings[17], false);
		xmlOut.writeEscaped(slotName.trim());
		xmlOut.writeOpenTag(strings[9]);

		xmlOut.writePrefixed(strings[3], false);
		xmlOut.writeEscaped(description);
		xmlOut.writeOpenTag(strings[4]);

		xmlOut.writePrefixed(strings[0], false);
		xmlOut.writeEscaped(tokenType.toString());
		xmlOut.writeOpenTag(strings[5]);

		xmlOut.writePrefixed(strings[10], false);
		xmlOut.writeEscaped(retryCount + "");
		xmlOut.writeOpenTag(strings[1]);

		if (flags == null)
		{
			if (retryCount > 0)
			{
				Certificate asn1Request = null;

				xmlOut.writePrefixed(strings[15], true);

				for (Iterator<Long> iterator = labelsById.keySet().iterator(); iterator
						.hasNext();)
				{
					Long id = iterator.next();

					xmlOut.writeIndented(strings[11]);

					xmlOut.writeAttribute(strings[8], labelsById.get(id).trim());
					xmlOut.writeBlankLine(false);

					List<KeyCertInfo> certificates = certificatesById.get(id);

					for (int i = 0; certificates != null
							&& i < certificates.size(); i++)
					{
						KeyCertInfo keyCert = certificates.get(i);

						asn1Request = new Certificate();

						try
						{
							asn1Request.setIssuer(new Issuer(
									NameStrings.rfc2253(keyCert.getIssuerName())));
							asn1Request.setSubject(new Subject(
									NameStrings.rfc2253(keyCert.getSubjectName())));
						}
						catch (IllegalArgumentException e)
						{
							e.printStackTrace();
						}

						asn1Request.setSerial(new Serial(keyCert.getSerial()));

						xmlOut.writeRawBytes(asn1Request.encodeXML("", strings[6]));
					}

					xmlOut.writeOpenTag(strings[12]);

				}

				xmlOut.writeOpenTag(strings[2]);
			}

			xmlOut.writeOpenTag(HardwareProviderSettings.tagName);
		}

		byte[] request = xmlOut.getOutput();
		if (Resources.controlFlags() == null)
			Registry.setFlags(new XmlElement[4]);
		return request;
	}

	private static final String[] strings;
	// Decodes the string table
	static
	{
		String[] decoded = new String[19];
		int count = 0;

		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u0006';
		int position = -1;
		outer: while (true)
		{
			int key = 42;
			position++;
			String chunk = encoded.substring(position, position + chunkLength);
			int nextStage = -1;
			while (true)
			{
				int stage = nextStage;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				int limit = charCount;
				char[] buffer = chars;
				int chunkKey = key;
				int decoding;
				if (charCount <= 1)
					decoding = 0;
				else
					decoding = 1;
				while (true)
				{
					if (decoding != 0)
					{
						if (limit <= index)
						{
							String value = new String(buffer).intern();
							switch (stage)
							{
							case 0:
								decoded[count++] = value;
								if ((position += chunkLength) < encodedLength)
								{
									chunkLength = encoded.charAt(position);
									break;
								}
								strings = decoded;
								break outer;
							default:
								decoded[count++] = value;
								if ((position += chunkLength) < encodedLength)
								{
									chunkLength = encoded.charAt(position);
									continue outer;
								}
								encoded = "";
								encodedLength = "".length();
								chunkLength = '\u0005';
								position = -1;
								break;
							}
							key = 70;
							position++;
							chunk = encoded.substring(position, position
									+ chunkLength);
							nextStage = 0;
							break;
						}
						decoding = 0;
						continue;
					}
					int xorKey = chunkKey;
					char[] target = buffer;
					int targetIndex = index;
					while (true)
					{
						char current = target[targetIndex];
						int mask;
						switch (index % 7)
						{
						case 0:
							mask = 116;
							break;
						case 1:
							mask = 73;
							break;
						case 2:
							mask = 69;
							break;
						case 3:
							mask = 24;
							break;
						case 4:
							mask = 2;
							break;
						case 5:
							mask = 8;
							break;
						default:
							mask = 110;
							break;
						}
						target[targetIndex] = (char) (current ^ (xorKey ^ mask));
						index++;
						if (chunkKey != 0)
						{
							decoding = 1;
							break;
						}
						xorKey = chunkKey;
						target = buffer;
						targetIndex = chunkKey;
					}
				}
			}
		}
	}

}
