/*
 * Builds signing jobs as task lists and hands them to a TaskProcessor, then turns each task's
 * status into a return value or a SignatureProcessorException. Every public method only picks one
 * of six decoded profile names and routes to a private builder. There are builders for plain
 * signatures over bytes or files, parallel signatures over bytes or files, and counter-signatures
 * over files. All builders end in processTaskList, which reads the shared displayWindow and
 * password fields to choose how passwords are supplied. After each run it overwrites both password
 * arrays, so passwords must be set again before each call that relies on them.
 */
package pl.com.galmelix.crypto.library.simple;

import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.provider.DefaultPasswordHandler;
import pl.com.galmelix.crypto.library.TaskProcessor;
import pl.com.galmelix.crypto.library.helper.InvisiblePasswordHandler;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.xml.IdGenerator;
import pl.com.galmelix.xml.tasks.BinaryData;
import pl.com.galmelix.xml.tasks.DetachedData;
import pl.com.galmelix.xml.tasks.DetachedOption;
import pl.com.galmelix.xml.tasks.InputData;
import pl.com.galmelix.xml.tasks.Operation;
import pl.com.galmelix.xml.tasks.OutputData;
import pl.com.galmelix.xml.tasks.ProfileOption;
import pl.com.galmelix.xml.tasks.SignTask;
import pl.com.galmelix.xml.tasks.TaskResult;
import pl.com.galmelix.xml.tasks.UriData;
import pl.com.galmelix.xml.tasks.TaskList;
import pl.com.galmelix.xml.tasks.counter.CounterSignOptions;
import pl.com.galmelix.xml.tasks.counter.CounterSignProfile;
import pl.com.galmelix.xml.tasks.counter.CounterSignSource;
import pl.com.galmelix.xml.tasks.counter.CounterSignTask;
import pl.com.galmelix.xml.tasks.parallel.ParallelSignOptions;
import pl.com.galmelix.xml.tasks.parallel.ParallelSignTask;
import pl.com.galmelix.xml.tasks.parallel.SignatureProfile;
import pl.com.galmelix.xml.tasks.parallel.SignatureSource;
import pl.com.galmelix.xml.tasks.parallel.SingleSource;
import pl.com.galmelix.xml.tasks.parallel.SourceSet;

/**
 * Instances are not stateless: the display flag and both password arrays are read and then
 * overwritten by every signing call, so one instance should not be shared across concurrent calls.
 */
public class SignatureProcessor {

	/**
	 * When true, processTaskList ignores both stored passwords and calls doTaskList; when false,
	 * it picks one of the no-window password handlers.
	 */
	private boolean displayWindow = true;
	private TaskProcessor taskProcessor;
	/**
	 * Starts empty; a non-zero length is what selects an InvisiblePasswordHandler in
	 * processTaskList, so an empty array means no signing password is supplied.
	 */
	private char[] sigPassword = new char[]{};
	private char[] tssPassword = new char[]{};
	
	void setDisplayWindow(boolean dw) {
		this.displayWindow = dw;
	}
	
	/**
	 * Copies the caller's array element by element, so later changes to pwd do not reach this
	 * object, and wiping the copy does not clear the caller's array; a null argument fails on
	 * pwd.length.
	 */
	void setTssPassword(char[] pwd) {
		this.tssPassword = new char[pwd.length];
		for (int i=0; i<pwd.length;i++){
			this.tssPassword[i] = pwd[i];
		}
	}
	
	/**
	 * Same copy rule as setTssPassword; only the copy held here is overwritten after the next task
	 * list runs.
	 */
	void setSigPassword(char[] pwd) {
		this.sigPassword = new char[pwd.length];
		for (int i=0; i<pwd.length;i++){
			this.sigPassword[i] = pwd[i];
		}
	}
	
	boolean isDisplayWindow() {
		return displayWindow;
	}

	/**
	 * The properties path is handed straight to TaskProcessor, which also supplies the
	 * configuration used to look up proxy properties for counter-signatures.
	 */
	public SignatureProcessor(String propertiesFilePath)  throws Exception {
		taskProcessor = new TaskProcessor(propertiesFilePath);
	}
	
