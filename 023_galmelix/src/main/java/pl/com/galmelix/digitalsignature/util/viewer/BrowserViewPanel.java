/*
 * Shows documents in an embedded native web browser. Text paths, signature XML and file names are
 * each handed to a load task queued on the Swing event thread, and the shared browser is added to
 * the panel. Signature XML is first run through the stylesheet that the SAX handler reports; if
 * none is reported, the raw bytes are used, and a parse or transform failure yields an escaped
 * error page instead. The browserOpen flag follows the native interface's open and close
 * callbacks, and initBrowser uses it so the interface is opened only once.
 */
package pl.com.galmelix.digitalsignature.util.viewer;

import chrriis.dj.nativeswing.NSOption;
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

/**
 * Listens to the native interface so that browserOpen stays in step with its real open and closed
 * state.
 */
public class BrowserViewPanel extends BasePanel implements NativeInterfaceListener {
   private static final long serialVersionUID = 1;
   private JWebBrowser browser;
   /**
    * Starts false and is changed only by the listener callbacks, which are registered only when
    * the constructor does not return early.
    */
   private boolean browserOpen;
   private static final String[] strings;

   // Decodes the obfuscated string table, then initializes NativeSwing outside of its own deployment.
   static {
      // Each pass reads length-prefixed chunks: the first length is fixed, then the character
      // after each chunk gives the next chunk's length, and the pos++ at the loop top skips that
      // character.
      String[] decoded = new String[10];
      int count = 0;
      String source = "";
      int limit = source.length();
      char chunkLength = 6;
      int pos = -1;
      while (true) {
         pos++;
         decoded[count++] = decodeChunk(source.substring(pos, pos + chunkLength), 125);
         if ((pos += chunkLength) < limit) {
            chunkLength = source.charAt(pos);
            continue;
         }
         break;
      }
      source = "";
      limit = source.length();
      chunkLength = 6;
      pos = -1;
      while (true) {
         pos++;
         decoded[count++] = decodeChunk(source.substring(pos, pos + chunkLength), 53);
         if ((pos += chunkLength) < limit) {
            chunkLength = source.charAt(pos);
            continue;
         }
         break;
      }
      strings = decoded;
      // The property is set before NativeSwing.initialize so that initialization can see it; both
      // are skipped when the deployment type equals table entry 8.
      if (!strings[8].equals(NSSystemProperty.DEPLOYMENT_TYPE.get())) {
         System.setProperty(strings[3], strings[6]);
         NativeSwing.initialize();
      }
   }

   /**
    * XORs each character with key ^ mask, where the mask depends on position modulo 7, so the mask
    * pattern repeats every seven characters; for example, key 125 at position 0 gives 125 ^ 32 =
    * 93.
    */
   private static String decodeChunk(String chunk, int key) {
      char[] chars = chunk.toCharArray();
      int j = 0;
      do {
         int mask;
         switch (j % 7) {
            case 0: mask = 32; break;
            case 1: mask = 61; break;
            case 2: mask = 88; break;
            case 3: mask = 93; break;
            case 4: mask = 119; break;
            case 5: mask = 110; break;
            default: mask = 44; break;
         }
         chars[j] = (char) (chars[j] ^ (key ^ mask));
         j++;
      } while (j < chars.length);
      return new String(chars).intern();
   }

   public BrowserViewPanel(boolean loadMainzCertificate) {
      super(loadMainzCertificate);
      browserOpen = false;
      // This deployment type gets no listener registration, so browserOpen stays false.
      if (strings[8].equals(NSSystemProperty.DEPLOYMENT_TYPE.get()))
         return;
      NativeInterface.addNativeInterfaceListener(this);
   }

   private void initBrowser() {
      if (!strings[8].equals(NSSystemProperty.DEPLOYMENT_TYPE.get())) {
         // Relies on browserOpen, so a second load does not reopen an interface that is already
         // open.
         if (!browserOpen)
         NativeInterface.open();
      }
      setLayout(new BorderLayout());
      if (browser != null)
         return;
      // Created on the first load only and reused afterwards; later calls return above, after
      // resetting the layout.
      browser = new JWebBrowser(new NSOption[] {
            JWebBrowser.destroyOnFinalization(), 
            JWebBrowser.proxyComponentHierarchy()});
      browser.setBarsVisible(false);
      browser.setStatusBarVisible(false);
      browser.setFocusable(false);
      browser.requestFocus(false);
   }

   @Override
   public synchronized void clear() {
      if (strings[0].equals(NSSystemProperty.DEPLOYMENT_TYPE.get()))
         return;
      if (browserOpen) NativeInterface.close();
   }

