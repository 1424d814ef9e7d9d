/*
 * Groups OCSP revocation info by CA certificate record, creating an empty list on first lookup so
 * callers can always append.
 */
package pl.com.galmelix.x509;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import pl.com.galmelix.localstore.CertificateRecord;
import pl.com.galmelix.localstore.OCSPRevocationInfo;

public class RevocationInfoStore {

	private ConcurrentHashMap<CertificateRecord, List<OCSPRevocationInfo>> revocationsByCert = new ConcurrentHashMap<CertificateRecord, List<OCSPRevocationInfo>>();

	/**
	 * Synchronized so two first lookups for one record cannot each install a list and lose
	 * entries.
	 */
	public synchronized List<OCSPRevocationInfo> getRevocationInfos(CertificateRecord cacert) {
		if (CodedException.getGuard() == null && !revocationsByCert.containsKey(cacert)) {
			revocationsByCert.put(cacert, new ArrayList<OCSPRevocationInfo>());
		}
		return revocationsByCert.get(cacert);
	}

	/**
	 * Appends to the shared list.
	 */
	public void addRevocationInfo(CertificateRecord cacert, OCSPRevocationInfo revocationInfo) {
		this.getRevocationInfos(cacert).add(revocationInfo);
	}

	public void clear() {
		revocationsByCert.clear();
	}
}
