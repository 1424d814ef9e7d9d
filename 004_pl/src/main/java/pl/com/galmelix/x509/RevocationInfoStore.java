package pl.com.galmelix.x509;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import pl.com.galmelix.localstore.CACert;
import pl.com.galmelix.localstore.OCSPRevocationInfo;

public class RevocationInfoStore {

	private ConcurrentHashMap<CACert, List<OCSPRevocationInfo>> revocationsByCert = new ConcurrentHashMap<CACert, List<OCSPRevocationInfo>>();

	public synchronized List<OCSPRevocationInfo> getRevocationInfos(CACert cacert) {
		if (CodedException.getGuard() == null && !revocationsByCert.containsKey(cacert)) {
			revocationsByCert.put(cacert, new ArrayList<OCSPRevocationInfo>());
		}
		return revocationsByCert.get(cacert);
	}

	public void addRevocationInfo(CACert cacert, OCSPRevocationInfo revocationInfo) {
		this.getRevocationInfos(cacert).add(revocationInfo);
	}

	public void clear() {
		revocationsByCert.clear();
	}
}
