/*
 * Collects certificate reports and turns them into one XML string. Callers queue reports with
 * addEntry, then buildXml walks the queue in insertion order and appends one element per report.
 * Each element carries the subject, issuer, serial, key usage, validity dates, Base64 certificate,
 * module serial, enabled flag and description taken from the report's KeyCertInfo. Document and
 * element names come from the static string table, which is built once when the class loads.
 */
package pl.com.galmelix.certificate;

import pl.com.galmelix.encoding.NameStrings;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.mozilla.jss.asn1.InvalidBERException;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.xml.XmlDocumentBuilder;

public class CertXmlExporter {

  /**
   * Kept in the order added; buildXml reads the list but never removes anything, so a second call
   * emits the same reports again.
   */
  private List<CertificateReport> entries = new ArrayList<CertificateReport>();

  private static final String[] strings;
  // decodes the obfuscated string table
  static {
    // Fills a fixed twelve-slot table segment by segment: the first length is n and each later
    // length is the char that follows a segment. Every char is XORed with the key combined with a
    // value picked by its position modulo 7, and after the first source the loop runs once more
    // with a new length and key.
    String[] decoded = new String[12];
    int idx = 0;
    String s = "";
    int len = s.length();
    char n = 5;
    int key = 48;
    int k = -1;
    boolean last = false;
    while (true) {
      k++;
      char[] chars = s.substring(k, k + n).toCharArray();
      int p = 0;
      do {
        chars[p] = (char) (chars[p] ^ (key ^ (p % 7 == 0 ? 26 : p % 7 == 1 ? 91 : p % 7 == 2 ? 39 : p % 7 == 3 ? 49 : p % 7 == 4 ? 109 : p % 7 == 5 ? 69 : 22)));
        p++;
      } while (p < chars.length);
      decoded[idx++] = new String(chars).intern();
      k += n;
      if (k < len) {
        n = s.charAt(k);
        continue;
      }
      if (last)
        break;
      s = "";
      len = s.length();
      n = 7;
      key = 82;
      k = -1;
      last = true;
    }
    strings = decoded;
  }

  public void addEntry(CertificateReport certContainer) {
    entries.add(certContainer);
  }

  public String buildXml() throws ParserConfigurationException,
      UnsupportedEncodingException, TransformerException, DOMException,
      ProviderException, InvalidBERException {
    // Fetched once before the loop; a null result ends the loop at the first report before its
    // element is appended, so the output then holds no report elements.
    String[] flags = EngineCodeException.getStrings();
    XmlDocumentBuilder xml = new XmlDocumentBuilder(strings[9]);
    for (CertificateReport certReport : entries) {
      KeyCertInfo kci = certReport.getCertInfo();
      Document xmldoc = xml.getDocument();
      Element rootElement = xmldoc.createElement(strings[2]);
      PublicProvider provider = new PublicProvider();
      // Subject and issuer are rendered as RFC 2253 distinguished-name strings from the decoded
      // certificate.
      rootElement.appendChild(xml.createTextElement(strings[10], NameStrings.rfc2253(kci.getCertDecoded().getInfo().getSubject())));
      rootElement.appendChild(xml.createTextElement(strings[5], NameStrings.rfc2253(kci.getCertDecoded().getInfo().getIssuer())));
      rootElement.appendChild(xml.createTextElement(strings[6], kci.getSerial()));
      rootElement.appendChild(xml.createTextElement(strings[1], kci.getKeyUsage()));
      rootElement.appendChild(xml.createTextElement(strings[7], DateUtils.formatDate(kci.getValidityNotBefore())));
      rootElement.appendChild(xml.createTextElement(strings[4], DateUtils.formatDate(kci.getValidityNotAfter())));
      // A PublicProvider is made for each report and used here only to Base64-encode the raw
      // certificate bytes.
      rootElement.appendChild(xml.createTextElement(strings[11], provider.binToB64(kci.getCert())));
      rootElement.appendChild(xml.createTextElement(strings[8], kci.getModuleSerialNumber()));
      rootElement.appendChild(xml.createTextElement(strings[0], Boolean.toString(certReport.isEnabled())));
      rootElement.appendChild(xml.createTextElement(strings[3], certReport.getDescription()));
      if (flags == null)
        break;
      xml.appendToCurrent(rootElement);
    }
    String ret = xml.toXmlString();
    return ret;
  }

}
