package pl.com.galmelix.digitalsignature.util.render;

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

/**
 * Displays data in a native web browser, transforming XML data to HTML.
 *
 */

public class BrowserViewer extends AbstractDataPanel implements NativeInterfaceListener {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Web browser
	 */
	private JWebBrowser browser;
	/**
	 * <code>true</code> if and only if native library is ready
	 */
	private boolean nativeReady;
	
	/**
	 * Creates an intance of BrowserViewer.
	 * @param editable
	 */
	public BrowserViewer(boolean editable) {
		super(editable);
		nativeReady = false;
		if(!strings[5].equals(NSSystemProperty.DEPLOYMENT_TYPE.get())) {
			NativeInterface.addNativeInterfaceListener(this);
		}
	}

	/**
	 * Ensure that proper browser is used;
	 */
	private void ensureBrowser() {
		if(!strings[2].equals(NSSystemProperty.DEPLOYMENT_TYPE.get())) {
			if(!nativeReady) {
				NativeInterface.open();
			}
		}
		setLayout(new BorderLayout());
		if(browser != null) {
			return;
		}
		browser = new JWebBrowser(new NSOption[] {
			JWebBrowser.destroyOnFinalization(), 
			JWebBrowser.proxyComponentHierarchy()
		});
		browser.setBarsVisible(false);
		browser.setStatusBarVisible(false);
		browser.setFocusable(false);
		browser.requestFocus(false);
	}
	
	/**
	 * Close browser.
	 */
	@Override
	public synchronized void close() {
		if(strings[5].equals(NSSystemProperty.DEPLOYMENT_TYPE.get())) {
			return;
		}
		if(nativeReady) {
			NativeInterface.close();
		}
	}

	@Override
	public void open(String filePath) throws Exception {
		String url = filePath;
		File file = new File(filePath);
		if(!file.isAbsolute()) {
			url = System.getProperty(strings[6]) + File.separatorChar
					+ filePath;
		}
		ensureBrowser();
		SwingUtilities.invokeLater(new PathLoader(this,url));
		add(browser,0);
	}

	@Override
	public void openData(byte[] data, String uri) throws Exception {
		String htmlContent = transform(data);
		ensureBrowser();
		SwingUtilities.invokeLater(new HtmlContentLoader(this,htmlContent));
		add(browser, 0);
	}

	@Override
	public void openFile(File file) throws Exception {
		String url = file.getName();
		ensureBrowser();
		SwingUtilities.invokeLater(new FileLoader(this, url));
		this.add(browser,0);
	}

	@Override
	public void refresh() {
		try {
			browser.repaint();
		} catch(Exception e) {
			
		}
	}

