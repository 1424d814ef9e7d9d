package pl.com.galmelix.crypto.library;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.StringReader;
import java.nio.file.NoSuchFileException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.library.adapters.TimeStampingAdapter;
import pl.com.galmelix.crypto.library.adapters.VerifyingAdapter;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.library.adapters.SigningAdapter;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.wrappers.SigningResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.transport.TransportData;
import pl.com.galmelix.transport.TransportSource;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.transport.UriTransport;
import pl.com.galmelix.xml.tasks.binary.Payload;
import pl.com.galmelix.xml.tasks.binary.SignatureItem;
import pl.com.galmelix.xml.tasks.sign.SignTask;
import pl.com.galmelix.xml.tasks.sign.SigningItemElement;
import pl.com.galmelix.crypto.envelope.EnvelopeAdapter;
import pl.com.galmelix.crypto.library.properties.EncryptionProperties;
import pl.com.galmelix.crypto.library.wrappers.EncryptingResultWrapper;
import pl.com.galmelix.xml.tasks.EncryptingProperties;
import pl.com.galmelix.xml.tasks.RecipientCertificate;
import pl.com.galmelix.crypto.library.helper.LibraryException;
import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.crypto.library.gui.ProcessWindow;
import pl.com.galmelix.digitalsignature.gui.ProgressDialog;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.ContentSource;
import pl.com.galmelix.transport.ResponseBuffer;
import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.document.TransformBase;
import pl.com.galmelix.xml.tasks.AbstractSigningItem;
import pl.com.galmelix.xml.tasks.Base64Binary;
import pl.com.galmelix.xml.tasks.DataEmbedding;
import pl.com.galmelix.xml.tasks.DataObject;
import pl.com.galmelix.xml.tasks.DataToSign;
import pl.com.galmelix.xml.tasks.DecryptingTask;
import pl.com.galmelix.xml.tasks.DecryptingTaskItem;
import pl.com.galmelix.xml.tasks.Description;
import pl.com.galmelix.crypto.library.adapters.CopyingAdapter;
import pl.com.galmelix.crypto.library.copy.CopyItem;
import pl.com.galmelix.xml.tasks.EArchiwumTask;
import pl.com.galmelix.xml.tasks.EArchiwumTaskItem;
import pl.com.galmelix.xml.tasks.EncryptingTask;
import pl.com.galmelix.xml.tasks.EncryptingTaskItem;
import pl.com.galmelix.xml.tasks.Format;
import pl.com.galmelix.xml.tasks.MakeSigningTask;
import pl.com.galmelix.xml.tasks.MakeSigningTaskProperties;
import pl.com.galmelix.xml.tasks.MakeTaskList;
import pl.com.galmelix.xml.tasks.MakeVerifyingTask;
import pl.com.galmelix.xml.tasks.MakeVerifyingTaskProperties;
import pl.com.galmelix.xml.tasks.Result;
import pl.com.galmelix.xml.tasks.SMIMEForm;
import pl.com.galmelix.xml.tasks.Signature;
import pl.com.galmelix.xml.tasks.SignatureContainer;
import pl.com.galmelix.xml.tasks.SignatureToCreate;
import pl.com.galmelix.xml.tasks.SigningResult;
import pl.com.galmelix.xml.tasks.SigningTask;
import pl.com.galmelix.xml.tasks.SigningTaskItem;
import pl.com.galmelix.xml.tasks.SystemTime;
import pl.com.galmelix.xml.tasks.TaskList;
import pl.com.galmelix.xml.tasks.TimeSource;
import pl.com.galmelix.xml.tasks.VerificationProperties;
import pl.com.galmelix.xml.tasks.VerificationResult;
import pl.com.galmelix.xml.tasks.VerifyingTask;
import pl.com.galmelix.xml.tasks.VerifyingTaskItem;
import pl.com.galmelix.xml.tasks.XAdESForm;
import pl.com.galmelix.xml.tasks.embedded.Document2;
import pl.com.galmelix.xml.tasks.embedded.SignatureResult;
import pl.com.galmelix.xml.tasks.embedded.SignatureTask2;
import pl.com.galmelix.xml.tasks.embedded.SignatureTaskList;
import pl.com.galmelix.xml.tasks.embedded.TaskBase;
import pl.com.galmelix.xml.tasks.sign.TextValue;
import pl.gov.zendetor.giif.signencrypt.crypto.szafir.xsd.settings.OneCertificateType;

/**
 * The SDK's task-list engine. It reads the settings XML (or takes parsed {@link Settings}),
 * expands a make-task-list into a task list ({@link #getTaskList}) and runs a task list
 * (signing, verifying, time-stamping, e-archive, encrypting and decrypting tasks) with a window
 * ({@link #doTaskList}) or without ({@link #doTaskListNoWindow}). The same task list comes back
 * with a result in each item: status 0 (done), 1 (negative) or 2 (error), and an error code
 * (2020 input missing, 2022 no signing certificate, 2023 no time-stamping, 2026 wrong format for
 * the item, 2033 a plain XML-DSig signature with a qualified certificate, 2999 any other error,
 * or the code the SDK's exception carries). A failed item never
 * stops the others. The window controllers (SignatureTaskProcessor and its other versions)
 * extend it and use its protected members.
 */
public class TaskProcessor {

	public static final int STATUS_OK = 0;
	public static final int STATUS_NEGATIVE = 1;
	public static final int STATUS_ERROR = 2;

	public static final int ERROR_CERTIFICATES_NOT_READ = 1999;
	public static final int ERROR_INVALID_CERT = 2011;
	public static final int ERROR_NO_VALID_CERT = 2013;
	public static final int ERROR_CERT_NOT_FOUND = 2019;
	public static final int ERROR_INPUT_MISSING = 2020;
	public static final int ERROR_SIGNATURE_NOT_FOUND = 2021;
	public static final int ERROR_NO_SIGNING_CERTIFICATE = 2022;
	public static final int ERROR_NO_TIME_STAMPING = 2023;
	public static final int ERROR_WRONG_FORMAT = 2026;

	/** A plain XML-DSig signature asked for with a qualified certificate. */
	public static final int ERROR_QUALIFIED_XMLDSIG = 2033;
	public static final int ERROR_CANCELLED = 2028;
	public static final int ERROR_OTHER = 2999;