  @Override
  public void loadText(String docPath) throws Exception {
    final File docFile;
    docFile = new File(docPath);
    // A relative path is prefixed with a system property value and a separator, so "docs/a.html"
    // becomes "<value>/docs/a.html".
    if(!docFile.isAbsolute())
      docPath = System.getProperty(strings[7]) + File.separatorChar + docPath;
    initBrowser();
    // The task runs later on the event thread, while add runs now on the calling thread, so the
    // browser is in the panel before the content arrives.
    SwingUtilities.invokeLater(new FileLoadTask(this, docPath));
	add(browser, 0);
   }

  @Override
  public void loadSignature(byte[] data,String title) throws Exception {
	  String xml = transformXml(data);
	  initBrowser();
	  SwingUtilities.invokeLater(new ContentLoadTask(this, xml));
	  add(browser, 0);
  }
  
  
 @Override
 public void loadFile( File file) throws Exception{
	// Only the name is passed, so "/tmp/a.html" becomes "a.html".
	String filepath = file.getName();
	initBrowser();
	SwingUtilities.invokeLater(new NamedLoadTask(this, filepath));
	add(browser, 0);
  }

@Override
 public void refresh() {
	 // Any exception while repainting is ignored, including when no browser exists yet.
	 try{
		 browser.repaint();
	 }catch(Exception ex){
		 
	 }
 }
  
  /**
   * Synchronized so that one panel runs one transformation at a time.
   */
  private synchronized String transformXml(byte[] data){
    SAXParserFactory spfactory = SAXParserFactory.newInstance();
    TransformerFactory tfactory = TransformerFactory.newInstance();
    String result = null;
    try{
      XmlFactories.configure(spfactory);
      tfactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
      SAXParser saxParser = spfactory.newSAXParser();
      XmlDeclarationHandler ddh = new XmlDeclarationHandler(this);
      ByteArrayInputStream bais = new ByteArrayInputStream(data);
      // The first parse only lets the handler collect the stylesheet reference.
      saxParser.parse(bais, ddh);
      // With no mark set, reset returns the stream to offset 0, so the transform below reads the
      // same bytes again.
      bais.reset();
      String xsltTempName = ddh.getEncoding();
      if(xsltTempName != null){
        URI xsltPath = new URI(xsltTempName);
        if(!xsltPath.isAbsolute()){
          URI base = Settings.getInstance().getDocumentDependenciesFolder();
          if(base != null){
            base = Settings.getInstance().getDocumentDependenciesFolder();
            // Plain concatenation: base "file:/deps/" and "style.xsl" give "file:/deps/style.xsl",
            // so the base must already end with a separator.
            String href = base.toString() + "" + xsltTempName;
            xsltPath = new URI(href);
          }
        }
        byte[] xslt = DataReader.readData(xsltPath);
        StreamSource xslts = new StreamSource(new ByteArrayInputStream(xslt));
        // The second pass reuses the parser's XMLReader over the rewound stream.
        SAXSource xmls = new SAXSource(saxParser.getXMLReader(), new InputSource(bais));
        ByteArrayOutputStream bufferedOutput = new ByteArrayOutputStream();
        StreamResult xmlp = new StreamResult(bufferedOutput);
        Transformer transformer = tfactory.newTransformer(xslts);
        transformer.transform(xmls, xmlp);
        xslt = bufferedOutput.toByteArray();
        result = new String(xslt, strings[2]);
      }else{
        result = new String(data, strings[4]);
      }
    }catch(Exception ex){
      // Any failure becomes a page built from table entries, with the escaped message and the
      // escaped raw input.
      StringBuilder builder = new StringBuilder();
      builder.append(strings[1]);
      builder.append(escapeHtml(ex.getMessage()));
      builder.append(strings[5]);
      String input = "";
      try{
        input = new String(data, strings[4]);
      }catch(UnsupportedEncodingException uex){
        uex.printStackTrace();
      }
      builder.append(escapeHtml(input));
      builder.append(strings[9]);
      result = builder.toString();
      ex.printStackTrace();
    }

    return result;
  }

  /**
   * Returns null for null, so the builder above appends "null"; "a<b" becomes "a&lt;b".
   */
  private static String escapeHtml(String text){
    if(text == null)
      return null;
    StringBuilder sb = new StringBuilder(text.length());
    for(int i = 0; i < text.length(); i++){
      char c = text.charAt(i);
      switch(c){
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '&': sb.append("&amp;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }
 

  public void nativeInterfaceClosed(){
      browserOpen=false;
  }

  public void nativeInterfaceInitialized(){

  }

  public void nativeInterfaceOpened(){
      browserOpen=true;
  }
  
  
  /**
   * Gives classes in this package access to the panel's browser; it is null before the first load.
   */
  static JWebBrowser getBrowser(BrowserViewPanel bvp){
	  return bvp.browser;
  }
}
