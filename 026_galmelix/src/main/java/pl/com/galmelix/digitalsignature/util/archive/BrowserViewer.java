/*
 * Shows a document in an embedded native web browser, for signed-archive viewing. Loading plain
 * text opens a path, and loading a file opens it by name. Loading bytes first parses them to find
 * a stylesheet reference, then applies that stylesheet (read through DataReader) or falls back to
 * the raw text. The static initializer builds the shared strings table and, outside one deployment
 * type, initializes NativeSwing once per class load. The opened flag is kept in step with the
 * native interface by the listener callbacks, and ensureBrowser and clear read it to decide
 * whether to open or close that interface.
 */
package pl.com.galmelix.digitalsignature.util.archive;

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
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.xml.XmlFactories;

public class BrowserViewer extends BaseSignaturePanel
	implements NativeInterfaceListener {
	private static final long serialVersionUID=1L;

	private JWebBrowser browser;
	/**
	 * Set only by nativeInterfaceOpened and nativeInterfaceClosed, so it tracks the native
	 * interface's lifecycle rather than this panel's.
	 */
	private boolean opened;

	public BrowserViewer(boolean active) {
		super(active);

		int state = this.getState();
		opened = false;
		String deployment =
			NSSystemProperty.DEPLOYMENT_TYPE.get();
		// The listener is registered unless getState() is 0 and the deployment type equals
		// strings[8]; without it the opened flag never changes from false.
		if(state != 0 || !strings[8].equals(
			deployment)) {
			NativeInterface.addNativeInterfaceListener(
				this);
		}
	}

	/**
	 * Prepares the shared browser component before a loader is scheduled. When getState() is 0 it
	 * opens the native interface if needed, then creates the browser once, with its bars hidden
	 * and focus disabled.
	 */
	private void ensureBrowser() {
		int state = this.getState();
		if(state == 0) {
			String deployment =
				NSSystemProperty.DEPLOYMENT_TYPE.get();
			// The opened check stops a second open call while the interface is already open.
			if(!strings[6].equals(deployment) &&
				!this.opened) {
				NativeInterface.open();
			}
			this.setLayout(new BorderLayout());
			// The browser is created only once per panel, so later loads reuse the same component
			// and its native peer.
			if(this.browser != null) {
				return;
			}
			this.browser = new JWebBrowser(new NSOption[] {
				JWebBrowser.destroyOnFinalization(),
				JWebBrowser.proxyComponentHierarchy()
			});
			browser.setBarsVisible(false);
			browser.setStatusBarVisible(false);
			browser.setFocusable(false);
		}
		browser.requestFocus(false);
	}

	@Override
	public synchronized void clear() {
		int state = this.getState();
		String deployment =
			NSSystemProperty.DEPLOYMENT_TYPE.get();
		boolean matches = strings[6].equals(deployment);
		if(state == 0 && matches) {
			return;
		}
		if(state != 0 ? matches : this.opened) {
			NativeInterface.close();
		}
	}

	@Override
	public void loadText(String url) throws Exception {
		int mode = this.getState();
		File fileObj = new File(url);
		try {
			// Only in this branch is a relative path made absolute: for example "doc.html" becomes
			// the strings[0] system property value, plus the platform separator, plus "doc.html".
			if(mode != 0) {
				if(!fileObj.isAbsolute()) {
					url = System.getProperty(strings[0]) +
						File.separatorChar + url;
				}
				this.ensureBrowser();
			}
			// Loading is deferred to the Swing event thread, while the browser is added as the
			// first child right away, so the component is in place before PathLoader runs.
			SwingUtilities.invokeLater(
				new PathLoader(this, url));
			this.add(browser, 0);
		} catch(Exception exc) {
			throw passThrough(exc);
		}
	}

	@Override
	public void loadBytes(byte[] data, String encoding)
		throws Exception {
		// The XML is transformed synchronously on the calling thread, and only the resulting
		// string is handed to BytesLoader on the event thread.
		String content = this.transformToString(data);
		this.ensureBrowser();
		SwingUtilities.invokeLater(
			new BytesLoader(this, content));
		this.add(browser, 0);
	}

	@Override
	public void loadFile(File file) throws Exception {
		// Only the name without its directory is passed on, so FileLoader receives no parent path.
		String url = file.getName();

		this.ensureBrowser();
		SwingUtilities.invokeLater(
			new FileLoader(this, url));
		this.add(browser, 0);
	}

	@Override
	public void refresh() {
		try{
			browser.repaint();
		} catch (Exception exc) {
			// Nie odrysowywać, jeśli przeglądarka
			// niezaładowana.
		}
	}

	/**
	 * Produces the text to display. The bytes are parsed once with StylesheetHandler to learn the
	 * stylesheet name. The name itself is returned when getState() is non-zero. When getState() is
	 * 0, the stylesheet output is returned if a stylesheet was named, or else the raw bytes
	 * decoded with strings[7]. Any failure yields an error message wrapped around the raw text
	 * instead of throwing.
	 */
	private synchronized String transformToString(byte[] data)
		throws SAXException, ParserConfigurationException {
		int localState = this.getState();
		SAXParserFactory parserFactory =
			XmlFactories.getSAXParserFactory();
		TransformerFactory tFactory = TransformerFactory.newInstance();
		try {
			// An implementation that rejects the external-DTD access attribute raises
			// IllegalArgumentException, which is tolerated here so the transform can still
			// proceed.
			tFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
		} catch(IllegalArgumentException exc) {
			// Atrybut nieobsługiwany przez implementację.
		}
		String resultString;

		try{
			tFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			SAXParser parser = parserFactory.newSAXParser();
			StylesheetHandler handler = new
				StylesheetHandler(this);
			ByteArrayInputStream dataStream = new
				ByteArrayInputStream(data);

			parser.parse(dataStream, handler);
			// Rewinds the stream to its start so the same bytes can be parsed a second time as the
			// transformation source.
			dataStream.reset();
			String stylesheetName =
				handler.getStylesheet();
			if(localState != 0) {
				resultString = stylesheetName;
			} else if(stylesheetName != null) {
				URI stylesheetUri = new URI(stylesheetName);

				// A relative name is joined by plain string concatenation, so the folder URI must
				// end with a separator: a folder "file:/deps/" plus "a.xsl" gives
				// "file:/deps/a.xsl".
				if(!stylesheetUri.isAbsolute()
					&& Settings.getInstance().getDocumentDependenciesFolder() != null) {
					URI stylesheetBase = Settings.getInstance().getDocumentDependenciesFolder();
					stylesheetUri = new URI(stylesheetBase.toString()
						+ stylesheetName);
				}
				byte[] stylesheetBytes = DataReader.
					readData(stylesheetUri);
				StreamSource stylesheet = new
					StreamSource(new ByteArrayInputStream(
						stylesheetBytes));
				SAXSource source = new SAXSource(parser.getXMLReader(), new InputSource(dataStream));
				ByteArrayOutputStream baos = new
					ByteArrayOutputStream();
				StreamResult result = new StreamResult(baos);
				Transformer transformer = tFactory.
					newTransformer(stylesheet);
				transformer.transform(source, result);
				resultString = new String(baos.toByteArray(),
					strings[3]);
			} else {
				resultString = new String(data, strings[7]);
			}
		} catch(Exception exc) {
			// The result is strings[9], then the exception message, then strings[4], then the raw
			// data, then strings[2], so the user still sees the unprocessed content along with the
			// reason.
			resultString = strings[9] +
				exc.getMessage() + strings[4];
			try{
				resultString += new String(data, strings[7]);
			}catch(UnsupportedEncodingException e2){
				e2.printStackTrace();
			}
			resultString += strings[2];
			exc.printStackTrace();
		}
		return resultString;
	}

	@Override
	public void nativeInterfaceClosed() {
		opened = false;
	}

	@Override
	public void nativeInterfaceInitialized() {
	}

	@Override
	public void nativeInterfaceOpened() {
		opened = true;
	}

	/**
	 * Gives package-level code access to the browser field of a given instance.
	 */
	static JWebBrowser getBrowser(
		BrowserViewer instance) {
		return instance.browser;
	}

	/**
	 * Returns the exception unchanged, so callers rethrow the original type and stack trace.
	 */
	private static Exception passThrough(Exception exc) {
		return exc;
	}

	private static final String[] strings;

	// Odszyfrowanie stałych napisowych.
	static {
		String[] decoded = new String[10];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int partLength = 8;
		int pos = -1;
		int base = 96;
		boolean secondPart = false;

		// Each segment after the first is preceded by one char whose value is its length. Every
		// char is XORed with base XOR a mask chosen by its index modulo 7. A second pass, with a
		// new source, length and base, appends to the same array.
		while(true) {
			pos++;
			char[] chars = data.substring(pos,
				pos + partLength).toCharArray();
			int k = 0;
			do {
				int mask;
				switch(k % 7) {
				case 0:
					mask = 3;
					break;
				case 1:
					mask = 110;
					break;
				case 2:
					mask = 104;
					break;
				case 3:
					mask = 7;
					break;
				case 4:
					mask = 125;
					break;
				case 5:
					mask = 68;
					break;
				default:
					mask = 3;
					break;
				}
				chars[k] = (char) (chars[k] ^ (base ^ mask));
				k++;
			} while(k < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += partLength;
			if(pos < dataLength) {
				partLength = data.charAt(pos);
				continue;
			}
			if(secondPart) {
				break;
			}
			data = "";
			dataLength = data.length();
			partLength = 6;
			pos = -1;
			base = 116;
			secondPart = true;
		}

		strings = decoded;
		// Runs once at class load, before any constructor, so NativeSwing is initialized before
		// native components are created, except for the deployment type equal to strings[6].
		if(!strings[6].equals(
				NSSystemProperty.DEPLOYMENT_TYPE.get())){
			System.setProperty(strings[1], strings[5]);
			NativeSwing.initialize();
		}
	}
}
