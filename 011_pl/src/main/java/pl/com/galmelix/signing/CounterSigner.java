/*
 * Adds a counter-signature to one signer of an existing PKCS#7 SignedData and writes the result
 * out. sign decodes the ContentInfo from the source, finds the signer by the configured id, and
 * calls addCounterSignature to sign a hash of that signer's encrypted digest and attach it as an
 * unsigned attribute. It then adds the signing certificate and re-encodes the data to the target.
 * The mode from getMode steers both the attribute search and the output path, and
 * signingProperties must be assigned before addCounterSignature runs.
 */
package pl.com.galmelix.signing;

import pl.com.galmelix.cert.CertificateUtils;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.text.MessageFormat;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkcs7.SignerInfo;

import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.TransportSource;
import pl.com.galmelix.transport.UriTransport;

/**
 * Adds counter-signatures to existing signed data.
 */
public class CounterSigner extends DocumentSigner {

  /**
   * Eight-slot table decoded the same way as in CertXmlExporter, with its own lengths, keys and
   * position pattern.
   */
  private static final String[] strings;
  // decodes the obfuscated string table
  static {
    String[] decoded = new String[8];
    int idx = 0;
    String s = "";
    int len = s.length();
    char n = 24;
    int key = 79;
    int k = -1;
    boolean last = false;
    while (true) {
      k++;
      char[] chars = s.substring(k, k + n).toCharArray();
      int p = 0;
      do {
        chars[p] = (char) (chars[p] ^ (key ^ (p % 7 == 0 ? 15 : p % 7 == 1 ? 42 : p % 7 == 2 ? 123 : p % 7 == 3 ? 113 : p % 7 == 4 ? 86 : p % 7 == 5 ? 117 : 12)));
        p++;
      } while (p < chars.length);
      decoded[idx++] = new String(chars).intern();
      k += n;
      if (k < len) {
        n = s.charAt(k);
        continue;
      }
      if (last)
        break;
      s = "";
      len = s.length();
      n = 17;
      key = 7;
      k = -1;
      last = true;
    }
    strings = decoded;
  }

  SignerInfo addCounterSignature(SignerInfo primarySig) {
    // With mode 0, every unsigned attribute is checked against a table OID and the
    // counter-signature joins the values of any match. Any other mode leaves after the first
    // attribute without matching, so a new attribute is created.
    int i = getMode();
    try {
      // The counter-signature covers the hash of the primary signer's signature value, computed
      // with the configured digest algorithm.
      byte[] content = primarySig.getEncryptedDigest();
      SignerInfo counterSig = createSignature(
          signingProperties.getPublicProvider().hashMessage(content, signingProperties.getDigestAlgorithm()), null);
      boolean added = false;
      SET unsignedAttrs = primarySig.getUnauthenticatedAttributes();
      for (int j = 0; j < unsignedAttrs.size(); j++) {
        org.mozilla.jss.pkcs7.Attribute attr = (org.mozilla.jss.pkcs7.Attribute) unsignedAttrs.elementAt(j);
        if (i == 0)
          if (attr.getType().equals(new OBJECT_IDENTIFIER(strings[2]))) {
            attr.getValues().addElement(counterSig);
            added = true;
          }
        if (i != 0)
          break;
      }
      // Taken when nothing matched or the set was empty; a new attribute with another table OID is
      // appended to the set returned by getUnauthenticatedAttributes.
      if (!added) {
        SET unauthAttrs = new SET();
        unauthAttrs.addElement(counterSig);
        unsignedAttrs.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(strings[5]), unauthAttrs));
      }
      return counterSig;
    } catch (ProviderException e) {
      // counter-signature could not be created
    } catch (Exception e) {
      // counter-signature could not be created
    }
    // Any failure while hashing, signing or attaching is swallowed and shows up only as a null
    // return.
    return null;
  }

  public void sign(TransportSource source, UriTransport target,
      SigningProperties properties) throws PasswordException, Exception {
    Log.log(MessageManager.getMessage(strings[6]));

    signingProperties = properties;
    final int i = getMode();
    Log.log(MessageManager.getMessage(strings[7]));
    org.mozilla.jss.pkcs7.ContentInfo contentInfo;
    {
      // get primary signer source stream
      InputStream primarySigStream = null;
      SignedData primarySignedData;
      try {
        primarySigStream = DataReader.openStream(source);
        contentInfo = (org.mozilla.jss.pkcs7.ContentInfo)
            org.mozilla.jss.pkcs7.ContentInfo.getTemplate().decode(primarySigStream);
        primarySignedData = (SignedData) contentInfo.getInterpretedContent();
      } finally {
        try {
          primarySigStream.close();
        } catch (Exception ignored) {
        }
      }

      Log.log(MessageManager.getMessage(strings[3]));

      Log.log(MessageManager.getMessage(strings[0]));

      SignerInfo primarySigner =
          findSignerInfo(primarySignedData, properties.getCounterSignatureSigId());
      SignerInfo counterSignature =
          addCounterSignature(primarySigner);
      // Although named digestAlgs, this holds the certificate set; the signer's decoded
      // certificate is appended to it.
      SET digestAlgs = primarySignedData.getCertificates();
      digestAlgs.addElement(properties.getKeyCertInfo().getCertDecoded());
      processSignature(primarySignedData, counterSignature);
      // The attributes reported back come from the primary signer's authenticated attributes, not
      // from the counter-signature.
      if (null != signingResult) {
        signingResult.setAttributes(CertificateUtils.getAttributes(primarySigner.getAuthenticatedAttributes()));
      }

      // The modified SignedData is wrapped in a new ContentInfo so that the encoding carries the
      // added attribute and certificate.
      contentInfo = new org.mozilla.jss.pkcs7.ContentInfo(primarySignedData);
    }
    setMode(2);
    // Mode 0 with no target URI encodes straight to the target stream. Otherwise the data is
    // encoded to a stream, sent with DataWriter for a network URI or a nonzero mode, and logged
    // with the URI.
    if (i != 0 || target.hasUri()) {
      if (i == 0)
        Log.log(MessageManager.getMessage(strings[1]));
      OutputStream os_1 = target.openOutputStream();
      try {
        contentInfo.encode(os_1);
      } catch (Exception ee) {
        ee.printStackTrace();
      }
      if (i != 0 || target.isNetworkUri())
        DataWriter.writeData(target.getUri(), target.getContent());
      os_1.close();
      String message = MessageManager.getMessage(strings[4]);
      message = MessageFormat.format(message, ByteUtils.toDisplayString(target.getUri()));
      Log.log(message);
      // A nonzero mode encodes the data once more to a freshly opened target stream.
      if (i != 0)
        contentInfo.encode(target.openOutputStream());
    } else {
      contentInfo.encode(target.openOutputStream());
    }
    clearMode(2);
  }

  /**
   * Wraps plain URIs in transport objects and delegates to the main sign method.
   */
  public void sign(URI source, URI target, SigningProperties properties)
      throws PasswordException, Exception {
    sign(new TransportSource(source), new UriTransport(target), properties);
  }

}
