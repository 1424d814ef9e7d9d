/*
 * Builds and opens CMS EnvelopedData files with the JSS ASN.1 classes. signFiles makes a fresh
 * symmetric key and streams the input, optionally zipped as a single entry, through a cipher into
 * memory or a temp file. It then wraps that key once per configured recipient certificate and
 * writes the encoded ContentInfo. verifyFiles decodes such a file, takes the first recipient whose
 * issuer and serial number match a held key, unwraps the symmetric key and streams the decrypted
 * content to the output file. Both methods report through the shared resultWrapper: 0 for success,
 * 2 for no usable recipient, otherwise 1. Both remove their temp file in finally.
 */
package pl.com.galmelix.crypto.envelope;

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

import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.pkcs7.EncryptedContentInfo;
import org.mozilla.jss.pkcs7.EnvelopedData;
import org.mozilla.jss.pkcs7.IssuerAndSerialNumber;
import org.mozilla.jss.pkcs7.RecipientInfo;

import pl.com.galmelix.crypto.common.utils.CryptoFileUtils;
import pl.com.galmelix.crypto.library.EncryptionAlgorithm;
import pl.com.galmelix.crypto.library.adapters.AbstractEnvelopeAdapter;
import pl.com.galmelix.crypto.library.wrappers.EncryptingResultWrapper;
import pl.com.galmelix.crypto.library.wrappers.IssuerAndSerialNumberWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider2;

/**
 * Adapter encrypting files into CMS envelopes and decrypting them.
 */
public class EnvelopeAdapter extends AbstractEnvelopeAdapter {
	/**
	 * Delete temp file.
	 * 
	 * @param f
	 *            file
	 */
	private void deleteFile(final File f) {
		// Errors are swallowed so that a failed delete in a finally block cannot replace the
		// result already returned. Null is accepted because a temp file exists only for large
		// inputs.
		try {
			if (f != null) {
				CryptoFileUtils.deleteTempFile(f);
			}
		} catch (Exception e) {
			// Ignore error
		}
	}