	private static final String STATUS_ERROR_TEXT = "Error";
	private static final String STATUS_OK_TEXT = "OK";

	private static final Dimension DEFAULT_WINDOW = new Dimension(640, 480);

	private static String[] marker;

	/** The settings the processor was built from. */
	protected Settings settings;

	/** The task list being run. */
	protected TaskList documentInfo;

	/** Size of the task-list window. */
	protected Dimension windowDimension = DEFAULT_WINDOW;

	/** The window's description line. */
	protected String statusText = "";

	/** The text for items that need a time-stamping certificate when none is read. */
	protected String missingCertText = "No time-stamping certificate";

	/** The signing certificate and key, read from the token or chosen in the window. */
	protected KeyCertInfo signingCertInfo;

	/** The time-stamping certificate and key, read from the token or chosen in the window. */
	protected KeyCertInfo timeStampCertInfo;

	/** Base64 and digests of the task list's inline data (made when a task list runs). */
	protected PublicProvider publicProvider;

	/** The certificates read from the active provider (the certificate loader hands them on). */
	protected KeyCertInfo[] keyCertInfos = new KeyCertInfo[0];

	/** Gives the passwords for the keys when the task list runs without a window. */
	protected IPasswordHandler passwordHandler;

	/** The signing adapter of the running task list. */
	private SigningAdapter signingAdapter;

	private int previewMode = 1;

	private boolean embedded = false;

	private String signingCertificate = null;

	/** Reads the settings XML (its text, not a file name). */
	public TaskProcessor(String settingsXml) throws EngineException {
		this(Settings.readGlobalSettingsFromBuffer(settingsXml));
	}

	public TaskProcessor(Settings settings) {
		this.settings = settings;
	}

	public Settings getConfiguration() {
		return settings;
	}

	/** 0: the window shows no preview of the documents (large files, archives); 1: it does. */
	public void setPreviewMode(int previewMode) {
		this.previewMode = previewMode;
	}

	public int getPreviewMode() {
		return previewMode;
	}

	/** Library mode: the processor runs inside another program (the facades set it). */
	public void setEmbedded(boolean embedded) {
		this.embedded = embedded;
	}

	public boolean isEmbedded() {
		return embedded;
	}

	/** The signing certificate to use without asking (a thumbprint or a listed name). */
	public void setSigningCertificate(String signingCertificate) {
		this.signingCertificate = signingCertificate;
	}

	/** Forgets the signing certificate and the task list of the last run. */
	public void reset() {
		signingCertificate = null;
		signingCertInfo = null;
		timeStampCertInfo = null;
		passwordHandler = null;
		documentInfo = null;
	}

	protected void setWindowDimension(Dimension windowDimension) {
		this.windowDimension = windowDimension == null ? DEFAULT_WINDOW : windowDimension;
	}

	/** Whether the user takes part (the window asks for certificates and confirmations). */
	protected boolean isInteractive() {
		return !embedded;
	}

	/** The obfuscator's marker; callers only compare it with null. */
	public static String[] getMarker() {
		return marker;
	}

	public static void setMarker(String[] marker) {
		TaskProcessor.marker = marker;
	}

	// ---------------------------------------------------------------- make-task-list

	/**
	 * Expands a make-task-list (MakeTaskList: MakeSigningTask with its data and properties,
	 * MakeVerifyingTask with its signature containers) into the task list that runs it.
	 */
	public String getTaskList(String makeTaskListXml) throws EngineException {
		MakeTaskList makeTaskList = MakeTaskList.decode(parse(makeTaskListXml).getDocumentElement());
		TaskList taskList = new TaskList();
		int id = 0;
		for (MakeSigningTask make : makeTaskList.getMakeSigningTasks()) {
			MakeSigningTaskProperties properties = make.getMakeSigningTaskProperties();
			if (properties == null)
				properties = new MakeSigningTaskProperties();
			SigningTask task = new SigningTask();
			String format = properties.getSignatureFormat() == null ? null : properties.getSignatureFormat().getValue();
			task.setFormat(new Format(format));
			task.setDataEmbedding(properties.getDataEmbedding() == null ? new DataEmbedding(false) : properties.getDataEmbedding());
			String directory = properties.getSignatureDirectory() == null ? null : properties.getSignatureDirectory().getValue();
			for (DataToSign data : make.getDataToSigns()) {
				SigningTaskItem item = new SigningTaskItem();
				item.setId("ID-" + id++);
				item.setDataToSign(data);
				item.setAttachments(make.getAttachments());
				item.setSignatureToCreate(signatureToCreate(data, directory, SignatureType.getFromName(format)));
				task.addSigningTaskItem(item);
			}
			taskList.addSigningTask(task);
		}
		for (MakeVerifyingTask make : makeTaskList.getMakeVerifyingTasks()) {
			MakeVerifyingTaskProperties properties = make.getMakeVerifyingTaskProperties();
			VerifyingTask task = new VerifyingTask();
			task.setXAdESForm(new XAdESForm(properties == null || properties.getPreferredXAdESFormat() == null
					? SignatureType.XAdES_BES.toString() : properties.getPreferredXAdESFormat().getValue()));
			task.setPKCS7Form(new TextValue(properties == null || properties.getPreferredPKCS7Format() == null
					? SignatureType.PKCS7.toString() : properties.getPreferredPKCS7Format().getValue()));
			if (properties != null && properties.getPreferredSMIMEFormat() != null)
				task.setSMIMEForm(new SMIMEForm(properties.getPreferredSMIMEFormat().getValue()));
			for (SignatureContainer container : make.getSignatureContainers()) {
				VerifyingTaskItem item = new VerifyingTaskItem();
				item.setSignatureContainer(container);
				task.addVerifyingTaskItem(item);
			}
			taskList.addVerifyingTask(task);
		}
		return encode(taskList);
	}

