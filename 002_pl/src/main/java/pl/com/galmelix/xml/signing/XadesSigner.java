/*
 * Builds the pieces of a XAdES or plain XMLDSig signature for concrete signer subclasses: digest
 * references to signed data, the SignedInfo that lists them, the QualifyingProperties object, and
 * the final SignatureValue with KeyInfo. A typical path digests the data with createDataReference,
 * createObjectReference or createNodeObjectReference. It then calls addSignedReference or
 * addNodeSignedReference, which embed the qualifying properties and return a reference to them,
 * then buildSignedInfo to gather all references, and last appendSignatureValue to sign. All
 * methods read the inherited signingProperties and write into signingResult when present. The
 * detached flag and the canonicalization field are shared, so one canonicalization governs every
 * transform, digest and declared method.
 */
package pl.com.galmelix.xml.signing;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import pl.com.galmelix.certreport.TimeStampingService;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.common.utils.LocalizedFiles;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.CommitmentType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.library.adapters.SigningAdapter;
import pl.com.galmelix.crypto.library.properties.SignaturePolicyProperties;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportData;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.xml.ElementRemover;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.algorithm.CanonicalizationMethod;
import pl.com.galmelix.xml.algorithm.DigestMethod;
import pl.com.galmelix.xml.algorithm.DocumentDependencies;
import pl.com.galmelix.xml.algorithm.FileRef;
import pl.com.galmelix.xml.algorithm.Item;
import pl.com.galmelix.xml.algorithm.Metadata;
import pl.com.galmelix.xml.algorithm.NodeDigestEngine;
import pl.com.galmelix.xml.algorithm.SignatureElement;
import pl.com.galmelix.xml.algorithm.SignatureValue;
import pl.com.galmelix.xml.algorithm.Transform;
import pl.com.galmelix.xml.algorithm.Transforms;
import pl.com.galmelix.xml.algorithm.XmlElement;
import pl.com.galmelix.xml.elements2.AllSignedDataObjects;
import pl.com.galmelix.xml.elements2.AttributeElement;
import pl.com.galmelix.xml.elements2.Block;
import pl.com.galmelix.xml.elements2.BlockElement;
import pl.com.galmelix.xml.elements2.Code;
import pl.com.galmelix.xml.elements2.CommentElement;
import pl.com.galmelix.xml.elements2.CommitmentTypeId;
import pl.com.galmelix.xml.elements2.ElementDecl;
import pl.com.galmelix.xml.elements2.ElementGroup;
import pl.com.galmelix.xml.elements2.ElementReader;
import pl.com.galmelix.xml.elements2.EncryptionMethod;
import pl.com.galmelix.xml.elements2.HeaderBlock2;
import pl.com.galmelix.xml.elements2.ListGroup;
import pl.com.galmelix.xml.elements2.ObjectIdentifier;
import pl.com.galmelix.xml.elements2.PolicyHash;
import pl.com.galmelix.xml.elements2.PolicyId;
import pl.com.galmelix.xml.elements2.PolicyIdentifier;
import pl.com.galmelix.xml.elements2.PolicyImplied;
import pl.com.galmelix.xml.elements2.ResultHandler;
import pl.com.galmelix.xml.elements2.Row;
import pl.com.galmelix.xml.elements2.Section3;
import pl.com.galmelix.xml.elements2.Sheet;
import pl.com.galmelix.xml.elements2.SigningCertificates;
import pl.com.galmelix.xml.elements2.Summary;
import pl.com.galmelix.xml.feed.FeedWriter;
import org.apache.xml.security.c14n.CanonicalizationException;

/**
 * Bazowa klasa dla instancji podpisujących dokumenty XML w formacie XAdES
 *
 */
public abstract class XadesSigner extends SigningAdapter {

	// -----------------------------------------------------------------------------
	// Deklaracja atrybutów
	// -----------------------------------------------------------------------------

	protected SigningTimeProvider signingTime = null;

	public void setSigningTime(SigningTimeProvider signingTime) {
		this.signingTime = signingTime;
	}

	/**
	 * When true, no generated Id attributes are written on the SignatureValue, the SignedInfo
	 * holder, its content element or the references made by createReference; the qualifying
	 * properties still get their generated name.
	 */
	protected boolean detached = false;

	public void setDetached(boolean detached) {
		this.detached = detached;
	}

	CertificateInfoWrapperFactory certificateInfoFactory = null;

	@Override
	public void setCertificateInfoWrapperFactory(CertificateInfoWrapperFactory certificateInfoFactory) {
		this.certificateInfoFactory = certificateInfoFactory;
	}

	/**
	 * Taken once from global settings when the signer is created. It is used for reference
	 * transforms, for every canonicalize-then-digest step and for the declared
	 * CanonicalizationMethod. Keeping them the same lets a verifier reproduce the digests computed
	 * here.
	 */
	protected CanonicalizationMethods canonicalization = Settings.getInstance().getAlgorithms()
			.getDefaultCanonicalization();

	// Teksty przechowywane w postaci zakodowanej
	private static final String[] STRINGS;

