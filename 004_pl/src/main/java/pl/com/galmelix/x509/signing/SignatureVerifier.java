/*
 * Verifies one PKCS#7 signer of a signed message and records the outcome in inherited state
 * (errorMessage, errorCode, result, properties, digestSigner). It first derives a digest of the
 * signed content, then checks any signer attributes and the cryptographic signature, and
 * optionally checks per-item digests listed in a feed. It then settles a verification time, which
 * comes from a newly requested timestamp, from a selected existing timestamp attribute or from the
 * configured verifying date, and validates the signer certificate at that time. A false return
 * leaves the reason in errorMessage and errorCode, while malformed input or configuration throws.
 * Message keys and OIDs are read by index from the strings table that the static initializer
 * builds.
 */
package pl.com.galmelix.x509.signing;

import org.mozilla.jss.pkcs7.Attribute;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.ASN1Value;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.util.Date;
import java.util.List;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkcs7.SignerInfo;
import org.mozilla.jss.pkix.cert.Certificate;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.asn1.AsnRecord;
import pl.com.galmelix.asn1.TbsCertificate;
import pl.com.galmelix.asn1.TbsCertificate2;
import pl.com.galmelix.asn1.content.RawContent;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.CryptoException;
import pl.com.galmelix.crypto.common.utils.LogDispatcher;
import pl.com.galmelix.crypto.common.utils.TimeStampUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.library.adapters.VerifyingAdapter;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.KeyGenerationException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.properties.internal.SdkSettings;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.InputData;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.timestamp.RevocationChecker;
import pl.com.galmelix.crypto.common.utils.VerificationException;
import pl.com.galmelix.x509.CodedException;
import pl.com.galmelix.x509.TimeStampProcessor;
import pl.com.galmelix.xml.feed.Feed;
import pl.com.galmelix.xml.feed.Item;

public class SignatureVerifier extends VerifyingAdapter {
  /**
   * Stays null until setWrapperFactory is called. It is passed on to cert path building, to the
   * signer-attribute check and to timestamp wrapping, so it must be set before verifying.
   */
  CertificateInfoWrapperFactory wrapperFactory = null;

  @Override
  public void setWrapperFactory(CertificateInfoWrapperFactory factory) {
    wrapperFactory = factory;
  }

  /**
   * Resets the error state, takes the signer certificate embedded in the SignerInfo and delegates
   * the rest of the work.
   */
  public boolean verify(SignerInfo p, Feed c) throws PasswordException, ProviderException, IOException,
      InvalidBERException, NoSuchFieldException, URISyntaxException, TransportException, CodedException,
      VerificationException, CryptoException, NoSuchAlgorithmException, KeyGenerationException {
    // An errorCode of -1 means no error so far; later steps test for that value after
    // checkReferenceDigests.
    errorMessage = "";
    errorCode = -1;
    Certificate cert = ASN1Utils.getSignerCertificate(p);
    return verifyWithCertificate(p, cert, c);
  }

