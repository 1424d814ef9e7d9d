package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlWriter;

public class CertSettings {

  private String subjectTag;
  private String issuerTag;
  private String serialTag;

  private String subject = null;
  private String issuer = null;
  private String serial = null;

  /**
   * Returns the issuer from this setting.
   *
   * @return certificate issuer.
   */
  public String getIssuer() {
    return issuer;
  }

  /**
   * Sets the certificate issuer in this setting.
   *
   * @param issuer certificate issuer.
   */
  public void setIssuer(String issuer) {
    this.issuer = issuer;
  }

  /**
   * Returns the serial number from this setting.
   *
   * @return certificate serial number.
   */
  public String getSerial() {
    return serial;
  }

  /**
   * Sets the certificate serial number in this setting.
   *
   * @param serial certificate serial number.
   */
  public void setSerial(String serial) {
    this.serial = serial;
  }

  /**
   * Returns the subject from this setting.
   *
   * @return certificate subject.
   */
  public String getSubject() {
    return subject;
  }

  /**
   * Sets the certificate subject in this setting.
   *
   * @param subject certificate subject.
   */
  public void setSubject(String subject) {
    this.subject = subject;
  }

  public byte[] encode(String encoding) throws Exception {
    boolean active = Settings.isActive();
    XmlWriter xw = new XmlWriter("", encoding);
    xw.writePrefixed(tagNames[2], true);

    if(active)
    {
        if(issuer != null)
        {
            xw.writePrefixed(issuerTag, false);
            xw.writeEscaped(issuer);
            xw.writeOpenTag(issuerTag);
        }
        if(serial != null)
        {
            xw.writePrefixed(serialTag, false);
            xw.writeEscaped(serial);
            xw.writeOpenTag(serialTag);
        }
        if(subject != null)
        {
            xw.writePrefixed(subjectTag, false);
            xw.writeEscaped(subject);
            xw.writeOpenTag(subjectTag);
        }
    }
    else if(issuer != null)
    {
        xw.writePrefixed(subjectTag, false);
        xw.writeEscaped(subject);
        xw.writeOpenTag(subjectTag);
    }

    xw.writeOpenTag(tagNames[1]);

    return xw.getOutput();
  }

  /**
   * Creates an empty CertSettings instance.
   */
  public CertSettings() {
    super();
    subjectTag = tagNames[5];
    issuerTag = tagNames[6];
    serialTag = tagNames[4];
  }

  /**
   * Creates a CertSettings instance for the given Certificate.
   *
   * @param certInfo certificate info.
   */
  public CertSettings(KeyCertInfo certInfo) {
    super();
    subjectTag = tagNames[7];
    issuerTag = tagNames[0];
    serialTag = tagNames[3];

    setIssuer(certInfo.getBasicIssuer());
    setSubject(certInfo.getBasicSubject());
    setSerial(certInfo.getSerial());
  }

  /**
   * Creates a CertSettings instance from the given XML configuration file part.
   *
   * @param node the parent node of this Setting.
   * @return newly created Setting instance.
   * @throws XmlException on any XML parsing error.
   */
  public static CertSettings fromXml(Node node)
      throws XmlException {

    boolean halted = Settings.isHalted();
    CertSettings result = new CertSettings();

    String value;
    String local;

    NodeList list = node.getChildNodes();

    for(int i=0; i<list.getLength(); i++)
    {
        local = list.item(i).getLocalName();
        if(local == null && !halted)
        {
            continue;
        }

        boolean matched = local.equals(result.subjectTag);
        if(!halted)
        {
            if(matched)
            {
                value = list.item(i).getChildNodes().item(0).getNodeValue();
                value = XmlSerializer.passThrough(value);
                result.setSubject(value);
            }
            if(list.item(i).getLocalName().equals(result.serialTag))
            {
                value = list.item(i).getChildNodes().item(0).getNodeValue();
                value = XmlSerializer.passThrough(value);
                result.setSerial(value);
            }
            matched = list.item(i).getLocalName().equals(result.issuerTag);
        }
        if(matched)
        {
            value = list.item(i).getChildNodes().item(0).getNodeValue();
            value = XmlSerializer.passThrough(value);
            result.setIssuer(value);
        }
        if(halted)
        {
            break;
        }
    }

    return result;
  }

  private static final String[] tagNames;

  public static final String marker;

    // decodes the obfuscated tag names; the encoded text comes in two parts,
    // each name after the first of a part is preceded by its length
    static
    {
        String[] result = new String[8];
        int index = 0;
        String keyword = "";
        int length = keyword.length();
        int span = 6;
        int ka = -1;
        int keybyte = 11;
        boolean secondPart = false;
        for(;;)
        {
            ka++;
            char[] temp = keyword.substring(ka , ka+span).toCharArray();
            int index2 = 0;
            do
            {
                char ch = temp[index2];
                int seed;
                switch(index2%7)
                {
                    default:
                        seed = 77;
                        break;
                    case 0:
                        seed = 78;
                        break;
                    case 1:
                        seed = 118;
                        break;
                    case 2:
                        seed = 82;
                        break;
                    case 3:
                        seed = 3;
                        break;
                    case 4:
                        seed = 122;
                        break;
                    case 5:
                        seed = 115;
                        break;
                }
                temp[index2++] = (char)(ch ^ (keybyte^seed));
            } while(index2 < temp.length);
            result[index++] = new String(temp).intern();
            ka += span;
            if (ka < length)
            {
                span = keyword.charAt(ka);
                continue;
            }
            if (secondPart)
            {
                break;
            }
            keyword = "";
            length = keyword.length();
            span = 6;
            ka = -1;
            keybyte = 82;
            secondPart = true;
        }
        tagNames = result;
        marker = tagNames[1];
    }

}