	static {
		// Fills the text table used throughout the class by index. Each segment of the encoded
		// string is XORed character by character with mask XOR a key chosen by position modulo 7.
		// The length of the next segment is read from the character that follows the current one.
		// A second pass repeats this over another string with its own starting length and mask.
		String[] decoded = new String[34];
		int count = 0;
		String encoded = "";
		int length = encoded.length();
		int segmentLength = 25;
		int mask = 79;
		boolean secondPart = false;
		// Starts at -1 because the loop increments before reading, so the first segment begins at
		// 0 and later segments begin just past their length character.
		int position = -1;
		while (true) {
			position++;
			char[] chars = encoded.substring(position, position + segmentLength).toCharArray();
			int index = 0;
			do {
				int keyValue;
				switch (index % 7) {
				case 0:
					keyValue = 16;
					break;
				case 1:
					keyValue = 118;
					break;
				case 2:
					keyValue = 118;
					break;
				case 3:
					keyValue = 27;
					break;
				case 4:
					keyValue = 37;
					break;
				case 5:
					keyValue = 59;
					break;
				default:
					keyValue = 89;
					break;
				}
				// The seven-key cycle means characters 0, 7, 14 and so on share one key. Applying
				// the same XOR twice restores the input.
				chars[index] = (char) (chars[index] ^ (mask ^ keyValue));
				index++;
			} while (index < chars.length);
			// Interned so equal decoded texts share one instance; count advances once per segment
			// across both passes.
			decoded[count++] = new String(chars).intern();
			position += segmentLength;
			if (position < length) {
				// For example, after a 25-character segment at 0..24, position becomes 25 and the
				// character there gives the next length; the loop's increment then starts that
				// segment at 26.
				segmentLength = encoded.charAt(position);
				continue;
			}
			// Ends only after the second string is exhausted; the first exhaustion switches to the
			// second string and resets position to -1.
			if (secondPart) {
				break;
			}
			// druga część zakodowanych tekstów
			encoded = "";
			length = encoded.length();
			segmentLength = 24;
			mask = 51;
			position = -1;
			secondPart = true;
		}
		STRINGS = decoded;
	}

	// -----------------------------------------------------------------------------
	// Koniec deklaracji atrybutów
	// -----------------------------------------------------------------------------

	/*
	 * Metody, które sÄ… wspĂłlne dla wszystkich podklas.
	 */

	/**
	 * Tworzy obiekt zawierajÄ…cy podpisy i klucz publiczny i dodaje do niej
	 * znacznik BASE64 podpisu
	 * 
	 * @param signedInfo
	 *            Obiekt SignedInfo
	 * @param object
	 *            Tablica byte[] ze streszczeniem komunikatu
	 * @param digest
	 *            Enum identyfikujÄ…cy algorytm podpisu
	 * @return obiekt signedInfo z dodanym podpisem
	 * @throws PasswordException
	 */
	Item appendSignatureValue(
	//@formatter:off
			Item signedInfo,
			byte[] object,
			SupportedDigestAlgorithm digest
			//@formatter:on
	) throws PasswordException, Exception {

		// Step 1 brackets only the private-key operation, so progress reporting reflects the time
		// spent signing.
		beginStep(1);

		byte[] signature = null;

		Log.log(MessageManager.getMessage(STRINGS[30]));
		// Signs the passed bytes with the key's private provider, using the digest algorithm from
		// signingProperties and the shared signing context.
		signature = signingProperties.getKeyCertInfo().getPrivateProvider().signData(object,
				signingProperties.getDigestAlgorithm(), signingProperties.getKeyCertInfo(), signingContext);

		// A null key algorithm skips this. Otherwise, when the upper-cased name contains the text
		// at index 19, the raw signature is reshaped by SignatureUtils.convertSignatureValue
		// before encoding.
		if (signingProperties.getKeyCertInfo().getKeyAlgorithm() != null
				&& signingProperties.getKeyCertInfo().getKeyAlgorithm().toUpperCase().contains(
				STRINGS[19]))
			signature = SignatureUtils.convertSignatureValue(signature);

		Log.log(MessageManager.getMessage(STRINGS[17]));

		endStep(1);

		SignatureValue sigValue = new SignatureValue();
		// The signature bytes are stored Base64-encoded as the element value.
		sigValue.setValue(signingProperties.getPublicProvider().binToB64(signature));
		if (!detached)
			sigValue.setId(XmlUtils.generateId());
		// The same signedInfo object is mutated and returned, so callers may keep using their own
		// reference to it.
		signedInfo.setSignatureValue(sigValue);

		// 4. Klucz publiczny
		signedInfo.setKeyInfo(SignatureUtils.createKeyInfo(signingProperties.getPublicProvider(),
				signingProperties.getKeyCertInfo()));

		return signedInfo;
	}

