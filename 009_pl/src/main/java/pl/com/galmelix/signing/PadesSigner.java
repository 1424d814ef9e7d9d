package pl.com.galmelix.signing;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.text.MessageFormat;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.Diagnostics;
import pl.com.galmelix.crypto.common.utils.DocumentReader;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.cert.TimeStampClient;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportResource;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.ResourceBuffer;

/**
 * <p>A manager for making PDF documents' PAdES electronic signatures.</p>
 */
public class PadesSigner extends Signer {
    /** Encoded texts used by this class, decoded once when the class loads. */
    private static final String[] TEXTS;

    static {
        final String[] decoded = new String[9];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char chunkLength = '\u000f';
        int position = -1;
        int salt = 16;
        boolean lastPart = false;
        while (true) {
            position++;
            final char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                final int key;
                switch (index % 7) {
                    case 0:
                        key = 106;
                        break;
                    case 1:
                        key = 76;
                        break;
                    case 2:
                        key = 113;
                        break;
                    case 3:
                        key = 6;
                        break;
                    case 4:
                        key = 69;
                        break;
                    case 5:
                        key = 40;
                        break;
                    default:
                        key = 115;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (salt ^ key));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < encodedLength) {
                // the next chunk's length is stored right before it
                chunkLength = encoded.charAt(position);
            } else if (lastPart) {
                break;
            } else {
                // switch to the second encoded part
                encoded = "";
                encodedLength = encoded.length();
                chunkLength = '\u0011';
                position = -1;
                salt = 18;
                lastPart = true;
            }
        }
        TEXTS = decoded;
    }

    /**
     * <p>Performs the signing operation. The signing parameters are provided by a separate
     * instance of <code>SigningProperties</code> class.</p>
     * @param inputURI An <code>URI</code> of an existing file to be signed.
     * @param outputURI An <code>URI</code> of a file that will be used as signing result.
     * @param ps7properties A <code>SigningProperties</code> instance with the signing properties.
     * @throws Exception When any error occurs.
     */
    @Override
    public void signFileWithProperties(final URI inputURI, final URI outputURI, final SigningProperties ps7properties) throws PasswordException, Exception {
        signingProperties = ps7properties;   // at first store the properties
        
        Log.log(MessageManager.getMessage(TEXTS[8]));
        this.signFile(inputURI, outputURI);       // call this implementation of signFile()
        Log.log(MessageManager.getMessage(TEXTS[3]));
    }
    
    /**
     * <p>Performs the signing operation. The input and output URI-s
     * can be any of the supported file systems.</p>
     * <p>That depends on the DataReader class implementation.</p>
     * @param inputURI An <code>URI</code> of an existing file to be signed.
     * @param outputURI An <code>URI</code> of a file that will be used as signing result.
     * @throws PasswordException
     * @throws Exception When any error occurs.
     */
    @Override
    public void signFile(final URI inputURI, final URI outputURI) throws PasswordException, Exception {
        final TransportResource inputStream = new TransportResource(inputURI);

        final ResourceBuffer outputStream = new ResourceBuffer(outputURI);
        
        signToStream(inputStream, ByteUtils.getFileName(inputURI), outputStream);
    }
    
    @Override
    public void signToStream(final TransportResource inputStream, final String documentName, final ResourceBuffer outputStream) throws PasswordException, Exception {
        byte[] CMSsignature;
        /** At first disable the diagnostics. */
        Diagnostics.setEnabled(false);
        /** An output PDF file before time-stamping (first step). */
        File tmpPs7File = null;
        /** An output PDF file after time-stamping (second step). */
        File ps7File = null;
        Log.log(MessageManager.getMessage(TEXTS[7]));
        final org.mozilla.jss.pkix.cert.Certificate signerCert = signingProperties.getKeyCertInfo().getCertDecoded();
        DocumentReader dataReader = null;
        
        if (inputStream.isReadMemoryNonEffective()) {
            /** The content is read directly from its stream. */
            try (InputStream input = DataReader.openInputStream(inputStream)) {
                dataReader = new DocumentReader(input, inputStream.getName());
            }
        } else {
            /** The whole content is read into memory first. */
            dataReader = new DocumentReader(DataReader.readContent(inputStream));
        }
        try {
            try (InputStream contentStream = dataReader.getContentStream(signingProperties)) {
                final byte[] hash = signingProperties.getPublicProvider().hashMessage(contentStream, signingProperties.getDigestAlgorithm());
                final org.mozilla.jss.pkcs7.ContentInfo contentInfo = new org.mozilla.jss.pkcs7.ContentInfo(new org.mozilla.jss.asn1.OBJECT_IDENTIFIER(TEXTS[6]), null);   // no content
                Log.log(MessageManager.getMessage(TEXTS[1]));
                
                final org.mozilla.jss.pkcs7.IssuerAndSerialNumber signerIssuer = new org.mozilla.jss.pkcs7.IssuerAndSerialNumber(signerCert.getInfo().getIssuer(), signerCert.getInfo().getSerialNumber());
                final org.mozilla.jss.asn1.SET certSet = new org.mozilla.jss.asn1.SET();   // DER encoded certificates - list
                certSet.elementAt(signingProperties.getKeyCertInfo().getCertDecoded());        // DER encoded certificates - signer's certificate
                final org.mozilla.jss.pkix.primitive.AlgorithmIdentifier digestAlgId = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(signingProperties.getDigestAlgorithm().b(), new org.mozilla.jss.asn1.NULL());
                final org.mozilla.jss.asn1.SET digestAlgIdSet = new org.mozilla.jss.asn1.SET();
                digestAlgIdSet.addElement(digestAlgId);
                final org.mozilla.jss.pkix.primitive.AlgorithmIdentifier signerInfoO = getDigestAlgorithmOid(signingProperties);
                // Calculate the 'authenticated attributes':
                final org.mozilla.jss.asn1.SET authenticatedAttributes = buildSignedAttributes(hash, signingProperties.getKeyCertInfo().getCertDecoded(), documentName);
                // get the data covered by the signature
                java.io.ByteArrayOutputStream toBeSigned = new java.io.ByteArrayOutputStream();
                authenticatedAttributes.encode(toBeSigned);        // attributes
                byte[] toBeSignedDigest = signingProperties.getPublicProvider().hashMessage(toBeSigned.toByteArray(), signingProperties.getDigestAlgorithm());
                reportProgress(1);
                Log.log(MessageManager.getMessage(TEXTS[0]));
                // sign the digest of the attributes:
                CMSsignature = signingProperties.getKeyCertInfo().getPrivateProvider().signData(toBeSignedDigest, signingProperties.getDigestAlgorithm(), signingProperties.getKeyCertInfo(), passwordContainer);
                final org.mozilla.jss.asn1.SET unauthenticatedAttributes = new org.mozilla.jss.asn1.SET();             // unauthenticated attributes
                final org.mozilla.jss.pkcs7.SignerInfo signerInfo = new org.mozilla.jss.pkcs7.SignerInfo();
                signerInfo.a(new org.mozilla.jss.asn1.INTEGER(1L)); //INTEGER
                signerInfo.a(signerIssuer);          // issuer and serial number of the issuer
                signerInfo.a(digestAlgId);           // algorithm identifier for the digest
                signerInfo.b(signerInfoO);        // algorithm identifier for the private key
                signerInfo.a(authenticatedAttributes);     // attributes
                signerInfo.b(unauthenticatedAttributes);
                signerInfo.a(new org.mozilla.jss.asn1.OCTET_STRING(CMSsignature));          // encrypted data
                Log.log(MessageManager.getMessage(TEXTS[2]));
                reportStep(1);
                final org.mozilla.jss.asn1.SET signerInfos = new org.mozilla.jss.asn1.SET();
                signerInfos.addElement(signerInfo);
                final org.mozilla.jss.pkcs7.SignedData signedData = new org.mozilla.jss.pkcs7.SignedData(
                        digestAlgIdSet, 
                        contentInfo, 
                        certSet, 
                        null,
                        signerInfos);
                verifySignature(signedData, signerInfo);
                // wrap the signed data in a ContentInfo:
                org.mozilla.jss.pkcs7.ContentInfo contentInfoWrap = new org.mozilla.jss.pkcs7.ContentInfo(signedData);
                // Write the encoded object to a stream:

                java.io.ByteArrayOutputStream bOut = new java.io.ByteArrayOutputStream();
                contentInfoWrap.encode(bOut);

                // put the encoded signature into the document:
                byte[] signature = dataReader.setSignature(bOut.toByteArray());
                tmpPs7File = dataReader.getOutputFile();
                /** For the PAdES-T (in ETSI nomenclature) a time-stamp is required. */
                if (signingProperties.getSignatureType().isParentThan(SignatureType.PAdES_T)) {
                    ps7File = addTimeStamp(tmpPs7File, signingProperties, signature);
                } // else - there is no second-stage (stamped) output file
                final File outputFile = ps7File != null ? ps7File : tmpPs7File;   // without a time-stamp the first-step file is the result
                reportProgress(2);
                if (outputStream.hasUri()) {
                    Log.log(MessageManager.getMessage(TEXTS[5]));
                    if (outputStream.hasSupportedScheme()) {
                        DataWriter.writeData(outputStream.getUri(), outputFile);
                    } else {
                        /** Otherwise write to the local file given by the URI path. */
                        DataWriter.writeToFile(new File(outputStream.getUri().getPath()), outputFile);
                    }
                    Log.log(MessageFormat.format(
                            MessageManager.getMessage(TEXTS[4]),
                            ByteUtils.toDisplayString(outputStream.getUri())));
                } else {
                    /** Copy the result file to the output stream. */
                    try (InputStream inputFile = new java.io.BufferedInputStream(new java.io.FileInputStream(outputFile))) {
                        try (OutputStream outStream = outputStream.getOutputStream()) {
                            byte[] outputContent = new byte[inputFile.available()];
                            inputFile.read(outputContent);
                            outStream.write(outputContent);
                        }
                    }
                }
                reportStep(2);
                if (signingResult != null) {
                    signingResult.setAttributes(ASN1Utils.decodeAttributes(authenticatedAttributes, signerInfo));
                }
            }
        } finally {   // remove the temporary files and release the reader
            if (tmpPs7File != null) {
                tmpPs7File.delete();
            }
            if (ps7File != null) {
                ps7File.delete();        // we don't need it bothering around any longer
            }
            if (dataReader != null) {
                dataReader.close();
            }
        }
    }
    
    /**
     * <p>Adds a time-stamp according to PAdES-T signature type.</p>
     * @param inputFile The PDF file with signature set in.
     * @param parameters The signing properties.
     * @param signature The previously generated CMS signature.
     * @return A <code>File</code> with the resulting PDF containing PAdES-T signature.
     * @throws Exception when an error occurs.
     */
    public File addTimeStamp(final File inputFile, final SigningProperties parameters, final byte[] signature) throws Exception {
        final DocumentReader dataReader = new DocumentReader(new java.io.FileInputStream(inputFile), inputFile.getName());
        try {
            byte[] duplicateHash;
            try (InputStream contentStream = dataReader.getContentStream(
                    parameters.getKeyCertInfo().getCertDecoded(),
                    parameters.getLocalStore(),
                    signature)) {
                duplicateHash = parameters.getPublicProvider().hashMessage(contentStream, parameters.getTimeStampingProperties().getDigestAlgorithm());
                TimeStampClient timeStampClient = new TimeStampClient(parameters.getTimeStampingProperties(), passwordContainer);
                TimeStampingResultWrapper timeStampingResult = new TimeStampingResultWrapper();
                dataReader.setSignature(org.mozilla.jss.asn1.ASN1Util.encode(timeStampClient.requestTimeStampWithResult(
                        duplicateHash, 
                        parameters.getTimeStampingProperties().getDigestAlgorithm(),
                        timeStampingResult,
                        parameters.getLocalStore(), 
                        certificateInfoFactory)));
            }
        } finally {
            dataReader.discard();
        }
        return dataReader.getOutputFile();
    }
}
