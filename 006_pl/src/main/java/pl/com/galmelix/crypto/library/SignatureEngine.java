package pl.com.galmelix.crypto.library;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.common.utils.FileUtils;
import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.library.helper.InvisiblePasswordHandler;
import pl.com.galmelix.crypto.library.helper.LibraryException;
import pl.com.galmelix.crypto.library.helper.SignatureInfoHelper;
import pl.com.galmelix.crypto.library.simple.SimpleUtils;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.crypto.provider.DefaultPasswordHandler;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.digitalsignature.util.SignatureDebugSettings;
import pl.com.galmelix.xml.tasks.Base64Binary;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.tasks.DataEmbedding;
import pl.com.galmelix.xml.tasks.DecryptingTask;
import pl.com.galmelix.xml.tasks.RecipientCertificate;
import pl.com.galmelix.xml.tasks.TimeSource;
import pl.com.galmelix.xml.tasks.VerifyingTask;
import pl.com.galmelix.xml.tasks.Format;
import pl.com.galmelix.xml.tasks.VerificationProperties;
import pl.com.galmelix.xml.tasks.EncryptedData;
import pl.com.galmelix.xml.tasks.TimeStampTime;
import pl.com.galmelix.xml.tasks.SigningTime;
import pl.com.galmelix.xml.tasks.SigningTaskItem;
import pl.com.galmelix.xml.tasks.EncryptingTaskItem;
import pl.com.galmelix.xml.tasks.Compression;
import pl.com.galmelix.xml.tasks.RecipientList;
import pl.com.galmelix.xml.tasks.Serial;
import pl.com.galmelix.xml.tasks.SignatureToCreate;
import pl.com.galmelix.xml.tasks.EncryptingAlgorithm;
import pl.com.galmelix.xml.tasks.KeyUsage;
import pl.com.galmelix.xml.tasks.VerifyingTaskItem;
import pl.com.galmelix.xml.tasks.EncryptingProperties;
import pl.com.galmelix.xml.tasks.TaskList;
import pl.com.galmelix.xml.tasks.DecryptingTaskItem;
import pl.com.galmelix.xml.tasks.SignatureContainer;
import pl.com.galmelix.xml.tasks.DecryptedData;
import pl.com.galmelix.xml.tasks.DataToSign;
import pl.com.galmelix.xml.tasks.VerifyingCertificate;
import pl.com.galmelix.xml.tasks.SigningResult;
import pl.com.galmelix.xml.tasks.Signature;
import pl.com.galmelix.xml.tasks.DataToEncrypt;
import pl.com.galmelix.xml.tasks.XAdESForm;
import pl.com.galmelix.xml.tasks.AbstractResultType;
import pl.com.galmelix.xml.tasks.EncryptingTask;
import pl.com.galmelix.xml.tasks.SigningTask;
import pl.com.galmelix.xml.tasks.Certificate;
import pl.com.galmelix.xml.tasks.Issuer;
import pl.com.galmelix.xml.tasks.Subject;
import pl.com.galmelix.xml.tasks.sign.TextValue;

import sun.security.util.DerValue;
import sun.security.util.ObjectIdentifier;
import sun.security.x509.CertificatePoliciesExtension;
import sun.security.x509.PolicyInformation;

/**
 * The Class SignatureEngine is the entry point for signing and verification
 * operations, which are built as task lists and executed by a
 * {@link TaskProcessor}.
 */
public final class SignatureEngine
{

	/**
	 * The processor executing the task lists.
	 */
	private TaskProcessor taskProcessor;

	/** Decoded string constants. */
	private static final String[] STRINGS;

	static
	{
		String[] strings = new String[34];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char partLength = '\u0016';
		int offset = -1;
		int seed = 14;
		boolean lastBlock = false;
		while (true)
		{
			offset++;
			char[] chars = data.substring(offset, offset + partLength).toCharArray();
			int index = 0;
			do
			{
				int key;
				switch (index % 7)
				{
					case 0:
						key = 93;
						break;
					case 1:
						key = 124;
						break;
					case 2:
						key = 13;
						break;
					case 3:
						key = 81;
						break;
					case 4:
						key = 110;
						break;
					case 5:
						key = 118;
						break;
					default:
						key = 59;
						break;
				}
				chars[index] = (char) (chars[index] ^ (seed ^ key));
				index++;
			}
			while (index < chars.length);
			strings[count++] = new String(chars).intern();
			offset += partLength;
			if (offset < dataLength)
			{
				partLength = data.charAt(offset);
				continue;
			}
			if (lastBlock)
				break;
			// the second block is decoded with another seed
			lastBlock = true;
			data = "";
			dataLength = data.length();
			partLength = '!';
			offset = -1;
			seed = 104;
		}
		STRINGS = strings;
	}

	/**
	 * Creates a new instance of SignatureEngine. A configuration object must be
	 * passed to the constructor. This object holds all necessary parameters to
	 * set up the internal engine.
	 * 
	 * @param conf
	 *            the internal configuration of the engine
	 * @throws EngineException
	 *             the engine exception
	 */
	public SignatureEngine(String conf) throws EngineException
	{
		Serial.hexEncoding = true;
		taskProcessor = new TaskProcessor(conf);
		taskProcessor.setEmbedded(true);
	}

	/**
	 * Instantiates a new signature engine.
	 * 
	 * @param conf
	 *            the conf
	 * @param debug
	 *            the debug
	 * @throws EngineException
	 *             the engine exception
	 */
	public SignatureEngine(String conf, boolean debug) throws EngineException
	{
		this(conf);
		SignatureDebugSettings.setDebugEnabled(debug);
	}

	/**
	 * Creates the input element for step of bulk operation.
	 * 
	 * @param input
	 *            the input as url or bytes in base64
	 * @return the section element
	 * @throws EngineException
	 *             the engine exception
	 */
	private DataToSign createInput(Object input) throws EngineException
	{
		DataToSign inputSection = new DataToSign();
		if (input instanceof URI)
		{
			URI inputUri = (URI) input;
			inputSection.setURI(SimpleUtils.createInputURI(inputUri.toASCIIString()));
		}
		else
		{
			final byte[] bytesFromBase64 = fromBase64((String) input);
			input = new Base64Binary(bytesFromBase64);
			inputSection.setBase64Binary((Base64Binary) input);
		}
		return inputSection;
	}

	/**
	 * Creates the output index.
	 * 
	 * @param outputDestinationUri
	 *            the output destination uri
	 * @return the index
	 */
	private SignatureToCreate createOutput(URI outputDestinationUri)
	{
		final SignatureToCreate outputIndex = new SignatureToCreate();
		if (outputDestinationUri != null)
			outputIndex.setURI(SimpleUtils.createOutputURI(outputDestinationUri.toASCIIString()));
		else
		{
			Base64Binary binaryData = new Base64Binary();
			outputIndex.setBase64Binary(binaryData);
		}
		return outputIndex;
	}