  public boolean verifyWithCertificate(SignerInfo p, Certificate cert, Feed c) throws PasswordException,
      ProviderException, IOException, InvalidBERException, NoSuchFieldException, URISyntaxException,
      TransportException, CodedException, VerificationException, CryptoException,
      NoSuchAlgorithmException, KeyGenerationException {
    errorMessage = "";
    errorCode = -1;
    // Stage 3 spans content hashing, the attribute and signature checks and the reference digests,
    // and ends just before the certificate-hash check.
    startStage(3);
    if (result != null)
      result.setSigningCertificate(cert);

    if (result != null) {
      // A cert path is built only for full verification. The TSL step runs first so that
      // buildCertPath searches the store it has just populated.
      if (!properties.isPerformOnlyCryptoVerification()) {
        // Use TSL to build verifying local store
        if (SdkSettings.isUseTSL())
          LocalStore.buildFromTSL(properties.getLocalStore(), cert, properties.getVerifyingDate());
        CertificateInfoWrapper[] certPath =
            ASN1Utils.buildCertPath(cert, properties.getLocalStore(), wrapperFactory, properties.getVerifyingDate());
        result.setCertPath(certPath);
      }

      // The local store and signing certificate are recorded even in crypto-only mode.
      result.setVerifyingLocalStore(properties.getLocalStore());
      result.setSigningCertificate(cert);
    }

    byte[] signerCertBuffer = null;
    byte[] message = null;
    byte[] digest = null;
    byte[] content = null;

    // The digest algorithm comes from the SignerInfo, and the signature algorithm pairs the
    // digest-encryption algorithm with it.
    SupportedDigestAlgorithm requestedDigestAlgorithm = SupportedDigestAlgorithm.fromOid(p.getDigestAlgorithmIdentifer().getOID());
    SupportedSignatureAlgorithm signAlgo =
        SupportedSignatureAlgorithm.fromAlgorithm(p.getDigestEncryptionAlgorithmIdentifier(), requestedDigestAlgorithm);

    // what is the content that gets signed:
    try {
      // The content type selects how the digest is made. OCTET STRING content is streamed from a
      // file when b() is true and is otherwise hashed in memory. Encoded TbsCertificate or
      // AsnRecord content is hashed as DER. RawContent is hashed from its data bytes. Only the
      // in-memory OCTET STRING and encoded branches keep message for a later signature check
      // without attributes.
      ContentInfo ci = p.p().getContentInfo();
      if (ci.getContentType().equals(new OBJECT_IDENTIFIER(strings[15]))
          || ci.getContentType().equals(new OBJECT_IDENTIFIER(strings[4]))) {
        OCTET_STRING content2 = (OCTET_STRING) ci.getInterpretedContent();
        if (content2.b()) {
          FileInputStream in = new FileInputStream(content2.c());
          digest = digestSigner.hashMessage(in, requestedDigestAlgorithm);
          in.close();
        } else {

          message = content2.toByteArray();
          digest = digestSigner.hashMessage(message, requestedDigestAlgorithm);
        }
      } else if (ci.getContentType().equals(new OBJECT_IDENTIFIER(strings[20]))) {
        message = ASN1Util.encode((TbsCertificate) ci.getInterpretedContent());
        digest = digestSigner.hashMessage(message, requestedDigestAlgorithm);
      } else if (ci.getContentType().equals(new OBJECT_IDENTIFIER(strings[11]))) {
        message = ASN1Util.encode((AsnRecord) ci.getInterpretedContent());
        digest = digestSigner.hashMessage(message, requestedDigestAlgorithm);
      } else if (ci.getContentType().equals(new OBJECT_IDENTIFIER(strings[21]))) {
        RawContent content2 = (RawContent) ci.getInterpretedContent();
        digest = digestSigner.hashMessage(content2.getData(), requestedDigestAlgorithm);
      } else
        throw new CryptoException(MessageManager.getMessage(strings[6]), 1034);
    } catch (Exception ise) {
      // content not usable, fall back to the signed data buffer or the first reference
      content = properties.getSignedDataBuffer();
      // Every exception in the try lands in this fallback, including the 1034 thrown for an
      // unrecognised content type. The configured signed-data buffer is preferred, then the first
      // reference's data location; with neither present, 1038 is thrown.
      if (content == null) {
        if (properties.getReferenceWrappers() != null && properties.getReferenceWrappers().size() > 0) {
          ReferenceWrapper rw = properties.getReferenceWrappers().get(0);
          if (result != null)
            result.setSignedData(rw.getDataLocation());

          // In this path only the digest is set and message stays null.
          digest =
              DataReader.computeDigest(new InputData(rw.getDataLocation()), requestedDigestAlgorithm,
                  null);
        } else {
          LogDispatcher.log(MessageManager.getMessage(strings[10]));
          throw new CryptoException(MessageManager.getMessage(strings[2]), 1038);
        }
      } else
        digest = digestSigner.hashMessage(properties.getSignedDataBuffer(), requestedDigestAlgorithm);
    }
    // if archive TS, verify tst properly here
    if (result.getSignatureType() == SignatureType.TIMESTAMP_P7) {
      // verify TST digest
      ContentInfo ci = p.p().getContentInfo();
      // For a timestamp-type signature whose content has this OID, the content is decoded as a
      // token. Its message imprint supplies both the hash algorithm and the expected hash, which
      // is compared with a digest of the first reference's data; a mismatch fails with 1007.
      if (ci.getContentType().equals(new OBJECT_IDENTIFIER(strings[1]))) {
        OCTET_STRING content2 = (OCTET_STRING) ci.getInterpretedContent();
        TbsCertificate2 tst =
            (TbsCertificate2) TbsCertificate2.getTemplate().decode(new ByteArrayInputStream(content2.toByteArray()));
        requestedDigestAlgorithm =
            SupportedDigestAlgorithm.fromOid(tst.getMessageImprint().getHashAlgorithm().a());

        byte tstDigest[] = tst.getMessageImprint().getHashedMessage().a();
        byte tstComputedDigest[] = null;

        if (properties.getReferenceWrappers() != null && properties.getReferenceWrappers().size() > 0) {
          ReferenceWrapper rw = properties.getReferenceWrappers().get(0);
          if (result != null)
            result.setSignedData(rw.getDataLocation());
          InputData data = new InputData(rw.getDataLocation());
          try {
            tstComputedDigest =
                DataReader.computeDigest(data, requestedDigestAlgorithm, null);
          } catch (Exception e) {
          }

          // This comparison covers only the imprint; the signature itself is still checked below.
          if (!ByteUtils.areEqual(tstComputedDigest, tstDigest)) {
            errorMessage = MessageManager.getMessage(strings[19]);
            errorCode = 1007;
            return false;
          }
        } else
          throw new CryptoException(MessageManager.getMessage(strings[5]), 1038);
      }
    }

    // get signerattributes (given can be null)
    SET attrs = p.getAuthenticatedAttributes();

    // without signer attributes the content itself is verified
    if (attrs != null) {

      // The computed content digest is checked against the signer attributes; a non-null response
      // describes the failure, whose message and code are copied.
      AttributeCheckResult resp =
          SignatureVerifier3.verifySignerAttributes(attrs, result, digest,
              properties, wrapperFactory);
      if (resp != null) {
        errorMessage = resp.getMessage();
        errorCode = resp.getCode();
        return false;
      }
      // digest has to be computed on whole attribute set, including
      // header
      message = ASN1Util.encode(attrs);
    }

    // check signature
    byte[] signature = p.getEncryptedDigest();
    LogDispatcher.log(MessageFormat.format(MessageManager.getMessage(strings[12]), signAlgo.toString()));
    // With attributes present, message is the DER encoding of the attribute set; without them, it
    // is the content bytes captured above.
    if (!digestSigner.verifySignature(message, signature, signAlgo, cert)) {

      if (attrs == null) {
        errorMessage = MessageManager.getMessage(strings[7]);
        errorCode = 1009;
        return false;
      }

      // Without attributes there is no second attempt. With them, the set is BER-encoded under its
      // own tag and checked once more; both failure branches use code 1009 with different
      // messages.
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      attrs.BERencode(attrs.getTag(), baos);
      byte[] messageHash = baos.toByteArray();

      // retry with the attribute set encoded under its own tag
      if (!digestSigner.verifySignature(messageHash, signature, signAlgo, cert)) {
        errorMessage = MessageManager.getMessage(strings[17]);
        errorCode = 1009;
        return false;
      }

    }
    LogDispatcher.log(MessageFormat.format(MessageManager.getMessage(strings[16]), signAlgo.toString()));

    // verify reference hash if given
    if (c != null) {
      // checkReferenceDigests only sets errorCode on a mismatch, so any value other than -1 here
      // means a feed item failed.
      checkReferenceDigests(c);
      if (errorCode != -1)
        return false;
    }

    // get verifying date
    Date verifyTs = null;

    endStage(3);
    // signing certificate hash
    if (!SignatureVerifier3.verifyCertificateHashes(attrs, cert)) {
      // The signer certificate must match the certificate-hash attribute; otherwise the result is
      // failure code 1039.
      errorMessage = MessageManager.getMessage(strings[14]);
      errorCode = 1039;
      return false;
    }
    verifyTs = properties.getVerifyingDate();
    // The checker is created with the configured verifying date and receives the final date
    // through setVerificationDate before the chain check.
    RevocationChecker verifier = new RevocationChecker(properties, digestSigner, verifyTs, result);
    boolean hasTS = false;

    // Any timestamp attribute indices mean the signature already carries a timestamp.
    String[] tsStampIds = TimeStampUtils.getAttributeIndices(p);

    if (tsStampIds.length > 0)
      hasTS = true;
    // There are three routes to the verification time. If a timestamp is wanted and none exists, a
    // new one is requested. Otherwise, if timeStampId is set, that unsigned attribute is verified.
    // Otherwise the verifying date is used. When getNewSignatureType is null, verifyTs keeps the
    // verifying date assigned above.
    if (properties.getNewSignatureType() != null) {
      if ((properties.getNewSignatureType().hasTimestamp()) && (!hasTS)) {
        TimeStampingResultWrapper tsResultWrapper = new TimeStampingResultWrapper();
        startStage(0);
        // new timestamp request
        TimeStampProcessor tsProcessor =
            new TimeStampProcessor(properties.getTimeStampingProperties(), context);

        // The timestamp imprint is the hash of the signature value, computed with the timestamping
        // properties' digest algorithm.
        ContentInfo tspContentInfo =
            tsProcessor.requestTimeStamp(
                digestSigner.hashMessage(signature,
                    properties.getTimeStampingProperties().getDigestAlgorithm()), properties
                    .getTimeStampingProperties().getDigestAlgorithm(),
                tsResultWrapper, properties.getLocalStore(), wrapperFactory);

        // building signedData time stamp attribute
        SET tsAttributeSet = null;
        // Unsigned attributes are created and attached via b() when absent, so the new attribute
        // becomes part of this SignerInfo.
        if (p.getUnauthenticatedAttributes() == null) {
          tsAttributeSet = new SET();
          p.b(tsAttributeSet);
        } else
          tsAttributeSet = p.getUnauthenticatedAttributes();

        SET attrSet =
            new SET();
        attrSet.addElement(tspContentInfo);
        // The token is stored as the single value of an attribute under the OID at strings[13].
        tsAttributeSet.addElement(new Attribute(new OBJECT_IDENTIFIER(strings[13]), attrSet));

        // The verification time becomes the time the token attests, checked against the signature
        // value.
        verifyTs = tsProcessor.verifyContentDate(tspContentInfo, signature, verifier, null);

        // update P7 in memory
        endStage(0);
        // Wraps the SignedData in a fresh ContentInfo and DER-encodes it into a local stream.
        SignedData reParsedSignedData = p.p();
        ContentInfo newSignedData = new ContentInfo(reParsedSignedData);
        ByteArrayOutputStream newStream = new ByteArrayOutputStream();
        newSignedData.encode(newStream);
        if (result != null)
          result.setTimeStampingWrapper(tsResultWrapper);
      } else if (properties.getTimeStampId() != null) {
        startStage(7);
        OBJECT_IDENTIFIER tstId = new OBJECT_IDENTIFIER(strings[0]);
        verifyTs = null;
        // timeStampId is a zero-based index into the unsigned attributes; non-numeric text makes
        // parseInt throw, and an index at or past the size throws 1010.
        int counter = Integer.parseInt(properties.getTimeStampId());
        SET unsignedAttrs = p.getUnauthenticatedAttributes();
        if (unsignedAttrs != null) {
          // checking if TS id in range
          if (counter >= unsignedAttrs.size())
            throw new CodedException(MessageManager.getMessage(strings[9]), 1010);
          // getting timestamp request according to parameter -timestamp-id
          Attribute tstSingedDataContentInfo = (Attribute) unsignedAttrs.elementAt(counter);
          // checking if timestamp is really a timestamp (check OID)
          if (tstId.equals(tstSingedDataContentInfo.getType())) {
            // Only the first value of the attribute is used.
            ASN1Value indefValue =
                tstSingedDataContentInfo.getValues().elementAt(0);
            // verifying timestamp data
            TimeStampProcessor tsProcessor =
                new TimeStampProcessor(properties.getTimeStampingProperties(), context);
            // The value is re-encoded and decoded as a ContentInfo. If decoding fails,
            // tspContentInfo stays null and the else branch reads the value as an OCTET STRING.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            indefValue.encode(baos);
            ContentInfo tspContentInfo = null;
            try {
              tspContentInfo =
                  (ContentInfo) ASN1Utils.decode(ContentInfo.getTemplate(), baos.toByteArray());
            } catch (Exception e) {
            }

            if (tspContentInfo != null) {
              verifyTs = tsProcessor.verifyContentDate(tspContentInfo, signature, verifier, properties.getLocalStore());
              if (result != null) {
                // Time source 0 is recorded for both kinds of embedded timestamp.
                result.setTimeSource(0);
              }
              result.setTimeStampingWrapper(ASN1Utils.wrapTimeStampToken(tspContentInfo, properties.getLocalStore(),
                  wrapperFactory));
            } else {
              // not a ContentInfo: read the value as an encoded OCTET STRING
              ASN1Value der = ASN1Util.decode(OCTET_STRING.getTemplate(), ASN1Util.encode(indefValue));

              byte[] timestampedData = ((OCTET_STRING) der).toByteArray();
              verifyTs = tsProcessor.verifyTimeStampDate(timestampedData, signature, verifier, null);
              if (result != null) {
                result.setTimeSource(0);
              }
              result.setTimeStampingWrapper(ASN1Utils.wrapTimeStampData(timestampedData, properties.getLocalStore(),
                  wrapperFactory));
            }

          }
        }
        // verifyTs was cleared above, so it is non-null only if one branch verified a timestamp.
        // Missing unsigned attributes or an attribute with another OID both end in 1011.
        if (verifyTs == null) // ie. valid timestamp was not found in content
          throw new CodedException(MessageManager.getMessage(strings[8]), 1011);
        endStage(7);
      } else
        verifyTs = properties.getVerifyingDate();
    }

    // checking certificate chain according to verifying date expressed in
    // timestamp, tst argument or system current time
    startStage(4);
    // Validity is judged at the timestamp time when one was obtained, otherwise at the configured
    // verifying date.
    verifier.setVerificationDate(verifyTs);
    if (result != null)
      result.setTime(verifyTs);
    // An invalid certificate fails with 1002, and the message includes its RFC 2253 subject and
    // the date. The subject stays empty if it cannot be decoded.
    if (!verifier.isCertificateValid(cert)) {
      String certSubject = "";
      try {
        certSubject = cert.getInfo().getSubject().getRFC2253();
      } catch (InvalidBERException exc) {

      }
      errorMessage = MessageFormat.format(MessageManager.getMessage(strings[18]), certSubject, verifyTs);
      errorCode = 1002;
      return false;
    }
    // This fuller certificate verification runs only after the validity check passes, and its
    // exceptions propagate to the caller.
    verifier.verifyCertificate(cert, true, 1, null);
    endStage(4);

    // Without a result object the signer attributes are not collected.
    if (result == null)
      return true;
    result.setAttributes(ASN1Utils.collectAttributes(attrs, p));
    return true;
  }

