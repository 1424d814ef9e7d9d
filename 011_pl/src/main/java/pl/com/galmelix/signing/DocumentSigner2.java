/*
 * Adds one more signer to an existing CMS SignedData structure. The signature source is decoded,
 * and the digest and optional text stored in the first signer's authenticated attributes are read.
 * When a separate data source is given, its digest is checked against the stored one. New signed
 * attributes are then built over the stored digest, hashed and signed with the configured key, and
 * the new SignerInfo is appended before the whole ContentInfo is encoded to the output. Log texts
 * and object identifiers come from a string table built once in the static initializer.
 */
package pl.com.galmelix.signing;

import pl.com.galmelix.cert.CertificateUtils;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.text.MessageFormat;

import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.pkcs7.IssuerAndSerialNumber;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkcs7.SignerInfo;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.timestamp.CmsHelper;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.TransportSource;
import pl.com.galmelix.transport.UriTransport;

public class DocumentSigner2 extends DocumentSigner
{
  /**
   * The existing signature is read from signatureRef and the result is written back to the same
   * URI; inputObjectPoitn may be null, which skips the check against external data.
   */
  public void sign(URI inputObjectPoitn, URI signatureRef, SigningProperties properties) throws PasswordException, Exception
  {
    TransportSource inputObject = new TransportSource(signatureRef);
    TransportSource inSourceref = null;
    if (inputObjectPoitn != null)
      inSourceref = new TransportSource(inputObjectPoitn);

    UriTransport output = new UriTransport(signatureRef);
    signDocument(inSourceref, inputObject, output, properties);
  }