	/**
	 * Builds a step for a specific input and output (each pair of input and
	 * output will be one component in our bulk processing).
	 * 
	 * @param inputSection
	 *            the input section
	 * @param outputNode
	 *            the output index
	 * @return the envelope2
	 */
	private SigningTaskItem buildRequest(DataToSign inputSection, SignatureToCreate outputNode)
	{
		SigningTaskItem request = new SigningTaskItem();
		request.setId(XmlUtils.generateId());
		request.setDataToSign(inputSection);
		request.setSignatureToCreate(outputNode);
		return request;
	}

	/**
	 * Builds the request.
	 * 
	 * @param input
	 *            the input
	 * @param outputDestinationUri
	 *            the output destination uri
	 * @return the envelope2
	 * @throws EngineException
	 *             the engine exception
	 */
	private SigningTaskItem buildRequest(Object input, URI outputDestinationUri) throws EngineException
	{
		DataToSign inputSection = createInput(input);
		SignatureToCreate outputIndex = createOutput(outputDestinationUri);
		return buildRequest(inputSection, outputIndex);
	}

	/**
	 * Builds the sign request.
	 * 
	 * @param inputs
	 *            the inputs
	 * @param outputs
	 *            the outputs
	 * @param certificate
	 *            the certificate
	 * @return the project document
	 * @throws EngineException
	 *             the engine exception
	 */
	private TaskList buildSignRequest(Object[] inputs, URI[] outputs, String certificate)
			throws EngineException
	{
		if (certificate != null)
			taskProcessor.setSigningCertificate(certificate);
		SigningTask container = new SigningTask();
		Format contentSection = new Format(STRINGS[17]);
		DataEmbedding generateDetachedSignature = new DataEmbedding(true);
		container.setFormat(contentSection);
		container.setDataEmbedding(generateDetachedSignature);
		for (int i = 0; i < inputs.length; i++)
		{
			container.addSigningTaskItem(buildRequest(inputs[i], outputs[i]));
		}
		TaskList bulkSignContainer = new TaskList();
		bulkSignContainer.addSigningTask(container);
		return bulkSignContainer;
	}

	/**
	 * Builds the sign request.
	 * 
	 * @param input
	 *            the input
	 * @param output
	 *            the output
	 * @param certificate
	 *            the certificate
	 * @return the project document
	 * @throws EngineException
	 *             the engine exception
	 */
	private TaskList buildSignRequest(Object input, URI output, String certificate)
			throws EngineException
	{
		return buildSignRequest(new Object[] { input }, new URI[] { output }, certificate);
	}

	/**
	 * Signs document with dedicated output and signing certificate.
	 * 
	 * @param input
	 *            the input url
	 * @param output
	 *            the output url
	 * @param certificate
	 *            the signing certificate
	 * @param password
	 *            the password
	 * @return the XML result
	 * @throws EngineException
	 *             the engine exception
	 * @throws LibraryException
	 *             the library exception
	 */
	public String signDocument(URI input, URI output, String certificate, String password)
			throws EngineException, LibraryException
	{
		return signDocuments(new URI[] { input }, new URI[] { output }, certificate, password);
	}

	/**
	 * Signs documents with dedicated outputs and signing certificate.
	 * 
	 * @param inputs
	 *            the inputs url
	 * @param outputs
	 *            the outputs url
	 * @param certificate
	 *            the signing certificate
	 * @param password
	 *            the password
	 * @return the XML result
	 * @throws EngineException
	 *             the engine exception
	 * @throws LibraryException
	 *             the library exception
	 */
	public String signDocuments(URI[] inputs, URI[] outputs, String certificate, String password)
			throws EngineException, LibraryException
	{
		try
		{
			TaskList signRequest = buildSignRequest(inputs, outputs, certificate);
			return processTasks(signRequest, password);
		}
		finally
		{
			taskProcessor.reset();
		}

	}

	/**
	 * Sign document with dedicated output and signing certificate.
	 * 
	 * @param inputs
	 *            the inputs
	 * @param outputs
	 *            the outputs
	 * @param certificate
	 *            the certificate
	 * @return the string
	 * @throws EngineException
	 *             the engine exception
	 * @throws LibraryException
	 *             the library exception
	 */
	public String signDocument(URI inputs, URI outputs, String certificate)
			throws EngineException, LibraryException
	{
		return signDocuments(new URI[] { inputs }, new URI[] { outputs }, certificate);
	}

	/**
	 * Sign documents which can be defined by input URI and signature
	 * certificate.
	 * 
	 * @param inputs
	 *            the inputs
	 * @param outputs
	 *            the outputs
	 * @param certificate
	 *            the certificate
	 * @return the string
	 * @throws EngineException
	 *             the engine exception
	 * @throws LibraryException
	 *             the library exception
	 */
	public String signDocuments(URI[] inputs, URI[] outputs, String certificate)
			throws EngineException, LibraryException
	{
		try
		{
			TaskList signRequest = buildSignRequest(inputs, outputs, certificate);
			return taskProcessor.doTaskList(signRequest);
		}
		finally
		{
			taskProcessor.reset();
		}
	}

	/**
	 * Sign document which can be defined by Base64 string.
	 * 
	 * @param base64
	 *            the base64
	 * @param certificate
	 *            the certificate
	 * @return the string
	 * @throws EngineException
	 *             the engine exception
	 * @throws LibraryException
	 *             the library exception
	 */
	public String signDocument(String base64, String certificate)
			throws EngineException, LibraryException
	{
		try
		{
			TaskList signRequest = buildSignRequest(base64, null, certificate);
			return taskProcessor.doTaskList(signRequest);
		}
		finally
		{
			taskProcessor.reset();
		}
	}

	/**
	 * Builds the sign document.
	 * 
	 * @param base64
	 *            the base64
	 * @param certificate
	 *            the certificate
	 * @param password
	 *            the password
	 * @return the string
	 * @throws EngineException
	 *             the engine exception
	 * @throws LibraryException
	 *             the library exception
	 */
	public String signDocument(String base64, String certificate, String password)
			throws EngineException, LibraryException
	{
		try
		{
			TaskList signRequest = buildSignRequest(base64, null, certificate);
			return processTasks(signRequest, password);
		}
		finally
		{
			taskProcessor.reset();
		}

	}

	/**
	 * Sign document which is defined by Base64 string, with the result written
	 * to the output URI.
	 * 
	 * @param base64
	 *            the base64
	 * @param output
	 *            the output
	 * @param certificate
	 *            the certificate
	 * @return the string
	 * @throws EngineException
	 *             the engine exception
	 * @throws LibraryException
	 *             the library exception
	 */
	public String signDocument(String base64, URI output, String certificate)
			throws EngineException, LibraryException
	{
		try
		{
			TaskList signRequest = buildSignRequest(base64, output, certificate);
			return taskProcessor.doTaskList(signRequest);
		}
		finally
		{
			taskProcessor.reset();
		}
	}

