/*
 * Adds one more signer to an existing CMS/PKCS#7 SignedData read from the signature resource, then
 * writes the re-encoded ContentInfo back out. sign wraps the URIs and calls signDocument, which
 * decodes the structure and adds the signing certificate. It takes the message digest and a text
 * value from the first signer's authenticated attributes and can check that digest against the
 * data. It then builds, hashes and signs new signed attributes and appends the new SignerInfo. It
 * uses fields inherited from CmsSigner (signingProperties, passwordContainer, signingResult) and
 * looks up log keys and OIDs by index in the strings table.
 */
package pl.com.galmelix.verification;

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

import pl.com.galmelix.cert.CertificateUtils;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.timestamp.CmsHelper;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.TransportResource;
import pl.com.galmelix.transport.OutputData;

public class CmsSigner2 extends CmsSigner {
	/**
	 * Holds the log message keys and OID strings that signDocument uses by index; it is filled
	 * once, in the static block below.
	 */
	private static final String[] strings;
	
  static {        
	    // Each decoded chunk fills the next slot, so both blocks together must yield at most 17
	    // chunks.
	    String[] decoded = new String[17];
	    int count = 0;
	    String blob = "";
	    int blobLength = ""
	        .length();
	    // The char is used as a number here: its value is the length of the first chunk.
	    char chunkLength = '%';
	    int position = -1;
	    int mask = 24;
	    boolean secondBlob = false;
	    while (true) {
	        position++;
	        // position starts at -1, and each pass first steps past the length character, so every
	        // chunk starts just after it.
	        char[] chars = blob.substring(position, position + chunkLength).toCharArray();
	        int index = 0;
	        do {
	            int key;
	            // The key depends on the character's index modulo 7. It is XORed with the block's
	            // mask, and because XOR undoes itself, applying the same pair again gives back the
	            // input.
	            switch (index % 7) {
	                case 0:
	                    key = 111;
	                    break;
	                case 1:
	                    key = 35;
	                    break;
	                case 2:
	                    key = 113;
	                    break;
	                case 3:
	                    key = 112;
	                    break;
	                case 4:
	                    key = 101;
	                    break;
	                case 5:
	                    key = 12;
	                    break;
	                default:
	                    key = 102;
	                    break;
	            }
	            chars[index] = (char) (chars[index] ^ (mask ^ key));
	            index++;
	        } while (index < chars.length);
	        // Interned, so equal strings share one instance.
	        decoded[count++] = new String(chars).intern();
	        // When more text remains, the character right after the chunk gives the next chunk's
	        // length.
	        if ((position += chunkLength) < blobLength) {
	            chunkLength = blob.charAt(position);
	            continue;
	        }
	        // Decoding stops after the second block ends, and the first block's results are kept.
	        if (secondBlob) {
	            break;
	        }
	        // switch to the second block, which is decoded with another mask
	        blob = "";
	        blobLength = ""
	            .length();
	        chunkLength = '%';
	        position = -1;
	        // The second block uses a different mask with the same seven-step key cycle.
	        mask = 82;
	        secondBlob = true;
	    }
        strings = decoded;
  }


    /**
     * The data URI may be null, giving a null data resource; the signed result is written to
     * signatureUri, the same place the existing signature is read from.
     */
    public void sign(URI dataUri, URI signatureUri, SigningProperties properties) throws PasswordException, Exception {
        TransportResource signatureTransportResource = new TransportResource(signatureUri);
        TransportResource dataTransportResource = null;
        if (dataUri != null) {
            dataTransportResource = new TransportResource(dataUri);
        }
        signDocument(dataTransportResource, signatureTransportResource,
                     new OutputData(signatureUri), properties);
    }

