/*
 * Caches OCSP revocation data under a key built from a file name and a certificate serial number.
 * get returns an entry only while its next-update time is in the future and, while the
 * EngineCodeException switch reads disabled, only if the entry was produced within the last 120
 * seconds. Each put also triggers a sweep that, above 100 entries, drops expired or stale ones.
 */
package pl.com.galmelix.cert;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.pkix.cert.Certificate;

import pl.com.galmelix.localstore.OCSPRevocationInfo;

public class ExpiringEntryCache {

	public ExpiringEntryCache() {
		super();
	}

	private ConcurrentHashMap<String, OCSPRevocationInfo> entries =
			new ConcurrentHashMap<String, OCSPRevocationInfo>();

	public String buildKey(String aFileName, Certificate aCert) {
		// E.g. file "a.xml" and serial 42 give "a.xml_42".
		return aFileName + "_" + aCert.getInfo().getSerialNumber().toString();
	}

	public void put(String aKey, OCSPRevocationInfo aEntry) {
		boolean enabled = EngineCodeException.isEnabled();
		GeneralizedTime validUntil = aEntry.getMinNextUpdate();
		if (!enabled) {
			// Entries without a next-update time are never stored, because get and the sweep both
			// read it.
			if (validUntil == null) {
				return;
			}
			entries.put(aKey, aEntry);
		}
		evictExpired();
	}

	public OCSPRevocationInfo get(String aKey) {
		boolean enabled = EngineCodeException.isEnabled();
		OCSPRevocationInfo entry = entries.get(aKey);
		Date now	=	new Date();
		Date freshBeforeDate	=	expiryCutoff();
		if (!enabled) {
			if (entry == null) {
				return null;
			}
		}
		if (entry.getMinNextUpdate().toDate().after(now)) {
			if (enabled || entry.getProducedAt().toDate().after(freshBeforeDate)) {
				return entry;
			}
		}
		return null;
	}

	private Date expiryCutoff()	{
		Calendar freshBeforeCal =	Calendar.getInstance();
		// Entries produced before this moment, 120 seconds ago, count as stale.
		freshBeforeCal.add(Calendar.SECOND, -120);
		Date freshBeforeDate	=	freshBeforeCal.getTime();
		return freshBeforeDate;
	}

	// Once the cache holds more than 100 entries, drops those that are expired or no longer fresh.
	private synchronized void evictExpired()
	{
		boolean disabled = EngineCodeException.isDisabled();
		if (entries.size() > 100) {
			Date now	=	new Date();

			Date freshBeforeDate	=	expiryCutoff();
			Iterator<Map.Entry<String,OCSPRevocationInfo>>	keys	=	entries.entrySet().iterator();
			while (keys.hasNext()) {
				Map.Entry<String,OCSPRevocationInfo>	entryKeyPair =	keys.next();
				OCSPRevocationInfo entry = entryKeyPair.getValue();
				boolean expired = entry.getMinNextUpdate().toDate().before(now);
				if (disabled) {
					if (expired || entry.getProducedAt().toDate().before(freshBeforeDate)) {
						// The two-argument remove deletes the key only if it still maps to this
						// entry, so a newer put under the same key is kept.
						entries.remove(entryKeyPair.getKey(), entry);
					}
				}
				if (!disabled) {
					break;
				}
			}
		}
	}
}
