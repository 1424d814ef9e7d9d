/*
 * Models a composite XML element made of seven single-valued parts and two ordered lists, entries
 * and items. It moves this element between three forms: a DOM node through parse, a SequenceRecord
 * through fromConfiguration, and bytes through toBytes, which writes the parts in one fixed order.
 * All three methods read the static templates array once at their start, and whether it is null
 * changes how many list elements they handle. The static initializer sets templates and fills the
 * thirteen-entry table that every tag comparison uses.
 */
package pl.com.galmelix.xml.project;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.asn1.SequenceRecord;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.account.Body;
import pl.com.galmelix.xml.account.Cookie;
import pl.com.galmelix.xml.account.Digest;
import pl.com.galmelix.xml.account.Header;
import pl.com.galmelix.xml.account.Host;
import pl.com.galmelix.xml.account.Method;
import pl.com.galmelix.xml.account.Path;
import pl.com.galmelix.xml.account.Query;
import pl.com.galmelix.xml.account.XmlCodec;

public class Project extends XmlElement
{
	public static final String ROOT_TAG;
	private XmlCodec keyInfo;
	private Method signature;
	private Host digest;
	private ArrayList entries;
	private ArrayList items;
	private Query header;
	private Path body;
	private Body footer;
	private Digest checksum;
	/**
	 * Static, so one value is shared by every Project. fromConfiguration may replace it, which
	 * changes how later calls behave on any instance.
	 */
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

	public Header[] toEntryArray()
	{
		return (Header[]) entries.toArray(new Header[entries.size()]);
	}

	public Cookie[] toItemArray()
	{
		return (Cookie[]) items.toArray(new Cookie[items.size()]);
	}

	public Digest getChecksum()
	{
		return checksum;
	}

	public void setChecksum(Digest checksum)
	{
		this.checksum = checksum;
	}

	public ArrayList getItems()
	{
		return items;
	}

	public Host getDigest()
	{
		return digest;
	}

	public void setDigest(Host digest)
	{
		this.digest = digest;
	}

	public ArrayList getEntries()
	{
		return entries;
	}

	public Query getHeader()
	{
		return header;
	}

	public void setHeader(Query header)
	{
		this.header = header;
	}

	public Path getBody()
	{
		return body;
	}

	public void setBody(Path body)
	{
		this.body = body;
	}

	public Body getFooter()
	{
		return footer;
	}

	public void setFooter(Body footer)
	{
		this.footer = footer;
	}

	public Method getSignature()
	{
		return signature;
	}

	public void setSignature(Method signature)
	{
		this.signature = signature;
	}

	public XmlCodec getKeyInfo()
	{
		return keyInfo;
	}

	public void setKeyInfo(XmlCodec keyInfo)
	{
		this.keyInfo = keyInfo;
	}

	/**
	 * Every single-valued part is used without a null check, so all seven must be set before
	 * calling. Each child gets the same indent, since appending an empty string leaves it
	 * unchanged.
	 */
	public byte[] toBytes(String indent, String tagId)
	{
		XmlWriter writer = new XmlWriter(indent, tagId);
		String attrName = StringUtil.replace(strings[5], strings[12], tagId);
		writer.writeText(attrName, true);
		XmlElement[] templates = getTemplates();

		writer.writePrefixed(strings[8], dirty);
		writer.writeRawBytes(keyInfo.serialize((new StringBuilder()).append(indent).append("").toString(), tagId));
		writer.writeRawBytes(signature.sign((new StringBuilder()).append(indent).append("").toString(), tagId));
		writer.writeRawBytes(digest.sign((new StringBuilder()).append(indent).append("").toString(), tagId));

		// the index is shared by both loops; it is only reset when the entries loop runs to its end
		int index = 0;
		// With templates set, every entry is written and index returns to 0. With templates null,
		// only entry 0 is written and index stays at 1. For example, with three entries and two
		// items, that yields entry 0 and then item 1.
		while (true)
		{
			if (index < toEntryArray().length)
			{
				byte[] entryBytes = toEntryArray()[index].sign((new StringBuilder()).append(indent).append("").toString(), tagId);
				writer.writeRawBytes(entryBytes);
				index++;

				if (templates == null)
					break;

				if (templates != null)
					continue;

				XmlElement.register(XmlElement.isActive());
			}
			index = 0;
			break;
		}

		// When an item is written and templates is null, the break leaves this loop at once. The
		// closing parts below are therefore written only when the loop finds no item left at
		// index.
		while (true)
		{
			if (index < toItemArray().length)
			{
				byte[] itemBytes = toItemArray()[index].sign((new StringBuilder()).append(indent).append("").toString(), tagId);
				writer.writeRawBytes(itemBytes);
				index++;

				if (templates == null)
					break;

				continue;
			}

			// The last four parts follow the lists in this fixed order, and entry 6, the same
			// value as ROOT_TAG, ends the output.
			writer.writeRawBytes(header.sign((new StringBuilder()).append(indent).append("").toString(), tagId));
			writer.writeRawBytes(body.sign((new StringBuilder()).append(indent).append("").toString(), tagId));
			writer.writeRawBytes(footer.sign((new StringBuilder()).append(indent).append("").toString(), tagId));
			writer.writeRawBytes(checksum.sign((new StringBuilder()).append(indent).append("").toString(), tagId));
			String rootTag = strings[6];
			writer.writeOpenTag(rootTag);
			break;
		}
		return writer.getOutput();
	}