  /**
   * Precondition: the decoded content must be SignedData with at least one SignerInfo, since the
   * digest algorithm and stored digest are taken from element 0.
   */
  public void signDocument(TransportSource inSourceref, TransportSource inputObject, UriTransport output, SigningProperties properties) throws PasswordException, Exception
  {
    Log.log(MessageManager.getMessage(TEXTS[11]));
    // Kept in the inherited field for the rest of this signing run.
    this.signingProperties = properties;

    InputStream input = null;
    // These two identifiers from the string table pick which authenticated attributes of the first
    // signer are read below: one holds the content digest, the other an optional text.
    OBJECT_IDENTIFIER digestAttributeType = new OBJECT_IDENTIFIER(TEXTS[9]);
    OBJECT_IDENTIFIER textAttributeType = new OBJECT_IDENTIFIER(TEXTS[7]);
    ////////////////////////////////////////////////////////////////////////////
    ///  Dekodowanie danych wejściowych z CMS
    ////////////////////////////////////////////////////////////////////////////
    Log.log(MessageManager.getMessage(TEXTS[6]));
    org.mozilla.jss.pkcs7.ContentInfo celem;
    try
    {
      input = DataReader.openStream(inputObject);
      Log.log(MessageManager.getMessage(TEXTS[8]));
      // The whole input is parsed as a ContentInfo; the finally block closes the stream whether
      // decoding succeeds or fails, and errors from closing are ignored.
      celem = (org.mozilla.jss.pkcs7.ContentInfo) org.mozilla.jss.pkcs7.ContentInfo.getTemplate().decode(input);
    }
    finally
    {
      try
      {
        if (input != null)
          input.close();
      }
      catch (Exception ignore)
      {
      }
    }
    // The cast throws ClassCastException when the decoded content is not SignedData.
    SignedData commit = (SignedData) celem.getInterpretedContent();
    ////////////////////////////////////////////////////////////////////////////
    ///  Identyfikator podpisującego i dodanie jego certyfikatu
    ////////////////////////////////////////////////////////////////////////////
    Log.log(MessageManager.getMessage(TEXTS[16]));
    Log.log(MessageManager.getMessage(TEXTS[10]));
    // The new signer is identified by the issuer and serial number of the configured certificate,
    // and that certificate is added to the structure's certificate set.
    IssuerAndSerialNumber encoded = new IssuerAndSerialNumber(properties.getKeyCertInfo().getCertDecoded().getInfo().getIssuer(), properties.getKeyCertInfo().getCertDecoded().getInfo().getSerialNumber());
    commit.getCertificates().addElement(properties.getKeyCertInfo().getCertDecoded());

    SET signerInfos = commit.getSignerInfos();
    SignerInfo firstSignerInfo = (SignerInfo) signerInfos.elementAt(0);
    SupportedDigestAlgorithm primitive;
    // The first signer's digest algorithm is reused, so the stored digest and a recomputed
    // external digest are comparable.
    primitive = SupportedDigestAlgorithm.fromOid((firstSignerInfo).getDigestAlgorithm().toOID());
    ////////////////////////////////////////////////////////////////////////////
    ///  Pobranie z podpisywanych danych skrótu pola treści
    ////////////////////////////////////////////////////////////////////////////
    Log.log(MessageManager.getMessage(TEXTS[15]));
    byte[] obEx = null;
    String attributeText = null;
    // If several attributes share a type, the last one wins, because each match overwrites obEx or
    // attributeText.
    for (int i = 0; i < firstSignerInfo.getAuthenticatedAttributes().size(); i++)
    {
      org.mozilla.jss.pkcs7.Attribute manner = (org.mozilla.jss.pkcs7.Attribute) firstSignerInfo.getAuthenticatedAttributes().elementAt(i);

      if (manner.getType().equals(digestAttributeType))
      {
        // Only the first value is used; it is encoded and decoded again with the OCTET_STRING
        // template to get its raw bytes.
        org.mozilla.jss.asn1.ASN1Value attributeValue = manner.getValues().elementAt(0);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        attributeValue.encode(buffer);
        buffer.close();
        OCTET_STRING v = (OCTET_STRING) org.mozilla.jss.asn1.ASN1Util.decode(OCTET_STRING.getTemplate(), buffer.toByteArray());
        obEx = v.toByteArray();
      }
      else if (manner.getType().equals(textAttributeType))
      {
        SET k = manner.getValues();
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        k.elementAt(0).encode(buffer);
        buffer.close();
        OCTET_STRING v = (OCTET_STRING) org.mozilla.jss.asn1.ASN1Util.decode(OCTET_STRING.getTemplate(), buffer.toByteArray());
        // The bytes become a String using the platform default charset.
        attributeText = new String(v.toByteArray());
      }
    }
    // Without a stored digest no new signed attributes can be built, so signing stops before the
    // key is used.
    if (obEx == null)
      throw new Exception(MessageManager.getMessage(TEXTS[5]));
    ////////////////////////////////////////////////////////////////////////////
    ///  Obliczenie skrótu danych z pliku wejściowego
    ////////////////////////////////////////////////////////////////////////////
    if (inSourceref != null)
    {
      // Example: if the first signer used SHA-256, the external data is hashed with SHA-256 and
      // must equal the stored 32-byte digest byte for byte, or an exception ends the run.
      byte[] jjobExternal = DataReader.computeDigest(inSourceref, primitive);
      if (!ByteUtils.areEqual(obEx, jjobExternal))
        throw new Exception(MessageManager.getMessage(TEXTS[2]));
    }
    Log.log(MessageManager.getMessage(TEXTS[4]));
    ////////////////////////////////////////////////////////////////////////////
    ///  Obliczenie skrótu atrybutów podpisu
    ////////////////////////////////////////////////////////////////////////////
    SET jaaxBla = buildSignedAttributes(obEx, properties.getKeyCertInfo().getCertDecoded(), attributeText);

    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    jaaxBla.encode(buffer);
    // The DER encoding of the attribute SET is hashed with the configured algorithm, and that hash
    // is what the private key signs.
    byte[] jaaxBlaHash = properties.getPublicProvider().hashMessage(buffer.toByteArray(), properties.getDigestAlgorithm());
    // Podpisanie skrótu atrybutów
    notifyStart(1);
    Log.log(MessageManager.getMessage(TEXTS[13]));

    // The key provider signs the precomputed hash and may need the inherited passwordContainer,
    // which is where PasswordException can arise.
    byte[] jEncodedSignature = properties.getKeyCertInfo().getPrivateProvider().signData(jaaxBlaHash, properties.getDigestAlgorithm(), properties.getKeyCertInfo(), passwordContainer);

    Log.log(MessageManager.getMessage(TEXTS[12]));
    notifyEnd(1);
    SET jUnauthenticatedAttrs = new SET();

    // Builds a version 1 SignerInfo with the issuer-and-serial identifier, the reused digest
    // algorithm, the signed attributes, a signature algorithm identifier from the string table and
    // an empty unsigned attribute set.
    SignerInfo signerInfo = CmsHelper.newSignerInfo(new INTEGER(1L), encoded, new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(primitive.getOid(), new NULL()),
            jaaxBla, new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(new OBJECT_IDENTIFIER(TEXTS[0]), new NULL()), jEncodedSignature, jUnauthenticatedAttrs);

    // processSignature gets the SignedData before the new SignerInfo is added to the signer set.
    processSignature(commit, signerInfo);
    // Appending keeps the existing signers first, so element 0 stays the original signer.
    signerInfos.addElement(signerInfo);
    // The signed attributes are reported to signingResult only when a result object is set.
    if (signingResult != null)
      signingResult.setAttributes(CertificateUtils.getAttributes(jaaxBla));
    org.mozilla.jss.pkcs7.ContentInfo napraiszpilem = new org.mozilla.jss.pkcs7.ContentInfo(commit);
    ////////////////////////////////////////////////////////////////////////////
    ///  Zapisanie danych wyjściowych
    ////////////////////////////////////////////////////////////////////////////
    notifyStart(2);
    // With a URI, encoding errors are only printed, and for a network URI the collected content is
    // also sent with DataWriter before the stream is closed; without a URI the ContentInfo is
    // encoded straight into the transport's stream.
    if (output.hasUri())
    {
      Log.log(MessageManager.getMessage(TEXTS[14]));
      OutputStream out = output.openOutputStream();

      try
      {
        napraiszpilem.encode(out);
      }
      catch (Exception skip)
      {
        skip.printStackTrace();
      }
      if (output.isNetworkUri())
        DataWriter.writeData(output.getUri(), output.getContent());

      out.close();
      // The output URI, in display form, fills the message template's first argument.
      String message = MessageFormat.format(
              MessageManager.getMessage(TEXTS[3]),
              ByteUtils.toDisplayString(output.getUri()));
      Log.log(message);
    }
    else
      napraiszpilem.encode(output.openOutputStream());

    // notifyStart and notifyEnd with step 1 bracket signing, and with step 2 they bracket writing.
    notifyEnd(2);
    Log.log(MessageManager.getMessage(TEXTS[1]));
  }


