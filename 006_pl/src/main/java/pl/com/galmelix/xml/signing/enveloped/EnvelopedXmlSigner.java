/*
 * Signs an XML document with an enveloped signature and returns or writes the signed bytes.
 * signDocument parses the source and picks the last element with a given tag name. It hashes the
 * canonicalized document (C14N with comments, SHA-1) and builds a signature structure around that
 * digest. It then inserts the signature briefly to hash its second child in document context,
 * signs that hash with the private provider and appends the finished signature to the element.
 * signFile and signToStream wrap signDocument with logging, progress notifications and output to a
 * URI or buffer. A static state shared by all instances feeds getGuard, which switches several
 * branches.
 */
package pl.com.galmelix.xml.signing.enveloped;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.adapters.SigningAdapter2;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider2;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.ResourceBuffer;
import pl.com.galmelix.transport.ResourceSource;
import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.signature3.Content;
import pl.com.galmelix.xml.signature3.CanonicalizationMethod;
import pl.com.galmelix.xml.signature3.ElementSerializer;
import pl.com.galmelix.xml.signature3.Footer4;
import pl.com.galmelix.xml.signature3.KeyValueElement;
import pl.com.galmelix.xml.signature3.Project;
import pl.com.galmelix.xml.signature3.ItemGroup;
import pl.com.galmelix.xml.signature3.Resource;
import pl.com.galmelix.xml.document.Settings2;
import pl.com.galmelix.xml.signature3.XPathSelector;
import pl.com.galmelix.xml.signature3.XadesSignature;
import pl.com.galmelix.xml.signing.SigningUtils;

public class EnvelopedXmlSigner extends SigningAdapter2 {

	/**
	 * Read and written only through its accessors; no signing path in this class changes it.
	 */
	private boolean signed = false;

	/**
	 * Static, so every instance sees the same value; the static initializer sets it to 92, which
	 * makes getGuard return 0 until setState(0) is called.
	 */
	private static int state;
	/**
	 * Holds the 21 message keys and literals that the methods look up by index.
	 */
	private static final String[] strings;

	// decodes the string table
	static {
		String[] decoded = new String[21];
		int count = 0;
		setState(92);
		String data = "";
		int dataLength = data.length();
		char partLength = '\u0017';
		int pos = -1;
		int key = 100;
		boolean lastBlock = false;
		while (true) {
			pos++;
			// Each segment's length comes from the character just before it, so pos is advanced
			// past that length character first.
			char[] chars = data.substring(pos, pos + partLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 122;
					break;
				case 1:
					mask = 5;
					break;
				case 2:
					mask = 32;
					break;
				case 3:
					mask = 109;
					break;
				case 4:
					mask = 124;
					break;
				case 5:
					mask = 107;
					break;
				default:
					mask = 35;
					break;
				}
				// The key is combined with a mask that repeats every seven characters, so equal
				// characters at different positions come out differently.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			// When the current data runs out, the loop switches to the second block exactly once,
			// then stops after that block is exhausted.
			if ((pos += partLength) < dataLength) {
				partLength = data.charAt(pos);
				continue;
			}
			if (lastBlock) {
				break;
			}
			// continue with the second block
			data = "";
			dataLength = data.length();
			partLength = '&';
			pos = -1;
			key = 41;
			lastBlock = true;
		}
		strings = decoded;
	}

	public boolean isSigned() {
		return signed;
	}
	public void setSigned(boolean t) {
		signed = t;
	}
	
