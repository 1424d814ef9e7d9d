package pl.com.galmelix.signing;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.text.MessageFormat;

import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.pkcs12.u;
import org.mozilla.jss.pkcs12.w;

import pl.com.galmelix.asn1.CertificateExtension;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.LogUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.TransportData;
import pl.com.galmelix.transport.TransportOutput;
import pl.com.galmelix.xml.XmlElement;

public class SignedDataSigner
  extends CmsSigner
{
  private static final String[] messageKeys;
  
  // Decodes the encoded string table: two blocks, each a run of length-prefixed chunks.
  static
  {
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
      char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
      int index = 0;
      do
      {
        int mask;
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
      encoded = "";
      length = encoded.length();
      chunkLength = '\u0014';
      position = -1;
      key = 91;
      secondBlock = true;
    }
    messageKeys = decoded;
  }
  
  w addCounterSignature(w signerInfo)
  {
    XmlElement[] options = CmsSigner.getOptions();
    try
    {
      byte[] signatureBytes = signerInfo.l();
      w counterSignature = signContent(signingProperties.getPublicProvider().hashMessage(signatureBytes, signingProperties.getDigestAlgorithm()), null);
      ac attributes = signerInfo.m();
      boolean found = false;
      for (int i = 0; i < attributes.a_4(); i++)
      {
        org.mozilla.jss.c.a attribute = (org.mozilla.jss.c.a)attributes.a(i);
        if (options == null) {
          break;
        }
        if (attribute.a_4().equals(new T(messageKeys[6])))
        {
          attribute.b().a(counterSignature);
          found = true;
        }
      }
      if (!found)
      {
        ac values = new ac();
        values.a(counterSignature);
        attributes.a(new org.mozilla.jss.c.a(new T(messageKeys[5]), values));
      }
      return counterSignature;
    }
    catch (ProviderException e) {}
    catch (Exception e) {}
    return null;
  }
  
  public void sign(TransportData data, TransportOutput output, SigningProperties properties)
    throws PasswordException, Exception
  {
    String[] keys = messageKeys;
    LogUtils.log(MessageManager.getMessage(keys[4]));
    XmlElement[] options = CmsSigner.getOptions();
    signingProperties = properties;
    LogUtils.log(MessageManager.getMessage(keys[1]));
    InputStream input = null;
    org.mozilla.jss.c.c contentInfo;
    try
    {
      input = DataReader.openStream(data);
      contentInfo = (org.mozilla.jss.c.c)org.mozilla.jss.asn1.i.a(org.mozilla.jss.c.c.g(), input);
    }
    finally
    {
      try
      {
        input.close();
      }
      catch (Exception e) {}
    }
    u signedData = (u)contentInfo.d();
    LogUtils.log(MessageManager.getMessage(keys[7]));
    LogUtils.log(MessageManager.getMessage(keys[3]));
    w signerInfo = findSignature(signedData, properties.getCounterSignatureSigId());
    w counterSignature = addCounterSignature(signerInfo);
    ac certificates = signedData.e();
    certificates.a(properties.getKeyCertInfo().getCertDecoded());
    verifySignature(signedData, counterSignature);
    if (options == null || resultWrapper != null) {
      resultWrapper.setAttributes(CertificateExtension.readAttributes(signerInfo.h(), signerInfo));
    }
    org.mozilla.jss.c.c result = new org.mozilla.jss.c.c(signedData);
    startStage(2);
    if (options == null || output.hasTarget())
    {
      if (options != null) {
        LogUtils.log(MessageManager.getMessage(messageKeys[2]));
      }
      OutputStream stream = output.getOutputStream();
      try
      {
        result.a(stream);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      if (options == null || output.isFileTarget()) {
        DataWriter.writeData(output.getTarget(), output.getData());
      }
      stream.close();
      String message = MessageFormat.format(MessageManager.getMessage(messageKeys[0]),
        ByteUtils.toDisplayString(output.getTarget()));
      LogUtils.log(message);
      if (options == null) {
        result.a(output.getOutputStream());
      }
    }
    else
    {
      result.a(output.getOutputStream());
    }
    finishStage(2);
  }
  
  public void sign(URI input, URI output, SigningProperties properties)
    throws PasswordException, Exception
  {
    sign(new TransportData(input), new TransportOutput(output), properties);
  }
}
