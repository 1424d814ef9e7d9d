/*
 * Tallies counts from a TaskRequest in the static summarize method and keeps them in plain fields
 * with getters and setters. summarize reads the time-stamping setting, walks task lists, signature
 * records, signed contents, extras and signed data sets, and stores each total. When
 * CryptoFrame.getFlags returns non-null, it fills only the task-list count, the signed-data-set
 * element total and the element total. hasAnySignature and hasAllSignatures combine the two flags
 * only when no flags are present.
 */
package pl.com.galmelix.crypto.library;

import pl.com.galmelix.crypto.settings.Settings;
import pl.gov.zendetor.giif.signencrypt.crypto.szafir.xsd.settings.TimeStampingType;
import pl.com.galmelix.xml.model.SignatureRecord;
import pl.com.galmelix.xml.model.SignedDataSet;
import pl.com.galmelix.xml.model.TaskList;
import pl.com.galmelix.xml.model.TaskRequest;
import pl.com.galmelix.xml.model.content.SignedContent;

public class SignatureStats {
	
	/**
	 * Set by summarize when the request has task lists or, without flags, signed data sets;
	 * summarize never clears it.
	 */
	private boolean hasSignatures;
	/**
	 * Set when a timestamped type meets enabled time-stamping, when signed contents exist with
	 * time-stamping on, or whenever extras exist, whatever the setting.
	 */
	private boolean hasTimestamps;
	private int signatureCount;
	private int certificateCount;
	private int signedDataCount;
	private int entryCount;
	private int fileCount;
	private int contentCount;
	private int metaCount;
	private int attributeCount;
	private int referenceCount;
	private int extraCount;
	private int flagCount;
	private int totalCount;


	/**
	 * Instances come only from summarize; counts on branches it skips stay zero and both flags
	 * stay false.
	 */
	private SignatureStats()
	{
		this.hasSignatures = false;
		this.hasTimestamps = false;
		this.signatureCount = 0;
		this.certificateCount = 0;
		this.signedDataCount = 0;
		this.entryCount = 0;
		this.fileCount = 0;
		this.contentCount = 0;
		this.metaCount = 0;
		this.attributeCount = 0;
		this.referenceCount = 0;
		this.extraCount = 0;
		this.flagCount = 0;
		this.totalCount = 0;
	}
	
