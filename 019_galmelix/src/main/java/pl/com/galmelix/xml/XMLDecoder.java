/*
 * Parses XML text or bytes into DOM documents, optionally checks them against XSD schemas loaded
 * through ResourceLoader, and turns the results into signature collections or into
 * PrimaryDocument, SecondaryDocument, Settings and XmlElement objects. parse2 and parseAndValidate
 * both parse through parse3, while the collecting methods take an already parsed Document. Schema
 * validation in validateNodes and parseAndValidate runs only when the validating flag is set,
 * which the no-argument constructor derives from FileUtils.isJavaVersionOk. Schema names, element
 * names, a charset name and message prefixes all come from a static string table XOR-decoded at
 * class load. The parser error handler is one static instance shared by every XMLDecoder.
 */
package pl.com.galmelix.xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

import org.apache.xml.security.c14n.CanonicalizationException;
import pl.com.galmelix.crypto.common.utils.FileUtils;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.resources.ResourceLoader;
import pl.com.galmelix.sax.filters.ElementFilter;
import pl.com.galmelix.xml.documents.PrimaryDocument;
import pl.com.galmelix.xml.documents.SecondaryDocument;
import pl.com.galmelix.xml.elements.XmlElement;
import pl.com.galmelix.xml.signature.Reference;
import pl.com.galmelix.xml.signature.SignatureCollection;
import pl.com.galmelix.xml.signature.SignatureProperty;
import pl.com.galmelix.xml.signature.XmlSignature;

public class XMLDecoder
{
   public static final String marker = decrypt(xor(""));

   private static final String[] strings;

   static
   {
      // Static initialisers run in textual order, so marker is set before this table and
      // defaultSchema after it.
      String dst[] = new String[23];
      dst[0] = decrypt(xor(""));
      dst[1] = decrypt(xor(""));
      dst[2] = decrypt(xor(""));
      dst[3] = decrypt(xor(""));
      dst[4] = decrypt(xor(""));
      dst[5] = decrypt(xor(""));
      dst[6] = decrypt(xor(""));
      dst[7] = decrypt(xor(""));
      dst[8] = decrypt(xor(""));
      dst[9] = decrypt(xor(""));
      dst[10] = decrypt(xor(""));
      dst[11] = decrypt(xor(""));
      dst[12] = decrypt(xor(""));
      dst[13] = decrypt(xor(""));
      dst[14] = decrypt(xor(""));
      dst[15] = decrypt(xor(""));
      dst[16] = decrypt(xor(""));
      dst[17] = decrypt(xor(""));
      dst[18] = decrypt(xor(""));
      dst[19] = decrypt(xor(""));
      dst[20] = decrypt(xor(""));
      dst[21] = decrypt(xor(""));
      dst[22] = decrypt(xor(""));
      strings = dst;
   }

   /**
    * Read by validateNodes and parseAndValidate; validate2 validates whatever its value.
    */
   private boolean validating = false;

   public XMLDecoder()
   {
      // Validation is switched on exactly when FileUtils.isJavaVersionOk returns false; the other
      // constructor sets it directly.
      this.validating = !FileUtils.isJavaVersionOk();

   }

   public XMLDecoder(boolean validating)
   {
      this.validating = validating;
   }

   /**
    * Creates the ParserErrorHandler on first use and keeps it in the static field, so builders
    * from every instance get the same handler.
    */
   private ErrorHandler getErrorHandler()
   {
      if (errorHandler == null)
      {
         errorHandler = new ParserErrorHandler();
      }
      return errorHandler;
   }

   private DocumentBuilder createBuilder() throws ParserConfigurationException
   {
      // A new factory and builder are made for each parse, so no DocumentBuilder is shared between
      // calls.
      DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
      documentBuilderFactory.setNamespaceAware(true);
      documentBuilderFactory.setIgnoringElementContentWhitespace(true);
      // DTD validation stays off; schema checks are done separately through Validator objects.
      documentBuilderFactory.setValidating(false);
      // Both entity features are off so the parser does not load external general or parameter
      // entities referenced from the input.
      documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      DocumentBuilder builder = documentBuilderFactory.newDocumentBuilder();
      builder.setErrorHandler(getErrorHandler());
      return builder;
   }


   /**
    * Loads the named schema resource as a URL and compiles a fresh Schema on each call, using the
    * schema language held in strings[3].
    */
   private synchronized Validator createValidator(String filename) throws MalformedURLException, URISyntaxException, SAXException
   {
      SchemaFactory schemaFactory = SchemaFactory.newInstance(strings[3]);
      URL schemaUrl = ResourceLoader.getUrl(filename);
      Schema sch = schemaFactory.newSchema(schemaUrl);
      return sch.newValidator();
   }

