package pl.com.galmelix.envelope;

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

import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.rb;
import org.mozilla.jss.asn1.tb;
import org.mozilla.jss.asn1.uc;
import org.mozilla.jss.c.i;
import org.mozilla.jss.c.m;
import org.mozilla.jss.c.o;
import org.mozilla.jss.c.q;

import pl.com.galmelix.crypto.common.utils.FileUtils;
import pl.com.galmelix.crypto.library.CertificateKind;
import pl.com.galmelix.crypto.library.adapters.BaseAdapter;
import pl.com.galmelix.crypto.library.wrappers.ExportResultWrapper;
import pl.com.galmelix.crypto.library.wrappers.RecipientEntry;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider2;

public class FileEnvelope extends BaseAdapter {

	@Override
	public ExportResultWrapper signFiles(URI plain, URI encrypted) {
		
		File packed = null;
		try {
			ArrayList<KeyCertInfo> cert_list = getCertificates();
			if (cert_list.size() == 0) {
				throw new IllegalArgumentException();
			}
			
			/* cryptography initialization */
			CryptoProvider2 provider = getCryptoProvider();
			CertificateKind certKind = getCertificateKind();
			
			/* generating secret key */
			KeyGenerator keygen = KeyGenerator.getInstance(certKind.getKeyID());
			SecretKey secret_key = keygen.generateKey();
			
			/* checking file size */
			File source = new File(plain);
			
			if (FileUtils.isLargeFile(source)) {
				packed = FileUtils.createTempFile();
			}
			
			org.mozilla.jss.util.e.a(packed != null);
			
			/* choosing the cipher */
			Cipher cipher = provider.initCipher(certKind.getAlgoID(), secret_key, 
					null, Cipher.ENCRYPT_MODE);
			
            /* input */
			InputStream is = new FileInputStream(source);
			
			/* output */
			OutputStream os = (packed != null) 
					? new FileOutputStream(packed) 
					: new ByteArrayOutputStream();
			
			OutputStream cs = new CipherOutputStream(os, cipher);
			boolean zip_flag = isZipped();
			
			if (zip_flag) {
				ZipOutputStream zos = new ZipOutputStream(cs);
				ZipEntry ze = new ZipEntry(source.getName());
				ze.setComment(LS[3]);
				zos.putNextEntry(ze);
				cs = zos;
			}
			
			byte[] buffer = new byte[4096];
			int len;
			int offset = 0;
			
			while ((len = is.read(buffer)) >= 0) {
				cs.write(buffer, 0, len);
			}
			
			cs.close();
			
			/* encrypted content */
			org.mozilla.jss.d.c.b contentEncryptionAlgorithmID = new org.mozilla.jss.d.c.b(
					new rb(certKind.getAlgoDottedOID()), 
					new tb(cipher.getIV()));
			
			i eContentInfo = 
					new i(new rb(LS[2]), 
							contentEncryptionAlgorithmID, (packed != null)
							? new tb(packed)
							: new tb(((ByteArrayOutputStream) os).toByteArray()));
			
			org.mozilla.jss.d.c.b keyEncryptionAlgorithmID = 
					new org.mozilla.jss.d.c.b(new rb(LS[0]));
			
			ac recipientInfos = new ac();
			
			/* recipients */
			for (KeyCertInfo k : cert_list) {
				/* recipient */
				org.mozilla.jss.d.a.a encrypt_cert = k.getCertDecoded();
				o issuerAndSerialNumber = new o(
						encrypt_cert.d().d(), 
						encrypt_cert.d().b());
				
				byte[] encrypted_key = provider.encryptKey(
						secret_key.getEncoded(), encrypt_cert);
				
				q recipientInfo = new q(new uc(0L), 
						issuerAndSerialNumber, keyEncryptionAlgorithmID, 
						new tb(encrypted_key));
				
				recipientInfos.a(recipientInfo);
			}
				
			m envelopedData = 
					new m(new uc(0L), recipientInfos, eContentInfo);
			
            org.mozilla.jss.c.c signedData = new org.mozilla.jss.c.c(envelopedData);
			OutputStream stream = new FileOutputStream(new File(encrypted));
			signedData.a(stream);
			stream.close();
		
			resultWrapper.setStatus(0); // Status OK
			
		} catch (Exception e) {
			ByteArrayOutputStream output_buf = new ByteArrayOutputStream();
			e.printStackTrace(new PrintStream(output_buf));
			
			if (e.getMessage() != null) {
				resultWrapper.setMessage(e.getMessage());
			}
		
			try {
				resultWrapper.setOutput(new String(output_buf.toByteArray(), LS[1]));
			} catch (UnsupportedEncodingException e2) {
				resultWrapper.setOutput(new String(output_buf.toByteArray()));
			}
			
			if (resultWrapper.getStatus() == -1) {
				resultWrapper.setStatus(1);	
			}
		
		} finally {
			deleteTempFile(packed);
		}
		
		return resultWrapper;
	}
	
