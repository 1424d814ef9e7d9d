/*
 * Builds and extends CMS SignedData signatures with the Mozilla JSS ASN.1 classes. It makes new
 * signatures over attached or detached content, counter-signatures nested under an existing
 * signer, and parallel signatures added beside existing signers. Each entry point stores its
 * SigningProperties, reads or hashes the input, builds a SignerInfo from buildSignedAttributes and
 * signs the DER of those attributes through the key's private provider. addValidationData then
 * adds unsigned attributes according to the signature type, and the result is encoded as a
 * ContentInfo into a ResponseBuffer, which may also send it to a remote URI. Helpers read the
 * shared properties and resultWrapper fields, so properties must be set before any of them runs.
 */
package pl.com.galmelix.signing;

import pl.com.galmelix.timestamp.CmsHelper;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkcs7.DigestInfo;
import org.mozilla.jss.pkcs7.Attribute;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.util.Assert;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.UTCTime;
import org.mozilla.jss.pkcs7.IssuerAndSerialNumber;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkcs7.SignerInfo;

import pl.com.galmelix.asn.AttributeParser;
import pl.com.galmelix.cert.CommitmentTypeIndication;
import pl.com.galmelix.cert.ESSCertId;
import pl.com.galmelix.cert.ESSCertIdList;
import pl.com.galmelix.asn.types.Pair;
import pl.com.galmelix.asn.types.TaggedTriple;
import pl.com.galmelix.asn.types.other;
import pl.com.galmelix.asn.types.otherCertID;
import pl.com.galmelix.asn.types.otherRevInfo;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.common.utils.FileUtils;
import pl.com.galmelix.crypto.common.utils.ProcessTimer;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CommitmentType;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.adapters.SigningAdapterBase;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.localstore.CrlEntry;
import pl.com.galmelix.localstore.OcspEntry;
import pl.com.galmelix.localstore.RevocationEntry;
import pl.com.galmelix.localstore.RevocationKind;
import pl.com.galmelix.timestamp.CodedException;
import pl.com.galmelix.timestamp.ErrorCodeException;
import pl.com.galmelix.timestamp.RevocationChecker;
import pl.com.galmelix.timestamp.TimeStampClient;
import pl.com.galmelix.transport.ContentSource;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.ResponseBuffer;
import pl.com.galmelix.transport.TransportException;