   public Document parse3(InputStream is) throws XmlException
   {
      try
      {
         DocumentBuilder db = createBuilder();
         return db.parse(is);
      } catch (SAXParseException e)
      {
         // SAXParseException extends SAXException, so its handler has to precede the general
         // SAXException one or the code would not compile.
         throw new XmlException(strings[19] + e.getMessage() + strings[17] + e.getLineNumber() + strings[18] + e.getColumnNumber());
      } catch (ParserConfigurationException e)
      {
         throw new XmlException(strings[16] + e.getMessage());
      } catch (SAXException e)
      {
         throw new XmlException(strings[8] + e.getMessage());
      } catch (IOException e)
      {
         throw new XmlException(strings[10] + e.getMessage());
      }
   }

   /**
    * Zamienia tablicę bity na Dokument DOM. Nie waliduje schmematu.
    *
    * @param bytes tablica bajtów
    * @return obiekt Document
    * @throws XmlException gdy bylo blad parsowania XML
    */
   public Document parse2(byte[] bytes) throws XmlException
   {
      // The parser reads the encoding from the bytes or the XML declaration, so no charset is
      // applied here.
      InputStream is = new ByteArrayInputStream(bytes);
      return parse3(is);
   }

   /**
    * Sprawdza, czy ciąg bajtów jest poprawnym XMLem zgodnym ze schematem; przy błędzie próbuje drugiego schematu
    *
    * @param bytes do sprawdzenia
    * @throws Exception gdy blad walidacji
    */
   public void validate2(byte[] bytes) throws Exception
   {
      try
      {
         // First attempt uses schema strings[4]; any exception, from loading the schema or from an
         // invalid document, moves to the second schema in the catch block.
         URL schemaUrl = ResourceLoader.getUrl(strings[4]);
         SchemaFactory sf = SchemaFactory.newInstance(strings[3]);
         Schema sch = sf.newSchema(schemaUrl);
         Validator v = sch.newValidator();

         XMLReader xr = XMLReaderFactory.createXMLReader();
         xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
         xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         // Events from the reader pass through an ElementFilter built with the element name
         // strings[2] before reaching the validator.
         ElementFilter filter = new ElementFilter(xr, strings[2], null);
         SAXSource ss = new SAXSource(filter, new InputSource(new ByteArrayInputStream(bytes)));
         v.validate(ss);
      } catch (Exception e)
      {
         // Second attempt uses schema strings[1]; its exceptions are not caught, so a document
         // failing both schemas reaches the caller with the second error.
         URL schemaUrl = ResourceLoader.getUrl(strings[1]);
         SchemaFactory sf = SchemaFactory.newInstance(strings[3]);
         Schema sch = sf.newSchema(schemaUrl);
         Validator v = sch.newValidator();

         XMLReader xr = XMLReaderFactory.createXMLReader();
         xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
         xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         ElementFilter filter = new ElementFilter(xr, strings[2], null);
         SAXSource ss = new SAXSource(filter, new InputSource(new ByteArrayInputStream(bytes)));
         v.validate(ss);
      }

   }

   /**
    * Validates each node named strings[2] against schemaFileName when validating is set; attempt
    * counts tries starting at 0, and a retry always uses schema strings[4].
    */
   private void validateNodes(NodeList nodes, String schemaFileName, int attempt) throws URISyntaxException, IOException, SAXException
   {
      try
      {
         if (this.validating)
         {
            Validator v = createValidator(schemaFileName);
            for (int i = 0; i < nodes.getLength(); i++)
            {
               if (nodes.item(i).getNodeName().equals(strings[2]))
                  v.validate(new DOMSource(nodes.item(i)));
            }
         }
      } catch (SAXParseException e)
      {
         // An error reported as SAXParseException is printed and logged, not rethrown, and the
         // loop stops at that node.
         String s = strings[20] + e.getMessage();
         System.err.println(s);
         Log.log(s);
      } catch (SAXException e)
      {
         // Przy błędzie walidacji ponawia raz z drugim schematem
         if (attempt == 1)
         {
            // Trace: the first call passes 0, a failure retries with strings[4] and attempt 1, and
            // a second failure is rethrown.
            throw e;
         }
         validateNodes(nodes, strings[4], attempt + 1);
      }
   }


