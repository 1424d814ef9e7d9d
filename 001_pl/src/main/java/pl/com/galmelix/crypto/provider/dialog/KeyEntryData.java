package pl.com.galmelix.crypto.provider.dialog;

public class KeyEntryData
{
	public KeyEntryData()
	{
	}

	private EntryRef key;

	public EntryRef getKey()
	{
		return key;
	}

	public void setKey(EntryRef key)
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

	private KeyPairHandle certificate = null;

	public KeyPairHandle getCertificate()
	{
		return certificate;
	}

	public void setCertificate(KeyPairHandle certificate)
	{
		this.certificate = certificate;
	}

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
