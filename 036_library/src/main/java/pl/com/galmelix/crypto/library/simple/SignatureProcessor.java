/*
 * Builds signing jobs and runs them through a TaskProcessor, for documents given either as byte
 * arrays or as lists of input and output file paths. Each public method picks a signature-type
 * string from the static uris table and passes it to one of the private builders. The builders
 * describe the job as a TaskDefList holding a single TaskDef, then call processTaskList.
 * Processing writes its results back into that same object tree, and the builder then reads each
 * entry's ErrorReport from it. The display flag and the two password arrays are shared state, read
 * by processTaskList on every call.
 */
package pl.com.galmelix.crypto.library.simple;

import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.library.DialogPasswordHandler;
import pl.com.galmelix.crypto.library.TaskProcessor;
import pl.com.galmelix.crypto.library.helper.InvisiblePasswordHandler;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.task.BinarySource;
import pl.com.galmelix.xml.task.DetachedOption;
import pl.com.galmelix.xml.tasks.TaskList;
import pl.com.galmelix.xml.task.ErrorReport;
import pl.com.galmelix.xml.task.ProcessorDef;
import pl.com.galmelix.xml.task.SignatureData;
import pl.com.galmelix.xml.task.SignatureInfo;
import pl.com.galmelix.xml.task.SignatureType;
import pl.com.galmelix.xml.task.TaskDef;
import pl.com.galmelix.xml.task.TaskDefList;
import pl.com.galmelix.xml.task.UriSource;
import pl.com.galmelix.xml.task.pkcs7.ActionDef;
import pl.com.galmelix.xml.task.pkcs7.ActionList;
import pl.com.galmelix.xml.task.pkcs7.AddSignatureAction;
import pl.com.galmelix.xml.task.pkcs7.ParallelSignatureAction;
import pl.com.galmelix.xml.task.pkcs7.SignatureParams;
import pl.com.galmelix.xml.task.pkcs7.TargetInfo;
import pl.com.galmelix.xml.task.xades.CounterSignatureAction;
import pl.com.galmelix.xml.task.xades.CounterSignatureDef;
import pl.com.galmelix.xml.task.xades.CounterSignatureParams;
import pl.com.galmelix.xml.task.xades.CounterSignatureTarget;

public class SignatureProcessor {
	/**
	 * Created once in the constructor and reused by every processTaskList call, so all task lists
	 * built by this object run through the same processor.
	 */
	private TaskProcessor taskProcessor;
	/**
	 * When true, which is the default, processTaskList calls doTaskList without a password
	 * handler; false selects the no-window path, which needs one.
	 */
	private boolean displayWindow = true;
	/**
	 * Empty by default. A non-empty value makes the no-window path use an InvisiblePasswordHandler
	 * instead of a DialogPasswordHandler. After each processed task list its characters are
	 * overwritten with char 255.
	 */
	private char[] sigPassword = new char[0];
	/**
	 * Read only when sigPassword is non-empty; in that case a non-empty value becomes the second
	 * argument of InvisiblePasswordHandler.
	 */
	private char[] tssPassword = new char[0];

	/**
	 * Filled once by the static initializer. Public methods choose entries by fixed index, so
	 * every index used must be below the twelve slots allocated.
	 */
	private static final String[] uris;

	// Decodes the signature type identifiers from two length-prefixed tables.
	static {
		// A table holding more than twelve entries in total would throw
		// ArrayIndexOutOfBoundsException while the class initializes.
		String[] decoded = new String[12];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		// The first entry of each table has a fixed length: 16 here and 7 for the second table.
		// Each later entry's length is the single character stored just before it.
		int entryLength = 16;
		// Starts at -1 because offset is incremented before each read. For example, the first
		// entry is read from 0 to 16; offset then becomes 16, the length is read at 16, and the
		// next entry starts at 17.
		int offset = -1;
		int key = 41;
		boolean lastTable = false;
		while (true) {
			offset++;
			char[] chars = encoded.substring(offset, offset + entryLength).toCharArray();
			int pos = 0;
			do {
				int mask;
				// The mask cycles with period 7 over the character position and is XORed with the
				// table key, so the same character decodes differently depending on where it sits
				// in the entry.
				switch (pos % 7) {
				case 0:
					mask = 22;
					break;
				case 1:
					mask = 7;
					break;
				case 2:
					mask = 83;
					break;
				case 3:
					mask = 89;
					break;
				case 4:
					mask = 70;
					break;
				case 5:
					mask = 10;
					break;
				default:
					mask = 41;
					break;
				}
				chars[pos] = (char) (chars[pos] ^ (key ^ mask));
				pos++;
			} while (pos < chars.length);
			// Interned, so each identifier is the canonical String instance for its value.
			decoded[count++] = new String(chars).intern();
			offset += entryLength;
			if (offset < encodedLength) {
				entryLength = encoded.charAt(offset);
				continue;
			}
			// When the first table runs out, the state is reset for the second; lastTable stops
			// the loop once that table is also used up. Entries from both tables land in one
			// array, in order.
			if (lastTable) {
				break;
			}
			encoded = "";
			encodedLength = "".length();
			entryLength = 7;
			offset = -1;
			key = 35;
			lastTable = true;
		}
		uris = decoded;
	}

