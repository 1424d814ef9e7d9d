/*
 * Collects CertificateRecord objects and writes them into one XML text through DomBuilder. Each
 * record becomes one element under a single root, holding the certificate's subject and issuer
 * names, serial, key usage, validity dates, Base64 certificate, module serial number, validity
 * flag and description. The root and element names come from the static labels array, which
 * decodeLabels fills once when the class loads. The toXml loop is steered by
 * CodedEngineException's shared static flag, which is read once at the start of each call.
 */
package pl.com.galmelix.certificate2;


import pl.com.galmelix.crypto.common.utils.DateUtils;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.mozilla.jss.asn1.InvalidBERException;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.xml.DomBuilder;

public class CertificateListXml
{
  /**
   * Records are written in the order addRecord received them, and a record added twice is written
   * twice.
   */
  private List<CertificateRecord> records = new ArrayList<CertificateRecord>();
  private static final String[] labels;

  static
  {
    String[] decoded = new String[12];
    // The second call starts filling at the index the first one returned, so both sources share
    // one 12-slot array.
    int count = decodeLabels("", 8, 110, decoded, 0);
    decodeLabels("", 5, 38, decoded, count);
    labels = decoded;
  }

  // Reads length-prefixed segments from the source and XOR-decodes each one into the output array
  private static int decodeLabels(String source, int firstLength, int key, String[] out, int index)
  {
    int segmentLength = firstLength;
    int pos = 0;
    while (true)
    {
      // Each pass takes segmentLength chars from pos. With firstLength 8 the first segment covers
      // indices 0 to 7, the char at index 8 gives the next length, and that segment starts at
      // index 9.
      char[] chars = source.substring(pos, pos + segmentLength).toCharArray();
      int k = 0;
      do {
        // The mask cycles every seven chars. With key 110, the first char is XORed with 110 ^ 60 =
        // 82.
        chars[k] = (char)(chars[k] ^ (key ^ mask(k % 7)));
        k++;
      } while (k < chars.length);
      out[index++] = new String(chars).intern();
      pos += segmentLength;
      if (pos >= source.length()) {
        return index;
      }
      segmentLength = source.charAt(pos);
      pos++;
    }
  }

  private static int mask(int position)
  {
    switch (position)
    {
      case 0:
        return 60;
      case 1:
        return 102;
      case 2:
        return 27;
      case 3:
        return 125;
      case 4:
        return 116;
      case 5:
        return 81;
      default:
        return 93;
    }
  }

  public void addRecord(CertificateRecord record)
  {
    this.records.add(record);
  }
  
  public String toXml()
    throws ParserConfigurationException, UnsupportedEncodingException, TransformerException, DOMException, ProviderException, InvalidBERException
  {
    boolean corrupted = CodedEngineException.getActive();
    DomBuilder domBuilder = new DomBuilder(labels[1]);
    Iterator<CertificateRecord> iter = this.records.iterator();
    // With the flag unset, checkNext starts true, so hasNext is asked before any next call. An
    // empty list goes straight to toText with no record elements appended.
    boolean checkNext = !corrupted;
    while (true)
    {
      Object next;
      if (checkNext) {
        if (iter.hasNext()) {
          checkNext = false;
          continue;
        }
        next = domBuilder.toText();
        if (!corrupted) {
          return (String)next;
        }
      } else {
        next = iter.next();
      }
      CertificateRecord record = (CertificateRecord)next;
      KeyCertInfo certInfo = record.getCertInfo();
      Document doc = domBuilder.getDocument();
      String[] labels2 = labels;
      Element element = doc.createElement(labels2[8]);
      element.appendChild(domBuilder.createTextElement(labels2[2], certInfo.getCertDecoded().getInfo().getSubject().getRFC1485()));
      element.appendChild(domBuilder.createTextElement(labels2[11], certInfo.getCertDecoded().getInfo().getIssuer().getRFC1485()));
      element.appendChild(domBuilder.createTextElement(labels2[3], certInfo.getSerial()));
      element.appendChild(domBuilder.createTextElement(labels2[0], certInfo.getKeyUsage()));
      element.appendChild(domBuilder.createTextElement(labels2[7], DateUtils.formatDate(certInfo.getValidityNotBefore())));
      element.appendChild(domBuilder.createTextElement(labels2[5], DateUtils.formatDate(certInfo.getValidityNotAfter())));
      // A new PublicProvider is created for each record only to turn the raw certificate bytes
      // into Base64 text.
      element.appendChild(domBuilder.createTextElement(labels2[4], new PublicProvider().binToB64(certInfo.getCert())));
      element.appendChild(domBuilder.createTextElement(labels2[6], certInfo.getModuleSerialNumber()));
      element.appendChild(domBuilder.createTextElement(labels2[10], Boolean.toString(record.isValid())));
      element.appendChild(domBuilder.createTextElement(labels2[9], record.getDescription()));
      domBuilder.appendToRoot(element);
      // Setting checkNext again makes the next pass test hasNext before it fetches another record.
      checkNext = true;
    }
  }
}
