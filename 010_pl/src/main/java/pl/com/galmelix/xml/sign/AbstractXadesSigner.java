/*
 * Assembles XAdES and XML-DSig signature structures and fills in their signature value.
 * buildSignedInfo collects the data reference and any extra references into SignedInfo.
 * signDocument or signNode then use createXadesSignature to add the qualifying properties,
 * canonicalize and hash their SignedProperties element, and return the reference that covers it.
 * addSignatureValue signs the prepared bytes and attaches the Base64 value and KeyInfo. All
 * methods share the inherited signingProperties and signingResult, the canonicalizationAlgorithm
 * field and the OmitSignatureId switch, so signing properties must be in place before any of them
 * runs.
 */
package pl.com.galmelix.xml.sign;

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

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import pl.com.galmelix.crl.TimeStampClient;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.common.utils.LogDispatcher;
import pl.com.galmelix.crypto.common.utils.FileNameLocalizer;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.CommitmentType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.library.adapters.SigningAdapter2;
import pl.com.galmelix.crypto.library.properties.SignaturePolicyProperties;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.Resource;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.xml.SignatureRemover;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.document.Block2;
import pl.com.galmelix.xml.document.CanonicalizationMethod;
import pl.com.galmelix.xml.document.DigestMethod;
import pl.com.galmelix.xml.document.DigestMethod2;
import pl.com.galmelix.xml.document.DigestValue;
import pl.com.galmelix.xml.document.Item;
import pl.com.galmelix.xml.document.Project;
import pl.com.galmelix.xml.document.SignatureMethod;
import pl.com.galmelix.xml.document.SignatureValue;
import pl.com.galmelix.xml.document.Transform;
import pl.com.galmelix.xml.document.XadesSignature;
import pl.com.galmelix.xml.document.XmlElement;
import pl.com.galmelix.xml.model.CertDigest;
import pl.com.galmelix.xml.model.ClaimedRoles;
import pl.com.galmelix.xml.model.CommitmentIndication;
import pl.com.galmelix.xml.model.CommitmentTypeId;
import pl.com.galmelix.xml.model.ContentReference;
import pl.com.galmelix.xml.model.ContentType;
import pl.com.galmelix.xml.model.DataObjectsTimeStamp;
import pl.com.galmelix.xml.model.Document2;
import pl.com.galmelix.xml.model.ElementParser;
import pl.com.galmelix.xml.model.EmptyCommitmentQualifier;
import pl.com.galmelix.xml.model.Envelope;
import pl.com.galmelix.xml.model.Fee;
import pl.com.galmelix.xml.model.Footer;
import pl.com.galmelix.xml.model.Group3;
import pl.com.galmelix.xml.model.ItemElement2;
import pl.com.galmelix.xml.model.Layout;
import pl.com.galmelix.xml.model.Name;
import pl.com.galmelix.xml.model.Payload;
import pl.com.galmelix.xml.model.Request;
import pl.com.galmelix.xml.model.SectionSet;
import pl.com.galmelix.xml.model.SignaturePolicy;
import pl.com.galmelix.xml.model.SignaturePolicyHash;
import pl.com.galmelix.xml.model.SignaturePolicyImplied;
import pl.com.galmelix.xml.model.SigningTime;
import pl.com.galmelix.xml.model.Tables;
import pl.com.galmelix.xml.sitemap.SitemapWriter;
import org.apache.xml.security.c14n.CanonicalizationException;

/**
 * Abstract base whose protected builders are combined by subclasses; none of these methods calls
 * addSignatureValue itself, so signing the prepared SignedInfo is left to the caller.
 */
public abstract class AbstractXadesSigner extends SigningAdapter2 {

	/**
	 * Stays null until setXadesProperties is called.
	 */
	protected XadesSigner2 xadesProperties = null;
	
	public void setXadesProperties(final XadesSigner2 prop) {
		this.xadesProperties = prop;
	}
	
	/**
	 * String table indexed by position in the methods below, either as message keys passed to
	 * MessageManager or as literal element and attribute values; each index must match the order
	 * in which the static initializer fills the array.
	 */
	private static final String[] TEXTS;