	void setDisplayWindow(boolean displayWindow) {
		this.displayWindow = displayWindow;
	}

	/**
	 * Copies the characters into a new array, so later changes to the caller's array do not affect
	 * this field, and the wipe in processTaskList clears only the copy. A null argument throws
	 * NullPointerException.
	 */
	void setTssPassword(char[] tssPassword) {
		this.tssPassword = new char[tssPassword.length];

		for (int i = 0; i < tssPassword.length; i++)
			this.tssPassword[i] = tssPassword[i];
	}

	/**
	 * Copies the characters as setTssPassword does. Whether this copy is empty decides whether the
	 * no-window path asks for passwords through a dialog.
	 */
	void setSigPassword(char[] sigPassword) {
		this.sigPassword = new char[sigPassword.length];

		for (int i = 0; i < sigPassword.length; i++)
			this.sigPassword[i] = sigPassword[i];
	}

	boolean isDisplayWindow() {
		return this.displayWindow;
	}

	/**
	 * Any exception from creating the TaskProcessor propagates, so no instance exists without a
	 * processor.
	 */
	public SignatureProcessor(String initialDirPath) throws Exception {
		this.taskProcessor = new TaskProcessor(initialDirPath);
	}

	/**
	 * Runs a fully built task list. Results and error reports are written back into the same
	 * TaskDefList, which the calling builder reads afterwards.
	 */
	private void processTaskList(TaskDefList taskList)
      throws Exception
    {
      if (isDisplayWindow())
        this.taskProcessor.doTaskList(taskList);
      else {
        // The handler depends only on array lengths. Both non-empty gives the two-password
        // handler; only sigPassword gives the one-password handler. An empty sigPassword gives the
        // dialog handler even when a TSS password was set.
        IPasswordHandler passwordHandler = null;
        if (this.sigPassword.length > 0)
          if (this.tssPassword.length > 0)
            passwordHandler = new InvisiblePasswordHandler(this.sigPassword, this.tssPassword);
          else
            passwordHandler = new InvisiblePasswordHandler(this.sigPassword);
        else {
          passwordHandler = new DialogPasswordHandler();
        }
        this.taskProcessor.doTaskListNoWindow(taskList, passwordHandler, false);
      }

      // Both passwords are overwritten after processing in either display mode. The arrays keep
      // their length, so a later call still finds them non-empty.
      for (int i = 0; i < this.sigPassword.length; i++) {
        this.sigPassword[i] = 255;
      }
      for (int i = 0; i < this.tssPassword.length; i++)
        this.tssPassword[i] = 255;
    }

