/*
 * Signs an XML document with an enveloped XAdES-style signature and writes the result to a file or
 * a response stream. signFile and signStream store the given SigningProperties, then call
 * signDocument. signDocument parses the input and locates the last element with the signature tag.
 * It hashes the canonicalized document and builds the signature structure through buildSignature.
 * It then hashes that structure in place, signs the hash through addSignatureValue and appends the
 * finished signature. Message keys, tag names and algorithm values come from the TEXTS table
 * filled by the static initializer.
 */
package pl.com.galmelix.xml.signature;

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

import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.LogDispatcher;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.adapters.SigningAdapter2;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.transport.ContentSource;
import pl.com.galmelix.transport.ResponseBuffer;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.xml.XmlFlags;
import pl.com.galmelix.xml.XmlParameters;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlUtils;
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

/**
 * Depends on fields and hooks of SigningAdapter2: signingProperties must be assigned before
 * signDocument runs, passwordContainer is handed to the private key provider, and
 * notifyStart/notifyEnd report progress for steps 1 (signing) and 2 (output).
 */
public class XmlSigner extends SigningAdapter2 {

	private boolean enabled = false;

	/**
	 * Strings looked up by index across the class: message keys for MessageManager, the signature
	 * tag name, algorithm values and the charset names given to getBytes.
	 */
	private static final String[] TEXTS;