	/**
	 * Encrypts given data and puts it into a CMS envelope.
	 * 
	 * @param inFile
	 *            file to be encrypted.
	 * @param outFile
	 *            CMS file receiving data.
	 * @return operation result
	 */
	@Override
	public EncryptingResultWrapper signFiles(URI inFile, URI outFile) {
		// Declared outside the try so finally can remove it. It stays null when the ciphertext is
		// kept in memory.
		File tmpForEncryption = null;
		try {
			// available keys for envelope creation
			ArrayList recipients = properties.getKeyCertInfos();
			// An envelope with no recipient info could never be opened, so an empty list fails
			// here and the catch turns it into result 1.
			if (recipients.size() == 0)
				throw new IllegalArgumentException();
			// content and key generation
			final CryptoProvider2 encProvider = properties.getCryptoProvider();
			final EncryptionAlgorithm algorithm = properties.getEncryptionAlgorithm();
			// A new key is made on every call. It is generated under the algorithm's key ID, while
			// the cipher below is set up with its algorithm ID.
			final SecretKey symKey = KeyGenerator.getInstance(algorithm.getKeyID()).generateKey();
			File fil = new File(inFile);
			// For large inputs the ciphertext goes to a temp file instead of a byte array. From
			// here on fil names that output file, not the input.
			if (CryptoFileUtils.isLargeFile(fil)) {
				tmpForEncryption = CryptoFileUtils.createTempFile();
				fil = tmpForEncryption;
			}
			// The IV argument is null, so the cipher picks its own IV. That IV is read back
			// through c.getIV() and stored in the algorithm identifier, where verifyFiles finds
			// it.
			Cipher c = encProvider.initCipher(algorithm.getAlgoID(), symKey, null, Cipher.ENCRYPT_MODE);
			InputStream encryptIS = new FileInputStream(new File(inFile));
			OutputStream contentOS = tmpForEncryption == null ? new ByteArrayOutputStream() : new FileOutputStream(fil);
			OutputStream encryptOS = new CipherOutputStream(contentOS, c);
			boolean commpress = properties.isEnabled();
			int bufferSize = 4096;
			// The zip stream wraps the cipher stream, so data is compressed before it is
			// encrypted. verifyFiles writes the decrypted bytes as they are, so for a compressed
			// envelope its output is the zip archive.
			if (commpress) {
				encryptOS = new ZipOutputStream(encryptOS);
				ZipEntry zipEntry = new ZipEntry(new File(inFile).getName());
				zipEntry.setComment(EnvelopeAdapter.strings[3]);
				((ZipOutputStream) encryptOS).putNextEntry(zipEntry);
			}
			// read returns -1 only at end of stream. A zero-length read writes nothing and the
			// loop goes on.
			byte buf[] = new byte[bufferSize];
			int len;
			while ((len = encryptIS.read(buf)) >= 0)
				encryptOS.write(buf, 0, len);
			// Closing flushes the cipher's final padded block, and the zip trailer when
			// compression is on, into contentOS. Reading the content before this would give
			// truncated ciphertext.
			encryptOS.close();
			// content info complility
			AlgorithmIdentifier symAlgId = new AlgorithmIdentifier(new OBJECT_IDENTIFIER(algorithm.getAlgoDottedOID()),
					new OCTET_STRING(c.getIV()));
			// The whole ciphertext becomes one in-memory OCTET_STRING. This happens even on the
			// large-file path, which reads the temp file back in full.
			EncryptedContentInfo contentInfo = new EncryptedContentInfo(new OBJECT_IDENTIFIER(EnvelopeAdapter.strings[2]), symAlgId, //NON-NLS
					tmpForEncryption != null ? new OCTET_STRING(java.nio.file.Files.readAllBytes(fil.toPath()))
							: new OCTET_STRING(((ByteArrayOutputStream) contentOS).toByteArray()));
			// key encryption algorithm definition
			final AlgorithmIdentifier asymAlgId = new AlgorithmIdentifier(new OBJECT_IDENTIFIER(EnvelopeAdapter.strings[0]));
			// recipient info compilation
			SET recipientInfos = new SET();
			// Every recipient shares the same key-encryption identifier and version 0. Each gets
			// its own copy of the symmetric key, encrypted by the provider for that certificate
			// and labelled by issuer and serial number.
			for (final Object recipient : recipients) {
				final KeyCertInfo key = (KeyCertInfo) recipient;
				// asymmetrically encrypted content key
				final Certificate info = key.getCertDecoded();
				final IssuerAndSerialNumber id = new IssuerAndSerialNumber(info.getInfo().getIssuer(), info.getInfo().getSerialNumber());
				final byte[] encSymKey = encProvider.encryptKey(symKey.getEncoded(), info);
				// recipient info
				recipientInfos.addElement(new RecipientInfo(new INTEGER(0L), id, asymAlgId, new OCTET_STRING(encSymKey)));
			}
			// envelope compilation
			final EnvelopedData envelopedData = new EnvelopedData(new INTEGER(0L), recipientInfos, contentInfo);
			// The ContentInfo wrapper is what verifyFiles decodes first and casts back to
			// EnvelopedData.
			final ContentInfo cmsEnvelope = new ContentInfo(envelopedData);
			// CMS envelope writing
			OutputStream fileOut = new FileOutputStream(new File(outFile));
			cmsEnvelope.encode(fileOut);
			fileOut.close();
			// Success is recorded only after the output file has been encoded and closed.
			resultWrapper.setResult(0);
			return resultWrapper;
		} catch (Exception e) {
			// The stack trace is captured as text, decoded with the charset named by strings[1],
			// or with the platform default if that name is unsupported.
			final ByteArrayOutputStream arrayOs = new ByteArrayOutputStream();
			e.printStackTrace(new PrintStream(arrayOs));
			if (e.getMessage() != null)
				resultWrapper.setFailMessage(e.getMessage());
			try {
				resultWrapper.setStackTrace(new String(arrayOs.toByteArray(), EnvelopeAdapter.strings[1]));
			} catch (UnsupportedEncodingException e1) {
				resultWrapper.setStackTrace(new String(arrayOs.toByteArray()));
			}
			// Only a result still at -1 becomes 1, so a more specific code set before the throw
			// survives. For example, verifyFiles sets 2 before throwing InvalidKeyException, and
			// the result stays 2.
			if (resultWrapper.getResult() == -1)
				resultWrapper.setResult(1);
			return resultWrapper;
		} finally {
			deleteFile(tmpForEncryption);
		}
	}