	/**
	 * Signs one document held in memory. It builds a single ProcessorDef with the bytes as input
	 * and an empty BinarySource as output, which processing fills. Those bytes are returned when
	 * the status code parses to 0.
	 */
	private byte[] createSignature(byte[] doc, boolean detached,
			String signatureType) throws SignatureProcessorException {
		ProcessorDef processorDef = new ProcessorDef();
		processorDef.setId(XmlUtils.generateId());

		BinarySource documentInput = new BinarySource();
		try {
			documentInput.setData(doc);

			// Left empty here; after processTaskList its data holds the produced signature bytes.
			BinarySource signatureInput = new BinarySource();

			TaskList docInfo = new TaskList();
			docInfo.setInput(documentInput);
			SignatureInfo sigInfo = new SignatureInfo();
			sigInfo.setOutput(signatureInput);

			processorDef.setDocumentInfo(docInfo);
			processorDef.setSignatureInfo(sigInfo);

			TaskDef taskDef = new TaskDef();
			taskDef.setSignatureType(new SignatureType(signatureType));
			taskDef.setDetached(new DetachedOption(detached));
			taskDef.addProcessorDef(processorDef);

			TaskDefList taskDefList = new TaskDefList();
			taskDefList.addTaskDef(taskDef);

			processTaskList(taskDefList);

			// Index 0 is valid for both arrays because exactly one TaskDef with one ProcessorDef
			// was added above.
			ErrorReport errorReport = taskDefList.getTaskDefs()[0].getProcessorDefs()[0]
					.getErrorReport();
			// The status code is a string. A non-numeric code throws NumberFormatException, which
			// the catch below wraps like any other failure.
			if (Integer.parseInt(errorReport.getStatus().getCode()) == 0)
				return taskDefList.getTaskDefs()[0].getProcessorDefs()[0].getSignatureInfo()
						.getOutput().getData();
			throw new SignatureProcessorException(errorReport.getStatus().getMessage(),
					Integer.parseInt(errorReport.getStatus().getCode()), errorReport.getDetails()
							.getDescription());
		} catch (Exception e) {
			// Every exception raised while building, processing or reading results reaches the
			// caller wrapped in SignatureProcessorException.
			throw new SignatureProcessorException(e);
		}
	}

	/**
	 * Puts all file pairs into one TaskDef, with one ProcessorDef per input. outputFileList is
	 * indexed by the same i, so it needs at least as many entries as inputFileList. An empty input
	 * list builds a TaskDef with no ProcessorDefs, and the check loop then has nothing to examine.
	 */
	private void createSignature(String[] inputFileList,
			String[] outputFileList, boolean detached, String signatureType)
			throws SignatureProcessorException {
		try {
			TaskDef taskDef = new TaskDef();
			taskDef.setSignatureType(new SignatureType(signatureType));
			taskDef.setDetached(new DetachedOption(detached));

			for (int i = 0; i < inputFileList.length; i++) {
				UriSource inputSource = SimpleUtils
						.createInputURI(inputFileList[i]);
				UriSource outputSource = SimpleUtils
						.createOutputURI(outputFileList[i]);
				TaskList docInfo = new TaskList();
				docInfo.setInput(inputSource);
				SignatureInfo sigInfo = new SignatureInfo();
				sigInfo.setOutput(outputSource);

				ProcessorDef processorDef = new ProcessorDef();
				processorDef.setId(XmlUtils.generateId());
				processorDef.setDocumentInfo(docInfo);
				processorDef.setSignatureInfo(sigInfo);

				taskDef.addProcessorDef(processorDef);
			}

			TaskDefList taskDefList = new TaskDefList();
			taskDefList.addTaskDef(taskDef);

			// The whole batch is processed in this single call, so every file has been attempted
			// before any status is checked.
			processTaskList(taskDefList);

			ProcessorDef[] processorDefList = taskDefList.getTaskDefs()[0].getProcessorDefs();
			// Throws on the first non-zero status, in list order; failures of later entries are
			// then not reported.
			for (int i = 0; i < processorDefList.length; i++) {
				ErrorReport errorReport = processorDefList[i]
						.getErrorReport();
				if (Integer.parseInt(errorReport.getStatus()
						.getCode()) != 0)
					throw new SignatureProcessorException(errorReport.getStatus()
							.getMessage(), Integer.parseInt(errorReport
							.getStatus().getCode()), errorReport.getDetails().getDescription());
			}
		} catch (Exception e) {
			throw new SignatureProcessorException(e);
		}
	}

