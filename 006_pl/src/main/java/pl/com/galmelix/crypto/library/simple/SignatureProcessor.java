/*
 * Builds signing task descriptions in memory, hands them to a TaskProcessor, and reads back each
 * entry's status code and output. Public methods pick a type identifier from SIGNATURE_TYPES and
 * delegate to private builders for plain, parallel and counter signatures, over in-memory bytes or
 * file paths. Each builder puts its entries into one XmlContainer, adds that container as the
 * single line of a TaskList, and calls processTaskList. That call runs with a window or without
 * one, depending on displayWindow and on which passwords are stored. Stored password characters
 * are overwritten after every run, so values from the setters serve the next call only.
 */
package pl.com.galmelix.crypto.library.simple;

import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.library.DialogPasswordHandler;
import pl.com.galmelix.crypto.library.TaskProcessor;
import pl.com.galmelix.crypto.library.helper.InvisiblePasswordHandler;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.model.BinaryData;
import pl.com.galmelix.xml.model.BooleanElement;
import pl.com.galmelix.xml.model.ContentSection;
import pl.com.galmelix.xml.model.ElementGroup;
import pl.com.galmelix.xml.model.FileLocation;
import pl.com.galmelix.xml.model.Index;
import pl.com.galmelix.xml.tasks.TaskList;
import pl.com.galmelix.xml.model.SectionElement;
import pl.com.galmelix.xml.model.SettingsParserA;
import pl.com.galmelix.xml.model.XmlContainer;
import pl.com.galmelix.xml.book.Chapter;
import pl.com.galmelix.xml.book.Frame2;
import pl.com.galmelix.xml.book.Group;
import pl.com.galmelix.xml.book.Message;
import pl.com.galmelix.xml.book.Paragraph;
import pl.com.galmelix.xml.book.Query;
import pl.com.galmelix.xml.element3.BlockElement;
import pl.com.galmelix.xml.model.element3.Section;

/**
 * Instance state is the display flag and the two password buffers, and processTaskList reads all
 * three on every call. One instance therefore carries these settings from one signing call to the
 * next.
 */
public class SignatureProcessor {
	private TaskProcessor taskProcessor;
	/**
	 * Defaults to true, so unless setDisplayWindow(false) is called, every run goes through
	 * taskProcessor.doTaskList and the passwords are not passed to it.
	 */
	private boolean displayWindow = true;
	/**
	 * Starts empty; while empty and the window is off, processTaskList falls back to a
	 * DialogPasswordHandler.
	 */
	private char[] sigPassword = new char[0];
	/**
	 * Consulted only when sigPassword is non-empty; an empty value selects the one-password
	 * InvisiblePasswordHandler constructor.
	 */
	private char[] tssPassword = new char[0];
	/**
	 * Holds twelve interned identifiers produced by the static block. Wrappers below select one by
	 * index and pass it as the task type.
	 */
	private static final String[] SIGNATURE_TYPES;

	static {
		// decodes the packed type identifiers; each block is unmasked with its own value
		String[] packedBlocks = { "", "" };
		int[] blockMasks = { 79, 112 };
		int[] key = { 66, 53, 37, 93, 35, 123, 91 };
		// Twelve slots; the wrappers use indices 0 through 11. count advances once per decoded
		// segment across both blocks.
		String[] decoded = new String[12];
		int count = 0;
		for (int block = 0; block < packedBlocks.length; block++) {
			String packed = packedBlocks[block];
			// The first segment of each block has a fixed length of seven characters. Later
			// segment lengths are read from the packed text itself.
			int segmentLength = 7;
			int pos = 0;
			while (true) {
				char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
				for (int j = 0; j < chars.length; j++) {
					// The mask for position j combines the block's own mask with key[j % 7].
					// Positions past six reuse the key from its start.
					chars[j] = (char) (chars[j] ^ (blockMasks[block] ^ key[j % 7]));
				}
				// Interning makes equal identifiers share one String instance.
				decoded[count++] = new String(chars).intern();
				pos += segmentLength;
				// The block ends once pos reaches or passes its length, so the last segment needs
				// no length character after it.
				if (pos >= packed.length()) {
					break;
				}
				// The character right after a segment holds the next segment's length as its code
				// value. For example, a character with code 5 makes the next substring five
				// characters long. pos is then advanced past that length character.
				segmentLength = packed.charAt(pos);
				pos++;
			}
		}
		SIGNATURE_TYPES = decoded;
	}

