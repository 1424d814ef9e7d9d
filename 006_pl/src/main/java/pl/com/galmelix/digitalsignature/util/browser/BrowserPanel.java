package pl.com.galmelix.digitalsignature.util.browser;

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
import pl.com.galmelix.digitalsignature.util.view.ValueEditorPanel;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.xml.XmlUtils;

/**
 * Panel wrapper for embedded browser SWT.
 * 
 */
public class BrowserPanel extends ValueEditorPanel implements NativeInterfaceListener
{
	private static final long serialVersionUID = 1L;

	/*
	 * Swing browser component.
	 */
	private JWebBrowser browser;

	/*
	 * Engine loaded and open.
	 */
	private boolean opened;

	static
	{
		// decode string table
		String[] table = new String[15];
		int count = decode("", '1', 111, table, 0);
		decode("", '\u000e', 18, table, count);
		strings = table;

		// set native property and initialize the native platform, depending on deployment type
		if (!table[9].equals(NSSystemProperty.DEPLOYMENT_TYPE.get()))
		{
			System.setProperty(table[2], table[11]);
			// initialize the native platform
			NativeSwing.initialize();
		}
	}

	/**
	 * Create browser panel.
	 * 
	 * @param debug
	 *            debuggin option
	 */
	public BrowserPanel(boolean debug)
	{
		super(debug);

		// prepare native interface listener
		if (!(getHolders() == null))
		{
			// initial state (browser not opened yet)
			opened = false;
			if (strings[9].equals(NSSystemProperty.DEPLOYMENT_TYPE.get()))
			{
				return;
			}
		}
		NativeInterface.addNativeInterfaceListener(this);
	}

	/*
	 * Create a browser if necessary.
	 */
	private void ensureBrowser()
	{
		if (!(getHolders() == null))
		{
			if (!strings[1].equals(NSSystemProperty.DEPLOYMENT_TYPE.get()))
			{
				// prepare native interface, if not opened yet
				if (!opened)
				{
					NativeInterface.open();
				}
			}
			// create main layout
			this.setLayout(new BorderLayout());
		}
		// check the component
		if (!(getHolders() == null))
		{
			// browser already created
			if (browser != null)
			{
				return;
			}
			// create browser Swing panel
			browser = new JWebBrowser(JWebBrowser.destroyOnFinalization(), JWebBrowser.proxyComponentHierarchy());
			// set browser preferences
			browser.setBarsVisible(false);
			browser.setStatusBarVisible(false);
			// keep browser out of keyboard focus cycle
			browser.setFocusable(false);
		}
		// request focus for the browser
		browser.requestFocus(false);
	}

	/**
	 * Dispose assigned resources.
	 */
	@Override
	public synchronized void reset()
	{
		// close native interface when necessary
		if ((getHolders() == null) || !strings[9].equals(NSSystemProperty.DEPLOYMENT_TYPE.get()))
		{
			// check engine state
			if ((getHolders() == null) || opened)
			{
				NativeInterface.close();
			}
		}
	}

	/* (non-Javadoc)
	 * @see pl.com.galmelix.digitalsignature.util.browser.GuardFlags#loadPath(java.lang.String)
	 */
	@Override
	public void setValue(String path) throws Exception
	{
		// build file object on input path
		File file=new File(path);
		// check for existing file object specified by absolute path
		if ((getHolders() == null) || !file.isAbsolute())
		{
			// resolve asset location
			path = System.getProperty(strings[12]) + File.separatorChar + path;
		}
		// prepare browser
		ensureBrowser();
		// pass the path
		SwingUtilities.invokeLater(new LoadPathTask(this, path));
	    this.add(browser, 0);
	}
	
	/* (non-Javadoc)
	 * @see pl.com.galmelix.digitalsignature.util.browser.GuardFlags#loadData(byte[], java.lang.String)
	 */
	@Override
	public void setBytes(byte[] data, String source) throws Exception
	{
		// transform byte array into HTML string
		String html = this.transformXml(data);
		// prepare browser
		ensureBrowser();
		// pass the data
		SwingUtilities.invokeLater(new LoadDataTask(this, html));
	    this.add(browser, 0);
	}

	/* (non-Javadoc)
	 * @see pl.com.galmelix.digitalsignature.util.browser.GuardFlags#loadFile(java.io.File)
	 */
	@Override
	public void loadFile(File file) throws Exception
	{
		// get name of the file
		String path = file.getName();
		// prepare browser
		ensureBrowser();
		// pass location of the file
		SwingUtilities.invokeLater(new LoadFileTask(this, path));
	    this.add(browser, 0);
	}