	/**
	 * Transforms from XML form to HTML form using XSL technology.
	 * @param data XML data
	 * @return HTML content, or an error description followed by the source text
	 * @throws SAXException 
	 * @throws ParserConfigurationException 
	 */
	private synchronized String transform(byte[] data) throws SAXException, ParserConfigurationException {
		SAXParserFactory parserFactory = XmlFactories.getSAXParserFactory();
		TransformerFactory transformerFactory = TransformerFactory.newInstance();
		String content = null;
		try {
			transformerFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			SAXParser parser = parserFactory.newSAXParser();
			StylesheetHandler handler = new StylesheetHandler(this);
			ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
			parser.parse(inputStream, handler);
			inputStream.reset();
			String styleRef = handler.getStylesheet();
			if(styleRef != null) {
				URI styleUri = new URI(styleRef);
				if(!styleUri.isAbsolute()) {
					if(Settings.getInstance().getDocumentDependenciesFolder() != null) {
						String resolvedUrl = Settings.getInstance().getDocumentDependenciesFolder().toString() + ""
								+ styleRef;
						styleUri = new URI(resolvedUrl);
					}
				}
				byte[] style = DataReader.readData(styleUri);
				StreamSource styleSource = new StreamSource(
						new ByteArrayInputStream(style));
				SAXSource source = new SAXSource(parser.getXMLReader(), new InputSource(inputStream));
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				StreamResult result = new StreamResult(outputStream);
				Transformer transformer = transformerFactory
						.newTransformer(styleSource);
				transformer.transform(source, result);
				content = new String(outputStream.toByteArray(), strings[0]);
			} else {
				content = new String(data,strings[8]);
			}
		} catch(Exception e) {
			StringBuilder contentBuilder = new StringBuilder();
			contentBuilder.append(strings[4]).append(escapeHtml(e.getMessage())).append(strings[7]);
			String xmlText = "";
			try {
				xmlText = new String(data,strings[8]);
			} catch(UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			contentBuilder.append(escapeHtml(xmlText)).append(strings[3]);
			content = contentBuilder.toString();
			e.printStackTrace();
		}
		return content;
	}

	/**
	 * Encodes the given text so that it is displayed literally inside HTML.
	 * @param text text to encode, may be <code>null</code>
	 * @return encoded text, or <code>null</code> if the text is <code>null</code>
	 */
	private static String escapeHtml(String text) {
		if(text == null) {
			return null;
		}
		StringBuilder builder = new StringBuilder(text.length());
		for(int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch(c) {
			case '<':
				builder.append("&lt;");
				break;
			case '>':
				builder.append("&gt;");
				break;
			case '&':
				builder.append("&amp;");
				break;
			case '"':
				builder.append("&quot;");
				break;
			case '\'':
				builder.append("&#39;");
				break;
			default:
				builder.append(c);
			}
		}
		return builder.toString();
	}
	
	
	//native interface listener methods
	/* (non-Javadoc)
	 * @see chrriis.dj.nativeswing.swtimpl.NativeInterfaceListener#nativeInterfaceClosed()
	 */
	@Override
	public void nativeInterfaceClosed() {
		nativeReady = false;
	}

	/* (non-Javadoc)
	 * @see chrriis.dj.nativeswing.swtimpl.NativeInterfaceListener#nativeInterfaceInitialized()
	 */
	@Override
	public void nativeInterfaceInitialized() {
		//empty method
		
	}

	/* (non-Javadoc)
	 * @see chrriis.dj.nativeswing.swtimpl.NativeInterfaceListener#nativeInterfaceOpened()
	 */
	@Override
	public void nativeInterfaceOpened() {
		nativeReady = true;
		
	}
	
	/**
	 * Retrieves the browser.
	 * @param viewer this viewer.
	 * @return JWebBrowser
	 */
	static JWebBrowser getBrowser(BrowserViewer viewer) {
		return viewer.browser;
	}
	
	//STRINGS
	/**
	 * Helper strings
	 */
	private static final String strings[];

	static {
		String[] decoded = new String[10];
		int count = unpack("", 5, 8, decoded, 0);
		unpack("", 5, 48, decoded, count);
		strings = decoded;
		// native support is prepared unless running in the excluded deployment type
		if(!strings[5].equals(NSSystemProperty.DEPLOYMENT_TYPE.get())) {
			System.setProperty(strings[9], strings[1]);
			NativeSwing.initialize();
		}
	}

	/**
	 * Decodes packed strings into the given table, starting at the given index.
	 * Every string after the first one is preceded by its length.
	 * @return index after the last decoded string
	 */
	private static int unpack(String packed, int firstLength, int key, String[] target, int index) {
		int length = firstLength;
		int position = 0;
		while(true) {
			char[] chars = packed.substring(position, position + length).toCharArray();
			for(int i = 0; i < chars.length; i++) {
				chars[i] = (char) (chars[i] ^ (key ^ mask(i)));
			}
			target[index++] = new String(chars).intern();
			position += length;
			if(position >= packed.length()) {
				return index;
			}
			length = packed.charAt(position);
			position++;
		}
	}

	/**
	 * Retrieves the mask for the given character position.
	 */
	private static int mask(int position) {
		switch(position % 7) {
		case 0:
			return 87;
		case 1:
			return 55;
		case 2:
			return 103;
		case 3:
			return 8;
		case 4:
			return 45;
		case 5:
			return 72;
		default:
			return 29;
		}
	}
}
