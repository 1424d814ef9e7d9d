package pl.com.galmelix.signing;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.mozilla.jss.asn1.cc;
import org.mozilla.jss.asn1.tb;
import org.mozilla.jss.asn1.vb;
import org.mozilla.jss.asn1.yc;
import org.mozilla.jss.c.i;
import org.mozilla.jss.c.m;
import org.mozilla.jss.c.o;
import org.mozilla.jss.c.q;

import pl.com.galmelix.crypto.common.utils.FileUtils;
import pl.com.galmelix.crypto.library.adapters.TimeStampingAdapterBase;
import pl.com.galmelix.crypto.library.EncryptionAlgorithm;
import pl.com.galmelix.crypto.library.wrappers.ExportResult;
import pl.com.galmelix.crypto.library.wrappers.RecipientDescriptor;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider2;
import pl.com.galmelix.format.KeyIdCalculator;
import pl.com.galmelix.transport.ContentSource;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.ResponseBuffer;

public class EnvelopeCipher extends TimeStampingAdapterBase {
    private static final String[] strings;

    static {
        // literals are stored XOR-masked with a five-byte key
        String[] values = new String[] { "", "", "", "", "" };
        for (int n = 0; n < values.length; n++) {
            char[] chars = values[n].toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int key;
                switch (k % 5) {
                    case 0:
                        key = 18;
                        break;
                    case 1:
                        key = 26;
                        break;
                    case 2:
                        key = 66;
                        break;
                    case 3:
                        key = 110;
                        break;
                    default:
                        key = 98;
                        break;
                }
                chars[k] = (char) (chars[k] ^ key);
            }
            values[n] = new String(chars).intern();
        }
        strings = values;
    }

    private void deleteTempFile(File file) {
        try {
            File file2 = file;
            if (CmsSigner.opaqueFlag == 0) {
                if (file == null) {
                    return;
                }
                file2 = file;
            }
            FileUtils.delete(file2);
            return;
        }
        catch (Exception ignored) {
            return;
        }
    }

    @Override
    public ExportResult signTransport(ContentSource contentSource, ResponseBuffer buffer) {
        int b = CmsSigner.opaqueFlag;
        File tempFile = null;
        this.notifyStart(9);
        try {
            try {
                ArrayList<KeyCertInfo> keyCertInfos = this.properties.getRecipients();
                if (keyCertInfos.size() == 0) {
                    throw new IllegalArgumentException();
                }
                CryptoProvider2 provider = this.properties.getCryptoProvider();
                EncryptionAlgorithm algo = this.properties.getAlgorithm();
                SecretKey secKey = KeyGenerator.getInstance(algo.getKeyID()).generateKey();
                byte[] inputBytes = null;
                URI inputUri = null;
                String attachedFileName = strings[2];
                if (b == 0 && contentSource.isExternal()) {
                    if (contentSource.isFile()) {
                        org.mozilla.jss.util.e.a(true);
                        inputUri = contentSource.getUri();
                        tempFile = FileUtils.createTempFile();
                    } else {
                        org.mozilla.jss.util.e.a(false);
                        inputBytes = DataReader.readData(contentSource.getInputStream());
                    }
                    attachedFileName = contentSource.getFileName();
                } else {
                    inputBytes = contentSource.getData();
                }
                Cipher cipher = provider.initCipher(algo.getAlgoID(), secKey, null, 1);
                InputStream inStream;
                if (inputBytes != null) {
                    inStream = new ByteArrayInputStream(inputBytes);
                } else {
                    inStream = new FileInputStream(new File(inputUri));
                }
                OutputStream cipherOut = tempFile != null ? new FileOutputStream(tempFile) : new ByteArrayOutputStream();
                OutputStream out = new CipherOutputStream(cipherOut, cipher);
                boolean attach = this.properties.isCompressed();
                int bufferLength = attach ? 1 : 0;
                if (b == 0) {
                    if (attach) {
                        out = new ZipOutputStream(out);
                        ZipEntry zEntry = new ZipEntry(attachedFileName);
                        zEntry.setComment(strings[4]);
                        ((ZipOutputStream) out).putNextEntry(zEntry);
                    }
                    bufferLength = 4096;
                }
                byte[] bytes = new byte[bufferLength];
                int chunk;
                while ((chunk = inStream.read(bytes)) >= 0) {
                    out.write(bytes, 0, chunk);
                    if (b != 0) {
                        break;
                    }
                }
                if (chunk < 0) {
                    out.close();
                }
                org.mozilla.jss.d.c.b algoID = new org.mozilla.jss.d.c.b(new tb(algo.getAlgoDottedOID()), new vb(cipher.getIV()));
                i encCont = new i(new tb(strings[1]), algoID, tempFile != null ? new vb(tempFile) : new vb(((ByteArrayOutputStream) cipherOut).toByteArray()));
                org.mozilla.jss.d.c.b keyEncAlgo = new org.mozilla.jss.d.c.b(new tb(strings[0]));
                cc recipients = new cc();
                Iterator<KeyCertInfo> iter = keyCertInfos.iterator();
                while (iter.hasNext()) {
                    org.mozilla.jss.d.a.a certDecoded = iter.next().getCertDecoded();
                    o issuerAndSerial = new o(certDecoded.d().d(), certDecoded.d().b());
                    RecipientDescriptor recipientId = new RecipientDescriptor();
                    recipientId.setSerialNumber(KeyIdCalculator.encode(issuerAndSerial.b().toByteArray()));
                    recipientId.setIssuer(issuerAndSerial.a_4().i(""));
                    this.resultWrapper.addRecipient(recipientId);
                    byte[] encKey = provider.encryptKey(secKey.getEncoded(), certDecoded);
                    recipients.a(new q(new yc(0L), issuerAndSerial, keyEncAlgo, new vb(encKey)));
                    if (b != 0) {
                        return this.resultWrapper;
                    }
                }
                m env = new m(new yc(0L), recipients, encCont);
                org.mozilla.jss.c.c contentInfo = new org.mozilla.jss.c.c(env);
                this.notifyEnd(9);
                this.notifyStart(2);
                if (b == 0 && !buffer.isExternal()) {
                    contentInfo.a(buffer.getOutputStream());
                } else {
                    OutputStream outBuff = buffer.getOutputStream();
                    contentInfo.a(outBuff);
                    if (b == 0) {
                        if (buffer.hasTarget()) {
                            DataWriter.writeData(buffer.getTarget(), buffer.getSource());
                        }
                        outBuff.close();
                    } else {
                        contentInfo.a(buffer.getOutputStream());
                    }
                }
                this.notifyEnd(2);
                this.resultWrapper.setStatus(0);
            }
            catch (Exception ex) {
                ByteArrayOutputStream memOut = new ByteArrayOutputStream();
                ex.printStackTrace(new PrintStream(memOut));
                if (b == 0) {
                    if (ex.getMessage() != null) {
                        this.resultWrapper.setErrorMessage(ex.getMessage());
                    }
                    try {
                        this.resultWrapper.setErrorDetails(new String(memOut.toByteArray(), strings[3]));
                    }
                    catch (UnsupportedEncodingException ignored) {
                        this.resultWrapper.setErrorDetails(new String(memOut.toByteArray()));
                    }
                    if (this.resultWrapper.getStatus() == -1) {
                        this.resultWrapper.setStatus(1);
                    }
                }
            }
        }
        catch (Throwable t) {
            this.deleteTempFile(tempFile);
            throw t;
        }
        this.deleteTempFile(tempFile);
        return this.resultWrapper;
    }

    @Override
    public ExportResult signUri(URI sourceUri, URI destUri) {
        int b = CmsSigner.opaqueFlag;
        File tempFile = null;
        try {
            try {
                ArrayList<KeyCertInfo> keyCertInfos = this.properties.getRecipients();
                if (keyCertInfos.size() == 0) {
                    throw new IllegalArgumentException();
                }
                CryptoProvider2 provider = this.properties.getCryptoProvider();
                EncryptionAlgorithm algo = this.properties.getAlgorithm();
                SecretKey secKey = KeyGenerator.getInstance(algo.getKeyID()).generateKey();
                File source = new File(sourceUri);
                if (b == 0) {
                    if (FileUtils.isLargeFile(source)) {
                        tempFile = FileUtils.createTempFile();
                    }
                } else {
                    tempFile = source;
                }
                org.mozilla.jss.util.e.a(tempFile != null);
                Cipher cipher = provider.initCipher(algo.getAlgoID(), secKey, null, 1);
                InputStream inStream = new FileInputStream(source);
                OutputStream cipherOut = tempFile != null ? new FileOutputStream(tempFile) : new ByteArrayOutputStream();
                OutputStream out = new CipherOutputStream(cipherOut, cipher);
                int chunk;
                try {
                    boolean attach = this.properties.isCompressed();
                    int bufferLength = attach ? 1 : 0;
                    if (b == 0) {
                        if (attach) {
                            out = new ZipOutputStream(out);
                            ZipEntry zEntry = new ZipEntry(source.getName());
                            zEntry.setComment(strings[4]);
                            ((ZipOutputStream) out).putNextEntry(zEntry);
                        }
                        bufferLength = 4096;
                    }
                    byte[] bytes = new byte[bufferLength];
                    while ((chunk = inStream.read(bytes)) >= 0) {
                        out.write(bytes, 0, chunk);
                        if (b != 0) {
                            break;
                        }
                    }
                }
                catch (Throwable t) {
                    inStream.close();
                    out.close();
                    throw t;
                }
                if (chunk < 0) {
                    inStream.close();
                    out.close();
                }
                org.mozilla.jss.d.c.b algoID = new org.mozilla.jss.d.c.b(new tb(algo.getAlgoDottedOID()), new vb(cipher.getIV()));
                i encCont = new i(new tb(strings[1]), algoID, tempFile != null ? new vb(tempFile) : new vb(((ByteArrayOutputStream) cipherOut).toByteArray()));
                org.mozilla.jss.d.c.b keyEncAlgo = new org.mozilla.jss.d.c.b(new tb(strings[0]));
                cc recipients = new cc();
                Iterator<KeyCertInfo> iter = keyCertInfos.iterator();
                while (iter.hasNext()) {
                    org.mozilla.jss.d.a.a certDecoded = iter.next().getCertDecoded();
                    o issuerAndSerial = new o(certDecoded.d().d(), certDecoded.d().b());
                    RecipientDescriptor recipientId = new RecipientDescriptor();
                    recipientId.setSerialNumber(KeyIdCalculator.encode(issuerAndSerial.b().toByteArray()));
                    recipientId.setIssuer(issuerAndSerial.a_4().i(""));
                    this.resultWrapper.addRecipient(recipientId);
                    byte[] encKey = provider.encryptKey(secKey.getEncoded(), certDecoded);
                    recipients.a(new q(new yc(0L), issuerAndSerial, keyEncAlgo, new vb(encKey)));
                    if (b != 0) {
                        return this.resultWrapper;
                    }
                }
                m env = new m(new yc(0L), recipients, encCont);
                org.mozilla.jss.c.c contentInfo = new org.mozilla.jss.c.c(env);
                OutputStream destOut = new FileOutputStream(new File(destUri));
                contentInfo.a(destOut);
                destOut.close();
                this.resultWrapper.setStatus(0);
            }
            catch (Exception ex) {
                ByteArrayOutputStream memOut = new ByteArrayOutputStream();
                ex.printStackTrace(new PrintStream(memOut));
                if (b == 0) {
                    if (ex.getMessage() != null) {
                        this.resultWrapper.setErrorMessage(ex.getMessage());
                    }
                    try {
                        this.resultWrapper.setErrorDetails(new String(memOut.toByteArray(), strings[3]));
                    }
                    catch (UnsupportedEncodingException ignored) {
                        this.resultWrapper.setErrorDetails(new String(memOut.toByteArray()));
                    }
                    if (this.resultWrapper.getStatus() == -1) {
                        this.resultWrapper.setStatus(1);
                    }
                }
            }
        }
        catch (Throwable t) {
            this.deleteTempFile(tempFile);
            throw t;
        }
        this.deleteTempFile(tempFile);
        return this.resultWrapper;
    }

    @Override
    public ExportResult verifyUri(URI sourceUri, URI contentUri) {
        int b = CmsSigner.opaqueFlag;
        File tempFile = null;
        InputStream encStream = null;
        boolean failed = false;
        try {
            try {
                KeyCertInfo recipientInfo = null;
                encStream = new BufferedInputStream(new FileInputStream(sourceUri.getPath()));
                m env = (m) ((org.mozilla.jss.c.c) org.mozilla.jss.asn1.i.a(org.mozilla.jss.c.c.f(), encStream)).c();
                cc recipients = env.b();
                q recipient = null;
                int index = 0;
                while (index < recipients.a_4()) {
                    q rid = (q) recipients.a(index);
                    o issuerAndSerial = rid.b();
                    RecipientDescriptor recipientId = new RecipientDescriptor();
                    recipientId.setSerialNumber(KeyIdCalculator.encode(issuerAndSerial.b().toByteArray()));
                    recipientId.setIssuer(issuerAndSerial.a_4().i(""));
                    this.resultWrapper.addRecipient(recipientId);
                    recipientInfo = this.properties.findKeyCertInfo(issuerAndSerial.a_4(), issuerAndSerial.b());
                    if (b != 0) {
                        continue;
                    }
                    if (recipientInfo != null) {
                        recipient = rid;
                        break;
                    }
                    index++;
                }
                if (b == 0 && recipient == null) {
                    this.resultWrapper.setStatus(2);
                    throw new InvalidKeyException();
                }
                byte[] encKey = recipient.d().a_4();
                i encContent = env.c();
                tb algoOid = encContent.b().a_4();
                EncryptionAlgorithm algo = EncryptionAlgorithm.getFromDottedOID(algoOid.b());
                if (algo == null) {
                    throw new NoSuchAlgorithmException(algoOid.toString());
                }
                byte[] decKey = recipientInfo.getPrivateProvider().decryptKey(encKey, recipientInfo);
                byte[] iv = ((org.mozilla.jss.asn1.e) encContent.b().b()).c();
                vb encryptedContent = encContent.c();
                CryptoProvider2 provider = this.properties.getCryptoProvider();
                SecretKeySpec secKey = new SecretKeySpec(decKey, algo.getKeyID());
                IvParameterSpec paramSpec = new IvParameterSpec(iv);
                Cipher cipher = provider.initCipher(algo.getAlgoID(), secKey, paramSpec, 2);
                tempFile = encryptedContent.c();
                org.mozilla.jss.util.e.a(tempFile != null);
                InputStream contentIn2 = tempFile != null ? new FileInputStream(tempFile) : new ByteArrayInputStream(encryptedContent.a_4());
                CipherInputStream contentIn = new CipherInputStream(contentIn2, cipher);
                OutputStream out = new FileOutputStream(contentUri.getPath());
                byte[] bytes = new byte[4096];
                int chunk;
                while ((chunk = contentIn.read(bytes)) >= 0) {
                    out.write(bytes, 0, chunk);
                    if (b != 0) {
                        break;
                    }
                }
                if (chunk < 0) {
                    out.close();
                    this.resultWrapper.setKeyCertInfo(recipientInfo);
                    this.resultWrapper.setStatus(0);
                }
            }
            catch (Exception ex) {
                ByteArrayOutputStream memOut = new ByteArrayOutputStream();
                ex.printStackTrace(new PrintStream(memOut));
                if (b == 0) {
                    if (ex.getMessage() != null) {
                        this.resultWrapper.setErrorMessage(ex.getMessage());
                    }
                    try {
                        this.resultWrapper.setErrorDetails(new String(memOut.toByteArray(), strings[3]));
                    }
                    catch (UnsupportedEncodingException ignored) {
                        this.resultWrapper.setErrorDetails(new String(memOut.toByteArray()));
                    }
                    if (this.resultWrapper.getStatus() == -1) {
                        this.resultWrapper.setStatus(1);
                    }
                } else {
                    this.resultWrapper.setStatus(1);
                }
                failed = true;
            }
        }
        catch (Throwable t) {
            if (b == 0) {
                if (encStream != null) {
                    try {
                        encStream.close();
                    }
                    catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                }
                this.deleteTempFile(tempFile);
            }
            throw t;
        }
        if (failed) {
            if (b != 0 || encStream != null) {
                try {
                    encStream.close();
                }
                catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
            this.deleteTempFile(tempFile);
        } else if (b == 0) {
            if (encStream != null) {
                try {
                    encStream.close();
                }
                catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
            this.deleteTempFile(tempFile);
        }
        return this.resultWrapper;
    }

    @Override
    public ExportResult verifyTransport(ContentSource source, ResponseBuffer destination) {
        int b = CmsSigner.opaqueFlag;
        File tempFile = null;
        try {
            try {
                this.notifyStart(10);
                KeyCertInfo recipientInfo = null;
                URI inputUri = null;
                byte[] inputBytes = null;
                if (b == 0 && source.isExternal()) {
                    if (source.isFile()) {
                        org.mozilla.jss.util.e.a(true);
                        inputUri = source.getUri();
                        tempFile = FileUtils.createTempFile();
                    } else {
                        org.mozilla.jss.util.e.a(false);
                        inputBytes = DataReader.readData(source.getInputStream());
                    }
                } else {
                    inputBytes = source.getData();
                }
                InputStream inStream;
                if (inputBytes != null) {
                    inStream = new ByteArrayInputStream(inputBytes);
                } else {
                    inStream = new FileInputStream(new File(inputUri));
                }
                BufferedInputStream encStream = new BufferedInputStream(inStream);
                m env = (m) ((org.mozilla.jss.c.c) org.mozilla.jss.asn1.i.a(org.mozilla.jss.c.c.f(), encStream)).c();
                cc recipients = env.b();
                q recipient = null;
                int index = 0;
                while (index < recipients.a_4()) {
                    q rid = (q) recipients.a(index);
                    o issuerAndSerial = rid.b();
                    RecipientDescriptor recipientId = new RecipientDescriptor();
                    recipientId.setSerialNumber(KeyIdCalculator.encode(issuerAndSerial.b().toByteArray()));
                    recipientId.setIssuer(issuerAndSerial.a_4().i(""));
                    this.resultWrapper.addRecipient(recipientId);
                    recipientInfo = this.properties.findKeyCertInfo(issuerAndSerial.a_4(), issuerAndSerial.b());
                    if (b != 0) {
                        return this.resultWrapper;
                    }
                    if (recipientInfo != null) {
                        recipient = rid;
                        break;
                    }
                    index++;
                }
                if (b == 0 && recipient == null) {
                    this.resultWrapper.setStatus(2);
                    throw new InvalidKeyException();
                }
                byte[] encKey = recipient.d().a_4();
                i encContent = env.c();
                tb algoOid = encContent.b().a_4();
                EncryptionAlgorithm algo = EncryptionAlgorithm.getFromDottedOID(algoOid.b());
                if (algo == null) {
                    throw new NoSuchAlgorithmException(algoOid.toString());
                }
                byte[] decKey = recipientInfo.getPrivateProvider().decryptKey(encKey, recipientInfo);
                byte[] iv = ((org.mozilla.jss.asn1.e) encContent.b().b()).c();
                vb encryptedContent = encContent.c();
                CryptoProvider2 provider = this.properties.getCryptoProvider();
                SecretKeySpec secKey = new SecretKeySpec(decKey, algo.getKeyID());
                IvParameterSpec paramSpec = new IvParameterSpec(iv);
                Cipher cipher = provider.initCipher(algo.getAlgoID(), secKey, paramSpec, 2);
                tempFile = encryptedContent.c();
                org.mozilla.jss.util.e.a(tempFile != null);
                InputStream contentIn2 = tempFile != null ? new FileInputStream(tempFile) : new ByteArrayInputStream(encryptedContent.a_4());
                CipherInputStream contentIn = new CipherInputStream(contentIn2, cipher);
                this.notifyEnd(10);
                this.notifyStart(2);
                OutputStream out = destination.getOutputStream();
                byte[] bytes = new byte[4096];
                int chunk;
                while ((chunk = contentIn.read(bytes)) >= 0) {
                    out.write(bytes, 0, chunk);
                    if (b != 0) {
                        return this.resultWrapper;
                    }
                }
                out.close();
                this.notifyEnd(2);
                this.resultWrapper.setKeyCertInfo(recipientInfo);
                this.resultWrapper.setStatus(0);
            }
            catch (Exception ex) {
                ByteArrayOutputStream memOut = new ByteArrayOutputStream();
                ex.printStackTrace(new PrintStream(memOut));
                if (b == 0) {
                    if (ex.getMessage() != null) {
                        this.resultWrapper.setErrorMessage(ex.getMessage());
                    }
                    try {
                        this.resultWrapper.setErrorDetails(new String(memOut.toByteArray(), strings[3]));
                    }
                    catch (UnsupportedEncodingException ignored) {
                        this.resultWrapper.setErrorDetails(new String(memOut.toByteArray()));
                    }
                    if (this.resultWrapper.getStatus() == -1) {
                        this.resultWrapper.setStatus(1);
                    }
                }
            }
        }
        catch (Throwable t) {
            this.deleteTempFile(tempFile);
            throw t;
        }
        this.deleteTempFile(tempFile);
        return this.resultWrapper;
    }
}
