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
import org.mozilla.jss.asn1.P;
import org.mozilla.jss.asn1.R;
import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.ak;
import org.mozilla.jss.asn1.ar;
import org.mozilla.jss.c.o;
import org.mozilla.jss.c.u;
import org.mozilla.jss.c.w;

import pl.com.galmelix.asn1.ReferencePair;
import pl.com.galmelix.asn1.SequenceWrapper;
import pl.com.galmelix.asn1.Sequence;
import pl.com.galmelix.asn1.SigningCertificateV2;
import pl.com.galmelix.asn1.CrlData;
import pl.com.galmelix.asn1.TaggedChoice;
import pl.com.galmelix.asn1.Bundle;
import pl.com.galmelix.asn1.CertificateUtils;
import pl.com.galmelix.asn1.codec.SingleSequence;
import pl.com.galmelix.asn1.codec.TaggedSequence;
import pl.com.galmelix.asn1.codec.ExtendedSequence;
import pl.com.galmelix.asn1.codec.PairSequence;
import pl.com.galmelix.crypto.common.utils.AsicContainerWriter;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.common.utils.SigningState;
import pl.com.galmelix.crypto.common.utils.UriUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.adapters.SigningAdapter2;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.TimeStampResultWrapper;
import pl.com.galmelix.crypto.provider.ErrorCodeException;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.certificate2.TimeStampingClient;
import pl.com.galmelix.certificate2.TimeStampCheckException;
import pl.com.galmelix.certificate2.CodedEngineException;
import pl.com.galmelix.certificate2.VerificationContext;
import pl.com.galmelix.localstore.EntryKind;
import pl.com.galmelix.localstore.CrlEntry;
import pl.com.galmelix.localstore.CachedOcspResponse;
import pl.com.galmelix.localstore.ResponseSource;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.TransportResource;
import pl.com.galmelix.transport.UriDataSource;
import pl.com.galmelix.util.ByteUtils;

public class CmsSigner extends SigningAdapter2 {
   protected CertificateInfoWrapperFactory certificateInfoFactory;

   @Override
   public void setCertificateInfoWrapperFactory(CertificateInfoWrapperFactory factory) {
      this.certificateInfoFactory = factory;
   }

   protected u createSignedData(Z signerInfos, org.mozilla.jss.c.c contentInfo) {
      org.mozilla.jss.d.a.a signersCertificate = this.signingProperties.getKeyCertInfo().getCertDecoded();
      Z certificates = new Z();
      certificates.a(new TaggedChoice(0, signersCertificate));
      org.mozilla.jss.d.c.d digestAlgorithm = new org.mozilla.jss.d.c.d(this.signingProperties.getDigestAlgorithm().getOid(), new P());
      Z digestAlgorithms = new Z();
      digestAlgorithms.a(digestAlgorithm);
      return new u(digestAlgorithms, contentInfo, certificates, null, signerInfos);
   }

   protected w createSignerInfo(byte[] digest, String requestIdentifier) throws Exception {
      org.mozilla.jss.d.a.a signersCertificate = this.signingProperties.getKeyCertInfo().getCertDecoded();
      o issuerSerialNumber = new o(signersCertificate.e().d(), signersCertificate.e().b());
      org.mozilla.jss.d.c.d digestAlgorithm = new org.mozilla.jss.d.c.d(this.signingProperties.getDigestAlgorithm().getOid(), new P());
      Z signedAttributes = this.buildSignedAttributes(digest, signersCertificate, requestIdentifier);
      ByteArrayOutputStream outstream = new ByteArrayOutputStream();
      signedAttributes.a(outstream);
      byte[] signedAttributesDigest = this.signingProperties.getPublicProvider().hashMessage(outstream.toByteArray(), this.signingProperties.getDigestAlgorithm());
      this.reportStart(1);
      Log.log(MessageManager.getMessage(messages[28]));
      byte[] signature = this.signingProperties.getKeyCertInfo().getPrivateProvider().sign(signedAttributesDigest, this.signingProperties.getDigestAlgorithm(), this.signingProperties.getKeyCertInfo(), this.passwordContainer);
      org.mozilla.jss.d.c.d signatureAlgorithm = this.getSignatureAlgorithmIdentifier(this.signingProperties);
      Z unsignedAttributes = new Z();
      w signerInfo = new w();

      signerInfo.a(new ar(1L));
      signerInfo.a(issuerSerialNumber);
      signerInfo.a(digestAlgorithm);
      signerInfo.b(signatureAlgorithm);
      signerInfo.a(signedAttributes);
      signerInfo.b(unsignedAttributes);
      signerInfo.a(new T(signature));
      
      Log.log(MessageManager.getMessage(messages[2]));
      this.reportEnd(1);
      
      return signerInfo;
   }