	/**
	 * Buduje i zwraca blok XAdES w obiekcie Block
	 * 
	 * @return Obiekt Block z wypełnionymi danymi
	 * @throws Exception
	 */
	public Block buildSignedProperties() throws Exception {

		// Data podpisania
		Date signingTime_ = new GregorianCalendar().getTime();

		ResultHandler timeElement = new ResultHandler();
		// The time comes from the local clock at the moment of building, formatted as UTC text.
		timeElement.setValue(DateUtils.formatUtc(signingTime_));
		// The same Date is handed to signingResult so the reported time matches the signed one
		// exactly.
		if (this.signingResult != null) {
			this.signingResult.setTime(signingTime_);
		}

		// Tworzenie elementu SigningCertificate
		ElementReader signingCertificate = SignatureUtils.createSigningCertificate(
				signingProperties.getKeyCertInfo(), signingProperties.getPublicProvider(),
				signingProperties.getDigestAlgorithm());
		// Exactly one certificate, the signing one, is listed; its digest uses the signature's
		// digest algorithm.
		ArrayList<ElementReader> signingCertificateList = new ArrayList<ElementReader>();
		signingCertificateList.add(signingCertificate);
		SigningCertificates signingCertificatesElement = new SigningCertificates();
		signingCertificatesElement.setCertificates(signingCertificateList);

		// Budowanie listy elementów XAdES (tak ma być...)
		Block signedProperties = new Block();

		signedProperties.setSigningTime(timeElement);
		signedProperties.setSigningCertificates(signingCertificatesElement);

		// SignaturePolicy
		if (signingProperties.getSignaturePolicyProperties() != null) {
			SignaturePolicyProperties sigPolicyProperties = signingProperties.getSignaturePolicyProperties();
			PolicyIdentifier signaturePolicyIdentifierElement = new PolicyIdentifier();

			// An implied policy carries only an empty marker element, with no identifier or hash.
			if (sigPolicyProperties.isImplied()) {
				PolicyImplied none = new PolicyImplied();
				none.setValue("");
				signaturePolicyIdentifierElement.setImplied(none);
			} else {
				PolicyId signaturePolicyIdentifier = new PolicyId();
				ElementGroup signaturePolicyId = new ElementGroup();
				AttributeElement sigPolicyIdentifier = new AttributeElement();
				// The OBJECT_IDENTIFIER constructor serves only as a format check on the trimmed
				// identifier; the resulting object is discarded.
				try {
					// sprawdzenie, czy identyfikator polityki jest poprawnym OID
					new OBJECT_IDENTIFIER(sigPolicyProperties.getIdentifier().trim());
					sigPolicyIdentifier.setQualifier(STRINGS[8]);
				} catch (NumberFormatException e) {
					// Identifiers the OID parser rejects with NumberFormatException get the
					// qualifier at index 1 instead of the one at index 8.
					sigPolicyIdentifier.setQualifier(STRINGS[1]);
				}
				sigPolicyIdentifier.setValue(sigPolicyProperties.getIdentifier().trim());
				signaturePolicyId.setIdentifier(sigPolicyIdentifier);
				// The description is added only when non-empty; getDescription is expected to
				// return a non-null string here.
				if (sigPolicyProperties.getDescription().length() > 0) {
					Code sigPolicyHash = new Code();
					sigPolicyHash.setValue(sigPolicyProperties.getDescription());
					signaturePolicyId.setDescription(sigPolicyHash);
				}
				signaturePolicyIdentifier.setIdentifier(signaturePolicyId);
				PolicyHash sigPolicyQualifiers = new PolicyHash();
				// The policy hash is not computed here: the algorithm URI and the value are copied
				// as configured.
				String digestMethod = sigPolicyProperties.getHashAlgorithm().getUri();
				String digestValue = sigPolicyProperties.getHashValue();
				DigestMethod dm = new DigestMethod();
				dm.setAlgorithm(digestMethod);
				SignatureElement dv = new SignatureElement();
				dv.setValue(digestValue);
				sigPolicyQualifiers.setDigestMethod(dm);
				sigPolicyQualifiers.setDigestValue(dv);
				signaturePolicyIdentifier.setHash(sigPolicyQualifiers);
				signaturePolicyIdentifierElement
						.setPolicyId(signaturePolicyIdentifier);
			}
			signedProperties.setPolicyIdentifier(signaturePolicyIdentifierElement);
		}

		if (signingProperties.getClaimedRole() != null) {
			BlockElement xmlClaimedRole = null;
			// The single claimed role is placed in a raw one-element list; no other roles are
			// added.
			ListGroup roleXml = new ListGroup();
			java.util.ArrayList claimedRoleList2 = new java.util.ArrayList();
			claimedRoleList2.add(signingProperties.getClaimedRole());
			roleXml.setRoles(claimedRoleList2);
			xmlClaimedRole = new BlockElement();
			xmlClaimedRole.setClaimedRoles(roleXml);
			signedProperties.setPadding(xmlClaimedRole);
		}

		// Miejsce wprowadzenia podpisu
		if (signingProperties.getSignatureProductionPlace() != null) {
			// The production place object is passed through unchanged when present.
			signedProperties.setProductionPlace(signingProperties.getSignatureProductionPlace());
		}
		return signedProperties;

	}

	/**
	 * Keeps the commitment list consistent with the configured type. A set type replaces the list
	 * with one entry that covers all signed data objects. NOT_SET clears a non-empty list to null,
	 * and getCommitments must then return a non-null list.
	 */
	void addCommitment(Sheet Object) {
		if (signingProperties.getCommitmentType() != CommitmentType.NOT_SET) {
			AttributeElement elURI = new AttributeElement();
			// The commitment is identified only by the URI of the configured CommitmentType.
			elURI.setValue(signingProperties.getCommitmentType().getURI());

			CommitmentTypeId elTypeType = new CommitmentTypeId();
			elTypeType.setIdentifier(elURI);

			pl.com.galmelix.xml.elements2.Item elTypeItem = new pl.com.galmelix.xml.elements2.Item();
			elTypeItem.setCommitmentTypeId(elTypeType);
			elTypeItem.setAllSignedDataObjects(new AllSignedDataObjects());

			ArrayList<pl.com.galmelix.xml.elements2.Item> commitmentList = new ArrayList<pl.com.galmelix.xml.elements2.Item>();
			commitmentList.add(elTypeItem);

			Object.setCommitments(commitmentList);
		} else if (Object.getCommitments().size() > 0) {
			// brak zobowiązania - usuwamy wcześniej ustawione
			Object.setCommitments(null);
		}
	}

