/*
 * Collects the settings for one encryption run (algorithm, crypto provider, input and output URIs,
 * a strict flag) together with a list of key-certificate pairs, and finds one pair by the
 * certificate's issuer name and serial number. The lookup reads the static defaults kept in
 * PropertiesBase, so its result depends on shared state that other properties objects may set, not
 * just on this object's list.
 */
package pl.com.galmelix.crypto.library.properties;

import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.pkix.primitive.Name;

import pl.com.galmelix.crypto.library.EncryptionAlgorithm;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider2;
import pl.com.galmelix.xml.NodeBase;

/**
 * Ustawienia szyfrowania wraz z lista par klucz-certyfikat.
 * 
 */

public class KeyCertSelector
{
	private EncryptionAlgorithm algorithm;
	private CryptoProvider2 provider;
	private URI             dataLocation;
	private URI             outputLocation;
	private boolean         strict;

	private ArrayList<KeyCertInfo> keyCertInfos;
	
	public KeyCertSelector()
	{
		// Every new selector starts with its own empty list, strict off and AES, until the setters
		// change them.
		keyCertInfos = new ArrayList<KeyCertInfo>();
		strict = false;
		algorithm = EncryptionAlgorithm.AES;
	}
	
	public void setAlgorithm(EncryptionAlgorithm algorithm)
	{
		this.algorithm = algorithm;
	}
	
	public EncryptionAlgorithm getAlgorithm()
	{
		return algorithm;
	}

	public void setProvider(CryptoProvider2 provider)
	{
		this.provider = provider;
	}
	
	public CryptoProvider2 getProvider()
	{
		return provider;
	}
	
	public void setDataLocation(URI location)
	{
		this.dataLocation = location;
	}
	
	public URI getDataLocation()
	{
		return dataLocation;
	}

	public void setOutputLocation(URI location)
	{
		this.outputLocation = location;
	}
	
	public URI getOutputLocation()
	{
		return outputLocation;
	}

	public void setStrict(boolean strict)
	{
		this.strict = strict;
	}

	public boolean isStrict()
	{
		return this.strict;
	}

	public void addKeyCertInfo(KeyCertInfo keyCertInfo)
	{
		// Duplicates are kept, so the same pair added twice is stored twice and the lookup returns
		// the first of them.
		keyCertInfos.add(keyCertInfo);
	}

	public void setKeyCertInfos(ArrayList<KeyCertInfo> keyCertInfos)
	{
		// Adopts the caller's list object itself rather than copying it, so later addKeyCertInfo
		// calls also change that caller's list.
		this.keyCertInfos = keyCertInfos;
	}

	public ArrayList<KeyCertInfo> getKeyCertInfos()
	{
		// Returns the live list: changes the caller makes to it are seen by findKeyCertInfo.
		return keyCertInfos;
	}

	/**
	 * Wyszukuje pare klucz-certyfikat o zadanym podmiocie i numerze seryjnym.
	 */
	
	public KeyCertInfo findKeyCertInfo(Name subject, INTEGER serialNumber) throws InvalidBERException
	{
		// Without shared defaults, each entry's certificate is decoded and its issuer name, as an
		// RFC 1485 string, is compared with the given name; the first entry whose serial number
		// also compares equal is returned. For example, with three entries where the second
		// matches, the third is never examined. An empty list or no match gives null, and an
		// InvalidBERException raised inside the loop goes to the caller.
		NodeBase[] defaults = PropertiesBase.getDefaults();
		boolean skipIfs = defaults != null;
		Iterator<KeyCertInfo> iter = keyCertInfos.iterator();
		while (skipIfs || iter.hasNext())
		{
			KeyCertInfo keyCertInfo = iter.next();
			org.mozilla.jss.pkix.cert.CertificateInfo basicCert = keyCertInfo.getCertDecoded().getInfo();
			boolean subjectMatch = basicCert.getIssuer().getRFC1485().equals(subject.getRFC1485());
			if (skipIfs)
			{
				if (!subjectMatch) return null;
				continue;
			}

			if (subjectMatch && basicCert.getSerialNumber().compareTo(serialNumber) == 0) return keyCertInfo;
		}

		return null;
	}
}
