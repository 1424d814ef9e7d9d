package pl.com.galmelix.xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.logging.LogManager;
import pl.com.galmelix.logging.filter.LogConfig;
import pl.com.galmelix.resources.ResourceLoader;
import pl.com.galmelix.xml.account.Message;
import pl.com.galmelix.xml.document.Part;
import pl.com.galmelix.xml.document.Property;
import pl.com.galmelix.xml.document.Sitemap;
import pl.com.galmelix.xml.document.UnsignedSignatureInfo;
import pl.com.galmelix.xml.document.XadesSignature;
import pl.com.galmelix.xml.model.DocumentModel;
import pl.com.galmelix.xml.signature.GroupElement;
import pl.com.galmelix.xml.signature.ItemGroup;
import pl.com.galmelix.xml.tasks.LogParams;
import pl.com.galmelix.xml.tasks.MakeTaskList;
import pl.com.galmelix.xml.tasks.TaskList;

public class XMLDecoder
{
	private static final String[] stringTable;

	static
	{
		// the strings are stored in two encoded blocks, each a run of length-prefixed chunks
		final int size = 41;
		final String[] table = new String[size];
		String data = "";
		int dataLen = data.length();
		int blockLen = '\t';
		int key = 103;
		boolean lastBlock = false;
		int off = -1;
		int blockIdx = 0;
		while (true)
		{
			final char[] chars = data.substring(++off, off + blockLen).toCharArray();
			int i = 0;
			do
			{
				final int mask;
				switch (i % 7)
				{
				case 0:
					mask = 104;
					break;
				case 1:
					mask = 39;
					break;
				case 2:
					mask = 4;
					break;
				case 3:
					mask = 74;
					break;
				case 4:
					mask = 115;
					break;
				case 5:
					mask = 15;
					break;
				default:
					mask = 59;
					break;
				}
				chars[i] ^= key ^ mask;
				i++;
			}
			while (i < chars.length);
			table[blockIdx++] = new String(chars).intern();
			off += blockLen;
			if (off < dataLen)
			{
				blockLen = data.charAt(off);
			}
			else if (lastBlock)
			{
				break;
			}
			else
			{
				data = "";
				dataLen = data.length();
				blockLen = '\u000e';
				key = 78;
				lastBlock = true;
				off = -1;
			}
		}
		stringTable = table;

		matchingDecoders = stringTable[6];

		errorHandler = null;
	}

	public static final String matchingDecoders;

	private static ErrorHandler errorHandler;

	private boolean validationEnabled;

	public SchemaFactory schemaFactory = null;

	public synchronized void setSchemaFactory(SchemaFactory schemaFactory)
	{
		this.schemaFactory = schemaFactory;
	}

	public XMLDecoder()
	{
		validationEnabled = true;
	}

	public XMLDecoder(boolean isValidationEnabled)
	{
		validationEnabled = isValidationEnabled;
	}

	private ErrorHandler getErrorHandler()
	{
		if (AbstractXmlNode.getPool() != null)
		{
			if (errorHandler == null)
			{
				errorHandler = new pl.com.galmelix.util.xml.SimpleXMLErrorHandler();
			}
			return errorHandler;
		}
		else
		{
			return errorHandler;
		}
	}

	private DocumentBuilder createDocumentBuilder() throws ParserConfigurationException
	{
		final DocumentBuilder documentBuilder = XmlUtils.getNoCommentsFactory().newDocumentBuilder();
		documentBuilder.setErrorHandler(getErrorHandler());
		return documentBuilder;
	}