	static {
		// Thirty-four slots, filled in sequence; count is the next free slot.
		String[] texts = new String[34];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char partLength = '\b';
		int position = -1;
		boolean lastBlock = false;
		// the encoded blocks hold length-prefixed parts, each xor-ed with a block key and a 7-step mask
		while (true) {
			int key = lastBlock ? 38 : 29;
			position++;
			String part = encoded.substring(position, position + partLength);
			char[] chars = part.toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 57;
					break;
				case 1:
					mask = 24;
					break;
				case 2:
					mask = 53;
					break;
				case 3:
					mask = 46;
					break;
				case 4:
					mask = 38;
					break;
				case 5:
					mask = 70;
					break;
				default:
					mask = 55;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			texts[count++] = new String(chars).intern();
			// Steps past the part just read; if text remains, the char at the new position is the
			// length of the next part, and the increment at the top of the loop then skips that
			// length char.
			if ((position += partLength) < encodedLength) {
				partLength = encoded.charAt(position);
				continue;
			}
			// The second block ends the loop; after the first block the reader restarts on the
			// second block with key 38 and a first part of 35 chars.
			if (lastBlock) {
				break;
			}
			encoded = "";
			encodedLength = "".length();
			partLength = '#';
			position = -1;
			lastBlock = true;
		}
		TEXTS = texts;
	}
	
	/**
	 * When true, SignedInfo, SignatureValue, the signature element in buildSignedInfo and every
	 * reference from createReference are written without Id attributes; signDocument still sets
	 * the signature id, and the qualifying and signed properties always get ids because the
	 * SignedProperties digest reference points at them.
	 */
	protected boolean OmitSignatureId = false;	
	public void setOmitSignatureId(boolean omitSignatureId) {
		this.OmitSignatureId = omitSignatureId;
	}

	CertificateInfoWrapperFactory ciwf = null;
	@Override
	public void setCertificateInfoWrapperFactory(CertificateInfoWrapperFactory ciwf) {
		this.ciwf = ciwf;
	}

	/**
	 * Read from the global Settings when the instance is created; the same value drives every
	 * canonicalize and digest call and every CanonicalizationMethod and Transform algorithm
	 * written, so they always agree.
	 */
	protected CanonicalizationMethods canonicalizationAlgorithm = 
		Settings.getInstance().getAlgorithms().getCanonicalizationAlgorithm();

	/**
	 * Signs the given bytes through the private provider of the configured key, using the
	 * configured digest algorithm and the inherited password container, then stores the Base64
	 * result and a KeyInfo built from the certificate in the passed signature, which is returned
	 * mutated. The digestMethod argument is not read.
	 */
	XadesSignature addSignatureValue(
			XadesSignature signature, 
			byte[] signatureValue,
			SupportedDigestAlgorithm digestMethod 
			) 
		throws PasswordException, Exception 
	{
		// Progress step 1 brackets only the private-key operation; if signData throws,
		// notifyEnd(1) is not reached.
		notifyStart(1);
		LogDispatcher.log(MessageManager.getMessage(TEXTS[16]));

		byte[] signedBytes = signingProperties.getKeyCertInfo().getPrivateProvider().signData(signatureValue,
				signingProperties.getDigestAlgorithm(), signingProperties.getKeyCertInfo(), passwordContainer);

		// The variable first holds the key algorithm name and is later reused for the log message.
		String signatureValueAndMessage = signingProperties.getKeyCertInfo().getKeyAlgorithm();
		// A null key algorithm skips the conversion; otherwise, when the uppercased name contains
		// TEXTS[28], the raw signature bytes are reshaped by KeyInfoFactory.convertSignature
		// before encoding.
		if (signatureValueAndMessage != null) {
			signatureValueAndMessage = signingProperties.getKeyCertInfo().getKeyAlgorithm().toUpperCase();
			if (signatureValueAndMessage.contains(TEXTS[28]))
				signedBytes = KeyInfoFactory.convertSignature(signedBytes);
		}
		signatureValueAndMessage = MessageManager.getMessage(TEXTS[14]);
		LogDispatcher.log(signatureValueAndMessage);
		notifyEnd(1);

		SignatureValue sgn = new SignatureValue();
		sgn.setValue(signingProperties.getPublicProvider().binToB64(signedBytes));
		if (!OmitSignatureId) {
			sgn.setId(XmlUtils.generateId());
		}
		signature.setSignatureValue(sgn);
		signature.setKeyInfo(KeyInfoFactory.createKeyInfo(
				signingProperties.getPublicProvider(), signingProperties.getKeyCertInfo()));
		return signature;
	}
	
