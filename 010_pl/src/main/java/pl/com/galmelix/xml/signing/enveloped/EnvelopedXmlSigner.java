/*
 * Produces an enveloped XML signature for a document. signDocument parses the source, picks the
 * last element with a configured name, and hashes the canonical form of the whole document with
 * SHA-1. It then builds a signature skeleton around that digest with buildReference and briefly
 * attaches it to take a second hash. addSignatureValue signs that hash with the private key, and
 * the finished signature is appended to the chosen element. signFile and signStream must store
 * signingProperties before signing and then send the serialized result to a URI or a transport;
 * every method takes its element names, charset names and message keys from the shared
 * lookupStrings table.
 */
package pl.com.galmelix.xml.signing.enveloped;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.common.utils.LogDispatcher;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.adapters.SigningAdapter2;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.Resource;
import pl.com.galmelix.transport.ResourceTransport;
import pl.com.galmelix.xml.document.Batch;
import pl.com.galmelix.xml.document.CanonicalizationMethod;
import pl.com.galmelix.xml.document.Settings2;
import pl.com.galmelix.xml.document.DigestMethod;
import pl.com.galmelix.xml.document.Property;
import pl.com.galmelix.xml.document.Document2;
import pl.com.galmelix.xml.document.SignatureMethod;
import pl.com.galmelix.xml.document.SignatureValue;
import pl.com.galmelix.xml.document.XmlElement;
import pl.com.galmelix.xml.document.XadesSignature;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.XMLUtils;
import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.document.TextElement;
import pl.com.galmelix.xml.signing.KeyInfoBuilder;
import pl.com.galmelix.transport.TransportResource;
import pl.com.galmelix.crypto.common.utils.ByteUtils;

public class EnvelopedXmlSigner extends SigningAdapter2 {
	
	/**
	 * Only the accessor pair reads or writes this flag; the signing methods leave it unchanged.
	 */
	private boolean signed = false;	
	
	/**
	 * Filled once by the static initializer with 21 entries, indexed 0 to 20 by the methods below
	 * as element names, charset names and MessageManager keys.
	 */
	private static final String[] lookupStrings;
	
	static {
		// One slot per part; count advances once per decoded part, so the table holds exactly as
		// many strings as the parts read.
		String[] decoded = new String[21];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		// The first part's length is given here; each later part's length is the character that
		// follows the previous part, which position++ then skips.
		char partLength = '\u0017';
		int position = -1;
		int key = 19;
		boolean lastPart = false;
		while (true) {
			position++;
			char[] chars = encoded.substring(position, position + partLength).toCharArray();
			int index = 0;
			// Each character is masked with the part key and a seven-step pattern.
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 66;
					break;
				case 1:
					mask = 5;
					break;
				case 2:
					mask = 90;
					break;
				case 3:
					mask = 7;
					break;
				case 4:
					mask = 53;
					break;
				case 5:
					mask = 17;
					break;
				default:
					mask = 94;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			// Moving position past the part leaves it on the length character of the next part, if
			// there is one.
			position += partLength;
			if (position < encodedLength) {
				partLength = encoded.charAt(position);
				continue;
			}
			// The first source running out switches to a second source with its own starting
			// length and key, and the second running out ends the loop.
			if (lastPart) {
				break;
			}
			lastPart = true;
			encoded = "";
			encodedLength = encoded.length();
			partLength = '\u001f';
			position = -1;
			key = 4;
		}
		lookupStrings = decoded;
	}
	
	/*
	 * Gets signed status of document.
	 */
	public boolean getSigned() {
		return signed;
	}
	
	/*
	 * Sets signed status of document.
	 */
	public void setSigned(boolean signed) {
		this.signed = signed;
	}
	