	/**
	 * Where the signature of the data goes: a file beside the data's name in the signature
	 * directory (or the data's own directory), named for the format's family; data given as
	 * Base64 gets its signature back as Base64.
	 */
	static SignatureToCreate signatureToCreate(DataObject data, String directory, SignatureType type) throws EngineException {
		SignatureToCreate target = new SignatureToCreate();
		if (data.getURI() == null) {
			target.setBase64Binary(new Base64Binary());
			return target;
		}
		try {
			java.net.URI source = data.getURI().toURI();
			String name = source.getPath().substring(source.getPath().lastIndexOf('/') + 1) + extension(type);
			java.net.URI folder = directory == null || directory.isEmpty() ? source.resolve(".") : new File(directory).toURI();
			if (directory != null && directory.contains(":") && !new File(directory).isAbsolute())
				folder = new java.net.URI(directory.endsWith("/") ? directory : directory + "/");
			pl.com.galmelix.xml.tasks.URI uri = new pl.com.galmelix.xml.tasks.URI();
			uri.setValue(folder.resolve(new java.net.URI(null, null, name, null)).toString());
			target.setURI(uri);
			return target;
		} catch (java.net.URISyntaxException e) {
			throw new XmlException(e.getMessage(), e);
		}
	}

	/** The signature file's extension for a format: XML forms, CMS forms, ASiC and PDF. */
	static String extension(SignatureType type) {
		if (type == null || type.isXAdES() || type.isXMLDSIG() || type.isEnveloped() || type.isELS() || type.isELD() || type.isELN())
			return ".xades";
		if (type.isPADES())
			return ".pdf";
		if (type.isASICSXAdES() || type.isASICSCAdES())
			return ".asics";
		return ".p7s";
	}

	// ---------------------------------------------------------------- running a task list

	/** Runs the task list with the window; the result is the task list with each item's result. */
	public String doTaskList(String taskListXml) throws Exception {
		return doTaskList(decode(taskListXml));
	}

	/**
	 * Runs the task list object with the window; the object gets the results too. The window
	 * controller (034's) is made with these settings and the window size, builds its window over
	 * the list (null when the certificates could not be read: the items then hold the error) and
	 * works through the list's tree from its root; the window stays up until the controller closes it.
	 * The progress window is up while the controller reads the certificates and builds its window.
	 */
	public String doTaskList(TaskList taskList) throws EngineException {
		ProgressDialog progress = new ProgressDialog(null, false, statusText);
		progress.setSize(windowDimension);
		EventQueue.invokeLater(new WindowShower(this, progress));
		try {
			SignatureTaskProcessor controller = new SignatureTaskProcessor(settings, windowDimension);
			controller.setPreviewMode(previewMode);
			controller.setEmbedded(embedded);
			controller.setSigningCertificate(signingCertificate);
			ProcessWindow window;
			try {
				window = controller.createWindow(taskList);
			} finally {
				EventQueue.invokeLater(progress::dispose);
			}
			if (window != null) {
				controller.setRootNode(window.getTreeRoot());
				window.setModal(true);
				window.setVisible(true);
			}
		} catch (EngineException e) {
			throw e;
		} catch (Exception e) {
			throw new EngineException(e.getMessage(), e);
		}
		return encode(taskList);
	}

	/** Runs the task list without a window (passwords from the settings or the provider). */
	public String doTaskListNoWindow(String taskListXml) throws Exception {
		TaskList taskList = decode(taskListXml);
		run(taskList);
		return encode(taskList);
	}

	/**
	 * Runs the task list object without a window, the handler giving the key passwords; the
	 * object gets the results.
	 */
	public void doTaskListNoWindow(TaskList taskList, IPasswordHandler passwordHandler) throws EngineException {
		this.passwordHandler = passwordHandler;
		run(taskList);
	}

	/**
	 * As {@link #doTaskListNoWindow(TaskList, IPasswordHandler)}, giving back the task list with
	 * its results. Every caller passes false for the flag, whose use no caller shows.
	 */
	public TaskList doTaskListNoWindow(TaskList taskList, IPasswordHandler passwordHandler, boolean flag) throws EngineException {
		doTaskListNoWindow(taskList, passwordHandler);
		return taskList;
	}

	/** Runs each task of the list in order: signing, verifying, time-stamping, e-archive, encrypting, decrypting. */
	protected void run(TaskList taskList) {
		documentInfo = taskList;
		signingAdapter = null;
		if (publicProvider == null)
			publicProvider = new PublicProvider();
		// a provider that fails leaves its error (1999 or its own code) in the signing items
		boolean read = (signingCertInfo == null && !taskList.getSigningTaskList().isEmpty())
				|| (signingCertInfo == null && timeStampCertInfo == null && !taskList.getTimeStampingTaskList().isEmpty())
				|| (keyCertInfos.length == 0 && !taskList.getDecryptingTaskList().isEmpty());
		if (!read || readCertificates(null, passwordHandler, false) != ReadState.ERROR_OCCURED)
			for (SigningTask task : taskList.getSigningTasks())
				processSigningTask(task);
		for (VerifyingTask task : taskList.getVerifyingTasks())
			for (VerifyingTaskItem item : task.getVerifyingTaskItems())
				processVerifyingItem(task, item);
		for (SignatureTaskList task : taskList.getTimeStampingTasks())
			processTimeStampingTask(task);
		for (EArchiwumTask task : taskList.geteArchiwumTasks())
			runItems(task.geteArchiwumTaskItemList(), item -> {
				throw new LibraryException("E-archive submission is not available", ERROR_OTHER);
			});
		for (EncryptingTask task : taskList.getEncryptingTaskList())
			runItems(task.getEncryptingTaskItems(), item -> encrypt(task, item));
		for (DecryptingTask task : taskList.getDecryptingTaskList())
			runItems(task.getDecryptingTaskItems(), item -> decrypt(task, item));
	}

	/**
	 * Runs a copying task (the window's e-archive node): each item's source file is copied to its
	 * destination and archive location; an item that names no source or destination gets 2999.
	 */
	protected void copyFiles(CopyingAdapter adapter, EArchiwumTask task) {
		runItems(task.geteArchiwumTaskItemList(), item -> {
			if (item.getSource() == null || item.getDestination() == null)
				throw new LibraryException("The item names no source or destination file", ERROR_OTHER);
			adapter.copy(new CopyItem(item.getSource().toURI(), item.getDestination().toURI(),
					item.getArchive() == null ? null : item.getArchive().toURI()));
			item.setResult(new Result(STATUS_OK_TEXT, STATUS_OK));
		});
	}

	/** One item's work; what it throws becomes the item's error result. */
	protected interface ItemJob<T> {
		void run(T item) throws Exception;
	}