   /**
    * Zwraca elementy dokumentu zdekodowane jako podpisy, z pominięciem podpisów, których referencja ma wyróżniony typ
    *
    * @param doc dokument
    * @return kolekcja podpisów zawartych w dokumencie
    * @throws java.lang.Exception gdy wynikowa kolekcja jest pusta
    */
   public SignatureCollection collectElements(Document doc) throws Exception
   {

      Node n;
      // getElementsByTagName searches the whole document in document order and returns a live
      // list, reused for validation and decoding.
      NodeList nodeList = doc.getElementsByTagName(strings[2]);


      // Validation of all matching nodes finishes before any decoding, with schema strings[1]
      // first and strings[4] as the fallback.
      validateNodes(nodeList, strings[1], 0);

      SignatureCollection signatureCollection = new SignatureCollection();

      for (int i = 0; i < nodeList.getLength(); i++)
      {
         if (nodeList.item(i).getNodeName().equals(strings[2]))
         {
            n = nodeList.item(i);


            XmlSignature signature = XmlSignature.decode(n);

            boolean content = false;

            // A signature counts as content when any reference has type strings[13]; the loop
            // stops at the first such reference, and a null type never matches.
            for (int j = 0; j < signature.getSignedInfo().getReferences().size(); j++)
            {
               Reference r = (Reference) signature.getSignedInfo().getReferences().get(j);
               if (!ControlFlags.bypass)
               {
                  if (r.getType() != null)
                  {
                     if (r.getType().equals(strings[13]))
                     {
                        content = true;
                        break;
                     }
                  }
               }
            }

            // Only signatures without such a reference are kept, and only while
            // ControlFlags.bypass is false; three signatures of which one has a content reference
            // give a collection of two.
            if (!ControlFlags.bypass)
            {
               if (!content)
               {
                  signatureCollection.getSignatures().add(signature);
               }
            }


         }
      }

      // An empty result, whether the document had no signatures or all were skipped, throws with
      // message strings[14].
      if (signatureCollection.getSignatures().size() == 0)
      {
         throw new Exception(strings[14]);
      }

      return signatureCollection;
   }

   /**
    * Validates all matching nodes as collectElements does, then decodes and returns only the
    * first; with none it throws NoSuchFieldException.
    */
   public XmlSignature getFirstElement(Document doc) throws NoSuchFieldException, SAXException, IOException, XmlException, URISyntaxException,
           CanonicalizationException, DOMException, TransformerFactoryConfigurationError, TransformerException
   {
      Node n;
      NodeList nodeList = doc.getElementsByTagName(strings[2]);
      validateNodes(nodeList, strings[1], 0);


      for (int i = 0; i < nodeList.getLength(); i++)
      {
         if (nodeList.item(i).getNodeName().equals(strings[2]))
         {
            n = nodeList.item(i);


            XmlSignature signature = XmlSignature.decode(n);


            return signature;
         }
      }

      throw new NoSuchFieldException(strings[15]);
   }


   /**
    * Zwraca elementy dokumentu zdekodowane jako podpisy; podpisy z pasującą właściwością otrzymują podaną flagę
    *
    * @param doc dokument
    * @param inverted wartość flagi ustawiana pasującym podpisom
    * @return kolekcja podpisów zawartych w dokumencie
    * @throws XmlException gdy wynikowa kolekcja jest pusta
    */
   public SignatureCollection collectElementsFlagged(Document doc, boolean inverted) throws URISyntaxException, SAXException, IOException, XmlException,
           DOMException, CanonicalizationException, TransformerFactoryConfigurationError, TransformerException
   {

      Node n;
      // Unlike collectElements and getFirstElement, no schema validation is done here.
      NodeList nodeList = doc.getElementsByTagName(strings[2]);
      SignatureCollection signatureCollection = new SignatureCollection();

      for (int i = 0; i < nodeList.getLength(); i++)
      {
         if (nodeList.item(i).getNodeName().equals(strings[2]))
         {
            n = nodeList.item(i);


            XmlSignature signature = XmlSignature.decode(n);

            // Properties may be null, in which case the signature is still added with its flag
            // untouched.
            ArrayList<SignatureProperty> subelements = signature.getProperties();

            if (!ControlFlags.bypass)
            {
               if (subelements != null)
               {
                  for (int j = 0; j < signature.getProperties().size(); j++)
                  {
                     SignatureProperty element = (SignatureProperty) signature.getProperties().get(j);


                     if (!ControlFlags.bypass)
                     {
                        if (element.getName() != null)
                        {

                           String stringValue = element.getName();

                           if (!ControlFlags.bypass)
                           {
                              // A property matches when its name equals strings[22] ignoring case
                              // and its value, decoded with charset strings[11], starts with
                              // strings[21]; a match sets the inverted flag to the argument, and
                              // further matches set the same value again.
                              if (stringValue.equalsIgnoreCase(strings[22]))
                              {
                                 stringValue = new String(element.getValue(), strings[11]);

                                 if (!ControlFlags.bypass)
                                 {
                                    if (stringValue.startsWith(strings[21]))
                                    {
                                       signature.setInverted(inverted);

                                    }
                                 }
                              }
                           }


                        }
                     }

                  }
               }
               // Each decoded signature is added whether or not a property matched, as long as
               // ControlFlags.bypass is false.
               signatureCollection.getSignatures().add(signature);
            }


         }
      }

      // An empty collection throws XmlException with message strings[14], where collectElements
      // throws a plain Exception.
      if (signatureCollection.getSignatures().size() == 0)
      {
         throw new XmlException(strings[14]);
      }


      return signatureCollection;
   }

