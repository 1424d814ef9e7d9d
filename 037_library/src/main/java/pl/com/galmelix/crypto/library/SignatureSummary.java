/*
 * Counts the parts of a SignedFileInfo: signatures, counter-signatures, elements, files, signing
 * lists and certificates. summarize sums their sub-items into local totals and copies them into a
 * new summary through its setters. Whether timestamping is enabled in Settings decides which items
 * also add to the archival total. The two boolean flags and the counts are plain state; control
 * flags from the controller pick between the full count and a shortened path, and also change how
 * the two combined checks read the flags.
 */
package pl.com.galmelix.crypto.library;

import pl.com.galmelix.crypto.settings.Settings;
import pl.gov.zendetor.giif.signencrypt.crypto.szafir.xsd.settings.TimeStampingType;
import pl.com.galmelix.xml.model.SignatureEntry;
import pl.com.galmelix.xml.model.SignedFileInfo;
import pl.com.galmelix.xml.model.CounterSignature;
import pl.com.galmelix.xml.model.SigningList;
import pl.com.galmelix.xml.model.content.ElementData;

public class SignatureSummary
{

    public boolean getTimestamped()
    {
        return timestamped;
    }

    public boolean getArchived()
    {
        return archived;
    }

    public void setTimestamped(boolean arg0)
    {
        timestamped = arg0;
    }

    public void setArchived(boolean arg0)
    {
        archived = arg0;
    }

    /**
     * With no control flags, true if either flag is set; with control flags present, only
     * timestamped decides and archived is ignored.
     */
    public boolean isTimestampedOrArchived()
    {
        String[] arg1 = LibraryController.getControlFlags();
        if(arg1 == null)
            return timestamped || archived;
        return timestamped;
    }

    /**
     * Needs both flags when control flags are absent; otherwise the result is timestamped alone.
     */
    public boolean isTimestampedAndArchived()
    {
        String[] arg1 = LibraryController.getControlFlags();
        if(arg1 == null)
            return timestamped && archived;
        return timestamped;
    }

    public int getTimestampCount()
    {
        return timestampCount;
    }

    public int getArchivalCount()
    {
        return archivalCount;
    }

    public void setTimestampCount(int arg0)
    {
        timestampCount = arg0;
    }

    public void setArchivalCount(int arg0)
    {
        archivalCount = arg0;
    }

    public int getSignerCount()
    {
        return signerCount;
    }

    public void setSignerCount(int arg0)
    {
        signerCount = arg0;
    }

    public int getEntryCount()
    {
        return entryCount;
    }

    public int getTimestampBytes()
    {
        return timestampBytes;
    }

    public int getSignedBytes()
    {
        return signedBytes;
    }

    public int getArchivalBytes()
    {
        return archivalBytes;
    }

    public int getManifestCount()
    {
        return manifestCount;
    }

    public int getAttributeCount()
    {
        return attributeCount;
    }

    public int getFileCount()
    {
        return fileCount;
    }

    public int getSignatureCount()
    {
        return signatureCount;
    }

    public int getCertificateCount()
    {
        return certificateCount;
    }

    public void setEntryCount(int arg0)
    {
        entryCount = arg0;
    }

    public void setTimestampBytes(int arg0)
    {
        timestampBytes = arg0;
    }

    public void setSignedBytes(int arg0)
    {
        signedBytes = arg0;
    }

    public void setArchivalBytes(int arg0)
    {
        archivalBytes = arg0;
    }

    public void setManifestCount(int arg0)
    {
        manifestCount = arg0;
    }

    public void setAttributeCount(int arg0)
    {
        attributeCount = arg0;
    }

    public void setFileCount(int arg0)
    {
        fileCount = arg0;
    }

    public void setSignatureCount(int arg0)
    {
        signatureCount = arg0;
    }

    public void setCertificateCount(int arg0)
    {
        certificateCount = arg0;
    }

