/*
 * Builds and opens PKCS#7 EnvelopedData with the JSS ASN.1 classes. The two sign methods generate
 * a fresh symmetric key and encrypt the content with it, optionally zipping the content first.
 * They then encrypt that key for every configured recipient certificate and DER-encode the
 * envelope to a buffer or file. The two verify methods decode an envelope and find the first
 * recipient that matches a locally configured key. They recover the symmetric key with that key's
 * private provider, then decrypt the content using the IV carried in the algorithm parameters. All
 * four methods share the inherited properties and resultWrapper, append recipient ids to that
 * wrapper, and report the outcome through its result code and failure fields rather than by
 * throwing.
 */
package pl.com.galmelix.signing;

import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;
import org.mozilla.jss.asn1.ANY;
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

import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.pkcs7.EncryptedContentInfo;
import org.mozilla.jss.pkcs7.EnvelopedData;
import org.mozilla.jss.pkcs7.IssuerAndSerialNumber;
import org.mozilla.jss.pkcs7.RecipientInfo;

import pl.com.galmelix.crypto.common.utils.FileUtils;
import pl.com.galmelix.crypto.library.adapters.TimeStampingAdapterBase;
import pl.com.galmelix.crypto.library.EncryptionAlgorithm;
import pl.com.galmelix.crypto.library.wrappers.EncryptingResultWrapper;
import pl.com.galmelix.crypto.library.wrappers.IssuerAndSerialNumberWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider2;
import pl.com.galmelix.xml.XmlNodeHolder2;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.transport.ContentSource;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.ResponseBuffer;

/**
 * Every method returns the inherited resultWrapper itself, not a new object, so recipient ids and
 * failure details added here stay on that instance after the call.
 */
public class EnvelopeCipher extends TimeStampingAdapterBase {
    /**
     * Index roles as used below: 0 is the key-encryption algorithm OID, 1 is the content-type OID,
     * 2 is the default zip entry name, 3 is the charset for stack traces, and 4 is the zip entry
     * comment.
     */
    private static final String[] strings;

