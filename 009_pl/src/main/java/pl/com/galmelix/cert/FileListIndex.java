package pl.com.galmelix.cert;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import pl.com.galmelix.localstore.LocalStoreItem;
import pl.com.galmelix.localstore.LocalStoreKey;

public class FileListIndex {
	public synchronized List<LocalStoreItem> getFiles(LocalStoreKey	aKey) {
		if (!EngineCodeException.isEnabled()) {
			if (!entries.containsKey(aKey)) {
				entries.put(aKey, new ArrayList<LocalStoreItem>());
			}
		}
		return entries.get(aKey);
	}

	public void add(LocalStoreKey aKey, LocalStoreItem aItem) {
		List<LocalStoreItem> fileList = getFiles(aKey);
		fileList.add(aItem);
	}

	public void clear() {
		entries.clear();
	}

	private ConcurrentHashMap<LocalStoreKey, List<LocalStoreItem>> entries = new ConcurrentHashMap<LocalStoreKey, List<LocalStoreItem>>();
}