	/**
	 * Chooses one of four paths. With the window shown, no handler is passed. With both passwords
	 * non-empty, a two-password handler is used. With only the signing password set, a
	 * one-password handler is used. Otherwise DefaultPasswordHandler is used, including when only
	 * the TSS password is set.
	 */
	private void processTaskList(TaskList doc) throws Exception {
		
		if (isDisplayWindow()) {
			
			taskProcessor.doTaskList(doc);
		}
		else if (sigPassword.length > 0 && tssPassword.length > 0) {
			
			// Both arrays are passed to the handler, and the loops below overwrite these same
			// arrays after the run.
			IPasswordHandler pwdHandler = new InvisiblePasswordHandler(sigPassword, tssPassword);
			taskProcessor.doTaskListNoWindow(doc, pwdHandler);
		}
		else if (sigPassword.length > 0) {
			
			IPasswordHandler pwdHandler = new InvisiblePasswordHandler(sigPassword);
			taskProcessor.doTaskListNoWindow(doc, pwdHandler);
		}
		else {
			
			// Reached when sigPassword is empty, whatever tssPassword holds.
			IPasswordHandler pwdHandler = new DefaultPasswordHandler();
			taskProcessor.doTaskListNoWindow(doc, pwdHandler);
		}
		// Overwrite the passwords once the task list has been processed
		for (int i = 0; i < sigPassword.length; i++) {
			sigPassword[i]=(char)255;
		}
		for (int i = 0; i < tssPassword.length; i++) {
			tssPassword[i]=(char)255;
		}
	}

	// Profile names are kept XOR-encoded and decoded when the class is loaded
	private static final String[] profileNames = {
		decodeProfileName(""),
		decodeProfileName(""),
		decodeProfileName(""),
		decodeProfileName(""),
		decodeProfileName(""),
		decodeProfileName(""),
	};