  /**
   * For each feed item, this builds a URI from the first reference's scheme and scheme-specific
   * part. The three-argument URI constructor takes (scheme, scheme-specific part, fragment), so
   * the item's path becomes the fragment. It then digests that data with the item's algorithm and
   * compares the Base64 text with the item's digest value. A mismatch or any exception sets 1007
   * and the loop continues; an empty feed changes nothing.
   */
  private void checkReferenceDigests(Feed c) {
    List<Item> items = c.getItems();
    PublicProvider p = new PublicProvider();
    for (Item i : items) {

      URI itemUri = i.getUri();

      // This needs at least one reference wrapper, because get(0) sits outside the try, so an
      // empty or null list throws to the caller.
      URI origin = properties.getReferenceWrappers().get(0).getDataLocation();

      URI myUri;
      try {
        myUri = new URI(origin.getScheme(), origin.getSchemeSpecificPart(), itemUri.getPath());

        String digest =
            p.binToB64(DataReader.computeDigest(new InputData(myUri),
                SupportedDigestAlgorithm.fromUri(i.getDigestMethod().getAlgorithm()), null));

        if (!digest.equals(i.getDigestValue().getValue())) {
          System.err.println(strings[3]);
          errorMessage = MessageManager.getMessage(strings[19]);
          errorCode = 1007;
        }
      } catch (Exception e) {
        e.printStackTrace();
        errorMessage = MessageManager.getMessage(strings[19]);
        errorCode = 1007;
      }

    }

  }

