/*
 * Turns the signatures found in a signed file or byte array into a SignatureInfoDocument and
 * returns it serialized. exportFromUri and exportFromBytes set the detached flag, then
 * collectSignatures builds one SignatureInfo per wrapper, and per child, through
 * buildSignatureInfo. buildSignatureInfo links each signature to a data-object entry through
 * getEntryValue, which reuses a matching entry from findEntry or adds a new one. The infos and
 * entries lists belong to the instance and are appended to but never cleared here, so a second
 * export on the same object also carries the results of the first.
 */
package pl.com.galmelix.crypto.library.helper;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.common.utils.FileUtils;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.library.TaskProcessor;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.crypto.library.wrappers.TimeStampWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.xml.info.ArchiveTimeStampInfo;
import pl.com.galmelix.xml.info.SignatureInfo;
import pl.com.galmelix.xml.info.CounterSignatureInfo;
import pl.com.galmelix.xml.info.SignatureInfoDocument;
import pl.com.galmelix.xml.info.DataObjectInfo;
import pl.com.galmelix.xml.info.SignatureTimeStampInfo;
import pl.com.galmelix.xml.info.TimeStampsInfo;
import pl.com.galmelix.xml.info.TimeStampingCertificateInfo;
import pl.com.galmelix.xml.info.SignatureElementInfo;
import pl.com.galmelix.xml.info.SignatureValueInfo;
import pl.com.galmelix.xml.elements.SerialNumberElement;
import pl.com.galmelix.xml.elements.BinaryDataElement;
import pl.com.galmelix.xml.elements.TimeStampTimeElement;
import pl.com.galmelix.xml.elements.IssuerElement;
import pl.com.galmelix.xml.elements.SignerNameElement;
import pl.com.galmelix.xml.elements.SubjectElement;
import pl.com.galmelix.xml.elements.DataKeyElement;
import pl.com.galmelix.xml.elements.ValidFromElement;
import pl.com.galmelix.xml.elements.ValidToElement;
import pl.com.galmelix.xml.elements.SigningCertificateElement;
import pl.com.galmelix.xml.XmlUtils;

