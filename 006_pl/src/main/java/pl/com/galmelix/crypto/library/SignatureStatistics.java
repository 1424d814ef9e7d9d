/*
 * Holds counters and two presence flags that summarise a signed XML document; instances are built
 * by fromDocument and read back through getters. fromDocument walks signatures, their nested
 * counter-signatures, document-level counter-signatures, signature values, objects and manifests.
 * It adds lengths into local totals and sets flags when a signature type carries a time stamp and
 * time-stamping is enabled in Settings. The totals are copied into the object only at the end,
 * after the manifest scan. When the registry's processor array is null, most of the walk is
 * skipped and the counters keep their zero defaults, apart from the signer count, the time-stamp
 * flag and possibly the attribute count.
 */
package pl.com.galmelix.crypto.library;

import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.crypto.settings.TimeStampingSettings;
import pl.com.galmelix.xml.model.CounterSignature;
import pl.com.galmelix.xml.model.ManifestInfo;
import pl.com.galmelix.xml.model.SignatureNode;
import pl.com.galmelix.xml.model.SignedDocument2;
import pl.com.galmelix.xml.model.values.SignatureValueEntry;

public class SignatureStatistics
{
  public boolean getTimestampPresent()
  {
    return this.timestampPresent;
  }

  public boolean getArchivalPresent()
  {
    return this.archivalPresent;
  }

  public void setTimestampPresent(final boolean timestampPresent)
  {
    this.timestampPresent = timestampPresent;
  }

  public void setArchivalPresent(final boolean archivalPresent)
  {
    this.archivalPresent = archivalPresent;
  }

  /**
   * When the processor array is present, either flag is enough; otherwise only timestampPresent
   * decides.
   */
  public boolean hasTimestampOrArchival()
  {
    final TaskProcessor[] array = TaskProcessorRegistry.getProcessors();
    boolean b;
    if (array != null)
    {
      b = this.timestampPresent || this.archivalPresent;
    }
    else
    {
      b = this.timestampPresent;
    }
    return b;
  }

  /**
   * Same split as above, but both flags are needed when the processor array is present.
   */
  public boolean hasTimestampAndArchival()
  {
    final TaskProcessor[] array = TaskProcessorRegistry.getProcessors();
    boolean b;
    if (array != null)
    {
      b = this.timestampPresent && this.archivalPresent;
    }
    else
    {
      b = this.timestampPresent;
    }
    return b;
  }

  public int getDataLength()
  {
    return this.dataLength;
  }

  public int getSignedDataLength()
  {
    return this.signedDataLength;
  }

  public int getReferenceCount()
  {
    return this.referenceCount;
  }

  public int getSignerCount()
  {
    return this.signerCount;
  }

  public int getCounterSignatureCount()
  {
    return this.counterSignatureCount;
  }

  public int getTimestampCount()
  {
    return this.timestampCount;
  }

  public int getDataSize()
  {
    return this.dataSize;
  }

  public int getTotalLength()
  {
    return this.totalLength;
  }

  public int getUnsignedLength()
  {
    return this.unsignedLength;
  }

  public int getObjectCount()
  {
    return this.objectCount;
  }

  public int getManifestCount()
  {
    return this.manifestCount;
  }

  public int getAttributeCount()
  {
    return this.attributeCount;
  }

  public void setDataLength(final int dataLength)
  {
    this.dataLength = dataLength;
  }

  public void setSignedDataLength(final int signedDataLength)
  {
    this.signedDataLength = signedDataLength;
  }

  public void setReferenceCount(final int referenceCount)
  {
    this.referenceCount = referenceCount;
  }

  public void setSignerCount(final int signerCount)
  {
    this.signerCount = signerCount;
  }

  public void setCounterSignatureCount(final int counterSignatureCount)
  {
    this.counterSignatureCount = counterSignatureCount;
  }

  public void setTimestampCount(final int timestampCount)
  {
    this.timestampCount = timestampCount;
  }

  public void setDataSize(final int dataSize)
  {
    this.dataSize = dataSize;
  }

  public void setTotalLength(final int totalLength)
  {
    this.totalLength = totalLength;
  }

  public void setUnsignedLength(final int unsignedLength)
  {
    this.unsignedLength = unsignedLength;
  }