	/**
	 * Setting false sends later runs through doTaskListNoWindow with a password handler picked
	 * from the stored passwords.
	 */
	void setDisplayWindow(boolean displayWindow) {
		this.displayWindow = displayWindow;
	}

	/**
	 * Copies element by element into a new array, so the wipe in processTaskList overwrites this
	 * copy and not the caller's array.
	 */
	void setTssPassword(char[] tssPassword) {
		this.tssPassword = new char[tssPassword.length];
		for (int i = 0; i < tssPassword.length; i++) {
			this.tssPassword[i] = tssPassword[i];
		}
	}

	/**
	 * Same copying as setTssPassword. A non-empty value makes a windowless run use
	 * InvisiblePasswordHandler instead of the dialog handler.
	 */
	void setSigPassword(char[] sigPassword) {
		this.sigPassword = new char[sigPassword.length];
		for (int i = 0; i < sigPassword.length; i++) {
			this.sigPassword[i] = sigPassword[i];
		}
	}

	boolean isDisplayWindow() {
		return displayWindow;
	}

	/**
	 * Every signing call goes through the TaskProcessor built from this configuration URI.
	 */
	public SignatureProcessor(String configFileUri) throws Exception {
		taskProcessor = new TaskProcessor(configFileUri);
	}

	/**
	 * Runs the task list and then overwrites both password buffers with 0xFF. Branch choice
	 * without a window: no sig password gives the dialog handler; a sig password alone gives the
	 * one-argument InvisiblePasswordHandler; both passwords give the two-argument form. The third
	 * argument to doTaskListNoWindow is always false here.
	 */
	private void processTaskList(TaskList taskList) throws Exception {
		if (isDisplayWindow()) {
			taskProcessor.doTaskList(taskList);
		}
		else {
			if (sigPassword.length > 0) {
				if (tssPassword.length > 0) {
					taskProcessor.doTaskListNoWindow(taskList, new InvisiblePasswordHandler(sigPassword, tssPassword),
							false);
				}
				else {
					taskProcessor.doTaskListNoWindow(taskList, new InvisiblePasswordHandler(sigPassword), false);
				}
			}
			else {
				taskProcessor.doTaskListNoWindow(taskList, new DialogPasswordHandler(), false);
			}
		}
		// Array lengths are kept, so the branch choice on the next call stays the same until a
		// setter replaces the buffers.
		int i;
		for (i = 0; i < sigPassword.length; i++) {
			sigPassword[i] = (char) 0xFF;
		}
		for (i = 0; i < tssPassword.length; i++) {
			tssPassword[i] = (char) 0xFF;
		}
	}

