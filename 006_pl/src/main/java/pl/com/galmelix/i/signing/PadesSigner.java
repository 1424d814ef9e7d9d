/*
 * Signs a PDF as PAdES: the document's signable byte range is hashed, wrapped in a CMS SignedData
 * whose signed attributes carry that hash, and signed through the private provider. The
 * DER-encoded ContentInfo is embedded into the PDF, and a second pass may embed a time-stamp token
 * over the new signature. The result is written to the output URI or stream, and temporary files
 * are deleted. State is shared through the inherited signingProperties field and the decoded
 * messageKeys table, which supplies log message keys and the content-type OID.
 */
package pl.com.galmelix.i.signing;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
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
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.MemoryMonitor;
import pl.com.galmelix.crypto.common.utils.PdfDocumentReader;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.signing.TimeStampClient;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.ResourceBuffer;
import pl.com.galmelix.transport.ResourceSource;
import pl.com.galmelix.xml.XmlNodeBase;

public class PadesSigner extends CmsSigner {

    /**
     * Stores the properties in the inherited field that signStream reads, so calling signFile or
     * signStream directly needs signingProperties to be set beforehand.
     */
    @Override
    public void signFileWithProperties(URI inputUri, URI outputUri, SigningProperties signProperties)
            throws PasswordException, Exception {
        signingProperties = signProperties;
        Log.log(MessageManager.getMessage(messageKeys[8]));
        signFile(inputUri, outputUri);
        Log.log(MessageManager.getMessage(messageKeys[3]));
    }

    @Override
    public void signFile(URI inputUri, URI outputUri)
            throws PasswordException, Exception {

        // Both URIs are wrapped as transport objects, and the input's file name is passed on so it
        // can go into the signed attributes.
        ResourceSource inputData = new ResourceSource(inputUri);
        ResourceBuffer outputData = new ResourceBuffer(outputUri);

        String fullFileName = ByteUtils.getFileName(inputUri);
        signStream(inputData, fullFileName, outputData);
    }

