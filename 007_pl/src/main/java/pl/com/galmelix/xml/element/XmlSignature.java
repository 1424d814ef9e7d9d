package pl.com.galmelix.xml.element;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class XmlSignature extends XmlNodeBase {
   private static final long serialVersionUID = -3115565775712450887L;
   public static final String DEFAULT_VALUE;
   private URI uri = null;
   private String name = null;
   private HeaderElement header = null;
   private InfoElement info = null;
   private Attachment policy = null;
   private Group extras = null;
   private Envelope4 details = null;
   private ExtensionElement extension = null;
   private LinksElement links = null;
   private OptionsElement options = null;
   private ReferenceList references = null;
   private UriMap cache = null;
   private static final String[] lookupStrings;

   public String getName() {
      return this.name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public URI getUri() {
      return this.uri;
   }

   public void setUri(URI uri) {
      this.uri = uri;
   }

   public InfoElement getInfo() {
      return this.info;
   }

   public void setInfo(InfoElement info) {
      this.info = info;
   }

   public HeaderElement getHeader() {
      return this.header;
   }

   public void setHeader(HeaderElement header) {
      this.header = header;
   }

   public Attachment getPolicy() {
      return this.policy;
   }

   public void setPolicy(Attachment policy) {
      this.policy = policy;
   }

   public OptionsElement getOptions() {
      return this.options;
   }

   public void setOptions(OptionsElement options) {
      this.options = options;
   }

   public Group getExtras() {
      return this.extras;
   }

   public void setExtras(Group extras) {
      this.extras = extras;
   }

   public Envelope4 getDetails() {
      return this.details;
   }

   public void setDetails(Envelope4 details) {
      this.details = details;
   }

   public LinksBase getLinks() {
      return this.links;
   }

   public void setLinks(LinksElement links) {
      this.links = links;
   }

   public ReferenceList getReferences() {
      return this.references;
   }

   public void setReferences(ReferenceList references) {
      this.references = references;
   }

   // The URI map takes precedence; the reference list is used only when no map is set.
   public List<ReferenceWrapper> buildReferenceList() {
      ArrayList list = new ArrayList();

      if (this.cache != null) {
         Map mappings = this.cache.getMappings();
         for (URI key : (Set<URI>) mappings.keySet()) {
            URI value = (URI) mappings.get(key);
            ReferenceWrapper ref = new ReferenceWrapper(value);
            ref.setDataKey(key.toASCIIString());
            list.add(ref);
         }
         return list;
      }

      if (this.references == null) {
         return list;
      }

      for (int i = 0; i < references.getUris().size(); i++) {
         URI uri = (URI) references.getUris().get(i);
         String key = "";
         try {
            key = ByteUtils.toUriString(uri);
            new URI(ByteUtils.toUriString(uri));
         } catch (URISyntaxException e) {
            e.printStackTrace();
         }
         ReferenceWrapper ref = new ReferenceWrapper(uri);
         ref.setDataKey(key);
         list.add(ref);
      }

      for (int i = 0; i < references.getReferences().size(); i++) {
         BinaryDataElement element = (BinaryDataElement) references.getReferences().get(i);
         String key = ByteUtils.toUriString(element.getUri());
         ReferenceWrapper ref = new ReferenceWrapper(element.getData());
         ref.setDataKey(key);
         list.add(ref);
      }

      return list;
   }

   public void setCache(UriMap cache) {
      this.cache = cache;
   }

   public byte[] encode(String interspace, String newline) {
      XmlWriter xw = new XmlWriter(interspace, newline);
      xw.writeEntry(lookupStrings[14]);
      xw.writeAttribute(lookupStrings[4], this.name);
      xw.writeAttribute(lookupStrings[12], this.uri.toString());
      xw.writeBytes2(namespaceDeclarations);
      xw.writeBytes2(this.header.encode(interspace + "", newline));

      if (this.policy != null) {
         xw.writeBytes2(this.policy.encode(interspace + "", newline));
      }

      if (this.references != null) {
         xw.writeBytes2(this.references.encode(interspace + "", newline));
      }

      if (this.extras != null) {
         xw.writeBytes2(this.extras.serialize(interspace + "", newline));
      }

      xw.writeBytes2(this.details.serialize(interspace + "", newline));

      if (this.extension != null) {
         xw.writeBytes2(this.extension.encode(interspace + "", newline));
      }

      if (this.links != null) {
         xw.writeBytes2(this.links.encode(interspace + "", newline));
      }

      if (this.options != null) {
         xw.writeBytes2(this.options.encode(interspace + "", newline));
      }

      xw.writeElement(lookupStrings[11]);
      return xw.toByteArray();
   }

   public static XmlSignature parse(Node parent) throws XmlException {
      XmlSignature r = new XmlSignature();
      r.setNode(parent);
      NamedNodeMap at = parent.getAttributes();

      try {
         if (at.getNamedItem(lookupStrings[0]) != null) {
            r.setUri(new URI(at.getNamedItem(lookupStrings[0]).getNodeValue()));
         }
      } catch (URISyntaxException e) {
         throw new XmlException(e.getMessage(), e);
      }

      if (at.getNamedItem(lookupStrings[3]) != null) {
         r.setName(at.getNamedItem(lookupStrings[3]).getNodeValue());
      }

      NodeList children = parent.getChildNodes();

      for (int i = 0; i < children.getLength(); i++) {
         String localName = children.item(i).getLocalName();
         if (localName == null) {
            continue;
         }

         if (localName.equals(lookupStrings[7])) {
            r.setHeader(HeaderElement.parse(children.item(i)));
         } else if (localName.equals(lookupStrings[10])) {
            r.setPolicy(Attachment.parse(children.item(i)));
         } else if (localName.equals(lookupStrings[2])) {
            r.setCache(UriMap.parse(children.item(i)));
         } else if (localName.equals(lookupStrings[8])) {
            r.setReferences(ReferenceList.parse(children.item(i)));
         } else if (localName.equals(lookupStrings[6])) {
            r.setExtras(Group.parse(children.item(i)));
         } else if (localName.equals(lookupStrings[5])) {
            r.setDetails(Envelope4.parse(children.item(i)));
         } else if (localName.equals(lookupStrings[9])) {
            r.setLinks(LinksElement.parse(children.item(i)));
         } else if (localName.equals(lookupStrings[1])) {
            r.setOptions(OptionsElement.parse(children.item(i)));
         } else if (localName.equals(lookupStrings[13])) {
            r.setExtension(ExtensionElement.parse(children.item(i)));
         }
      }

      if (children.getLength() == 0) {
         throw new XmlException(lookupStrings[15]);
      }

      return r;
   }

   public ExtensionElement getExtension() {
      return this.extension;
   }

   public void setExtension(ExtensionElement extension) {
      this.extension = extension;
   }

   // Decodes the string table: each blob holds length-prefixed chunks XOR-masked with a per-blob seed.
   static {
      String[] decoded = new String[16];
      int count = 0;
      String blob = "";
      int seed = 7;
      int chunkLength = 3;
      int pos = -1;
      boolean firstBlob = true;

      while (true) {
         pos++;
         char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
         int j = 0;
         do {
            int mask;
            switch (j % 7) {
               case 0:
                  mask = 71;
                  break;
               case 1:
                  mask = 67;
                  break;
               case 2:
                  mask = 93;
                  break;
               case 3:
                  mask = 86;
                  break;
               case 4:
                  mask = 41;
                  break;
               case 5:
                  mask = 18;
                  break;
               default:
                  mask = 11;
                  break;
            }
            chars[j] = (char) (chars[j] ^ (seed ^ mask));
            j++;
         } while (j < chars.length);

         decoded[count++] = new String(chars).intern();
         pos += chunkLength;
         if (pos < blob.length()) {
            chunkLength = blob.charAt(pos);
            continue;
         }

         if (firstBlob) {
            firstBlob = false;
            blob = "";
            chunkLength = '\t';
            seed = 19;
            pos = -1;
            continue;
         }

         break;
      }

      lookupStrings = decoded;
      DEFAULT_VALUE = lookupStrings[11];
   }
}