	/**
	 * Signs one in-memory buffer. A single Envelope2 carries the input in a SectionElement and an
	 * empty BinaryData target in an Index. The container's primary element holds the type and its
	 * secondary element holds the policy flag. On status code 0 the bytes are read back from that
	 * entry's options output; any other code raises SignatureProcessorException with the status
	 * message, the code and, if present, the detail text.
	 */
	private byte[] createSignature(byte[] dta, boolean policy,
			String type) throws SignatureProcessorException {
		pl.com.galmelix.xml.model.Envelope2 child = new pl.com.galmelix.xml.model.Envelope2();
		child.setKey(XmlUtils.generateId());
		BinaryData binaryData = new BinaryData();
		try {
			binaryData.setData(dta);
			BinaryData output = new BinaryData();
			SectionElement contentSection = new SectionElement();
			contentSection.setSource(binaryData);
			Index dataSection = new Index();
			dataSection.setTarget(output);
			child.setCredentials(contentSection);
			child.setOptions(dataSection);

			pl.com.galmelix.xml.model.XmlContainer par = new pl.com.galmelix.xml.model.XmlContainer();
			par.setPrimary(new ContentSection(type));
			par.setSecondary(new BooleanElement(policy));
			par.addChild(child);
			TaskList taskList = new TaskList();
			taskList.addLine(par);
			processTaskList(taskList);
			// The container was added as the only line and holds one child, so index 0 at both
			// levels reaches this call's entry.
			ElementGroup result = taskList.getLineArray()[0].getChildArray()[0].getResult();
			// The status code is parsed as a decimal integer. A non-numeric code throws
			// NumberFormatException, which the catch below wraps.
			int code = Integer.parseInt(result.getStatus().getCode());
			if (code == 0) {
				return taskList.getLineArray()[0].getChildArray()[0].getOptions().getOutput().getData();
			}
			int cod = Integer.parseInt(result.getStatus().getCode());
			if (result.getDetail() != null) {
				throw new SignatureProcessorException(result.getStatus().getMessage(), cod, result.getDetail().getText());
			}
			throw new SignatureProcessorException(result.getStatus().getMessage(), cod, null);
		} catch (Exception ex) {
			throw new SignatureProcessorException(ex);
		}
	}

	/**
	 * File variant of the plain builder. in[i] is paired with out[i], so out must be at least as
	 * long as in, or the index error is wrapped by the catch. All pairs share one container and
	 * are processed in a single run.
	 */
	private void createSignature(String[] in, String[] out, boolean policy,
			String type) throws SignatureProcessorException {
		try {
			pl.com.galmelix.xml.model.XmlContainer par = new pl.com.galmelix.xml.model.XmlContainer();
			par.setPrimary(new ContentSection(type));
			par.setSecondary(new BooleanElement(policy));
			for (int i = 0; i < in.length; i++) {
				FileLocation fl = SimpleUtils.createInputURI(in[i]);
				FileLocation fl2 = SimpleUtils.createOutputURI(out[i]);
				SectionElement contentSection = new SectionElement();
				contentSection.setSource(fl);
				Index dataSection = new Index();
				dataSection.setTarget(fl2);
				pl.com.galmelix.xml.model.Envelope2 child = new pl.com.galmelix.xml.model.Envelope2();
				child.setKey(XmlUtils.generateId());
				child.setCredentials(contentSection);
				child.setOptions(dataSection);
				par.addChild(child);
			}
			TaskList taskList = new TaskList();
			taskList.addLine(par);
			processTaskList(taskList);
			pl.com.galmelix.xml.model.Envelope2[] groups = taskList.getLineArray()[0].getChildArray();
			// Results are checked in entry order. The first non-zero code raises the exception,
			// and later entries are not inspected.
			for (pl.com.galmelix.xml.model.Envelope2 group : groups) {
				ElementGroup result = group.getResult();
				int code = Integer.parseInt(result.getStatus().getCode());
				if (code == 0) {
					continue;
				}
				int cod = Integer.parseInt(result.getStatus().getCode());
				if (result.getDetail() != null) {
					throw new SignatureProcessorException(result.getStatus().getMessage(), cod, result.getDetail().getText());
				}
				throw new SignatureProcessorException(result.getStatus().getMessage(), cod, null);
			}
		} catch (Exception ex) {
			throw new SignatureProcessorException(ex);
		}
	}

