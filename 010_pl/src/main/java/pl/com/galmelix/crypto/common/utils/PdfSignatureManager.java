package pl.com.galmelix.crypto.common.utils;

import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PRStream;
import com.itextpdf.text.pdf.PdfArray;
import com.itextpdf.text.pdf.PdfDate;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfIndirectReference;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfObject;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfSignature;
import com.itextpdf.text.pdf.PdfSignatureAppearance;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfStream;
import com.itextpdf.text.pdf.PdfString;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.RandomAccessFileOrArray;

import java.awt.Font;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OCTET_STRING;

import pl.com.galmelix.settings.Settings2;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.localstore.CertDetails;
import pl.com.galmelix.localstore.CertLocator;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.localstore.RevocationType;
import pl.com.galmelix.localstore.SignerInfo;
import pl.com.galmelix.asn1.CertRevocationList;
import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.pki.ocsp.OcspResponse;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.Resource;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.timestamp.RevocationChecker;
import pl.com.galmelix.crl.TimeStampClient;
import pl.com.galmelix.validation.ValidationException;
import pl.com.galmelix.xml.XmlContext;
import pl.com.galmelix.xml.element.Message;

public class PdfSignatureManager {

	private PdfReader pdfReader;
	private PdfWriter pdfWriter;
	private ArrayList signatureNames;
	private byte[] pdfBytes = null;
	private String filePath = null;
	private PdfSignatureAppearance signatureAppearance = null;
	private PdfStamper pdfStamper = null;
	private File tempFile = null;
	
	private final PdfName certificatesKey;
	private final PdfName crlsKey ;
	private final PdfName ocspKey ;
	private final PdfName signatureCertsKey ;

	private final PdfName signatureCrlsKey ;
		
	private final PdfName signatureOcspKey ;
	private final PdfName dssKey ;
	private final PdfName vriKey ;
	private final PdfName ltvEntryKey ;
	private final PdfName extensionsKey ;
	private final PdfName signerNameValue;
	private final PdfName ltvTypeKey;
    private final PdfString ltvValue;
	
    public static SimpleDateFormat dateFormat;
    private static final String[] texts;

    // decodes the encoded string table used throughout the class
    static {
		String[] table = new String[78];
		int count = 0;
		String[] encoded = { "", "" };
		int[] firstLengths = { 6, 4 };
		int[] keys = { 11, 113 };
		int[] mask = { 126, 3, 81, 30, 127, 84, 10 };
		for (int part = 0; part < encoded.length; part++) {
			String data = encoded[part];
			int chunkLength = firstLengths[part];
			int pos = -1;
			while (true) {
				pos++;
				char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
				for (int j = 0; j < chars.length; j++) {
					chars[j] = (char) (chars[j] ^ (keys[part] ^ mask[j % 7]));
				}
				table[count++] = new String(chars).intern();
				pos += chunkLength;
				if (pos >= data.length())
					break;
				chunkLength = data.charAt(pos);
			}
		}
		texts = table;
		dateFormat = new SimpleDateFormat(texts[68]);
    }

	public PdfSignatureManager(byte[] pdfBytes) throws IOException, EngineException {
		this.certificatesKey = new PdfName(texts[32]);
		this.crlsKey = new PdfName(texts[50]);
		this.ocspKey = new PdfName(texts[21]);
		this.signatureCertsKey = new PdfName(texts[76]);
		this.signatureCrlsKey = new PdfName(texts[72]);
		this.signatureOcspKey = new PdfName(texts[34]);
		this.dssKey = new PdfName(texts[52]);
		this.vriKey = new PdfName(texts[43]);
		this.ltvEntryKey = new PdfName(texts[10]);
		this.extensionsKey = new PdfName(texts[5]);
		this.signerNameValue = new PdfName(texts[27] + Settings2.getVersion());
		this.ltvTypeKey = new PdfName(texts[38]);
	    this.ltvValue = new PdfString(Settings2.resolveVersion()); 
	    
		loadFromBytes(pdfBytes);
	}
	public PdfSignatureManager(InputStream plikWejsciowy, String nazwaPliku)
			throws IOException, EngineException {
		this.certificatesKey = new PdfName(texts[32]);
		this.crlsKey = new PdfName(texts[50]);
		this.ocspKey = new PdfName(texts[21]);
		this.signatureCertsKey = new PdfName(texts[76]);
		this.signatureCrlsKey = new PdfName(texts[72]);
		this.signatureOcspKey = new PdfName(texts[34]);
		this.dssKey = new PdfName(texts[52]);
		this.vriKey = new PdfName(texts[43]);
		this.ltvEntryKey = new PdfName(texts[10]);
		this.extensionsKey = new PdfName(texts[5]);
		this.signerNameValue = new PdfName(texts[27] + Settings2.getVersion());
		this.ltvTypeKey = new PdfName(texts[38]);
	    this.ltvValue = new PdfString(Settings2.resolveVersion());
		loadFromStream(plikWejsciowy, nazwaPliku);
	}
	public PdfSignatureManager(File plik) throws IOException, EngineException {
		this.certificatesKey = new PdfName(texts[32]);
		this.crlsKey = new PdfName(texts[50]);
		this.ocspKey = new PdfName(texts[21]);
		this.signatureCertsKey = new PdfName(texts[76]);
		this.signatureCrlsKey = new PdfName(texts[72]);
		this.signatureOcspKey = new PdfName(texts[34]);
		this.dssKey = new PdfName(texts[52]);
		this.vriKey = new PdfName(texts[43]);
		this.ltvEntryKey = new PdfName(texts[10]);
		this.extensionsKey = new PdfName(texts[5]);
		this.signerNameValue = new PdfName(texts[27] + Settings2.getVersion());
		this.ltvTypeKey = new PdfName(texts[38]);
	    this.ltvValue = new PdfString(Settings2.resolveVersion());
	    loadFromStream(new BufferedInputStream(new FileInputStream(plik)),
				plik.getName());
	}
	public PdfSignatureManager(URI uri) throws IOException, TransportException
			, EngineException {
		String ns = EngineException.getMarker();
		this.certificatesKey = new PdfName(texts[7]);
		this.crlsKey = new PdfName(texts[30]);
		this.ocspKey = new PdfName(texts[57]);		
		this.signatureCertsKey = new PdfName(texts[53]);
		this.signatureCrlsKey = new PdfName(texts[41]);
		this.signatureOcspKey = new PdfName(texts[11]);
		this.dssKey = new PdfName(texts[33]);
		this.vriKey = new PdfName(texts[67]);
		this.ltvEntryKey = new PdfName(texts[37]);
		this.extensionsKey = new PdfName(texts[66]);
		this.signerNameValue = new PdfName(texts[25] + Settings2.getVersion());
		this.ltvTypeKey = new PdfName(texts[54]);
	    this.ltvValue = new PdfString(Settings2.resolveVersion());
	    Resource resource = new Resource(uri);
		if (ns != null && resource.isLocal())
			loadFromBytes(DataReader.readData(uri));
		else {
			loadFromPath(uri.getPath());
		}
		if (XmlContext.getCurrent() == null)
			EngineException.setMarker("");
	}

	public PdfSignatureManager(String path) throws IOException, EngineException {
		this.certificatesKey = new PdfName(texts[32]);
		this.crlsKey = new PdfName(texts[50]);
		this.ocspKey = new PdfName(texts[21]);
		this.signatureCertsKey = new PdfName(texts[76]);
		this.signatureCrlsKey = new PdfName(texts[72]);
		this.signatureOcspKey = new PdfName(texts[34]);
		this.dssKey = new PdfName(texts[52]);
		this.vriKey = new PdfName(texts[43]);
		this.ltvEntryKey = new PdfName(texts[10]);
		this.extensionsKey = new PdfName(texts[5]);
		this.signerNameValue = new PdfName(texts[27] + Settings2.getVersion());
		this.ltvTypeKey = new PdfName(texts[38]);
	    this.ltvValue = new PdfString(Settings2.resolveVersion());
		loadFromPath(path);
	}
	