	/**
	 * Builds one ActionDef per file rather than a ProcessorDef, with detached forced to true. Each
	 * action carries its own TargetInfo, which names the output file and repeats the signature
	 * type.
	 */
	private void createSignature_ParallelP7(String[] inputFileList,
			String[] outputFileList, String[] inputSignatureFileList,
			String signatureType) throws SignatureProcessorException {
		try {
			TaskDef taskDef = new TaskDef();
			taskDef.setSignatureType(new SignatureType(signatureType));
			taskDef.setDetached(new DetachedOption(true));

			for (int i = 0; i < inputFileList.length; i++) {
				UriSource inputSource = SimpleUtils
						.createInputURI(inputFileList[i]);
				UriSource outputSource = SimpleUtils
						.createOutputURI(outputFileList[i]);
				UriSource sigSource = null;
				// A null or empty signature list counts as absent. Otherwise it is indexed by i
				// like the other lists, so it needs at least as many entries as inputFileList.
				if ((inputSignatureFileList != null)
						&& (inputSignatureFileList.length > 0)) {
					sigSource = SimpleUtils
							.createInputURI(inputSignatureFileList[i]);
				}
				ActionList taskActionList = new ActionList();
				// For example, inputFileList {"a.txt"} with a null signature list gives an
				// AddSignatureAction that creates a new signature. With {"a.p7s"}, a
				// ParallelSignatureAction carries that existing signature alongside the document.
				if (sigSource == null) {
					AddSignatureAction taskAddAction = new AddSignatureAction();
					taskAddAction.setInput(inputSource);
					taskActionList.addAction(taskAddAction);
				} else {
					SignatureData p7data = new SignatureData();
					p7data.setSource(sigSource);

					ParallelSignatureAction taskCounterSigAction = new ParallelSignatureAction();
					taskCounterSigAction.setInput(inputSource);
					taskCounterSigAction.setSignatureData(p7data);
					taskActionList.addAction(taskCounterSigAction);
				}
				SignatureParams signatureParams = new SignatureParams();
				signatureParams.setSignatureType(signatureType);

				TargetInfo targetInfo = new TargetInfo();
				targetInfo.setSignatureParams(signatureParams);
				targetInfo.setOutput(outputSource);

				ActionDef actionDef = new ActionDef();
				actionDef.setTargetInfo(targetInfo);
				actionDef.setActionList(taskActionList);

				taskDef.addActionDef(actionDef);
			}

			TaskDefList taskDefList = new TaskDefList();
			taskDefList.addTaskDef(taskDef);

			processTaskList(taskDefList);

			// Statuses are read from the ActionDefs, because this builder adds no ProcessorDefs.
			ActionDef[] actionDefList = taskDefList.getTaskDefs()[0].getActionDefs();
			for (int i = 0; i < actionDefList.length; i++) {
				ErrorReport errorReport = actionDefList[i]
						.getErrorReport();
				if (Integer.parseInt(errorReport.getStatus()
						.getCode()) != 0)
					throw new SignatureProcessorException(errorReport.getStatus()
							.getMessage(), Integer.parseInt(errorReport
							.getStatus().getCode()), errorReport.getDetails().getDescription());
			}
		} catch (Exception e) {
			throw new SignatureProcessorException(e);
		}
	}

	/**
	 * In-memory form of the parallel builder: a null p7doc selects AddSignatureAction, otherwise
	 * ParallelSignatureAction. The result is read from the output BinarySource in the single
	 * ActionDef's TargetInfo.
	 */
	private byte[] createSignature_ParallelP7(byte[] doc, byte[] p7doc,
			String signatureType) throws SignatureProcessorException {
		ActionDef actionDef = new ActionDef();
		actionDef.setId(XmlUtils.generateId());
		try {
			TaskDef taskDef = new TaskDef();
			taskDef.setSignatureType(new SignatureType(signatureType));
			taskDef.setDetached(new DetachedOption(true));

			BinarySource inputSource = new BinarySource();
			inputSource.setData(doc);
			BinarySource sigSource = null;
			if (p7doc != null) {
				sigSource = new BinarySource();
				sigSource.setData(p7doc);
			}
			ActionList taskActionList = new ActionList();
			if (sigSource == null) {
				AddSignatureAction taskAddAction = new AddSignatureAction();
				taskAddAction.setInput(inputSource);
				taskActionList.addAction(taskAddAction);
			} else {
				SignatureData p7data = new SignatureData();
				p7data.setSource(sigSource);

				ParallelSignatureAction taskCounterSigAction = new ParallelSignatureAction();
				taskCounterSigAction.setInput(inputSource);
				taskCounterSigAction.setSignatureData(p7data);
				taskActionList.addAction(taskCounterSigAction);
			}
			SignatureParams signatureParams = new SignatureParams();
			signatureParams.setSignatureType(signatureType);

			TargetInfo targetInfo = new TargetInfo();
			targetInfo.setSignatureParams(signatureParams);

			// Left empty; processing fills it, and its data is the return value on success.
			BinarySource outputSource = new BinarySource();
			targetInfo.setOutput(outputSource);

			actionDef.setTargetInfo(targetInfo);
			actionDef.setActionList(taskActionList);

			taskDef.addActionDef(actionDef);

			TaskDefList taskDefList = new TaskDefList();
			taskDefList.addTaskDef(taskDef);

			processTaskList(taskDefList);

			// Index 0 holds the one ActionDef added above, whose id was generated before the try
			// block.
			ErrorReport errorReport = taskDefList.getTaskDefs()[0].getActionDefs()[0]
					.getErrorReport();
			if (Integer.parseInt(errorReport.getStatus().getCode()) == 0)
				return taskDefList.getTaskDefs()[0].getActionDefs()[0].getTargetInfo().getOutput().getData();
			throw new SignatureProcessorException(errorReport.getStatus().getMessage(),
					Integer.parseInt(errorReport.getStatus().getCode()), errorReport.getDetails()
							.getDescription());
		} catch (Exception e) {
			throw new SignatureProcessorException(e);
		}
	}