  public void setObjectCount(final int objectCount)
  {
    this.objectCount = objectCount;
  }

  public void setManifestCount(final int manifestCount)
  {
    this.manifestCount = manifestCount;
  }

  public void setAttributeCount(final int attributeCount)
  {
    this.attributeCount = attributeCount;
  }

  /**
   * Private, so instances come only from fromDocument; every field starts at false or zero.
   */
  private SignatureStatistics()
  {
    this.timestampPresent = false;
    this.archivalPresent = false;
    this.dataLength = 0;
    this.signedDataLength = 0;
    this.referenceCount = 0;
    this.signerCount = 0;
    this.counterSignatureCount = 0;
    this.timestampCount = 0;
    this.dataSize = 0;
    this.totalLength = 0;
    this.unsignedLength = 0;
    this.objectCount = 0;
    this.manifestCount = 0;
    this.attributeCount = 0;
  }

  public static SignatureStatistics fromDocument(final SignedDocument2 signedDocument)
  {
    final TaskProcessor[] array = TaskProcessorRegistry.getProcessors();
    boolean timestampsEnabled = false;
    // The enabled flag read here gates every time-stamp-related addition to signedDataLength
    // below.
    TimeStampingSettings timeStamping = Settings.getInstance().getTimeStamping();
    if (array == null)
    {
      timestampsEnabled = timeStamping.isEnabled();
    }
    else if (timeStamping != null)
    {
      timeStamping = Settings.getInstance().getTimeStamping();
      timestampsEnabled = timeStamping.isEnabled();
    }
    final SignatureStatistics signatureStatistics = new SignatureStatistics();
    int dataLength = 0;
    int signedDataLength = 0;
    int referenceCount = 0;
    int dataSize = 0;
    int totalLength = 0;
    int unsignedLength = 0;
    signatureStatistics.setSignerCount(signedDocument.getSignatures().length);
    // count starts as the signer count and is replaced by the manifest count when the processor
    // array is present; either way, it gates the manifest loop.
    int count = signedDocument.getSignatures().length;
    if (array != null)
    {
      if (count > 0)
      {
        signatureStatistics.setTimestampPresent(true);
        for (int i = 0; i < signedDocument.getSignatures().length; ++i)
        {
          final SignatureNode signatureNode = signedDocument.getSignatures()[i];
          final SignatureType fromName = SignatureType.getFromName(signatureNode.getSignatureFormat().getName());
          final int referencesLength = signatureNode.getReferences().length;
          final int length = signatureNode.getCounterSignatures().length;
          final int length2 = signatureNode.getTimestamps().length;
          // Example: a signature with 2 references, 1 counter-signature and 3 time stamps adds 6
          // to both dataLength and dataSize, so the two always hold the same total.
          dataLength += referencesLength + length + length2;
          dataSize += referencesLength + length + length2;
          if (fromName.hasTimestamp() && timestampsEnabled)
          {
            signatureStatistics.setArchivalPresent(true);
            // This is an assignment, not an addition: signedDataLength jumps to the running
            // dataLength. Example: if it holds 9 and dataLength is now 8, a time-stamped signature
            // sets it to 8 before the later additions.
            signedDataLength = dataLength;
          }
          if (fromName.isArchivalForm() && timestampsEnabled)
          {
            // Archival forms add the signature's reference count once more.
            signedDataLength += signatureNode.getReferences().length;
          }
          for (int n2 = 0; n2 < signatureNode.getCounterSignatures().length; ++n2)
          {
            final SignatureType fromName2 = SignatureType.getFromName(
                signatureNode.getCounterSignatures()[n2].getSignature().getFormat().getName());
            // Each nested counter-signature adds 1 for a time-stamp type and 1 more for an
            // archival type, so at most 2 each.
            if (fromName2.hasTimestamp() && timestampsEnabled)
            {
              ++signedDataLength;
            }
            if (fromName2.isArchivalForm() && timestampsEnabled)
            {
              ++signedDataLength;
            }
          }
        }
      }
      signatureStatistics.setCounterSignatureCount(signedDocument.getCounterSignatures().length);
      if (signedDocument.getCounterSignatures().length > 0)
      {
        for (int j = 0; j < signedDocument.getCounterSignatures().length; ++j)
        {
          final CounterSignature counterSignature = signedDocument.getCounterSignatures()[j];
          final SignatureType fromName3 = SignatureType.getFromName(counterSignature.getSignatureFormat().getName());
          final SignatureType fromName4 = SignatureType.getFromName(counterSignature.getTargetFormat().getName());
          // A document-level counter-signature counts when either its own format or its target
          // format has a time stamp. Its references are added once, or twice when either format is
          // archival; for example, 4 references with an archival target add 8.
          if ((fromName3.hasTimestamp() || fromName4.hasTimestamp()) && timestampsEnabled)
          {
            signatureStatistics.setArchivalPresent(true);
            signedDataLength += counterSignature.getReferences().length;
            if (fromName3.isArchivalForm() || fromName4.isArchivalForm())
            {
              signedDataLength += counterSignature.getReferences().length;
            }
          }
          // totalLength sums the references of every document-level counter-signature, whatever
          // the time-stamping setting.
          totalLength += counterSignature.getReferences().length;
        }
      }
      signatureStatistics.setTimestampCount(signedDocument.getSignatureValues().length);
      if (signedDocument.getSignatureValues().length > 0)
      {
        if (timestampsEnabled)
        {
          // With time-stamping enabled, any signature value entry sets archivalPresent.
          signatureStatistics.setArchivalPresent(true);
        }
        for (int k = 0; k < signedDocument.getSignatureValues().length; ++k)
        {
          final SignatureValueEntry signatureValueEntry = signedDocument.getSignatureValues()[k];
          // unsignedLength always sums encoded and certificate values, and signedDataLength gets
          // the same sum only when time-stamping is enabled; for example, 2 encoded values and 1
          // certificate add 3.
          unsignedLength += signatureValueEntry.getEncodedValues().length + signatureValueEntry.getCertificateValues().length;
          if (timestampsEnabled)
          {
            signedDataLength += signatureValueEntry.getEncodedValues().length + signatureValueEntry.getCertificateValues().length;
          }
        }
      }
      signatureStatistics.setObjectCount(signedDocument.getObjects().length);
      if (signedDocument.getObjects().length > 0)
      {
        // Objects set archivalPresent whatever the time-stamping setting.
        signatureStatistics.setArchivalPresent(true);
        signedDataLength += signedDocument.getObjects().length;
      }
      signatureStatistics.setManifestCount(signedDocument.getManifests().size());
      count = signedDocument.getManifests().size();
    }
    // the counters are stored only when the manifest scan was not cut short
    boolean complete = true;
    if (count > 0)
    {
      signatureStatistics.setTimestampPresent(true);
      for (int l = 0; l < signedDocument.getManifests().size(); ++l)
      {
        // Without the processor array, the first manifest ends the scan and the final block is
        // skipped, so the length fields stay zero.
        if (array == null)
        {
          complete = false;
          break;
        }
        // A manifest with a null entry list adds nothing instead of failing.
        if (((ManifestInfo) signedDocument.getManifests().get(l)).getEntries() != null)
        {
          referenceCount += ((ManifestInfo) signedDocument.getManifests().get(l)).getEntries().size();
        }
      }
    }
    if (complete)
    {
      signatureStatistics.setAttributeCount(signedDocument.getAttributes().size());
      signatureStatistics.setDataLength(dataLength);
      signatureStatistics.setSignedDataLength(signedDataLength);
      signatureStatistics.setReferenceCount(referenceCount);
      signatureStatistics.setDataSize(dataSize);
      signatureStatistics.setTotalLength(totalLength);
      signatureStatistics.setUnsignedLength(unsignedLength);
    }
    // This changes shared state: when TaskProcessor has a marker, the registry's processor array
    // is replaced by a new three-slot array of nulls, which decides the branches that later calls
    // take.
    if (TaskProcessor.getMarker() != null)
    {
      TaskProcessorRegistry.setProcessors(new TaskProcessor[3]);
    }
    return signatureStatistics;
  }
  private boolean timestampPresent;
  private boolean archivalPresent;
  private int dataLength;
  private int signedDataLength;
  private int referenceCount;
  private int signerCount;
  private int counterSignatureCount;
  private int timestampCount;
  private int dataSize;
  private int totalLength;
  private int unsignedLength;
  private int objectCount;
  private int manifestCount;
  private int attributeCount;
}
