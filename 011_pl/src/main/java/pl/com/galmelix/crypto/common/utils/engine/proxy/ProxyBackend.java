package pl.com.galmelix.crypto.common.utils.engine.proxy;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkix.cert.Certificate;

import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.PdfDate;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfString;

import pl.com.galmelix.asn1.CertificateEntry;
import pl.com.galmelix.cert.RevocationList;
import pl.com.galmelix.crypto.common.utils.CryptoException;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.common.utils.KeyEntry;
import pl.com.galmelix.crypto.common.utils.SignedPdfReader;
import pl.com.galmelix.crypto.common.utils.engine.CryptoBackend;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.crypto.library.wrappers.AttributesWrapper;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.signing.PadesSigner;
import pl.com.galmelix.timestamp.TimeStampClient;

/**
 * The PDF backend of {@link pl.com.galmelix.crypto.common.utils.engine.CryptoEngine} (written: no
 * part holds it; the engine and 011's PadesSigner name it). The PDF work is 017's SignedPdfReader
 * (iText 2): a signature field is prepared with its byte range, the signer's detached CMS signature
 * of that range is put in, and the signed document is left in the work file; a document
 * time-stamp is added the same way with the time-stamp token of the range.
 */
public class ProxyBackend implements CryptoBackend {

	/**
	 * Kept as given; getDocumentBytes returns this same array.
	 */
	private final byte[] documentBytes;
	private final SignedPdfReader document;
	/**
	 * Null until sign or stampDocument succeeds or setWorkFile is called. reset sets it back to
	 * null.
	 */
	private File workFile;

	public ProxyBackend(byte[] data) throws IOException, EngineException {
		documentBytes = data;
		document = open(data);
	}

	public ProxyBackend(File file) throws IOException, EngineException {
		this(Files.readAllBytes(file.toPath()));
	}

	public ProxyBackend(InputStream in, String defaultDocumentName) throws IOException, EngineException {
		this(readAll(in));
	}

	protected static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		// Copies in 8 KB chunks until read returns -1 at the end of the stream.
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	private static SignedPdfReader open(byte[] data) throws IOException, EngineException {
		try {
			return new SignedPdfReader(data);
		} catch (CryptoException e) {
			// The reader's CryptoException becomes the engine's own exception, and the cause is
			// kept.
			throw new EngineException(e.getMessage(), e);
		}
	}