	/*
	 * Creates the signed signature properties: signing time, signing certificate,
	 * signature policy, claimed role and production place
	 */
	public Payload createSignedProperties() throws Exception {
		
		// The same Date goes into the SigningTime property, formatted as UTC, and into
		// signingResult when one exists, so the reported time matches the signed one.
		Date time = new GregorianCalendar().getTime();
		SigningTime sigTime = new SigningTime();
		sigTime.setValue(DateUtils.formatUtcDate(time));
		if (signingResult != null)
			signingResult.setTime(time);

		// The signing-certificate element is wrapped in a one-element list because SectionSet
		// takes a list of certificates.
		ElementParser content = KeyInfoFactory.createSigningCertificate(
									signingProperties.getKeyCertInfo(),
									signingProperties.getPublicProvider(),
									signingProperties.getDigestAlgorithm());

		ArrayList<ElementParser> aList = new ArrayList<ElementParser>();
		aList.add(content);

		SectionSet sigCert = new SectionSet();
		sigCert.setCertificates(aList);

		Payload sp = new Payload();
		sp.setSigningTime(sigTime);
		sp.setSigningCertificate(sigCert);
		
		// A policy identifier is written only when policy properties are configured; implied
		// policies get the empty implied element, explicit ones get identifier, optional qualifier
		// and hash.
		if (signingProperties.getSignaturePolicyProperties() != null) {
			SignaturePolicyProperties spp = signingProperties.getSignaturePolicyProperties();
			Fee sigPolicy = new Fee();
	
			if (spp.isImplied()) {
				SignaturePolicyImplied spi = new SignaturePolicyImplied();
				spi.setValue("");
				sigPolicy.setImplied(spi);
	
			} else {
				SignaturePolicy sig_policy = new SignaturePolicy();
				Tables work = new Tables();
				{
					CommitmentTypeId sigPolicyId = new CommitmentTypeId();
					
					// the identifier qualifier depends on whether the identifier parses
					try {
						// The constructed object is discarded; it only tests whether the trimmed
						// identifier parses. Success selects qualifier TEXTS[3]; a
						// NumberFormatException selects TEXTS[19]; any other exception propagates
						// out of the method.
						new org.mozilla.jss.asn1.OBJECT_IDENTIFIER(
							spp.getIdentifier().trim()
						);
						
						sigPolicyId.setQualifier(TEXTS[3]);
					} catch (NumberFormatException e) {
						sigPolicyId.setQualifier(TEXTS[19]);
					}
						
					sigPolicyId.setIdentifier(spp.getIdentifier().trim());
					work.setIdentifier(sigPolicyId);
				}
				// The qualifier URI element is added only for a non-empty qualifier; getQualifier
				// must not return null here.
				if (spp.getQualifier().length() > 0) {
					ContentReference sigPolicyQualifiersUri = new ContentReference();
					sigPolicyQualifiersUri.setValue(spp.getQualifier());
	
					work.setQualifier(sigPolicyQualifiersUri);
				}
				
				sig_policy.setPolicyId(work);
				{
					// The policy hash is copied from the configured algorithm URI and stored hash
					// value; nothing is computed from the policy document here.
					SignaturePolicyHash sigPolicyHash = new SignaturePolicyHash();
	
					String ht = spp.getHashAlgorithm().getUri();
					String hv = spp.getHashValue();
	
					DigestMethod hashAlgorithm = new DigestMethod();
					hashAlgorithm.setAlgorithm(ht);
	
					DigestValue hashValue = new DigestValue();
					hashValue.setValue(hv);
	
					sigPolicyHash.setDigestMethod(hashAlgorithm);
					sigPolicyHash.setDigestValue(hashValue);
					sig_policy.setPolicyHash(sigPolicyHash);
				}
				sigPolicy.setSignaturePolicy(sig_policy);
			}
			sp.setSignaturePolicyIdentifier(sigPolicy);
		}
	
		// A single claimed role is wrapped in a one-element list inside the signer role.
		if (signingProperties.getClaimedRole() != null) {
			
			ClaimedRoles csr = new ClaimedRoles();
			{
				ArrayList<String> csrs = new ArrayList<String>();
				csrs.add(signingProperties.getClaimedRole());
				csr.setRoles(csrs);
			}
			Layout cr = new Layout();
			cr.setClaimedRoles(csr);
			sp.setSignerRole(cr);
		}
	
		if (signingProperties.getSignatureProductionPlace() != null) {
			sp.setSignatureProductionPlace(signingProperties.getSignatureProductionPlace());
		}

		return sp;
	}

	/**
	 * With a commitment type set, replaces the indications with exactly one entry holding the
	 * type's URI and an empty qualifier; with NOT_SET, any existing indications are cleared to
	 * null.
	 */
	void addCommitmentType(Group3 qp) {
		if (this.signingProperties.getCommitmentType() != CommitmentType.NOT_SET) {

			CommitmentTypeId ctId = new CommitmentTypeId();
			ctId.setIdentifier(this.signingProperties.getCommitmentType().getURI());

			CommitmentIndication ci = new CommitmentIndication();

			ci.setIdentifier(ctId);
			Document2 cqp = new Document2();

			cqp.setTitle(ci);
			cqp.setQualifier(new EmptyCommitmentQualifier());

			ArrayList<Document2> cqps = new ArrayList<Document2>();
			cqps.add(cqp);
			qp.setCommitmentTypeIndications(cqps);
		} else if (qp.getCommitmentTypeIndications().size() > 0) {
			// drop indications left from an earlier configuration
			qp.setCommitmentTypeIndications((ArrayList<Document2>) null);
		}
	}