	/**
	 * Sign document which is defined by Base64 string, with the result written
	 * to the output URI, providing also password for signing certificate.
	 * 
	 * @param base64
	 *            the base64
	 * @param output
	 *            the output
	 * @param certificate
	 *            the certificate
	 * @param password
	 *            the password
	 * @return the string
	 * @throws EngineException
	 *             the engine exception
	 * @throws LibraryException
	 *             the library exception
	 */
	public String signDocument(String base64, URI output, String certificate, String password)
			throws EngineException, LibraryException
	{
		try
		{
			TaskList signRequest = buildSignRequest(base64, output, certificate);
			return processTasks(signRequest, password);
		}
		finally
		{
			taskProcessor.reset();
		}
	}

	/**
	 * Returns a string describing list of signatures for an input file.
	 * 
	 * @param input
	 *            input in URL
	 * @param id
	 *            whether an empty external signature element is added to each
	 *            signature entry
	 * @return the string
	 * @throws EngineException
	 *             the engine exception
	 * @throws LibraryException
	 *             the library exception
	 */
	public String signTree(URI input, boolean id) throws EngineException, LibraryException
	{
		return signTree(new URI[] { input }, id);
	}

	/**
	 * Sign tree.
	 * 
	 * @param inputs
	 *            the inputs
	 * @param id
	 *            the id
	 * @return the string
	 * @throws EngineException
	 *             the engine exception
	 * @throws LibraryException
	 *             the library exception
	 */
	public String signTree(URI[] inputs, boolean id) throws EngineException, LibraryException
	{
		VerifyingTask operations = createTaskList();
		try
		{
			for (int i = 0; i < inputs.length; i++)
			{
				SignatureContainer section = new SignatureContainer();
				pl.com.galmelix.xml.tasks.URI location = SimpleUtils.createInputURI(inputs[i].toASCIIString());
				section.setURI(location);
				VerifyingTaskItem bandInfo = new VerifyingTaskItem();
				SignatureWrapper[] list = SignatureLibrary.readSignatureTree(location.toURI());
				addSignatureElements(list, bandInfo, id);
				bandInfo.setSignatureContainer(section);
				operations.addVerifyingTaskItem(bandInfo);
			}
		}
		catch (URISyntaxException e)
		{
			throw new EngineException(e.getMessage(), e);
		}

		TaskList params = new TaskList();
		params.addVerifyingTask(operations);
		return taskProcessor.doTaskList(params);
	}

	/**
	 * Verify tree.
	 * 
	 * @param input
	 *            the input
	 * @param id
	 *            the id
	 * @return the string
	 * @throws LibraryException
	 *             the library exception
	 * @throws EngineException
	 *             the engine exception
	 */
	public String verifyTree(URI input, boolean id) throws LibraryException, EngineException
	{
		return verifyTree(new URI[] { input }, id);
	}

	/**
	 * Verify tree.
	 * 
	 * @param inputs
	 *            the inputs
	 * @param id
	 *            the id
	 * @return the string
	 * @throws EngineException
	 *             the engine exception
	 * @throws LibraryException
	 *             the library exception
	 */
	public String verifyTree(URI[] inputs, boolean id)
			throws EngineException, LibraryException
	{
		VerifyingTask operations = createTaskList();
		try
		{
			for (int i = 0; i < inputs.length; i++)
			{
				SignatureContainer section = new SignatureContainer();
				pl.com.galmelix.xml.tasks.URI location = SimpleUtils.createInputURI(inputs[i].toASCIIString());
				section.setURI(location);
				VerifyingTaskItem bandInfo = new VerifyingTaskItem();
				SignatureWrapper[] list = SignatureLibrary.readSignatureTree(location.toURI());
				addSignatureElements(list, bandInfo, id);
				bandInfo.setSignatureContainer(section);
				operations.addVerifyingTaskItem(bandInfo);
			}
		}
		catch (URISyntaxException e)
		{
			throw new EngineException(e.getMessage(), e);
		}
		TaskList params = new TaskList();
		params.addVerifyingTask(operations);
		return processTasks(params, null);
	}

	/**
	 * Processes the signatures found in the bytes.
	 * 
	 * @param bytes
	 *            the bytes
	 * @return the string
	 * @throws EngineException
	 *             the engine exception
	 * @throws LibraryException
	 *             the library exception
	 */
	public String signBytes(byte[] bytes) throws EngineException, LibraryException
	{
		return signBytes(bytes, false);
	}

	/**
	 * Processes the signatures found in the bytes.
	 * 
	 * @param bytes
	 *            the bytes
	 * @param id
	 *            the id
	 * @return the string
	 * @throws EngineException
	 *             the engine exception
	 * @throws LibraryException
	 *             the library exception
	 */
	private String signBytes(byte[] bytes, boolean id)
			throws EngineException, LibraryException
	{
		TaskList params = null;
		try
		{
			VerifyingTask operations = createTaskList();

			SignatureContainer section = new SignatureContainer();
			Base64Binary binaryData = new Base64Binary();
			binaryData.setValue(bytes);
			section.setBase64Binary(binaryData);
			VerifyingTaskItem bandInfo = new VerifyingTaskItem();
			SignatureWrapper[] list = SignatureLibrary.readSignatureTree(bytes);
			addSignatureElements(list, bandInfo, id);
			bandInfo.setSignatureContainer(section);
			operations.addVerifyingTaskItem(bandInfo);
			params = new TaskList();
			params.addVerifyingTask(operations);
		}
		catch (URISyntaxException e)
		{
			e.printStackTrace();
			throw new EngineException(e.getMessage(), e);
		}

		return processTasks(params, null);
	}

	/**
	 * Verifies the signatures found in the base64 input.
	 * 
	 * @param input
	 *            the input
	 * @param embedded
	 *            the embedded
	 * @return the string
	 * @throws EngineException
	 *             the engine exception
	 * @throws LibraryException
	 *             the library exception
	 */
	public String signBase64(String input, boolean embedded)
			throws EngineException, LibraryException
	{
		byte[] bytes = fromBase64(input);
		return verifyBytes(bytes, embedded);
	}

	/**
	 * Verify signatures inside bytes giving result as sign details.
	 * 
	 * @param bytes
	 *            the bytes
	 * @return the string
	 * @throws EngineException
	 *             the engine exception
	 * @throws LibraryException
	 *             the library exception
	 */
	public String verifyBytes(byte[] bytes) throws EngineException, LibraryException
	{
		return verifyBytes(bytes, false);
	}

	/**
	 * Verify bytes.
	 * 
	 * @param bytes
	 *            the bytes
	 * @param id
	 *            the id
	 * @return the string
	 * @throws EngineException
	 *             the engine exception
	 * @throws LibraryException
	 *             the library exception
	 */
	private String verifyBytes(byte[] bytes, boolean id)
			throws EngineException, LibraryException
	{
		TaskList params = null;
		try
		{
			VerifyingTask operations = createTaskList();
			SignatureContainer section = new SignatureContainer();
			Base64Binary binaryData = new Base64Binary();
			binaryData.setValue(bytes);
			section.setBase64Binary(binaryData);
			VerifyingTaskItem bandInfo = new VerifyingTaskItem();
			SignatureWrapper[] list = SignatureLibrary.readSignatureTree(bytes);
			addSignatureElements(list, bandInfo, id);
			bandInfo.setSignatureContainer(section);
			operations.addVerifyingTaskItem(bandInfo);
			params = new TaskList();
			params.addVerifyingTask(operations);
		}
		catch (URISyntaxException e)
		{
			throw new EngineException(e.getMessage(), e);
		}
		return taskProcessor.doTaskList(params);
	}