	/**
	 * Builds parallel-signature entries from file paths, with the container's secondary flag fixed
	 * to true. When par is non-null and non-empty, par[i] is read for each i and must match in's
	 * length. Each entry then wraps a Chapter holding the input plus a SettingsParserA over
	 * par[i]; otherwise it wraps a Group holding the input alone.
	 */
	private void createSignature_ParallelP7(String[] in, String[] out, String[] par,
			String type) throws SignatureProcessorException {
		try {
			pl.com.galmelix.xml.model.XmlContainer par2 = new pl.com.galmelix.xml.model.XmlContainer();
			par2.setPrimary(new ContentSection(type));
			par2.setSecondary(new BooleanElement(true));
			for (int i = 0; i < in.length; i++) {
				FileLocation fl = SimpleUtils.createInputURI(in[i]);
				FileLocation fl2 = SimpleUtils.createOutputURI(out[i]);
				FileLocation fl3 = null;
				if (par != null && par.length > 0) {
					fl3 = SimpleUtils.createInputURI(par[i]);
				}
				Message contentSection;
				if (fl3 == null) {
					Group group = new Group();
					group.setSource(fl);
					contentSection = new Message();
					contentSection.setElement(group);
				}
				else {
					SettingsParserA ssp = new SettingsParserA();
					ssp.setSource(fl3);
					Chapter cg = new Chapter();
					cg.setSource(fl);
					cg.setContent(ssp);
					contentSection = new Message();
					contentSection.setElement(cg);
				}
				// The Query carries the type label, and the Paragraph's source is the output file
				// location.
				Query query = new Query();
				query.setLabel(type);
				Paragraph paragraph = new Paragraph();
				paragraph.setBlock(query);
				paragraph.setSource(fl2);
				Frame2 child = new Frame2();
				child.setBorder(paragraph);
				child.setContent(contentSection);
				par2.addEntry(child);
			}
			TaskList taskList = new TaskList();
			taskList.addLine(par2);
			processTaskList(taskList);
			// Parallel entries are added with addEntry and read back through getItemArray, not
			// through getChildArray as in the plain builders.
			Frame2[] groups = taskList.getLineArray()[0].getItemArray();
			for (Frame2 group : groups) {
				ElementGroup result = group.getResult();
				int code = Integer.parseInt(result.getStatus().getCode());
				if (code == 0) {
					continue;
				}
				int cod = Integer.parseInt(result.getStatus().getCode());
				if (result.getDetail() != null) {
					throw new SignatureProcessorException(result.getStatus().getMessage(), cod, result.getDetail().getText());
				}
				throw new SignatureProcessorException(result.getStatus().getMessage(), cod, null);
			}
		} catch (Exception ex) {
			throw new SignatureProcessorException(ex);
		}
	}

	/**
	 * In-memory parallel variant. A null inn selects the Group form; otherwise inn becomes the
	 * SettingsParserA source inside a Chapter. The Paragraph gets an empty BinaryData as its
	 * source, and on code 0 the signed bytes come from that entry's border output.
	 */
	private byte[] createSignature_ParallelP7(byte[] dta, byte[] inn,
			String type) throws SignatureProcessorException {
		Frame2 child = new Frame2();
		child.setTitle(XmlUtils.generateId());
		try {
			pl.com.galmelix.xml.model.XmlContainer par = new pl.com.galmelix.xml.model.XmlContainer();
			par.setPrimary(new ContentSection(type));
			par.setSecondary(new BooleanElement(true));
			BinaryData binaryData = new BinaryData();
			binaryData.setData(dta);
			BinaryData parallelData = null;
			if (inn != null) {
				parallelData = new BinaryData();
				parallelData.setData(inn);
			}
			Message contentSection;
			if (parallelData == null) {
				Group group = new Group();
				group.setSource(binaryData);
				contentSection = new Message();
				contentSection.setElement(group);
			}
			else {
				SettingsParserA ssp = new SettingsParserA();
				ssp.setSource(parallelData);
				Chapter cg = new Chapter();
				cg.setSource(binaryData);
				cg.setContent(ssp);
				contentSection = new Message();
				contentSection.setElement(cg);
			}
			Query query = new Query();
			query.setLabel(type);
			Paragraph paragraph = new Paragraph();
			paragraph.setBlock(query);
			paragraph.setSource(new BinaryData());
			child.setBorder(paragraph);
			child.setContent(contentSection);
			par.addEntry(child);

			TaskList taskList = new TaskList();
			taskList.addLine(par);
			processTaskList(taskList);
			ElementGroup result = taskList.getLineArray()[0].getItemArray()[0].getResult();
			int code = Integer.parseInt(result.getStatus().getCode());
			if (code == 0) {
				return taskList.getLineArray()[0].getItemArray()[0].getBorder().getOutput().getData();
			}
			int cod = Integer.parseInt(result.getStatus().getCode());
			if (result.getDetail() != null) {
				throw new SignatureProcessorException(result.getStatus().getMessage(), cod, result.getDetail().getText());
			}
			throw new SignatureProcessorException(result.getStatus().getMessage(), cod, null);
		} catch (Exception ex) {
			throw new SignatureProcessorException(ex);
		}

	}

