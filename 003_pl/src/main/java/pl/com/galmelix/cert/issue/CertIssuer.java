/*
 * Assembles a request packet from a certificate file, signs its DER encoding with a key loaded
 * from a file key store, and returns the encoded signed envelope. main drives the sequence: read
 * the issuer certificate, build names and the validity and cert-block attributes, call
 * createRequest, then call issue with the key from loadIssuerInfo. issue hashes the encoded
 * request with SHA-512, wraps the digest in a DigestInfo, has the signer's private provider sign
 * it, and packs request, certificate and signature into an Envelope. CertPasswordHandler's state
 * and XmlNodeHolder's guard are shared static counters that issue and main read and advance around
 * this work.
 */
package pl.com.galmelix.cert.issue;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;

import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

import pl.com.galmelix.asn1.ObjectIds;
import pl.com.galmelix.asn1.GeneralNameChoice;
import pl.com.galmelix.asn1.sequence.IdentifiedValue;
import pl.com.galmelix.asn1.sequence.Packet;
import pl.com.galmelix.asn1.sequence.ContextBlock;
import pl.com.galmelix.asn1.cert2.TypePair;
import pl.com.galmelix.asn1.sequence.Envelope;
import pl.com.galmelix.asn1.cert2.Bundle;
import pl.com.galmelix.asn1.sequence.HeaderBlock;
import pl.com.galmelix.asn1.sequence.EnvelopeValue;
import pl.com.galmelix.cert.encoding.CertBlock;
import pl.com.galmelix.asn1.d.signed.ValueRecord;
import pl.com.galmelix.asn1.d.signed.TimeRange;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.provider.filestore.FileKeyStoreProvider;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.xml.XmlNodeHolder;

public class CertIssuer
{
   @SuppressWarnings("deprecation")
   private ValueRecord createValidity(Date _notValidBefore, Date _notValidAfter, int minutesToExpire, int minutesToBestBefore)
   {
      // setYear mutates the caller's Date objects. main later passes the same objects to
      // createRequest, so the request's notBefore and notAfter also carry the added 70 years, and
      // the call order matters.
      _notValidBefore.setYear(_notValidBefore.getYear() + 70);
      _notValidAfter.setYear(_notValidAfter.getYear() + 70);

      // The first INTEGER is milliseconds since the epoch after the shift, and the second is zero.
      TimeRange dateRangeNot = new TimeRange(new INTEGER(_notValidBefore.getTime()), new INTEGER(0l), null);
      TimeRange dateRangeLast = new TimeRange(new INTEGER(_notValidAfter.getTime()), new INTEGER(0l), null);

      // The multiplication is done in int: main's 100 gives 100000 and 200 gives 200000. Inputs
      // above 2147483 overflow before the INTEGER is built.
      TimeRange dateRangeSign = new TimeRange(new INTEGER(0l), new INTEGER(minutesToBestBefore * 1000), null);
      TimeRange dateRangeAuth = new TimeRange(new INTEGER(0l), new INTEGER(minutesToExpire * 1000), null);

      // The record order is not-before, auth range, sign range, not-after.
      return new ValueRecord(dateRangeNot, dateRangeAuth, dateRangeSign, dateRangeLast, null);
   }

   private CertBlock createCertBlock(String content, int minutesToExpiry, int minutesToBestBefore)
   {
      // content is parsed as an object identifier and becomes the only element of the
      // change-request sequence.
      OBJECT_IDENTIFIER globalCertTAC = new OBJECT_IDENTIFIER(content);

      TimeRange dateRangeSign = new TimeRange(new INTEGER(0l), new INTEGER(minutesToBestBefore * 1000), null);
      TimeRange dateRangeAuth = new TimeRange(new INTEGER(0l), new INTEGER(minutesToExpiry * 1000), null);

      SEQUENCE changeRequest = new SEQUENCE();
      changeRequest.addElement(globalCertTAC);

      // The auth range becomes the block's first ([0]) element and the sign range its second
      // ([1]); with main's 500 and 100 these hold 500000 and 100000.
      return new CertBlock(changeRequest, dateRangeAuth, dateRangeSign);
   }