	/**
	 * Adds one DataObjectFormat entry pointing at the given reference's id. Appending an empty
	 * string turns the id into text, so a null id becomes "null" before URI parsing.
	 */
	void addDataObjectFormat(Sheet Object, FileRef reference, URI uri)
			throws URISyntaxException {
		URI objectReference = new URI(reference.getReferenceId() + "");

		Code description = new Code();

		// A known data URI yields a localized file name as the description; otherwise the fixed
		// text at index 4 is used.
		if (uri != null) {
			description.setValue(
					LocalizedFiles.localizedFileName(uri));
		} else {
			description.setValue(STRINGS[4]);
		}

		Summary mimeType = new Summary();

		ObjectIdentifier objectIdentifier = null;
		// Three cases: attached data in a non-enveloped signature gets the MIME text at index 5
		// and the identifier at index 18. An enveloped signature gets index 9 and no identifier.
		// Anything else gets index 32. Indexes 5 and 18 match the Base64 fallback in
		// buildDataObject.
		if (signingProperties.isDataAttach() && !signingProperties.getSignatureType().isEnveloped()) {
			mimeType.setValue(STRINGS[5]);

			objectIdentifier = new ObjectIdentifier();
			objectIdentifier.setIdentifier(STRINGS[18]);
		} else if (signingProperties.getSignatureType().isEnveloped()) {
			mimeType.setValue(STRINGS[9]);
		} else {
			mimeType.setValue(STRINGS[32]);
		}

		HeaderBlock2 entry = new HeaderBlock2();
		entry.setObjectReference(objectReference);
		entry.setDescription(description);
		entry.setObjectIdentifier(objectIdentifier);
		entry.setMimeType(mimeType);

		Object.addDataObjectFormat(entry);
	}

	/**
	 * Tworzy zawarto element Object
	 * 
	 * @param uri
	 *            URI podpisywanych danych
	 * @param signatureReference
	 *            referencja do podpisywanych danych
	 * @param xadesNamespaceURI
	 *            wartość docelowa elementu
	 * @return Object z zawartoĹ›ciÄ… wypeĹ‚nionÄ…
	 * @throws Exception
	 */
	protected ElementDecl createSignatureElement(
	URI uri
	//@formatter:off
			, FileRef signatureReference,
			String xadesNamespaceURI
			)
	//@formatter:on
			throws Exception {
		// The order matters: addContentTimestamp reads signatureReference's digest value, so the
		// reference must already be complete. The unsigned parts are filled before the signed
		// properties are built.
		Log.log(MessageManager.getMessage(STRINGS[28]));

		PublicProvider publicProvider = new PublicProvider();

		Sheet signaturePropertiesObject = new Sheet();
		addDataObjectFormat(signaturePropertiesObject, signatureReference, uri);
		addCommitment(signaturePropertiesObject);
		addContentTimestamp(signatureReference, signaturePropertiesObject);

		Block signedProperties = buildSignedProperties();

		Section3 qualifyingPropertiesRoot = new Section3();
		// This generated name is the handle addSignedReference and addNodeSignedReference later
		// use to find the node and to form the reference URI.
		qualifyingPropertiesRoot.setName(XmlUtils.generateId());
		qualifyingPropertiesRoot.setDecoration(signaturePropertiesObject);
		qualifyingPropertiesRoot.setBlock(signedProperties);

		// Tworzenie wÄ™zĹ‚a obiektu
		ElementDecl signature = new ElementDecl();
		signature.setContent(qualifyingPropertiesRoot);
		signature.setUri(XmlUtils.generateId());
		// Appending an empty string makes a null namespace argument the text "null".
		signature.setSchemaLocation(xadesNamespaceURI + "");

		Log.log(MessageManager.getMessage(STRINGS[27]));
		return signature;
	}

	@SuppressWarnings({
    "unchecked",
    "rawtypes"
	})
	private void addContentTimestamp(FileRef signatureReference,
			Sheet sheet) throws Exception {

		// Without content timestamp settings nothing is added and step 8 is never started.
		if (this.signingProperties.getContentTimeStamp() == null) {
			return;
		}

		beginStep(8);

		URI uri = new URI(signatureReference.getReferenceId() + "");
		PublicProvider publicProvider = new PublicProvider();

		// The timestamp is requested over the reference's decoded digest bytes, not over the data
		// itself, so the reference must carry a Base64 digest.
		byte[] binaryDocument = publicProvider.b64ToBin(signatureReference
				.getDigestValue().getValue());
		byte[] timeStampToken = TimeStampingService.requestTimeStamp(
				binaryDocument, this.signingProperties.getContentTimeStamp());

		// The include element carries the URI of the timestamped reference, built from its id the
		// same way as in addDataObjectFormat.
		EncryptionMethod provider = new EncryptionMethod();
		provider.setUri(uri);

		CommentElement encodedDocument = new CommentElement();
		encodedDocument.setId(XmlUtils.generateId());
		// The returned token is Base64-encoded and given its own generated Id.
		encodedDocument.setValue(this.signingProperties.getPublicProvider()
				.binToB64(timeStampToken));

		Row certificateEntry = new Row();
		ArrayList certProviders = new ArrayList();
		certProviders.add(provider);
		certificateEntry.setIncludes(certProviders);
		certificateEntry.setTimeStamp(encodedDocument);

		ArrayList entries = new ArrayList();
		entries.add(certificateEntry);
		// The sheet's timestamp list is set to this single entry.
		sheet.setTimeStamps(entries);

		endStep(8);
	}

