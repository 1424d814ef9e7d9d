/*
 * Shows documents in an embedded native browser, either from a file name or URL or from raw bytes
 * turned into HTML. Byte input goes through convertToHtml, which looks for a stylesheet reference
 * and runs an XSLT transform when it finds one, otherwise shows the bytes as text, and builds an
 * error page on any failure. Each load path first calls ensureBrowser, which opens the native
 * interface if needed and builds the browser once, then queues the actual load on the Swing event
 * thread and adds the browser at index 0. The opened flag is shared state, kept in step with the
 * native interface only through the listener callbacks.
 */
package pl.com.galmelix.digitalsignature.util.view;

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
 * Viewer that shows data in a native web browser, applying an XSLT
 * stylesheet when the data references one.
 *
 */
@SuppressWarnings("javadoc")
public class BrowserViewer extends ValueEditorPanel implements NativeInterfaceListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Created by ensureBrowser on the first load and reused afterwards; it is null before that,
	 * which getBrowser and commit can observe.
	 */
	private JWebBrowser browser;

	/**
	 * True between the native interface's opened and closed callbacks; no other code in the class
	 * sets it to true.
	 */
	private boolean opened;

	/**
	 * Creates a new instance of the BrowserViewer.
	 *
	 * @param enabled
	 *        true if the panel is to be enabled
	 */
	public BrowserViewer(final boolean enabled) {
		super(enabled);

		this.opened = false;
		// When the deployment type matches strings[4] the viewer does not register as a listener,
		// so opened stays false for this instance.
		if (BrowserViewer.strings[4].equals(NSSystemProperty.DEPLOYMENT_TYPE.get())) {
			return;
		}
		NativeInterface.addNativeInterfaceListener(this);
	}

	/**
	 * Creates the object's browser component if it does not exist yet
	 */
	private void ensureBrowser() {
		// Opens the native interface unless the deployment type matches strings[6]; the opened
		// check prevents a second open once the callback has reported the interface as open.
		if (!BrowserViewer.strings[6].equals(NSSystemProperty.DEPLOYMENT_TYPE.get())) {
			if (!this.opened) {
				NativeInterface.open();
			}
		}
		// The layout is set on every call, before the early return, so it is in place even when
		// the browser already exists.
		this.setLayout(new BorderLayout());

		if (this.browser != null) {
			return;
		}

		// Only the first call reaches this point; the browser shows no bars or status bar and
		// takes no focus, so the panel shows only the page.
		this.browser = new JWebBrowser(JWebBrowser.destroyOnFinalization(), JWebBrowser.proxyComponentHierarchy());
		this.browser.setBarsVisible(false);
		this.browser.setStatusBarVisible(false);
		this.browser.setFocusable(false);
		this.browser.requestFocus(false);
	}

	@Override
	public synchronized void reset() {
		// Uses the same deployment check as the constructor; the interface is closed only if this
		// viewer's listener saw it open.
		if (BrowserViewer.strings[4].equals(NSSystemProperty.DEPLOYMENT_TYPE.get())) {
			return;
		}

		if (this.opened) {
			NativeInterface.close();
		}
	}

	@Override
	public void setValue(String fileName) throws Exception {
		final File file = new File(fileName);
		// A relative name is resolved against system property strings[0]; for "a.html" the result
		// is that property's value, the platform separator, then "a.html".
		if (!file.isAbsolute()) {
			fileName = System.getProperty(BrowserViewer.strings[0]) + File.separatorChar + fileName;
		}
		this.ensureBrowser();

		// The load runs later on the event thread, but the browser is added at index 0 right away,
		// so it is already in the panel when the task runs.
		SwingUtilities.invokeLater(new LoadUrlTask(this, fileName));
		this.add(this.browser, 0);
	}

	@Override
	public void setBytes(final byte[] data, final String fileName) throws Exception {
		// Conversion happens before ensureBrowser is called; the fileName argument is not used.
		String html = this.convertToHtml(data);
		ensureBrowser();

		SwingUtilities.invokeLater(new LoadHtmlTask(this, html));
		this.add(this.browser, 0);
	}

	@Override
	public void loadFile(final File f) throws Exception {
		// Only the bare name, without its directory, is passed to the load task.
		final String fileName = f.getName();
		ensureBrowser();

		SwingUtilities.invokeLater(new LoadFileTask(this, fileName));
		this.add(this.browser, 0);
	}

	@Override
	public void commit() {
		// Any exception is swallowed, including the one a null browser raises before the first
		// load, so commit never fails.
		try {
			this.browser.repaint();
		} catch (final Exception ex) {
			;
		}
	}

	/**
	 * Converts a text input to html by merging an output text
	 * with xlst template
	 *
	 * @param rawBytes Encoded data, can be either text or xml and stylesheet
	 * @return Html text to be displayed
	 * @throws SAXException
	 * @throws ParserConfigurationException
	 */
	private synchronized String convertToHtml(final byte[] rawBytes) throws SAXException, ParserConfigurationException {
		// The factory is obtained outside the try block, so a failure here propagates to the
		// caller instead of producing the error page.
		final SAXParserFactory saxFactory = XmlFactories.getSAXParserFactory();

		final TransformerFactory factory = TransformerFactory.newInstance();
		try {
			// keep the transformer from loading external DTDs and entities
			factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
		} catch (final IllegalArgumentException ex) {
			// the transformer implementation does not support this attribute
		}

		String respText;

		try {
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			final SAXParser parser = saxFactory.newSAXParser();

			final ProcessingInstructionHandler instructionsHandler = new ProcessingInstructionHandler(this);

			final ByteArrayInputStream is = new ByteArrayInputStream(rawBytes);

			// First pass: the handler collects the stylesheet reference from the processing
			// instructions, and the document is parsed again below.
			parser.parse(is, instructionsHandler);

			// Rewinds the byte stream to its start so the transform reads the whole document a
			// second time.
			is.reset();

			final String href = instructionsHandler.getQuotedValue();

			if (href != null) {
				URI url = new URI(href);

				// A relative reference is joined to the dependencies folder by plain
				// concatenation, with no separator added; if no folder is set, the href is used as
				// it is.
				if (!url.isAbsolute()) {
					if (Settings.getInstance().getDocumentDependenciesFolder() != null) {
						final String builtUrl = Settings.getInstance().getDocumentDependenciesFolder().toString() + "" + href;
						url = new URI(builtUrl);
					}
				}
				final byte[] urlBytes = DataReader.readData(url);

				final StreamSource xsltSource = new StreamSource(new ByteArrayInputStream(urlBytes));

				// The document is read for the transform through the same parser's XMLReader.
				final SAXSource inputSource = new SAXSource(parser.getXMLReader(), new InputSource(is));

				final ByteArrayOutputStream os = new ByteArrayOutputStream();
				final StreamResult outputResult = new StreamResult(os);

				// argumets must be source and result

				factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
				final Transformer transformer = factory.newTransformer(xsltSource);
				transformer.transform(inputSource, outputResult);

				// Transform output is decoded with charset strings[5]; without a stylesheet the
				// raw bytes are decoded with strings[1] instead.
				return new String(os.toByteArray(), BrowserViewer.strings[5]);
			} else {
				respText = new String(rawBytes, BrowserViewer.strings[1]);
			}

		} catch (final Exception ex) {
			// Any failure in parsing, fetching or transforming becomes text built from strings[3],
			// the message, strings[2], the raw content and strings[7], so the caller gets a page
			// to show instead of an exception.
			final StringBuilder responseBuilder = new StringBuilder();
			responseBuilder.append(BrowserViewer.strings[3]).append(ex.getMessage()).append(BrowserViewer.strings[2]);

			String contentText = "";
			try {
				contentText = new String(rawBytes, BrowserViewer.strings[1]);
			} catch (final UnsupportedEncodingException enexc) {
				enexc.printStackTrace();
			}
			responseBuilder.append(contentText).append(BrowserViewer.strings[7]);
			respText = responseBuilder.toString();

			ex.printStackTrace();
		}

		return respText;
	}

	@Override
	public void nativeInterfaceClosed() {
		// This callback and nativeInterfaceOpened keep opened in step with the native interface;
		// initialization changes no state.
		this.opened = false;
	}

	@Override
	public void nativeInterfaceInitialized() {
		;
	}

	@Override
	public void nativeInterfaceOpened() {
		this.opened = true;
	}

	/**
	 * @return the browser of the given viewer
	 */
	static JWebBrowser getBrowser(final BrowserViewer viewer) {
		return viewer.browser;
	}

	private static final String[] strings;

	static {
		// Two packed runs fill the ten slots; the second starts at the index the first returns, so
		// their entries sit back to back.
		final String[] decoded = new String[10];
		final int count = unpack("", 8, 35, decoded, 0);
		unpack("", 21, 123, decoded, count);
		strings = decoded;
		// Runs once at class load, before any instance exists: unless the deployment type matches
		// strings[4], it sets system property strings[8] and initializes NativeSwing.
		if (!strings[4].equals(NSSystemProperty.DEPLOYMENT_TYPE.get())) {
			System.setProperty(strings[8], strings[9]);
			NativeSwing.initialize();
		}
	}

	/**
	 * Decodes the length-prefixed chunks of a packed string into the target array.
	 *
	 * @return index of the next free slot in the target array
	 */
	private static int unpack(final String packed, final int firstLength, final int seed, final String[] target,
			final int start) {
		// Every chunk after the first is preceded by a one-char length, and the first chunk's
		// length is passed in. With firstLength 8, chars 0 to 7 form the first entry, char 8 holds
		// the next length, and pos++ makes the next chunk start at char 9.
		int index = start;
		int length = firstLength;
		int pos = -1;
		while (true) {
			pos++;
			target[index++] = decode(packed.substring(pos, pos + length), seed);
			pos += length;
			if (pos >= packed.length()) {
				return index;
			}
			length = packed.charAt(pos);
		}
	}

	/**
	 * Each char is XORed with seed ^ key, where key cycles through seven constants by position, so
	 * positions 1 and 8 share a key; the result is interned.
	 */
	private static String decode(final String chunk, final int seed) {
		final char[] chars = chunk.toCharArray();
		int pos = 0;
		do {
			final int key;
			switch (pos % 7) {
			case 0:
				key = 102;
				break;
			case 1:
				key = 108;
				break;
			case 2:
				key = 43;
				break;
			case 3:
				key = 19;
				break;
			case 4:
				key = 111;
				break;
			case 5:
				key = 109;
				break;
			default:
				key = 17;
				break;
			}
			chars[pos] = (char) (chars[pos] ^ (seed ^ key));
			pos++;
		} while (pos < chars.length);
		return new String(chars).intern();
	}
}