	/*
	 * Builds the signature skeleton with a reference to the whole document
	 * and its digest.
	 */
	private XadesSignature buildReference(String documentSHA1)
			throws URISyntaxException {
		String[] strings = EnvelopedXmlSigner.lookupStrings;
		LogDispatcher.log(MessageManager.getMessage(strings[20]));
		XadesSignature signature = new XadesSignature();
		// The prefix is set through a static call before any element of the signature is built.
		Settings2.setPrefix(""); 
		signature.setUri(XmlUtils.generateId());
		Property contentRef = new Property();
		// An empty URI reference points at the document that contains the signature, which makes
		// the signature enveloped.
		contentRef.setUri(new URI(""));
		XmlElement xPathTransform = null;
		try {
			xPathTransform = new XmlElement(strings[5]);
			xPathTransform.setText(strings[18]);
		} catch (Exception e) {
			// the transform stays unset when it cannot be created
		}
		// The transform list holds the single transform element built just above.
		Batch xpath = new Batch();
		xpath.add(xPathTransform);
		contentRef.setTransforms(xpath);
		DigestMethod digest = new DigestMethod();
		digest.setValue(strings[2]);
		TextElement digestValue = new TextElement();
		digestValue.setText(documentSHA1);
		contentRef.setDigestMethod(digest);
		contentRef.setDigestValue(digestValue);
		CanonicalizationMethod canonMethod = new CanonicalizationMethod();
		// Comments are kept, the same canonical form that signDocument uses for both of its
		// hashes.
		canonMethod.setValue(CanonicalizationMethods.C14N_WITH_COMMENTS.toString());
		SignatureMethod signMethod = new SignatureMethod();
		signMethod.setValue(strings[8]);
		Document2 sigInfo = new Document2();
		sigInfo.getEntries().add(contentRef);
		sigInfo.setOptions(canonMethod);
		sigInfo.setLayout(signMethod);
		signature.setKeyInfo(sigInfo);
		LogDispatcher.log(MessageManager.getMessage(strings[19]));
		return signature;
	}
	
	/**
	 * Adds SignatureValue and KeyInfo nodes into XMLSignature.
	 */
	private XadesSignature addSignatureValue(XadesSignature signature,
			byte[] hashData) throws PasswordException, Exception {
		// Phase 1 brackets only the private-key operation; if signData throws, notifyEnd(1) is not
		// reached.
		notifyStart(1);
		String[] strings = EnvelopedXmlSigner.lookupStrings;
		LogDispatcher.log(MessageManager.getMessage(strings[6]));
		// The hash is computed by the caller, and SHA1 names the digest it came from; the password
		// comes from the adapter's passwordContainer.
		byte[] signatureValue = signingProperties.getKeyCertInfo()
				.getPrivateProvider().signData(hashData,
						SupportedDigestAlgorithm.SHA1,
						signingProperties.getKeyCertInfo(),
						passwordContainer);
		LogDispatcher.log(MessageManager.getMessage(strings[14]));
		notifyEnd(1);
		SignatureValue sigValueElement = new SignatureValue();
		// The raw signature bytes are stored Base64-encoded.
		sigValueElement.setValue(signingProperties
				.getPublicProvider().binToB64(signatureValue));
		signature.setObjectInfo(sigValueElement);
		signature.setSignedProperties(KeyInfoBuilder.build(signingProperties
				.getKeyCertInfo()));
		return signature;
	}
	
