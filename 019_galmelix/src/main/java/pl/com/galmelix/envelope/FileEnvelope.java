/*
 * Builds and opens PKCS#7 enveloped-data files using Mozilla JSS ASN.1 types and a crypto provider
 * taken from the inherited properties. To encrypt, it generates a fresh symmetric key and streams
 * the source file, optionally zipped as a single entry, through a cipher into memory or a temp
 * file. It then wraps that key for each configured recipient certificate and encodes the resulting
 * ContentInfo to the target file. To decrypt, it decodes the ContentInfo, picks the first
 * recipient that matches a locally known key, unwraps the symmetric key, rebuilds the cipher from
 * the stored OID and IV, and writes out the decrypted bytes. Both methods report through the
 * shared resultWrapper instead of throwing, and both delete any temp file in finally.
 */
package pl.com.galmelix.envelope;

import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.util.Assert;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;
import org.mozilla.jss.asn1.ANY;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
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
import pl.com.galmelix.crypto.library.EncryptionAlgorithm;
import pl.com.galmelix.crypto.library.adapters.AbstractEnvelopeAdapter;
import pl.com.galmelix.crypto.library.wrappers.EncryptingResultWrapper;
import pl.com.galmelix.crypto.library.wrappers.IssuerAndSerialNumberWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider2;

public class FileEnvelope extends AbstractEnvelopeAdapter {

	/**
	 * Encrypts the file at plain into an enveloped-data file at encrypted. An empty recipient list
	 * raises IllegalArgumentException, which the catch below turns into result 1.
	 */
	@Override
	public EncryptingResultWrapper signFiles(URI plain, URI encrypted) {
		
		// Stays null for small files; the output sink, the ciphertext source and the cleanup in
		// finally all branch on it, and deleteTempFile skips null.
		File packed = null;
		try {
			ArrayList<KeyCertInfo> cert_list = properties.getKeyCertInfos();
			if (cert_list.size() == 0) {
				throw new IllegalArgumentException();
			}
			
			/* cryptography initialization */
			CryptoProvider2 provider = properties.getCryptoProvider();
			EncryptionAlgorithm certKind = properties.getEncryptionAlgorithm();
			
			/* generating secret key */
			KeyGenerator keygen = KeyGenerator.getInstance(certKind.getKeyID());
			// One new key per call; the same key bytes are later wrapped once for every recipient.
			SecretKey secret_key = keygen.generateKey();
			
			/* checking file size */
			File source = new File(plain);
			
			// Large inputs are buffered in a temp file instead of memory; the size threshold lives
			// in FileUtils.isLargeFile.
			if (FileUtils.isLargeFile(source)) {
				packed = FileUtils.createTempFile();
			}
			
			/* choosing the cipher */
			Cipher cipher = provider.initCipher(certKind.getAlgoID(), secret_key, 
					null, Cipher.ENCRYPT_MODE);
			
            /* input */
			InputStream is = new FileInputStream(source);
			
			/* output */
			OutputStream os = (packed != null) 
					? new FileOutputStream(packed) 
					: new ByteArrayOutputStream();
			
			// Bytes are encrypted on their way to os; when zipping is enabled, the zip stream is
			// layered in front, so data is compressed first and encrypted afterwards.
			OutputStream cs = new CipherOutputStream(os, cipher);
			boolean zip_flag = properties.isEnabled();
			
			if (zip_flag) {
				ZipOutputStream zos = new ZipOutputStream(cs);
				// The single entry takes the source file's name, so the archive holds the original
				// name.
				ZipEntry ze = new ZipEntry(source.getName());
				ze.setComment(LS[3]);
				zos.putNextEntry(ze);
				// Reassigning cs makes the copy loop and the close below go through the zip layer,
				// so closing finishes the archive and then the cipher stream under it.
				cs = zos;
			}
			
			byte[] buffer = new byte[4096];
			int len;
			int offset = 0;
			
			while ((len = is.read(buffer)) >= 0) {
				cs.write(buffer, 0, len);
			}
			
			// Must come before os or packed is read, because the final cipher block is written
			// only when the cipher stream closes; reading earlier would drop the tail.
			cs.close();
			
			/* encrypted content */
			AlgorithmIdentifier contentEncryptionAlgorithmID = new AlgorithmIdentifier(
					new OBJECT_IDENTIFIER(certKind.getAlgoDottedOID()), 
					new OCTET_STRING(cipher.getIV()));
			
			// The IV from cipher.getIV() is stored as the algorithm parameter for verifyFiles to
			// read back. The cast is sound because os is a ByteArrayOutputStream exactly when
			// packed is null.
			EncryptedContentInfo eContentInfo = 
					new EncryptedContentInfo(new OBJECT_IDENTIFIER(LS[2]), 
							contentEncryptionAlgorithmID, (packed != null)
							? new OCTET_STRING(java.nio.file.Files.readAllBytes(packed.toPath()))
							: new OCTET_STRING(((ByteArrayOutputStream) os).toByteArray()));
			
			// One identifier, built from the OID alone, is shared by all recipients.
			AlgorithmIdentifier keyEncryptionAlgorithmID = 
					new AlgorithmIdentifier(new OBJECT_IDENTIFIER(LS[0]));
			
			SET recipientInfos = new SET();
			
			/* recipients */
			for (KeyCertInfo k : cert_list) {
				/* recipient */
				Certificate encrypt_cert = k.getCertDecoded();
				// Issuer plus serial number is the key that verifyFiles later passes to
				// properties.findKeyCertInfo.
				IssuerAndSerialNumber issuerAndSerialNumber = new IssuerAndSerialNumber(
						encrypt_cert.getInfo().getIssuer(), 
						encrypt_cert.getInfo().getSerialNumber());
				
				// The provider encrypts the raw symmetric key bytes to this certificate; a failure
				// for any recipient aborts the whole envelope.
				byte[] encrypted_key = provider.encryptKey(
						secret_key.getEncoded(), encrypt_cert);
				
				RecipientInfo recipientInfo = new RecipientInfo(new INTEGER(0L), 
						issuerAndSerialNumber, keyEncryptionAlgorithmID, 
						new OCTET_STRING(encrypted_key));
				
				recipientInfos.addElement(recipientInfo);
			}
				
			EnvelopedData envelopedData = 
					new EnvelopedData(new INTEGER(0L), recipientInfos, eContentInfo);
			
            ContentInfo signedData = new ContentInfo(envelopedData);
			// The output file is opened only after every recipient has been wrapped, so earlier
			// failures never create it here.
			OutputStream stream = new FileOutputStream(new File(encrypted));
			signedData.encode(stream);
			stream.close();
		
			resultWrapper.setResult(0); // Status OK
			
		} catch (Exception e) {
			// The stack trace is rendered into memory and decoded with the charset named by LS[1];
			// if that name is unsupported, the platform default is used.
			ByteArrayOutputStream output_buf = new ByteArrayOutputStream();
			e.printStackTrace(new PrintStream(output_buf));
			
			if (e.getMessage() != null) {
				resultWrapper.setFailMessage(e.getMessage());
			}
		
			try {
				resultWrapper.setStackTrace(new String(output_buf.toByteArray(), LS[1]));
			} catch (UnsupportedEncodingException e2) {
				resultWrapper.setStackTrace(new String(output_buf.toByteArray()));
			}
			
			// Only a result still at -1 becomes 1, so any code set before the throw is kept.
			if (resultWrapper.getResult() == -1) {
				resultWrapper.setResult(1);	
			}
		
		} finally {
			deleteTempFile(packed);
		}
		
		return resultWrapper;
	}
	
