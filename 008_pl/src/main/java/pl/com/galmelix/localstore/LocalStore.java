/*
 * Keeps an in-memory store of CA certificate entries (CACert) and finds the issuer entry for a
 * given certificate. There are two lists: caCerts, which every lookup searches, and tslCACerts,
 * which holds entries built from trust lists. Entries arrive from several paths: merging another
 * store, decoding XML, certificates embedded in a signature together with CRL or OCSP data,
 * trust-list lookups through TrustListManager, and a download from an address found in a
 * certificate extension. getCACert(Certificate) matches by key identifier or issuer name, copies
 * trust-list data onto the entry when SdkSettings enables it, and finally falls back to
 * fetchCACert, which stores whatever it downloads. The static string table supplies bundle keys,
 * extension OIDs, XML tag names and message keys, and the constructor reads through it.
 */
package pl.com.galmelix.localstore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.cert.Extension;
import org.mozilla.jss.pkix.primitive.Name;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.asn1.CertificateChoice;
import pl.com.galmelix.asn1.CertificateList;
import pl.com.galmelix.asn1.GeneralNames;
import pl.com.galmelix.asn1.certificate.BasicOCSPResponse;
import pl.com.galmelix.asn1.certificate.EntryInfo;
import pl.com.galmelix.asn1.certificate.NamedValue;
import pl.com.galmelix.asn1.certificate.OCSPResponse;
import pl.com.galmelix.asn1.certificate.SignerInfo;
import pl.com.galmelix.certificate.SessionState;
import pl.com.galmelix.certificate.TrustListManager;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.CryptoException;
import pl.com.galmelix.crypto.common.utils.CryptoLogger;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.provider.interfaces.IPublicProvider;
import pl.com.galmelix.properties.internal.SdkSettings;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.util.base64.Base64Helper;
import pl.com.galmelix.x509.ExtensionUtils;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element.Authentication;
import pl.com.galmelix.xml.element.Binding;
import pl.com.galmelix.xml.element.CertificateValue;
import pl.com.galmelix.xml.element.CrlValue;
import pl.com.galmelix.xml.element.CrlValueList;
import pl.com.galmelix.xml.element.Definitions;
import pl.com.galmelix.xml.element.DocumentBlock;
import pl.com.galmelix.xml.element.Environment;
import pl.com.galmelix.xml.element.NamedElement;
import pl.com.galmelix.xml.element.ShapeRecord;
import pl.com.galmelix.xml.element.Table;
import pl.com.galmelix.xml.element.TableList;
import pl.com.galmelix.xml.auth.Request;
import pl.com.galmelix.xml.model.Layout;
import pl.com.galmelix.xml.model2.CertificateData;
import pl.com.galmelix.xml.model2.LayoutElement;

/**
 * Callers of getElements receive the live caCerts list, so any change they make changes this store
 * directly.
 */
public class LocalStore
{
	/**
	 * Order matters here: every lookup returns the first match in list order, addCACert appends at
	 * the end, and toXML sorts this list in place.
	 */
	private ArrayList<CACert>	caCerts		= null;
	/**
	 * Set from stringTable[12] in the static initializer; toXML writes it after all entries.
	 */
	public static final String	rootTagName;

	/**
	 * Filled from hex strings in the resource bundle when the store is built. Any certificate
	 * added through addCACert, addCACertToTSLStore or replaceCACert whose subject key identifier
	 * equals one of these three gets its qualifying-root flag set.
	 */
	private byte[]	trustedKeyId1			= null;
	private byte[]	trustedKeyId2			= null;
	private byte[]	trustedKeyId3			= null;

	/**
	 * Loaded once in the static initializer with stringTable[24] as the base name; if it is
	 * missing, class initialisation fails.
	 */
	private static ResourceBundle resourceBundle;

	/**
	 * Fixed to SHA1 and used only to hash certificate bytes, both when comparing against the hash
	 * of certificateValuesByteArray and when building the parallel hash lists in
	 * prepareLocalStore.
	 */
	private static SupportedDigestAlgorithm digestAlgorithm;

	/**
	 * getCACert(String) searches this list before caCerts when SdkSettings.isUseTSL() is on.
	 * getCACert(Certificate) uses it only to copy trust-list data onto an entry already found in
	 * caCerts.
	 */
	private ArrayList<CACert> tslCACerts = null;

	/**
	 * Holds 32 slots filled by the two decoding loops below, in order; every later reference goes
	 * through an index into this array.
	 */
	private static final String[] stringTable;

	// decodes the packed string table
	static
	{
		// The two loops together must yield at most 32 segments, or the store into strings fails
		// with ArrayIndexOutOfBoundsException during class initialisation.
		String[] strings = new String[32];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		// Segment layout: the first segment has no length prefix and its length is given here;
		// each later segment is preceded by one char holding its length. With this first length of
		// 40, the first segment spans positions 0 to 39, position 40 holds the next length, and
		// the next segment starts at 41.
		int segmentLength = '(';
		int position = -1;
		while (true)
		{
			position++;
			// The first packed block is decoded with key 54 and the second with key 6; count keeps
			// growing across both loops, so the second block's strings follow the first block's in
			// the table.
			strings[count++] = decodeString( packed.substring( position, position + segmentLength ), 54 );
			position += segmentLength;
			// The loop stops once the position passes the end, so the last segment must end
			// exactly at the end of the packed string for the next length char not to be read.
			if (position >= packedLength)
				break;
			segmentLength = packed.charAt( position );
		}

		packed = "";
		packedLength = packed.length();
		// The second block restarts the same layout, with 29 as the length of its first segment.
		segmentLength = '\u001d';
		position = -1;
		while (true)
		{
			position++;
			strings[count++] = decodeString( packed.substring( position, position + segmentLength ), 6 );
			position += segmentLength;
			if (position >= packedLength)
				break;
			segmentLength = packed.charAt( position );
		}

		// Assignment order matters: rootTagName and the resource bundle are read through
		// stringTable, so they can only be set after it.
		stringTable = strings;
		rootTagName = stringTable[12];
		resourceBundle = ResourceBundle.getBundle( stringTable[24] );
		digestAlgorithm = SupportedDigestAlgorithm.SHA1;
	}

