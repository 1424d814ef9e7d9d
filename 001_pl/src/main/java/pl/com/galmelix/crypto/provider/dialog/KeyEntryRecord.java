/*
 * Keeps one key entry's descriptive fields and two maps keyed by the same Long time, labels and
 * certificate chains, and turns them into XML bytes. The map setters copy entries into the
 * record's own maps only while TokenItem.getMode() is nonzero. encodeXml reads the same mode to
 * decide whether the per-time list and the closing tags are written. Element and attribute names
 * come from xmlNames, which the static initialiser fills once before any instance can use them.
 */
package pl.com.galmelix.crypto.provider.dialog;

import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.settings.HardwareProviderSettings;
import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.crypto.provider.toolkit.TokenItem;
import pl.com.galmelix.encoding.NameStrings;
import pl.com.galmelix.xml.tasks.Certificate;
import pl.com.galmelix.xml.tasks.Issuer;
import pl.com.galmelix.xml.tasks.Serial;
import pl.com.galmelix.xml.tasks.Subject;

public class KeyEntryRecord
{
	private String alias;

	public String getAlias()
	{
		return alias;
	}

	public void setAlias(String alias)
	{
		this.alias = alias;
	}

	private String owner;

	public String getOwner()
	{
		return owner;
	}

	public void setOwner(String owner)
	{
		this.owner = owner;
	}

	private TokenItem detail;

	public TokenItem getDetail()
	{
		return detail;
	}

	public void setDetail(TokenItem detail)
	{
		this.detail = detail;
	}

	private String comment = "";

	public String getComment()
	{
		return comment;
	}

	public void setComment(String comment)
	{
		this.comment = comment;
	}

	private String tag = "";

	public String getTag()
	{
		return tag;
	}

	public void setTag(String tag)
	{
		this.tag = tag;
	}

	private boolean enabled = true;

	private int version = 0;

	public int getVersion()
	{
		return version;
	}

	public void setVersion(int version)
	{
		this.version = version;
	}

	/**
	 * The TreeMap's ascending key order fixes the order that chains are written in, and its keys
	 * are matched to label keys by equal value.
	 */
	private TreeMap<Long, List<KeyCertInfo>> certificateChains = new TreeMap<Long, List<KeyCertInfo>>();

	public TreeMap<Long, List<KeyCertInfo>> getCertificateChains()
	{
		return certificateChains;
	}

	public void setCertificateChains(TreeMap<Long, List<KeyCertInfo>> chains)
	{
		String mode = TokenItem.getMode() != 0 ? "" : null;
		// The map is cleared first, so a nonzero mode with a null argument leaves it empty rather
		// than keeping the old entries.
		certificateChains.clear();
		if (mode != null)
		{
			if (chains == null)
				return;
			certificateChains.putAll(chains);
		} else
			chains.putAll(chains);
	}

	private TreeMap<Long, String> labels = new TreeMap<Long, String>();

	public TreeMap<Long, String> getLabels()
	{
		return labels;
	}

	public void setLabels(TreeMap<Long, String> labels)
	{
		String mode = TokenItem.getMode() != 0 ? "" : null;
		this.labels.clear();
		if (mode != null)
		{
			if (labels == null)
				return;
			this.labels.putAll(labels);
		} else
			labels.putAll(labels);
	}