   Z buildSignedAttributes(byte[] requestContentDigest, org.mozilla.jss.d.a.a signersCertificate, String requestIdentifier) throws Exception {
      Log.log(MessageManager.getMessage(messages[7]));
      Z signedAttributes = new Z();
      if (!this.signingProperties.isCounterSignature()) {
         Z contentTypeElement = new Z();
         contentTypeElement.a(new R(messages[22]));
         org.mozilla.jss.c.a contentTypeAttr = new org.mozilla.jss.c.a(new R(messages[14]), contentTypeElement);
         signedAttributes.a(contentTypeAttr);
      }

      Z digestElement = new Z();
      digestElement.a(new T(requestContentDigest));
      org.mozilla.jss.c.a digestAttr = new org.mozilla.jss.c.a(new R(messages[5]), digestElement);
      signedAttributes.a(digestAttr);

      Z certIdElement = new Z();
      aa essCertAttr = new aa();
      if (this.signingProperties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA1) {
         essCertAttr.a(SignatureVerifier3.createSha1Request(signersCertificate));
         certIdElement.a(new Sequence(essCertAttr));
         org.mozilla.jss.c.a digestAttr2 = new org.mozilla.jss.c.a(new R(messages[25]), certIdElement);
         signedAttributes.a(digestAttr2);
      } else {
         essCertAttr.a(SignatureVerifier3.createSha256Request(signersCertificate));
         certIdElement.a(new SigningCertificateV2(essCertAttr));
         org.mozilla.jss.c.a digestAttr3 = new org.mozilla.jss.c.a(new R(messages[9]), certIdElement);
         signedAttributes.a(digestAttr3);
      }

      Date now = new GregorianCalendar().getTime();
      if (this.signingResult != null) {
         this.signingResult.setTime(now);
      }
      Z signingTimeElement = new Z();
      signingTimeElement.a(new ak(now));
      org.mozilla.jss.c.a signingTimeAttr = new org.mozilla.jss.c.a(new R(messages[30]), signingTimeElement);
      signedAttributes.a(signingTimeAttr);

      if (!this.signingProperties.getSignatureType().isSimplified() && requestIdentifier != null) {
         Z requestIdentifierElement = new Z();
         requestIdentifierElement.a(new T(requestIdentifier.getBytes()));
         org.mozilla.jss.c.a requestIdentifierAttr = new org.mozilla.jss.c.a(new R(messages[29]), requestIdentifierElement);
         signedAttributes.a(requestIdentifierAttr);
      }

      if (this.signingProperties.getContentTimeStamp() != null) {
         this.reportStart(8);
         Z contentTimeStampElement = new Z();
         contentTimeStampElement.a(TimeStampingClient.readTimeStampResponse(requestContentDigest, this.signingProperties.getContentTimeStamp()));
         org.mozilla.jss.c.a contentTimeStampAttr = new org.mozilla.jss.c.a(new R(messages[35]), contentTimeStampElement);
         signedAttributes.a(contentTimeStampAttr);
         this.reportEnd(8);
      }

      if (this.signingProperties.getCommitmentType() != null) {
         R commitmentBundle = this.signingProperties.getCommitmentType().getOID();
         if (commitmentBundle != null) {
            Z commitmentElement = new Z();
            commitmentElement.a(new Bundle(commitmentBundle));
            org.mozilla.jss.c.a commitmentAttr = new org.mozilla.jss.c.a(new R(messages[17]), commitmentElement);
            signedAttributes.a(commitmentAttr);
         }
      }

      Log.log(MessageManager.getMessage(messages[18]));
      return signedAttributes;
   }