	/**
	 * Describes the signed data: the object reference is the item's description as a URI, so a
	 * null description becomes the URI "null" through the string concatenation.
	 */
	void addDataObjectFormat(Group3 qp, Item document, URI mimeType)
			throws URISyntaxException {

		URI c = new URI("" + document.getDescription());

		ContentReference dc = new ContentReference();

		// A missing mimeType falls back to the fixed value TEXTS[5].
		if (mimeType != null) {
			dc.setValue(FileNameLocalizer.localizeFileName(mimeType));
		} else {
			dc.setValue(TEXTS[5]);
		}

		Footer df = new Footer();

		ContentType odfet = null;
		// Three cases: attached data in a non-enveloped signature gets TEXTS[20] plus content type
		// TEXTS[21]; an enveloped signature gets TEXTS[0]; anything else gets TEXTS[6]; the
		// content type stays null in the last two cases.
		if (this.signingProperties.isDataAttach()
				&& !this.signingProperties.getSignatureType().isEnveloped()) {
			df.setValue(TEXTS[20]);

			odfet = new ContentType();
			odfet.setValue(TEXTS[21]);
		} else if (this.signingProperties.getSignatureType().isEnveloped()) {
			df.setValue(TEXTS[0]);
		} else {
			df.setValue(TEXTS[6]);
		}

		Request dof = new Request();
		dof.setObjectReference(c);
		dof.setMimeType(dc);
		dof.setContentType(odfet);
		dof.setFooter(df);

		qp.setSummary(dof);
	}

	/*
	 * Creates the xades:QualifyingProperties element with its xades:SignedProperties,
	 * targeted at the given signature name
	 */
	protected ItemElement2 createXadesSignature(URI mimeType, Item data,
			String signatureName) throws Exception {
		// Order matters: data object format, commitment type and content timestamp all write into
		// the same Group3 before the signed properties are built; each call generates new ids, so
		// two calls never give the same SignedProperties id.
		LogDispatcher.log(MessageManager.getMessage(TEXTS[31]));

		new PublicProvider();
		
		Group3 group3 = new Group3();

		addDataObjectFormat(group3, data, mimeType);
		addCommitmentType(group3);

		addContentTimestamp(data, group3);

		Payload spElement = createSignedProperties();

		Envelope e = new Envelope();
		e.setId(XmlUtils.generateId());
		e.setDataObjectProperties(group3);
		e.setSignatureProperties(spElement);

		ItemElement2 qp = new ItemElement2();
		{
			qp.setSignedProperties(e);

			qp.setId(XmlUtils.generateId());

			// Concatenation turns a null signatureName into the target "null".
			qp.setTarget("" + signatureName);
		}

		LogDispatcher.log(MessageManager.getMessage(TEXTS[32]));

		return qp;
	}

	/**
	 * Adds a data-objects timestamp only when content-timestamp settings exist. The item's footer
	 * value is Base64-decoded, passed to TimeStampClient with those settings, and the returned
	 * token is Base64-encoded into a timestamp element with a fresh id that includes the item's
	 * description URI; any earlier timestamp list is replaced by this one entry.
	 */
	private void addContentTimestamp(Item data, Group3 group3)
			throws Exception {
		if (signingProperties.getContentTimeStamp() == null) {
			return;
		}

		notifyStart(8);
		URI c = new URI("" + data.getDescription());
	
		byte[] etsi = TimeStampClient.readAndVerifyBytes(
			new PublicProvider()
				.b64ToBin(data.getFooter().getValue()), 
			signingProperties.getContentTimeStamp());

		Name mt = new Name();
		mt.setUri(c);

		CertDigest dv = new CertDigest();
		dv.setId(XmlUtils.generateId());

		dv.setValue(signingProperties.getPublicProvider()
				.binToB64(etsi));

		DataObjectsTimeStamp cead = new DataObjectsTimeStamp();
		ArrayList<Name> aMimeType = new ArrayList<Name>();
		aMimeType.add(mt);
		
		cead.setIncludes(aMimeType);
		cead.setTimeStamp(dv);
		{
			ArrayList<DataObjectsTimeStamp> aCead = new ArrayList<DataObjectsTimeStamp>();
			aCead.add(cead);
			group3.setDataObjectsTimeStamps(aCead);
		}

		notifyEnd(8);
	}