	/**
	 * Verify base64.
	 * 
	 * @param input
	 *            the input
	 * @param id
	 *            the id
	 * @return the string
	 * @throws EngineException
	 *             the engine exception
	 * @throws LibraryException
	 *             the library exception
	 */
	public String verifyBase64(String input, boolean id)
			throws EngineException, LibraryException
	{
		byte[] bytes = fromBase64(input);
		return signBytes(bytes, id);
	}

	/**
	 * Used for extracting Base64 encoded part of a message. It operates
	 * internally on a begin and an end tag.
	 * 
	 * @param input
	 *            the input
	 * @return the byte[]
	 * @throws EngineException
	 *             the engine exception
	 */
	public static byte[] extractBase64Section(String input) throws EngineException
	{
		String startTag = STRINGS[13];
		String endTag = STRINGS[6];

		int indexStart = input.indexOf(startTag);
		int indexEnd = -1;
		if (indexStart > 0)
		{
			indexStart += startTag.length();
			indexEnd = input.indexOf(endTag, indexStart);
			if (indexEnd > 0)
			{
				String base64Content = input.substring(indexStart, indexEnd);
				return fromBase64(base64Content);
			}

		}
		return null;
	}

	/**
	 * Extract values. It operates internally on tags of (begin and end).
	 * 
	 * @param tag
	 *            the tag
	 * @return Fetched pattern existing between two tags.
	 * @throws EngineException
	 *             the engine exception
	 */
	public static String extractValue(String tag) throws EngineException
	{
		String startTag = STRINGS[15];
		String endTag = STRINGS[24];

		int indexStart = tag.indexOf(startTag);
		int indexEnd = -1;
		if (indexStart > 0)
		{
			indexStart += startTag.length();
			indexEnd = tag.indexOf(endTag, indexStart);
			if (indexEnd > 0)
			{
				String base64Content = tag.substring(indexStart, indexEnd);
				return base64Content;
			}
		}
		return "";
	}

	/**
	 * Save signatures contained in original file as separate files.
	 * 
	 * @param source
	 *            the source
	 * @param target
	 *            the target
	 * @throws EngineException
	 *             the engine exception
	 */
	public static void saveSignatures(URI source, String target)
			throws EngineException
	{
		try
		{
			SignatureWrapper[] list = SignatureHelper.getSignatureTree(source);
			for (int i = 0; i < list.length; i++)
			{
				File targetFile = new File(target);
				if (list.length > 1)
				{
					String dir = new File(target).getParent();
					String extension = FileUtils.getSuffix(target);
					String baseName = FileUtils.getBaseName(target);
					targetFile = new File(dir, baseName + i + extension);
				}
				SignatureHelper.writeSignatureToFile(list[i], targetFile, null);
			}
		}
		catch (Exception e)
		{
			throw new EngineException(e.getMessage(), e);
		}
		finally
		{
			FileUtils.deleteTempFiles();
		}
	}

	/**
	 * Returns the signature extracted from the last signature found in the
	 * source.
	 * 
	 * @param source
	 *            the source
	 * @return byte array representing the signature.
	 * @throws EngineException
	 *             the engine exception
	 */
	public static byte[] extractSignature(byte[] source) throws EngineException
	{
		byte[] signature = null;
		try
		{
			SignatureWrapper[] list = SignatureHelper.getSignatureTree(source);
			for (int i = 0; i < list.length; i++)
			{
				signature = SignatureHelper.getSignatureBytes(list[i], null);
			}
		}
		catch (Exception e)
		{
			throw new EngineException(e.getMessage(), e);
		}
		finally
		{
			FileUtils.deleteTempFiles();
		}
		return signature;
	}

	/**
	 * List all certificates found in the store.
	 * 
	 * @return array with list of certificates.
	 * @throws EngineException
	 *             the engine exception
	 */
	public String[] listCertificates() throws EngineException
	{
		try
		{
			return taskProcessor.listCertificates();
		}
		catch (Exception e)
		{
			throw new EngineException(e.getMessage(), e);
		}
		
	}

	/**
	 * Describes the certificates found in the store.
	 * 
	 * @return String
	 * @throws EngineException
	 */
	public String describeCertificates() throws EngineException
	{
		StringBuilder describeBuilder = new StringBuilder(STRINGS[3]);
		final String[] certificates = listCertificates();
		for (String cert : certificates)
		{
			describeBuilder.append(cert);
		}
		describeBuilder.append(STRINGS[8]);
		return describeBuilder.toString();
	}

	/**
	 * Gets the signature info as xml.
	 * 
	 * @param signedInfo
	 *            bytes of signature
	 * @param id
	 *            the id
	 * @return the signature info
	 * @throws EngineException
	 */
	public static String getSignatureInfo(byte[] signedInfo, boolean id) throws EngineException
	{
		try
		{
			SignatureInfoHelper extractor = new SignatureInfoHelper();
			byte[] result = extractor.encodeFromBytes(signedInfo, id);
			return new String(result, STRINGS[18]);
		}
		catch (Exception e)
		{
			throw new EngineException(e.getMessage(), e);
		}
		
	}

	/**
	 * Gets the signature info as xml.
	 * 
	 * @param signedInfo
	 *            uri of signature
	 * @param id
	 *            the id
	 * @return the signature info
	 * @throws EngineException
	 */
	public static String getSignatureInfo(URI signedInfo, boolean id)
			throws EngineException
	{
		try
		{
			SignatureInfoHelper extractor = new SignatureInfoHelper();
			byte[] result = extractor.encodeFromUri(signedInfo, id);
			return new String(result, STRINGS[12]);
		}
		catch (Exception e)
		{
			throw new EngineException(e.getMessage(), e);
		}
		
	}

	/**
	 * To base64.
	 * 
	 * @param sourceBytes
	 *            the source bytes
	 * @return the string
	 * @throws EngineException
	 *             the engine exception
	 */
	public static String toBase64(byte[] sourceBytes) throws EngineException
	{
		try
		{
			PublicProvider extr = new PublicProvider();
			return extr.binToB64(sourceBytes);
		}
		catch (Exception e)
		{
			throw new EngineException(e.getMessage(), e);
		}
		
	}

	/**
	 * To base64.
	 * 
	 * @param source
	 *            the source
	 * @return the string
	 * @throws EngineException
	 *             the engine exception
	 */
	public static String toBase64(String source) throws EngineException
	{
		try
		{
			PublicProvider extr = new PublicProvider();
			return extr.binToB64(source.getBytes(STRINGS[12]));
		}
		catch (Exception e)
		{
			throw new EngineException(e.getMessage(), e);
		}
		
	}

