/*
 * Caches OCSP revocation info under keys built from a name and a certificate serial number. An
 * entry is served only while its minimum next update is still ahead and it was produced within the
 * last 120 seconds. Each put also sweeps out stale entries once the map holds more than 100.
 */
package pl.com.galmelix.x509;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.pkix.cert.Certificate;

import pl.com.galmelix.localstore.OCSPRevocationInfo;

public class OcspResponseCache {

  private ConcurrentHashMap<String, OCSPRevocationInfo> entries = new ConcurrentHashMap<String, OCSPRevocationInfo>();


  /**
   * Key is the name, an underscore and the serial number's string form, so the same name and
   * serial always address the same entry.
   */
  public String buildKey(String irName, Certificate certDecoded) {
    return irName + "_" + certDecoded.getInfo().getSerialNumber().toString();
  }

  public void put(String key, OCSPRevocationInfo revInfo) {
    int[] guard = CodedException.getGuard();
    GeneralizedTime minNextUpdate = revInfo.getMinNextUpdate();
    // With the guard unset, info lacking a minimum next update is not stored, since get and
    // evictExpired both dereference that time.
    if (guard == null) {
      if (minNextUpdate == null) {
        return;
      }
      entries.put(key, revInfo);
    }
    evictExpired();
  }

  public OCSPRevocationInfo get(String key) {
    int[] guard = CodedException.getGuard();
    OCSPRevocationInfo revInfo = entries.get(key);

    // Both checks apply, e.g. an entry produced 200 seconds ago whose next update is tomorrow is
    // still refused by the 120-second cutoff.
    Date now = new Date();
    Date cutoff = getCutoffDate();
    if (guard == null) {
      if (revInfo == null) {
        return null;
      }
    }
    // With the guard unset, a missing entry has already returned null, so only a stored entry
    // reaches this dereference.
    boolean recent = revInfo.getMinNextUpdate().toDate().after(now);
    if (guard == null) {
      if (!recent) {
        return null;
      }
      recent = revInfo.getProducedAt().toDate().after(cutoff);
    }

    if (!recent) {
      return null;
    }

    return revInfo;
  }

  /**
   * Once the cache holds more than 100 entries, removes: <br>
   * 1) entries whose next update time has already passed <br>
   * 2) entries produced more than 120 seconds ago
   */
  private synchronized void evictExpired() {
    int[] guard = CodedException.getGuard();
    if (entries.size() > 100) {
      Date now = new Date();
      Date cutoff = getCutoffDate();
      Iterator<Map.Entry<String, OCSPRevocationInfo>> it = entries.entrySet().iterator();
      do {
        if (!it.hasNext()) {
          return;
        }
        Map.Entry<String, OCSPRevocationInfo> entry = it.next();
        OCSPRevocationInfo revInfo = entry.getValue();
        boolean before = revInfo.getMinNextUpdate().toDate().before(now);
        if (guard == null) {
          if (!before) {
            before = revInfo.getProducedAt().toDate().before(cutoff);
            if (guard != null || !before) {
              continue;
            }
          }
          // The two-argument remove deletes only if the key still maps to the same info, so an
          // entry replaced by a concurrent put is kept.
          entries.remove(entry.getKey(), revInfo);
        }
      } while (guard == null);
    }
  }

  /**
   * Current time minus 120 seconds, computed afresh on each call.
   */
  private Date getCutoffDate() {
    Calendar cutoffCal = Calendar.getInstance();
    cutoffCal.add(Calendar.SECOND, -120);
    Date cutoff = cutoffCal.getTime();
    return cutoff;
  }


}