	/**
	 * Builds SignedInfo: the main data reference, one extra reference per configured
	 * ReferenceWrapper, and the optional dataSignature reference, with canonicalization and
	 * signature methods chosen from the settings and the key type.
	 */
	protected XadesSignature buildSignedInfo(Item data,
			Item dataSignature, String signatureName) throws Exception {

		PublicProvider provider = new PublicProvider();
		
		LogDispatcher.log(MessageManager.getMessage(TEXTS[24]));
	
		XadesSignature signedInfo = new XadesSignature();
	
		if (!OmitSignatureId)
			signedInfo.setId(signatureName);

		DigestMethod2 qualifyingPropertiesCanonicalizationMethod = new DigestMethod2();
		qualifyingPropertiesCanonicalizationMethod.setAlgorithm(canonicalizationAlgorithm.toString());
		SupportedDigestAlgorithm digestAlgorithm = signingProperties.getDigestAlgorithm();
		
		List<ReferenceWrapper> rws = signingProperties.getReferenceWrappers();
	
		ArrayList<Item> references = null;
	
		if (rws != null && rws.size() > 0) {
			references = new ArrayList<Item>();
			for (int i = 0; i < rws.size(); i++) {
				// A wrapper is digested either from its data location or, when that is null, from
				// its in-memory value keyed by getDataKey.
				URI dataLocation = rws.get(i).getDataLocation();
				String digest;
				URI uri;
				if (dataLocation != null) {
					Resource resource = new Resource(dataLocation);
					digest = provider.binToB64(DataReader.digest(resource,
							digestAlgorithm, canonicalizationAlgorithm));
					// Only the path is kept: for example a location file:/a/b.xml#part gives the
					// reference URI /a/b.xml, while the fragment still decides below whether a
					// transform is added.
					uri = new URI(null, null, resource.getPath(), null);
				} else {
					digest = provider.binToB64(DataReader.digest(
							new Resource(rws.get(i).getDataValue()),
							digestAlgorithm, canonicalizationAlgorithm));
					uri = new URI(rws.get(i).getDataKey());
				}

				Item listOfData = createReference(uri, digest);

				// A canonicalization transform is added only when the location has a fragment and
				// the algorithm is not C14N_OMMIT_COMMENTS.
				if (dataLocation != null && dataLocation.getFragment() != null
						&& canonicalizationAlgorithm != CanonicalizationMethods.C14N_OMMIT_COMMENTS) {
					Block2 canonicalizationMethods = new Block2();
					canonicalizationMethods
							.addTransform(qualifyingPropertiesCanonicalizationMethod);
					listOfData.setTransforms(canonicalizationMethods);
				}
				references.add(listOfData);
			}
		}

		if (signingProperties.isCounterSignature()) {
			data.setType(TEXTS[12]);
		}
	
		DigestMethod dto = new DigestMethod();
		dto.setAlgorithm(signingProperties.getDigestAlgorithm().getUri());
		
		// The main data URI must be non-null. The loop keeps only the last transform's mapping; if
		// there were no transforms, or the last one maps to null, the item's transforms are
		// replaced by the single canonicalization transform and any earlier ones are dropped.
		if (data.getUri().getFragment() != null
				|| canonicalizationAlgorithm != CanonicalizationMethods.C14N_OMMIT_COMMENTS) {
			CanonicalizationMethods transformAlgorithm = null;
			
			Block2 cm = data.getTransforms();
			if (cm != null) {
				for (int i = 0; i < cm.getTransforms().size(); i++) {
					transformAlgorithm = CanonicalizationMethods.fromAlgorithm(
							((Transform) cm.getTransforms().get(i)).getAlgorithm());
				}
			}
			
			if (transformAlgorithm == null) {
				cm = new Block2();
				cm.addTransform(qualifyingPropertiesCanonicalizationMethod);
				data.setTransforms(cm);
			}
		}
		
		// The key algorithm from the certificate is compared case-insensitively with TEXTS[26] and
		// TEXTS[15]; any other algorithm falls back to the RSA method for the configured digest.
		SignatureMethod sm = new SignatureMethod();
		if (signingProperties.getKeyCertInfo().getCertDecoded().getTbsCertificate()
				.getPublicKeyInfo().getAlgorithm().equalsIgnoreCase(TEXTS[26])) {
			sm.setAlgorithm(SupportedSignatureAlgorithm.getXMLDSIGConstantDSA(signingProperties
					.getDigestAlgorithm()));
		} else if (signingProperties.getKeyCertInfo().getCertDecoded().getTbsCertificate()
				.getPublicKeyInfo().getAlgorithm().equalsIgnoreCase(TEXTS[15])) {
			sm.setAlgorithm(SupportedSignatureAlgorithm.getXMLDSIGConstantECDSA(signingProperties
					.getDigestAlgorithm()));
		} else {
			sm.setAlgorithm(SupportedSignatureAlgorithm.getXMLDSIGConstantRSA(signingProperties
					.getDigestAlgorithm()));
		}
	
		Project d = new Project();
		if (!OmitSignatureId)
			d.setId(XmlUtils.generateId());

		// Reference order in SignedInfo is main data first, then wrapper references in list order,
		// then dataSignature last when it is present.
		d.getReferences().add(data);
		if (references != null) {
			for (int i = 0; i < references.size(); i++) {
				d.getReferences().add(references.get(i));
			}
		}
		if (dataSignature != null)
			d.getReferences().add(dataSignature);

		// SignedInfo uses the same canonicalization algorithm as every reference transform.
		CanonicalizationMethod canonicalizationMethod = new CanonicalizationMethod();
		canonicalizationMethod.setAlgorithm(canonicalizationAlgorithm.toString());
		d.setCanonicalizationMethod(canonicalizationMethod);
		d.setSignatureMethod(sm);
		signedInfo.setSignedInfo(d);
		LogDispatcher.log(MessageManager.getMessage(TEXTS[11]));
		return signedInfo;
	}