	/**
	 * Each char is XORed with key ^ mask, where mask cycles through seven fixed values by index
	 * mod 7. For example, index 8 gives 8 % 7 = 1, so mask 6, and the char is XORed with key ^ 6.
	 * Because XOR undoes itself, applying the same key twice restores the input. The do-while
	 * touches index 0 before it tests the length, so the segment must not be empty.
	 */
	private static String decodeString( String segment, int key )
	{
		char[] chars = segment.toCharArray();
		int index = 0;
		do
		{
			int mask;
			switch (index % 7)
			{
				case 0:
					mask = 99;
					break;
				case 1:
					mask = 6;
					break;
				case 2:
					mask = 28;
					break;
				case 3:
					mask = 21;
					break;
				case 4:
					mask = 98;
					break;
				case 5:
					mask = 34;
					break;
				default:
					mask = 87;
					break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
			index++;
		}
		while (index < chars.length);
		// Interning makes equal decoded strings share one instance.
		return new String( chars ).intern();
	}

	/**
	 * Decides which of two message keys, and for getCACert(Certificate) which of two error codes,
	 * is used when a lookup fails. Both prepareLocalStore overloads clear it.
	 */
	private  boolean discStore = true;
		public boolean isDiscStore() {
			return discStore;
		}
		public void setDiscStore(boolean discStore) {
			this.discStore = discStore;
		}
		
	/**
	 * The three getString calls throw MissingResourceException if a key is absent, so no store can
	 * be built without those bundle entries.
	 */
	public LocalStore()
	{
		super();
		caCerts = new ArrayList<CACert>(); 
		tslCACerts = new ArrayList<CACert>(); 
		

		trustedKeyId1 = ByteUtils.fromHex(resourceBundle.getString(stringTable[27]));
		trustedKeyId2 = ByteUtils.fromHex(resourceBundle.getString(stringTable[2]));
		trustedKeyId3 = ByteUtils.fromHex(resourceBundle.getString(stringTable[18]));
		setDiscStore(true);
	}
	
	public	ArrayList<CACert> getElements()
	{
		return caCerts;
	}

	public void setElements(ArrayList<CACert> elements)
	{
		caCerts = elements;
	}

	/**
	 * ArrayList.clone is shallow, so both stores share the same CACert objects. tslCACerts starts
	 * empty here, and discStore is reset to true by this().
	 */
	public LocalStore( LocalStore src )
	{
		this();
		caCerts = (ArrayList<CACert>)src.getElements().clone();
	}

	/**
	 * A null store or a store with a null list is ignored. Every other entry is added with
	 * qualifyingRoot true, so it replaces a matching entry already held here. Entries are mutated
	 * in place when their CRL address gets filled in.
	 */
	public void add( LocalStore store )
	{
		if (store == null)
			return;
		if (store.getElements() == null)
			return;
		ArrayList<CACert> elements = store.getElements();
		for (int filter = 0; filter < elements.size(); filter++)
		{
			CACert caCert = elements.get( filter );
			if (caCert.getCrlRevocationInfo() != null &&
				(caCert.getCrlRevocationInfo().getCRLAddress() == null ||
				 caCert.getCrlRevocationInfo().getCRLAddress().length() < 1))
			{
				// take the CRL address from the entry found for the certificate
				try
				{
					// getCACert resolves the issuer entry of this certificate, and it may download
					// and store a certificate through fetchCACert as a side effect. When no issuer
					// is found, or that issuer has no CRL info, the exception is swallowed and the
					// address stays empty.
					CACert known = getCACert( caCert.getX509Certificate() );
					caCert.getCrlRevocationInfo().setCRLAddress( known.getCrlRevocationInfo().getCRLAddress() );
				}
				catch (Exception e)
				{
					// the entry is kept without a CRL address
				}
			}
			addCACert( caCert, true );
		}
	}

	/**
	 * Two entries count as the same when their RFC1485 names are equal ignoring case, their
	 * subject key identifiers are equal, and their notBefore dates are equal. With qualifyingRoot
	 * true, the first such entry is removed and the new one is appended; with false, the new one
	 * is dropped and the store is left unchanged. The parameter itself never sets the entry's
	 * qualifying-root flag; only the trusted key identifiers do.
	 */
	public void addCACert( CACert caCert, boolean qualifyingRoot )
	{
		String rfcName = caCert.getRFC1485();
		for (int filter = 0; filter < caCerts.size(); filter++)
		{
			CACert element = caCerts.get( filter );

			// The nested if statements have no braces, so the else below binds to the innermost if
			// (qualifyingRoot), as Java's dangling-else rule requires.
			if (element.getRFC1485().equalsIgnoreCase( rfcName ))
				if (ByteUtils.areEqual( element.getSubjectKeyIdentifier(), caCert.getSubjectKeyIdentifier() ))
					if (	element.getX509Certificate().getInfo().getNotBefore().equals(
							caCert.getX509Certificate().getInfo().getNotBefore() ) )
						if (qualifyingRoot)
						{
							//aktualizuj preferencje
							caCerts.remove( filter );
							// Breaking right after the removal avoids skipping the shifted
							// element; only the first matching entry is removed.
							break;
						}
						else
							return;	//nie aktualizuj preferencji roota
		}
		
		if (ByteUtils.areEqual( caCert.getSubjectKeyIdentifier(), trustedKeyId1 ) ||
			ByteUtils.areEqual( caCert.getSubjectKeyIdentifier(), trustedKeyId2 ) ||
			ByteUtils.areEqual( caCert.getSubjectKeyIdentifier(), trustedKeyId3 ))
				caCert.setQualifyingRoot(true);

		// A replaced entry moves to the end of the list, which changes the first-match order later
		// lookups see.
		caCerts.add(caCert);
	}
	/**
	 * Matches like addCACert but ignores notBefore, so two trust-list entries that share a name
	 * and key identifier but have different validity dates count as the same entry.
	 */
	public void addCACertToTSLStore( CACert caCert, boolean qualifyingRoot )
	{
		String rfcName = caCert.getRFC1485();
		for (int filter = 0; filter < tslCACerts.size(); filter++)
		{
			CACert element = tslCACerts.get( filter );

			if (element.getRFC1485().equalsIgnoreCase( rfcName ))
				if (ByteUtils.areEqual( element.getSubjectKeyIdentifier(), caCert.getSubjectKeyIdentifier() ))
						if (qualifyingRoot)
						{
							//aktualizuj preferencje
							tslCACerts.remove( filter );
							break;
						}
						else
							return;	//nie aktualizuj preferencji roota
		}
		
		if (ByteUtils.areEqual( caCert.getSubjectKeyIdentifier(), trustedKeyId1 ) ||
			ByteUtils.areEqual( caCert.getSubjectKeyIdentifier(), trustedKeyId2 ) ||
			ByteUtils.areEqual( caCert.getSubjectKeyIdentifier(), trustedKeyId3 ))
				caCert.setQualifyingRoot(true);

		tslCACerts.add(caCert);
	}
	

	/**
	 * Unlike addCACert, this always inserts: the first entry with the same name and subject key
	 * identifier is removed whatever its notBefore, and the given entry is appended. With no match
	 * it simply appends.
	 */
	public void replaceCACert( CACert caCert )
	{
		String rfcName = caCert.getRFC1485();
		for (int filter = 0; filter < caCerts.size(); filter++)
		{
			CACert element = caCerts.get( filter );

			if (element.getRFC1485().equalsIgnoreCase( rfcName ))
				{
				byte [] eKeyId = element.getSubjectKeyIdentifier();
				if (ByteUtils.areEqual( eKeyId, caCert.getSubjectKeyIdentifier() ))
							{
							//aktualizuj preferencje
							caCerts.remove( filter );
							break;
							}
				}
		}
		if (ByteUtils.areEqual( caCert.getSubjectKeyIdentifier(), trustedKeyId1 ) ||
			ByteUtils.areEqual( caCert.getSubjectKeyIdentifier(), trustedKeyId2 ) ||
			ByteUtils.areEqual( caCert.getSubjectKeyIdentifier(), trustedKeyId3 ))
			caCert.setQualifyingRoot(true);

		caCerts.add(caCert);
	}

	/**
	 * All four helpers build the entry with CACert.generateCACert and add it with qualifyingRoot
	 * false, so an existing matching entry is kept and the new one is discarded.
	 */
	private void addRawCertWithOcsp( byte[] certBuffer, ArrayList<OCSPRevocationInfo> ocspResponses )
	throws CryptoException
	{
		addCACert(CACert.generateCACert( certBuffer, ocspResponses) ,false );
	}
	private void addRawCertWithCrl( byte[] certBuffer, CRLRevocationInfo crlInfo )
	throws CryptoException
	{
		addCACert(CACert.generateCACert( certBuffer, crlInfo),false
			);
		
	}
	private void addCertWithCrl( Certificate certificate, CRLRevocationInfo crlInfo )
	throws CryptoException
	{
		addCACert(CACert.generateCACert( certificate, crlInfo), false
			);
		
	}
	private void addCertWithOcsp( Certificate certificate, ArrayList<OCSPRevocationInfo> ocspResponses )
	throws CryptoException
	{
		addCACert(CACert.generateCACert( certificate, ocspResponses),false
			);
		
	}

	/**
	 * Case-insensitive linear search by RFC2253 name that returns the first match, checking the
	 * trust-list entries first when TSL use is on. It never downloads anything and throws
	 * NoSuchFieldException on a miss, with the message key chosen by discStore.
	 */
	public 	CACert getCACert( String RFC2253Name )
	throws NoSuchFieldException
	{
		if (SdkSettings.isUseTSL())
			for (int filter = 0; filter < tslCACerts.size(); filter++)
				{
				CACert element = tslCACerts.get( filter );
				if (element.getRFC2253().equalsIgnoreCase( RFC2253Name ))
					return element;
				}
		
		for (int filter = 0; filter < caCerts.size(); filter++)
			{
			CACert element = caCerts.get( filter );
			if (element.getRFC2253().equalsIgnoreCase( RFC2253Name ))
				return element;
			}

		if (isDiscStore())
			throw new NoSuchFieldException( MessageFormat.format(  MessageManager.getMessage(stringTable[30]), RFC2253Name ));
		
		throw new NoSuchFieldException( MessageFormat.format(  MessageManager.getMessage(stringTable[9]), RFC2253Name ));
	}
	
	/**
	 * Resolves the issuer entry in up to three stages: a trust-list-aware search, a plain search
	 * with a notBefore rule for some key identifiers, and a download through fetchCACert. The
	 * first stage that finds an entry returns it; if all fail, a CryptoException with code 1036 or
	 * 1037 is thrown.
	 */
	public 	CACert getCACert( Certificate certificate)
	throws InvalidBERException, CryptoException
	{
		// This is the given certificate's issuer name; it is compared with each entry's
		// getRFC1485() only when no key identifier is available.
		String rfcName = certificate.getInfo().getIssuer().getRFC1485();
		byte [] authorityKeyId = null;
		CACert knownAuthority = null;
			
		// The extension identified by stringTable[15] is decoded as GeneralNames. When it carries
		// a key identifier, that value is matched against entries' subject key identifiers and the
		// name is no longer used in either search.
		Extension ext = certificate.getInfo().getExtension(
				new OBJECT_IDENTIFIER( stringTable[15] ) );
		
		if (ext != null)
		{
			GeneralNames names = (GeneralNames) ASN1Util.decode( GeneralNames.getTemplate(), ext.getExtnValue().toByteArray() );
			if (names.getKeyIdentifier() != null)
				authorityKeyId = names.getKeyIdentifier().a();
		}

		// The condition reduces to: TSL use on, and either the certificate is not
		// isPolishCertificate or isOmitTSLforPoland is off. For example, with TSL on, a Polish
		// certificate and omit on, this stage is skipped and only the plain search runs.
		if (SdkSettings.isUseTSL() &&
			(!ASN1Utils.isPolishCertificate(certificate) ||
			 (ASN1Utils.isPolishCertificate(certificate) && !SdkSettings.isOmitTSLforPoland())))
		{
			// With a key identifier, the first entry with an equal subject key identifier wins.
			// Without one, a name match is enough, except that a self-signed certificate also
			// needs an equal serial number, so a different root with the same name is not taken.
			for (int filter = 0; filter < caCerts.size(); filter++)
			{
				CACert element = caCerts.get( filter );

				if (authorityKeyId != null)
				{
					if (ByteUtils.areEqual( element.getSubjectKeyIdentifier(), authorityKeyId ))
						{
						knownAuthority = element;
						break;
						}
				}
				else if (element.getRFC1485().equalsIgnoreCase( rfcName ))
				{
					if (	!ASN1Utils.isSelfSigned( certificate ) ||
							certificate.getInfo().getSerialNumber().equals( element.getX509Certificate().getInfo().getSerialNumber() ))
						{
						knownAuthority = element;
						break;
						}
				}
			}

			// The loop has no break, so the last trust-list entry with the same issuer name
			// supplies the data.
			if (knownAuthority != null)
			{
				// the last TSL entry of the same issuer supplies the TSL data
				CACert tslAuthority = null;
				for (int filter = 0; filter < tslCACerts.size(); filter++)
				{
					CACert element = tslCACerts.get( filter );
					if (element.getRFC1485().equalsIgnoreCase( rfcName ))
						tslAuthority = element;
				}
				if (tslAuthority == null)
					return knownAuthority;

				// These setters change the entry held in caCerts, so the trust-list data stays on
				// it for every later lookup.
				knownAuthority.setOnTSL(OnTslState.YES);
				knownAuthority.setTslInfoWrapper(tslAuthority.getTslInfoWrapper());
				knownAuthority.setTspServiceProviderWrapper(tslAuthority.getTspServiceProviderWrapper());
				return knownAuthority;
			}
		}

		// Reached when TSL use is off, when the certificate is excluded from that stage, or when
		// that stage found nothing. With a key identifier, only the first entry carrying it is
		// examined, except when the notBefore check below skips an entry.
		for (int filter = 0; filter < caCerts.size(); filter++)
		{
			CACert element = caCerts.get( filter );

			if (authorityKeyId != null)
			{
				if (!ByteUtils.areEqual( element.getSubjectKeyIdentifier(), authorityKeyId ))
					continue;

				// for these key identifiers choose among the issuer certificates issued before the certificate
				if (	ByteArrayUtil.toHexString( authorityKeyId ).equalsIgnoreCase( stringTable[1] ) ||
						ByteArrayUtil.toHexString( authorityKeyId ).equalsIgnoreCase( stringTable[20] ))
				{
					// For the two key identifiers tested above, an issuer entry whose notBefore is
					// later than the certificate's is skipped. An equal notBefore is not "before",
					// so that entry is kept.
					if (	certificate.getInfo().getNotBefore().before(
							element.getX509Certificate().getInfo().getNotBefore() ) )
						continue;

					// The inner loop does not compare candidates with one another, so the last
					// qualifying candidate in list order wins. For example, with entries at
					// notBefore T1 and T2 (T1 < T2 < the certificate's), the one listed later
					// becomes newest, whichever date it has.
					CACert newest = element;
					for (int other = 0; other < caCerts.size(); other++)
					{
						CACert candidate = caCerts.get( other );
						if (	ByteUtils.areEqual( candidate.getSubjectKeyIdentifier(), authorityKeyId ) &&
								(ByteArrayUtil.toHexString( authorityKeyId ).equalsIgnoreCase( stringTable[7] ) ||
								 ByteArrayUtil.toHexString( authorityKeyId ).equalsIgnoreCase( stringTable[0] )) &&
								!ByteArrayUtil.equals( candidate.getCertBuffer(), newest.getCertBuffer() ) &&
								certificate.getInfo().getNotBefore().after(
									candidate.getX509Certificate().getInfo().getNotBefore() ))
							newest = candidate;
					}
					knownAuthority = newest;
				}
				else
					knownAuthority = element;
				break;
			}

			// Name matching applies only without a key identifier and follows the same
			// serial-number rule for self-signed certificates as the first stage.
			if (!element.getRFC1485().equalsIgnoreCase( rfcName ))
				continue;
			if (	ASN1Utils.isSelfSigned( certificate ) &&
					!certificate.getInfo().getSerialNumber().equals( element.getX509Certificate().getInfo().getSerialNumber() ))
				continue;
			knownAuthority = element;
			break;
		}

		if (knownAuthority != null)
			return knownAuthority;

		// fetchCACert adds what it downloads to caCerts, so later lookups for the same issuer
		// succeed without another download.
		knownAuthority = fetchCACert( certificate );
		if (knownAuthority != null)
			return knownAuthority;

		if (isDiscStore())
			throw new CryptoException( MessageFormat.format(  MessageManager.getMessage(stringTable[28]), rfcName ), 1036 );
		throw new CryptoException( MessageFormat.format(  MessageManager.getMessage(stringTable[22]), rfcName ), 1037 );
	}
	
	/**
	 * Returns the first CRL whose issuer string equals the certificate's own subject in RFC2253
	 * form, compared case-sensitively, so it finds CRLs issued by that certificate. A null
	 * permissions gives null, and any failure while decoding the base64 or the CRL also gives null
	 * instead of an exception.
	 */
	public static CRLRevocationInfo getCRLFromRevocationValues( ShapeRecord permissions,
																Certificate certificate,
																IPublicProvider publicProvider)
	{
		if (permissions == null)
			return null;
		CrlValueList content = permissions.getDetail();
		try
		{
		String certificateSubject = certificate.getInfo().getSubject().getRFC2253(); 
			
		for (int filter = 0; filter<content.getItems().size(); filter++)
		{
			CertificateList cl = CertificateList.decode(
					publicProvider.b64ToBin( ((CrlValue)content.getItems().get(filter)).getValue()) );

			String revokedSubject = cl.getIssuer();
			if (revokedSubject.equals( certificateSubject ))
			{
				CRLRevocationInfo crlInfo = new CRLRevocationInfo(cl);
				return crlInfo;
			}
			
		}
		} catch (Exception e) { return null;}
		
		
		return null;
	}
	/**
	 * Same matching rule as getCRLFromRevocationValues but over CRLs that are already decoded; any
	 * exception, including one from a null list, yields null.
	 */
	public static CRLRevocationInfo getCRLRevocationInfo( Certificate certificate, List<CertificateList> crlList  )
	{
		try
		{
		String certficateSubject = certificate.getInfo().getSubject().getRFC2253(); 
		for(CertificateList cl : crlList)
			{
			String revokedSubject = cl.getIssuer();
		
			if (revokedSubject.equals( certficateSubject ))
				{
				CRLRevocationInfo crlInfo = new CRLRevocationInfo(cl);
				
				return crlInfo;
				}
			}
		} catch (Exception e) { return null;}
		
		return null;
	}
	
	/**
	 * For each response whose NamedValue type is VALUE_OID, the inner OCSPResponse is decoded.
	 * Then each entry's serial-number bytes are compared with the hash of the certificate's
	 * DER-encoded subject name, using that entry's own digest algorithm. Responses with a matching
	 * entry are collected.
	 */
	public static ArrayList<OCSPRevocationInfo> getOCSPResponses( Certificate certificate,
			 List<BasicOCSPResponse> ocspResponses,
			 IPublicProvider publicProvider)
			 {
			 
			 ArrayList<OCSPRevocationInfo> ocspResponsesToReturn = new ArrayList<OCSPRevocationInfo>();
			 try
			 {
			for( BasicOCSPResponse response : ocspResponses )
				{
				NamedValue namedValue = response.getNamedValue();
				if (namedValue.getType().equals( NamedValue.VALUE_OID ))
					{ 
					ByteArrayInputStream source = new ByteArrayInputStream( namedValue.getValue().toByteArray() );
					OCSPResponse ocspResponse = (OCSPResponse) ASN1Util.decode( OCSPResponse.getTemplate() , source );

					// The subject encoding depends only on the certificate, but it is recomputed
					// for each response.
					ByteArrayOutputStream bufPrinc = new ByteArrayOutputStream();
					certificate.getInfo().getSubject().encode( bufPrinc );
					byte[] subjectData = bufPrinc.toByteArray();

			
				for (int filter = 0; filter< ocspResponse.getResponseData().getResponseCount(); filter++)
					{
					SignerInfo signerInfo =  ocspResponse.getResponseData().getResponse(filter);
					
					EntryInfo entryInfo =	 signerInfo.getEntryInfo();
					
					byte[] hashedData = publicProvider.hashMessage(
								subjectData, 
								SupportedDigestAlgorithm.fromOid(entryInfo.getAlgorithmId().getOID()) );
					boolean subjectFound = ByteUtils.areEqual( entryInfo.getSerialNumber().toByteArray(), hashedData );
					if (subjectFound)
						{
						// The first matching response is added directly; later ones are checked
						// against the responses already collected.
						boolean OCSPsignerCertFound=ocspResponsesToReturn.isEmpty();
						if (OCSPsignerCertFound)
				    		ocspResponsesToReturn.add( new OCSPRevocationInfo(response) );
				    	else
							for (int i=0;i<ocspResponsesToReturn.size();i++)
							{
							NamedValue namedValue1 = ocspResponsesToReturn.get( i ).getOcspResponse().getNamedValue(); 
							if (namedValue1.getType().equals( NamedValue.VALUE_OID ))
								    {
									ByteArrayInputStream sourceForCheck = new ByteArrayInputStream( namedValue1.getValue().toByteArray() );
									OCSPResponse ocspResponseForCheck = (OCSPResponse) ASN1Util.decode( OCSPResponse.getTemplate() , sourceForCheck );					

						   			for( int ii=0;ii<ocspResponseForCheck.getResponseData().getResponseCount();ii++)
						   				{
										if (ASN1Utils.isSameEntryInfo(
											entryInfo, 
											ocspResponseForCheck.getResponseData().getResponse(ii).getEntryInfo() ))
													{
													// A collected response for the same entry is swapped
													// for this one only when its producedAt is strictly
													// earlier. The new response goes to the end of the
													// list, and the inner loop stops there.
													if (ocspResponsesToReturn.get(i).getProducedAt().toDate().before( ocspResponse.getResponseData().getProducedAt().a() ))
														{
														ocspResponsesToReturn.remove( i );
														ocspResponsesToReturn.add( new OCSPRevocationInfo(response) );				
														break;
														}
													}
										else
											ocspResponsesToReturn.add( new OCSPRevocationInfo(response) );
						   				}
								}
							}
						}
					}
				}
				}
			} catch (Exception e) { e.printStackTrace(); }
		// Exceptions are printed and whatever was collected up to that point is returned, so the
		// result is a list rather than null.
		return 	ocspResponsesToReturn;
		}
	/**
	 * permissions must not be null, because getExtra is called before the try. A missing, null or
	 * empty table list gives null. The first response holding an entry whose serial bytes equal
	 * the hash of the subject encoding is returned, built from the raw decoded buffer.
	 */
	public static OCSPRevocationInfo getOCSPResponseFromRevocationValues( ShapeRecord permissions,
																Certificate certificate,
																IPublicProvider publicProvider)
	{

		TableList ocspTableList = permissions.getExtra();
		
		try
		{
		if (ocspTableList == null)
			return null;
		if (ocspTableList.getItems() == null)
			return null;
		if (ocspTableList.getItems().isEmpty())
			return null;
		
		for( int filter =0;filter<ocspTableList.getItems().size();filter++)
		{
		byte[] ocspResponseBuf =  publicProvider.b64ToBin( ((Table)(ocspTableList.getItems().get(filter))).getValue());
		NamedValue namedValue = ((BasicOCSPResponse) ASN1Util.decode( BasicOCSPResponse.getTemplate(), ocspResponseBuf) ).getNamedValue();
		
		if (namedValue.getType().equals( NamedValue.VALUE_OID ))
			{ 
			ByteArrayInputStream source = new ByteArrayInputStream( namedValue.getValue().toByteArray() );
			OCSPResponse ocspResponse = (OCSPResponse) ASN1Util.decode( OCSPResponse.getTemplate() , source );

			ByteArrayOutputStream bufPrinc = new ByteArrayOutputStream();
			certificate.getInfo().getSubject().encode( bufPrinc );
			
	
		for (int filter1 =0; filter1<ocspResponse.getResponseData().getResponseCount(); filter1++)
			{				
			SignerInfo signerInfo = ocspResponse.getResponseData().getResponse(filter1);
			
			EntryInfo entryInfo =	 signerInfo.getEntryInfo();

			// The hash is taken inside the loop because each entry can name its own digest
			// algorithm.
			byte[] hashedData = bufPrinc.toByteArray();

			hashedData = publicProvider.hashMessage(
						hashedData, 
						SupportedDigestAlgorithm.fromOid(entryInfo.getAlgorithmId().getOID()));
			
			boolean subjectFound = ByteUtils.areEqual( entryInfo.getSerialNumber().toByteArray(), hashedData);
			if (subjectFound)
				return new OCSPRevocationInfo( ocspResponseBuf) ;
			}
			
		}
		}
		} catch (Exception e) { return null;}
		return null;
		
	}
	
	/**
	 * Builds a store with discStore off, so failed lookups use the other message keys. A
	 * certificate with a CRL whose issuer equals its subject is added with that CRL. Otherwise it
	 * is added with its OCSP responses when at least one matches, and with no revocation data it
	 * is not added at all.
	 */
	public static LocalStore prepareLocalStore(	List<Certificate> signerCerts,	  
			 List<BasicOCSPResponse> ocspResponses,			 
			 List<CertificateList> crlList,
			 IPublicProvider publicProvider,
			 byte [] certificateValuesByteArray) throws CryptoException, IOException
	{
		LocalStore caFinalStore = new LocalStore();
		caFinalStore.setDiscStore(false);
		byte [] hashOfcertificateValuesByteArray = null;
		 if (certificateValuesByteArray != null)
			{
			hashOfcertificateValuesByteArray = publicProvider.hashMessage( certificateValuesByteArray, digestAlgorithm );
			}
		for(Certificate certificate : signerCerts)
		{
			CRLRevocationInfo crlInfo = getCRLRevocationInfo( certificate, crlList);
			if (crlInfo != null)
				caFinalStore.addCertWithCrl( certificate, crlInfo );
			else
				{
				ArrayList<OCSPRevocationInfo> ocspInfo = getOCSPResponses( certificate, ocspResponses, publicProvider );
				if (ocspInfo != null)
					if (!ocspInfo.isEmpty())
						caFinalStore.addCertWithOcsp( certificate, ocspInfo );						
				}		
		}
		return caFinalStore;
	}

	/**
	 * Works on the footer's filter element of nel. First, certificates inside requests are added
	 * with their own revocation data. Then either the Definitions branch or the plain branch runs,
	 * depending on whether the filter has Definitions. The certificate whose SHA1 hash equals that
	 * of certificateValuesByteArray is left out in both branches.
	 */
	public static LocalStore prepareLocalStore(	NamedElement nel,  
			 List<LayoutElement> certificateValues,
			 IPublicProvider publicProvider,
			 byte [] certificateValuesByteArray) throws CryptoException, IOException
	{
		LocalStore caFinalStore = new LocalStore();

		caFinalStore.setDiscStore(false);
		
		byte [] hashOfcertificateValuesByteArray = null;
		 if (certificateValuesByteArray != null)
			{
			hashOfcertificateValuesByteArray = publicProvider.hashMessage( certificateValuesByteArray, digestAlgorithm );
			}			
		
		 Binding footer = nel.getFooter();
		 
		 // A missing footer is an error, while a missing filter just yields an empty store.
		 if (footer == null)
			    throw new CryptoException( MessageManager.getMessage(stringTable[19])  );

		 
		 DocumentBlock filter = footer.getFilter();

		 
		 if (filter==null) return caFinalStore;

		 

		 // Each request has its own try, so a bad certificate stops only the rest of that request;
		 // the error is printed and the next request is processed.
		 if (filter.getRequests() != null)
		 {
			ArrayList requests = nel.getFooter().getFilter().getRequests();
			for (int filter1 = 0; filter1 < requests.size(); filter1++)
			{
				try
				{
				Request element = (Request) requests.get( filter1 );
				ShapeRecord permissions = null;
				if (element.getPermissions() != null)
					permissions = element.getPermissions();		//permission need for crl extract
				Authentication resources = element.getResources();
				
				if (resources == null) continue;
				resources = element.getResources();
				if ( resources.getItems() == null) continue;		//empty

				for (int filter2 =0;filter2< element.getResources().getItems().size() ;filter2++ )
				{
					byte[] certificateBuf= publicProvider.b64ToBin( ((CertificateValue)element.getResources().getItems().get( filter2)).getValue() );
					Certificate certificate =(Certificate) Certificate.getTemplate()
					.decode( new ByteArrayInputStream( certificateBuf ) );				
					CRLRevocationInfo crlInfo = getCRLFromRevocationValues( permissions, certificate, publicProvider );
					if (crlInfo != null)
						caFinalStore.addRawCertWithCrl( certificateBuf, crlInfo );
					else
						{
						OCSPRevocationInfo ocspInfo = getOCSPResponseFromRevocationValues( permissions, certificate, publicProvider );
						if (ocspInfo != null)
							{
							ArrayList<OCSPRevocationInfo> ocspList = new ArrayList<OCSPRevocationInfo>();
							ocspList.add( ocspInfo );
							caFinalStore.addRawCertWithOcsp( certificateBuf, ocspList );
							}
						}
				}
				} catch (Exception e) { e.printStackTrace(); }	
			}
		 }
		 
		 
		// The presence of Definitions with items decides which branch runs; the Definitions branch
		// returns before the plain branch.
		Definitions xl = filter.getDefinitions();
		
		if (xl != null)
		{
			if (xl.getItems() != null)
			{
			// These two lists stay index-aligned: xlCertificateHash.get(i) is the SHA1 of
			// xlCertificateValues.get(i).
			ArrayList<byte[]> xlCertificateValues = new ArrayList<byte[]>();
			ArrayList<byte[]> xlCertificateHash   = new ArrayList<byte[]>();		
			

			Authentication resources = nel.getFooter().getFilter().getResources();
			if (resources!=null)
			{	
				for (int filter2 =0;	filter2< resources.getItems().size() ;filter2++ )
					{
					
					byte[] certificateBuf= publicProvider.b64ToBin( ((CertificateValue)resources.getItems().get( filter2)).getValue() );
					byte[] hashOfCertificate = publicProvider.hashMessage( certificateBuf, digestAlgorithm );
			
				    
					// Skips the certificate whose hash equals the hash of
					// certificateValuesByteArray, so that certificate is kept out of the store.
					if (!ByteUtils.areEqual( hashOfcertificateValuesByteArray, hashOfCertificate ))
						if (!xlCertificateHash.contains( hashOfCertificate ))
						{
							xlCertificateValues.add( certificateBuf );
							xlCertificateHash.add( hashOfCertificate );
						}
					}
			}
			//1. find in CertificateValues
			for( LayoutElement element : certificateValues  )
			{
				if (element != null && element.getCertificates() != null)
				for(int filter2 = 0;			filter2< element.getCertificates().size() ;filter2++)
				{
					byte[] certificateBuf= publicProvider.b64ToBin( ((CertificateData)element.getCertificates().get( filter2)).getValue() );
					byte[] hashOfCertificate = publicProvider.hashMessage( certificateBuf, digestAlgorithm );

					if (!ByteUtils.areEqual( hashOfcertificateValuesByteArray, hashOfCertificate ))
						if (!xlCertificateHash.contains( hashOfCertificate ))
						{
							xlCertificateValues.add( certificateBuf );
							xlCertificateHash.add( hashOfCertificate );
						}
				}
			}
			//2. add the collected certificates with their revocation data
			
			Environment environment = nel.getFooter().getFilter().getEnvironment();
			// Collected certificates are added only when the filter has both an Environment and
			// permissions; otherwise this loop adds nothing and the store holds only the request
			// entries.
			for (int filter2 = 0;			filter2< xlCertificateHash.size() ;filter2++)
			{

				byte[] buf = xlCertificateValues.get(filter2);
					Certificate certificate = (Certificate) ASN1Util.decode(
								Certificate.getTemplate(), 
								buf );

				if (environment != null)
				{
				ShapeRecord permissions = nel.getFooter().getFilter().getPermissions();
				if (permissions != null)
				{
					CRLRevocationInfo crlInfo = getCRLFromRevocationValues( permissions, certificate, publicProvider );
					OCSPRevocationInfo ocspInfo = null;
					if (crlInfo != null)
						caFinalStore.addCertWithCrl( certificate, crlInfo );
					else
						{
							ocspInfo = getOCSPResponseFromRevocationValues( permissions, certificate, publicProvider );
						if (ocspInfo != null)
							{
							ArrayList<OCSPRevocationInfo> ocspList = new ArrayList<OCSPRevocationInfo>();
							ocspList.add( ocspInfo );
							caFinalStore.addRawCertWithOcsp( buf, ocspList );
							}
						}

					// A self-signed certificate with neither a CRL nor an OCSP match is still
					// added, with an empty CRLRevocationInfo; a non-self-signed one without
					// revocation data is left out.
					if (!(crlInfo != null || ocspInfo != null))
					{
						if (ASN1Utils.isSelfSigned( certificate ))
							caFinalStore.addRawCertWithCrl( buf, 
								new CRLRevocationInfo( (String)null, new ArrayList<String>()) );
					}
				}
				}
			}
			
			
			}
			return caFinalStore;
		}

		// Plain branch: certificateValues are added with empty CRL info, then the filter's
		// resources are added with CRL, OCSP or the self-signed fallback, as in the Definitions
		// branch.
		Authentication resources = nel.getFooter().getFilter().getResources();
		ShapeRecord permissions = nel.getFooter().getFilter().getPermissions();
		
		for( LayoutElement element : certificateValues  )
		{
			if (certificateValues == null)
				continue;
				
			if (element.getCertificates()  == null) continue;
			
			for(int	elementc = 0;elementc< element.getCertificates().size() ;elementc++)
			{
				byte[] certificateBuf= publicProvider.b64ToBin( ((CertificateData)element.getCertificates().get( elementc)).getValue() );
				byte[] hashOfCertificate = publicProvider.hashMessage( certificateBuf, digestAlgorithm );

				// In this branch a certificate from certificateValues gets an empty
				// CRLRevocationInfo even when revocation data for it exists.
				if (!ByteUtils.areEqual( hashOfcertificateValuesByteArray, hashOfCertificate ))
					caFinalStore.addRawCertWithCrl( certificateBuf, 
						new CRLRevocationInfo( (String)null, new ArrayList<String>()	) );	
			}
		}

		// The second pass needs both resources and permissions, because revocation data is looked
		// up in permissions.
		if (resources == null || permissions == null)
			return caFinalStore;

		for (int filter2 =0;	filter2< resources.getItems().size() ;filter2++ )
		{
			byte[] certificateBuf= publicProvider.b64ToBin( ((CertificateValue)resources.getItems().get( filter2)).getValue() );
			byte[] hashOfCertificate = publicProvider.hashMessage( certificateBuf, digestAlgorithm );
			Certificate certificate =(Certificate) Certificate.getTemplate()
			.decode( new ByteArrayInputStream( certificateBuf ) );

			if (ByteUtils.areEqual( hashOfcertificateValuesByteArray, hashOfCertificate ))
				continue;

			CRLRevocationInfo crlInfo = getCRLFromRevocationValues( permissions, certificate, publicProvider );
			OCSPRevocationInfo ocspInfo = null;
			if (crlInfo != null)
				caFinalStore.addRawCertWithCrl( certificateBuf, crlInfo );
			else
			{
				ocspInfo = getOCSPResponseFromRevocationValues( permissions, certificate, publicProvider );
				if (ocspInfo != null)
				{
					ArrayList<OCSPRevocationInfo> ocspList = new ArrayList<OCSPRevocationInfo>();
					ocspList.add( ocspInfo );
					caFinalStore.addRawCertWithOcsp( certificateBuf, ocspList );
				}
			}

			// Same fallback as above: only self-signed certificates are kept without any
			// revocation data.
			if (crlInfo == null && ocspInfo == null && ASN1Utils.isSelfSigned( certificate ))
				caFinalStore.addRawCertWithCrl( certificateBuf, 
					new CRLRevocationInfo( (String)null, new ArrayList<String>()	) );
		}
		
		return caFinalStore;
	}
	
	/**
	 * Works in two passes over each LayoutElement. The first pass adds every certificate, except
	 * the one matching certificateValuesByteArray, with empty CRL info. The second pass resolves
	 * each certificate's issuer entry and fills missing CRL and OCSP addresses from the
	 * certificate's extensions. Any exception outside the per-certificate try stops the whole
	 * update after it is printed.
	 */
	public static void updateLocalStorewWithX509Data(LocalStore store, List<LayoutElement> xl509Data, byte[] certificateValuesByteArray){
		PublicProvider publicProvider = new PublicProvider();
		byte [] hashOfcertificateValuesByteArray = null;
		try{
			if (certificateValuesByteArray != null)
			{
				hashOfcertificateValuesByteArray =
						publicProvider.hashMessage( certificateValuesByteArray, digestAlgorithm );
			}
							
			if(xl509Data == null) return;
			for(LayoutElement eachX509Data : xl509Data) {
				if(eachX509Data.getCertificates() == null) continue;
				for(int x509dataCount = 0; x509dataCount< eachX509Data.getCertificates().size(); x509dataCount++)
				{
					byte[] certificateBuf = publicProvider.b64ToBin(((CertificateData)eachX509Data.getCertificates().get(x509dataCount)).getValue());
					byte[] hashOfCertificate = publicProvider.hashMessage( certificateBuf, digestAlgorithm );
					
					// When certificateValuesByteArray is null its hash stays null, and the
					// comparison here is against null.
					if (!ByteUtils.areEqual( hashOfcertificateValuesByteArray, hashOfCertificate ))
				    	store.addRawCertWithCrl( certificateBuf, 
				    			new CRLRevocationInfo( (String)null, new ArrayList<String>()	) );

					// This second add passes qualifyingRoot false, so it is dropped when the first
					// add or an earlier entry already holds the same name, key identifier and
					// notBefore. It only takes effect when no such entry exists, as for the
					// certificate excluded above.
					List strList = null;
					Extension ext = ((Certificate)ASN1Util.decode(
							Certificate.getTemplate(),
							certificateBuf)).getInfo().getExtension(
							new OBJECT_IDENTIFIER( stringTable[23] ) );
					if (ext != null)
						strList = ExtensionUtils.getCrlAddresses( ext );
					if (strList != null)
						store.addRawCertWithCrl( certificateBuf,
								new CRLRevocationInfo( (String)strList.get(0), new ArrayList<String>() ) );
				}

				for(int x509dataCount = 0; x509dataCount< eachX509Data.getCertificates().size(); x509dataCount++)
				{
					byte[] certificateBuf = publicProvider.b64ToBin(((CertificateData)eachX509Data.getCertificates().get(x509dataCount)).getValue());
					Certificate certificate = (Certificate)ASN1Util.decode(
							Certificate.getTemplate(), 
							certificateBuf);
					// A failed issuer lookup, or an entry with no CRL info, skips only this
					// certificate.
					try{
					    CACert caCert = store.getCACert( certificate );
						
						// Addresses are filled only when the resolved entry has no CRL address
						// yet. The CRL address comes from extension stringTable[23] and the OCSP
						// address from stringTable[5], both read from the certificate in hand, and
						// each change goes through replaceCACert.
						String certificatePointer = caCert.getCrlRevocationInfo().getCRLAddress();
						if (certificatePointer == null)
						{
							Extension ext = certificate.getInfo().getExtension(
									new OBJECT_IDENTIFIER( stringTable[23] ) );
							if (ext != null)
							{
								List strList = ExtensionUtils.getCrlAddresses( ext );
								if (strList != null)
								{
									caCert.setCrlRevocationInfo(new CRLRevocationInfo((String)strList.get(0), new ArrayList<String>()));
									
									store.replaceCACert( caCert );
								}
							}
							ext = certificate.getInfo().getExtension( new OBJECT_IDENTIFIER( stringTable[5] ) );
							if (ext != null)
							{
								List strList = ExtensionUtils.getOcspAddresses( ext );
								if (strList != null)
								{
									caCert.setOcspResponderAddress((String)strList.get(0));

									store.replaceCACert( caCert );
								}								
							}
						}
					}catch(Exception ex){
						// a certificate without a known issuer is skipped
						continue;
					}						
				} 			
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
	}
	/**
	 * Asks trustListManager for service info that matches serviceResponder in the given list at
	 * new_Date. On a hit, the service's base64 certificate becomes an entry marked OnTslState.YES,
	 * with both wrappers attached, and the chain is continued through addFromTslByCertificate
	 * unless that certificate is self-signed. On a miss a message is logged. Every exception is
	 * printed and swallowed.
	 */
	private static void addFromTslByName( LocalStore store, 
										  Name serviceResponder,
										  Layout tslSubjectNamesList,		
										  TrustListManager trustListManager,
										  Date new_Date)
										  {
		try{
			SessionState sessionState= null;
			if (tslSubjectNamesList!=null)
				sessionState = trustListManager.findServiceInfo( tslSubjectNamesList, serviceResponder, null, new_Date );
			if (sessionState!=null)
			{
				//add to Local Store
				PublicProvider publicProvider = new PublicProvider();
				String cerR2253Name = sessionState.getStore().getCertificateValue();
				Certificate certificate = (Certificate) ASN1Util.decode(Certificate.getTemplate(), publicProvider.b64ToBin(cerR2253Name));
				List<String> crlList = null;
				List<String> ocspList = null;

				
				Extension ext = certificate.getInfo().	
				   	getExtension( new OBJECT_IDENTIFIER( stringTable[23] ) );
				Extension ext1 = certificate.getInfo().	
			    	getExtension( new OBJECT_IDENTIFIER( stringTable[5] ) );
				if (ext!=null)
					crlList = ExtensionUtils.getCrlAddresses( ext );
				if (ext1!=null)
					ocspList = ExtensionUtils.getOcspAddresses( ext1 );
				
				
				String crlDistributionAddress = null;
				String ocspAddress = null;
				// The first address from extension stringTable[23] is preferred; without one, the
				// service store's distribution address is used.
				if ((crlList!=null) && (!crlList.isEmpty()))
					crlDistributionAddress = crlList.get(0);
				else 
					{
					//ma być - brak dokładnej informacji 
					crlDistributionAddress = sessionState.getStore().getDistributionAddress();
					}
				
				if ((ocspList!=null) && (!ocspList.isEmpty()))
							ocspAddress = ocspList.get(0);
	
				CACert caCert = CACert.generateCACert( publicProvider.b64ToBin(cerR2253Name), new CRLRevocationInfo(crlDistributionAddress, (List<String> )null), ocspAddress );
	
				caCert.setOnTSL(OnTslState.YES);
				caCert.setTspServiceProviderWrapper(sessionState);
				caCert.setTslInfoWrapper(trustListManager.toListInfo(tslSubjectNamesList));
				store.addCACert(caCert, false);
				// The order of these two calls matters: caCerts keeps an existing matching entry
				// (false), while tslCACerts replaces one (true), so the trust-list copy always
				// holds the new wrappers.
				store.addCACertToTSLStore(caCert, true);
				
				if (!ASN1Utils.isSelfSigned(certificate))
					addFromTslByCertificate( store, 
										 certificate,
										 tslSubjectNamesList,		
										 trustListManager,
										 new_Date);
			}
			else
				CryptoLogger.log(MessageFormat.format( MessageManager.getMessage(stringTable[14]), serviceResponder.getRFC2253()  )  );
		}catch(Exception ex){
			ex.printStackTrace();
			System.err.println(ex.getMessage());
		}
	}
	/**
	 * Looks up the trust-list service for the given certificate and adds the service's certificate
	 * to both lists, then recurses on that certificate until it is self-signed or no service info
	 * is found. The CRL and OCSP addresses stored on the new entry are read from the certificate
	 * passed in, using extensions stringTable[4] and stringTable[31].
	 */
	private static void addFromTslByCertificate( LocalStore store, 
										 		 Certificate certificate,
										 		 Layout tslSubjectNamesList,		
										 		 TrustListManager trustListManager,
										 		 Date new_Date )
	{
		try{
			List<String> crlList = null;
			List<String> ocspList = null;
			
		    Extension ext = certificate.getInfo().	
					getExtension( new OBJECT_IDENTIFIER( stringTable[4] ) );
			Extension ext1 = certificate.getInfo().	
			getExtension( new OBJECT_IDENTIFIER( stringTable[31] ) );
			
			if (ext!=null)
				crlList = ExtensionUtils.getCrlAddresses( ext );
			if (ext1!=null)
				ocspList = ExtensionUtils.getOcspAddresses( ext1 );
			
			
			SessionState sessionState= null;
			if (tslSubjectNamesList!=null)
				sessionState = trustListManager.findServiceInfo(tslSubjectNamesList, null, certificate, new_Date);
			if (sessionState!=null)
			{
			
				//add to Local Store
				String crlDistributionAddress = null;
				String ocspAddress = null;
				
				if ((crlList!=null) && (!crlList.isEmpty()))
					crlDistributionAddress = crlList.get(0);
				else 
					{
					//ma być - brak dokładnej informacji 
					crlDistributionAddress = sessionState.getStore().getDistributionAddress();
					}
				
				if ((ocspList!=null) && (!ocspList.isEmpty()))
							ocspAddress = ocspList.get(0);
				
				PublicProvider publicProvider = new PublicProvider();
				String certificateString = (sessionState.getStore().getCertificateValue());
				Certificate certificate2 =(Certificate) ASN1Util.decode(
						Certificate.getTemplate(), 
						publicProvider.b64ToBin(certificateString));	
			
				CACert caCert = CACert.generateCACert( publicProvider.b64ToBin(certificateString) , new CRLRevocationInfo(crlDistributionAddress, (List<String> )null), ocspAddress );
		
				caCert.setOnTSL(OnTslState.YES);
				caCert.setTspServiceProviderWrapper(sessionState);
				caCert.setTslInfoWrapper(trustListManager.toListInfo(tslSubjectNamesList));
				store.addCACert(caCert, false);
				store.addCACertToTSLStore(caCert, true);
			
				if (!ASN1Utils.isSelfSigned( certificate2 ))
					addFromTslByCertificate( store, 
							 certificate2,
							 tslSubjectNamesList,		
							 trustListManager,
							 new_Date
							);
			}
			else
				CryptoLogger.log(MessageFormat.format( MessageManager.getMessage(stringTable[26]), certificate.getInfo().getIssuer().getRFC2253()  )  );

 
		}catch(Exception ex){
			ex.printStackTrace();
			System.err.println(ex.getMessage());
		}
	}
	
	
	/**
	 * Downloads the issuer from the first address listed in extension stringTable[5], via
	 * ExtensionUtils.getCaIssuerAddresses. A URI ending in one of three suffixes is parsed as a
	 * PKCS#7 SignedData, every plain certificate in it (type 0) is stored, and the first one is
	 * returned. Otherwise the data is parsed as one certificate. Entries go straight into caCerts,
	 * bypassing addCACert's duplicate check and the trusted-key flag. Any failure prints and
	 * returns null.
	 */
	private CACert fetchCACert( Certificate certificate)
	{
		Extension ext = certificate.getInfo().	
			   	getExtension( new OBJECT_IDENTIFIER( stringTable[5] ) );

		if (ext==null) return null;
		List uris = ExtensionUtils.getCaIssuerAddresses(ext);
		if (uris.size()<=0)
			return null;

		try
		{
		String uri = (String)uris.get(0);
		URI uriSrc = new URI( (String)uris.get(0));
		byte[] data = DataReader.readData(uriSrc);
		// PEM data is turned into DER first; DER input passes through decodePem unchanged.
		data = decodePem(data);
		
		//jeśli rozpoznaliśmy pkcs#7, to skanujemy pozostałe root certs
		if ( uri.toLowerCase().endsWith(stringTable[16]) || 	//rozpoznanie pobranego pkcs#7
				uri.toLowerCase().endsWith(stringTable[17]) ||
				uri.toLowerCase().endsWith(stringTable[21]) )
		{
			// Only the certificates carried in the SignedData are read; nothing else in the PKCS#7
			// content is used.
			ContentInfo contentInfo = (ContentInfo) ASN1Util.decode(
					ContentInfo.getTemplate(),
					data);
			SignedData pkcs7 = (SignedData)contentInfo.getInterpretedContent();
			SET certCollection = pkcs7.getCertificates();
			CACert toRet = null;
			for (int filter = 0; filter < certCollection.size(); filter++)
			{
				CertificateChoice cert = (CertificateChoice)certCollection.elementAt( filter );
				//certtranslate to CACert
				if (cert.getType() == 0)
					{
					Certificate c2 = cert.getCertificate();
					CACert t = buildCACert( c2, ASN1Util.encode(c2) );
					if (toRet == null)
						toRet = t;
					caCerts.add( t );
					}
			}
			return toRet;
		}
		
		CACert toRet = buildCACert( (Certificate) ASN1Util.decode(
				Certificate.getTemplate(),
				data), data );
		
		
		caCerts.add( toRet );
		
		return toRet;
		}
		catch( Exception e)
 		{
			e.printStackTrace();
			return null;
		}
	}
				
	/**
	 * Uses the first CRL address from extension stringTable[23] and the first OCSP address from
	 * stringTable[5], leaving each null when the extension or its list is absent or empty.
	 */
	private CACert buildCACert( Certificate certificate,
			 				byte[] caData)
	throws CryptoException
{
	String ocspResponderAddress = null;
	String crlRevocationAddress = null;
	
	List<String> IndirectRevocationAddresses = new ArrayList<String>();
	List<String> OCSPAddresses = new ArrayList<String>();
	
	
	
	Extension ext =  certificate.getInfo().	
			   	getExtension( new OBJECT_IDENTIFIER( stringTable[23] ) );
	Extension ext1 =  certificate.getInfo().getExtension( new OBJECT_IDENTIFIER( stringTable[5] ) );
	
	if (ext!=null)
		IndirectRevocationAddresses = ExtensionUtils.getCrlAddresses( ext );
	
	if (ext1!=null)
		OCSPAddresses = ExtensionUtils.getOcspAddresses(ext1);
	
	
	if (  (IndirectRevocationAddresses != null) && (IndirectRevocationAddresses.size()>0))
	{
		crlRevocationAddress = IndirectRevocationAddresses.get(0);
	}
	
	if (  (OCSPAddresses != null) && (OCSPAddresses.size()>0))
	{
		ocspResponderAddress = OCSPAddresses.get(0);
	}
	
	return CACert.generateCACert( caData, new CRLRevocationInfo(crlRevocationAddress, (List<String> )null), ocspResponderAddress );
	
}
	
	/**
	 * Returns at once for a certificate that is isPolishCertificate when isOmitTSLforPoland is on.
	 * Otherwise it starts the chain walk from the trust list that trustListManager finds for the
	 * certificate; errors are printed and swallowed.
	 */
	public static void buildFromTSL(LocalStore store, Certificate cert, Date date){
		if (	ASN1Utils.isPolishCertificate(cert) && SdkSettings.isOmitTSLforPoland() )
			return;
		TrustListManager trustListManager;
		try{
			trustListManager = TrustListManager.getInstance(store);
			addFromTslByCertificate( store, 
					 cert,
					 trustListManager.findListByCertificate(cert),		
					 trustListManager,
					 date);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
	}
	
	/**
	 * Adds the CA certificates found in the trusted list of the country of the given name.
	 *
	 * @param store
	 * @param serviceResponder
	 * @param new_Date
	 */
	public static void buildFromTSL(LocalStore store, Name serviceResponder, Date new_Date){
		try{
			boolean isPoland = false;
		
			// isPoland is true only when the responder's country name equals stringTable[6]
			// ignoring case; for such a responder, isOmitTSLforPoland on makes this method do
			// nothing.
			if ((serviceResponder!=null) && (serviceResponder.getCountryName().equalsIgnoreCase(stringTable[6])))
					isPoland = true;
		
			if (!isPoland || !SdkSettings.isOmitTSLforPoland())
			{
				TrustListManager trustListManager;
				trustListManager = TrustListManager.getInstance(store);
				addFromTslByName( store, 
						 serviceResponder,
						 trustListManager.getTrustList(serviceResponder.getCountryName()),		
						 trustListManager,
						 new_Date);    
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Sorts caCerts in place before writing, so this call changes the first-match order of later
	 * lookups. Each entry is written with its position after sorting.
	 */
	public byte[] toXML(String encoding) throws Exception
	{
		XmlWriter writer = new XmlWriter( "", encoding );
		writer.writePrefixed( stringTable[10], true );

		Collections.sort(caCerts);
		for (int filter = 0; filter < caCerts.size(); filter++)
		{
			CACert cert = caCerts.get( filter );
			writer.writeEscaped( cert.toXML(encoding, true, filter ));
		}
		writer.writeOpenTag( rootTagName );

		return writer.getOutput();
	}

	/**
	 * Only child nodes whose local name equals stringTable[13] are decoded as entries; nodes
	 * without a local name, such as text nodes, are skipped. Each entry is added with
	 * qualifyingRoot true, so a later duplicate replaces an earlier one.
	 */
	public static LocalStore decode( Node src )
	throws XmlException, CryptoException
	{
		LocalStore caStore= new LocalStore();

		NodeList nodeList = src.getChildNodes();
		for (int filter = 0; filter < nodeList.getLength(); filter++)
		{
			Node node;
			if (nodeList.item( filter ).getLocalName() != null)
				node = nodeList.item( filter );
			else
				continue;

			if (node.getLocalName().equals( stringTable[13] ))
				caStore.addCACert( CACert.decode( node ), true );
		}

		return caStore;
	}

	/**
	 * Converts the input only when it contains the stringTable[11] marker. In that case the first
	 * stringTable[25] and stringTable[3] matches and every stringTable[29] match are removed as
	 * regular expressions, and the trimmed rest is Base64-decoded. Without the marker the input
	 * bytes are returned as they are. The String is built with the platform default charset.
	 */
	private static byte[] decodePem( byte[] src )
	{
		String data = new String(src);
		if (data.indexOf( stringTable[11] ) >= 0)
        {
        	data = data.replaceFirst(stringTable[25], "");
        	data = data.replaceFirst(stringTable[3], "");
        	data = data.replaceAll(stringTable[29], "").trim();
        	src = Base64Helper.decode(data);
        }
		return src;
	}
	/**
	 * Builds a throwaway store only to obtain a TrustListManager, then checks the certificate
	 * against its trust list at the current time. It returns null when no list or service matches,
	 * or when anything fails, in which case the message goes to standard error.
	 */
	public static SessionState isCaCertOnTSL(CACert cert) {
		try {
			Certificate certificate = cert.getX509Certificate();

			LocalStore tempStore = new LocalStore();
			
			TrustListManager trustListManager = TrustListManager
					.getInstance(tempStore);

			Layout tslSubjectNamesList = trustListManager
					.findListByCertificate(certificate);
			if (tslSubjectNamesList == null)
				return null;

			SessionState sessionState = null;
			if (tslSubjectNamesList != null) {
				sessionState = trustListManager.findServiceInfo(
						tslSubjectNamesList, null, certificate, new Date());
				if (sessionState==null)
					return null;
				
			}
			return sessionState;


		} catch (Exception e) {
			System.err.print(e.getMessage());
		}
		return null;
	}


	/**
	 * Reads the file named by stringTable[8], parses it as PKCS#7 SignedData and prints the issuer
	 * name of each plain certificate it carries.
	 */
	public static void main( String[] argv )
	throws Exception
	{

		byte[] tsl = DataReader.readFromFile( stringTable[8] );
		ContentInfo contentInfo = (ContentInfo) ASN1Util.decode(
				ContentInfo.getTemplate(),
				tsl);
		SignedData pkcs7 = (SignedData)contentInfo.getInterpretedContent();
		SET certCollection = pkcs7.getCertificates();
		for (int filter = 0; filter < certCollection.size(); filter++)
		{
			CertificateChoice cert = (CertificateChoice)certCollection.elementAt( filter );
			if (cert.getType() == 0)
			{
			Certificate o = cert.getCertificate();

			System.out.println( o.getInfo().getIssuer().getRFC2253ForXades() );
			}
		}
	}
}