	/**
	 * For each input file, first finds the signature to counter-sign, then builds a
	 * CounterSignatureDef whose input URI points at that signature. Optional signature data comes
	 * from a parallel list. Statuses are checked only after the whole batch has been processed.
	 */
	private void createCounterSignature(String[] inputFileList,
			String[] outputFileList, String[] inputSignatureFileList,
			String signatureType) throws SignatureProcessorException {
		try {
			TaskDef taskDef = new TaskDef();
			taskDef.setSignatureType(new SignatureType(signatureType));
			taskDef.setDetached(new DetachedOption(true));

			for (int i = 0; i < inputFileList.length; i++) {
				// Parses the input's signature tree through a network URI and derives an id from
				// it. The file is therefore read here and again during processing. A file that
				// cannot be parsed fails the whole batch before processTaskList runs.
				String xPath = SimpleUtils.getSignatureId(SignatureHelper
						.getSignatureTree(SimpleUtils
								.createNetURI(inputFileList[i])));
				CounterSignatureDef actionDef = new CounterSignatureDef();
				actionDef.setId(XmlUtils.generateId());
				UriSource inputSource = SimpleUtils
						.createInputURI(inputFileList[i]);
				// Appending the id makes the input URI address that signature inside the document
				// rather than the whole file.
				inputSource.setUri(inputSource.getUri() + "" + xPath);
				UriSource outputSource = SimpleUtils
						.createOutputURI(outputFileList[i]);
				UriSource sigSource = null;
				// Same rule as the parallel builder: a null or empty list means no signature data,
				// and otherwise it is indexed by i.
				if ((inputSignatureFileList != null)
						&& (inputSignatureFileList.length > 0)) {
					sigSource = SimpleUtils
							.createInputURI(inputSignatureFileList[i]);
				}
				// The signature data is attached to the definition itself, not to the
				// CounterSignatureAction.
				if (sigSource != null) {
					SignatureData p7data = new SignatureData();
					p7data.setSource(sigSource);

					actionDef.setSignatureData(p7data);
				}
				CounterSignatureAction taskCounterSigAction = new CounterSignatureAction();
				taskCounterSigAction.setInput(inputSource);

				CounterSignatureParams signatureParams = new CounterSignatureParams();
				signatureParams.setSignatureType(signatureType);

				CounterSignatureTarget targetInfo = new CounterSignatureTarget();
				targetInfo.setSignatureParams(signatureParams);
				targetInfo.setOutput(outputSource);

				actionDef.setTargetInfo(targetInfo);
				actionDef.setAction(taskCounterSigAction);

				taskDef.addCounterSignatureDef(actionDef);
			}

			TaskDefList taskDefList = new TaskDefList();
			taskDefList.addTaskDef(taskDef);

			processTaskList(taskDefList);

			// Statuses are read from the CounterSignatureDefs, the only definition kind this
			// builder adds.
			CounterSignatureDef[] actionDefList = taskDefList.getTaskDefs()[0]
					.getCounterSignatureDefs();
			for (int i = 0; i < actionDefList.length; i++) {
				ErrorReport errorReport = actionDefList[i]
						.getErrorReport();
				if (Integer.parseInt(errorReport.getStatus()
						.getCode()) != 0)
					throw new SignatureProcessorException(errorReport.getStatus()
							.getMessage(), Integer.parseInt(errorReport
							.getStatus().getCode()), errorReport.getDetails().getDescription());
			}
		} catch (Exception e) {
			throw new SignatureProcessorException(e);
		}
	}