	private void loadFromPath(String path) throws IOException, EngineException {
		this.filePath = path;
		try {
			this.pdfReader = new PdfReader(new RandomAccessFileOrArray(filePath),
					null);
		} catch (IOException portable_install) {
			portable_install.printStackTrace();
			throw portable_install;
		} catch (Throwable portable_install) {
			portable_install.printStackTrace();
		    throw new EngineException(MessageManager.getMessage(texts[71]), 1108);
		}
	}
	private void loadFromBytes(byte[] pdfBytes) throws IOException, EngineException {
		this.pdfBytes = pdfBytes;
		try {
			this.pdfReader = new PdfReader(this.pdfBytes);
		} catch (IOException portable_install) {
			portable_install.printStackTrace();
			throw portable_install;
		} catch (Throwable portable_install) {
			portable_install.printStackTrace();
		    throw new EngineException(MessageManager.getMessage(texts[19]), 1108);
		}
		this.filePath = null;
	}
	
	private void loadFromStream(InputStream plikWejsciowy, String nazwaPliku)
			throws IOException, EngineException {
		this.filePath = nazwaPliku;
		try {
			this.pdfReader = new PdfReader(new RandomAccessFileOrArray(plikWejsciowy),
					null);
		} catch (IOException portable_install) {
			throw portable_install;
		} catch (Throwable portable_install) {
		    throw new EngineException(MessageManager.getMessage(texts[71]), 1108);
		}
	}

	public PdfDictionary getSignatureDictionary2(String nazwa) {
		String ns = EngineException.getMarker();
		int number = -1;
		try {
			number = Integer.parseInt(nazwa);
		} catch (NumberFormatException e) {
		}
		AcroFields acroFields = pdfReader.getAcroFields();
		signatureNames = acroFields.getSignatureNames();
		int i = 0;
		PdfDictionary ret = null;
		while (i < signatureNames.size()) {
			String sigName = (String) signatureNames.get(i);
			if (ns != null) {
				if (sigName.toLowerCase().equalsIgnoreCase(nazwa)) {
					ret = acroFields.getSignatureDictionary(sigName);
					break;
				}
				++i;
			}
			if (ns == null) break;
		}
		if (ns != null) {
			if (ret == null)
				if (number != -1)
				{
					ArrayList signatures = new ArrayList();
					for (int j = signatureNames.size() - 1; j >= 0; --j) {
						String name = (String) signatureNames.get(j);
						signatures.add(name);
					}
					ret =  acroFields.getSignatureDictionary((String) signatures
							.get(number));
				}
		}
		return ret;
	}

	public Date getSignatureDate(String nazwa) {
		Date d = null;
		PdfDictionary signatureHash = getSignatureDictionary2(nazwa);
		try {
			String date = ((PdfString) signatureHash.get(PdfName.M))
					.toUnicodeString();
			d = DateUtils.parseTimestamp(date);
		} catch (Exception ns) {
		}
		return d;
	}

	private String computeSignatureId(PdfDictionary signature, int i) {
		PublicProvider digest = new PublicProvider();
		String ns = EngineException.getMarker();
		StringBuilder fieldKey = new StringBuilder();
		try {
			fieldKey.append(texts[62]);
			fieldKey.append(i + "");
			PdfObject object = signature.get(PdfName.SUBTYPE);
			if (ns != null) {
				if (object != null) {
					fieldKey.append(texts[16]);
					fieldKey.append(signature.get(PdfName.SUBTYPE));
					fieldKey.append("");
				}
				object = signature.get(PdfName.T);
			}
			if (object != null) {
				fieldKey.append(texts[36]);
				fieldKey.append(((PdfString) signature.get(PdfName.T))
						.toUnicodeString());
				fieldKey.append("");
			}
			StringBuilder ekey = new StringBuilder();
			for (Iterator iterator = signature.getKeys().iterator(); iterator.hasNext();) {
				PdfName key = (PdfName) iterator.next();
				Object obj = signature.get(key);
				if (ns == null) break;
				if (obj != null) {
					String str = obj.toString();
					ekey.append(key.toString() + "" + str.toString());
				}
			}
			byte[] keyBytes = ekey.toString().getBytes();
			try {
				byte[] digestBytes = digest.hashMessage(keyBytes,
						SupportedDigestAlgorithm.SHA256);
				fieldKey.append(ByteArrayUtil.toHexString(digestBytes));
			} catch (Exception e) {
			}
			return fieldKey.toString();
		} catch (Exception e) {
			throw e;
		}
	}

	private String extractSignerName(String str) {
		String ns = EngineException.getMarker();
		if (ns == null)
			return str;
		if (str == null)
			return "";
		str = str.substring(str.indexOf(texts[59]) + 5);
		return str.substring(0, str.indexOf(""));
	}

	private String extractIssuerName(String str) {
		String ns = EngineException.getMarker();
		if (ns == null)
			return str;
		if (str == null)
			return "";
		str = str.substring(str.indexOf(texts[51]) + 5);
		return str.substring(0, str.indexOf(""));
	}

	private String extractSerialNumber(String str) {
		String ns = EngineException.getMarker();
		if (ns == null)
			return str;
		if (str == null)
			return "";
		str = str.substring(str.indexOf(texts[12]) + 5);
		int start = str.indexOf("");
		return new String(str.substring(0, start).getBytes());
	}

