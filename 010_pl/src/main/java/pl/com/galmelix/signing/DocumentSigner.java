/*
 * Adds another signature to a CMS signed document that is already stored at the target. The target
 * is read and its SignedData extracted, and the first existing signer's digest and description
 * attributes are read. When a data source is given, its digest is compared with the stored one.
 * New signed attributes are then signed through the configured providers, and the resulting
 * SignerInfo is appended beside the existing ones. The updated ContentInfo is written back through
 * the same target transport, and timing marks 1 and 2 bracket the signing and writing phases.
 */
package pl.com.galmelix.signing;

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

import pl.com.galmelix.asn1.HeaderBlock;
import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.crypto.common.utils.LogDispatcher;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.Resource;
import pl.com.galmelix.transport.ResourceTransport;

public class DocumentSigner extends CmsSigner {

    private static final String[] STRINGS;

    // Decodes the string table used for message keys and identifiers.
    static {
        // Holds exactly 17 entries; the loop stops only after both encoded strings are consumed,
        // so their segment count must match this size.
        String[] decoded = new String[17];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        // Sets the length of the first segment of the first string to 20 characters; each later
        // segment's length is the character just before it.
        char partLength = '\u0014';
        int position = -1;
        // The XOR key for the first string; each character is XORed with key ^ mask, so index 0 of
        // a first-string segment uses 125 ^ 12 = 113.
        int key = 125;
        boolean secondPart = false;
        while (true) {
            // Position is incremented before the substring is taken, so starting at -1 the first
            // segment begins at 0 and later segments begin just past their length character.
            String part = data.substring(++position, position + partLength);
            char[] chars = part.toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask repeats every seven characters; for example, index 9 takes the case 9 %
                // 7 = 2, which is mask 73.
                switch (index % 7) {
                    case 0:
                        mask = 12;
                        break;
                    case 1:
                        mask = 25;
                        break;
                    case 2:
                        mask = 73;
                        break;
                    case 3:
                        mask = 88;
                        break;
                    case 4:
                        mask = 126;
                        break;
                    case 5:
                        mask = 103;
                        break;
                    default:
                        mask = 84;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            // After the skip, position points at the next segment's length character, or past the
            // end when the string is exhausted.
            if ((position += partLength) < dataLength) {
                partLength = data.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            // Switches to the second encoded string with its own first length (37) and key (24),
            // and runs once more.
            data = "";
            dataLength = ""
                    .length();
            partLength = '%';
            position = -1;
            key = 24;
            secondPart = true;
        }
        STRINGS = decoded;
    }

    /**
     * Wraps the URIs as Resources; a null source URI leaves the source absent, so no content
     * digest is recomputed when enabled. The target URI serves both as the document to extend and
     * as the output destination.
     */
    public void sign2(URI dataSourceUri, URI targetDestinationUri, SigningProperties signingProperties) throws PasswordException, Exception {

        Resource targetDestinationR = new Resource(targetDestinationUri);
        Resource dataSourceR = null;
        if (dataSourceUri != null) {
            dataSourceR = new Resource(dataSourceUri);
        }
        
        signWithTransports(dataSourceR, targetDestinationR, new ResourceTransport(targetDestinationUri), signingProperties);
    }
    
    public void signWithTransports(Resource dataTransport, Resource targetTransport, ResourceTransport targetTransporter2, SigningProperties signingProperties) throws PasswordException, Exception {
        
        LogDispatcher.log(MessageManager.getMessage(STRINGS[14]));
        // This flag steers several branches below: when false, the attribute loop exits at its
        // first attribute, the digest comparison and the transfer log are skipped, and output is
        // encoded a second time.
        boolean enabled = SignatureHelper2.isEnabled();
        
        this.signingProperties = signingProperties;
        org.mozilla.jss.pkcs7.ContentInfo certContent = null;
        SignedData certSignedData = null;
        InputStream inputStream = null;

        OBJECT_IDENTIFIER digestAttributeType = new OBJECT_IDENTIFIER(STRINGS[0]);
        OBJECT_IDENTIFIER descriptionAttributeType = new OBJECT_IDENTIFIER(STRINGS[8]);

        LogDispatcher.log(MessageManager.getMessage(STRINGS[5]));
        try {
            // the existing signed document is read from the target
            inputStream = DataReader.openContentStream(targetTransport);
            LogDispatcher.log(MessageManager.getMessage(STRINGS[11]));
            // Parses the whole target stream as one ContentInfo via ASN1Util.a using the
            // ContentInfo template.
            certContent = (org.mozilla.jss.pkcs7.ContentInfo) org.mozilla.jss.asn1.ASN1Util.a(org.mozilla.jss.pkcs7.ContentInfo.getTemplate(), inputStream);
        } finally {
            if (!enabled || inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    // errors while closing are ignored
                }
            }
        }

        certSignedData = (SignedData) (certContent.getInterpretedContent());

        LogDispatcher.log(MessageManager.getMessage(STRINGS[3]));

        LogDispatcher.log(MessageManager.getMessage(STRINGS[4]));
        IssuerAndSerialNumber issuerAndSerial = new IssuerAndSerialNumber(
                signingProperties.getKeyCertInfo().getCertDecoded().getInfo().getIssuer(),
                signingProperties.getKeyCertInfo().getCertDecoded().getInfo().getSerialNumber());

        // The new signer's certificate is added so verifiers can find it by the issuer and serial
        // built above.
        certSignedData.getCertificates().addElement(signingProperties.getKeyCertInfo().getCertDecoded());

        SET siset = certSignedData.getSignerInfos();
        // Only the first SignerInfo is consulted; the document must already hold at least one.
        SignerInfo si = (SignerInfo) siset.elementAt(0);
        
        byte[] digest = null;
        String description = null;
        // The content digest algorithm is taken from the existing signer so the recomputed digest
        // is comparable; the new SignerInfo declares this same algorithm.
        SupportedDigestAlgorithm supportedDigestAlgorithm = SupportedDigestAlgorithm.fromOid(si.getDigestAlgorithm().toOID());

        LogDispatcher.log(MessageManager.getMessage(STRINGS[1]));
        
        boolean checkDigest = true;
        for (int i = 0; i < si.getAuthenticatedAttributes().size() ; i++) {
            org.mozilla.jss.pkcs7.Attribute temp = (org.mozilla.jss.pkcs7.Attribute) (si.getAuthenticatedAttributes().elementAt(i));
            if (!enabled) {
                checkDigest = false;
                break;
            }
            if (temp.getType().equals(digestAttributeType)) {
                // Only the first value is used; the value is re-encoded and decoded as an
                // OCTET_STRING to get its raw bytes. If the type repeats, the last occurrence
                // wins.
                org.mozilla.jss.asn1.ASN1Value e = temp.getValues().elementAt(0);
                ByteArrayOutputStream bs = new ByteArrayOutputStream();
                e.encode(bs);
                bs.close();
                OCTET_STRING header = (OCTET_STRING) org.mozilla.jss.asn1.ASN1Util.decode(OCTET_STRING.getTemplate(), bs.toByteArray());
                digest = header.toByteArray();
            } else if (temp.getType().equals(descriptionAttributeType)) {
                SET attributeSet = temp.getValues();
                ByteArrayOutputStream bs = new ByteArrayOutputStream();
                attributeSet.elementAt(0).encode(bs);
                bs.close();
                OCTET_STRING header = (OCTET_STRING) org.mozilla.jss.asn1.ASN1Util.decode(OCTET_STRING.getTemplate(), bs.toByteArray());
                // Decoded with the platform default charset.
                description = new String(header.toByteArray());
            }
        }
  
        // A document whose first signer has no digest attribute is rejected.
        if (checkDigest && digest == null) {
            throw new Exception(MessageManager.getMessage(STRINGS[6]));
        }

        // compute digest to compare above
        if (!enabled || dataTransport != null) {
            byte[] computedDigest = DataReader.digest(dataTransport, supportedDigestAlgorithm, null);

            if (enabled && !ByteUtils.areEqual(digest, computedDigest)) {
                throw new Exception(MessageManager.getMessage(STRINGS[2]));
            }
        }
        if (enabled) LogDispatcher.log(MessageManager.getMessage(STRINGS[13]));

        // The new attributes reuse the stored digest and description, so the new signature covers
        // the same content as the first signer.
        SET newAttr = buildSignedAttributes(digest, signingProperties.getKeyCertInfo().getCertDecoded(), description);
        
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        newAttr.encode(bs);
        // The encoding of the signed-attribute SET is what gets hashed, using the digest algorithm
        // from the signing properties.
        byte[] digest2 = signingProperties.getPublicProvider().hashMessage(bs.toByteArray(), signingProperties.getDigestAlgorithm());

        markStart(1);
        LogDispatcher.log(MessageManager.getMessage(STRINGS[10]));
        // The private provider signs the precomputed hash; the inherited signingMode is passed
        // through unchanged.
        byte[] signature = signingProperties.getKeyCertInfo().getPrivateProvider().signData(digest2, signingProperties.getDigestAlgorithm(), signingProperties.getKeyCertInfo(), signingMode);
        LogDispatcher.log(MessageManager.getMessage(STRINGS[7]));
        markEnd(1);
        
        SET unauth = new SET();
        // Version 1 with issuer and serial, the digest algorithm with NULL parameters, the
        // signature algorithm from STRINGS[9] and an empty unauthenticated set.
        SignerInfo signerInfo = new SignerInfo(
                new INTEGER(1L),
                new HeaderBlock(issuerAndSerial),
                new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(supportedDigestAlgorithm.getOid(), new NULL()),
                newAttr,
                new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(new OBJECT_IDENTIFIER(STRINGS[9]), new NULL()),
                signature,
                unauth);

        // Runs before the new signer is appended to the set.
        verifySignature(certSignedData, signerInfo);

        siset.addElement(signerInfo);

        // The inherited result object receives the combined attributes only when one has been set.
        if (result != null) {
            result.setAttributes(ASN1Utils.buildAttributes(newAttr, si));
        }
        
        // Built after the append so that the encoded output carries the added signer and
        // certificate.
        org.mozilla.jss.pkcs7.ContentInfo newContentInfo = new org.mozilla.jss.pkcs7.ContentInfo(certSignedData);

        markStart(2);
        OutputStream os = null;
        
        if (!enabled || targetTransporter2.hasUri()) {
            if (enabled) LogDispatcher.log(MessageManager.getMessage(STRINGS[12]));
            os = targetTransporter2.openOutputStream();

            // Encoding errors are only printed, so execution continues to the write and the log.
            try {
                newContentInfo.encode(os);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // For local targets, the transporter's buffered bytes are written out to its URI.
            if (!enabled || targetTransporter2.hasLocalScheme()) DataWriter.writeData(targetTransporter2.getUri(), targetTransporter2.getBufferedData());

            os.close();
            
            String instructionPattern = MessageManager.getMessage(STRINGS[16]);
            String fileName = ByteUtils.getFileName(targetTransporter2.getUri());
            // MessageFormat fills the pattern's placeholders with the target's file name.
            String encodedDocumentTransferInstruction = MessageFormat.format(instructionPattern, fileName);
            LogDispatcher.log(encodedDocumentTransferInstruction);

            if (!enabled) newContentInfo.encode(targetTransporter2.openOutputStream());
        } else {
            // Without a target URI, the document is encoded to the transporter's stream, and that
            // stream is not closed here.
            newContentInfo.encode(targetTransporter2.openOutputStream());
        }
        
        markEnd(2);        
        
        LogDispatcher.log(MessageManager.getMessage(STRINGS[15]));
    }

}