	/*
	 * Creates a XmlElement with data object.
	 * Falls back to Base64 content when the canonicalized content cannot be read.
	 */
	protected XmlElement createDataReference(Resource data) throws Exception {
		// Without Base64 encoding, the canonicalized content is embedded inline with MIME type
		// TEXTS[23]; any failure there falls back to a Base64 object. With Base64 encoding
		// requested, the content goes straight into a Base64 object. Both Base64 paths use
		// encoding TEXTS[2] and MIME type TEXTS[9], and every path gets a fresh id.
		if (!signingProperties.isEncodeToBase64()) {
			try {
				XmlElement residue = new XmlElement();
				residue.setId(XmlUtils.generateId());
				residue.setMimeType(TEXTS[23]);
				residue.setContent(DataReader.readCanonicalized(data, canonicalizationAlgorithm));
				return residue;
			} catch (Exception e) {
				StringBuilder infMessage = new StringBuilder();
				LogDispatcher.log(infMessage.append(TEXTS[22]).append(e.getMessage()).toString());
				System.err.println(TEXTS[13] + e.getMessage());
				LogDispatcher.log(MessageManager.getMessage(TEXTS[33]));

				XmlElement ae = new XmlElement();
				{
					ae.setEncoding(TEXTS[2]);

					ae.setId(XmlUtils.generateId());
					ae.setMimeType(TEXTS[9]);
				}

				LogDispatcher.log(MessageManager.getMessage(TEXTS[29]));
				
				PublicProvider pp = new PublicProvider();
				InputStream is = null;
				// The fallback streams the data through openStream rather than
				// DataReader.readBase64; the finally block closes the stream and ignores errors
				// from closing.
				try {
					is = DataReader.openStream(data);
					ae.setContent(pp.binToB64Bytes(is));
				} 
				finally
				{
					try { 
						if (is != null) 
							is.close(); 
					} catch (Exception closeException) {
					}
				}
				LogDispatcher.log(MessageManager.getMessage(TEXTS[4]));
				LogDispatcher.log(MessageManager.getMessage(TEXTS[18]));

				return ae;
			}
		}

		LogDispatcher.log(MessageManager.getMessage(TEXTS[27]));

		XmlElement ae = new XmlElement();
		{
			ae.setEncoding(TEXTS[2]);

			ae.setId(XmlUtils.generateId());
			ae.setMimeType(TEXTS[9]);
		}

		LogDispatcher.log(MessageManager.getMessage(TEXTS[29]));
		ae.setContent(DataReader.readBase64(data));
		LogDispatcher.log(MessageManager.getMessage(TEXTS[4]));
		LogDispatcher.log(MessageManager.getMessage(TEXTS[30]));

		return ae;
	}