	/**
	 * Writes elements for alias, owner, trimmed comment, tag, detail and version, in that order;
	 * detail and comment must be non-null because toString and trim are called on them.
	 */
	public byte[] encodeXml(String prefix, String suffix)
	{
		XmlWriter wr = new XmlWriter("", xmlNames[5]);
		String mode = TokenItem.getMode() != 0 ? "" : null;

		wr.writePrefixed(HardwareProviderSettings.tagName, true);

		wr.writePrefixed(xmlNames[6], false);
		wr.writeEscaped(alias);
		wr.writeOpenTag(xmlNames[7]);

		wr.writePrefixed(xmlNames[8], false);
		wr.writeEscaped(owner);
		wr.writeOpenTag(xmlNames[3]);

		wr.writePrefixed(xmlNames[14], false);
		wr.writeEscaped(comment.trim());
		wr.writeOpenTag(xmlNames[1]);

		wr.writePrefixed(xmlNames[12], false);
		wr.writeEscaped(tag);
		wr.writeOpenTag(xmlNames[10]);

		wr.writePrefixed(xmlNames[11], false);
		wr.writeEscaped(detail.toString());
		wr.writeOpenTag(xmlNames[17]);

		wr.writePrefixed(xmlNames[4], false);
		wr.writeEscaped("" + version);
		wr.writeOpenTag(xmlNames[15]);

		// without a mode the document is left without its closing tags
		if (mode != null)
		{
			// Entries are written only when version is above zero, one per label. For labels
			// {100:"a", 200:"b"} and chains holding only key 100, two entries appear and only the
			// first carries certificates.
			if (version > 0)
			{
				wr.writePrefixed(xmlNames[0], true);
				Iterator<Long> itLabels = labels.keySet().iterator();
				while (itLabels.hasNext())
				{
					Long time = itLabels.next();
					wr.writeIndented(xmlNames[13]);
					wr.writeAttribute(xmlNames[19], labels.get(time).trim());
					wr.writeAttribute(xmlNames[16], "" + time);
					wr.writeBlankLine(false);
					List<KeyCertInfo> chain = certificateChains.get(time);
					if (chain != null)
					{
						for (int i = 0; i < chain.size(); i++)
						{
							KeyCertInfo info = chain.get(i);
							Certificate xmlCert = new Certificate();
							// A name that NameStrings rejects is printed and skipped, and the
							// certificate is still written with its serial.
							try
							{
								xmlCert.setIssuer(new Issuer(NameStrings.rfc2253(info.getIssuerName())));
								xmlCert.setSubject(new Subject(NameStrings.rfc2253(info.getSubjectName())));
							} catch (IllegalArgumentException e)
							{
								e.printStackTrace();
							}
							xmlCert.setSerial(new Serial(info.getSerial()));
							wr.writeRawBytes(xmlCert.encodeXML("", xmlNames[18]));
						}
					}
					wr.writeOpenTag(xmlNames[9]);
				}
				wr.writeOpenTag(xmlNames[2]);
			}
			wr.writeOpenTag(HardwareProviderSettings.tagName);
		}
		byte[] data = wr.getOutput();
		// This runs after the output has been taken, so the mode change affects later calls, not
		// this document.
		if (!NodeBase.isLocked())
			TokenItem.setMode(2);
		return data;
	}

	private static final String[] xmlNames;

	static
	{
		// Builds the names from packed strings. Each part is cut out by its length, every char is
		// XORed with key ^ mask, where the mask repeats every seven positions, and the result is
		// interned into the next slot. The first part is nine chars long, and after each part the
		// next char gives the following length.
		String[] names = new String[20];
		int count = 0;
		String packed = "";
		char partLength = '\t';
		int pos = 0;
		int key = 112;
		boolean lastPart = false;
		while (true)
		{
			char[] chars = packed.substring(pos, pos + partLength).toCharArray();
			int i = 0;
			do
			{
				int mask;
				switch (i % 7)
				{
				case 0:
					mask = 18;
					break;
				case 1:
					mask = 127;
					break;
				case 2:
					mask = 22;
					break;
				case 3:
					mask = 103;
					break;
				case 4:
					mask = 103;
					break;
				case 5:
					mask = 48;
					break;
				default:
					mask = 83;
					break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
				i++;
			} while (i < chars.length);
			names[count++] = new String(chars).intern();
			pos += partLength;
			if (pos < packed.length())
			{
				partLength = packed.charAt(pos);
				pos++;
				continue;
			}
			if (lastPart)
				break;
			// the remaining names come from a second packed string
			packed = "";
			// The second string starts with a fixed length of 4 and a different key, and lastPart
			// ends the loop once that string is used up.
			partLength = 4;
			pos = 0;
			key = 122;
			lastPart = true;
		}
		xmlNames = names;
	}

}