	/**
	 * Collects signature statistics for the given task request.
	 * 
	 * @param request the {@link TaskRequest} to analyse
	 * @return a {@link SignatureStats} instance with the collected counts
	 * @see SignatureType
	 */
	public static SignatureStats summarize(final TaskRequest request) {
				String K[]=CryptoFrame.getFlags();
				boolean useTimestamps = false;
				TimeStampingType timeStamping = Settings.getInstance().getTimeStamping();
				// useTimestamps stays false unless flags exist or a time-stamping setting is
				// configured; in that case it takes the setting's enabled state.
				if(K != null || timeStamping != null){
					if(K == null)
					{
						timeStamping = Settings.getInstance().getTimeStamping();
					}
					useTimestamps = timeStamping.isEnabled();
				}

				final SignatureStats stats = new SignatureStats();
				int sigCount = 0;
				int certCount = 0;
				int signedCount = 0;
				int metaCount = 0;
				int attrCount = 0;
				int refCount = 0;
				// entryCount is reused below as the size of each collection in turn, so its last
				// value decides whether the signed-data-set loop runs.
				stats.setEntryCount(request.getTaskLists().length);
				int entryCount = request.getTaskLists().length;
				if(K == null) {
					if (entryCount > 0) {
						stats.setHasSignatures(true);
						for (int n10 = 0; n10 < request.getTaskLists().length; ++n10) {
							final TaskList archiveEntry = request.getTaskLists()[n10];
							final SignatureType fromString = SignatureType.getFromName(archiveEntry.getType().getValue());
							final int a = archiveEntry.getSignatures().length;
							final int length = archiveEntry.getItems().length;
							final int b = archiveEntry.getAttachments().length;
							// Every signature, item and attachment of a list adds one to both
							// sigCount and metaCount, so the two always end equal.
							sigCount = sigCount + a + length + b;
							metaCount += a + length + b;
							if (fromString.hasTimestamp() && useTimestamps) {
								stats.setHasTimestamps(true);
								// This assigns rather than adds, so certCount becomes the running
								// sigCount and earlier additions are replaced. Example with
								// time-stamping on: a list with 2 signatures, 1 item and no
								// attachments, of a timestamped archival type, gives sigCount 3
								// and certCount 3. The archival form adds 2, making 5, and a
								// timestamped item signature adds 1, making 6.
								certCount = sigCount;
							}
							if (fromString.isArchivalForm() && useTimestamps) {
								certCount += archiveEntry.getSignatures().length;
							}

							// Each item's own signature type adds one for a timestamp and one more
							// for an archival form, only when time-stamping is enabled.
							for (int n11 = 0; n11 < archiveEntry.getItems().length; ++n11) {
								final SignatureType fromString2 = SignatureType.getFromName(archiveEntry.getItems()[n11].getSignature().getType().getValue());
								if(fromString2.hasTimestamp() && useTimestamps) {
									++certCount;
								}
								if(fromString2.isArchivalForm() && useTimestamps) {
									++certCount;
								}
							}
						}
					}

					stats.setFileCount(request.getSignatureRecords().length);
					entryCount = request.getSignatureRecords().length;
					if(entryCount > 0){
						for (int n12 = 0; n12 < request.getSignatureRecords().length; ++n12) {
							final SignatureRecord recordField = request.getSignatureRecords()[n12];
							final SignatureType fromString3 = SignatureType.getFromName(recordField.getSourceType().getValue());
							final SignatureType fromString4 = SignatureType.getFromName(recordField.getTargetType().getValue());
							// A timestamp on either side counts each document once, and an
							// archival form on either side counts it again. For example, 4
							// documents with a timestamped source and an archival target add 8.
							// attrCount takes the documents whatever the types.
							if((fromString3.hasTimestamp() || fromString4.hasTimestamp()) && useTimestamps)
							{
								stats.setHasTimestamps(true);
								certCount += recordField.getDocuments().length;
								if(fromString3.isArchivalForm() || fromString4.isArchivalForm())
								{
									certCount += recordField.getDocuments().length;
								}
							}
							attrCount += recordField.getDocuments().length;
						}
					}

					stats.setContentCount(request.getSignedContents().length);
					entryCount = request.getSignedContents().length;
					if(entryCount > 0){
						// Signed contents mark timestamps only when time-stamping is on. Each adds
						// its references plus objects to refCount, and to certCount as well when
						// time-stamping is enabled.
						if(useTimestamps)
						{
							stats.setHasTimestamps(true);
						}
						for (int n15 = 0; n15 < request.getSignedContents().length; ++n15) {
							final SignedContent signedField = request.getSignedContents()[n15];
							refCount += signedField.getReferences().length + signedField.getObjects().length;
							if(useTimestamps)
							{
								certCount += signedField.getReferences().length + signedField.getObjects().length;
							}
						}
					}

					stats.setExtraCount(request.getExtras().length);
					entryCount = request.getExtras().length;
					// Extras mark timestamps and add one each to certCount without checking
					// useTimestamps.
					if(entryCount > 0)
					{
						stats.setHasTimestamps(true);
						certCount += request.getExtras().length;
					}

					stats.setFlagCount(request.getSignedDataSets().size());
					entryCount = request.getSignedDataSets().size();
				}

				// On the flag-free path entryCount now holds the signed-data-set count; with flags
				// it still holds the task-list count. Sets whose element list is null add nothing
				// to signedCount.
				if(entryCount > 0){
					stats.setHasSignatures(true);
					int n16 = 0;
					do {
						if(((SignedDataSet) request.getSignedDataSets().get(n16)).getElements() != null){
							signedCount += ((SignedDataSet) request.getSignedDataSets().get(n16)).getElements().size();
						}
						++n16;
					} while (n16 < request.getSignedDataSets().size());
				}

				// totalCount is the size of the request's element list, taken on both paths.
				stats.setTotalCount(request.getElements().size());
				stats.setSignatureCount(sigCount);
				stats.setCertificateCount(certCount);
				stats.setSignedDataCount(signedCount);
				stats.setMetaCount(metaCount);
				stats.setAttributeCount(attrCount);
				stats.setReferenceCount(refCount);
				return stats; 
			}
	/**
	 * @return true if signatures were found
	 * @see #hasTimestamps()
	 * @see #hasAnySignature()
	 */
	public boolean hasSignatures() {
		return this.hasSignatures;
	}
	
