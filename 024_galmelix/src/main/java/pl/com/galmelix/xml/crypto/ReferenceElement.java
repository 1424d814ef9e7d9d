/*
 * Models one XML element that holds a URI, an identifier and a set of optional child parts, and
 * converts it between a DOM node and indented XML bytes. parse reads the node's attributes and
 * child elements, hands each child to the decoder chosen by its local name, and stores the result
 * through a setter. serialize writes the parts back in a fixed order through an XmlWriter.
 * getReferences turns either the resolver mappings or the manifest contents into ReferenceWrapper
 * objects. Every element and attribute name comes from the string table built in the static
 * initializer.
 */
package pl.com.galmelix.xml.crypto;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element.BinaryDataElement;
import pl.com.galmelix.xml.tasks.AbstractResultType;
import pl.com.galmelix.xml.tasks.Format;
import pl.com.galmelix.xml.tasks.GMTTime;
import pl.com.galmelix.xml.tasks.SignatureToCreate;
import pl.com.galmelix.xml.tasks.SignedData;
import pl.com.galmelix.xml.tasks.SignedDataExport;
import pl.com.galmelix.xml.tasks.TimeStampList;
import pl.com.galmelix.xml.tasks.VerificationProperties;
import pl.com.galmelix.xml.tasks.VerificationResult;

public class ReferenceElement extends XmlNodeBase
{
	private static final long serialVersionUID = -3115565775712450887L;
	/**
	 * Assigned in the static initializer from the decoded table, after strings has been filled.
	 */
	public static final String elementName;
	private URI uri = null;
	private String identifier = null;
	private Format keyInfo = null;
	private GMTTime transforms = null;
	private SignedData method = null;
	private TimeStampList digest = null;
	private VerificationProperties signatureValue = null;
	private SignatureToCreate key = null;
	private VerificationResult object = null;
	private SignedDataExport signedProperties = null;
	private ReferenceList manifest = null;
	/**
	 * When set, getReferences uses only its mappings and skips the manifest entirely.
	 */
	private UriMap resolver = null;

	public String getIdentifier()
	{
		return identifier;
	}

	public void setIdentifier(String identifier)
	{
		this.identifier = identifier;
	}

	public URI getUri()
	{
		return uri;
	}

	public void setUri(URI uri)
	{
		this.uri = uri;
	}

	public GMTTime getTransforms()
	{

		return transforms;
	}

	public void setTransforms(GMTTime transforms)
	{
		this.transforms = transforms;
	}

	public Format getKeyInfo()
	{
		return keyInfo;
	}

	public void setKeyInfo(Format keyInfo)
	{
		this.keyInfo = keyInfo;
	}

	public SignedData getMethod()
	{
		return method;
	}

	public void setMethod(SignedData method)
	{
		this.method = method;
	}

	public SignedDataExport getSignedProperties()
	{
		return signedProperties;
	}

	public void setSignedProperties(SignedDataExport signedProperties)
	{
		this.signedProperties = signedProperties;
	}

	public TimeStampList getDigest()
	{
		return digest;
	}

	public void setDigest(TimeStampList digest)
	{
		this.digest = digest;
	}

	public VerificationProperties getSignatureValue()
	{
		return signatureValue;
	}

	public void setSignatureValue(VerificationProperties signatureValue)
	{
		this.signatureValue = signatureValue;
	}

	public AbstractResultType getObject()
	{
		return object;
	}

	public void setObject(VerificationResult object)
	{
		this.object = object;
	}

	public ReferenceList getManifest()
	{
		return manifest;
	}

	public void setManifest(ReferenceList manifest)
	{
		this.manifest = manifest;
	}

