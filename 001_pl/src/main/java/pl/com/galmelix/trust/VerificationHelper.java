/*
 * Helpers for signature checks: hashing base64 field values and encoded certificates with SHA-256,
 * decoding a base64 field into a certificate structure, running a crypto-only XAdES-BES
 * verification, and parsing dates with a fixed pattern and zone. Three strings used by these
 * methods come from the static block. Several methods branch on whether the shared SessionConfig
 * cache is null. The hash and decode helpers print and swallow their exceptions, returning null.
 */
package pl.com.galmelix.trust;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.adapters.VerifyingAdapter;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.model.Definition;
import pl.com.galmelix.xml.model.Record;
import pl.com.galmelix.xml.signing2.Cell;

/**
 * Utilnosci do weryfikacji podpisu.
 */
public class VerificationHelper
{

	/** Napisy: strefa czasowa, wzorzec daty, klucz komunikatu. */
	private static final String TEXTS[];

	/**
	 * Same segment decoding with key 124 ^ k and a first length of 3. TEXTS[0] is used as a time
	 * zone id, TEXTS[1] as a date pattern and TEXTS[2] as a message key.
	 */
	static
	{
		String[] t = new String[3];
		int idx = 0;
		String s = "";
		int n = 3;
		int p = 0;
		while(true)
		{
			char[] ca = s.substring(p, p + n).toCharArray();
			for(int is = 0; is < ca.length; is++)
			{
				int k = 0;
				switch(is % 7)
				{
					case 0:
						k = 0x5d;
						break;
					case 1:
						k = 0x7b;
						break;
					case 2:
						k = 0x56;
						break;
					case 3:
						k = 0x3f;
						break;
					case 4:
						k = 0x3d;
						break;
					case 5:
						k = 0x66;
						break;
					default:
						k = 0x5b;
						break;
				}
				ca[is] = (char)(ca[is] ^ (124 ^ k));
			}
			t[idx++] = new String(ca).intern();

			p += n;
			if(p >= s.length())
				break;
			n = s.charAt(p);
			p++;
		}
		TEXTS = t;
	}

	/**
	 * Znajduje wszystkie wystapienia haszy.
	 * 
	 * @param sd
	 *            historia podpisu
	 * @return lista haszy
	 * @throws InvalidBERException
	 *             przypadek blednego struktury
	 * @throws ProviderException
	 *             blad w providerze
	 */
	public static List<String> extractDigests(Record sd) throws InvalidBERException,
			ProviderException
	{
		NodeBase x[] = SessionConfig.getCache();

		List<String> digests = new ArrayList<String>();

		ArrayList l = sd.getEntries();
		// With no shared cache, the raw entry list is returned as is, so callers get entries
		// rather than hashes.
		if(x == null)
			return l;
		// A null entry list yields an empty digest list.
		if(l == null)
			return digests;

		Iterator i = sd.getEntries().iterator();

		while(i.hasNext())
		{
			// Each entry is cast to Definition and only its first item is hashed; entries without
			// one are skipped. A failed hash adds null to the list.
			Cell d = ((Definition)i.next()).getFirstItem();
			if(d != null)
			{
				String hash = hashDigest(d);
				digests.add(hash);
			}
		}

		return digests;
	}