	/** Runs the job on each item; an item that fails gets its error code and the next one goes on. */
	protected <T extends NodeHolder> void runItems(List<T> items, ItemJob<T> job) {
		for (T item : items) {
			try {
				job.run(item);
			} catch (Exception e) {
				reportError(item, e.getMessage() == null ? e.toString() : e.getMessage(), errorCode(e));
			}
		}
	}

	/** The error code of a failure: the SDK exception's own code, 2020 for a missing file, else 2999. */
	public static int errorCode(Throwable e) {
		if (e instanceof EngineException && ((EngineException) e).getCode() != 0)
			return ((EngineException) e).getCode();
		if (e instanceof LibraryException && ((LibraryException) e).getErrorCode() != 0)
			return ((LibraryException) e).getErrorCode();
		if (e instanceof FileNotFoundException || e instanceof NoSuchFileException)
			return ERROR_INPUT_MISSING;
		return ERROR_OTHER;
	}

	/** The items of a signing task, of every kind. */
	private static List<AbstractSigningItem> signingItems(SigningTask task) {
		List<AbstractSigningItem> items = new ArrayList<AbstractSigningItem>();
		items.addAll(task.getSigningTaskItemList());
		items.addAll(task.getPKCS7ParallelSigningItemList());
		items.addAll(task.getXAdESCounterSigningItemList());
		items.addAll(task.getPAdESSerialSigningItemList());
		return items;
	}

	private void processSigningTask(SigningTask task) {
		SignatureType type = task.getFormat() == null ? null : SignatureType.getFromName(task.getFormat().getValue());
		List<AbstractSigningItem> items = signingItems(task);
		runItems(items, item -> {
			if (type == null)
				throw new LibraryException("Unknown signature format: " + (task.getFormat() == null ? null : task.getFormat().getValue()), ERROR_WRONG_FORMAT);
			if (item instanceof SigningTaskItem)
				checkInput(((SigningTaskItem) item).getDataToSign());
			if (type.hasTimestamp() && !isTimeStampingAvailable()) {
				reportMissingTimeStamping(item);
				return;
			}
			sign(task, item, type);
		});
	}

	/**
	 * Signs one item through the SDK's signing adapter, with the signing certificate read from the
	 * providers the settings name (without one the item gets 2022, unless the certificate loader
	 * already wrote why none was left), set up as the window controller sets it: the format, the
	 * settings' time-stamping authority and certificate for a time-stamped format (2023 without
	 * them), the data embedding (always for PAdES) and Base64 switches of the task, the local store.
	 * A signing item signs its data into its signature; a parallel PKCS#7 item adds a signature to
	 * the one it names (its signed data beside it when detached); a XAdES counter-signing item
	 * counter-signs the signature its URI's fragment names. The signature goes where the item
	 * points, else into it as Base64; the adapter's failure becomes the item's error.
	 */
	protected void sign(SigningTask task, AbstractSigningItem item, SignatureType type) throws Exception {
		if (signingCertInfo == null && item.getSigningResult() != null)
			return; // the certificate loader's report (2011, 2013, 2019) stays
		if (signingCertInfo == null)
			throw new LibraryException("No signing certificate" + (signingCertificate == null ? "" : ": " + signingCertificate), ERROR_NO_SIGNING_CERTIFICATE);
		if (!(item instanceof SigningTaskItem) && !(item instanceof SigningItemElement) && !(item instanceof SignatureItem))
			throw new LibraryException("Serial PAdES signing is not available", ERROR_OTHER);
		SigningProperties properties = new SigningProperties();
		properties.setSignatureType(type);
		if (type.hasTimestamp()) {
			if (timeStampCertInfo == null) {
				reportMissingCertificate(item, missingCertText);
				return;
			}
			TimeStampingProperties timeStamping = settings.getTimeStamping().getProperties();
			timeStamping.setKeyCertInfo(timeStampCertInfo);
			timeStamping.setPublicProvider(publicProvider);
			if (type == SignatureType.XAdES_T || type == SignatureType.XAdES_C || type == SignatureType.XAdES_A)
				properties.setTimeStampInputData(false);
			properties.setTimeStampingProperties(timeStamping);
		}
		properties.setDataAttach(type.isPADES() || (task.getDataEmbedding() != null && task.getDataEmbedding().isTrue()));
		if (task.getEncodeToBase64() != null)
			properties.setEncodeToBase64(task.getEncodeToBase64().isTrue());
		properties.setLocalStore(settings.getLocalStore());
		properties.setPublicProvider(publicProvider);
		properties.setKeyCertInfo(signingCertInfo);
		if (signingAdapter == null) // one adapter (and password container) for the run
			signingAdapter = new SigningAdapter(new PasswordContainer(passwordHandler));
		signItem(item, null, properties, signingAdapter);
	}

	/**
	 * The window controller's form: signs one item with the properties and adapter it set up, the
	 * plain item's data being the input it read (else the item's own); false with the item's error
	 * written when it fails.
	 */
	protected boolean sign(AbstractSigningItem item, TransportData input, SigningProperties properties, SigningAdapter adapter) {
		try {
			signItem(item, input, properties, adapter);
			return true;
		} catch (Exception e) {
			reportError(item, e.getMessage(), errorCode(e));
			return false;
		}
	}