	/**
	 * Builds one counter-signature Page per input file; the container's secondary flag is always
	 * true here. Each input is opened through createNetURI to read its signature tree, and the
	 * signature id taken from it is appended to the input path. When inn is non-null and
	 * non-empty, inn[i] is set as the footer source and must exist for every i.
	 */
	private void createCounterSignature(String[] dta, String[] out, String[] inn,
			String type) throws SignatureProcessorException {
		try {
			pl.com.galmelix.xml.model.XmlContainer par = new pl.com.galmelix.xml.model.XmlContainer();
			par.setPrimary(new ContentSection(type));
			par.setSecondary(new BooleanElement(true));
			for (int i = 0; i < dta.length; i++) {
				String signatureID = SimpleUtils.getSignatureId(SignatureHelper.getSignatureTree(SimpleUtils.createNetURI(dta[i])));
				pl.com.galmelix.xml.element3.Page counterTask = new pl.com.galmelix.xml.element3.Page();
				counterTask.setName(XmlUtils.generateId());
				FileLocation dataLocation = SimpleUtils.createInputURI(dta[i]);
				// Plain concatenation: a path "doc" and an id "X" give "docX".
				dataLocation.setPath(dataLocation.getPath() + "" + signatureID);
				FileLocation outputLocation = SimpleUtils.createOutputURI(out[i]);
				FileLocation configLocation = null;
				if (inn != null && inn.length > 0) {
					configLocation = SimpleUtils.createInputURI(inn[i]);
				}
				if (configLocation != null) {
					SettingsParserA ssp = new SettingsParserA();
					ssp.setSource(configLocation);
					counterTask.setFooter(ssp);
				}
				BlockElement block = new BlockElement();
				block.setValue(dataLocation);
				pl.com.galmelix.xml.element3.TextElement2 typeElement = new pl.com.galmelix.xml.element3.TextElement2();
				typeElement.setKey(type);
				Section section = new Section();
				section.setElement(typeElement);
				section.setElement(outputLocation);
				// The header carries the input location with the id appended. The body Section
				// receives the type element and then the output location.
				counterTask.setBody(section);
				counterTask.setHeader(block);
				par.addEntry(counterTask);
			}
			TaskList taskList = new TaskList();
			taskList.addLine(par);
			processTaskList(taskList);
			// Results are read from getEntryArray in order; the first non-zero code is thrown.
			pl.com.galmelix.xml.element3.Page[] groups = taskList.getLineArray()[0].getEntryArray();
			for (pl.com.galmelix.xml.element3.Page group : groups) {
				ElementGroup result = group.getResult();
				int code = Integer.parseInt(result.getStatus().getCode());
				if (code == 0) {
					continue;
				}
				int cod = Integer.parseInt(result.getStatus().getCode());
				if (result.getDetail() != null) {
					throw new SignatureProcessorException(result.getStatus().getMessage(), cod, result.getDetail().getText());
				}
				throw new SignatureProcessorException(result.getStatus().getMessage(), cod, null);
			}
		} catch (Exception ex) {
			throw new SignatureProcessorException(ex);
		}

	}

