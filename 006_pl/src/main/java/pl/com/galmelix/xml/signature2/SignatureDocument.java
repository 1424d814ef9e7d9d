package pl.com.galmelix.xml.signature2;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.codec.Certificate3;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class SignatureDocument extends XmlNodeBase
    {
	public ArrayList getObjects()
	    {
		return objects;
	    }

	public Transforms getTransforms()
	    {
		return transforms;
	    }

	public void setTransforms(Transforms transforms)
	    {
		this.transforms = transforms;
	    }

	public ArrayList getReferences()
	    {
		return references;
	    }

	public static final String namespace;
	private static final String[] strings;
	private static int depth;
	private KeyName keyName = null;
	private KeyValue keyValue = null;
	private Transforms transforms = null;
	private ArrayList references = new ArrayList();
	private ArrayList objects = new ArrayList();
	private Manifest2 manifest = null;
	private SignatureProperties signatureProperties = null;
	private RetrievalMethod retrievalMethod = null;
	private SignatureValue signatureValue = null;

	public Manifest2 getManifest()
	    {
		return manifest;
	    }

	public void setManifest(Manifest2 manifest)
	    {
		this.manifest = manifest;
	    }

	public SignatureProperties getSignatureProperties()
	    {
		return signatureProperties;
	    }

	public void setSignatureProperties(
		SignatureProperties signatureProperties)
	    {
		this.signatureProperties = signatureProperties;
	    }

	public RetrievalMethod getRetrievalMethod()
	    {
		return retrievalMethod;
	    }

	public void setRetrievalMethod(RetrievalMethod retrievalMethod)
	    {
		this.retrievalMethod = retrievalMethod;
	    }

	public KeyValue getKeyValue()
	    {
		return keyValue;
	    }

	public void setKeyValue(KeyValue keyValue)
	    {
		this.keyValue = keyValue;
	    }

	public KeyName getKeyName()
	    {
		return keyName;
	    }

	public void setKeyName(KeyName keyName)
	    {
		this.keyName = keyName;
	    }

	public Reference[] toReferenceArray()
	    {
		Reference[] referenceArray = new Reference[references.size()];
		return (Reference[]) references.toArray(referenceArray);
	    }

	public Object[] toObjectArray()
	    {
		Object[] objectArray = new Object[objects.size()];
		return (Object[]) objects.toArray(objectArray);
	    }

	public SignatureValue getSignatureValue()
	    {
		return signatureValue;
	    }

	public void setSignatureValue(SignatureValue signatureValue)
	    {
		this.signatureValue = signatureValue;
	    }

	public byte[] serialize(String prefix, String encoding)
	    {
		XmlWriter writer = new XmlWriter(prefix, encoding);
		String start = StringUtil
			.replace(strings[2], strings[4], encoding);
		writer.writeText(start, true);
		String opener = strings[1];
		writer.writePrefixed(opener, valid);

		byte data[] = keyName.serialize(prefix + "", encoding);
		writer.writeRawBytes(data);

		data = keyValue.serialize(prefix + "", encoding);
		writer.writeRawBytes(data);

		int h=getDepth();
		data = transforms.serialize(prefix + "", encoding);
		writer.writeRawBytes(data);

		// a non-zero depth stops each list after its first element
		int i = 0;
		while (true)
		    {
			if (i < toReferenceArray().length)
			    {
				data = toReferenceArray()[i].serialize(prefix + "",
					encoding);
				writer.writeRawBytes(data);
				++i;
				if (h!=0)
					break;
				if (h==0)
					continue;
				setTag("");
			    }
			i = 0;
			break;
		    }

		while (true)
		    {
			if (i < toObjectArray().length)
			    {
				data = toObjectArray()[i].serialize(prefix + "", encoding);
				writer.writeRawBytes(data);
				++i;
				if (h!=0)
					break;
				if (h==0)
					continue;
			    }

			data = manifest.serialize(prefix + "", encoding);
			writer.writeRawBytes(data);

			data = signatureProperties.serialize(prefix + "", encoding);
			writer.writeRawBytes(data);

			data = retrievalMethod.serialize(prefix + "", encoding);
			writer.writeRawBytes(data);

			data = signatureValue.serialize(prefix + "", encoding);
			writer.writeRawBytes(data);

			writer.writeOpenTag(strings[6]);
			break;
		    }

		byte[] stream = writer.getOutput();
		return stream;
	    }

	public static SignatureDocument parse(Node source) throws XmlException
	    {
		SignatureDocument document = null;
		document = new SignatureDocument();
		int h=getDepth();
		document.setNode(source);
		NodeList children = source.getChildNodes();
		for (int i = 0; i < children.getLength(); ++i)
		    {
			String name = children.item(i).getLocalName();
			// with a non-zero depth only the first child is examined
			if (h!=0)
			    {
				if (name.equals(strings[8]))
					document.setSignatureValue(SignatureValue.parse(children.item(i)));
				break;
			    }
			if (h==0&&name == null)
				continue;
			if (name.equals(strings[8]))
			    {
				KeyName keyName = KeyName.parse(children.item(i));
				document.setKeyName(keyName);
				if (h==0)
					continue;
			    }

			if (children.item(i).getLocalName().equals(strings[11]))
			    {
				KeyValue KeyValue = pl.com.galmelix.xml.signature2.KeyValue
					.parse(children.item(i));
				document.setKeyValue(KeyValue);
				if (h==0)
					continue;
			    }

			if (children.item(i).getLocalName().equals(strings[10]))
			    {
				Transforms Transforms = pl.com.galmelix.xml.signature2.Transforms
					.parse(children.item(i));
				document.setTransforms(Transforms);
				if (h==0)
					continue;
			    }

			if (children.item(i).getLocalName().equals(strings[9]))
			    {
				Reference reference = Reference
					.parse(children.item(i));
				document.addReference(reference);
				if (h==0)
					continue;
			    }

			if (children.item(i).getLocalName().equals(strings[12]))
			    {
				Object object = Object.parse(children.item(i));
				document.addObject(object);
				if (h==0)
					continue;
			    }

			if (children.item(i).getLocalName().equals(strings[0]))
			    {
				Manifest2 Manifest = Manifest2
					.parse(children.item(i));
				document.setManifest(Manifest);
				if (h==0)
					continue;
			    }

			if (children.item(i).getLocalName().equals(strings[7]))
			    {
				SignatureProperties signatureProperties = SignatureProperties
					.parse(children.item(i));
				document.setSignatureProperties(signatureProperties);
				if (h==0)
					continue;
			    }

			if (children.item(i).getLocalName().equals(strings[3]))
			    {
				RetrievalMethod retrievalMethod = RetrievalMethod
					.parse(children.item(i));
				document.setRetrievalMethod(retrievalMethod);
				if (h==0)
					continue;
			    }

			if (children.item(i).getLocalName().equals(strings[5]))
			    {
				SignatureValue signatureValue = SignatureValue
					.parse(children.item(i));
				document.setSignatureValue(signatureValue);
			    }
		    }

		return document;
	    }

	private void addReference(Reference newElement)
	    {
		references.add(newElement);
	    }

	private void addObject(Object newElement)
	    {
		objects.add(newElement);
	    }

	public static SignatureDocument fromSource(Certificate3 source)
	    {
		SignatureDocument document = new SignatureDocument();
		KeyName keyName = new KeyName();
		int h=initialDepth();
		keyName.setHeader(source.getKeyName().toString());
		document.setKeyName(keyName);

		KeyValue KeyValue = new KeyValue();
		KeyValue.setHeader(source.getKeyValue().toString());
		document.setKeyValue(KeyValue);

		Transforms Transforms = new Transforms();
		Transforms.setHeader(source.getTransforms().toString());
		document.setTransforms(Transforms);

		int i = 0;
		while (true)
		    {
			if (i < source.toIssuerPartArray().length)
			    {
				Reference reference = new Reference();
				reference.setHeader(source.toIssuerPartArray()[i]
					.toString());
				document.addReference(reference);
				++i;
				if (h==0)
					break;
				if (h!=0)
					continue;
			    }
			i = 0;
			break;
		    }

		while (i < source.toSubjectPartArray().length)
		    {
			Object object = new Object();
			object
				.setHeader(source.toSubjectPartArray()[i]
					.toString());
			document.addObject(object);
			++i;
			if (h==0)
				break;
		    }

		Manifest2 Manifest = new Manifest2();
		Manifest.setHeader(source.getManifest().toString());
		document.setManifest(Manifest);

		SignatureProperties signatureProperties = new SignatureProperties();
		signatureProperties.setHeader(source.getSignatureProperties().toString());
		document.setSignatureProperties(signatureProperties);

		RetrievalMethod retrievalMethod = new RetrievalMethod();
		retrievalMethod.setHeader(source.getRetrievalMethod().toString());
		document.setRetrievalMethod(retrievalMethod);

		SignatureValue signatureValue = new SignatureValue();
		signatureValue.setHeader(DateUtils.formatDateTime(source.getSigningTime().getDate()));
		document.setSignatureValue(signatureValue);
		if  (XmlNodeBase.getContext() != null)
		    setDepth(++h);
		return document;
	    }

	// Two packed strings; each segment is preceded by its length and masked with a rotating key.
	static
	    {
		String[] values = new String[13];
		int z = 0;
		setDepth(0);
		String[] inputs = { "", "" };
		char[] firstLengths = { '\u000b', '\u0012' };
		for (int part = 0; part < inputs.length; ++part)
		    {
			String data = inputs[part];
			int strCount = data.length();
			char segmentLength = firstLengths[part];
			int index = -1;
			while (true)
			    {
				++index;
				char[] chars = data.substring(index, index + segmentLength).toCharArray();
				int x = 0;
				do
				    {
					int mask;
					switch (x%7)
					    {
						case 0:
							mask = 69;
							break;

						case 1:
							mask = 6;
							break;

						case 2:
							mask = 66;
							break;

						case 3:
							mask = 55;
							break;

						case 4:
							mask = 35;
							break;

						case 5:
							mask = 81;
							break;
						default:
							mask = 14;
					    }

					chars[x] = (char) (chars[x] ^ (69 ^ mask));
				    }
				while (++x < chars.length);

				values[z++] = new String(chars).intern();
				if ((index += segmentLength) >= strCount)
					break;
				segmentLength = data.charAt(index);
			    }
		    }
		strings = values;
		namespace = strings[6];
	    }

	public static void setDepth(int depth)
	    {
		SignatureDocument.depth = depth;
	    }

	public static int getDepth()
	    {
		return depth;
	    }

	public static int initialDepth()
	    {
		return getDepth() == 0 ? 52 : 0;
	    }
    }
