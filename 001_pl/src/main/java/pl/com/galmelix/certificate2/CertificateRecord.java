/*
 * Holds one certificate's key and certificate info together with a label, a validity flag and a
 * description, and writes them out as a standalone XML document. The static validate factory runs
 * a revocation checker over the decoded certificate. It records the outcome in the flag and the
 * description instead of throwing. toXml reads the certificate fields through KeyCertInfo in a
 * fixed order and writes each one as a child of a single root. The root and child names come from
 * the labels array, which is decoded once at class load.
 */
package pl.com.galmelix.certificate2;

import pl.com.galmelix.timestamp.RevocationChecker;


import pl.com.galmelix.crypto.common.utils.DateUtils;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.xml.DomBuilder;
import pl.com.galmelix.xml.NodeBase;

public class CertificateRecord
{
  private KeyCertInfo certInfo;
  private String label;
  /**
   * A record counts as valid until setValid or a failed validate says otherwise. The description
   * starts empty rather than null, while label has no default and stays null until setLabel is
   * called.
   */
  private boolean valid = true;
  private String description = "";
  private static final String[] labels;

  static
  {
    String[] decoded = new String[13];
    // The second call starts at the count the first one returned, so the two sources fill one
    // 13-slot array in sequence.
    int count = decodeLabels("", 25, 48, decoded, 0);
    decodeLabels("", 7, 37, decoded, count);
    labels = decoded;
  }

  // Reads length-prefixed segments from the source and XOR-decodes each one into the output array
  private static int decodeLabels(String source, int firstLength, int key, String[] out, int index)
  {
    int segmentLength = firstLength;
    int pos = 0;
    while (true)
    {
      char[] chars = source.substring(pos, pos + segmentLength).toCharArray();
      int k = 0;
      do {
        // The key is XORed with a seven-entry mask cycle, so chars at positions 0 and 7 use the
        // same mask value.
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
        return 90;
      case 1:
        return 27;
      case 2:
        return 52;
      case 3:
        return 17;
      case 4:
        return 63;
      case 5:
        return 76;
      default:
        return 8;
    }
  }

  public CertificateRecord() {}

  public CertificateRecord(KeyCertInfo certInfo2, boolean valid2, String description2)
  {
    // The certificate goes through setCertInfo, and label is left unset.
    setCertInfo(certInfo2);
    this.valid = valid2;
    this.description = description2;
  }
  
  public KeyCertInfo getCertInfo()
  {
    return this.certInfo;
  }
  
  public void setCertInfo(KeyCertInfo certInfo2)
  {
    this.certInfo = certInfo2;
  }
  
  public String getLabel()
  {
    return this.label;
  }
  
  public void setLabel(String label2)
  {
    this.label = label2;
  }
  
  public boolean isValid()
  {
    return this.valid;
  }
  
  public void setValid(boolean valid2)
  {
    this.valid = valid2;
  }
  
  public String getDescription()
  {
    return this.description;
  }
  
  public void setDescription(String description2)
  {
    this.description = description2;
  }

  public String toXml()
    throws ParserConfigurationException, UnsupportedEncodingException, TransformerException, InvalidBERException, ProviderException
  {
	String[] labels2 = labels;
	// Each call builds a fresh DomBuilder, so the text reflects the fields as they are at call
	// time. A null certInfo fails with a NullPointerException at the first dereference.
	DomBuilder builder = new DomBuilder(labels2[0]);
	builder.appendToRoot(builder.createTextElement(labels2[5], this.certInfo.getCertDecoded().getInfo().getSubject().getRFC1485()));
    builder.appendToRoot(builder.createTextElement(labels2[1], this.certInfo.getCertDecoded().getInfo().getIssuer().getRFC1485()));
    builder.appendToRoot(builder.createTextElement(labels2[9], this.certInfo.getSerial()));
    builder.appendToRoot(builder.createTextElement(labels2[7], this.certInfo.getKeyUsage()));
    builder.appendToRoot(builder.createTextElement(labels2[6], DateUtils.formatDate(this.certInfo.getValidityNotBefore())));
    // The shared flag is sampled here, between writing the two validity dates. The same text is
    // returned either way, but NodeBase's locked state is written back only when the flag is
    // active.
    boolean inactive = CodedEngineException.isInactive();
    builder.appendToRoot(builder.createTextElement(labels2[11], DateUtils.formatDate(this.certInfo.getValidityNotAfter())));
    builder.appendToRoot(builder.createTextElement(labels2[3], new PublicProvider().binToB64(this.certInfo.getCert())));
    builder.appendToRoot(builder.createTextElement(labels2[2], this.certInfo.getModuleSerialNumber()));
    builder.appendToRoot(builder.createTextElement(labels2[10], this.label));
    builder.appendToRoot(builder.createTextElement(labels2[12], Boolean.toString(this.valid)));
    builder.appendToRoot(builder.createTextElement(labels2[4], this.description));
    String text = builder.toText();
    if (inactive) {
      return text;
    }
    NodeBase.setLocked(NodeBase.isLocked());
    return text;
  }
  
  public static CertificateRecord validate(KeyCertInfo certInfo, RevocationChecker context)
  {
    CertificateRecord record = new CertificateRecord();
    record.setCertInfo(certInfo);
    try
    {
      // Any exception from the check, checked or unchecked, is caught below and never leaves this
      // method.
      context.verifyCertificate(certInfo.getCertDecoded(), true, 1, null);
      record.setDescription(labels[8]);
    }
    catch (Exception e)
    {
      // The exception's message becomes the description, so an exception without a message leaves
      // the description null.
      record.setDescription(e.getMessage());
      record.setValid(false);
    }
    return record;
  }
}
