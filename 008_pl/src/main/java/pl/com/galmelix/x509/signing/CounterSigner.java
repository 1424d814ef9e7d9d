/*
 * Adds a counter-signature to one signer of a PKCS#7 SignedData message and writes the updated
 * message out. countersignData decodes the source ContentInfo and picks the signer named by the
 * signing properties. buildCounterSignature hashes that signer's encrypted digest, signs the hash
 * and stores the result in the signer's unauthenticated attributes. countersignData then adds the
 * signing certificate, runs processSignature and re-encodes the message to the target. The
 * signingProperties field is set by countersignData and read by buildCounterSignature, so that
 * order is required; countersignFile only wraps two URIs for countersignData.
 */
package pl.com.galmelix.x509.signing;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.pkcs7.Attribute;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.pkcs7.SignerInfo;
import java.io.OutputStream;
import java.text.MessageFormat;

import pl.com.galmelix.cert.CertificateUtils;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.CryptoLogger;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.TransportResource;
import pl.com.galmelix.transport.OutputData;
import pl.com.galmelix.signing.CmsSigner;

/**
 * Class counterSigner
 * 
 */
public class CounterSigner extends CmsSigner
{
  /**
   * Holds the message keys and attribute identifier strings used below by index, filled once by
   * the static initializer.
   */
  private static final String[] strings;
  static
  {
    String[] array = new String[8];
    int i = 0;
    String s = "";
    int j = s.length();
    int n = 30;
    int k = -1;
    int key = 94;
    int w = -1;
    // Reads the source as length-prefixed segments: after decoding n characters starting at k, the
    // character at the next position gives the length of the following segment. This continues
    // until the position passes the source length.
    l2:
    for (;;)
    {
      k++;
      String s1 = s.substring(k, k + n);
      char[] c = s1.toCharArray();
      int q = c.length;
      int v = 0;
      // the first character is always decoded, the rest while in range
      do
      {
        int l;
        switch (v % 7)
        {
          case 0:
            l = 47;
            break;
          case 1:
            l = 76;
            break;
          case 2:
            l = 60;
            break;
          case 3:
            l = 10;
            break;
          case 4:
            l = 105;
            break;
          case 5:
            l = 28;
            break;
          default:
            l = 35;
            break;
        }
        // Each character is XORed with key XOR a constant chosen by its position modulo 7, so
        // position 7 reuses the constant of position 0; applying the same XOR again restores the
        // input.
        c[v] = (char) (c[v] ^ (key ^ l));
        v++;
      } while (q > v);

      String s2 = new String(c).intern();
      // w is -1 for the first block, which on exhaustion switches to a second source with its own
      // key and starting length; w is 0 for that second block, whose exhaustion ends the loop.
      switch (w)
      {
        case 0:
          array[i++] = s2;
          k += n;
          if (k < j)
          {
            n = s.charAt(k);
            break;
          }
          break l2;

        default:
          array[i++] = s2;
          k += n;
          if (k < j)
          {
            n = s.charAt(k);
            break;
          }
          // switch to the second block, decoded with another key
          s = "";
          j = s.length();
          n = 24;
          k = -1;
          key = 106;
          w = 0;
          break;
      }
    }
    strings = array;
  }

  /**
   * method buildCounterSignature
   * 
   * @param signerInfo
   * @return p
   */
  SignerInfo buildCounterSignature(SignerInfo signerInfo)
  {
    // The counter-signature covers the signer's signature value (its encrypted digest), hashed
    // with the configured digest algorithm. The method changes the given signer's attribute set in
    // place and returns the new SignerInfo.
    try
    {
      byte signature[] = null;
      SignerInfo counterSigner = null;
      byte messageDigest[] = null;
      SET attrs = null;
      boolean okFlag = false;
      Attribute attr = null;

      signature = signerInfo.getEncryptedDigest();
      messageDigest = signingProperties.getPublicProvider().hashMessage(signature,
                      signingProperties.getDigestAlgorithm());
      counterSigner = this.createSignature(messageDigest, null);

      attrs = signerInfo.getUnauthenticatedAttributes();
      okFlag = false; // attribute is present in list
      // Every attribute whose type matches strings[1] receives the counter-signature, so two
      // matching attributes would each get it.
      for (int i = 0; i < attrs.size(); i++)
      {
        attr = (Attribute) attrs.elementAt(i);
        if (attr.getType().equals(
                        new OBJECT_IDENTIFIER(strings[1])))
        {
          okFlag = true;
          attr.getValues().addElement(counterSigner);
        }
      }
      // With no match, a new attribute typed by strings[4] holding only this counter-signature is
      // appended.
      if (!okFlag) // not found => add a new attribute
      {
        SET fAS = new SET();
        fAS.addElement(counterSigner);

        attr = new Attribute(
                        new OBJECT_IDENTIFIER(strings[4]),
                        fAS);
        attrs.addElement(attr);
      }
      return counterSigner;
    } catch (ProviderException ex)
    {
      // ignore
    } catch (Exception ex)
    {
      // ignore
    }
    // Reached on any exception, so callers get null rather than an error.
    return null;
  }