	/**
	 * Builds a new list on each call, so callers may change it freely. The resolver takes
	 * precedence: the manifest is read only when no resolver is set. If neither is set, the list
	 * is empty.
	 */
	public List<ReferenceWrapper> getReferences()
	{
		ArrayList<ReferenceWrapper> result = new ArrayList<ReferenceWrapper>();

		// Manifest URIs come first in the result, then manifest entries, each in list order.
		if (this.resolver == null && this.manifest != null)
		{
			for (int i = 0; i < this.manifest.getUris().size(); i++)
			{
				URI item = this.manifest.getUris().get(i);

				String hash = "";
				// The id is the URI's string form from ByteUtils. The second conversion only
				// checks that this form parses as a URI; on failure the trace is printed and the
				// wrapper is still added.
				try
				{
					hash = ByteUtils.toUriString(item);
					// only checks that the key is a valid URI
					URI key = new URI(ByteUtils.toUriString(item));
				} catch (URISyntaxException e2)
				{
					e2.printStackTrace();
				}
				ReferenceWrapper re = new ReferenceWrapper(item);
				re.setId(hash);
				result.add(re);
			}

			// Entries wrap their binary data rather than a URI, with the entry's URI string as the
			// id.
			for (int i = 0; i < this.manifest.getEntries().size(); i++)
			{
				BinaryDataElement r4 = this.manifest.getEntries().get(i);
				String dataKey = ByteUtils.toUriString(r4.getUri());
				ReferenceWrapper r = new ReferenceWrapper(r4.getData());
				r.setId(dataKey);
				result.add(r);
			}
		}

		if (resolver != null)
		{
			Map<URI, URI> map = resolver.getMappings();

			// The result follows the map's keySet iteration order. Each wrapper wraps the mapped
			// value, and its id is the key in ASCII form.
			for (URI key : map.keySet())
			{
				URI value = (map.get(key));
				ReferenceWrapper rr = new ReferenceWrapper(value);
				rr.setId(key.toASCIIString());
				result.add(rr);
			}
		}

		return result;
	}

	public void setResolver(UriMap resolver)
	{
		this.resolver = resolver;
	}

	/**
	 * Writes the parts in a fixed order, and nested parts receive the same margin and newline. The
	 * uri, keyInfo and signatureValue fields are used without null checks, so all three must be
	 * set before calling.
	 */
	public byte[] serialize(String leftMargin, String newLine)
	{
		XmlWriter writer = new XmlWriter(leftMargin, newLine);

		writer.writeIndented(strings[5]);
		writer.writeAttribute(strings[0], this.identifier);
		writer.writeAttribute(strings[11], this.uri.toString());
		writer.writeBlankLine(valid);

		writer.writeRawBytes(this.keyInfo.encodeXML(leftMargin + "", newLine));

		// The resolver is written only when it also has a mapping table.
		if (this.resolver != null && resolver.getMappings() != null)
			writer.writeRawBytes(this.resolver.serialize(leftMargin + "", newLine));

		if (this.manifest != null)
			writer.writeRawBytes(this.manifest.toBytes(leftMargin + "", newLine));

		if (this.method != null)
			writer.writeRawBytes(this.method.encodeXML(leftMargin + "", newLine));

		if (this.digest != null)
			writer.writeRawBytes(this.digest.encodeXML(leftMargin + "", newLine));

		writer.writeRawBytes(this.signatureValue.encodeXML(leftMargin + "", newLine));

		if (this.key != null)
			writer.writeRawBytes(this.key.encodeXML(leftMargin + "", newLine));

		if (this.object != null)
			writer.writeRawBytes(this.object.encodeXML(leftMargin + "", newLine));

		if (this.signedProperties != null)
			writer.writeRawBytes(this.signedProperties.encodeXML(leftMargin + "", newLine));

		writer.writeOpenTag(strings[10]);

		return writer.getOutput();
	}

