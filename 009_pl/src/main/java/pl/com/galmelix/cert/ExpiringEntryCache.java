package pl.com.galmelix.cert;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.pkix.cert.Certificate;

import pl.com.galmelix.localstore.LocalStoreItem;

public class ExpiringEntryCache {

	public ExpiringEntryCache() {
		super();
	}

	private ConcurrentHashMap<String, LocalStoreItem> entries =
			new ConcurrentHashMap<String, LocalStoreItem>();

	public String buildKey(String aFileName, Certificate aCert) {
		return aFileName + "_" + aCert.getInfo().getSerialNumber().toString();
	}

	public void put(String aKey, LocalStoreItem aEntry) {
		boolean enabled = EngineCodeException.isEnabled();
		GeneralizedTime validUntil = aEntry.getValidUntil();
		if (!enabled) {
			if (validUntil == null) {
				return;
			}
			entries.put(aKey, aEntry);
		}
		evictExpired();
	}

	public LocalStoreItem get(String aKey) {
		boolean enabled = EngineCodeException.isEnabled();
		LocalStoreItem entry = entries.get(aKey);
		Date now	=	new Date();
		Date freshBeforeDate	=	expiryCutoff();
		if (!enabled) {
			if (entry == null) {
				return null;
			}
		}
		if (entry.getValidUntil().a_4().after(now)) {
			if (enabled || entry.getIssuedAt().a_4().after(freshBeforeDate)) {
				return entry;
			}
		}
		return null;
	}

	private Date expiryCutoff()	{
		Calendar freshBeforeCal =	Calendar.getInstance();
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
			Iterator<Map.Entry<String,LocalStoreItem>>	keys	=	entries.entrySet().iterator();
			while (keys.hasNext()) {
				Map.Entry<String,LocalStoreItem>	entryKeyPair =	keys.next();
				LocalStoreItem entry = entryKeyPair.getValue();
				boolean expired = entry.getValidUntil().a_4().before(now);
				if (disabled) {
					if (expired || entry.getIssuedAt().a_4().before(freshBeforeDate)) {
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
