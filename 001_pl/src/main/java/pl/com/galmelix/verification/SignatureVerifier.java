/*
 * Verifies one PKCS#7 signer by recomputing the digest of the signed content, checking the signed
 * attributes and the signature value, optionally checking sitemap entries, then fixing a
 * verification time and checking the signer certificate at that time. verify takes the signer
 * certificate from the SignerInfo and hands off to verifyWithSignature, which reports progress
 * through notifyStart/notifyEnd and writes results into the inherited code, message and
 * verifyingResult fields. code is reset to -1 on entry and stays -1 unless a check fails; a
 * failing check sets code and a localized message and returns false, while other failures are
 * thrown as exceptions. The verification time comes from a newly requested time stamp, from an
 * existing time-stamp attribute chosen by index, or from the configured verifying date. Object
 * identifiers and message keys are read from a static string table built once when the class
 * loads.
 */
package pl.com.galmelix.verification;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkcs7.SignerInfo;

import pl.com.galmelix.asn1.Envelope;
import pl.com.galmelix.asn1.SequenceRecord;
import pl.com.galmelix.asn1.SignatureDocument;
import pl.com.galmelix.asn1.SignatureUtils;
import pl.com.galmelix.asn1.TaggedChoice;
import pl.com.galmelix.envelope.DataEnvelope;
import pl.com.galmelix.certificate2.CodedEngineException;
import pl.com.galmelix.crypto.common.utils.VerificationException;
import pl.com.galmelix.certificate2.TimeStampingClient;
import pl.com.galmelix.timestamp.RevocationChecker;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.CertificateUtils;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.library.adapters.VerifyingAdapter2;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.provider.ErrorCodeException;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.settings.tsl.TslSettings;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.transport.TransportResource;
import pl.com.galmelix.xml.document.Sitemap;
import pl.com.galmelix.xml.document.SitemapUrl;

/**
 * Uses signer, verifyingProperties, verifyingResult, passwordContainer, code and message from
 * VerifyingAdapter2; the factory given to setCertificateInfoWrapperFactory starts as null and is
 * passed on to certificate-path building and time-stamp wrapper creation.
 */
public class SignatureVerifier extends VerifyingAdapter2
{
    CertificateInfoWrapperFactory certificateInfoFactory = null;
    /**
     * Holds 22 strings filled in by the static block; entries are used both as object identifier
     * strings for content and attribute types and as keys passed to MessageManager.
     */
    private static final String[] messages;
    
    static {
        // decodes the packed message keys, chunk by chunk
        String[] decoded = new String[22];
        // Index of the next free slot in decoded; each finished chunk takes the next slot in
        // order.
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // Length of the first chunk only; every later chunk length is read from the character that
        // comes just before that chunk in the packed string.
        char partLength = '\u0014';
        // Starts at -1 because the loop increments before reading, and for later chunks that same
        // increment steps past the length character.
        int position = -1;
        // Combined with a per-position mask, so the effective XOR value depends on both the key
        // and the character's index within its chunk.
        int key = 42;
        boolean secondPart = false;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask repeats every seven characters; index 8 gives 8 % 7 = 1, mask 25, so
                // with key 42 that character is XORed with 42 ^ 25 = 51.
                switch (index % 7) {
                    case 0:
                        mask = 10;
                        break;
                    case 1:
                        mask = 25;
                        break;
                    case 2:
                        mask = 104;
                        break;
                    case 3:
                        mask = 5;
                        break;
                    case 4:
                        mask = 31;
                        break;
                    case 5:
                        mask = 20;
                        break;
                    default:
                        mask = 63;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Interning lets equal strings share one instance, so later equality checks against
            // the same text are cheap.
            decoded[count++] = new String(chars).intern();
            // After a chunk, position points at the next length character; if it is still inside
            // the string, that character becomes the next chunk length and the increment at the
            // top of the loop steps over it.
            if ((position += partLength) < packedLength) {
                partLength = packed.charAt(position);
                continue;
            }
            // The first packed string is followed by a second one with its own first-chunk length
            // and key; the loop ends only after both are consumed.
            if (secondPart) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            partLength = '\u001a';
            position = -1;
            key = 27;
            secondPart = true;
        }
        messages = decoded;
    }
    
