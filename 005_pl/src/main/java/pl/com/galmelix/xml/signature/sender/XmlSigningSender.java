/*
 * Signs an XML resource with an enveloped signature and returns or writes the signed document.
 * `signDocument` parses the resource and picks the last element with a table-named tag. It
 * computes a SHA-1 digest of the canonicalized document and builds the signed-info part around it,
 * then briefly attaches that part under the element to hash its canonical form. It then signs that
 * hash with the private key and appends the completed signature to the element. `signFile` and
 * `signToStream` must set `signingProperties` before calling `signDocument`, which reads providers
 * and keys from it. The static `messageId`, initialized to null, decides whether missing-element
 * checks run and which cleanup steps follow.
 */
package pl.com.galmelix.xml.signature.sender;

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
import pl.com.galmelix.crypto.common.utils.LogDispatcher;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.adapters.SigningAdapter2;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider2;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.OutputData;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.TransportResource;
import pl.com.galmelix.xml.XMLUtils;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.document.Batch;
import pl.com.galmelix.xml.document.CanonicalizationMethod;
import pl.com.galmelix.xml.document.DigestMethod;
import pl.com.galmelix.xml.document.Document2;
import pl.com.galmelix.xml.document.Property;
import pl.com.galmelix.xml.document.Settings2;
import pl.com.galmelix.xml.document.SignatureMethod;
import pl.com.galmelix.xml.document.SignatureValue;
import pl.com.galmelix.xml.document.TextElement;
import pl.com.galmelix.xml.document.XadesSignature;
import pl.com.galmelix.xml.document.XmlElement;
import pl.com.galmelix.xml.signing.KeyInfoBuilder;

public class XmlSigningSender extends SigningAdapter2 {

	/**
	 * Only read and written through its accessors here.
	 */
	private boolean signed = false;
	
	public boolean isSigned() {
		return signed;
	}
	
	public void setSigned(boolean signed) {
		this.signed = signed;
	}

	/**
	 * Builds the unsigned signature: one reference with an empty URI, a single transform, a digest
	 * method taken from the table and the given base64 digest, plus C14N-with-comments
	 * canonicalization and a table-named signature method.
	 */
	private XadesSignature buildSignedInfo(java.lang.String hash)
		throws URISyntaxException {
		LogDispatcher.log(MessageManager.getMessage(strings[13]));
		XadesSignature signatureObject = new XadesSignature();
		Settings2.setPrefix("");
		signatureObject.setUri(XmlUtils.generateId());
		Property referenceDelegate = new Property();
		java.net.URI refUri = new URI("");
		referenceDelegate.setUri(refUri);
		XmlElement transformHeader = null;
		try {
			transformHeader = new XmlElement(strings[11]);
			transformHeader.setText(strings[12]);
		} catch (Exception ex) {}
		Batch elementGroup = new Batch();
		elementGroup.add(transformHeader);
		referenceDelegate.setTransforms(elementGroup);
		DigestMethod hashMethod = new DigestMethod();
		hashMethod.setValue(strings[2]);
		TextElement signatureElement = new TextElement();
		signatureElement.setText(hash);
		referenceDelegate.setDigestMethod(hashMethod);
		referenceDelegate.setDigestValue(signatureElement);
		CanonicalizationMethod canonicalizationMethod = new CanonicalizationMethod();
		canonicalizationMethod.setValue(CanonicalizationMethods.C14N_WITH_COMMENTS.toString());
		SignatureMethod signatureMethod = new SignatureMethod();
		signatureMethod.setValue(strings[8]);
		Document2 signatureInfo = new Document2();
		signatureInfo.getEntries().add(referenceDelegate);
		signatureInfo.setOptions(canonicalizationMethod);
		signatureInfo.setLayout(signatureMethod);
		// The Document2 grouping the reference, canonicalization and signature method is stored
		// through `setKeyInfo`.
		signatureObject.setKeyInfo(signatureInfo);
		LogDispatcher.log(MessageManager.getMessage(strings[1]));
		return signatureObject;
	}
	