    @Override
    public void signStream(ResourceSource inputData, String fullFileName, ResourceBuffer outputData)
            throws PasswordException, Exception {
        // The guard array from CmsSigner decides between the two groups of output branches further
        // down.
        MemoryMonitor.setDebugEnabled(false);
        int[] guard = CmsSigner.getGuard();

        Log.log(MessageManager.getMessage(messageKeys[1]));
        org.mozilla.jss.pkix.cert.Certificate cert = signingProperties.getKeyCertInfo().getCertDecoded();

        PdfDocumentReader pdfDocument = null;
        // Inputs that report hasData are opened as a stream and keep their name; otherwise the
        // whole content is read into memory.
        if (inputData.hasData()) {
            InputStream inputStream = null;
            try {
                inputStream = DataReader.openContentStream(inputData);
                pdfDocument = new PdfDocumentReader(DataReader.openContentStream(inputData), inputData.getName());
            } finally {
                try {
                    inputStream.close();
                } catch (Exception ex) {
                    //ignore
                }
            }
        } else {
            pdfDocument = new PdfDocumentReader(DataReader.readContent(inputData));
        }
        // This stream yields the bytes the signature must cover; their digest is passed to
        // buildSignedAttributes, not signed directly.
        InputStream is = pdfDocument.prepareSignatureStream(signingProperties);

        byte[] hash = signingProperties.getPublicProvider().hashMessage(is, signingProperties.getDigestAlgorithm());
        // The ContentInfo carries only a type OID taken from messageKeys and no content, so the
        // document bytes stay outside the CMS structure.
        org.mozilla.jss.pkcs7.ContentInfo signedContent = new org.mozilla.jss.pkcs7.ContentInfo(new OBJECT_IDENTIFIER(messageKeys[7]), null);

        Log.log(MessageManager.getMessage(messageKeys[0]));

        // The signer is identified by the issuer name and serial number of the signing
        // certificate.
        IssuerAndSerialNumber signerId = new IssuerAndSerialNumber(cert.getInfo().getIssuer(), cert.getInfo().getSerialNumber());

        SET certs = new SET();
        certs.elementAt(signingProperties.getKeyCertInfo().getCertDecoded());

        // The digest AlgorithmIdentifier is written with explicit NULL parameters.
        org.mozilla.jss.pkix.primitive.AlgorithmIdentifier digestAlgorithmId = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(
                signingProperties.getDigestAlgorithm().b(),
                new NULL());

        SET digestAlgorithms = new SET();
        digestAlgorithms.addElement(digestAlgorithmId);

        org.mozilla.jss.pkix.primitive.AlgorithmIdentifier digestEncryptionAlgorithmId = getDigestAlgorithmIdentifier(signingProperties);

        // The order matters: the attributes are encoded first, the encoding is hashed, and that
        // hash is what the private key signs.
        SET attributes = buildSignedAttributes(hash, signingProperties.getKeyCertInfo().getCertDecoded(), fullFileName);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        attributes.encode(bos);

        //liczenie hasha atrybutow
        byte[] attributeHash = signingProperties.getPublicProvider().hashMessage(bos.toByteArray(), signingProperties.getDigestAlgorithm());

        // Stage 1 brackets the private-key operation, which may ask passwordHandler for a
        // password.
        beginStage(1);
        Log.log(MessageManager.getMessage(messageKeys[4]));
        byte[] encryptedHash = signingProperties.getKeyCertInfo().getPrivateProvider().signData(attributeHash, signingProperties.getDigestAlgorithm(),
                signingProperties.getKeyCertInfo(), passwordHandler);

        SET unsignedAttributes = new SET();
        SignerInfo signerInfo = new SignerInfo();
        // Version 1 matches a signer identified by issuer and serial number under CMS rules.
        signerInfo.a(new INTEGER(1L));
        signerInfo.a(signerId);
        signerInfo.a(digestAlgorithmId);
        signerInfo.b(digestEncryptionAlgorithmId);
        signerInfo.a(attributes);
        signerInfo.b(unsignedAttributes);
        signerInfo.a(new OCTET_STRING(encryptedHash));
        Log.log(MessageManager.getMessage(messageKeys[6]));

        endStage(1);
        SET signerInfos = new SET();
        signerInfos.addElement(signerInfo);
        // The SignedData holds one digest algorithm, the signing certificate and a single
        // SignerInfo.
        SignedData signedData = new SignedData(digestAlgorithms, signedContent, certs, null, signerInfos);

        // The new signature is checked before anything is embedded in the PDF.
        verifySignature(signedData, signerInfo);

        org.mozilla.jss.pkcs7.ContentInfo signedDataContentInfo = new org.mozilla.jss.pkcs7.ContentInfo(signedData);
        ByteArrayOutputStream bos2 = new ByteArrayOutputStream();
        signedDataContentInfo.encode(bos2);
        byte[] signature = bos2.toByteArray();

        // embedSignature returns the signature buffer that the time-stamp pass needs, and
        // getOutputFile names the intermediate signed PDF.
        byte[] sigBuffer = pdfDocument.embedSignature(signature);
        File inputPdfFile = pdfDocument.getOutputFile();

        // without the guard array every alternative branch below is taken
        File signedPdfFile = null;
        // With a guard present, the time-stamp pass runs only when isParentThan(PAdES_T) is true
        // for the configured signature type.
        if (guard == null || signingProperties.getSignatureType().isParentThan(SignatureType.PAdES_T)) {
            signedPdfFile = addTimeStamp(inputPdfFile, signingProperties, sigBuffer);
        }
        // The time-stamped file is preferred, with a fallback to the first-pass file when no time
        // stamp was added.
        File resultPdfFile = (guard == null || signedPdfFile != null) ? signedPdfFile : inputPdfFile;
        beginStage(2);
        // Stage 2 delivers the result, either to a URI or to the stream opened by outputData.
        boolean hasUri = outputData.hasUri();
        if (guard == null || hasUri) {
            // With a guard, a URI whose scheme hasKnownScheme accepts goes through
            // DataWriter.writeData; otherwise the URI path is treated as a local file.
            boolean knownScheme = hasUri;
            if (guard != null) {
                Log.log(MessageManager.getMessage(messageKeys[2]));
                knownScheme = outputData.hasKnownScheme();
            }
            if (knownScheme) {
                DataWriter.writeData(outputData.getUri(), resultPdfFile);
                if (guard == null) {
                    XmlNodeBase.setContext("");
                }
            }
            if (guard == null || !knownScheme) {
                DataWriter.writeToFile(new File(outputData.getUri().getPath()), resultPdfFile);
            }
            Log.log(MessageFormat.format(MessageManager.getMessage(messageKeys[5]), ByteUtils.toDisplayString(outputData.getUri())));
        }
        // Without a URI, the whole result file is read into one buffer sized by available() and
        // written to the output stream.
        if (guard == null || !hasUri) {
            FileInputStream pdfStream = new FileInputStream(resultPdfFile);
            byte[] buffer = new byte[pdfStream.available()];
            pdfStream.read(buffer);
            OutputStream outputStream = outputData.openOutput();
            outputStream.write(buffer);
            pdfStream.close();
        }
        // Both the first-pass file and the time-stamped file are temporary, so they are deleted
        // once their content has been delivered.
        pdfDocument.close();
        if (guard == null || inputPdfFile != null) {
            inputPdfFile.delete();
        }
        if (guard != null && signedPdfFile != null) {
            signedPdfFile.delete();
        }
        endStage(2);
        // The caller's result object receives the signed attributes that ASN1Utils extracts
        // together with the signer info.
        if (signingResult != null) {
            signingResult.setAttributes(ASN1Utils.extractAttributes(attributes, signerInfo));
        }
    }