   public static synchronized void setSchemaFactory(SchemaFactory schemaFactory)
   {
   }

   /**
    * Encodes the text with charset strings[11], parses it through parse3 and validates the whole
    * document against schemaFile when validating is set and ControlFlags.bypass is false; checked
    * failures are rethrown as plain Exception with a prefix naming the kind.
    */
   public Document parseAndValidate(String xml, String schemaFile) throws Exception
   {
      try
      {
         InputStream is = new ByteArrayInputStream(xml.getBytes(strings[11]));
         Document document = parse3(is);
         if (!ControlFlags.bypass)
         {
            if (validating)
            {
               // createValidator builds a new Schema and Validator per call, so the schema
               // resource is read on every validation.
               Validator v = createValidator(schemaFile);
               v.validate(new DOMSource(document));
            }
         }
         return document;

      } catch (UnsupportedEncodingException e)
      {
         throw new Exception(strings[9] + e.getMessage());
      } catch (SAXException e)
      {
         throw new Exception(strings[8] + e.getMessage());
      } catch (IOException e)
      {
         throw new Exception(strings[10] + e.getMessage());
      } catch (URISyntaxException e)
      {
         throw new Exception(strings[7] + e.getMessage());
      }


   }


   public PrimaryDocument decodePrimaryDocument(String xml) throws Exception
   {
      Document document = parseAndValidate(xml, strings[5]);
      // The document's first child goes to PrimaryDocument.decode, so the root element must come
      // first; a leading comment or processing instruction would be passed instead.
      PrimaryDocument primaryDocument = PrimaryDocument.decode(document.getFirstChild());
      return primaryDocument;

   }


   public Settings decodeSettings(String xml) throws Exception
   {
      // Same steps as decodePrimaryDocument, with schema strings[12] and Settings.decode.
      Document document = parseAndValidate(xml, strings[12]);
      final Settings settings = Settings.decode(document.getFirstChild());
      return settings;

   }

   public SecondaryDocument decodeSecondaryDocument(String xml) throws Exception
   {
      // Same steps as decodePrimaryDocument, with schema strings[6] and SecondaryDocument.decode.
      Document document = parseAndValidate(xml, strings[6]);
      SecondaryDocument secondaryDocument = SecondaryDocument.decode(document.getFirstChild());
      return secondaryDocument;

   }

   public XmlElement decodeXmlElement(String xml) throws Exception
   {
      // Same steps as decodePrimaryDocument, with schema strings[0] and XmlElement.decode.
      Document document = parseAndValidate(xml, strings[0]);
      XmlElement xmlElement = XmlElement.decode(document.getFirstChild());
      return xmlElement;
   }


   private static String defaultSchema = decrypt(xor(""));

   /**
    * Only checks the text against defaultSchema and discards the parsed document; when validating
    * is off only parsing takes place.
    */
   public void validateDefault(String xml) throws Exception
   {
      parseAndValidate(xml, defaultSchema);

   }

   private static ErrorHandler errorHandler = null;


   // Odwraca szyfrowanie tablicy napisów: XOR z pięcioma powtarzanymi kluczami
   private static String decrypt(char[] s)
   {
      // Each position is XORed with one of five keys cycled by position modulo 5, so index 7 takes
      // the key for 7 % 5 = 2; the passed array is changed in place before the result is interned.
      int i = 0;
      do
      {
         int key;
         switch (i % 5)
         {
            case 0:
               key = 104;
               break;
            case 1:
               key = 126;
               break;
            case 2:
               key = 7;
               break;
            case 3:
               key = 101;
               break;
            default:
               key = 48;
               break;
         }
         s[i] = (char) (s[i] ^ key);
         i++;
      } while (i < s.length);
      return new String(s).intern();
   }

   // Napisy krótsze niż dwa znaki mają najpierw maskowany pierwszy znak
   private static char[] xor(String s1)
   {
      // Arrays of two or more characters are returned untouched; a one-character array has its
      // character XORed with 0x30 before decrypt applies its own key.
      char[] s = s1.toCharArray();
      int length;
      do
      {
         length = s.length;
         if (length >= 2)
         {
            return s;
         }
      } while (length == 0);
      s[0] ^= 0x30;
      return s;
   }

}