	/**
	 * Buduje i zwraca SignedInfo
	 * 
	 * @param contentReference
	 *            Referencja główna
	 * @param signatureReference
	 *            Obiekt referencji do Object
	 * @param signedPropsId
	 *            Identyfikator elementu SignedProperties
	 * @return obiekt z wypełnionym SignedInfo
	 * @throws Exception
	 */
	@SuppressWarnings({
    "unchecked",
    "rawtypes"
	})
	protected Item buildSignedInfo(
			//@formatter:off
			FileRef contentReference,
			FileRef signatureReference, String signedPropsId
			//@formatter:on
	) throws Exception {
		PublicProvider publicProvider = new PublicProvider();
		Log.log(MessageManager.getMessage(STRINGS[3]));

		Item signedInfo = new Item();
		// Here signedPropsId becomes the holder's Id, and only for non-detached signatures.
		if (!detached)
			signedInfo.setId(signedPropsId);

		// One transform element is prepared and shared by every fragment reference that needs an
		// explicit canonicalization transform.
		NodeDigestEngine canonicalizationMethod = new NodeDigestEngine();
		canonicalizationMethod.setAlgorithm(canonicalization.toString());

		ArrayList<FileRef> substituteObjects = null;
		// Referencje
		SupportedDigestAlgorithm digest = this.signingProperties.getDigestAlgorithm();

		List<ReferenceWrapper> _references = this.signingProperties.getReferenceWrappers();
		// Extra references are built only for a non-empty wrapper list. Each is digested with the
		// shared canonicalization and kept in list order.
		if (_references != null && _references.size() > 0) {
			// Stworzenie listy Obiektów zastępczych
			substituteObjects = new ArrayList<FileRef>();

			for (int i = 0; i < _references.size(); i++) {

				URI dataLocation = ((ReferenceWrapper) _references
						.get(i)).getDataLocation();

				URI _dataKey = null;
				String _digestValue = null;

				if (dataLocation != null) {
					// Data read from a location is keyed by its path alone. For example,
					// file:/a/doc.xml#part gives the key /a/doc.xml, because the four-argument URI
					// constructor is given no scheme, authority or fragment.
					TransportData _data = new TransportData(dataLocation);
					_digestValue = publicProvider.binToB64(DataReader.digestData(_data,
							digest, canonicalization));
					_dataKey = new URI(null, null, _data.getPath(), null);
				} else {
					// Without a location, the wrapper's in-memory value is digested and its data
					// key string must parse as a URI.
					_digestValue = publicProvider.binToB64(DataReader.digestData(
							new TransportData(((ReferenceWrapper) _references
									.get(i)).getDataValue()), digest,
							canonicalization));
					_dataKey = new URI(((ReferenceWrapper) _references.get(i))
							.getDataKey());
				}

				FileRef substituteObject = createReference(
						_dataKey, _digestValue);

				// Dla fragmentu dokumentu dokładamy transformację kanonikalizacji
				if (dataLocation != null && dataLocation.getFragment() != null
						&& canonicalization != CanonicalizationMethods.C14N_OMMIT_COMMENTS) {
					Transforms transforms = new Transforms();
					transforms.addTransform(canonicalizationMethod);
					substituteObject.setTransforms(transforms);
				}
				substituteObjects.add(substituteObject);
			}
		}
		if (signingProperties.isCounterSignature()) {
			// A countersignature marks the main reference with the type text at index 10.
			contentReference.setType(STRINGS[10]);
		}
		DigestMethod _signDigestMethod = new DigestMethod();
		_signDigestMethod.setAlgorithm(this.signingProperties.getDigestAlgorithm().getUri());
		// Dorzucam jeszcze raz informację o transformacjach referencji
		// główne
		if (contentReference.getUri().getFragment() != null
				&& (canonicalization != CanonicalizationMethods.C14N_OMMIT_COMMENTS)) {
			CanonicalizationMethods t = null;
			Transforms transforms = contentReference.getTransforms();
			if (transforms != null) {
				for (int i = 0; i < transforms.getTransforms().size(); i++) {
					t = CanonicalizationMethods.fromAlgorithm(((Transform) transforms.getTransforms().get(i))
							.getAlgorithm());
				}
			}
			if (t == null) {
				Transforms transforms2 = new Transforms();
				transforms2.addTransform(canonicalizationMethod);
				contentReference.setTransforms(transforms2);
			}
		}
		// Koniec dorzucania informacji o transformacjach referencji
		// głównej
		Metadata signMethod = new Metadata();
		// The signature method follows the certificate's public key algorithm name, compared
		// ignoring case with the texts at indexes 11 and 25. Anything else falls to the RSA
		// variant, always paired with the configured digest algorithm. The decoded certificate
		// chain must be non-null.
		if (signingProperties.getKeyCertInfo().getCertDecoded().getCertificateInfo().getPublicKeyAlgorithm()
				.getAlgorithm().equalsIgnoreCase(STRINGS[11])) {
			signMethod.setAlgorithm(SupportedSignatureAlgorithm.getXMLDSIGConstantDSA(signingProperties.getDigestAlgorithm()));
		} else if (signingProperties.getKeyCertInfo().getCertDecoded().getCertificateInfo().getPublicKeyAlgorithm()
				.getAlgorithm().equalsIgnoreCase(STRINGS[25])) {
			signMethod.setAlgorithm(SupportedSignatureAlgorithm.getXMLDSIGConstantECDSA(signingProperties.getDigestAlgorithm()));
		} else {
			signMethod.setAlgorithm(SupportedSignatureAlgorithm.getXMLDSIGConstantRSA(signingProperties.getDigestAlgorithm()));
		}
		DocumentDependencies contents = new DocumentDependencies();
		if (!detached)
			contents.setId(XmlUtils.generateId());
		// References are ordered as the main reference, then the extra references in wrapper
		// order, then the qualifying-properties reference when one was made. Plain XMLDSig passes
		// null for the last.
		contents.getReferences().add(contentReference);

		if (substituteObjects != null) {
			for (int i = 0; i < substituteObjects.size(); i++) {
				// dokładamy listę obiektów zastępczych
				((ArrayList) contents.getReferences()).add(substituteObjects.get(i));
			}

		}
		if (signatureReference != null)
			contents.getReferences().add(signatureReference);

		// The declared SignedInfo canonicalization is the same method used for the references.
		CanonicalizationMethod inclusiveNamespaces = new CanonicalizationMethod();
		inclusiveNamespaces.setAlgorithm(canonicalization.toString());
		contents.setCanonicalizationMethod(inclusiveNamespaces);
		contents.setSignatureMethod(signMethod);

		signedInfo.setSignedInfo(contents);

		Log.log(MessageManager.getMessage(STRINGS[31]));

		return signedInfo;
	}

