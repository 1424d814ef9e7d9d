/*
 * Represents one signature element as a tree of child objects that can be read from a DOM node and
 * written back as XML bytes. parse reads two optional attributes, then hands each element child to
 * the matching child type's decoder by local name and stores the result through the setters.
 * encode writes the attributes and then each present child's own encoding in a fixed order.
 * buildReferenceList turns the stored URI map or reference list into ReferenceWrapper objects. All
 * element and attribute names come from a table built once in the static initializer.
 */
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
import pl.com.galmelix.xml.tasks.AbstractResultType;
import pl.com.galmelix.xml.tasks.Format;
import pl.com.galmelix.xml.tasks.GMTTime;
import pl.com.galmelix.xml.tasks.SignatureToCreate;
import pl.com.galmelix.xml.tasks.SignedDataExport;
import pl.com.galmelix.xml.tasks.VerificationResult;

public class XmlSignature extends XmlNodeBase {
   private static final long serialVersionUID = -3115565775712450887L;
   /**
    * Set during class initialization to table entry 11, the same string encode passes to
    * writeOpenTag as its last step.
    */
   public static final String DEFAULT_VALUE;
   private URI uri = null;
   private String name = null;
   private Format header = null;
   private GMTTime info = null;
   private Attachment policy = null;
   private Group extras = null;
   private Envelope4 details = null;
   private SignatureToCreate extension = null;
   private VerificationResult links = null;
   private SignedDataExport options = null;
   private ReferenceList references = null;
   /**
    * Filled only by setCache or by parse; encode never writes it, but when present it decides the
    * whole output of buildReferenceList.
    */
   private UriMap cache = null;
   /**
    * Sixteen entries indexed directly by encode and parse as element names, attribute names and
    * the empty-element message.
    */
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

   public GMTTime getInfo() {
      return this.info;
   }

   public void setInfo(GMTTime info) {
      this.info = info;
   }

   public Format getHeader() {
      return this.header;
   }

   public void setHeader(Format header) {
      this.header = header;
   }

   public Attachment getPolicy() {
      return this.policy;
   }

   public void setPolicy(Attachment policy) {
      this.policy = policy;
   }

   public SignedDataExport getOptions() {
      return this.options;
   }

   public void setOptions(SignedDataExport options) {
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

   /**
    * Hands back the stored VerificationResult under its supertype, while the setter accepts only
    * VerificationResult.
    */
   public AbstractResultType getLinks() {
      return this.links;
   }

   public void setLinks(VerificationResult links) {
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
         // Each map entry becomes one wrapper whose id is the key's ASCII form and whose target is
         // the mapped URI; order follows the key set's iteration order.
         for (URI key : (Set<URI>) mappings.keySet()) {
            URI value = (URI) mappings.get(key);
            ReferenceWrapper ref = new ReferenceWrapper(value);
            ref.setId(key.toASCIIString());
            list.add(ref);
         }
         // An empty map still returns here, so the result is empty even if a reference list is
         // also set.
         return list;
      }

      if (this.references == null) {
         return list;
      }

      // Plain URIs are added before binary elements, so two URIs and one binary element give
      // wrappers at positions 0 and 1 for the URIs and 2 for the data.
      for (int i = 0; i < references.getUris().size(); i++) {
         URI uri = references.getUris().get(i);
         String key = "";
         try {
            key = ByteUtils.toUriString(uri);
            new URI(ByteUtils.toUriString(uri));
         } catch (URISyntaxException e) {
            e.printStackTrace();
         }
         ReferenceWrapper ref = new ReferenceWrapper(uri);
         ref.setId(key);
         list.add(ref);
      }

      // Binary elements wrap their data bytes instead of a URI, and the id comes from the
      // element's URI.
      for (int i = 0; i < references.getReferences().size(); i++) {
         BinaryDataElement element = references.getReferences().get(i);
         String key = ByteUtils.toUriString(element.getUri());
         ReferenceWrapper ref = new ReferenceWrapper(element.getData());
         ref.setId(key);
         list.add(ref);
      }

      return list;
   }

   public void setCache(UriMap cache) {
      this.cache = cache;
   }

