/*
 * Maps each certificate record to a list of OCSP revocation entries. While the EngineCodeException
 * switch reads disabled, a lookup creates an empty list for a new key, so add can append to it.
 */
package pl.com.galmelix.cert;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import pl.com.galmelix.localstore.OCSPRevocationInfo;
import pl.com.galmelix.localstore.CertificateRecord;

public class FileListIndex {
	/**
	 * Synchronized so that the check and the put run together and one key never gets two separate
	 * lists.
	 */
	public synchronized List<OCSPRevocationInfo> getFiles(CertificateRecord	aKey) {
		if (!EngineCodeException.isEnabled()) {
			if (!entries.containsKey(aKey)) {
				entries.put(aKey, new ArrayList<OCSPRevocationInfo>());
			}
		}
		return entries.get(aKey);
	}

	public void add(CertificateRecord aKey, OCSPRevocationInfo aItem) {
		List<OCSPRevocationInfo> fileList = getFiles(aKey);
		fileList.add(aItem);
	}

	public void clear() {
		entries.clear();
	}

	private ConcurrentHashMap<CertificateRecord, List<OCSPRevocationInfo>> entries = new ConcurrentHashMap<CertificateRecord, List<OCSPRevocationInfo>>();
}