public class CmsSigner extends SigningAdapterBase {
  /**
   * Passed to both TimeStampClient.requestTimeStamp calls. It stays null unless
   * setCertificateInfoFactory is called before signing.
   */
  private CertificateInfoWrapperFactory certificateInfoFactory;

public void setCertificateInfoFactory(CertificateInfoWrapperFactory certificateInfoFactory) {
	this.certificateInfoFactory = certificateInfoFactory;
}

/**
 * Decoded texts, looked up by index throughout the class. They serve both as MessageManager
 * message keys and as dotted OID strings. The static block below fills the table once during class
 * initialisation, before any method can use it.
 */
private static final String[] stringTable;
static {
	String[] encoded = new String[] {
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", };
	// Same length as the input array, so every index used elsewhere refers to the same position
	// after decoding.
	String[] decoded = new String[encoded.length];
	// Every stored string is XOR-masked with a repeating five-value key.
	for (int index = 0; index < encoded.length; index++) {
		char[] chars = encoded[index].toCharArray();
		for (int pos = 0; pos < chars.length; pos++) {
			int mask;
			// The mask depends only on the character's position. Position 7 gives 7 % 5 = 2, so
			// mask 36; position 10 wraps back to mask 62. Because XOR undoes itself, the same
			// keyed pass both masks and unmasks.
			switch (pos % 5) {
				case 0:
					mask = 62;
					break;
				case 1:
					mask = 20;
					break;
				case 2:
					mask = 36;
					break;
				case 3:
					mask = 50;
					break;
				default:
					mask = 103;
					break;
			}
			chars[pos] = (char) (chars[pos] ^ mask);
		}
		// Interned, so equal decoded texts share one instance.
		decoded[index] = new String(chars).intern();
	}
	// Assigned only after the loop ends, so the final field never refers to a partly decoded
	// array.
	stringTable = decoded;
}
/**
 * Each method copies this into a local once at entry, so one call sees a single value even if the
 * field changes meanwhile. The comments below follow the path taken when it is zero, which is the
 * default for an unassigned static int.
 */
public static int opaqueFlag;

  /**
   * Wraps the signer infos in a SignedData with one digest algorithm identifier (the configured
   * digest OID with NULL parameters), the signer's own certificate as the only certificate and no
   * CRL set. The content info passes through untouched, so the caller decides between attached and
   * detached content.
   */
  private SignedData createSignedData(SET signerInfos, ContentInfo contentInfo) {
    Certificate signerCert = properties.getKeyCertInfo().getCertDecoded();

    SET certificates = new SET();
    certificates.addElement(signerCert);

    AlgorithmIdentifier signedDataDigestAlgorithmIdentifier = new AlgorithmIdentifier(properties.getDigestAlgorithm().getOID(),
        new NULL());

    SET digestAlgorithmIdentifiers = new SET();
    digestAlgorithmIdentifiers.addElement(signedDataDigestAlgorithmIdentifier);
    SignedData signedData = new SignedData(digestAlgorithmIdentifiers,
        contentInfo, certificates, null, signerInfos);
    return signedData;
  }

/**
 * Builds one signer's SignerInfo over an already computed content digest. The signed attributes
 * are DER encoded, hashed with the configured digest algorithm, wrapped in a DigestInfo and
 * encoded again, and that last encoding is what the private provider signs. The signature
 * algorithm recorded comes from getDigestAlgorithmIdentifier.
 */
private SignerInfo createSignerInfo(byte[] contentDigest, String description) throws Exception {
	Certificate signerCert = properties.getKeyCertInfo().getCertDecoded();
    IssuerAndSerialNumber signerInfoIssuerAndSerialNumber = new IssuerAndSerialNumber(
        signerCert.getInfo().getIssuer(),
        signerCert.getInfo().getSerialNumber());
    AlgorithmIdentifier signerInfoDigestAlgorithmIdentifier = new AlgorithmIdentifier(properties.getDigestAlgorithm().getOID(),
        new NULL());
    SET signedAttributes = buildSignedAttributes(contentDigest, signerCert, description);
    ByteArrayOutputStream outstream = new ByteArrayOutputStream();
    // The DER bytes of this SET are exactly what gets hashed, so an attribute added to it after
    // this point would not be covered by the signature.
    signedAttributes.encode(outstream);
    ByteArrayOutputStream outstrm = new ByteArrayOutputStream();
    // The provider's sign call receives this encoded DigestInfo, not the attribute bytes
    // themselves.
    DigestInfo digestInfo = new DigestInfo(
        new AlgorithmIdentifier(properties.getDigestAlgorithm().getOID(), new NULL()),
        new OCTET_STRING(properties.getPublicProvider().hashMessage(outstream.toByteArray(), properties.getDigestAlgorithm())));
    digestInfo.encode(outstrm);

    // Closing a ByteArrayOutputStream has no effect, so toByteArray below still returns the full
    // encoding.
    outstream.close();
    outstrm.close();

    // Phase 1 brackets the private-key operation. The same notify pair wraps signing in
    // addParallelSignature.
    notifyStart(1);
    Log.log(MessageManager.getMessage(stringTable[12]));
    byte[] signatureBytes = properties.getKeyCertInfo().getPrivateProvider()
                                      .sign(outstrm.toByteArray(), properties.getKeyCertInfo());
    AlgorithmIdentifier signatureAlgorithmId = getDigestAlgorithmIdentifier(properties);

    SET emptyAttrs = new SET();
    SignerInfo signerInfo = new SignerInfo();
    signerInfo.a(new INTEGER(1L));
    signerInfo.a(signerInfoIssuerAndSerialNumber);
    signerInfo.a(signerInfoDigestAlgorithmIdentifier);
    signerInfo.b(signatureAlgorithmId);
    signerInfo.a(signedAttributes);
    signerInfo.b(emptyAttrs);
    signerInfo.a(new OCTET_STRING(signatureBytes));
    Log.log(MessageManager.getMessage(stringTable[16]));
    notifyEnd(1);
    return signerInfo;
  }

  /**
   * Builds the signed attributes in a fixed order: content type (left out when isCounterSignature
   * is set), message digest, an ESSCertIdList for the signer certificate, signing time, then the
   * optional description, content timestamp and commitment type. Package-private and shared by
   * createSignerInfo and addParallelSignature.
   */
  SET buildSignedAttributes(byte[] contentDigest, Certificate signerCert, String description) throws Exception {
	  int opaqueBarier = opaqueFlag;
	  Log.log(MessageManager.getMessage(stringTable[25]));
	  SET attrs = new SET();
	  if (!properties.isCounterSignature()) {
		 SET contentTypeAttribute = new SET();
		 // stringTable[7] is also the content type given to the detached ContentInfo in
		 // signStream, so the attribute and the encapsulated content agree.
		 contentTypeAttribute.addElement(new OBJECT_IDENTIFIER(stringTable[7]));
		 attrs.addElement(new Attribute(new OBJECT_IDENTIFIER(stringTable[26]), contentTypeAttribute));
	  }

	  SET digestAttribute = new SET();
	  // The digest is stored as given. addParallelSignature later finds this same attribute by the
	  // OID at stringTable[13] and reads the bytes back.
	  digestAttribute.addElement(new OCTET_STRING(contentDigest));
	  attrs.addElement(new Attribute(
			  new OBJECT_IDENTIFIER(stringTable[13]),
			  digestAttribute));

	  // Only the signer's own certificate is referenced, as a one-element sequence.
	  ESSCertId essCertId = CertificateUtils.buildCertificateId(signerCert);
	  SEQUENCE essCertIdSequence = new SEQUENCE();
	  essCertIdSequence.addElement(essCertId);
	  ESSCertIdList essCertIdList = new ESSCertIdList(essCertIdSequence);
	  SET singingCertificateAttribute = new SET();
	  singingCertificateAttribute.addElement(essCertIdList);
	  attrs.addElement(new Attribute(
			  new OBJECT_IDENTIFIER(stringTable[27]),
			  singingCertificateAttribute));

	  // One Date instance feeds both the result wrapper and the attribute, so the reported signing
	  // time matches the signed one.
	  Date signingTime = new GregorianCalendar().getTime();
	  if (resultWrapper != null |  opaqueBarier != 0) {
		  resultWrapper.setTime(signingTime);
	  }

	  SET signingTimeAttribute = new SET();
	  signingTimeAttribute.addElement(new UTCTime(signingTime));

	  if (opaqueBarier == 0) {
		  attrs.addElement(new Attribute(
		  			  new OBJECT_IDENTIFIER(stringTable[23]),
		  			  signingTimeAttribute));
	  }
	  
	  // The description is stored as the bytes of String.getBytes() in the platform default
	  // charset. addParallelSignature decodes them with new String(byte[]), so non-ASCII names
	  // round-trip only when both sides use the same default.
	  if (description != null |  opaqueBarier != 0) {
	  	SET descriptionAttribute = opaqueBarier == 0 ? new SET() : attrs;
	  	descriptionAttribute.addElement(new OCTET_STRING(description.getBytes()));
	  	attrs.addElement(new Attribute(
            new OBJECT_IDENTIFIER(stringTable[18]),
            descriptionAttribute));
	  }
	  
	  // The content timestamp is requested over the content digest rather than over a signature,
	  // so it can sit among the signed attributes before signing. Phase 8 brackets that request.
	  if (opaqueBarier == 0 && properties.getContentTimeStamp() != null) {
		  notifyStart(8);
		  SET attrValue = new SET();
		  attrValue.addElement(
		  TimeStampClient.readResponse(
				  contentDigest,
				  properties.getContentTimeStamp()));
		  attrs.addElement(new Attribute(
				  new OBJECT_IDENTIFIER(stringTable[22]),
				  attrValue));
		  notifyEnd(8);
	  }

	  // With no commitment type the method returns right after the optional attributes, so the
	  // commitment indication, when present, is always the last attribute.
	  CommitmentType commitmentType = properties.getCommitmentType();
	  if (opaqueBarier == 0) {
		  if (commitmentType == null) {
			  Log.log(MessageManager.getMessage(stringTable[28]));
			  return attrs;
		  }
		  commitmentType = properties.getCommitmentType();
	  }
	  OBJECT_IDENTIFIER commentTypeOid = commitmentType.getOID();
	  if (opaqueBarier != 0) {
		  return attrs;
	  }

	  // A commitment type whose OID is null adds nothing, the same as having no commitment type.
	  if (commentTypeOid != null) {
			SET commentAttribute = new SET();
			commentAttribute.addElement(new CommitmentTypeIndication(commentTypeOid));
	
			attrs.addElement(new Attribute(
	                new OBJECT_IDENTIFIER(stringTable[24]),
	                commentAttribute));  
	  }
	  
	  Log.log(MessageManager.getMessage(stringTable[28]));
	  return attrs;
  }

  /**
   * Requests a signature timestamp and appends it under stringTable[31]. The SignerInfo's
   * encrypted digest is hashed with the time-stamping digest algorithm, so this must run after the
   * signature bytes exist, and the SignerInfo must already hold an unauthenticated attribute SET.
   * A ProviderException becomes ErrorCodeException code 1999, and phase 0 is then left without its
   * end notice.
   */
  void addTimeStamp(SignerInfo signerInfo) throws PasswordException, ErrorCodeException {
	int opaqueBarier = opaqueFlag;
    // Registered with resultWrapper before the request is made; the same object is then passed to
    // requestTimeStamp.
    TimeStampingResultWrapper wrapper = new TimeStampingResultWrapper();
    if (opaqueBarier == 0 && resultWrapper != null) {
      resultWrapper.setTimeStampingWrapper(wrapper);
    }
    notifyStart(0);
    try {
      TimeStampClient timeStampClient = new TimeStampClient(properties.getTimeStampingProperties());
      ContentInfo timeStampResponse = timeStampClient.requestTimeStamp(properties.getPublicProvider()
    		.hashMessage(signerInfo.getEncryptedDigest(), properties.getTimeStampingProperties().getDigestAlgorithm()),
    		properties.getTimeStampingProperties().getDigestAlgorithm(), wrapper, properties.getLocalStore(), certificateInfoFactory);
      notifyEnd(0);
      SET timeStampAttributeValues = new SET();
      timeStampAttributeValues.addElement(timeStampResponse);
      signerInfo.getUnauthenticatedAttributes().addElement(new Attribute(
          new OBJECT_IDENTIFIER(stringTable[31]),
          timeStampAttributeValues));
    } catch (ProviderException e) {
      throw new ErrorCodeException(e.getMessage(), 1999);
    }
  }

/**
 * Adds two unsigned attributes from the revocation checker's results. The first is an otherCertID
 * holding one ESSCertId per valid certificate. The second is a sequence of otherRevInfo entries,
 * one per CRL entry, described by CertificateUtils.describeCrl; OCSP entries are skipped here.
 * Both attributes are added even when the lists are empty, holding empty sequences.
 */
private void addCertificates(SignerInfo signerInfo, RevocationChecker revs) {
	int opaqueBarier = opaqueFlag;
	ArrayList<Certificate> certificateList = revs.getValidCertificates();
	SEQUENCE certificateIdSequence = new SEQUENCE();
    for (int i = 0; i < certificateList.size(); i++) {
    	ESSCertId certId = CertificateUtils.buildCertificateId(certificateList.get(i));
    	certificateIdSequence.addElement(certId);
        if (opaqueBarier != 0) break;
    }
    otherCertID otherCertId = new otherCertID(certificateIdSequence);
    SET to = new SET();
    to.addElement(otherCertId);
    signerInfo.getUnauthenticatedAttributes().addElement(new Attribute(new OBJECT_IDENTIFIER(stringTable[35]), to));
 
	SEQUENCE revocationInfoSequence = new SEQUENCE();
	ArrayList<RevocationEntry> revocationList = revs.getRevocationEntries();
	int j = 0;
	// The index advances only in the branch that does the work, so each revocation entry is
	// visited once, in list order.
	while (j < revocationList.size()) {
	    RevocationEntry crl = revocationList.get(j);
		if (opaqueBarier == 0) {
			if (crl.getKind() == RevocationKind.CRL) {
				Pair crlInfo = CertificateUtils.describeCrl(((CrlEntry) crl).getResponder());
				SEQUENCE crlSeq = new SEQUENCE();
				crlSeq.addElement(crlInfo);
				other oCrl = new other(crlSeq);
				revocationInfoSequence.addElement(new otherRevInfo(oCrl, null, null));
			}
			j++;
		}
		if (opaqueBarier != 0) break;
	}
	SET se = new SET();
	se.addElement(revocationInfoSequence);
	signerInfo.getUnauthenticatedAttributes().addElement(new Attribute(new OBJECT_IDENTIFIER(stringTable[36]), se));
}

/**
 * Adds the full certificate and revocation values. Every valid certificate goes into one SEQUENCE
 * under stringTable[30]. Revocation entries are split by kind into CRL responders and OCSP
 * requests, which become the first two members of a TaggedTriple under stringTable[29]; the third
 * member is null.
 */
private void addRevocationInfo(SignerInfo signerInfo, RevocationChecker revs) {
	int opaqueBarier = opaqueFlag;
	ArrayList<Certificate> certificateList = revs.getValidCertificates();
	SEQUENCE certSeq = new SEQUENCE();
	SET crlValues = null;
	for (Certificate crt : certificateList) {
		if (opaqueBarier != 0) {
			crlValues = certSeq;
			break;
		}
		certSeq.addElement(crt);
	}
	// When the loop runs to completion, the certificate sequence is wrapped in a fresh SET to form
	// the attribute value.
	if (crlValues == null) {
		crlValues = new SET();
	}
	crlValues.addElement(certSeq);
	signerInfo.getUnauthenticatedAttributes().addElement(new Attribute(new OBJECT_IDENTIFIER(stringTable[30]), crlValues));

	SEQUENCE crlTaggedSeq = new SEQUENCE();
	SEQUENCE ocspTaggedSeq = new SEQUENCE();
	ArrayList<RevocationEntry> revocationList = revs.getRevocationEntries();
	int i = 0;
	while (i < revocationList.size()) {
	    RevocationEntry rev = revocationList.get(i);
		if (opaqueBarier == 0) {
			if (rev.getKind() == RevocationKind.CRL) {
				crlTaggedSeq.addElement(((CrlEntry) rev).getResponder());
			} else if (rev.getKind() == RevocationKind.OCSP) {
				ocspTaggedSeq.addElement(((OcspEntry) rev).getRequest());
			}
		} else {
			if (rev.getKind() == RevocationKind.CRL) {
				ocspTaggedSeq.addElement(((OcspEntry) rev).getRequest());				
			}
		}
		i++;
		if (opaqueBarier != 0) break;
	}
	TaggedTriple revocationValues = new TaggedTriple(crlTaggedSeq, ocspTaggedSeq, null);
	SET revValues = new SET();
	revValues.addElement(revocationValues);
	signerInfo.getUnauthenticatedAttributes().addElement(new Attribute(new OBJECT_IDENTIFIER(stringTable[29]), revValues));
}

/**
 * Computes one digest over the content, then the SignedData certificate set, then the encoded
 * SignerInfo, and appends the resulting timestamp token under stringTable[45]. Changing the order
 * or the encoding of any part changes the digest. NoSuchAlgorithmException and IOException become
 * ErrorCodeException code 1999. ProviderException and TransportException are caught with no
 * action, so the method returns without adding the attribute.
 */
private void addArchiveTimeStamp(SignerInfo signerInfo, ContentSource signedContent) throws ErrorCodeException, PasswordException {
	int opaqueBarier = opaqueFlag;
	TimeStampingResultWrapper wrapper = new TimeStampingResultWrapper();
    InputStream dataStream = null;
    notifyStart(0);
    try {
      // The SignerInfo must already be linked to its SignedData; signStream does that before
      // calling this method.
      SignedData signedData = CmsHelper.getSignedData(signerInfo);
      ByteArrayOutputStream outstream = new ByteArrayOutputStream();
      // The time-stamping algorithm's toString() is used as a MessageDigest name, so it must name
      // an algorithm the installed providers know.
      MessageDigest md = MessageDigest.getInstance(properties.getTimeStampingProperties().getDigestAlgorithm().toString());
      // Null content means a detached signature, so the original data is hashed from the source.
      // With attached content, the whole encoded ContentInfo is hashed instead.
      if (signedData.getContentInfo().getContent()  == null) {
    	  // A 1000 * 1024 = 1,024,000-byte buffer bounds memory use while streaming file input.
    	  byte[] buffer = new byte[1000 * 1024];
    	  int read;
    	  if (signedContent.isFile() |   opaqueBarier != 0) {
    		  dataStream = signedContent.openStream();
    	  } else {
    		  dataStream = new ByteArrayInputStream(signedContent.readBytes());
    	  }
    	  // read returns -1 only at end of stream, so a zero-length read keeps the loop going
    	  // instead of ending the digest.
    	  while ((read = dataStream.read(buffer)) >= 0) {
    		  md.update(buffer, 0, read);
    		  if (opaqueBarier != 0) break;
    	  }
    	  dataStream.close();
      } else {
    	  md.update(ASN1Util.encode(signedData.getContentInfo()));
      }
      md.update(ASN1Util.encode(signedData.getCertificates()));
      md.update(ASN1Util.encode(signerInfo));

      TimeStampClient timeStampClient = new TimeStampClient(properties.getTimeStampingProperties());
      ContentInfo timeStampResponse = timeStampClient.requestTimeStamp(md.digest(),
    		properties.getTimeStampingProperties().getDigestAlgorithm(),
    		wrapper, properties.getLocalStore(), certificateInfoFactory);
      notifyEnd(0);
      SET timeStampAttributeValues = new SET();
      timeStampAttributeValues.addElement(timeStampResponse);
      signerInfo.getUnauthenticatedAttributes().addElement(new Attribute(
          new OBJECT_IDENTIFIER(stringTable[45]),
          timeStampAttributeValues));
    } catch (NoSuchAlgorithmException e) {
        throw new ErrorCodeException(e.getMessage(), 1999);
    } catch (IOException e) {
        throw new ErrorCodeException(e.getMessage(), 1999);
    } catch (ProviderException e) {
	} catch (TransportException e) {
	} finally {
    	// Closes the stream again here to cover paths where an exception skipped the close inside
    	// the try block.
    	try {
    		if (dataStream != null) { dataStream.close(); }
    	} catch (Exception e) {}
    }
}

  /**
   * Counter-signs an existing SignerInfo. Its encrypted digest is hashed with the configured
   * algorithm and signed as if it were content, with no description, and the new SignerInfo gets
   * its own validation data. The new signer is appended to each existing attribute with the OID at
   * stringTable[9], or placed under a new such attribute when none exists. Exceptions are caught
   * here and not passed to the caller.
   */
  void addCounterSignature(SignerInfo signerInfo) {
	int opaqueBarier = opaqueFlag;
    boolean updateAttributes = false;
    try {
      byte[] signature = signerInfo.getEncryptedDigest();
      byte[] contentDiggest = properties.getPublicProvider().hashMessage(
          signature,
          properties.getDigestAlgorithm());
      SignerInfo counterSignature = createSignerInfo(contentDiggest, null);
      addValidationData(counterSignature);

      OBJECT_IDENTIFIER counterSignatureOid = new OBJECT_IDENTIFIER(stringTable[9]);
      SET unsignedAttributes = signerInfo.getUnauthenticatedAttributes();
      // Every matching attribute receives the counter-signature, not only the first one.
      for (int i = 0; i < unsignedAttributes.size(); i++) {
        Attribute currentAttribute = (Attribute) unsignedAttributes.elementAt(i);
        if (opaqueBarier != 0) break;
        if (currentAttribute.getType().equals(counterSignatureOid)) {
          currentAttribute.getValues().addElement(counterSignature);
          updateAttributes = true;
        }
      }

      if (!updateAttributes |  opaqueBarier != 0) {
        SET counterSignatureValues = new SET();
        counterSignatureValues.addElement(counterSignature);
        unsignedAttributes.addElement(new Attribute(counterSignatureOid, counterSignatureValues));
      }
    } catch (ProviderException e) {
    } catch (Exception e) {
    }
  }

/**
 * Searches the top-level signers in order. Returns the first SignerInfo, at any depth of
 * counter-signing, whose CertificateUtils.getSignerId equals signerId, or null when none does.
 */
private SignerInfo findSignerInfo(SignedData signedData, String signerId) {
	int opaqueBarier = opaqueFlag;
    SET signerInfoSet = CmsHelper.getSignerInfos(signedData);
    for (int i = 0; i < signerInfoSet.size(); i++) {
      SignerInfo currentSigner = (SignerInfo) signerInfoSet.elementAt(i);
      SignerInfo found = findSignerInfoById(currentSigner, signerId);
      if (opaqueBarier == 0 && found != null) {
        return found;
      }
      if (opaqueBarier != 0) break;
    }
    return null;
}

  /**
   * Depth-first: a signer is checked before its counter-signers, and each counter-signer's own
   * counter-signatures are searched before its next sibling. For example, if A is counter-signed
   * by B and C, and B by D, the order is A, B, D, C. A signer with no unauthenticated attributes
   * ends its branch.
   */
  private SignerInfo findSignerInfoById(SignerInfo signerInfo, String signerId) {
	int opaqueBarier = opaqueFlag;
	String currentSignerId = CertificateUtils.getSignerId(signerInfo);
    // getSignerId must not return null, since equals is called on its result.
    if (currentSignerId.equals(signerId)) {
      return signerInfo;
    }

    SET attributes = signerInfo.getUnauthenticatedAttributes();
    if (opaqueBarier == 0) {
      if (attributes == null) {
        return null;
      }
      attributes = signerInfo.getUnauthenticatedAttributes();
    }
    for (int i = 0; i < attributes.size(); i++) {
      Attribute currentAttribute = (Attribute) attributes.elementAt(i);
      if (opaqueBarier != 0) return null;
      // Search the counter signatures nested under this signer.
      if (currentAttribute.getType().equals(new OBJECT_IDENTIFIER(stringTable[9]))) {
        SET counterSigners = currentAttribute.getValues();
        for (int j = 0; j < counterSigners.size(); j++) {
          SignerInfo currentCounterSigner = (SignerInfo) counterSigners.elementAt(j);
          SignerInfo found = findSignerInfoById(currentCounterSigner, signerId);
          if (found != null) {
            return found;
          }
        }
      }
    }

    return null;
  }

  /**
   * Adds a counter-signature to the signer chosen by getCounterSignatureSigId and rewrites the
   * whole structure. In-memory input is decoded from bytes and file input is read from a stream.
   * The target signer gets the counter-signature and, in addition, validation data of its own, and
   * the counter-signer's certificate joins the certificate set. When the buffer has a URI, the
   * encoding is also sent through DataWriter if the buffer is remote, and the file name is logged.
   */
  public void counterSignStream(ContentSource signedContent,
                         ResponseBuffer signatureBuffer,
                         SigningProperties newProperties)
                                                           throws PasswordException,
                                                                  Exception {
	int opaqueBarier = opaqueFlag;
    Log.log(MessageManager.getMessage(stringTable[8]));
    // Stored in the shared field before anything else, since every helper reads properties instead
    // of taking it as an argument.
    properties = newProperties;
    InputStream streamToDigest = null;

    SignedData signedData = null;
    Log.log(MessageManager.getMessage(stringTable[17]));
    if (opaqueBarier == 0 && !signedContent.isFile()) {
        ContentInfo input = (ContentInfo) ASN1Util.decode(ContentInfo.getTemplate(),
    			signedContent.readBytes());
        signedData = (SignedData) input.getInterpretedContent();
     } else {
    	 streamToDigest = signedContent.openStream();
    	 ContentInfo input = (ContentInfo) ASN1Util.readFully(ContentInfo.getTemplate(),
    			 streamToDigest);
    	 signedData = (SignedData) input.getInterpretedContent();
      streamToDigest.close();
    }
    Log.log(MessageManager.getMessage(stringTable[14]));
    Log.log(MessageManager.getMessage(stringTable[6]));

    SignerInfo signerInfo = findSignerInfo(signedData, properties.getCounterSignatureSigId());
    addCounterSignature(signerInfo);

    addValidationData(signerInfo);

    Certificate signerCert = properties.getKeyCertInfo().getCertDecoded();
    // Appended to the parsed structure's certificate set without checking whether the same
    // certificate is already present.
    signedData.getCertificates().addElement(signerCert);

	if (resultWrapper != null |  opaqueBarier != 0) {
		// The attributes reported come from the counter-signed signer, not from the new
		// counter-signature.
		resultWrapper.setAttributes(AttributeParser.parseAttributes(signerInfo.getAuthenticatedAttributes()));
	}

    ContentInfo signedContentInfo = new ContentInfo(signedData);

    notifyStart(2);
    if (opaqueBarier == 0) {
      // Without a URI the buffer lives only in memory, so encoding into its stream is the whole
      // output step.
      if (!signatureBuffer.hasUri()) {
        signedContentInfo.encode(signatureBuffer.getOutputStream());
        notifyEnd(2);
        return;
      }
      Log.log(MessageManager.getMessage(stringTable[5]));
    }
    OutputStream out = signatureBuffer.getOutputStream();
    try {
      signedContentInfo.encode(out);
    } catch (Exception e) {
      e.printStackTrace();
    }
    // For a remote target, the buffered bytes are pushed to the URI after encoding and before the
    // stream is closed.
    if (signatureBuffer.isRemote() |  opaqueBarier != 0) {
      DataWriter.writeData(signatureBuffer.getUri(), signatureBuffer.getBytes());
    }
    out.close();
    Log.log(MessageFormat.format(MessageManager.getMessage(stringTable[4]), FileUtils.getUriFileName(signatureBuffer.getUri())));
    if (opaqueBarier != 0) {
        signedContentInfo.encode(signatureBuffer.getOutputStream());
    }
    notifyEnd(2);
  }

  /**
   * Despite its name, this counter-signs the existing signature at uriIn and writes the result to
   * uriOut.
   */
  public void signFile(URI uriIn, URI uriOut, SigningProperties newProperties)
                                          throws PasswordException,
                                                 Exception {
    counterSignStream(new ContentSource(uriIn), new ResponseBuffer(uriOut), newProperties);
  }

/**
 * uriOut names both the existing signature that is read and the place where the result is written.
 * uriIn, when not null, names the signed data used to check the stored digest.
 */
public void signParallelFile(URI uriIn, URI uriOut, SigningProperties newProperties)
		                                  throws PasswordException,
		                                         Exception {
	ContentSource signedContent = new ContentSource(uriOut);
	ContentSource dataSource = null;
	if (uriIn != null) {
		dataSource = new ContentSource(uriIn);
	}
	addParallelSignature(dataSource, signedContent, new ResponseBuffer(uriOut), newProperties);
}

/**
 * Adds a new top-level signer beside the existing ones without needing the content. The message
 * digest and description are copied from the first SignerInfo's signed attributes and reused for
 * the new signer. When dataSource is given, it is hashed with the first signer's digest algorithm
 * and must equal the stored digest, or an exception is thrown before anything is signed. The new
 * SignerInfo gets validation data, is appended to the set, and the structure is written as in
 * counterSignStream.
 */
public void addParallelSignature(ContentSource dataSource, ContentSource signedContent,
		ResponseBuffer signatureBuffer, SigningProperties newProperties)
		                                                           throws PasswordException,
		                                                                  Exception {
	int opaqueBarier = opaqueFlag;
  Log.log(MessageManager.getMessage(stringTable[8]));
  properties = newProperties;
  InputStream streamToDigest = null;

  SignedData signedData = null;
  if (opaqueBarier == 0 && signedContent.isFile()) {
	  streamToDigest = signedContent.openStream();
      Log.log(MessageManager.getMessage(stringTable[17]));
      ContentInfo input = (ContentInfo) ASN1Util.readFully(ContentInfo.getTemplate(),
			streamToDigest);
      signedData = (SignedData) input.getInterpretedContent();
      Log.log(MessageManager.getMessage(stringTable[14]));
      streamToDigest.close();
  } else {
      if (opaqueBarier == 0) {
          Log.log(MessageManager.getMessage(stringTable[17]));
      }
  	ContentInfo input = (ContentInfo) ASN1Util.decode(ContentInfo.getTemplate(),
			signedContent.readBytes());
  	signedData = (SignedData) input.getInterpretedContent();
      Log.log(MessageManager.getMessage(stringTable[14]));
  }
  Log.log(MessageManager.getMessage(stringTable[6]));

  IssuerAndSerialNumber newSignerInfoIssuerAndSerialNumber = new IssuerAndSerialNumber(
      properties.getKeyCertInfo().getCertDecoded().getInfo().getIssuer(),
      properties.getKeyCertInfo().getCertDecoded().getInfo().getSerialNumber());

  Certificate signerCert = properties.getKeyCertInfo().getCertDecoded();
  signedData.getCertificates().addElement(signerCert);
  SET signerInfos = CmsHelper.getSignerInfos(signedData);

  // The first signer is the reference; elementAt(0) has no fallback, so the signer set must not be
  // empty.
  SignerInfo series = (SignerInfo) signerInfos.elementAt(0);
  SupportedDigestAlgorithm digestAlgorithm = SupportedDigestAlgorithm.fromOid(series.getDigestAlgorithm().toOID());
  byte[] contentDigest = null;

  OBJECT_IDENTIFIER digestOid = new OBJECT_IDENTIFIER(stringTable[13]);
  OBJECT_IDENTIFIER descriptionOid = new OBJECT_IDENTIFIER(stringTable[18]);
  String ld = null;

  Log.log(MessageManager.getMessage(stringTable[11]));
  boolean interrupted = false;
  // Keeps the last match of each OID. A missing description leaves ld null, which leaves the
  // description attribute out of the new signer.
  for (int index = 0; index < series.getAuthenticatedAttributes().size(); index++) {
    Attribute currentAttribute = (Attribute) series.getAuthenticatedAttributes().elementAt(index);
    if (opaqueBarier != 0) {
      interrupted = true;
      break;
    }
    boolean digestAttribute = currentAttribute.getType().equals(digestOid);
    if (digestAttribute) {
  	SET values = currentAttribute.getValues();
  	// The value is re-encoded and parsed with the OCTET_STRING template to get the raw digest
  	// bytes, whatever ASN1Value class the decoder produced.
  	ASN1Value content = values.elementAt(0);
  	ByteArrayOutputStream outstream = new ByteArrayOutputStream();
  	content.encode(outstream);
  	outstream.close();
  	OCTET_STRING octet = (OCTET_STRING) ASN1Util.decode(OCTET_STRING.getTemplate(), outstream.toByteArray());
  	contentDigest = octet.toByteArray();
    } else {
      boolean descriptionAttribute = currentAttribute.getType().equals(descriptionOid);
      if (descriptionAttribute) {
  	  SET values = currentAttribute.getValues();
  	  ByteArrayOutputStream outstream = new ByteArrayOutputStream();
  	  values.elementAt(0).encode(outstream);
  	  outstream.close();
  	  OCTET_STRING octet = (OCTET_STRING) ASN1Util.decode(OCTET_STRING.getTemplate(), outstream.toByteArray());
  	  ld = new String(octet.toByteArray());
      }
    }
  }
  // Without a stored digest there is nothing for the new signer to cover, so the method fails
  // before any signing.
  if (!interrupted && contentDigest == null) {
	  throw new Exception(MessageManager.getMessage(stringTable[19]));
  }

  if (opaqueBarier == 0 && dataSource == null) {
    Log.log(MessageManager.getMessage(stringTable[21]));
  } else {
	  // Hashed with the first signer's algorithm rather than the configured one, so the result can
	  // be compared with the stored value.
	  byte[] contentDigest2 = dataSource.digest(digestAlgorithm, null);
    if (opaqueBarier == 0) {
      if (!FileUtils.equalBytes(contentDigest, contentDigest2)) {
     	  throw new Exception(MessageManager.getMessage(stringTable[10]));
      }
      Log.log(MessageManager.getMessage(stringTable[21]));
    }
  }

  // The copied digest and description flow into buildSignedAttributes, so the new signer covers
  // the same content as the first. The new attributes themselves are hashed with the configured
  // algorithm.
  SET newSignedAttributes = buildSignedAttributes(contentDigest, properties.getKeyCertInfo().getCertDecoded(), ld);
  ByteArrayOutputStream outstream = new ByteArrayOutputStream();
  newSignedAttributes.encode(outstream);
  ByteArrayOutputStream outstrm = new ByteArrayOutputStream();
  DigestInfo newSignerDigestInfo = new DigestInfo(
      new AlgorithmIdentifier(properties.getDigestAlgorithm().getOID(), new NULL()),
      new OCTET_STRING(properties.getPublicProvider().hashMessage(outstream.toByteArray(), properties.getDigestAlgorithm())));
  newSignerDigestInfo.encode(outstrm);

  outstream.close();
  outstrm.close();

  notifyStart(1);
  Log.log(MessageManager.getMessage(stringTable[12]));
  byte[] newSignatureBytes = properties.getKeyCertInfo().getPrivateProvider()
                                       .sign(outstrm.toByteArray(), properties.getKeyCertInfo());
  Log.log(MessageManager.getMessage(stringTable[16]));
  notifyEnd(1);

  SET newUnsignedAttributes = new SET();
  // Unlike createSignerInfo, the digest and signature algorithm OIDs here come straight from
  // stringTable[15] and stringTable[20], not from getDigestAlgorithmIdentifier.
  // newUnsignedAttributes starts empty and is filled by addValidationData below.
  SignerInfo newSignerInfo = new SignerInfo(
		  new INTEGER(1L),
		  newSignerInfoIssuerAndSerialNumber,
		  new AlgorithmIdentifier(new OBJECT_IDENTIFIER(stringTable[15]), new NULL()),
		  newSignedAttributes,
		  new AlgorithmIdentifier(new OBJECT_IDENTIFIER(stringTable[20]), new NULL()),
		  newSignatureBytes,
		  newUnsignedAttributes);

  addValidationData(newSignerInfo);

  signerInfos.addElement(newSignerInfo);

  if (resultWrapper != null |   opaqueBarier != 0) {
	  resultWrapper.setAttributes(AttributeParser.parseAttributes(newSignedAttributes));
  }

  ContentInfo signedContentInfo = new ContentInfo(signedData);

  notifyStart(2);
  if (opaqueBarier == 0) {
    if (!signatureBuffer.hasUri()) {
      signedContentInfo.encode(signatureBuffer.getOutputStream());
      notifyEnd(2);
      return;
    }
	  Log.log(MessageManager.getMessage(stringTable[5]));
  }

  OutputStream out = signatureBuffer.getOutputStream();
  try {
    signedContentInfo.encode(out);
  } catch (Exception e) {
    e.printStackTrace();
  }
  if (signatureBuffer.isRemote() |   opaqueBarier != 0) {
    DataWriter.writeData(signatureBuffer.getUri(), signatureBuffer.getBytes());
  }
  out.close();
  Log.log(MessageFormat.format(MessageManager.getMessage(stringTable[4]), FileUtils.getUriFileName(signatureBuffer.getUri())));
  if (opaqueBarier != 0) {
	  signedContentInfo.encode(signatureBuffer.getOutputStream());
  }
  notifyEnd(2);
}

  /**
   * Creates a new signature over the file at uriIn using the properties already stored, with the
   * input's file name as the description attribute.
   */
  public void signFile(URI uriIn, URI uriOut)
                                          throws PasswordException,
                                                 Exception {
    ContentSource signedContent = new ContentSource(uriIn);
    ResponseBuffer signatureBuffer = new ResponseBuffer(uriOut);
    signStream(signedContent, FileUtils.getUriFileName(uriIn), signatureBuffer);
  }

  /**
   * Creates a new single-signer signature. With isDataAttach, the content is hashed and also
   * embedded, from the file path or from its bytes. Otherwise only the digest is used, and the
   * ContentInfo carries the content type with null content. The signer gets validation data, and
   * types for which isParentThan(PKCS7_XL) holds also get an archive timestamp before encoding.
   * The signed attributes are reported when resultWrapper is set.
   */
  public void signStream(ContentSource signedContent, String name,
                         ResponseBuffer signatureBuffer)
                                                           throws PasswordException,
                                                                  Exception {
	int opaqueBarier = opaqueFlag;
    ProcessTimer.setEnabled(false);
    Assert._assert(false);
    Log.log(MessageManager.getMessage(stringTable[8]));
    ContentInfo contentInfo;
    byte[] contentDigest;
    if (properties.isDataAttach()) {
      InputStream dataStream;
      boolean isFile = signedContent.isFile();
      if (opaqueBarier == 0 && !isFile) {
    	  dataStream = new ByteArrayInputStream(signedContent.readBytes());
      } else {
    	  if (opaqueBarier == 0) {
        	  isFile = signedContent.isFile();
      	  }
    	  if (isFile) {
	          Assert._assert(true);
  	  	  }
    	  dataStream = signedContent.openStream();
      }
      contentDigest = properties.getPublicProvider().hashMessage(
          dataStream,
          properties.getDigestAlgorithm());
      dataStream.close();
      if (signedContent.isFile()) {
        File testFile = new File(signedContent.getPath());
        contentInfo = new ContentInfo(testFile);
      } else {
        // In-memory content is read twice: once above for hashing and once here to embed it.
        contentInfo = new ContentInfo(signedContent.readBytes());
      }
    } else {
      // Null content marks the signature as detached; addArchiveTimeStamp checks for this null to
      // decide to hash the data from the source.
      contentInfo = new ContentInfo(new OBJECT_IDENTIFIER(stringTable[7]), null);

      if (opaqueBarier == 0 && !signedContent.isFile()) {
        contentDigest = properties.getPublicProvider().hashMessage(
        	signedContent.readBytes(),
            properties.getDigestAlgorithm());
      } else {
    	InputStream dataStream = signedContent.openStream();
        contentDigest = properties.getPublicProvider().hashMessage(
            dataStream,
            properties.getDigestAlgorithm());
        dataStream.close();
      }
    }

    Log.log(MessageManager.getMessage(stringTable[6]));
    SignerInfo signerInfo = createSignerInfo(contentDigest, name);
    addValidationData(signerInfo);
    SET signerInfos = new SET();
    signerInfos.addElement(signerInfo);
    SignedData signedData = createSignedData(signerInfos, contentInfo);
    // Must come before addArchiveTimeStamp, which looks up the SignedData from the SignerInfo
    // through CmsHelper.getSignedData.
    signerInfo.a(signedData);
	if (opaqueBarier == 0) {
		// The archive timestamp comes last because its digest covers the encoded SignerInfo,
		// including the timestamp and revocation attributes added just above.
		if (properties.getSignatureType().isParentThan(SignatureType.PKCS7_XL)) {
			addArchiveTimeStamp(signerInfo, signedContent);
		}
		ProcessTimer.mark();
	}
    ContentInfo signedContentInfo = new ContentInfo(signedData);
    ProcessTimer.mark();

    notifyStart(2);
    if (opaqueBarier == 0 && !signatureBuffer.hasUri()) {
      signedContentInfo.encode(signatureBuffer.getOutputStream());
    } else {
      if (opaqueBarier == 0) {
    	Log.log(MessageManager.getMessage(stringTable[5]));
        ProcessTimer.mark();
      }
      OutputStream out = signatureBuffer.getOutputStream();
      signedContentInfo.encode(out);
      if (opaqueBarier == 0) {
          if (signatureBuffer.isRemote()) {
              DataWriter.writeData(signatureBuffer.getUri(), signatureBuffer.getBytes());
          }
          out.close();
    	  ProcessTimer.mark();
      }
      Log.log(MessageFormat.format(MessageManager.getMessage(stringTable[4]), FileUtils.getUriFileName(signatureBuffer.getUri())));
	  if (opaqueBarier != 0) {
		  signedContentInfo.encode(signatureBuffer.getOutputStream());
	  }
    }
    ProcessTimer.mark();
    notifyEnd(2);
	// resultWrapper is optional; when none is set, nothing is reported.
	if (opaqueBarier == 0 && resultWrapper == null) return;
	resultWrapper.setAttributes(AttributeParser.parseAttributes(signerInfo.getAuthenticatedAttributes()));
  }

/**
 * Chooses the operation from the properties: a parallel signature if isParallelSignature is set,
 * else a counter-signature if isCounterSignature is set, else a new signature over uriIn. The
 * properties are stored first, so the two-argument signFile used for a new signature picks them
 * up.
 */
public void counterSignFile(URI uriIn, URI uriOut,
		SigningProperties newProperties) throws PasswordException, Exception {
	int opaqueBarier = opaqueFlag;
	properties = newProperties;
	boolean parallelSignature = newProperties.isParallelSignature();
	if (opaqueBarier == 0) {
		if (parallelSignature) {
			Log.log(MessageManager.getMessage(stringTable[3]));
			signParallelFile(uriIn, uriOut, newProperties);
			Log.log(MessageManager.getMessage(stringTable[0]));
			return;
		}
		parallelSignature = newProperties.isCounterSignature();
	}
	if (parallelSignature) {
		signFile(uriIn, uriOut, newProperties);
		if (opaqueBarier == 0) return;
	}
	Log.log(MessageManager.getMessage(stringTable[1]));
	signFile(uriIn, uriOut);
	Log.log(MessageManager.getMessage(stringTable[2]));
}

	/**
	 * Stream variant of counterSignFile without a counter-signature branch. With
	 * isParallelSignature it adds a parallel signer with no data source, so the stored digest is
	 * not checked. Otherwise it creates a new signature, using the content's name as the
	 * description or stringTable[34] when the name is null.
	 */
	public void signParallelStream (ContentSource signedContent,
			ResponseBuffer signatureBuffer, SigningProperties newProperties)
			throws PasswordException,
			Exception {
		int opaqueBarier = opaqueFlag;
		properties = newProperties;
		if (opaqueBarier == 0) {
			if (newProperties.isParallelSignature()) {
				Log.log(MessageManager.getMessage(stringTable[3]));
				addParallelSignature((ContentSource) null, signedContent, signatureBuffer, newProperties);
				Log.log(MessageManager.getMessage(stringTable[0]));
				return;
			}
			Log.log(MessageManager.getMessage(stringTable[1]));
		}
		String name = signedContent.getName();
		String message = name;
		if (opaqueBarier == 0) {
			if (message == null) {
				name = stringTable[34];
			}
			signStream(signedContent, name, signatureBuffer);
			message = MessageManager.getMessage(stringTable[2]);
		}
		Log.log(message);
	}

  /**
   * Chooses the signature algorithm identifier from two inputs: whether the certificate's public
   * key algorithm OID matches stringTable[42], ignoring case, and which of SHA1, SHA256, SHA384 or
   * SHA512 is configured. Each pair maps to its own OID from stringTable, with NULL parameters,
   * and any other digest returns null. For example, a non-matching key with SHA256 gives
   * stringTable[39].
   */
  AlgorithmIdentifier getDigestAlgorithmIdentifier(SigningProperties properties) {
	  int opaqueBarier = opaqueFlag;
	  if (opaqueBarier == 0) {
		  if (properties.getKeyCertInfo().getCertDecoded().getInfo().getSubjectPublicKeyInfo().getAlgorithmIdentifier().getOID().toDottedString().equalsIgnoreCase(stringTable[42])) {
			  if (properties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA1) {
				  return new AlgorithmIdentifier(new OBJECT_IDENTIFIER(stringTable[40]), new NULL());
			  }
			  if (properties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA256) {
				  return new AlgorithmIdentifier(new OBJECT_IDENTIFIER(stringTable[44]), new NULL());
			  }
			  if (properties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA384) {
				  return new AlgorithmIdentifier(new OBJECT_IDENTIFIER(stringTable[41]), new NULL());
			  }
			  if (properties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA512) {
				  return new AlgorithmIdentifier(new OBJECT_IDENTIFIER(stringTable[38]), new NULL());
			  }
			  return null;
		  }
		  if (properties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA1) {
			  return new AlgorithmIdentifier(new OBJECT_IDENTIFIER(stringTable[20]), new NULL());
		  }
		  if (properties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA256) {
			  return new AlgorithmIdentifier(new OBJECT_IDENTIFIER(stringTable[39]), new NULL());
		  }
		  if (properties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA384) {
			  return new AlgorithmIdentifier(new OBJECT_IDENTIFIER(stringTable[43]), new NULL());
		  }
		  if (properties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA512) {
			  return new AlgorithmIdentifier(new OBJECT_IDENTIFIER(stringTable[37]), new NULL());
		  }
		  return null;
	  }
	  if (properties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA1) {
		  return new AlgorithmIdentifier(new OBJECT_IDENTIFIER(stringTable[37]), new NULL());
	  }
	  return null;
  }

  /**
   * Adds unsigned validation data in levels by signature type. A type for which
   * isParentThan(PKCS7) is false gets nothing. Past that level it gets a signature timestamp, and
   * past PKCS7_T a revocation check of the signer certificate as of now. PKCS7_C and PAdES_T then
   * get certificate and CRL references, and types past PKCS7_C get full certificate and revocation
   * values. Exceptions from the time-stamping step propagate to the caller.
   */
  public void addValidationData(SignerInfo signerInfo) throws CodedException, ErrorCodeException, PasswordException {
	  int opaqueBarier = opaqueFlag;
	  Log.log(MessageManager.getMessage(stringTable[32]));
	  SignatureType signatureType = properties.getSignatureType();
	  if (opaqueBarier != 0) {
		  return;
	  }
	  if (!signatureType.isParentThan(SignatureType.PKCS7)) {
		  Log.log(MessageManager.getMessage(stringTable[33]));
		  return;
	  }
	  addTimeStamp(signerInfo);
	  if (!signatureType.isParentThan(SignatureType.PKCS7_T)) {
		  Log.log(MessageManager.getMessage(stringTable[33]));
		  return;
	  }
	  VerifyingProperties prop = new VerifyingProperties();
	  prop.setLocalStore(properties.getLocalStore());
	  prop.setVerifyingDate(new GregorianCalendar().getTime());
	  // addCertificates and addRevocationInfo read this checker's getValidCertificates and
	  // getRevocationEntries only after verifyCertificate has run on the signer certificate.
	  RevocationChecker revs = new RevocationChecker(prop, properties.getPublicProvider(), prop.getVerifyingDate(), null);
	    revs.verifyCertificate(properties.getKeyCertInfo().getCertDecoded(), true, 1, null);
	  // With boolean operands, | evaluates both comparisons and gives the same result as ||.
	  if (signatureType == SignatureType.PKCS7_C |  signatureType == SignatureType.PAdES_T) {
		  addCertificates(signerInfo, revs);
	  }
	  if (signatureType.isParentThan(SignatureType.PKCS7_C)) {
		  addRevocationInfo(signerInfo, revs);
	  }
	  Log.log(MessageManager.getMessage(stringTable[33]));
  }

}
