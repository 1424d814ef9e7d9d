package pl.com.galmelix.i.signing;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.text.MessageFormat;

import org.mozilla.jss.asn1.R;
import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.V;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ay;
import org.mozilla.jss.pkix.o;
import org.mozilla.jss.pkix.u;
import org.mozilla.jss.pkix.w;

import pl.com.galmelix.asn1.CertificateClassifier;
import pl.com.galmelix.crypto.common.utils.LogUtils;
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
    private static final String[] STRINGS;

    static {
        // Decodes the packed string table in two passes.
        String[] strings = new String[9];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char segmentLength = '\u0016';
        int position = -1;
        int seed = 13;
        boolean lastPass = false;
        while (true) {
            char[] chars = packed.substring(++position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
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
            strings[count++] = new String(chars).intern();
            if ((position += segmentLength) < packedLength) {
                segmentLength = packed.charAt(position);
                continue;
            }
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
        this.signingProperties = signingProperties;
        LogUtils.log(MessageManager.getMessage(STRINGS[5]));
        this.signFile(sourceFile, targetFile);
        LogUtils.log(MessageManager.getMessage(STRINGS[2]));
    }

    @Override
    public void signFile(URI sourceFile, URI targetFile) throws PasswordException, Exception {
        TransportSource transportSource = new TransportSource(sourceFile);
        TransportStream transportStream = new TransportStream(targetFile);
        this.signTransport(transportSource, ByteUtils.getFileName(sourceFile), transportStream);
    }

    @Override
    public void signTransport(TransportSource sourceTransportData, String fileName, TransportStream targetTransportData) throws PasswordException, Exception {
        MemoryMonitor.check(false);
        String controlFlag = CmsSigner.getControlFlag();
        File signedFile = null;
        File timestampedFile = null;
        LogUtils.log(MessageManager.getMessage(STRINGS[8]));
        org.mozilla.jss.d.a.a certePriv = this.signingProperties.getKeyCertInfo().getCertDecoded();
        SignedDataHolder holder;
        if (controlFlag == null || sourceTransportData.isStreamed()) {
            try (InputStream sourceInput = DataReader.openStream(sourceTransportData)) {
                holder = new SignedDataHolder(sourceInput, sourceTransportData.getName());
            }
        } else {
            holder = new SignedDataHolder(DataReader.readData(sourceTransportData));
        }
        try {
            try (InputStream signedInputStream = holder.openContentStream(this.signingProperties)) {
                byte[] eDigestHash = this.signingProperties.getPublicProvider().hashMessage(signedInputStream, this.signingProperties.getDigestAlgorithm());
                org.mozilla.jss.c.c contentInfo = new org.mozilla.jss.c.c(new T(STRINGS[4]), null);
                LogUtils.log(MessageManager.getMessage(STRINGS[3]));
                o identifier = new o(certePriv.e().d(), certePriv.e().b());
                ac certList = new ac();
                certList.a(this.signingProperties.getKeyCertInfo().getCertDecoded());
                org.mozilla.jss.d.c.d digestAlgorithm = new org.mozilla.jss.d.c.d(this.signingProperties.getDigestAlgorithm().b(), new R());
                ac signerDigestAlgorithms = new ac();
                signerDigestAlgorithms.a(digestAlgorithm);
                org.mozilla.jss.d.c.d signDigestAlgorithm = this.digestAlgorithmIdentifier(this.signingProperties);
                ac signedAttributes = this.buildSignedAttributes(eDigestHash, this.signingProperties.getKeyCertInfo().getCertDecoded(), fileName);
                ByteArrayOutputStream signedAttributesOutput = new ByteArrayOutputStream();
                signedAttributes.a(signedAttributesOutput);
                byte[] signedAttributesHash = this.signingProperties.getPublicProvider().hashMessage(signedAttributesOutput.toByteArray(), this.signingProperties.getDigestAlgorithm());
                this.startStep(1);
                LogUtils.log(MessageManager.getMessage(STRINGS[1]));
                byte[] encryptedSignature = this.signingProperties.getKeyCertInfo().getPrivateProvider().signData(signedAttributesHash, this.signingProperties.getDigestAlgorithm(), this.signingProperties.getKeyCertInfo(), this.passwordHandler);
                ac unsignedAttributes = new ac();
                w signerInfo = new w();
                signerInfo.a(new ay(1L));
                signerInfo.a(identifier);
                signerInfo.a(digestAlgorithm);
                signerInfo.b(signDigestAlgorithm);
                signerInfo.a(signedAttributes);
                signerInfo.b(unsignedAttributes);
                signerInfo.a(new V(encryptedSignature));
                LogUtils.log(MessageManager.getMessage(STRINGS[0]));
                this.endStep(1);
                ac signerInfos = new ac();
                signerInfos.a(signerInfo);
                u signedData = new u(signerDigestAlgorithms, contentInfo, certList, null, signerInfos);
                this.processSignature(signedData, signerInfo);
                org.mozilla.jss.c.c finalContentInfo = new org.mozilla.jss.c.c(signedData);
                ByteArrayOutputStream finalContentInfoOutput = new ByteArrayOutputStream();
                finalContentInfo.a(finalContentInfoOutput);
                byte[] signatureBytes = holder.embed(finalContentInfoOutput.toByteArray());
                signedFile = holder.getOutputFile();
                timestampedFile = null;
                if (controlFlag == null || this.signingProperties.getSignatureType().isParentThan(SignatureType.PAdES_T)) {
                    timestampedFile = this.addTimestamp(signedFile, this.signingProperties, signatureBytes);
                }
                // Prefer the time-stamped file when one was produced.
                File fileToWrite = controlFlag == null ? timestampedFile : (timestampedFile != null ? timestampedFile : signedFile);
                this.startStep(2);
                boolean hasUri = targetTransportData.hasUri();
                if (controlFlag != null && hasUri) {
                    LogUtils.log(MessageManager.getMessage(STRINGS[7]));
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
                    LogUtils.log(MessageFormat.format(MessageManager.getMessage(STRINGS[6]), ByteUtils.toDisplayString(targetTransportData.getUri())));
                }
                if (controlFlag == null || !hasUri) {
                    try (InputStream fileSignedInput = new BufferedInputStream(new FileInputStream(fileToWrite))) {
                        OutputStream targetOutput = targetTransportData.getOutputStream();
                        try {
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
                if (controlFlag == null || this.signingResult != null) {
                    this.signingResult.setAttributes(CertificateClassifier.getAttributes(signedAttributes, signerInfo));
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

    public File addTimestamp(File signedFile, SigningProperties signingProperties, byte[] signature) throws Exception {
        String controlFlag = CmsSigner.getControlFlag();
        SignedDataHolder holder = new SignedDataHolder(new FileInputStream(signedFile), signedFile.getName());
        done: {
            try {
                InputStream signedFileInputStream = holder.openSignatureStream(signingProperties.getKeyCertInfo().getCertDecoded(), signingProperties.getLocalStore(), signature);
                try {
                    byte[] timestampBytes = signingProperties.getPublicProvider().hashMessage(signedFileInputStream, signingProperties.getTimeStampingProperties().getDigestAlgorithm());
                    TimeStampClient timeStampClient = new TimeStampClient(signingProperties.getTimeStampingProperties(), this.passwordHandler);
                    TimeStampingResultWrapper resultWrapper = new TimeStampingResultWrapper();
                    holder.embed(org.mozilla.jss.asn1.i.a(timeStampClient.requestTimeStamp(timestampBytes, signingProperties.getTimeStampingProperties().getDigestAlgorithm(), resultWrapper, signingProperties.getLocalStore(), this.certificateInfoFactory)));
                } catch (Throwable timestampError) {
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
