/*
 * Resolves a certificate's issuer to a language-specific CertificateEntry built from XML
 * configuration. A master document read from configUrl maps issuer names to sub-configuration
 * URLs. findCertificate looks the issuer up there, gets the parsed sub-document from configCache
 * or reads it, and passes it to buildEntry. buildEntry fills general metadata, then selectSigner
 * picks a signer certificate or dated update that was valid before the signing time and really
 * signed the certificate, and copySignerDetails copies that signer's fields. load must run before
 * any lookup, because findCertificate returns null while the static loaded flag is false.
 */
package pl.com.galmelix.d;

import org.mozilla.jss.pkix.primitive.Name;
import org.mozilla.jss.pkix.cert.Certificate;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.mozilla.jss.asn1.InvalidBERException;
import org.w3c.dom.Node;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.e.ExpiringCache;
import pl.com.galmelix.timestamp.RevocationChecker;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.e.ConfigFields;
import pl.com.galmelix.xml.e.ConfigDocument;
import pl.com.galmelix.xml.e.CertEntryRef;
import pl.com.galmelix.xml.e.CertAttributes;
import pl.com.galmelix.xml.e.CertInfo;
import pl.com.galmelix.xml.e.NodeRemover;
import pl.com.galmelix.xml.e.SignerDate;
import pl.com.galmelix.xml.e.SignerGroup;
import pl.com.galmelix.xml.e.SignerInfo;
import pl.com.galmelix.xml.e.SignerRecord;
import pl.com.galmelix.xml.e.ValueItem;
import pl.com.galmelix.xml.e.XmlElementHolder;
import pl.com.galmelix.xml.g.EncodedCertificate;

/** Main class for access to configuration. */
public class CertificateLocator {

	/**
	 * Parsed master document; stays null until load or findCertificate reads it, and neither reads
	 * it again once set.
	 */
	private ConfigDocument config = null;
	/**
	 * Static, so it is shared by every instance even though config is per instance; only load sets
	 * it.
	 */
	private static boolean loaded = false;
	private static String configUrl = xorToString(xorChars(""));

	/**
	 * Compared against the lowercased issuer name, so an entry matches only if it is itself stored
	 * in lowercase.
	 */
	private static ArrayList<String> excludedNames = new ArrayList<String>();

	/**
	 * Language key used when the requested language has no name entry in copyEntryMetadata.
	 */
	private static String defaultKey = xorToString(xorChars(""));
	static ExpiringCache dataCache = new ExpiringCache(100, 120000L);
	/**
	 * Holds parsed sub-configuration documents keyed by their configuration file URL.
	 */
	static ExpiringCache configCache = new ExpiringCache(100, 120000L);
	/**
	 * Used only for base64 decoding in parseWrapperOf.
	 */
	private static PublicProvider p = new PublicProvider();

	/** Strings used in the class. */
	private static final String[] strings = {
		xorToString(xorChars("")),
		xorToString(xorChars("")),
		xorToString(xorChars("")),
		xorToString(xorChars("")),
		xorToString(xorChars("")),
		xorToString(xorChars("")),
		xorToString(xorChars("")),
		xorToString(xorChars("")),
		xorToString(xorChars("")),
		xorToString(xorChars("")),
		xorToString(xorChars(""))
	};

	public boolean isLoaded()
	{
		return loaded;
	}

	private static CertificateLocator instance = null;

	/** Return CertificateLocator instance. */
	public static CertificateLocator getInstance()
	{
		if (instance == null) {
			instance = new CertificateLocator();
		}
		return instance;
	}

	/** Load configuration.
	 *
	 * @exception Exception if configuration can not be loaded.
	 */
	public void load() throws Exception
	{
		// A second call does nothing once config is set, so the URL is read at most once per
		// instance.
		if (config == null) { 
			byte[] data = DataReader.readData(new URI(configUrl));
			config = ConfigDocument.fromNode(new XMLDecoder().parse(data).getFirstChild());
			this.loaded = true;
			Log.log(strings[10]);
		}
	}



	/**  Find value in configuration
	 *
	 * @param value value to check
	 * @return configuration location for this value (can be null)
	 */

	public String findValueByName(String value)
	{
		for (int j = 0; j < config.getFields().getRecords().size(); j++) {
			SignerRecord record = (SignerRecord) config.getFields().getRecords().get(j);
			String linktype = "";
			String attrvalue = "";
			for (int s = 0; s < record.getRefs().size(); s++) {
				CertEntryRef ref = (CertEntryRef) record.getRefs().get(s);
				if (ref.getLinkType() != null) {
					linktype = ref.getLinkType().getValue();
				}
				if (ref.getAttributeValue() != null) {
					attrvalue = ref.getAttributeValue().getValue();
				}
			}
			if (linktype.indexOf(strings[0]) > 0) {
				if (attrvalue.equalsIgnoreCase(value)) {
					return record.getConfigUrl();
				}
			}
		}
		return null;
	}