	/**
	 * Makes signature XadesSignature and injects enveloped Signature.
	 */
	public byte[] signDocument(Resource source) throws PasswordException,
			Exception {
		String[] strings = EnvelopedXmlSigner.lookupStrings;
		// The signature is placed inside the last element in the document that has this name.
		String signatureElementName = strings[17];
		String documentSHA1;
		DocumentBuilderFactory docFactory = XmlUtils.getNamespaceFactory();
		XadesSignature signedSignature = null;
			    
		// Get Document.
		DocumentBuilder docBuilder = docFactory
				.newDocumentBuilder();
		Document doc2 = null;
		// Inline data, when present, takes precedence over the resource URI.
		InputStream strTest = DataReader.openStream(source.getData() != null ? new TransportResource(source.getData()) : new TransportResource(source.getUri()));
		try {
			doc2 = docBuilder.parse(strTest);
		} catch (Exception e) {
			// The stream is released here only when parsing failed.
			if (strTest != null) {
				try {
					strTest.close();
				} catch (Exception closeError) {
					// the parse error is the one reported
				}
			}
			throw e;
		}
		// Matches come back in document order, so the last index is the element that is deepest in
		// the order.
		NodeList nodes = doc2.getElementsByTagName(signatureElementName);
		if (nodes == null) {
			throw new Exception(strings[4] + signatureElementName + "");
		}
		if (nodes.getLength() == 0) {
			throw new Exception(strings[12] + signatureElementName + "");
		}
		// With three matching elements, for example, this takes item(2).
		Node documentNode = nodes.item(nodes.getLength() - 1);
		if (documentNode == null) {
			throw new Exception(strings[12] + signatureElementName + "");
		}
		
		// Get the SHA1 digest of the canonicalized document.
		String document = XmlUtils.canonicalizeToString(CanonicalizationMethods.C14N_WITH_COMMENTS,
				doc2);
		// The digest covers the document as it is before any signature is added; the hash bytes
		// are Base64-encoded into the DigestValue text.
		documentSHA1 = signingProperties.getPublicProvider().binToB64(
				signingProperties.getPublicProvider().hashMessage(
						document.getBytes(strings[13]),
						SupportedDigestAlgorithm.SHA1));

		XadesSignature unsignedSignature = buildReference(documentSHA1);
		LogDispatcher.log(MessageManager.getMessage(strings[7]));
		// Attach the signature to digest its signed part in place, then detach it again.
		Node signatureNode = XMLUtils.createAdoptedNode(documentNode,
				unsignedSignature.serialize("", strings[16]));
		// The signature node's second child is canonicalized, encoded with the table charset, and
		// hashed; that hash is what the private key signs.
		String signature = XmlUtils.canonicalizeToString(CanonicalizationMethods.C14N_WITH_COMMENTS,
				signatureNode.getChildNodes().item(1));
		byte[] normalizedData = signingProperties
				.getPublicProvider().hashMessage(
						signature.getBytes(strings[16]),
						SupportedDigestAlgorithm.SHA1);
		// The skeleton is detached so that only the completed signature ends up in the document,
		// not both copies.
		XMLUtils.removeAdoptedNode(documentNode, signatureNode);
		LogDispatcher.log(MessageManager.getMessage(strings[10]));
		signedSignature = addSignatureValue(unsignedSignature, normalizedData);

		// Add and return the signature.
		XMLUtils.addXMLChildToNode(documentNode,
				signedSignature.serialize("", strings[16]));
		// The whole document is returned, not just the signature.
		return DomSerializer.serialize((Node) doc2);
	}
	
	/**
	 * Signs the source file and writes the result to the destination.
	 */
	public void signFile(URI sourceUri, URI destinationUri,
			SigningProperties properties) throws PasswordException, Exception {
		// This must be set before signDocument runs, because hashing, encoding and key lookup all
		// read signingProperties.
		this.signingProperties = properties;
		String[] strings = EnvelopedXmlSigner.lookupStrings;
		LogDispatcher.log(MessageManager.getMessage(strings[11]));
		byte[] bytes = signDocument(new Resource(sourceUri));
		LogDispatcher.log(MessageManager.getMessage(strings[3]));
		// Phase 2 covers only writing the already signed bytes to the destination.
		notifyStart(2);
		LogDispatcher.log(MessageManager.getMessage(strings[0]));
		DataWriter.writeData(destinationUri, bytes);
		LogDispatcher.log(MessageFormat.format(MessageManager.getMessage(strings[15]),
				ByteUtils.toDisplayString(destinationUri)));
		notifyEnd(2);
	}
	
	/**
	 * Signs the source and writes the result to the transport.
	 */ 
	public void signStream(Resource source, ResourceTransport transport,
			SigningProperties properties) throws PasswordException,
			Exception {
		this.signingProperties = properties;
		LogDispatcher.log(MessageManager.getMessage(lookupStrings[9]));
		OutputStream m = transport.openOutputStream();
	    try {
	      m.write(signDocument(source));
	      m.flush();
	      m.close();
	      // A transport with a local scheme keeps its output in a buffer, which is written to the
	      // transport's URI after the stream is closed.
	      if (transport.hasLocalScheme()) {
	        DataWriter.writeData(transport.getUri(),
	          transport.getBufferedData());
	      }
	      LogDispatcher.log(MessageManager.getMessage(lookupStrings[1]));
	      // The phase 2 notifications here fire back to back, after the output is already written.
	      notifyStart(2);
	      notifyEnd(2);
	    } catch (PasswordException e) {
	      throw e;
	    }
	}
}