    /**
     * Reopens the first-pass PDF and hashes a stream prepared over sigBuffer with the
     * time-stamping digest. It requests and parses a token through TimeStampClient, embeds the
     * encoded token as a further signature, and returns the new output file, which the caller then
     * deletes.
     */
    public File addTimeStamp(File inputPdfFile, SigningProperties parameters, byte[] sigBuffer)
            throws Exception {

        PdfDocumentReader pdfDocument = new PdfDocumentReader(inputPdfFile.getAbsolutePath());
        //calculate hash

        InputStream iis = pdfDocument.prepareTimeStampStream(parameters.getKeyCertInfo().getCertDecoded(), parameters.getLocalStore(), sigBuffer);
        byte[] hash = parameters.getPublicProvider().hashMessage(iis, parameters.getTimeStampingProperties().getDigestAlgorithm());

        TimeStampClient tsClient = new TimeStampClient(parameters.getTimeStampingProperties(), passwordHandler);
        TimeStampingResultWrapper timeStampingResult = new TimeStampingResultWrapper();
        org.mozilla.jss.pkcs7.ContentInfo timeStampContentInfo = tsClient.requestTimeStampAndParse(hash,
                parameters.getTimeStampingProperties().getDigestAlgorithm(),
                timeStampingResult,
                parameters.getLocalStore(),
                certificateInfoWrapperFactory);
        ByteArrayOutputStream bos2 = new ByteArrayOutputStream();
        timeStampContentInfo.encode(bos2);
        byte[] timeStamp = bos2.toByteArray();
        pdfDocument.embedSignature(timeStamp);
        pdfDocument.close();

        return pdfDocument.getOutputFile();

    }

    /**
     * Holds nine entries filled by the static block; signStream uses indices 0 to 8 as message
     * keys, and index 7 as an OID.
     */
    private final static String[] messageKeys;

    static {
        String[] keys = new String[9];
        // The first call fills entries from index 0 and returns the next free index, and the
        // second call continues from there with its own length and seed.
        int count = decodeKeys("", '\u0018', 52, keys, 0);
        decodeKeys("", '\u0014', 96, keys, count);
        messageKeys = keys;
    }

    // Entries are length-prefixed; each character is XOR-ed with the seed and a mask rotating over seven values.
    private static int decodeKeys(String encoded, int firstLength, int seed, String[] keys, int index) {
        // The first entry's length comes from the parameter; each later entry's length is the
        // character that follows the previous entry.
        int length = firstLength;
        int position = -1;
        while (true) {
            // The increment skips the length character; it starts from -1 so the first entry
            // begins at 0. For example, with firstLength 2 and six characters, the entry is 0-1,
            // the length character is at 2, the next entry is 3-5 if that length is 3, and the
            // call returns after position reaches 6.
            position++;
            char[] chars = encoded.substring(position, position + length).toCharArray();
            int i = 0;
            do {
                int mask;
                // The mask depends on i % 7, so the masks repeat every seven characters; i = 8
                // uses the case 1 mask.
                switch (i % 7) {
                    case 0:
                        mask = 69;
                        break;
                    case 1:
                        mask = 102;
                        break;
                    case 2:
                        mask = 28;
                        break;
                    case 3:
                        mask = 87;
                        break;
                    case 4:
                        mask = 102;
                        break;
                    case 5:
                        mask = 20;
                        break;
                    default:
                        mask = 66;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (seed ^ mask));
                i++;
            } while (i < chars.length);
            // Interning makes each decoded key share the pooled String instance for its content.
            keys[index++] = new String(chars).intern();
            position += length;
            // Decoding stops once the position passes the end of the encoded text, and the count
            // of filled slots is returned as the next index.
            if (position >= encoded.length()) {
                return index;
            }
            length = encoded.charAt(position);
        }
    }
}