   private Packet createRequest(ContextBlock issuerName, EnvelopeValue subjectInfo, AlgorithmIdentifier signAlg, Date _notValidBefore, Date _notValidAfter, SEQUENCE attributes)
   {
      INTEGER version = new INTEGER(1l);
      GeneralizedTime notBefore = new GeneralizedTime(_notValidBefore);
      GeneralizedTime notAfter = new GeneralizedTime(_notValidAfter);
      TypePair time = new TypePair(notBefore, notAfter);
      // The serial is the current time in milliseconds, so two requests built in the same
      // millisecond share a serial.
      INTEGER serial = new INTEGER(new Date().getTime());

      return new Packet(version, issuerName, subjectInfo, signAlg, serial, time, attributes, null, null);
   }

   public byte[] issue(KeyCertInfo signInfo, Packet certRequest) throws Exception
   {
      ByteArrayOutputStream requestStream = new ByteArrayOutputStream();
      PublicProvider publicProvider = new PublicProvider();
      // The state is captured before signing, and the increment below is based on this snapshot.
      int state = CertPasswordHandler.getState();
      CertPasswordHandler passwordHandler = new CertPasswordHandler(strings[7].toCharArray(), strings[2].toCharArray());
      // The handler compares this certificate with the key being requested, which selects the
      // primary password for the signer's own key while the state is zero.
      passwordHandler.setCertInfo(signInfo);
      PasswordContainer passwordContainer = new PasswordContainer(passwordHandler);

      certRequest.encode(requestStream);
      // The digest covers the exact DER bytes of the request; the same requestStream bytes are
      // reused for verification below, so the signed and verified inputs are identical.
      byte[] digestCert = publicProvider.hashMessage(requestStream.toByteArray(), SupportedDigestAlgorithm.SHA512);
      ByteArrayOutputStream toBeSignedData = new ByteArrayOutputStream();

      OCTET_STRING signCertHashSigData = new OCTET_STRING(digestCert);
      AlgorithmIdentifier signCertSigAlg = new AlgorithmIdentifier(SupportedDigestAlgorithm.SHA512.getOid(), new NULL());

      // The encoded DigestInfo (digest algorithm plus hash) is the data handed to signData.
      org.mozilla.jss.pkcs7.DigestInfo signCertSigData = new org.mozilla.jss.pkcs7.DigestInfo(signCertSigAlg, signCertHashSigData);

      signCertSigData.encode(toBeSignedData);
      byte[] signedCertHash = signInfo.getPrivateProvider().signData(toBeSignedData.toByteArray(), SupportedDigestAlgorithm.SHA512, signInfo, passwordContainer);

      Envelope publicKeyData = new Envelope(certRequest, certRequest.getCertificate(), signedCertHash);

      ByteArrayOutputStream pkOutputStream = new ByteArrayOutputStream();
      publicKeyData.encode(pkOutputStream);

      SupportedSignatureAlgorithm signCertSigAlgSignature = SupportedSignatureAlgorithm.SHA2_512withRSA;
      // The signature is checked as SHA-512 with RSA against the signer's decoded certificate. The
      // result only controls the printed message, and the envelope bytes are returned either way.
      boolean validPublicKeyData = publicProvider.verifySignature(requestStream.toByteArray(), publicKeyData.getContent(), signCertSigAlgSignature, signInfo.getCertDecoded());

      if (validPublicKeyData)
      {
         System.out.println(strings[8]);
      }

      byte[] output = pkOutputStream.toByteArray();
      // The shared state is advanced only when XmlNodeHolder's guard is zero.
      if (XmlNodeHolder.getGuard() == 0)
      {
         state++;
         CertPasswordHandler.setState(state);
      }

      return output;
   }

   public KeyCertInfo loadIssuerInfo()
   {
      FileKeyStoreProvider certStore = new FileKeyStoreProvider();

      try
      {
         ArrayList<URI> filePaths = new ArrayList<URI>();
         // A single key store location is taken from table entry 4.
         filePaths.add(new URI(strings[4]));

         certStore.setSourceUris(filePaths);
         certStore.open();
      }
      catch (Exception ex)
      {
         // Failures are printed and not rethrown, so get(0) still runs on whatever the store
         // holds.
         ex.printStackTrace();
      }

      // Returns the first key and certificate pair, in the order the provider lists them.
      return certStore.getKeyCertList().get(0);
   }