   protected void addTimeStamp(w signerInfo, VerificationContext context) throws PasswordException, CodedEngineException, TimeStampCheckException, ErrorCodeException {

      TimeStampResultWrapper timeStampHolder = new TimeStampResultWrapper();
      if (this.signingResult != null) {
         this.signingResult.setTimeStampingWrapper(timeStampHolder);
      }

      this.reportStart(0);

      try {
         TimeStampingClient client = new TimeStampingClient(this.signingProperties.getTimeStampingProperties(), this.passwordContainer);
         byte[] digest = this.signingProperties.getPublicProvider().hashMessage(signerInfo.l(), this.signingProperties.getTimeStampingProperties().getDigestAlgorithm());
         org.mozilla.jss.c.c tsResponse = client.requestTimeStampWithWrapper(digest, this.signingProperties.getTimeStampingProperties().getDigestAlgorithm(), timeStampHolder, this.signingProperties.getLocalStore(), this.certificateInfoFactory);

         try {
            client.verifyTimeStamp(tsResponse, signerInfo.l(), context, this.signingProperties.getLocalStore());
         } catch (InvalidBERException e) {
            throw new CodedEngineException(messages[16], 1029);
         }

         this.reportEnd(0);
         Z unsignedAttrValues = new Z();
         unsignedAttrValues.a(tsResponse);
         org.mozilla.jss.c.a unsignedTimeStampAttr = new org.mozilla.jss.c.a(new R(messages[8]), unsignedAttrValues);
         signerInfo.m().a(unsignedTimeStampAttr);
      } catch (ProviderException e) {
         throw new CodedEngineException(e.getMessage(), 1999);
      }
   }

   private void addCompleteReferences(w signerInfo, VerificationContext verificationContext) {
      Iterator iterator = verificationContext.getCertificates().iterator();
      aa certificateReferences = new aa();
      TaggedSequence completeCertificateRefs;

      for(; iterator.hasNext(); certificateReferences.a(SignatureVerifier3.createSha1Request((org.mozilla.jss.d.a.a)iterator.next()))) {
      }

      completeCertificateRefs = new TaggedSequence(certificateReferences);
      Z unsignedAttrValues = new Z();
      unsignedAttrValues.a(completeCertificateRefs);
      org.mozilla.jss.c.a unsignedAttr = new org.mozilla.jss.c.a(new R(messages[33]), unsignedAttrValues);
      signerInfo.m().a(unsignedAttr);

      aa statusSequence = new aa();
      Iterator i = verificationContext.getRevocationEntries().iterator();

      while(i.hasNext()) {
         ResponseSource next = (ResponseSource)i.next();

         // only CRL entries are referenced here
         if (next.getType() == EntryKind.CRL) {
            CrlEntry crlEntry = (CrlEntry) next;
            PairSequence statusInfo = SignatureVerifier3.buildCrlStatus(crlEntry.getCrl());
            aa statusInfoContent = new aa();
            statusInfoContent.a(statusInfo);
            SingleSequence sStatusInfo = new SingleSequence(statusInfoContent);
            statusSequence.a(new ExtendedSequence(sStatusInfo, null, null));
         }
      }

      Z unsignedAttrValues2 = new Z();
      unsignedAttrValues2.a(statusSequence);
      org.mozilla.jss.c.a unsignedAttr3 = new org.mozilla.jss.c.a(new R(messages[20]), unsignedAttrValues2);
      signerInfo.m().a(unsignedAttr3);
   }

