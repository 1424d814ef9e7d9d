package pl.com.galmelix.crypto.library;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.mozilla.jss.asn1.InvalidBERException;

import org.apache.xml.security.utils.Base64;
import pl.com.galmelix.crypto.common.utils.FileUtils;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.library.helper.InvisiblePasswordHandler;
import pl.com.galmelix.crypto.library.helper.LibraryException;
import pl.com.galmelix.crypto.library.helper.SignatureInfoHelper;
import pl.com.galmelix.crypto.library.simple.SimpleUtils;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.crypto.provider.DefaultPasswordHandler;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.ProviderManager;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider;
import pl.com.galmelix.xml.tasks.Base64Binary;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.digitalsignature.util.SignatureDebugSettings;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.tasks.DataEmbedding;
import pl.com.galmelix.xml.tasks.RecipientCertificate;
import pl.com.galmelix.xml.tasks.Certificate;
import pl.com.galmelix.xml.tasks.RecipientList;
import pl.com.galmelix.xml.tasks.EncryptedData;
import pl.com.galmelix.xml.tasks.EncryptingAlgorithm;
import pl.com.galmelix.xml.tasks.Compression;
import pl.com.galmelix.xml.tasks.DataToEncrypt;
import pl.com.galmelix.xml.tasks.DataToSign;
import pl.com.galmelix.xml.tasks.Issuer;
import pl.com.galmelix.xml.tasks.Signature;
import pl.com.galmelix.xml.tasks.KeyUsage;
import pl.com.galmelix.xml.tasks.SignatureToCreate;
import pl.com.galmelix.xml.tasks.DecryptedData;
import pl.com.galmelix.xml.tasks.VerifyingTaskItem;
import pl.com.galmelix.xml.tasks.EncryptingProperties;
import pl.com.galmelix.xml.tasks.XAdESForm;
import pl.com.galmelix.xml.tasks.Serial;
import pl.com.galmelix.xml.tasks.Format;
import pl.com.galmelix.xml.tasks.SigningTime;
import pl.com.galmelix.xml.tasks.SigningResult;
import pl.com.galmelix.xml.tasks.SigningTaskItem;
import pl.com.galmelix.xml.tasks.VerifyingCertificate;
import pl.com.galmelix.xml.tasks.AbstractResultType;
import pl.com.galmelix.xml.tasks.Subject;
import pl.com.galmelix.xml.tasks.DecryptingTaskItem;
import pl.com.galmelix.xml.tasks.DecryptingTask;
import pl.com.galmelix.xml.tasks.TaskList;
import pl.com.galmelix.xml.tasks.EncryptingTaskItem;
import pl.com.galmelix.xml.tasks.TimeStampTime;
import pl.com.galmelix.xml.tasks.VerifyingTask;
import pl.com.galmelix.xml.tasks.TimeSource;
import pl.com.galmelix.xml.tasks.VerificationProperties;
import pl.com.galmelix.xml.tasks.SignatureContainer;
import pl.com.galmelix.xml.tasks.SigningTask;
import pl.com.galmelix.xml.tasks.EncryptingTask;
import pl.com.galmelix.xml.tasks.sign.TextValue;

import sun.security.util.DerValue;
import sun.security.util.ObjectIdentifier;
import sun.security.x509.CertificatePoliciesExtension;
import sun.security.x509.PolicyInformation;

public final class SignatureLibrary implements AutoCloseable {

	private TaskProcessor			processor;

	private static final String[]	strings;