	/**
	 * Decrypts user provided CMS envelope and saves extracted message in provided file.
	 * 
	 * @param inFile
	 *            CMS envelope.
	 * @param outFile
	 *            storage for envelope payload.
	 * @return operation result
	 */
	@Override
	public EncryptingResultWrapper verifyFiles(URI inFile, URI outFile) {
		File tmpForDecryption = null;
		try {
			// The whole envelope, including the encrypted content, is decoded into memory through
			// the ContentInfo template.
			final BufferedInputStream is = new BufferedInputStream(new FileInputStream(inFile.getPath()));
			final ContentInfo envelope = (ContentInfo) ContentInfo.getTemplate().decode(
					is);
			final EnvelopedData envelopedData = (EnvelopedData) envelope.getInterpretedContent();
			final SET recipientInfos = envelopedData.getRecipientInfos();
			RecipientInfo recipientInfo = null;
			KeyCertInfo recKey = null;
			// find a recipient info with a certificate we hold
			for (int i = 0; i < recipientInfos.size(); i++) {
				// Each recipient seen is added to the wrapper, even one we hold no key for. The
				// loop stops at the first match: with three recipients where the second matches,
				// only the first two are added.
				final RecipientInfo info = (RecipientInfo) recipientInfos.elementAt(i);
				final IssuerAndSerialNumber id = info.getissuerAndSerialNumber();
				// add all reciepient info as a possible recipient
				IssuerAndSerialNumberWrapper reciepientData = new IssuerAndSerialNumberWrapper();
				reciepientData.setSerialNumber(id.getSerialNumber().toString());
				reciepientData.setIssuer(id.getIssuer().getRFC1485());
				resultWrapper.addRecipientInfo(reciepientData);
				// if we have a private key check if we can decrypt it
				recKey = properties.findKeyCertInfo(id.getIssuer(), id.getSerialNumber());
				if (recKey != null) {
					recipientInfo = info;
					break;
				}
			}
			// throw exception if no information for us
			if (recipientInfo == null) {
				// The code is set before the throw so the catch keeps 2 rather than falling back
				// to 1.
				resultWrapper.setResult(2);
				throw new InvalidKeyException();
			}
			// we found our encrypted symmetric key, now decrypt it with our
			// private key
			final byte[] encryptedKey = recipientInfo.getEncryptedKey().toByteArray();
			final EncryptedContentInfo encryptedContentInfo = envelopedData.getEncryptedContentInfo(); // reference to
																// content data
			final OBJECT_IDENTIFIER algorithmIdAw = encryptedContentInfo.getContentEncryptionAlgorithm().getOID();
			// The content algorithm is looked up by its dotted OID. An unknown OID throws here and
			// ends as result 1.
			final EncryptionAlgorithm algorithm = EncryptionAlgorithm.getFromDottedOID(algorithmIdAw.toDottedString());
			if (algorithm == null)
				throw new NoSuchAlgorithmException(algorithmIdAw.toString());
			// The matching key's own private provider unwraps the symmetric key, using passwords
			// from the PasswordContainer instance.
			final byte[] symmKey = recKey.getPrivateProvider().decryptKey(encryptedKey, recKey, PasswordContainer.getInstance());
			// we recovered our symmetric key, now decrypt contentto the file
			final byte[] ivValue = ((ANY) encryptedContentInfo.getContentEncryptionAlgorithm()
					.getParameters()).getContents();
			final OCTET_STRING encryptedContent = encryptedContentInfo.getEncryptedContent(); // encrypted
																	// content
																	// data
			final CryptoProvider2 encProvider = properties.getCryptoProvider();
			SecretKeySpec contentKey = new SecretKeySpec(symmKey, algorithm.getKeyID());
			// The IV is the raw contents of the algorithm parameters, which is the OCTET_STRING
			// signFiles stored from c.getIV().
			IvParameterSpec contentIvParam = new IvParameterSpec(ivValue);
			Cipher contentCipher = encProvider.initCipher(algorithm.getAlgoID(), contentKey, contentIvParam,
					Cipher.DECRYPT_MODE);
			tmpForDecryption = null; // the real library's OCTET_STRING keeps its bytes in memory, with no backing file
			InputStream dataIS = tmpForDecryption != null ? new FileInputStream(tmpForDecryption) : new ByteArrayInputStream(
					encryptedContent.toByteArray());
			// Decryption happens while reading, and the padding is checked and removed when the
			// stream reaches its end.
			dataIS = new CipherInputStream(dataIS, contentCipher);
			OutputStream dataOS = new FileOutputStream(outFile.getPath());
			int bufferSize = 4096;
			final byte buf[] = new byte[bufferSize];
			int len;
			while ((len = dataIS.read(buf)) >= 0)
				dataOS.write(buf, 0, len);
			dataOS.close();
			// Records which of our keys opened the envelope, for the caller.
			resultWrapper.setDecryptingKeyCertInfo(recKey);
			resultWrapper.setResult(0);
			return resultWrapper;
		} catch (Exception e) {
			final ByteArrayOutputStream arrayOs = new ByteArrayOutputStream();
			e.printStackTrace(new PrintStream(arrayOs));
			if (e.getMessage() != null)
				resultWrapper.setFailMessage(e.getMessage());
			try {
				resultWrapper.setStackTrace(new String(arrayOs.toByteArray(), EnvelopeAdapter.strings[1]));
			} catch (UnsupportedEncodingException e1) {
				resultWrapper.setStackTrace(new String(arrayOs.toByteArray()));
			}
			if (resultWrapper.getResult() == -1)
				resultWrapper.setResult(1);
			return resultWrapper;
		} finally {
			deleteFile(tmpForDecryption);
		}
	}

