/*
 * Builds a W3C DOM document in memory and turns it into bytes or text. Each instance owns one
 * empty document from a default factory. A root can be made at construction or later, and elements
 * from createTextElement stay detached until passed to appendToRoot or appendChild. toBytes
 * serializes the whole document with an identity Transformer, and toText decodes that output with
 * the charset name set once in the static initializer.
 */
package pl.com.galmelix.xml;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DomBuilder {
   /**
    * Set by the static initializer and read only by toText, as the charset for decoding the
    * serialized bytes.
    */
   private static final String charsetName;
   private DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
   private DocumentBuilder db;
   private Document document;
   private Element rootElement;

   public DomBuilder() throws ParserConfigurationException {
      this.db = this.dbf.newDocumentBuilder();
      this.document = this.db.newDocument();
   }

   public DomBuilder(String rootName) throws ParserConfigurationException {
      this();
      this.createRootElement(rootName);
   }

   public Document getDocument() {
      return this.document;
   }

   public Element getRootElement() {
      return this.rootElement;
   }

   /**
    * A DOM document takes only one element child, so a second call makes appendChild throw a
    * DOMException after rootElement has already been overwritten.
    */
   public Element createRootElement(String rootName) {
      this.rootElement = this.document.createElement(rootName);
      this.document.appendChild(this.rootElement);
      return this.rootElement;
   }

   public Element createTextElement(String name, String value) {
      Element tempEle = this.document.createElement(name);
      tempEle.setTextContent(value);
      return tempEle;
   }

   /**
    * createRootElement must have run first, directly or through the one-argument constructor;
    * otherwise rootElement is null and this throws NullPointerException.
    */
   public Element appendToRoot(Element el) {
      this.rootElement.appendChild(el);
      return el;
   }

   public Element appendChild(Element parent, Element child) {
      parent.appendChild(child);
      return child;
   }

   public byte[] toBytes() throws TransformerException {
      TransformerFactory tf = TransformerFactory.newInstance();
      Transformer transformer = tf.newTransformer();
      DOMSource domSource = new DOMSource(this.document);
      ByteArrayOutputStream os = new ByteArrayOutputStream();
      StreamResult sr = new StreamResult(os);
      transformer.transform(domSource, sr);
      return os.toByteArray();
   }

   public String toText() throws UnsupportedEncodingException, TransformerException {
      // The charset has to match the encoding the transformer wrote; an unsupported name surfaces
      // as UnsupportedEncodingException.
      return new String(this.toBytes(), charsetName);
   }

   static {
      char[] chars = "".toCharArray();
      int index = 0;

      // xor-masked literal
      do {
         int mask;
         switch(index % 7) {
         case 0:
            mask = 102;
            break;
         case 1:
            mask = 79;
            break;
         case 2:
            mask = 20;
            break;
         case 3:
            mask = 117;
            break;
         case 4:
            mask = 30;
            break;
         case 5:
            mask = 103;
            break;
         default:
            mask = 18;
         }

         // Each character is XORed with 52 combined with a mask chosen by its position modulo 7,
         // so the key pattern repeats every seven characters.
         chars[index] = (char)(chars[index] ^ (52 ^ mask));
         ++index;
      } while(index < chars.length);

      charsetName = (new String(chars)).intern();
   }
}