	/**
	 * Keeps a reference to the source node. Attribute values are read only when the checked
	 * attribute is present.
	 */
	public static ReferenceElement parse(Node node) throws XmlException
	{
		ReferenceElement result = new ReferenceElement();
		result.setNode(node);

		NamedNodeMap attributes = node.getAttributes();
		Node uri = attributes.getNamedItem((strings[1]));

		try
		{
			if (uri != null)
			{
				result.setUri(new URI(attributes.getNamedItem(strings[11]).getNodeValue()));
			}

		} catch (URISyntaxException e)
		{
			// A malformed URI attribute surfaces as an XmlException that wraps the cause.
			throw new XmlException(e.getMessage(), e);
		}

		Node at3 = attributes.getNamedItem(strings[4]);

		if (at3 != null)
		{
			result.setIdentifier(attributes.getNamedItem(strings[0]).getNodeValue());
		}

		NodeList children = node.getChildNodes();

		// Each child is matched against the table names in turn, and the first match wins. A later
		// child with the same name replaces the earlier value through its setter. Children with
		// unknown names are ignored.
		for (int i = 0; i < children.getLength(); i++)
		{
			String local = children.item(i).getLocalName();
			// Text and comment nodes have no local name, so they are skipped here.
			if (local == null)
				continue;
			// The flag is inverted for this first test only, so false here means a match.
			boolean valueEquals = !local.equals(strings[15]);

			if (!valueEquals)
			{
				Format element = Format.decode(children.item(i));
				result.setKeyInfo(element);
				continue;
			}

			valueEquals = children.item(i).getLocalName().equals(strings[3]);

			if (valueEquals)
			{
				SignedData element = SignedData.decode(children.item(i));
				result.setMethod(element);
				continue;
			}

			valueEquals = children.item(i).getLocalName().equals(strings[12]);

			if (valueEquals)
			{
				UriMap element = UriMap.parse(children.item(i));
				result.setResolver(element);
				continue;
			}

			valueEquals = children.item(i).getLocalName().equals(strings[9]);

			if (valueEquals)
			{
				ReferenceList element = ReferenceList.parse(children.item(i));
				result.setManifest(element);
				continue;
			}

			valueEquals = children.item(i).getLocalName().equals(strings[2]);

			if (valueEquals)
			{
				TimeStampList element = TimeStampList.decode(children.item(i));
				result.setDigest(element);
				continue;
			}

			valueEquals = children.item(i).getLocalName().equals(strings[7]);

			if (valueEquals)
			{
				VerificationProperties value = VerificationProperties.decode(children.item(i));
				result.setSignatureValue(value);
				continue;
			}

			valueEquals = children.item(i).getLocalName().equals(strings[6]);

			if (valueEquals)
			{
				VerificationResult element = VerificationResult.decode(children.item(i));
				result.setObject(element);
				continue;
			}

			valueEquals = children.item(i).getLocalName().equals(strings[14]);

			if (valueEquals)
			{
				SignedDataExport element = SignedDataExport.decode(children.item(i));
				result.setSignedProperties(element);
				continue;
			}

			valueEquals = children.item(i).getLocalName().equals(strings[8]);

			if (valueEquals)
			{
				SignatureToCreate k = SignatureToCreate.decode(children.item(i));
				result.setKey(k);
			}
		}

		// Only a node with no children at all is rejected. A node that holds only whitespace text
		// still passes.
		if (children.getLength() == 0)
			throw new XmlException(strings[13]);

		return result;
	}

	public SignatureToCreate getKey()
	{
		return key;
	}

	public void setKey(SignatureToCreate key)
	{
		this.key = key;
	}

	private final static String[] strings;

	// Decodes the packed string table: length-prefixed pieces, each XOR-masked per position
	static
	{
		// Sixteen slots; count advances by one for each decoded piece across both parts.
		String[] decoded = new String[16];
		int count = 0;
		String packed = "";
		int pieceLength = 2;
		// For the first part, the character at position 0 is XORed with 60 ^ 15 = 51. Position 7
		// reuses mask 15 because the masks repeat every seven characters.
		int key = 60;
		boolean secondPart = false;
		int pos = 0;
		while (true)
		{
			// The first piece of each part has a fixed length. Each later length is read from the
			// character just before that piece.
			char[] chars = packed.substring(pos, pos + pieceLength).toCharArray();
			int j = 0;
			do
			{
				int mask;
				switch (j % 7)
				{
				case 0:
					mask = 15;
					break;
				case 1:
					mask = 50;
					break;
				case 2:
					mask = 102;
					break;
				case 3:
					mask = 16;
					break;
				case 4:
					mask = 20;
					break;
				case 5:
					mask = 54;
					break;
				default:
					mask = 120;
					break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
				j++;
			} while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += pieceLength;
			// When input remains, the next character is a length prefix and is consumed before the
			// next piece.
			if (pos < packed.length())
			{
				pieceLength = packed.charAt(pos);
				pos++;
				continue;
			}
			// Ends the loop after the second part's input is used up.
			if (secondPart)
				break;
			// Starts the second part, with its own first piece length of 16 and key 116.
			packed = "";
			pieceLength = 16;
			key = 116;
			secondPart = true;
			pos = 0;
		}
		strings = decoded;
		elementName = strings[10];
	}
}