public class SignatureInfoHelper {
  /**
   * Signature records in the order collectSignatures adds them, serialized as the document's
   * signatures.
   */
  ArrayList<SignatureInfo> infos = new ArrayList<SignatureInfo>();
  /**
   * Data-object entries shared by all signatures of one export; each signature's value points at
   * an entry id.
   */
  ArrayList<DataObjectInfo> entries = new ArrayList<DataObjectInfo>();
  /**
   * Set by each export method before collection starts; it steers both entry matching and entry
   * building.
   */
  boolean detached = false;
  /**
   * Looks for an entry already recorded for the wrapper's first reference, so signatures over the
   * same data share one entry. A match needs detached mode and an entry whose data key equals that
   * reference's key. It is then accepted when the entry holds no bytes, or the reference's data is
   * not inside, or the entry's bytes equal the signed data. Non-detached exports never match, so
   * each gets its own entry.
   */
  private DataObjectInfo findEntry(SignatureWrapper w) throws Exception {
    TaskProcessor[] processors = TaskListTreeNode.getProcessors();
    if (processors != null) {
      return null;
    }
    for (int i = 0; i < entries.size(); i++) {
      DataObjectInfo entry = entries.get(i);
      if (w.getReferenceWrappers() != null) {
        if (w.getReferenceWrappers().size() > 0) {
          ReferenceWrapper r = (ReferenceWrapper) w.getReferenceWrappers().get(0);
          if (entry.getDataKey() != null) {
            if (detached) {
              if (entry.getDataKey().getValue().equals(r.getDataKey())) {
                if (entry.getData() == null) {
                  return entry;
                }
                if (!r.isDataInside()) {
                  return entry;
                }
                if (ByteUtils.areEqual(entry.getData().getValue(),
                    SignatureHelper.getSignedData(w, null))) {
                  return entry;
                }
              }
            }
          }
        }
      }
    }
    return null;
  }
  /**
   * Returns the data-object id to store as the signature value, reusing an entry found by
   * findEntry when there is one.
   */
  private String getEntryValue(SignatureWrapper w) throws Exception {
    TaskProcessor[] processors = TaskListTreeNode.getProcessors();
    DataObjectInfo entry = findEntry(w);
    if (processors != null || entry != null) {
      return entry.getId();
    }
    entry = new DataObjectInfo();
    // The id is generated before the reference check, so with no references this method returns
    // null and records nothing.
    entry.setId(XmlUtils.generateId());
    if (w.getReferenceWrappers() == null || w.getReferenceWrappers().size() <= 0) {
      return null;
    }
    ReferenceWrapper r = (ReferenceWrapper) w.getReferenceWrappers().get(0);
    // Outside detached mode the entry is added with only its id. In detached mode the data is
    // embedded when it is inside the signature or readable for ASiC; otherwise only its key is
    // kept.
    if (detached) {
      if (r.isDataInside()) {
        byte[] b = SignatureHelper.getSignedData(w, null);
        entry.setData(new BinaryDataElement(b));
      } else if (w.getSignatureType().isASIC()) {
        try {
          // For ASiC the data file is found from the signature file and the reference's data key,
          // and its bytes are read through its URI.
          final byte[] data = DataReader.readData(
              FileUtils.getDataFile(w.getSignatureFile(), r.getDataKey()).toURI());
          entry.setData(new BinaryDataElement(data));
        } catch (Exception ex) {
          // The data can't be read, so only its key is recorded.
          final DataKeyElement di = new DataKeyElement();
          if (r.getDataKey() != null) {
            di.setValue(r.getDataKey());
          } else {
            di.setValue("");
          }
          entry.setDataKey(di);
        }
      } else {
        // A null data key is stored as an empty string, so the entry always carries a key element.
        final DataKeyElement di = new DataKeyElement();
        if (r.getDataKey() != null) {
          di.setValue(r.getDataKey());
        } else {
          di.setValue("");
        }
        entry.setDataKey(di);
      }
    }
    entries.add(entry);
    return entry.getId();
  }
  /**
   * Maps one wrapper to a SignatureInfo: value reference, URL-encoded signature element, format,
   * signing time, time stamps and signing certificate. The signing certificate is dereferenced
   * without a check, so the wrapper must carry one.
   */
  private SignatureInfo buildSignatureInfo(SignatureWrapper w) throws Exception {
    TaskProcessor[] processors = TaskListTreeNode.getProcessors();
    SignatureInfo signature = new SignatureInfo();
    SignatureWrapper w2 = w;
    String id;
    // A counter-signature points at its parent's signature value id rather than at a data object,
    // so it adds no entry.
    if (processors == null && w2.isCounterSignature()) {
        w2 = w.getParent();
        id = w2.getSignatureValueId();
    } else {
        id = getEntryValue(w);
    }
    SignatureValueInfo signatureValue = new SignatureValueInfo();
    signatureValue.setValue(id);
    signature.setSignatureValue(signatureValue);
    if (w.getSignatureElement() != null) {
      final SignatureElementInfo signatureElement = new SignatureElementInfo();
      try {
        // The element is URL-encoded as UTF-8, then every match of the pattern strings[1] is
        // replaced with strings[0].
        signatureElement.setValue(URLEncoder
            .encode(w.getSignatureElement(), StandardCharsets.UTF_8.toString())
            .replaceAll(strings[1], strings[0]));
      } catch (UnsupportedEncodingException e) {
        // On an encoding failure the trace is printed and the element is still attached, just
        // without a value.
        e.printStackTrace();
      }
      signature.setSignatureElement(signatureElement);
    }
    signature.setSignatureFormat(w.getSignatureType().getSignatureFormat());
    final SignerNameElement signer = new SignerNameElement();
    // Without a signing time the element is still set, but empty.
    if (w.getSigningTime() != null) {
      signer.setValue(DateUtils.toXmlDate(w.getSigningTime()));
    }
    signature.setSigningTime(signer);
    final TimeStampsInfo stamps = new TimeStampsInfo();
    // Signature and archive time stamps are handled alike. Each gets its time plus the
    // time-stamping certificate's bytes, issuer and subject from the decoded TBS part, serial and
    // validity dates.
    TimeStampWrapper wrapper = w.getSignatureTimeStamp();
    if (wrapper != null) {
      final SignatureTimeStampInfo sigTimeStamp = new SignatureTimeStampInfo();
      final TimeStampTimeElement signatureTime = new TimeStampTimeElement();
      signatureTime.setValue(DateUtils.toXmlDate(w.getSignatureTimeStamp().getTimeStampTime()));
      sigTimeStamp.setTime(signatureTime);
      final TimeStampingCertificateInfo stampingCert = new TimeStampingCertificateInfo();
      KeyCertInfo info = w.getSignatureTimeStamp().getTimeStampingCertificate();
      stampingCert.setCertificate(new BinaryDataElement(info.getCert()));
      stampingCert.setIssuer(new IssuerElement(info.getCertDecoded().getTbsCertificate().getIssuer().getName()));
      stampingCert.setSubject(new SubjectElement(info.getCertDecoded().getTbsCertificate().getSubject().getName()));
      stampingCert.setSerialNumber(new SerialNumberElement(info.getSerial()));
      stampingCert.setValidFrom(new ValidFromElement(DateUtils.toXmlDate(info.getValidityNotBefore())));
      stampingCert.setValidTo(new ValidToElement(DateUtils.toXmlDate(info.getValidityNotAfter())));
      sigTimeStamp.setCertificate(stampingCert);
      stamps.addSignatureTimeStamp(sigTimeStamp);
    }
    wrapper = w.getArchiveTimeStamp();
    if (wrapper != null) {
      final ArchiveTimeStampInfo arcTimeStamp = new ArchiveTimeStampInfo();
      final TimeStampTimeElement signatureTime = new TimeStampTimeElement();
      signatureTime.setValue(DateUtils.toXmlDate(w.getArchiveTimeStamp().getTimeStampTime()));
      arcTimeStamp.setTime(signatureTime);
      final TimeStampingCertificateInfo stampingCert = new TimeStampingCertificateInfo();
      KeyCertInfo info = w.getArchiveTimeStamp().getTimeStampingCertificate();
      stampingCert.setCertificate(new BinaryDataElement(info.getCert()));
      stampingCert.setIssuer(new IssuerElement(info.getCertDecoded().getTbsCertificate().getIssuer().getName()));
      stampingCert.setSubject(new SubjectElement(info.getCertDecoded().getTbsCertificate().getSubject().getName()));
      stampingCert.setSerialNumber(new SerialNumberElement(info.getSerial()));
      stampingCert.setValidFrom(new ValidFromElement(DateUtils.toXmlDate(info.getValidityNotBefore())));
      stampingCert.setValidTo(new ValidToElement(DateUtils.toXmlDate(info.getValidityNotAfter())));
      arcTimeStamp.setCertificate(stampingCert);
      stamps.addArchiveTimeStamp(arcTimeStamp);
    }
    signature.setTimeStamps(stamps);
    final SigningCertificateElement signingCert = new SigningCertificateElement();
    signingCert.setCertificate(new BinaryDataElement(w.getSigningCertificate().getCert()));
    signingCert.setIssuer(new IssuerElement(w.getSigningCertificate().getCertDecoded().getTbsCertificate().getIssuer().getName()));
    signingCert.setSubject(new SubjectElement(w.getSigningCertificate().getCertDecoded().getTbsCertificate().getSubject().getName()));
    signingCert.setSerialNumber(new SerialNumberElement(w.getSigningCertificate().getSerial()));
    signingCert.setValidFrom(new ValidFromElement(DateUtils.toXmlDate(w.getSigningCertificate().getValidityNotBefore())));
    signingCert.setValidTo(new ValidToElement(DateUtils.toXmlDate(w.getSigningCertificate().getValidityNotAfter())));
    signature.setSigningCertificate(signingCert);
    return signature;
  }
  /**
   * Builds a record for each top-level wrapper and then for each of its children.
   * Counter-signature children are nested in their parent's record. Other children become separate
   * top-level records, added before the parent. When getProcessors returns non-null, the loop
   * stops after building the first record without adding it.
   */
  public void collectSignatures(final SignatureWrapper[] parameters) throws Exception {
    TaskProcessor[] processors = TaskListTreeNode.getProcessors();
    for (int i = 0; i < parameters.length; i++) {
      final SignatureWrapper sw = parameters[i];
      final SignatureInfo signature = buildSignatureInfo(sw);
      final int childCount = sw.getChilds().length;
      if (processors != null) {
        break;
      }
      if (childCount > 0) {
        for (int j = 0; j < sw.getChilds().length; j++) {
          final SignatureWrapper csw = sw.getChilds()[j];
          final SignatureInfo cSignature = buildSignatureInfo(csw);
          if (csw.isCounterSignature()) {
            signature.addCounterSignature(new CounterSignatureInfo(cSignature));
          } else {
            infos.add(cSignature);
          }
        }
      }
      infos.add(signature);
    }
  }
  /**
   * Reads the signatures from the URI. Each call adds to the lists already held, then serializes
   * both lists.
   */
  public byte[] exportFromUri(final URI uri, final boolean detached) throws Exception {
    this.detached = detached;
    collectSignatures(SignatureHelper.getSignature(uri, detached));
    final SignatureInfoDocument document = new SignatureInfoDocument();
    document.setSignatures(infos);
    document.setDataObjects(entries);
    return document.serialize("", strings[2]);
  }
  /**
   * Filled once by the static block below; indexes 0 to 3 are used for the pattern replacement and
   * the two serialize calls.
   */
  private static final String[] strings;
  // Decodes the string table used by this class.
  static {
    // The text is walked in chunks. Each character is XORed with the current key combined with one
    // of seven masks, cycling by position within the chunk. The character after each chunk gives
    // the next chunk's length. When the first text runs out, a second text is read with its own
    // key and starting length, and the loop ends after that one.
    String[] decoded = new String[4];
    int count = 0;
    String data = "";
    int dataLength = data.length();
    char chunkLength = 3;
    int pos = -1;
    int key = 42;
    boolean secondPart = false;
    while (true) {
      pos++;
      String chunk = data.substring(pos, pos + chunkLength);
      char[] chars = chunk.toCharArray();
      int index = 0;
      do {
        int mask;
        switch (index % 7) {
          case 0:
            mask = 72;
            break;
          case 1:
            mask = 69;
            break;
          case 2:
            mask = 30;
            break;
          case 3:
            mask = 59;
            break;
          case 4:
            mask = 115;
            break;
          case 5:
            mask = 121;
            break;
          default:
            mask = 51;
            break;
        }
        // Each output slot holds one decoded chunk, interned, in the order the chunks appear.
        chars[index] = (char) (chars[index] ^ (key ^ mask));
        index++;
      } while (index < chars.length);
      decoded[count++] = new String(chars).intern();
      if ((pos += chunkLength) < dataLength) {
        chunkLength = data.charAt(pos);
      } else if (!secondPart) {
        data = "";
        dataLength = data.length();
        chunkLength = 5;
        pos = -1;
        key = 26;
        secondPart = true;
      } else {
        break;
      }
    }
    strings = decoded;
  }
  /**
   * Works like exportFromUri but reads the signatures from raw bytes, and passes strings[3] rather
   * than strings[2] to serialize.
   */
  public byte[] exportFromBytes(final byte[] data, final boolean detached)
      throws Exception {
    this.detached = detached;
    collectSignatures(SignatureHelper.getSignature(data, null, detached));
    final SignatureInfoDocument document = new SignatureInfoDocument();
    document.setSignatures(infos);
    document.setDataObjects(entries);
    return document.serialize("", strings[3]);
  }
}