	public void checkSignatures(String hex, VerifyingResultWrapper kkWynik)
			throws EngineException {
		String ns = EngineException.getMarker();
		try {
			ArrayList signaturesOut = new ArrayList();
			Map signatureDoc = new HashMap();
			AcroFields acroFieldsDoc = pdfReader.getAcroFields();
			if (ns == null)
				return;
			// annotations of the current document, keyed by their computed id
			for (int i = 1; i <= pdfReader.getNumberOfPages(); ++i) {
				PdfArray annotations = pdfReader.getPageN(i).getAsArray(
						PdfName.ANNOTS);
				int j = 0;
				while (annotations != null && j < annotations.size()) {
					if (annotations.getDirectObject(j).isDictionary()) {
						PdfDictionary signature = annotations.getAsDict(j);
						if (signature.get(PdfName.FT) == null
								|| !signature.getAsName(PdfName.FT).equals(PdfName.SIG)) {
							String signaturesId = computeSignatureId(signature, i);
							if (signaturesId != null) {
								Iterator keys = signature.getKeys().iterator();
								Map signatureOut = new HashMap();
								while (keys.hasNext()) {
									PdfName key = (PdfName) keys.next();
									PdfObject value = signature.get(key);
									signatureOut.put(key, value);
								}
								signatureDoc.put(signaturesId, signatureOut);
							}
						}
					}
					++j;
				}
			}
			signatureNames = acroFieldsDoc.getSignatureNames();
			for (int k = 0; k < signatureNames.size(); ++k) {
				String entry = (String) signatureNames.get(k);
				if (!entry.toLowerCase().equalsIgnoreCase(hex))
					continue;
				PdfReader readerDoc = null;
				try {
					readerDoc = new PdfReader(acroFieldsDoc.extractRevision(entry),
							null);
				} catch (Exception er) {
					er.printStackTrace();
				}
				for (int i = 1; readerDoc != null && i <= readerDoc.getNumberOfPages(); ++i) {
					PdfArray annotations = readerDoc.getPageN(i).getAsArray(
							PdfName.ANNOTS);
					int j = 0;
					while (annotations != null && j < annotations.size()) {
						if (annotations.getDirectObject(j).isDictionary()) {
							PdfDictionary signature = annotations.getAsDict(j);
							if (signature.get(PdfName.FT) == null
									|| !signature.getAsName(PdfName.FT).equals(PdfName.SIG)) {
								String signaturesId = computeSignatureId(signature, i);
								signaturesOut.add(signaturesId);
								if (!signatureDoc.containsKey((Object) signaturesId)) {
									kkWynik.addWarning(MessageManager.getMessage(texts[77]) + " " + extractIssuerName(signaturesId) + texts[75] + extractSerialNumber(signaturesId) + " " + MessageManager.getMessage(texts[31]) + " " + extractSignerName(signaturesId));
								}
							}
						}
						++j;
					}
				}
				break;
			}
			for (Object entry : signaturesOut) {
				signatureDoc.remove(entry);
			}
			Set signaturesDoc = signatureDoc.keySet();
			if (signaturesDoc == null)
				return;
			Iterator iterator = signaturesDoc.iterator();
			while (iterator.hasNext()) {
				String key = (String) iterator.next();
				kkWynik.addWarning(MessageManager.getMessage(texts[2]) + " " + extractIssuerName(key) + texts[42] + extractSerialNumber(key) + " " + MessageManager.getMessage(texts[40]) + " " + extractSignerName(key));
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new EngineException(e.getMessage());
		}
	}

	public void readSigningReason(PdfDictionary signature,
			VerifyingResultWrapper Wynik) {
		String ns = EngineException.getMarker();
		PdfObject reason = signature;
		if (ns != null) {
			if (signature == null)
				return;
			reason = signature.get(PdfName.REASON);
			if (reason == null)
				return;
			if (!reason.isString())
				return;
		}
		PdfString cleared = (PdfString) reason;
		try {
			if (ns != null && cleared.getEncoding() != null) {
				String signature2 = new String(cleared.getBytes(),
						cleared.getEncoding());
				Wynik.setSigningReason(signature2);
				return;
			}
			Wynik.setSigningReason(cleared.toUnicodeString());
		} catch (Exception e) {
		}
	}

	public InputStream getSignedRevision(String nazwaPodpisu) throws IOException {
		String ns = EngineException.getMarker();
		int number = -1;
		try {
			number = Integer.parseInt(nazwaPodpisu);
		} catch (NumberFormatException e) {
		}
		try {
			AcroFields acroFields = pdfReader.getAcroFields();
			signatureNames = acroFields.getSignatureNames();
			InputStream ret = null;
			int i = 0;
			while (i < signatureNames.size()) {
				String sigName = (String) signatureNames.get(i);
				if (ns != null) {
					if (sigName.toLowerCase().equalsIgnoreCase(nazwaPodpisu)) {
						PdfDictionary podpis = acroFields.getSignatureDictionary(sigName);
						return acroFields.extractRevision(sigName);
					}
					++i;
				}
				if (ns == null) break;
			}
			if (ns != null)
				if (ret == null)
					if (number != -1) {
						ArrayList signatures = new ArrayList();
						for (int j = signatureNames.size() - 1; j >= 0; --j) {
							String name = (String) signatureNames.get(j);
							signatures.add(name);
						}
						PdfDictionary podpis = acroFields
								.getSignatureDictionary((String) signatures
										.get(number));
						return acroFields.extractRevision((String) signatures
								.get(number));
					}
			return null;

		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return null;
	}

	public ArrayList<String> getOtherSignatureNames() {
		ArrayList signatures = new ArrayList();
		AcroFields af = pdfReader.getAcroFields();
		String ns = EngineException.getMarker();
		ArrayList sigs = af.getSignatureNames();
		int i = sigs.size();
		while (i > 0) {
			if (ns == null)
				return sigs;
			String sigName = (String) sigs.get(i - 1);
			PdfDictionary signature = af.getSignatureDictionary(sigName);
			PdfName filterName = signature.getAsName(PdfName.SUBFILTER);
			String enc = "";
			try {
				enc = new String(filterName.getBytes(),
						texts[69]);
			} catch (Exception e) {
			}
			boolean sameEnc = enc.equalsIgnoreCase(texts[70]);
			if (!sameEnc)
				signatures.add(sigName);
			--i;
		}
		return signatures;
	}
	public ArrayList<String> getPkcs7SignatureNames() {
		ArrayList signatures = new ArrayList();
		AcroFields af = pdfReader.getAcroFields();
		String ns = EngineException.getMarker();
		ArrayList sigs = af.getSignatureNames();
		int i = sigs.size();
		while (i > 0) {
			if (ns == null)
				return sigs;
			String sigName = (String) sigs.get(i - 1);
			PdfDictionary signature = af.getSignatureDictionary(sigName);
			PdfName filterName = signature.getAsName(PdfName.SUBFILTER);
			String enc = "";
			try {
				enc = new String(filterName.getBytes(),
						texts[69]);
			} catch (Exception e) {
			}
			boolean sameEnc = enc.equalsIgnoreCase(texts[70]);
			if (sameEnc)
				signatures.add(sigName);
			--i;
		}
		return signatures;
	}
	
	public List<SignatureEntry> getSignatureInfos() {
		String ns = EngineException.getMarker();
		AcroFields af = pdfReader.getAcroFields();
		List signaturesInfos = new ArrayList();
		List signatures = af.getSignatureNames();
		int i = 0;
		while (i < signatures.size()) {
			PdfDictionary signature = af.getSignatureDictionary((String) signatures
					.get(i));
			String signType = "";
			if (ns == null)
				break;
			if (signature.get(PdfName.TYPE) != null) {
				signType = signature.get(PdfName.TYPE).toString();
			} else if (signature.get(PdfName.FT) != null) {
				signType = signature.get(PdfName.FT).toString();
			} else if (signature.get(PdfName.SUBFILTER) != null) {
				if (signature.get(PdfName.SUBFILTER).toString()
						.contains(texts[17])) {
					signType = texts[20];
				}
			}
			byte[] contents = signature.getAsString(PdfName.CONTENTS)
					.getOriginalBytes();
			SignatureEntry signEntry = new SignatureEntry();
			signEntry.setName((String) signatures.get(i));
			signEntry.setContents(contents);
			String subfilter = signature.get(PdfName.SUBFILTER).toString();
			signEntry.setSubFilter(subfilter);
			Date date = null;
			if (signType.endsWith(texts[24])) {
				try {
					byte[] ba = contents;
					org.mozilla.jss.pkcs7.SignerInfo[] cms = SignatureHelper.decodeCertificates(ba);
					signEntry.setCertificates(cms);
					org.mozilla.jss.pkcs7.SignerInfo signatureCert = cms[0];
					String s = ASN1Utils.getSigningTime(signatureCert);
					if (s != null) {
						date = DateUtils.parseDate(s);
					}
				} catch (Exception ex) {
				}
				try {
					if (date == null) {
						if (signature.get(PdfName.M) != null) {
							date = DateUtils.parseTimestamp(signature.get(PdfName.M)
									.toString());
						}
					}
				} catch (Exception ex) {
				}
				signEntry.setDate(date);
			} else if (signType.endsWith(texts[15])) {
				try {
					org.mozilla.jss.pkcs7.ContentInfo sig = (org.mozilla.jss.pkcs7.ContentInfo) ASN1Utils
							.decode(org.mozilla.jss.pkcs7.ContentInfo.getTemplate(),
									contents);
					if (sig != null) {
						date = TimeStampClient.getTimeStampDate(sig);
					}
				} catch (Exception e) {
				}
				signEntry.setDate(date);
				signEntry.setTimestamp(true);
			}
			signaturesInfos.add(signEntry);
			++i;
		}

		int k = signaturesInfos.size();
		// a signature is followed by the document timestamps that cover it
		for (i = 0; i < k; ++i) {
			SignatureEntry firstEntry = (SignatureEntry) signaturesInfos.get(i);
			if (firstEntry.isTimestamp())
				continue;
			firstEntry.setStatus(texts[74]);
			try {
				List certs = getNewCertificates(hashSha1Hex(firstEntry
						.getContents()));
				int j = i;
				while (j + 1 < k) {
					SignatureEntry secondEntry = (SignatureEntry) signaturesInfos
							.get(j + 1);
					++j;
					if (secondEntry == null)
						continue;
					if (!secondEntry.isTimestamp())
						break;
					int countSignedCerts = certs.size();
					if (countSignedCerts > 0) {
						firstEntry
								.setStatus(texts[9]);
					}
					firstEntry.addTimestamp(secondEntry.getDate(),
							secondEntry.getContents());
				}
			} catch (Exception e) {
			}
		}

		return signaturesInfos;
	}
	
	public ArrayList<String> getSignatureNamesReversed() {
		AcroFields af = pdfReader.getAcroFields();
		ArrayList<String> al = af.getSignatureNames();
		Collections.reverse(al);
		return al;
	}
	public boolean hasSignatureSubfilter(String subfilterName) {
		String ns = EngineException.getMarker();
		AcroFields af = pdfReader.getAcroFields();
		ArrayList<String> signatures = af.getSignatureNames();
		for (String sig : signatures) {
			PdfDictionary signature = af.getSignatureDictionary(subfilterName);
			PdfName filterName = signature.getAsName(PdfName.SUBFILTER);
			String filter = "";
			try {
				filter = new String(filterName.getBytes(),
						texts[63]);
			} catch (Exception e) {
			}
			boolean sameFilter = filter.equalsIgnoreCase(texts[3]);
			if (ns == null)
				return sameFilter;
			if (sameFilter)
				return true;
		}
		return false;
	}
	
	public byte[] getSignatureContents(String nazwa) {
		AcroFields af = pdfReader.getAcroFields();
		PdfDictionary signature = af.getSignatureDictionary(nazwa);
		return signature.getAsString(PdfName.CONTENTS).getOriginalBytes();
	}
	
	public String hashSha1Hex(byte[] data) {
		try {
			PublicProvider digest = new PublicProvider();
			byte[] hashBytes = digest.hashMessage(data,
					SupportedDigestAlgorithm.SHA1);
			return ByteArrayUtil.toHexString(hashBytes).toUpperCase();
		} catch (Exception e) {
			return null;
		}
	}
	
	public byte[] extractCmsBytes(PdfDictionary signatureHash) {
		try {
			PdfString contents = signatureHash
					.getAsString(PdfName.CONTENTS);
			org.mozilla.jss.pkcs7.ContentInfo cc = (org.mozilla.jss.pkcs7.ContentInfo) org.mozilla.jss.asn1.ASN1Util
					.decode(org.mozilla.jss.pkcs7.ContentInfo.getTemplate(),
							contents.getOriginalBytes());
			org.mozilla.jss.pkcs7.SignedData signedData = (org.mozilla.jss.pkcs7.SignedData) cc
					.getInterpretedContent();
			return ((OCTET_STRING) signedData.getContentInfo().getInterpretedContent())
					.toByteArray();
		} catch (Exception e) {
			return null;
		}
	}
	
	public void updateDigest(MessageDigest digest,
			PdfDictionary signatureHash) {
		String ns = EngineException.getMarker();
		RandomAccessFileOrArray raiof = pdfReader.getSafeFile();
		try {
			DigestWriter dw = new DigestWriter(digest);
			int[] brakujacaFormation = getByteRange(signatureHash);
			if (ns != null)
				if (brakujacaFormation == null)
					return;
			int a = brakujacaFormation[0];
			int b = brakujacaFormation[1];
			int c = brakujacaFormation[2];
			int d = brakujacaFormation[3];
			if (ns != null)
				if (pdfBytes != null) {
					dw.write(pdfBytes, a, b);
					dw.write(pdfBytes, c, d);
					return;
				}
			// the file is read in blocks so large documents need not be held in memory
			int pageSize = 2000000;
			int extraSize = b / pageSize;
			int lastSize = b % pageSize;
			byte[] buffer = new byte[pageSize];
			raiof.reOpen();
			int i = 0;
			while (i < extraSize) {
				raiof.seek(a + i * pageSize);
				raiof.read(buffer, 0, pageSize);
				dw.write(buffer);
				++i;
			}
			if (lastSize != 0) {
				buffer = new byte[pageSize];
				raiof.seek(a + extraSize * pageSize);
				raiof.read(buffer, 0, lastSize);
				dw.write(buffer, 0, lastSize);
			}
			extraSize = d / pageSize;
			lastSize = d % pageSize;
			i = 0;
			while (i < extraSize) {
				raiof.seek(c + i * pageSize);
				raiof.read(buffer, 0, pageSize);
				dw.write(buffer);
				++i;
			}
			if (lastSize != 0) {
				buffer = new byte[pageSize];
				raiof.seek(c + extraSize * pageSize);
				int extraLength = raiof.read(buffer, 0, lastSize);
				dw.write(buffer, 0, extraLength);
			}
		} catch (Exception e) {
		} finally {
			try {
				if (ns == null || raiof != null) {
					raiof.close();
				}
			} catch (Exception e) {
			}
		}
	}
	public void updateSignature(Signature signature, PdfDictionary signatureHash) {
		String ns = EngineException.getMarker();
		RandomAccessFileOrArray raiof = pdfReader.getSafeFile();
		try {
			int[] brakujacaFormation = getByteRange(signatureHash);
			if (ns != null)
				if (brakujacaFormation == null)
					return;
			int a = brakujacaFormation[0];
			int b = brakujacaFormation[1];
			int c = brakujacaFormation[2];
			int d = brakujacaFormation[3];
			if (ns != null)
				if (pdfBytes != null) {
					signature.update(pdfBytes, a, b);
					signature.update(pdfBytes, c, d);
					return;
				}
			int pageSize = 2000000;
			int extraSize = b / pageSize;
			int lastSize = b % pageSize;
			byte[] buffer = new byte[pageSize];
			raiof.reOpen();
			int i = 0;
			while (i < extraSize) {
				raiof.seek(a + i * pageSize);
				raiof.read(buffer, 0, pageSize);
				signature.update(buffer);
				++i;
			}
			if (lastSize != 0) {
				raiof.seek(a + extraSize * pageSize);
				int extraLength = raiof.read(buffer, 0, lastSize);
				signature.update(buffer, 0, extraLength);
			}
			extraSize = d / pageSize;
			lastSize = d % pageSize;
			i = 0;
			while (i < extraSize) {
				raiof.seek(c + i * pageSize);
				raiof.read(buffer, 0, pageSize);
				signature.update(buffer);
				++i;
			}
			if (lastSize != 0) {
				raiof.seek(c + extraSize * pageSize);
				int extraLength = raiof.read(buffer, 0, lastSize);
				signature.update(buffer, 0, extraLength);
			}
		} catch (Exception e) {
		} finally {
			try {
				if (ns == null || raiof != null) {
					raiof.close();
				}
			} catch (Exception e) {
			}
		}
	}
	public int[] getByteRange(PdfDictionary signatureHash) {
		String ns = EngineException.getMarker();
		int[] ret = null;
		PdfArray range = signatureHash.getAsArray(PdfName.BYTERANGE);
		if (ns == null || range != null) {
			ret = new int[range.size()];
			int i = 0;
			while (i < range.size()) {
				if (ns == null)
					return ret;
				ret[i] = range.getAsNumber(i).intValue();
				++i;
			}
		}
		return ret;
	}	
	public void close() {
		String ns = EngineException.getMarker();
		if (ns != null) {
			if (this.pdfReader != null) {
				this.pdfReader.close();
			}
			if (this.signatureAppearance == null
					|| !this.signatureAppearance.isPreClosed())
				return;
		}
		try {
			this.signatureAppearance.close(new PdfDictionary());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	public InputStream prepareSignatureStream(
			org.mozilla.jss.pkix.cert.Certificate signatureAppearance, LocalStore ksKeyStore,
			byte[] signerCertChainBytes) throws Exception {
		int estimatedSize = 65538;
		File tempDir = new File(System.getProperty(texts[61]));
		this.tempFile = File.createTempFile(texts[23], texts[39], tempDir);
		Date signingDate = new Date();
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(signingDate);
		this.pdfStamper = PdfStamper.createSignature(this.pdfReader, null,
				'\u0000', this.tempFile, true);
		this.signatureAppearance = this.pdfStamper.getSignatureAppearance();
		this.pdfWriter = this.pdfStamper.getWriter();
		this.pdfWriter.addDeveloperExtension(DeveloperExtensions.EXTENSION);
		PdfSignature cd = new PdfSignature(PdfName.ADOBE_PPKLITE,
				new PdfName(texts[26]));
		cd.put(PdfName.TYPE, new PdfName(texts[28]));
		this.signatureAppearance.setCryptoDictionary(cd);
		this.signatureAppearance.setSignDate(cal);
		HashMap exc = new HashMap();
		exc.put(PdfName.CONTENTS, new Integer(estimatedSize));
		addValidationInfo(signatureAppearance, ksKeyStore,
				signerCertChainBytes);
		this.signatureAppearance.preClose(exc);
		return this.signatureAppearance.getRangeStream();
	}
	
	public InputStream prepareVisibleSignature(SigningProperties params,
			Calendar signingDate) throws Exception {
		String ns = EngineException.getMarker();
		params.getKeyCertInfo().getExtendedSubject();
		Message pdfProp = params.getPdfProperties();
		PdfSignature cd = null;
		File tempDir = new File(System.getProperty(texts[22]));
		this.tempFile = File.createTempFile(texts[6], texts[56], tempDir);
		this.pdfStamper = PdfStamper.createSignature(this.pdfReader, null,
				'\u0000', this.tempFile, true);
		this.pdfWriter = this.pdfStamper.getWriter();
		if (ns != null) {
			if (pdfProp != null)
			{
				Map infoDoc = this.pdfReader.getInfo();
				String signature = pdfProp.getHeader();
				if (!"".equals(signature))
					infoDoc.put(texts[0], pdfProp.getHeader());
				signature = pdfProp.getFooter();
				if (!"".equals(signature))
					infoDoc.put(texts[47], pdfProp.getFooter());
				signature = pdfProp.getBody();
				if (!"".equals(signature))
					infoDoc.put(texts[65], pdfProp.getBody());
				this.pdfStamper.setMoreInfo(infoDoc);
			}
			this.signatureAppearance = this.pdfStamper.getSignatureAppearance();
			this.signatureAppearance.setSignDate(signingDate);
			this.setAppearance(this.signatureAppearance, params);
		}
		cd = new PdfSignature(PdfName.ADOBE_PPKLITE,
				new PdfName(texts[35]));
		cd.setDate(new PdfDate(signingDate));
		this.signatureAppearance.setCryptoDictionary(cd);
		HashMap exc = new HashMap();
		int estimatedSize = 65538;
		exc.put(PdfName.CONTENTS, new Integer(estimatedSize));
		this.signatureAppearance.preClose(exc);
		return this.signatureAppearance.getRangeStream();
	}
	
	public InputStream prepareSignature(SigningProperties params)
			throws IOException, DocumentException {
		String ns = EngineException.getMarker();
		params.getKeyCertInfo().getExtendedSubject();
		Message pdfProp = params.getPdfProperties();
		Date signingDateTmp = new Date();
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(signingDateTmp);

		File dir = new File(System.getProperty(texts[61]));

		this.tempFile = File.createTempFile(texts[23], texts[39], dir);
		PdfSignature cd = null;

		this.pdfStamper = PdfStamper.createSignature(this.pdfReader, null,
				'\u0000', this.tempFile, true);

		this.pdfWriter = this.pdfStamper.getWriter();

		if (ns != null) {
			if (pdfProp != null)
			{
				Map infoDoc = this.pdfReader.getInfo();
				String signature = pdfProp.getHeader();
				if (!"".equals(signature))
					infoDoc.put(texts[45], pdfProp.getHeader());
				signature = pdfProp.getFooter();
				if (!"".equals(signature))
					infoDoc.put(texts[73], pdfProp.getFooter());
				signature = pdfProp.getBody();
				if (!"".equals(signature))
					infoDoc.put(texts[48], pdfProp.getBody());
				this.pdfStamper.setMoreInfo(infoDoc);
			}
			this.signatureAppearance = this.pdfStamper.getSignatureAppearance();

			this.signatureAppearance.setSignDate(cal);

			setAppearance(this.signatureAppearance, params);
		}
		cd = new PdfSignature(PdfName.ADOBE_PPKLITE,
				new PdfName(texts[17]));
		cd.setDate(new PdfDate(cal));

		cd.put(this.ltvEntryKey, getVriDictionary2());
		this.signatureAppearance.setCryptoDictionary(cd);
		HashMap exc = new HashMap();
		int estimatedSize = 65538;
		exc.put(PdfName.CONTENTS, new Integer(estimatedSize));
		this.signatureAppearance.preClose(exc);

		return this.signatureAppearance.getRangeStream();
	}
	public byte[] embedSignature(byte[] ltvPdf) throws DocumentException,
			IOException {
		String ns = EngineException.getMarker();
		if (this.signatureAppearance == null) {
			throw new IOException(texts[58]);
		}
		PdfDictionary dic2 = new PdfDictionary();
		int expectedSize = 32770;
		int estimatedSize = expectedSize;
		if (ns != null) {
			if (expectedSize < ltvPdf.length) {
				throw new IOException(texts[60]);
			}
			estimatedSize = 32768;
		}
		byte[] signedContent = new byte[estimatedSize];
		System.arraycopy(ltvPdf, 0, signedContent, 0, ltvPdf.length);
		dic2.put(PdfName.CONTENTS, new PdfString(signedContent)
				.setHexWriting(true));
		this.signatureAppearance.close(dic2);
		this.signatureAppearance = null;
		return dic2.getAsString(PdfName.CONTENTS).getOriginalBytes();
	}
	private void setAppearance(PdfSignatureAppearance appearance,
			SigningProperties params) {
		String ns = EngineException.getMarker();
		Rectangle rectangle = params.getItextRectangle();
		PadesStamp padesStamp = params.getCoordinatesPadesStamp();
		if (ns != null)
			if (rectangle == null || rectangle.getHeight() == 0.0F)
			{
				if (padesStamp != null && this.pdfReader.getNumberOfPages() >= padesStamp.getPage()) {
					rectangle = this.computeSignatureRectangle(padesStamp);
				}
			}
		try {
			if (rectangle == null) return;
			appearance.setVisibleSignature(rectangle,
					params.getPdfGfxPage(), (String) null);
			appearance.setAcro6Layers(true);
			BaseFont bf = BaseFont.createFont(texts[29], texts[14], true);
			try {
				bf = BaseFont.createFont(Font.createFont(0,
						Settings.getDefaultFontFileStream()).getName().concat(texts[55]),
						texts[1], true, true,
						Settings.getDefaultFontFileBytes(), null);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			com.itextpdf.text.Font cpf = new com.itextpdf.text.Font(bf);
			appearance.setLayer2Font(cpf);
			appearance.setLayer2Text(SignerTextBuilder.buildText(SignerTextBuilder.describeSigner(params.getKeyCertInfo()), new Date()));
			if (ns != null && params.getPdfImagePath() != null)
			{
				Image signatureImage = Image.getInstance(params.getPdfImagePath());
				appearance.setSignatureGraphic(signatureImage);
				appearance
						.setRenderingMode(PdfSignatureAppearance.RenderingMode.GRAPHIC_AND_DESCRIPTION);
				return;
			}
			if (ns == null || params.getPdfImage() != null)
			{
				Image signatureImage = Image.getInstance(params.getPdfImage());
				appearance.setSignatureGraphic(signatureImage);
				appearance
						.setRenderingMode(PdfSignatureAppearance.RenderingMode.GRAPHIC_AND_DESCRIPTION);
				if (ns != null) return; 
			}
			appearance.setRenderingMode(PdfSignatureAppearance.RenderingMode.DESCRIPTION);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void addValidationInfo(org.mozilla.jss.pkix.cert.Certificate signatureAppearance,
			LocalStore ksKeyStore, byte[] signerCertChainBytes)
			throws IOException, CRLException, ValidationException,
			DocumentException, InvalidBERException, CertificateException {
		this.pdfWriter = this.pdfStamper.getWriter();
		VerifyingProperties verifyingProperties = new VerifyingProperties();
		String ns = EngineException.getMarker();
		verifyingProperties.setVerifyingDate(new Date());
		verifyingProperties.setLocalStore(ksKeyStore);
		verifyingProperties.setVerifyOnCRL(true);
		VerifyingResultWrapper verifyingResult = new VerifyingResultWrapper();
		RevocationChecker certValidator = new RevocationChecker(verifyingProperties,
				new PublicProvider(), new Date(), verifyingResult);

		certValidator.verifyCertificate(signatureAppearance, true, 1, null);

		PdfDictionary catalog2 = this.pdfReader.getCatalog();
		PdfDictionary dssNew = catalog2.getAsDict(this.dssKey);
		if (ns != null)
			if (dssNew == null) {
				// no DSS yet: build it from scratch
				dssNew = new PdfDictionary();
				PdfDictionary vriNew = new PdfDictionary();
				PdfArray ocspsNew = new PdfArray();
				PdfArray crlsNew = new PdfArray();
				PdfArray certsNew = new PdfArray();
				PdfArray newOcsps = new PdfArray();
				PdfArray newCrls = new PdfArray();
				PdfArray newCerts = new PdfArray();
				PdfDictionary vriEntry = new PdfDictionary();
				List revocationData = certValidator.getRevocationEntries();
				for (int i = 0; i < revocationData.size(); ++i) {
					CertDetails certDetails = (CertDetails) revocationData.get(i);
					if (certDetails.getType() == RevocationType.CRL) {
						byte[] crlBytes = ((SignerInfo) certDetails)
								.getCrl().getEncoded();
						PdfStream crl = new PdfStream(crlBytes);
						crl.flateCompress();
						PdfIndirectReference crlRef = this.pdfWriter.addToBody(crl, false)
								.getIndirectReference();
						newCrls.add(crlRef);
						crlsNew.add(crlRef);
					} else if (certDetails.getType() == RevocationType.OCSP) {
						byte[] encoded = ((CertLocator) certDetails)
								.getOcspResponse().getEncoded();
						PdfStream ocsp = new PdfStream(encoded);
						ocsp.flateCompress();
						PdfIndirectReference ocspRef = this.pdfWriter.addToBody(ocsp, false)
								.getIndirectReference();
						newOcsps.add(ocspRef);
						ocspsNew.add(ocspRef);
					}
				}
				List newSignerCerts = certValidator.getValidCertificates();
				Iterator iterator = newSignerCerts.iterator();
				while (iterator.hasNext()) {
					org.mozilla.jss.pkix.cert.Certificate cert = (org.mozilla.jss.pkix.cert.Certificate) iterator
							.next();
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					cert.encode(baos);
					PdfStream pstream = new PdfStream(baos.toByteArray());
					pstream.flateCompress();
					PdfIndirectReference certRef = this.pdfWriter.addToBody(pstream, false)
							.getIndirectReference();
					newCerts.add(certRef);
					certsNew.add(certRef);
				}
				if (newOcsps.size() > 0) {
					vriEntry.put(this.signatureOcspKey, this.pdfWriter
							.addToBody(newOcsps, false)
							.getIndirectReference());
				}
				if (newCrls.size() > 0) {
					vriEntry.put(this.signatureCrlsKey, this.pdfWriter
							.addToBody(newCrls, false)
							.getIndirectReference());
				}
				if (newCerts.size() > 0) {
					vriEntry.put(this.signatureCertsKey, this.pdfWriter
							.addToBody(newCerts, false)
							.getIndirectReference());
				}
				vriNew.put(new PdfName(this.hashSha1Hex(signerCertChainBytes)),
						this.pdfWriter.addToBody(vriEntry, false)
								.getIndirectReference());
				dssNew.put(this.vriKey, this.pdfWriter
						.addToBody(vriNew, false)
						.getIndirectReference());
				if (ocspsNew.size() > 0) {
					dssNew.put(this.ocspKey, this.pdfWriter.addToBody(
							ocspsNew, false).getIndirectReference());
				}
				if (crlsNew.size() > 0) {
					dssNew.put(this.crlsKey, this.pdfWriter
							.addToBody(crlsNew, false)
							.getIndirectReference());
				}
				if (certsNew.size() > 0) {
					dssNew.put(this.certificatesKey, this.pdfWriter
							.addToBody(certsNew, false)
							.getIndirectReference());
				}
				catalog2.put(this.dssKey, this.pdfWriter
						.addToBody(dssNew, false)
						.getIndirectReference());
				return;
			}

		// DSS already present: merge the new validation data into it
		PdfDictionary vri = dssNew.getAsDict(this.vriKey);
		if (ns != null)
			if (vri == null) {
				vri = new PdfDictionary();
			}
		PdfArray ocsp = dssNew.getAsArray(this.ocspKey);
		if (ns != null)
			if (ocsp == null) {
				ocsp = new PdfArray();
				dssNew.put(this.ocspKey, this.pdfWriter
						.addToBody(this.ocspKey, false)
						.getIndirectReference());
			}
		PdfArray crls = dssNew.getAsArray(this.crlsKey);
		if (ns != null)
			if (crls == null) {
				crls = new PdfArray();
				dssNew.put(this.crlsKey, this.pdfWriter
						.addToBody(crls, false)
						.getIndirectReference());
			}
		PdfArray certs = dssNew.getAsArray(this.certificatesKey);
		if (ns != null)
			if (certs == null) {
				certs = new PdfArray();
				dssNew.put(this.certificatesKey, this.pdfWriter
						.addToBody(this.certificatesKey, false)
						.getIndirectReference());
			}
		PdfArray newOcsps = new PdfArray();
		PdfArray newCrls = new PdfArray();
		PdfArray newCerts = new PdfArray();
		List<org.mozilla.jss.pkix.cert.Certificate> oldCerts = this.readCertificates();
		List<CertRevocationList> oldCrls = this.readCrls();
		List<OcspResponse> oldOcsps = this.readOcspResponsesRaw();
		HashMap ocspsHash = new HashMap();
		HashMap crlsHash = new HashMap();
		HashMap certsHash = new HashMap();
		HashMap oldOcspsHash = new HashMap();
		HashMap oldCrlsHash = new HashMap();
		HashMap oldCertsHash = new HashMap();
		for (org.mozilla.jss.pkix.cert.Certificate item : oldCerts) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			item.encode(baos);
			byte[] dataBytes = baos.toByteArray();
			String hash = this.hashSha1Hex(dataBytes);
			oldCertsHash.put(hash, item);
		}

		for (CertRevocationList item : oldCrls) {
			byte[] dataBytes = item.getEncoded();
			String hash = this.hashSha1Hex(dataBytes);
			oldCrlsHash.put(hash, item);
		}

		for (OcspResponse item : oldOcsps) {
			byte[] dataBytes = item.getEncoded();
			String hash = this.hashSha1Hex(dataBytes);
			oldOcspsHash.put(hash, item);
		}

		for (int i = 0; certs != null && i < certs.size(); ++i) {
			PdfStream certStream = certs.getAsStream(i);
			byte[] certBytes = PdfReader.getStreamBytes((PRStream) certStream);
			String hash = this.hashSha1Hex(certBytes);
			certsHash.put(hash, certs.getAsIndirectObject(i));
		}
		for (int i = 0; crls != null && i < crls.size(); ++i) {
			PdfStream crlStream = crls.getAsStream(i);
			byte[] crlBytes = PdfReader.getStreamBytes((PRStream) crlStream);
			String hash = this.hashSha1Hex(crlBytes);
			crlsHash.put(hash, crls.getAsIndirectObject(i));
		}
		for (int i = 0; ocsp != null && i < ocsp.size(); ++i) {
			PdfStream ocspStream = ocsp.getAsStream(i);
			byte[] ocspBytes = PdfReader.getStreamBytes((PRStream) ocspStream);
			String hash = this.hashSha1Hex(ocspBytes);
			ocspsHash.put(hash, ocsp.getAsIndirectObject(i));
		}
		if (ns == null)
			return;
		List signerCerts = certValidator.getValidCertificates();
		Iterator iterator3 = signerCerts.iterator();
		while (iterator3.hasNext()) {
			org.mozilla.jss.pkix.cert.Certificate cert = (org.mozilla.jss.pkix.cert.Certificate) iterator3
					.next();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			cert.encode(baos);
			String hash = this.hashSha1Hex(baos.toByteArray());
			PdfIndirectReference certRef = null;
			if (oldCertsHash.containsKey(hash)) {
				certRef = (PdfIndirectReference) certsHash.get(hash);
			} else {
				PdfStream pstream = new PdfStream(baos.toByteArray());
				pstream.flateCompress();
				certRef = this.pdfWriter.addToBody(pstream, false)
						.getIndirectReference();
				certs.add(certRef);
			}
			newCerts.add(certRef);
		}

		signerCerts = certValidator.getRevocationEntries();
		for (int k = 0; k < signerCerts.size(); ++k) {
			CertDetails certDetails = (CertDetails) signerCerts
					.get(k);
			if (certDetails.getType() == RevocationType.CRL) {
				byte[] crlBytesRaw = ((SignerInfo) certDetails)
						.getCrl().getEncoded();
				String hash = this.hashSha1Hex(crlBytesRaw);
				PdfIndirectReference x = null;
				if (crlsHash.containsKey(hash)) {
					x = (PdfIndirectReference) crlsHash.get(hash);
				} else {
					PdfStream crlRefStream = new PdfStream(crlBytesRaw);
					crlRefStream.flateCompress();
					x = this.pdfWriter.addToBody(crlRefStream, false)
							.getIndirectReference();
					crls.add(x);
				}
				newCrls.add(x);
			} else if (certDetails.getType() == RevocationType.OCSP) {
				byte[] ocspBytesRaw = ((CertLocator) certDetails)
						.getOcspResponse().getEncoded();
				String hash = this.hashSha1Hex(ocspBytesRaw);
				PdfIndirectReference x = null;
				if (ocspsHash.containsKey(hash)) {
					x = (PdfIndirectReference) ocspsHash.get(hash);
				} else {
					PdfStream ocspRefStream = new PdfStream(ocspBytesRaw);
					ocspRefStream.flateCompress();
					x = this.pdfWriter.addToBody(ocspRefStream, false)
							.getIndirectReference();
					ocsp.add(x);
				}
				newOcsps.add(x);
			}
		}
		dssNew.remove(this.ocspKey);
		dssNew.remove(this.crlsKey);
		dssNew.remove(this.certificatesKey);
		if (ocsp != null && ocsp.size() > 0) {
			dssNew.put(this.ocspKey, ocsp);
		}
		if (crls != null && crls.size() > 0)
			dssNew.put(this.crlsKey, crls);
		if (certs != null && certs.size() > 0)
			dssNew.put(this.certificatesKey, certs);
		PdfDictionary dictionaryHash = dssNew.getAsDict(new PdfName(this
				.hashSha1Hex(signerCertChainBytes)));
		if (dictionaryHash == null) {
			dictionaryHash = new PdfDictionary();
		}
		dssNew.remove(this.vriKey);
		if (newOcsps.size() > 0) {
			dictionaryHash.put(this.signatureOcspKey, newOcsps);
		}
		if (newCrls.size() > 0) {
			dictionaryHash.put(this.signatureCrlsKey, newCrls);
		}
		if (newCerts.size() > 0)
			dictionaryHash.put(this.signatureCertsKey, newCerts);
		vri.put(new PdfName(this.hashSha1Hex(signerCertChainBytes)),
				this.pdfWriter.addToBody(dictionaryHash, false)
						.getIndirectReference());
		dssNew.put(this.vriKey, this.pdfWriter
				.addToBody(vri, false)
				.getIndirectReference());
		catalog2.put(this.dssKey, this.pdfWriter
				.addToBody(dssNew, false).getIndirectReference());
	}
	
	public List<CertRevocationList> getNewCrls(String podpis) {
		String ns = EngineException.getMarker();
		List<CertRevocationList> newCrls = new ArrayList<CertRevocationList>();
		try {
			newCrls = this.readVriCrls(podpis);
			List<CertRevocationList> crls = this.readCrls();
			for (CertRevocationList item : crls) {
				if (ns == null) return newCrls;
				boolean bl = newCrls.contains(item);
				if (!bl)
					newCrls.add(item);
			}
		} catch (Exception ex) {
		}
		return newCrls;
	}
	

	
	public List<org.mozilla.jss.pkix.cert.Certificate> getNewCertificates(String podpis)
			throws InvalidBERException, IOException {
		List<org.mozilla.jss.pkix.cert.Certificate> vriCerts = this.readVriCertificates(podpis);
		String ns = EngineException.getMarker();
		List<org.mozilla.jss.pkix.cert.Certificate> certs = this.readCertificates();
	
		for (org.mozilla.jss.pkix.cert.Certificate item : certs) {
			if (ns == null)
				return vriCerts;
			boolean bl = vriCerts.contains(item);
			if (!bl)
				vriCerts.add(item);
		}

		return vriCerts;
	}
	
	public List<OcspResponse> getNewOcspResponses(String podpis)
			throws InvalidBERException, IOException {
		List<OcspResponse> vriOcsps = this.readVriOcspResponses(podpis);
		String ns = EngineException.getMarker();
		List<OcspResponse> ocsps = this.readOcspResponsesRaw();
		for (OcspResponse item : ocsps) {
			if (ns == null)
				return vriOcsps;
			boolean bl = vriOcsps.contains(item);
			if (!bl)
				vriOcsps.add(item);
		}

		return vriOcsps;
	}
	
	private List<CertRevocationList> readCrls() throws CRLException,
			CertificateException, IOException, InvalidBERException {
		List<CertRevocationList> crls = new ArrayList<CertRevocationList>();

		PdfDictionary catalog2 = this.pdfReader.getCatalog();
		PdfDictionary dss = catalog2.getAsDict(this.dssKey);
		String ns = EngineException.getMarker();
		if (ns != null)
			if (dss == null) {
				return crls;
			}
		PdfArray crlsArray = dss.getAsArray(this.crlsKey);
		CertificateFactory.getInstance(texts[44]);
		int i = 0;
		while (crlsArray != null && i < crlsArray.size()) {
			PdfStream crl = crlsArray.getAsStream(i);
			byte[] data = PdfReader.getStreamBytes((PRStream) crl);
			CertRevocationList crlObj = CertRevocationList.fromEncoded(data);
			crls.add(crlObj);
			++i;
			if (ns == null) break;
		}

		return crls;
	}

	private List<org.mozilla.jss.pkix.cert.Certificate> readCertificates() throws IOException,
			InvalidBERException {
		String ns = EngineException.getMarker();
		List<org.mozilla.jss.pkix.cert.Certificate> certs = new ArrayList<org.mozilla.jss.pkix.cert.Certificate>();

		PdfDictionary catalog2 = this.pdfReader.getCatalog();
		PdfDictionary dss = catalog2.getAsDict(this.dssKey);
		if (ns != null)
			if (dss == null) {
				return certs;
			}
		PdfArray certsArray = dss.getAsArray(this.certificatesKey);
		int i = 0;
		while (certsArray != null && i < certsArray.size()) {
			PdfStream cert = certsArray.getAsStream(i);
			byte[] data = PdfReader.getStreamBytes((PRStream) cert);
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			org.mozilla.jss.pkix.cert.Certificate certObj = (org.mozilla.jss.pkix.cert.Certificate) org.mozilla.jss.pkix.cert.Certificate.getTemplate()
					.decode(bais);
			certs.add(certObj);
			++i;
			if (ns == null) break;
		}

		return certs;
	}
	private List<OcspResponse> readOcspResponsesRaw() throws IOException,
			InvalidBERException {
		String ns = EngineException.getMarker();
		List<OcspResponse> oscps = new ArrayList<OcspResponse>();
		PdfDictionary catalog2 = this.pdfReader.getCatalog();
		PdfDictionary dss = catalog2.getAsDict(this.dssKey);
		if (ns != null)
			if (dss == null) {
				return oscps;
			}
		PdfArray certsArray = dss.getAsArray(this.ocspKey);
		int i = 0;
		while (certsArray != null && i < certsArray.size()) {
			PdfStream cert = certsArray.getAsStream(i);
			byte[] data = PdfReader.getStreamBytes((PRStream) cert);
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			OcspResponse ocspResponse = (OcspResponse) org.mozilla.jss.asn1.ASN1Util
					.readFully(OcspResponse.getTemplate(),
							bais);
			oscps.add(ocspResponse);
			++i;
			if (ns == null) break;
		}

		return oscps;
	}
	private List<org.mozilla.jss.pkix.cert.Certificate> readVriCertificates(String podpis)
			throws IOException, InvalidBERException {
		String ns = EngineException.getMarker();
		List<org.mozilla.jss.pkix.cert.Certificate> certs = new ArrayList<org.mozilla.jss.pkix.cert.Certificate>();
		PdfDictionary vriEntry = this.getVriDictionary(podpis);
		if (ns != null)
			if (vriEntry == null) {
				return certs;
			}
		PdfArray certArray = vriEntry.getAsArray(this.signatureCertsKey);
		int i = 0;
		while (certArray != null && i < certArray.size()) {
			PdfStream cert = certArray.getAsStream(i);
			byte[] data = PdfReader.getStreamBytes((PRStream) cert);
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			org.mozilla.jss.pkix.cert.Certificate certObj = (org.mozilla.jss.pkix.cert.Certificate) org.mozilla.jss.pkix.cert.Certificate.getTemplate()
					.decode(bais);
			certs.add(certObj);
			StringBuilder sb = new StringBuilder();
			sb.append(texts[18]);
			sb.append(podpis);
			sb.append(texts[13]);
			sb.append(certObj.getInfo().getSubject().g());
			this.logDebug(sb.toString());
			++i;
			if (ns == null) break;
		}
		return certs;
	}
	
	private List<CertRevocationList> readVriCrls(String podpis)
			throws IOException, InvalidBERException {
		String ns = EngineException.getMarker();
		List<CertRevocationList> crls = new ArrayList<CertRevocationList>();
		PdfDictionary vriEntry = this.getVriDictionary(podpis);
		if (ns != null)
			if (vriEntry == null) {
				return crls;
			}
		PdfArray crlsArray = vriEntry.getAsArray(this.signatureCrlsKey);
		try {
			CertificateFactory.getInstance(texts[46]);
			int i = 0;
			while (crlsArray != null && i < crlsArray.size()) {
				PdfStream crl = crlsArray.getAsStream(i);
				byte[] data = PdfReader.getStreamBytes((PRStream) crl);
				CertRevocationList crlObj = CertRevocationList.fromEncoded(data);
				crls.add(crlObj);
				StringBuilder sb = new StringBuilder();
				sb.append(texts[18]);
				sb.append(podpis);
				sb.append(texts[8]);
				sb.append(crlObj.getIssuer());
				this.logDebug(sb.toString());
				++i;
				if (ns == null) break;
			}
		} catch (Exception e) {
		}
		return crls;
	}
	
	private List<OcspResponse> readVriOcspResponses(String podpis)
			throws IOException, InvalidBERException {
		List<OcspResponse> oscps = new ArrayList<OcspResponse>();
		String ns = EngineException.getMarker();
		PdfDictionary vriEntry = this.getVriDictionary(podpis);
		if (ns != null)
			if (vriEntry == null) {
				return oscps;
			}
		PdfArray ocspArray = vriEntry.getAsArray(this.signatureOcspKey);
		int i = 0;
		while (ocspArray != null && i < ocspArray.size()) {
			PdfStream ocsp = ocspArray.getAsStream(i);
			byte[] data = PdfReader.getStreamBytes((PRStream) ocsp);
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			OcspResponse ocspObj = (OcspResponse) org.mozilla.jss.asn1.ASN1Util
					.readFully(OcspResponse.getTemplate(),
							bais);
			oscps.add(ocspObj);
			StringBuilder sb = new StringBuilder();
			sb.append(texts[4]);
			sb.append(podpis);
			sb.append(texts[64]);
			sb.append(RevocationChecker.describe(ocspObj));
			this.logDebug(sb.toString());
			++i;
			if (ns == null) break;
		}
		return oscps;
	}
	
	private PdfDictionary getVriDictionary(String podpis) {
		String ns = EngineException.getMarker();
		PdfDictionary catalog2 = this.pdfReader.getCatalog();
		PdfDictionary dss = catalog2.getAsDict(this.dssKey);
		if (ns == null)
			return dss;
		if (dss == null) {
			return null;
		}
		PdfDictionary vri = dss.getAsDict(this.vriKey);
		if (vri == null) {
			return null;
		}
		PdfDictionary vriEntry = vri
				.getAsDict(new PdfName(podpis));
		if (vriEntry == null) {
			return null;
		}
		return vriEntry;

	}

	public PdfDictionary getVriDictionary2() 
	{
		PdfDictionary retVal = new PdfDictionary();
		PdfDictionary ltvEntry = new PdfDictionary();
	
		ltvEntry.put(this.ltvTypeKey, this.ltvValue);
		ltvEntry.put(PdfName.NAME, this.signerNameValue);
	
		retVal.put(this.extensionsKey, ltvEntry);
		
		return retVal;
	}
	public File getTempFile() {
		return this.tempFile;
	}
	public void setTempFile(File tempFile) {
		this.tempFile = tempFile;
	}
	public byte[] getPdfBytes() {
		return this.pdfBytes;
	}
	public void setPdfBytes(byte[] pdfBytes) {
		this.pdfBytes = pdfBytes;
	}
	public String getFilePath() {
		return this.filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public String formatDate(Date date) {
		return dateFormat.format(date);
	}
	private Rectangle computeSignatureRectangle(PadesStamp st) {
		float magicNumber = this.pdfReader.getCropBox(st.getPage()).getWidth();
		String ns = EngineException.getMarker();
		float magicNumber2 = this.pdfReader.getCropBox(st.getPage()).getHeight();
		if (ns != null) {
			if (st.getPage() > 0) {
				int rotation = this.pdfReader.getPageRotation(st.getPage());
				// rotated pages swap width and height
				if (rotation == 90 || rotation == 270) {
					float swap = magicNumber2;
					magicNumber2 = magicNumber;
					magicNumber = swap;
				} 
			}
		}
		float pageLeftBottomX = this.pdfReader.getCropBox(st
				.getPage()).getLeft();
		float pageLeftBottomY = this.pdfReader.getCropBox(st
				.getPage()).getBottom();
		float x = pageLeftBottomX + magicNumber * st.getX() / 100.0f;
		float toX = x + magicNumber * st.getWidth() / 100.0f;
		float y = pageLeftBottomY + magicNumber2 * st.getY() / 100.0f;
		float toY = y + magicNumber2 * st.getHeight() / 100.0f;
		return new Rectangle(x, y, toX, toY);
	}
	private void logDebug(String x) {
	}
	public static void main(String[] args)
			throws Exception {
		PdfSignatureManager a = new PdfSignatureManager(texts[49]);
		List<SignatureEntry> info = a.getSignatureInfos();
		String ns = EngineException.getMarker();
		for (SignatureEntry el : info) {
			System.out.println(el.toString());
			if (ns == null)
				break;
		}

	}
}