	/**
	 * Index 8 is the type used by both one-buffer and one-file PKCS7 calls.
	 */
	public byte[] createSignature_PKCS7(byte[] dta, boolean policy) throws SignatureProcessorException {
		return createSignature(dta, policy, SIGNATURE_TYPES[8]);
	}

	public byte[] createSignature_PKCS7_Time(byte[] dta, boolean policy) throws SignatureProcessorException {
		return createSignature(dta, policy, SIGNATURE_TYPES[7]);
	}

	public void createSignature_PKCS7(String in, String out, boolean policy) throws SignatureProcessorException {
		createSignature(new String[]{in}, new String[]{out}, policy, SIGNATURE_TYPES[8]);
	}

	public void createSignature_PKCS7_Time(String in, String out, boolean policy) throws SignatureProcessorException {
		createSignature(new String[]{in}, new String[]{out}, policy, SIGNATURE_TYPES[7]);
	}

	public void createSignature_PKCS7(String[] in, String[] out, boolean policy) throws SignatureProcessorException {
		createSignature(in, out, policy, SIGNATURE_TYPES[8]);
	}

	/**
	 * The array form of PKCS7_Time selects index 1, while its buffer and single-file forms select
	 * index 7.
	 */
	public void createSignature_PKCS7_Time(String[] in, String[] out, boolean policy) throws SignatureProcessorException {
		createSignature(in, out, policy, SIGNATURE_TYPES[1]);
	}

	public byte[] createSignature_XAdES_BES(byte[] dta, boolean policy) throws SignatureProcessorException {
		return createSignature(dta, policy, SIGNATURE_TYPES[6]);
	}

	public byte[] createSignature_XAdES_T(byte[] dta, boolean policy) throws SignatureProcessorException {
		return createSignature(dta, policy, SIGNATURE_TYPES[0]);
	}

	public byte[] createSignature_XAdES_C(byte[] dta, boolean policy) throws SignatureProcessorException {
		return createSignature(dta, policy, SIGNATURE_TYPES[9]);
	}

	public byte[] createSignature_XAdES_A(byte[] dta, boolean policy) throws SignatureProcessorException {
		return createSignature(dta, policy, SIGNATURE_TYPES[5]);
	}

	public void createSignature_XAdES_BES(String in, String out, boolean policy) throws SignatureProcessorException {
		createSignature(new String[]{in}, new String[]{out}, policy, SIGNATURE_TYPES[6]);
	}

	public void createSignature_XAdES_T(String in, String out, boolean policy) throws SignatureProcessorException {
		createSignature(new String[]{in}, new String[]{out}, policy, SIGNATURE_TYPES[0]);
	}

	public void createSignature_XAdES_C(String in, String out, boolean policy) throws SignatureProcessorException {
		createSignature(new String[]{in}, new String[]{out}, policy, SIGNATURE_TYPES[9]);
	}

	public void createSignature_XAdES_A(String in, String out, boolean policy) throws SignatureProcessorException {
		createSignature(new String[]{in}, new String[]{out}, policy, SIGNATURE_TYPES[5]);
	}

	/**
	 * The array forms of XAdES_BES and XAdES_T select indices 4 and 2, while their buffer and
	 * single-file forms select 6 and 0.
	 */
	public void createSignature_XAdES_BES(String[] in, String[] out, boolean policy) throws SignatureProcessorException {
		createSignature(in, out, policy, SIGNATURE_TYPES[4]);
	}

	public void createSignature_XAdES_T(String[] in, String[] out, boolean policy) throws SignatureProcessorException {
		createSignature(in, out, policy, SIGNATURE_TYPES[2]);
	}

	public void createSignature_XAdES_C(String[] in, String[] out, boolean policy) throws SignatureProcessorException {
		createSignature(in, out, policy, SIGNATURE_TYPES[9]);
	}

	public void createSignature_XAdES_A(String[] in, String[] out, boolean policy) throws SignatureProcessorException {
		createSignature(in, out, policy, SIGNATURE_TYPES[5]);
	}

