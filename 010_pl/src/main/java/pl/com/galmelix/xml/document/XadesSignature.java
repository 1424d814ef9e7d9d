package pl.com.galmelix.xml.document;

import pl.com.galmelix.xml.signature.Defaults;
import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.library.CommitmentType;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.properties.Document2;
import pl.com.galmelix.xml.model.ItemElement;
import pl.com.galmelix.xml.model.ItemElement2;

public class XadesSignature extends pl.com.galmelix.xml.XmlElement
{
	public static final String TAG_NAME;
	
	private boolean ready = false;
	
	private String baseUri = "";
	
	private Project signedInfo = null;
	private SignatureValue keyInfo = null;
	private Envelope signatureValue = null;
	
	private ArrayList references = new ArrayList();
	
	private ArrayList objects = new ArrayList();
	
	private SignatureType signatureType;
	
	private boolean enveloping = false;
	
	private CommitmentType commitmentType;
	
	private static final String[] strings;
	
	// Builds the string table from two XOR-masked blobs of length-prefixed segments
	static {
		String[] decoded = new String[14];
		int count = 0;
		String[] blobs = { "", "" };
		char[] firstLengths = { '\u0010', '\u0002' };
		int[] keys = { 14, 39 };
		int[] mask = { 42, 44, 9, 79, 76, 68, 68 };
		for (int blob = 0; blob < blobs.length; blob++)
		{
			String data = blobs[blob];
			int segmentLength = firstLengths[blob];
			int pos = -1;
			do
			{
				pos++;
				char[] chars = data.substring(pos, pos + segmentLength).toCharArray();
				int c = 0;
				do
				{
					chars[c] = (char) (chars[c] ^ (keys[blob] ^ mask[c % 7]));
					c++;
				}
				while (c < chars.length);
				decoded[count++] = new String(chars).intern();
				pos += segmentLength;
				if (pos < data.length())
					segmentLength = data.charAt(pos);
			}
			while (pos < data.length());
		}
		strings = decoded;
		TAG_NAME = strings[13];
	}
	
	public XadesSignature()
	{
	}
	
	/**
	 * @return the enveloping
	 */
	public boolean isEnveloping()
	{
		return enveloping;
	}

	/**
	 * @param enveloping1 the enveloping to set
	 */
	public void setEnveloping(boolean enveloping1)
	{
		enveloping = enveloping1;
	}

	public ItemElement[] getObjectArray()
	{
		ItemElement[] t = new ItemElement[objects.size()];
		return (ItemElement[]) objects.toArray(t);
	}
	
	/**
	 * @param objects1 the objects to set
	 */
	public void setObjects(ArrayList objects1)
	{
		objects = objects1;
	}

	/**
	 * @return the commitmentType
	 */
	public CommitmentType getCommitmentType()
	{
		return commitmentType;
	}

	/**
	 * @param commitmentType1 the commitmentType to set
	 */
	public void setCommitmentType(CommitmentType commitmentType1)
	{
		commitmentType = commitmentType1;
	}

	/**
	 * @return the signatureValue
	 */
	public Envelope getSignatureValue()
	{
		return signatureValue;
	}

	/**
	 * @param signatureValue1 the signatureValue to set
	 */
	public void setSignatureValue(Envelope signatureValue1)
	{
		signatureValue = signatureValue1;
	}

	/**
	 * @return the references
	 */
	public ArrayList getReferences()
	{
		return references;
	}

	/**
	 * @param references1 the references to set
	 */
	public void setReferences(ArrayList references1)
	{
		references = references1;
	}

	/**
	 * @return the keyInfo
	 */
	public SignatureValue getKeyInfo()
	{
		return keyInfo;
	}

	/**
	 * @param keyInfo1 the keyInfo to set
	 */
	public void setKeyInfo(SignatureValue keyInfo1)
	{
		keyInfo = keyInfo1;
	}

	/**
	 * @return the signedInfo
	 */
	public Project getSignedInfo()
	{
		return signedInfo;
	}

	/**
	 * @param signedInfo1 the signedInfo to set
	 */
	public void setSignedInfo(Project signedInfo1)
	{
		signedInfo = signedInfo1;
	}

	/**
	 * @return the baseUri
	 */
	public String getBaseUri()
	{
		return baseUri;
	}

