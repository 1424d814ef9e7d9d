package pl.com.galmelix.x509;

import pl.com.galmelix.timestamp.RevocationChecker;

import java.io.UnsupportedEncodingException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.xml.DomBuilder;
import pl.com.galmelix.xml.NodeHolder;

public class CertificateReport {

  private KeyCertInfo certInfo;
  private String label;
  private boolean valid = true;
  private String description = "";

  private static final String[] STRINGS;

  // Decodes the packed string table.
  static {
    String[] decoded = new String[13];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    char segmentLength = '\u0007';
    int position = -1;
    int salt = 30;
    boolean lastPart = false;
    while (true) {
      position++;
      char[] chars = packed.substring(position, position + segmentLength).toCharArray();
      int index = 0;
      do {
        int mask;
        switch (index % 7) {
          case 0:
            mask = 12;
            break;
          case 1:
            mask = 35;
            break;
          case 2:
            mask = 114;
            break;
          case 3:
            mask = 118;
            break;
          case 4:
            mask = 119;
            break;
          case 5:
            mask = 15;
            break;
          default:
            mask = 82;
            break;
        }
        chars[index] = (char) (chars[index] ^ (salt ^ mask));
        index++;
      } while (index < chars.length);
      decoded[count++] = new String(chars).intern();
      position += segmentLength;
      if (position < packedLength) {
        segmentLength = packed.charAt(position);
        continue;
      }
      if (lastPart) {
        break;
      }
      packed = "";
      packedLength = packed.length();
      segmentLength = '\u0012';
      position = -1;
      salt = 80;
      lastPart = true;
    }
    STRINGS = decoded;
  }
  
  public CertificateReport() {
  }
	  
  public CertificateReport(KeyCertInfo certInfo, boolean valid, String description) {
	super();
	this.setCertInfo(certInfo);
	this.valid = valid;
	this.description = description;
  }


	public KeyCertInfo getCertInfo() {
		return certInfo;
	}


	public void setCertInfo(KeyCertInfo certInfo) {
		this.certInfo = certInfo;
	}


	public String getLabel() {
		return label;
	}


	public void setLabel(String label) {
		this.label = label;
	}


	public boolean isValid() {
		return valid;
	}


	public void setValid(boolean valid) {
		this.valid = valid;
	}


	public String getDescription() {
		return description;
	}


	public void setDescription(String description) {
		this.description = description;
	}

	public String toXml() throws ParserConfigurationException, UnsupportedEncodingException, TransformerException, InvalidBERException, ProviderException {
    DomBuilder report = new DomBuilder(STRINGS[12]);
    report.appendToRoot(report.createTextElement(STRINGS[9], certInfo.getCertDecoded().getInfo().getSubject().getRFC1485()));
    report.appendToRoot(report.createTextElement(STRINGS[2], certInfo.getCertDecoded().getInfo().getIssuer().getRFC1485()));
    report.appendToRoot(report.createTextElement(STRINGS[6], certInfo.getSerial()));
    report.appendToRoot(report.createTextElement(STRINGS[7], certInfo.getKeyUsage()));
    int[] guard = CodedException.getGuard();
    report.appendToRoot(report.createTextElement(STRINGS[1], DateUtils.formatUtcDate(certInfo.getValidityNotBefore())));
    report.appendToRoot(report.createTextElement(STRINGS[4], DateUtils.formatUtcDate(certInfo.getValidityNotAfter())));
    report.appendToRoot(report.createTextElement(STRINGS[5], new PublicProvider().binToB64(certInfo.getCert())));
    report.appendToRoot(report.createTextElement(STRINGS[11], certInfo.getModuleSerialNumber()));
    report.appendToRoot(report.createTextElement(STRINGS[10], label));
    report.appendToRoot(report.createTextElement(STRINGS[8], Boolean.toString(valid)));
    report.appendToRoot(report.createTextElement(STRINGS[0], description));
   
    String xml = report.toText();
    if (guard != null) {
      NodeHolder.setInstances(new NodeHolder[5]);
    }
    return xml;
	}

  /** Creates a report for the certificate; on failed verification it is marked invalid with the error message. */
  public static CertificateReport createVerified(KeyCertInfo certInfo, RevocationChecker verifier) {
      CertificateReport report = new CertificateReport();
      report.setCertInfo(certInfo);
      try {
        verifier.verifyCertificate(certInfo.getCertDecoded(), true, 1, null);
        report.setDescription(STRINGS[3]);
      } catch (Exception e) {
        report.setDescription(e.getMessage());
        report.setValid(false);
      }
      return report;
  }
	
}
