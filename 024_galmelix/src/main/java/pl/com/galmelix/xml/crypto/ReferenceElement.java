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
import pl.com.galmelix.xml.XmlWriter2;

public class ReferenceElement extends XmlNodeBase
{
	private static final long serialVersionUID = -3115565775712450887L;
	public static final String elementName;
	private URI uri = null;
	private String identifier = null;
	private KeyInfoElement keyInfo = null;
	private ChildElementParser transforms = null;
	private MethodElement method = null;
	private DigestElement digest = null;
	private SignatureValueElement signatureValue = null;
	private KeyElement key = null;
	private ObjectElement object = null;
	private SignedPropertiesElement signedProperties = null;
	private ReferenceList manifest = null;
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

	public ChildElementParser getTransforms()
	{

		return transforms;
	}

	public void setTransforms(ChildElementParser transforms)
	{
		this.transforms = transforms;
	}

	public KeyInfoElement getKeyInfo()
	{
		return keyInfo;
	}

	public void setKeyInfo(KeyInfoElement keyInfo)
	{
		this.keyInfo = keyInfo;
	}

	public MethodElement getMethod()
	{
		return method;
	}

	public void setMethod(MethodElement method)
	{
		this.method = method;
	}

	public SignedPropertiesElement getSignedProperties()
	{
		return signedProperties;
	}

	public void setSignedProperties(SignedPropertiesElement signedProperties)
	{
		this.signedProperties = signedProperties;
	}

	public DigestElement getDigest()
	{
		return digest;
	}

	public void setDigest(DigestElement digest)
	{
		this.digest = digest;
	}

	public SignatureValueElement getSignatureValue()
	{
		return signatureValue;
	}

	public void setSignatureValue(SignatureValueElement signatureValue)
	{
		this.signatureValue = signatureValue;
	}

	public ObjectElementBase getObject()
	{
		return object;
	}

	public void setObject(ObjectElement object)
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

	public List<ReferenceWrapper> getReferences()
	{
		ArrayList<ReferenceWrapper> result = new ArrayList<ReferenceWrapper>();

		if (this.resolver == null && this.manifest != null)
		{
			for (int i = 0; i < this.manifest.getUris().size(); i++)
			{
				URI item = (URI) this.manifest.getUris().get(i);

				String hash = "";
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
				re.setDataKey(hash);
				result.add(re);
			}

			for (int i = 0; i < this.manifest.getEntries().size(); i++)
			{
				ReferenceEntry r4 = (ReferenceEntry) this.manifest.getEntries().get(i);
				String dataKey = ByteUtils.toUriString(r4.getKey());
				ReferenceWrapper r = new ReferenceWrapper(r4.getUri());
				r.setDataKey(dataKey);
				result.add(r);
			}
		}

		if (resolver != null)
		{
			Map<URI, URI> map = resolver.getMappings();

			for (URI key : map.keySet())
			{
				URI value = (map.get(key));
				ReferenceWrapper rr = new ReferenceWrapper(value);
				rr.setDataKey(key.toASCIIString());
				result.add(rr);
			}
		}

		return result;
	}

	public void setResolver(UriMap resolver)
	{
		this.resolver = resolver;
	}

	@Override
	public byte[] serialize(String leftMargin, String newLine)
	{
		XmlWriter2 writer = new XmlWriter2(leftMargin, newLine);

		writer.writeIndentedText(strings[5]);
		writer.writeAttribute(strings[0], this.identifier);
		writer.writeAttribute(strings[11], this.uri.toString());
		writer.writeRawBytes(valid);

		writer.writeRawBytes(this.keyInfo.serialize(leftMargin + "", newLine));

		if (this.resolver != null && resolver.getMappings() != null)
			writer.writeRawBytes(this.resolver.serialize(leftMargin + "", newLine));

		if (this.manifest != null)
			writer.writeRawBytes(this.manifest.serialize(leftMargin + "", newLine));

		if (this.method != null)
			writer.writeRawBytes(this.method.serialize(leftMargin + "", newLine));

		if (this.digest != null)
			writer.writeRawBytes(this.digest.serialize(leftMargin + "", newLine));

		writer.writeRawBytes(this.signatureValue.serialize(leftMargin + "", newLine));

		if (this.key != null)
			writer.writeRawBytes(this.key.serialize(leftMargin + "", newLine));

		if (this.object != null)
			writer.writeRawBytes(this.object.serialize(leftMargin + "", newLine));

		if (this.signedProperties != null)
			writer.writeRawBytes(this.signedProperties.serialize(leftMargin + "", newLine));

		writer.writeStartTag(strings[10]);

		return writer.toByteArray();
	}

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
			throw new XmlException(e.getMessage(), e);
		}

		Node at3 = attributes.getNamedItem(strings[4]);

		if (at3 != null)
		{
			result.setIdentifier(attributes.getNamedItem(strings[0]).getNodeValue());
		}

		NodeList children = node.getChildNodes();

		for (int i = 0; i < children.getLength(); i++)
		{
			String local = children.item(i).getLocalName();
			if (local == null)
				continue;
			boolean valueEquals = !local.equals(strings[15]);

			if (!valueEquals)
			{
				KeyInfoElement element = KeyInfoElement.parse(children.item(i));
				result.setKeyInfo(element);
				continue;
			}

			valueEquals = children.item(i).getLocalName().equals(strings[3]);

			if (valueEquals)
			{
				MethodElement element = MethodElement.parse(children.item(i));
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
				DigestElement element = DigestElement.parse(children.item(i));
				result.setDigest(element);
				continue;
			}

			valueEquals = children.item(i).getLocalName().equals(strings[7]);

			if (valueEquals)
			{
				SignatureValueElement value = SignatureValueElement.parse(children.item(i));
				result.setSignatureValue(value);
				continue;
			}

			valueEquals = children.item(i).getLocalName().equals(strings[6]);

			if (valueEquals)
			{
				ObjectElement element = ObjectElement.parse(children.item(i));
				result.setObject(element);
				continue;
			}

			valueEquals = children.item(i).getLocalName().equals(strings[14]);

			if (valueEquals)
			{
				SignedPropertiesElement element = SignedPropertiesElement.parse(children.item(i));
				result.setSignedProperties(element);
				continue;
			}

			valueEquals = children.item(i).getLocalName().equals(strings[8]);

			if (valueEquals)
			{
				KeyElement k = KeyElement.parse(children.item(i));
				result.setKey(k);
			}
		}

		if (children.getLength() == 0)
			throw new XmlException(strings[13]);

		return result;
	}

	public KeyElement getKey()
	{
		return key;
	}

	public void setKey(KeyElement key)
	{
		this.key = key;
	}

	private final static String[] strings;

	// Decodes the packed string table: length-prefixed pieces, each XOR-masked per position
	static
	{
		String[] decoded = new String[16];
		int count = 0;
		String packed = "";
		int pieceLength = 2;
		int key = 60;
		boolean secondPart = false;
		int pos = 0;
		while (true)
		{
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
			if (pos < packed.length())
			{
				pieceLength = packed.charAt(pos);
				pos++;
				continue;
			}
			if (secondPart)
				break;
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