	/** Signs the document in a new signature field; returns the digest of the signature (the time-stamp's nonce). */
	public byte[] sign(SigningProperties signingProperties, PadesSigner signer, String title, Certificate ocspResponse,
			List<AttributesWrapper> attributesWrapperList) throws IOException {
		try {
			// Order matters: beginSigning prepares the field and yields its byte range, which must
			// be signed before finishSigning puts the signature in.
			InputStream range = document.beginSigning(title, null);
			byte[] signature = signer.createSignature(title, range, ocspResponse, attributesWrapperList);
			workFile = document.finishSigning(signature);
			// Always SHA-256, whatever digest the signature itself used.
			return MessageDigest.getInstance("SHA-256").digest(signature);
		} catch (IOException e) {
			// An IOException passes through unchanged, and any other failure is wrapped with its
			// cause.
			throw e;
		} catch (Exception e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	/** Adds a document time-stamp (the token of the signed range) in the field {@code name}; the result is the new work file. */
	public byte[] stampDocument(Certificate ocspResponse, LocalStore signatureToExtend, PasswordContainer pwdc,
			TimeStampingProperties props, String name, Date timestamp, CertificateInfoWrapperFactory infoFactory)
			throws EngineException {
		try {
			// the signed work file when this engine signed it, else the document it was opened on
			SignedPdfReader signed = workFile == null ? document : new SignedPdfReader(workFile.getPath());
			// The token is requested for the digest of the new field's byte range, computed in the
			// properties' digest algorithm.
			byte[] digest = props.getPublicProvider().hashMessage(signed.beginSigning(name, null), props.getDigestAlgorithm());
			ContentInfo token = new TimeStampClient(props).requestTimeStampInto(digest, props.getDigestAlgorithm(),
					new TimeStampingResultWrapper(), signatureToExtend, infoFactory);
			ByteArrayOutputStream encoded = new ByteArrayOutputStream();
			token.encode(encoded);
			// Each stamp replaces workFile, so a later stamp builds on the document this one
			// produced.
			workFile = signed.finishSigning(encoded.toByteArray());
			// Returns the encoded token, not the document.
			return encoded.toByteArray();
		} catch (EngineException e) {
			throw e;
		} catch (Exception e) {
			throw new EngineException(e.getMessage(), e);
		}
	}

	public File getWorkFile() {
		return workFile;
	}

	public void setWorkFile(File workFile) {
		this.workFile = workFile;
	}

	/** The work file outlives the engine (the signer copies it out); nothing else is held. */
	public void release() {
	}

	public void reset() {
		// Removes the reader's temp file and any work file; after this, getWorkFile returns null.
		document.deleteTempFile();
		if (workFile != null)
			workFile.delete();
		workFile = null;
	}

	public Date getTimestamp(String name) {
		PdfDictionary signature = document.getSignatureDictionary2(name);
		// Null when the field is missing or carries no signing time under /M.
		PdfString date = signature == null ? null : signature.getAsString(PdfName.M);
		return date == null ? null : PdfDate.decode(date.toString()).getTime();
	}

	public List<KeyEntry> listEntries() {
		throw new UnsupportedOperationException("listEntries");
	}

	public InputStream openStream(String title) {
		try {
			return document.getRevisionStream(title);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The certificates the signature's CMS carries. */
	public List<Certificate> readAttributes(String title) throws InvalidBERException, IOException {
		// The field's contents are parsed as the signature's encoded ContentInfo, and its content
		// is read as SignedData.
		ContentInfo info = (ContentInfo) ASN1Util.decode(ContentInfo.getTemplate(), loadBytes(title));
		SET set = ((SignedData) info.getInterpretedContent()).getCertificates();
		List<Certificate> certificates = new ArrayList<Certificate>();
		// A missing certificate set gives an empty list.
		for (int i = 0; set != null && i < set.size(); i++) {
			Object element = set.elementAt(i);
			// Elements may arrive already decoded or as raw ANY, and raw ones are decoded with the
			// certificate template.
			certificates.add(element instanceof Certificate ? (Certificate) element
					: (Certificate) ((ANY) element).decodeWith(Certificate.getTemplate()));
		}
		return certificates;
	}

	public List<RevocationList> readSigners(String title) {
		throw new UnsupportedOperationException("readSigners");
	}

	public List<CertificateEntry> readCertificates(String title) throws InvalidBERException, IOException {
		throw new UnsupportedOperationException("readCertificates");
	}

	/** The hexadecimal form of the bytes (a field name for the time-stamp of a signature's digest). */
	public String encode(byte[] code) {
		StringBuilder text = new StringBuilder();
		// Each byte becomes two lowercase digits, masked so negative bytes print correctly: {0x0A,
		// (byte) 0xFF} gives "0aff".
		for (byte b : code)
			text.append(String.format("%02x", b & 0xff));
		return text.toString();
	}

	public byte[] loadBytes(String title) {
		return document.getSignatureContents(title);
	}

	public void putVerifyResult(String title, VerifyingResultWrapper result) throws EngineException {
		throw new UnsupportedOperationException("putVerifyResult");
	}

	public void loadVerifyResult(String title, VerifyingResultWrapper result) {
		throw new UnsupportedOperationException("loadVerifyResult");
	}

	/** The revision of the document that the signature {@code title} covers. */
	public byte[] loadDocument(String title) {
		// The stream is closed after reading, and I/O failures surface unchecked.
		try (InputStream in = openStream(title)) {
			return readAll(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@SuppressWarnings("unchecked")
	public List<String> listNames() {
		// Returns a copy, so callers may change the list without touching the reader's own.
		return new ArrayList<String>(document.getSignatureNames2());
	}

	public List<String> listNamesFor(String direction) {
		throw new UnsupportedOperationException("listNamesFor");
	}

	public byte[] digest(String name, org.mozilla.jss.pkix.primitive.AlgorithmIdentifier digestAlgorithm) throws NoSuchAlgorithmException {
		// The digest is looked up by its dotted OID; a provider that does not know that alias
		// throws NoSuchAlgorithmException.
		return digest(name, MessageDigest.getInstance(digestAlgorithm.getOID().toDottedString()));
	}

	public byte[] digest(String name, SupportedDigestAlgorithm digestAlgorithm) throws NoSuchAlgorithmException {
		// The digest is looked up by the enum's toString name.
		return digest(name, MessageDigest.getInstance(digestAlgorithm.toString()));
	}

	private byte[] digest(String name, MessageDigest digest) {
		// The digest covers the byte range of the named signature's dictionary.
		document.updateDigest(digest, document.getSignatureDictionary2(name));
		return digest.digest();
	}

	public void attachSignature(Signature digestSig, String comment) {
		// comment names the signature field whose byte range is fed into digestSig.
		document.updateSignature(digestSig, document.getSignatureDictionary2(comment));
	}

	public String getTempPath() {
		// Uses the JVM's temporary directory.
		return System.getProperty("java.io.tmpdir");
	}

	public byte[] getDocumentBytes() {
		return documentBytes;
	}
}