	/**
	 * Delegates to the in-memory builder; the returned array is whatever processing wrote into the
	 * output buffer.
	 */
	public byte[] createSignature_PKCS7(byte[] doc, boolean detached)
			throws SignatureProcessorException {
		return createSignature(doc, detached, uris[6]);
	}

	public byte[] createSignature_PKCS7_Time(byte[] doc, boolean detached)
			throws SignatureProcessorException {
		return createSignature(doc, detached, uris[0]);
	}

	/**
	 * Wraps the single pair in one-element arrays, so the batch builder treats it as a batch of
	 * one.
	 */
	public void createSignature_PKCS7(String inputFile, String outputFile,
			boolean detached) throws SignatureProcessorException {
		createSignature(new String[] { inputFile },
				new String[] { outputFile }, detached, uris[6]);
	}

	public void createSignature_PKCS7_Time(String inputFile,
			String outputFile, boolean detached)
			throws SignatureProcessorException {
		createSignature(new String[] { inputFile },
				new String[] { outputFile }, detached, uris[0]);
	}

	public void createSignature_PKCS7(String[] inputFileList,
			String[] outputFileList, boolean detached)
			throws SignatureProcessorException {
		createSignature(inputFileList, outputFileList, detached, uris[6]);
	}

	public void createSignature_PKCS7_Time(String[] inputFileList,
			String[] outputFileList, boolean detached)
			throws SignatureProcessorException {
		createSignature(inputFileList, outputFileList, detached, uris[0]);
	}

	/**
	 * Each XAdES wrapper differs from its siblings only in which table entry it passes as the
	 * signature type.
	 */
	public byte[] createSignature_XAdES_BES(byte[] doc, boolean detached)
			throws SignatureProcessorException {
		return createSignature(doc, detached, uris[5]);
	}

	public byte[] createSignature_XAdES_T(byte[] doc, boolean detached)
			throws SignatureProcessorException {
		return createSignature(doc, detached, uris[3]);
	}

	public byte[] createSignature_XAdES_C(byte[] doc, boolean detached)
			throws SignatureProcessorException {
		return createSignature(doc, detached, uris[10]);
	}

	public byte[] createSignature_XAdES_A(byte[] doc, boolean detached)
			throws SignatureProcessorException {
		return createSignature(doc, detached, uris[8]);
	}

	public void createSignature_XAdES_BES(String inputFile,
			String outputFile, boolean detached)
			throws SignatureProcessorException {
		createSignature(new String[] { inputFile },
				new String[] { outputFile }, detached, uris[11]);
	}

	public void createSignature_XAdES_T(String inputFile, String outputFile,
			boolean detached) throws SignatureProcessorException {
		createSignature(new String[] { inputFile },
				new String[] { outputFile }, detached, uris[7]);
	}

	public void createSignature_XAdES_C(String inputFile, String outputFile,
			boolean detached) throws SignatureProcessorException {
		createSignature(new String[] { inputFile },
				new String[] { outputFile }, detached, uris[10]);
	}

	public void createSignature_XAdES_A(String inputFile, String outputFile,
			boolean detached) throws SignatureProcessorException {
		createSignature(new String[] { inputFile },
				new String[] { outputFile }, detached, uris[8]);
	}

	public void createSignature_XAdES_BES(String[] inputFileList,
			String[] outputFileList, boolean detached)
			throws SignatureProcessorException {
		createSignature(inputFileList, outputFileList, detached, uris[5]);
	}

	public void createSignature_XAdES_T(String[] inputFileList,
			String[] outputFileList, boolean detached)
			throws SignatureProcessorException {
		createSignature(inputFileList, outputFileList, detached, uris[7]);
	}

	public void createSignature_XAdES_C(String[] inputFileList,
			String[] outputFileList, boolean detached)
			throws SignatureProcessorException {
		createSignature(inputFileList, outputFileList, detached, uris[9]);
	}

	public void createSignature_XAdES_A(String[] inputFileList,
			String[] outputFileList, boolean detached)
			throws SignatureProcessorException {
		createSignature(inputFileList, outputFileList, detached, uris[2]);
	}

	/**
	 * p7doc may be null, in which case a new signature is added instead of a parallel one.
	 */
	public byte[] createSignature_PKCS7_Parallel(byte[] doc, byte[] p7doc)
			throws SignatureProcessorException {
		return createSignature_ParallelP7(doc, p7doc, uris[4]);
	}

