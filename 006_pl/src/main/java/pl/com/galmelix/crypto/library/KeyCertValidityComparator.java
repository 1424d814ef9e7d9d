package pl.com.galmelix.crypto.library;

import java.util.Comparator;
import java.util.Date;

import pl.com.galmelix.crypto.provider.KeyCertInfo;

/**
 * Orders <code>KeyCertInfo</code> entries by the start dates of their
 * certificates' validity.
 */
class KeyCertValidityComparator implements Comparator<KeyCertInfo> {
	final KeyCertListProvider owner;

	/**
	 * @param owner
	 *            parent's KeyCertListProvider instance
	 */
	private KeyCertValidityComparator(KeyCertListProvider owner) {
		this.owner = owner;
	}

	/**
	 * Compares validity dates.
	 * 
	 * @param certA
	 *            first <code>KeyCertInfo</code> to compare
	 * @param certB
	 *            second <code>KeyCertInfo</code> to compare
	 * @return negative value if certA became valid after certB, positive if
	 *         before. Zero, if either entry is locked.
	 */
	@Override
	public int compare(KeyCertInfo certA, KeyCertInfo certB) {
		boolean z = FeatureGate.controlFlag();
		if (certA.isLocked())
			return 0;
		if (!z && certB.isLocked())
			return 0;
		Date validityNotBefore = certA.getValidityNotBefore();
		return certB.getValidityNotBefore().compareTo(validityNotBefore);
	}

}