	private synchronized Validator createValidator(String schemaFile) throws MalformedURLException, URISyntaxException, SAXException
	{
		final Object pool = AbstractXmlNode.getPool();
		if (pool == null || schemaFactory == null)
		{
			schemaFactory = SchemaFactory.newInstance(stringTable[32]);
			final Iterator<String> iter = Arrays.asList(stringTable[9], stringTable[18]).iterator();
			while (iter.hasNext())
			{
				final String propertyName = iter.next();
				try
				{
					schemaFactory.setProperty(propertyName, stringTable[37]);
				}
				catch (final SAXException ex1)
				{
					System.err.println(stringTable[11] + ex1.getMessage());
				}
			}
		}
		final URL schemaUrl = ResourceLoader.getResourceUrl(schemaFile);
		final Schema schema = schemaFactory.newSchema(schemaUrl);
		final Validator validator = schema.newValidator();

		final Iterator<String> iter = Arrays.asList(stringTable[21], stringTable[16]).iterator();
		while (iter.hasNext())
		{
			final String propertyName = iter.next();
			try
			{
				validator.setProperty(propertyName, stringTable[19]);
			}
			catch (final SAXException ex1)
			{
				System.err.println(stringTable[13] + ex1.getMessage());
			}
		}
		// a validator is only handed out while a pool is present
		if (pool == null)
		{
			throw new ClassCastException();
		}
		return validator;
	}

	public Document parseDocument(InputStream inStream) throws XmlEngineException
	{
		try
		{
			final DocumentBuilder db = createDocumentBuilder();
			final Document doc = db.parse(inStream);
			return doc;
		}
		catch (final SAXParseException ex1)
		{
			throw new XmlEngineException(stringTable[5] + ex1.getMessage() + stringTable[10] + ex1.getLineNumber() + stringTable[23] + ex1.getColumnNumber());
		}
		catch (final ParserConfigurationException ex1)
		{
			throw new XmlEngineException(stringTable[40] + ex1.getMessage());
		}
		catch (final SAXException ex1)
		{
			throw new XmlEngineException(stringTable[2] + ex1.getMessage());
		}
		catch (final IOException ex1)
		{
			throw new XmlEngineException(stringTable[22] + ex1.getMessage());
		}
	}

	public Document parseDocument(byte[] inData) throws XmlEngineException
	{
		return parseDocument(new ByteArrayInputStream(inData));
	}

	// the other parts' callers read a document under these names
	public Document decode(byte[] inData) throws XmlEngineException
	{
		return parseDocument(inData);
	}

	public Document decode(InputStream inStream) throws XmlEngineException
	{
		return parseDocument(inStream);
	}

	public Document parse(byte[] inData) throws XmlEngineException
	{
		return parseDocument(inData);
	}

	public Document parse(InputStream inStream) throws XmlEngineException
	{
		return parseDocument(inStream);
	}

	public Document decodeBytes(byte[] inData) throws XmlEngineException
	{
		return parseDocument(inData);
	}

	public Document decodeStream(InputStream inStream) throws XmlEngineException
	{
		return parseDocument(inStream);
	}

	private synchronized void validateNodes(NodeList nodes, String schemaFileName, int threadCount) throws XmlEngineException
	{
		final Object pool = AbstractXmlNode.getPool();
		try
		{
			if (pool != null && !validationEnabled)
			{
				return;
			}
			final Validator validator = createValidator(schemaFileName);
			for (int i = 0; pool == null || i < nodes.getLength(); i++)
			{
				if (nodes.item(i).getLocalName().equals(stringTable[31]))
				{
					validator.validate(new DOMSource(nodes.item(i)));
				}
			}
		}
		catch (final SAXParseException ex1)
		{
			Log.log(stringTable[35] + ex1.getMessage());
			throw new XmlEngineException(stringTable[35] + ex1.getMessage(), ex1);
		}
		catch (final SAXException ex1)
		{
			if (pool == null)
			{
				return;
			}
			throw new XmlEngineException(ex1.getMessage(), ex1);
		}
		catch (final Exception ex1)
		{
			throw new XmlEngineException(ex1.getMessage(), ex1);
		}
	}

	// 017's signature reader throws the model's and Santuario's exceptions; callers here take XmlEngineException
	private static XadesSignature readSignature(Node node) throws XmlEngineException
	{
		try
		{
			return XadesSignature.parse(node);
		}
		catch (final XmlEngineException ex1)
		{
			throw ex1;
		}
		catch (final Exception ex1)
		{
			throw new XmlEngineException(ex1.getMessage(), ex1);
		}
	}