    @Override
    public void setCertificateInfoWrapperFactory(
            CertificateInfoWrapperFactory certificateInfoFactory) {
        this.certificateInfoFactory = certificateInfoFactory;
    }
    
    /**
     * Clears the error state, takes the signer certificate out of the SignerInfo and runs the full
     * check with it.
     */
    public boolean verify(SignerInfo signatureInformations,
            Sitemap sitemap) throws PasswordException, ProviderException, IOException, InvalidBERException, NoSuchFieldException, URISyntaxException, TransportException, CodedEngineException, VerificationException, EngineException, NoSuchAlgorithmException, ErrorCodeException {
        code = -1;
        message = "";
        org.mozilla.jss.pkix.cert.Certificate signerCertificate = SignatureUtils.getSignerCertificate(signatureInformations);

        return verifyWithSignature(signatureInformations, signerCertificate, sitemap);
    }
    
    public boolean verifyWithSignature(SignerInfo signatureInformations,
            org.mozilla.jss.pkix.cert.Certificate signerCertificate, Sitemap sitemap) throws PasswordException, ProviderException, IOException, InvalidBERException, NoSuchFieldException, URISyntaxException, TransportException, CodedEngineException, VerificationException, EngineException, NoSuchAlgorithmException, ErrorCodeException {
        code = -1;
        message = "";
        //signature check
        byte[] dataHash = null, buf = null;
        // Phase 3 spans content hashing and the signature check, and is closed just before the
        // signer-certificate digest check.
        notifyStart(3);
        if (verifyingResult!=null)
            verifyingResult.setSigningCertificate(signerCertificate);

        if (verifyingResult!=null)
        {
            // Unless only cryptographic verification is requested, the certificate path is built
            // from the local store at the verifying date, after the store is optionally extended
            // from the TSL.
            if (!verifyingProperties.isPerformOnlyCryptoVerification())
            {
                if (TslSettings.isBuildFromTslEnabled())
                    LocalStore.buildFromTSL(verifyingProperties.getLocalStore(), signerCertificate,
                            verifyingProperties.getVerifyingDate());
                CertificateInfoWrapper[] certPath = SignatureUtils.buildCertPath(signerCertificate,
                        verifyingProperties.getLocalStore(), certificateInfoFactory,
                        verifyingProperties.getVerifyingDate());
                verifyingResult.setCertPath(certPath);
            }
            verifyingResult.setVerifyingLocalStore(verifyingProperties.getLocalStore());
            verifyingResult.setSigningCertificate(signerCertificate);
        }

        // Both algorithms come from the SignerInfo and are used for content hashing and for the
        // signature check below.
        SupportedDigestAlgorithm digestAlgorithm = SupportedDigestAlgorithm
                .fromOid(signatureInformations.getDigestAlgorithm().toOID());
        SupportedSignatureAlgorithm signatureAlg = SupportedSignatureAlgorithm.fromAlgorithm(signatureInformations.getDigestEncryptionAlgorithmIdentifier());
        // Any exception thrown in this block, including the EngineException for an unrecognized
        // content type, is caught below and handled as detached content.
        try {
            org.mozilla.jss.pkcs7.ContentInfo ci = signatureInformations.p().d();
            if (ci.getContentType().equals(new OBJECT_IDENTIFIER(messages[4])) ||
            		ci.getContentType().equals(new OBJECT_IDENTIFIER(messages[1])))
            {
                // Only the in-memory branch fills buf, and buf is later the data checked by the
                // signature when there are no signed attributes; the file branch closes its stream
                // after hashing.
                OCTET_STRING o = (OCTET_STRING) ci.getInterpretedContent();
                if (o.b())
                {
                    // the content refers to a file
                    FileInputStream is = new FileInputStream(o.c());
                    dataHash = signer.hashMessage(is, digestAlgorithm);
                    is.close();
                } else {
                    buf = o.toByteArray();
                    dataHash = signer.hashMessage(buf, digestAlgorithm);
                }
            }
            else if (ci.getContentType().equals(new OBJECT_IDENTIFIER(messages[19]))) {
                // Envelope and SequenceRecord content is re-encoded, and both the hash and buf
                // come from that encoding.
                buf = org.mozilla.jss.asn1.ASN1Util.encode((Envelope) ci.getInterpretedContent());
                dataHash = signer.hashMessage(buf, digestAlgorithm);
            }
            else if (ci.getContentType().equals(new OBJECT_IDENTIFIER(messages[16]))) {
                buf = org.mozilla.jss.asn1.ASN1Util.encode((SequenceRecord) ci.getInterpretedContent());
                dataHash = signer.hashMessage(buf, digestAlgorithm);
            } else if (ci.getContentType().equals(new OBJECT_IDENTIFIER(messages[14]))) {
                // For DataEnvelope content only getData() is hashed and buf stays null.
                org.mozilla.jss.asn1.ASN1Value content = ci.getInterpretedContent();
                DataEnvelope DataEnvelope = (DataEnvelope) content;
                dataHash = signer.hashMessage(DataEnvelope.getData(), digestAlgorithm);
            } else {
                throw new EngineException(MessageManager.getMessage(messages[15]), 1034);
            }
        } catch (Exception e1) {
            // the content is detached: hash the supplied buffer or the referenced data
            byte[] sdb = verifyingProperties.getSignedDataBuffer();
            // A signed-data buffer in the properties takes precedence over reference wrappers.
            if (sdb != null)
            {
                dataHash = signer.hashMessage(verifyingProperties.getSignedDataBuffer(), digestAlgorithm);
            }
            else
            {
            	List wrappers=verifyingProperties.getReferenceWrappers();
            	ReferenceWrapper wrapper=null;
            	// Only the first reference is hashed; a null or empty list is logged and raised as
            	// error 1038.
            	if (wrappers!=null && wrappers.size()>0) { wrapper=(ReferenceWrapper) (verifyingProperties.getReferenceWrappers()).get(0); }
            	else 
            	{
            		Log.log(MessageManager.getMessage(messages[0]));
            		throw new EngineException(MessageManager.getMessage(messages[9]),1038);
            	}
            	if (verifyingResult!=null) verifyingResult.setSignedData(wrapper.getUri());
            	TransportResource resource=new TransportResource(wrapper.getUri());
            	try {
            		// When reading fails, dataHash stays null and is passed on that way to the
            		// attribute check.
            		dataHash=DataReader.digestContent(resource, digestAlgorithm, null);
            	} catch (Exception e) {
            		// a read failure leaves the digest unset
            	}
            }
        }
        // TIMESTAMP_P7 content of the matching type is a SignatureDocument holding a digest
        // algorithm URI and a digest; the first reference is hashed with that algorithm and
        // compared against it, and a difference returns code 1007.
        if (verifyingResult.getSignatureType() == SignatureType.TIMESTAMP_P7) {
            org.mozilla.jss.pkcs7.ContentInfo ci = signatureInformations.p().d();
            org.mozilla.jss.asn1.ASN1Value  contentType = ci.getContentType();
            if (contentType.equals(new OBJECT_IDENTIFIER(messages[3])))
            {
            	OCTET_STRING o = (OCTET_STRING) ci.getInterpretedContent();
            	
            	SignatureDocument sigDoc = null;

            	sigDoc = (SignatureDocument) SignatureDocument.createDecoder().a(new
            	          ByteArrayInputStream(o.toByteArray()));
            	SupportedDigestAlgorithm sda=SupportedDigestAlgorithm.fromUri(sigDoc.getContent().getValue().getValue());
            	byte[] hash =sigDoc.getContent().getDigest().getValue();
            	
                byte[] localhash = null;
                ReferenceWrapper wrapper=null;
                
                List wrappers=verifyingProperties.getReferenceWrappers();
                if (wrappers!=null && wrappers.size()>0) {wrapper=(ReferenceWrapper) (verifyingProperties.getReferenceWrappers()).get(0); }
                else throw new EngineException(MessageManager.getMessage(messages[7]),1038);
            	
            	if (verifyingResult!=null) verifyingResult.setSignedData(wrapper.getUri());
            	TransportResource resource=new TransportResource(wrapper.getUri());
                try {
                	// If reading throws, localhash stays null before the comparison.
                	localhash=DataReader.digestContent(resource, sda, null);
                }catch (Exception e) { }
                if (!ByteUtils.areEqual(localhash, hash)) {
                    message = MessageManager.getMessage(messages[6]);
                    code = 1007;
                    return (false);
                }
            }
        } 
        

        //attributes
        org.mozilla.jss.asn1.SET _attributes = signatureInformations.getAuthenticatedAttributes();
        // Without signed attributes the signature is checked over the content bytes in buf; with
        // them it is checked over the encoding of the attribute set.
        byte[] attrDataToVerify = buf;
        
        if ((_attributes != null)) {
        	// SignatureVerifier3 checks the attributes against dataHash; a non-null result carries
        	// the failure message and code, which are copied over before returning.
        	VerificationResult VR=SignatureVerifier3.verifySignedAttributes(_attributes,verifyingResult, dataHash,verifyingProperties,this.certificateInfoFactory);
        	if (VR!=null)
        	{
        		message=VR.getMessage();
        		code=VR.getCode();
        		return false;
        	}
        	attrDataToVerify=org.mozilla.jss.asn1.ASN1Util.encode(_attributes);
        }
        
        byte[] signature_to_verify = signatureInformations.getEncryptedDigest();
        Log.log(MessageFormat.format(MessageManager.getMessage(messages[10]), new Object[] { signatureAlg.toString() }));
        boolean verifyResult = signer.verifySignature(attrDataToVerify, signature_to_verify, signatureAlg, signerCertificate,
                digestAlgorithm);
        
        if (!verifyResult) {
            
        	if (_attributes != null) { // retry with an alternative encoding of the attributes
        		boolean verifyResult2 = false;
                byte[] attrDataToVerify2;
                org.mozilla.jss.asn1.SET attributes = _attributes;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // BERencode with the set's own tag gives a second encoding of the same attributes;
                // only if the signature fails on both encodings is code 1009 returned.
                attributes.BERencode(attributes.getTag(), baos);
                attrDataToVerify2 = baos.toByteArray();
                verifyResult2 = signer.verifySignature(attrDataToVerify2, signature_to_verify, signatureAlg, signerCertificate,
                        digestAlgorithm);
                if (!verifyResult2) {
                    message = MessageManager.getMessage(messages[5]);
                    code = 1009;
                    return false;
                }
        	}
            else
            {
                // Without signed attributes there is no second encoding to try, so one failure is
                // final.
                message = MessageManager.getMessage(messages[13]);
                code = 1009;
                return false;
            }
        }
        Log.log(MessageFormat.format(MessageManager.getMessage(messages[11]), new Object[] { signatureAlg.toString() }));
        
        // checkSitemapUrls reports failure only by setting code, so any value other than -1
        // afterwards means a mismatch or an error.
        if (sitemap != null)
        {
            checkSitemapUrls(sitemap);
            if (code != -1)
            {
                return false;
            }
        }
        
        //check certs
        notifyEnd(3);
        // Checked after the signature, using the same attribute set; a failed match returns code
        // 1039.
        if (!SignatureVerifier3.containsMatchingDigest(_attributes, signerCertificate))
        {
        	message = MessageManager.getMessage(messages[17]);
        	code = 1039;
        	return false;
        	
        }
        Date time = verifyingProperties.getVerifyingDate();
        // One checker serves both time-stamp verification and the certificate checks; its date is
        // set only after the verification time is fixed.
        RevocationChecker verificationContext = new RevocationChecker(verifyingProperties, 
        		signer,	time,verifyingResult);
        
        boolean allowTSLmismatch=false;
        // Any index from listMatchingIndices sets allowTSLmismatch, which skips the new time-stamp
        // request even when the new signature type requires one.
        String[] indexes = CertificateUtils.listMatchingIndices(signatureInformations);
        if (indexes.length > 0)
        {
            allowTSLmismatch=true;
        }
        
        
        if ((verifyingProperties.getNewSignatureType()!=null) && (verifyingProperties.getNewSignatureType().requiresTimeStamp()) && !allowTSLmismatch)
        {
        	// request a time stamp over the signature value and attach it as an unsigned attribute
        	TimeStampingClient client;
        	org.mozilla.jss.pkcs7.ContentInfo token;
        	TimeStampingResultWrapper tsresult=new TimeStampingResultWrapper();
            notifyStart(0);
            client=new TimeStampingClient(verifyingProperties.getTimeStampingProperties(),passwordContainer);
        	
            // The token is requested over the hash of the encrypted digest, made with the
            // time-stamping digest algorithm, and tsresult is filled in by the request.
            token=client.requestTimeStampWithWrapper(
            		signer.hashMessage(
                    signature_to_verify,verifyingProperties.getTimeStampingProperties().getDigestAlgorithm()),
                    verifyingProperties.getTimeStampingProperties().getDigestAlgorithm(),
                    tsresult,verifyingProperties.getLocalStore(),certificateInfoFactory
                    );
            
            org.mozilla.jss.asn1.SET uAtt=null;
            // When there are no unsigned attributes, a new set is created and passed to
            // signatureInformations.b before the time-stamp attribute is added to it.
            if (signatureInformations.getUnauthenticatedAttributes()==null)
            {
            	uAtt=new org.mozilla.jss.asn1.SET();
            	signatureInformations.b(uAtt);
            }
            else
            {
            	uAtt=signatureInformations.getUnauthenticatedAttributes();
            }
            org.mozilla.jss.asn1.SET timeStampSeq=new org.mozilla.jss.asn1.SET();
            timeStampSeq.addElement(token);
            uAtt.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(messages[20]),timeStampSeq));
            // From here on the certificate checks use the time returned by verifying the freshly
            // added token.
            time=client.verifyTimeStamp(token, signature_to_verify, verificationContext, null);
            notifyEnd(0);
            SignedData contentInfo = signatureInformations.p();
            org.mozilla.jss.pkcs7.ContentInfo tisend = new org.mozilla.jss.pkcs7.ContentInfo (contentInfo);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            tisend.encode(baos);
            if (verifyingResult!=null) verifyingResult.setTimeStampingWrapper(tsresult);
        }
        else
    	{
        	// An existing time stamp is used only when an index is given; otherwise the configured
        	// verifying date is used.
        	if (verifyingProperties.getTimeStampId()!=null)
        	{
        		// validate the time stamp stored at the requested unsigned attribute index
        		notifyStart(7);
	        	OBJECT_IDENTIFIER tsattroid=new OBJECT_IDENTIFIER(messages[21]);
	        	time=null;
	        	// Integer.parseInt throws NumberFormatException when the id is not a decimal
	        	// integer.
	        	int id=Integer.parseInt(verifyingProperties.getTimeStampId());
	        	org.mozilla.jss.asn1.SET unsignedAttributes=signatureInformations.getUnauthenticatedAttributes();
	        	TimeStampingClient client;
	            
	        	if (unsignedAttributes!=null) {
	        		// An index at or past the end of the set raises 1010; an attribute of another
	        		// type leaves time null.
	        		if (id>=unsignedAttributes.size())
	        		{
	        			throw new CodedEngineException(MessageManager.getMessage(messages[8]),1010);
	        		}
	        		else
	        		{
	        			org.mozilla.jss.pkcs7.Attribute attribute=(org.mozilla.jss.pkcs7.Attribute) unsignedAttributes.elementAt(id);
	        			if (tsattroid.equals(attribute.getType()))
	        			{
	        				org.mozilla.jss.asn1.ASN1Value ti=attribute.getValues().elementAt(0);
	        				
	        				client=new TimeStampingClient(verifyingProperties.getTimeStampingProperties(),passwordContainer);

	        		          ByteArrayOutputStream baos = new ByteArrayOutputStream();
	        		          ti.encode(baos);

	        		          org.mozilla.jss.pkcs7.ContentInfo token=null;
	        		          // Decoding the value as ContentInfo is tried first; if that throws,
	        		          // token stays null and the value is decoded as an OCTET_STRING whose
	        		          // bytes are verified directly.
	        		          try {
	        		        	token = (org.mozilla.jss.pkcs7.ContentInfo)
	        			          SignatureUtils.decode(org.mozilla.jss.pkcs7.ContentInfo.getTemplate(), baos.toByteArray());
		        		          }catch (Exception e){}
	        		          if (token!=null)
	        		          {

	        		        	time=client.verifyTimeStamp(token, signature_to_verify, verificationContext, verifyingProperties.getLocalStore());
	        		            if (verifyingResult!=null) verifyingResult.setTimeSource(0);
	        		        	verifyingResult.setTimeStampingWrapper
	        		        	   (SignatureUtils.createTimeStampWrapper(token, verifyingProperties.getLocalStore(),certificateInfoFactory));
	        		          }
	        		          else {
	        		            // not a decodable token: use the raw encoded bytes
	        		            byte[] tistring;
	        		            OCTET_STRING ris=(OCTET_STRING) org.mozilla.jss.asn1.ASN1Util.decode(OCTET_STRING.getTemplate(), org.mozilla.jss.asn1.ASN1Util.encode(ti));
	        		            tistring=ris.toByteArray();
	        		            time=client.verifyTimeStampBytes(tistring, signature_to_verify, verificationContext, null);
	        		            if (verifyingResult!=null) verifyingResult.setTimeSource(0);
	        		        	verifyingResult.setTimeStampingWrapper
	        		        	    (SignatureUtils.createTimeStampWrapper(tistring, verifyingProperties.getLocalStore(),certificateInfoFactory));
	        		          }
	        			}
	        		}
	        	 }
	        	// time is still null when there are no unsigned attributes, the chosen attribute
	        	// has another type, or the time-stamp verification returned null; each case raises
	        	// 1011.
	        	if (time==null)
	        	{
	        		 throw new CodedEngineException(MessageManager.getMessage(messages[12]),1011);
	        	}
	        	notifyEnd(7);
        	}
        	else
        	time=verifyingProperties.getVerifyingDate();
    	}
    	// Phase 4 spans the certificate validity and path checks at the chosen time.
    	notifyStart(4);
    	
    	verificationContext.setVerificationDate(time);
    	
    	if (verifyingResult!=null)
    	{
    		org.mozilla.jss.asn1.SET eS=signatureInformations.p().e();
    		for (int i=0;i<eS.size();i++)
    		{
    			TaggedChoice eSO=(TaggedChoice) eS.elementAt(i);
    			// the value is read but not used
    			if (eSO.getKind()==0)
    				eSO.getFirstValue();
    		}
    		// Records whichever time was chosen above: the new stamp's time, the stored stamp's
    		// time or the verifying date.
    		verifyingResult.setTime(time);
    	}
        //check certs
        String subjectdatavalidate = null;
        // A certificate that is not valid at the chosen time gives code 1002, with the subject in
        // RFC 1485 form put into the message, or an empty subject if it cannot be decoded.
        boolean certificateValidateMatch = verificationContext.isCertificateValid(signerCertificate );
        if (!certificateValidateMatch)
        {
            try {
                subjectdatavalidate = signerCertificate.getInfo().getSubject().getRFC1485();
            } catch (InvalidBERException e) {
                subjectdatavalidate = "";
            }
            message = MessageFormat.format(MessageManager.getMessage(messages[2]), subjectdatavalidate);
            code = 1002;
            return false;
        }        
        verificationContext.verifyCertificate(signerCertificate, true, 1, null);
        notifyEnd(4);
        
        // Attributes are recorded only when every check has passed.
        if (verifyingResult!=null) verifyingResult.setAttributes(SignatureUtils.buildAttributes(_attributes,signatureInformations ));
        
        return true;
    }  
    
    private void checkSitemapUrls(Sitemap sitemap)
    {
    	PublicProvider genericProvider = new PublicProvider();
    	Iterator it = sitemap.getUrls().iterator();
    	while (it.hasNext()) {
    		SitemapUrl su = (SitemapUrl) it.next();
    		URI expected = su.getLocation();
    		// Every entry is resolved against the same first reference wrapper, read again on each
    		// pass.
    		ReferenceWrapper referenceWrapper = (ReferenceWrapper) (verifyingProperties.getReferenceWrappers()).get(0);
    		
    		URI base = referenceWrapper.getUri();
    		try {
    			// resolve the entry's path against the signed data location
    			URI res = new URI(base.getScheme(),base.getSchemeSpecificPart(),expected.getPath());
    			byte[] hash;
            	hash = DataReader.digestContent(new TransportResource(res), SupportedDigestAlgorithm.fromUri(su.getExtension().getValue()), null);

    			String b64result = genericProvider.binToB64(hash);
    			
    			if (!b64result.equals(su.getExtra().getValue())) {
    				
    				System.err.println(messages[18]);
    				message = MessageManager.getMessage(messages[6]);
    				code = 1007;
    				return;
    			}
    		}
    		catch (Exception e)
    		{
    			e.printStackTrace();
    			message = MessageManager.getMessage(messages[6]);
    			code = 1007;
    			return;
    		}
    	}
    }
}