	/**
	 * Four constants built once at class load. Index 0 is the key-encryption OID, 1 a charset
	 * name, 2 the content-type OID and 3 the zip entry comment.
	 */
	private static final String[] strings;

	static {
		String[] clinit = new String[4];
		char[] chars = ("").toCharArray();
		// Each char is XORed with a value from a five-entry cycle chosen by i % 5. For example,
		// index 7 gives 7 % 5 = 2, so it is XORed with 127. The result is interned.
		for (int i = 0, chars_len = chars.length; i < chars_len; i++)
			chars[i] ^= switch (i % 5) {
			case 0:
				yield 62;
			case 1:
				yield 27;
			case 2:
				yield 127;
			case 3:
				yield 124;
			default:
				yield 5;
			};
		clinit[0] = new String(chars).intern();
		chars = ("").toCharArray();
		for (int i = 0, chars_len = chars.length; i < chars_len; i++)
			chars[i] ^= switch (i % 5) {
			case 0:
				yield 62;
			case 1:
				yield 27;
			case 2:
				yield 127;
			case 3:
				yield 124;
			default:
				yield 5;
			};
		clinit[1] = new String(chars).intern();
		chars = ("").toCharArray();
		for (int i = 0, chars_len = chars.length; i < chars_len; i++)
			chars[i] ^= switch (i % 5) {
			case 0:
				yield 62;
			case 1:
				yield 27;
			case 2:
				yield 127;
			case 3:
				yield 124;
			default:
				yield 5;
			};
		clinit[2] = new String(chars).intern();
		chars = ("").toCharArray();
		for (int i = 0, chars_len = chars.length; i < chars_len; i++)
			chars[i] ^= switch (i % 5) {
			case 0:
				yield 62;
			case 1:
				yield 27;
			case 2:
				yield 127;
			case 3:
				yield 124;
			default:
				yield 5;
			};
		clinit[3] = new String(chars).intern();
		strings = clinit;
	}
}