	/**
	 * Children are matched by local name against table entries. Entries and items keep document
	 * order, a repeated single-valued part keeps the last one seen, and unmatched names are
	 * ignored, so any part absent from the node stays null.
	 */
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
					// Here entry 2 selects Digest and the checksum part, whereas the templated
					// branch below maps the same entry to XmlCodec and keyInfo.
					project.setChecksum(Digest.parse(childNodes.item(i)));
				}
				break;
			}

			// Text and comment nodes have a null local name, so they are skipped here while i
			// still moves past them.
			if (localName != null)
			{
				if (localName.equals(strings[2]))
				{
					XmlCodec keyInfoNode = XmlCodec.parse(childNodes.item(i));
					project.setKeyInfo(keyInfoNode);
				}
				else if (childNodes.item(i).getLocalName().equals(strings[1]))
				{
					Method signatureNode = Method.parse(childNodes.item(i));
					project.setSignature(signatureNode);
				}
				else if (childNodes.item(i).getLocalName().equals(strings[9]))
				{
					Host digestNode = Host.parse(childNodes.item(i));
					project.setDigest(digestNode);
				}
				else if (childNodes.item(i).getLocalName().equals(strings[0]))
				{
					Header entryNode = Header.parse(childNodes.item(i));
					project.addEntry(entryNode);
				}
				else if (childNodes.item(i).getLocalName().equals(strings[4]))
				{
					Cookie itemNode = Cookie.parse(childNodes.item(i));
					project.addItem(itemNode);
				}
				else if (childNodes.item(i).getLocalName().equals(strings[10]))
				{
					Query headerNode = Query.parse(childNodes.item(i));
					project.setHeader(headerNode);
				}
				else if (childNodes.item(i).getLocalName().equals(strings[3]))
				{
					Path bodyNode = Path.parse(childNodes.item(i));
					project.setBody(bodyNode);
				}
				else if (childNodes.item(i).getLocalName().equals(strings[11]))
				{
					Body footerNode = Body.parse(childNodes.item(i));
					project.setFooter(footerNode);
				}
				else if (childNodes.item(i).getLocalName().equals(strings[7]))
				{
					project.setChecksum(Digest.parse(childNodes.item(i)));
				}
			}

			i++;
		}

		return project;
	}

	private void addEntry(Header entry)
	{
		entries.add(entry);
	}

	private void addItem(Cookie item)
	{
		items.add(item);
	}

	/**
	 * Each single-valued part is filled from one record field through toString. The exception is
	 * checksum, which holds the date from getPublicKey formatted by DateUtils.formatDate.
	 */
	public static Project fromConfiguration(SequenceRecord configuration)
	{
		Project project = new Project();

		XmlCodec keyInfo = new XmlCodec();
		keyInfo.setValue(configuration.getVersion().toString());
		project.setKeyInfo(keyInfo);
		XmlElement[] templates = getTemplates();
		Method signature = new Method();

		signature.setValue(configuration.getSerial().toString());
		project.setSignature(signature);

		Host digest = new Host();
		digest.setValue(configuration.getAlgorithm().toString());
		project.setDigest(digest);

		// the index is shared by both loops; it is only reset when the entries loop runs to its end
		int index = 0;
		// As in toBytes, a null templates array makes this loop add only the first element of the
		// first list and leaves index at 1. The second loop then starts at its second element and
		// adds at most one. With templates set, both lists are copied whole.
		while (true)
		{
			if (index < configuration.getFirstListArray().length)
			{
				Header entry = new Header();
				entry.setValue(configuration.getFirstListArray()[index].toString());
				project.addEntry(entry);
				index++;

				if (templates == null)
					break;

				continue;
			}
			index = 0;
			break;
		}

		while (index < configuration.getSecondListArray().length)
		{
			Cookie item = new Cookie();
			item.setValue(configuration.getSecondListArray()[index].toString());
			project.addItem(item);
			index++;

			if (templates == null)
				break;
		}

		Query header = new Query();
		header.setValue(configuration.getNotBefore().toString());
		project.setHeader(header);

		Path body = new Path();
		body.setValue(configuration.getNotAfter().toString());
		project.setBody(body);

		Body footer = new Body();
		footer.setValue(configuration.getIssuerId().toString());
		project.setFooter(footer);

		Digest checksum = new Digest();
		checksum.setValue(DateUtils.formatDate(configuration.getPublicKey().toDate()));
		project.setChecksum(checksum);

		// This replaces the shared static array with a new three-element one, which every later
		// call to toBytes, parse or fromConfiguration sees on any instance. The loops above have
		// already run on the value read at the start.
		if (!XmlElement.isActive())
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

	/**
	 * templates is assigned before decoding begins, so it is non-null as soon as the class is
	 * loaded.
	 */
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
				// Each segment's length is the char just before it, and poi is first moved past
				// that char. The first length, 16, is the initial value of ch.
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
					// Each char is XORed with the run's key and a mask that repeats every 7 chars.
					// At index 9, for example, 9 % 7 = 2, which picks 21.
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

			// Once the first string is used up, the state is reset for a second run: poi goes back
			// to -1, the first length becomes 10 and the key becomes 44. Both runs append to the
			// same array in order.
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
