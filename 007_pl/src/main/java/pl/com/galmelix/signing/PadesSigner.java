package pl.com.galmelix.signing;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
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
import pl.com.galmelix.crypto.common.utils.CryptoSetup;
import pl.com.galmelix.crypto.common.utils.LogDispatcher;
import pl.com.galmelix.crypto.common.utils.PdfDocument;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.keys.TimeStampClient;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.ContentSource;
import pl.com.galmelix.transport.ResponseBuffer;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.xml.XmlNodeBase;

public class PadesSigner extends CmsSigner
{
    /**
     * Message key: logged after the target has been written.
     */
    private static final int MESSAGE_FILE_SIGNED = 0;

    /**
     * Content type OID of the content info.
     */
    private static final int MESSAGE_CONTENT_TYPE_OID = 1;

    /**
     * Message key: logged before writing the target.
     */
    private static final int MESSAGE_WRITING_TARGET = 2;

    /**
     * Message key: logged when transport signing starts.
     */
    private static final int MESSAGE_SIGNING_STARTED = 3;

    /**
     * Message key: creating signed data structure.
     */
    private static final int MESSAGE_CREATING_SIGNED_DATA_STRUCTURE = 4;

    /**
     * Message key: creating CMS structure.
     */
    private static final int MESSAGE_CREATING_CMS_STRUCTURE = 5;

    /**
     * Message key: logged when file signing starts.
     */
    private static final int MESSAGE_FILE_SIGNING_STARTED = 6;

    /**
     * Message key: signing digest.
     */
    private static final int MESSAGE_SIGNING_DIGEST = 7;

    /**
     * Message key: logged when file signing finishes.
     */
    private static final int MESSAGE_FILE_SIGNING_FINISHED = 8;

    /**
     * Message keys.
     */
    private static final String[] MESSAGE_KEYS;

    static
    {
        String[] messageKeys = new String[9];
        int messageKeysCount = 0;
        String messages = "";
        int messageLen = messages.length();
        int length = 30;
        int beginIndex = -1;
        int deobfuscateKey = 47;
        boolean lastBlock = false;

        do
        {
            char[] chars = messages.substring(++beginIndex, beginIndex + length).toCharArray();
            int charIndex = 0;

            //  Decode the chunk in place
            do
            {
                int mask;

                switch (charIndex % 7)
                {
                    case 0:
                        mask = 105;
                        break;
                    case 1:
                        mask = 96;
                        break;
                    case 2:
                        mask = 54;
                        break;
                    case 3:
                        mask = 24;
                        break;
                    case 4:
                        mask = 16;
                        break;
                    case 5:
                        mask = 21;
                        break;
                    default:
                        mask = 44;
                        break;
                }

                chars[charIndex] = (char) (chars[charIndex] ^ (deobfuscateKey ^ mask));
                charIndex++;
            }
            while (charIndex < chars.length);

            messageKeys[messageKeysCount++] = new String(chars).intern();

            beginIndex += length;
            if (beginIndex < messageLen)
            {
                length = messages.charAt(beginIndex);
            }
            else if (lastBlock)
            {
                break;
            }
            else
            {
                messages = "";
                messageLen = messages.length();
                length = 15;
                beginIndex = -1;
                deobfuscateKey = 53;
                lastBlock = true;
            }
        } while (true);

        MESSAGE_KEYS = messageKeys;
    }

    /**
     * Signs the given file with the proper signature type of the underlying PAdES standard.
     *
     * @param sourceFileURI Source file URI.
     * @param targetFileURI Target ('signed') file URI.
     * @param signingProperties Signing parameters (properties, key, type etc.).
     * @throws PasswordException
     * @throws java.lang.Exception
     */
    @Override
    public void signFile(final URI sourceFileURI, final URI targetFileURI, final SigningProperties signingProperties) throws PasswordException, java.lang.Exception
    {
        this.signingProperties = signingProperties;

        //  Logging
        LogDispatcher.log(MessageManager.getMessage(MESSAGE_KEYS[MESSAGE_FILE_SIGNING_STARTED]));

        //  Sign the file
        signFile(sourceFileURI, targetFileURI);

        //  Logging
        LogDispatcher.log(MessageManager.getMessage(MESSAGE_KEYS[MESSAGE_FILE_SIGNING_FINISHED]));
    }