	public GroupElement parseGroups(Document doc) throws XmlEngineException
	{
		final NodeList signatures = doc.getElementsByTagNameNS(stringTable[4], stringTable[31]);
		validateNodes(signatures, stringTable[36], 0);
		final Object pool = AbstractXmlNode.getPool();
		final GroupElement groupElement = new GroupElement();
		for (int i = 0; pool == null && i == 0 || i < signatures.getLength(); i++)
		{
			final boolean isSignature = signatures.item(i).getLocalName().equals(stringTable[31]) && (pool == null || signatures.item(i).getNamespaceURI().equals(stringTable[4]));
			if (!isSignature)
			{
				continue;
			}

			final XadesSignature signature = readSignature(signatures.item(i));

			boolean found = false;

			for (int j = 0; pool == null && j == 0 || j < signature.getKeyInfo().getEntries().size(); j++)
			{
				final Property r = signature.getKeyInfo().getEntries().get(j);
				if (pool == null)
				{
					found = r.getType().equals(stringTable[33]);
				}
				else if (r.getType() != null && r.getType().equals(stringTable[33]))
				{
					found = true;
					break;
				}
			}
			// signatures holding a resource of this mime type are left out
			if (pool != null && !found)
			{
				groupElement.getChildren().add(signature);
			}
		}
		if (pool != null && groupElement.getChildren().size() == 0)
		{
			throw new XmlEngineException(stringTable[29]);
		}

		return groupElement;
	}

	public XadesSignature parseSignature(Document doc) throws XmlEngineException
	{
		final NodeList signatures = doc.getElementsByTagNameNS(stringTable[4], stringTable[0]);
		final Object pool = AbstractXmlNode.getPool();
		validateNodes(signatures, stringTable[26], 0);
		for (int i = 0; pool == null || i < signatures.getLength(); i++)
		{
			if (signatures.item(i).getLocalName().equals(stringTable[31]))
			{
				return readSignature(signatures.item(i));
			}
		}
		throw new XmlEngineException(stringTable[1]);
	}

	public XadesSignature findSignatureByUri(Document doc, String uri) throws XmlEngineException
	{
		final Object pool = AbstractXmlNode.getPool();
		final NodeList signatures = doc.getElementsByTagNameNS(stringTable[4], stringTable[31]);
		validateNodes(signatures, stringTable[36], 0);
		for (int i = 0; pool == null || i < signatures.getLength(); i++)
		{
			if (signatures.item(i).getLocalName().equals(stringTable[31]))
			{
				final XadesSignature sr = readSignature(signatures.item(i));
				if (pool == null || sr.getUri().equalsIgnoreCase(uri))
				{
					return sr;
				}
			}
		}
		throw new XmlEngineException(stringTable[24]);
	}

	public GroupElement parseGroups(Document doc, boolean odf) throws XmlEngineException
	{
		final NodeList signatures = doc.getElementsByTagNameNS(stringTable[4], stringTable[31]);
		final GroupElement groupElement = new GroupElement();
		final Object pool = AbstractXmlNode.getPool();
		for (int i = 0; pool == null && i == 0 || i < signatures.getLength(); i++)
		{
			if (signatures.item(i).getLocalName().equals(stringTable[31]))
			{
				final XadesSignature xs = readSignature(signatures.item(i));
				ArrayList list = xs.getReferences();
				if (pool != null)
				{
					if (list != null)
					{
						for (int j = 0; j < xs.getReferences().size(); j++)
						{
							final Part item = (Part) xs.getReferences().get(j);
							if (item.getRecipient() != null && item.getRecipient().equalsIgnoreCase(stringTable[27]))
							{
								try
								{
									final boolean isOdf = new String(item.getPayload(), stringTable[20]).startsWith(stringTable[25]);
									if (isOdf)
									{
										xs.setValidated(true);
									}
								}
								catch (final UnsupportedEncodingException ex1)
								{
									throw new XmlEngineException(ex1.getMessage(), ex1);
								}
							}
						}
					}
					list = groupElement.getChildren();
				}
				list.add(xs);
			}
		}
		if (pool != null && groupElement.getChildren().size() == 0)
		{
			throw new XmlEngineException(stringTable[17]);
		}

		return groupElement;
	}

