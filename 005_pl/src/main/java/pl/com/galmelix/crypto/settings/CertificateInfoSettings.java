package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlWriter;

public class CertificateInfoSettings {
   private String subjectTag;
   private String issuerTag;
   private String serialTag;
   private String subject;
   private String issuer;
   private String serial;
   private static final String[] tagNames;
   public static final String label;


   public String getIssuer() {
      return this.issuer;
   }

   public void setIssuer(String issuer) {
      this.issuer = issuer;
   }

   public String getSerial() {
      return this.serial;
   }

   public void setSerial(String serial) {
      this.serial = serial;
   }

   public String getSubject() {
      return this.subject;
   }

   public void setSubject(String subject) {
      this.subject = subject;
   }

   public byte[] encode(String encoding) throws Exception {
      XmlWriter writer = new XmlWriter("", encoding);
      XmlNodeBase[] nodes = Settings.getXmlNodes();
      writer.writePrefixed(tagNames[6], true);
      String value = this.issuer;
      if(nodes != null) {
         if(value != null) {
            writer.writePrefixed(this.issuerTag, false);
            writer.writeEscaped(this.issuer);
            writer.writeOpenTag(this.issuerTag);
         }

         value = this.serial;
         if(value != null) {
            writer.writePrefixed(this.serialTag, false);
            writer.writeEscaped(this.serial);
            writer.writeOpenTag(this.serialTag);
         }

         value = this.subject;
      }

      if(value != null) {
         writer.writePrefixed(this.subjectTag, false);
         writer.writeEscaped(this.subject);
         writer.writeOpenTag(this.subjectTag);
      }

      writer.writeOpenTag(tagNames[2]);
      return writer.getOutput();
   }

   public CertificateInfoSettings() {
      this.subjectTag = tagNames[1];
      this.issuerTag = tagNames[7];
      this.serialTag = tagNames[3];
      this.subject = null;
      this.issuer = null;
      this.serial = null;
   }

   public CertificateInfoSettings(KeyCertInfo info) {
      this.subjectTag = tagNames[4];
      this.issuerTag = tagNames[5];
      this.serialTag = tagNames[0];
      this.subject = null;
      this.issuer = null;
      this.serial = null;
      this.setIssuer(info.getBasicIssuer());
      this.setSubject(info.getBasicSubject());
      this.setSerial(info.getSerial());
   }

   public static CertificateInfoSettings parse(Node node) throws XmlException {
      CertificateInfoSettings settings = new CertificateInfoSettings();
      NodeList childNodes = node.getChildNodes();
      XmlNodeBase[] nodes = Settings.getXmlNodes();
      int index = 0;

      while(index < childNodes.getLength()) {
         String localName = childNodes.item(index).getLocalName();
         if(nodes != null) {
            if(localName != null) {
               if(localName.equals(settings.subjectTag)) {
                  settings.setSubject(XmlSerializer.passThrough(childNodes.item(index).getChildNodes().item(0).getNodeValue()));
               }

               if(childNodes.item(index).getLocalName().equals(settings.serialTag)) {
                  settings.setSerial(XmlSerializer.passThrough(childNodes.item(index).getChildNodes().item(0).getNodeValue()));
               }

               if(childNodes.item(index).getLocalName().equals(settings.issuerTag)) {
                  settings.setIssuer(XmlSerializer.passThrough(childNodes.item(index).getChildNodes().item(0).getNodeValue()));
               }
            }
         } else if(localName.equals(settings.subjectTag)) {
            settings.setIssuer(XmlSerializer.passThrough(childNodes.item(index).getChildNodes().item(0).getNodeValue()));
         }

         ++index;
         if(nodes == null) {
            break;
         }
      }

      return settings;
   }

   static {
      // Decodes the obfuscated tag names; they are packed in two strings with different keys.
      String[] names = new String[8];
      int count = 0;
      String packed = "";
      int packedLength = packed.length();
      char partLength = '\u0006';
      int position = -1;
      int key = 103;
      boolean lastPart = false;

      while(true) {
         ++position;
         char[] chars = packed.substring(position, position + partLength).toCharArray();
         int index = 0;
         do {
            int mask;
            switch(index % 7) {
               case 0:
                  mask = 102;
                  break;
               case 1:
                  mask = 71;
                  break;
               case 2:
                  mask = 63;
                  break;
               case 3:
                  mask = 31;
                  break;
               case 4:
                  mask = 123;
                  break;
               case 5:
                  mask = 122;
                  break;
               default:
                  mask = 112;
            }

            chars[index] = (char)(chars[index] ^ (key ^ mask));
            ++index;
         } while(index < chars.length);

         names[count++] = new String(chars).intern();
         position += partLength;
         if(position < packedLength) {
            partLength = packed.charAt(position);
            continue;
         }

         if(lastPart) {
            break;
         }

         packed = "";
         packedLength = packed.length();
         partLength = '\u000e';
         position = -1;
         key = 3;
         lastPart = true;
      }

      tagNames = names;
      label = tagNames[2];
   }
}