  /**
   * Seventeen strings filled once at class load; signDocument reads them by index for log messages
   * and object identifiers.
   */
  private static final String[] TEXTS;
  static
  {
    String[] kv = new String[17];
    int kvCount = 0;
    // Two blocks fill the array in order, each call continuing from the count the previous one
    // returned, each with its own first segment length and key.
    kvCount = decodePart("", 20, 33, kv, kvCount);
    kvCount = decodePart("", 29, 82, kv, kvCount);
    TEXTS = kv;
  }

  // Each segment is prefixed by its length; the first segment length is given
  private static int decodePart(String part, int end, int key, String[] kv, int kvCount)
  {
    // Segments are read one after another: each is decoded into kv[kvCount], the character after
    // it gives the next segment's length, and the loop ends once start reaches the end of part.
    int length = part.length();
    int start = 0;
    while (true)
    {
      char k[] = part.substring(start, start + end).toCharArray();
      int i = 0;
      do
      {
        int mask;
        switch (i % 7)
        {
          case 0:
            mask = 98;
            break;
          case 1:
            mask = 76;
            break;
          case 2:
            mask = 102;
            break;
          case 3:
            mask = 86;
            break;
          case 4:
            mask = 118;
            break;
          case 5:
            mask = 30;
            break;
          default:
            mask = 108;
            break;
        }
        // Example: with key 33 at position 0 or 7 the mask is 98, so the character is XORed with
        // 33 ^ 98 = 67; applying the same XOR again restores it.
        k[i] = (char) (k[i] ^ (key ^ mask));
        i++;
      }
      while (i < k.length);
      // Interned so equal decoded texts share one String instance.
      kv[kvCount++] = new String(k).intern();
      start += end;
      if (start >= length)
        return kvCount;
      // The length prefix is the character's numeric code, and start then moves past it to the
      // segment's first character.
      end = part.charAt(start);
      start++;
    }
  }
}