	private void deleteTempFile(File f) {
		try {
			if (f != null) {
				FileUtils.deleteFile(f);
			}
		} catch (Exception e) { /* ignore */ }
	}
	
	@Override
	public ExportResultWrapper verifyFiles(URI encrypted, URI plain) {
		File packed = null;
		
		try {
			
			/* certificate information */
			KeyCertInfo recipient_info = null;

			/* parsing envelope */
			InputStream parsedStream = new BufferedInputStream(new FileInputStream(encrypted.getPath()));
			org.mozilla.jss.c.c signedData = (org.mozilla.jss.c.c) org.mozilla.jss.asn1.i.a(
					org.mozilla.jss.c.c.f(), parsedStream);

			m envelopedData = (m) signedData.c();
			
			ac recipientInfos = envelopedData.b();
			
			/* looking for any suitable certificate */
			q recipientInfo = null;
			
			RecipientEntry recipient = null;
			
			for (int i = 0; i < recipientInfos.a_3(); i++) {
				q rinfo = (q) recipientInfos.a(i);
				o issuerAndSerialNumber = rinfo.b();

				recipient = new RecipientEntry();
				recipient.setSerialNumber(issuerAndSerialNumber.b().longValue());
				recipient.setIssuer(issuerAndSerialNumber.a_3().e());

				resultWrapper.addRecipient(recipient);
				
				recipient_info = findKeyCertInfo(issuerAndSerialNumber.a_3(), 
						issuerAndSerialNumber.b());
				
				if (recipient_info != null) {
					recipientInfo = rinfo;
					break;
				}
			}
			
			if (recipientInfo == null) {
				resultWrapper.setStatus(2); // no suitable certificate found
				throw new InvalidKeyException();
			}
			
			byte[] encrypted_key = recipientInfo.d().a_3();
			
			/* checking algorithm */
			i encryptedContent = envelopedData.c();
			rb contentEncAlgOID = encryptedContent.b().a_3();
			CertificateKind certKind = CertificateKind.getFromDottedOID(contentEncAlgOID.b());

			if (certKind == null) {
				throw new NoSuchAlgorithmException(contentEncAlgOID.toString());
			}
			
			/* decrypting symmetric key */
			byte[] sKey = recipient_info.getPrivateProvider().decryptKey(encrypted_key, recipient_info);
			
			/* decrypting content */
			byte[] iv = ((org.mozilla.jss.asn1.e) encryptedContent.b().b()).c();
			tb data = encryptedContent.c();
			
			CryptoProvider2 provider = getCryptoProvider();

			SecretKey secret_key = new SecretKeySpec(sKey, certKind.getKeyID());
			
			IvParameterSpec ivParams = new IvParameterSpec(iv);
			Cipher cipher = provider.initCipher(certKind.getAlgoID(), 
					secret_key, ivParams, Cipher.DECRYPT_MODE);

			/* input stream */
			packed = data.c();
			
			org.mozilla.jss.util.e.a(packed != null);
			
			InputStream in = (packed != null) 
					? new FileInputStream(packed)
					: new ByteArrayInputStream(data.a_3());

			CipherInputStream cis = new CipherInputStream(in, cipher);

			/* output stream */
			OutputStream os = new FileOutputStream(plain.getPath());
			
			byte[] buffer = new byte[4096];
			
			int len;
			int offset = 0;
			while ((len = cis.read(buffer)) >= 0) {
				os.write(buffer, 0, len);
			}
			
			os.close();
			
			/* setting result */
			resultWrapper.setKeyInfo(recipient_info);
			resultWrapper.setStatus(0); // Status OK
		
		} catch (Exception e) {
			ByteArrayOutputStream output_buf = new ByteArrayOutputStream();
			e.printStackTrace(new PrintStream(output_buf));
			
			if (e.getMessage() != null) {
				resultWrapper.setMessage(e.getMessage());
			}
		
			try {
				resultWrapper.setOutput(new String(output_buf.toByteArray(), LS[1]));
			} catch (UnsupportedEncodingException e2) {
				resultWrapper.setOutput(new String(output_buf.toByteArray()));
			}
			
			if (resultWrapper.getStatus() == -1) {
				resultWrapper.setStatus(1);
			}
		
		} finally {
			deleteTempFile(packed);
		}
		
		return resultWrapper;
	}

	private static final String[] LS =
	new String[] {
	    decode(""), decode(""), decode(""), decode("")
	};

	/* strings are stored XOR-encoded with a repeating five-value key */
	private static String decode(String encoded) {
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
		return new String(chars).intern();
	}

}
