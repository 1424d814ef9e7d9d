/*
 * Builds a CMS (PKCS#7) SignedData signature over a content resource and writes it to a file,
 * stream or ASiC container. signData computes the content digest, either encapsulating the content
 * or leaving it detached. createSignerInfo has buildSignedAttributes assemble the signed
 * attributes, hashes their encoding and signs that hash. createSignedData wraps the result with
 * the signer's certificate. extendSignature then adds unsigned data according to the configured
 * signature type: a timestamp, certificate and CRL references, or certificates and revocation
 * values. Every method reads the instance's signingProperties, which signFileWithProperties or
 * signStreams must set first, and reports progress into signingResult when one is present.
 */
package pl.com.galmelix.verification;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.UTCTime;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.pkcs7.IssuerAndSerialNumber;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkcs7.SignerInfo;

import pl.com.galmelix.asn1.ReferencePair;
import pl.com.galmelix.asn1.SequenceWrapper;
import pl.com.galmelix.asn1.Sequence;
import pl.com.galmelix.asn1.SigningCertificateV2;
import pl.com.galmelix.asn1.CrlData;
import pl.com.galmelix.asn1.TaggedChoice;
import pl.com.galmelix.cert.CertificateUtils;
import pl.com.galmelix.cert.CommitmentTypeIndication;
import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.asn1.codec.SingleSequence;
import pl.com.galmelix.asn1.codec.TaggedSequence;
import pl.com.galmelix.asn1.codec.ExtendedSequence;
import pl.com.galmelix.asn1.codec.PairSequence;
import pl.com.galmelix.crypto.common.utils.AsicContainerWriter;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.common.utils.SigningState;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.adapters.SigningAdapter2;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.timestamp.ErrorCodeException;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.timestamp.CmsHelper;
import pl.com.galmelix.timestamp.CodedException;
import pl.com.galmelix.timestamp.TimeStampClient;
import pl.com.galmelix.crypto.common.utils.VerificationException;
import pl.com.galmelix.certificate2.CodedEngineException;
import pl.com.galmelix.timestamp.RevocationChecker;
import pl.com.galmelix.localstore.RevocationKind;
import pl.com.galmelix.localstore.CrlEntry;
import pl.com.galmelix.localstore.OcspEntry;
import pl.com.galmelix.localstore.RevocationEntry;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.TransportResource;
import pl.com.galmelix.transport.OutputData;

/**
 * Relies on inherited state used throughout: signingProperties, signingResult, passwordContainer,
 * certificateInfoFactory and the notifyStart/notifyEnd progress hooks; OIDs and log keys are read
 * by index from the static messages table.
 */
public class CmsSigner extends SigningAdapter2 {
   @Override
   public void setCertificateInfoFactory(CertificateInfoWrapperFactory factory) {
      // The stored factory is handed to TimeStampClient.requestTimeStampInto when addTimeStamp
      // runs, so it should be set before signing a timestamped type.
      this.certificateInfoFactory = factory;
   }

   /**
    * The certificates set starts with only the signer's certificate as choice 0, which
    * addValidationData later compares against; the CRL field is passed as null and is created on
    * demand by addValidationData.
    */
   protected SignedData createSignedData(SET signerInfos, org.mozilla.jss.pkcs7.ContentInfo contentInfo) {
      org.mozilla.jss.pkix.cert.Certificate signersCertificate = this.signingProperties.getKeyCertInfo().getCertDecoded();
      SET certificates = new SET();
      certificates.addElement(new TaggedChoice(0, signersCertificate));
      // Built the same way as the digest algorithm in createSignerInfo, so the SignedData
      // digestAlgorithms set and the signer info name the same algorithm with NULL parameters.
      org.mozilla.jss.pkix.primitive.AlgorithmIdentifier digestAlgorithm = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(this.signingProperties.getDigestAlgorithm().getOid(), new NULL());
      SET digestAlgorithms = new SET();
      digestAlgorithms.addElement(digestAlgorithm);
      return new SignedData(digestAlgorithms, contentInfo, certificates, null, signerInfos);
   }

