/*
 * Builds a summary of a TaskList by counting its signature lines, text groups, shapes, boxes,
 * marks and notes, and records whether signatures and timestamps occur. The only way to get an
 * instance is the static fromArchive, which walks each collection once and stores the results
 * through the setters. The two flags it sets are then combined by hasAnySignature and
 * hasTimestampedSignatures, each switched by a FeatureGate flag. Timestamp-related totals grow
 * only when time stamping is configured with authorisation enabled, apart from the boxes, which
 * always add.
 */
package pl.com.galmelix.crypto.library;

import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.xml.model.Bundle;
import pl.com.galmelix.xml.model.ContentGroup;
import pl.com.galmelix.xml.tasks.TaskList;
import pl.com.galmelix.xml.model.XmlContainer;
import pl.com.galmelix.xml.group.Shape2;

public class SigningStats {
	private boolean hasSignatures = false;
	private boolean hasTimestamps = false;
	private int totalEntries = 0;
	/**
	 * Running total fed by timestamped or archival types, shapes and boxes; it is zero when
	 * nothing in the list qualifies.
	 */
	private int archivalSize = 0;
	private int dataSize = 0;
	private int signatureInfoCount = 0;
	private int pairCount = 0;
	private int sectionCount = 0;
	private int signatureBytes = 0;
	private int itemBytes = 0;
	private int sectionBytes = 0;
	private int extraCount = 0;
	private int certificateCount = 0;
	private int otherCount = 0;

	/**
	 * Private, so callers obtain instances only through fromArchive.
	 */
	private SigningStats() {
	}

	/**
	 * Reads aggregate metrics from a <code>TaskList</code> - signatures
	 * count, timestamps presence, approximate sizes and element groups.
	 * 
	 * @param payload
	 *            source project document
	 * @return populated <code>SigningStats</code>
	 */
	public static SigningStats fromArchive(TaskList payload) {
		// When this flag is true, every counting branch below is skipped: the plain array-length
		// counts are still stored, but all accumulated totals stay zero and neither presence flag
		// is set.
		boolean z = FeatureGate.controlFlag();
		// Both conditions are needed: a missing time stamping section counts as disabled.
		boolean enableTimeStamping = Settings.getInstance().getTimeStamping() != null
				&& Settings.getInstance().getTimeStamping().isAuthorisationEnabled();

		SigningStats stats = new SigningStats();
		int entryCount = 0;
		int archivalCount = 0;
		int dataCount = 0;
		int sigInfoBytes = 0;
		int pairBytes = 0;
		int shapeBytes = 0;
		// Stored before the flag check, so this count is kept even when the loops are skipped.
		stats.setSignatureInfoCount(payload.getLineArray().length);
		if ((!z) && (payload.getLineArray().length > 0)) {
			stats.setHasSignatures(true);
			for (int i = 0; i < payload.getLineArray().length; i++) {
				XmlContainer xmlContainer = payload.getLineArray()[i];
				SignatureType indicator = SignatureType.getFromName(xmlContainer
						.getPrimary().getIndex());
				int childCount = xmlContainer.getChildArray().length;
				int entryArrayCount = xmlContainer.getEntryArray().length;
				int itemCount = xmlContainer.getItemArray().length;
				// Both totals get the same sum, so totalEntries always equals signatureBytes; for
				// example, containers with 2+1+0 and 1+0+0 elements give 4 for both.
				entryCount += childCount + entryArrayCount + itemCount;
				sigInfoBytes += childCount + entryArrayCount + itemCount;
				if (indicator.hasTimestamp() && enableTimeStamping) {
					stats.setHasTimestamps(true);
					// takes over the running entry total
					archivalCount = entryCount;
				}
				if (indicator.isArchivalForm() && enableTimeStamping) {
					archivalCount += xmlContainer.getChildArray().length;
				}
				// Each entry adds 1 for a timestamped kind and 1 more for an archival kind, so at
				// most 2 per entry.
				for (int k = 0; k < xmlContainer.getEntryArray().length; k++) {
					SignatureType signatureType = SignatureType
							.getFromName(xmlContainer.getEntryArray()[k].getElement()
									.getKind().getIndex());
					if (signatureType.hasTimestamp() && enableTimeStamping) {
						archivalCount++;
					}
					if (signatureType.isArchivalForm() && enableTimeStamping) {
						archivalCount++;
					}
				}
			}
		}

		stats.setPairCount(payload.getTextArray().length);
		if ((!z) && (payload.getTextArray().length > 0)) {
			for (int j = 0; j < payload.getTextArray().length; j++) {
				ContentGroup dataGroup = payload.getTextArray()[j];
				SignatureType signatureType = SignatureType
						.getFromName(dataGroup.getRef().getIndex());
				SignatureType signerType = SignatureType
						.getFromName(dataGroup.getHeader().getIndex());
				// Either the reference type or the header type having a timestamp is enough; an
				// archival form on either then doubles the group's contribution, for example 3
				// elements add 6.
				if ((signatureType.hasTimestamp() || signerType.hasTimestamp())
						&& enableTimeStamping) {
					stats.setHasTimestamps(true);
					archivalCount += dataGroup.getArr().length;
					if (signatureType.isArchivalForm()
							|| signerType.isArchivalForm()) {
						archivalCount += dataGroup.getArr().length;
					}
				}
				// Counted for every group, whether or not time stamping applies.
				pairBytes += dataGroup.getArr().length;
			}
		}
		stats.setSectionCount(payload.getShapeArray().length);
		if ((!z) && (payload.getShapeArray().length > 0)) {
			// One shape is enough to mark timestamps present, but only while time stamping is
			// enabled.
			if (enableTimeStamping) {
				stats.setHasTimestamps(true);
			}
			for (int k = 0; k < payload.getShapeArray().length; k++) {
				Shape2 shapeRef = payload.getShapeArray()[k];
				shapeBytes += shapeRef.getHeadArray().length + shapeRef.getBodyArray().length;

				if (enableTimeStamping) {
					archivalCount += shapeRef.getHeadArray().length
							+ shapeRef.getBodyArray().length;
				}
			}
		}

		stats.setExtraCount(payload.getBoxArray().length);
		if ((!z) && (payload.getBoxArray().length > 0)) {
			// Unlike the other sections, boxes set the timestamp flag and add to the archival
			// total without checking enableTimeStamping.
			stats.setHasTimestamps(true);
			archivalCount += payload.getBoxArray().length;
		}

		stats.setCertificateCount(payload.getMarks().size());

		if ((!z) && (payload.getMarks().size() > 0)) {
			stats.setHasSignatures(true);
			for (int k = 0; k < payload.getMarks().size(); k++) {
				// Each mark is cast to Bundle, and marks whose item list is null contribute
				// nothing to the data size.
				if (((Bundle) payload.getMarks().get(k)).getItems() != null)
					dataCount += ((Bundle) payload.getMarks().get(k)).getItems()
							.size();
			}
		}

		stats.setOtherCount(payload.getNotes().size());
		stats.setTotalEntries(entryCount);
		stats.setArchivalSize(archivalCount);
		stats.setDataSize(dataCount);
		stats.setSignatureBytes(sigInfoBytes);
		stats.setItemBytes(pairBytes);
		stats.setSectionBytes(shapeBytes);
		return stats;
	}