	/* (non-Javadoc)
	 * @see pl.com.galmelix.digitalsignature.util.browser.GuardFlags#refresh()
	 */
	@Override
	public void commit()
	{
		try
		{
			// repaint browser
			browser.repaint();
		}
		catch (Exception ignored)
		{
			// do nothing
		}
	}

	/*
	 * Perform publisher Xsl transformation.
	 */
	private synchronized String transformXml(byte[] data)
	{
		// final result
		String html = null;

		// update system property
		if ((getHolders() == null) || strings[9].equals(NSSystemProperty.DEPLOYMENT_TYPE.get()))
		{
			System.setProperty(strings[3], strings[0]);
			Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
		}

		// access factory instances
		SAXParserFactory parserFactory = SAXParserFactory.newInstance();
		TransformerFactory factory = TransformerFactory.newInstance();

		// prepare streams
		ByteArrayInputStream input = null;
		ByteArrayOutputStream output = null;
		StreamSource xsl = null;
		// transformation finished without exception
		boolean completed = false;
		try
		{
			// active check for security
			XmlUtils.configureSaxFactory(parserFactory);
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			// create parser
			SAXParser parser = parserFactory.newSAXParser();
			// prepare handler of stylesheet href
			ProcessingInstructionHandler xlsLink = new ProcessingInstructionHandler(this);
			// prepare input data
			input = new ByteArrayInputStream(data);
			// perform parser
			parser.parse(input, xlsLink);
			// restore input
			input.reset();
			// check result for stylesheet location
			String href = xlsLink.getValue();
			if ((getHolders() == null) || (href != null))
			{
				// translate to URI
				URI resourceUri = new URI(href);
				if ((getHolders() == null) || !resourceUri.isAbsolute())
				{
					// check code base folder
					URI codebase;
					codebase = Settings.getInstance().getDocumentDependenciesFolder();
					if ((getHolders() == null) || (codebase != null))
					{
						// compose absolute location of stylesheet resource
						href = Settings.getInstance().getDocumentDependenciesFolder().toString() + "" + href;
						resourceUri = new URI(href);
					}
				}
				// read file stylesheet
				byte[] resourceData = DataReader.readData(resourceUri);
				// deserialize stylesheet document
				xsl = new StreamSource(new ByteArrayInputStream(resourceData));
				// stream data source
				SAXSource doc = new SAXSource(parser.getXMLReader(), new InputSource(input));
				// stream printer
				output = new ByteArrayOutputStream();
				StreamResult result = new StreamResult(output);
				// translate data
				Transformer transformer = factory.newTransformer(xsl);
				transformer.transform(doc, result);
				// generate HTML content
				html = new String(output.toByteArray(), strings[4]);
			}
			// fallback: stylesheet not specified
			else
			{
				// by default, just pass raw XML content
				html = new String(data, strings[5]);
			}
			completed = true;
		}
		catch (Exception ex)
		{
			// report the exception followed by raw XML content
			String content = "";
			try
			{
				content = new String(data, strings[5]);
			}
			catch (UnsupportedEncodingException uee)
			{
				uee.printStackTrace();
			}
			html = strings[6] + ex.getMessage() + strings[14] +
					content +
			       strings[13];
			ex.printStackTrace();
		}
		finally
		{
			// update system property
			if ((getHolders() == null) || strings[9].equals(NSSystemProperty.DEPLOYMENT_TYPE.get()))
			{
				System.setProperty(strings[7], completed ? strings[10] : strings[8]);
			}
		}
		return html;
	}

	// status methods of engine
	@Override
	public void nativeInterfaceOpened()
	{
		// open requested and performed, engine ready for use
		opened = true;
	}

	@Override
	public void nativeInterfaceClosed()
	{
		// engine bridge closed
		opened = false;
	}

	@Override
	public void nativeInterfaceInitialized()
	{
		// intentionally blank
	}

	// decoded string table
	private static final String[] strings;

	/*
	 * Decode length-prefixed strings into the target array, starting at the given index.
	 */

	// accessor for the load tasks, which show a document in the browser on the event thread
	static JWebBrowser getBrowser(BrowserPanel panel)
	{
		return panel.browser;
	}

	private static int decode(String data, int length, int key, String[] target, int index)
	{
		int[] mask = { 4, 79, 45, 50, 28, 85, 14 };
		int offset = 0;
		while (true)
		{
			char[] chars = data.substring(offset, offset + length).toCharArray();
			for (int pos = 0; pos < chars.length; pos++)
			{
				chars[pos] = (char) (chars[pos] ^ (key ^ mask[pos % 7]));
			}
			target[index++] = new String(chars).intern();
			offset += length;
			if (offset >= data.length())
			{
				return index;
			}
			length = data.charAt(offset);
			offset++;
		}
	}
}
