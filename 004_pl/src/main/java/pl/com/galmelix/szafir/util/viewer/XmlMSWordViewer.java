/*
 * Renders an XML file as HTML in an embedded native web browser. open transforms the file with the
 * word2html.xsl stylesheet into an in-memory HTML string and loads it into a fresh JWebBrowser,
 * replacing any browser from an earlier call. close blanks and disposes that browser on the event
 * thread.
 */
package pl.com.galmelix.szafir.util.viewer;

import chrriis.dj.nativeswing.swtimpl.NativeInterface;
import chrriis.dj.nativeswing.swtimpl.components.JWebBrowser;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.util.XMLTransformerFactory;
import pl.com.galmelix.util.StringUtil;

public class XmlMSWordViewer extends AbstractViewer {

  private JWebBrowser webBrowser = null;
  private String htmlContent = null;

  public XmlMSWordViewer(boolean smallMode) {
    super(smallMode);
    initComponents();
    System.setProperty("sun.awt.disableMixing", "true");
  }

  private void initComponents() {
    setLayout(new BorderLayout());
  }

  @Override
  public void open(File file) throws Exception {
    if (webBrowser != null) {
      close();
    }

    // The native interface is opened before the JWebBrowser is built, as the library requires.
    NativeInterface.open();
    webBrowser = new JWebBrowser();
    webBrowser.setBarsVisible(false);

    removeAll();
    add(webBrowser, BorderLayout.CENTER);

    InputStream xslInputStream = ResourceManager.getInputStreamByRelativePath("word2html.xsl");
    TransformerFactory factory = XMLTransformerFactory.getTransformerFactoryInstance();
    Transformer transformer = factory.newTransformer(new StreamSource(xslInputStream));
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    transformer.transform(new StreamSource(file), new StreamResult(buffer));

    htmlContent = new String(buffer.toByteArray());
    // Output of two characters or fewer is treated as an invalid document, and the new browser is
    // closed before the exception is thrown.
    if (StringUtil.isEmpty(htmlContent) || htmlContent.length() <= 2) {
      close();
      throw new Exception("Invalid Document");
    }

    // invokeAndWait makes open return only after the content is loaded, so open must not be called
    // on the event dispatch thread.
    EventQueue.invokeAndWait(new Runnable() {
      @Override
      public void run() {
        webBrowser.setHTMLContent(htmlContent);
        webBrowser.setDefaultPopupMenuRegistered(false);
        NativeInterface.runEventPump();
      }
    });
  }

  @Override
  public void close() {
    // the browser being closed, not one that may replace it before the task runs
    final JWebBrowser closedBrowser = webBrowser;
    // Disposal runs later on the event thread, after close has returned.
    EventQueue.invokeLater(new Runnable() {
      @Override
      public void run() {
        closedBrowser.setHTMLContent("<html></html>");
        closedBrowser.disposeNativePeer();
        NativeInterface.runEventPump();
      }
    });
  }

  @Override
  public void resize() {
    if (webBrowser != null) {
      webBrowser.repaint();
    }
  }
}