	/** Find certificate configuration.
	 *
	 * @param language language to search
	 * @param certificate main certificate to search
	 * @param signtime siging time
	 * @return configuration entry or null if certificate is not found.
	 */

	public CertificateEntry findCertificate(String language, Certificate certificate, Date signtime) 	
	{

		if (loaded == false) { 
			Log.log(strings[5]);
			return null;
		}

		ConfigDocument subconfig = null;
		String key;

		try{
			byte[] data;
			key = certificate.getInfo().getIssuer().getRFC1485();

			if (excludedNames.contains(key.toLowerCase())) {
				Log.log(strings[2] + key + strings[4]);
				return null;
			}

			/* Read certificate configuration */
			if (config == null) { 
				data = DataReader.readData(new URI(configUrl));
				config = ConfigDocument.fromNode(new XMLDecoder().parse(data).getFirstChild());
			}
		} catch (InvalidBERException e1) {
			Log.log(strings[6]);
			Log.log(e1.getMessage());
			return null;
		} catch (Exception e1) {
			Log.log(strings[3]);
			Log.log(e1.getMessage());
			return null;
		}

		//execute search
		try{
			byte[] data;
			// A null result makes the URI construction below throw, and the catch then returns
			// null.
			String configurationFile  = findValueByName(key);			

			subconfig = (ConfigDocument) null;
			subconfig = (ConfigDocument) configCache.get(configurationFile);
			if (subconfig == null) { 
				/* not cached yet, read and parse it */
				data = DataReader.readData(new URI(configurationFile));
				XMLDecoder decoder = new XMLDecoder();
				Node doc = decoder.parse(data);
				Node el = doc.getFirstChild();
				// Leading non-element children of the document, such as comments or whitespace,
				// are skipped to reach the root element.
				while (el.getNodeType() != Node.ELEMENT_NODE) {
					el = el.getNextSibling();
				}
				subconfig = ConfigDocument.fromNode(el);
				// Later requests for the same URL reuse this parsed document instead of reading
				// the file again.
				configCache.put(configurationFile, subconfig);
			} else {
				subconfig = (ConfigDocument) configCache.get(configurationFile);
			}

			return buildEntry(subconfig, certificate, signtime, language);
		} catch (Exception e1) {
			return null;
		}
	}