	/**
	 * @param baseUri1 the baseUri to set
	 */
	public void setBaseUri(String baseUri1)
	{
		baseUri = baseUri1;
	}

	/**
	 * @return the signatureType
	 */
	public SignatureType getSignatureType()
	{
		return signatureType;
	}

	/**
	 * @param signatureType1 the signatureType to set
	 */
	public void setSignatureType(SignatureType signatureType1)
	{
		signatureType = signatureType1;
	}

	public byte[] sign(String appNs, String xsdDir)
	{
		XmlWriter xw = new XmlWriter(appNs, xsdDir);
		return signWith(appNs, xsdDir, xw);
	}
	
	public byte[] signDetached(String appNs, String xsdDir)
	{
		XmlWriter xw = new XmlWriter(appNs, xsdDir);
		xw.writeCloseLine();
		return signWith(appNs, xsdDir, xw);
	}
	
	public byte[] signWith(String appNs, String xsdDir, XmlWriter xw)
	{
		xw.writeIndented(Defaults.getPrefix() + strings[13]);
		if (!StringUtil.isEmpty(baseUri))
			xw.writeAttribute(strings[12], baseUri);
		String string = strings[7];
		if (Defaults.getPrefix().length() > 0)
			string += "" + Defaults.getPrefix().substring(0, Defaults.getPrefix().length() - 1);
		xw.writeAttribute(string, strings[5]);
		xw.writeBlankLine(true);
		if (signedInfo != null)
			xw.writeEscaped(signedInfo.serialize(appNs + "", xsdDir));
		if (keyInfo != null)
			xw.writeEscaped(keyInfo.serialize(appNs + "", xsdDir));
		if (signatureValue != null)
			xw.writeEscaped(signatureValue.toBytes(appNs + "", xsdDir));
		if (references.size() > 0)
		{
			ItemElement2 item1 = null;
			// objects carrying an element first, the rest after them
			for (int i = 0; i < references.size(); i++)
			{
				item1 = ((ObjectElement) references.get(i)).getElement();
				if (item1 == null)
					continue;
				xw.writeEscaped(((ObjectElement) references.get(i)).serialize(appNs + "", xsdDir));
			}
			for (int i = 0; i < references.size(); i++)
			{
				item1 = ((ObjectElement) references.get(i)).getElement();
				if (item1 != null)
					continue;
				xw.writeEscaped(((ObjectElement) references.get(i)).serialize(appNs + "", xsdDir));
			}
		}
		xw.writeOpenTag(Defaults.getPrefix() + strings[13]);
		return xw.getOutput();
	}