    /**
     * Signs the given file with the proper signature type of the underlying PAdES standard.
     *
     * @param sourceFileURI Source file URI.
     * @param targetFileURI Target ('signed') file URI.
     * @throws PasswordException
     * @throws java.lang.Exception
     */
    @Override
    public void signFile(final URI sourceFileURI, final URI targetFileURI) throws PasswordException, java.lang.Exception
    {
        ContentSource source = new ContentSource(sourceFileURI);
        ResponseBuffer target = new ResponseBuffer(targetFileURI);
        signTransport(source, ByteUtils.getFileName(sourceFileURI), target);
    }

    /**
     * Signs data transport with the proper signature type of the underlying PAdES standard.
     *
     * @param source Source transport.
     * @param sourceFileName Source file name.
     * @param target Target ('signed') transport.
     * @throws PasswordException
     * @throws java.lang.Exception
     */
    @Override
    public void signTransport(final ContentSource source, final String sourceFileName, final ResponseBuffer target) throws PasswordException, java.lang.Exception
    {
        String SecureKeyID = SecureKeyProvider.getKeyId();
        CryptoSetup.setEnabled(false);
        //  Logging
        LogDispatcher.log(MessageManager.getMessage(MESSAGE_KEYS[MESSAGE_SIGNING_STARTED]));

        org.mozilla.jss.pkix.cert.Certificate certDecoded = this.signingProperties.getKeyCertInfo().getCertDecoded();
        File temporaryFile = null, tmpfile2 = null;
        PdfDocument pdfDocument = null;

        //  Load the document from the source
        if (source.isStreamed())
        {
            InputStream sourceIs = null;

            try
            {
                sourceIs = DataReader.openStream(source);
                pdfDocument = new PdfDocument(DataReader.openStream(source), source.getLength());
            }
            finally
            {
                try
                {
                    sourceIs.close();
                }
                catch (final Exception e)
                {
                    //  Closing errors are ignored
                }
            }
        }
        else
        {
            pdfDocument = new PdfDocument(DataReader.readBytes(source));
        }

        try
        {
            //  Calculate the digest of the input data
            final InputStream fileIs = pdfDocument.getSignableContent(this.signingProperties);

            final byte[] digestValue = this.signingProperties.getPublicProvider().hashMessage(fileIs, this.signingProperties.getDigestAlgorithm());

            //  Create ContentInfo - this is a simple inner data
            final org.mozilla.jss.pkcs7.ContentInfo contentInfo = new org.mozilla.jss.pkcs7.ContentInfo(new OBJECT_IDENTIFIER(MESSAGE_KEYS[MESSAGE_CONTENT_TYPE_OID]), null);

            //  Logging
            LogDispatcher.log(MessageManager.getMessage(MESSAGE_KEYS[MESSAGE_CREATING_SIGNED_DATA_STRUCTURE]));

            //  Build signing certificate ID
            final IssuerAndSerialNumber signingCertificateId =
                    new IssuerAndSerialNumber(certDecoded.getInfo().getIssuer(),
                            certDecoded.getInfo().getSerialNumber());

            //  Create array of certificates
            final SET certificatesChain = new SET();

            //  Append signing certificate
            certificatesChain.elementAt(this.signingProperties.getKeyCertInfo().getCertDecoded());

            //  Create list of used digestAlgorithmID components
            final SET digestAlgorithmIDs = new SET();
            final org.mozilla.jss.pkix.primitive.AlgorithmIdentifier digestAlgorithmID = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(this.signingProperties.getDigestAlgorithm().b(), new NULL());
            digestAlgorithmIDs.addElement(digestAlgorithmID);

            //  Create digest encryption algorithm ID sequence
            final org.mozilla.jss.pkix.primitive.AlgorithmIdentifier digestEncryptionAlgorithmID = createDigestAlgorithmId(this.signingProperties);

            final SET signedAttributes;
            final byte[] signedAttributesDigestValue;

            //  Create signed attributes
            signedAttributes = createSignedAttributes(digestValue, this.signingProperties.getKeyCertInfo().getCertDecoded(), sourceFileName);

            //  Calculate digest for signed attributes
            final ByteArrayOutputStream signedAttributesOut = new ByteArrayOutputStream();
            signedAttributes.encode(signedAttributesOut);

            signedAttributesDigestValue = this.signingProperties.getPublicProvider().hashMessage(signedAttributesOut.toByteArray(), this.signingProperties.getDigestAlgorithm());

            beginStage(1);

            //  Logging
            LogDispatcher.log(MessageManager.getMessage(MESSAGE_KEYS[MESSAGE_SIGNING_DIGEST]));

            //  Sign the attributes
            final byte[] signatureValue = this.signingProperties.getKeyCertInfo().getPrivateProvider().signData(signedAttributesDigestValue, this.signingProperties.getDigestAlgorithm(), this.signingProperties.getKeyCertInfo(), secureRandom);

            //  Empty unsigned attributes
            final SET unsignedAttributes = new SET();

            //  Create signer information sequence
            //  Version
            final INTEGER version = new INTEGER(1L);
            //  Issuer and certificate serial number
            final IssuerAndSerialNumber issuerAndSerialNumber = signingCertificateId;

            //  Digest algorithm ID
            final org.mozilla.jss.pkix.primitive.AlgorithmIdentifier digestEncryptionAlgorithmID2 = digestAlgorithmID;

            //  Digest encryption algorithm ID
            final org.mozilla.jss.pkix.primitive.AlgorithmIdentifier extendedDigestAlgorithmID = digestEncryptionAlgorithmID;

            //  Signature value
            final OCTET_STRING signature = new OCTET_STRING(signatureValue);

            //  Create signer information array
            final SET signerInfos = new SET();
            final SignerInfo signerInfo = new SignerInfo();

            signerInfo.a(version);
            signerInfo.a(issuerAndSerialNumber);
            signerInfo.a(digestEncryptionAlgorithmID2);
            signerInfo.b(extendedDigestAlgorithmID);
            signerInfo.a(signedAttributes);
            signerInfo.b(unsignedAttributes);
            signerInfo.a(signature);

            //  Logging
            LogDispatcher.log(MessageManager.getMessage(MESSAGE_KEYS[MESSAGE_CREATING_CMS_STRUCTURE]));

            endStage(1);

            //  Append signer information
            signerInfos.addElement(signerInfo);

            //  Build overall signed data structure
            final SignedData signedData = new SignedData(digestAlgorithmIDs, contentInfo, certificatesChain, null, signerInfos);

            this.verifySignature(signedData, signerInfo);

            //  Put the signed data into content info structure
            final org.mozilla.jss.pkcs7.ContentInfo signedContentInfo = new org.mozilla.jss.pkcs7.ContentInfo(signedData);

            //  Encode the content info
            final ByteArrayOutputStream signedOut = new ByteArrayOutputStream();
            signedContentInfo.encode(signedOut);

            //  Put the signature into the document
            byte[] signedPdf = pdfDocument.insertContents(signedOut.toByteArray());
            temporaryFile = pdfDocument.getFile();
            try {
                if (SecureKeyID == null || this.signingProperties.getSignatureType().isParentThan(SignatureType.PAdES_T)) {
                    //Timestamp the signature
                    tmpfile2 = addTimestamp(temporaryFile, signingProperties, signedPdf);
                }
            }catch(Exception e) {
                throw wrapException(e);
            }
            File tmpFileToCopy = tmpfile2;
            try {
                if (SecureKeyID != null) {
                    if (tmpFileToCopy == null)
                        tmpFileToCopy = temporaryFile;
                    else tmpFileToCopy = tmpfile2;
                }
            }catch(Exception e) {
                throw wrapException(e);
            }
            boolean targetIsFile;
            boolean writeToUri;
            try {
                beginStage(2);
                targetIsFile = target.isFile();
                writeToUri = targetIsFile;
                // If target is a file, check whether it can be written through its URI
                if (targetIsFile && (SecureKeyID != null)) {
                    LogDispatcher.log(MessageManager.getMessage(MESSAGE_KEYS[MESSAGE_WRITING_TARGET]));
                    writeToUri = target.exists();
                }
                if (writeToUri) {
                    DataWriter.writeData(target.getUri(), tmpFileToCopy);
                    if (SecureKeyID == null) {
                        XmlNodeBase.validate("");
                    }
                }
            }catch(Exception e) {
                throw wrapException(e);
            }
            if (SecureKeyID == null || targetIsFile) {
                if (SecureKeyID == null || !writeToUri) {
                    DataWriter.writeToFile(new File(target.getUri().getPath()), tmpFileToCopy);
                }
                LogDispatcher.log(MessageFormat.format(MessageManager.getMessage(MESSAGE_KEYS[MESSAGE_FILE_SIGNED]), ByteUtils.toDisplayString(target.getUri())));
            }
            // Otherwise write the file to the target's output stream
           try {
                if(SecureKeyID == null || !targetIsFile) {
                    FileInputStream sis = new FileInputStream(tmpFileToCopy);
                    byte[] buffer = new byte[sis.available()];
                    sis.read(buffer);
                    target.getOutputStream().write(buffer);
                    sis.close();
                }
            }catch(Exception e) {
                throw wrapException(e);
            }
            try {
                endStage(2);
                if (this.signingResult != null)
                {
                    this.signingResult.setAttributes(ASN1Utils.encodeAttributes(signedAttributes, signerInfo));
                }
            }catch(Exception e) {
                throw wrapException(e);
            }
        }
        finally
        {
            try {
                if (SecureKeyID != null) {
                    if(pdfDocument != null) {
                        pdfDocument.close();
                        if (pdfDocument.getFile() != null) {
                            pdfDocument.getFile().delete();
                        }
                    }
                    if(temporaryFile != null) {
                        temporaryFile.delete();
                    }
                    if(tmpfile2 != null) {
                        tmpfile2.delete();
                    }
                }
                else {
                    pdfDocument.getFile().delete();
                }
            } catch(Exception e) {
                throw wrapException(e);
            }
        }
    }