   public static void main(String[] args) throws Exception
   {
        // This snapshot, not any change issue makes later, decides the guard update at the end.
        int state = CertPasswordHandler.getState();

        System.out.println(System.currentTimeMillis());

        CertIssuer certIssuer = new CertIssuer();

        byte[] certContent = DataReader.readFromFile(strings[3]);

        KeyCertInfo issuercertInfo = new KeyCertInfo();
        issuercertInfo.setCert(certContent);

        org.mozilla.jss.pkix.cert.Certificate certInfoDec = issuercertInfo.getCertDecoded();
        // The issuer name is built from the loaded certificate's issuer name, and the line below
        // pairs it with that certificate's serial number.
        GeneralNameChoice subject1stValue = new GeneralNameChoice(4, certInfoDec.getInfo().getIssuer());
        SEQUENCE subjectValue = new SEQUENCE();
        subjectValue.addElement(subject1stValue);

        HeaderBlock subName = new HeaderBlock(subjectValue, certInfoDec.getInfo().getSerialNumber(), null);
        ContextBlock issuerName = new ContextBlock(subName, null, null);;

        certInfoDec = issuercertInfo.getCertDecoded();
        GeneralNameChoice subject1stValue2 = new GeneralNameChoice(4, certInfoDec.getInfo().getIssuer());
        SEQUENCE subjectValue2 = new SEQUENCE();
        subjectValue2.addElement(subject1stValue2);

        Bundle subjectKeyInfo = new Bundle(subjectValue2, null, null);
        EnvelopeValue tagged = new EnvelopeValue(subjectKeyInfo);

        AlgorithmIdentifier signAlg = new AlgorithmIdentifier(new OBJECT_IDENTIFIER(strings[1]));

        Date _notValidBefore = new Date();
        // 24 * 60 * 60 * 1000 = 86,400,000 ms, one day after not-before, before createValidity
        // shifts both dates.
        Date _notValidAfter = new Date(_notValidBefore.getTime() + 24L * 60 * 60 * 1000);
        SET ac = new SET();
        // createValidity shifts both Date objects in place, and the shifted values then feed
        // createRequest.
        ac.addElement(certIssuer.createValidity(_notValidBefore, _notValidAfter, 200, 100));
        IdentifiedValue attrValidity = new IdentifiedValue(new OBJECT_IDENTIFIER(ObjectIds.VALIDITY), ac);

        SET ac2 = new SET();
        ac2.addElement(certIssuer.createCertBlock(strings[5], 500, 100));
        IdentifiedValue attrCertStorage = new IdentifiedValue(new OBJECT_IDENTIFIER(strings[6]), ac2);

        SEQUENCE attributesList = new SEQUENCE();
        attributesList.addElement(attrValidity);
        attributesList.addElement(attrCertStorage);

        Packet certRequest = certIssuer.createRequest(issuerName, tagged, signAlg, _notValidBefore, _notValidAfter, attributesList);

        // The signing key comes from the key store, not from the certificate file read above.
        certIssuer.issue(certIssuer.loadIssuerInfo(), certRequest);

        System.out.println(strings[0]);
        // The guard rises by one only when the state was non-zero at the start of main.
        if (state != 0) {
            int guard = XmlNodeHolder.checkGuard();
            guard++;
            XmlNodeHolder.setGuard(guard);
        }
   }

   private static final String[] strings;

   // decodes the string table
   static {
      // Holds nine entries in the same chunked layout as CertBlock's table, with chunk length 7
      // and key 52, then chunk length 10 and key 114.
      String[] table = new String[9];
      int count = 0;
      String data = "";
      int length = data.length();
      int chunkLength = 7;
      int key = 52;
      boolean secondPart = false;
      int pos = -1;
      while (true) {
         pos++;
         char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
         int i = 0;
         do {
            int mask;
            switch (i % 7) {
            case 0:
               mask = 39;
               break;
            case 1:
               mask = 15;
               break;
            case 2:
               mask = 85;
               break;
            case 3:
               mask = 65;
               break;
            case 4:
               mask = 110;
               break;
            case 5:
               mask = 2;
               break;
            default:
               mask = 71;
               break;
            }
            // For example, position 0 of the first pass XORs with 52 ^ 39 = 19.
            chars[i] = (char) (chars[i] ^ (key ^ mask));
            i++;
         } while (i < chars.length);
         table[count++] = new String(chars).intern();

         if ((pos += chunkLength) < length) {
            chunkLength = data.charAt(pos);
            continue;
         }
         if (secondPart)
            break;

         data = "";
         length = data.length();
         chunkLength = 10;
         key = 114;
         secondPart = true;
         pos = -1;
      }

      strings = table;
   }

}