  /**
   * A lookup table read by fixed index throughout the class and filled once by the static
   * initializer.
   */
  private static final String[] strings;
  static {
    // Each entry is produced by XOR-transforming one segment of the source text in place and
    // interning the result. The first segment length is set below, and each later length is read
    // from the character that follows the previous segment.
    String[] decoded = new String[22];
    int count = 0;
    String source = ""; //$NON-NLS-1$
    int sourceLength = source.length();
    char segmentLength = 26;
    int position = -1;
    // Each pass of this labelled loop decodes one segment with the key current at that point.
    nextSegment: while (true) {
      int key = 64;
      position++;
      String segment = source.substring(position, position + segmentLength);
      int mode = -1;
      while (true) {
        int currentMode = mode;
        int unusedMode = mode;
        char[] chars = segment.toCharArray();
        int charCount = chars.length;
        int index = 0;
        int limit = charCount;
        char[] buffer = chars;
        int currentKey = key;
        int pending;
        if (charCount <= 1) {
          pending = 0;
        } else {
          pending = 1;
        }
        do {
          if (pending != 0) {
            int remaining = limit;
            char[] bufferRef = buffer;
            int keyRef = currentKey;
            limit = remaining;
            // Once index reaches the segment length, the whole segment has been transformed and is
            // stored at the next slot.
            if (remaining <= index) {
              String value = new String(buffer).intern();
              int limitRef = limit;
              switch (currentMode) {
                case 0:
                  decoded[count++] = value;
                  // In mode 0, running out of source completes the table and leaves the loop.
                  if ((position += segmentLength) < sourceLength) {
                    segmentLength = source.charAt(position);
                    break;
                  }
                  strings = decoded;
                  break nextSegment;
                default:
                  decoded[count++] = value;
                  if ((position += segmentLength) < sourceLength) {
                    segmentLength = source.charAt(position);
                    continue nextSegment;
                  }
                  // In the first mode, reaching the end of the source switches to a second source
                  // with segment length 21 and key 17, and sets mode 0 so the next completion ends
                  // the loop.
                  source = ""; //$NON-NLS-1$
                  sourceLength = source.length();
                  segmentLength = 21;
                  position = -1;
                  break;
              }
              key = 17;
              position++;
              segment = source.substring(position, position + segmentLength);
              mode = 0;
              break;
            }
            pending = 0;
            continue;
          }
          int xorKey = currentKey;
          char[] target = buffer;
          int targetIndex = index;
          while (true) {
            char[] out = target;
            int outIndex = targetIndex;
            int outKey = xorKey;
            char ch = target[targetIndex];
            int mask;
            // The mask cycles through seven values by character position, so each character is
            // XORed with the segment key combined with the mask for index mod 7.
            switch (index % 7) {
              case 0:
                mask = 122;
                break;
              case 1:
                mask = 82;
                break;
              case 2:
                mask = 32;
                break;
              case 3:
                mask = 116;
                break;
              case 4:
                mask = 94;
                break;
              case 5:
                mask = 18;
                break;
              default:
                mask = 27;
                break;
            }
            out[outIndex] = (char) (ch ^ (outKey ^ mask));
            index++;
            // With a non-zero key, control returns to the do-loop after each character to check
            // whether the segment is complete.
            if (currentKey != 0) {
              pending = 1;
              break;
            }
            xorKey = currentKey;
            target = buffer;
            targetIndex = currentKey;
          }
        } while (true);
      }
    }
  }
}