	/**
	 * Decode base64 file back to working file.
	 * 
	 * @param source
	 *            the source
	 * @param target
	 *            the target
	 * @throws EngineException
	 *             the engine exception
	 */
	public static void decodeFile(File source, File target) throws EngineException
	{
		try
		{
			final PublicProvider extr = new PublicProvider();
			extr.b64ToBin(source, target);
		}
		catch (Exception e)
		{
			throw new EngineException(e.getMessage(), e);
		}
		
	}

	/**
	 * From base64 to bytes.
	 * 
	 * @param base64String
	 *            the base64 string
	 * @return the byte[]
	 * @throws EngineException
	 *             the engine exception
	 */
	public static byte[] fromBase64(String base64String) throws EngineException
	{
		try
		{
			final PublicProvider extr = new PublicProvider();
			return extr.b64ToBin(base64String);
		}
		catch (Exception e)
		{
			throw new EngineException(e.getMessage(), e);
		}
		
	}

	/**
	 * Gets the certificate info.
	 * 
	 * @param certBytes
	 *            the cert bytes
	 * @return the certificate info
	 * @throws EngineException
	 *             the engine exception
	 */
	public static String getCertificateInfo(byte[] certBytes) throws EngineException
	{
		try
		{
			KeyCertInfo info = new KeyCertInfo();
			info.setCert(certBytes);
			Certificate reader = new Certificate();
			reader.setIssuer(new Issuer(info.getBasicIssuer()));
			reader.setSubject(new Subject(info.getBasicSubject()));
			reader.setSerial(new Serial(info.getSerial()));
			reader.setKeyUsage(new KeyUsage(info.getKeyUsage()));
			return new String(reader.encodeXML("", STRINGS[22]),
					STRINGS[5]);
		}
		catch (Exception e)
		{
			throw new EngineException(e.getMessage(), e);
		}
		
	}

	/**
	 * Gets the certificate info.
	 * 
	 * @param cert
	 *            the cert
	 * @return the certificate info
	 * @throws EngineException
	 *             the engine exception
	 */
	public static String getCertificateInfo(String cert) throws EngineException
	{
		return getCertificateInfo(cert.getBytes());
	}

	/**
	 * Parse result of actions to {@link ItemInfo} object.
	 * 
	 * @param source
	 *            the source
	 * @return the result
	 * @throws XmlException
	 *             the exception
	 */
	public static ItemInfo parseResult(String source) throws XmlException
	{
		XMLDecoder extractor = new XMLDecoder();
		SigningResult signResult = null;
		AbstractResultType verifyResult = null;
		TaskList pdRoot = null;
		try
		{
			pdRoot = extractor.parseProject(source);
		}
		catch (IOException e)
		{
			throw new XmlException(e.getMessage(), e);
		}
		if (pdRoot.getSigningTasks().length > 0
				&& pdRoot.getSigningTasks()[0].getSigningTaskItems() != null)
		{
			SigningTaskItem[] requests = pdRoot.getSigningTasks()[0].getSigningTaskItems();
			for (int i = 0; i < requests.length; i++)
			{
				signResult = requests[i].getSigningResult();
				if (Integer.parseInt(signResult.getResult().getCode()) != 0)
					return new ItemInfo(signResult.getResult(), signResult.getDescription());
			}
		}
		if (pdRoot.getVerifyingTasks().length > 0
				&& pdRoot.getVerifyingTasks()[0].getVerifyingTaskItems() != null)
		{
			for (int i = 0; i < pdRoot.getVerifyingTasks()[0].getVerifyingTaskItems()[0].getSignatures().length; i++)
			{
				verifyResult = pdRoot.getVerifyingTasks()[0].getVerifyingTaskItems()[0].getSignatures()[i].getVerificationResult();
				if (Integer.parseInt(verifyResult.getResult().getCode()) != 0)
					return new ItemInfo(verifyResult.getResult(), verifyResult.getDescription());
			}
		}
		if (signResult != null)
			return new ItemInfo(signResult.getResult(), signResult.getDescription());
		return new ItemInfo(verifyResult.getResult(), verifyResult.getDescription());
	}

	/**
	 * Formats the parsed result as a delimited string.
	 * 
	 * @param source
	 *            the unformatted result
	 * @return the string
	 * @throws Exception
	 *             the exception
	 */
	public static String formatResult(String source) throws Exception
	{
		String csv = STRINGS[26];
		ItemInfo result = parseResult(source);
		return result.getNumber() + csv + result.getName() + csv + result.getPosition() + csv
				+ result.getLabel();
	}

	/**
	 * Creates an engine from the configuration file and describes it.
	 * 
	 * @param args
	 *            the args
	 * @throws Exception
	 *             the exception
	 */
	public static void main(String[] args) throws Exception
	{
		try
		{
			String config = new String(DataReader.readFromFile(args[0]),
					STRINGS[12]);
			SignatureEngine engine = new SignatureEngine(config);
			engine.describe();
		}
		catch (Exception e)
		{

			e.printStackTrace();
		}
	}

	/**
	 * Verify certificates.
	 * 
	 * @param directoryUrl
	 *            the directory url String
	 * @param result
	 *            the result String
	 * @return the string
	 * @throws TransportException
	 */
	public static String verifyCertificates(URI directoryUrl,
			String result) throws TransportException
	{

		StringBuilder output = new StringBuilder(STRINGS[29]);
		try
		{
			String criteria = STRINGS[20];
			List<String> certPems = new ArrayList<String>(
					Arrays.asList(result.trim().split("")));
			if (!certPems.get(0).toUpperCase()
					.startsWith(STRINGS[27]))
				Collections.reverse(certPems);
			for (String pem : certPems)
			{
				if (pem.toUpperCase()
						.startsWith(STRINGS[9]))
				{
					certPems.remove(pem);
					criteria = String.format(STRINGS[33], pem);
					break;
				}
			}
			List<byte[]> certList = DataReader.readCertificates(
					directoryUrl, 
					StringUtil.toString(certPems, ""), criteria);
			ObjectIdentifier primaryPolicy = ObjectIdentifier.of(STRINGS[19]);
			ObjectIdentifier secondaryPolicy = ObjectIdentifier.of(STRINGS[31]);
			List<ObjectIdentifier> allowedPolicies = 
					new ArrayList<ObjectIdentifier>(Arrays.asList(primaryPolicy,
					secondaryPolicy));
			CertificateFactory factory = CertificateFactory.getInstance(STRINGS[21]);
			for (byte[] certBytes : certList)
			{
				X509Certificate certificate = (X509Certificate) factory
						.generateCertificate(new ByteArrayInputStream(certBytes));
				try
				{
					// Check KeyUsage (keyEncipherment) and CertPolicy
					if (certificate.getKeyUsage() == null
							|| !certificate.getKeyUsage()[2])
					{
						throw new CertificateException(STRINGS[1]);
					}
					boolean hasPolicy = false;
					byte[] extVal = certificate.getExtensionValue(STRINGS[25]);
					if (extVal != null)
					{
						DerValue val = new DerValue(extVal);
						byte[] octenis = val.getDataBytes();
						CertificatePoliciesExtension cuExt = new CertificatePoliciesExtension(
								true, octenis);
						@SuppressWarnings("unchecked")
						List<PolicyInformation> policies = (List<PolicyInformation>) (List) cuExt
								.get(STRINGS[4]);
						for (PolicyInformation pi : policies)
						{
							hasPolicy = allowedPolicies.contains(pi
									.getPolicyIdentifier().getIdentifier());
							if (hasPolicy)
								break;
						}
					}
					if (!hasPolicy)
						throw new CertificateException(STRINGS[23] + primaryPolicy
								+ "" + secondaryPolicy);
					certificate.checkValidity();
					output.append(STRINGS[32]).append(
							org.apache.xml.security.utils.Base64.encode(certBytes)).append(STRINGS[10]);
				}
				catch (CertificateException e)
				{
					// certificates failing the checks are skipped
				}
			}

		}
		catch (CertificateException e1)
		{
			e1.printStackTrace();
			throw new TransportException(e1.getMessage(), 1999);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			output.append(STRINGS[28]);
		}
		return output.toString();
	}