	/**
	 * Builds the signature body: a reference to the whole document (empty URI) with one XPath
	 * item, the given base64 digest, a C14N-with-comments header and a footer. It logs before and
	 * after.
	 */
	private XadesSignature buildSignature(String digest) throws URISyntaxException {
		Log.log(MessageManager.getMessage(strings[14]));
		XadesSignature sigdata = new XadesSignature();
		Settings2.configure("");
		sigdata.setSignatureId(XmlUtils.generateId());
		Resource doc = new Resource();
		doc.setUrl(new URI(""));

		XPathSelector sel = null;
		try {
			sel = new XPathSelector(strings[13]);
			sel.setValue(strings[7]);
		} catch (Exception ex) {
		}

		ItemGroup ig = new ItemGroup();
		ig.addItem(sel);
		doc.setMetadata(ig);

		Content c = new Content();
		c.setValue(strings[10]);

		ElementSerializer signature = new ElementSerializer();
		signature.setValue(digest);
		doc.setContent(c);
		doc.setResources(signature);

		CanonicalizationMethod c14n = new CanonicalizationMethod();
		c14n.setAlgorithm(CanonicalizationMethods.C14N_WITH_COMMENTS.toString());

		Footer4 ft = new Footer4();
		ft.setValue(strings[20]);

		Project project = new Project();
		project.getDocuments().add(doc);
		project.setHeader(c14n);
		project.setFooter(ft);

		sigdata.setProject(project);
		Log.log(MessageManager.getMessage(strings[18]));
		return sigdata;
		
	}

	/**
	 * Signs the given bytes with the private provider using SHA-1, bracketed by progress phase 1.
	 * It then stores the base64 signature and the key info in the same object, which it returns.
	 */
	private XadesSignature addSignatureValue(XadesSignature sigdata, byte[] data)
			throws PasswordException, Exception {
		
		notifyStart(1);
		Log.log(MessageManager.getMessage(strings[11]));
		byte[] signature = signingProperties.getKeyCertInfo().getPrivateProvider().signData(data,
				SupportedDigestAlgorithm.SHA1, signingProperties.getKeyCertInfo(),
				passwordContainer);

		Log.log(MessageManager.getMessage(strings[15]));
		notifyEnd(1);
		
		KeyValueElement sig = new KeyValueElement();
		sig.setValue(signingProperties.getPublicProvider().binToB64(signature));
		sigdata.setSignedInfo(sig);
		sigdata.setKeyInfo(SigningUtils.createKeyInfo(signingProperties.getKeyCertInfo()));

		return sigdata;
	}
	
	/**
	 * Returns the whole parsed document, re-serialized with the completed signature appended to
	 * the target element.
	 */
	public byte[] signDocument(ResourceSource src) throws PasswordException,
			Exception {

		String elementName = strings[12];
		int guard = getGuard();
		DocumentBuilder builder = XmlUtils.getNamespaceAwareFactory()
				.newDocumentBuilder();

		InputStream r = DataReader.openContentStream(src);

		Document doc;
		try {
			doc = builder.parse(r);
		} catch (Exception ex) {
			// the stream is closed only when parsing fails
			if (guard != 0 || r != null)
				try {
					r.close();
				} catch (Exception ex2) {
				}
			throw ex;
		}

		NodeList nl = doc.getElementsByTagName(elementName);
		// Only in the default state (guard 0) are a null list or zero matches reported before
		// indexing; otherwise the null check on target catches an empty list.
		if (guard == 0) {
			if (nl == null)
				throw new Exception(strings[19] + elementName + "");

			if (nl.getLength() == 0)
				throw new Exception(strings[1] + elementName + "");
		}

		// The last match is used: with three matching elements this takes item(2).
		Node target = nl.item(nl.getLength() - 1);
		if (target == null)
			throw new Exception(strings[1] + elementName + "");

		// The digest is taken before any signature is inserted, so it covers the document without
		// the signature.
		String canonicalXml = XmlUtils.canonicalizeToString(
				CanonicalizationMethods.C14N_WITH_COMMENTS, doc);
		CryptoProvider2 pp = signingProperties.getPublicProvider();
		byte[] passwordHash = pp.hashMessage(canonicalXml.getBytes(strings[9]),
				SupportedDigestAlgorithm.SHA1);
		XadesSignature sdi = buildSignature(signingProperties.getPublicProvider()
				.binToB64(passwordHash));

		Log.log(MessageManager.getMessage(strings[8]));

		// temporarily insert the signature to hash its signed part in document context
		Node inserted = XmlUtils.importChild(target, sdi.serialize("", strings[2]));

		// The second child of the inserted signature is canonicalized while attached, so inherited
		// namespaces from the document are included in what gets hashed.
		Node n1 = inserted.getChildNodes().item(1);

		String signedInfoXml = XmlUtils.canonicalizeToString(
				CanonicalizationMethods.C14N_WITH_COMMENTS, n1);

		passwordHash = signingProperties.getPublicProvider().hashMessage(
				signedInfoXml.getBytes(strings[2]), SupportedDigestAlgorithm.SHA1);

		// Removed so that only the final version, which carries the signature value, ends up in
		// the document.
		XmlUtils.removeNode(target, inserted);

		Log.log(MessageManager.getMessage(strings[3]));
		
		sdi = addSignatureValue(sdi, passwordHash);
		try {
			XmlUtils.appendCopy(target,
					sdi.serialize("", strings[2]));
			byte[] buf = DomSerializer.serialize((Node) doc);
			if (guard != 0)
				NodeBase.setTag("");
			return buf;
		} catch (Exception ex) {
			throw ex;
		}

	}
	