	/**
	 * An empty inputP7File is mapped to null just like a null one. For example, "" gives a null
	 * list and so an AddSignatureAction.
	 */
	public void createSignature_PKCS7_Parallel(String inputFile,
			String outputFile, String inputP7File)
			throws SignatureProcessorException {
		createSignature_ParallelP7(new String[] { inputFile },
				new String[] { outputFile }, inputP7File == null ? null
						: inputP7File.length() > 0 ? new String[] {
								inputP7File, }
								: null, uris[6]);
	}

	/**
	 * A null or empty inputP7FileList selects add actions for every file; otherwise its length
	 * must cover inputFileList.
	 */
	public void createSignature_PKCS7_Parallel(String[] inputFileList,
			String[] outputFileList, String[] inputP7FileList)
			throws SignatureProcessorException {
		createSignature_ParallelP7(inputFileList, outputFileList,
				inputP7FileList, uris[6]);
	}

	public void createSignature_PKCS7_Time_Parallel(String inputFile,
			String outputFile, String inputP7File)
			throws SignatureProcessorException {
		createSignature_ParallelP7(new String[] { inputFile },
				new String[] { outputFile }, inputP7File == null ? null
						: inputP7File.length() > 0 ? new String[] {
								inputP7File, }
								: null, uris[1]);
	}

	public void createSignature_PKCS7_Parallel_Time(
			String[] inputFileList, String[] outputFileList,
			String[] inputP7FileList) throws SignatureProcessorException {
		createSignature_ParallelP7(inputFileList, outputFileList,
				inputP7FileList, uris[0]);
	}

	public byte[] createSignature_PKCS7_Parallel_Time(byte[] doc,
			byte[] p7doc) throws SignatureProcessorException {
		return createSignature_ParallelP7(doc, p7doc, uris[0]);
	}

	/**
	 * Only null maps to a null list. An empty inputSigFile is still wrapped as {""} and passed to
	 * createInputURI, unlike in the parallel wrappers.
	 */
	public void createCounterSignature_XAdES_BES(String inputFile,
			String outputFile, String inputSigFile)
			throws SignatureProcessorException {
		createCounterSignature(new String[] { inputFile },
				new String[] { outputFile }, inputSigFile == null ? null
						: new String[] { inputSigFile, }, uris[5]);
	}

	public void createCounterSignature_XAdES_T(String inputFile,
			String outputFile, String inputSigFile)
			throws SignatureProcessorException {
		createCounterSignature(new String[] { inputFile },
				new String[] { outputFile }, inputSigFile == null ? null
						: new String[] { inputSigFile, }, uris[7]);
	}

	public void createCounterSignature_XAdES_C(String inputFile,
			String outputFile, String inputSigFile)
			throws SignatureProcessorException {
		createCounterSignature(new String[] { inputFile },
				new String[] { outputFile }, inputSigFile == null ? null
						: new String[] { inputSigFile, }, uris[10]);
	}

	public void createCounterSignature_XAdES_A(String inputFile,
			String outputFile, String inputSigFile)
			throws SignatureProcessorException {
		createCounterSignature(new String[] { inputFile },
				new String[] { outputFile }, inputSigFile == null ? null
						: new String[] { inputSigFile, }, uris[8]);
	}

	/**
	 * Passes the lists through unchanged, so the same length rules as the single-file wrappers
	 * apply across every index.
	 */
	public void createCounterSignature_XAdES_BES(String[] inputFileList,
			String[] outputFileList, String[] inputSigFileList)
			throws SignatureProcessorException {
		createCounterSignature(inputFileList, outputFileList,
				inputSigFileList, uris[5]);
	}

	public void createCounterSignature_XAdES_T(String[] inputFileList,
			String[] outputFileList, String[] inputSigFileList)
			throws SignatureProcessorException {
		createCounterSignature(inputFileList, outputFileList,
				inputSigFileList, uris[7]);
	}

	public void createCounterSignature_XAdES_C(String[] inputFileList,
			String[] outputFileList, String[] inputSigFileList)
			throws SignatureProcessorException {
		createCounterSignature(inputFileList, outputFileList,
				inputSigFileList, uris[10]);
	}

	public void createCounterSignature_XAdES_A(String[] inputFileList,
			String[] outputFileList, String[] inputSigFileList)
			throws SignatureProcessorException {
		createCounterSignature(inputFileList, outputFileList,
				inputSigFileList, uris[8]);
	}
}
