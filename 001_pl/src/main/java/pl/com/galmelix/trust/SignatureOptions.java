package pl.com.galmelix.trust;

import pl.com.galmelix.xml.parse.EntryList;

/**
 * Opcje XAdES.
 */
public class SignatureOptions
{

	/** Czy wlaczone. */
	private boolean enabled = false;
	/** Alias. */
	private String alias;
	/** Podmiot. */
	private String subject;
	/** Wystawca. */
	private String issuer;
	/** Numer serii. */
	private String serial;
	/** Zasady wystawcy. */
	private String policy;
	/** Podpis algorytmu. */
	private String signatureAlgorithm;
	/** Funkcja hashujacy. */
	private String digest;
	/** Dane certyfikacji. */
	private EntryList certificate;
	/** Wartosc podpisu czasu. */
	private String signer;
	/** Wartosc podpisu czasu. */
	private String timestamp;

	/**
	 * Alias klucza.
	 * 
	 * @return nazwa aliasu
	 */
	public String getAlias()
	{
		return alias;
	}

	/**
	 * Ustawia alias.
	 * 
	 * @param alias
	 *            nazwa
	 */
	public void setAlias(String alias)
	{
		this.alias = alias;
	}

	/**
	 * Zwraca podmiot.
	 * 
	 * @return podmiot
	 */
	public String getSubject()
	{
		return subject;
	}

	/**
	 * Ustawia podmiot.
	 * 
	 * @param subject
	 *            podmiot
	 */
	public void setSubject(String subject)
	{
		this.subject = subject;
	}

	/**
	 * Wystawca.
	 * 
	 * @return wystawca
	 */
	public String getIssuer()
	{
		return issuer;
	}

	/**
	 * Ustawia wartosc.
	 * 
	 * @param issuer
	 *            wartosc
	 */
	public void setIssuer(String issuer)
	{
		this.issuer = issuer;
	}

	/**
	 * Numer seryjny.
	 * 
	 * @return seria
	 */
	public String getSerial()
	{
		return serial;
	}

	/**
	 * Ustawia numer seryjny.
	 * 
	 * @param serial
	 *            seria
	 */
	public void setSerial(String serial)
	{
		this.serial = serial;
	}

	/**
	 * Zasady.
	 * 
	 * @return wynik
	 */
	public String getPolicy()
	{
		return policy;
	}

	/**
	 * Ustawia zasady.
	 * 
	 * @param policy
	 *            zasady
	 */
	public void setPolicy(String policy)
	{
		this.policy = policy;
	}

	/**
	 * Czy wlaczone.
	 * 
	 * @return wartosc
	 */
	public boolean isEnabled()
	{
		return enabled;
	}

	/**
	 * Ustawia czy wlaczone.
	 * 
	 * @param enabled
	 *            wartosc
	 */
	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	/**
	 * Algorithm podpisu.
	 * 
	 * @return algorytm
	 */
	public String getSignatureAlgorithm()
	{
		return signatureAlgorithm;
	}

	/**
	 * Ustawia algorytm.
	 * 
	 * @param signatureAlgorithm
	 *            algorytm
	 */
	public void setSignatureAlgorithm(String signatureAlgorithm)
	{
		this.signatureAlgorithm = signatureAlgorithm;
	}

	/**
	 * Czas.
	 * 
	 * @return czas
	 */
	public String getTimestamp()
	{
		return timestamp;
	}

	/**
	 * Ustawia czas.
	 * 
	 * @param timestamp
	 *            czas
	 */
	public void setTimestamp(String timestamp)
	{
		this.timestamp = timestamp;
	}

	/**
	 * Podpis czasu.
	 * 
	 * @return podpis czasu
	 */
	public String getSigner()
	{
		return signer;
	}

	/**
	 * Ustawia podpis czasu.
	 * 
	 * @param signer
	 *            wartosc
	 */
	public void setSigner(String signer)
	{
		this.signer = signer;
	}

	/**
	 * Hasz.
	 * 
	 * @return wartosc hasza
	 */
	public String getDigest()
	{
		return digest;
	}

	/**
	 * Ustawia hasz.
	 * 
	 * @param digest
	 *            wartosc
	 */
	public void setDigest(String digest)
	{
		this.digest = digest;
	}

	/**
	 * Daje certyfikat.
	 * 
	 * @return certyfikat
	 */
	public EntryList getCertificate()
	{
		return certificate;
	}

	/**
	 * Ustawia certyfikat.
	 * 
	 * @param certificate
	 *            wartosc certyfikatu
	 */
	public void setCertificate(EntryList certificate)
	{
		this.certificate = certificate;
	}
}