   /**
    * uri, header and details are dereferenced with no null check, so they must be set before
    * calling; every other child is optional and skipped when null.
    */
   public byte[] encode(String interspace, String newline) {
      XmlWriter xw = new XmlWriter(interspace, newline);
      xw.writeIndented(lookupStrings[14]);
      xw.writeAttribute(lookupStrings[4], this.name);
      xw.writeAttribute(lookupStrings[12], this.uri.toString());
      xw.writeBlankLine(this.valid);
      // The same indent string is passed to each child, and the children's byte arrays are
      // concatenated in this order: header, policy, references, extras, details, extension, links,
      // options.
      xw.writeRawBytes(this.header.encodeXML(interspace + "", newline));

      if (this.policy != null) {
         xw.writeRawBytes(this.policy.serialize(interspace + "", newline));
      }

      if (this.references != null) {
         xw.writeRawBytes(this.references.encode(interspace + "", newline));
      }

      if (this.extras != null) {
         xw.writeRawBytes(this.extras.serialize(interspace + "", newline));
      }

      xw.writeRawBytes(this.details.serialize(interspace + "", newline));

      if (this.extension != null) {
         xw.writeRawBytes(this.extension.encodeXML(interspace + "", newline));
      }

      if (this.links != null) {
         xw.writeRawBytes(this.links.encodeXML(interspace + "", newline));
      }

      if (this.options != null) {
         xw.writeRawBytes(this.options.encodeXML(interspace + "", newline));
      }

      xw.writeOpenTag(lookupStrings[11]);
      return xw.getOutput();
   }

   /**
    * Attributes and children are optional; a repeated child name overwrites the earlier one
    * through its setter, and unknown names are ignored.
    */
   public static XmlSignature parse(Node parent) throws XmlException {
      XmlSignature r = new XmlSignature();
      r.setNode(parent);
      NamedNodeMap at = parent.getAttributes();

      // A malformed URI attribute is wrapped in XmlException so callers see a single exception
      // type.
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
         // Text, comment and other non-element children have no local name and are skipped;
         // matching by local name ignores any namespace prefix.
         if (localName == null) {
            continue;
         }

         if (localName.equals(lookupStrings[7])) {
            r.setHeader(Format.decode(children.item(i)));
         } else if (localName.equals(lookupStrings[10])) {
            r.setPolicy(Attachment.parse(children.item(i)));
         } else if (localName.equals(lookupStrings[2])) {
            r.setCache(UriMap.fromNode(children.item(i)));
         } else if (localName.equals(lookupStrings[8])) {
            r.setReferences(ReferenceList.parse(children.item(i)));
         } else if (localName.equals(lookupStrings[6])) {
            // Any failure from Group.parse, checked or not, is rewrapped as XmlException.
            try {
               r.setExtras(Group.parse(children.item(i)));
            } catch (Exception e) {
               throw new XmlException(e.getMessage(), e);
            }
         } else if (localName.equals(lookupStrings[5])) {
            r.setDetails(Envelope4.parse(children.item(i)));
         } else if (localName.equals(lookupStrings[9])) {
            r.setLinks(VerificationResult.decode(children.item(i)));
         } else if (localName.equals(lookupStrings[1])) {
            r.setOptions(SignedDataExport.decode(children.item(i)));
         } else if (localName.equals(lookupStrings[13])) {
            r.setExtension(SignatureToCreate.decode(children.item(i)));
         }
      }

      // The check counts every child node, so an element holding only whitespace text passes it
      // and returns with its children unset.
      if (children.getLength() == 0) {
         throw new XmlException(lookupStrings[15]);
      }

      return r;
   }

   public SignatureToCreate getExtension() {
      return this.extension;
   }

   public void setExtension(SignatureToCreate extension) {
      this.extension = extension;
   }

   // Decodes the string table: each blob holds length-prefixed chunks XOR-masked with a per-blob seed.
   static {
      String[] decoded = new String[16];
      int count = 0;
      String blob = "";
      // The XOR key for a character is seed ^ mask, where the mask cycles through seven values by
      // position; for example, position 8 uses j % 7 = 1, mask 67, and with seed 7 gives key 68.
      int seed = 7;
      int chunkLength = 3;
      int pos = -1;
      boolean firstBlob = true;

      while (true) {
         pos++;
         // pos starts at -1 and is pre-incremented, so each chunk starts one past the length
         // character that precedes it.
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
            // The character after a chunk gives the next chunk's length as its code value.
            chunkLength = blob.charAt(pos);
            continue;
         }

         // When the first blob is exhausted, decoding restarts on the second blob with seed 19 and
         // a first chunk length of 9.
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