	/**
	 * Mutates and returns the same object: the SHA-1 signature over the signed-info hash is stored
	 * in base64 as its value, followed by key info built from the signing certificate.
	 */
	private XadesSignature addSignatureValue(XadesSignature signedInfoDelegate, byte[] signedInfoHash)
		throws PasswordException, Exception {
		// Progress phase 1 brackets only the private-key operation.
		notifyStart(1);
		LogDispatcher.log(MessageManager.getMessage(strings[9]));
		byte[] signedData = signingProperties.getKeyCertInfo ().getPrivateProvider ().signData (signedInfoHash, SupportedDigestAlgorithm.SHA1, signingProperties.getKeyCertInfo (), passwordContainer);
		LogDispatcher.log(MessageManager.getMessage(strings[19]));
		notifyEnd(1);
		SignatureValue valueElement = new SignatureValue();
		valueElement.setValue(signingProperties.getPublicProvider ().binToB64 (signedData));
		signedInfoDelegate.setObjectInfo(valueElement);
		signedInfoDelegate.setSignedProperties(KeyInfoBuilder.build(signingProperties.getKeyCertInfo()));
		return signedInfoDelegate;
	}

	/**
	 * sign the xml document
	 * @param source the resource to be signed
	 * @return the serialized document with the signature appended
	 * @throws Exception if the resource does not contain an xml document with the expected element
	 */
	public byte[] signDocument(TransportResource source)
		throws PasswordException, Exception {
		// Static and shared by all instances; when it is non-null, the two emptiness checks below
		// are skipped.
		String identityObj = getMessageId();
		String tagName = strings[5];
		
		String objIdentity = identityObj;
		DocumentBuilder builder = XmlUtils.getNamespaceFactory().newDocumentBuilder();
		Document document;
		java.io.InputStream docStream = DataReader.openStream(source);
		try {
			// On a parse failure the stream is closed, any close error is swallowed, and the parse
			// exception is rethrown unchanged.
			document = builder.parse(docStream);
		}
		catch ( Exception parseError) {
			// close the source on failure, keeping the original error
			if (docStream != null) {
				try {
					docStream.close();
				}
				catch ( Exception ignored) {
				}
			}
			throw parseError;
		}
		NodeList nodeList = document.getElementsByTagName (tagName);
		if ((objIdentity == null)
			&& (nodeList == null))
			throw (new Exception(strings[10] + tagName + ""));
		if ((objIdentity == null)
			&& (nodeList.getLength () == 0))
			throw (new Exception(strings[0] + tagName + ""));
		// The last match is signed. With an empty list, `item(-1)` returns null under DOM rules,
		// so the next check throws even when `messageId` is set.
		Node node = nodeList.item (nodeList.getLength () - 1);
		if (node == null)
			throw (new Exception(strings[0] + tagName + ""));
		// Canonicalized before any signature is attached, so the reference digest covers the
		// document without it.
		String xmlContent = XmlUtils.canonicalizeToString (CanonicalizationMethods.C14N_WITH_COMMENTS, document);
		CryptoProvider2 publicProvider = signingProperties.getPublicProvider ();
		byte[] documentHash = publicProvider
			.hashMessage (xmlContent.getBytes (strings[14]), SupportedDigestAlgorithm.SHA1);
		String key = signingProperties.getPublicProvider ()
			.binToB64 (documentHash);
		XadesSignature signatureObject = buildSignedInfo (key);
		LogDispatcher.log(MessageManager.getMessage(strings[6]));
		// The signed-info part is serialized and attached under the target node only for hashing;
		// its second child is canonicalized and hashed.
		byte[] nodeCopy = signatureObject.serialize ("", strings[15]);
		Node signedInfoNode = XMLUtils.createAdoptedNode (node, nodeCopy);
		String signedInfoXml = XmlUtils.canonicalizeToString (CanonicalizationMethods.C14N_WITH_COMMENTS, signedInfoNode.getChildNodes ()
			.item (1));
		byte[] hash = signingProperties.getPublicProvider ()
			.hashMessage (signedInfoXml.getBytes (strings[15]), SupportedDigestAlgorithm.SHA1);
		
		// Detached again before the finished signature is added, so the node does not end up
		// holding two signatures.
		XMLUtils.removeAdoptedNode (node, signedInfoNode);
		
		LogDispatcher.log(MessageManager.getMessage(strings[16]));
		XadesSignature signaturedDocument = addSignatureValue(signatureObject, hash);
		try {
			// attach the completed signature to the signed element
			XMLUtils.addXMLChildToNode (node, signaturedDocument.serialize ("", strings[15]));
			
			byte[] result = XmlSerializer.serializeNode (document);
			// Resets the shared XmlNodeBase context only on the message-id path.
			if (objIdentity != null)
				XmlNodeBase.setContext("");
			
			return result;
		}
		catch ( Exception ex) {
			// Returns the same exception unchanged.
			throw unwrap(ex);
		}
	}