	public byte[] createSignature_PKCS7_Parallel(byte[] dta, byte[] inn) throws SignatureProcessorException {
		return createSignature_ParallelP7(dta, inn, SIGNATURE_TYPES[8]);
	}

	/**
	 * A null or empty par becomes null, so the entry takes the Group branch with no parallel
	 * source. This single-file form selects index 11, while the array and buffer forms use index
	 * 8.
	 */
	public void createSignature_PKCS7_Parallel(String in, String out, String par) throws SignatureProcessorException {
		createSignature_ParallelP7(new String[]{in}, new String[]{out}, par == null || par.length() <= 0 ? null : new String[]{par}, SIGNATURE_TYPES[11]);
	}

	public void createSignature_PKCS7_Parallel(String[] in, String[] out, String[] par) throws SignatureProcessorException {
		createSignature_ParallelP7(in, out, par, SIGNATURE_TYPES[8]);
	}

	/**
	 * Same null-or-empty handling of par as createSignature_PKCS7_Parallel, with type index 7.
	 */
	public void createSignature_PKCS7_Time_Parallel(String in, String out, String par) throws SignatureProcessorException {
		createSignature_ParallelP7(new String[]{in}, new String[]{out}, par == null || par.length() <= 0 ? null : new String[]{par}, SIGNATURE_TYPES[7]);
	}

	public void createSignature_PKCS7_Parallel_Time(String[] in, String[] out, String[] par) throws SignatureProcessorException {
		createSignature_ParallelP7(in, out, par, SIGNATURE_TYPES[7]);
	}

	public byte[] createSignature_PKCS7_Parallel_Time(byte[] dta, byte[] inn) throws SignatureProcessorException {
		return createSignature_ParallelP7(dta, inn, SIGNATURE_TYPES[7]);
	}

	/**
	 * Only a null par becomes null here; an empty string is still wrapped into a one-element array
	 * and used as the footer location.
	 */
	public void createCounterSignature_XAdES_BES(String in, String out, String par) throws SignatureProcessorException {
		createCounterSignature(new String[]{in}, new String[]{out}, par == null ? null : new String[]{par}, SIGNATURE_TYPES[6]);
	}

	public void createCounterSignature_XAdES_T(String in, String out, String par) throws SignatureProcessorException {
		createCounterSignature(new String[]{in}, new String[]{out}, par == null ? null : new String[]{par}, SIGNATURE_TYPES[0]);
	}

	/**
	 * The single-file C counter-signature selects index 10, while its array form selects index 9.
	 */
	public void createCounterSignature_XAdES_C(String in, String out, String par) throws SignatureProcessorException {
		createCounterSignature(new String[]{in}, new String[]{out}, par == null ? null : new String[]{par}, SIGNATURE_TYPES[10]);
	}

	/**
	 * The single-file A counter-signature selects index 3, while its array form selects index 5.
	 */
	public void createCounterSignature_XAdES_A(String in, String out, String par) throws SignatureProcessorException {
		createCounterSignature(new String[]{in}, new String[]{out}, par == null ? null : new String[]{par}, SIGNATURE_TYPES[3]);
	}

	public void createCounterSignature_XAdES_BES(String[] in, String[] out, String[] par) throws SignatureProcessorException {
		createCounterSignature(in, out, par, SIGNATURE_TYPES[6]);
	}

	public void createCounterSignature_XAdES_T(String[] in, String[] out, String[] par) throws SignatureProcessorException {
		createCounterSignature(in, out, par, SIGNATURE_TYPES[0]);
	}

	public void createCounterSignature_XAdES_C(String[] in, String[] out, String[] par) throws SignatureProcessorException {
		createCounterSignature(in, out, par, SIGNATURE_TYPES[9]);
	}

	public void createCounterSignature_XAdES_A(String[] in, String[] out, String[] par) throws SignatureProcessorException {
		createCounterSignature(in, out, par, SIGNATURE_TYPES[5]);
	}
}