	/**
	 * Swallows every error so that cleanup in finally can neither throw nor change the result.
	 */
	private void deleteTempFile(File f) {
		try {
			if (f != null) {
				FileUtils.deleteTempFile(f);
			}
		} catch (Exception e) { /* ignore */ }
	}
	
	/**
	 * Decrypts the envelope at encrypted into plain using the first recipient entry with a
	 * matching local key.
	 */
	@Override
	public EncryptingResultWrapper verifyFiles(URI encrypted, URI plain) {
		File packed = null;
		
		try {
			
			/* certificate information */
			KeyCertInfo recipient_info = null;

			/* parsing envelope */
			InputStream parsedStream = new BufferedInputStream(new FileInputStream(encrypted.getPath()));
			// The cast fails with ClassCastException if the content is not enveloped data; the
			// catch reports that as result 1.
			ContentInfo signedData = (ContentInfo) ContentInfo.getTemplate().decode(
					parsedStream);

			EnvelopedData envelopedData = (EnvelopedData) signedData.getInterpretedContent();
			
			SET recipientInfos = envelopedData.getRecipientInfos();
			
			/* looking for any suitable certificate */
			RecipientInfo recipientInfo = null;
			
			IssuerAndSerialNumberWrapper recipient = null;
			
			// Each entry examined is added to resultWrapper before matching, so with three
			// recipients and a match at the second, two are recorded; with no match, all are.
			for (int i = 0; i < recipientInfos.size(); i++) {
				RecipientInfo rinfo = (RecipientInfo) recipientInfos.elementAt(i);
				IssuerAndSerialNumber issuerAndSerialNumber = rinfo.getissuerAndSerialNumber();

				recipient = new IssuerAndSerialNumberWrapper();
				recipient.setSerialNumber(issuerAndSerialNumber.getSerialNumber().toString());
				recipient.setIssuer(issuerAndSerialNumber.getIssuer().getRFC1485());

				resultWrapper.addRecipientInfo(recipient);
				
				recipient_info = properties.findKeyCertInfo(issuerAndSerialNumber.getIssuer(), 
						issuerAndSerialNumber.getSerialNumber());
				
				if (recipient_info != null) {
					recipientInfo = rinfo;
					break;
				}
			}
			
			// Result 2 is set before throwing so the catch's -1 check keeps it.
			if (recipientInfo == null) {
				resultWrapper.setResult(2); // no suitable certificate found
				throw new InvalidKeyException();
			}
			
			byte[] encrypted_key = recipientInfo.getEncryptedKey().toByteArray();
			
			/* checking algorithm */
			EncryptedContentInfo encryptedContent = envelopedData.getEncryptedContentInfo();
			OBJECT_IDENTIFIER contentEncAlgOID = encryptedContent.getContentEncryptionAlgorithm().getOID();
			// The algorithm is looked up by its dotted OID string; an unknown OID throws
			// NoSuchAlgorithmException and ends with result 1.
			EncryptionAlgorithm certKind = EncryptionAlgorithm.getFromDottedOID(contentEncAlgOID.toDottedString());

			if (certKind == null) {
				throw new NoSuchAlgorithmException(contentEncAlgOID.toString());
			}
			
			/* decrypting symmetric key */
			byte[] sKey = recipient_info.getPrivateProvider().decryptKey(encrypted_key, recipient_info, PasswordContainer.getInstance());
			
			/* decrypting content */
			byte[] iv = ((ANY) encryptedContent.getContentEncryptionAlgorithm().getParameters()).getContents();
			OCTET_STRING data = encryptedContent.getEncryptedContent();
			
			CryptoProvider2 provider = properties.getCryptoProvider();

			// The key algorithm name comes from certKind; the IV above is the parameter's
			// contents, the bytes inside the OCTET_STRING that signFiles stored.
			SecretKey secret_key = new SecretKeySpec(sKey, certKind.getKeyID());
			
			IvParameterSpec ivParams = new IvParameterSpec(iv);
			Cipher cipher = provider.initCipher(certKind.getAlgoID(), 
					secret_key, ivParams, Cipher.DECRYPT_MODE);

			/* input stream */
			packed = null; // the real library's OCTET_STRING keeps its bytes in memory, with no backing file
			
			// packed is null here, so the ciphertext is read from the decoded OCTET_STRING bytes
			// in memory.
			InputStream in = (packed != null) 
					? new FileInputStream(packed)
					: new ByteArrayInputStream(data.toByteArray());

			CipherInputStream cis = new CipherInputStream(in, cipher);

			/* output stream */
			OutputStream os = new FileOutputStream(plain.getPath());
			
			byte[] buffer = new byte[4096];
			
			int len;
			int offset = 0;
			// Decrypted bytes are copied in 4096-byte chunks until read returns -1.
			while ((len = cis.read(buffer)) >= 0) {
				os.write(buffer, 0, len);
			}
			
			os.close();
			
			/* setting result */
			resultWrapper.setDecryptingKeyCertInfo(recipient_info);
			// The KeyCertInfo that opened the envelope is stored just before success, so callers
			// can tell which local key was used.
			resultWrapper.setResult(0); // Status OK
		
		} catch (Exception e) {
			ByteArrayOutputStream output_buf = new ByteArrayOutputStream();
			e.printStackTrace(new PrintStream(output_buf));
			
			if (e.getMessage() != null) {
				resultWrapper.setFailMessage(e.getMessage());
			}
		
			try {
				resultWrapper.setStackTrace(new String(output_buf.toByteArray(), LS[1]));
			} catch (UnsupportedEncodingException e2) {
				resultWrapper.setStackTrace(new String(output_buf.toByteArray()));
			}
			
			if (resultWrapper.getResult() == -1) {
				resultWrapper.setResult(1);
			}
		
		} finally {
			deleteTempFile(packed);
		}
		
		return resultWrapper;
	}

	/**
	 * Decoded once at class load. Index 0 is the key-encryption OID, 1 the stack-trace charset
	 * name, 2 the content-type OID and 3 the zip entry comment.
	 */
	private static final String[] LS =
	new String[] {
	    decode(""), decode(""), decode(""), decode("")
	};

	/* strings are stored XOR-encoded with a repeating five-value key */
	private static String decode(String encoded) {
		// Each character is XORed with a key picked by its position modulo 5; for example, index 7
		// gives 7 % 5 = 2 and key 76. Because XOR undoes itself, applying the routine twice
		// returns the input.
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 24;
					break;
				case 1:
					key = 87;
					break;
				case 2:
					key = 76;
					break;
				case 3:
					key = 103;
					break;
				default:
					key = 76;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		// Interning returns the pooled canonical instance of each decoded string.
		return new String(chars).intern();
	}

}