    /**
     * Private, so summaries come only from summarize; every count starts at zero and both flags at
     * false.
     */
    private SignatureSummary()
    {
        timestamped = false;
        archived = false;
        timestampCount = 0;
        archivalCount = 0;
        signerCount = 0;
        entryCount = 0;
        timestampBytes = 0;
        signedBytes = 0;
        archivalBytes = 0;
        manifestCount = 0;
        attributeCount = 0;
        fileCount = 0;
        signatureCount = 0;
        certificateCount = 0;
    }

    public static SignatureSummary summarize(SignedFileInfo arg0)
    {
        String[] arg4 = LibraryController.getControlFlags();
        // Held as 0 or 1. On the path without control flags, a missing timestamping setting leaves
        // it 0.
        int timestampingEnabled = 0;
        TimeStampingType timestampsettings = Settings.getInstance().getTimeStamping();
        if(arg4 != null)
        {
            timestampingEnabled = timestampsettings.isEnabled() ? 1 : 0;
        }
        else if(timestampsettings != null)
        {
            if(Settings.getInstance().getTimeStamping().isEnabled())
                timestampingEnabled = 1;
        }
        SignatureSummary signaturesummary = new SignatureSummary();
        int totalCount = 0;
        int archivalTotal = 0;
        int signerTotal = 0;
        int signatureElementCount = 0;
        int counterSignatureTotal = 0;
        int elementTotal = 0;
        // The entry count is recorded on both paths; everything up to the signing-list size is
        // computed only when control flags are absent.
        signaturesummary.setEntryCount(arg0.getSignatures().length);
        int length = arg0.getSignatures().length;
        if(arg4 == null)
        {
            if(length > 0)
            {
                signaturesummary.setTimestamped(true);
                for(int k = 0; k < arg0.getSignatures().length; k++)
                {
                    SignatureEntry signatureentry = arg0.getSignatures()[k];
                    SignatureType signaturetype = SignatureType.getFromName(signatureentry.getSignatureFormat().getName());
                    int dataCount = signatureentry.getDataObjects().length;
                    int nestedCount = signatureentry.getNestedSignatures().length;
                    int referenceCount = signatureentry.getReferences().length;
                    // totalCount and signatureElementCount get the same additions, so they end
                    // equal; for example, 2 data objects, 1 nested signature and 3 references add
                    // 6 to each.
                    totalCount = totalCount + dataCount + nestedCount + referenceCount;
                    signatureElementCount += dataCount + nestedCount + referenceCount;
                    // This sets the archival total to the running total instead of adding to it,
                    // replacing earlier additions. For example, signatures of 6 and 4 items, with
                    // the second timestamped, set it to 10.
                    if(signaturetype.hasTimestamp() && timestampingEnabled != 0)
                    {
                        signaturesummary.setArchived(true);
                        archivalTotal = totalCount;
                    }
                    // An archival format adds the signature's data objects once more on top.
                    if(signaturetype.isArchivalForm() && timestampingEnabled == 1)
                        archivalTotal += signatureentry.getDataObjects().length;
                    // Each nested signature adds 1 when its own format has a timestamp and 1 more
                    // when that format is archival, so 0 to 2 per nested signature.
                    for(int n = 0; n < signatureentry.getNestedSignatures().length; n++)
                    {
                        SignatureType nestedType = SignatureType.getFromName(signatureentry.getNestedSignatures()[n].getSignedInfo().getFormat().getName());
                        if(nestedType.hasTimestamp() && timestampingEnabled == 1)
                            archivalTotal++;
                        if(nestedType.isArchivalForm() && timestampingEnabled == 1)
                            archivalTotal++;
                    }
                }
            }
            // The number of counter-signatures is stored through setTimestampBytes.
            signaturesummary.setTimestampBytes(arg0.getCounterSignatures().length);
            length = arg0.getCounterSignatures().length;
            if(length > 0)
            {
                for(int k = 0; k < arg0.getCounterSignatures().length; k++)
                {
                    CounterSignature countersignature = arg0.getCounterSignatures()[k];
                    SignatureType signerType = SignatureType.getFromName(countersignature.getSignerFormat().getName());
                    SignatureType counterType = SignatureType.getFromName(countersignature.getCounterFormat().getName());
                    // The timestamps are added once when either format has a timestamp and
                    // timestamping is on, and once more when either format is archival; 3
                    // timestamps with an archival signer add 6.
                    if((signerType.hasTimestamp() || counterType.hasTimestamp()) && timestampingEnabled != 0)
                    {
                        signaturesummary.setArchived(true);
                        archivalTotal += countersignature.getTimestamps().length;
                        if(signerType.isArchivalForm() || counterType.isArchivalForm())
                            archivalTotal += countersignature.getTimestamps().length;
                    }
                    // Every counter-signature's timestamps join counterSignatureTotal, whatever
                    // the settings.
                    counterSignatureTotal += countersignature.getTimestamps().length;
                }
            }
            // The number of elements is stored through setSignedBytes; any elements set archived
            // when timestamping is on.
            signaturesummary.setSignedBytes(arg0.getElements().length);
            length = arg0.getElements().length;
            if(length > 0)
            {
                if(timestampingEnabled != 0)
                    signaturesummary.setArchived(true);
                for(int k = 0; k < arg0.getElements().length; k++)
                {
                    ElementData elementdata = arg0.getElements()[k];
                    // Each element adds its items plus its linked items to elementTotal, and the
                    // same amount to the archival total when timestamping is on.
                    elementTotal += elementdata.getItems().length + elementdata.getLinkedItems().length;
                    if(timestampingEnabled != 0)
                        archivalTotal += elementdata.getItems().length + elementdata.getLinkedItems().length;
                }
            }
            // Files set archived whether or not timestamping is on, and each file adds 1 to the
            // archival total.
            signaturesummary.setFileCount(arg0.getFiles().length);
            length = arg0.getFiles().length;
            if(length > 0)
            {
                signaturesummary.setArchived(true);
                archivalTotal += arg0.getFiles().length;
            }
            // length now holds the signing-list count for the block below.
            signaturesummary.setSignatureCount(arg0.getSigningLists().size());
            length = arg0.getSigningLists().size();
        }
        // With control flags present, length still holds the signature count. If it is positive
        // and a signing list exists, the loop breaks on its first pass and skips every setter
        // below, so the summary keeps only its entry count and timestamped set to true.
        label0:
        {
            if(length > 0)
            {
                signaturesummary.setTimestamped(true);
                for(int k = 0; k < arg0.getSigningLists().size(); k++)
                {
                    if(arg4 != null)
                        break label0;
                    // A signing list with a null signer collection adds nothing; otherwise its
                    // signer count goes into signerTotal.
                    if(((SigningList)arg0.getSigningLists().get(k)).getSigners() != null)
                        signerTotal += ((SigningList)arg0.getSigningLists().get(k)).getSigners().size();
                }
            }
            // Local totals go into fields with other names: timestampCount gets totalCount,
            // archivalBytes gets signatureElementCount, manifestCount gets counterSignatureTotal,
            // and attributeCount gets elementTotal.
            signaturesummary.setCertificateCount(arg0.getCertificates().size());
            signaturesummary.setTimestampCount(totalCount);
            signaturesummary.setArchivalCount(archivalTotal);
            signaturesummary.setSignerCount(signerTotal);
            signaturesummary.setArchivalBytes(signatureElementCount);
            signaturesummary.setManifestCount(counterSignatureTotal);
            signaturesummary.setAttributeCount(elementTotal);
        }
        if(TaskProcessor.getMarker() == null)
            LibraryController.setControlFlags(new String[1]);
        return signaturesummary;
    }

    private boolean timestamped;
    private boolean archived;
    private int timestampCount;
    private int archivalCount;
    private int signerCount;
    private int entryCount;
    private int timestampBytes;
    private int signedBytes;
    private int archivalBytes;
    private int manifestCount;
    private int attributeCount;
    private int fileCount;
    private int signatureCount;
    private int certificateCount;
}