    /**
     * The signature resource must hold a DER ContentInfo wrapping SignedData with at least one
     * SignerInfo. The first SignerInfo's digest algorithm and attributes are reused for the new
     * signer.
     */
    public void signDocument(TransportResource dataTransportResource,
        			 TransportResource signatureTransportResource,
        			 OutputData dataDataSource,
                            SigningProperties properties)
        throws PasswordException, Exception {


        Log.log(MessageManager.getMessage(strings[13]));
        signingProperties = properties;


        org.mozilla.jss.pkcs7.ContentInfo contentInfo = null;
        SignedData signedData;
        InputStream istream = null;
        // Read once, so that every branch below sees the same mode.
        boolean productionMode = isProductionMode();

        OBJECT_IDENTIFIER digestAttrType = new OBJECT_IDENTIFIER(strings[2]);
        OBJECT_IDENTIFIER textAttrType = new OBJECT_IDENTIFIER(strings[10]);

        Log.log(MessageManager.getMessage(strings[9]));

try {
          istream = DataReader.openStream(signatureTransportResource);
          Log.log(MessageManager.getMessage(strings[3]));
          contentInfo = (org.mozilla.jss.pkcs7.ContentInfo) org.mozilla.jss.pkcs7.ContentInfo.getTemplate().decode(istream);
} finally {
    // A close failure is swallowed so it cannot replace an exception thrown by decode.
    try {
   if (istream != null) {
	   istream.close();
   }
    } catch (Exception ex)  {
        // a failed close is ignored
    }
}
         // A ClassCastException is thrown here if the content is not SignedData.
         signedData = (SignedData) contentInfo.getInterpretedContent();

        Log.log(MessageManager.getMessage(strings[4]));

        Log.log(MessageManager.getMessage(strings[1]));

        // The new signer is identified by the issuer and serial number of the signing certificate.
        IssuerAndSerialNumber signerIdentifier = new IssuerAndSerialNumber(
            properties.getKeyCertInfo().getCertDecoded().getInfo().getIssuer(),
            properties.getKeyCertInfo().getCertDecoded().getInfo().getSerialNumber());

        // The certificate is added without checking whether it is already in the set.
        signedData.getCertificates().addElement(
             properties.getKeyCertInfo().getCertDecoded());

        SET signerInfoSetASN = signedData.getSignerInfos();
        // Only the first existing signer is read; its digest algorithm OID is mapped to a
        // SupportedDigestAlgorithm.
        SignerInfo signerInfo = (SignerInfo) signerInfoSetASN.elementAt(0);

        org.mozilla.jss.asn1.OBJECT_IDENTIFIER _digestAlgorithm = signerInfo.getDigestAlgorithm().toOID();
        SupportedDigestAlgorithm digestAlgorithm = SupportedDigestAlgorithm.fromOid(_digestAlgorithm);

        byte[] digestFromDataSre = null;
        String attributeText = null;

        Log.log(MessageManager.getMessage(strings[8]));

        // In production mode the digest attribute fills digestFromDataSre and the text attribute
        // fills attributeText; otherwise the else branch compares against the digest type. If
        // several attributes match, the last one wins.
        for (int i = 0; i < signerInfo.getAuthenticatedAttributes().size(); i++) {
            org.mozilla.jss.pkcs7.Attribute attr = (org.mozilla.jss.pkcs7.Attribute) signerInfo.getAuthenticatedAttributes().elementAt(i);

            if (productionMode && attr.getType().equals(digestAttrType)) {
                // Only the first value is used. It is re-encoded to DER and decoded as an OCTET
                // STRING to get the raw bytes.
                org.mozilla.jss.asn1.ASN1Value derValue = attr.getValues().elementAt(0);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                derValue.encode(bos);
                bos.close();


                OCTET_STRING derOctetString = (OCTET_STRING)
                    org.mozilla.jss.asn1.ASN1Util.decode(
                        OCTET_STRING.getTemplate(),
                        bos.toByteArray());
                digestFromDataSre = derOctetString.toByteArray();
            } else if (attr.getType().equals(productionMode ? textAttrType : digestAttrType)) {
                org.mozilla.jss.asn1.ASN1Value derValue = attr.getValues().elementAt(0);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                derValue.encode(bos);
                bos.close();


                OCTET_STRING derOctetString = (OCTET_STRING)
                    org.mozilla.jss.asn1.ASN1Util.decode(
                        OCTET_STRING.getTemplate(),
                        bos.toByteArray());
                // The bytes become text using the platform default charset.
                String value = new String(derOctetString.toByteArray());

               attributeText = value;

            }
        }
        // Signing cannot go on without a digest taken from the existing attributes.
        if (digestFromDataSre == null) {
          throw new Exception(MessageManager.getMessage(strings[15]));
        }

         // In production mode a missing data resource skips the check. Otherwise the data's digest
         // is computed with the first signer's algorithm, but it is compared only in production
         // mode.
         if (productionMode && dataTransportResource == null) {
                Log.log(MessageManager.getMessage(strings[12]));
         } else {
                byte[] digestFromFile =
                            DataReader.computeDigest(
                                dataTransportResource,
                                digestAlgorithm);
                if (productionMode) {
                    // A mismatch stops the process before anything is signed or written.
                    if (!ByteUtils.areEqual(digestFromDataSre, digestFromFile)) {
                        throw new Exception(MessageManager.getMessage(strings[11]));
                    }
                    Log.log(MessageManager.getMessage(strings[12]));
                }
        }

        // The new attributes carry the digest read from the existing signature, not the digest
        // computed from the file.
        SET signedAttributes =
            buildSignedAttributes(
              digestFromDataSre,
                properties.getKeyCertInfo().getCertDecoded(),
              attributeText);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The DER encoding of the attribute SET is what gets hashed, as CMS requires for signed
        // attributes.
        signedAttributes.encode(baos);

        // This uses properties.getDigestAlgorithm(), not the algorithm read from the first signer.
        byte[] digestFromAttributes = properties.getPublicProvider().hashMessage(baos.toByteArray(),
                                                                                 properties.getDigestAlgorithm());


        // Phase 1 marks the private-key signing step; phase 2 below marks the output step.
        notifyStart(1);
        Log.log(MessageManager.getMessage(strings[5]));


       // Signing goes through the certificate's private provider with the inherited
       // passwordContainer and may throw PasswordException.
       byte[] encodedDigestValue = properties.getKeyCertInfo().getPrivateProvider()
            .signData(digestFromAttributes,
               properties.getDigestAlgorithm(),
               properties.getKeyCertInfo(),
               passwordContainer);

        Log.log(MessageManager.getMessage(strings[6]));
        notifyEnd(1);

        // The SignerInfo has version 1, the first signer's digest algorithm, the signature
        // algorithm OID from strings[14], both with NULL parameters, and an empty set of unsigned
        // attributes.
        SignerInfo signer =
            CmsHelper.newSignerInfo(
                new INTEGER(1L),
                signerIdentifier,
                new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(digestAlgorithm.getOid(), new NULL()),
                signedAttributes,
                new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(new OBJECT_IDENTIFIER(strings[14]), new NULL()),
                encodedDigestValue,
                new SET());


        // extendSignature is called with the new signer before the signer is appended to the set.
        extendSignature(signedData, signer);

        // The signer is appended to the signer set taken from signedData earlier.
        signerInfoSetASN.addElement(signer);

        // signingResult is optional; when it is present it receives the attributes that were
        // signed.
        if (signingResult != null) {
         signingResult.setAttributes(CertificateUtils.getAttributes(signedAttributes));
        }

        org.mozilla.jss.pkcs7.ContentInfo newContentInfo = new org.mozilla.jss.pkcs7.ContentInfo( signedData);
notifyStart(2);
// Outside production mode this branch always runs; in production mode it runs only when the output
// is a URI. An encoding failure is printed, not thrown.
if (!productionMode || dataDataSource.isURI()) {
    if (productionMode) {
        Log.log(MessageManager.getMessage(strings[16]));
    }
    OutputStream output = dataDataSource.toStream();
    try {
        newContentInfo.encode(output);
    } catch (Exception ex) {
       ex.printStackTrace();
    }
  // The bytes are written through DataWriter when not in production mode, or when the output is
  // server storage.
  if (!productionMode || dataDataSource.isServerStorage()) {
  DataWriter.writeData(dataDataSource.getURI(), dataDataSource.toBytes());
  }
  output.close();

  String logMessage = MessageFormat.format(MessageManager.getMessage(strings[7]),
                    ByteUtils.toDisplayString(dataDataSource.getURI()));
            Log.log(logMessage);

  // Outside production mode the structure is encoded a second time, to another stream from
  // toStream().
  if (!productionMode) {
    newContentInfo.encode(dataDataSource.toStream());
  }
} else {
    // For an output that is not a URI in production mode, the result is only encoded to its
    // stream.
    newContentInfo.encode(dataDataSource.toStream());
}
        notifyEnd(2);
Log.log(MessageManager.getMessage(strings[0]));
}
}