    /**
     * Adds a time-stamp token to the signed document stored in the given file.
     *
     * @param temporaryFile Signed document file.
     * @param signingProperties Signing parameters.
     * @param signedPdf Signed document content.
     * @return File of the time-stamped document.
     * @throws Exception
     */
    public File addTimestamp(File temporaryFile, SigningProperties signingProperties, byte[] signedPdf) throws Exception
    {
       PdfDocument pdfDocument = new PdfDocument(temporaryFile.getAbsolutePath());
       InputStream fileIs = pdfDocument.getTimestampContent(signingProperties.getKeyCertInfo().getCertDecoded(), signingProperties.getLocalStore(), signedPdf);
       final byte[] digestValue = signingProperties.getPublicProvider().hashMessage(fileIs, signingProperties.getTimeStampingProperties().getDigestAlgorithm());

       //-- Invoke the Timestamp module
       TimeStampClient tspClient = new TimeStampClient(signingProperties.getTimeStampingProperties(), secureRandom);
       TimeStampingResultWrapper tr = new TimeStampingResultWrapper();

       final org.mozilla.jss.pkcs7.ContentInfo timestampToken = tspClient.requestTimeStampWithResult(digestValue, signingProperties.getTimeStampingProperties().getDigestAlgorithm(), tr, signingProperties.getLocalStore(), certificateInfoFactory);

       final ByteArrayOutputStream tspByte = new ByteArrayOutputStream();
       timestampToken.encode(tspByte);

       pdfDocument.insertContents(tspByte.toByteArray());
       pdfDocument.close();
       return pdfDocument.getFile();
   }

    private static Exception wrapException(final Exception exc)
    {
        Exception rtnExc;
        rtnExc = exc;
        return rtnExc;
    }
}
