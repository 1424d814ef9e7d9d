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
import pl.com.galmelix.xml.account.Body;
import pl.com.galmelix.xml.account.Cookie;
import pl.com.galmelix.xml.account.Header;
import pl.com.galmelix.xml.account.Host;
import pl.com.galmelix.xml.account.Method;
import pl.com.galmelix.xml.account.Path;
import pl.com.galmelix.xml.account.Query;
import pl.com.galmelix.xml.account.XmlCodec;

public class SignatureDocument extends XmlNodeBase
    {
	public ArrayList getObjects()
	    {
		return objects;
	    }

	public Host getTransforms()
	    {
		return transforms;
	    }

	public void setTransforms(Host transforms)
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
	private XmlCodec keyName = null;
	private Method keyValue = null;
	private Host transforms = null;
	private ArrayList references = new ArrayList();
	private ArrayList objects = new ArrayList();
	private Query manifest = null;
	private Path signatureProperties = null;
	private Body retrievalMethod = null;
	private SignatureValue signatureValue = null;

	public Query getManifest()
	    {
		return manifest;
	    }

	public void setManifest(Query manifest)
	    {
		this.manifest = manifest;
	    }

	public Path getSignatureProperties()
	    {
		return signatureProperties;
	    }

	public void setSignatureProperties(
		Path signatureProperties)
	    {
		this.signatureProperties = signatureProperties;
	    }

	public Body getRetrievalMethod()
	    {
		return retrievalMethod;
	    }

	public void setRetrievalMethod(Body retrievalMethod)
	    {
		this.retrievalMethod = retrievalMethod;
	    }

	public Method getKeyValue()
	    {
		return keyValue;
	    }

	public void setKeyValue(Method keyValue)
	    {
		this.keyValue = keyValue;
	    }

	public XmlCodec getKeyName()
	    {
		return keyName;
	    }

	public void setKeyName(XmlCodec keyName)
	    {
		this.keyName = keyName;
	    }

	public Header[] toReferenceArray()
	    {
		Header[] referenceArray = new Header[references.size()];
		return (Header[]) references.toArray(referenceArray);
	    }

	public Cookie[] toObjectArray()
	    {
		Cookie[] objectArray = new Cookie[objects.size()];
		return (Cookie[]) objects.toArray(objectArray);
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

		data = keyValue.sign(prefix + "", encoding);
		writer.writeRawBytes(data);

		int h=getDepth();
		data = transforms.sign(prefix + "", encoding);
		writer.writeRawBytes(data);

		// a non-zero depth stops each list after its first element
		int i = 0;
		while (true)
		    {
			if (i < toReferenceArray().length)
			    {
				data = toReferenceArray()[i].sign(prefix + "",
					encoding);
				writer.writeRawBytes(data);
				++i;
				if (h!=0)
					break;
				if (h==0)
					continue;
				setContext("");
			    }
			i = 0;
			break;
		    }

		while (true)
		    {
			if (i < toObjectArray().length)
			    {
				data = toObjectArray()[i].sign(prefix + "", encoding);
				writer.writeRawBytes(data);
				++i;
				if (h!=0)
					break;
				if (h==0)
					continue;
			    }

			data = manifest.sign(prefix + "", encoding);
			writer.writeRawBytes(data);

			data = signatureProperties.sign(prefix + "", encoding);
			writer.writeRawBytes(data);

			data = retrievalMethod.sign(prefix + "", encoding);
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
				XmlCodec keyName = XmlCodec.parse(children.item(i));
				document.setKeyName(keyName);
				if (h==0)
					continue;
			    }

			if (children.item(i).getLocalName().equals(strings[11]))
			    {
				Method Method = pl.com.galmelix.xml.account.Method
					.parse(children.item(i));
				document.setKeyValue(Method);
				if (h==0)
					continue;
			    }

			if (children.item(i).getLocalName().equals(strings[10]))
			    {
				Host Host = pl.com.galmelix.xml.account.Host
					.parse(children.item(i));
				document.setTransforms(Host);
				if (h==0)
					continue;
			    }

			if (children.item(i).getLocalName().equals(strings[9]))
			    {
				Header reference = Header
					.parse(children.item(i));
				document.addReference(reference);
				if (h==0)
					continue;
			    }

			if (children.item(i).getLocalName().equals(strings[12]))
			    {
				Cookie object = Cookie.parse(children.item(i));
				document.addObject(object);
				if (h==0)
					continue;
			    }

			if (children.item(i).getLocalName().equals(strings[0]))
			    {
				Query Manifest = Query
					.parse(children.item(i));
				document.setManifest(Manifest);
				if (h==0)
					continue;
			    }

			if (children.item(i).getLocalName().equals(strings[7]))
			    {
				Path signatureProperties = Path
					.parse(children.item(i));
				document.setSignatureProperties(signatureProperties);
				if (h==0)
					continue;
			    }

			if (children.item(i).getLocalName().equals(strings[3]))
			    {
				Body retrievalMethod = Body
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

	private void addReference(Header newElement)
	    {
		references.add(newElement);
	    }

	private void addObject(Cookie newElement)
	    {
		objects.add(newElement);
	    }

	public static SignatureDocument fromSource(Certificate3 source)
	    {
		SignatureDocument document = new SignatureDocument();
		XmlCodec keyName = new XmlCodec();
		int h=initialDepth();
		keyName.setValue(source.getVersion().toString());
		document.setKeyName(keyName);

		Method Method = new Method();
		Method.setValue(source.getSerial().toString());
		document.setKeyValue(Method);

		Host Host = new Host();
		Host.setValue(source.getAlgorithm().toString());
		document.setTransforms(Host);

		int i = 0;
		while (true)
		    {
			if (i < source.getIssuerPartArray().length)
			    {
				Header reference = new Header();
				reference.setValue(source.getIssuerPartArray()[i]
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

		while (i < source.getSubjectPartArray().length)
		    {
			Cookie object = new Cookie();
			object
				.setValue(source.getSubjectPartArray()[i]
					.toString());
			document.addObject(object);
			++i;
			if (h==0)
				break;
		    }

		Query Manifest = new Query();
		Manifest.setValue(source.getSubject().toString());
		document.setManifest(Manifest);

		Path signatureProperties = new Path();
		signatureProperties.setValue(source.getPublicKey().toString());
		document.setSignatureProperties(signatureProperties);

		Body retrievalMethod = new Body();
		retrievalMethod.setValue(source.getExtensions().toString());
		document.setRetrievalMethod(retrievalMethod);

		SignatureValue signatureValue = new SignatureValue();
		signatureValue.setHeader(DateUtils.formatUtcDate(source.getSignature().toDate()));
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
