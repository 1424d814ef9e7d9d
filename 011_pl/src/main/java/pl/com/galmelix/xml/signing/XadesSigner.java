/*
 * Builds the parts of a XAdES signature: the signed properties (signing time, signing-certificate
 * digest, policy, claimed role, production place), the signed data object properties, digested
 * references, the SignedInfo and finally the signature value. A subclass typically digests its
 * data with createDataReference or creates a data object, calls buildSignedInfo, then
 * appendNodeSignature or appendSignatureToParent to add the qualifying properties and a reference
 * to them, and last addSignatureValue to sign the hashed SignedInfo. State is shared through the
 * inherited signingProperties, signingResult and passwordHolder, plus c14nAlgorithm and
 * omitSignatureId here. Most methods also read KeyInfoBuilder.getNodes(), and a non-null result
 * forces or skips many optional branches. Literal texts come from the TEXTS table filled at class
 * initialization.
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

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import pl.com.galmelix.certificate.TimeStampService;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.common.utils.LocalizedNames;
import pl.com.galmelix.crypto.common.utils.Log;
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
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.transport.TransportSource;
import pl.com.galmelix.xml.NodeRemover;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.link.SitemapWriter;
import pl.com.galmelix.xml.element5.Block;
import pl.com.galmelix.xml.element5.CellList;
import pl.com.galmelix.xml.element5.CertificateDigest;
import pl.com.galmelix.xml.element5.CompositeItem;
import pl.com.galmelix.xml.element5.ComplexElement;
import pl.com.galmelix.xml.element5.Content;
import pl.com.galmelix.xml.element5.Document2;
import pl.com.galmelix.xml.element5.ExplicitPolicy;
import pl.com.galmelix.xml.element5.GroupElement2;
import pl.com.galmelix.xml.element5.Group;
import pl.com.galmelix.xml.element5.Header2;
import pl.com.galmelix.xml.element5.ImpliedPolicy;
import pl.com.galmelix.xml.element5.LinkElement;
import pl.com.galmelix.xml.element5.MimeType;
import pl.com.galmelix.xml.element5.ObjectEncoding;
import pl.com.galmelix.xml.element5.PolicyIdentifier;
import pl.com.galmelix.xml.element5.RequestElement;
import pl.com.galmelix.xml.element5.Report;
import pl.com.galmelix.xml.element5.Resource;
import pl.com.galmelix.xml.element5.RootElement;
import pl.com.galmelix.xml.element5.Section;
import pl.com.galmelix.xml.element5.SignedSignatureProperties;
import pl.com.galmelix.xml.element5.SigningCertificate;
import pl.com.galmelix.xml.element5.SigningTime;
import pl.com.galmelix.xml.element5.Trailer;
import pl.com.galmelix.xml.signing2.ArrayUtils;
import pl.com.galmelix.xml.signing2.CanonicalizationMethod;
import pl.com.galmelix.xml.signing2.DigestSigner;
import pl.com.galmelix.xml.signing2.Extension;
import pl.com.galmelix.xml.signing2.Hyperlink;
import pl.com.galmelix.xml.signing2.Project;
import pl.com.galmelix.xml.signing2.Section2;
import pl.com.galmelix.xml.signing2.SignatureValue;
import pl.com.galmelix.xml.signing2.SignedElement;
import pl.com.galmelix.xml.signing2.Transform;
import pl.com.galmelix.xml.signing2.XadesSignature;
import pl.com.galmelix.xml.signing2.XmlElement;
import org.apache.xml.security.c14n.CanonicalizationException;

public abstract class XadesSigner extends SigningAdapter2 {
	protected SignatureContext signatureContext = null;
	public void setSignatureContext(SignatureContext signatureContext) {
		this.signatureContext = signatureContext;
	}
	/**
	 * When true, the generated Id attributes are left off the SignatureValue, the SignedInfo
	 * identifier, the SignedInfo content and (unless KeyInfoBuilder nodes are present) each
	 * reference built by createReference.
	 */
	protected boolean omitSignatureId = false;
    public void setOmitSignatureId(boolean omitSignatureId) {
		this.omitSignatureId = omitSignatureId;
	}
	/**
	 * Package-visible so code in this package can reach it; it is set only through the adapter's
	 * overridden setter.
	 */
	CertificateInfoWrapperFactory certificateInfoFactory = null;
    @Override
	public void setCertificateInfoWrapperFactory(CertificateInfoWrapperFactory certificateInfoFactory) {
		this.certificateInfoFactory = certificateInfoFactory;
	}
	/**
	 * Read once per instance from the global settings; this same value names the transforms and
	 * the CanonicalizationMethod and drives every canonicalization before hashing, so the declared
	 * and the applied methods agree.
	 */
	protected CanonicalizationMethods c14nAlgorithm = Settings.getInstance().getAlgorithms().getC14nMode();
	/**
	 * Holds 34 string constants indexed throughout the class (message keys, MIME types, encodings,
	 * qualifiers, element names); the values exist only after the static initializer has run.
	 */
	private static final String[] TEXTS;

	// string table decoded at class initialization
	static {
		// The source is cut into chunks, each chunk preceded by a char giving its length, and
		// every decoded chunk is interned and stored in the next free slot of this 34-entry array.
		String[] decoded = new String[34];
		int count = 0;
		String source = "";
		int sourceLength = "".length();
		// The first chunk's length is given here rather than read from the source; every later
		// length is the char just before its chunk.
		char chunkLength = '\b';
		int offset = -1;
		nextChunk: while (true) {
			int key = 8;
			// Starting at -1 and incrementing first makes the first chunk begin at index 0; later
			// increments step past the length char.
			offset++;
			String chunk = source.substring(offset, offset + chunkLength);
			int stage = -1;
			while (true) {
				int currentStage = stage;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				int currentKey = key;
				boolean checkEnd;
				// A chunk of one char starts by decoding without the end check; longer chunks
				// check the end before each char.
				if (charCount <= 1) {
					checkEnd = false;
				} else {
					checkEnd = true;
				}
				while (true) {
					if (checkEnd) {
						if (charCount <= index) {
							String text = new String(chars).intern();
							// Stage -1 is the first source and stage 0 the second; only stage 0
							// publishes the array to TEXTS when its source runs out.
							switch (currentStage) {
								case 0:
									decoded[count++] = text;
									if ((offset += chunkLength) < sourceLength) {
										chunkLength = source.charAt(offset);
										break;
									}
									TEXTS = decoded;
									break nextChunk;
								default:
									decoded[count++] = text;
									if ((offset += chunkLength) < sourceLength) {
										chunkLength = source.charAt(offset);
										continue nextChunk;
									}
									// After the first source is used up, decoding restarts on a
									// second source with its own first-chunk length and key 3.
									source = "";
									sourceLength = "".length();
									chunkLength = '\u001c';
									offset = -1;
									break;
							}
							key = 3;
							offset++;
							chunk = source.substring(offset, offset + chunkLength);
							stage = 0;
							break;
						}
						checkEnd = false;
						continue;
					}
					int position = index;
					while (true) {
						int mask;
						// The mask is picked by the char's index modulo 7, so it repeats every
						// seven characters within a chunk.
						switch (index % 7) {
							case 0:
								mask = 15;
								break;
							case 1:
								mask = 102;
								break;
							case 2:
								mask = 31;
								break;
							case 3:
								mask = 118;
								break;
							case 4:
								mask = 96;
								break;
							case 5:
								mask = 61;
								break;
							default:
								mask = 106;
								break;
						}
						// Each char is XORed with the chunk key combined with the positional mask;
						// with a non-zero key exactly one char is processed before the end check
						// runs again.
						chars[position] = (char) (chars[position] ^ (currentKey ^ mask));
						index++;
						if (currentKey != 0) {
							checkEnd = true;
							break;
						}
						position = currentKey;
					}
				}
			}
		}
	}
    
    /**
	 * Spolecna funkcja dolacza do podpisu podpis. Podpis jest juz zahaszowany dla
	 * sygnowanej tresci. Taki haszowany podpis jest podpisywany. Wartosc podpisu
	 * wpisywana jest w podpisowanym podpisie w nowy element podpis.
	 * @return sygnowany obiekt dla podpisu - x509 i id razem z uzupelniona wartoscia podpisu
	 * sygnowanego obiektu.
	 */
	XadesSignature addSignatureValue(XadesSignature signature, byte[] signatureHashedValue, SupportedDigestAlgorithm signDigestAlgorithm) throws PasswordException, Exception {
		// Steps 1 and 8 are progress markers; step 1 brackets the private-key operation below.
		beginStep(1);
    	XmlNodeBase[] srcNodes = KeyInfoBuilder.getNodes();
		Log.log(MessageManager.getMessage(TEXTS[11]));
		// Signs the already hashed SignedInfo bytes with the private provider, passing the digest
		// algorithm, the key/certificate info and the password holder, so a wrong password
		// surfaces here as PasswordException.
		byte[] binSignatureValue = signingProperties.getKeyCertInfo().getPrivateProvider().signData(signatureHashedValue, signingProperties
                                                                                      .getDigestAlgorithm(), signingProperties.getKeyCertInfo(),
		                                                                              passwordHolder );
		String algorithm = signingProperties.getKeyCertInfo().getKeyAlgorithm();
		if (srcNodes == null)
		{
			// Only when the key algorithm name contains TEXTS[24] (case-insensitive) is the raw
			// signature passed through convertSignatureValue before encoding; other key types keep
			// the provider's output as is.
			if ((algorithm != null) && (signingProperties.getKeyCertInfo().getKeyAlgorithm().toUpperCase().contains(TEXTS[24])))
			{
					binSignatureValue = KeyInfoBuilder.convertSignatureValue(binSignatureValue);
			}
			// The key algorithm name is replaced by a localized message before logging.
			algorithm = MessageManager.getMessage(TEXTS[8]);
		}
		Log.log(algorithm);
		endStep(1);
		SignatureValue signatureValueElem = new SignatureValue();
		signatureValueElem.setValue(signingProperties.getPublicProvider().binToB64(binSignatureValue));
		// With KeyInfoBuilder nodes present the computed value is not attached and the signature
		// is returned as it came in.
		if (srcNodes != null)
			return signature;

		if (!omitSignatureId)
		{
				String sigId = XmlUtils.generateId();
				signatureValueElem.setId(sigId);
		}
		
		signature.setSignatureValue(signatureValueElem);
		// KeyInfo is built from the public provider and the same key/certificate info that signed,
		// so it always describes the signing certificate.
		signature.setKeyInfo(KeyInfoBuilder.buildKeyInfo(signingProperties.getPublicProvider(), signingProperties.getKeyCertInfo()));
		return signature;
    }
	
	
	public SignedSignatureProperties buildSignedProperties() throws Exception  {		
		XmlNodeBase[] srcNodes = KeyInfoBuilder.getNodes();
		// The time is taken once so that SigningTime and the time stored in signingResult are the
		// same instant.
		Date signatureDate = new GregorianCalendar().getTime();
		//sygnowane wlasciwosci
        SigningTime sig = new SigningTime();
        // The local Date is written as a UTC string, so the element does not depend on the
        // machine's time zone.
        sig.setValue(DateUtils.formatUtc(signatureDate));

		if ((srcNodes == null) && (signingResult != null))
			signingResult.setTime(signatureDate);
		
		//certificate
		CertificateDigest certData = KeyInfoBuilder.buildCertificateDigest(signingProperties.getKeyCertInfo(), signingProperties.getPublicProvider(), signingProperties.getDigestAlgorithm());
		List<CertificateDigest> certDatas = new ArrayList<CertificateDigest>();
		certDatas.add(certData);
		SigningCertificate certs = new SigningCertificate();
		certs.setCertificates(certDatas);
		SignedSignatureProperties signedSigProperties = new SignedSignatureProperties();
		signedSigProperties.setSigningTime(sig); //signature time
		signedSigProperties.setSigningCertificate(certs); //signature certificate

		if ((srcNodes == null) && (signingProperties.getSignaturePolicyProperties() != null))
		{
			SignaturePolicyProperties policy = signingProperties.getSignaturePolicyProperties();
            PolicyIdentifier policies = new PolicyIdentifier();
            // An implied policy is written as an empty ImpliedPolicy element; no identifier or
            // hash is emitted.
            if (policy.isImplied())
	        {   //signature policy implied
	            ImpliedPolicy impliedPolicy = new ImpliedPolicy();
	            impliedPolicy.setValue("");
	            policies.setImpliedPolicy(impliedPolicy);
	        }
	        else
	        {   //signature policy explicit
                ExplicitPolicy explicitPolicy = new ExplicitPolicy();
	            // <IDENTYFIKATOR>
                Header2 header = new Header2();
	            try
	            {
	                // The OID object is built only as a test and then discarded: if the trimmed
	                // identifier is accepted as an OID the qualifier is TEXTS[2], if the
	                // constructor throws NumberFormatException it is TEXTS[16]; other exceptions
	                // propagate.
	                new org.mozilla.jss.asn1.OBJECT_IDENTIFIER(policy.getIdentifier().trim());
	                header.setQualifier(TEXTS[2]);
	            }
	            catch (NumberFormatException ex2)
	            {
	                header.setQualifier(TEXTS[16]);
	            }
	            // <URN>
	            header.setValue(policy.getIdentifier().trim());
	            GroupElement2 polIdentifierParent = new GroupElement2();
	            polIdentifierParent.setHeader(header);
	            // The description element is added only for a non-empty description; an empty
	            // string leaves the group without content.
	            if (policy.getDescription().length() > 0)
	            {   //<DEFINICJA-POLITYKI>
	                Content description = new Content();
	                description.setText(policy.getDescription());
	                polIdentifierParent.setContent(description); 
	            }
	            explicitPolicy.setPolicyGroup(polIdentifierParent);
	            RequestElement policyRef = new RequestElement();
	            //<REFERENCJA>
	            // <ID-REFERENCJI>
	            String policyHashMethodUri = policy.getHashAlgorithm().getUri();
	            // <SKROT>
	            String policyHash = policy.getHash();
	            ArrayUtils policyHashMethod = new ArrayUtils();
	            policyHashMethod.setAlgorithm(policyHashMethodUri);
	            SignedElement hash = new SignedElement();
	            hash.setValue(policyHash);
	            policyRef.setDigestMethod(policyHashMethod);
	            policyRef.setDigestValue(hash);
	            explicitPolicy.setPolicyHash(policyRef);
					
	            policies.setExplicitPolicy(explicitPolicy);
	        }
	        signedSigProperties.setPolicyIdentifier(policies);
		}
		
		// The claimed role is wrapped as a one-element list of values.
		if ((srcNodes == null) && (signingProperties.getClaimedRole() != null))
		{   //signature roles claimed
			CellList claimedRolesList = new CellList();
            List<String> claimedVal = new ArrayList<String>();
            claimedVal.add(signingProperties.getClaimedRole());
            claimedRolesList.setValues(claimedVal);
		    //<ROLA-DEKLAROWANA>
            ComplexElement claims = new ComplexElement();
			claims.setRoles(claimedRolesList);
			signedSigProperties.setAxis(claims);
		}
		// Unlike policy and role, the production place is copied whether or not KeyInfoBuilder
		// nodes are present.
		if (signingProperties.getSignatureProductionPlace() != null)
		{	//signature production place
		    signedSigProperties.setProductionPlace(signingProperties.getSignatureProductionPlace());
		}
		return signedSigProperties;
    }
	
	void addCommitments(Group toSignDataObjects)
	{	//commitments
		// Leaves commitments set only when a commitment type is configured and no KeyInfoBuilder
		// nodes exist; in every other path the commitment list ends up null.
		XmlNodeBase[] srcNodes = KeyInfoBuilder.getNodes();
		ArrayList<Section> signersCommitments = new ArrayList<Section>();
		if (signingProperties.getCommitmentType() != CommitmentType.NOT_SET)
		{
				Header2 sigCommit = new Header2();
				// One commitment section is built from the type's URI with an empty trailer, and
				// it replaces any list already on the group.
				sigCommit.setValue(signingProperties.getCommitmentType().getURI());
				CompositeItem commitmentTypeIndication = new CompositeItem();
				commitmentTypeIndication.setHeader(sigCommit);
                Section signerCommitment = new Section();
                signerCommitment.setCommitmentType(commitmentTypeIndication); 
		        signerCommitment.setTrailer(new Trailer());
				signersCommitments.add(signerCommitment);
				toSignDataObjects.setCommitments(signersCommitments);
				if (srcNodes == null)
					return;
		}
		// Reached when the type is NOT_SET or when nodes are present; in the second case the
		// commitment just added is removed again.
		if ((srcNodes != null) || (toSignDataObjects.getCommitments().size() > 0))
				toSignDataObjects.setCommitments((ArrayList<Section>) null);//<COMMITMENT-TYPE>
	}
	
	void addDataObject(Group toSignDataObjects, Hyperlink dataReference, URI fileReference)
            throws URISyntaxException {
		XmlNodeBase[] srcNodes = KeyInfoBuilder.getNodes();
		// The object reference is the reference's Id turned into a relative URI; concatenating
		// with "" turns a null Id into the text "null".
		URI reference = new URI(("" + dataReference.getId()));
		Content dataDescription = new Content();
		// The description is the localized name of the file when a file URI is given, otherwise
		// the fixed text TEXTS[9].
		if ((srcNodes == null) && (fileReference != null))
				dataDescription.setText(LocalizedNames.getLocalizedName(fileReference));
		else dataDescription.setText(TEXTS[9]);
		MimeType dataMime = new MimeType();
		ObjectEncoding dataEncoding = null;
		// Three MIME cases: attached data in a non-enveloped signature gets TEXTS[7] with encoding
		// TEXTS[10]; an enveloped signature gets TEXTS[0]; anything else gets TEXTS[23] and no
		// encoding element.
		if ((srcNodes == null) && signingProperties.isDataAttach()
				&& !signingProperties.getSignatureType().isEnveloped())
		{
			dataMime.setValue(TEXTS[7]);
			dataEncoding = new ObjectEncoding();
			dataEncoding.setValue(TEXTS[10]);
		}
		else if ((srcNodes == null) && signingProperties.getSignatureType().isEnveloped())
		{
				dataMime.setValue(TEXTS[0]);
		}
		else
		{	//wszystko enveloping
				dataMime.setValue(TEXTS[23]);
		}
		Resource signedDataObject = new Resource();
		signedDataObject.setObjectReference(reference);
		signedDataObject.setDescription(dataDescription);
		// The encoding may be null here, meaning no encoding is set on the data object format.
		signedDataObject.setEncoding(dataEncoding);
		signedDataObject.setMimeType(dataMime);
		toSignDataObjects.addResource(signedDataObject);
	}
	
	protected RootElement buildSignature(URI fileReference, Hyperlink dataReference, String signatureId) throws Exception {
		Log.log(MessageManager.getMessage(TEXTS[32]));
		new PublicProvider();
		//data objects
        Group toSignDataObjects = new Group();
		// Order matters: the data object format, commitments and content timestamp fill the same
		// Group before it is attached to the Report below.
		addDataObject(toSignDataObjects, dataReference, fileReference);
		addCommitments(toSignDataObjects);
		addContentTimestamp(dataReference, toSignDataObjects);		
		
		SignedSignatureProperties signedSigProperties = buildSignedProperties();		
		
	    Report xadesObject = new Report();
		// The Report's generated Id is what appendNodeSignature and appendSignatureToParent later
		// look up to find and digest these properties.
		xadesObject.setId(XmlUtils.generateId());
		xadesObject.setGroup(toSignDataObjects);
		xadesObject.setSignatureProperties(signedSigProperties);
				
		RootElement elSignature = new RootElement();
		elSignature.setReport(xadesObject);
		elSignature.setId(XmlUtils.generateId());
		// The target is the signature identifier as text; a null identifier becomes the text
		// "null".
		elSignature.setTarget(""+signatureId);
		Log.log(MessageManager.getMessage(TEXTS[27]));
		return elSignature;
	}
	
	private void addContentTimestamp(Hyperlink dataReference, Group toSignDataObjects)
                                                                                   throws Exception {
		XmlNodeBase[] srcNodes = KeyInfoBuilder.getNodes();
		// Runs when a content timestamp is configured or KeyInfoBuilder nodes are present;
		// otherwise the group gets no timestamps.
		if ((srcNodes != null) || (signingProperties.getContentTimeStamp() != null))
		{
			beginStep(8);
			URI reference = new URI(("" + dataReference.getId()));
			PublicProvider prov = new PublicProvider();
			// The timestamp covers the decoded digest bytes of the data reference rather than the
			// data itself, so the data reference's DigestValue must already be set.
			byte[] timestampBin = TimeStampService.getTimeStamp(prov.b64ToBin(dataReference.getDigestValue().getValue()),
			                                            signingProperties.getContentTimeStamp());
			LinkElement tsdoDataRef = new LinkElement();
			tsdoDataRef.setUri(reference);
			Block stamp = new Block();
			stamp.setId(XmlUtils.generateId());
			stamp.setValue(signingProperties.getPublicProvider().binToB64(timestampBin));
			Document2 tsdo = new Document2();
			List<LinkElement> datas = new ArrayList<LinkElement>();
			datas.add(tsdoDataRef);
			tsdo.setLinks(datas);
			tsdo.setBlock(stamp);
		    List<Document2> stamps = new ArrayList<Document2>();
			stamps.add(tsdo);
			// The list holds only this timestamp and replaces any timestamps already on the group.
			toSignDataObjects.setTimeStamps(stamps);
			endStep(8);
		}
	}
	
	protected XadesSignature buildSignedInfo(Hyperlink certReference, Hyperlink commitmentReference, String signatureId) throws Exception{
		PublicProvider prov = new PublicProvider();
		XmlNodeBase[] srcNodes = KeyInfoBuilder.getNodes();
		//podpisywane informacje 
		Log.log(MessageManager.getMessage(TEXTS[5]));
		XadesSignature signedInfo = new XadesSignature();
		if (!omitSignatureId)
			signedInfo.setIdentifier(signatureId);
        //references
		DigestSigner transform = new DigestSigner();
		transform.setAlgorithm(c14nAlgorithm.toString());
		ArrayList<Hyperlink> referenceElems = null;
		SupportedDigestAlgorithm digestAlgorithm = signingProperties.getDigestAlgorithm();
		List<ReferenceWrapper> referenceValues = signingProperties.getReferenceWrappers();
		// Each extra reference wrapper is digested either from a location (read through a
		// TransportSource) or from an in-memory value identified by its data key.
		if (((srcNodes != null) || (referenceValues != null)) && ((referenceValues.size()>0)))
		{
			referenceElems = new ArrayList<Hyperlink>();
			for (int i=0; i<referenceValues.size(); i++)
			{
				URI reference = null;
				String referenceValue = null;
				URI keyData = referenceValues.get(i).getDataLocation();
				if ((srcNodes != null) || (keyData != null))
				{
					TransportSource dataProvider = new TransportSource(keyData);
					byte[] digest = DataReader.digest(dataProvider, digestAlgorithm, c14nAlgorithm);
					referenceValue = prov.binToB64(digest);
					// The reference URI keeps only the path; for example a location whose path is
					// /a/b.xml gives the URI /a/b.xml with scheme, host and fragment dropped.
					reference = new URI(null, null, dataProvider.getPath(), null);
				}
				else
				{
				    TransportSource dataProvider = new TransportSource(referenceValues.get(i).getDataValue());
				    byte[] digest = DataReader.digest(dataProvider, digestAlgorithm,
                                                                          c14nAlgorithm );
					referenceValue = prov.binToB64(digest);
				    reference = new URI(referenceValues.get(i).getDataKey());
				}
                Hyperlink signReference = createReference(reference, referenceValue);
				// A transform is added only for a location with a fragment while the mode is not
				// C14N_OMMIT_COMMENTS, or when KeyInfoBuilder nodes are present.
				if ((srcNodes != null) || (((keyData != null) && (keyData.getFragment() != null))
				                         	&& (c14nAlgorithm != CanonicalizationMethods.C14N_OMMIT_COMMENTS)))
                {
					Section2 signatureTransform = new Section2();
					signatureTransform.addTransform(transform);
					signReference.setTransforms(signatureTransform);
                }
				referenceElems.add(signReference);
			}
		}
		// For a countersignature the certificate reference gets the Type TEXTS[26].
		if (signingProperties.isCounterSignature())
			certReference.setTitle(TEXTS[26]);
		ArrayUtils digestMethod = new ArrayUtils();
		//digest method
		digestMethod.setAlgorithm(signingProperties.getDigestAlgorithm().getUri());
		// For a certificate reference with a fragment, existing transforms are scanned;
		// transformMode ends as the last one's mapping, or the first one's when nodes are present.
		if ((certReference.getUri().getFragment() != null)
                && (c14nAlgorithm != CanonicalizationMethods.C14N_OMMIT_COMMENTS))
		{
				CanonicalizationMethods transformMode = null;
				Section2 transformsNode = certReference.getTransforms();
				if (transformsNode != null)
				{
					for (int i = 0; i < transformsNode.getTransforms().size(); i++)
					{
						transformMode = CanonicalizationMethods.fromAlgorithm(
								((Transform) transformsNode.getTransforms().get(i)).getPassphrase());
						if (srcNodes != null)
							break;
					}
				}
				// If no existing transform mapped to a known canonicalization method, the shared
				// canonicalization transform replaces the certificate reference's transforms.
				if ((srcNodes == null) && (transformMode == null))
				{
					Section2 xmlFragTransform = new Section2();
					xmlFragTransform.addTransform(transform);
					certReference.setTransforms(xmlFragTransform);
				}
		}
		Extension signatureMethod = new Extension();
		//signature method
		if (signingProperties.getKeyCertInfo().getCertDecoded().e().h().getAlgorithm().equalsIgnoreCase(TEXTS[3]))
		{
				signatureMethod.setAlgorithm(SupportedSignatureAlgorithm.getXMLDSIGConstantDSA(signingProperties.getDigestAlgorithm()));
		}
		else if ((srcNodes != null) || (signingProperties.getKeyCertInfo().getCertDecoded().e().h().getAlgorithm().equalsIgnoreCase(TEXTS[12])))
		{
				signatureMethod.setAlgorithm(SupportedSignatureAlgorithm.getXMLDSIGConstantECDSA(signingProperties.getDigestAlgorithm()));
		}
		else
			signatureMethod.setAlgorithm(SupportedSignatureAlgorithm.getXMLDSIGConstantRSA(signingProperties.getDigestAlgorithm()));
        Project signatureContent 	= new Project();
        if ((srcNodes == null) && (!omitSignatureId))
	        signatureContent.setId(XmlUtils.generateId());

        // The add sits inside the condition, so the certificate reference is always first, then
        // the extra references in wrapper order, then the commitment reference if given.
        if ((srcNodes != null) || (signatureContent.getReferences().add(certReference)))
	        if ((srcNodes != null) || (referenceElems != null))
            for (int i = 0; i < referenceElems.size(); i++)
	            signatureContent.getReferences().add(referenceElems.get(i));
	    if ((srcNodes != null) || (commitmentReference != null)){
         signatureContent.getReferences().add(commitmentReference);
        }
	    CanonicalizationMethod signMetCanonicalizationMet = new CanonicalizationMethod();
		// SignedInfo is declared canonicalized with the same method used for the reference
		// transforms.
		signMetCanonicalizationMet.setAlgorithm(c14nAlgorithm.toString());
        signatureContent.setCanonicalizationMethod(signMetCanonicalizationMet);
        signatureContent.setSignatureMethod(signatureMethod);					
         
		signedInfo.setSignedInfo(signatureContent);
		Log.log(MessageManager.getMessage(TEXTS[15]));
		return signedInfo;			
	}
	
	protected XmlElement createDataObject(TransportSource content) throws Exception {
		
		XmlNodeBase[] srcNodes = KeyInfoBuilder.getNodes();
		XmlElement dataObject;
		// Base64 mode (configured, or forced by KeyInfoBuilder nodes) reads the content as Base64
		// and labels the object with MIME type TEXTS[18] and encoding TEXTS[28].
		if ((srcNodes != null) || (signingProperties.isEncodeToBase64()))
        {
				if (srcNodes == null)
					Log.log(MessageManager.getMessage(TEXTS[29]));
				dataObject = new XmlElement();
				dataObject.setMimeType(TEXTS[18]);
				dataObject.setId(XmlUtils.generateId());
				dataObject.setEncoding(TEXTS[28]);
			
				Log.log(MessageManager.getMessage(TEXTS[20]));
				byte[] binContent = DataReader.readAsBase64(content);
				dataObject.setData(binContent);
				Log.log(MessageManager.getMessage(TEXTS[1]));
				Log.log(MessageManager.getMessage(TEXTS[4]));
        } else
		try
		{
			dataObject = new XmlElement();
			//data object
			dataObject.setId(XmlUtils.generateId());
			dataObject.setEncoding(TEXTS[21]);
			
			// Otherwise the content is embedded as canonical XML; if reading or canonicalizing
			// throws, the catch falls back to the Base64 form with the same labels.
			byte[] binContent = DataReader.readCanonical(content, c14nAlgorithm);
			dataObject.setData(binContent);
		}
		catch (Exception ex)
		{
			Log.log(TEXTS[14] + ex.getMessage());
			System.err.println(TEXTS[19] + ex.getMessage());
			Log.log(MessageManager.getMessage(TEXTS[22]));
				
			// The fallback rebuilds the object from scratch, so nothing from the failed canonical
			// attempt is kept and a new Id is generated.
			dataObject = new XmlElement();
			dataObject.setMimeType(TEXTS[18]);
			dataObject.setId(XmlUtils.generateId());
			dataObject.setEncoding(TEXTS[28]);
				
			Log.log(MessageManager.getMessage(TEXTS[33]));
				
			InputStream in = null;
			try
			{
				in = DataReader.openStream(content);
				dataObject.setData(new PublicProvider().binToB64Bytes(in));
			}
			finally
			{
				try
				{
						// The stream is closed in finally even when encoding fails; a failure
						// while closing is ignored so it cannot hide the original exception.
						if ((srcNodes != null) || (in!=null))
						{
							
							in.close();
				
						}
				}
		catch (Exception ex1){}
			}
			Log.log(MessageManager.getMessage(TEXTS[30]));
			Log.log(MessageManager.getMessage(TEXTS[31]));
		}
		return dataObject;
	}
	
	/**
	 * Sprawdza co zawiera plik, jesli jest tam jakis juz xml to go parsuje i strupuje
	 * na potrzeby tego, aby policzyc mu skrot
	 */
	protected Node parseAndStripSignatures(String ownerDocument, byte[] fileData)
	{
		XmlNodeBase[] srcNodes = KeyInfoBuilder.getNodes();
		Node fileDataXml = null;
		try
		{
			// The fragment name from the data URI is passed with the bytes; if parsing throws, the
			// stack trace is printed and null is returned.
			fileDataXml = XmlUtils.parse(ownerDocument, 
					new ByteArrayInputStream(fileData));
				
			// Existing signatures are removed only when removal is configured and the document
			// contains one, or when KeyInfoBuilder nodes are present.
			if (((srcNodes != null) || (((srcNodes != null) || (signingProperties.isRemoveExistedSignature())) && ((XmlUtils.containsSignature(fileDataXml))))))
			{
				Document doc = fileDataXml.getOwnerDocument();
				// Every element with namespace TEXTS[17] and local name TEXTS[25] is removed from
				// the whole owner document, not only below the parsed node.
				NodeList xadesNl = doc.getElementsByTagNameNS(TEXTS[17], TEXTS[25]);
				new NodeRemover().removeAll(xadesNl);
			}
		}catch(Exception ex)
		{
				ex.printStackTrace();
		}			
		return fileDataXml;
	}
	
	protected Hyperlink createReference(URI reference, String referenceValue)
	{
		XmlNodeBase[] srcNodes = KeyInfoBuilder.getNodes();
        Hyperlink result 		= new Hyperlink();
		// With KeyInfoBuilder nodes present the reference gets no URI at all.
		if (srcNodes == null)
			result.setUri(reference); 
        if ((srcNodes != null) || (!omitSignatureId))
	        result.setId(XmlUtils.generateId());
		ArrayUtils digestAlg 	= new ArrayUtils();
		// The digest method always names the configured digest algorithm; the value must already
		// be Base64 text computed with that algorithm.
		digestAlg.setAlgorithm(signingProperties.getDigestAlgorithm().getUri());
        SignedElement digestValue 	= new SignedElement();
		digestValue.setValue(referenceValue);
		result.setDigestMethod(digestAlg);
		result.setDigestValue(digestValue);
		return result;
	}
	
	protected Hyperlink createDataReference(TransportSource dataProvider)
    throws TransportException, ProviderException, CanonicalizationException {		
		byte[]digest = null; 
		XmlNodeBase[] srcNodes = KeyInfoBuilder.getNodes();
		PublicProvider prov = new PublicProvider();
		Log.log(MessageManager.getMessage(TEXTS[33]));
		// A URI with a fragment is read whole, stripped of existing signatures, canonicalized and
		// then hashed; any other source is digested as raw bytes, the null argument meaning no
		// canonicalization.
		if ((srcNodes == null) && (dataProvider.getUri() != null) && (dataProvider.getUri().getFragment() != null))
		{
				byte[] srcXml = DataReader.readData(dataProvider.getUri());
				Node xmlRoot = parseAndStripSignatures(
						dataProvider.getUri().getFragment(), srcXml);
				byte[] plainSrcXml = XmlUtils.canonicalize(c14nAlgorithm, xmlRoot);
				digest = prov.hashMessage(plainSrcXml, 
						signingProperties.getDigestAlgorithm());
		}
		else digest = DataReader.digest(dataProvider, signingProperties.getDigestAlgorithm(), null);
		Log.log(MessageManager.getMessage(TEXTS[30]));
		String value = prov.binToB64(digest);
		// The reference URI is the source's own URI, fragment included.
		Hyperlink result = createReference(dataProvider.toUri(), value);
		return result;
	}
	
	protected Hyperlink appendSignature(XmlElement dataObjectRef, XadesSignature toSign) 
    throws CanonicalizationException, URISyntaxException, ParserConfigurationException, SAXException, ProviderException, NoSuchAlgorithmException {
		List<XmlElement> refElem = new ArrayList<XmlElement>();
		refElem.add(dataObjectRef);
		// The object becomes the only reference of toSign, replacing any earlier list.
		toSign.setReferences(refElem);
		byte[] signedFragment = toSign.sign("", signingProperties.getEncoding());
		// The signed fragment is serialized and parsed again so the object can be found by Id and
		// canonicalized in a real DOM before hashing.
		Document doc = XmlUtils.parseDocumentBytes(signedFragment);
		Node fragNode = XmlUtils.findById(dataObjectRef.getId(), doc);
		byte[] canonicalizedFragment = XmlUtils.canonicalizeAndDigest(c14nAlgorithm, fragNode, signingProperties.getDigestAlgorithm());
		String digestValue = signingProperties.getPublicProvider().binToB64(canonicalizedFragment);
		// The reference points to the object's Id as a relative URI.
		URI uri = new URI(""+dataObjectRef.getId());
		Hyperlink res = createReference(uri, digestValue);
		return res;
	}
	
	protected Hyperlink createXmlReference(XmlElement signatureTsdParent, XadesSignature toSign, Node signedNode)
	throws Exception
	{
		List<XmlElement> refElem = new ArrayList<XmlElement>();
		refElem.add(signatureTsdParent);
		toSign.setReferences(refElem);
		// The fragment is serialized with the target document's XML encoding and inserted into
		// that document so it is canonicalized in its final place.
		byte[] signedFragment = toSign.sign("", signedNode.getOwnerDocument().getXmlEncoding());
		Node signedFragmentXml = XmlUtils.insertFragment(signedNode, signedFragment);
		byte[] canonicalizedFragment = XmlUtils.canonicalize(c14nAlgorithm,
                                                                                    XmlUtils.findById(signatureTsdParent.getId(),
                                                                                               signedFragmentXml.getOwnerDocument()));
		byte[]digest = signingProperties.getPublicProvider().hashMessage(canonicalizedFragment, signingProperties.getDigestAlgorithm());
		String digestValue = signingProperties.getPublicProvider().binToB64(digest);
		// The inserted fragment is removed after hashing, leaving the caller's document without
		// it.
		XmlUtils.removeFragment(signedNode, signedFragmentXml);
		URI uri = new URI(""+signatureTsdParent.getId());
		Hyperlink res = createReference(uri, digestValue);
		return res;
	}
	
	protected Hyperlink appendNodeSignature(XadesSignature toSign
			, URI fileReference, Hyperlink dataReference, String hashedSigValue) throws Exception
	{
		XmlNodeBase[] srcNodes = KeyInfoBuilder.getNodes();
		PublicProvider prov = new PublicProvider();
		Hyperlink result = null;
		// The signature identifier is set from the hashedSigValue argument, which buildSignature
		// also uses as the properties' target.
		toSign.setIdentifier(hashedSigValue);
		// Plain XMLDSIG signatures get no qualifying properties and the method returns null.
		if (((srcNodes != null) || (!signingProperties.getSignatureType().isXMLDSIG())))
		{
				RootElement signatureTsd = buildSignature(fileReference, dataReference, hashedSigValue);
				XmlElement signatureTsdParent = new XmlElement();
				signatureTsdParent.setRootElement(signatureTsd);
				
				// The properties object is appended to toSign's existing references rather than
				// replacing them.
				toSign.getReferences().add(signatureTsdParent);
					byte[] signedFragment;
					// For ASiC the signature is serialized inside a one-entry SitemapWriter
					// document; otherwise toSign is serialized alone.
					if (signingProperties.isAsic())
					{
						SitemapWriter sitemap = new SitemapWriter();
						List<XadesSignature> signatures = new ArrayList<XadesSignature>();
						signatures.add(toSign);
						sitemap.setEntries(signatures);
						signedFragment = sitemap.toXmlBytes("", signingProperties.getEncoding());
					}
					else signedFragment = toSign.sign("", signingProperties.getEncoding());
					Document doc = XmlUtils.parseDocumentBytes(signedFragment);
				// Only the Report element, found by its generated Id, is canonicalized and hashed,
				// so the reference covers the signed properties and not the whole signature.
				byte[] canonicalizedFragment = XmlUtils.canonicalize(c14nAlgorithm,
                                                                                            XmlUtils.findById(signatureTsd.getReport().getId(),
                                                                                                       doc));
				byte[] digest = signingProperties.getPublicProvider().hashMessage(canonicalizedFragment,
                                                                                                    signingProperties.getDigestAlgorithm());
				String digestValue = prov.binToB64(digest);
				URI uri = new URI(""+signatureTsd.getReport().getId());
				result = createReference(uri, digestValue);
				// The Type TEXTS[6] marks this reference as pointing to the signed properties.
				result.setTitle(TEXTS[6]);
				DigestSigner transform 	= new DigestSigner();
				transform.setAlgorithm(c14nAlgorithm.toString()); 
				// No transform is listed for C14N_OMMIT_COMMENTS; any other mode is declared
				// explicitly on the reference.
				if ((srcNodes == null) && (c14nAlgorithm != CanonicalizationMethods.C14N_OMMIT_COMMENTS))
				{
					Section2 signatureTransform = new Section2(); 
					signatureTransform.addTransform(transform);	
					result.setTransforms(signatureTransform);
				}
				// The signing result receives attributes built from the same Report and digest
				// algorithm.
				if (signingResult != null)
					signingResult.setAttributes(
							KeyInfoBuilder.buildAttributes(signatureTsd.getReport(),
                                                                                signingProperties.getDigestAlgorithm(),
                                                                                null ) );
		}
		return result;    	
	}
	
	protected Hyperlink appendSignatureToParent(Node toSignParent
			, XadesSignature toSign, URI fileReference, Hyperlink dataReference, String hashedSigValue) throws Exception
			{
		XmlNodeBase[] srcNodes = KeyInfoBuilder.getNodes();
		PublicProvider prov = new PublicProvider();
		Hyperlink result = null;
		if (((srcNodes != null) || (!signingProperties.getSignatureType().isXMLDSIG())))
		{
				RootElement signatureTsd = buildSignature(fileReference, dataReference, hashedSigValue);
				XmlElement signatureTsdParent = new XmlElement();
				signatureTsdParent.setRootElement(signatureTsd);
				
				toSign.getReferences().add(signatureTsdParent);					
				byte[] signedFragment;
				// A Document node has no owner document, so passing the document itself falls back
				// to the configured encoding.
				if (toSignParent.getOwnerDocument() != null)
				{
					signedFragment = toSign.sign("", toSignParent.getOwnerDocument().getXmlEncoding());
				}
				else signedFragment = toSign.sign("", signingProperties.getEncoding());
				// The fragment is inserted temporarily so canonicalization sees it in the parent's
				// document, then removed again after the digest is taken.
				Node signedFragmentXml = XmlUtils.insertFragment(toSignParent, signedFragment);
				byte[] canonicalizedFragment = XmlUtils.canonicalize(c14nAlgorithm,
                                                                                            XmlUtils.findById(signatureTsd.getReport().getId(),
                                                                                                       signedFragmentXml.getOwnerDocument()));
				byte[]digest = prov.hashMessage(canonicalizedFragment, signingProperties.getDigestAlgorithm());
					 
				String digestValue = prov.binToB64(digest);
				URI uri = new URI(""+signatureTsd.getReport().getId());
				XmlUtils.removeFragment(toSignParent, signedFragmentXml);
				
				result = createReference(uri, digestValue);
				// This reference gets the Type TEXTS[13] rather than the TEXTS[6] used by
				// appendNodeSignature.
				result.setTitle(TEXTS[13]);
				DigestSigner transform 	= new DigestSigner();
				transform.setAlgorithm(c14nAlgorithm.toString()); 
				if ((srcNodes == null) && (c14nAlgorithm != CanonicalizationMethods.C14N_OMMIT_COMMENTS))
				{
					Section2 signatureTransform = new Section2(); 
					signatureTransform.addTransform(transform);	
					result.setTransforms(signatureTransform);
				}
				if (signingResult != null)
					signingResult.setAttributes(
							KeyInfoBuilder.buildAttributes(signatureTsd.getReport(),
                                                                                signingProperties.getDigestAlgorithm(),
                                                                                null ));
		}
		return result;    	
	}
}
