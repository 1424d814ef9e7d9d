package pl.com.galmelix.crypto.provider.toolkit;

import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;


import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.settings.HardwareSettings;
import pl.com.galmelix.encoding.NameStrings;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.Certificate;
import pl.com.galmelix.xml.tasks.Issuer;
import pl.com.galmelix.xml.tasks.Serial;
import pl.com.galmelix.xml.tasks.Subject;

public class TokenXmlExporter {

    private String tokenLabel;
    private String tokenModel;
    private String slotName = "";
    private String slotDescription = "";
    private boolean enabled = true;
    private int index = 0;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    private TreeMap<Long, List<KeyCertInfo>> certificates = new TreeMap<Long, List<KeyCertInfo>>();
    private TreeMap<Long, String> slotLabels = new TreeMap<Long, String>();
    private static final String[] strings;

    // Decodes the string table.
    static {
        String[] decoded = new String[19];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char partLength = '\n';
        int offset = -1;
        int key = 68;
        boolean lastPart = false;
        while (true) {
            offset++;
            char[] chars = data.substring(offset, offset + partLength).toCharArray();
            int position = 0;
            do {
                int mask;
                switch (position % 7) {
                    case 0:
                        mask = 36;
                        break;
                    case 1:
                        mask = 4;
                        break;
                    case 2:
                        mask = 90;
                        break;
                    case 3:
                        mask = 96;
                        break;
                    case 4:
                        mask = 106;
                        break;
                    case 5:
                        mask = 42;
                        break;
                    default:
                        mask = 6;
                        break;
                }
                chars[position] = (char) (chars[position] ^ (key ^ mask));
                position++;
            } while (position < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((offset += partLength) < dataLength) {
                partLength = data.charAt(offset);
                continue;
            }
            if (lastPart) {
                break;
            }
            data = "";
            dataLength = "".length();
            partLength = '\u0005';
            offset = -1;
            key = 71;
            lastPart = true;
        }
        strings = decoded;
    }

    public String getTokenLabel() {
        return tokenLabel;
    }

    public void setTokenLabel(String tokenLabel) {
        this.tokenLabel = tokenLabel;
    }

    public String getTokenModel() {
        return tokenModel;
    }

    public void setTokenModel(String tokenModel) {
        this.tokenModel = tokenModel;
    }

    public String getSlotName() {
        return slotName;
    }

    public void setSlotName(String slotName) {
        this.slotName = slotName;
    }

    public String getDescription() {
        return slotDescription;
    }

    public void setDescription(String description) {
        this.slotDescription = description;
    }

    private TokenItem state;

    public TokenItem getState() {
        return state;
    }

    public void setState(TokenItem state) {
        this.state = state;
    }

    public TreeMap<Long, List<KeyCertInfo>> getCertificates() {
        return this.certificates;
    }

    public void setCertificates(TreeMap<Long, List<KeyCertInfo>> certificates) {
        this.certificates.clear();
        if (certificates == null)
            return;
        this.certificates.putAll(certificates);
    }

    public TreeMap<Long, String> getSlotLabels() {
        return slotLabels;
    }

    public void setSlotLabels(TreeMap<Long, String> slotLabels) {
        this.slotLabels.clear();
        if (slotLabels == null)
            return;
        this.slotLabels.putAll(slotLabels);
    }

    public byte[] buildXml(String prefix, String indent) {
        XmlWriter xmlWriter = new XmlWriter("", strings[15]);
        xmlWriter.writePrefixed(HardwareSettings.entryTag, true);
        xmlWriter.writePrefixed(strings[8], false);
        xmlWriter.writeEscaped(tokenLabel);
        xmlWriter.writeOpenTag(strings[3]);
        xmlWriter.writePrefixed(strings[10], false);
        xmlWriter.writeEscaped(tokenModel);
        xmlWriter.writeOpenTag(strings[2]);
        xmlWriter.writePrefixed(strings[5], false);
        xmlWriter.writeEscaped(slotName.trim());
        xmlWriter.writeOpenTag(strings[17]);
        xmlWriter.writePrefixed(strings[12], false);
        xmlWriter.writeEscaped(slotDescription);
        xmlWriter.writeOpenTag(strings[13]);
        xmlWriter.writePrefixed(strings[9], false);
        xmlWriter.writeEscaped(state.toString());
        xmlWriter.writeOpenTag(strings[14]);
        xmlWriter.writePrefixed(strings[11], false);
        xmlWriter.writeEscaped("" + index);
        xmlWriter.writeOpenTag(strings[0]);

        if (index > 0) {
            Iterator<Long> iterator = slotLabels.keySet().iterator();
            xmlWriter.writePrefixed(strings[6], true);
            while (iterator.hasNext()) {
                Long sl = iterator.next();
                xmlWriter.writeIndented(strings[1]);
                xmlWriter.writeAttribute(strings[16], slotLabels.get(sl).trim());
                xmlWriter.writeBlankLine(false);
                List<KeyCertInfo> keys = certificates.get(sl);
                if (keys != null)
                    for (int i = 0; i < keys.size(); i++) {
                        KeyCertInfo keyCertInfo = keys.get(i);
                        Certificate certificate = new Certificate();
                        try {
                            certificate.setIssuer(new Issuer(NameStrings.rfc2253(keyCertInfo.getIssuerName())));
                            certificate.setSubject(new Subject(NameStrings.rfc2253(keyCertInfo.getSubjectName())));
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                        certificate.setSerial(new Serial(keyCertInfo.getSerial()));
                        xmlWriter.writeRawBytes(certificate.encodeXML("", strings[7]));
                    }
                xmlWriter.writeOpenTag(strings[4]);
            }
            xmlWriter.writeOpenTag(strings[18]);
        }
        xmlWriter.writeOpenTag(HardwareSettings.entryTag);

        return xmlWriter.getOutput();
    }
}