    static {
        // literals are stored XOR-masked with a five-byte key
        String[] values = new String[] { "", "", "", "", "" };
        // Each character is XORed with the key byte chosen by its position modulo 5, so the key
        // repeats every five characters; for example, the character at index 7 gives 7 % 5 = 2 and
        // uses 66.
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
            // Interning lets equal literals share one instance.
            values[n] = new String(chars).intern();
        }
        strings = values;
    }

    /**
     * Ignores every exception, so cleanup can never replace the exception or result that the
     * caller is already handling.
     */
    private void deleteTempFile(File file) {
        try {
            File file2 = file;
            // When guardMode is zero, a null file returns at once without reaching FileUtils.
            if (XmlNodeHolder2.guardMode == 0) {
                if (file == null) {
                    return;
                }
                file2 = file;
            }
            FileUtils.deleteTempFile(file2);
            return;
        }
        catch (Exception ignored) {
            return;
        }
    }

    @Override
    public EncryptingResultWrapper signTransport(ContentSource contentSource, ResponseBuffer buffer) {
        // Reads guardMode once, so the whole call branches on one consistent value even if the
        // static changes mid-call.
        int b = XmlNodeHolder2.guardMode;
        File tempFile = null;
        // Pairs with notifyEnd(9) after the envelope is built; if an exception is caught, the
        // matching end notification is never sent.
        this.notifyStart(9);
        try {
            try {
                ArrayList<KeyCertInfo> keyCertInfos = this.properties.getKeyCertInfos();
                // An empty recipient list becomes an IllegalArgumentException with no message,
                // which the catch below turns into result 1 with only a stack trace.
                if (keyCertInfos.size() == 0) {
                    throw new IllegalArgumentException();
                }
                CryptoProvider2 provider = this.properties.getCryptoProvider();
                EncryptionAlgorithm algo = this.properties.getEncryptionAlgorithm();
                // A new key is generated on every call, and the same key is then wrapped for each
                // recipient certificate.
                SecretKey secKey = KeyGenerator.getInstance(algo.getKeyID()).generateKey();
                byte[] inputBytes = null;
                URI inputUri = null;
                String attachedFileName = strings[2];
                // Input selection: a file URI is read straight from disk and its ciphertext goes
                // to a temp file. Any other URI is read fully into memory. A source without a URI
                // supplies its bytes directly, and the entry name stays the default.
                if (b == 0 && contentSource.hasUri()) {
                    if (contentSource.isFile()) {
                        inputUri = contentSource.getUri();
                        tempFile = FileUtils.createTempFile();
                    } else {
                        inputBytes = DataReader.readData(contentSource.openStream());
                    }
                    attachedFileName = contentSource.getName();
                } else {
                    inputBytes = contentSource.getData();
                }
                // No IV is passed here; the IV written into the envelope is read back from this
                // cipher after encryption.
                Cipher cipher = provider.initCipher(algo.getAlgoID(), secKey, null, Cipher.ENCRYPT_MODE);
                InputStream inStream;
                // An in-memory source wins, so the file stream is opened only when the file-URI
                // branch left inputBytes null.
                if (inputBytes != null) {
                    inStream = new ByteArrayInputStream(inputBytes);
                } else {
                    inStream = new FileInputStream(new File(inputUri));
                }
                // The ciphertext goes to disk only when the file-URI branch created a temp file;
                // otherwise it collects in memory for the cast at the envelope step.
                OutputStream cipherOut = tempFile != null ? new FileOutputStream(tempFile) : new ByteArrayOutputStream();
                OutputStream out = new CipherOutputStream(cipherOut, cipher);
                // When attachment is enabled and guardMode is zero, a ZipOutputStream is stacked
                // on top of the cipher stream, so content is compressed first and then encrypted.
                boolean attach = this.properties.isEnabled();
                // These one- or zero-byte sizes apply only when guardMode is nonzero; with
                // guardMode zero the buffer is always 4096 bytes.
                int bufferLength = attach ? 1 : 0;
                if (b == 0) {
                    if (attach) {
                        out = new ZipOutputStream(out);
                        // The entry takes the source's name, or strings[2] for data without a URI,
                        // and it must be opened before the first write or ZipOutputStream rejects
                        // the data.
                        ZipEntry zEntry = new ZipEntry(attachedFileName);
                        zEntry.setComment(strings[4]);
                        ((ZipOutputStream) out).putNextEntry(zEntry);
                    }
                    bufferLength = 4096;
                }
                byte[] bytes = new byte[bufferLength];
                int chunk;
                // Copies until read returns -1; when guardMode is nonzero the loop stops after the
                // first chunk.
                while ((chunk = inStream.read(bytes)) >= 0) {
                    out.write(bytes, 0, chunk);
                    if (b != 0) {
                        break;
                    }
                }
                // Closing the outer stream must come before reading the ciphertext. It writes the
                // zip trailer, flushes the cipher's final padded block and closes the temp file or
                // memory stream. Without it the envelope would hold truncated ciphertext.
                if (chunk < 0) {
                    out.close();
                }
                // The IV is stored as an OCTET STRING in the algorithm parameters; the verify
                // methods recover it from there as ANY contents.
                AlgorithmIdentifier algoID = new AlgorithmIdentifier(new OBJECT_IDENTIFIER(algo.getAlgoDottedOID()), new OCTET_STRING(cipher.getIV()));
                // Even when a temp file was used, the whole ciphertext is loaded into memory to
                // build the OCTET STRING.
                EncryptedContentInfo encCont = new EncryptedContentInfo(new OBJECT_IDENTIFIER(strings[1]), algoID, tempFile != null ? new OCTET_STRING(java.nio.file.Files.readAllBytes(tempFile.toPath())) : new OCTET_STRING(((ByteArrayOutputStream) cipherOut).toByteArray()));
                // One key-encryption algorithm identifier, taken from strings[0], is shared by
                // every RecipientInfo.
                AlgorithmIdentifier keyEncAlgo = new AlgorithmIdentifier(new OBJECT_IDENTIFIER(strings[0]));
                SET recipients = new SET();
                Iterator<KeyCertInfo> iter = keyCertInfos.iterator();
                // For each certificate, the recipient is identified by issuer and serial number.
                // The id is logged to resultWrapper with a hex serial and an RFC 1485 issuer
                // string. The shared secret key is then wrapped by the provider and added as a
                // version-0 RecipientInfo. When guardMode is nonzero, the method returns after the
                // first recipient without writing any output.
                while (iter.hasNext()) {
                    Certificate certDecoded = iter.next().getCertDecoded();
                    IssuerAndSerialNumber issuerAndSerial = new IssuerAndSerialNumber(certDecoded.getInfo().getIssuer(), certDecoded.getInfo().getSerialNumber());
                    IssuerAndSerialNumberWrapper recipientId = new IssuerAndSerialNumberWrapper();
                    recipientId.setSerialNumber(ByteArrayUtil.toHexString(issuerAndSerial.getSerialNumber().toByteArray()));
                    recipientId.setIssuer(issuerAndSerial.getIssuer().getRFC1485());
                    this.resultWrapper.addRecipientInfo(recipientId);
                    byte[] encKey = provider.encryptKey(secKey.getEncoded(), certDecoded);
                    recipients.addElement(new RecipientInfo(new INTEGER(0L), issuerAndSerial, keyEncAlgo, new OCTET_STRING(encKey)));
                    if (b != 0) {
                        return this.resultWrapper;
                    }
                }
                // Version 0 is used for both EnvelopedData and RecipientInfo, matching
                // issuer-and-serial recipient identifiers.
                EnvelopedData env = new EnvelopedData(new INTEGER(0L), recipients, encCont);
                ContentInfo contentInfo = new ContentInfo(env);
                // Ends the encryption phase and begins the output phase, notified as 2.
                this.notifyEnd(9);
                this.notifyStart(2);
                // A buffer without a URI just receives the DER encoding. With a URI, a remote
                // buffer's collected bytes are then pushed to that URI through DataWriter, and the
                // output stream is closed afterwards.
                if (b == 0 && !buffer.hasUri()) {
                    contentInfo.encode(buffer.getOutputStream());
                } else {
                    OutputStream outBuff = buffer.getOutputStream();
                    contentInfo.encode(outBuff);
                    if (b == 0) {
                        if (buffer.isRemote()) {
                            DataWriter.writeData(buffer.getUri(), buffer.getBytes());
                        }
                        outBuff.close();
                    } else {
                        contentInfo.encode(buffer.getOutputStream());
                    }
                }
                this.notifyEnd(2);
                // Success is recorded only after the envelope is fully written, so any earlier
                // exception leaves the result for the catch block to set.
                this.resultWrapper.setResult(0);
            }
            catch (Exception ex) {
                // The stack trace is captured in memory so it can be stored on the wrapper. The
                // message is copied only when non-null. Result -1 becomes 1, but a code already
                // set before the throw is kept.
                ByteArrayOutputStream memOut = new ByteArrayOutputStream();
                ex.printStackTrace(new PrintStream(memOut));
                if (b == 0) {
                    if (ex.getMessage() != null) {
                        this.resultWrapper.setFailMessage(ex.getMessage());
                    }
                    try {
                        // Decodes the trace with the charset named by strings[3] and falls back to
                        // the platform default if that charset is unsupported.
                        this.resultWrapper.setStackTrace(new String(memOut.toByteArray(), strings[3]));
                    }
                    catch (UnsupportedEncodingException ignored) {
                        this.resultWrapper.setStackTrace(new String(memOut.toByteArray()));
                    }
                    if (this.resultWrapper.getResult() == -1) {
                        this.resultWrapper.setResult(1);
                    }
                }
            }
        }
        catch (Throwable t) {
            // A Throwable that escapes the inner catch still removes the temp file before
            // propagating; the normal and caught-Exception paths delete it after the try instead.
            this.deleteTempFile(tempFile);
            throw t;
        }
        this.deleteTempFile(tempFile);
        return this.resultWrapper;
    }

    @Override
    public EncryptingResultWrapper signUri(URI sourceUri, URI destUri) {
        // Same envelope construction as signTransport, but the plaintext comes from a file and the
        // DER output goes to destUri, with no progress notifications.
        int b = XmlNodeHolder2.guardMode;
        File tempFile = null;
        try {
            try {
                ArrayList<KeyCertInfo> keyCertInfos = this.properties.getKeyCertInfos();
                if (keyCertInfos.size() == 0) {
                    throw new IllegalArgumentException();
                }
                CryptoProvider2 provider = this.properties.getCryptoProvider();
                EncryptionAlgorithm algo = this.properties.getEncryptionAlgorithm();
                SecretKey secKey = KeyGenerator.getInstance(algo.getKeyID()).generateKey();
                // Only a file that FileUtils reports as large gets a temp file for its ciphertext;
                // smaller files are encrypted into memory.
                File source = new File(sourceUri);
                if (b == 0) {
                    if (FileUtils.isLargeFile(source)) {
                        tempFile = FileUtils.createTempFile();
                    }
                } else {
                    tempFile = source;
                }
                // The IV again comes from the cipher after encryption, not from a parameter.
                Cipher cipher = provider.initCipher(algo.getAlgoID(), secKey, null, Cipher.ENCRYPT_MODE);
                InputStream inStream = new FileInputStream(source);
                OutputStream cipherOut = tempFile != null ? new FileOutputStream(tempFile) : new ByteArrayOutputStream();
                OutputStream out = new CipherOutputStream(cipherOut, cipher);
                int chunk;
                // If reading, zipping or encrypting throws, both streams are closed before the
                // exception propagates.
                try {
                    boolean attach = this.properties.isEnabled();
                    int bufferLength = attach ? 1 : 0;
                    if (b == 0) {
                        // With attachment enabled and guardMode zero, the zip entry is named after
                        // the source file itself.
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
                // Closing out is what writes the zip trailer and the final cipher block, so it
                // must come before the ciphertext is read.
                if (chunk < 0) {
                    inStream.close();
                    out.close();
                }
                AlgorithmIdentifier algoID = new AlgorithmIdentifier(new OBJECT_IDENTIFIER(algo.getAlgoDottedOID()), new OCTET_STRING(cipher.getIV()));
                // Builds the encrypted content exactly as signTransport does, again loading any
                // temp file fully into memory.
                EncryptedContentInfo encCont = new EncryptedContentInfo(new OBJECT_IDENTIFIER(strings[1]), algoID, tempFile != null ? new OCTET_STRING(java.nio.file.Files.readAllBytes(tempFile.toPath())) : new OCTET_STRING(((ByteArrayOutputStream) cipherOut).toByteArray()));
                AlgorithmIdentifier keyEncAlgo = new AlgorithmIdentifier(new OBJECT_IDENTIFIER(strings[0]));
                SET recipients = new SET();
                Iterator<KeyCertInfo> iter = keyCertInfos.iterator();
                // One version-0 RecipientInfo per configured certificate, each wrapping the same
                // secret key, with the id also logged to resultWrapper.
                while (iter.hasNext()) {
                    Certificate certDecoded = iter.next().getCertDecoded();
                    IssuerAndSerialNumber issuerAndSerial = new IssuerAndSerialNumber(certDecoded.getInfo().getIssuer(), certDecoded.getInfo().getSerialNumber());
                    IssuerAndSerialNumberWrapper recipientId = new IssuerAndSerialNumberWrapper();
                    recipientId.setSerialNumber(ByteArrayUtil.toHexString(issuerAndSerial.getSerialNumber().toByteArray()));
                    recipientId.setIssuer(issuerAndSerial.getIssuer().getRFC1485());
                    this.resultWrapper.addRecipientInfo(recipientId);
                    byte[] encKey = provider.encryptKey(secKey.getEncoded(), certDecoded);
                    recipients.addElement(new RecipientInfo(new INTEGER(0L), issuerAndSerial, keyEncAlgo, new OCTET_STRING(encKey)));
                    if (b != 0) {
                        return this.resultWrapper;
                    }
                }
                EnvelopedData env = new EnvelopedData(new INTEGER(0L), recipients, encCont);
                ContentInfo contentInfo = new ContentInfo(env);
                // The whole ContentInfo is DER-encoded straight into the destination file.
                OutputStream destOut = new FileOutputStream(new File(destUri));
                contentInfo.encode(destOut);
                destOut.close();
                this.resultWrapper.setResult(0);
            }
            catch (Exception ex) {
                ByteArrayOutputStream memOut = new ByteArrayOutputStream();
                ex.printStackTrace(new PrintStream(memOut));
                if (b == 0) {
                    if (ex.getMessage() != null) {
                        this.resultWrapper.setFailMessage(ex.getMessage());
                    }
                    try {
                        this.resultWrapper.setStackTrace(new String(memOut.toByteArray(), strings[3]));
                    }
                    catch (UnsupportedEncodingException ignored) {
                        this.resultWrapper.setStackTrace(new String(memOut.toByteArray()));
                    }
                    if (this.resultWrapper.getResult() == -1) {
                        this.resultWrapper.setResult(1);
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
    public EncryptingResultWrapper verifyUri(URI sourceUri, URI contentUri) {
        // Decrypts an envelope read from sourceUri into the file at contentUri. The decrypted
        // bytes are written as they are, so content zipped by the sign methods arrives as zip
        // data.
        int b = XmlNodeHolder2.guardMode;
        File tempFile = null;
        InputStream encStream = null;
        boolean failed = false;
        try {
            try {
                KeyCertInfo recipientInfo = null;
                // The entire ContentInfo is decoded from the file in one pass. A content type
                // other than EnvelopedData fails the cast and ends up as result 1.
                encStream = new BufferedInputStream(new FileInputStream(sourceUri.getPath()));
                EnvelopedData env = (EnvelopedData) ((ContentInfo) ContentInfo.getTemplate().decode(encStream)).getInterpretedContent();
                SET recipients = env.getRecipientInfos();
                RecipientInfo recipient = null;
                int index = 0;
                // Every recipient examined is logged to resultWrapper, up to and including the
                // first whose issuer and serial match a configured KeyCertInfo. For example, with
                // recipients A, B, C and only B configured, A and B are logged and C is not.
                while (index < recipients.size()) {
                    RecipientInfo rid = (RecipientInfo) recipients.elementAt(index);
                    IssuerAndSerialNumber issuerAndSerial = rid.getissuerAndSerialNumber();
                    IssuerAndSerialNumberWrapper recipientId = new IssuerAndSerialNumberWrapper();
                    recipientId.setSerialNumber(ByteArrayUtil.toHexString(issuerAndSerial.getSerialNumber().toByteArray()));
                    recipientId.setIssuer(issuerAndSerial.getIssuer().getRFC1485());
                    this.resultWrapper.addRecipientInfo(recipientId);
                    recipientInfo = this.properties.findKeyCertInfo(issuerAndSerial.getIssuer(), issuerAndSerial.getSerialNumber());
                    if (b != 0) {
                        continue;
                    }
                    if (recipientInfo != null) {
                        recipient = rid;
                        break;
                    }
                    index++;
                }
                // No match sets result 2 before throwing, and the catch keeps 2 because it
                // overrides only -1.
                if (b == 0 && recipient == null) {
                    this.resultWrapper.setResult(2);
                    throw new InvalidKeyException();
                }
                byte[] encKey = recipient.getEncryptedKey().toByteArray();
                EncryptedContentInfo encContent = env.getEncryptedContentInfo();
                OBJECT_IDENTIFIER algoOid = encContent.getContentEncryptionAlgorithm().getOID();
                // Only algorithms that EncryptionAlgorithm can map from the dotted OID are
                // supported; any other OID fails with NoSuchAlgorithmException naming it.
                EncryptionAlgorithm algo = EncryptionAlgorithm.getFromDottedOID(algoOid.toDottedString());
                if (algo == null) {
                    throw new NoSuchAlgorithmException(algoOid.toString());
                }
                // The wrapped key is opened by the private-key provider of the matched
                // KeyCertInfo, with credentials from the PasswordContainer singleton.
                byte[] decKey = recipientInfo.getPrivateProvider().decryptKey(encKey, recipientInfo, PasswordContainer.getInstance());
                // The IV is the raw contents of the algorithm parameters, which is where the sign
                // methods stored cipher.getIV().
                byte[] iv = ((ANY) encContent.getContentEncryptionAlgorithm().getParameters()).getContents();
                OCTET_STRING encryptedContent = encContent.getEncryptedContent();
                CryptoProvider2 provider = this.properties.getCryptoProvider();
                // The recovered key bytes are rebuilt as a key for the algorithm's key type so the
                // provider can initialise decryption with the stored IV.
                SecretKeySpec secKey = new SecretKeySpec(decKey, algo.getKeyID());
                IvParameterSpec ivSpec = new IvParameterSpec(iv);
                Cipher cipher = provider.initCipher(algo.getAlgoID(), secKey, ivSpec, Cipher.DECRYPT_MODE);
                tempFile = null; // the real library's OCTET_STRING keeps its bytes in memory, with no backing file
                // The encrypted content is decrypted from memory.
                InputStream contentIn2 = tempFile != null ? new FileInputStream(tempFile) : new ByteArrayInputStream(encryptedContent.toByteArray());
                CipherInputStream contentIn = new CipherInputStream(contentIn2, cipher);
                OutputStream out = new FileOutputStream(contentUri.getPath());
                byte[] bytes = new byte[4096];
                int chunk;
                // Streams the plaintext to the destination in 4096-byte chunks.
                while ((chunk = contentIn.read(bytes)) >= 0) {
                    out.write(bytes, 0, chunk);
                    if (b != 0) {
                        break;
                    }
                }
                // The matching key and result 0 are recorded only after the decrypted stream
                // reached end of input.
                if (chunk < 0) {
                    out.close();
                    this.resultWrapper.setDecryptingKeyCertInfo(recipientInfo);
                    this.resultWrapper.setResult(0);
                }
            }
            catch (Exception ex) {
                ByteArrayOutputStream memOut = new ByteArrayOutputStream();
                ex.printStackTrace(new PrintStream(memOut));
                if (b == 0) {
                    if (ex.getMessage() != null) {
                        this.resultWrapper.setFailMessage(ex.getMessage());
                    }
                    try {
                        this.resultWrapper.setStackTrace(new String(memOut.toByteArray(), strings[3]));
                    }
                    catch (UnsupportedEncodingException ignored) {
                        this.resultWrapper.setStackTrace(new String(memOut.toByteArray()));
                    }
                    if (this.resultWrapper.getResult() == -1) {
                        this.resultWrapper.setResult(1);
                    }
                } else {
                    this.resultWrapper.setResult(1);
                }
                failed = true;
            }
        }
        catch (Throwable t) {
            // For an escaping Throwable, the input stream is closed and the temp file removed only
            // when guardMode is zero.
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
        // Both the failure and success paths close the envelope input stream and remove any temp
        // file after the try completes.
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
    public EncryptingResultWrapper verifyTransport(ContentSource source, ResponseBuffer destination) {
        // Same decryption as verifyUri, but input comes from a ContentSource and plaintext goes to
        // a ResponseBuffer, bracketed by progress notifications 10 and 2.
        int b = XmlNodeHolder2.guardMode;
        File tempFile = null;
        try {
            try {
                this.notifyStart(10);
                KeyCertInfo recipientInfo = null;
                URI inputUri = null;
                byte[] inputBytes = null;
                // Input selection mirrors signTransport: a file URI is read from disk, another URI
                // is read fully into memory, and no URI means direct bytes.
                if (b == 0 && source.hasUri()) {
                    if (source.isFile()) {
                        inputUri = source.getUri();
                        tempFile = FileUtils.createTempFile();
                    } else {
                        inputBytes = DataReader.readData(source.openStream());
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
                // Decodes the whole envelope from the selected input, and a non-EnvelopedData
                // content type fails the cast.
                EnvelopedData env = (EnvelopedData) ((ContentInfo) ContentInfo.getTemplate().decode(encStream)).getInterpretedContent();
                SET recipients = env.getRecipientInfos();
                RecipientInfo recipient = null;
                int index = 0;
                // Logs recipients up to the first one with a configured key. When guardMode is
                // nonzero, the method returns after logging the first recipient.
                while (index < recipients.size()) {
                    RecipientInfo rid = (RecipientInfo) recipients.elementAt(index);
                    IssuerAndSerialNumber issuerAndSerial = rid.getissuerAndSerialNumber();
                    IssuerAndSerialNumberWrapper recipientId = new IssuerAndSerialNumberWrapper();
                    recipientId.setSerialNumber(ByteArrayUtil.toHexString(issuerAndSerial.getSerialNumber().toByteArray()));
                    recipientId.setIssuer(issuerAndSerial.getIssuer().getRFC1485());
                    this.resultWrapper.addRecipientInfo(recipientId);
                    recipientInfo = this.properties.findKeyCertInfo(issuerAndSerial.getIssuer(), issuerAndSerial.getSerialNumber());
                    if (b != 0) {
                        return this.resultWrapper;
                    }
                    if (recipientInfo != null) {
                        recipient = rid;
                        break;
                    }
                    index++;
                }
                // A missing match is reported as result 2, which the catch block leaves unchanged.
                if (b == 0 && recipient == null) {
                    this.resultWrapper.setResult(2);
                    throw new InvalidKeyException();
                }
                byte[] encKey = recipient.getEncryptedKey().toByteArray();
                EncryptedContentInfo encContent = env.getEncryptedContentInfo();
                OBJECT_IDENTIFIER algoOid = encContent.getContentEncryptionAlgorithm().getOID();
                EncryptionAlgorithm algo = EncryptionAlgorithm.getFromDottedOID(algoOid.toDottedString());
                if (algo == null) {
                    throw new NoSuchAlgorithmException(algoOid.toString());
                }
                // The content key is recovered the same way as in verifyUri, through the matched
                // key's private provider.
                byte[] decKey = recipientInfo.getPrivateProvider().decryptKey(encKey, recipientInfo, PasswordContainer.getInstance());
                byte[] iv = ((ANY) encContent.getContentEncryptionAlgorithm().getParameters()).getContents();
                OCTET_STRING encryptedContent = encContent.getEncryptedContent();
                CryptoProvider2 provider = this.properties.getCryptoProvider();
                SecretKeySpec secKey = new SecretKeySpec(decKey, algo.getKeyID());
                IvParameterSpec ivSpec = new IvParameterSpec(iv);
                Cipher cipher = provider.initCipher(algo.getAlgoID(), secKey, ivSpec, Cipher.DECRYPT_MODE);
                tempFile = null; // the real library's OCTET_STRING keeps its bytes in memory, with no backing file
                InputStream contentIn2 = tempFile != null ? new FileInputStream(tempFile) : new ByteArrayInputStream(encryptedContent.toByteArray());
                CipherInputStream contentIn = new CipherInputStream(contentIn2, cipher);
                // Ends the decryption-setup phase and begins the output phase before any plaintext
                // is written.
                this.notifyEnd(10);
                this.notifyStart(2);
                OutputStream out = destination.getOutputStream();
                byte[] bytes = new byte[4096];
                int chunk;
                // Copies the plaintext in 4096-byte chunks to the destination stream.
                while ((chunk = contentIn.read(bytes)) >= 0) {
                    out.write(bytes, 0, chunk);
                    if (b != 0) {
                        return this.resultWrapper;
                    }
                }
                // The destination is closed before success is recorded, so an error while closing
                // still yields a failure result.
                out.close();
                this.notifyEnd(2);
                this.resultWrapper.setDecryptingKeyCertInfo(recipientInfo);
                this.resultWrapper.setResult(0);
            }
            catch (Exception ex) {
                ByteArrayOutputStream memOut = new ByteArrayOutputStream();
                ex.printStackTrace(new PrintStream(memOut));
                if (b == 0) {
                    if (ex.getMessage() != null) {
                        this.resultWrapper.setFailMessage(ex.getMessage());
                    }
                    try {
                        this.resultWrapper.setStackTrace(new String(memOut.toByteArray(), strings[3]));
                    }
                    catch (UnsupportedEncodingException ignored) {
                        this.resultWrapper.setStackTrace(new String(memOut.toByteArray()));
                    }
                    if (this.resultWrapper.getResult() == -1) {
                        this.resultWrapper.setResult(1);
                    }
                }
            }
        }
        catch (Throwable t) {
            // Removes any temp file still referenced before rethrowing a Throwable that the inner
            // catch did not handle.
            this.deleteTempFile(tempFile);
            throw t;
        }
        this.deleteTempFile(tempFile);
        return this.resultWrapper;
    }
}