	public boolean getHasSignatures() {
		return hasSignatures;
	}

	public boolean getHasTimestamps() {
		return hasTimestamps;
	}

	public void setHasSignatures(boolean certificatesPresence) {
		hasSignatures = certificatesPresence;
	}

	public void setHasTimestamps(boolean timeStampsPresence) {
		hasTimestamps = timeStampsPresence;
	}

	/**
	 * Checks whether any signature or timestamp was found.
	 * 
	 * @return <code>true</code> if any signature or timestamp found
	 */
	public boolean hasAnySignature() {
		// When the flag is true the result is hasSignatures alone; otherwise timestamps also
		// count.
		boolean z = FeatureGate.controlFlag();
		boolean temp = hasSignatures;
		if (!z) {
			if (temp
					|| hasTimestamps) {
				temp = true;
			} else {
				temp = false;
			}
		}
		return temp;
	}

	/**
	 * Checks whether both signatures and timestamps were found.
	 * 
	 * @return <code>true</code> if both signatures and timestamps exist
	 */
	public boolean hasTimestampedSignatures() {
		// With the guard set, both flags must be true; without it, only hasSignatures decides the
		// result.
		boolean guard = FeatureGate.guardFlag();
		boolean temp = hasSignatures;
		if (guard) {
			if (!temp)
				return false;
			temp = hasTimestamps;
		}
		if (!guard) {
			return temp;
		}
		if (temp) {
			return true;
		}
		return false;
	}

	public int getTotalEntries() {
		return totalEntries;
	}

	public int getArchivalSize() {
		return archivalSize;
	}

	public void setTotalEntries(int entriesCount) {
		totalEntries = entriesCount;
	}

	public void setArchivalSize(int archivalSize) {
		this.archivalSize = archivalSize;
	}

	public int getDataSize() {
		return dataSize;
	}

	public void setDataSize(int dataSize) {
		this.dataSize = dataSize;
	}

	public int getSignatureInfoCount() {
		return signatureInfoCount;
	}

	public int getPairCount() {
		return pairCount;
	}

	public int getSectionCount() {
		return sectionCount;
	}

	public int getSignatureBytes() {
		return signatureBytes;
	}

	public int getItemBytes() {
		return itemBytes;
	}

	public int getSectionBytes() {
		return sectionBytes;
	}

	public int getExtraCount() {
		return extraCount;
	}

	public int getCertificateCount() {
		return certificateCount;
	}

	public int getOtherCount() {
		return otherCount;
	}

	public void setSignatureInfoCount(int signatureInfoCount) {
		this.signatureInfoCount = signatureInfoCount;
	}

	public void setPairCount(int pairCount) {
		this.pairCount = pairCount;
	}

	public void setSectionCount(int sectionCount) {
		this.sectionCount = sectionCount;
	}

	public void setSignatureBytes(int signatureBytes) {
		this.signatureBytes = signatureBytes;
	}

	public void setItemBytes(int itemBytes) {
		this.itemBytes = itemBytes;
	}

	public void setSectionBytes(int sectionBytes) {
		this.sectionBytes = sectionBytes;
	}

	public void setExtraCount(int extraCount) {
		this.extraCount = extraCount;
	}

	public void setCertificateCount(int certificateCount) {
		this.certificateCount = certificateCount;
	}

	public void setOtherCount(int otherCount) {
		this.otherCount = otherCount;
	}
}