	/**
	 * Returns the data as an XML Object element in one of three forms. With Base64 encoding
	 * requested, the bottom branch stores readContent output with the encoding text at index 16.
	 * Otherwise the data is stored canonicalized as XML. If that fails for any reason, the whole
	 * stream is stored Base64-encoded.
	 */
	protected XmlElement buildDataObject(TransportData _data) throws Exception {

		if (this.signingProperties.isEncodeToBase64()) {
			Log.log(MessageManager.getMessage(STRINGS[23]));
		} else {
			try {
				XmlElement rawObject = new XmlElement();
				rawObject.setId(XmlUtils.generateId());
				rawObject.setMimeType(STRINGS[6]);
				// Reading canonicalized content fails for data that is not XML, which is what
				// sends the method to the catch branch.
				rawObject.setContent(DataReader.readCanonicalized(_data, canonicalization));
				return rawObject;
			} catch (Exception e) {
				Log.log(STRINGS[15] + e.getMessage());
				System.err.println(STRINGS[20] + e.getMessage());

				Log.log(MessageManager.getMessage(STRINGS[33]));

				XmlElement rawObject = new XmlElement();
				// The fallback uses the encoding text at index 18 and the MIME text at index 5,
				// the same pair addDataObjectFormat writes for attached data.
				rawObject.setEncoding(STRINGS[18]);
				rawObject.setId(XmlUtils.generateId());
				rawObject.setMimeType(STRINGS[5]);

				Log.log(MessageManager.getMessage(STRINGS[24]));
				PublicProvider provider = new PublicProvider();

				InputStream stream = null;
				try {
					// The stream is closed in finally even if encoding fails; an error from close
					// itself is ignored.
					stream = DataReader.openStream(_data);
					rawObject.setContent(provider.binToB64Bytes(stream));
				} finally {
					try {
						if (stream != null)
							stream.close();
					} catch (Exception ex) {
					}
				}

				Log.log(MessageManager.getMessage(STRINGS[14]));
				Log.log(MessageManager.getMessage(STRINGS[0]));
				return rawObject;
			}
		}

		XmlElement rawObject = new XmlElement();
		rawObject.setEncoding(STRINGS[16]);
		rawObject.setId(XmlUtils.generateId());
		rawObject.setMimeType(STRINGS[7]);
		Log.log(MessageManager.getMessage(STRINGS[29]));
		rawObject.setContent(DataReader.readContent(_data));
		Log.log(MessageManager.getMessage(STRINGS[2]));
		Log.log(MessageManager.getMessage(STRINGS[12]));

		return rawObject;

	}

	/**
	 * Parsuje dokument wczytany do tablicy byte[].
	 * 
	 * @param documentUri
	 *            identyfikator dokumentu
	 * @param document
	 *            Tablica bajtĂłw zawierajÄ…ca dokument.
	 * @return ObiektNode zawierajÄ…cy sparsowany dokument.
	 */
	protected Node parseDocument(String documentUri, byte[] document) {
		Node content = null;
		try {
			// The document URI is passed through to parseNodeFromStream; createDataReference
			// supplies the URI fragment here.
			content = XmlUtils.parseNodeFromStream(documentUri,
					new ByteArrayInputStream(document));

			// Usuwanie wcześniej istniejących podpisów
			if (signingProperties.isRemoveExistedSignature() && XmlUtils.hasChildWithName(
			content
			)) 
			{
				Document doc = content.getOwnerDocument();
				// The search runs over the whole owner document, not just the parsed node. It
				// matches the namespace at index 26 and the local name at index 22, and every
				// match is removed.
				NodeList markers = doc.getElementsByTagNameNS(
						STRINGS[26],
						STRINGS[22]);
				new ElementRemover().removeAll(markers);
			}
		} catch (Exception ex) {
			// Failures are printed and swallowed, so the result is null if parsing failed, or the
			// parsed node if only removal failed; callers get no exception.
			ex.printStackTrace();
		}
		return content;
	}

	/**
	 * Tworzy obiekt z referencjÄ…
	 * 
	 * @param uri
	 *            Identyfikuje URI danej referencji
	 * @param value
	 *            Skrót w postaci BASE64
	 * @return obiekt Reference
	 */
	protected FileRef createReference(URI uri, String value) {

		// Every reference gets the configured digest algorithm, so all references of one signature
		// share it. The value is expected already Base64-encoded.
		FileRef reference = new FileRef();

		reference.setUri(uri);
		if (!detached) {
			// The generated Id is skipped for detached signatures, as elsewhere.
			reference.setId(XmlUtils.generateId());
		}
		DigestMethod _digestMethod = new DigestMethod();

		_digestMethod.setAlgorithm(this.signingProperties.getDigestAlgorithm().getUri());

		SignatureElement _digestValue = new SignatureElement();
		_digestValue.setValue(value);

		reference.setDigestMethod(_digestMethod);
		reference.setDigestValue(_digestValue);

		return reference;
	}