	public static XadesSignature parse(Node signatureNode) throws XmlException
	{
		if (!signatureNode.getLocalName().equals(strings[4]))
			throw new XmlException(strings[1]);
		
		XadesSignature xs = new XadesSignature();
		xs.setNode(signatureNode);
		
		NamedNodeMap map = signatureNode.getAttributes();
		Node ch = map.getNamedItem(strings[11]);
		if (ch != null)
			xs.setBaseUri(map.getNamedItem(strings[12]).getNodeValue());
		
		NodeList list = signatureNode.getChildNodes();
		int i = 0;
		for (i = 0; i < list.getLength(); i++)
		{
			String name = list.item(i).getLocalName();
			if (name != null && name.equals(strings[2]))
			{
				xs.setSignedInfo(Project.parse(list.item(i)));
				continue;
			}
			if (name != null && name.equals(strings[6]))
			{
				xs.setKeyInfo(SignatureValue.parse(list.item(i)));
				continue;
			}
			if (name != null && name.equals(strings[8]))
			{
				xs.setSignatureValue(Envelope.parse(list.item(i)));
				continue;
			}
			if (name != null && name.equals(strings[3]))
			{
				ObjectElement xmlRef1 = ObjectElement.parse(list.item(i));
				if (xmlRef1 != null)
					xs.getReferences().add(xmlRef1);
			}
		}
		
		Node parentNode = signatureNode.getParentNode();
		if (parentNode != null && parentNode.getLocalName() != null && parentNode.getLocalName().equals(strings[0]))
			xs.setEnveloping(true);
		
		ItemElement2 xmlRef = null;
		for (i = 0; i < xs.getReferences().size(); i++)
		{
			xmlRef = ((ObjectElement) xs.getReferences().get(i)).getElement();
			if (xmlRef != null)
				break;
		}
		if (xmlRef == null)
		{
			xs.setSignatureType(SignatureType.XMLDSIG);
			return xs;
		}
		ItemElement2 xmlObj = xmlRef;
		xs.setBaseUri(xmlRef.getBaseUri());
		if (xmlRef.getExtra() != null && xmlRef.getExtra().getContent() != null)
			xs.objects = xmlRef.getExtra().getContent().getItems();
		if (xmlRef.getItem() != null && xmlRef.getItem().getProperties() != null && xmlRef.getItem().getProperties().getEntries() != null)
			if (xmlRef.getItem().getProperties().getEntries().size() > 0)
				xs.setCommitmentType(CommitmentType.getFromURI(((Document2) xmlRef.getItem().getProperties().getEntries().get(0)).getTitle().getIdentifier().getUri()));
		xs.setSignatureType(SignatureType.XAdES_BES);
		
		if (xmlObj.getExtra() != null && xmlObj.getExtra().getContent() != null &&
			xmlObj.getExtra().getContent().getRefs().size() > 0)
		{
			xs.setSignatureType(SignatureType.XAdES_T);
		}
		
		if (xmlObj.getExtra() != null && xmlObj.getExtra().getContent() != null &&
			xmlObj.getExtra().getContent().getHeader() != null && xmlObj.getExtra().getContent().getFooter() != null)
		{
			if (xs.getSignatureType() != SignatureType.XAdES_T)
			{
				throw new XmlException(strings[9]);
			}
			
			xs.setSignatureType(SignatureType.XAdES_C);
		}
		
		if (xmlObj.getExtra() != null && xmlObj.getExtra().getContent() != null &&
			xmlObj.getExtra().getContent().getHeader() != null &&
			xmlObj.getExtra().getContent().getFooter() != null && xmlObj.getExtra().getContent().getDetails() != null &&
			xmlObj.getExtra().getContent().getSummary() != null)
		{
			if (xs.getSignatureType() != SignatureType.XAdES_C)
			{
				throw new XmlException(strings[10]);
			}
			
			xs.setSignatureType(SignatureType.XAdES_XL);
		}
		
		if (xmlObj.getExtra() != null && xmlObj.getExtra().getContent() != null &&
			xmlObj.getExtra().getContent().getHeader() != null && xmlObj.getExtra().getContent().getFooter() != null &&
			(xmlObj.getExtra().getContent().getLists().size() > 0 || xmlObj.getExtra().getContent().getGroups().size() > 0))
		{
			xs.setSignatureType(SignatureType.XAdES_XL);
		}
		
		if (xmlObj.getExtra() != null && xmlObj.getExtra().getContent() != null &&
			xmlObj.getExtra().getContent().getHeader() != null && xmlObj.getExtra().getContent().getFooter() != null &&
			(xmlObj.getExtra().getContent().getLists().size() > 0 || xmlObj.getExtra().getContent().getGroups().size() > 0) &&
			xmlObj.getExtra().getContent().getDetails() != null && xmlObj.getExtra().getContent().getSummary() != null)
		{
			xs.setSignatureType(SignatureType.XAdES_XL);
		}
		
		if (xmlObj.getExtra() != null && xmlObj.getExtra().getContent() != null &&
			xmlObj.getExtra().getContent().getDetails() != null && xmlObj.getExtra().getContent().getSummary() != null &&
			xmlObj.getExtra().getContent().getArchiveEntries().size() != 0)
		{
			xs.setSignatureType(SignatureType.XAdES_A);
		}
		
		return xs;
	}
	
	public String getParentUri()
	{
		Node p = node.getParentNode();
		
		return p == null ? "" : p.getAttributes().getNamedItem(strings[12]) == null ?
			"" : p.getAttributes().getNamedItem(strings[12]).getNodeValue();
	}

	/**
	 * @return the ready
	 */
	public boolean isReady()
	{
		return ready;
	}

	/**
	 * @param ready1 the ready to set
	 */
	public void setReady(boolean ready1)
	{
		ready = ready1;
	}

	public String getContent()
	{
		for (int i = 0; i < getReferences().size(); i++)
		{
			ObjectElement xmlObj = (ObjectElement) getReferences().get(i);
			if (xmlObj.getElement() == null)
			{
				if (isReady())
					return new String(xmlObj.getData());
				else return "";
			}
		}
		return "";
	}
	
}