	/**
	 * Processes the input with the given certificates attached and writes the
	 * result to the output.
	 * 
	 * @param inputDestinationUri
	 *            the input destination uri
	 * @param outputDestinationUri
	 *            the output destination uri
	 * @param certificates
	 *            the certificates
	 * @return the string
	 * @throws EngineException
	 *             the engine exception
	 */
	public String addCertificates(URI inputDestinationUri, URI outputDestinationUri,
			List<byte[]> certificates) throws EngineException
	{
		if (certificates == null || certificates.size() < 1)
			throw new EngineException(STRINGS[14]);
		List<KeyCertInfo> keyCerts = new ArrayList<KeyCertInfo>();
		try
		{
			for (int i = 0; i < certificates.size(); i++)
			{
				KeyCertInfo keyCert = new KeyCertInfo();
				keyCert.setCert(certificates.get(i));
				keyCerts.add(keyCert);
			}
		}
		catch (InvalidBERException e)
		{
			throw new EngineException(e.getMessage(), e);
		}
		return buildSignedRequest(inputDestinationUri, outputDestinationUri, keyCerts);
	}

	public String signWithCertificates(URI inputDestinationUri, URI outputDestinationUri,
			String[] certificates) throws EngineException
	{
		if (certificates == null || certificates.length < 1)
			throw new EngineException(STRINGS[0]);
		List<KeyCertInfo> keyCerts = new ArrayList<KeyCertInfo>();
		try
		{
			for (int i = 0; i < certificates.length; i++)
			{
				KeyCertInfo keyCert = new KeyCertInfo();
				keyCert.setCert(certificates[i].getBytes());
				keyCerts.add(keyCert);
			}
		}
		catch (InvalidBERException e)
		{
			throw new EngineException(e.getMessage(), e);
		}
		return buildSignedRequest(inputDestinationUri, outputDestinationUri, keyCerts);
	}

	public String signWithCertificates(String inputDestinationUri, String outputDestinationUri,
			String[] certificates) throws EngineException
	{
		try
		{
			return signWithCertificates(new URI(inputDestinationUri), new URI(outputDestinationUri),
					certificates);
		}
		catch (URISyntaxException e)
		{
			throw new EngineException(e.getMessage(), e);
		}
	}

	/**
	 * Processes the source with the given certificates attached.
	 * 
	 * @param source
	 *            the source
	 * @param certificates
	 *            the certificates
	 * @return the string
	 * @throws EngineException
	 *             the engine exception
	 */
	public String signWithCertificates(String source, String[] certificates)
			throws EngineException
	{
		if (certificates == null || certificates.length < 1)
			throw new EngineException(STRINGS[14]);
		List<KeyCertInfo> keyCerts = new ArrayList<KeyCertInfo>();
		try
		{
			for (int i = 0; i < certificates.length; i++)
			{
				KeyCertInfo keyCert = new KeyCertInfo();
				keyCert.setCert(certificates[i].getBytes());
				keyCerts.add(keyCert);
			}
		}
		catch (InvalidBERException e)
		{
			throw new EngineException(e.getMessage(), e);
		}
		Base64Binary binaryData = new Base64Binary();
		binaryData.setValue(source);
		DataToEncrypt sourceElement = new DataToEncrypt();
		sourceElement.setBase64Binary(binaryData);
		EncryptedData target = new EncryptedData();
		target.setBase64Binary(new Base64Binary());
		EncryptingTaskItem entry = new EncryptingTaskItem();
		entry.setDataToEncrypt(sourceElement);
		entry.setEncryptedData(target);
		EncryptingTask envelope = new EncryptingTask();
		envelope.getEncryptingTaskItems().add(entry);
		attachCertificates(envelope, keyCerts);
		TaskList pd = new TaskList();
		pd.getEncryptingTaskList().add(envelope);
		try
		{
			return processTasks(pd, null);
		}
		catch (Exception e)
		{
			throw new EngineException(e.getMessage(), e);
		}
	}

	private String buildSignedRequest(URI inputDestinationUri, URI outputDestinationUri,
			List<KeyCertInfo> certificates) throws EngineException
	{
		DataToEncrypt source = new DataToEncrypt();
		source.setURI(SimpleUtils.createOutputURI(inputDestinationUri.toASCIIString()));
		EncryptedData target = new EncryptedData();
		target.setURI(SimpleUtils.createOutputURI(outputDestinationUri.toASCIIString()));
		EncryptingTaskItem entry = new EncryptingTaskItem();
		entry.setDataToEncrypt(source);
		entry.setEncryptedData(target);
		EncryptingTask envelope = new EncryptingTask();
		envelope.getEncryptingTaskItems().add(entry);
		attachCertificates(envelope, certificates);
		TaskList pd = new TaskList();
		pd.getEncryptingTaskList().add(envelope);
		try
		{
			return processTasks(pd, null);
		}
		catch (Exception e)
		{
			throw new EngineException(e.getMessage(), e);
		}
	}

	/**
	 * Adds the certificates to the headers part of the envelope.
	 * 
	 * @param envelope
	 *            the envelope
	 * @param certificates
	 *            the certificates
	 * @throws EngineException
	 *             the engine exception
	 */
	private void attachCertificates(EncryptingTask envelope, List<KeyCertInfo> certificates)
			throws EngineException
	{
		RecipientList headers = new RecipientList();
		for (KeyCertInfo cert : certificates)
		{
			RecipientCertificate certificateEntry = new RecipientCertificate();
			Base64Binary binaryData = new Base64Binary();
			binaryData.setValue(toBase64(cert.getCert()));
			certificateEntry.setBase64Binary(binaryData);
			headers.getCertyfikaty().add(certificateEntry);
		}
		envelope.setRecipientList(headers);
		EncryptingProperties options = new EncryptingProperties();
		EncryptingAlgorithm sectionInfo = new EncryptingAlgorithm(STRINGS[16]);
		options.setEncryptionAlgorithm(sectionInfo);
		Compression compression = new Compression();
		compression.setValue(STRINGS[7]);
		options.setCompression(compression);
		envelope.setEncryptingProperties(options);
	}

