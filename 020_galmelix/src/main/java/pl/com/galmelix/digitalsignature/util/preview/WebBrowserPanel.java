package pl.com.galmelix.digitalsignature.util.preview;

import chrriis.dj.nativeswing.NSSystemProperty;
import chrriis.dj.nativeswing.NativeSwing;
import chrriis.dj.nativeswing.swtimpl.NativeInterface;
import chrriis.dj.nativeswing.swtimpl.NativeInterfaceListener;
import chrriis.dj.nativeswing.swtimpl.components.JWebBrowser;

import java.awt.BorderLayout;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URI;

import javax.swing.SwingUtilities;
import javax.xml.XMLConstants;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.InputSource;

import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.xml.XmlFactories;

public class WebBrowserPanel extends FilePanel implements NativeInterfaceListener { private static final long serialVersionUID = 1L;
 private JWebBrowser browser;
 private boolean opened;

 
 public WebBrowserPanel(boolean b) {
  super(b);
  opened = false;
  if (!strs[6].equals(NSSystemProperty.DEPLOYMENT_TYPE.get()))
   NativeInterface.addNativeInterfaceListener(this);
 }

 private void ensureBrowser() { if (!strs[6].equals(NSSystemProperty.DEPLOYMENT_TYPE.get()) && !opened)
   NativeInterface.open();

  setLayout(new BorderLayout());

  if (browser != null)
   return;

  browser = new JWebBrowser(JWebBrowser.destroyOnFinalization(), JWebBrowser.proxyComponentHierarchy());
  browser.setBarsVisible(false);
  browser.setStatusBarVisible(false);
  browser.setFocusable(false);

  browser.requestFocus(false);
 }

 @Override
 public synchronized void reset() { if (strs[6].equals(NSSystemProperty.DEPLOYMENT_TYPE.get()))
   return;

  if (opened)
   NativeInterface.close();
 }

 @Override
 public void openPath(String path) throws Exception { File file = new File(path);
  if (!file.isAbsolute())
   path = System.getProperty(strs[12]) + File.separatorChar + path;

  ensureBrowser();
  SwingUtilities.invokeLater(new NavigateUrlTask(this, path));
  add(browser, 0);
 }

 @Override
 public void saveBytes(byte bytes[], String fileName) throws Exception { String data = transformXml(bytes);

  ensureBrowser();
  SwingUtilities.invokeLater(new SetHtmlContentTask(this, data));
  add(browser, 0);
 }

 @Override
 public void openFile(File file) throws Exception
 { String name = file.getName();

  ensureBrowser();
  SwingUtilities.invokeLater(new NavigateLinkTask(this, name));
  add(browser, 0);
 }

 @Override
 public void refresh() {
  try {
   browser.repaint();
  } catch (Exception ignored) {
  }
 }

 private synchronized String transformXml(byte[] bytes) {
  String result = null;

  if (strs[6].equals(NSSystemProperty.DEPLOYMENT_TYPE.get())) {
   System.setProperty(strs[14], strs[0]);
   Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
  }

  SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
  TransformerFactory transformerFactory = TransformerFactory.newInstance();
  boolean failed = false;

  try {
   XmlFactories.configure(saxParserFactory);
   transformerFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
   SAXParser saxParser = saxParserFactory.newSAXParser();
   ProcessingInstructionHandler processingInstructionHandler = new ProcessingInstructionHandler(this);
   ByteArrayInputStream is = new ByteArrayInputStream(bytes);
   saxParser.parse(is, processingInstructionHandler);
   is.reset();

   String href = processingInstructionHandler.getHref();

   if (href != null) {
    URI uri = new URI(href);

    if (!uri.isAbsolute()) {
     URI baseUri = Settings.getInstance().getDocumentDependenciesFolder();

     if (baseUri != null) {
      String location = Settings.getInstance().getDocumentDependenciesFolder().toString() + "" + href;

      uri = new URI(location);
     }
    }

    byte[] transform = DataReader.readData(uri);
    StreamSource xsl = new StreamSource(new ByteArrayInputStream(transform));
    SAXSource xml = new SAXSource(saxParser.getXMLReader(), new InputSource(is));

    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    StreamResult stringOutput = new StreamResult(baos);
    Transformer transformer = transformerFactory.newTransformer(xsl);
    transformer.transform(xml, stringOutput);
    result = new String(baos.toByteArray(), strs[10]);
   } else
    result = new String(bytes, strs[13]);
  } catch (Exception e) {
   result = strs[11] + e.getMessage() + strs[8] + "";
   try {
    result += new String(bytes, strs[13]);
   } catch (UnsupportedEncodingException e1) {
    e1.printStackTrace();
   }
   result += strs[1];

   e.printStackTrace();
   failed = true;
  } finally {
   // a handled failure restores a different value than the other paths
   if (strs[6].equals(NSSystemProperty.DEPLOYMENT_TYPE.get()))
    System.setProperty(strs[2], failed ? strs[7] : strs[9]);
  }

  return result;
 }

 @Override
 public void nativeInterfaceOpened() {
  opened = true;
 }

 @Override
 public void nativeInterfaceClosed() {
  opened = false;
 }

 @Override
 public void nativeInterfaceInitialized() {
 }

 static JWebBrowser getBrowser(WebBrowserPanel panel) {
  return panel.browser;
 }

 // Entries are stored back to back, each followed by the length of the next one;
 // every character is masked with the key and a repeating seven-value pattern.
 private static int decodeStrings(String data, int length, int key, String[] target, int index) {
  int pos = 0;
  while (true) {
   char[] chars = data.substring(pos, pos + length).toCharArray();
   int k = 0;
   do {
    int mask;
    switch (k % 7) {
    case 0:
     mask = 88;
     break;
    case 1:
     mask = 70;
     break;
    case 2:
     mask = 19;
     break;
    case 3:
     mask = 110;
     break;
    case 4:
     mask = 71;
     break;
    case 5:
     mask = 91;
     break;
    default:
     mask = 65;
     break;
    }
    chars[k] = (char) (chars[k] ^ (key ^ mask));
    k++;
   } while (k < chars.length);

   target[index++] = new String(chars).intern();

   pos += length;
   if (pos >= data.length())
    return index;
   length = data.charAt(pos);
   pos++;
  }
 }

 private static final String[] strs = new String[15];
 static {
  int count = decodeStrings("", '1', 105, strs, 0);
  decodeStrings("", '\u0005', 100, strs, count);

  if (!strs[3].equals(NSSystemProperty.DEPLOYMENT_TYPE.get())) {
   System.setProperty(strs[5], strs[4]);

   NativeSwing.initialize();
  }

 }
}
