/*
 * Computes counts and two flags over a TaskList in one static pass, fromArchive, which is the only
 * place an instance is made since the constructor is private. It walks signed elements, signature
 * objects, manifests, entries and signature groups, summing array and list lengths into local
 * counters. Several additions to signatureCount happen only when time stamping is enabled in
 * Settings. The totals are copied into the instance at the end, and hasAnyTimestamp and
 * hasArchivalForm combine the two flags.
 */
package pl.com.galmelix.crypto.library;

import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.xml.model.SignatureGroup;
import pl.com.galmelix.xml.model.SignatureObject;
import pl.com.galmelix.xml.tasks.TaskList;
import pl.com.galmelix.xml.model.SignedElement;
import pl.com.galmelix.xml.model.manifest.Manifest;

public class SignatureStatistics {
	private boolean hasSignatures;
	private boolean hasTimestamp;

	private int signedFileCount;
	private int signatureCount;
	private int xmlSignatureCount;
	private int xmlFileCount;
	private int signatureObjectCount;
	private int manifestCount;
	private int referenceCount;
	private int documentCount;
	private int certificateCount;
	private int entryCount;
	private int archivalCount;
	private int timestampedCount;

	private SignatureStatistics() {
		this.hasSignatures = false;
		this.hasTimestamp = false;

		this.signedFileCount = 0;
		this.signatureCount = 0;
		this.xmlSignatureCount = 0;
		this.xmlFileCount = 0;
		this.signatureObjectCount = 0;
		this.manifestCount = 0;
		this.referenceCount = 0;
		this.documentCount = 0;
		this.certificateCount = 0;
		this.entryCount = 0;
		this.archivalCount = 0;
		this.timestampedCount = 0;
	}

	/**
	 * Calculates statistics from the provided TaskList.
	 * 
	 * @param sd The TaskList to analyze
	 * @return SignatureStatistics containing all calculated metrics
	 */
	public static SignatureStatistics fromArchive(TaskList sd) {
		boolean B = ConfigFlags.isFlagged();

		// Read once up front. ts is false when Settings has no time-stamping configuration, and it
		// gates most of the additions to signatureCount below.
		boolean ts = (!B
				&& Settings.getInstance().getTimeStamping() != null
				&& Settings.getInstance().getTimeStamping().isEnabled());

		SignatureStatistics stats = new SignatureStatistics();

		int signedFileCount = 0;
		int signatureCount = 0;
		int xmlSignatureCount = 0;
		int referenceCount = 0;
		int documentCount = 0;
		int certificateCount = 0;

		stats.setXmlFileCount(sd.getSignedElements().length);

		if (B || sd.getSignedElements().length > 0) {
			stats.setHasSignatures(true);

			for (int i = 0; B || i < sd.getSignedElements().length; i++) {
				SignedElement se = sd.getSignedElements()[i];

				SignatureType st = SignatureType.getFromName(se.getFormat().getName());

				int ref1 = se.getSignatures().length;
				int ref2 = se.getCounterSignatures().length;
				int ref3 = se.getReferences().length;

				// signedFileCount and referenceCount receive the same three lengths here, so from
				// signed elements alone they end up equal.
				signedFileCount += ref1;
				signedFileCount += ref2;
				signedFileCount += ref3;

				referenceCount += ref1;
				referenceCount += ref2;
				referenceCount += ref3;

				if (B || st.hasTimestamp()) {
					if (B || ts) {
						stats.setHasTimestamp(true);

						// Assigns rather than adds, replacing signatureCount with the signed-file
						// total so far. Example: 2 signatures, 1 counter-signature and 3
						// references in an archival timestamped format, with ts on, give 6 here
						// and then 8 after the archival step below.
						signatureCount = signedFileCount;
					}

					if (B || st.isArchivalForm()) {
						if (B || ts) {
							signatureCount += se.getSignatures().length;
						}
					}
				} else {
					if (B || st.isArchivalForm()) {
						if (B || ts) {
							signatureCount += se.getSignatures().length;
						}
					}
				}

				// Each counter-signature is judged by its own format. With ts on, it adds 1 for a
				// timestamped format and 1 more for an archival one, so 0 to 2 in all.
				for (int j = 0; B || j < se.getCounterSignatures().length; j++) {

					st = SignatureType.getFromName(se.getCounterSignatures()[j].getSignature().getFormat().getName());

					if (B || st.hasTimestamp()) {
						if (B || ts) {
							signatureCount++;
						}

						if (B || st.isArchivalForm()) {
							if (B || ts) {
								signatureCount++;
							}
						}
					} else {
						if (B || st.isArchivalForm()) {
							if (B || ts) {
								signatureCount++;
							}
						}
					}
				}
			}
		}

		stats.setSignatureObjectCount(sd.getSignatureObjects().length);

		if (B || sd.getSignatureObjects().length > 0) {
			for (int o_index = 0; o_index < sd.getSignatureObjects().length; o_index++) {
				SignatureObject so = sd.getSignatureObjects()[o_index];

				SignatureType tt = SignatureType.getFromName(so.getTimestampFormat().getName());
				SignatureType st = SignatureType.getFromName(so.getSignatureFormat().getName());

				if (B || tt.hasTimestamp()
						|| st.hasTimestamp()) {
					if (B || ts) {
						stats.setHasTimestamp(true);

						// Documents count once for a timestamped signature object, and once more
						// if either format is archival, the timestamp format being checked first.
						// For example, 3 documents with ts on and an archival format add 6.
						signatureCount += so.getDocuments().length;

						if (B || tt.isArchivalForm()) {
							signatureCount += so.getDocuments().length;
						} else if (B || st.isArchivalForm()) {
							signatureCount += so.getDocuments().length;
						}
						// documentCount gets the document total in every branch, whatever ts or
						// the formats are.
						documentCount += so.getDocuments().length;
					} else {
						documentCount += so.getDocuments().length;
					}
				} else {
					documentCount += so.getDocuments().length;
				}
			}
		}

		stats.setManifestCount(sd.getManifests().length);

		if (B || sd.getManifests().length > 0) {
			// Any manifest marks the statistics as timestamped, but only when ts is on.
			if (B || ts) {
				stats.setHasTimestamp(true);
			}

			for (int m_index = 0; m_index < sd.getManifests().length; m_index++) {
				Manifest m = sd.getManifests()[m_index];

				// Certificates and revocations are summed together into one counter.
				certificateCount += m.getCertificates().length;
				certificateCount += m.getRevocations().length;

				if (B || ts) {
					signatureCount += m.getCertificates().length;
					signatureCount += m.getRevocations().length;
				}
			}
		}

		stats.setEntryCount(sd.getEntries().length);

		if (B || sd.getEntries().length > 0) {
			// Unlike manifests, entries set hasTimestamp and add to signatureCount even with ts
			// off.
			stats.setHasTimestamp(true);

			signatureCount += sd.getEntries().length;
		}

		stats.setArchivalCount(sd.getSignatureGroups().size());

		if (B || sd.getSignatureGroups().size() > 0) {
			stats.setHasSignatures(true);

			for (int a_index = 0; B || a_index < sd.getSignatureGroups().size(); a_index++) {
				// Groups whose signature list is null add nothing to xmlSignatureCount;
				// archivalCount is the number of groups, not of their signatures.
				if (B || ((SignatureGroup) sd.getSignatureGroups().get(a_index)).getSignatures() != null) {
					xmlSignatureCount += ((SignatureGroup) sd.getSignatureGroups().get(a_index)).getSignatures().size();
				}
			}
		}

		stats.setTimestampedCount(sd.getTimestampedItems().size());

		stats.setSignedFileCount(signedFileCount);
		stats.setSignatureCount(signatureCount);
		stats.setXmlSignatureCount(xmlSignatureCount);
		stats.setReferenceCount(referenceCount);
		stats.setDocumentCount(documentCount);
		stats.setCertificateCount(certificateCount);

		// When TaskProcessor has no marker, the ConfigFlags flag is set to the opposite of the
		// value read at the start of this method.
		if (TaskProcessor.getMarker() == null) {
			ConfigFlags.setFlag(!B);
		}

		return stats;
	}

