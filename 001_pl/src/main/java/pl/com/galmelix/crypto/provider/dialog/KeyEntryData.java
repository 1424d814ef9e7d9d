/*
 * Holds one key entry's state as a plain mutable bean: a CertificateItem under key, a
 * PrivateKeyItem under certificate, an exported flag that starts false, and an encoded byte array
 * that starts null.
 */
package pl.com.galmelix.crypto.provider.dialog;

import pl.com.galmelix.crypto.provider.toolkit.CertificateItem;
import pl.com.galmelix.crypto.provider.toolkit.PrivateKeyItem;

public class KeyEntryData
{
	public KeyEntryData()
	{
	}

	private CertificateItem key;

	public CertificateItem getKey()
	{
		return key;
	}

	public void setKey(CertificateItem key)
	{
		this.key = key;
	}

	private boolean exported = false;

	public boolean isExported()
	{
		return exported;
	}

	public void setExported(boolean exported)
	{
		this.exported = exported;
	}

	private PrivateKeyItem certificate = null;

	public PrivateKeyItem getCertificate()
	{
		return certificate;
	}

	public void setCertificate(PrivateKeyItem certificate)
	{
		this.certificate = certificate;
	}

	/**
	 * Stored and returned by reference, so changes made to the array after setEncoded show through
	 * getEncoded.
	 */
	private byte[] encoded = null;

	public byte[] getEncoded()
	{
		return encoded;
	}

	public void setEncoded(byte[] encoded)
	{
		this.encoded = encoded;
	}
}