	private void signItem(AbstractSigningItem item, TransportData input, SigningProperties properties, SigningAdapter adapter) throws Exception {
		SignatureType type = properties.getSignatureType();
		DataObject target;
		UriTransport output;
		SigningResultWrapper result;
		if (item instanceof SigningTaskItem) {
			if (Boolean.TRUE.equals(signingCertInfo.getQualified()) && type.isXMLDSIG())
				throw new LibraryException("A qualified certificate makes no plain XML-DSig signature", ERROR_QUALIFIED_XMLDSIG);
			target = ((SigningTaskItem) item).getSignatureToCreate();
			output = transport(target);
			TransportSource data = input == null ? source(((SigningTaskItem) item).getDataToSign())
					: input.hasUri() ? new TransportSource(input.getUri()) : new TransportSource(input.getData());
			result = adapter.createSignature(data, output, properties);
		} else if (item instanceof SignatureItem) {
			if (!type.isXAdES() || type.isEnveloped())
				throw new LibraryException("A counter-signature is a XAdES signature: " + type, ERROR_WRONG_FORMAT);
			properties.setCounterSignature(true);
			Payload signature = ((SignatureItem) item).getKeyInfo();
			if (signature == null || signature.getUri() == null)
				throw new LibraryException("No signature to counter-sign", ERROR_INPUT_MISSING);
			java.net.URI uri = signature.getUri().toURI();
			java.net.URI file = new java.net.URI(uri.getScheme(), uri.getSchemeSpecificPart(), null);
			if ("file".equalsIgnoreCase(file.getScheme()) && !new File(file).exists())
				throw new FileNotFoundException(file.getPath());
			target = ((SignatureItem) item).getPayload();
			output = transport(target);
			// the signature to counter-sign is the one the URI's fragment names (its id)
			result = adapter.createCounterSignature(new TransportSource(file), output, uri.getFragment(), properties);
		} else {
			if (!type.isPKCS7())
				throw new LibraryException("A parallel signature is a PKCS#7 signature: " + type, ERROR_WRONG_FORMAT);
			properties.setParallelSignature(true);
			SignTask signed = ((SigningItemElement) item).getReference();
			target = ((SigningItemElement) item).getTransform();
			output = transport(target);
			result = signed.getPrimary() != null
					? adapter.createParallelSignature(null, source(signed.getPrimary()), output, properties)
					: adapter.createParallelSignature(source(signed.getFallback().getSignedData()), source(signed.getFallback()), output, properties);
		}
		if (result.getFailMessage() != null || result.getResult() > SigningResultWrapper.RESULT_FAILURE)
			throw new LibraryException(result.getFailMessage() == null ? "Signing failed" : result.getFailMessage(),
					result.getFailCode() == 0 ? ERROR_OTHER : result.getFailCode());
		if (target != null && !output.hasUri())
			target.setBase64Binary(new Base64Binary(output.getContent()));
		SigningResult done = new SigningResult();
		done.setResult(new Result(STATUS_OK_TEXT, STATUS_OK));
		item.setSigningResult(done);
	}

	/** The adapter's input: the data object's file, else its Base64 content (2020 when neither is given). */
	private static TransportSource source(DataObject data) throws Exception {
		checkInput(data);
		if (data == null || (data.getURI() == null && data.getBase64Binary() == null))
			throw new LibraryException("No data to sign", ERROR_INPUT_MISSING);
		return data.getURI() != null ? new TransportSource(data.getURI().toURI()) : new TransportSource(data.getBase64Binary().getBinValue());
	}

	/** Where the adapter writes: the data object's file, else memory (put back as Base64). */
	private static UriTransport transport(DataObject target) throws Exception {
		return target != null && target.getURI() != null ? new UriTransport(target.getURI().toURI()) : new UriTransport();
	}

	private void processVerifyingItem(VerifyingTask task, VerifyingTaskItem item) {
		List<NodeHolder> targets = new ArrayList<NodeHolder>(item.getSignatureList());
		if (targets.isEmpty())
			targets.add(item);
		runItems(targets, target -> {
			checkInput(item.getSignatureContainer());
			verify(task, item, target instanceof Signature ? (Signature) target : null);
		});
	}

	/**
	 * Verifies the item's signature container (a file, or Base64 written to a temporary file) with
	 * the SDK's verifying adapter, on the settings' local store at the present time; the task's form
	 * for the container's kind (XAdES, S/MIME, else PKCS#7) asks the adapter to extend its signatures
	 * (with the settings' time-stamping authority). A failed verification is the item's error (the
	 * adapter's message and code); a valid one gives the signature given, or one that stands for the
	 * container, status OK and the container's signature format.
	 */
	protected void verify(VerifyingTask task, VerifyingTaskItem item, Signature signature) throws Exception {
		verifyItem(new VerifyingAdapter(passwordHandler), task, item, signature);
	}

	/**
	 * The window controller's form: verifies the item's container with its adapter (the data and
	 * signature it read are for its view); false with the signature's error written when it fails.
	 */
	protected boolean verify(VerifyingAdapter adapter, TransportData input, TransportData signedData, VerifyingTask task,
			VerifyingTaskItem item, Signature signature, SignatureWrapper wrapper)
			throws TransportException, ProviderException, LibraryException {
		try {
			verifyItem(adapter, task, item, signature);
			return true;
		} catch (Exception e) {
			reportError(signature != null ? signature : item, e.getMessage(), errorCode(e));
			return false;
		}
	}

	private void verifyItem(VerifyingAdapter adapter, VerifyingTask task, VerifyingTaskItem item, Signature signature) throws Exception {
		adapter.setPublicProvider(publicProvider);
		DataObject container = item.getSignatureContainer();
		java.net.URI uri;
		if (container != null && container.getURI() != null) {
			uri = container.getURI().toURI();
		} else if (container != null && container.getBase64Binary() != null) {
			File file = File.createTempFile("container", null);
			file.deleteOnExit();
			java.nio.file.Files.write(file.toPath(), container.getBase64Binary().getBinValue());
			uri = file.toURI();
		} else {
			throw new LibraryException("No signature container", ERROR_INPUT_MISSING);
		}
		VerifyingProperties properties = new VerifyingProperties();
		properties.setLocalStore(settings.getLocalStore());
		properties.setVerifyingDate(new java.util.Date());
		SignatureType found = SignatureDetector.detectUri(uri);
		TransformBase form = found.isXAdES() ? task.getXAdESForm() : found.isSMIME() ? task.getSMIMEForm() : task.getPKCS7Form();
		if (form != null && form.getValue() != null)
			properties.setNewSignatureType(SignatureType.getFromName(form.getValue()));
		if (isTimeStampingAvailable())
			properties.setTimeStampingProperties(settings.getTimeStamping().getProperties());
		VerifyingResultWrapper result = adapter.verifyData(uri, properties);
		if (result.getResult() != VerifyingResultWrapper.RESULT_OK)
			throw new LibraryException(result.getFailureMessage() == null ? "Verification failed" : result.getFailureMessage(),
					result.getFailCode() > 0 ? result.getFailCode() : ERROR_OTHER);
		Signature verified = signature != null ? signature : containerSignature(item);
		if (result.getSignatureType() != null)
			verified.setFormat(new Format(result.getSignatureType().toString()));
		VerificationResult done = new VerificationResult();
		done.setResult(new Result(STATUS_OK_TEXT, STATUS_OK));
		verified.setVerificationResult(done);
	}