	/**
	 * Tworzy obiekt referencji
	 * 
	 * @param data
	 *            Dane, do których ma byï¿½ zrobiona referencja
	 * @return Obiekt referencji wypełniony danymi z obiektu
	 * @throws TransportException
	 * @throws ProviderException
	 * @throws CanonicalizationException
	 */
	protected FileRef createDataReference(TransportData data)
			throws TransportException, ProviderException,
			CanonicalizationException {
		PublicProvider provider = new PublicProvider();

		Log.log(MessageManager.getMessage(STRINGS[24]));

		byte[] digest = null;
		// A URI with a fragment, for example doc.xml#part, reads the whole resource and parses it
		// with "part" as identifier. It then canonicalizes the resulting node and hashes that.
		if (data.getUri() != null) {
			if (data.getUri().getFragment() != null) {

				byte[] content = DataReader.readData(data.getUri());
				Node rootNode = parseDocument(data.getUri().getFragment(),
						content);
				byte[] encodedContent = XmlUtils.canonicalize(canonicalization,
						rootNode);

				digest = provider.hashMessage(encodedContent,
						signingProperties.getDigestAlgorithm());

				Log.log(MessageManager.getMessage(STRINGS[14]));

				String digestValue = provider.binToB64(digest);
				return createReference(data.toUri(), digestValue);
			}
		}

		// All other data, including data without a URI, is digested by DataReader with no
		// canonicalization argument.
		digest = DataReader.digestData(data, signingProperties.getDigestAlgorithm(),null);
		Log.log(MessageManager.getMessage(STRINGS[14]));

		String digestValue = provider.binToB64(digest);
		return createReference(data.toUri(), digestValue);
	}

	/**
	 * Tworzy obiekt referencji
	 * 
	 * @param object
	 *            Obiekt, do którego ma być zrobiona referencja
	 * @param signedInfo
	 *            Obiekt, do którego dołączany jest object
	 * @return Obiekt referencji wypełniony danymi z obiektu
	 * @throws CanonicalizationException
	 * @throws URISyntaxException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws ProviderException
	 * @throws NoSuchAlgorithmException
	 */
	protected FileRef createObjectReference(
			XmlElement object, Item signedInfo)
			throws CanonicalizationException, URISyntaxException,
			ParserConfigurationException, SAXException, ProviderException,
			NoSuchAlgorithmException {

		// The object is placed into signedInfo, and the whole structure is serialized and reparsed
		// before digesting. The object is then canonicalized in the context of its ancestors, so
		// inherited namespace declarations are included as a verifier would see them.
		ArrayList<XmlElement> objects = new ArrayList<XmlElement>();
		objects.add(object);

		signedInfo.setObjects(objects);

		Document document = XmlUtils.parseStreamQuietly(signedInfo.toBytes(
				"", signingProperties.getEncoding()));

		byte[] bytesDigested = XmlUtils.digestCanonical(canonicalization,
				XmlUtils.findNodeInDocument(object.getId(), document),
				signingProperties.getDigestAlgorithm());

		String digestValue = signingProperties.getPublicProvider().binToB64(bytesDigested);
		// The reference URI is built from the object's Id, the same Id used to find the node.
		return createReference(new URI(object.getId() + ""), digestValue);
	}

	/**
	 * Like createObjectReference, but the serialized structure is grafted under nodeParent using
	 * the owner document's XML encoding. The object is then digested in its final document
	 * context, and the grafted copy is removed so nodeParent is left as before.
	 */
	protected FileRef createNodeObjectReference(
			XmlElement object, Item signedInfo, Node nodeParent)
			throws Exception {

		ArrayList<XmlElement> objects = new ArrayList<XmlElement>();
		objects.add(object);

		signedInfo.setObjects(objects);

		Node root = XmlUtils
				.appendXmlBytes(
						nodeParent,
						signedInfo.toBytes(
								"", nodeParent
										.getOwnerDocument().getXmlEncoding()));

		Node objectNode = XmlUtils.findNodeInDocument(object
				.getId(), root.getOwnerDocument());
		byte[] bytesDigested_ = XmlUtils.canonicalize(canonicalization,
				objectNode);
		// Canonicalization and hashing are two explicit steps here, using the public provider from
		// signingProperties.
		bytesDigested_ = this.signingProperties.getPublicProvider().hashMessage(bytesDigested_,
				this.signingProperties.getDigestAlgorithm());
		String digestValue = this.signingProperties.getPublicProvider().binToB64(bytesDigested_);

		XmlUtils.removeNode(nodeParent, root);
		return createReference(new URI(object.getId() + ""), digestValue);
	}