	/**
	 * @return true if timestamps were found
	 * @see #hasSignatures()
	 * @see #hasAnySignature()
	 * @see #hasAllSignatures()
	 */
	public boolean hasTimestamps() {
		return this.hasTimestamps;
	}
	
	public void setHasSignatures(boolean hasSignatures) {
		this.hasSignatures=hasSignatures;
	}
	public void setHasTimestamps(boolean hasTimestamps) {
		this.hasTimestamps=hasTimestamps;
	}
	/**
	 * Checks whether signatures or timestamps are present.
	 * 
	 * @return true if either flag is set
	 * @see #hasSignatures()
	 * @see #hasTimestamps()
	 * @see #hasAllSignatures()
	 */
	public boolean hasAnySignature() {
				String K[]=CryptoFrame.getFlags();
				final boolean hasSignatures = this.hasSignatures;
				// Without flags this is an OR of both flags; with flags only hasSignatures counts
				// and hasTimestamps is ignored.
				if(K == null){
					return hasSignatures || this.hasTimestamps;
				}
				  return hasSignatures;
			}
	/**
	 * Checks whether both signatures and timestamps are present.
	 * 
	 * @return true if both flags are set
	 * @see #hasSignatures()
	 * @see #hasTimestamps()
	 * @see #hasAnySignature()
	 */
	public boolean hasAllSignatures() {
				String K[]=CryptoFrame.getFlags();
				final boolean hasSignatures = this.hasSignatures;
				// Without flags both flags must be set; with flags the result is hasSignatures
				// alone.
				if(K == null){
					return hasSignatures && this.hasTimestamps;
				}
				  return hasSignatures;
			}
	/**
	 * @return the signature count
	 * @see #getCertificateCount()
	 * @see #getSignedDataCount()
	 */
	public int getSignatureCount() {
		return this.signatureCount;
	}
	/**
	 * @return the certificate count
	 * @see #getSignatureCount()
	 */
	public int getCertificateCount() {
		return this.certificateCount;
	}
	
	public void setSignatureCount(int signatureCount) {
		this.signatureCount=signatureCount;
	}
	public void setCertificateCount(int certificateCount) {
		this.certificateCount=certificateCount;
	}
	
	/**
	 * @return the signed data count
	 * @see #getSignatureCount()
	 */
	public int getSignedDataCount() {
		return this.signedDataCount;
	}
	
	public void setSignedDataCount(int signedDataCount) {
		this.signedDataCount=signedDataCount;
	}

	public int getEntryCount() {
		return this.entryCount;
	}
	
	public int getFileCount() {
		return this.fileCount;
	}
	
	public int getContentCount() {
		return this.contentCount;
	}
	
	public int getMetaCount() {
		return this.metaCount;
	}
	
	public int getAttributeCount() {
		return this.attributeCount;
	}
	
	public int getReferenceCount() {
		return this.referenceCount;
	}
	
	public int getExtraCount() {
		return this.extraCount;
	}
	
	/**
	 * @return the flag count
	 */
	public int getFlagCount() {
		return this.flagCount;
	}
	
	public int getTotalCount() {
		return this.totalCount;
	}
	
	public void setEntryCount(int entryCount) {
		this.entryCount=entryCount;
	}
	public void setFileCount(int fileCount) {
		this.fileCount=fileCount;
	}
	public void setContentCount(int contentCount) {
		this.contentCount=contentCount;
	}
	public void setMetaCount(int metaCount) {
		this.metaCount=metaCount;
	}
	public void setAttributeCount(int attributeCount) {
		this.attributeCount=attributeCount;
	}
	public void setReferenceCount(int referenceCount) {
		this.referenceCount=referenceCount;
	}
	public void setExtraCount(int extraCount) {
		this.extraCount=extraCount;
	}
	public void setFlagCount(int flagCount) {
		this.flagCount=flagCount;
	}
	public void setTotalCount(int totalCount) {
		this.totalCount=totalCount;
	}

	
}