	private void processTimeStampingTask(SignatureTaskList task) {
		List<TaskBase> items = new ArrayList<TaskBase>();
		for (Document2 data : task.getPartArray())
			items.add(data);
		for (SignatureTask2 signature : task.getSignatureArray())
			items.add(signature);
		runItems(items, this::timeStampItem);
	}

	/**
	 * One item of a time-stamping task: without a time-stamping authority or certificate it gets
	 * 2023; a data item is time-stamped, a signature's time-stamp is not available (2999).
	 */
	protected void timeStampItem(TaskBase item) throws Exception {
		if (!isTimeStampingAvailable()) {
			reportMissingTimeStamping(item);
			return;
		}
		if (timeStampCertInfo == null) {
			reportMissingCertificate(item, missingCertText);
			return;
		}
		if (!(item instanceof Document2))
			throw new LibraryException("Time-stamping a signature is not available", ERROR_OTHER);
		timeStamp((Document2) item);
	}

	/**
	 * Time-stamps a data item: its data (a file or Base64) goes to the settings' time-stamping
	 * authority through the SDK's time-stamping adapter, with the time-stamping certificate; the
	 * token is written where the item's attachment points, else into the attachment as Base64.
	 */
	protected void timeStamp(Document2 item) throws Exception {
		DataObject data = item.getInfo();
		checkInput(data);
		if (data == null || (data.getURI() == null && data.getBase64Binary() == null))
			throw new LibraryException("No data to time-stamp", ERROR_INPUT_MISSING);
		TimeStampingProperties properties = settings.getTimeStamping().getProperties();
		properties.setKeyCertInfo(timeStampCertInfo);
		properties.setPublicProvider(publicProvider);
		ContentSource source = data.getURI() != null ? new ContentSource(data.getURI().toURI())
				: new ContentSource(data.getBase64Binary().getBinValue());
		DataObject token = item.getAttachment();
		ResponseBuffer output = token != null && token.getURI() != null ? new ResponseBuffer(token.getURI().toURI()) : new ResponseBuffer();
		TimeStampingResultWrapper result = new TimeStampingAdapter(properties, settings.getLocalStore(), passwordHandler, null)
				.signTransport(source, output);
		if (result.getFailureString() != null)
			throw new LibraryException(result.getFailureString(), result.getFailCode() == 0 ? ERROR_OTHER : result.getFailCode());
		if (token != null && !output.hasUri())
			token.setBase64Binary(new Base64Binary(output.getBytes()));
		SignatureResult done = new SignatureResult();
		done.setResult(new Result(STATUS_OK_TEXT, STATUS_OK));
		item.setExtension(done);
	}

	/** Whether the settings give a time-stamping authority: their TimeStamping section names a server. */
	protected boolean isTimeStampingAvailable() {
		return settings != null && settings.getTimeStamping() != null && settings.getTimeStamping().getProperties() != null;
	}

	/**
	 * Encrypts the item's data file for the task's recipients into a CMS envelope (028's
	 * {@link EnvelopeAdapter}): the task's algorithm by name (006's task builder writes "AES") or
	 * object identifier, its compression switch, and each recipient certificate (a file or Base64).
	 */
	protected void encrypt(EncryptingTask task, EncryptingTaskItem item) throws Exception {
		checkInput(item.getDataToEncrypt());
		if (task.getRecipientList() == null || task.getRecipientList().getCertyfikaty().isEmpty())
			throw new LibraryException("No recipient certificate", ERROR_OTHER);
		EncryptionProperties properties = envelopeProperties();
		EncryptingProperties options = task.getEncryptingProperties();
		String name = options == null || options.getEncryptionAlgorithm() == null ? null : options.getEncryptionAlgorithm().getValue();
		EncryptionAlgorithm algorithm = name == null ? null : EncryptionAlgorithm.getFromDottedOID(name);
		for (EncryptionAlgorithm known : EncryptionAlgorithm.values())
			if (known.name().equalsIgnoreCase(name))
				algorithm = known;
		if (algorithm == null)
			throw new LibraryException("Unknown encryption algorithm: " + name, ERROR_OTHER);
		properties.setEncryptionAlgorithm(algorithm);
		properties.setEnabled(options != null && options.getCompression() != null && options.getCompression().isTrue());
		for (RecipientCertificate recipient : task.getRecipientList().getCertyfikaty())
			properties.addKeyCertInfo(new KeyCertInfo(recipient.getURI() != null
					? java.nio.file.Files.readAllBytes(new File(recipient.getURI().toURI()).toPath()) : recipient.getBase64Binary().getBinValue(), null));
		finishEnvelope(properties, true, item.getDataToEncrypt(), item.getEncryptedData());
		item.setResult(new Result(STATUS_OK_TEXT, STATUS_OK));
	}

	/** Decrypts the item's envelope with the private key of a certificate read from the providers. */
	protected void decrypt(DecryptingTask task, DecryptingTaskItem item) throws Exception {
		checkInput(item.getEncryptedData());
		if (keyCertInfos.length == 0)
			throw new LibraryException("No decrypting certificate", ERROR_NO_SIGNING_CERTIFICATE);
		EncryptionProperties properties = envelopeProperties();
		for (KeyCertInfo info : keyCertInfos)
			properties.addKeyCertInfo(info);
		finishEnvelope(properties, false, item.getEncryptedData(), item.getDecryptedData());
		item.setResult(new Result(STATUS_OK_TEXT, STATUS_OK));
	}

	private EncryptionProperties envelopeProperties() {
		EncryptionProperties properties = new EncryptionProperties();
		properties.setCryptoProvider(publicProvider);
		return properties;
	}

	/** Runs the envelope adapter from the input file to the output file; its failure is the item's. */
	private void finishEnvelope(EncryptionProperties properties, boolean encrypt, DataObject input, DataObject output) throws Exception {
		if (input == null || input.getURI() == null || output == null || output.getURI() == null)
			throw new LibraryException("An envelope is made from a file into a file", ERROR_OTHER);
		EnvelopeAdapter adapter = new EnvelopeAdapter();
		adapter.setProperties(properties);
		adapter.setResultWrapper(new EncryptingResultWrapper());
		EncryptingResultWrapper result = encrypt ? adapter.signFiles(input.getURI().toURI(), output.getURI().toURI())
				: adapter.verifyFiles(input.getURI().toURI(), output.getURI().toURI());
		if (result.getResult() != EncryptingResultWrapper.RESULT_SUCCESS)
			throw new LibraryException(result.getFailMessage() == null ? "Envelope failed" : result.getFailMessage(), ERROR_OTHER);
	}

