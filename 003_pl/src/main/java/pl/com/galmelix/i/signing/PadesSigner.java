/*
 * Signs a document with a detached CMS signature that a SignedDataHolder embeds into the document,
 * and can then add a time-stamp token the same way. The three-argument signFile stores the
 * properties on the instance, and the other entry points read that field, so it must be set before
 * signTransport runs. signTransport hashes the content the holder exposes, builds and signs the
 * signed attributes, and assembles SignerInfo, SignedData and ContentInfo. It hands the encoding
 * to the holder, may call addTimestamp on the holder's output file, writes the chosen file to the
 * target and finally deletes temporary files. Many branches depend on whether
 * CmsSigner.getControlFlag() returns null.
 */
package pl.com.galmelix.i.signing;

import java.io.BufferedInputStream;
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
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.common.utils.MemoryMonitor;
import pl.com.galmelix.crypto.common.utils.SignedDataHolder;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.pkcs.TimeStampClient;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.TransportSource;
import pl.com.galmelix.transport.TransportStream;

public class PadesSigner extends CmsSigner {
    /**
     * Nine strings filled once by the static block below; they serve as message keys for
     * MessageManager and, at index 4, as the content-type object identifier.
     */
    private static final String[] STRINGS;

    static {
        // Decodes the packed string table in two passes.
        String[] strings = new String[9];
        // Next free slot in the table; both passes together write into the same nine-element
        // array.
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        // Length of the first segment in this pass; each later segment's length is the character
        // stored just before that segment.
        char segmentLength = '\u0016';
        // Starts at -1 so the pre-increment in the substring call yields 0 for the first segment
        // and skips the length character for later ones.
        int position = -1;
        int seed = 13;
        boolean lastPass = false;
        while (true) {
            // The pre-increment happens before position + segmentLength is evaluated, so the
            // substring covers exactly segmentLength characters starting at the new position.
            char[] chars = packed.substring(++position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The key cycles through seven constants by index mod 7; for example index 8 uses
                // 114, XORed with the pass seed before being applied to the character.
                switch (index % 7) {
                    case 0:
                        mask = 126;
                        break;
                    case 1:
                        mask = 114;
                        break;
                    case 2:
                        mask = 91;
                        break;
                    case 3:
                        mask = 117;
                        break;
                    case 4:
                        mask = 120;
                        break;
                    case 5:
                        mask = 15;
                        break;
                    default:
                        mask = 75;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ mask));
                index++;
            } while (index < chars.length);
            // Interning makes each decoded entry share one instance with any equal string
            // constant.
            strings[count++] = new String(chars).intern();
            // After the segment, position points at the next length character; when it passes the
            // end, the current pass is over.
            if ((position += segmentLength) < packedLength) {
                segmentLength = packed.charAt(position);
                continue;
            }
            // The second pass reloads the input with its own seed and first length, then the loop
            // stops after it finishes.
            if (lastPass) {
                break;
            }
            packed = "";
            packedLength = ""
                    .length();
            segmentLength = '\u0017';
            position = -1;
            seed = 66;
            lastPass = true;
        }
        STRINGS = strings;
    }

    @Override
    public void signFile(URI sourceFile, URI targetFile, SigningProperties signingProperties) throws PasswordException, Exception {
        // Later calls read signingProperties from the instance, so it is assigned before
        // delegating.
        this.signingProperties = signingProperties;
        Log.log(MessageManager.getMessage(STRINGS[5]));
        this.signFile(sourceFile, targetFile);
        Log.log(MessageManager.getMessage(STRINGS[2]));
    }

    @Override
    public void signFile(URI sourceFile, URI targetFile) throws PasswordException, Exception {
        // Both URIs are wrapped as transport objects, and the source file name is passed on for
        // use in the signed attributes.
        TransportSource transportSource = new TransportSource(sourceFile);
        TransportStream transportStream = new TransportStream(targetFile);
        this.signTransport(transportSource, ByteUtils.getFileName(sourceFile), transportStream);
    }

    @Override
    public void signTransport(TransportSource sourceTransportData, String fileName, TransportStream targetTransportData) throws PasswordException, Exception {
        MemoryMonitor.check(false);
        // A null flag and a non-null flag select different input, output and cleanup paths
        // throughout this method.
        String controlFlag = CmsSigner.getControlFlag();
        File signedFile = null;
        File timestampedFile = null;
        Log.log(MessageManager.getMessage(STRINGS[8]));
        org.mozilla.jss.pkix.cert.Certificate certePriv = this.signingProperties.getKeyCertInfo().getCertDecoded();
        SignedDataHolder holder;
        // Streamed sources, or a null flag, are read through a stream that closes once the holder
        // is built; otherwise all source bytes are loaded into memory first.
        if (controlFlag == null || sourceTransportData.isStreamed()) {
            try (InputStream sourceInput = DataReader.openStream(sourceTransportData)) {
                holder = new SignedDataHolder(sourceInput, sourceTransportData.getName());
            }
        } else {
            holder = new SignedDataHolder(DataReader.readData(sourceTransportData));
        }
        try {
            try (InputStream signedInputStream = holder.openContentStream(this.signingProperties)) {
                // Digest of the content the holder exposes; it is placed in the signed attributes
                // rather than being signed directly.
                byte[] eDigestHash = this.signingProperties.getPublicProvider().hashMessage(signedInputStream, this.signingProperties.getDigestAlgorithm());
                // The ContentInfo carries only the type identifier and no content, so the
                // signature stays detached and the signed data remains in the document.
                org.mozilla.jss.pkcs7.ContentInfo contentInfo = new org.mozilla.jss.pkcs7.ContentInfo(new OBJECT_IDENTIFIER(STRINGS[4]), null);
                Log.log(MessageManager.getMessage(STRINGS[3]));
                // The signer is identified by the certificate's issuer and serial number.
                IssuerAndSerialNumber identifier = new IssuerAndSerialNumber(certePriv.getInfo().getIssuer(), certePriv.getInfo().getSerialNumber());
                SET certList = new SET();
                certList.elementAt(this.signingProperties.getKeyCertInfo().getCertDecoded());
                org.mozilla.jss.pkix.primitive.AlgorithmIdentifier digestAlgorithm = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(this.signingProperties.getDigestAlgorithm().b(), new NULL());
                SET signerDigestAlgorithms = new SET();
                signerDigestAlgorithms.addElement(digestAlgorithm);
                org.mozilla.jss.pkix.primitive.AlgorithmIdentifier signDigestAlgorithm = this.digestAlgorithmIdentifier(this.signingProperties);
                // The attributes are DER-encoded and that encoding is hashed, so the same SET
                // object must go into the SignerInfo or the signature will not match.
                SET signedAttributes = this.buildSignedAttributes(eDigestHash, this.signingProperties.getKeyCertInfo().getCertDecoded(), fileName);
                ByteArrayOutputStream signedAttributesOutput = new ByteArrayOutputStream();
                signedAttributes.encode(signedAttributesOutput);
                byte[] signedAttributesHash = this.signingProperties.getPublicProvider().hashMessage(signedAttributesOutput.toByteArray(), this.signingProperties.getDigestAlgorithm());
                // Steps 1 and 2 bracket key use and output writing, respectively.
                this.startStep(1);
                Log.log(MessageManager.getMessage(STRINGS[1]));
                // The private provider signs the attribute hash and may call the password handler,
                // which is where a PasswordException can arise.
                byte[] encryptedSignature = this.signingProperties.getKeyCertInfo().getPrivateProvider().signData(signedAttributesHash, this.signingProperties.getDigestAlgorithm(), this.signingProperties.getKeyCertInfo(), this.passwordHandler);
                SET unsignedAttributes = new SET();
                // The SignerInfo is filled with the identifier, both algorithm identifiers, the
                // signed attributes, an empty unsigned-attribute SET and the signature value.
                SignerInfo signerInfo = new SignerInfo();
                signerInfo.a(new INTEGER(1L));
                signerInfo.a(identifier);
                signerInfo.a(digestAlgorithm);
                signerInfo.b(signDigestAlgorithm);
                signerInfo.a(signedAttributes);
                signerInfo.b(unsignedAttributes);
                signerInfo.a(new OCTET_STRING(encryptedSignature));
                Log.log(MessageManager.getMessage(STRINGS[0]));
                this.endStep(1);
                SET signerInfos = new SET();
                signerInfos.addElement(signerInfo);
                SignedData signedData = new SignedData(signerDigestAlgorithms, contentInfo, certList, null, signerInfos);
                // processSignature runs before the final encoding, so anything it adds to
                // signedData or signerInfo ends up in the output.
                this.processSignature(signedData, signerInfo);
                org.mozilla.jss.pkcs7.ContentInfo finalContentInfo = new org.mozilla.jss.pkcs7.ContentInfo(signedData);
                ByteArrayOutputStream finalContentInfoOutput = new ByteArrayOutputStream();
                finalContentInfo.encode(finalContentInfoOutput);
                // The bytes returned by embed are passed to addTimestamp so the time-stamp covers
                // this signature.
                byte[] signatureBytes = holder.embed(finalContentInfoOutput.toByteArray());
                signedFile = holder.getOutputFile();
                timestampedFile = null;
                // A time-stamp is requested when the flag is null or the configured signature type
                // ranks above PAdES_T.
                if (controlFlag == null || this.signingProperties.getSignatureType().isParentThan(SignatureType.PAdES_T)) {
                    timestampedFile = this.addTimestamp(signedFile, this.signingProperties, signatureBytes);
                }
                // Prefer the time-stamped file when one was produced.
                File fileToWrite = controlFlag == null ? timestampedFile : (timestampedFile != null ? timestampedFile : signedFile);
                this.startStep(2);
                boolean hasUri = targetTransportData.hasUri();
                // With a non-null flag, a target URI sends remote targets through writeData and
                // local ones through a file copy to the URI path.
                if (controlFlag != null && hasUri) {
                    Log.log(MessageManager.getMessage(STRINGS[7]));
                }
                if (controlFlag == null || hasUri) {
                    boolean writeData = controlFlag == null ? hasUri : targetTransportData.isRemote();
                    if (writeData) {
                        DataWriter.writeData(targetTransportData.getUri(), fileToWrite);
                    }
                    if (controlFlag == null || !writeData) {
                        File targetFilePath = new File(targetTransportData.getUri().getPath());
                        DataWriter.writeToFile(targetFilePath, fileToWrite);
                    }
                    Log.log(MessageFormat.format(MessageManager.getMessage(STRINGS[6]), ByteUtils.toDisplayString(targetTransportData.getUri())));
                }
                // Without a target URI, the file is copied into the target's output stream; the
                // bytes are only read and written when the flag is non-null.
                if (controlFlag == null || !hasUri) {
                    try (InputStream fileSignedInput = new BufferedInputStream(new FileInputStream(fileToWrite))) {
                        OutputStream targetOutput = targetTransportData.getOutputStream();
                        try {
                            // The buffer is sized by available() on the freshly opened file, and a
                            // single read fills it.
                            byte[] inputBytes = new byte[fileSignedInput.available()];
                            if (controlFlag != null) {
                                fileSignedInput.read(inputBytes);
                                targetOutput.write(inputBytes);
                            }
                        } catch (Throwable writeError) {
                            if (targetOutput != null) {
                                try {
                                    targetOutput.close();
                                } catch (Throwable closeError) {
                                    writeError.addSuppressed(closeError);
                                }
                            }
                            throw writeError;
                        }
                        if (controlFlag != null && targetOutput != null) {
                            targetOutput.close();
                        }
                    }
                }
                this.endStep(2);
                // The result object is optional; when present, it receives the attributes from the
                // signed SET and the SignerInfo.
                if (this.signingResult != null) {
                    this.signingResult.setAttributes(ASN1Utils.getAttributes(signedAttributes, signerInfo));
                }
            }
        } finally {
            // Remove the temporary files.
            if (controlFlag == null) {
                signedFile.delete();
            } else {
                if (signedFile != null) {
                    signedFile.delete();
                }
                if (timestampedFile != null) {
                    timestampedFile.delete();
                }
            }
            if (controlFlag == null || holder != null) {
                holder.dispose();
            }
        }
    }

    /**
     * Re-reads the signed file in a new holder, hashes the stream that holder opens for the given
     * signature using the time-stamp digest algorithm, and asks TimeStampClient for a token over
     * that hash. The token is DER-encoded and embedded, and the holder's output file is returned
     * after finish.
     */
    public File addTimestamp(File signedFile, SigningProperties signingProperties, byte[] signature) throws Exception {
        String controlFlag = CmsSigner.getControlFlag();
        SignedDataHolder holder = new SignedDataHolder(new FileInputStream(signedFile), signedFile.getName());
        // Breaking out of this block with a null flag skips the explicit stream close; finish
        // still runs afterwards, and it also runs on any error before the error is rethrown.
        done: {
            try {
                InputStream signedFileInputStream = holder.openSignatureStream(signingProperties.getKeyCertInfo().getCertDecoded(), signingProperties.getLocalStore(), signature);
                try {
                    byte[] timestampBytes = signingProperties.getPublicProvider().hashMessage(signedFileInputStream, signingProperties.getTimeStampingProperties().getDigestAlgorithm());
                    TimeStampClient timeStampClient = new TimeStampClient(signingProperties.getTimeStampingProperties(), this.passwordHandler);
                    TimeStampingResultWrapper resultWrapper = new TimeStampingResultWrapper();
                    holder.embed(org.mozilla.jss.asn1.ASN1Util.encode(timeStampClient.requestTimeStamp(timestampBytes, signingProperties.getTimeStampingProperties().getDigestAlgorithm(), resultWrapper, signingProperties.getLocalStore(), this.certificateInfoFactory)));
                } catch (Throwable timestampError) {
                    // On a time-stamping failure the signature stream is closed, close errors are
                    // kept as suppressed, and the original error propagates to the outer handler.
                    if (signedFileInputStream != null) {
                        try {
                            signedFileInputStream.close();
                        } catch (Throwable closeError) {
                            timestampError.addSuppressed(closeError);
                        }
                    }
                    throw timestampError;
                }
                if (controlFlag == null) {
                    break done;
                }
                if (signedFileInputStream != null) {
                    signedFileInputStream.close();
                }
            } catch (Throwable error) {
                holder.finish();
                throw error;
            }
            holder.finish();
        }
        return holder.getOutputFile();
    }
}