	// dekodowanie tablicy tekstow
	static {
		String[] texts = new String[21];
		int count = 0;
		String encoded = "";
		int length = "".length();
		char partLength = '\u0010';
		int position = -1;
		int key = 57;
		boolean lastBlock = false;
		// Each pass takes a chunk of partLength characters, transforms it, interns it and stores
		// it in the next texts slot; after the first source is used up, a second source with its
		// own key and starting length is processed, and then the loop ends.
		while (true) {
			position++;
			char[] chars = encoded.substring(position, position + partLength).toCharArray();
			int index = 0;
			do {
				int mask;
				// The mask cycles through seven values by the character's position within the
				// chunk and is combined with the current key by XOR.
				switch (index % 7) {
				case 0:
					mask = 91;
					break;
				case 1:
					mask = 13;
					break;
				case 2:
					mask = 51;
					break;
				case 3:
					mask = 7;
					break;
				case 4:
					mask = 87;
					break;
				case 5:
					mask = 54;
					break;
				default:
					mask = 24;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			texts[count++] = new String(chars).intern();
			// The character right after a chunk holds the length of the next chunk, so position
			// skips that character on the next pass.
			if ((position += partLength) < length) {
				partLength = encoded.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			lastBlock = true;
			encoded = "";
			length = "".length();
			partLength = '\u0016';
			position = -1;
			key = 79;
		}
		TEXTS = texts;
	}

	public boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Builds the unsigned signature: a single reference carrying the given Base64 document digest,
	 * plus SignedInfo-level canonicalization and signature method values. The SignatureValue and
	 * key info are added later by addSignatureValue.
	 */
	private XadesSignature buildSignature(String hash) throws URISyntaxException {
		LogDispatcher.log(MessageManager.getMessage(TEXTS[1]));
		XadesSignature signatureTimestamp = new XadesSignature();

		// Changes state held by Settings2 rather than by this signature, so it also affects any
		// later use of Settings2.
		Settings2.setPrefix("");
		signatureTimestamp.setUri(XmlUtils.generateId());

		Property cissInfo = new Property();
		cissInfo.setUri(new URI(""));

		XmlElement identifiedIssuer = null;
		// Any exception while building the transform element is swallowed, and identifiedIssuer is
		// then added to the batch as null.
		try {
			identifiedIssuer = new XmlElement(TEXTS[11]);
			identifiedIssuer.setText(TEXTS[14]);
		} catch (Exception e) {
		}
		Batch author = new Batch();
		author.add(identifiedIssuer);
		cissInfo.setTransforms(author);

		DigestMethod title = new DigestMethod();
		title.setValue(TEXTS[20]);
		cissInfo.setDigestMethod(title);

		TextElement hashEncContent = new TextElement();
		hashEncContent.setText(hash);
		cissInfo.setDigestValue(hashEncContent);
		// Uses the same C14N-with-comments method that signDocument uses to hash, so the declared
		// method matches how the digests were computed.
		CanonicalizationMethod canonicalizingID = new CanonicalizationMethod();
		canonicalizingID.setValue(CanonicalizationMethods.C14N_WITH_COMMENTS.toString());

		SignatureMethod unparsedProperties = new SignatureMethod();
		unparsedProperties.setValue(TEXTS[12]);

		Document2 timestamp = new Document2();
		timestamp.getEntries().add(cissInfo);
		timestamp.setOptions(canonicalizingID);
		timestamp.setLayout(unparsedProperties);

		signatureTimestamp.setKeyInfo(timestamp);
		LogDispatcher.log(MessageManager.getMessage(TEXTS[4]));
		return signatureTimestamp;
	}

	/**
	 * Signs the already computed SignedInfo hash with the private key from the key and certificate
	 * info. The Base64 result becomes the signature value, and KeyInfoBuilder output is attached
	 * from the same certificate info. If signData throws, notifyEnd(1) is not reached.
	 */
	private XadesSignature addSignatureValue(XadesSignature signature, byte[] signedInfoHash) throws PasswordException, Exception {
		notifyStart(1);
		LogDispatcher.log(MessageManager.getMessage(TEXTS[10]));
		byte[] signatureVaule = signingProperties.getKeyCertInfo().getPrivateProvider().signData(signedInfoHash,
				SupportedDigestAlgorithm.SHA1, signingProperties.getKeyCertInfo(), passwordContainer);

		LogDispatcher.log(MessageManager.getMessage(TEXTS[19]));
		notifyEnd(1);

		SignatureValue identifiedSignatureValue = new SignatureValue();
		identifiedSignatureValue.setValue(signingProperties.getPublicProvider().binToB64(signatureVaule));
		signature.setObjectInfo(identifiedSignatureValue);
		signature.setSignedProperties(KeyInfoBuilder.build(signingProperties.getKeyCertInfo()));

		return signature;
	}

	/**
	 * Returns the serialized signed document. The signature is appended twice: the first time only
	 * to canonicalize and hash the unsigned structure in its place in the document, the second
	 * time with the signature value present.
	 */
	public byte[] signDocument(ContentSource d) throws PasswordException, Exception {
		String signatureTagQname = TEXTS[17];
		String[] parameters = XmlParameters.get();

		byte[] signature;

		// parsuj dokument
		DocumentBuilderFactory documentFactory = XmlUtils.getNamespaceFactory();
		DocumentBuilder documentBuilder = documentFactory.newDocumentBuilder();

		InputStream inputStream = d.openStream();
		Document ssmlDoc;
		try {
			ssmlDoc = documentBuilder.parse(inputStream);
		} catch (Exception e) {
			// po bledzie parsowania zamknij strumien, bledy zamkniecia sa pomijane
			if (parameters != null || inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception closeException) {
				}
			}
			// The original parse exception is rethrown after the close attempt, so callers see the
			// parse error rather than any close failure.
			throw e;
		}

		// pozyskaj wezel ze sklezionym tagiem
		NodeList signatureNodes = ssmlDoc.getElementsByTagName(signatureTagQname);
		if (parameters == null && signatureNodes == null) {
			throw new Exception(TEXTS[18] + signatureTagQname + "");
		}

		// jesli nie znaleziono wezla zglos blad
		if (parameters == null && signatureNodes.getLength() == 0) {
			throw new Exception(TEXTS[6] + signatureTagQname + "");
		}

		// Takes the last element with the signature tag; with an empty list the index is -1, item
		// returns null, and the check below reports the missing tag.
		Node signatureNode = signatureNodes.item(signatureNodes.getLength() - 1);

		if (signatureNode == null) {
			throw new Exception(TEXTS[6] + signatureTagQname + "");
		}

		// canonicalizuj calosc
		String canonicalizedDocument = XmlUtils
				.canonicalizeToString(CanonicalizationMethods.C14N_WITH_COMMENTS, ssmlDoc);

		// dokonaj skrotu calego dokumentu
		byte[] hashedDocument = signingProperties.getPublicProvider().hashMessage(
				canonicalizedDocument.getBytes(TEXTS[15]), SupportedDigestAlgorithm.SHA1);

		// zbuduj zasadnicze czesci sygnatury
		XadesSignature signatureTimestamp = buildSignature(signingProperties.getPublicProvider().binToB64(hashedDocument));

		// postep
		LogDispatcher.log(MessageManager.getMessage(TEXTS[2]));


		// dodaj tag z sygnatura do oryginalnego dokumentu
		Node signatureNodeWrapper = XmlUtils.appendXmlBytes(signatureNode, signatureTimestamp.serialize("",
				TEXTS[8]));

		// zbuduj kanoniczna forme zawartosci opakowywacza
		String canBody = XmlUtils.canonicalizeToString(CanonicalizationMethods.C14N_WITH_COMMENTS, signatureNodeWrapper
				.getChildNodes().item(1));

		// zahashuj zawartosc opakowywacza
		byte[] hashedSignatureInfo = signingProperties.getPublicProvider().hashMessage(canBody.getBytes(TEXTS[8]),
				SupportedDigestAlgorithm.SHA1);

		// usun tag z sygnatura ze zmodyfikowanego dokumentu
		XmlUtils.removeNode(signatureNode, signatureNodeWrapper);

		// zaszyfruj tresc hasha
		LogDispatcher.log(MessageManager.getMessage(TEXTS[16]));

		// hashedSignatureInfo is the digest of the second child of the temporary wrapper, taken
		// while it sat under signatureNode; the wrapper was removed first so the document does not
		// end up with two signatures.
		signatureTimestamp = addSignatureValue(signatureTimestamp, hashedSignatureInfo);

		// wstaw tag z sygnaturą do dokumentu
		XmlUtils.appendXmlBytes(signatureNode, signatureTimestamp.serialize("", TEXTS[8]));

		// operacje wejscia/wyjscia
		signature = XmlSerializer.serializeNode((Node) ssmlDoc);
		// When XmlParameters holds a value, a flag in XmlFlags is set; signFile reads that flag
		// after signing.
		if (parameters != null) {
			XmlFlags.setFlag("");
		}
		return signature;
	}

	/**
	 * Signs the XML at inputFile and writes it to outputFile. The properties are stored in the
	 * inherited field first because signDocument reads them.
	 */
	public void signFile(URI inputFile, URI outputFile, SigningProperties p) throws PasswordException, Exception {
		signingProperties = p;

		// postep
		LogDispatcher.log(MessageManager.getMessage(TEXTS[13]));
		// podpisz caly dokument xml
		ContentSource d = new ContentSource(inputFile);
		byte[] signature = signDocument(d);

		// zapisz
		String[] parameters = XmlParameters.get();
		LogDispatcher.log(MessageManager.getMessage(TEXTS[5]));
		notifyStart(2);
		// postep
		LogDispatcher.log(MessageManager.getMessage(TEXTS[9]));
		// operacje wejscia/wyjscia
		DataWriter.writeData(outputFile, signature);

		// Formats the completion message with a display form of the output URI.
		LogDispatcher.log(MessageFormat.format(MessageManager.getMessage(TEXTS[0]),
				ByteUtils.toDisplayString(outputFile)));
		notifyEnd(2);
		// Fills XmlParameters when no flag was set; later signDocument and signStream calls branch
		// on XmlParameters being non-null.
		if (XmlFlags.getFlag() == null) {
			XmlParameters.set(new String[2]);
		}
	}

	/**
	 * Signs the document read from d and writes the bytes to the buffer's output stream, which is
	 * closed here. When the buffer has a URI, its bytes are also written to that URI.
	 */
	public void signStream(ContentSource d, ResponseBuffer t, SigningProperties p) throws PasswordException, Exception {
		signingProperties = p;
		// postep
		LogDispatcher.log(MessageManager.getMessage(TEXTS[7]));
		String[] parameters = XmlParameters.get();
		OutputStream outputStream = t.getOutputStream();
		// podpisz caly dokument xml
		byte[] signature = signDocument(d);

		// zapisz
		outputStream.write(signature);
		outputStream.flush();
		outputStream.close();
		// When XmlParameters held a value at the start, the method returns here, skipping the URI
		// write, the final log message and the progress notifications.
		if (parameters != null) {
			return;
		}
		if (t.hasUri()) {
			DataWriter.writeData(t.getUri(), t.getBytes());
		}

		// postep
		LogDispatcher.log(MessageManager.getMessage(TEXTS[3]));
		// Step 2 is reported as started and ended back to back, after the output was already
		// written.
		notifyStart(2);
		notifyEnd(2);
	}
}