	/**
	 * Parses the bytes using resourceUri as passed by the caller, then, when removal is enabled
	 * and a signature exists, removes every TEXTS[1] element in namespace TEXTS[17] from the whole
	 * owner document, not just under refNode. Exceptions are printed and swallowed, so the result
	 * is null when parsing fails.
	 */
	protected Node parseAndStripSignatures(String resourceUri, byte[] data) {
		Node refNode = null;
		try {
			refNode = XmlUtils.parse(resourceUri,
									new ByteArrayInputStream(data));
			if (!signingProperties.isRemoveExistedSignature()) {
				return refNode;
			}
			if (!XmlUtils.containsSignature(refNode)) {
				return refNode;
			}

			Document ownerDocument = refNode.getOwnerDocument();
			NodeList signatures = ownerDocument.getElementsByTagNameNS(
									TEXTS[17],
									TEXTS[1]);
		
			SignatureRemover remover = new SignatureRemover();
			remover.removeAll(signatures);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return refNode;
	}

	/**
	 * Shared by every reference builder: the digest method URI always comes from the configured
	 * digest algorithm, and the digest argument must already be Base64 text.
	 */
	protected Item createReference(URI u, String digest) {

		Item r = new Item();
		r.setUri(u);
		if (!OmitSignatureId) {
			r.setId(XmlUtils.generateId());
		}

		DigestMethod dm = new DigestMethod();
		dm.setAlgorithm(signingProperties.getDigestAlgorithm().getUri());
		
		DigestValue dv = new DigestValue();
		dv.setValue(digest);
	
		r.setDigestMethod(dm);
		r.setDigestValue(dv);
		return r;
	}

	/**
	 * With a fragment in the resource URI, the data is read, parsed with the fragment as its
	 * locator, stripped of signatures when configured, then canonicalized and hashed; without a
	 * fragment, the resource is digested with no canonicalization. The reference URI comes from
	 * toUri, not getUri.
	 */
	protected Item createResourceReference(Resource resource) throws TransportException, ProviderException,
			CanonicalizationException {
		
		PublicProvider provider = new PublicProvider();			
			
		LogDispatcher.log(MessageManager.getMessage(TEXTS[8]));
		
		byte[] digest;
		if (resource.getUri() != null && resource.getUri().getFragment() != null) {
			byte[] data = DataReader.readData(resource.getUri());
			Node node = parseAndStripSignatures(resource.getUri().getFragment(), data);
			digest = provider.hashMessage(XmlUtils.canonicalize(canonicalizationAlgorithm, node),
					signingProperties.getDigestAlgorithm());
		} else {
			digest = DataReader.digest(resource, signingProperties.getDigestAlgorithm(), null);
		}
				
		LogDispatcher.log(MessageManager.getMessage(TEXTS[25]));
		
		return createReference(resource.toUri(), provider.binToB64(digest));
	}
	
	/**
	 * Replaces the signature's object list with just this object, so any object added earlier,
	 * including qualifying properties, is dropped; call it before signDocument. The digest is
	 * taken from the object as found by its id in the marshalled and reparsed signature.
	 */
	protected Item createObjectReference(XmlElement data,
			XadesSignature signedInfo) throws CanonicalizationException, URISyntaxException,
			ParserConfigurationException, SAXException, ProviderException,
			NoSuchAlgorithmException {

		ArrayList<XmlElement> l = new ArrayList<XmlElement>();
		l.add(data);
		signedInfo.setObjects(l);

		Document doc = XmlUtils.parseDocument(signedInfo.marshal("", this.signingProperties
				.getEncoding()));
		byte[] digest = XmlUtils.canonicalizeAndHash(canonicalizationAlgorithm, 
				XmlUtils.findElement(data.getIdReference(), doc), 
				signingProperties.getDigestAlgorithm());
		String digestValue = this.signingProperties.getPublicProvider().binToB64(digest);
			
		return createReference(new URI("" + data.getIdReference()), digestValue);
	}

	/**
	 * Like createObjectReference, but the object is hashed inside the target document, so
	 * namespace context inherited from nodeToSign takes part in canonicalization; the inserted
	 * signature is removed again before returning.
	 */
	protected Item createObjectReferenceInNode(XmlElement data,
			XadesSignature signedInfo, Node nodeToSign) throws Exception {

		ArrayList<XmlElement> l = new ArrayList<XmlElement>();
		l.add(data);
		signedInfo.setObjects(l);
		
		// the signature is inserted temporarily to hash the object in its final context
		Node signedInfoNode = XmlUtils.insertSignature(nodeToSign,
				signedInfo.marshal("", nodeToSign.getOwnerDocument().getXmlEncoding()));

		byte[] c = XmlUtils.canonicalize(canonicalizationAlgorithm, 
				XmlUtils.findElement(data.getIdReference(), signedInfoNode.getOwnerDocument()));
		
		byte[] signed = this.signingProperties.getPublicProvider().hashMessage(c,
				this.signingProperties.getDigestAlgorithm());

		String digest = this.signingProperties.getPublicProvider().binToB64(signed);

		XmlUtils.removeSignature(nodeToSign, signedInfoNode);
		
		return createReference(new URI("" + data.getIdReference()), digest);
	}

	/**
	 * Returns null without adding qualifying properties for XML-DSig signatures. Otherwise the
	 * qualifying properties are appended to the objects, the signature is marshalled (inside a
	 * sitemap wrapper for ASiC), reparsed, and the SignedProperties element found by id is
	 * canonicalized and hashed into a reference of type TEXTS[7].
	 */
	protected Item signDocument(XadesSignature signedInfo,
			URI mimeType, Item data, String signatureName)
			throws Exception {

		PublicProvider provider = new PublicProvider();

		Item reference = null;

		// Set without checking OmitSignatureId, unlike buildSignedInfo.
		signedInfo.setId(signatureName);

		if (signingProperties.getSignatureType().isXMLDSIG()) {
			return reference;
		}

		ItemElement2 qp = createXadesSignature(mimeType, data, signatureName);
		
		XmlElement qpElement = new XmlElement();
		qpElement.setQualifyingProperties(qp);
		signedInfo.getObjects().add(qpElement);

		byte[] eb;
		if (signingProperties.isAsic()) {
			SitemapWriter sitemapWriter = new SitemapWriter();
			List<XadesSignature> l = new ArrayList<XadesSignature>();
			l.add(signedInfo);
			sitemapWriter.setSignatures(l);
			eb = sitemapWriter.marshal("", signingProperties.getEncoding());
		} else {
			eb = signedInfo.marshal("", signingProperties.getEncoding());
		}

		Document doc = XmlUtils.parseDocumentBytes(eb);

		byte[] canonicalDocument = XmlUtils.canonicalize(canonicalizationAlgorithm, 
				XmlUtils.findElement(qp.getSignedProperties().getId(), doc));

		String digest = provider.binToB64(this.signingProperties.getPublicProvider().hashMessage(
				canonicalDocument, this.signingProperties.getDigestAlgorithm()));

		reference = createReference(new URI("" + qp.getSignedProperties().getId()), digest);

		reference.setType(TEXTS[7]);

		DigestMethod2 dm = new DigestMethod2();
		dm.setAlgorithm(canonicalizationAlgorithm.toString());
		// With C14N_OMMIT_COMMENTS the reference carries no Transforms element.
		if (canonicalizationAlgorithm != CanonicalizationMethods.C14N_OMMIT_COMMENTS) {
			Block2 cm = new Block2();
			cm.addTransform(dm);
			reference.setTransforms(cm);
		}

		// signingResult is optional; when present it receives the attributes derived from the
		// signed properties.
		if (signingResult == null) {
			return reference;
		}
		signingResult.setAttributes(KeyInfoFactory.createAttributes(qp.getSignedProperties(),
				signingProperties.getDigestAlgorithm(), null));
		return reference;
	}

	/**
	 * Same steps as signDocument, but the SignedProperties digest is taken with the signature
	 * temporarily inserted into node, so the digest reflects its final place; the reference gets
	 * type TEXTS[10] and the signature id is left untouched.
	 */
	protected Item signNode(Node node, XadesSignature signedInfo, URI mimeType, Item data, String signatureName) throws Exception {
		PublicProvider provider = new PublicProvider();
		Item reference = null;

		if (signingProperties.getSignatureType().isXMLDSIG()) {
			return reference;
		}

		ItemElement2 qpTag = createXadesSignature(mimeType, data, signatureName);

		XmlElement qpElement = new XmlElement();
		qpElement.setQualifyingProperties(qpTag);
		signedInfo.getObjects().add(qpElement);

		byte[] eb;
		// The owner document's XML encoding is preferred so the marshalled signature matches the
		// document it is inserted into; without an owner document the configured encoding is used.
		if (node.getOwnerDocument() != null)
			eb = signedInfo.marshal("", node.getOwnerDocument().getXmlEncoding());
		else
			eb = signedInfo.marshal("", signingProperties.getEncoding());
				
		// the signature is inserted temporarily to hash the signed properties in the target document
		Node d = XmlUtils.insertSignature(node, eb);

		String digest = provider.binToB64(provider.hashMessage(
				XmlUtils.canonicalize(canonicalizationAlgorithm, 
						XmlUtils.findElement(qpTag.getSignedProperties().getId(), 
								d.getOwnerDocument())),
				signingProperties.getDigestAlgorithm()));
		URI mimeTypeUri = new URI("" + qpTag.getSignedProperties().getId());

		// The temporary signature is removed only after the digest and URI are taken from it.
		XmlUtils.removeSignature(node, d);
		
		reference = createReference(mimeTypeUri, digest);
		reference.setType(TEXTS[10]);

		DigestMethod2 dm = new DigestMethod2();
		dm.setAlgorithm(canonicalizationAlgorithm.toString());
		if (canonicalizationAlgorithm != CanonicalizationMethods.C14N_OMMIT_COMMENTS) {
			Block2 cm = new Block2();
			cm.addTransform(dm);
			reference.setTransforms(cm);
		}

		if (signingResult == null) {
			return reference;
		}
		signingResult.setAttributes(
			KeyInfoFactory.createAttributes(qpTag.getSignedProperties(),
							signingProperties.getDigestAlgorithm(),
							null));
		return reference;
	}
}