	/**
	 * Creates the input element of a batch record.
	 * 
	 * @param input
	 *            the input as url or bytes in base64
	 * @return the data element
	 * @throws EngineException
	 *             the engine exception
	 */
	private EncryptedData createBatchInput(Object input) throws EngineException
	{
		EncryptedData element = new EncryptedData();
		if (input instanceof URI)
		{
			URI inputUri = (URI) input;
			element.setURI(SimpleUtils.createInputURI(inputUri.toASCIIString()));
		}
		else
		{
			final byte[] bytesFromBase64 = fromBase64((String) input);
			Base64Binary binaryData = new Base64Binary(bytesFromBase64);
			element.setBase64Binary(binaryData);
		}
		return element;
	}

	/**
	 * Creates the output wrapper.
	 * 
	 * @param outputDestinationUri
	 *            the output destination uri
	 * @return the section2
	 */
	private DecryptedData createOutputWrapper(URI outputDestinationUri)
	{
		DecryptedData wrapper = new DecryptedData();
		if (outputDestinationUri != null)
		{
			wrapper.setURI(SimpleUtils
					.createOutputURI(outputDestinationUri.toASCIIString()));
		}
		else
		{
			Base64Binary binaryData = new Base64Binary();
			wrapper.setBase64Binary(binaryData);
		}
		return wrapper;
	}

	/**
	 * Builds the batch request.
	 * 
	 * @param inputs
	 *            the inputs
	 * @param outputs
	 *            the outputs
	 * @param certificate
	 *            the certificate
	 * @return the project document
	 * @throws EngineException
	 *             the engine exception
	 */
	private TaskList buildBatchRequest(Object[] inputs, URI[] outputs, String certificate)
			throws EngineException
	{
		final TaskList projectDocument = new TaskList();
		final DecryptingTask batchBand = new DecryptingTask();
		if (certificate != null)
			batchBand.setDecryptingCertSerial(certificate);
		for (int i = 0; i < inputs.length; i++)
		{
			final DecryptingTaskItem record = new DecryptingTaskItem();
			record.setEncryptedData(createBatchInput(inputs[i]));
			if (outputs != null && outputs[i] != null)
				record.setDecryptedData(createOutputWrapper(outputs[i]));
			else
				record.setDecryptedData(createOutputWrapper(null));
			batchBand.getDecryptingTaskItems().add(record);
		}
		projectDocument.getDecryptingTaskList().add(batchBand);
		return projectDocument;
	}

	/**
	 * Sign document2.
	 * 
	 * @param input
	 *            the input
	 * @param output
	 *            the output
	 * @param password
	 *            the password
	 * @return the string
	 * @throws EngineException
	 *             the engine exception
	 * @throws LibraryException
	 *             the library exception
	 */
	public String signDocument2(URI input, URI output, String password)
			throws EngineException, LibraryException
	{
		TaskList signRequest = buildBatchRequest(new URI[] { input }, new URI[] { output },
				null);
		return processTasks(signRequest, password);
	}

	/**
	 * Sign document2.
	 * 
	 * @param input
	 *            the input
	 * @param output
	 *            the output
	 * @param certificate
	 *            the certificate
	 * @param password
	 *            the password
	 * @return the string
	 * @throws EngineException
	 *             the engine exception
	 * @throws LibraryException
	 *             the library exception
	 */
	public String signDocument2(URI input, URI output, String certificate, String password)
			throws EngineException, LibraryException
	{
		TaskList signRequest = buildBatchRequest(new URI[] { input }, new URI[] { output },
				certificate);
		return processTasks(signRequest, password);
	}

	/**
	 * Sign document2.
	 * 
	 * @param input
	 *            the input
	 * @param password
	 *            the password
	 * @return the string
	 * @throws EngineException
	 *             the engine exception
	 * @throws LibraryException
	 *             the library exception
	 */
	public String signDocument2(String input, String password)
			throws EngineException, LibraryException
	{
		TaskList signRequest = buildBatchRequest(new String[] { input }, null, null);
		return processTasks(signRequest, password);
	}

	/**
	 * Sign document2.
	 * 
	 * @param input
	 *            the input
	 * @param certificate
	 *            the certificate
	 * @param password
	 *            the password
	 * @return the string
	 * @throws EngineException
	 *             the engine exception
	 * @throws LibraryException
	 *             the library exception
	 */
	public String signDocument2(String input, String certificate, String password)
			throws EngineException, LibraryException
	{
		TaskList signRequest = buildBatchRequest(new String[] { input }, null, certificate);
		return processTasks(signRequest, password);
	}

	/**
	 * Sign document2.
	 * 
	 * @param input
	 *            the input
	 * @param output
	 *            the output
	 * @param password
	 *            the password
	 * @return the string
	 * @throws EngineException
	 *             the engine exception
	 * @throws LibraryException
	 *             the library exception
	 */
	public String signDocument2(String input, URI output, String password)
			throws EngineException, LibraryException
	{
		TaskList signRequest = buildBatchRequest(new String[] { input },
				new URI[] { output }, null);
		return processTasks(signRequest, password);
	}

	/**
	 * Sign document2.
	 * 
	 * @param input
	 *            the input
	 * @param output
	 *            the output
	 * @param certificate
	 *            the certificate
	 * @param password
	 *            the password
	 * @return the string
	 * @throws EngineException
	 *             the engine exception
	 * @throws LibraryException
	 *             the library exception
	 */
	public String signDocument2(String input, URI output, String certificate, String password)
			throws EngineException, LibraryException
	{
		TaskList signRequest = buildBatchRequest(new String[] { input },
				new URI[] { output }, certificate);
		return processTasks(signRequest, password);
	}

	/**
	 * Sign document3.
	 * 
	 * @param input
	 *            the input
	 * @param output
	 *            the output
	 * @param password
	 *            the password
	 * @return the string
	 * @throws EngineException
	 *             the engine exception
	 * @throws LibraryException
	 *             the library exception
	 */
	public String signDocument3(String input, String output, String password)
			throws EngineException, LibraryException
	{
		try
		{
			return signDocument2(new URI(input), new URI(output), password);
		}
		catch (URISyntaxException e)
		{
			throw new EngineException(e.getMessage(), e);
		}
	}

	/**
	 * Sign document.
	 * 
	 * @param input
	 *            the input
	 * @param output
	 *            the output
	 * @param certificate
	 *            the certificate
	 * @param password
	 *            the password
	 * @return the string
	 * @throws EngineException
	 *             the engine exception
	 * @throws LibraryException
	 *             the library exception
	 */
	public String signDocument(String input, String output, String certificate, String password)
			throws EngineException, LibraryException
	{
		try
		{
			return signDocument2(new URI(input), new URI(output), certificate, password);
		}
		catch (URISyntaxException e)
		{
			throw new EngineException(e.getMessage(), e);
		}
	}

