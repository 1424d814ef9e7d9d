/*
 * Keeps an in-memory set of CA certificate entries in two lists: a main list and a separate list
 * of entries taken from a trust service list (TSL). Entries are deduplicated on add, and any entry
 * whose key identifier equals one of three configured byte values is marked as a trust anchor. The
 * static prepareLocalStore and update methods build a store from signed-document data by decoding
 * certificates and attaching the matching CRL or OCSP response found by issuer name. getCACert
 * finds the issuer of a certificate in the lists and falls back to downloading it from a location
 * named in the certificate. The buildFromTSL methods pull service certificates through TrustStore,
 * and toXML and decode convert the main list to and from XML.
 */
package pl.com.galmelix.localstore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.pkcs7.SignedData;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.asn1.AsnSequence;
import pl.com.galmelix.asn1.CertRevocationList;
import pl.com.galmelix.asn1.CertificateChoice;
import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.asn1.ocsp.BasicOcspResponse;
import pl.com.galmelix.asn1.ocsp.OcspResponse;
import pl.com.galmelix.asn1.ocsp.ResponseBytes;
import pl.com.galmelix.asn1.ocsp.SingleResponse;
import pl.com.galmelix.crl.SignatureHelper2;
import pl.com.galmelix.crypto.common.utils.LogDispatcher;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider2;
import pl.com.galmelix.settings.Settings2;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.trust.RuntimeFlags;
import pl.com.galmelix.trust.TrustStore;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.util.base64.Base64Helper;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.document.Document2;
import pl.com.galmelix.xml.document.Section;
import pl.com.galmelix.xml.model.ArrayElement;
import pl.com.galmelix.xml.model.AttributedElement;
import pl.com.galmelix.xml.model.CertElement;
import pl.com.galmelix.xml.model.CrlElement;
import pl.com.galmelix.xml.model.CrlValuesElement;
import pl.com.galmelix.xml.model.DetailsElement;
import pl.com.galmelix.xml.model.ElementGroup;
import pl.com.galmelix.xml.model.FooterElement;
import pl.com.galmelix.xml.model.Frame3;
import pl.com.galmelix.xml.model.FrameElement;
import pl.com.galmelix.xml.model.ItemElement2;
import pl.com.galmelix.xml.model.XmlDetail;
import pl.com.galmelix.xml.element3.XmlRequest;
import pl.com.galmelix.xml.elements3.Record;

/**
 * This class is used to store list of trusted certificates
 */
public class LocalStore {
	
	/**
	 * Filled only by addCACertToTSLStore. getCACert(String) searches it before the main list when
	 * Settings2.isAutoSave() holds, and getCACert(Certificate) copies TSL status, chain and
	 * service from it onto a matched main-list entry.
	 */
	private ArrayList<CertificateEntry> tslCerts;
	
	/**
	 * Filled once by the static initializer. Every message key, OID, tag name, file suffix and PEM
	 * pattern used below is read from this table by index.
	 */
	private static final String[] STRINGS;
	/**
	 * Comes from the same table slot that toXML passes to writeOpenTag.
	 */
	public static final String rootTagName;
	/**
	 * Supplies the three hex key identifiers that the constructor turns into anchorBytes1..3.
	 */
	private static ResourceBundle messageBundle;
	/**
	 * Fixed by the static initializer. prepareLocalStore and updateLocalStorewWithX509Data use it
	 * to hash certificates, so the signing certificate can be recognised by digest and duplicates
	 * can be dropped.
	 */
	private static SupportedDigestAlgorithm digestAlgorithm;
	private static int stepIndex;