	/*
	 * Decodes the string table used by this class.
	 */
	static {
		String[] decoded = new String[33];
		int count = 0;
		String source = "";
		int sourceLength = "".length();
		char chunkLength = '\u000f';
		int position = -1;
		int key = 96;
		boolean secondPart = false;
		while (true) {
			position++;
			char[] chars = source.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 73;
						break;
					case 1:
						mask = 42;
						break;
					case 2:
						mask = 69;
						break;
					case 3:
						mask = 14;
						break;
					case 4:
						mask = 113;
						break;
					case 5:
						mask = 79;
						break;
					default:
						mask = 123;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < sourceLength) {
				chunkLength = source.charAt(position);
				continue;
			}
			if (secondPart) {
				break;
			}
			source = "";
			sourceLength = "".length();
			chunkLength = '\u0006';
			position = -1;
			key = 52;
			secondPart = true;
		}
		strings = decoded;
	}


	/**
	 * Constructs new SignatureLibrary object.
	 * @param cfgPath Engine configuration.
	 * @throws EngineException If initialization of the configuration fails,
	 *	the exception is thrown.
	 */
	public SignatureLibrary(final String cfgPath) throws EngineException {
		Serial.hexEncoding = true;
		this.processor = new TaskProcessor(cfgPath);
		this.processor.setEmbedded(true);
	}

	/**
	 * Constructs new SignatureLibrary object.
	 * @param cfgPath Engine configuration.
	 * @param debugOn True to switch the debug mode on, false otherwise.
	 * @throws EngineException If initialization of the configuration fails,
	 *	the exception is thrown.
	 */
	public SignatureLibrary(final String cfgPath, final boolean debugOn) throws EngineException {
		this(cfgPath);
		SignatureDebugSettings.setDebugEnabled(debugOn);
	}

	
	/**
	 * Disables the debug mode.
	 */
	public void disableDebug() {
		SignatureDebugSettings.setDebugEnabled(false);
	}
	/**
	 * Builds the input part of a sign task.
	 * 
	 * @param data
	 *            input given by URI or by a Base64 encoded String
	 * @throws EngineException
	 */
	private DataToSign buildInputPart(final Object data)
		throws EngineException {

		final DataToSign input = new DataToSign();
		String state = SessionInfo.getState();
		if (state == null && data instanceof URI) {
			URI uri = (URI)data;
			input.setURI(SimpleUtils.createInputURI(uri.toASCIIString()));
			return input;
		}
		String string = (String)data;
		byte[] bytes = decodeBase64(string);
		input.setBase64Binary(new Base64Binary(bytes));
		return input;
	}

	/**
	 * Builds the output part of a sign task.
	 * 
	 * @param uri
	 *            output URI; when null, the result is returned as data
	 */
	private SignatureToCreate buildOutputPart(final URI uri) {

		String state = SessionInfo.getState();
		SignatureToCreate output = new SignatureToCreate();
		if (state == null && uri != null) {
			output.setURI(SimpleUtils.createOutputURI(uri.toASCIIString()));
			return output;
		}
		output.setBase64Binary(new Base64Binary());
		return output;
	}

	/**
	 * Sets input and output for the signature task
	 */
	private SigningTaskItem buildPart(
			final DataToSign     input,
			final SignatureToCreate output) {

		final SigningTaskItem sourceData = new SigningTaskItem();
		sourceData.setId(XmlUtils.generateId());
		sourceData.setDataToSign(input);
		sourceData.setSignatureToCreate(output);

		return sourceData;
	}

	/**
	 * Sets input and output for the signature task
	 */
	private SigningTaskItem buildPart(
			final Object data,
			final URI            outUri)
		throws EngineException {

		final DataToSign     input  = buildInputPart(data);
		final SignatureToCreate outputPart = buildOutputPart(outUri);

		final SigningTaskItem sourceData = buildPart(input, outputPart);

		return sourceData;
	}

	/**
	 *
	 * @param signAlias optional alias of the signing certificate; when null, the signing certificate is not changed
	 * @throws EngineException
	 */
	private TaskList buildTaskList(
			final Object[] data,
			final URI[]          outUri,
			final String         signAlias)
		throws EngineException {

	    String state = SessionInfo.getState();
	    TaskList signTasklist = null;
	    if (signAlias != null) this.processor.setSigningCertificate(signAlias);
	    SigningTask sigInfo = new SigningTask();
		sigInfo.setFormat(new Format(strings[31]));
		sigInfo.setDataEmbedding(new DataEmbedding(true));
        int i = 0;
        l0:
		while (i < data.length) {
		    sigInfo.addSigningTaskItem(buildPart(data[i], outUri[i]));
		    i++;
		    if (state != null) break l0;
		}
		signTasklist = new TaskList();
		signTasklist.addSigningTask(sigInfo);
		return signTasklist;
	}

	private TaskList buildTaskList(
			final Object data,
			final URI             destination,
			final String          signAlias)
		throws EngineException {

		Object dataArray[] = new Object[] {data};

		URI destinationArray[] = new URI[] {destination};

		return buildTaskList(dataArray, destinationArray, signAlias);
	}

	/**
	 * 
	 * @param datauri source of data to sign
	 * @param destination destination of the signing result
	 * @param destination_parttype alias of the signing certificate, may be null
	 * @param password signing password, may be empty
	 * @throws EngineException
	 * @throws LibraryException
	 */
	public String signDocuments(
			final URI datauri,
			final URI destination,
			final String destination_parttype,
			final String password)

		throws EngineException,
			   LibraryException {

		return signDocumentsArrays(new URI[] {datauri}, new URI[] {destination}, destination_parttype, password);
	}

	/**
	 * Signs documents using the given password.
	 *
	 * @param data
	 *            Sources of the data to sign.
	 * @param destinations
	 *            Destination URIs for the signature results.
	 * @param signatureType alias of the signing certificate, may be null
	 * @param password signing password, may be empty
	 */
	public String signDocumentsArrays(final URI[] data, final URI[] destinations, final String signatureType, final String password)

		throws EngineException, LibraryException {

		try {
		    URI targetUris[] = destinations;
		    String alias = signatureType;
			final TaskList tasklist = buildTaskList(data, targetUris, alias);
			return runTasksWithPassword(tasklist, password);
		} finally {
			this.processor.reset();
		}
	}

	public String signDocumentsToFile(
			final URI data,
			final URI destinations,
			final String destination_parttype)
		throws EngineException,
			   LibraryException {

		return signDocumentsArraysToFile(new URI[] {data}, new URI[]{destinations}, destination_parttype);
	}

	/**
	 * Signs documents.
	 *
	 * @param data
	 *            Sources of the data to sign.
	 * @param destinations
	 *            Destination URIs for the signature results.
	 * @param destination_parttype
	 *            alias of the signing certificate, may be null
	 */
	public String signDocumentsArraysToFile(
					final URI[] data,
					final URI[] destinations,
					final String destination_parttype)

		throws EngineException,
			   LibraryException {
		try {

			final TaskList tasklist = buildTaskList(data, destinations, destination_parttype);
			return this.processor.doTaskList(tasklist);
		} finally {
			this.processor.reset();
		}
	}

	/**
	 * Signs Base64 encoded data.
	 *
	 * @param path
	 *            Base64 encoded data to sign.
	 * @param signatureType
	 *            alias of the signing certificate, may be null
	 */
	public String signFile(final String path,
			final String signatureType) throws EngineException, LibraryException {
		try {
			TaskList tasks = buildTaskList((Object) path, (URI) null, signatureType);
			return this.processor.doTaskList(tasks);
		} finally {
			this.processor.reset();
		}
	}
	/**
	 * Signs Base64 encoded data, uses the password
	 *
	 * @param path
	 *            Base64 encoded data to sign.
	 * @param signatureType
	 *            alias of the signing certificate, may be null
	 */
	public String signFileWithPassword(final String path,
			final String signatureType, final String password)
			throws EngineException, LibraryException {
		try {
			TaskList tasks = buildTaskList((Object) path, (URI) null, signatureType);
			return this.runTasksWithPassword(tasks, password);
		} finally {
			this.processor.reset();
		}
	}

	/**
	 * Signs Base64 encoded data.
	 *
	 * @param path
	 *            Base64 encoded data to sign.
	 * @param uri
	 *            Destination URI for the signature result.
	 * @param signatureType
	 *            alias of the signing certificate, may be null
	 */
	public String signFileToUri(final String path, final URI uri,final String signatureType)
			throws EngineException, LibraryException {
		try {
			TaskList tasks = buildTaskList(path, uri, signatureType);
			return this.processor.doTaskList(tasks);
		} finally {
			this.processor.reset();
		}
	}
	/**
	 * Signs Base64 encoded data, uses the password
	 *
	 * @param data
	 *            Base64 encoded data to sign.
	 * @param destination
	 *            Destination URI for the signature result.
	 * @param signAlias
	 *            alias of the signing certificate, may be null
	 */
	public String signFileToUriWithPassword(final String data, final URI destination, final String signAlias, final String password)
			throws EngineException, LibraryException {
		try {
			TaskList tasks = buildTaskList(data, destination, signAlias);
			return this.runTasksWithPassword(tasks, password);
		} finally {
			this.processor.reset();
		}
	}

    public String signUriWithOptions(
            final URI inputUri,boolean skipSigningCertificate) throws EngineException, LibraryException {
        final URI[] arr = new URI[] { inputUri };
        return this.signUrisWithOptions(arr, skipSigningCertificate);
    }

	public String signUrisWithOptions(
			final URI[] inputUri,
			boolean skipSigningCertificate)
		throws EngineException, LibraryException {
		String state = SessionInfo.getState();
		VerifyingTask sazObjDocListRequestArgumentList = createSignatureRequest();
		try {
			int i = 0;
			l0:
			while (i < inputUri.length) {
			    SignatureContainer xmlSign = new SignatureContainer();
			    
				pl.com.galmelix.xml.tasks.URI dataInput = SimpleUtils.createInputURI(inputUri[i].toASCIIString());
				xmlSign.setURI(dataInput);

				VerifyingTaskItem sazObjDocListInfoList =
							new VerifyingTaskItem();
				SignatureWrapper[] sigTree = readSignatureTree(dataInput.toURI());
				addSignatureElements(sigTree, sazObjDocListInfoList, skipSigningCertificate);

			    sazObjDocListInfoList.setSignatureContainer(xmlSign);
			    sazObjDocListRequestArgumentList.addVerifyingTaskItem(sazObjDocListInfoList);
			    i++;
			    if (state != null) break l0;
			}
			
			TaskList tasklist = new TaskList();
			tasklist.addVerifyingTask(sazObjDocListRequestArgumentList);
			return this.processor.doTaskList(tasklist);
		} catch (URISyntaxException urisyntaxexception) {
			throw new EngineException(urisyntaxexception.getMessage(), urisyntaxexception);
		}
	}

    public String verifyUriWithOptions(
            final URI inputUri,boolean skipSigningCertificate) throws LibraryException,EngineException {
        final URI[] arr = new URI[] { inputUri };
        return this.verifyUrisWithOptions(arr, skipSigningCertificate);
    }

    public String verifyUrisWithOptions(
			final URI[] inputUri,
			boolean skipSigningCertificate)
		throws EngineException, LibraryException {
		String state = SessionInfo.getState();
		VerifyingTask sazObjDocListRequestArgumentList = createSignatureRequest();
		try {
			int i = 0;
			l0:
			while (i < inputUri.length) {
                SignatureContainer xmlSign = new SignatureContainer();
                
                pl.com.galmelix.xml.tasks.URI dataInput = SimpleUtils.createInputURI(inputUri[i].toASCIIString());
				xmlSign.setURI(dataInput);

				VerifyingTaskItem sazObjDocListInfoList =
							new VerifyingTaskItem();
				SignatureWrapper[] sigTree = readSignatureTree(dataInput.toURI());
				addSignatureElements(sigTree, sazObjDocListInfoList, skipSigningCertificate);
				sazObjDocListInfoList.setSignatureContainer(xmlSign);
				sazObjDocListRequestArgumentList.addVerifyingTaskItem(sazObjDocListInfoList);
				i++;
				if (state != null) break l0;
			}
			TaskList tasklist  = new TaskList();
			tasklist.addVerifyingTask(sazObjDocListRequestArgumentList);
			return this.runTasksWithPassword(tasklist, null);
		} catch (URISyntaxException urisyntaxexception) {
			throw new EngineException(urisyntaxexception.getMessage(), urisyntaxexception);
		}
	}

    /**
     * Processes the input array of bytes.
     * @throws LibraryException 
     * @throws EngineException 
     */
	public String signBytes(byte[] bytes)
	    throws EngineException, LibraryException
	{
		return this.signBytesWithOptions(bytes, false);
	}
	
	/**
	 * Processes the input array of bytes.
	 * @param bytes the data to be processed
	 * @param skipSigningCertificate when true, an empty signing certificate element is added to each signature entry
	 * @return the string containing the result
	 * @throws LibraryException
	 * @throws EngineException
	 */
	private String signBytesWithOptions(byte[] bytes, boolean skipSigningCertificate)
		throws EngineException, LibraryException
	{ 
	    try {
        VerifyingTask sazObjDocListRequestArgumentList = this.createSignatureRequest();
        SignatureContainer dataInput = new SignatureContainer();
        Base64Binary b64Node = new Base64Binary();
        b64Node.setValue(bytes);
        dataInput.setBase64Binary(b64Node);

        VerifyingTaskItem sazObjDocListInfoList = new VerifyingTaskItem();
        SignatureWrapper[] sigTree = readSignatureTree(bytes);
        addSignatureElements(sigTree, sazObjDocListInfoList, skipSigningCertificate);
        sazObjDocListInfoList.setSignatureContainer(dataInput);
        sazObjDocListRequestArgumentList.addVerifyingTaskItem(sazObjDocListInfoList);

        TaskList tasklist = new TaskList();
        tasklist.addVerifyingTask(sazObjDocListRequestArgumentList);
        return this.runTasksWithPassword(tasklist, null);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            throw new EngineException(e.getMessage(), e);
        }
    }

	public String signStringWithOptions(String data, boolean skipSigningCertificate) throws EngineException, LibraryException 
	{
	    byte[] bytes = decodeBase64(data);
		return this.verifyBytesWithOptions(bytes, skipSigningCertificate);
	}

	public String verifyBytes(byte[] bytes) throws EngineException, LibraryException
	{
		return this.verifyBytesWithOptions(bytes, false);
	}
	
	private String verifyBytesWithOptions(byte[] bytes, boolean skipSigningCertificate)
		throws EngineException, LibraryException
	{
	    try {
	    VerifyingTask sazObjDocListRequestArgumentList = this.createSignatureRequest();
        SignatureContainer dataInput = new SignatureContainer();
        Base64Binary b64Node = new Base64Binary();
        b64Node.setValue(bytes);
        dataInput.setBase64Binary(b64Node);

        VerifyingTaskItem sazObjDocListInfoList = new VerifyingTaskItem();
        SignatureWrapper[] sigTree = readSignatureTree(bytes);
        addSignatureElements(sigTree, sazObjDocListInfoList, skipSigningCertificate);
        sazObjDocListInfoList.setSignatureContainer(dataInput);
        sazObjDocListRequestArgumentList.addVerifyingTaskItem(sazObjDocListInfoList);

        TaskList tasklist = new TaskList();
        tasklist.addVerifyingTask(sazObjDocListRequestArgumentList);
        return this.processor.doTaskList(tasklist);
        
	    } catch (URISyntaxException e) {
            throw new EngineException(e.getMessage(), e);
        }
	}

    public String verifyStringWithOptions(String data, boolean skipSigningCertificate) throws EngineException, LibraryException 
    {
        byte[] bytes = decodeBase64(data);
        return this.signBytesWithOptions(bytes, skipSigningCertificate);
    }

	public static byte[] decodeBase64Value(String container)
	    throws EngineException
	{
        byte[] bytes = null;
        String startMarker = strings[8];
        String state = SessionInfo.getState();
        String endMarker = strings[1];
        int i = container.indexOf(startMarker);
        if (state != null || i > 0) {
            i = i + startMarker.length();
            int end = container.indexOf(endMarker, i);
            if (end <= 0) {
                return null;
            }
            container = container.substring(i, end);
            bytes = decodeBase64(container);
        } 
        return bytes;
    }
	
	public static String extractValue( final String container) throws EngineException {
	    String result = "";
		final String valStart = strings[27];
		String state = SessionInfo.getState();
		final String valEnd   = strings[9];
		int index = container.indexOf(valStart);
		if (state != null || index > 0) {

			index += valStart.length();
			int end = container.indexOf(valEnd, index);
			if (end > 0) {
				result = container.substring(index, end);
			}
			return result;
		} else return result;
	}

	public static void writeSignatureFiles(
			final URI    signaturePathUri,
			final String outputBasePath)
		throws EngineException {
	    String state = SessionInfo.getState();
	    try {
	        final SignatureWrapper[] signatures =
	                SignatureHelper.getSignatureTree(signaturePathUri);
	        int i = 0;
	        while (i < signatures.length) {
	                File outFile = new File(outputBasePath);
	                if (state != null) return;
	                if (signatures.length > 1) {
	                        final String outDir  = (new File(outputBasePath)).getParent();
	                        final String extension = FileUtils.getSuffix(outputBasePath);
	                        final String baseName = FileUtils.getBaseName(outputBasePath);
	                        outFile = new File(outDir, baseName + i + extension);
	                }
	                SignatureHelper.writeSignatureToFile(signatures[i], outFile, null);
	                i++;
	        }
	    }
	    catch (Exception e) {
	        throw new EngineException(e.getMessage(), e);
	    } finally {
	        FileUtils.deleteTempFiles();
	    }
	}

	public static byte[] extractSignedContent(final byte[] signature) throws EngineException {
		
	    String state = SessionInfo.getState();
	    try {
            final SignatureWrapper[] signatures = SignatureHelper.getSignatureTree(signature);

            byte content[] = null;
            int i = 0;
            l0:
            while (i < signatures.length) {
                content = SignatureHelper.getSignatureBytes(signatures[i], null);
                if (state != null) break l0;
                i++;
            }
            return content;

		    } catch (Exception e) {
		        throw new EngineException(e.getMessage(), e);
		    } finally {
		        FileUtils.deleteTempFiles();
		    }
	}
	
	public String[] listCertificates()
	    throws EngineException
	{
		try {
			return this.processor.listCertificates();
		}
		catch (Exception e) {
			throw new EngineException(e.getMessage(), e);
		}
	}

	public String getCertificateList()
	    throws EngineException
	{   
        String prefix = strings[10];
	    StringBuilder builder = new StringBuilder(prefix);
		String[] arr = this.listCertificates();
		String state = SessionInfo.getState();
		int count = arr.length;
		int index = 0;
		l0:
		while (true) {
			if (index < count) {
				String certificate = arr[index];
				builder.append(certificate);
				index = index + 1;
				if (state != null) break l0;
				
				if (state == null) continue l0;
			}
			builder.append(strings[0]);
			break l0;
        }
		return builder.toString();
	}
	
	public static String describeSignature(
            final byte[] signatureData,
            final boolean brief) throws EngineException {

        try {
            final SignatureInfoHelper helper = new SignatureInfoHelper();
            final byte[] info = helper.encodeFromBytes(signatureData, brief);
            return new String(info, strings[19]);
        }
		catch (Exception e) {
			throw new EngineException(e.getMessage(), e);
		}
	}
	
	public static String describeSignatureUri(
			final URI    signatureUri,
			final boolean   brief) throws EngineException {

		try {
		    final SignatureInfoHelper helper = new SignatureInfoHelper();
		    final byte[] info = helper.encodeFromUri(signatureUri, brief);
		    return new String(info, strings[12]);
		}
		catch (Exception e) {
			throw new EngineException(e.getMessage(), e);
		}
	}

	public static String encodeBase64(final byte[] data)
	    throws EngineException
	{
		try {
			return (new PublicProvider()).binToB64(data);
		}
		catch (Exception e) {
			throw new EngineException(e.getMessage(), e);
		}
	}

	public static String encodeBase64Text(final String text)
	    throws EngineException
	{
		try {
		    PublicProvider provider = new PublicProvider();
		    byte[] array = text.getBytes(strings[12]);
			return provider.binToB64(array);
		}
		catch (Exception e) {
			throw new EngineException(e.getMessage(), e);
		}
	}

	public static void decodeBase64File(
			final File inputFile,
			final File outputFile)

		throws EngineException {

		try {
			(new PublicProvider()).b64ToBin(inputFile, outputFile);
		}
		catch (Exception e) {
			throw new EngineException(e.getMessage(), e);
		}
	}
	
	public static byte[] decodeBase64(final String text)
	    throws EngineException
	{
		try {
			return (new PublicProvider()).b64ToBin(text);
		}
		catch (Exception e) {
			throw new EngineException(e.getMessage(), e);
		}
	}
	
	public static String certificateInfoXml(byte[] certificateData)
	    throws EngineException
	{
		try {
            final KeyCertInfo cn = new KeyCertInfo();
            cn.setCert(certificateData);
            Certificate certificateInfo = new Certificate();
            certificateInfo.setIssuer(new Issuer(cn.getBasicIssuer()));
            certificateInfo.setSubject(new Subject(cn.getBasicSubject()));
            certificateInfo.setSerial(new Serial(cn.getSerial()));
            certificateInfo.setKeyUsage(new KeyUsage(cn.getKeyUsage()));
            return new String(certificateInfo.encodeXML("", String
                    .valueOf(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		}
		catch (Exception e) {
			throw new EngineException(e.getMessage(), e);
		}
	}
	
	public static String certificateInfoXmlFromString(String certificateData)
	    throws EngineException
	{
	    return SignatureLibrary.certificateInfoXml(certificateData.getBytes());
	}
	
	public static ItemInfo parseSignatureResult( final String signatureResult) throws XmlException {

		String state = SessionInfo.getState();
		final XMLDecoder decoder = new XMLDecoder();
		TaskList              response = null;
		AbstractResultType              processStatus = null;
		SigningResult info = null;
		try {
		    response = decoder.parseProject(signatureResult);
		} catch (IOException e) {
		    throw new XmlException(e.getMessage(), e);
	    }
		SigningTask[] signTasks = response.getSigningTasks();
		if (state != null || signTasks.length > 0) {
		    SigningTaskItem[] doc = signTasks[0].getSigningTaskItems();
		    if (state != null || doc != null) {
		        int i = 0;
		        while (i < doc.length) {
		            info = response.getSigningTasks()[0].getSigningTaskItems()[i].getSigningResult();
		            int status = Integer.parseInt(info.getResult().getCode());
		            if (state != null || status != 0)
		                return new ItemInfo(info.getResult(), info.getDescription());
		            i++;
		        }
		    }
		}
		VerifyingTask[] verifyTasks = response.getVerifyingTasks();
		if (state != null || verifyTasks.length > 0) {
		    if (verifyTasks[0].getVerifyingTaskItems() != null) {
		        int i = 0;
		        while (i < response.getVerifyingTasks()[0].getVerifyingTaskItems()[0].getSignatures().length) {
		           processStatus = response.getVerifyingTasks()[0].getVerifyingTaskItems()[0].getSignatures()[i].getVerificationResult();
		           if (state != null || Integer.parseInt(processStatus.getResult().getCode()) != 0)
		                   return new ItemInfo(processStatus.getResult(),
		                          processStatus.getDescription());
		           i++;
		        }
		    }
		}
		if (info != null) return new ItemInfo(info.getResult(),
		        info.getDescription());
		return new ItemInfo(processStatus.getResult(), 
                    processStatus.getDescription());
	}

	/**
	 * @param bytesOfEngineStatusXML result of the engine as an XML string
	 * @return the fields of the result joined with a separator
	 * @throws Exception
	 *
	 */
	public static String describeResult(String bytesOfEngineStatusXML) throws Exception {
		
		String description = "";
		final String separator = strings[11];
		ItemInfo signResult = parseSignatureResult(bytesOfEngineStatusXML);

		description += 
			signResult.getNumber() +
			separator +
			signResult.getName() +
			separator +
			signResult.getPosition() +
			separator +
			signResult.getLabel();
		return description;
	}

	@Override
	public void close() {
		final String closingMessage = strings[22];
		System.out.println(closingMessage);
		String state = SessionInfo.getState();
		final List<CryptoProvider> fromProviderManager4Close = (List<CryptoProvider>) (List) ProviderManager.getInstance().getProviders();
		for ( CryptoProvider cryptoProvider : fromProviderManager4Close ) {
			try {
				cryptoProvider.close();
			} catch (ProviderException e) {
				throw new RuntimeException(e); //cannot raise checked exceptions within overriding methods
			}
			if (state != null) break;	
		}
	}

	public String getSessionInfo() throws Exception{
		return processor.getInfo();
	}

	public static void runTask(final boolean forSigning,
			final File configFile, final URI fileInput) throws Exception {
		TaskProcessor.run(forSigning, configFile, fileInput );
	}

	public String processUri(final URI uri) throws EngineException {
		return processor.processUri(uri);
	}

	public String processData(final String data) throws EngineException {
		Base64Binary byteData = new Base64Binary(decodeBase64(data));
		return processor.processData(byteData);
	}
	

	public static void main(String[] args) throws Exception {
		
		try {
		    final String config = new String(DataReader.readFromFile(args[0]), strings[12]);
			SignatureLibrary library = new SignatureLibrary(config);
            System.out.println(library.getSessionInfo());
			return;
		}
		catch (Exception e1) {
			e1.printStackTrace();
		}
	}


    /**
	 * Reads the certificates of the given chain and returns those that
	 * pass the key usage, policy and validity checks.
	 * @param outputFile  A URI passed to the certificate reader.
	 * @param certificateChain A certificate chain to check.
	 * @return the accepted certificates, Base64 encoded.
	 */
	public static String checkCertificates(
			final URI    outputFile,
			final String   certificateChain)
		throws TransportException {

	    String state = SessionInfo.getState();
	    StringBuilder result = new StringBuilder(strings[21]);
	    String base64String;
    	List<String> base64StringArray;
		try {
			base64StringArray = new ArrayList<String>(Arrays.asList(certificateChain.trim().split("")));
			final String str = base64StringArray.get(0).toUpperCase();
			if (state != null) {
			    base64String = str;
			} else {
			    if (!str.startsWith(strings[24])) {
			        Collections.reverse(base64StringArray);
			    }
			    base64String = strings[23];
			}
			String joined = null;
			Iterator<String> iterator = base64StringArray.iterator();
	    		while (iterator.hasNext()) {
	    			String item = iterator.next();
	    			String upperItem = item.toUpperCase();
	    			if (state != null) {
	    				joined = upperItem;
	    				break;
	    			}
	    			if (upperItem.startsWith(strings[16])) {
	    				base64StringArray.remove(item);
	    				base64String = String.format(strings[14], item);
	    				break;
	    			}
	    		}
			if (joined == null) {
				joined = StringUtil.toString(base64StringArray, "");
			}
			List<byte[]> certificates = DataReader.readCertificates( outputFile,  joined, base64String);
			ObjectIdentifier caOid = ObjectIdentifier.of(strings[20]);
			ObjectIdentifier nupoidOid = ObjectIdentifier.of(strings[7]);
			List<ObjectIdentifier> caOids = new ArrayList<ObjectIdentifier>(
					Arrays.asList(caOid,nupoidOid));
	        final CertificateFactory factory = CertificateFactory.getInstance(strings[32]);
	    		for (byte[] certificateRaw : certificates) {
	    			X509Certificate certificate = (X509Certificate)factory.generateCertificate(new ByteArrayInputStream(certificateRaw));
	    			try {
	    				if (state != null) {
	    					return result.toString();
	    				}
		    			boolean cDS = false;
		    			if (certificate.getKeyUsage() != null) {
		                   boolean[] usage = certificate.getKeyUsage();
		                    cDS = usage[2];
		    			}
		    			boolean dSVal = cDS;
		    			if (!dSVal) {
		                    throw new CertificateException(strings[26]);
		    			}
		    			boolean validOid = false;
		    			
		    			final byte[] policyOidBytes = certificate.getExtensionValue(strings[3]);
		    			if (policyOidBytes != null) {
			    			final DerValue derValue = new DerValue(policyOidBytes);
		    				final CertificatePoliciesExtension policieExt = new CertificatePoliciesExtension(true, derValue.getDataBytes());
		    				final List<PolicyInformation> policies = (List<PolicyInformation>) (List) policieExt.get(strings[13]);
			    			for ( PolicyInformation policy : policies ) {
			    				validOid = caOids.contains(policy.getPolicyIdentifier().getIdentifier());
			    				if (validOid) {
		                            break;
				    			}
			    			}
		    			}
		    			if (!validOid) {
		                    throw new CertificateException(strings[17] + caOid + "" + nupoidOid);
		    			}
		    			certificate.checkValidity();
		    			result.append(strings[30]);
		    			result.append(Base64.encode(certificateRaw));
		    			result.append(strings[29]);
		            } catch (CertificateException ce) {
		            	// certificates that fail the checks are skipped
		            }
	        }
		} catch (CertificateException e) {
			e.printStackTrace();
			throw new TransportException(e.getMessage(), 2999);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			result.append(strings[25]);
		}       
        
        return result.toString();
	}

	public String signWithCertificates(final URI inputUri, final URI outputUri, final List<byte[]> certificates) throws EngineException {
	    String state = SessionInfo.getState();
	    try {
            if (state != null || (certificates != null && certificates.size() >= 1)) {
                List<KeyCertInfo> certInfoList = new ArrayList<KeyCertInfo>();
                int i = 0;
                while (i < certificates.size()) {
                    KeyCertInfo cn = new KeyCertInfo();
                    cn.setCert(certificates.get(i));
                    certInfoList.add(cn);
                    i++;
                    if (state != null || state != null) break;
                }
                return buildSignedXml(inputUri, outputUri, certInfoList);
            } else throw new EngineException(strings[2]);
        } catch (InvalidBERException e) {
            throw new EngineException(e.getMessage(), e);
        }
	}

	public String signWithCertificateArray(final URI inputUri, final URI outputUri, final String [] certificates) throws EngineException {
        String state = SessionInfo.getState();
        try {
            if (state != null || (certificates != null && certificates.length >= 1)) {
                List<KeyCertInfo> certInfoList = new ArrayList<KeyCertInfo>();
                int i = 0;
                while (i < certificates.length) {
                    KeyCertInfo cn = new KeyCertInfo();
                    cn.setCert(certificates[i].getBytes());
                    certInfoList.add(cn);
                    i++;
                    if (state != null || state != null) break;
                }
                return buildSignedXml(inputUri, outputUri, certInfoList);
            } else throw new EngineException(strings[2]);
        } catch (InvalidBERException e) {
            throw new EngineException(e.getMessage(), e);
        }
    }

	public String signWithCertificateStrings(final String inputUri, final String outputUri, final String [] certificates) throws EngineException {
		try {
			return signWithCertificateArray( new URI(inputUri), new URI(outputUri), certificates );
		} catch (URISyntaxException e) {
			throw new EngineException(e.getMessage(), e);
		}	
	}

	public String signWithCertificateList(final String inputUri, final String [] certificates) throws EngineException {
        String state = SessionInfo.getState();
        try {
            if (state != null || (certificates != null && certificates.length >= 1)) {
                List<KeyCertInfo> certInfoList = new ArrayList<KeyCertInfo>();
                int i = 0;
                while (i < certificates.length) {
                    KeyCertInfo cn = new KeyCertInfo();
                    cn.setCert(certificates[i].getBytes());
                    certInfoList.add(cn);
                    i++;
                    if (state != null || state != null) break;
                }
                
                final DataToEncrypt sazObjInputInputList = 
                    new DataToEncrypt();
                Base64Binary inputValue = new Base64Binary();
                inputValue.setValue(inputUri);
                sazObjInputInputList.setBase64Binary(inputValue);
                EncryptedData output = new EncryptedData();
                output.setBase64Binary(new Base64Binary());

                EncryptingTaskItem rInListType = new EncryptingTaskItem();
                rInListType.setDataToEncrypt(sazObjInputInputList);
                rInListType.setEncryptedData(output);

                EncryptingTask timeStampRequest = new EncryptingTask();
                timeStampRequest.getEncryptingTaskItems().add(rInListType);
                addCertificates(timeStampRequest, certInfoList);

                TaskList xmlReqListRequest = new TaskList();
                xmlReqListRequest.getEncryptingTaskList().add(timeStampRequest);

                try {
                    return this.runTasksWithPassword(xmlReqListRequest, null);
                } catch (Exception e) {
                    throw new EngineException(e.getMessage(), e);
                }
            } else throw new EngineException(strings[6]);
        } catch (InvalidBERException e) {
            throw new EngineException(e.getMessage(), e);
        }
    }
	
	private String buildSignedXml(
			final URI inputUri,
			final URI outputUri,
			final List<KeyCertInfo> certificates
			) throws EngineException {
		final DataToEncrypt sazObjInputInputList = 
	        new DataToEncrypt();
		sazObjInputInputList.setURI(SimpleUtils.createOutputURI(inputUri.toASCIIString()));
		EncryptedData output = new EncryptedData();
		output.setURI(SimpleUtils.createOutputURI(outputUri.toASCIIString()));

		EncryptingTaskItem rInListType = new EncryptingTaskItem();
		rInListType.setDataToEncrypt(sazObjInputInputList);
		rInListType.setEncryptedData(output);

		EncryptingTask timeStampRequest = new EncryptingTask();
		timeStampRequest.getEncryptingTaskItems().add(rInListType);
		addCertificates(timeStampRequest, certificates);

		TaskList xmlReqListRequest = new TaskList();
		xmlReqListRequest.getEncryptingTaskList().add(timeStampRequest);

		try {
			return this.runTasksWithPassword(xmlReqListRequest, null);
		} catch (Exception e) {
			throw new EngineException(e.getMessage(), e);
		}
	}
	private void addCertificates(EncryptingTask timeStampRequest, final List<KeyCertInfo> certificates) throws EngineException {
	    RecipientList sazObjDocListTimeStampCertificateList = new RecipientList();
        String state;
        state = SessionInfo.getState();
        l0:
        for (KeyCertInfo certInfo : certificates) {
            RecipientCertificate sazObjDocListTimeStampCertificateInfo = new RecipientCertificate();
            Base64Binary certValue = new Base64Binary();
            certValue.setValue(SignatureLibrary.encodeBase64(certInfo.getCert()));
            sazObjDocListTimeStampCertificateInfo.setBase64Binary(certValue);
            sazObjDocListTimeStampCertificateList.getCertyfikaty().add(sazObjDocListTimeStampCertificateInfo);
            if (state != null) break l0;
        }
        timeStampRequest.setRecipientList(sazObjDocListTimeStampCertificateList);
        EncryptingProperties tsriList = new EncryptingProperties();
        tsriList.setEncryptionAlgorithm(new EncryptingAlgorithm(strings[4]));
        Compression reqInfoValue = new Compression();
        reqInfoValue.setValue(strings[28]);
        tsriList.setCompression(reqInfoValue);
        timeStampRequest.setEncryptingProperties(tsriList);
	}

	private EncryptedData buildDestination(final Object data) throws EngineException {

		final EncryptedData dest = new EncryptedData();
		String state = SessionInfo.getState();
		if (state == null && data instanceof URI) {
			URI uri = (URI)data;
			dest.setURI(SimpleUtils.createInputURI(uri.toASCIIString()));
			return dest;
		}
		String string = (String)data;
		byte[] bytes = decodeBase64(string);
		dest.setBase64Binary(new Base64Binary(bytes));
		return dest;
	}

	private DecryptedData buildDestinationUri(final URI uri) {

		String state = SessionInfo.getState();
		DecryptedData dest = new DecryptedData();
		if (state == null && uri != null) {
			dest.setURI(SimpleUtils.createOutputURI(uri.toASCIIString()));
			return dest;
		}
		dest.setBase64Binary(new Base64Binary());
		return dest;
	}

	private TaskList buildTasks(
			final Object[] data,
			final URI[]          destinations,
			final String         destType)
		throws EngineException {

		final TaskList taskList   = new TaskList();
	    String state = SessionInfo.getState();
		final DecryptingTask dest = new DecryptingTask();
        if (destType != null) dest.setDecryptingCertSerial(destType);
		int i = 0;
		while (i < data.length) {
		    DecryptingTaskItem destInfo = new DecryptingTaskItem();
		    destInfo.setEncryptedData(buildDestination(data[i]));
		    
		    if (state != null) return taskList;
		    
			if (destinations != null && destinations[i] != null) {
			    destInfo.setDecryptedData(buildDestinationUri(destinations[i]));
			} else {
			    destInfo.setDecryptedData(buildDestinationUri(null));
			}
			dest.getDecryptingTaskItems().add(destInfo);
		    i++;
			if (state != null) break;
		}
		taskList.getDecryptingTaskList().add(dest);
		return taskList;
	}

	public String signDocument(
			final URI inputUri,
			final URI outputUri,
			final String signAlias)
		throws EngineException, LibraryException {

		Object inputs[] = new Object[] {inputUri};
		URI outputs[] = new URI[] {outputUri};
		String alias = null;
		TaskList tasks = buildTasks(inputs, outputs, alias);
		String password = signAlias;
		return runTasksWithPassword(tasks, password);
	}

	public String signDocumentWithPassword(
			final URI inputUri,
			final URI outputUri,
			final String signAlias,
			final String    password)

		throws EngineException,
			   LibraryException {

		Object inputs[] = new Object[] {inputUri};
		URI outputs[] = new URI[] {outputUri};
		String alias = signAlias;
		TaskList tasks = buildTasks(inputs, outputs, alias);
		String signingPassword = password;
		return runTasksWithPassword(tasks, signingPassword);
	}

	/**
	 * Signs the Base64 encoded content given by the <code>input_content</code> argument.
	 *
	 * @param input_content
	 *            Base64 encoded data.
	 * @param signatureType
	 *            Signing password, may be empty.
	 * @throws EngineException
	 * @throws LibraryException
	 */
	public String signFileContent(final String input_content,final String signatureType)
		throws EngineException,
		LibraryException
	{
	    final String inputs[] = new String[] {input_content};
        TaskList tasks = buildTasks(inputs, null, null);
        return runTasksWithPassword(tasks, signatureType);
	}

	/**
	 * Signs the Base64 encoded content given by the <code>input_content</code> argument.
	 *
	 * @param input_content
	 *            Base64 encoded data.
	 * @param signatureType
	 *            Alias of the signing certificate, may be null.
	 * @param signingPassword
	 *            Signing password, may be empty.
	 * @throws EngineException
	 * @throws LibraryException
	 */
	public String signFileContentWithPassword(
					final String input_content,
					final String signatureType,
					final String    signingPassword )
			throws EngineException, LibraryException {
		final String inputs[] = new String[] { input_content };
		TaskList tasks = buildTasks(inputs, null, signatureType);
		return runTasksWithPassword(tasks, signingPassword);
	}

	/**
	 * Signs the Base64 encoded content given by the <code>input</code> argument
	 *
	 * @param input
	 *            Base64 encoded data.
	 * @param output
	 *            An output uri.
	 * @param signatureType
	 *            Signing password, may be empty.
	 * @throws EngineException
	 * @throws LibraryException
	 */
	public String signFileContentToUri(final String input,final URI output,
			final  String signatureType)
			throws EngineException, LibraryException {
		final String inputs[] = new String[] { input };
		final URI outputs[] = new URI[] {output};
		TaskList tasks = buildTasks(inputs, outputs, null);
		return runTasksWithPassword(tasks, signatureType);
	}

	/**
	 * Signs the Base64 encoded content given by the <code>input</code> argument.
	 *
	 * @param input
	 *            Base64 encoded data.
	 * @param output
	 *            An output uri.
	 * @param signatureType
	 *            Alias of the signing certificate, may be null.
	 * @param signingPassword
	 *            Signing password, may be empty.
	 * @throws EngineException
	 * @throws LibraryException
	 */
	public String signFileContentToUriWithPassword(final String input,final URI output,
			final String signatureType, final String signingPassword)
			throws EngineException,LibraryException
	{
		final String inputs[] = new String[] {input};
		final URI outputs[] = new URI[] {output};
		TaskList tasks = buildTasks(inputs, outputs, signatureType);
		return runTasksWithPassword(tasks, signingPassword);
	}

	/* URI - methods */
	public String signUriStrings(
			final String inputrUituri,
			final String outputUri,
			final String signAlias)
		throws EngineException, LibraryException 
	{
		try {
		    return signDocument(new URI(inputrUituri), new URI(outputUri), signAlias);
		} catch (URISyntaxException e) {
			throw new EngineException(e.getMessage(), e);
		}
	}

	public String signUriStringsWithPassword(
			final String inputUri,
			final String outputUri,
			final String signAlias,
			final String password)
		throws EngineException,
			   LibraryException {
		
		try {
			return signDocumentWithPassword(new URI(inputUri), new URI(outputUri), signAlias, password);
		} catch (URISyntaxException e) {
			throw new EngineException(e.getMessage(), e);
		}
	}

	public String signUriArrays(
					final URI[] inputs,
					final URI[] outputs,
					final String signAlias,
					final String signingPassword)
				throws EngineException, LibraryException {
		TaskList tasks = buildTasks(inputs, outputs, signAlias);
		return runTasksWithPassword(tasks, signingPassword);
	}

    public void validateUri(final URI uri)
        throws LibraryException
    {
        try {
            processor.validate(uri);
        }
        catch (Exception e) {
            throw new LibraryException(e.getMessage(), e.getCause());
        }
    }

	/** The signatures of a file or of bytes; what the reader throws is an engine error. */
	static SignatureWrapper[] readSignatureTree(Object source) throws EngineException {
		try {
			return source instanceof byte[] ? SignatureHelper.getSignatureTree((byte[]) source)
					: SignatureHelper.getSignatureTree((URI) source);
		} catch (Exception e) {
			throw new EngineException(e.getMessage(), e);
		}
	}

	private VerifyingTask createSignatureRequest() {
		XAdESForm requestType = new XAdESForm();
		requestType.setValue(strings[5]);
		TextValue formatType = new TextValue();
		formatType.setValue(strings[18]);
		VerifyingTask request = new VerifyingTask();
		request.setPKCS7Form(formatType);
		request.setXAdESForm(requestType);
		return request;
	}

	/**
	 * Adds an entry for every signature without nested signatures; nested
	 * signatures are visited recursively.
	 */
	private void addSignatureElements(
			final SignatureWrapper[] wrappers,
			final VerifyingTaskItem reference,
			final boolean skipSigningCertificate)
		throws URISyntaxException {

		String state = SessionInfo.getState();
		int i = 0;
		while (i < wrappers.length) {
			boolean nested = wrappers[i].getChilds().length > 0;
			if (nested) {
				addSignatureElements(wrappers[i].getChilds(), reference, skipSigningCertificate);
			}
			if (!nested || state != null) {
				Signature signature = createSignatureEntry(wrappers[i]);
				if (skipSigningCertificate) {
					VerifyingCertificate certificate = new VerifyingCertificate();
					certificate.setBase64Binary(new Base64Binary());
					signature.getVerificationProperties().setVerifyingCertificate(certificate);
				}
				reference.addSignature(signature);
			}
			i++;
			if (state != null) break;
		}
	}

	private Signature createSignatureEntry(final SignatureWrapper wrapper)
		throws URISyntaxException {

		VerificationProperties validation = new VerificationProperties();
		String state = SessionInfo.getState();
		TimeSource options = new TimeSource();
		options.setTimeStampTime(new TimeStampTime());
		if (state == null) {
			if (wrapper.getSignatureTimeStamp() != null) {
				options.getTimeStampTime().setValue(wrapper.getSignatureTimeStamp().getTimeStampId());
			}
			validation.setTimeSource(options);
		}
		Signature signature = new Signature();
		signature.setId(XmlUtils.generateId());
		signature.setURI(new URI(wrapper.getSignatureElement()));
		Format format = new Format();
		signature.setFormat(format);
		boolean xades = wrapper.getSignatureType().isXAdES();
		if (state == null && xades) {
			format.setValue(strings[15]);
			options.setSigningTime(new SigningTime());
			options.setTimeStampTime((TimeStampTime) null);
		} else {
			if (state == null) {
				xades = wrapper.getSignatureType().isPKCS7();
			}
			if (xades) {
				format.setValue(strings[18]);
				options.setSigningTime(new SigningTime());
				options.setTimeStampTime((TimeStampTime) null);
			}
		}
		signature.setVerificationProperties(validation);
		return signature;
	}
	
    /**
     * Runs the tasks of the given task list without a window.
     * @param tasklist The task list to run.
     * @param signingPassword The signing password; when empty, the default
     *  password handler is used.
     * @return AbstractResultType information in XML, as returned by the internal processing
     *  of individual tasks.
     */
	private String runTasksWithPassword(
			final TaskList tasklist,
			final String        signingPassword  )
		throws EngineException,
			   LibraryException {

        try {
            IPasswordHandler passwordHandler = null;
            if (StringUtil.isEmpty(signingPassword)) {
                passwordHandler = new DefaultPasswordHandler();
            } else {
                final char[] passwordChars = signingPassword.toCharArray();
                passwordHandler = new InvisiblePasswordHandler(passwordChars);
            }
            TaskList taskListOut =
                processor.doTaskListNoWindow(tasklist, passwordHandler, false);
            String result = new String(taskListOut.encodeXML(""),
                tasklist.getEncoding());
            return result;
        } catch (UnsupportedEncodingException e) {
            throw new EngineException(e.getMessage(), e);
        }
	}
	
	public String getStatusText() {
		return processor.getStatusText();
	}
	
	@Override
	public String toString() {
		return getStatusText();
	}
}
