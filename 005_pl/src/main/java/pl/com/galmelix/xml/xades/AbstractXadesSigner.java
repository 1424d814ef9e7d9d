/*
 * Builds the parts of an XML signature with XAdES qualifying properties: the SignedInfo with its
 * references, the SignatureValue and KeyInfo, and the QualifyingProperties holding signed
 * signature and data-object properties. Every reference digest is made the same way: the element
 * is serialized, parsed or appended into a node, found again by its Id, canonicalized and hashed
 * with the configured digest algorithm. All methods read the shared signing properties, the
 * omitIds flag and the canonicalization captured at construction, and some write time and
 * attributes into the signing result. Since appendSignatureValue signs the serialized SignedInfo,
 * every Reference must be complete before that call.
 */
package pl.com.galmelix.xml.xades;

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

import org.apache.xml.security.c14n.CanonicalizationException;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.common.utils.LogDispatcher;
import pl.com.galmelix.crypto.common.utils.UriDisplayName;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CommitmentType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.properties.SignaturePolicyProperties;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.certificate.TimeStampingHelper;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.transport.TransportResource;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.SignatureRemover;
import pl.com.galmelix.xml.link.AsicContainer;
import pl.com.galmelix.xml.elements2.DigestMethod;
import pl.com.galmelix.xml.elements2.DigestingEngine;
import pl.com.galmelix.xml.elements2.SignatureMethod;
import pl.com.galmelix.xml.elements2.SignatureValueElement;
import pl.com.galmelix.xml.xades.AllSignedDataObjects;
import pl.com.galmelix.xml.xades.Cert;
import pl.com.galmelix.xml.xades.ClaimedRoles;
import pl.com.galmelix.xml.xades.CommitmentTypeId;
import pl.com.galmelix.xml.xades.CommitmentTypeIndication;
import pl.com.galmelix.xml.xades.DataObjectFormat;
import pl.com.galmelix.xml.xades.DataObjectsTimeStamp;
import pl.com.galmelix.xml.xades.Description;
import pl.com.galmelix.xml.xades.EncapsulatedTimeStamp;
import pl.com.galmelix.xml.xades.Encoding;
import pl.com.galmelix.xml.xades.Identifier;
import pl.com.galmelix.xml.xades.Include;
import pl.com.galmelix.xml.xades.MimeType;
import pl.com.galmelix.xml.xades.QualifyingProperties;
import pl.com.galmelix.xml.xades.SigPolicyHash;
import pl.com.galmelix.xml.xades.SigPolicyId;
import pl.com.galmelix.xml.xades.SignaturePolicyId;
import pl.com.galmelix.xml.xades.SignaturePolicyIdentifier;
import pl.com.galmelix.xml.xades.SignaturePolicyImplied;
import pl.com.galmelix.xml.xades.SignedDataObjectProperties;
import pl.com.galmelix.xml.xades.SignedProperties;
import pl.com.galmelix.xml.xades.SignedSignatureProperties;
import pl.com.galmelix.xml.xades.SignerRole;
import pl.com.galmelix.xml.xades.SigningCertificate;
import pl.com.galmelix.xml.xades.SigningTime;

/**
 * Klasa abstrakcyjna do składania podpisów XAdES.
 */