  /**
   * Method countersignData
   * 
   * @param inputdata
   * @param outputdata
   * @param signingProperties
   * @throws PasswordException
   * @throws Exception
   */
  public void countersignData( // generate the counter-signature
                  TransportResource inputdata, // source cms data
                  OutputData outputdata, // target data
                  SigningProperties signingProperties)
                                  throws PasswordException, Exception
  {
    CryptoLogger.log(MessageManager.getMessage(strings[3]));
    // Must be set before buildCounterSignature, which reads this field.
    this.signingProperties = signingProperties;

    CryptoLogger.log(MessageManager.getMessage(strings[7]));
    // read source message
    java.io.InputStream inputstream = null;
    org.mozilla.jss.pkcs7.ContentInfo ci = null;
    // The catch around close also absorbs the failure when openStream threw and the stream is
    // still null; the original decode or open exception then propagates.
    try
    {
      inputstream = DataReader.openStream(inputdata);
      ci = (org.mozilla.jss.pkcs7.ContentInfo)
                      org.mozilla.jss.pkcs7.ContentInfo.getTemplate().decode(
                                      inputstream);
    } finally
    {
      try
      {
        inputstream.close();
      } catch (Exception ex)
      {
        // ignore
      }
    }

    // The cast assumes the content is SignedData; any other type raises ClassCastException to the
    // caller.
    org.mozilla.jss.pkcs7.SignedData signed = (org.mozilla.jss.pkcs7.SignedData) ci
                    .getInterpretedContent();
    CryptoLogger.log(MessageManager.getMessage(strings[5]));
    CryptoLogger.log(MessageManager.getMessage(strings[6]));
    // add a new counter-signature to the selected signature
    SignerInfo signer = findSignerInfo(signed, signingProperties
                    .getCounterSignatureSigId());

    SignerInfo counterSigner = this
                    .buildCounterSignature(signer);

    // add the counter-signature info to the signed object
    SET certs = signed.getCertificates();
    // Adds the counter-signer's certificate so it travels with the message; there is no check for
    // one already present.
    certs.addElement(this.signingProperties.getKeyCertInfo().getCertDecoded()); // add the
                                                                // signing
                                                                // certificate
    this.processSignature(signed, counterSigner);
    // The result reports the authenticated attributes of the signer that was countersigned, not of
    // the new counter-signature.
    if (signingResult != null)
    {
      signingResult.setAttributes(CertificateUtils
                      .getAttributes(signer.getAuthenticatedAttributes()));
    }

    org.mozilla.jss.pkcs7.ContentInfo resCi = new org.mozilla.jss.pkcs7.ContentInfo(
                    signed);

    // write the new message to the target(s)
    this.notifyStart(2);
    // For URI targets, encoding errors are printed and swallowed, and server storage gets the
    // bytes written separately after encoding, before the stream is closed.
    if (outputdata.isURI())
    {
      CryptoLogger.log(MessageManager.getMessage(strings[2]));
      OutputStream outputStream = outputdata.toStream();
      try
      {
        resCi.encode(outputStream);
      } catch (Exception ex1)
      {
        ex1.printStackTrace();
      }

      if (outputdata.isServerStorage())
      {
        DataWriter.writeData(outputdata.getURI(),
                        outputdata.toBytes());
      }
      outputStream.close();

      String targetString = MessageFormat.format(MessageManager.getMessage(strings[0]),
                      ByteUtils.toDisplayString(outputdata.getURI()));
      CryptoLogger.log(targetString);
    }
    else
      resCi.encode(outputdata.toStream());
    this.notifyEnd(2);
  } // countersignData

  /**
   * Method countersignFile
   * 
   * @param srcUrl
   * @param targetUrl
   * @param signingProperties
   * @throws PasswordException
   * @throws Exception
   */
  public void countersignFile(java.net.URI srcUrl,
                  // signed source file
                  java.net.URI targetUrl,
                  // target file
                  SigningProperties signingProperties)
                                  throws PasswordException, Exception
  {
    // Wraps the URIs as transport objects and delegates all work.
    this.countersignData(new TransportResource(srcUrl), new OutputData(
                    targetUrl), signingProperties);
  }
}