	/**
	 * Applies a repeating five-step XOR key to each character; position 0 uses the first key,
	 * position 5 uses it again, and so on. The result is interned, so equal decoded names share
	 * one String instance.
	 */
	private static String decodeProfileName(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			// The key depends only on the character's index modulo 5, so for example indexes 2, 7
			// and 12 all use the same key.
			switch (i % 5) {
				case 0:
					key = 20;
					break;
				case 1:
					key = 116;
					break;
				case 2:
					key = 75;
					break;
				case 3:
					key = 20;
					break;
				default:
					key = 5;
					break;
			}
			// XOR with the same key is its own inverse, so running this method twice on a string
			// returns the input.
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	/**
	 * Signs one in-memory byte array through a one-task list and returns the bytes the processor
	 * writes into the output BinaryData. The profile name and detached flag are set on the
	 * Operation, not on the task.
	 */
	private byte[] createSignature(byte[] bytes, boolean detached, String profileName) throws SignatureProcessorException {
		
		SignTask xml = new SignTask();
		xml.setId(IdGenerator.newId());
		
		BinaryData bfc = new BinaryData();
		try {
			bfc.setBytes(bytes);
			// Empty output container; the processor fills it, and the bytes are read back from the
			// task list after the run.
			BinaryData bfc2 = new BinaryData();
			InputData ds = new InputData();
			ds.setBinary(bfc);
			OutputData ue = new OutputData();
			ue.setBinary(bfc2);

			xml.setInput(ds);
			xml.setOutput(ue);
			
			Operation op = new Operation();
			
			ProfileOption options = new ProfileOption(profileName);
			
			DetachedOption dcm = new DetachedOption(detached);
			
			op.setProfileOption(options);
			op.setDetachedOption(dcm);
			op.addSignTask(xml);

			TaskList doc = new TaskList();
			doc.addOperation(op);

			// The task list is processed in place, so the result and output are read from the same
			// doc objects afterwards.
			processTaskList(doc);

			TaskResult result = doc.getOperations()[0].getSignTasks()[0].getResult();
			// The status code is a string; a non-numeric code throws NumberFormatException, which
			// the catch below wraps.
			int code = Integer.parseInt(result.getStatus().getCode());
			if (code == 0) {
				return doc.getOperations()[0].getSignTasks()[0].getOutput().getBinary().getBytes();
			}
			else {
				code = Integer.parseInt(result.getStatus().getCode());
				if (result.getError() != null) {
					// The error description is passed only when the result carries an error
					// object; otherwise null is passed.
					throw new SignatureProcessorException(result.getStatus().getMessage(), code, result.getError().getDescription());
				}
				else {
					throw new SignatureProcessorException(result.getStatus().getMessage(), code, null);
				}
			}
		}
		catch (Exception e) {
			throw new SignatureProcessorException(e);
		}
	}

	/**
	 * File variant. All inputs become sign tasks of a single Operation sharing one profile and
	 * detached flag, and the whole list is processed in one run.
	 */
	private void createSignature(String[] inputFiles,	String[] outputFiles, boolean detached, String profileName) throws SignatureProcessorException {

		try {
		
			Operation op = new Operation();
			
			ProfileOption options = new ProfileOption(profileName);
			op.setProfileOption(options);
			
			DetachedOption dcm = new DetachedOption(detached);
			op.setDetachedOption(dcm);
			
			// outputFiles is indexed with the input index, so it must have at least
			// inputFiles.length entries. A shorter array throws ArrayIndexOutOfBoundsException,
			// which is wrapped before any task is processed.
			for (int i = 0; i < inputFiles.length; i++) {
				UriData fileIn = SimpleUtils.createInputURI(inputFiles[i]);
				// The output URI is built with the profile name as well as the path; the input URI
				// uses the path alone.
				UriData fileOut = SimpleUtils.createOutputURI(outputFiles[i], profileName);
				
				InputData ds = new InputData();
				ds.setUri(fileIn);
				
				OutputData ue = new OutputData();
				ue.setUri(fileOut);
				
				SignTask xml = new SignTask();
				xml.setId(IdGenerator.newId());
				xml.setInput(ds);
				xml.setOutput(ue);
				
				op.addSignTask(xml);
			}
	
			TaskList doc = new TaskList();
			doc.addOperation(op);
	
			processTaskList(doc);
	
			// Results are checked in task order, and only the first non-zero status is reported;
			// statuses of later tasks are not examined once one fails.
			SignTask[] rl = doc.getOperations()[0].getSignTasks();
			for (int i = 0; i<rl.length; i++) {
				
				TaskResult result = rl[i].getResult();
				if (Integer.parseInt(result.getStatus().getCode()) != 0) {
					int code = Integer.parseInt(result.getStatus().getCode());
					if (result.getError() != null) {
						throw new SignatureProcessorException(result.getStatus().getMessage(), code, result.getError().getDescription());
					}
					else {
						throw new SignatureProcessorException(result.getStatus().getMessage(), code, null);
					}
				}
			}//for
		
		} catch(Exception e) {
			throw new SignatureProcessorException(e);
		}//try-catch
	}

	/**
	 * Builds parallel-sign tasks over files, always with the detached option set to true. When
	 * inputFiles2 is given, each input is paired with a detached data file at the same index.
	 */
	private void createSignature_ParallelP7(String[] inputFiles, String[] outputFiles,
			String[] inputFiles2, String profileName) throws SignatureProcessorException {

		try {
			
			Operation op = new Operation();
			
			ProfileOption options = new ProfileOption(profileName);
			op.setProfileOption(options);
			
			DetachedOption dcm = new DetachedOption(true);
			op.setDetachedOption(dcm);
			
			for (int i = 0; i < inputFiles.length; i++) {
				UriData fileIn = SimpleUtils.createInputURI(inputFiles[i]);
				UriData fileOut = SimpleUtils.createOutputURI(outputFiles[i], profileName);
				UriData fileIn2 = null;
				// A null or zero-length inputFiles2 means every task uses a single source.
				// Otherwise it is indexed with i, so it must be at least as long as inputFiles.
				if (inputFiles2 != null && inputFiles2.length > 0) 
					fileIn2 = SimpleUtils.createInputURI(inputFiles2[i]);
				
				SignatureSource source = new SignatureSource();
				// Without a second file the input is the only source. With one, a SourceSet
				// carries the input URI plus the second file as DetachedData.
				if (fileIn2 == null) {
					SingleSource sourceUri = new SingleSource();
					sourceUri.setUri(fileIn);
					source.setSingleSource(sourceUri);
				}
				else {
					DetachedData sourceUri = new DetachedData();
					sourceUri.setUri(fileIn2);
					
					SourceSet set = new SourceSet();
					set.setUri(fileIn);
					set.setDetachedData(sourceUri);
					source.setSourceSet(set);
				}
				
				SignatureProfile profile = new SignatureProfile();
				// The profile name is set both on the Operation's ProfileOption and on each task's
				// SignatureProfile.
				profile.setName(profileName);
				ParallelSignOptions signOptions = new ParallelSignOptions();
				signOptions.setProfile(profile);
				signOptions.setOutputUri(fileOut);
				
				ParallelSignTask args = new ParallelSignTask();
				args.setSignOptions(signOptions);
				args.setSource(source);

				op.addParallelSignTask(args);
			}//for
		
			TaskList doc = new TaskList();
			doc.addOperation(op);
	
			processTaskList(doc);
	
			ParallelSignTask[] rl = doc.getOperations()[0].getParallelSignTasks();
			for (int i = 0; i<rl.length; i++) {
				
				TaskResult result = rl[i].getResult();
				if (Integer.parseInt(result.getStatus().getCode()) != 0) {
					int code = Integer.parseInt(result.getStatus().getCode());
					if (result.getError() != null) {
						throw new SignatureProcessorException(result.getStatus().getMessage(), code, result.getError().getDescription());
					}
					else {
						throw new SignatureProcessorException(result.getStatus().getMessage(), code, null);
					}
				}
			}//for
		
		} catch(Exception e) {
			throw new SignatureProcessorException(e);
		}//try-catch
	}

	/**
	 * In-memory parallel signature. A null bytes2 gives a single source, and any non-null bytes2,
	 * even a zero-length one, produces a SourceSet with detached data. The result is read from the
	 * BinaryData placed in the sign options.
	 */
	private byte[] createSignature_ParallelP7(byte[] bytes, byte[] bytes2, String profileName) throws SignatureProcessorException {

		ParallelSignTask xml = new ParallelSignTask();
		xml.setId(IdGenerator.newId());
		
		try {
		
			Operation op = new Operation();
			
			ProfileOption options = new ProfileOption(profileName);
			op.setProfileOption(options);
			
			DetachedOption dcm = new DetachedOption(true);
			op.setDetachedOption(dcm);
			
			BinaryData fileIn = new BinaryData();
			fileIn.setBytes(bytes);
			BinaryData fileIn2 = null;
			if (bytes2 != null) {
				fileIn2 = new BinaryData();
				fileIn2.setBytes(bytes2);
			}
			
			SignatureSource source = new SignatureSource();
			if (fileIn2 == null) {
				SingleSource sourceUri = new SingleSource();
				sourceUri.setBinary(fileIn);
				source.setSingleSource(sourceUri);
			}
			else {
				DetachedData sourceUri = new DetachedData();
				sourceUri.setBinary(fileIn2);
				SourceSet set = new SourceSet();
				set.setBinary(fileIn);
				set.setDetachedData(sourceUri);
				source.setSourceSet(set);
			}
			
			SignatureProfile profile = new SignatureProfile();
			profile.setName(profileName);
			ParallelSignOptions signOptions = new ParallelSignOptions();
			signOptions.setProfile(profile);
			signOptions.setOutputBinary(new BinaryData());
			
			xml.setSignOptions(signOptions);
			xml.setSource(source);

			op.addParallelSignTask(xml);

			TaskList doc = new TaskList();
			doc.addOperation(op);

			processTaskList(doc);
			
			TaskResult result = doc.getOperations()[0].getParallelSignTasks()[0].getResult();
			int code = Integer.parseInt(result.getStatus().getCode());
			if (code == 0) {
				return doc.getOperations()[0].getParallelSignTasks()[0].getSignOptions().getOutput().getBytes();
			}
			else {
				code = Integer.parseInt(result.getStatus().getCode());
				if (result.getError() != null) {
					throw new SignatureProcessorException(result.getStatus().getMessage(), code, result.getError().getDescription());
				}
				else {
					throw new SignatureProcessorException(result.getStatus().getMessage(), code, null);
				}
			}
		}
		catch (Exception e) {
			throw new SignatureProcessorException(e);
		}
	}

	/**
	 * Counter-signs the signatures in each input file. For every input, the file is first read
	 * through a network URI to find a signature id, which is appended to the input URI so the task
	 * targets that signature.
	 */
	private void createCounterSignature(String[] inputFiles, String[] outputFiles,
			String[] inputFiles2, String profileName) throws SignatureProcessorException {

		try {
			
			Operation op = new Operation();
			
			ProfileOption options = new ProfileOption(profileName);
			op.setProfileOption(options);
			
			DetachedOption dcm = new DetachedOption(true);
			op.setDetachedOption(dcm);
			
			for (int i = 0; i < inputFiles.length; i++) {
				
				// The signature tree is fetched with the proxy properties from the TaskProcessor
				// configuration. Any failure here, such as an unreadable file, aborts the whole
				// call before any task runs.
				String filter = SimpleUtils.getSignatureId(SignatureHelper.getSignatureTree(
						SimpleUtils.createNetURI(inputFiles[i]), taskProcessor.getConfiguration().getProxyProperties()));
				CounterSignTask sign = new CounterSignTask();
				sign.setId(IdGenerator.newId());
				
				UriData fileIn = SimpleUtils.createInputURI(inputFiles[i]);
				// The id returned by getSignatureId is appended directly to the input URI string
				// with no separator added here.
				fileIn.setUri(fileIn.getUri() + "" + filter);
				UriData fileOut = SimpleUtils.createOutputURI(outputFiles[i], profileName);
				UriData fileIn2 = null;
				// As in the parallel variant, a non-null, non-empty inputFiles2 is indexed by i
				// and must match inputFiles in length.
				if (inputFiles2 != null && inputFiles2.length > 0) 
					fileIn2 = SimpleUtils.createInputURI(inputFiles2[i]);
				
				// Detached data is attached to the task itself, not to the CounterSignSource.
				if (fileIn2 != null) {
					DetachedData source2 = new DetachedData();
					source2.setUri(fileIn2);
					sign.setDetachedData(source2);
				}
				
				CounterSignSource source = new CounterSignSource();
				source.setUri(fileIn);
				
				CounterSignProfile profile = new CounterSignProfile();
				profile.setName(profileName);
				CounterSignOptions signOptions = new CounterSignOptions();
				signOptions.setProfile(profile);
				signOptions.setOutputUri(fileOut);
				
				sign.setSignOptions(signOptions);
				sign.setSource(source);

				op.addCounterSignTask(sign);
			}//for
		
			TaskList doc = new TaskList();
			doc.addOperation(op);
	
			processTaskList(doc);
	
			CounterSignTask[] rl = doc.getOperations()[0].getCounterSignTasks();
			// Zero is the only success code, as in the other builders; the first task with any
			// other code raises the exception.
			int codeOk = 0;
			for (int i = 0; i < rl.length; i++) {
				TaskResult result = rl[i].getResult();
				if (Integer.parseInt(result.getStatus().getCode()) != codeOk) {
					int code = Integer.parseInt(result.getStatus().getCode());
					if (result.getError() != null) {
						throw new SignatureProcessorException(result.getStatus().getMessage(), code, result.getError().getDescription());
					}
					else {
						throw new SignatureProcessorException(result.getStatus().getMessage(), code, null);
					}
				}
			}//for
		
		} catch(Exception e) {
			throw new SignatureProcessorException(e);
		}//try-catch
	}

	/**
	 * Public wrappers differ only in the profile index they pass. Index 0 serves the plain PKCS7
	 * and PKCS7 parallel methods, index 1 the _Time ones, and indexes 2 to 5 the XAdES_BES, _T, _C
	 * and _A methods in that order.
	 */
	public byte[] createSignature_PKCS7(byte[] bytes, boolean detached) throws SignatureProcessorException {
		return createSignature(bytes, detached, profileNames[0]);
	}
	
	public byte[] createSignature_PKCS7_Time(byte[] bytes, boolean detached) throws SignatureProcessorException {
		return createSignature(bytes, detached, profileNames[1]);
	}

	/**
	 * Single-file calls are wrapped in one-element arrays, so they share the batch path and
	 * produce a task list with one task.
	 */
	public void createSignature_PKCS7(String input, String output, boolean detached) throws SignatureProcessorException {
		String[] inputFiles = {input};
		String[] outputFiles = {output};
		createSignature(inputFiles, outputFiles, detached, profileNames[0]);
	}

	public void createSignature_PKCS7_Time(String input,
			String output, boolean detached) throws SignatureProcessorException {
		String[] inputFiles = {input};
		String[] outputFiles = {output};
		createSignature(inputFiles, outputFiles, detached, profileNames[1]);
	}

	public void createSignature_PKCS7(String[] inputFiles,
			String[] outputFiles, boolean detached) throws SignatureProcessorException {
		createSignature(inputFiles, outputFiles, detached, profileNames[0]);
	}

	public void createSignature_PKCS7_Time(String[] inputFiles,
			String[] outputFiles, boolean detached) throws SignatureProcessorException {
		createSignature(inputFiles, outputFiles, detached, profileNames[1]);
	}

	public byte[] createSignature_XAdES_BES(byte[] bytes, boolean detached) throws SignatureProcessorException {
		return createSignature(bytes, detached, profileNames[2]);
	}
	
	public byte[] createSignature_XAdES_T(byte[] bytes, boolean detached) throws SignatureProcessorException {
		return createSignature(bytes, detached, profileNames[3]);
	}
	
	public byte[] createSignature_XAdES_C(byte[] bytes, boolean detached) throws SignatureProcessorException {
		return createSignature(bytes, detached, profileNames[4]);
	}
	
	public byte[] createSignature_XAdES_A(byte[] bytes, boolean detached) throws SignatureProcessorException {
		return createSignature(bytes, detached, profileNames[5]);
	}

	public void createSignature_XAdES_BES(String input, String output, boolean detached) throws SignatureProcessorException {
		String[] inputFiles = {input};
		String[] outputFiles = {output};
		createSignature(inputFiles, outputFiles, detached, profileNames[2]);
	}
	
	public void createSignature_XAdES_T(String input, String output, boolean detached) throws SignatureProcessorException {
		String[] inputFiles = {input};
		String[] outputFiles = {output};
		createSignature(inputFiles, outputFiles, detached, profileNames[3]);
	}

	public void createSignature_XAdES_C(String input, String output, boolean detached) throws SignatureProcessorException {
		String[] inputFiles = {input};
		String[] outputFiles = {output};
		createSignature(inputFiles, outputFiles, detached, profileNames[4]);
	}

	public void createSignature_XAdES_A(String input, String output, boolean detached) throws SignatureProcessorException {
		String[] inputFiles = {input};
		String[] outputFiles = {output};
		createSignature(inputFiles, outputFiles, detached, profileNames[5]);
	}

	public void createSignature_XAdES_BES(String[] inputFiles,
			String[] outputFiles, boolean detached) throws SignatureProcessorException {
		createSignature(inputFiles, outputFiles, detached, profileNames[2]);
	}

	public void createSignature_XAdES_T(String[] inputFiles,
			String[] outputFiles, boolean detached) throws SignatureProcessorException {
		createSignature(inputFiles, outputFiles, detached, profileNames[3]);
	}

	public void createSignature_XAdES_C(String[] inputFiles,
			String[] outputFiles, boolean detached) throws SignatureProcessorException {
		createSignature(inputFiles, outputFiles, detached, profileNames[4]);
	}

	public void createSignature_XAdES_A(String[] inputFiles,
			String[] outputFiles, boolean detached) throws SignatureProcessorException {
		createSignature(inputFiles, outputFiles, detached, profileNames[5]);
	}

	public byte[] createSignature_PKCS7_Parallel(byte[] bytes, byte[] bytes2) throws SignatureProcessorException {
		return createSignature_ParallelP7(bytes, bytes2, profileNames[0]);
	}
	
	/**
	 * The second input becomes a detached source only when it is non-null and non-empty; otherwise
	 * inputFiles2 stays null and a single source is used.
	 */
	public void createSignature_PKCS7_Parallel(String input,
			String output, String input2) throws SignatureProcessorException {
		String[] inputFiles = {input};
		String[] inputFiles2 = null;
		String[] outputFiles = {output};
		if (input2 != null && input2.length() > 0)  {
			inputFiles2 = new String[1];
			inputFiles2[0] = input2;
		}
		createSignature_ParallelP7(inputFiles, outputFiles, inputFiles2, profileNames[0]);
	}

	public void createSignature_PKCS7_Parallel(String[] inputFiles,
			String[] outputFiles, String[] inputFiles2) throws SignatureProcessorException {
		createSignature_ParallelP7(inputFiles, outputFiles, inputFiles2, profileNames[0]);
	}

	public void createSignature_PKCS7_Time_Parallel(String input,
			String output, String input2) throws SignatureProcessorException {
		String[] inputFiles = {input};
		String[] inputFiles2 = null;
		String[] outputFiles = {output};
		if (input2 != null && input2.length() > 0)  {
			inputFiles2 = new String[1];
			inputFiles2[0] = input2;
		}
		createSignature_ParallelP7(inputFiles, outputFiles, inputFiles2, profileNames[1]);
	}

	public void createSignature_PKCS7_Parallel_Time(String[] inputFiles,
			String[] outputFiles, String[] inputFiles2) throws SignatureProcessorException {
		createSignature_ParallelP7(inputFiles, outputFiles, inputFiles2, profileNames[1]);
	}

	public byte[] createSignature_PKCS7_Parallel_Time(byte[] bytes, byte[] bytes2) throws SignatureProcessorException {
		return createSignature_ParallelP7(bytes, bytes2, profileNames[1]);
	}

	/**
	 * Unlike the parallel wrappers, only null is tested here, so an empty input2 string is still
	 * passed on and turned into a detached-data URI.
	 */
	public void createCounterSignature_XAdES_BES(String input,
			String output, String input2) throws SignatureProcessorException {
		String[] inputFiles = {input};
		String[] inputFiles2 = null;
		String[] outputFiles = {output};
		if (input2 != null)  {
			inputFiles2 = new String[1];
			inputFiles2[0] = input2;
		}
		createCounterSignature(inputFiles, outputFiles, inputFiles2, profileNames[2]);
	}
	
	public void createCounterSignature_XAdES_T(String input,
			String output, String input2) throws SignatureProcessorException {
		String[] inputFiles = {input};
		String[] inputFiles2 = null;
		String[] outputFiles = {output};
		if (input2 != null)  {
			inputFiles2 = new String[1];
			inputFiles2[0] = input2;
		}
		createCounterSignature(inputFiles, outputFiles, inputFiles2, profileNames[3]);
	}

	public void createCounterSignature_XAdES_C(String input,
			String output, String input2) throws SignatureProcessorException {
		String[] inputFiles = {input};
		String[] inputFiles2 = null;
		String[] outputFiles = {output};
		if (input2 != null)  {
			inputFiles2 = new String[1];
			inputFiles2[0] = input2;
		}
		createCounterSignature(inputFiles, outputFiles, inputFiles2, profileNames[4]);
	}

	public void createCounterSignature_XAdES_A(String input,
			String output, String input2) throws SignatureProcessorException {
		String[] inputFiles = {input};
		String[] inputFiles2 = null;
		String[] outputFiles = {output};
		if (input2 != null)  {
			inputFiles2 = new String[1];
			inputFiles2[0] = input2;
		}
		createCounterSignature(inputFiles, outputFiles, inputFiles2, profileNames[5]);
	}

	/**
	 * The array overloads pass inputFiles2 through unchanged, so its null, empty or
	 * matching-length rules are those of createCounterSignature.
	 */
	public void createCounterSignature_XAdES_BES(String[] inputFiles,
			String[] outputFiles, String[] inputFiles2) throws SignatureProcessorException {
		createCounterSignature(inputFiles, outputFiles, inputFiles2, profileNames[2]);
	}

	public void createCounterSignature_XAdES_T(String[] inputFiles,
			String[] outputFiles, String[] inputFiles2) throws SignatureProcessorException {
		createCounterSignature(inputFiles, outputFiles, inputFiles2, profileNames[3]);
	}

	public void createCounterSignature_XAdES_C(String[] inputFiles,
			String[] outputFiles, String[] inputFiles2) throws SignatureProcessorException {
		createCounterSignature(inputFiles, outputFiles, inputFiles2, profileNames[4]);
	}

	public void createCounterSignature_XAdES_A(String[] inputFiles,
			String[] outputFiles, String[] inputFiles2) throws SignatureProcessorException {
		createCounterSignature(inputFiles, outputFiles, inputFiles2, profileNames[5]);
	}

}//SignatureProcessor