	// Decodes the class's string table
	static {
		// Holds at most 30 decoded entries, and count is the next free slot.
		String[] decoded = new String[30];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		// chunkLength is the length of the piece about to be read. After each piece, the character
		// that follows it in the encoded text gives the length of the next piece.
		char chunkLength = '\t';
		// Starts at -1 because the loop increments before reading. Each later increment skips the
		// length character that was read at the end of the previous piece.
		int position = -1;
		int key = 52;
		boolean lastPart = false;
		while (true) {
			position++;
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 13;
						break;
					case 1:
						mask = 40;
						break;
					case 2:
						mask = 32;
						break;
					case 3:
						mask = 13;
						break;
					case 4:
						mask = 104;
						break;
					case 5:
						mask = 72;
						break;
					default:
						mask = 71;
						break;
				}
				// Each character is XORed with the key combined with a mask chosen by its position
				// modulo 7, so equal characters at different positions map to different results.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			// Interning lets equal decoded strings share one instance.
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < encodedLength) {
				chunkLength = encoded.charAt(position);
				continue;
			}
			// There are two passes. When the first encoded text is used up, the state is reset
			// with a new starting length and key, and lastPart ends the loop after the second
			// text.
			if (lastPart) {
				break;
			}
			encoded = "";
			encodedLength = "".length();
			chunkLength = '\u0014';
			position = -1;
			key = 53;
			lastPart = true;
		}
		STRINGS = decoded;
		rootTagName = STRINGS[1];
		// If this bundle cannot be found, ResourceBundle.getBundle throws and class initialization
		// fails, so no LocalStore can be created.
		messageBundle = ResourceBundle.getBundle(STRINGS[16]);
		digestAlgorithm = SupportedDigestAlgorithm.SHA1;
		stepIndex = 0;
	}

	/**
	 * Items in this store
	 */
	private ArrayList<CertificateEntry> elements = null;
	/**
	 * These are compared with each added entry's key identifier in addCACert, addCACertToTSLStore
	 * and replaceCACert. A match sets the entry's trust-anchor flag.
	 */
	private byte[] anchorBytes1 = null;
	private byte[] anchorBytes2 = null;
	private byte[] anchorBytes3 = null;
	/**
	 * Only chooses which of two not-found messages getCACert reports. The store builders set it to
	 * false.
	 */
	private boolean discStore = true;

	/**
	 * Clones object
	 * @param store to be cloned
	 */
	public LocalStore(LocalStore store){
		// this() runs first so the new store gets its own empty TSL list and freshly read anchors.
		// Only the main list is copied, and ArrayList.clone is shallow, so both stores share the
		// same entry objects.
		this();
		this.elements = (ArrayList<CertificateEntry>) store.getElements().clone();
	}
	/**
	 * Adds items from an external store 
	 * @param store
	 */
	public void add(LocalStore store) {
		ArrayList<CertificateEntry> items = null;
		// A null store or a null list adds nothing.
		if(store == null) return;
		items = store.getElements();
		if(items == null) return;
		for(int j=0; j<items.size(); j++){
			CertificateEntry element = items.get(j);
			if(element.getSignerInfo()!=null){
				if(element.getSignerInfo().getUrl() == null || element.getSignerInfo().getUrl().length() < 1){
					// Any failure of the issuer lookup is swallowed, including an issuer that has
					// no SignerInfo, and the entry is still added below.
					try{
						CertificateEntry item = getCACert(element.getCertificate());
						element.getSignerInfo().setUrl(item.getSignerInfo().getUrl());
					}catch(Exception e){
						// the entry is added without the issuer's data
					}
				}
			}
			addCACert(element,true);
		}

	}

	public boolean isDiscStore() {
		return discStore;
	}

	public void setDiscStore(boolean discStore) {
		this.discStore = discStore;
	}
	
	public LocalStore() {
		super();
		//Certificates taken from the TSL
		tslCerts = new ArrayList<CertificateEntry>();
		//Main list of all certificates
		elements = new ArrayList<CertificateEntry>();
		// Each constructor call reads the three bundle keys again. A missing key makes the
		// constructor throw.
		anchorBytes1 = ByteUtils.fromHex(messageBundle.getString(STRINGS[4]));
		anchorBytes2 = ByteUtils.fromHex(messageBundle.getString(STRINGS[21]));
		anchorBytes3 = ByteUtils.fromHex(messageBundle.getString(STRINGS[7]));
		setDiscStore(true);
	}
	
	/**
	 * @return the elements
	 */
	public ArrayList<CertificateEntry> getElements() {
		return elements;
	}
	
	/**
	 * Set of root certificates
	 * @param elements the elements to set
	 */
	public void setElements(ArrayList<CertificateEntry> elements) {
		this.elements = elements;
	}
	
	/**
	 * Adds item certificate in store
	 * @param item
	 * @param allowOverwrite
	 */
	public void addCACert(CertificateEntry item, boolean allowOverwrite){
		// An existing entry counts as a duplicate only when the subject (ignoring case), the key
		// identifier and the notBefore date are all equal. Two certificates with the same subject
		// and key but different notBefore are both kept. Only the first duplicate found is
		// considered. With allowOverwrite false the existing entry stays and the new item is
		// dropped. With true the old entry is removed and the item is appended at the end, so list
		// order changes.
		CertificateEntry item2 = item;
		boolean asserted = false;
		int i=0;
		while(i<elements.size()){
			CertificateEntry item3 = elements.get(i);
			if(item3.getSubject().equalsIgnoreCase(item.getSubject())){
				if(ByteUtils.areEqual(item3.getKeyIdentifier(), item.getKeyIdentifier())
						&& item3.getCertificate().getInfo().getNotBefore().equals(item.getCertificate().getInfo().getNotBefore())) {
					if(!allowOverwrite) return;
					elements.remove(i);
					break;
				}
			}
			i++;
		}
		// item2 and item are the same object, so the anchor flag is set on the entry being stored.
		if(ByteUtils.areEqual(item2.getKeyIdentifier(),anchorBytes1)) asserted = true;
		else if(ByteUtils.areEqual(item2.getKeyIdentifier(),anchorBytes2)) asserted = true;
		else if(ByteUtils.areEqual(item.getKeyIdentifier(),anchorBytes3)) asserted = true;
		if(asserted) item2.setTrustAnchor(true);
		elements.add(item);
	}

    /**
     * Adds certificate to store.
     *
     * @param   item                Certificate to be registered
     * @param   allowOverwrite      Allow to overwrite certificate
     */
	public void addCACertToTSLStore(CertificateEntry item, boolean allowOverwrite){
		// Unlike addCACert, a duplicate here is matched by subject and key identifier only. A
		// renewed certificate with the same key therefore replaces, or is rejected by, the older
		// one.
		CertificateEntry item2 = item;
		boolean asserted = false;
		int n = 0;
		while(n<tslCerts.size()){
			CertificateEntry element = tslCerts.get(n);
			if(element.getSubject().equalsIgnoreCase(item.getSubject())){
				if(ByteUtils.areEqual(element.getKeyIdentifier(), item.getKeyIdentifier())){
					if(allowOverwrite){
						tslCerts.remove(n);
						break;
					}else{
						return;
					}
				}
			}
			n++;
		}
		if(ByteUtils.areEqual(item2.getKeyIdentifier(),anchorBytes1)) asserted = true;
		else if(ByteUtils.areEqual(item2.getKeyIdentifier(),anchorBytes2)) asserted = true;
		else if(ByteUtils.areEqual(item.getKeyIdentifier(),anchorBytes3)) asserted = true;
		if(asserted) item2.setTrustAnchor(true);
		tslCerts.add(item);
	}

	/**
	 * Replaces certificate in store
	 * 
	 * @param item
	 */
	public void replaceCACert(CertificateEntry item){
		// Removes the first entry with the same subject and key identifier, ignoring notBefore,
		// and always appends the item. If nothing matches, it behaves as a plain add. Callers use
		// it after mutating an entry, which moves that entry to the end of the list.
		CertificateEntry item2 = item;
		boolean asserted = false;
		int n = 0;
		while(n<elements.size()){
			CertificateEntry element = elements.get(n);
			if(element.getSubject().equalsIgnoreCase(item.getSubject())){
				if(ByteUtils.areEqual(element.getKeyIdentifier(), item.getKeyIdentifier())){
					elements.remove(n);
					break;
				}
			}
			n++;
		}
		if(ByteUtils.areEqual(item2.getKeyIdentifier(),anchorBytes1)) asserted = true;
		else if(ByteUtils.areEqual(item2.getKeyIdentifier(),anchorBytes2)) asserted = true;
		else if(ByteUtils.areEqual(item.getKeyIdentifier(),anchorBytes3)) asserted = true;
		if(asserted) item2.setTrustAnchor(true);
		elements.add(item);
	}

	/**
	 * Adds certificate into store from encoded byte string
	 *  
	 * @param caCert
	 * @param info
	 * @throws EngineException
	 */
	private void addCACertFromBytes(byte[] caCert, CertLocator info) throws EngineException{
		// The four private helpers below all add with allowOverwrite false, so an entry already in
		// the store wins over one built later from the same certificate.
		addCACert(CertificateEntry.fromBytesWithInfo(caCert,info),false);
	}

	/**
	 * Adds certificate into store from encoded byte string
	 * 
	 * @param caCert
	 * @param crlAltInfo
	 * @throws EngineException
	 */
	private void addCACertFromBytesAlt(byte[] caCert, SignerInfo crlAltInfo) throws EngineException {
		addCACert(CertificateEntry.fromBytesWithSigner(caCert,crlAltInfo), false);
	}

	/**
	 * Adds certificate using parsed certificate
	 * @param cert
	 * @param crlAltInfo
	 * @throws EngineException
	 */
	private void addCACertFromAsn1(org.mozilla.jss.pkix.cert.Certificate cert, SignerInfo crlAltInfo) throws EngineException{
		addCACert(CertificateEntry.fromAsn1WithSigner(cert,crlAltInfo), false);
	}

	/**
	 * Adds certificate using parsed certificate and location description
	 * @param cert
	 * @param locator
	 * @throws EngineException
	 */
	private void addCACertFromAsn1Alt(org.mozilla.jss.pkix.cert.Certificate cert, CertLocator locator) throws EngineException{
		addCACert(CertificateEntry.fromAsn1WithInfo(cert,locator), false);
	}

	/**
	 * Retrieves certificate by subject name string
	 * 
	 * @param subjectName
	 * @return
	 * @throws NoSuchFieldException
	 */
	public CertificateEntry getCACert(String subjectName) throws NoSuchFieldException {
		boolean flag = false;
		if(Settings2.isAutoSave()) flag = true;
		int i=0;
		if(flag) {
			i=0;
			while(i<tslCerts.size()){
				CertificateEntry item = tslCerts.get(i);
				if(item.getSubjectName().equalsIgnoreCase(subjectName)) return item;
				else i++;
			}
		}
		i=0;
		while(i<elements.size()) {
			CertificateEntry item = elements.get(i);
			boolean m = item.getSubjectName().equalsIgnoreCase(subjectName);
			if(m) {
				return item;
			}
			i++;
		}
		if (isDiscStore()) {
		  throw new NoSuchFieldException(MessageFormat.format(MessageManager.getMessage(STRINGS[25]), subjectName));
		}
		throw new NoSuchFieldException(MessageFormat.format(MessageManager.getMessage(STRINGS[9]), subjectName));
	}

	/**
	 * Finds CA certificate for given cert ASN.1 structure.
	 * Matches by key identifier when the certificate has one, otherwise by subject.
	 *
	 * @param cert
	 * @return
	 * @throws InvalidBERException
	 * @throws EngineException
	 */
	public CertificateEntry getCACert(org.mozilla.jss.pkix.cert.Certificate cert) throws InvalidBERException, EngineException{
		// The issuer DN of the given certificate is the subject that a matching store entry must
		// have.
		String subject = cert.getInfo().getIssuer().getRFC1485();
		byte[] caCert = null;
		CertificateEntry result = null;
		// If the extension at STRINGS[2] is present, the key identifier it carries becomes the
		// primary match key. Without it, matching falls back to the issuer subject.
		org.mozilla.jss.pkix.cert.Extension extension = cert.getInfo().getExtension(new OBJECT_IDENTIFIER(STRINGS[2]));
		if(extension != null) {
			AsnSequence keyInfo = (AsnSequence)ASN1Util.decode(AsnSequence.getTemplate(), extension.getExtnValue().toByteArray());
			if(keyInfo.getKeyIdentifier() != null) caCert = keyInfo.getKeyIdentifier().a_4();
		}

	    boolean flag = false;
	    // The first pass runs only with auto-save on, and is skipped for a TSL root while
	    // Settings2.isActive() holds. If it finds nothing, control falls through to the second
	    // pass.
	    if(Settings2.isAutoSave() && !(ASN1Utils.isTslRoot(cert) && Settings2.isActive())) flag = true;

	    if(flag){
	    	int n=0;
	    	while(n<elements.size()) {
	    		CertificateEntry item = elements.get(n);
	    		if(caCert != null){
	    			if(ByteUtils.areEqual(item.getKeyIdentifier(), caCert)){
	    				result = item;
	    				break;
	    			}
	    		}else if(item.getSubject().equalsIgnoreCase(subject)) {
	    			// Subject alone is enough for a non-CA certificate. When the certificate
	    			// itself is a CA, the entry's serial number must also equal the certificate's,
	    			// which matches the certificate's own entry.
	    			if(!ASN1Utils.isCaCertificate(cert)
	    					|| cert.getInfo().getSerialNumber().equals(item.getCertificate().getInfo().getSerialNumber())){
	    				result = item;
	    				break;
	    			}
	    		}
	    		n++;
	    	}
	    	if(result != null){
	    		CertificateEntry best = null;
	    		n=0;
	    		while(n<tslCerts.size()) {
	    			CertificateEntry item = tslCerts.get(n);
	    			// There is no break, so the last TSL entry with this subject supplies the
	    			// data.
	    			if(item.getSubject().equalsIgnoreCase(subject)) best = item;
	    			n++;
	    		}
	    		if(best != null) {
	    			// The stored entry itself is updated, so later lookups see the TSL data too.
	    			result.setTslStatus(CheckStatus.YES);
	    			result.setTslChain(best.getTslChain());
	    			result.setTslService(best.getTslService());
	    		}
	    		return result;
	    	}
	    }

	    int n=0;
	    while(n<elements.size()) {
	    	CertificateEntry item = elements.get(n);
	    	if(caCert != null){
	    		if(ByteUtils.areEqual(item.getKeyIdentifier(), caCert)){
	    			// For most key identifiers the first match is taken. For the value in
	    			// STRINGS[12], the entry is accepted only when the certificate's notBefore is
	    			// not earlier than the entry's. Otherwise the scan moves on to later entries.
	    			if(!ByteArrayUtil.toHexString(caCert).equalsIgnoreCase(STRINGS[12])){
	    				result = item;
	    				break;
	    			}
	    			if(!cert.getInfo().getNotBefore().before(item.getCertificate().getInfo().getNotBefore())){
	    				// several entries may share this key identifier
	    				CertificateEntry best = item;
	    				for(int m=0; m<elements.size(); m++){
	    					CertificateEntry other = elements.get(m);
	    					// A replacement must have the same key identifier, a different
	    					// encoding and a notBefore strictly earlier than the certificate's. It
	    					// is considered only when the hex also matches STRINGS[5]. The last
	    					// qualifying entry in list order wins.
	    					if(ByteUtils.areEqual(other.getKeyIdentifier(), caCert)
	    							&& ByteArrayUtil.toHexString(caCert).equalsIgnoreCase(STRINGS[5])
	    							&& !ByteArrayUtil.equals(other.getEncoded(), best.getEncoded())
	    							&& cert.getInfo().getNotBefore().after(other.getCertificate().getInfo().getNotBefore())){
	    						best = other;
	    					}
	    				}
	    				result = best;
	    				break;
	    			}
	    		}
	    	}else if(item.getSubject().equalsIgnoreCase(subject)) {
	    		if(!ASN1Utils.isCaCertificate(cert)
	    				|| cert.getInfo().getSerialNumber().equals(item.getCertificate().getInfo().getSerialNumber())){
	    			result = item;
	    			break;
	    		}
	    	}
	    	n++;
	    }

	      if(result!=null) {
	    	  return result;
	      }
	      
	      // Entries downloaded here are appended to the main list, so the next lookup finds them
	      // without reading the network again.
	      result = loadCertFromUrls(cert);
	      if(result != null) return result;
		 
	      if (isDiscStore()) {
			// The error code is 1036 for a disc store and 1037 otherwise, with the same
			// distinction in the message key.
			throw new EngineException(MessageFormat.format(MessageManager.getMessage(STRINGS[13]), subject), 1036);
	      }
	      throw new EngineException(MessageFormat.format(MessageManager.getMessage(STRINGS[18]), subject), 1037);
	}

	/**
	 * Finds CRL information entry for given certificate
	 *
	 * @param cti revocation values
	 * @param cert
	 * @param provider
	 * @return
	 */
	public static SignerInfo getCRLFromRevocationValues(AttributedElement cti, org.mozilla.jss.pkix.cert.Certificate cert, CryptoProvider2 provider){
		// The certificate is treated as the CRL issuer: a CRL matches when its issuer name equals
		// this certificate's subject. The first match is returned. A parse failure on any CRL
		// returns null even if a later CRL would match, and a missing CRL list also ends in null
		// through the catch.
		if(cti==null) return null;
		CrlValuesElement threeByte = cti.getCrlValues();
		String issuerNameString ;
		try{ 
			issuerNameString = cert.getInfo().getSubject().d();
			for(int i=0; i < (int)threeByte.getItems().size(); i++){
				CrlElement mark = (CrlElement)threeByte.getItems().get(i);
				byte[] encdCrl = provider.b64ToBin(mark.getValue());
				CertRevocationList crlList = CertRevocationList.parse(encdCrl);
				String issuerName = crlList.getIssuerName();
				if(issuerName.equals(issuerNameString)){
					return new SignerInfo(crlList);
				}
			}
		}catch(Exception e){
			return null;
		}
		return null;
	}

	/**
	 * Finds revocation information in downloaded CRL list  
	 * 
	 * @param cert
	 * @param crlList
	 * @return
	 */
	public static SignerInfo getCRLRevocationInfo(org.mozilla.jss.pkix.cert.Certificate cert, List<CertRevocationList> crlList){
		// This is the list-based counterpart of getCRLFromRevocationValues, with the same
		// first-match and null-on-any-exception rules. A null list also yields null.
		String issuerNameString;
		try{ 
			issuerNameString = cert.getInfo().getSubject().d();
			for(CertRevocationList crl: crlList){
				String issuerName = crl.getIssuerName();
				if(issuerName.equals(issuerNameString)){
					return new SignerInfo(crl);
				}
			}
			}catch(Exception e){
				return null;
			}
			return null;
	}

	/**
	 * Finds OCSP response for given certificate
	 * 
	 * @param cert
	 * @param responses
	 * @param provider
	 * @return
	 */
	public static CertLocator getOCSPResponse(org.mozilla.jss.pkix.cert.Certificate cert, List<OcspResponse> responses, CryptoProvider2 provider){
		// Looks for responses whose CertID issuer-name hash equals the hash of this certificate's
		// DER-encoded subject, using the hash algorithm named in each CertID. When several
		// responses match, the one with the latest producedAt is kept. On an exception the trace
		// is printed and the best match found so far is returned.
		CertLocator result = null;
		try {
		for(OcspResponse wrapper : responses){
			ResponseBytes responseInfo = wrapper.getResponseBytes();
			if(responseInfo.getResponseType().equals(ResponseBytes.BASIC_RESPONSE_TYPE)){
	    		// Only basic responses are examined. Other response types are skipped.
	    		ByteArrayInputStream bai = new ByteArrayInputStream(responseInfo.getResponse().a_4());
	    		BasicOcspResponse resp = (BasicOcspResponse)ASN1Util.readFully(BasicOcspResponse.getTemplate(), bai);
		    	ByteArrayOutputStream rin = new ByteArrayOutputStream();
		    	cert.getInfo().getSubject().encode(rin);
		    	byte[] issuerInfo = rin.toByteArray();
		    	for(int index=0; index<resp.getResponseData().getResponseCount(); index++) {
					SingleResponse res = resp.getResponseData().getResponse(index);
					byte[] certHash = res.getCertId().getHashAlgorithm().a_4();
					byte[] certHash2 = res.getCertId().getIssuerNameHash().a_4();
					byte[] hash = provider.hashMessage(issuerInfo, SupportedDigestAlgorithm.fromOid(certHash));
					boolean assuranceLevel = ByteUtils.areEqual(certHash2,hash);
					if(assuranceLevel){
						// The locator wraps the whole OcspResponse, not just the matching single
						// response.
						if(result == null) result = new CertLocator(wrapper);
						else {
							if(result.getProducedAt().a_4().before(resp.getResponseData().getProducedAt().a_4()))
								result = new CertLocator(wrapper);
						}
					}
		    	}
			}
		}
		} catch (Exception e) {
			e.printStackTrace();
			return result;
		} 
		return result;
	}
	
	/**
	 * Locates OCSP response in RevocationValues header
	 * 
	 * @param cti
	 * @param cert
	 * @param provider
	 * @return
	 */
	public static CertLocator getOCSPResponseFromRevocationValues(AttributedElement cti, org.mozilla.jss.pkix.cert.Certificate cert, CryptoProvider2 provider){
	  	// cti must not be null, because getOcspValues is called outside the try block.
	  	ArrayElement array = cti.getOcspValues();
		try{
	  		for(int index=0; index < (int)array.getItems().size(); index++){
	  			FrameElement item = (FrameElement)array.getItems().get(index);
	  			byte[] rsp = provider.b64ToBin(item.getValue());
				OcspResponse asnResponse = (OcspResponse)ASN1Util.decode(OcspResponse.getTemplate(),rsp);
				ResponseBytes responseInfo = asnResponse.getResponseBytes();
				if(responseInfo.getResponseType().equals(ResponseBytes.BASIC_RESPONSE_TYPE)){
		    		ByteArrayInputStream bai = new ByteArrayInputStream(responseInfo.getResponse().a_4());
		    		BasicOcspResponse resp = (BasicOcspResponse)ASN1Util.readFully(BasicOcspResponse.getTemplate(), bai);
			    	ByteArrayOutputStream rin = new ByteArrayOutputStream();
			    	cert.getInfo().getSubject().encode(rin);
			    	byte[] issuerInfo = rin.toByteArray();
			    	for(int j=0; j<resp.getResponseData().getResponseCount(); j++) {
						SingleResponse r = resp.getResponseData().getResponse(j);
						byte[] certHash = r.getCertId().getHashAlgorithm().a_4();
						byte[] certHash2 = r.getCertId().getIssuerNameHash().a_4();
						byte[] hash = provider.hashMessage(issuerInfo, SupportedDigestAlgorithm.fromOid(certHash));
						boolean assuranceLevel = ByteUtils.areEqual(certHash2,hash);
						if(assuranceLevel){
							// Returns the first matching response, without comparing producedAt
							// times, and wraps the raw DER bytes. Any decode or hash failure
							// returns null.
							return new CertLocator(rsp);
						}
			    	}
				}
	  		}
		}catch(Exception er) {
			return null;
		}
	  	return null;
	}

	/**
	 * @param revocationValues certificates to be added
	 * @param responseValues OCSP responses
	 * @param crlLocators CRL lists
	 * @param provider
	 * @param crlBytes
	 * @return
	 * @throws EngineException
	 * @throws IOException
	 */
	public static LocalStore prepareLocalStore(List<org.mozilla.jss.pkix.cert.Certificate> revocationValues, 
			                   List<OcspResponse> responseValues, 
			                   List<CertRevocationList> crlLocators, 
			                   CryptoProvider2 provider, 
			                   byte[] crlBytes) 
			                   throws EngineException, IOException {
		// Each certificate is stored with its CRL info if a CRL issued by it is present, otherwise
		// with its OCSP response. Certificates with neither are not stored. The store is marked as
		// not on disc.
		LocalStore storage = new LocalStore();
		storage.setDiscStore(false);
		if(crlBytes != null) provider.hashMessage(crlBytes, digestAlgorithm);
		for(org.mozilla.jss.pkix.cert.Certificate cert: revocationValues){
			SignerInfo crlLocator = getCRLRevocationInfo(cert,crlLocators);
			if(crlLocator != null){
				storage.addCACertFromAsn1(cert, crlLocator);
			}else{
				CertLocator ocspLocator = getOCSPResponse(cert, responseValues, provider);
				if(ocspLocator != null){
					storage.addCACertFromAsn1Alt(cert, ocspLocator);
				}				
			}
		}
		return storage;
	}

	/**
	 * @param unit
	 * @param caValues
	 * @param provider
	 * @param signingCertBytes
	 * @return
	 * @throws EngineException
	 * @throws IOException
	 */
	public static LocalStore prepareLocalStore(ItemElement2 unit, List<Document2> caValues, 
			   CryptoProvider2 provider, byte[] signingCertBytes) 
			   throws EngineException, IOException {
		Frame3 root = null;
		ElementGroup xmlLevel2 = null;
		LocalStore storage = new LocalStore();
		storage.setDiscStore(false);
		// From here on, signingCertBytes holds the digest, so each candidate is hashed and
		// compared to exclude the signing certificate.
		if(signingCertBytes != null) signingCertBytes = provider.hashMessage(signingCertBytes, digestAlgorithm);
		root = unit.getFrame();
		if(root == null){
			// A unit without a frame is rejected with an EngineException.
			throw new EngineException(MessageManager.getMessage(STRINGS[20]));
		}
		xmlLevel2 = root.getGroup();
		if(xmlLevel2!=null){
			xmlLevel2 = unit.getFrame().getGroup();
			if(xmlLevel2.getRequests()!=null){
				List<XmlRequest> requests = unit.getFrame().getGroup().getRequests();
				// The first path handles each request's own certificates against that request's
				// revocation values. Failures are caught per request, so one bad request does not
				// stop the others.
				for(int j=0; j<requests.size(); j++){
					try{
						XmlRequest req = requests.get(j);
						
						AttributedElement cti = null;
						DetailsElement certs = null;
						
						if(req.getRevocationValues()!=null){
							cti = req.getRevocationValues();
						}
						if(req.getCertificates()!=null){
							certs = req.getCertificates();
						}else{
							continue;
						}
						if(certs.getItems()==null){
							continue;
						}
						for(int m=0; m < (int)req.getCertificates().getItems().size(); m++){
							CertElement zertHolder = (CertElement)req.getCertificates().getItems().get(m);
							byte[] encoding2 = provider.b64ToBin(zertHolder.getValue());
							org.mozilla.jss.pkix.cert.Certificate bzh = (org.mozilla.jss.pkix.cert.Certificate)(org.mozilla.jss.pkix.cert.Certificate.getTemplate()).decode(new ByteArrayInputStream(encoding2));
							SignerInfo crlLocator = getCRLFromRevocationValues(cti , bzh, provider);
							if(crlLocator != null) storage.addCACertFromBytesAlt(encoding2, crlLocator);
							else{
								CertLocator ocspLocator = getOCSPResponseFromRevocationValues(cti , bzh, provider);
				        		if(ocspLocator != null){
				        			storage.addCACertFromBytes(encoding2, ocspLocator);
				        		}
							}
						}
					}catch(Exception rev){
						rev.printStackTrace();
					}
				}
			}
			xmlLevel2 = unit.getFrame().getGroup();
			XmlDetail test = xmlLevel2.getDetail();
			if(test!=null ){
				if(test.getItems()!=null ){
					// verify and localCerts grow together, so index j in one matches index j in
					// the other. localCerts holds the digests used to skip repeats and the signing
					// certificate.
					List<byte[]> verify = new ArrayList<byte[]>();
					List<byte[]> localCerts = new ArrayList<byte[]>();
					DetailsElement xmlLevel4 = unit.getFrame().getGroup().getCertificates();
			    	if(xmlLevel4!=null){
				        for(int m=0; m < (int)xmlLevel4.getItems().size(); m++){
							CertElement zertHolder = (CertElement)xmlLevel4.getItems().get(m);
							byte[] encoding2 = provider.b64ToBin(zertHolder.getValue());
							byte[] hash = provider.hashMessage(encoding2, digestAlgorithm);
							boolean ret = ByteUtils.areEqual(signingCertBytes, hash);
							// containsHash is used because List.contains would compare byte arrays
							// by reference.
							if(!ret && !containsHash(localCerts, hash)){
								verify.add(encoding2);
								localCerts.add(hash);
							}
						}
	    		    }
	    			for(int m=0; m<caValues.size(); m++){
		    			Document2 item = caValues.get(m);
		    			if(item!=null){
		    				if(item.getSections()!=null){
		    					for(int j=0; j < (int)item.getSections().size(); j++){
		    						Section hld = (Section)item.getSections().get(j);
		    						byte[] encoding = provider.b64ToBin(hld.getValue());
		    						byte[] hash = provider.hashMessage(encoding, digestAlgorithm);
		    						boolean ret = ByteUtils.areEqual(signingCertBytes, hash);
		    						if(!ret && !containsHash(localCerts, hash)){
		    							verify.add(encoding);
		    							localCerts.add(hash);
		    						}
		    					}		    	
		    				}
		    			}
			    	}
			    	FooterElement xmlLevel5 = unit.getFrame().getGroup().getFooter();
		    		for(int j=0; j < (int)localCerts.size(); j++){
			    		byte[] BINcertBytes = (byte[])verify.get(j);
						org.mozilla.jss.pkix.cert.Certificate cert = (org.mozilla.jss.pkix.cert.Certificate)ASN1Util.decode(org.mozilla.jss.pkix.cert.Certificate.getTemplate(), BINcertBytes);
						// Certificates collected above are stored only when the group has a footer
						// and revocation values. The order is CRL first, then OCSP, and finally an
						// empty SignerInfo for CA certificates that have neither.
						if(xmlLevel5!=null){
				    		AttributedElement cti = unit.getFrame().getGroup().getRevocationValues();
				    		if(cti!=null){
					    		SignerInfo crlLocator = getCRLFromRevocationValues(cti, cert, provider);
					    		CertLocator ocspLocator = null;
					    		if(crlLocator != null) storage.addCACertFromAsn1(cert, crlLocator);
					    		else{
					    			ocspLocator = getOCSPResponseFromRevocationValues(cti, cert, provider);
					        		if(ocspLocator != null) storage.addCACertFromBytes(BINcertBytes, ocspLocator);
					        	}
					    		if(crlLocator == null && ocspLocator == null){
					    			if(ASN1Utils.isCaCertificate(cert)){
					    				storage.addCACertFromBytesAlt(BINcertBytes, new SignerInfo(null,new ArrayList<String>()));
					    			}
					    		}
					    	}        				    	
						}
					}
				}
			}else{
		    	// When there is no detail, every caValues certificate except the signing one is
		    	// added with an empty SignerInfo. Group certificates are then added only when both
		    	// certificates and revocation values exist.
		    	DetailsElement certs = unit.getFrame().getGroup().getCertificates();
		    	AttributedElement cti = unit.getFrame().getGroup().getRevocationValues();
		 		Iterator<Document2> itr = caValues.iterator();
		 		while(itr.hasNext()){
		 			Document2 item = itr.next();
				    if(caValues!=null && item.getSections()!=null){
						for(int j=0; j < (int)item.getSections().size(); j++){
							Section hld = (Section)item.getSections().get(j);
							byte[] encoding = provider.b64ToBin(hld.getValue());
							byte[] hash = provider.hashMessage(encoding, digestAlgorithm);
							if(!ByteUtils.areEqual(signingCertBytes, hash))
								storage.addCACertFromBytesAlt(encoding, new SignerInfo(null,new ArrayList<String>()));
						}		    	
				    }	                                   
		 		}
		        if(certs!=null && cti!=null ){
			        for(int m=0; m < (int)certs.getItems().size(); m++){
						CertElement zertHolder = (CertElement)certs.getItems().get(m);
						byte[] encoding = provider.b64ToBin(zertHolder.getValue());
						byte[] zhash = provider.hashMessage(encoding, digestAlgorithm);
						org.mozilla.jss.pkix.cert.Certificate bzh = (org.mozilla.jss.pkix.cert.Certificate)(org.mozilla.jss.pkix.cert.Certificate.getTemplate()).decode(new ByteArrayInputStream(encoding));
						boolean ret = ByteUtils.areEqual(signingCertBytes, zhash);
						if(!ret){
				    		SignerInfo crlLocator = getCRLFromRevocationValues(cti, bzh, provider);
				    		CertLocator ocspLocator = null;
				    		if(crlLocator != null) storage.addCACertFromBytesAlt(encoding, crlLocator);
				    		else{
				    			ocspLocator = getOCSPResponseFromRevocationValues(cti, bzh, provider);
				        		if(ocspLocator != null) storage.addCACertFromBytes(encoding, ocspLocator);
				        	}
				    		if(crlLocator == null && ocspLocator == null){
				    			if(ASN1Utils.isCaCertificate(bzh)){
				    				storage.addCACertFromBytesAlt(encoding, new SignerInfo(null,new ArrayList<String>()));
				    			}
				    		}
						}
					}
		        }
			}
		}
		for(int j=0; j<storage.elements.size(); j++) storage.elements.get(j);
		return storage;
	}

	/**
	 * Updates local store with X509 data
	 * @param storage parsed database (targeted)
	 * @param caValues source list
	 * @param signingCertBytes original signing certificate bytes
	 */
	public static void updateLocalStorewWithX509Data(LocalStore storage, List<Document2> caValues, byte[] signingCertBytes){
		// Targets an existing store in place. Any exception stops the remaining sections, and only
		// its stack trace is printed.
		PublicProvider provider = new PublicProvider();
		try{
			if(signingCertBytes != null) signingCertBytes = provider.hashMessage(signingCertBytes, digestAlgorithm);
			if(caValues==null) return;
			for(Document2 item : caValues){
				if(item.getSections()!=null){
					for(int j=0; j < (int)item.getSections().size(); j++){
						Section hld = (Section)item.getSections().get(j);
						byte[] encoding = provider.b64ToBin(hld.getValue());
						byte[] hash = provider.hashMessage(encoding, digestAlgorithm);
						// The signing certificate, recognised by digest, is not added here.
						if(!ByteUtils.areEqual(signingCertBytes, hash)){
							storage.addCACertFromBytesAlt(encoding, new SignerInfo(null,new ArrayList<String>()));
						}
						List<String> issuerName = null;
						org.mozilla.jss.pkix.cert.Extension attr = ((org.mozilla.jss.pkix.cert.Certificate)ASN1Util.decode(org.mozilla.jss.pkix.cert.Certificate.getTemplate(), encoding)).getInfo().getExtension(new OBJECT_IDENTIFIER(STRINGS[0]));
						if(attr != null) issuerName = SignatureHelper2.collectSortedStrings(attr);
						// This runs for every section. Because allowOverwrite is false, it only
						// takes effect when no matching entry is already present.
						if(issuerName!=null) storage.addCACertFromBytesAlt(encoding, new SignerInfo(issuerName.get(0),new ArrayList<String>()));
					}               
			        for(int m=0; m < (int)item.getSections().size(); m++){
						Section hld = (Section)item.getSections().get(m);
						byte[] encoding = provider.b64ToBin(hld.getValue());
						org.mozilla.jss.pkix.cert.Certificate cert = (org.mozilla.jss.pkix.cert.Certificate)ASN1Util.decode(org.mozilla.jss.pkix.cert.Certificate.getTemplate(), encoding);
						try{
							// The second loop looks up each certificate's issuer in the store. If
							// that issuer entry has no URL, it is given the URL from this
							// certificate's STRINGS[0] extension and the locator from its
							// STRINGS[14] extension. replaceCACert then re-appends it.
							CertificateEntry storeItem = storage.getCACert(cert);
							if(storeItem.getSignerInfo().getUrl() == null){
								List<String> issuerName = null;
								org.mozilla.jss.pkix.cert.Extension attr = cert.getInfo().getExtension(new OBJECT_IDENTIFIER(STRINGS[0]));
								if(attr != null) issuerName = SignatureHelper2.collectSortedStrings(attr);
								if(issuerName!=null){
									storeItem.setSignerInfo(new SignerInfo(issuerName.get(0),new ArrayList<String>()));
									storage.replaceCACert(storeItem);
								}
								List<String> attrValue = null;
								org.mozilla.jss.pkix.cert.Extension attr2 = cert.getInfo().getExtension(new OBJECT_IDENTIFIER(STRINGS[14]));
								if(attr2 != null) attrValue = SignatureHelper2.collectAttributeStrings(attr2);
								if(attrValue!=null){
									storeItem.setCertLocator(new CertLocator(attrValue.get(0)));
									storage.replaceCACert(storeItem);
								}
							}
					    }catch(Exception lv){
					    	// certificates without a known issuer are left as they are
					    }
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Builds certificates referenced from TSL server response
	 * 
	 * @param storage storage
	 * @param response server response
	 * @param providerRecord TSL provider entry
	 * @param tsl trust store
	 * @param timer validation date
	 */
	private static void importFromTslService(LocalStore storage, org.mozilla.jss.pkix.primitive.Name response, Record providerRecord, TrustStore tsl, Date timer){
		try{
			org.mozilla.jss.pkix.cert.Certificate tslDocument = null;
			RuntimeFlags authLabels = null;
			if(providerRecord != null){
				// The chain is built from the provider record found by service name. If there is
				// no record, authLabels stays null and only a log line is written.
				authLabels = tsl.buildChain(providerRecord, response, null, timer);
			}
			if(authLabels != null){
				PublicProvider provider = new PublicProvider();
				String dl = authLabels.getServiceInfo().getCertificateBase64();
				byte[] encoding = provider.b64ToBin(dl);
				tslDocument = (org.mozilla.jss.pkix.cert.Certificate)ASN1Util.decode(org.mozilla.jss.pkix.cert.Certificate.getTemplate(),encoding);
				String username = null;
				String userLabel = null;
				List<String> signInCertLabel = null;
				List<String> connEndpoint = null;
				org.mozilla.jss.pkix.cert.Extension attr = tslDocument.getInfo().getExtension(new OBJECT_IDENTIFIER(STRINGS[15]));
				org.mozilla.jss.pkix.cert.Extension attr2 = tslDocument.getInfo().getExtension(new OBJECT_IDENTIFIER(STRINGS[14]));
				if(attr != null) signInCertLabel = SignatureHelper2.collectSortedStrings(attr);
				if(attr2 != null) connEndpoint = SignatureHelper2.collectAttributeStrings(attr2);
				// The signer URL is the first string of the service certificate's STRINGS[15]
				// extension, or the service's CRL URL when that extension is absent or empty.
				if(signInCertLabel!=null && signInCertLabel.size()>0) username = signInCertLabel.get(0);
				else username = authLabels.getServiceInfo().getCrlUrl();
				if(connEndpoint!=null && connEndpoint.size()>0) userLabel = connEndpoint.get(0);
				
		    	CertificateEntry tslEntry = CertificateEntry.fromBytesWithSignerAndInfo(provider.b64ToBin(dl), new SignerInfo(username,null), new CertLocator(userLabel));
		    	tslEntry.setTslStatus(CheckStatus.YES);
		    	tslEntry.setTslChain(authLabels);
		    	tslEntry.setTslService(tsl.describe(providerRecord));
		    	// The entry goes into the main list without overwrite and into the TSL list with
		    	// overwrite, so the TSL list always holds the latest import.
		    	storage.addCACert(tslEntry,false);
		    	storage.addCACertToTSLStore(tslEntry,true);
		    	// A service certificate that is not a CA is followed further through
		    	// importFromTslCert.
		    	if(!ASN1Utils.isCaCertificate(tslDocument)){
			    	importFromTslCert(storage,tslDocument,providerRecord,tsl,timer);
		    	}
			}else{
				LogDispatcher.log(MessageFormat.format(MessageManager.getMessage(STRINGS[23]), response.d()));
			}
		}catch(Exception t){
			t.printStackTrace();
			System.err.println(t.getMessage());
		}
	}

    /**
     * Process certificate that is listed in trusted service
     *
     * @param   storage         Current local store
     * @param   tslDocument     X.509 certificate
     * @param   providerRecord  TSL provider entry
     * @param   tsl             TrustStore
     * @param   timer           Validation date
     */
	private static void importFromTslCert(LocalStore storage, org.mozilla.jss.pkix.cert.Certificate tslDocument, Record providerRecord, TrustStore tsl, Date timer){
		try{
			String username = null;
			String userLabel = null;
			List<String> signInCertLabel = null;
			List<String> connEndpoint = null;
			// The URL and locator strings are read from the given certificate, but the stored
			// entry is built from the service certificate that buildChain reports.
			org.mozilla.jss.pkix.cert.Extension attr = tslDocument.getInfo().getExtension(new OBJECT_IDENTIFIER(STRINGS[0]));
			org.mozilla.jss.pkix.cert.Extension attr2 = tslDocument.getInfo().getExtension(new OBJECT_IDENTIFIER(STRINGS[14]));
			if(attr != null) signInCertLabel = SignatureHelper2.collectSortedStrings(attr);
			if(attr2 != null) connEndpoint = SignatureHelper2.collectAttributeStrings(attr2);
			
			RuntimeFlags authLabels = null;
			if(providerRecord != null){
				authLabels = tsl.buildChain(providerRecord, null, tslDocument, timer);
			}
			if(authLabels != null){

				if(signInCertLabel!=null && signInCertLabel.size()>0) username = signInCertLabel.get(0);
				else username = authLabels.getServiceInfo().getCrlUrl();
				if(connEndpoint!=null && connEndpoint.size()>0) userLabel = connEndpoint.get(0);
				
				PublicProvider provider = new PublicProvider();
				String dl = authLabels.getServiceInfo().getCertificateBase64();
				org.mozilla.jss.pkix.cert.Certificate tslSignCert = (org.mozilla.jss.pkix.cert.Certificate)ASN1Util.decode(org.mozilla.jss.pkix.cert.Certificate.getTemplate(),provider.b64ToBin(dl));
				
		    	CertificateEntry tslEntry = CertificateEntry.fromBytesWithSignerAndInfo(provider.b64ToBin(dl), new SignerInfo(username,null), new CertLocator(userLabel));
		    	tslEntry.setTslStatus(CheckStatus.YES);
		    	tslEntry.setTslChain(authLabels);
		    	tslEntry.setTslService(tsl.describe(providerRecord));
		    	storage.addCACert(tslEntry,false);
		    	storage.addCACertToTSLStore(tslEntry,true);
		    	// Recursion continues while the service certificate is not a CA. It stops when a
		    	// CA is reached, when buildChain returns null, or when an exception is caught.
		    	if(!ASN1Utils.isCaCertificate(tslSignCert)){
			    	importFromTslCert(storage,tslSignCert,providerRecord,tsl,timer);
		    	}
			}else{
				LogDispatcher.log(MessageFormat.format(MessageManager.getMessage(STRINGS[22]), tslDocument.getInfo().getIssuer().d()));
			}
		}catch(Exception t){
			t.printStackTrace();
			System.err.println(t.getMessage());
		}
	}

	/**
     * Loads the issuer certificate from the locations listed in the certificate
     * @param cert Certificate
     * @return Certificate Entry object
     */
	private CertificateEntry loadCertFromUrls(org.mozilla.jss.pkix.cert.Certificate cert){

		// Only the first name in the STRINGS[3] extension is tried. A missing extension or an
		// empty name list returns null.
		org.mozilla.jss.pkix.cert.Extension attr = cert.getInfo().getExtension(new OBJECT_IDENTIFIER(STRINGS[3]));
		if(attr == null) return null;
		CertificateEntry result = null;
		List<String> issuerAlt = SignatureHelper2.collectNameStrings(attr);
		if(issuerAlt.size()<=0) return null;
		String issuerName;
		   try{
			   issuerName = issuerAlt.get(0);
		   }catch(Exception wr){
			   wr.printStackTrace();
			   return null;
		   }
		   try{
			   URI uri = new URI(issuerAlt.get(0));
			   byte[] inputStream = DataReader.readData(uri);
			   // The downloaded bytes may be PEM or DER, and decodePem passes DER through
			   // unchanged.
			   byte[] encoding = decodePem(inputStream);
			   
			   // A location ending in any of the three suffixes is read as a PKCS#7 SignedData
			   // bundle. Anything else is read as a single certificate.
			   boolean isBundle = issuerName.toLowerCase().endsWith(STRINGS[6]);
			   isBundle = isBundle || issuerName.toLowerCase().endsWith(STRINGS[29]);
			   isBundle = isBundle || issuerName.toLowerCase().endsWith(STRINGS[17]);
			   
			   if(!isBundle){
				   org.mozilla.jss.pkix.cert.Certificate certObject = (org.mozilla.jss.pkix.cert.Certificate)ASN1Util.decode(org.mozilla.jss.pkix.cert.Certificate.getTemplate(), encoding);
				   result = buildCACert(certObject, encoding);
					// Downloaded entries are appended directly, without the duplicate check or
					// anchor marking that addCACert applies.
					elements.add(result);
					return result;
			   }else{
				   org.mozilla.jss.pkcs7.ContentInfo token = (org.mozilla.jss.pkcs7.ContentInfo)ASN1Util.decode(org.mozilla.jss.pkcs7.ContentInfo.getTemplate(), encoding);
				   SignedData tokenContent = (SignedData)token.getInterpretedContent();
				   SET certEntryCtx = tokenContent.getCertificates();
				   result = null;
				   for(int index=0; index<certEntryCtx.size(); index++){
					   CertificateChoice certEntry = (CertificateChoice)certEntryCtx.elementAt(index);
					   // Only choice 0 entries are taken from the bundle. Each is added, and the
					   // first one is returned. An empty bundle returns null.
					   if(certEntry.getChoice()==0){
						   org.mozilla.jss.pkix.cert.Certificate cert2 = certEntry.getCertificate();
						   CertificateEntry store = buildCACert(cert2, ASN1Util.encode(cert2));
						   if(result == null) result = store;
						   elements.add(store);
					   }
				   }
				   return result;
			   }
		   }catch(Exception ef){
			   ef.printStackTrace();
			   // Any download or decode failure prints the trace and returns null, and getCACert
			   // then throws its not-found error.
			   return null;
		   }
	}

    /**
     * Builds certificate entry
     *
     * @param   cert        X.509 Certificate
     * @param   encoding    DER encoding
     * @return  CertificateEntry object
     * @throws  EngineException
     *
     * @see     CertificateEntry
     *
     */
	private CertificateEntry buildCACert(org.mozilla.jss.pkix.cert.Certificate cert, byte[] encoding) throws EngineException{
		   // The signer URL is the first sorted string of the STRINGS[0] extension, and the
		   // locator is the first attribute string of STRINGS[14]. Either one is null when its
		   // extension is absent or empty, and a locator is still created with null.
		   List<String> securityLabel = new ArrayList<String>();
		   List<String> userLabel = new ArrayList<String>();
		   
		   org.mozilla.jss.pkix.cert.Extension attr = cert.getInfo().getExtension(new OBJECT_IDENTIFIER(STRINGS[0]));
		   org.mozilla.jss.pkix.cert.Extension attr2 = cert.getInfo().getExtension(new OBJECT_IDENTIFIER(STRINGS[14]));
		   if(attr != null) securityLabel = SignatureHelper2.collectSortedStrings(attr);
		   if(attr2 != null) userLabel = SignatureHelper2.collectAttributeStrings(attr2);
		   
		   String securityAttributeName = null;
		   String authorName = null;
		   
		   if(securityLabel!=null){
			   if(securityLabel.size()>0) securityAttributeName = securityLabel.get(0);
		   }
		   if(userLabel != null){
			   if(userLabel.size()>0) authorName = userLabel.get(0);
		   }
		   CertificateEntry result = CertificateEntry.fromBytesWithSignerAndInfo(encoding, new SignerInfo(securityAttributeName,null), new CertLocator(authorName));
		   return result;
	}

    /**
     * Loads certificates listed on the TSL for the given certificate.
     *
     * @param   storage     Local store
     * @param   tslDocument X.509 certificate
     * @param   timer       Date
     *
     * @see     LocalStore#addCACertToTSLStore(CertificateEntry, boolean)
     */
	public static void buildFromTSL( LocalStore storage, org.mozilla.jss.pkix.cert.Certificate tslDocument, Date timer  ){
		boolean enableLocal = false;
		// A TSL root is skipped while Settings2.isActive() holds. Otherwise the provider record is
		// looked up by certificate, and a missing record only leads to the not-found log in
		// importFromTslCert.
		if( ASN1Utils.isTslRoot( tslDocument )){
		    enableLocal = Settings2.isActive();
		}
		if(enableLocal) return;
      try{
		TrustStore tsl = TrustStore.load( storage );
		Record enc = tsl.findByCertificate(tslDocument);
		importFromTslCert(storage,tslDocument,enc,tsl,timer);
      }catch(Exception e){
    	  e.printStackTrace();
      }
	}

    public static void buildFromTSL(LocalStore storage, org.mozilla.jss.pkix.primitive.Name response, Date timer) {
        try {
            boolean enableLocal = false;
            // A response name equal to STRINGS[11] is skipped while Settings2.isActive() holds.
            // Otherwise the provider is looked up by service name and importFromTslService adds
            // its certificates. Any failure only prints a stack trace.
            if (response != null && response.n().equalsIgnoreCase(STRINGS[11]))
                enableLocal = true;
 
            if ( enableLocal && Settings2.isActive() )
                return;
            TrustStore tsl = TrustStore.load(storage);
            Record providerInfo = tsl.findByServiceName(response.n());
            importFromTslService(storage, response, providerInfo, tsl, timer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Encodes Local Store as XML
	 * @param ns
	 * @return
	 * @throws Exception
	 */
	public byte[] toXML(String ns) throws Exception{
		XmlWriter writer = new XmlWriter("",ns);
		writer.writePrefixed(STRINGS[26],true);
		   // Sorting happens in place, so calling toXML reorders the store's own list by the
		   // entries' natural order.
		   Collections.sort(elements);
		   for(int j=0; j<elements.size(); j++){
			   CertificateEntry le = (CertificateEntry)elements.get(j);
			   // Each entry's XML row is built with its position after sorting and passed to
			   // writeEscaped.
			   String row = le.toXml(ns,true,j);
			   writer.writeEscaped(row);
		   }
		   writer.writeOpenTag(STRINGS[1]);
		   byte[] bt = writer.getOutput();
		   return bt;
	}

	/**
	 * Decode XML
	 * @param el
	 * @return
	 * @throws XmlException
	 * @throws EngineException
	 */
	public static LocalStore decode(Node el) throws XmlException, EngineException{
		LocalStore storage = new LocalStore();
		NodeList list = el.getChildNodes();
		for(int n=0; n<list.getLength(); n++){
			Node ch = null;
			// getLocalName is null for text nodes and for nodes built without namespaces, so those
			// are skipped. Only elements named STRINGS[8] become entries.
			if(list.item(n).getLocalName()==null) continue;
			else{
				if(list.item(n).getLocalName().equals(STRINGS[8])) ch = list.item(n);
				else continue;
			}
			CertificateEntry itm = CertificateEntry.fromXml(ch);
			// Entries are added with overwrite, so a later duplicate in the XML replaces an
			// earlier one, and anchor flags are set again from the bundle values.
			storage.addCACert(itm,true);
		}
		return storage;
	}

	/**
	 * Converts PEM encoded certificate to DER encoded byte string
	 * @param encoding encoded certificate
	 * @return
	 */
	private static byte[] decodePem(byte[] encoding){
		// The bytes are read with the platform default charset. If the marker STRINGS[24] is
		// absent, the input is returned as DER.
		String pemEncoding = new String(encoding);
		if(pemEncoding.indexOf(STRINGS[24]) < 0) return encoding;
		pemEncoding = pemEncoding.replaceFirst(STRINGS[19],"");
		// replaceFirst and replaceAll treat their first argument as a regular expression. After
		// the header, footer and all STRINGS[10] matches are removed, the trimmed text is
		// Base64-decoded.
		encoding = Base64Helper.decode(pemEncoding.replaceFirst(STRINGS[27],"").replaceAll(STRINGS[10],"").trim());
		return encoding;
	}

	/**
	 * Checks whether the certificate is listed on the TSL
	 * @param item certificate to validate
	 * @return result of validity check
	 */
	public static RuntimeFlags isCaCertOnTSL(CertificateEntry item){
	      try{
			org.mozilla.jss.pkix.cert.Certificate cert = item.getCertificate();
			 // Each call loads a TrustStore from a new empty store and builds the chain at the
			 // current time. It returns null when no provider lists the certificate or when
			 // anything fails.
			 TrustStore tsl = TrustStore.load( new LocalStore() );
			 Record providerInfo = tsl.findByCertificate(cert);		  
			 if(providerInfo==null){
				 return null;
			 }
			 RuntimeFlags authLabels = tsl.buildChain(providerInfo, null, cert, new Date());
			 return authLabels;
	      }catch(Exception e){
	    	  System.err.print(e.getMessage());
	    	  return null;
	      }
	}

	// Byte arrays are compared by content
	private static boolean containsHash(List<byte[]> hashes, byte[] hash){
		for(byte[] known : hashes){
			if(Arrays.equals(known, hash)) return true;
		}
		return false;
	}
	
	/**
	 * Reads the file named by STRINGS[28] as a PKCS#7 SignedData and prints e() of each choice 0
	 * certificate's issuer.
	 */
	public static void main(String[] args) throws Exception {
		byte[] byteList = DataReader.readFromFile(STRINGS[28]);
		org.mozilla.jss.pkcs7.ContentInfo token = (org.mozilla.jss.pkcs7.ContentInfo)ASN1Util.decode(org.mozilla.jss.pkcs7.ContentInfo.getTemplate(), byteList);
		SignedData tokenContent = (SignedData)token.getInterpretedContent();
		SET certEntryCtx = tokenContent.getCertificates();
		for(int index=0; index<certEntryCtx.size(); index++){
			CertificateChoice certEntry = (CertificateChoice)certEntryCtx.elementAt(index);
			if(certEntry.getChoice()==0){
				org.mozilla.jss.pkix.cert.Certificate cert = certEntry.getCertificate();
				System.out.println(cert.getInfo().getIssuer().e());
			}
		}
	}

}