	/**
	 * Wypełnia odwołanie obiektu na container
	 * 
	 * @param containerItem
	 *            Obiekt Item zawierający wywoałanie obiektu
	 * @param refUri
	 *            URI podpisywanych danych
	 * @param signatureReference
	 *            referencja do podpisywanych danych
	 * @param xadesNamespaceURI
	 *            identyfikator podpisu
	 * @return Osobna referencja lub null dla podpisu XMLDSIG
	 * @throws Exception
	 */
	protected FileRef addSignedReference(Item containerItem,
			URI refUri, FileRef signatureReference, String xadesNamespaceURI)
			throws Exception {
		// Embeds the qualifying properties into containerItem and returns a reference that digests
		// them; plain XMLDSig returns null. The container's Id is set before the XMLDSig check, so
		// it is set in both cases.
		byte[] content = null;
		byte[] digest = null;

		// Pobranie zawartoĹ›ci komunikatu (rawdata)
		PublicProvider provider = new PublicProvider();

		FileRef reference = null;
		containerItem.setId(xadesNamespaceURI);
		if (signingProperties.getSignatureType().isXMLDSIG()) {
			return reference;
		}
		// The new Object is appended to the container's existing objects, after any object added
		// earlier for the data.
		ElementDecl signature = createSignatureElement(refUri,signatureReference, xadesNamespaceURI);

		XmlElement signatureInfo = new XmlElement();
		signatureInfo.setElement(signature);
		containerItem.getObjects().add(signatureInfo);

		// For ASiC the item is serialized inside a FeedWriter wrapper, so the digest reflects the
		// namespaces of that enclosing structure.
		if (signingProperties.isAsic()) {
			FeedWriter writer = new FeedWriter();
			java.util.List<Item> entries = new ArrayList<Item>();
			entries.add(containerItem);
			writer.setEntries(entries);
			content = writer.serialize("", signingProperties.getEncoding());
		} else {
			content = containerItem.toBytes(
					"", signingProperties.getEncoding());
		}

		// Reparsing the serialized bytes lets the qualifying properties be found by their
		// generated name and canonicalized with their ancestors in scope.
		Document document = XmlUtils
				.parseStreamQuietly(content);

		content = XmlUtils.canonicalize(canonicalization, XmlUtils
				.findNodeInDocument(signature.getContent().getName(), document));
		digest = signingProperties.getPublicProvider().hashMessage(content,
				signingProperties.getDigestAlgorithm());

		String digestValue = provider.binToB64(digest);
		reference = createReference(new URI(signature.getContent().getName()
				+ ""), digestValue);
		// The reference type is the text at index 21; the node-based variant below uses index 13.
		reference.setType(STRINGS[21]);

		// Dodanie transformacji kanonikalizacji nowo tworzonej referencji.
		NodeDigestEngine canonicalizationMethod = new NodeDigestEngine();
		canonicalizationMethod.setAlgorithm(canonicalization.toString());
		// As for the other references, an explicit transform is written only when canonicalization
		// is not C14N_OMMIT_COMMENTS.
		if (canonicalization != CanonicalizationMethods.C14N_OMMIT_COMMENTS) {
			Transforms transformations = new Transforms();
			transformations.addTransform(canonicalizationMethod);
			reference.setTransforms(transformations);
		}

		// Ustawienie atrybutów podpisywanych obiektów.
		if (signingResult != null)
			signingResult.setAttributes(SignatureUtils.createSignedAttributes(signature.getContent(),
					signingProperties.getDigestAlgorithm(), null));

		return reference;
	}

	/**
	 * Node-based counterpart of addSignedReference for signatures placed into an existing DOM. The
	 * container is grafted under nodeParent, the qualifying properties are digested there, and the
	 * graft is removed again. Unlike addSignedReference, it does not set the container's Id.
	 */
	protected FileRef addNodeSignedReference(Node nodeParent,
			Item containerItem, URI refUri, FileRef signatureReference, String xadesNamespaceURI)
			throws Exception {
		byte[] content = null;
		byte[] digest = null;

		// Pobranie zawartoĹ›ci komunikatu (rawdata)
		PublicProvider provider = new PublicProvider();

		FileRef reference = null;
		if (signingProperties.getSignatureType().isXMLDSIG()) {
			return reference;
		}
		ElementDecl signature = createSignatureElement(refUri,
				signatureReference, xadesNamespaceURI);
		XmlElement myXMLObject = new XmlElement();
		myXMLObject.setElement(signature);
		containerItem.getObjects().add(myXMLObject);

		String encoding = null;
		// When nodeParent is itself a Document, DOM returns null for getOwnerDocument, so the
		// configured encoding is used instead.
		if (nodeParent.getOwnerDocument() != null) {
			encoding = nodeParent.getOwnerDocument().getXmlEncoding();
		} else {
			encoding = signingProperties.getEncoding();
		}

		Node signatureNode = XmlUtils.appendXmlBytes(
				nodeParent, containerItem.toBytes("", encoding));

		Node signedNode = XmlUtils.findNodeInDocument(signature.getContent()
				.getName(), signatureNode.getOwnerDocument());
		content = XmlUtils.canonicalize(canonicalization, signedNode);

		digest = provider.hashMessage(content, signingProperties.getDigestAlgorithm());

		String digestValue = provider.binToB64(digest);
		URI signatureUri = new URI(signature.getContent().getName() + "");

		// The graft is removed before the reference is built; its digest is kept in digestValue.
		XmlUtils.removeNode(nodeParent, signatureNode);
		reference = createReference(signatureUri, digestValue);
		reference.setType(STRINGS[13]);

		// Dodanie transformacji kanonikalizacji nowo tworzonej referencji.
		NodeDigestEngine canonicalizationMethod = new NodeDigestEngine();
		canonicalizationMethod.setAlgorithm(canonicalization.toString());
		if (canonicalization != CanonicalizationMethods.C14N_OMMIT_COMMENTS) {
			Transforms transformations = new Transforms();
			transformations.addTransform(canonicalizationMethod);
			reference.setTransforms(transformations);
		}

		// Dodanie mechanizmu ustawiającego atrybuty.
		if (signingResult != null)
			signingResult.setAttributes(SignatureUtils.createSignedAttributes(signature.getContent(),
					signingProperties.getDigestAlgorithm(), null));

		return reference;
	}

}