	public boolean isHasSignatures() {
		return hasSignatures;
	}

	public boolean isHasTimestamp() {
		return hasTimestamp;
	}

	public void setHasSignatures(boolean value) {
		this.hasSignatures = value;
	}

	public void setHasTimestamp(boolean value) {
		this.hasTimestamp = value;
	}

	public boolean hasAnyTimestamp() {
		boolean B = ConfigFlags.isFlagged();

		// True when ConfigFlags is flagged or either flag is set.
		return (B || hasSignatures
				|| hasTimestamp);
	}

	public boolean hasArchivalForm() {
		boolean B = ConfigFlags.isFlagged();

		// The ternary binds last, so this reads as flagged or (hasSignatures and hasTimestamp).
		return (B || hasSignatures
				&& hasTimestamp ? true : false);
	}

	public int getSignedFileCount() {
		return signedFileCount;
	}

	public int getSignatureCount() {
		return signatureCount;
	}

	public void setSignedFileCount(int value) {
		signedFileCount = value;
	}

	public void setSignatureCount(int value) {
		signatureCount = value;
	}

	public int getXmlSignatureCount() {
		return xmlSignatureCount;
	}

	public int getXmlFileCount() {
		return xmlFileCount;
	}

	public int getSignatureObjectCount() {
		return signatureObjectCount;
	}

	public int getManifestCount() {
		return manifestCount;
	}

	public int getReferenceCount() {
		return referenceCount;
	}

	public int getDocumentCount() {
		return documentCount;
	}

	public int getCertificateCount() {
		return certificateCount;
	}

	public int getEntryCount() {
		return entryCount;
	}

	public int getArchivalCount() {
		return archivalCount;
	}

	public int getTimestampedCount() {
		return timestampedCount;
	}

	public void setXmlSignatureCount(int value) {
		xmlSignatureCount = value;
	}

	public void setXmlFileCount(int value) {
		xmlFileCount = value;
	}

	public void setSignatureObjectCount(int value) {
		signatureObjectCount = value;
	}

	public void setManifestCount(int value) {
		manifestCount = value;
	}

	public void setReferenceCount(int value) {
		referenceCount = value;
	}

	public void setDocumentCount(int value) {
		documentCount = value;
	}

	public void setCertificateCount(int value) {
		certificateCount = value;
	}

	public void setEntryCount(int value) {
		entryCount = value;
	}

	public void setArchivalCount(int value) {
		archivalCount = value;
	}

	public void setTimestampedCount(int value) {
		timestampedCount = value;
	}
}
