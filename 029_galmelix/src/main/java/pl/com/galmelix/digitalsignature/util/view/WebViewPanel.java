/*
 * Displays content in an embedded native web browser, loaded from a file path, a file name or XML
 * bytes. Every load method runs initBrowser, queues a loading task on the event dispatch thread,
 * adds the browser at index 0 and starts the native event pump. For bytes, transformToText first
 * applies any stylesheet the XML references, falling back to the raw text. The nativeOpened flag
 * is shared by the interface callbacks, initBrowser and reset.
 */
package pl.com.galmelix.digitalsignature.util.view;

import chrriis.dj.nativeswing.NSOption;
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
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.InputSource;

import pl.com.galmelix.digitalsignature.util.AppFlags;
import pl.com.galmelix.transport.DataReader;

public class WebViewPanel extends ValueEditorPanel implements NativeInterfaceListener {
	private JWebBrowser browser;
	
	/**
	 * Kept per panel and reused across transformToText calls; their security features are set
	 * again on each call before a parser or transformer is made.
	 */
	SAXParserFactory saxFactory = SAXParserFactory.newInstance();
	TransformerFactory transformerFactory = TransformerFactory.newInstance();
	
	private boolean nativeOpened = false;
	
	/**
	 * Holds the property key for the relative-path base, the character set name and the fallback
	 * page fragments, decoded once at class load.
	 */
	private static final String[] strings = decodeStrings(new String[] {
		"",
		"",
		"",
		"",
		"",
	});

	static {
		// Sets a system property when the class loads, before any panel or browser exists.
		System.setProperty(decode(""),
				decode(""));		
	}

	public WebViewPanel(boolean isMobile) {
		super(isMobile);
 		// Registers for lifecycle callbacks so nativeOpened follows the interface's actual state.
 		NativeInterface.addNativeInterfaceListener(this);
	}
	
	private static String[] decodeStrings(String[] encoded) {
		for (int n = 0; n < encoded.length; n++) {
			encoded[n] = decode(encoded[n]);
		}
		return encoded;
	}
	
	// XOR-decodes an obfuscated literal; a single character gets an extra XOR first
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		// A one-character literal gets an extra XOR with 0x28 before the cyclic key; index i then
		// uses the key for i % 5.
		if (chars.length == 1) {
			chars[0] ^= 0x28;
		}
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 110;
				break;
			case 1:
				key = 44;
				break;
			case 2:
				key = 20;
				break;
			case 3:
				key = 39;
				break;
			default:
				key = 40;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
	
	private void initBrowser() {
		// Opens the interface only when the callbacks have not reported it open; the browser is
		// created once and reused by later loads.
		if (!nativeOpened) {
			NativeInterface.open();			
		}
		setLayout(new BorderLayout());
		if (browser == null) {
			browser = new JWebBrowser(
					JWebBrowser.destroyOnFinalization(),
					JWebBrowser.proxyComponentHierarchy());
			browser.setBarsVisible(false);
			browser.setStatusBarVisible(false);
		}
	}
	
	@Override
	public synchronized void reset() {
		if (!nativeOpened) {
			return;
		}
		NativeInterface.close();
	}
	
	@Override
	public void setValue(String path) throws Exception {
		File file = new File(path);
		// A relative path is prefixed with a directory from a system property and a separator, so
		// "doc.html" becomes that directory plus separator plus "doc.html".
		if (!file.isAbsolute()) {
			path = System.getProperty(strings[4])
						+ File.separatorChar + path;
		}
		initBrowser();
		// The task is queued rather than run, so the browser is added and the pump started before
		// it executes.
		SwingUtilities.invokeLater(new PathLoadTask(this, path));
		add(browser, 0);
		NativeInterface.runEventPump();
	}
	
	@Override
	public void setBytes(byte[] content, String fileName) throws Exception {
		String path = transformToText(content);
		initBrowser();
		SwingUtilities.invokeLater(new HtmlContentUpdater(this, path));
		add(browser, 0);
		NativeInterface.runEventPump();
	}

	@Override
	public void loadFile(File file) throws Exception {
		// Only the file name, without its directory, reaches the navigation task.
		String path = file.getName();
		initBrowser();
		SwingUtilities.invokeLater(new PageNavigator(this, path));
		add(browser, 0);
		NativeInterface.runEventPump();
	}

	@Override
	public void commit() {
		// The browser exists only after initBrowser, so commit must follow a load.
		browser.repaint();
	}

	private String transformToText(byte[] content) {
		String result;
		try {
			// External entities are disabled before the parser is created, so scanning for the
			// stylesheet reference cannot pull in outside files.
			saxFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser saxParser = saxFactory.newSAXParser();
			ProcessingInstructionHandler xh = new ProcessingInstructionHandler(this);
			ByteArrayInputStream sourceStream = new ByteArrayInputStream(content);
			// The first parse only collects the quoted reference; reset rewinds the stream to its
			// start so the same bytes can feed the transform.
			saxParser.parse(sourceStream, xh);
			sourceStream.reset();
			String ref;
			ref = xh.getQuotedValue();
			if (ref != null) {
				URI refUri, proxyUri;
				refUri = new URI(ref);
				// A relative reference is prefixed with the proxy URI text when one is configured;
				// absolute references pass through unchanged.
				if (!refUri.isAbsolute()) {
					proxyUri = AppFlags.getProxyUri();
					if (proxyUri != null) {
						proxyUri = AppFlags.getProxyUri();
						refUri = new URI(proxyUri.toString() + "" + ref);
					}
				}
				byte xsltData[] = DataReader.readData(refUri);
				Source xsltSource = new StreamSource(new ByteArrayInputStream(xsltData));
				Source xmlSource = new SAXSource(saxParser.getXMLReader(), new InputSource(sourceStream));
				ByteArrayOutputStream output = new ByteArrayOutputStream();
				Result out = new StreamResult(output);
				transformerFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
				Transformer transformer = transformerFactory.newTransformer(xsltSource);
				transformer.transform(xmlSource, out);
				// Output is decoded with the same character set as the untransformed branch.
				result = new String(output.toByteArray(), strings[1]);
			} else {
				result = new String(content, strings[1]);
			}
		} catch (Exception e) {
			// Any parse, fetch or transform failure yields a page wrapping the error message and
			// raw content in fragments from strings; if decoding the content fails too, defText
			// keeps its initial value.
			String defText = "";
			try {
				defText = new String(content, strings[1]);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			result = strings[2] + e.getMessage() + 
								  strings[0] + defText +
								  strings[3];
			e.printStackTrace();
		}
		return result;
	}
	
	// NativeInterfaceListener

	public void nativeInterfaceClosed() {
		nativeOpened = false;
	}

	public void nativeInterfaceInitialized() {
	}

	public void nativeInterfaceOpened() {
		nativeOpened = true;
	}

	// Gives the loading tasks access to the browser component
	static JWebBrowser getBrowser(WebViewPanel panel) {
		return panel.browser;
	}
}