   private void addValidationData(u signedData, w signerInfo, VerificationContext verificationContext) {
      ArrayList certificates = verificationContext.getCertificates();

      try {
         Z oValues = signedData.e();
         if (oValues == null) {
            oValues = new Z();
         }

         Iterator iterator = certificates.iterator();
         while (iterator.hasNext()) {
            org.mozilla.jss.d.a.a reference = (org.mozilla.jss.d.a.a)iterator.next();
            boolean alreadyPresent = false;

            for (int i = 0; i < oValues.a_4(); i++) {
               TaggedChoice currentReference = (TaggedChoice)oValues.a(i);
               if (currentReference.getKind() == 0) {
                  org.mozilla.jss.d.a.a certReference = currentReference.getFirstValue();
                  if (ByteUtils.areEqual(reference.d(), certReference.d())) {
                     alreadyPresent = true;
                  }
               }
            }

            if (!alreadyPresent) {
               oValues.a(new TaggedChoice(0, reference));
            }
         }

         Z revocationValues = signedData.g();
         if (revocationValues == null) {
            revocationValues = new Z();
            signedData.b(revocationValues);
         }

         ArrayList entries = verificationContext.getRevocationEntries();
         for (int i = 0; i < entries.size(); i++) {
            ResponseSource entry = (ResponseSource)entries.get(i);
            SequenceWrapper responseWrapper = null;
            if (entry.getType() == EntryKind.CRL) {
               CrlData crl = ((CrlEntry)entry).getCrl();
               responseWrapper = new SequenceWrapper(crl);
            } else if (entry.getType() == EntryKind.OCSP) {
               CachedOcspResponse ocspResponse = (CachedOcspResponse)entry;
               ReferencePair referencePair = new ReferencePair(new R(messages[38]), new org.mozilla.jss.asn1.e(ocspResponse.getResponse().c()));
               responseWrapper = new SequenceWrapper(referencePair);
            }

            revocationValues.a(responseWrapper);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   protected w findSignature(u signedData, String signedContentDigestMarker) {
      Z signerInfos = signedData.i();

      for (int i = 0; i < signerInfos.a_4(); i++) {
         w signature = this.findSignatureBySubject((w)signerInfos.a(i), signedContentDigestMarker);
         if (signature != null) {
            return signature;
         }
      }

      return null;
   }

   protected w findSignatureBySubject(w contentSignature, String hashedSig) {
      String hashedParentSignature = SignatureVerifier3.hashToBase64(contentSignature);
      if (hashedParentSignature.equals(hashedSig)) {
         return contentSignature;
      }

      Z unsignedAttributes = contentSignature.m();
      if (unsignedAttributes == null) {
         return null;
      }

      for (int i = 0; i < unsignedAttributes.a_4(); i++) {
         org.mozilla.jss.c.a unsignedAttr = (org.mozilla.jss.c.a)unsignedAttributes.a(i);
         if (!unsignedAttr.a_4().equals(new R(messages[3]))) {
            continue;
         }

         Z counterSignatures = unsignedAttr.b();
         for (int k = 0; k < counterSignatures.a_4(); k++) {
            w signatureInfo = this.findSignatureBySubject((w)counterSignatures.a(k), hashedParentSignature);
            if (signatureInfo != null) {
               return signatureInfo;
            }
         }
      }

      return null;
   }

   public void signFile(URI requestContentUri, URI resultSignatureUri) throws PasswordException, Exception {
      TransportResource signedContent = new TransportResource(requestContentUri);
      UriDataSource resultSignature = new UriDataSource(resultSignatureUri);
      this.signData(signedContent, UriUtils.getFileName(requestContentUri), resultSignature);
   }

   public void signData(TransportResource signedContent, String signedContentDigestMarker, UriDataSource resultSignature) throws PasswordException, Exception {
      SigningState.setCancelled(false);

      Log.log(MessageManager.getMessage(messages[24]));
      URI requestUri = null;
      org.mozilla.jss.c.c encapsulatedContent;
      byte[] messageDigest;
      if (this.signingProperties.isDataAttach() && !this.signingProperties.isAsic()) {
         byte[] requestContent = null;
         if (signedContent.isFile()) {
            requestUri = signedContent.getUri();
         } else {
            requestContent = DataReader.readBytes(signedContent);
         }

         if (requestUri != null) {
            messageDigest = this.signingProperties.getPublicProvider().hashMessage(new FileInputStream(new File(requestUri)), this.signingProperties.getDigestAlgorithm());
            encapsulatedContent = new org.mozilla.jss.c.c(new File(requestUri));
         } else {
            messageDigest = this.signingProperties.getPublicProvider().hashMessage(requestContent, this.signingProperties.getDigestAlgorithm());
            encapsulatedContent = new org.mozilla.jss.c.c(requestContent);
         }
      } else {
         // detached signature: only the content type is encapsulated
         encapsulatedContent = new org.mozilla.jss.c.c(new R(messages[23]), null);
         messageDigest = DataReader.digestContent(signedContent, this.signingProperties.getDigestAlgorithm(), null);
      }

      Log.log(MessageManager.getMessage(messages[13]));
      w signerInfo = this.createSignerInfo(messageDigest, signedContentDigestMarker);
      Z signerInfoArray = new Z();
      signerInfoArray.a(signerInfo);
      u signedData = this.createSignedData(signerInfoArray, encapsulatedContent);
      signerInfo.a(signedData);
      this.extendSignature(signedData, signerInfo);

      SigningState.checkCancelled();
      org.mozilla.jss.c.c contentInfo = new org.mozilla.jss.c.c(signedData);
      SigningState.checkCancelled();
      this.reportStart(2);
      if (resultSignature.hasUri()) {
         Log.log(MessageManager.getMessage(messages[0]));
         SigningState.checkCancelled();
         if (this.signingProperties.isAsic()) {
            ByteArrayOutputStream outstream = new ByteArrayOutputStream();
            contentInfo.a(outstream);
            AsicContainerWriter.write(outstream.toByteArray(), SignatureType.PKCS7, signedContent.getUri(), resultSignature.getUri());
         } else {
            OutputStream outstream = resultSignature.getOutputStream();
            contentInfo.a(outstream);
            outstream.close();
         }

         if (resultSignature.hasTarget()) {
            DataWriter.writeData(resultSignature.getUri(), resultSignature.getTarget());
         }

         SigningState.checkCancelled();
         String signatureUrlMessage = MessageFormat.format(MessageManager.getMessage(messages[6]), UriUtils.toDisplayString(resultSignature.getUri()));
         Log.log(signatureUrlMessage);
      } else {
         contentInfo.a(resultSignature.getOutputStream());
      }

      SigningState.checkCancelled();
      this.reportEnd(2);
      if (this.signingResult != null) {
         this.signingResult.setAttributes(CertificateUtils.extractAttributes(signerInfo.h(), signerInfo));
      }

   }

   public void signFileWithProperties(URI requestContentUri, URI resultSignatureUri, SigningProperties signingProperties) throws PasswordException, Exception {
      this.signingProperties = signingProperties;
      Log.log(MessageManager.getMessage(messages[26]));
      this.signFile(requestContentUri, resultSignatureUri);
      Log.log(MessageManager.getMessage(messages[19]));
   }

   public void signStreams(TransportResource signedContent, UriDataSource resultSignature, SigningProperties signingProperties) throws PasswordException, Exception {
      this.signingProperties = signingProperties;
      Log.log(MessageManager.getMessage(messages[15]));
      String signedContentDigestMarker = signedContent.getName();
      if (signedContentDigestMarker == null) {
         signedContentDigestMarker = messages[32];
      }

      this.signData(signedContent, signedContentDigestMarker, resultSignature);
      Log.log(MessageManager.getMessage(messages[27]));
   }

   // picks the identifier by the key algorithm of the signer's certificate and the digest algorithm
   org.mozilla.jss.d.c.d getSignatureAlgorithmIdentifier(SigningProperties signingProperties) {
      if (signingProperties.getKeyCertInfo().getCertDecoded().e().h().a_4().a_4().b().equalsIgnoreCase(messages[4])) {
         if (signingProperties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA1) {
            return new org.mozilla.jss.d.c.d(new R(messages[12]), new P());
         } else if (signingProperties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA256) {
            return new org.mozilla.jss.d.c.d(new R(messages[36]), new P());
         } else if (signingProperties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA384) {
            return new org.mozilla.jss.d.c.d(new R(messages[37]), new P());
         } else {
            return signingProperties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA512 ? new org.mozilla.jss.d.c.d(new R(messages[11]), new P()) : null;
         }
      } else if (signingProperties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA1) {
         return new org.mozilla.jss.d.c.d(new R(messages[21]), new P());
      } else if (signingProperties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA256) {
         return new org.mozilla.jss.d.c.d(new R(messages[39]), new P());
      } else if (signingProperties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA384) {
         return new org.mozilla.jss.d.c.d(new R(messages[34]), new P());
      } else {
         return signingProperties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA512 ? new org.mozilla.jss.d.c.d(new R(messages[31]), new P()) : null;
      }
   }

   public void extendSignature(u signedData, w signerInfo) throws TimeStampCheckException, CodedEngineException, PasswordException, InvalidBERException, ErrorCodeException {
      Log.log(MessageManager.getMessage(messages[10]));
      SignatureType signatureType = this.signingProperties.getSignatureType();
      if (signatureType.isParentThan(SignatureType.PKCS7)) {
         VerifyingProperties verifyingProperties = new VerifyingProperties();
         verifyingProperties.setLocalStore(this.signingProperties.getLocalStore());
         Date now = new GregorianCalendar().getTime();
         verifyingProperties.setVerifyingDate(now);
         VerificationContext verificationContext = new VerificationContext(verifyingProperties, this.signingProperties.getPublicProvider(), verifyingProperties.getVerifyingDate(), null);

         this.addTimeStamp(signerInfo, verificationContext);
         if (signatureType.isParentThan(SignatureType.PKCS7_T)) {
            if (!signatureType.isSimplified()) {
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
            chars[i] = (char)(chars[i] ^ (mask ^ key));
            i++;
         } while (i < chars.length);

         table[count++] = new String(chars).intern();

         if ((position += partLength) < encodedLength) {
            partLength = encoded.charAt(position);
            continue;
         }

         if (lastBlock) {
            break;
         }

         encoded = "";
         encodedLength = encoded.length();
         partLength = '\u0012';
         position = -1;
         mask = 61;
         lastBlock = true;
      }

      messages = table;

   }
}