   /**
    * The digest argument is the content digest, not data to sign: it becomes a signed attribute,
    * and the private key signs the hash of the encoded signed-attribute set. The signer is
    * identified by issuer and serial number with version 1, and the unsigned attributes start
    * empty so extendSignature can append to them.
    */
   protected SignerInfo createSignerInfo(byte[] digest, String requestIdentifier) throws Exception {
      org.mozilla.jss.pkix.cert.Certificate signersCertificate = this.signingProperties.getKeyCertInfo().getCertDecoded();
      IssuerAndSerialNumber issuerSerialNumber = new IssuerAndSerialNumber(signersCertificate.getInfo().getIssuer(), signersCertificate.getInfo().getSerialNumber());
      org.mozilla.jss.pkix.primitive.AlgorithmIdentifier digestAlgorithm = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(this.signingProperties.getDigestAlgorithm().getOid(), new NULL());
      SET signedAttributes = this.buildSignedAttributes(digest, signersCertificate, requestIdentifier);
      ByteArrayOutputStream outstream = new ByteArrayOutputStream();
      // The signature covers the encoding of this SET, so adding or changing a signed attribute
      // after this point would invalidate the signature.
      signedAttributes.encode(outstream);
      // Hashed with the same signing digest algorithm that was used for the content digest and
      // named in the signer info.
      byte[] signedAttributesDigest = this.signingProperties.getPublicProvider().hashMessage(outstream.toByteArray(), this.signingProperties.getDigestAlgorithm());
      // Progress step 1 brackets the private-key operation; if signData or the provider throws,
      // notifyEnd(1) is never reached.
      this.notifyStart(1);
      Log.log(MessageManager.getMessage(messages[28]));
      byte[] signature = this.signingProperties.getKeyCertInfo().getPrivateProvider().signData(signedAttributesDigest, this.signingProperties.getDigestAlgorithm(), this.signingProperties.getKeyCertInfo(), this.passwordContainer);
      org.mozilla.jss.pkix.primitive.AlgorithmIdentifier signatureAlgorithm = this.getSignatureAlgorithmIdentifier(this.signingProperties);
      // Deliberately empty: addTimeStamp, addCompleteReferences and addValidationData later append
      // to the set returned by getUnauthenticatedAttributes.
      SET unsignedAttributes = new SET();
      SignerInfo signerInfo = CmsHelper.newSignerInfo(new INTEGER(1L), issuerSerialNumber, digestAlgorithm,
            signedAttributes, signatureAlgorithm, signature, unsignedAttributes);
      
      Log.log(MessageManager.getMessage(messages[2]));
      this.notifyEnd(1);
      
      return signerInfo;
   }

   /**
    * Attributes are added in a fixed order: content type, content digest, signer certificate
    * reference, signing time, then the optional request identifier, content timestamp and
    * commitment type. Each attribute holds a single-element SET. Throws whatever the timestamp
    * reader or the certificate-reference builders throw.
    */
   SET buildSignedAttributes(byte[] requestContentDigest, org.mozilla.jss.pkix.cert.Certificate signersCertificate, String requestIdentifier) throws Exception {
      Log.log(MessageManager.getMessage(messages[7]));
      SET signedAttributes = new SET();
      // CMS countersignatures carry no content-type attribute, so it is added only for a primary
      // signature.
      if (!this.signingProperties.isCounterSignature()) {
         SET contentTypeElement = new SET();
         contentTypeElement.addElement(new OBJECT_IDENTIFIER(messages[22]));
         org.mozilla.jss.pkcs7.Attribute contentTypeAttr = new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(messages[14]), contentTypeElement);
         signedAttributes.addElement(contentTypeAttr);
      }