	/**
	 * Sign documents2.
	 * 
	 * @param inputs
	 *            the inputs
	 * @param outputs
	 *            the outputs
	 * @param certificate
	 *            the certificate
	 * @param password
	 *            the password
	 * @return the string
	 * @throws EngineException
	 *             the engine exception
	 * @throws LibraryException
	 *             the library exception
	 */
	public String signDocuments2(URI[] inputs, URI[] outputs, String certificate, String password)
			throws EngineException, LibraryException
	{
		TaskList signRequest = buildBatchRequest(inputs, outputs, certificate);
		return processTasks(signRequest, password);
	}

	/**
	 * Adds the uri to the task processor.
	 * 
	 * @param uri
	 *            the uri
	 * @throws LibraryException
	 *             the library exception
	 */
	public void addUri(URI uri) throws LibraryException
	{
		try
		{
			taskProcessor.validate(uri);
		}
		catch (Exception e)
		{
			throw new LibraryException(e.getMessage(), e.getCause());
		}

	}

	/**
	 * Describe the current status of engine in terms of own internal struct.
	 * 
	 * @return information as String
	 * @throws Exception
	 *             the exception
	 */
	public String describe() throws Exception
	{
		return taskProcessor.getInfo();
	}

	/**
	 * Initialize properties for SignatureEngine library.
	 * 
	 * @param appMode
	 *            the app mode
	 * @param workDirectory
	 *            the work directory
	 * @param serverURL
	 *            the server url
	 * @throws Exception
	 *             the exception
	 */
	public static void configure(boolean appMode, File workDirectory, URI serverURL)
			throws Exception
	{
		TaskProcessor.run(appMode, workDirectory, serverURL);
	}

	/**
	 * Loads the document from the given url.
	 * 
	 * @param url
	 *            the url
	 * @return the string
	 * @throws EngineException
	 *             the engine exception
	 */
	public String loadDocument(URI url) throws EngineException
	{
		return taskProcessor.processUri(url);
	}

	/**
	 * Requests the document given as base64.
	 * 
	 * @param base64
	 *            the document in base64
	 * @return the string
	 * @throws EngineException
	 *             the engine exception
	 */
	public String requestDocument(String base64) throws EngineException
	{
		Base64Binary documentData = new Base64Binary(fromBase64(base64));
		return taskProcessor.processData(documentData);
	}

	/**
	 * Instantiates a new list of tasks.
	 * 
	 * @return the band
	 */
	private VerifyingTask createTaskList()
	{
		VerifyingTask batch = new VerifyingTask();
		XAdESForm textNode = new XAdESForm();
		textNode.setValue(STRINGS[11]);
		TextValue task = new TextValue();
		task.setValue(STRINGS[2]);
		batch.setPKCS7Form(task);
		batch.setXAdESForm(textNode);
		return batch;
	}

	/**
	 * Adds the signature elements.
	 * 
	 * @param list
	 *            the list
	 * @param fileLayout
	 *            the file layout
	 * @param id
	 *            whether an empty external signature element is added
	 * @throws URISyntaxException
	 */
	private void addSignatureElements(SignatureWrapper[] list, VerifyingTaskItem fileLayout,
			boolean id) throws URISyntaxException
	{
		for (int i = 0; i < list.length; i++)
		{

			if (list[i].getChilds().length > 0)
			{
				addSignatureElements(list[i].getChilds(), fileLayout, id);
				continue;
			}
			Signature signature = createSignatureEntry(list[i]);
			if (id)
			{
				VerifyingCertificate extSign = new VerifyingCertificate();
				Base64Binary extSignData = new Base64Binary();
				extSign.setBase64Binary(extSignData);
				signature.getVerificationProperties().setVerifyingCertificate(extSign);
			}
			fileLayout.addSignature(signature);
		}
	}

	/**
	 * Creates the signature entry for the wrapper.
	 * 
	 * @param wrapper
	 *            the wrapper
	 *            
	 * @return the signature
	 * @throws URISyntaxException
	 */
	private Signature createSignatureEntry(SignatureWrapper wrapper) throws URISyntaxException
	{
		VerificationProperties cipherDataWrapper = new VerificationProperties();
		TimeSource cipherDataSection = new TimeSource();
		cipherDataSection.setTimeStampTime(new TimeStampTime());
		if (wrapper.getSignatureTimeStamp() != null)
			cipherDataSection.getTimeStampTime().setValue(wrapper.getSignatureTimeStamp().getTimeStampId());
		cipherDataWrapper.setTimeSource(cipherDataSection);
		Signature signature = new Signature();
		signature.setId(XmlUtils.generateId());
		signature.setURI(new URI(wrapper.getSignatureElement()));
		Format contentBand = new Format();
		signature.setFormat(contentBand);
		if (wrapper.getSignatureType().isXAdES())
		{
			contentBand.setValue(STRINGS[30]);
			cipherDataSection.setSigningTime(new SigningTime());
			cipherDataSection.setTimeStampTime((TimeStampTime) null);
		}
		else if (wrapper.getSignatureType().isPKCS7())
		{
			contentBand.setValue(STRINGS[2]);
			cipherDataSection.setSigningTime(new SigningTime());
			cipherDataSection.setTimeStampTime((TimeStampTime) null);
		}
		signature.setVerificationProperties(cipherDataWrapper);
		return signature;
	}

	/**
	 * Process tasks without the task window.
	 * 
	 * @param signRequest
	 *            the sign request
	 * @param password
	 *            the password; when empty, the password is requested by a
	 *            prompting handler
	 * @return the string
	 * @throws EngineException
	 *             the engine exception
	 * @throws LibraryException
	 *             the library exception
	 */
	private String processTasks(TaskList signRequest, String password)
			throws EngineException, LibraryException
	{
		String result = null;

		try
		{
			final IPasswordHandler passwordCallbackHandler = StringUtil.isEmpty(password) ? 
					new DefaultPasswordHandler() : 
					new InvisiblePasswordHandler(password.toCharArray());
			TaskList response = taskProcessor.doTaskListNoWindow(signRequest, passwordCallbackHandler, false);
			result = new String(response.encodeXML(""), signRequest.getEncoding());
		}
		catch (UnsupportedEncodingException e)
		{
			throw new EngineException(e.getMessage(), e);
		}
		return result;
	}

	/**
	 * Gets the status.
	 * 
	 * @return the status
	 */
	public String getStatus()
	{
		return taskProcessor.getStatusText();
	}

	/**
	 * Returns the status of the engine.
	 * 
	 * @return the string
	 */
	@Override
	public String toString() {
		return getStatus();
	}

	/**
	 * This method deactivates debug mode.
	 */
	public void disableDebug()
	{
		SignatureDebugSettings.setDebugEnabled(false);
	}
}
