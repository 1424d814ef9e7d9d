package pl.com.galmelix.xml.project;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.asn1.Configuration;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Project extends XmlElement
{
	public static final String ROOT_TAG;
	private KeyInfo keyInfo;
	private Signature2 signature;
	private Digest digest;
	private ArrayList entries;
	private ArrayList items;
	private Header header;
	private Body body;
	private Footer footer;
	private Checksum checksum;
	private static XmlElement[] templates;
	private static final String[] strings;

	public Project()
	{
		keyInfo = null;
		signature = null;
		digest = null;
		entries = new ArrayList();
		items = new ArrayList();
		header = null;
		body = null;
		footer = null;
		checksum = null;
	}

	public Entry[] toEntryArray()
	{
		return (Entry[]) (Entry[]) entries.toArray(new Entry[entries.size()]);
	}

	public Item[] toItemArray()
	{
		return (Item[]) (Item[]) items.toArray(new Item[items.size()]);
	}

	public Checksum getChecksum()
	{
		return checksum;
	}

	public void setChecksum(Checksum checksum)
	{
		this.checksum = checksum;
	}

	public ArrayList getItems()
	{
		return items;
	}

	public Digest getDigest()
	{
		return digest;
	}

	public void setDigest(Digest digest)
	{
		this.digest = digest;
	}

	public ArrayList getEntries()
	{
		return entries;
	}

	public Header getHeader()
	{
		return header;
	}

	public void setHeader(Header header)
	{
		this.header = header;
	}

	public Body getBody()
	{
		return body;
	}

	public void setBody(Body body)
	{
		this.body = body;
	}

	public Footer getFooter()
	{
		return footer;
	}

	public void setFooter(Footer footer)
	{
		this.footer = footer;
	}

	public Signature2 getSignature()
	{
		return signature;
	}

	public void setSignature(Signature2 signature)
	{
		this.signature = signature;
	}

	public KeyInfo getKeyInfo()
	{
		return keyInfo;
	}

	public void setKeyInfo(KeyInfo keyInfo)
	{
		this.keyInfo = keyInfo;
	}

	public byte[] toBytes(String indent, String tagId)
	{
		XmlWriter writer = new XmlWriter(indent, tagId);
		String attrName = StringUtil.replace(strings[5], strings[12], tagId);
		writer.writeText(attrName, true);
		XmlElement[] templates = getTemplates();

		writer.writePrefixed(strings[8], dirty);
		writer.writeRawBytes(keyInfo.toBytes((new StringBuilder()).append(indent).append("").toString(), tagId));
		writer.writeRawBytes(signature.toBytes((new StringBuilder()).append(indent).append("").toString(), tagId));
		writer.writeRawBytes(digest.toBytes((new StringBuilder()).append(indent).append("").toString(), tagId));

		// the index is shared by both loops; it is only reset when the entries loop runs to its end
		int index = 0;
		while (true)
		{
			if (index < toEntryArray().length)
			{
				byte[] entryBytes = toEntryArray()[index].toBytes((new StringBuilder()).append(indent).append("").toString(), tagId);
				writer.writeRawBytes(entryBytes);
				index++;

				if (templates == null)
					break;

				if (templates != null)
					continue;

				XmlElement.setFlag(XmlElement.hasTemplates());
			}
			index = 0;
			break;
		}

		while (true)
		{
			if (index < toItemArray().length)
			{
				byte[] itemBytes = toItemArray()[index].toBytes((new StringBuilder()).append(indent).append("").toString(), tagId);
				writer.writeRawBytes(itemBytes);
				index++;

				if (templates == null)
					break;

				continue;
			}

			writer.writeRawBytes(header.toBytes((new StringBuilder()).append(indent).append("").toString(), tagId));
			writer.writeRawBytes(body.toBytes((new StringBuilder()).append(indent).append("").toString(), tagId));
			writer.writeRawBytes(footer.toBytes((new StringBuilder()).append(indent).append("").toString(), tagId));
			writer.writeRawBytes(checksum.toBytes((new StringBuilder()).append(indent).append("").toString(), tagId));
			String rootTag = strings[6];
			writer.writeOpenTag(rootTag);
			break;
		}
		return writer.getOutput();
	}

	public static Project parse(Node node) throws XmlException
	{
		Project project;
		project = new Project();
		XmlElement[] templates;

		project.setNode(node);
		String localName;
		NodeList childNodes = node.getChildNodes();
		int i;

		i = 0;
		templates = getTemplates();
		while (i < childNodes.getLength())
		{
			localName = childNodes.item(i).getLocalName();

			if (templates == null)
			{
				// without templates only the first child is looked at
				if (localName.equals(strings[2]))
				{
					project.setChecksum(Checksum.parse(childNodes.item(i)));
				}
				break;
			}

			if (localName != null)
			{
				if (localName.equals(strings[2]))
				{
					KeyInfo keyInfoNode = KeyInfo.parse(childNodes.item(i));
					project.setKeyInfo(keyInfoNode);
				}
				else if (childNodes.item(i).getLocalName().equals(strings[1]))
				{
					Signature2 signatureNode = Signature2.parse(childNodes.item(i));
					project.setSignature(signatureNode);
				}
				else if (childNodes.item(i).getLocalName().equals(strings[9]))
				{
					Digest digestNode = Digest.parse(childNodes.item(i));
					project.setDigest(digestNode);
				}
				else if (childNodes.item(i).getLocalName().equals(strings[0]))
				{
					Entry entryNode = Entry.parse(childNodes.item(i));
					project.addEntry(entryNode);
				}
				else if (childNodes.item(i).getLocalName().equals(strings[4]))
				{
					Item itemNode = Item.parse(childNodes.item(i));
					project.addItem(itemNode);
				}
				else if (childNodes.item(i).getLocalName().equals(strings[10]))
				{
					Header headerNode = Header.parse(childNodes.item(i));
					project.setHeader(headerNode);
				}
				else if (childNodes.item(i).getLocalName().equals(strings[3]))
				{
					Body bodyNode = Body.parse(childNodes.item(i));
					project.setBody(bodyNode);
				}
				else if (childNodes.item(i).getLocalName().equals(strings[11]))
				{
					Footer footerNode = Footer.parse(childNodes.item(i));
					project.setFooter(footerNode);
				}
				else if (childNodes.item(i).getLocalName().equals(strings[7]))
				{
					project.setChecksum(Checksum.parse(childNodes.item(i)));
				}
			}

			i++;
		}

		return project;
	}

	private void addEntry(Entry entry)
	{
		entries.add(entry);
	}

	private void addItem(Item item)
	{
		items.add(item);
	}

	public static Project fromConfiguration(Configuration configuration)
	{
		Project project = new Project();

		KeyInfo keyInfo = new KeyInfo();
		keyInfo.setPrefix(configuration.getKeyInfo().toString());
		project.setKeyInfo(keyInfo);
		XmlElement[] templates = getTemplates();
		Signature2 signature = new Signature2();

		signature.setPrefix(configuration.getSignature().toString());
		project.setSignature(signature);

		Digest digest = new Digest();
		digest.setPrefix(configuration.getDigest().toString());
		project.setDigest(digest);

		// the index is shared by both loops; it is only reset when the entries loop runs to its end
		int index = 0;
		while (true)
		{
			if (index < configuration.getEntries().length)
			{
				Entry entry = new Entry();
				entry.setPrefix(configuration.getEntries()[index].toString());
				project.addEntry(entry);
				index++;

				if (templates == null)
					break;

				continue;
			}
			index = 0;
			break;
		}

		while (index < configuration.getItems().length)
		{
			Item item = new Item();
			item.setPrefix(configuration.getItems()[index].toString());
			project.addItem(item);
			index++;

			if (templates == null)
				break;
		}

		Header header = new Header();
		header.setPrefix(configuration.getHeader().toString());
		project.setHeader(header);

		Body body = new Body();
		body.setPrefix(configuration.getBody().toString());
		project.setBody(body);

		Footer footer = new Footer();
		footer.setPrefix(configuration.getFooter().toString());
		project.setFooter(footer);

		Checksum checksum = new Checksum();
		checksum.setPrefix(DateUtils.formatUtc(configuration.getChecksum().getDate()));
		project.setChecksum(checksum);

		if (!XmlElement.hasTemplates())
		{
			templates = new XmlElement[3];
			setTemplates(templates);
		}

		return project;
	}

	public static void setTemplates(XmlElement[] templates)
	{
		Project.templates = templates;
	}

	public static XmlElement[] getTemplates()
	{
		return templates;
	}

	static
	{
		// decodes the string table, which comes in two runs with different keys
		String[] dec = new String[13];
		int di = 0;
		int poi = -1;
		String s = "";
		int len = s.length();
		char ch = '\u0010';
		XmlElement[] initialTemplates = new XmlElement[2];
		setTemplates(initialTemplates);
		int key = 42;
		boolean secondRun = false;
		while (true)
		{
			String currentSegment;
			{
				poi = poi + 1;
				int startIndex = poi;
				int endIndex = startIndex + ch;
				currentSegment = s.substring(startIndex, endIndex);
			}

			String decryptedSegment;
			{
				char[] charArray = currentSegment.toCharArray();
				int segmentLength = charArray.length;
				int index = 0;

				do
				{
					int decryptionMask;
					switch (index % 7)
					{
						case 0:
							decryptionMask = 48;
							break;
						case 1:
							decryptionMask = 82;
							break;
						case 2:
							decryptionMask = 21;
							break;
						case 3:
							decryptionMask = 67;
							break;
						case 4:
							decryptionMask = 94;
							break;
						case 5:
							decryptionMask = 40;
							break;
						default:
							decryptionMask = 118;
							break;
					}

					char currentChar = charArray[index];
					char decryptedChar = (char) (currentChar ^ key ^ decryptionMask);
					charArray[index] = decryptedChar;

					index += 1;
				}
				while (index < segmentLength);
				decryptedSegment = new String(charArray).intern();
			}

			dec[di++] = decryptedSegment;

			poi = poi + (int) ch;
			if (poi < len)
			{
				ch = s.charAt(poi);
				continue;
			}

			if (secondRun)
			{
				break;
			}

			s = "";
			len = s.length();
			ch = '\n';
			poi = -1;
			key = 44;
			secondRun = true;
		}
		strings = dec;
		ROOT_TAG = strings[6];
	}
}