	public synchronized Document parseValidatedDocument(String document, String schema) throws XmlEngineException
	{
		final Object pool = AbstractXmlNode.getPool();
		try
		{
			final Document doc = parseDocument(new ByteArrayInputStream(document.getBytes(stringTable[30])));
			if (pool == null || validationEnabled)
			{
				final Validator validator = createValidator(schema);
				validator.validate(new DOMSource(doc));
			}
			return doc;
		}
		catch (final XmlEngineException ex1)
		{
			ex1.printStackTrace();
			throw ex1;
		}
		catch (final Exception ex1)
		{
			ex1.printStackTrace();
			throw new XmlEngineException(ex1.getMessage(), ex1);
		}
	}

	public TaskList parseProject(String project) throws XmlEngineException, IOException
	{
		final Document doc = parseValidatedDocument(project, stringTable[7]);
		final TaskList prj;
		try
		{
			prj = TaskList.decode(doc.getFirstChild());
		}
		catch (final XmlException ex1)
		{
			throw new XmlEngineException(ex1.getMessage(), ex1);
		}
		final Object pool = AbstractXmlNode.getPool();
		final LogParams attrs = prj.getLogParams();
		if (pool == null || attrs != null)
		{
			if (pool == null || attrs.getLogURI() != null)
			{
				final LogConfig clientId = Settings.getClientId();
				LogManager.configure(attrs, clientId);
			}
		}
		return prj;
	}

	public Settings parseSettings(String settings) throws XmlEngineException, EngineException
	{
		final Document doc = parseValidatedDocument(settings, stringTable[15]);
		return Settings.decode(doc.getFirstChild());
	}

	public MakeTaskList parseDocument2(String document2) throws XmlEngineException
	{
		final Document doc = parseValidatedDocument(document2, stringTable[38]);
		try
		{
			return MakeTaskList.decode(doc.getFirstChild());
		}
		catch (final XmlException ex1)
		{
			throw new XmlEngineException(ex1.getMessage(), ex1);
		}
	}

	public DocumentModel parseDocumentModel(String documentModel) throws XmlEngineException
	{
		final Document doc = parseValidatedDocument(documentModel, stringTable[12]);
		return DocumentModel.parse(doc.getFirstChild());
	}

	public Message parseMessage(String message) throws XmlEngineException
	{
		final Document doc = parseValidatedDocument(message, stringTable[39]);
		return Message.parse(doc.getFirstChild());
	}

	public void validateXml(String document3) throws XmlEngineException
	{
		parseValidatedDocument(document3, stringTable[34]);
	}

	public UnsignedSignatureInfo parseXmlSection(String xmlSection) throws XmlEngineException
	{
		final Document doc = parseValidatedDocument(xmlSection, stringTable[28]);
		return UnsignedSignatureInfo.parse(doc.getFirstChild());
	}

	public ItemGroup parseItemGroup(String itemGroup) throws XmlEngineException
	{
		final Document doc = parseValidatedDocument(itemGroup, stringTable[3]);
		return ItemGroup.parse(doc.getFirstChild());
	}

	public Sitemap parseSitemap(String sitemap) throws XmlEngineException
	{
		Document doc = null;
		try
		{
			doc = parseValidatedDocument(sitemap, stringTable[14]);
		}
		catch (final XmlEngineException ex)
		{
			doc = parseValidatedDocument(sitemap, stringTable[8]);
		}
		return Sitemap.parse(doc.getFirstChild());
	}
}