      // The value is an OCTET_STRING of the digest computed by signData with the signing digest
      // algorithm.
      SET digestElement = new SET();
      digestElement.addElement(new OCTET_STRING(requestContentDigest));
      org.mozilla.jss.pkcs7.Attribute digestAttr = new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(messages[5]), digestElement);
      signedAttributes.addElement(digestAttr);

      SET certIdElement = new SET();
      SEQUENCE essCertAttr = new SEQUENCE();
      // Only SHA1 takes the first form, a Sequence under messages[25]. Every other algorithm,
      // including SHA384 and SHA512, takes the SigningCertificateV2 form under messages[9], built
      // by createSha256Request.
      if (this.signingProperties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA1) {
         essCertAttr.addElement(SignatureVerifier3.createSha1Request(signersCertificate));
         certIdElement.addElement(new Sequence(essCertAttr));
         org.mozilla.jss.pkcs7.Attribute digestAttr2 = new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(messages[25]), certIdElement);
         signedAttributes.addElement(digestAttr2);
      } else {
         essCertAttr.addElement(SignatureVerifier3.createSha256Request(signersCertificate));
         certIdElement.addElement(new SigningCertificateV2(essCertAttr));
         org.mozilla.jss.pkcs7.Attribute digestAttr3 = new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(messages[9]), certIdElement);
         signedAttributes.addElement(digestAttr3);
      }

      // One Date serves both the reported result and the attribute, so they match, though UTCTime
      // keeps only whole seconds while the Date keeps milliseconds.
      Date now = new GregorianCalendar().getTime();
      if (this.signingResult != null) {
         this.signingResult.setTime(now);
      }
      SET signingTimeElement = new SET();
      signingTimeElement.addElement(new UTCTime(now));
      org.mozilla.jss.pkcs7.Attribute signingTimeAttr = new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(messages[30]), signingTimeElement);
      signedAttributes.addElement(signingTimeAttr);

      // Omitted for PAdES types and when no identifier is given.
      if (!this.signingProperties.getSignatureType().isPADES() && requestIdentifier != null) {
         SET requestIdentifierElement = new SET();
         // getBytes() uses the platform default charset, so non-ASCII identifiers can encode
         // differently on different machines.
         requestIdentifierElement.addElement(new OCTET_STRING(requestIdentifier.getBytes()));
         org.mozilla.jss.pkcs7.Attribute requestIdentifierAttr = new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(messages[29]), requestIdentifierElement);
         signedAttributes.addElement(requestIdentifierAttr);
      }

      if (this.signingProperties.getContentTimeStamp() != null) {
         this.notifyStart(8);
         SET contentTimeStampElement = new SET();
         // The configured content timestamp is read against the same content digest that goes into
         // the digest attribute; progress step 8 brackets this, and a failure skips notifyEnd(8).
         contentTimeStampElement.addElement(TimeStampClient.readResponse(requestContentDigest, this.signingProperties.getContentTimeStamp()).getBody());
         org.mozilla.jss.pkcs7.Attribute contentTimeStampAttr = new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(messages[35]), contentTimeStampElement);
         signedAttributes.addElement(contentTimeStampAttr);
         this.notifyEnd(8);
      }

      // Both the commitment type and its OID must be non-null; a type whose OID is null adds
      // nothing.
      if (this.signingProperties.getCommitmentType() != null) {
         OBJECT_IDENTIFIER commitmentBundle = this.signingProperties.getCommitmentType().getOID();
         if (commitmentBundle != null) {
            SET commitmentElement = new SET();
            commitmentElement.addElement(new CommitmentTypeIndication(commitmentBundle));
            org.mozilla.jss.pkcs7.Attribute commitmentAttr = new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(messages[17]), commitmentElement);
            signedAttributes.addElement(commitmentAttr);
         }
      }

      Log.log(MessageManager.getMessage(messages[18]));
      return signedAttributes;
   }

   /**
    * Timestamps the signature value, not the content, and attaches the token as an unsigned
    * attribute only after it verifies. Failures are mapped to CodedEngineException: malformed BER
    * gives code 1029, a CodedException keeps its own message and code, and a ProviderException
    * gives 1999.
    */
   protected void addTimeStamp(SignerInfo signerInfo, RevocationChecker context) throws PasswordException, CodedEngineException, VerificationException, ErrorCodeException {

      TimeStampingResultWrapper timeStampHolder = new TimeStampingResultWrapper();
      // The wrapper is registered before the request so the caller's result holds the same object
      // that requestTimeStampInto fills.
      if (this.signingResult != null) {
         this.signingResult.setTimeStampingWrapper(timeStampHolder);
      }

      this.notifyStart(0);

      try {
         TimeStampClient client = new TimeStampClient(this.signingProperties.getTimeStampingProperties());
         // Uses the timestamping digest algorithm, which may differ from the signing algorithm.
         byte[] digest = this.signingProperties.getPublicProvider().hashMessage(signerInfo.getEncryptedDigest(), this.signingProperties.getTimeStampingProperties().getDigestAlgorithm());
         org.mozilla.jss.pkcs7.ContentInfo tsResponse = client.requestTimeStampInto(digest, this.signingProperties.getTimeStampingProperties().getDigestAlgorithm(), timeStampHolder, this.signingProperties.getLocalStore(), this.certificateInfoFactory);

         try {
            // The token is checked against the signature bytes and the shared revocation context
            // before it is embedded, so a token that fails here is never added.
            client.verifyTimeStampDate(tsResponse, signerInfo.getEncryptedDigest(), context, this.signingProperties.getLocalStore());
         } catch (InvalidBERException e) {
            throw new CodedEngineException(messages[16], 1029);
         } catch (CodedException e) {
            throw new CodedEngineException(e.getMessage(), e.getCode());
         }

         // Progress step 0 ends only on success; every failure path throws before this line.
         this.notifyEnd(0);
         SET unsignedAttrValues = new SET();
         unsignedAttrValues.addElement(tsResponse);
         org.mozilla.jss.pkcs7.Attribute unsignedTimeStampAttr = new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(messages[8]), unsignedAttrValues);
         signerInfo.getUnauthenticatedAttributes().addElement(unsignedTimeStampAttr);
      } catch (ProviderException e) {
         throw new CodedEngineException(e.getMessage(), 1999);
      }
   }

   /**
    * Adds two unsigned attributes from the verification context. The first references every valid
    * certificate through createSha1Request, whatever signing digest is configured. The second
    * holds one status element per CRL entry. Both attributes are added even when their sequences
    * are empty.
    */
   private void addCompleteReferences(SignerInfo signerInfo, RevocationChecker verificationContext) {
      Iterator iterator = verificationContext.getValidCertificates().iterator();
      SEQUENCE certificateReferences = new SEQUENCE();
      TaggedSequence completeCertificateRefs;

      // The loop body is empty; the update clause appends one reference per certificate. An
      // element that is not a Certificate throws ClassCastException.
      for(; iterator.hasNext(); certificateReferences.addElement(SignatureVerifier3.createSha1Request((org.mozilla.jss.pkix.cert.Certificate)iterator.next()))) {
      }

      completeCertificateRefs = new TaggedSequence(certificateReferences);
      SET unsignedAttrValues = new SET();
      unsignedAttrValues.addElement(completeCertificateRefs);
      org.mozilla.jss.pkcs7.Attribute unsignedAttr = new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(messages[33]), unsignedAttrValues);
      signerInfo.getUnauthenticatedAttributes().addElement(unsignedAttr);

      SEQUENCE statusSequence = new SEQUENCE();
      Iterator i = verificationContext.getRevocationEntries().iterator();

      while(i.hasNext()) {
         RevocationEntry next = (RevocationEntry)i.next();

         // only CRL entries are referenced here
         if (next.getKind() == RevocationKind.CRL) {
            CrlEntry crlEntry = (CrlEntry) next;
            PairSequence statusInfo = SignatureVerifier3.buildCrlStatus(crlEntry.getCertificate());
            SEQUENCE statusInfoContent = new SEQUENCE();
            statusInfoContent.addElement(statusInfo);
            SingleSequence sStatusInfo = new SingleSequence(statusInfoContent);
            statusSequence.addElement(new ExtendedSequence(sStatusInfo, null, null));
         }
      }

      SET unsignedAttrValues2 = new SET();
      unsignedAttrValues2.addElement(statusSequence);
      org.mozilla.jss.pkcs7.Attribute unsignedAttr3 = new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(messages[20]), unsignedAttrValues2);
      signerInfo.getUnauthenticatedAttributes().addElement(unsignedAttr3);
   }

   /**
    * Merges the context's valid certificates into the SignedData certificates and its CRL and OCSP
    * data into the revocation set. Any exception is printed and swallowed, so signing continues
    * with whatever was added before the failure.
    */
   private void addValidationData(SignedData signedData, SignerInfo signerInfo, RevocationChecker verificationContext) {
      ArrayList certificates = verificationContext.getValidCertificates();

      try {
         SET oValues = signedData.getCertificates();
         if (oValues == null) {
            oValues = new SET();
         }

         Iterator iterator = certificates.iterator();
         while (iterator.hasNext()) {
            org.mozilla.jss.pkix.cert.Certificate reference = (org.mozilla.jss.pkix.cert.Certificate)iterator.next();
            boolean alreadyPresent = false;

            // Duplicates are found by comparing full DER encodings; the candidate is re-encoded
            // for every existing entry, so the cost grows with both list sizes.
            for (int i = 0; i < oValues.size(); i++) {
               TaggedChoice currentReference = (TaggedChoice)oValues.elementAt(i);
               // Every element is cast to TaggedChoice, but only choice 0 entries are compared as
               // certificates.
               if (currentReference.getChoice() == 0) {
                  org.mozilla.jss.pkix.cert.Certificate certReference = (org.mozilla.jss.pkix.cert.Certificate) currentReference.getValue();
                  if (ByteUtils.areEqual(org.mozilla.jss.asn1.ASN1Util.encode(reference), org.mozilla.jss.asn1.ASN1Util.encode(certReference))) {
                     alreadyPresent = true;
                  }
               }
            }

            if (!alreadyPresent) {
               oValues.addElement(new TaggedChoice(0, reference));
            }
         }

         SET revocationValues = signedData.getCrls();
         if (revocationValues == null) {
            // A new set is attached through CmsHelper.setCrls because the SignedData had none;
            // later additions go into this same set.
            revocationValues = new SET();
            CmsHelper.setCrls(signedData, revocationValues);
         }

         ArrayList entries = verificationContext.getRevocationEntries();
         for (int i = 0; i < entries.size(); i++) {
            RevocationEntry entry = (RevocationEntry)entries.get(i);
            SequenceWrapper responseWrapper = null;
            if (entry.getKind() == RevocationKind.CRL) {
               // The CRL is re-parsed from its encoded form into CrlData before wrapping.
               CrlData crl = CrlData.parse(((CrlEntry)entry).getCertificate().getEncoded());
               responseWrapper = new SequenceWrapper(crl);
            } else if (entry.getKind() == RevocationKind.OCSP) {
               OcspEntry ocspResponse = (OcspEntry)entry;
               // An OCSP response is stored as raw bytes in an ANY, paired with the OID in
               // messages[38].
               ReferencePair referencePair = new ReferencePair(new OBJECT_IDENTIFIER(messages[38]), new org.mozilla.jss.asn1.ANY(ocspResponse.getResponse().toByteArray()));
               responseWrapper = new SequenceWrapper(referencePair);
            }

            revocationValues.addElement(responseWrapper);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Returns the first match found depth-first through each top-level signer info and its nested
    * countersignatures, or null when nothing matches or the set is empty.
    */
   protected SignerInfo findSignature(SignedData signedData, String signedContentDigestMarker) {
      SET signerInfos = signedData.getSignerInfos();

      for (int i = 0; i < signerInfos.size(); i++) {
         SignerInfo signature = this.findSignatureBySubject((SignerInfo)signerInfos.elementAt(i), signedContentDigestMarker);
         if (signature != null) {
            return signature;
         }
      }

      return null;
   }

   /**
    * A signer info matches when its Base64 hash equals hashedSig. Otherwise the search descends
    * only into unsigned attributes of type messages[3] and passes this signer's own hash as the
    * target. Two levels down, a countersignature is therefore compared with its parent's hash
    * rather than the original argument. Returns null when there are no unsigned attributes.
    */
   protected SignerInfo findSignatureBySubject(SignerInfo contentSignature, String hashedSig) {
      String hashedParentSignature = SignatureVerifier3.hashToBase64(contentSignature);
      if (hashedParentSignature.equals(hashedSig)) {
         return contentSignature;
      }

      SET unsignedAttributes = contentSignature.getUnauthenticatedAttributes();
      if (unsignedAttributes == null) {
         return null;
      }

      for (int i = 0; i < unsignedAttributes.size(); i++) {
         org.mozilla.jss.pkcs7.Attribute unsignedAttr = (org.mozilla.jss.pkcs7.Attribute)unsignedAttributes.elementAt(i);
         if (!unsignedAttr.getType().equals(new OBJECT_IDENTIFIER(messages[3]))) {
            continue;
         }

         SET counterSignatures = unsignedAttr.getValues();
         for (int k = 0; k < counterSignatures.size(); k++) {
            SignerInfo signatureInfo = this.findSignatureBySubject((SignerInfo)counterSignatures.elementAt(k), hashedParentSignature);
            if (signatureInfo != null) {
               return signatureInfo;
            }
         }
      }

      return null;
   }

   public void signFile(URI requestContentUri, URI resultSignatureUri) throws PasswordException, Exception {
      TransportResource signedContent = new TransportResource(requestContentUri);
      OutputData resultSignature = new OutputData(resultSignatureUri);
      // The file name of the content URI becomes the marker, which buildSignedAttributes stores as
      // the request identifier unless the type is PAdES.
      this.signData(signedContent, ByteUtils.getFileName(requestContentUri), resultSignature);
   }

   /**
    * Resets cancellation and then runs the steps in order: digest, signer info, SignedData,
    * extension, encoding, output. The order matters because extension appends to the signer info
    * after signing, and the encoding must come after every step.
    */
   public void signData(TransportResource signedContent, String signedContentDigestMarker, OutputData resultSignature) throws PasswordException, Exception {
      SigningState.setCancelled(false);

      Log.log(MessageManager.getMessage(messages[24]));
      URI requestUri = null;
      org.mozilla.jss.pkcs7.ContentInfo encapsulatedContent;
      byte[] messageDigest;
      // ASiC containers always take the detached branch, because the container writer stores the
      // content beside the signature.
      if (this.signingProperties.isDataAttach() && !this.signingProperties.isAsic()) {
         byte[] requestContent = null;
         if (signedContent.isAccessible()) {
            // For an accessible resource its URI is later opened as a File, which requires a file:
            // URI.
            requestUri = signedContent.getUri();
         } else {
            requestContent = DataReader.readAll(signedContent);
         }

         if (requestUri != null) {
            // The file is read twice, once streamed for the digest and once fully for
            // encapsulation.
            messageDigest = this.signingProperties.getPublicProvider().hashMessage(new FileInputStream(new File(requestUri)), this.signingProperties.getDigestAlgorithm());
            encapsulatedContent = new org.mozilla.jss.pkcs7.ContentInfo(DataReader.readData(new File(requestUri)));
         } else {
            messageDigest = this.signingProperties.getPublicProvider().hashMessage(requestContent, this.signingProperties.getDigestAlgorithm());
            encapsulatedContent = new org.mozilla.jss.pkcs7.ContentInfo(requestContent);
         }
      } else {
         // detached signature: only the content type is encapsulated
         encapsulatedContent = new org.mozilla.jss.pkcs7.ContentInfo(new OBJECT_IDENTIFIER(messages[23]), null);
         messageDigest = DataReader.computeDigest(signedContent, this.signingProperties.getDigestAlgorithm());
      }

      Log.log(MessageManager.getMessage(messages[13]));
      SignerInfo signerInfo = this.createSignerInfo(messageDigest, signedContentDigestMarker);
      SET signerInfoArray = new SET();
      signerInfoArray.addElement(signerInfo);
      SignedData signedData = this.createSignedData(signerInfoArray, encapsulatedContent);
      // Links the signer info to its enclosing SignedData before any extension step runs.
      CmsHelper.setSignedData(signerInfo, signedData);
      this.extendSignature(signedData, signerInfo);

      // Cancellation is polled between the remaining steps, so a cancel can stop signing before or
      // during output.
      SigningState.checkCancelled();
      org.mozilla.jss.pkcs7.ContentInfo contentInfo = new org.mozilla.jss.pkcs7.ContentInfo(signedData);
      SigningState.checkCancelled();
      this.notifyStart(2);
      if (resultSignature.isURI()) {
         Log.log(MessageManager.getMessage(messages[0]));
         SigningState.checkCancelled();
         if (this.signingProperties.isAsic()) {
            ByteArrayOutputStream outstream = new ByteArrayOutputStream();
            contentInfo.encode(outstream);
            // The encoded signature is passed with the content URI and target URI; the content
            // itself never entered the SignedData here.
            AsicContainerWriter.write(outstream.toByteArray(), SignatureType.PKCS7, signedContent.getUri(), resultSignature.getURI());
         } else {
            OutputStream outstream = resultSignature.toStream();
            contentInfo.encode(outstream);
            outstream.close();
         }

         // For server storage the bytes just written are sent again to the same URI through
         // DataWriter.
         if (resultSignature.isServerStorage()) {
            DataWriter.writeData(resultSignature.getURI(), resultSignature.toBytes());
         }

         SigningState.checkCancelled();
         String signatureUrlMessage = MessageFormat.format(MessageManager.getMessage(messages[6]), ByteUtils.toDisplayString(resultSignature.getURI()));
         Log.log(signatureUrlMessage);
      } else {
         // A non-URI output stream is encoded into but not closed here; its owner closes it.
         contentInfo.encode(resultSignature.toStream());
      }

      SigningState.checkCancelled();
      this.notifyEnd(2);
      // Reports the signed (authenticated) attributes, not the unsigned ones added by extension.
      if (this.signingResult != null) {
         this.signingResult.setAttributes(CertificateUtils.getAttributes(signerInfo.getAuthenticatedAttributes()));
      }

   }

   public void signFileWithProperties(URI requestContentUri, URI resultSignatureUri, SigningProperties signingProperties) throws PasswordException, Exception {
      // Replaces the instance's properties, so concurrent calls on one instance would mix
      // configurations.
      this.signingProperties = signingProperties;
      Log.log(MessageManager.getMessage(messages[26]));
      this.signFile(requestContentUri, resultSignatureUri);
      Log.log(MessageManager.getMessage(messages[19]));
   }

   public void signStreams(TransportResource signedContent, OutputData resultSignature, SigningProperties signingProperties) throws PasswordException, Exception {
      this.signingProperties = signingProperties;
      Log.log(MessageManager.getMessage(messages[15]));
      // Falls back to messages[32] when the resource has no path, so the marker is never null.
      String signedContentDigestMarker = signedContent.getPath();
      if (signedContentDigestMarker == null) {
         signedContentDigestMarker = messages[32];
      }

      this.signData(signedContent, signedContentDigestMarker, resultSignature);
      Log.log(MessageManager.getMessage(messages[27]));
   }

   // picks the identifier by the key algorithm of the signer's certificate and the digest algorithm
   org.mozilla.jss.pkix.primitive.AlgorithmIdentifier getSignatureAlgorithmIdentifier(SigningProperties signingProperties) {
      // Compares the dotted public-key algorithm OID of the signer's certificate with messages[4],
      // ignoring case, to choose between two families of four identifiers. A digest other than
      // SHA1, SHA256, SHA384 or SHA512 yields null, which createSignerInfo passes on unchanged.
      if (signingProperties.getKeyCertInfo().getCertDecoded().getInfo().getSubjectPublicKeyInfo().getAlgorithmIdentifier().getOID().toDottedString().equalsIgnoreCase(messages[4])) {
         if (signingProperties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA1) {
            return new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(new OBJECT_IDENTIFIER(messages[12]), new NULL());
         } else if (signingProperties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA256) {
            return new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(new OBJECT_IDENTIFIER(messages[36]), new NULL());
         } else if (signingProperties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA384) {
            return new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(new OBJECT_IDENTIFIER(messages[37]), new NULL());
         } else {
            return signingProperties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA512 ? new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(new OBJECT_IDENTIFIER(messages[11]), new NULL()) : null;
         }
      } else if (signingProperties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA1) {
         return new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(new OBJECT_IDENTIFIER(messages[21]), new NULL());
      } else if (signingProperties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA256) {
         return new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(new OBJECT_IDENTIFIER(messages[39]), new NULL());
      } else if (signingProperties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA384) {
         return new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(new OBJECT_IDENTIFIER(messages[34]), new NULL());
      } else {
         return signingProperties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA512 ? new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(new OBJECT_IDENTIFIER(messages[31]), new NULL()) : null;
      }
   }

   /**
    * Extension levels are cumulative through isParentThan. Any type above PKCS7 gets a timestamp.
    * Above PKCS7_T and not PAdES, the signer certificate is verified. Exactly PKCS7_C adds
    * references, while types above PKCS7_C add validation data instead of references. PAdES types
    * above PKCS7_T therefore receive only the timestamp.
    */
   public void extendSignature(SignedData signedData, SignerInfo signerInfo) throws VerificationException, CodedEngineException, PasswordException, InvalidBERException, ErrorCodeException, CodedException {
      Log.log(MessageManager.getMessage(messages[10]));
      SignatureType signatureType = this.signingProperties.getSignatureType();
      if (signatureType.isParentThan(SignatureType.PKCS7)) {
         VerifyingProperties verifyingProperties = new VerifyingProperties();
         verifyingProperties.setLocalStore(this.signingProperties.getLocalStore());
         Date now = new GregorianCalendar().getTime();
         verifyingProperties.setVerifyingDate(now);
         // One context is shared by timestamp verification and certificate verification, and its
         // certificate and revocation lists are read afterwards by the reference and
         // validation-data steps.
         RevocationChecker verificationContext = new RevocationChecker(verifyingProperties, this.signingProperties.getPublicProvider(), verifyingProperties.getVerifyingDate(), null);

         this.addTimeStamp(signerInfo, verificationContext);
         if (signatureType.isParentThan(SignatureType.PKCS7_T)) {
            if (!signatureType.isPADES()) {
               verificationContext.verifyCertificate(this.signingProperties.getKeyCertInfo().getCertDecoded(), true, 1, null);

               if (signatureType == SignatureType.PKCS7_C) {
                  this.addCompleteReferences(signerInfo, verificationContext);
               }

               if (signatureType.isParentThan(SignatureType.PKCS7_C)) {
                  this.addValidationData(signedData, signerInfo, verificationContext);
               }
            }
         }
      }

      Log.log(MessageManager.getMessage(messages[1]));
   }

   /**
    * Static, so one flag is shared by every instance; the static initializer sets it to false.
    */
   private static boolean testMode;
   private static final String[] messages;

   public static void setTestMode(boolean isTest) {
      testMode = isTest;
   }

   public static boolean isTestMode() {
      return testMode;
   }

   public static boolean isProductionMode() {
      return !isTestMode();
   }


   // decodes the message table; each part is preceded by its length and the table spans two blocks
   static {
      // Fills a fixed table of 40 entries, so more parts would overflow it. The first block starts
      // with length 23 and mask 66; the second with length 18 and mask 61.
      String[] table = new String[40];
      int count = 0;
      String encoded = "";
      int encodedLength = encoded.length();
      char partLength = '\u0017';

      setTestMode(false);

      int position = -1;
      int mask = 66;
      boolean lastBlock = false;

      while (true) {
         position++;
         // Starting at -1, the increment lands on index 0 for the first part; for later parts it
         // steps over the length character read at the previous position.
         char[] chars = encoded.substring(position, position + partLength).toCharArray();
         int i = 0;
         do {
            int key;
            switch (i % 7) {
            case 0:
               key = 77;
               break;
            case 1:
               key = 123;
               break;
            case 2:
               key = 10;
               break;
            case 3:
               key = 118;
               break;
            case 4:
               key = 93;
               break;
            case 5:
               key = 49;
               break;
            default:
               key = 79;
               break;
            }
            // Each character is XORed with mask ^ key, where the key cycles through seven values
            // by index within the part; for example, index 0 in the first block uses 66 ^ 77 = 15.
            chars[i] = (char)(chars[i] ^ (mask ^ key));
            i++;
         } while (i < chars.length);

         table[count++] = new String(chars).intern();

         // After a part, position points at the next length character; when the block is exhausted
         // the loop moves to the second block or stops.
         if ((position += partLength) < encodedLength) {
            partLength = encoded.charAt(position);
            continue;
         }

         if (lastBlock) {
            break;
         }

         // Switching blocks resets position to -1 so the next part again starts at index 0.
         encoded = "";
         encodedLength = encoded.length();
         partLength = '\u0012';
         position = -1;
         mask = 61;
         lastBlock = true;
      }

      // Assigned only after the loop finishes; an exception during decoding makes class
      // initialization fail with ExceptionInInitializerError, and the class cannot be used.
      messages = table;

   }
}
