/*
 * Adds a counter-signature to one signer of an existing CMS SignedData structure and writes the
 * re-encoded result. The public sign method decodes the input into a ContentInfo and selects the
 * signer by the identifier in the signing properties. It then calls addCounterSignature, which
 * signs a hash of that signer's signature value and stores it among the signer's unauthenticated
 * attributes. The signer certificate is added to the certificate set before encoding. sign stores
 * the properties in the inherited signingProperties field before addCounterSignature reads it, so
 * calling addCounterSignature first would use stale or absent properties.
 */
package pl.com.galmelix.signing;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.text.MessageFormat;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkcs7.SignerInfo;

import pl.com.galmelix.cert.CertificateUtils;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.TransportData;
import pl.com.galmelix.transport.OutputData;

public class SignedDataSigner
  extends CmsSigner
{
  private static final String[] messageKeys;
  
  // Decodes the encoded string table: two blocks, each a run of length-prefixed chunks.
  static
  {
    // Holds at most eight decoded entries; a ninth chunk would overflow the array.
    String[] decoded = new String[8];
    int count = 0;
    String encoded = "";
    int length = encoded.length();
    char chunkLength = '\u001e';
    int position = -1;
    int key = 127;
    boolean secondBlock = false;
    for (;;)
    {
      position++;
      // The first chunk length is fixed per block; after that, each chunk is preceded by one
      // character holding its length.
      char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
      int index = 0;
      do
      {
        int mask;
        // The mask cycles with period seven over the chunk index, so index 8 uses the same mask as
        // index 1, which is 34.
        switch (index % 7)
        {
          case 0:
            mask = 40;
            break;
          case 1:
            mask = 34;
            break;
          case 2:
            mask = 60;
            break;
          case 3:
            mask = 82;
            break;
          case 4:
            mask = 8;
            break;
          case 5:
            mask = 70;
            break;
          default:
            mask = 48;
            break;
        }
        chars[index] = (char)(chars[index] ^ (key ^ mask));
        index++;
      } while (index < chars.length);
      decoded[count++] = new String(chars).intern();
      position += chunkLength;
      if (position < length)
      {
        chunkLength = encoded.charAt(position);
        continue;
      }
      if (secondBlock) {
        break;
      }
      // The second block restarts decoding with its own first chunk length and key.
      encoded = "";
      length = encoded.length();
      chunkLength = '\u0014';
      position = -1;
      key = 91;
      secondBlock = true;
    }
    messageKeys = decoded;
  }
  
  /**
   * Returns null instead of throwing if hashing, signing or attribute handling fails.
   */
  SignerInfo addCounterSignature(SignerInfo signerInfo)
  {
    int options = getMode();
    try
    {
      byte[] signatureBytes = signerInfo.getEncryptedDigest();
      // The counter-signature covers the hash of the signer's encrypted digest, made with the
      // configured digest algorithm.
      SignerInfo counterSignature = createSignature(signingProperties.getPublicProvider().hashMessage(signatureBytes, signingProperties.getDigestAlgorithm()), null);
      SET attributes = signerInfo.getUnauthenticatedAttributes();
      boolean found = false;
      for (int i = 0; i < attributes.size(); i++)
      {
        org.mozilla.jss.pkcs7.Attribute attribute = (org.mozilla.jss.pkcs7.Attribute)attributes.elementAt(i);
        // In a non-zero mode the loop stops at the first attribute, so a new attribute is always
        // added.
        if (options != 0) {
          break;
        }
        if (attribute.getType().equals(new OBJECT_IDENTIFIER(messageKeys[6])))
        {
          attribute.getValues().addElement(counterSignature);
          found = true;
        }
      }
      // If no matching attribute exists, a new single-valued attribute is appended rather than
      // leaving the counter-signature detached.
      if (!found)
      {
        SET values = new SET();
        values.addElement(counterSignature);
        attributes.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(messageKeys[5]), values));
      }
      return counterSignature;
    }
    catch (ProviderException e) {}
    catch (Exception e) {}
    return null;
  }
  
  public void sign(TransportData data, OutputData output, SigningProperties properties)
    throws PasswordException, Exception
  {
    String[] keys = messageKeys;
    Log.log(MessageManager.getMessage(keys[4]));
    int options = getMode();
    signingProperties = properties;
    Log.log(MessageManager.getMessage(keys[1]));
    InputStream input = null;
    org.mozilla.jss.pkcs7.ContentInfo contentInfo;
    try
    {
      input = DataReader.openStream(data);
      contentInfo = (org.mozilla.jss.pkcs7.ContentInfo)org.mozilla.jss.pkcs7.ContentInfo.getTemplate().decode(input);
    }
    finally
    {
      // A failure in close is ignored, including when openStream threw and input is still null, so
      // the decode or open exception is the one that propagates.
      try
      {
        input.close();
      }
      catch (Exception e) {}
    }
    SignedData signedData = (SignedData)contentInfo.getInterpretedContent();
    Log.log(MessageManager.getMessage(keys[7]));
    Log.log(MessageManager.getMessage(keys[3]));
    SignerInfo signerInfo = findSignerInfo(signedData, properties.getCounterSignatureSigId());
    SignerInfo counterSignature = addCounterSignature(signerInfo);
    SET certificates = signedData.getCertificates();
    // Adds the signing certificate so that verifiers can find the counter-signer's certificate
    // inside the structure.
    certificates.addElement(properties.getKeyCertInfo().getCertDecoded());
    processSignature(signedData, counterSignature);
    // signingResult may be unset; the signer's authenticated attributes are reported only when it
    // exists.
    if (signingResult != null) {
      signingResult.setAttributes(CertificateUtils.getAttributes(signerInfo.getAuthenticatedAttributes()));
    }
    org.mozilla.jss.pkcs7.ContentInfo result = new org.mozilla.jss.pkcs7.ContentInfo(signedData);
    // notifyStart and notifyEnd bracket the output phase with the same stage number, 2.
    notifyStart(2);
    if (options != 0 || output.isURI())
    {
      if (options == 0) {
        Log.log(MessageManager.getMessage(messageKeys[2]));
      }
      OutputStream stream = output.toStream();
      try
      {
        result.encode(stream);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      if (options != 0 || output.isURI()) {
        // The buffered output bytes are written to the destination URI after encoding into the
        // output stream.
        DataWriter.writeData(output.getURI(), output.toBytes());
      }
      stream.close();
      String message = MessageFormat.format(MessageManager.getMessage(messageKeys[0]),
        ByteUtils.toDisplayString(output.getURI()));
      Log.log(message);
      // In a non-zero mode the structure is encoded a second time into a fresh output stream.
      if (options != 0) {
        result.encode(output.toStream());
      }
    }
    else
    {
      result.encode(output.toStream());
    }
    notifyEnd(2);
  }
  
  public void sign(URI input, URI output, SigningProperties properties)
    throws PasswordException, Exception
  {
    // Wraps both URIs so that the same decode, counter-sign and encode path is used.
    sign(new TransportData(input), new OutputData(output), properties);
  }
}