	/**
	 * Wylicza hasz.
	 * 
	 * @param digest
	 *            wartosc pola
	 * @return wartosc hasza
	 */
	public static String hashDigest(Cell digest)
	{
		String x = null;

		try
		{
			PublicProvider p = new PublicProvider();
			// Trimming and removing spaces lets values split by spaces still decode. The result is
			// base64 of the SHA-256 of the decoded bytes.
			byte[] raw = p.b64ToBin(digest.getValue().trim().replace(" ", ""));
			byte[] hash = p.hashMessage(raw, SupportedDigestAlgorithm.SHA256);

			x = p.binToB64(hash);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return x;
	}

	/**
	 * Wylicza hasz podpisu.
	 * 
	 * @param digest
	 *            podpis
	 * @return hasz
	 */
	public static String hashSignature(org.mozilla.jss.pkix.cert.Certificate digest)
	{
		String x = null;

		try
		{
			PublicProvider p = new PublicProvider();
			// The certificate is encoded through ASN1Utils and that byte form is hashed, so the
			// same certificate always gives the same base64 SHA-256 string.
			byte[] raw = ASN1Utils.encode((org.mozilla.jss.asn1.ASN1Value)digest);
			byte[] hash = p.hashMessage(raw, SupportedDigestAlgorithm.SHA256);

			x = p.binToB64(hash);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return x;
	}

	/**
	 * Dekoduje wartosc.
	 * 
	 * @param value
	 *            blok base64
	 * @return struktura adesa
	 */
	public static org.mozilla.jss.pkix.cert.Certificate decodeSignature(Cell value)
	{
		org.mozilla.jss.pkix.cert.Certificate sc = null;

		NodeBase x[] = SessionConfig.getCache();
		boolean w = x != null;

		try
		{

			// With the cache set, a null cell skips decoding and null is returned.
			boolean e = !w || value != null;
			if(e)
				if(value.getValue() != null)
				{
					try
					{
						PublicProvider p = new PublicProvider();
						byte[] b = p.b64ToBin(value.getValue().trim().replace(" ", ""));

						// Any base64 or ASN.1 decoding failure is printed here and null is
						// returned instead of throwing.
						sc = (org.mozilla.jss.pkix.cert.Certificate)ASN1Utils.decode(
								org.mozilla.jss.pkix.cert.Certificate.getTemplate(), b);
					}
					catch(Exception e1)
					{
						e1.printStackTrace();
					}
				}
		}
		catch(Exception ex)
		{
			// wrapError returns its argument unchanged, so this rethrows the original exception.
			throw (RuntimeException)wrapError(ex);
		}
		return sc;
	}

	/**
	 * Weryfikacja.
	 * 
	 * @param data
	 *            dane
	 * @param store
	 *            magazyn
	 * @return wynik
	 * @throws Exception
	 *             w razie bledow
	 */
	public static VerifyingResultWrapper verifySignature(byte[] data, LocalStore store)
			throws Exception
	{
		// Logs the message for key TEXTS[2] with an empty argument array.
		Log.log(MessageFormat.format(MessageManager.getMessage(TEXTS[2]), new Object[]
		{}));

		VerifyingProperties prop = new VerifyingProperties();
		// Revocation values and CRL checks are disabled and only cryptographic verification is
		// done, so the result does not reflect certificate status. The check uses the current
		// date.
		prop.setVerifyWithRevocationValues(false);

		NodeBase[] x = SessionConfig.getCache();
		boolean w = x != null;
		boolean f = false;

		prop.setVerifyOnCRL(f);

		prop.setVerifyingDate(new Date());
		prop.setLocalStore(store);
		prop.setNewSignatureType(SignatureType.XAdES_BES);
		prop.setPerformOnlyCryptoVerification(true);

		VerifyingAdapter adapter = new VerifyingAdapter(null, null);
		adapter.setPublicProvider(new PublicProvider());

		// Only the first signature decoded from the data is verified; later signatures in the same
		// document are ignored.
		VerifyingResultWrapper vr = adapter.verifySignature(
				SignatureHelper.decodeXmlSignatures(data, false)[0], prop);

		boolean c = f;

		try
		{
			// With the cache present, the result is returned at once. Otherwise the current
			// NodeBase.isUnlocked value is read and passed to setLocked before returning.
			if(w)
				return vr;
			else
			{
				c = NodeBase.isUnlocked();
			}
		}
		catch(Exception e)
		{
			throw wrapError(e);
		}

		NodeBase.setLocked(c);
		return vr;
	}

	/**
	 * Parsuje date.
	 * 
	 * @param v
	 *            data
	 * @return obiekt data
	 * @throws Exception
	 *             w razie bledow
	 */
	public static Date parseDate(String v) throws Exception
	{
		// A new formatter is built on each call, since SimpleDateFormat is not thread-safe. Input
		// not matching the pattern makes parse throw ParseException.
		SimpleDateFormat sdf = new SimpleDateFormat(TEXTS[1]);
		sdf.setTimeZone(TimeZone.getTimeZone(TEXTS[0]));
		return sdf.parse(v);
	}

	/**
	 * Wrap error.
	 * 
	 * @param e
	 *            the exception
	 * @return the exception
	 */
	private static Exception wrapError(Exception e)
	{
		// Returns the exception unchanged, so callers cast or rethrow the original.
		return e;
	}

}