public abstract class AbstractXadesSigner 
	extends pl.com.galmelix.crypto.library.adapters.SignerAdapter
{
    /**
     * Holds the value given to setParameters; methods below with a parameter of the same name use
     * their own argument, not this field.
     */
    protected SigningParameters parameters = null;
    
    public void setParameters(SigningParameters value){
    	parameters = value;
    }

    /**
     * Flaga informująca, czy pominąć nadawanie obiektom XML-owym atrybutów <code>ID</code>.
     */
    protected boolean omitIds = false;
    /**
     * Pozwala ominąć nadawanie atrybutów <code>ID</code>.
     * @param flag Wartość flagi.
     */
    public void setOmitIds(boolean flag) {
        // When true, signatures, SignedInfo, SignatureValue and references made by createReference
        // get no generated Id. SignedProperties, QualifyingProperties and data objects still
        // always get one, because their digests are found by Id.
        this.omitIds = flag;
    }    
    
 
    CertificateInfoWrapperFactory certificateInfoFactory = null;
    @Override
    public void setCertificateInfoFactory(CertificateInfoWrapperFactory factory){
    	// Kept for the adapter's certificate-info hook; the setter only stores the factory.
    	this.certificateInfoFactory = factory;
    }
   
	/**
	 * Captured once when the signer is created, so later changes in Settings do not reach an
	 * existing signer. The same value drives every digest, every added transform and the
	 * CanonicalizationMethod of SignedInfo, so references and SignedInfo agree on one algorithm.
	 */
	protected CanonicalizationMethods canonicalization = Settings.getInstance().getAlgorithms().getCanonicalization();
	
	
    /**
     * Podpisuje sekcję SignedInfo, wstawia podpis do pola SignatureValue, a także
     * wstawia do obiektu XML-owego sekcję KeyInfo.
     * @param parameters Obiekt podpisu XML-owego.
     * @param signedInfoBytes Dane sekcji SignedInfo do podpisania.
     * @param d Algorytm skrótu (nieużywany).
     * @return Uzupełniony o SignatureValue obiekt XML-owy.
     * @throws pl.com.galmelix.crypto.provider.PasswordException Problem w podpisaniu
     * sekcji SignedInfo.
     * @throws Exception Inne błędy.
     */
    pl.com.galmelix.xml.dsig.Signature appendSignatureValue(
            pl.com.galmelix.xml.dsig.Signature parameters,
            byte[] signedInfoBytes,
            SupportedDigestAlgorithm d) 
            throws 
            pl.com.galmelix.crypto.provider.PasswordException, 
            Exception{
        // Set by the private-key provider; the key, certificate and callback all come from the
        // signing properties, not from the arguments.
        byte[] signature = null;
                
        // Operation 1 brackets the private-key step; the matching endOperation runs only if
        // signData returns normally.
        startOperation(1);
        LogDispatcher.log(MessageManager.getMessage(stringTable[30]));           
        // The provider signs the given SignedInfo bytes with the digest algorithm from the signing
        // properties, so the third argument of this method plays no part here.
        signature = signingProperties.getKeyCertInfo().getPrivateProvider().signData(signedInfoBytes, signingProperties.getDigestAlgorithm(), signingProperties.getKeyCertInfo(), signingCallback);
        
        String keyAlgorithm = signingProperties.getKeyCertInfo().getKeyAlgorithm();
        // A null key algorithm skips the step. Otherwise, when the upper-cased name contains
        // stringTable[20], the raw signature bytes pass through KeyInfoBuilder.prepareKeyBytes
        // before they are base64-encoded.
        if (keyAlgorithm != null
                && signingProperties.getKeyCertInfo().getKeyAlgorithm().toUpperCase().contains(stringTable[20]))
        {
            signature = KeyInfoBuilder.prepareKeyBytes(signature);
        }
        
        LogDispatcher.log(MessageManager.getMessage(stringTable[31]));
        endOperation(1);
        
        // Holds the final signature bytes as base64 text, built after any byte conversion above.
        SignatureValueElement sig = new SignatureValueElement();
	
        // Wpisuję podpis do SignatureValue
        sig.setValue(signingProperties.getPublicProvider().binToB64(signature));
        // Jeśli nie ma omijania id, dodaję
        if (!omitIds)
        {
            sig.setId(XmlUtils.generateId());
        }
        // Mutates the passed signature object; KeyInfo is then derived from the same key and
        // certificate info that produced the signature.
        parameters.setSignatureValue(sig);
                
        // Wstawiam do parameters sekcję KeyInfo
        parameters.setKeyInfo(KeyInfoBuilder.buildKeyInfo(
                signingProperties.getPublicProvider(),
                signingProperties.getKeyCertInfo()));
        
        // Returns the same instance it received, so callers may ignore the result.
        return parameters;
    }

    
    /**
     * Generuje element SignedSignatureProperties podpisu XAdES.
     * @return Element SignedSignatureProperties.
     * @throws Exception Błąd ogólny.
     */
    public SignedSignatureProperties createSignedProperties()
            throws 
            Exception{
        // The time is taken once, so the UTC text in SigningTime and the Date stored in the
        // signing result are identical.
        Date time = new GregorianCalendar().getTime();
        
        // SigningTime
        SigningTime signingTime = new SigningTime();
        signingTime.setValue(DateUtils.formatUtc(time));       
        // With no signing result present, the time exists only inside the XML.
        if (signingResult!=null){
            signingResult.setTime(time);
        }                
        
        // SigningCertificate
        Cert kinfo = KeyInfoBuilder.buildCert(signingProperties.getKeyCertInfo(), signingProperties.getPublicProvider(), signingProperties.getDigestAlgorithm());
        
        // SigningCertificate always carries exactly one Cert, built for the signer's certificate
        // with the signature's own digest algorithm.
        ArrayList<Cert> certs = new ArrayList<Cert>();
        certs.add(kinfo); 
        SigningCertificate kinfos = new SigningCertificate();
        kinfos.setCerts(certs);
       
        SignedSignatureProperties prop = new SignedSignatureProperties();
        prop.setSigningTime(signingTime);
        prop.setSigningCertificate(kinfos);
        // Jeśli informacja o polityce jest podana, dodaję ją
        if (signingProperties.getSignaturePolicyProperties() != null){
            // Policy data is copied from the policy properties; nothing here fetches or hashes the
            // policy document itself.
            SignaturePolicyProperties temp = signingProperties.getSignaturePolicyProperties();
            SignaturePolicyIdentifier policy = new SignaturePolicyIdentifier();
            // Polityka domniemana
            if (temp.isImplied()) {
                // An implied policy yields an element with empty text and no identifier or hash.
                SignaturePolicyImplied pi = new SignaturePolicyImplied();
                pi.setValue("");
                policy.setSignaturePolicyImplied(pi);
            } else {
                // An explicit policy needs an identifier, an optional description and a hash value
                // supplied by the caller.
                SignaturePolicyId sip = new SignaturePolicyId();
                SigPolicyId sipID = new SigPolicyId();
                Identifier sipOID = new Identifier();

                // Kwalifikator identyfikatora zależy od tego, czy identyfikator
                // polityki daje się odczytać jako OID
                try{
                    // The OID object is built only as a test and then dropped. A
                    // NumberFormatException selects qualifier stringTable[12] instead of
                    // stringTable[8]; any other exception leaves the method. A null identifier
                    // fails here with a NullPointerException.
                    new org.mozilla.jss.asn1.OBJECT_IDENTIFIER(temp.getIdentifier().trim());
                    sipOID.setQualifier(stringTable[8]);
                } catch (NumberFormatException e) {
                    sipOID.setQualifier(stringTable[12]);
                }

                // The stored value is trimmed like the tested one, so " 1.2.3 " is stored as
                // "1.2.3".
                sipOID.setValue(temp.getIdentifier().trim());
                sipID.setIdentifier(sipOID);

                // The description must not be null; an empty string omits the Description element.
                if (temp.getDescription().length() > 0){
                    Description desc = new Description();
                    desc.setValue(temp.getDescription());
                    sipID.setDescription(desc);
                }

                sip.setSigPolicyId(sipID);

                // SigPolicyHash
                SigPolicyHash digest = new SigPolicyHash();
                // The policy hash algorithm comes from the policy properties and can differ from
                // the signature's digest algorithm. The digest value is used as given, with no
                // check that it matches that algorithm.
                String nameAlgorithm = temp.getDigestAlgorithm().getXMLDSIGConstant();                
                String digestValue = temp.getDigestValue();
                DigestMethod dm = new DigestMethod();
                dm.setAlgorithm(nameAlgorithm);
                pl.com.galmelix.xml.dsig.DigestValue dv = new pl.com.galmelix.xml.dsig.DigestValue(); 
                dv.setValue(digestValue);                        
                digest.setDigestMethod(dm);
                digest.setDigestValue(dv);
                sip.setSigPolicyHash(digest);      
                policy.setSignaturePolicyId(sip);
            }

            // Only reached when policy properties exist; without them no SignaturePolicyIdentifier
            // is written.
            prop.setSignaturePolicyIdentifier(policy);
        }
        
        // ClaimedRole - opcjonalnie
        if (signingProperties.getClaimedRole() != null)
        {
            // Only one claimed role is supported, wrapped in a one-element list.
            ClaimedRoles role = new ClaimedRoles();
            ArrayList<String> aa = new ArrayList<String>();
            aa.add(signingProperties.getClaimedRole());
            role.setClaimedRoles(aa);
            SignerRole sr = new SignerRole();
            sr.setClaimedRoles(role);
            prop.setSignerRole(sr);
        }

        if (signingProperties.getSignatureProductionPlace() != null)
        {
            // The production place object is attached as provided, without copying.
            prop.setSignatureProductionPlace(signingProperties.getSignatureProductionPlace());
        }
        return prop;
    }
    
    /**
     * Dodaje element CommitmentTypeIndication.
     * @param objProps Rozszerzenie będące SignedDataObjectProperties
     */
    void addCommitmentType(SignedDataObjectProperties objProps)
    {
        // A set commitment type replaces any existing list with a single indication that covers
        // all signed data objects, identified by the commitment type's URI.
        if(signingProperties.getCommitmentType() != CommitmentType.NOT_SET)
        {
            CommitmentTypeIndication cType = new CommitmentTypeIndication();
            Identifier identifier = new Identifier();
            identifier.setValue(signingProperties.getCommitmentType().getURI());
            
            CommitmentTypeId commitIdent = new CommitmentTypeId();
            commitIdent.setIdentifier(identifier);

            ArrayList<CommitmentTypeIndication> commitments = new ArrayList<CommitmentTypeIndication>();
            // The indication is added to the list before its fields are set; because the list
            // holds the reference, the later setters still reach the same object.
            commitments.add(cType);
            cType.setCommitmentTypeId(commitIdent);
            cType.setAllSignedDataObjects(new AllSignedDataObjects());
            objProps.setCommitmentTypeIndications(commitments);
        }
        else{
            // With NOT_SET, the getter must return a non-null list. A non-empty list is cleared to
            // null, and an empty one is left unchanged.
            if (objProps.getCommitmentTypeIndications().size()>0){
                objProps.setCommitmentTypeIndications((ArrayList<CommitmentTypeIndication>)null);
            }
        }
    }

    /**
     * Dodaje element DataObjectFormat do obiektu XML-owego.
     * @param objProps Konstrukcja SignedDataObjectProperties.
     * @param ref Referencja, której dotyczy opis.
     * @param resultFile Plik, którego nazwa trafia do opisu; może być null.
     * @throws URISyntaxException Błąd w interpretacji identyfikatora referencji.
     */
    void addDataObjectFormat(SignedDataObjectProperties objProps, pl.com.galmelix.xml.elements2.Reference ref, URI resultFile) 
            throws java.net.URISyntaxException{
        // The reference Id becomes the ObjectReference URI; concatenating with "" turns a null Id
        // into the text "null", and an Id that is not valid URI syntax throws URISyntaxException.
        URI refUri = new URI(ref.getIdReference() + "");
        
        // Description
        Description description = new Description();
        if (resultFile != null){
            // With a result file the description is its localized file name; otherwise it is a
            // fixed table text.
            description.setValue(UriDisplayName.getLocalizedFileName(resultFile));
        }
        else{
            description.setValue(stringTable[5]);
        }
        
        // MimeType
        MimeType mimeType = new MimeType();
        Encoding encoding = null;                                
        // Three cases: attached data in a non-enveloped signature gets mime stringTable[26] plus
        // an Encoding of stringTable[10]; an enveloped signature gets stringTable[7]; all others
        // get stringTable[19]. Example: attached and enveloped falls into the second branch, so
        // the encoding stays null.
        if(signingProperties.isDataAttach() && !signingProperties.getSignatureType().isEnveloped()){
            mimeType.setValue(stringTable[26]);
            encoding = new Encoding();
            encoding.setValue(stringTable[10]);
        } else if(signingProperties.getSignatureType().isEnveloped()){
            mimeType.setValue(stringTable[7]);
        }              
        else{
            mimeType.setValue(stringTable[19]);
        }
        // DataObjectFormat
        DataObjectFormat dataObjectFormat = new DataObjectFormat();
        dataObjectFormat.setObjectReference(refUri);
        dataObjectFormat.setDescription(description);
        dataObjectFormat.setEncoding(encoding);
        dataObjectFormat.setMimeType(mimeType);
        // Replaces any DataObjectFormat already set on the properties.
        objProps.setDataObjectFormat(dataObjectFormat);
    }
        
    /**
     * Tworzenie obiektu QualifyingProperties.
     * @param resultFile Plik wynikowy.
     * @param sigPropsRef Referencja podpisywanych danych.
     * @param baToBeSigned Identyfikator podpisu (atrybut Target).
     * @return Utworzony obiekt.
     * @throws Exception Błąd ogólny.
     */
    protected QualifyingProperties buildSignatureObject(URI resultFile, pl.com.galmelix.xml.elements2.Reference sigPropsRef, String baToBeSigned) 
            throws Exception
    {            
        // Builds the full QualifyingProperties tree, which is not yet attached to any signature.
        LogDispatcher.log(MessageManager.getMessage(stringTable[13]));
        
        PublicProvider pp = new PublicProvider();
        
        // SignedDataObjectProperties
        SignedDataObjectProperties sigProps = new SignedDataObjectProperties();
        
        // Wstawiam informacje o pliku
        addDataObjectFormat(sigProps, sigPropsRef, resultFile);   
        // Dodaję commitment
        addCommitmentType(sigProps);                
        // Jeśli użytkownik żąda znacznika czasu, dodaje go
        addContentTimestamp(sigPropsRef, sigProps);
        
        // Called after the content timestamp request, so SigningTime is taken after any timestamp
        // server has answered.
        SignedSignatureProperties sp = createSignedProperties();
        
        // SignedProperties
        SignedProperties qp = new SignedProperties();
        // Always given an Id, whatever omitIds says, because addSignatureObject and
        // addNodeSignatureObject find this element by that Id to digest it.
        qp.setId(XmlUtils.generateId());
        qp.setSignedDataObjectProperties(sigProps);
        qp.setSignedSignatureProperties(sp);
        
        // QualifyingProperties
        QualifyingProperties parameters = new QualifyingProperties();
        parameters.setSignedProperties(qp);
        // The QualifyingProperties Id is generated independently; only Target ties it to the
        // signature Id.
        parameters.setId(XmlUtils.generateId());
        // Concatenating with "" writes the text "null" when no signature Id is given.
        parameters.setTarget("" + baToBeSigned);
               
        LogDispatcher.log(MessageManager.getMessage(stringTable[9]));        
        return parameters;
    }
    
    /**
     * Dodaje znacznik czasu podpisywanych danych, jeśli został zażądany.
     * @param sigPropsRef Referencja podpisywanych danych.
     * @param sigProps SignedDataObjectProperties.
     * @throws Exception Błąd.
     */
    private void addContentTimestamp(pl.com.galmelix.xml.elements2.Reference sigPropsRef, SignedDataObjectProperties sigProps)
            throws Exception {
        // Only runs when content timestamp settings are present; otherwise no DataObjectsTimeStamp
        // is added.
        if (signingProperties.getContentTimeStamp() != null)
            {
                startOperation(8);
                // The Include points at the data reference's Id, turned into a URI; a null Id
                // becomes "null".
                URI s = new URI(sigPropsRef.getIdReference() + "");
                // The timestamp covers the already computed digest of the data reference, decoded
                // from base64, rather than the data again, so sigPropsRef must already carry its
                // DigestValue.
                byte[] tstBa = TimeStampingHelper.requestTimeStamp(new PublicProvider().b64ToBin(sigPropsRef.getDigestValue().getValue()),signingProperties.getContentTimeStamp());
                Include cref = new Include();
                cref.setUri(s);
                
                EncapsulatedTimeStamp cstamp = new EncapsulatedTimeStamp();
                cstamp.setId(XmlUtils.generateId());
                // The timestamp token bytes are stored as base64 text and get their own generated
                // Id.
                cstamp.setValue(signingProperties.getPublicProvider().binToB64(tstBa));
                
                DataObjectsTimeStamp cstamps = new DataObjectsTimeStamp();
                ArrayList<Include> crls = new ArrayList<Include>();
                crls.add(cref);
                cstamps.setIncludes(crls);
                cstamps.setEncapsulatedTimeStamp(cstamp);
                
                ArrayList<DataObjectsTimeStamp> contentstamps = new ArrayList<DataObjectsTimeStamp>();
                contentstamps.add(cstamps);

                // Replaces any earlier list with exactly one timestamp entry.
                sigProps.setAllDataObjectsTimeStamps(contentstamps);
                // Closes operation 8; if the timestamp request throws, the method leaves before
                // this line.
                endOperation(8);
            }
    }
    
    /**
    * Tworzy podpis z sekcją podpisywaną (SignedInfo).
    * @param contentRef Referencja podpisywanych danych.
    * @param sigPropsRef Dodatkowa referencja; może być null.
    * @param signatureId Identyfikator podpisu.
    * @return Podpis z sekcją SignedInfo.
    * @throws Exception Błąd ogólny
    */
    protected pl.com.galmelix.xml.dsig.Signature buildSignedInfo(
            pl.com.galmelix.xml.elements2.Reference contentRef, 
            pl.com.galmelix.xml.elements2.Reference sigPropsRef, 
            String signatureId) 
            throws Exception {
        PublicProvider pp = new PublicProvider();
        
        LogDispatcher.log(MessageManager.getMessage(stringTable[11]));
       
        // The outer Signature element; its Id is the given signatureId unless omitIds is set.
        pl.com.galmelix.xml.dsig.Signature signedInfo = new pl.com.galmelix.xml.dsig.Signature();
        
        if (!omitIds) {
           signedInfo.setId(signatureId);
        }
                  
        // Transformata kanonikalizacji
        DigestingEngine cm = new DigestingEngine();
        // This one transform instance is reused for every attachment and for the content reference
        // that need a canonicalization transform.
        cm.setAlgorithm(canonicalization.toString());
        
        SupportedDigestAlgorithm digestAlgorithm = signingProperties.getDigestAlgorithm();               
        
        // Each wrapper yields an extra reference, digested with the signature's digest algorithm
        // and the shared canonicalization.
        List<ReferenceWrapper> refs = signingProperties.getReferenceWrappers();        
        ArrayList<pl.com.galmelix.xml.elements2.Reference> attachments = null;
        // Referencje do dodatkowych danych
        if (refs != null && refs.size() > 0) {
        	
            attachments = new ArrayList<pl.com.galmelix.xml.elements2.Reference>();
            for (int i=0; i<refs.size(); i++)
            {
            	URI dataLoc = refs.get(i).getDataLocation();            	
            	
            	String value = "";
            	pl.com.galmelix.xml.elements2.Reference att = null;
            	
            	// Data with a location is read through a resource and referenced by the resource
            	// name; data without a location is referenced by its data key, which must be a
            	// valid URI.
            	if(dataLoc != null){
            		TransportResource s = new TransportResource(dataLoc);
            		byte[] attachmentBa = DataReader.digest(s, digestAlgorithm,canonicalization);
            		value = pp.binToB64(attachmentBa);
            		// The four-argument URI constructor with only a path builds a relative URI
            		// from the resource name and quotes illegal characters, so "a b.xml" becomes
            		// "a%20b.xml".
            		URI key = new URI(null, null, s.getName(), null);
            		att = createReference(key, value);
            	}
            	else{
            		byte[] attachmentBa = DataReader.digest(new TransportResource(refs.get(i).getDataValue()), digestAlgorithm,canonicalization);
            		value = pp.binToB64(attachmentBa);
            		att = createReference(new URI(refs.get(i).getDataKey()), value);
            	}
            	
            	// Fragment dokumentu XML wymaga transformaty kanonikalizacji
            	if (dataLoc != null && dataLoc.getFragment() != null && 
            			(canonicalization != CanonicalizationMethods.C14N_OMMIT_COMMENTS))
            	{
            		// Only located data with a fragment gets a transform, and only when the
            		// canonicalization is not C14N_OMMIT_COMMENTS; in-memory data never gets one.
            		pl.com.galmelix.xml.dsig.Transforms transforms = new pl.com.galmelix.xml.dsig.Transforms();
            		transforms.addTransform(cm);
            		att.setTransforms(transforms);
            	}
            	attachments.add(att);   
            }
        }        
        if (signingProperties.isCounterSignature()){
            // In a countersignature the content reference gets Type stringTable[2], which is then
            // covered by the signature over SignedInfo.
            contentRef.setType(stringTable[2]);
        }
        
        DigestMethod sp = new DigestMethod();
        sp.setAlgorithm(signingProperties.getDigestAlgorithm().getUri());
        
        // Applies only to a content reference with a fragment and a canonicalization other than
        // C14N_OMMIT_COMMENTS.
        if (contentRef.getUri().getFragment() != null && 
                (canonicalization != CanonicalizationMethods.C14N_OMMIT_COMMENTS))
        {
            CanonicalizationMethods transformCanonicalization = null;
            pl.com.galmelix.xml.dsig.Transforms alt = contentRef.getTransforms();
            if (alt != null) {
                // Each pass overwrites the result, so only the last transform decides. With no
                // transforms at all the value stays null.
                for (int i = 0; i < alt.getTransforms().size(); i++) {
                    transformCanonicalization = CanonicalizationMethods.fromAlgorithm
                        (((pl.com.galmelix.xml.dsig.Transform) alt.getTransforms().get(i)).getAlgorithm());
                }   
            }
            // Jeśli ostatnia transformata nie jest kanonikalizacją, dodaję własną
            if (transformCanonicalization == null) {
                // The new list replaces the old one, so earlier transforms are dropped, not kept.
                // Example: with transforms [X, C] where C maps to a method, nothing changes; with
                // [C, X] where X maps to null, the list becomes just the shared transform.
                pl.com.galmelix.xml.dsig.Transforms transforms = 
                    new pl.com.galmelix.xml.dsig.Transforms();
                transforms.addTransform(cm);
                contentRef.setTransforms(transforms);   
            }
        }        
                        
        // Algorytm podpisu zależny od algorytmu klucza certyfikatu
        SignatureMethod r = new SignatureMethod();
        // The certificate's key algorithm is compared case-insensitively with two table entries;
        // any other value, including an unmatched one, falls to the RSA constant. All three
        // branches pair the algorithm with the signature's digest algorithm.
        if(signingProperties.getKeyCertInfo().getCertDecoded().e()
        		.h().getAlgorithm().equalsIgnoreCase(stringTable[4])){
        	r.setAlgorithm(SupportedSignatureAlgorithm.getXMLDSIGConstantDSA(signingProperties.getDigestAlgorithm()));
        }
        else if(signingProperties.getKeyCertInfo().getCertDecoded().e()
        		.h().getAlgorithm().equalsIgnoreCase(stringTable[16])){
        	r.setAlgorithm(SupportedSignatureAlgorithm.getXMLDSIGConstantECDSA(signingProperties.getDigestAlgorithm()));
        }
        else{
        	r.setAlgorithm(SupportedSignatureAlgorithm.getXMLDSIGConstantRSA(signingProperties.getDigestAlgorithm()));
        }
                
        // Dodawanie Id i referencji
        pl.com.galmelix.xml.dsig.SignedInfo refs1 = new pl.com.galmelix.xml.dsig.SignedInfo();
        // SignedInfo gets a fresh generated Id, separate from the signature Id.
        if (!omitIds){
            refs1.setId(XmlUtils.generateId());
        }
        // Order is content reference first, then attachments in wrapper order, then sigPropsRef
        // last; this order is part of the signed bytes.
        refs1.getReferences().add(contentRef);
        if (attachments != null){
            for (int i = 0; i < attachments.size(); i++){
                refs1.getReferences().add(attachments.get(i));
            }
        } 
        if(sigPropsRef != null){
            refs1.getReferences().add(sigPropsRef);
        }
        
        pl.com.galmelix.xml.elements2.CanonicalizationMethod can = new pl.com.galmelix.xml.elements2.CanonicalizationMethod();
        // Uses the same canonicalization as the reference digests and transforms.
        can.setAlgorithm(canonicalization.toString());
        refs1.setCanonicalizationMethod(can);
        refs1.setSignatureMethod(r);
               
        signedInfo.setSignedInfo(refs1);
        
        LogDispatcher.log(MessageManager.getMessage(stringTable[0]));
        
        // SignatureValue and KeyInfo are still missing here; appendSignatureValue adds them.
        return signedInfo;     
    }

    
     /**
     * Dołącza dokument do obiektu XML-owego jako obiekt dołączony.
     * @param ur Źródło danych dokumentu.
     * @return Obiekt dołączony z zawartością dokumentu.
     * @throws Exception Błąd odczytu danych.
     */
    protected pl.com.galmelix.xml.dsig.XmlObject createDataObject(
            TransportResource ur) 
            throws Exception{
        // Jeśli dane mają być kodowane w base64, dodaję je jako base64
        if (signingProperties.isEncodeToBase64()){
            
            // With base64 encoding requested, the data is never tried as inline XML.
            LogDispatcher.log(MessageManager.getMessage(stringTable[33]));
            
            pl.com.galmelix.xml.dsig.XmlObject object = new pl.com.galmelix.xml.dsig.XmlObject();
            // Both base64 paths use mime stringTable[18] and encoding stringTable[23], so the two
            // results look the same.
            object.setMimeType(stringTable[18]);
            object.setId(XmlUtils.generateId());
            object.setEncoding(stringTable[23]);    
            LogDispatcher.log(MessageManager.getMessage(stringTable[15]));
            object.setContent(DataReader.readBase64(ur));
            LogDispatcher.log(MessageManager.getMessage(stringTable[14]));
            LogDispatcher.log(MessageManager.getMessage(stringTable[1]));
            return object;
        }       
            
        // Inline attempt: the content is read canonicalized with the shared method and marked with
        // encoding stringTable[24] and no mime type.
        try{
            pl.com.galmelix.xml.dsig.XmlObject object = new pl.com.galmelix.xml.dsig.XmlObject();
            object.setId(XmlUtils.generateId());
            object.setEncoding(stringTable[24]);
            object.setContent(DataReader.readCanonicalized(ur, canonicalization));
            return object;
        } catch (Exception e){
            LogDispatcher.log(stringTable[6] + e.getMessage());
            System.err.println(stringTable[27] + e.getMessage());
            LogDispatcher.log(MessageManager.getMessage(stringTable[25]));
        }
        // Gdy nie udało się dołączyć danych wprost, dołączam je w base64
        pl.com.galmelix.xml.dsig.XmlObject object = new pl.com.galmelix.xml.dsig.XmlObject();
        
        object.setMimeType(stringTable[18]);
        object.setId(XmlUtils.generateId());
        object.setEncoding(stringTable[23]);    
       
        LogDispatcher.log(MessageManager.getMessage(stringTable[15]));
        
        // The fallback opens the resource again, so the resource must be readable a second time
        // after a failed inline read.
        PublicProvider provider = new PublicProvider();
        InputStream isReader = null;
        try {
            isReader = DataReader.openStream(ur);
            object.setContent(provider.binToB64Bytes(isReader));
        } finally {
            // A failure on close is ignored so it cannot replace the content already read, or an
            // exception from the read itself.
            try {
                if (isReader != null) {
                    isReader.close();
                }
            } catch (Exception ex) {
                // błąd zamknięcia strumienia jest pomijany
            }
        }
       
        LogDispatcher.log(MessageManager.getMessage(stringTable[14]));
        LogDispatcher.log(MessageManager.getMessage(stringTable[3]));
        
        return object;
    }
       
    /**
     * Parsuje plik XML-owy i zwraca jego reprezentację jako obiektu <code>Node</code>.
     * Jeśli ustawiono usuwanie istniejących podpisów, usuwa je z dokumentu.
     * @param id Identyfikator rozpoczynający przetwarzaną sekcję.
     * @param inBytes Plik XML-owy, który ma zostać przetworzony.
     * @return Reprezentacja obiektu jako parsowanego (Node).
     */
    protected Node parseXmlDocument(String id, byte[] inBytes)
    {
         Document doc = null;
         Node node = null;
         try{
            // Parses only the section that starts at the given id, from an in-memory copy of the
            // bytes.
            node = XmlUtils.parseNodeFromStream(id, new ByteArrayInputStream(inBytes));
        
            // Removal needs both the flag and hasChildWithName to be true on the parsed node.
            if (signingProperties.isRemoveExistedSignature() && 
                    XmlUtils.hasChildWithName(node))
            {
                doc = node.getOwnerDocument();                
                
                // The search runs over the whole owner document, so matching elements are removed
                // everywhere in it, not only under the parsed section.
                NodeList signatuers = doc.getElementsByTagNameNS(stringTable[17], stringTable[22]);
                SignatureRemover remover = new SignatureRemover();            
                remover.removeAll(signatuers);    
            }
        }catch (Exception e){
            // Errors are only printed; the method returns null when parsing fails, and the parsed
            // node when only the removal fails.
            e.printStackTrace();
        }
        return node;
    }
    
     /**
     * Tworzy obiekt Reference obiektu XML-owego.
     * @param uri URI dokumentu.
     * @param messageDigestValue Skrót dokumentu w base64.
     * @return Utworzony obiekt Reference dokumentu.
     */
    protected pl.com.galmelix.xml.elements2.Reference createReference(
            URI uri, 
            String messageDigestValue) {
        // Builds a reference with only URI, optional Id, DigestMethod and DigestValue; no Type or
        // transforms are set here.
        pl.com.galmelix.xml.elements2.Reference sp = new pl.com.galmelix.xml.elements2.Reference();
        sp.setUri(uri);
        
        // Jak nie ma omitIds ustaw id
        if (!omitIds){
            sp.setId(XmlUtils.generateId());
        }
        
        DigestMethod spdm = new DigestMethod();
        // The DigestMethod always names the signature's digest algorithm, so the given value must
        // have been computed with that algorithm.
        spdm.setAlgorithm(signingProperties.getDigestAlgorithm().getUri());
        
        pl.com.galmelix.xml.dsig.DigestValue spdv = new pl.com.galmelix.xml.dsig.DigestValue();
        spdv.setValue(messageDigestValue);
        
        sp.setDigestMethod(spdm);
        sp.setDigestValue(spdv);
        
        return sp;
    }
       
    /**
     * Tworzy obiekt Reference danych wskazanych przez źródło.
     * @param ur Źródło danych dokumentu.
     * @return Utworzony obiekt Reference dokumentu.
     * @throws ProviderException Błąd w wyznaczaniu skrótu.
     * @throws TransportException Błąd w odczycie z transportu.
     * @throws AsnException Błąd ASN.1.
     */
    protected pl.com.galmelix.xml.elements2.Reference createDataReference(
            TransportResource ur) 
            throws TransportException, ProviderException, CanonicalizationException {
        PublicProvider provider = new PublicProvider();
        
        LogDispatcher.log(MessageManager.getMessage(stringTable[29]));
        
        byte[] h; 
        
        // Jeśli wskazano fragment dokumentu, skrót liczony jest z kanonikalizowanego elementu
        if (ur.getUri() != null && ur.getUri().getFragment() != null)
        {
            byte[] data = DataReader.readData(ur.getUri());            
            Node nds = parseXmlDocument(ur.getUri().getFragment(), data);            
            data = XmlUtils.canonicalize(canonicalization, nds);
            h = provider.hashMessage(data, signingProperties.getDigestAlgorithm());            
        }
        else{
            // Without a fragment, the resource is streamed and hashed raw, because the
            // canonicalization argument is null.
            h = DataReader.digest(ur, signingProperties.getDigestAlgorithm(), null);
        }
        
        LogDispatcher.log(MessageManager.getMessage(stringTable[32]));
        
        String messageDigestValue = provider.binToB64(h);                        
        // The reference URI is the resource's reference URI, which may differ from the URI the
        // data was read from.
        return createReference(ur.getReferenceUri(), messageDigestValue);
    }
    
    /**
     * Dodaje obiekt do podpisu, wylicza skrót tego obiektu i zwraca referencję do niego.
     * @param subobject Obiekt, który ma zostać zabezpieczony.
     * @param params Podpis, do którego obiekt ma zostać dodany.
     * @return Reference obiektu.
     * @throws AsnException Błąd ASN.1.
     * @throws URISyntaxException Niepoprawne URI dokumentu.
     * @throws ParserConfigurationException Błąd konfiguracji parsera.
     * @throws SAXException Błąd składni.
     * @throws ProviderException Błąd ogólny.
     * @throws NoSuchAlgorithmException Nieznany algorytm
     */
    protected pl.com.galmelix.xml.elements2.Reference addSignatureObjectForDocument(pl.com.galmelix.xml.dsig.XmlObject subobject, pl.com.galmelix.xml.dsig.Signature params) 
            throws 
            CanonicalizationException, 
            URISyntaxException, ParserConfigurationException, SAXException, ProviderException, NoSuchAlgorithmException {
        ArrayList<pl.com.galmelix.xml.dsig.XmlObject> p = new ArrayList<pl.com.galmelix.xml.dsig.XmlObject>();
        p.add(subobject);
        // Replaces any objects already on the signature with this single one.
        params.setObjects(p);
        
        // The whole signature is serialized and parsed again so the object is digested as it
        // appears inside the Signature element, with that element's namespace context.
        byte[] content = params.toBytes("",signingProperties.getEncoding());
        Document doc = XmlUtils.parseDocumentQuietly(content);
        // Found by its Id, so subobject must have a non-null Id that is unique in the serialized
        // document.
        Node objectElement = XmlUtils.findNodeInDocument(subobject.getId(), doc);
        content = XmlUtils.digestCanonical(canonicalization, objectElement , signingProperties.getDigestAlgorithm());
        String ad = signingProperties.getPublicProvider().binToB64(content);
        // The reference URI is the bare object Id, so a null Id gives the text "null".
        pl.com.galmelix.xml.elements2.Reference added = createReference(new URI(subobject.getId() + ""), ad);
        return added;        
    }
    
    /**
     * Dodaje obiekt do podpisu, tymczasowo wstawia podpis do węzła, wylicza skrót obiektu
     * i zwraca referencję do niego.
     * @param object Obiekt, który ma zostać zabezpieczony.
     * @param params Podpis, do którego obiekt ma zostać dodany.
     * @param resultNode Węzeł, do którego tymczasowo wstawiany jest podpis.
     * @return Reference obiektu.
     * @throws Exception Błąd ogólny.
     */
    protected pl.com.galmelix.xml.elements2.Reference createNodeReference(pl.com.galmelix.xml.dsig.XmlObject object,
            pl.com.galmelix.xml.dsig.Signature params, Node resultNode) 
            throws 
            Exception {
        ArrayList<pl.com.galmelix.xml.dsig.XmlObject> p = new ArrayList<pl.com.galmelix.xml.dsig.XmlObject>();
        p.add(object);
        // Replaces any objects already on the signature, as in addSignatureObjectForDocument.
        params.setObjects(p);
        
        // Serialized in the target document's own XML encoding so the bytes can be appended into
        // that document.
        byte[] content = params.toBytes("",resultNode.getOwnerDocument().getXmlEncoding());
        // Dodaję węzeł tymczasowo
        Node nds = XmlUtils.appendXmlBytesChild(resultNode, content);        
        Node objectElement = XmlUtils.findNodeInDocument(object.getId(), nds.getOwnerDocument());
        // Canonicalizes the object element, then hashes it with the signature's digest algorithm.
        content = XmlUtils.canonicalize(canonicalization, objectElement );
        content = signingProperties.getPublicProvider().hashMessage(content, signingProperties.getDigestAlgorithm());
        String ad = signingProperties.getPublicProvider().binToB64(content);
        // Usuwam węzeł
        XmlUtils.removeNode(resultNode, nds);
        URI uri = new URI(object.getId() + "");
        pl.com.galmelix.xml.elements2.Reference added = createReference(uri, ad); 
        return added; 
    }
    
    /**
     * Tworzy obiekt QualifyingProperties, dodaje go do podpisu <code>parameters</code>
     * i zwraca referencję do niego. Dla podpisu XMLDSIG zwraca null.
     * @param parameters Podpis, do którego dodawany jest obiekt.
     * @param resultFile Plik wynikowy.
     * @param sigPropsRef Referencja podpisywanych danych.
     * @param signatureID Id podpisu.
     * @return Referencja do utworzonego obiektu.
     * @throws Exception Błąd ogólny.
     */
    protected pl.com.galmelix.xml.elements2.Reference addSignatureObject(
            pl.com.galmelix.xml.dsig.Signature parameters, 
            URI resultFile, 
            pl.com.galmelix.xml.elements2.Reference sigPropsRef, String signatureID)
            throws Exception {
        pl.com.galmelix.xml.elements2.Reference added = null;
        
        PublicProvider pp = new PublicProvider();
        
        // The Id is set before the XMLDSIG check, so even plain XMLDSIG signatures get the given
        // Id.
        parameters.setId(signatureID);
        
        // Plain XMLDSIG gets no qualifying properties and a null reference; buildSignedInfo
        // accepts a null sigPropsRef.
        if(signingProperties.getSignatureType().isXMLDSIG()){
            return added;
        }
                
        QualifyingProperties ss = buildSignatureObject(resultFile,
                sigPropsRef,
                signatureID);      

        pl.com.galmelix.xml.dsig.XmlObject objectSignature = new pl.com.galmelix.xml.dsig.XmlObject();
        objectSignature.setQualifyingProperties(ss);

        // Appended to the objects already present, unlike the document and node reference methods,
        // which replace them.
        parameters.getObjects().add(objectSignature);
        
        byte[] content;
        // For ASiC the signature is first wrapped in a container, so SignedProperties is digested
        // in the same document context it will have in the container.
        if (signingProperties.isAsic()){
            AsicContainer ascalt = new AsicContainer();
            List<pl.com.galmelix.xml.dsig.Signature> srt = new ArrayList<pl.com.galmelix.xml.dsig.Signature>();
            srt.add(parameters);
            ascalt.setSignatures(srt);
            content = ascalt.toBytes("", signingProperties.getEncoding());
        }
        else{
            content = parameters.toBytes("", signingProperties.getEncoding());
        }

        Document doc = XmlUtils.parseDocumentQuietly(content);

        // Found by the SignedProperties Id, which buildSignatureObject always sets.
        Node objectElement = XmlUtils.findNodeInDocument(
                ss.getSignedProperties().getId(), doc);

        // The canonicalized SignedProperties are hashed with the signature's digest algorithm.
        content = XmlUtils.canonicalize(canonicalization, objectElement);
        
        String digest = pp.binToB64(
                signingProperties.getPublicProvider().hashMessage(
                content, 
                signingProperties.getDigestAlgorithm()));               

        // budowanie referencji
        added = createReference(new URI(ss.getSignedProperties().getId() + ""), digest); 
        // Marks the reference with Type stringTable[28]; the node-based variant uses
        // stringTable[21].
        added.setType(stringTable[28]);

        DigestingEngine method = new DigestingEngine();
        method.setAlgorithm(canonicalization.toString());
        
        // Same rule as in buildSignedInfo: no transform is added for C14N_OMMIT_COMMENTS.
        if (canonicalization != CanonicalizationMethods.C14N_OMMIT_COMMENTS){
            pl.com.galmelix.xml.dsig.Transforms transforms = new pl.com.galmelix.xml.dsig.Transforms();
            transforms.addTransform(method);
            added.setTransforms(transforms);
        }               

        // The signed attributes are recorded in the signing result from the same SignedProperties
        // object that was digested.
        if(signingResult != null){
            signingResult.setAttributes
                    (KeyInfoBuilder.buildAttributes
                    (ss.getSignedProperties(), signingProperties.getDigestAlgorithm(), null));
        }
        return added;
    }
    
    /**
     * Tworzy obiekt QualifyingProperties, dodaje go do podpisu <code>parameters</code>
     * i zwraca referencję do niego - dla podpisu wstawianego do węzła XML-owego.
     * Dla podpisu XMLDSIG zwraca null.
     * @param resultNode Węzeł, do którego tymczasowo wstawiany jest podpis.
     * @param parameters Podpis, do którego dodawany jest obiekt.
     * @param resultFile Plik wynikowy.
     * @param sigPropsRef Referencja podpisywanych danych.
     * @param signatureID Id podpisu.
     * @return Referencja do utworzonego obiektu.
     * @throws Exception Błąd ogólny.
     */
    protected pl.com.galmelix.xml.elements2.Reference addNodeSignatureObject(Node resultNode,
            pl.com.galmelix.xml.dsig.Signature parameters, 
            URI resultFile, 
            pl.com.galmelix.xml.elements2.Reference sigPropsRef, String signatureID)
            throws Exception {
        pl.com.galmelix.xml.elements2.Reference added = null;
        
        PublicProvider pp = new PublicProvider();
        
        // Returns before any Id is set, unlike addSignatureObject, which always sets the signature
        // Id.
        if(signingProperties.getSignatureType().isXMLDSIG()){
            return added;
        }

        QualifyingProperties ss = buildSignatureObject(resultFile,
                sigPropsRef,
                signatureID);      

        pl.com.galmelix.xml.dsig.XmlObject objectSignature = new pl.com.galmelix.xml.dsig.XmlObject();
        objectSignature.setQualifyingProperties(ss);

        parameters.getObjects().add(objectSignature);
        
        byte[] content;
        // A Document node has a null owner document under DOM, so passing the document itself
        // falls back to the encoding from the signing properties.
        if (resultNode.getOwnerDocument() != null){
            content = parameters.toBytes("",resultNode.getOwnerDocument().getXmlEncoding());
        }
        else{
            content = parameters.toBytes("",signingProperties.getEncoding());
        }
        
        // Dodaję węzeł tymczasowo
        Node nds = XmlUtils.appendXmlBytesChild(resultNode, content);

        Node objectElement = XmlUtils.findNodeInDocument(
                ss.getSignedProperties().getId(), nds.getOwnerDocument());

        // The canonicalized SignedProperties are hashed with the signature's digest algorithm.
        content = XmlUtils.canonicalize(canonicalization, objectElement);
        
        String digest = pp.binToB64(
                pp.hashMessage(
                content, 
                signingProperties.getDigestAlgorithm()));               
        URI un  = new URI(ss.getSignedProperties().getId() + "");
        // The URI is built first and the temporary node is then taken out, leaving resultNode as
        // it was.
        XmlUtils.removeNode(resultNode, nds);
        // budowanie referencji
        added = createReference(un, digest); 
        // Marks the reference with Type stringTable[21] rather than stringTable[28].
        added.setType(stringTable[21]); 

        // Adds a canonicalization transform to the reference, under the same rule as in
        // addSignatureObject.
        DigestingEngine method = new DigestingEngine();
        method.setAlgorithm(canonicalization.toString());
        
        if (canonicalization != CanonicalizationMethods.C14N_OMMIT_COMMENTS){
            pl.com.galmelix.xml.dsig.Transforms transforms = new pl.com.galmelix.xml.dsig.Transforms();
            transforms.addTransform(method);
            added.setTransforms(transforms);
        }               

        // The signed attributes are recorded from the digested SignedProperties, as in
        // addSignatureObject.
        if(signingResult != null){
            signingResult.setAttributes
                    (KeyInfoBuilder.buildAttributes
                    (ss.getSignedProperties(), signingProperties.getDigestAlgorithm(), null));
        }
        return added;
    }
    
    /**
     * Fixed text table used by index throughout the class; it is filled once in the static
     * initializer.
     */
    private static final String[] stringTable;
	
	static {
        // Exactly 34 slots; each decoded chunk takes the next slot in order.
        String[] strings = new String[34];
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        // The first chunk is 31 characters long (0x1f) and uses key 8.
        char chunkLength = '\u001f';
        int key = 8;
        boolean secondPart = false;
        int position = -1;
        while (true)
        {
            position++;
            // Each pass copies the chunk that starts just after the current position; the position
            // starts at -1 so the first chunk begins at 0.
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do
            {
                int mask;
                // The mask repeats every 7 characters and is combined with the key. Example: index
                // 9 gives 9 % 7 = 2, mask 37, and 8 ^ 37 = 45 is XORed into that character.
                switch (index % 7)
                {
                    case 0:
                        mask = 102;
                        break;
                    case 1:
                        mask = 104;
                        break;
                    case 2:
                        mask = 37;
                        break;
                    case 3:
                        mask = 73;
                        break;
                    case 4:
                        mask = 92;
                        break;
                    case 5:
                        mask = 16;
                        break;
                    default:
                        mask = 30;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Interned so equal table texts share one String instance.
            strings[count++] = new String(chars).intern();
            // Moves to the character after the chunk, which holds the next chunk's length.
            position += chunkLength;
            if (position < length)
            {
                chunkLength = encoded.charAt(position);
                continue;
            }
            // After the second part has been read, the loop ends.
            if (secondPart)
            {
                break;
            }
            // druga część tablicy napisów, kodowana innym kluczem
            encoded = "";
            length = encoded.length();
            // The second part starts with a 24-character chunk (0x18) and uses key 92 instead of
            // 8.
            chunkLength = '\u0018';
            key = 92;
            secondPart = true;
            position = -1;
        }
        // Published only after the loop finishes, so the table is complete before any method reads
        // it.
        stringTable = strings;
	}

}
