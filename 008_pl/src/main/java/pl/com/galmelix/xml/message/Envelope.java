package pl.com.galmelix.xml.message;


import pl.com.galmelix.crypto.common.utils.ByteUtils;
import java.util.ArrayList;

import org.w3c.dom.Node;

import pl.com.galmelix.asn1.Content;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Envelope extends XmlBase
{

	public static final String rootName;
	private Issuer2 issuer = null;
	private Serial2 serial = null;
	private Validity validity = null;
	private ArrayList extensions = new ArrayList();
	private ArrayList attributes = new ArrayList();
	private Key2 key = null;
	private Signature2 signature = null;
	private Algorithm algorithm = null;
	private Digest digest = null;
	private static final String[] labels;
	public Extension[] getExtensions()
	{
		Extension[] theArray = new Extension[extensions.size()];

		theArray = (Extension[]) extensions.toArray(theArray);

		return (theArray);
	}
	public Attribute2[] getAttributes()
	{
		Attribute2[] theArray = new Attribute2[attributes.size()];

		theArray = (Attribute2[]) attributes.toArray(theArray);

		return (theArray);
	}
	public Digest getDigest()
	{
		return digest;
	}
	public void setDigest(Digest digest)
	{
		this.digest = digest;
	}
	public ArrayList getAttributeList()
	{
		return attributes;
	}
	public Validity getValidity()
	{
		return validity;
	}
	public void setValidity(Validity validityParam)
	{
		this.validity = validityParam;
	}
	public ArrayList getExtensionList()
	{
		return extensions;
	}
	public Key2 getKey()
	{
		return key;
	}
	public void setKey(Key2 keyParam)
	{
		this.key = keyParam;
	}
	public Signature2 getSignature()
	{
		return signature;
	}
	public void setSignature(Signature2 signatureParam)
	{
		this.signature = signatureParam;
	}
	public Algorithm getAlgorithm()
	{
		return algorithm;
	}
	public void setAlgorithm(Algorithm algorithmParam)
	{
		this.algorithm = algorithmParam;
	}
	public Serial2 getSerial()
	{
		return serial;
	}
	public void setSerial(Serial2 serial2)
	{
		this.serial = serial2;
	}
	public Issuer2 getIssuer()
	{
		return issuer;
	}
	public void setIssuer(Issuer2 issuer)
	{
		this.issuer = issuer;
	}
	public byte[] encode(String nsPrefix, String charEncoding)
	{
		XmlWriter writer = new XmlWriter(nsPrefix, charEncoding);

		writer.writeText(StringUtil.replace(labels[6], labels[5], charEncoding) , true);
		{
			writer.writePrefixed(labels[4], this.dirty);
			writer.writeRawBytes(issuer.encode(nsPrefix + "",
					charEncoding));
		}
		{
			writer.writeRawBytes(serial.encode(nsPrefix + "",
					charEncoding));
		}
		{
			writer.writeRawBytes(validity.encode(nsPrefix + "",
					charEncoding));
		}
		for (int pos = 0; pos < this.getExtensions().length; pos++)
		{
			writer.writeRawBytes((byte[]) getExtensions()[pos].encode(nsPrefix + "",
					charEncoding));
		}
		for (int pos = 0; pos < this.getAttributes().length; pos++)
		{
			writer.writeRawBytes((byte[]) getAttributes()[pos].encode(nsPrefix + "",
					charEncoding));
		}
		{
			writer.writeRawBytes(key.encode(nsPrefix + "",
					charEncoding));
		}
		{
			writer.writeRawBytes(signature.encode(nsPrefix + "",
					charEncoding));
		}
		{
			writer.writeRawBytes(algorithm.encode(nsPrefix + "",
					charEncoding));
		}
		{
			writer.writeRawBytes(digest.encode(nsPrefix + "",
					charEncoding));
		}

		writer.writeOpenTag(labels[8]);


		return (writer.getOutput());
	}
	public static Envelope parse(Node node)
		throws XmlException
	{
		Envelope envelope = new Envelope();

		envelope.setNode(node);

		nodeLoop:
		for (int pos = 0; pos < node.getChildNodes().getLength(); pos++)
		{
			// text and other unnamed nodes are skipped
			if (node.getChildNodes().item(pos).getLocalName() == null)
			{
				continue nodeLoop;
			}
			if (node.getChildNodes().item(pos).getLocalName().equals(labels[9]))
			{
				envelope.setIssuer((Issuer2) Issuer2.parse(node.getChildNodes().item(pos)));
			}
			else if (node.getChildNodes().item(pos).getLocalName().equals(labels[7]))
			{
				envelope.setSerial((Serial2) Serial2.parse(node.getChildNodes().item(pos)));
			}
			else if (node.getChildNodes().item(pos).getLocalName().equals(labels[12]))
			{
				envelope.setValidity((Validity) Validity.parse(node.getChildNodes().item(pos)));
			}
			else if (node.getChildNodes().item(pos).getLocalName().equals(labels[11]))
			{
				envelope.addExtension((Extension) Extension.parse(node.getChildNodes().item(pos)));
			}
			else if (node.getChildNodes().item(pos).getLocalName().equals(labels[3]))
			{
				envelope.addAttribute((Attribute2) Attribute2.parse(node.getChildNodes().item(pos)));
			}
			else if (node.getChildNodes().item(pos).getLocalName().equals(labels[0]))
			{
				envelope.setKey((Key2) Key2.parse(node.getChildNodes().item(pos)));
			}
			else if (node.getChildNodes().item(pos).getLocalName().equals(labels[10]))
			{
				envelope.setSignature((Signature2) Signature2.parse(node.getChildNodes().item(pos)));
			}
			else if (node.getChildNodes().item(pos).getLocalName().equals(labels[1]))
			{
				envelope.setAlgorithm((Algorithm) Algorithm.parse(node.getChildNodes().item(pos)));
			}
			else if (node.getChildNodes().item(pos).getLocalName().equals(labels[2]))
			{
				envelope.setDigest((Digest) Digest.parse(node.getChildNodes().item(pos)));
			}
		}


		return (envelope);
	}
	private void addExtension(Extension extension)
	{
		extensions.add(extension);
	}
	private void addAttribute(Attribute2 extension)
	{
		attributes.add(extension);
	}
	public static Envelope fromAsn1(Content content) 
	{

		Envelope envelope = new Envelope();


		{
			Issuer2 issuer = new Issuer2();

			issuer.setValue(content.getIssuer().toString());
			envelope.setIssuer(issuer);
		}
		{
			Serial2 serial = new Serial2();

			serial.setValue(content.getSerial().toString());
			envelope.setSerial(serial);
		}
		{
			Validity validity = new Validity();

			validity.setValue(content.getValidity().toString());
			envelope.setValidity(validity);
		}
		for (int pos = 0; pos < content.getExtensions().length; pos++)
		{
			Extension extension = new Extension();


			extension.setValue(content.getExtensions()[pos].toString());
			envelope.addExtension(extension);

		}
		for (int pos = 0; pos < content.getAttributes().length; pos++)
		{
			Attribute2 extension = new Attribute2();


			extension.setValue(content.getAttributes()[pos].toString());
			envelope.addAttribute(extension);

		}
		{
			Key2 key = new Key2();

			key.setValue(content.getKey().toString());
			envelope.setKey(key);
		}
		{
			Signature2 signature = new Signature2();

			signature.setValue(content.getSignature().toString());
			envelope.setSignature(signature);
		}
		{
			Algorithm algorithm = new Algorithm();

			algorithm.setValue(content.getAlgorithm().toString());
			envelope.setAlgorithm(algorithm);
		}
		{
			Digest digest = new Digest();

			digest.setValue(ByteUtils.toBase64(content.getDigest().getValue()));
			envelope.setDigest(digest);
		}


		return envelope;
	}
	// Decodes the label table from its packed, length-prefixed form.
	static
	{
		String[] decoded = new String[13];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\u000b';
		int offset = -1;
		int key = 118;
		boolean secondPart = false;
		while (true)
		{
			offset++;
			char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
			int index = 0;
			do
			{
				int mask;
				switch (index % 7)
				{
					case 0:
						mask = 65;
						break;
					case 1:
						mask = 18;
						break;
					case 2:
						mask = 47;
						break;
					case 3:
						mask = 35;
						break;
					case 4:
						mask = 30;
						break;
					case 5:
						mask = 94;
						break;
					default:
						mask = 123;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			}
			while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			offset += chunkLength;
			if (offset < packedLength)
			{
				chunkLength = packed.charAt(offset);
				continue;
			}
			if (secondPart)
			{
				break;
			}
			packed = "";
			packedLength = packed.length();
			chunkLength = '\u0010';
			offset = -1;
			key = 115;
			secondPart = true;
		}
		labels = decoded;
		rootName = labels[8];
	}
	private static XmlException wrap(XmlException e) {
		return e;
	}
}
