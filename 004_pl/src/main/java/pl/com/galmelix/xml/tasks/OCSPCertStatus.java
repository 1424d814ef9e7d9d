package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class OCSPCertStatus extends NodeHolder {
    public static final String rootElement;
   
    public byte[] encodeXML(String prefix, String defaultNamespace){
        XmlWriter writer = new XmlWriter(prefix,defaultNamespace);
        boolean enabled = DataObject.isEnabled();
            
        writer.writePrefixed(tagNames[2], modified);
        if (enabled) {
            if (ocspRevocationMessage != null) {
                writer.writeRawBytes(ocspRevocationMessage.encodeXML(prefix,defaultNamespace));
            }
        }
        if (ocspRevocationTime != null) {
            writer.writeRawBytes(ocspRevocationTime.encodeXML(prefix,defaultNamespace));
        }
        writer.writeOpenTag(tagNames[0]);
        return writer.getOutput(); 
    }

    static {
        // The strings are kept encoded in two blobs: every chunk is preceded by its length
        // and each character is XOR-masked with the blob key and a 7-entry mask.
        String[] decoded = new String[5];
        int count = 0;
        String blob = "";
        int blobLength = blob.length();
        char chunkLength = '\u000e';
        int pos = -1;
        int key = 61;
        boolean lastBlob = false;
        while (true) {
            pos++;
            char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
            int n = 0;
            do {
                int mask;
                switch (n % 7) {
                    case 0:
                        mask = 83;
                        break;
                    case 1:
                        mask = 117;
                        break;
                    case 2:
                        mask = 124;
                        break;
                    case 3:
                        mask = 125;
                        break;
                    case 4:
                        mask = 16;
                        break;
                    case 5:
                        mask = 16;
                        break;
                    default:
                        mask = 20;
                        break;
                }
                chars[n] = (char) (chars[n] ^ (key ^ mask));
                n++;
            } while (n < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < blobLength) {
                chunkLength = blob.charAt(pos);
                continue;
            }
            if (lastBlob) {
                break;
            }
            blob = "";
            blobLength = blob.length();
            chunkLength = '\u0012';
            pos = -1;
            key = 30;
            lastBlob = true;
        }
        tagNames = decoded;
        rootElement = OCSPCertStatus.tagNames[0];
    }
    private OCSPRevocationMessage ocspRevocationMessage;
    private OCSPRevocationTime ocspRevocationTime;
    private static final String[] tagNames;
    
    public static OCSPCertStatus decode(Node node)throws XmlException{
        OCSPCertStatus certStatus = new OCSPCertStatus();
        boolean enabled = DataObject.isEnabled();
        NodeList certStatusList = node.getChildNodes();
        int i = certStatusList.getLength();
        if (enabled) {
            if (i == 0) {
                throw new XmlException(tagNames[1]);
            }
            certStatus.setNode(node);
            i = 0;
        }
        // Only the first recognised child element is decoded.
        while (i < certStatusList.getLength()){
            String str = certStatusList.item(i).getLocalName();
            if (str != null) {
                if (str.equals(tagNames[4])){
                    OCSPRevocationMessage ocspRevocationMessage = OCSPRevocationMessage.decode(certStatusList.item(i));
                    certStatus.setOcspRevocationMessage(ocspRevocationMessage);
                    return certStatus;
                }
                else if (str.equals(tagNames[3])){
                    OCSPRevocationTime ocspRevocationTime = OCSPRevocationTime.decode(certStatusList.item(i));
                    certStatus.setOcspRevocationTime(ocspRevocationTime);
                    return certStatus;
                }
            }
            i++;
        }
          
        return certStatus;
    }

    public OCSPRevocationMessage getOcspRevocationMessage() {
        return ocspRevocationMessage;
    }

    public void setOcspRevocationMessage(OCSPRevocationMessage ocspRevocationMessage) {
        this.ocspRevocationMessage = ocspRevocationMessage;
    }

    public OCSPRevocationTime getOcspRevocationTime() {
        return ocspRevocationTime;
    }

    public void setOcspRevocationTime(OCSPRevocationTime ocspRevocationTime) {
        this.ocspRevocationTime = ocspRevocationTime;
    }
}