	/**
	 * Writes the signed bytes to desUri, then logs the written size within progress phase 2.
	 */
	public void signFile(URI srcUri, URI desUri, SigningProperties properties)
			throws PasswordException, Exception {
		this.signingProperties = signingProperties;
		Log.log(MessageManager.getMessage(strings[4]));
		int guard = getGuard();
		byte[] signedData = signDocument(new ResourceSource(srcUri));
		
		Log.log(MessageManager.getMessage(strings[6]));
		notifyStart(2);

		Log.log(MessageManager.getMessage(strings[0]));
		DataWriter.writeData(desUri, signedData);
		String packageLength = ByteArrayUtils
				.formatSize(desUri);

		String s = MessageFormat.format(
				MessageManager.getMessage(strings[16]), packageLength);

		Log.log(s);
		notifyEnd(2);
		// With the default guard of 0 this sets state to 1, which still yields guard 0; from state
		// 0 the guard is 95 and state becomes 96.
		if (NodeBase.getTag() != null) {
			guard++;
			setState(guard);
		}
	}

	/**
	 * Writes the signed bytes to the buffer's output stream, which is closed only after a
	 * successful write. In the default state, a buffer with a known scheme is also copied to its
	 * URI, and then the completion message and phase 2 notifications follow. A nonzero guard
	 * returns before those steps.
	 */
	public void signToStream(ResourceSource src, ResourceBuffer buf,
			SigningProperties properties) throws PasswordException, Exception {

		this.signingProperties = signingProperties;

		Log.log(MessageManager.getMessage(strings[5]));

		int guard = getGuard();
		OutputStream os = buf.openOutput();
		try {
			byte[] k = signDocument(src);
			os.write(k);

			os.flush();
			os.close();

			if (guard != 0)
				return;

			if (buf.hasKnownScheme())
				DataWriter.writeData(buf.getUri(),
						buf.getBufferedBytes());
		} catch (PasswordException ex) {
			throw ex;
		}

		Log.log(MessageManager.getMessage(strings[17]));

		notifyStart(2);
		notifyEnd(2);
	}

	public static void setState(int state) {
		EnvelopedXmlSigner.state = state;
	}

	public static int getState() {
		return state;
	}

	/**
	 * Maps state 0 to 95 and any other state to 0.
	 */
	public static int getGuard() {
		return ((getState() == 0) ? 95 : 0);
	}

	/**
	 * Returns the given exception unchanged.
	 */
	private static Exception propagate(Exception ex) {
		return ex;
	}

}