	/** A file input must exist (2020); data given as Base64 always does. */
	protected static void checkInput(DataObject data) throws Exception {
		if (data == null || data.getURI() == null)
			return;
		java.net.URI uri = data.getURI().toURI();
		if ("file".equalsIgnoreCase(uri.getScheme()) && !new File(uri).exists())
			throw new FileNotFoundException(uri.getPath());
	}

	// ---------------------------------------------------------------- results

	/** Writes a failed result (status 2, the message and code) into a task item. */
	protected void reportError(NodeHolder item, String message, int code) {
		Result status = new Result(STATUS_ERROR_TEXT, STATUS_ERROR);
		Description description = new Description(message, code);
		if (item instanceof AbstractSigningItem) {
			SigningResult result = new SigningResult();
			result.setResult(status);
			result.setDescription(description);
			((AbstractSigningItem) item).setSigningResult(result);
		} else if (item instanceof Signature) {
			VerificationResult result = new VerificationResult();
			result.setResult(status);
			result.setDescription(description);
			((Signature) item).setVerificationResult(result);
		} else if (item instanceof VerifyingTaskItem) {
			// no signature was found in the container: the result goes into one that stands for it
			reportError(containerSignature((VerifyingTaskItem) item), message, code);
		} else if (item instanceof TaskBase) {
			SignatureResult result = new SignatureResult();
			result.setResult(status);
			result.setDescription(description);
			((TaskBase) item).setExtension(result);
		} else if (item instanceof EncryptingTaskItem) {
			((EncryptingTaskItem) item).setResult(status);
			((EncryptingTaskItem) item).setDescription(description);
		} else if (item instanceof DecryptingTaskItem) {
			((DecryptingTaskItem) item).setResult(status);
			((DecryptingTaskItem) item).setDescription(description);
		} else if (item instanceof EArchiwumTaskItem) {
			((EArchiwumTaskItem) item).setResult(new Result(message, code));
		}
	}

	/** A signature that stands for the item's container (its URI, format undetermined, system time), added to the item. */
	private static Signature containerSignature(VerifyingTaskItem verifying) {
		Signature signature = new Signature();
		signature.setId("ID-" + verifying.getSignatureList().size());
		try {
			DataObject container = verifying.getSignatureContainer();
			signature.setURI(container == null || container.getURI() == null ? new java.net.URI("") : container.getURI().toURI());
		} catch (java.net.URISyntaxException e) {
			signature.setURI(java.net.URI.create(""));
		}
		signature.setFormat(new Format(SignatureType.UNDETERMINED.toString()));
		TimeSource time = new TimeSource();
		time.setSystemTime(new SystemTime());
		VerificationProperties properties = new VerificationProperties();
		properties.setTimeSource(time);
		signature.setVerificationProperties(properties);
		verifying.addSignature(signature);
		return signature;
	}

	// ------------------------------------------------- certificates

	/**
	 * Reads the active provider's certificates through the certificate loader (which reports its
	 * failures into the running task list) and takes the signing and time-stamping certificates
	 * the settings' key sources leave: the one named by {@link #setSigningCertificate} (serial or
	 * subject), else the only one. With {@code all} the certificates are only read; the window
	 * lets the user choose among several.
	 *
	 * @return ERROR_OCCURED when the provider failed, NOT_READ when no signing certificate is
	 *         left (a time-stamping one alone when the settings ask for no signing), else READ
	 */
	protected ReadState readCertificates(Component window, IPasswordHandler handler, boolean all) {
		CertificateLoader loader = new CertificateLoader(settings, documentInfo, this);
		if (!loader.load())
			return ReadState.ERROR_OCCURED;
		if (all)
			return ReadState.READ;
		if (settings.getTimeStamping() != null && settings.getTimeStamping().getTimeStampingCertificate() != null)
			timeStampCertInfo = pick(loader.getTimeStampCerts(true, handler), null);
		if (settings.getSigning() == null)
			return timeStampCertInfo == null ? ReadState.NOT_READ : ReadState.READ;
		signingCertInfo = pick(loader.getSigningCerts(true, handler), signingCertificate);
		return signingCertInfo == null ? ReadState.NOT_READ : ReadState.READ;
	}

	/**
	 * The signing certificates the settings' key source leaves on the active provider, each as
	 * {@link #setSigningCertificate} takes it (its serial number).
	 */
	public String[] listCertificates() throws EngineException {
		CertificateLoader loader = new CertificateLoader(settings, documentInfo, this);
		if (!loader.load())
			throw new EngineException("The provider's certificates could not be read", ERROR_CERTIFICATES_NOT_READ);
		KeyCertInfo[] certs = loader.getSigningCerts(true, passwordHandler);
		String[] serials = new String[certs == null ? 0 : certs.length];
		for (int i = 0; i < serials.length; i++)
			serials[i] = certs[i].getSerial();
		return serials;
	}

	private static KeyCertInfo pick(KeyCertInfo[] certs, String wanted) {
		if (certs == null || certs.length == 0)
			return null;
		for (KeyCertInfo cert : certs)
			if (wanted != null && (wanted.equalsIgnoreCase(cert.getSerial()) || wanted.equals(cert.getBasicSubject())))
				return cert;
		return wanted == null && certs.length == 1 ? certs[0] : null;
	}

	// ------------------------------------------------- the certificate loader's callbacks

	/** The certificates the loader read from the active provider. */
	public void updateCerts(KeyCertInfo[] certs) {
		keyCertInfos = certs == null ? new KeyCertInfo[0] : certs;
	}

	/** A failure of the whole task list (the certificates could not be read): every item of the running task list gets it. */
	public void reportError(String message, int code) {
		if (documentInfo == null)
			return;
		reportToItems(documentInfo.getSigningTasks(), message, code);
		reportToItems(documentInfo.getVerifyingTasks(), message, code);
	}

	/** No certificate of the provider matches the settings' criteria (2019): the message names the criteria and the certificates read. */
	public void reportCertNotFound(KeyCertInfo[] certs, OneCertificateType criteria, NodeHolder[] tasks) {
		StringBuilder message = new StringBuilder("No certificate matches the settings:");
		if (criteria != null)
			message.append(" subject ").append(criteria.getSubject()).append(", serial ").append(criteria.getSerial())
					.append(", issuer ").append(criteria.getIssuer()).append(';');
		reportToItems(tasks, message.append(describe(certs)).toString(), ERROR_CERT_NOT_FOUND);
	}