	/* Build configuration entry. 
	 * @param subconfig sub-configuration to search.
	 * @param certificate certificate to search
	 * @param signtimme signing time
	 * @param lang language to use
	 * @return new Certificate entry
	 */
	private CertificateEntry buildEntry(ConfigDocument subconfig, Certificate certificate, Date signtime, String lang)
	{
		CertificateEntry newentry = new CertificateEntry();
		try {

			newentry.setSigningTime(signtime.toGMTString());
			copyEntryMetadata(newentry, subconfig, lang);
			selectSigner(newentry, subconfig, certificate, signtime, lang);

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return newentry;
	}

	/**
	 * A certificate whose validFrom is before signtime is tested directly; otherwise only its
	 * updates are tested. The signer's subject name must match the issuer name (case-insensitive),
	 * and RevocationChecker.isSignedBy must confirm the signature. When nothing matches, idx stays
	 * -1 and the entry keeps only its metadata.
	 */
	private void selectSigner(CertificateEntry newentry, ConfigDocument subconfig, Certificate certificate, Date signtime, String lang) throws Exception
	{
		Name main = certificate.getInfo().getIssuer();
		ArrayList<SignerGroup> signerGroups = subconfig.getSignerList().getGroups();
		int idx = -1;
		int idx1 = -1;
		int validupdsec = -1;

		boolean validdirect = false;
		String subjectName = null;

		for (int j = 0; j < signerGroups.size(); j++) {
			SignerGroup signerGroup = (SignerGroup) signerGroups.get(j);
			for (int k = 0; k < signerGroup.getCertificates().getItems().size(); k++) {
				CertInfo certInfo = (CertInfo) signerGroup.getCertificates().getItems().get(k);
				Date certStart = parseDate(certInfo.getSignerInfo().getValidFrom().getValue());
				if (certStart.before(signtime)) {
					Certificate signer = parseWrapperOf(certInfo.getSignerInfo().getCertificateData().getEncodedCertificate());
					if (signer != null) {
						if (signer.getInfo().getSubject().getRFC1485().equalsIgnoreCase(main.d())) {
							if (RevocationChecker.isSignedBy(certificate, signer)) {
								idx = j;
								idx1 = k;
								validdirect = true;
								subjectName = signer.getInfo().getSubject().getRFC1485();
								// The break leaves only the certificate loop, so later groups are
								// still scanned and a later match replaces this one.
								break;
							} else {
								Log.log(strings[9]);
							}
						}
					}
					// updates are only searched when the certificate itself starts after the signing time
					continue;
				}

				Date maxDate = null;

				for (int l = 0; l < certInfo.getUpdates().getEntries().size(); l++) {
					Date updDate = parseDate(((SignerDate) certInfo.getUpdates().getEntries().get(l)).getValidFrom().getValue());
					if (updDate.before(signtime) == false) {
						continue;
					}
					if (maxDate != null && updDate.after(maxDate) == false) {
						continue;
					}
					// maxDate moves forward before the signer check, so a later update that fails
					// the check still blocks earlier-dated ones that come after it in the list.
					maxDate = updDate;

					Certificate signer = parseWrapperOf(((SignerDate) certInfo.getUpdates().getEntries().get(l)).getCertificateData().getEncodedCertificate());
					if (signer != null)
					{
						if (signer.getInfo().getSubject().getRFC1485().equalsIgnoreCase(main.d())) {
							if (RevocationChecker.isSignedBy(certificate, signer)) {
								validupdsec = l;
								validdirect = false;
								idx = j;
								idx1 = k;
								subjectName = signer.getInfo().getSubject().getRFC1485();
							} else {
								Log.log(strings[9]);
							}
						}
					}
				}

			}

		}

		if (idx == -1) {
			return;
		}

		SignerGroup signerGroup = (SignerGroup) signerGroups.get(idx);
		CertInfo certInfo = (CertInfo) signerGroup.getCertificates().getItems().get(idx1);

		newentry.setSignerName((String) signerGroup.getDetails().getNames().getMap().get(lang));        	       
		CertAttributes origattrs = (CertAttributes) signerGroup.getDetails().getAttributeGroup().getMap().get(lang);
		EntryAttributes newattrs = null;
		if (origattrs != null) { 
			newattrs = new EntryAttributes(origattrs.getText(), origattrs.getTitle(), origattrs.getDescription(), origattrs.getNote(), origattrs.getImage());
		} else {
			newattrs = new EntryAttributes();
		}
		newentry.setSignerAttributes(newattrs);
		// An empty notes list throws here, and buildEntry then returns null.
		newentry.setSignerNote((String) signerGroup.getDetails().getAttributeGroup().getNotes().getList().get(0));
		newentry.setSignerDescription((String) signerGroup.getDetails().getDescriptions().getMap().get(lang));

		newentry.setDirect(validdirect);

		if (validdirect) {
            copySignerDetails(newentry, certInfo.getSignerInfo(), lang, subjectName);
            return;
		}

		if (validupdsec != -1) {
            // SignerDate is passed where a SignerInfo is expected, so update entries carry the
            // same fields as the base signer.
            copySignerDetails(newentry, (SignerDate) certInfo.getUpdates().getEntries().get(validupdsec), lang, subjectName);
		}
	}


	private void copySignerDetails(CertificateEntry newentry, SignerInfo signerinfo, String lang, String subjectName) throws Exception
	{
		newentry.setCertificateId(signerinfo.getId().getValue());
		newentry.setCertificateName((String) signerinfo.getNames().getMap().get(lang));

		newentry.setCertificate(signerinfo.getCertificateData().getEncodedCertificate().getBase64());
		newentry.setSubjectName(subjectName);
		newentry.setValidTo(signerinfo.getValidTo().getValue());

		newentry.setValidFrom(signerinfo.getValidFrom().getValue());

		if (signerinfo.getUrls() != null) {
			if (signerinfo.getUrls().getItems().size() > 0) {
				// Only the first URL is kept.
				newentry.setCertificateUrl(((ValueItem) signerinfo.getUrls().getItems().get(0)).getValue());
			}
		}

		if (signerinfo.getExtensions() == null)
			return;
		if (signerinfo.getExtensions().getItems().size() <= 0)
			return;

		// remove child elements whose local name matches the configured one
		for (int i = 0; i < signerinfo.getExtensions().getItems().size(); i++) {
			XmlElementHolder certInfoHolder = (XmlElementHolder) signerinfo.getExtensions().getItems().get(i);
			for (int j = 0; j < certInfoHolder.getElement().getChildNodes().getLength(); j++) {
				String data = certInfoHolder.getElement().getChildNodes().item(j).getLocalName();
				// Text and other nodes without a local name are skipped.
				if (data == null) {
					continue;
				}
				if (((String) data).equals(strings[1])) {
					Node toBeRemoved = certInfoHolder.getElement().getChildNodes().item(j);	
					NodeRemover.remove(toBeRemoved);
				}
			}
		}

	}

	private void copyEntryMetadata(CertificateEntry newentry, ConfigDocument subconfig, String lang)
	{
		// Either the requested language or defaultKey, whichever has a name entry; every later map
		// lookup in this method uses it.
		String lng = lang;

		ConfigFields cfields = subconfig.getFields();

		newentry.setId(cfields.getId());

		newentry.setKind(cfields.getKind().getValue());

		if (cfields.getNames().getMap().get(lang) != null) {

			newentry.setName((String) cfields.getNames().getMap().get(lang));
			newentry.setLanguage(lang);
		} else {
			newentry.setName((String) cfields.getNames().getMap().get(defaultKey));
			newentry.setLanguage(defaultKey);
			lng = defaultKey;
		}

		EntryAttributes finalattrs = null;
		// Attributes are set only when the group has at least one language; a group without an
		// entry for lng still gets an empty EntryAttributes.
		if (cfields.getAttributeGroup().getMap().size() > 0) {
			CertAttributes origattrs = (CertAttributes) cfields.getAttributeGroup().getMap().get(lng);

			if (origattrs != null) { 
				finalattrs = new EntryAttributes(origattrs.getText(), origattrs.getTitle(), origattrs.getDescription(), origattrs.getNote(), origattrs.getImage());
			} else {
				finalattrs = new EntryAttributes();
			}
			newentry.setAttributes(finalattrs);
		}

		if (cfields.getAttributeGroup().getNotes().getList().size() > 0) {
			newentry.setNote((String) cfields.getAttributeGroup().getNotes().getList().get(0));
		}

		if (cfields.getDescriptions().getMap().get(lng) != null) {
			newentry.setDescription((String) cfields.getDescriptions().getMap().get(lng));
		}

		if (cfields.getComments().getMap().get(lng) != null) {
			newentry.setComment((String) cfields.getComments().getMap().get(lng));
		}

		newentry.setStatus(cfields.getStatus().getValue());

		// Options and properties are copied in both branches; only the label depends on labels
		// being present.
		if (cfields.getLabels() != null) {
			if (cfields.getLabels().get(lng) != null) {
				newentry.setLabel((String) cfields.getLabels().get(lng));
			}
			newentry.setOptions(cfields.getOptions());
			newentry.setProperties(cfields.getProperties());
		} else {
			newentry.setOptions(cfields.getOptions());
			newentry.setProperties(cfields.getProperties());
		}


		if (cfields.getAddresses().size() > 0) {
			newentry.setAddress((String) cfields.getAddresses().get(0));
		}

		if (cfields.getExtensions().size() > 0) {
			newentry.setExtensions(cfields.getExtensions());
		}
	}

	/**
	 * A new formatter is built on every call, and the pattern and zone come from the strings
	 * table. A string that does not fit the pattern throws, and the exception propagates up to
	 * buildEntry.
	 */
	private Date parseDate(String datestr) throws Exception
	{
		SimpleDateFormat df = new SimpleDateFormat(strings[8]);
		df.setTimeZone(TimeZone.getTimeZone(strings[7]));
		Date certEnd = df.parse(datestr);
		return certEnd;
	}

	private Certificate parseWrapperOf(EncodedCertificate info)
	{
		Certificate signer = null;
		try {
			String cert = info.getBase64();
			// Surrounding whitespace and inner spaces are removed before base64 decoding.
			cert = cert.trim();
			cert = cert.replace(" ", "");
			byte[] wrapper_der = p.b64ToBin(cert);
			signer = (Certificate) ASN1Utils.decode(Certificate.getTemplate(), wrapper_der);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// Null when decoding or DER parsing fails; callers skip such entries.
		return signer;
	}


	/** Main static function.  */
	public static void main(String args[])
		throws Exception
	{}

	private static char[] xorChars(String value)
	{
		char[] chars = value.toCharArray();
		// only single-character strings are pre-masked
		if (chars.length < 2) {
			chars[0] ^= 0x5c;
		}
		return chars;
	}

	private static String xorToString(char[] ca)
	{
		for (int i1 = 0; i1 < ca.length; i1++) {
			char key;
			switch (i1 % 5) {
				case 0:
					key = 0x21;
					break;

				case 1:
					key = 0x22;
					break;

				case 2:
					key = 0x31;
					break;

				case 3:
					key = 0x12;
					break;

				default:
					key = 0x5c;
			}
			ca[i1] ^= key;
		}
		return new String(ca).intern();
	}
}