	/**
	 * sign the resource and save result in file
	 * @param source File url of source resource
	 * @param destination File destination for result
	 * @throws PasswordException
	 * @throws Exception
	 */
	public void signFile(URI source, URI destination, SigningProperties properties)
		throws PasswordException, Exception {
		// Must precede `signDocument`, whose hashing and signing read providers and keys from
		// these properties.
		this.signingProperties = properties;
		LogDispatcher.log(MessageManager.getMessage(strings[4]));
		byte[] result = signDocument( new TransportResource(source));
		LogDispatcher.log(MessageManager.getMessage(strings[3]));
		// Progress phase 2 brackets writing the result to the destination.
		notifyStart(2);
		LogDispatcher.log(MessageManager.getMessage(strings[7]));
		DataWriter.writeData (destination, result);
		String SigningMessage = MessageFormat.format(MessageManager.getMessage(strings[18]), ByteUtils.toDisplayString(destination));
		
		LogDispatcher.log(SigningMessage);
		notifyEnd(2);
		// Sets `messageId` to an empty, non-null value, which makes later `signDocument` calls
		// skip their emptiness checks.
		if (XmlNodeBase.getContext() == null)
			setMessageId("");
	}

	/**
	 * sign a resource and write result to a stream
	 * @param source source resource
	 * @param sink target of the signed document
	 * @throws PasswordException
	 * @throws Exception
	 */
	public void signToStream(TransportResource source, OutputData sink, SigningProperties properties)
		throws PasswordException, Exception {
		this.signingProperties = properties;
		LogDispatcher.log(MessageManager.getMessage(strings[17]));
		// The signed bytes are written, flushed and closed before `messageId` is consulted.
		OutputStream stream = sink.toStream();
		stream.write(signDocument(source));
		String objectId = getMessageId();
		stream.flush();
		String objIdentity = objectId;
		stream.close();
		// When `messageId` is set, the method stops here, skipping the server-storage write, the
		// final log and the phase 2 notifications.
		if (objIdentity != null)
			return;
		// For server storage, the sink's bytes are also written to its URI.
		if (sink.isServerStorage())
			DataWriter.writeData (sink.getURI(), sink.toBytes());
		LogDispatcher.log(MessageManager.getMessage(strings[20]));
		notifyStart(2);
		notifyEnd(2);
	}

	/**
	 * Static, so its value is shared by every instance and every call.
	 */
	private static String messageId;

	public static void setMessageId(String value) {
		messageId = value;
	}

	public static String getMessageId() {
		return messageId;
	}

	private static Exception unwrap(Exception exception) {

		return exception;
	}

	private static final java.lang.String[] strings;
	static {
		String temp = "";
		// Twenty-one entries filled from two blocks, each using its own key base and initial chunk
		// length.
		String[] result = new String[21];
		int currentStringIndex = 0;
		int previousIndex = -1;
		int tempLength = temp.length();
		int currentChunkSize = 38;
		int keyBase = 50;
		boolean secondPart = false;
		// Runs during class initialization, so `messageId` starts as null.
		setMessageId (null);
		do{
			char[] aChars;
			previousIndex++;
			aChars = temp.substring(previousIndex, previousIndex + currentChunkSize).toCharArray();
			for (int charArrayIndex = 0; charArrayIndex < aChars.length; charArrayIndex++) {
				int mask;
				switch (charArrayIndex % 7) {
					case 0:
						mask = 43;
						break;
					case 1:
						mask = 47;
						break;
					case 2:
						mask = 34;
						break;
					case 3:
						mask = 24;
						break;
					case 4:
						mask = 18;
						break;
					case 5:
						mask = 15;
						break;
					default:
						mask = 113;
						break;
				}
				// The effective key is the block's key base XORed with a mask that cycles with
				// period 7 over the position within the entry.
				aChars[charArrayIndex] ^= keyBase ^ mask;
			}
			result[currentStringIndex++] = (new String(aChars)).intern();
			previousIndex += currentChunkSize;
			// After the first block runs out, decoding restarts on the second block with key base
			// 38 and first length 22; the loop ends only when the second block is exhausted.
			if (previousIndex < tempLength) {
				currentChunkSize = temp.charAt(previousIndex);
			} else if (!secondPart) {
				// the remaining strings come from a second block with another key
				temp = "";
				tempLength = temp.length();
				currentChunkSize = 22;
				previousIndex = -1;
				keyBase = 38;
				secondPart = true;
			} else {
				break;
			}
		} while (true);
		strings = result;
	}
}