	/** A certificate of the provider has no qualified status, or its key could not be unlocked (2011). */
	public void reportInvalidCert(KeyCertInfo cert, NodeHolder[] tasks) {
		reportToItems(tasks, "Certificate not usable:" + describe(new KeyCertInfo[] { cert }), ERROR_INVALID_CERT);
	}

	/** None of the provider's certificates is valid and of the kind the settings ask for (2013). */
	public void reportNoValidCerts(KeyCertInfo[] certs, boolean qualifiedOnly, TaskList taskList) {
		String message = (qualifiedOnly ? "No valid qualified certificate:" : "No valid non-qualified certificate:") + describe(certs);
		reportToItems(taskList.getSigningTasks(), message, ERROR_NO_VALID_CERT);
		reportToItems(taskList.getVerifyingTasks(), message, ERROR_NO_VALID_CERT);
	}

	private static String describe(KeyCertInfo[] certs) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; certs != null && i < certs.length; i++)
			text.append(' ').append(certs[i].getBasicSubject()).append(" (").append(certs[i].getSerial()).append(')');
		return text.toString();
	}

	/** Writes the error into each item of the tasks: a signing task's items, a verifying task's signatures. */
	private void reportToItems(NodeHolder[] tasks, String message, int code) {
		for (int i = 0; tasks != null && i < tasks.length; i++) {
			if (tasks[i] instanceof SigningTask)
				for (AbstractSigningItem item : signingItems((SigningTask) tasks[i]))
					reportError(item, message, code);
			else if (tasks[i] instanceof VerifyingTask)
				for (VerifyingTaskItem item : ((VerifyingTask) tasks[i]).getVerifyingTaskItems()) {
					Signature[] signatures = item.getSignatures();
					if (signatures.length == 0)
						reportError(item, message, code);
					for (Signature signature : signatures)
						reportError(signature, message, code);
				}
		}
	}

	/** The item needs a time-stamp and the settings give no time-stamping authority (2023). */
	protected void reportMissingTimeStamping(NodeHolder item) {
		reportError(item, "No time-stamping authority in the settings", ERROR_NO_TIME_STAMPING);
	}

	/** The item needs a certificate that was not read (2023 for the time-stamping one). */
	protected void reportMissingCertificate(NodeHolder item, String message) {
		reportError(item, message, ERROR_NO_TIME_STAMPING);
	}

	// ---------------------------------------------------------------- the library facade's calls

	/** The task lists {@link #validate} accepted (the facades' addUri). */
	private final List<java.net.URI> queued = new ArrayList<java.net.URI>();

	/** The library's properties set by {@link #run(boolean, File, java.net.URI)}. */
	private static boolean appMode;

	private static File workDirectory;

	private static java.net.URI serverUrl;

	/** The detailed window's heading: how many tasks of each kind the running task list holds. */
	protected String getTaskInfo() {
		if (documentInfo == null)
			return "";
		return documentInfo.getSigningTasks().length + " / " + documentInfo.getVerifyingTasks().length + " / "
				+ documentInfo.getTimeStampingTasks().length + " / " + documentInfo.geteArchiwumTasks().length;
	}

	/** The window's description line: the facades' status of the engine. */
	public String getStatusText() {
		return statusText;
	}

	/** Reads the task list at the URI and adds it to the processor; one that does not decode is refused. */
	public void validate(java.net.URI uri) throws EngineException {
		decode(DataReader.readData(uri));
		queued.add(uri);
	}

	/** The engine's current state in terms of its own fields. */
	public String getInfo() {
		return "appMode=" + appMode + ", workDirectory=" + workDirectory + ", serverUrl=" + serverUrl + ", embedded="
				+ embedded + ", previewMode=" + previewMode + ", signingCertificate=" + signingCertificate + ", uris=" + queued;
	}

	/** Runs the task list read from the URI without a window; the task list with its results. */
	public String processUri(java.net.URI uri) throws EngineException {
		return process(DataReader.readData(uri));
	}

	/** As {@link #processUri}, the task list given as data. */
	public String processData(Base64Binary data) throws EngineException {
		return process(data.getBinValue());
	}

	private String process(byte[] taskListXml) throws EngineException {
		TaskList taskList = decode(taskListXml);
		run(taskList);
		return encode(taskList);
	}

	/** Sets the library's properties: the application mode, the work directory and the server's URL. */
	public static void run(boolean appMode, File workDirectory, java.net.URI serverUrl) {
		TaskProcessor.appMode = appMode;
		TaskProcessor.workDirectory = workDirectory;
		TaskProcessor.serverUrl = serverUrl;
	}

	/**
	 * Runs the task list in a file without the window, against the global settings, and writes the
	 * list with its results to the confirmation file (CryptoLibrary.runTask; as CliTaskRunner does).
	 */
	public static void run(String taskListFile, String confirmFile) throws Exception {
		TaskProcessor processor = new TaskProcessor(Settings.getInstance());
		String result = processor.doTaskListNoWindow(new String(DataReader.readFromFile(taskListFile), StandardCharsets.UTF_8));
		DataWriter.writeData(confirmFile, result.getBytes(StandardCharsets.UTF_8));
	}

	// ---------------------------------------------------------------- XML

	/** The task list in its bytes: the XML declaration gives the encoding. */
	static TaskList decode(byte[] taskListXml) throws XmlException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document document = factory.newDocumentBuilder().parse(new InputSource(new ByteArrayInputStream(taskListXml)));
			return TaskList.decode(document.getDocumentElement());
		} catch (XmlException e) {
			throw e;
		} catch (Exception e) {
			throw new XmlException(e.getMessage(), e);
		}
	}

	static Document parse(String xml) throws XmlException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			throw new XmlException(e.getMessage(), e);
		}
	}

	static TaskList decode(String taskListXml) throws XmlException {
		return TaskList.decode(parse(taskListXml).getDocumentElement());
	}

	static String encode(TaskList taskList) throws EngineException {
		try {
			return new String(taskList.encodeXML(""), taskList.getEncoding());
		} catch (java.io.UnsupportedEncodingException e) {
			throw new XmlException(e.getMessage(), e);
		}
	}
}
