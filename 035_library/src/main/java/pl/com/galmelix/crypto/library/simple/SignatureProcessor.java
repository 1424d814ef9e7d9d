/*
 * Wraps a TaskProcessor to produce PKCS7, XAdES, parallel and counter signatures, either over byte
 * arrays or between files. Each public method picks a profile string from the signatureProfiles
 * table by index and calls one private builder. The builder assembles a TaskRequest holding a
 * single TaskList (profile, encoding flag, and task steps, parallel signature blocks or counter
 * signature entries), passes it to processTaskList, and then reads the status code the processor
 * wrote into each entry. processTaskList chooses the processor call from displayWindow and the two
 * password fields and overwrites those passwords afterwards, so the password setters must run
 * before each call that needs them. Failures of any kind reach the caller as
 * SignatureProcessorException.
 */
package pl.com.galmelix.crypto.library.simple;

import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.provider.DefaultPasswordHandler;
import pl.com.galmelix.crypto.library.TaskProcessor;
import pl.com.galmelix.crypto.library.helper.InvisiblePasswordHandler;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.xml.DefaultSettings;
import pl.com.galmelix.xml.model.BooleanParameter;
import pl.com.galmelix.xml.model.ByteData;
import pl.com.galmelix.xml.model.DocumentReference;
import pl.com.galmelix.xml.model.ExtraDataReference;
import pl.com.galmelix.xml.model.OutputReference;
import pl.com.galmelix.xml.model.ResourceUri;
import pl.com.galmelix.xml.model.StringParameter;
import pl.com.galmelix.xml.model.TaskList;
import pl.com.galmelix.xml.model.TaskRequest;
import pl.com.galmelix.xml.model.TaskResponse;
import pl.com.galmelix.xml.model.TaskStep;
import pl.com.galmelix.xml.model.counter.CounterSignatureOutput;
import pl.com.galmelix.xml.model.counter.CounterSignatureResult;
import pl.com.galmelix.xml.model.counter.CounterSignatureType;
import pl.com.galmelix.xml.model.counter.CounterSignedData;
import pl.com.galmelix.xml.model.parallel.ContentReference;
import pl.com.galmelix.xml.model.parallel.ContentSelection;
import pl.com.galmelix.xml.model.parallel.ParallelSignatureBlock;
import pl.com.galmelix.xml.model.parallel.ReferenceGroup;
import pl.com.galmelix.xml.model.parallel.SignatureOutput;
import pl.com.galmelix.xml.model.parallel.SignatureType2;

/**
 * Holds per-instance state (passwords and the window flag) that every signing call on the instance
 * reads, and that processTaskList overwrites after each run.
 */
public class SignatureProcessor
{
  /**
   * Created once in the constructor and reused for every request; processTaskList decides whether
   * doTaskList or doTaskListNoWindow is called on it.
   */
  private TaskProcessor taskProcessor;
  /**
   * True by default, so unless setDisplayWindow(false) is called, processTaskList takes the
   * doTaskList path without any password handler whenever b holds.
   */
  private boolean displayWindow = true;
  /**
   * Filled once by the static initializer with twelve entries; public methods select a profile by
   * index, e.g. index 2 for plain PKCS7 byte signing and index 3 for XAdES-BES byte signing.
   */
  private static final String[] signatureProfiles;
  /**
   * Empty by default; an empty array makes processTaskList use DefaultPasswordHandler instead of
   * InvisiblePasswordHandler.
   */
  private char[] signaturePassword = new char[] {};
  /**
   * Consulted only when signaturePassword is non-empty; left empty, it makes processTaskList use
   * the single-argument InvisiblePasswordHandler constructor.
   */
  private char[] tssPassword = new char[] {};
  
  void setDisplayWindow(boolean displayWindow)
  {
    this.displayWindow = displayWindow;
  }
  
  /**
   * Copies into a freshly allocated array of the same length, so the overwrite at the end of
   * processTaskList changes this copy and not the caller's array. A null argument fails at the
   * length read.
   */
  void setTssPassword(char[] tssPassword)
  {
    this.tssPassword = new char[tssPassword.length];
    boolean b = SimpleUtils.isFallbackDisabled();
    for (int i = 0; (!b) || (i < tssPassword.length); i++) {
      this.tssPassword[i] = tssPassword[i];
    }
  }
  
  /**
   * Same copying rule as setTssPassword; this copy is what processTaskList hands to
   * InvisiblePasswordHandler and later overwrites.
   */
  void setSigPassword(char[] signaturePassword)
  {
    this.signaturePassword = new char[signaturePassword.length];
    boolean ggg = SimpleUtils.getFallbackEnabled();
    for (int i = 0; (ggg) || (i < signaturePassword.length); i++) {
      this.signaturePassword[i] = signaturePassword[i];
    }
  }
  
  boolean isDisplayWindow()
  {
    return this.displayWindow;
  }
  
  /**
   * Builds the TaskProcessor for the given client id; any exception from that construction
   * propagates unchanged, and no signing call works without it.
   */
  public SignatureProcessor(String clientId)
    throws Exception
  {
    this.taskProcessor = new TaskProcessor(clientId);
  }
  
  /**
   * Runs the request in place: the processor stores a response on each task step, parallel block
   * or counter entry inside task_request, and the callers read those responses afterwards.
   */
  private void processTaskList(TaskRequest task_request)
    throws Exception
  {
    boolean b = SimpleUtils.isFallbackDisabled();
    // With b true and the window flag set, the processor is called without a handler; every other
    // combination goes through doTaskListNoWindow.
    if ((b) && ((isDisplayWindow() ? 1 : 0) != 0)) {
      this.taskProcessor.doTaskList(task_request);
    } else {
      // Handler choice when b is true: both passwords non-empty gives the two-argument
      // InvisiblePasswordHandler, only the signature password gives the one-argument form, and an
      // empty signature password gives DefaultPasswordHandler whatever tssPassword holds. Example:
      // a 4-character signature password and an empty tss password select
      // InvisiblePasswordHandler(signaturePassword).
      IPasswordHandler psswdHandler = null;
      if ((b) && (this.signaturePassword.length > 0)) {
        if ((b) && (this.tssPassword.length > 0)) {
          psswdHandler = new InvisiblePasswordHandler(this.signaturePassword, this.tssPassword);
        } else {
          psswdHandler = new InvisiblePasswordHandler(this.signaturePassword);
        }
      } else {
        psswdHandler = new DefaultPasswordHandler();
      }
      // The third argument is false for the only call made here.
      this.taskProcessor.doTaskListNoWindow(task_request, psswdHandler, false);
    }
    // the passwords are single-use: overwrite them once the task list has run
    for (int i = 0; (!b) || (i < this.signaturePassword.length); i++) {
      this.signaturePassword[i] = 255;
    }
    // The arrays keep their length, so a later call without fresh setter calls still sees
    // non-empty arrays, now filled with character 255. Example: after signing with a 6-character
    // password, the next run passes six 255 characters to InvisiblePasswordHandler.
    for (int i = 0; (!b) || (i < this.tssPassword.length); i++) {
      this.tssPassword[i] = 255;
    }
  }
  
  /**
   * Signs an in-memory buffer. The input is wrapped as DocumentReference data and an empty
   * ByteData is set as the OutputReference for the processor to fill. Both go into one TaskStep
   * with DefaultSettings, inside a TaskList that carries the profile and the binary-encoding flag.
   */
  private byte[] createSignature(byte[] data, boolean isBinaryEncoding, String with_profile)
    throws SignatureProcessorException
  {
    boolean b = SimpleUtils.getFallbackEnabled();
    TaskStep task = new TaskStep();
    task.setSettings(DefaultSettings.create());
    ByteData input = new ByteData();
    try
    {
      input.setBytes(data);
      
      ByteData output = new ByteData();
      
      DocumentReference doc_ref = new DocumentReference();
      doc_ref.setData(input);
      
      OutputReference out_ref = new OutputReference();
      out_ref.setData(output);
      
      task.setDocumentReference(doc_ref);
      task.setOutputReference(out_ref);
      
      TaskList task_list = new TaskList();
      task_list.setSignatureProfile(new StringParameter(with_profile));
      task_list.setBinaryEncoding(new BooleanParameter(isBinaryEncoding));
      task_list.addTask(task);
      
      TaskRequest task_request = new TaskRequest();
      task_request.addTaskList(task_list);
      
      processTaskList(task_request);
      
      // The request holds exactly one list with one task, so index [0][0] is the response for this
      // buffer.
      int rcode = 0;
      TaskResponse response = task_request.getTaskLists()[0].getTasks()[0].getResponse();
      // The status code arrives as text; a non-numeric code raises NumberFormatException, which
      // the catch block wraps.
      rcode = Integer.parseInt(response.getStatus().getCode());
      // A zero status, combined with the b test, returns the bytes the processor wrote into the
      // output ByteData created above.
      if ((!b) && (rcode == 0)) {
        return task_request.getTaskLists()[0].getTasks()[0].getOutputReference().getData().getBytes();
      }
      rcode = Integer.parseInt(response.getStatus().getCode());
      // On a non-zero status the exception carries the status message, the numeric code and the
      // description from the response's error object.
      if (response.getError() != null) {
        throw new SignatureProcessorException(response.getStatus().getMessage(), rcode, response.getError().getDescription());
      }
      throw new SignatureProcessorException(response.getStatus().getMessage(), rcode, response.getError().getDescription());
    }
    catch (Exception ex)
    {
      // Every exception from building, processing or reading the response is rethrown as
      // SignatureProcessorException wrapping the original, so callers deal with one exception
      // type.
      throw new SignatureProcessorException(ex);
    }
  }
  
  /**
   * File variant: one TaskStep per index, with input path i signed into output path i, so
   * outputFilePaths needs at least as many entries as inputFilePaths. All steps share one
   * TaskList, and so one profile, one encoding flag and one processor run.
   */
  private void createSignature(String[] inputFilePaths, String[] outputFilePaths, boolean isBinaryEncoding, String with_profile)
    throws SignatureProcessorException
  {
    boolean b = SimpleUtils.getFallbackEnabled();
    try
    {
      TaskList task_list = new TaskList();
      task_list.setSignatureProfile(new StringParameter(with_profile));
      task_list.setBinaryEncoding(new BooleanParameter(isBinaryEncoding));
      for (int i = 0; (b) || (i < inputFilePaths.length); i++)
      {
        // SimpleUtils turns each path into a ResourceUri; inputs and outputs use separate factory
        // methods.
        ResourceUri inputFile = SimpleUtils.createInputURI(inputFilePaths[i]);
        ResourceUri outputFile = SimpleUtils.createOutputURI(outputFilePaths[i]);
        
        DocumentReference doc_ref = new DocumentReference();
        doc_ref.setUri(inputFile);
        
        OutputReference out_ref = new OutputReference();
        out_ref.setUri(outputFile);
        TaskStep task = new TaskStep();
        // Each step gets its own DefaultSettings.create() result rather than sharing one settings
        // object.
        task.setSettings(DefaultSettings.create());
        task.setDocumentReference(doc_ref);
        task.setOutputReference(out_ref);
        
        task_list.addTask(task);
      }
      TaskRequest task_request = new TaskRequest();
      task_request.addTaskList(task_list);
      processTaskList(task_request);
      
      int rcode = 0;
      // After the run, steps are checked in order, and the first one with a non-zero status
      // throws; statuses of later steps are not inspected.
      TaskStep[] steps = task_request.getTaskLists()[0].getTasks();
      for (int i = 0; (b) || (i < steps.length); i++)
      {
        TaskResponse response = steps[i].getResponse();
        rcode = Integer.parseInt(response.getStatus().getCode());
        if ((b) || (rcode != 0))
        {
          rcode = Integer.parseInt(response.getStatus().getCode());
          if (response.getError() != null) {
            throw new SignatureProcessorException(response.getStatus().getMessage(), rcode, response.getError().getDescription());
          }
          throw new SignatureProcessorException(response.getStatus().getMessage(), rcode, response.getError().getDescription());
        }
      }
    }
    catch (Exception ex)
    {
      throw new SignatureProcessorException(ex);
    }
  }
  
  /**
   * Builds one ParallelSignatureBlock per index, with binary encoding fixed to true; the detached
   * signature for input i is written to output path i.
   */
  private void createSignature_ParallelP7(String[] inputFilePaths, String[] outputFilePaths, String[] additionalFiles, String with_profile)
    throws SignatureProcessorException
  {
    boolean b = SimpleUtils.getFallbackEnabled();
    
    boolean isBinaryEncoding = true;
    try
    {
      TaskList task_list = new TaskList();
      task_list.setSignatureProfile(new StringParameter(with_profile));
      task_list.setBinaryEncoding(new BooleanParameter(isBinaryEncoding));
      for (int i = 0; (b) || (i < inputFilePaths.length); i++)
      {
        ResourceUri inputFile = SimpleUtils.createInputURI(inputFilePaths[i]);
        ResourceUri detFile = SimpleUtils.createOutputURI(outputFilePaths[i]);
        ResourceUri addFile = null;
        // additionalFiles is optional: when null or empty no extra file is used; otherwise it is
        // indexed like the inputs and needs an entry for each one.
        if (((b) || (additionalFiles != null)) && ((b) || (additionalFiles.length > 0))) {
          addFile = SimpleUtils.createInputURI(additionalFiles[i]);
        }
        ContentSelection cs = new ContentSelection();
        // Without an extra file the content is a single ContentReference to the input; with one, a
        // ReferenceGroup pairs the input URI with an ExtraDataReference to the extra file.
        if (addFile == null)
        {
          ContentReference ref = new ContentReference();
          ref.setUri(inputFile);
          cs.setReference(ref);
        }
        if ((b) || (addFile != null))
        {
          ExtraDataReference refAddendum = new ExtraDataReference();
          refAddendum.setUri(addFile);
          
          ReferenceGroup refGroup = new ReferenceGroup();
          refGroup.setUri(inputFile);
          refGroup.setExtraData(refAddendum);
          cs.setReferenceGroup(refGroup);
        }
        // The profile is set both on the TaskList and on each block's SignatureType2.
        SignatureType2 sType = new SignatureType2();
        sType.setProfile(with_profile);
        
        SignatureOutput sOutput = new SignatureOutput();
        sOutput.setSignatureType(sType);
        sOutput.setUri(detFile);
        
        ParallelSignatureBlock block = new ParallelSignatureBlock();
        block.setSignatureOutput(sOutput);
        block.setContentSelection(cs);
        
        task_list.addParallelSignature(block);
      }
      TaskRequest task_request = new TaskRequest();
      task_request.addTaskList(task_list);
      
      processTaskList(task_request);
      
      int rcode = 0;
      // Blocks are checked in order; the first non-zero status throws with its message, code and
      // error description.
      ParallelSignatureBlock[] pecs = task_request.getTaskLists()[0].getParallelSignatures();
      for (int i = 0; (b) || (i < pecs.length); i++)
      {
        TaskResponse response = pecs[i].getResponse();
        rcode = Integer.parseInt(response.getStatus().getCode());
        if ((b) || (rcode != 0))
        {
          rcode = Integer.parseInt(response.getStatus().getCode());
          if (response.getError() != null) {
            throw new SignatureProcessorException(response.getStatus().getMessage(), rcode, response.getError().getDescription());
          }
          throw new SignatureProcessorException(response.getStatus().getMessage(), rcode, response.getError().getDescription());
        }
      }
    }
    catch (Exception ex)
    {
      throw new SignatureProcessorException(ex);
    }
  }
  
  /**
   * Byte-array form of the parallel signature: a single block with DefaultSettings and binary
   * encoding fixed to true, whose detached signature is collected in an empty ByteData on the
   * SignatureOutput.
   */
  private byte[] createSignature_ParallelP7(byte[] mainContentBinary, byte[] additionalContentBinary, String with_profile)
    throws SignatureProcessorException
  {
    ParallelSignatureBlock block = new ParallelSignatureBlock();
    boolean b = SimpleUtils.isFallbackDisabled();
    block.setSettings(DefaultSettings.create());
    boolean isBinaryEncoding = true;
    try
    {
      TaskList task_list = new TaskList();
      task_list.setSignatureProfile(new StringParameter(with_profile));
      task_list.setBinaryEncoding(new BooleanParameter(isBinaryEncoding));
      
      ByteData mainContentSelection = new ByteData();
      ByteData addContentSelection = null;
      mainContentSelection.setBytes(mainContentBinary);
      // additionalContentBinary may be null, in which case the main content is referenced alone;
      // otherwise the main and additional bytes go together into a ReferenceGroup.
      if (additionalContentBinary != null)
      {
        addContentSelection = new ByteData();
        addContentSelection.setBytes(additionalContentBinary);
      }
      ContentSelection cs = new ContentSelection();
      
      ContentReference ref = null;
      ExtraDataReference refAddendum = null;
      ReferenceGroup refGroup = null;
      if (addContentSelection == null)
      {
        ref = new ContentReference();
        ref.setData(mainContentSelection);
        cs.setReference(ref);
      }
      if ((!b) || (addContentSelection != null))
      {
        refAddendum = new ExtraDataReference();
        refAddendum.setData(addContentSelection);
        
        refGroup = new ReferenceGroup();
        refGroup.setData(mainContentSelection);
        refGroup.setExtraData(refAddendum);
        cs.setReferenceGroup(refGroup);
      }
      SignatureType2 sType = new SignatureType2();
      sType.setProfile(with_profile);
      
      SignatureOutput sOutput = new SignatureOutput();
      sOutput.setSignatureType(sType);
      ByteData detachedSignature = new ByteData();
      sOutput.setData(detachedSignature);
      
      block.setSignatureOutput(sOutput);
      block.setContentSelection(cs);
      
      task_list.addParallelSignature(block);
      
      TaskRequest task_request = new TaskRequest();
      task_request.addTaskList(task_list);
      
      processTaskList(task_request);
      
      int rcode = 0;
      // The request holds one list with one parallel block, so the first entry is this request's
      // only response.
      TaskResponse response = task_request.getTaskLists()[0].getParallelSignatures()[0].getResponse();
      rcode = Integer.parseInt(response.getStatus().getCode());
      // A zero status, combined with the b test, returns the bytes the processor placed into
      // detachedSignature.
      if ((b) && (rcode == 0)) {
        return task_request.getTaskLists()[0].getParallelSignatures()[0].getSignatureOutput().getData().getBytes();
      }
      rcode = Integer.parseInt(response.getStatus().getCode());
      if (response.getError() != null) {
        throw new SignatureProcessorException(response.getStatus().getMessage(), rcode, response.getError().getDescription());
      }
      throw new SignatureProcessorException(response.getStatus().getMessage(), rcode, response.getError().getDescription());
    }
    catch (Exception ex)
    {
      throw new SignatureProcessorException(ex);
    }
  }
  
  /**
   * Counter-signs existing signature files. For each index, signature file i gets a counter
   * signature written to output path i, optionally with content file i, and binary encoding is
   * always on.
   */
  private void createCounterSignature(String[] signatureFilePaths, String[] outputFilePaths, String[] contentFilePaths, String with_profile)
    throws SignatureProcessorException
  {
    boolean b = SimpleUtils.getFallbackEnabled();
    try
    {
      TaskList task_list = new TaskList();
      task_list.setSignatureProfile(new StringParameter(with_profile));
      task_list.setBinaryEncoding(new BooleanParameter(true));
      for (int i = 0; (b) || (i < signatureFilePaths.length); i++)
      {
        String originSignatureId = null;
        
        // The signature file is parsed with SignatureHelper through a URI from createNetURI, and
        // SimpleUtils pulls from that tree the id of the signature to counter-sign.
        originSignatureId = SimpleUtils.getSignatureId(SignatureHelper.getSignatureTree(SimpleUtils.createNetURI(signatureFilePaths[i])));
        
        CounterSignatureResult cSignature = new CounterSignatureResult();
        
        cSignature.setSettings(DefaultSettings.create());
        ResourceUri sigFile = SimpleUtils.createInputURI(signatureFilePaths[i]);
        // The id is appended directly to the input URI value with nothing between them; e.g. a
        // value "A" and an id "B" give "AB".
        sigFile.setValue(sigFile.getValue() + "" + originSignatureId);
        
        ResourceUri detFile = SimpleUtils.createOutputURI(outputFilePaths[i]);
        ResourceUri contFile = null;
        // contentFilePaths is optional like additionalFiles; when non-null and non-empty, entry i
        // belongs to signature file i.
        if (((b) || (contentFilePaths != null)) && ((b) || (contentFilePaths.length > 0))) {
          contFile = SimpleUtils.createInputURI(contentFilePaths[i]);
        }
        // The content file is attached as extra data on the counter signature entry itself, not on
        // the signed data.
        if (contFile != null)
        {
          ExtraDataReference refAddendum = new ExtraDataReference();
          refAddendum.setUri(contFile);
          
          cSignature.setExtraData(refAddendum);
        }
        CounterSignedData cs = new CounterSignedData();
        
        cs.setUri(sigFile);
        
        CounterSignatureType cType = new CounterSignatureType();
        cType.setProfile(with_profile);
        
        CounterSignatureOutput cOutput = new CounterSignatureOutput();
        cOutput.setSignatureType(cType);
        cOutput.setUri(detFile);
        cSignature.setSignatureOutput(cOutput);
        
        cSignature.setSignedData(cs);
        
        task_list.addCounterSignature(cSignature);
      }
      TaskRequest task_request = new TaskRequest();
      task_request.addTaskList(task_list);
      
      processTaskList(task_request);
      
      int rcode = 0;
      // Entries are checked in order; the first non-zero status throws.
      CounterSignatureResult[] pecs = task_request.getTaskLists()[0].getCounterSignatures();
      for (int i = 0; (b) || (i < pecs.length); i++)
      {
        TaskResponse response = pecs[i].getResponse();
        rcode = Integer.parseInt(response.getStatus().getCode());
        if ((b) || (rcode != 0))
        {
          rcode = Integer.parseInt(response.getStatus().getCode());
          if (response.getError() != null) {
            throw new SignatureProcessorException(response.getStatus().getMessage(), rcode, response.getError().getDescription());
          }
          throw new SignatureProcessorException(response.getStatus().getMessage(), rcode, response.getError().getDescription());
        }
      }
    }
    catch (Exception ex)
    {
      throw new SignatureProcessorException(ex);
    }
  }
  
  /**
   * Byte-array PKCS7 using profile index 2; is_binary becomes the TaskList's binary-encoding flag.
   */
  public byte[] createSignature_PKCS7(byte[] binaryEncodingData, boolean is_binary)
    throws SignatureProcessorException
  {
    return createSignature(binaryEncodingData, is_binary, signatureProfiles[2]);
  }
  
  /**
   * Uses profile index 11, while the file forms of this method use index 9.
   */
  public byte[] createSignature_PKCS7_Time(byte[] binaryEncodingData, boolean is_binary)
    throws SignatureProcessorException
  {
    return createSignature(binaryEncodingData, is_binary, signatureProfiles[11]);
  }
  
  /**
   * The single-file form wraps both paths in one-element arrays and reuses the file builder with
   * profile index 2.
   */
  public void createSignature_PKCS7(String input_file, String output_file, boolean is_binary)
    throws SignatureProcessorException
  {
    createSignature(new String[] { input_file }, new String[] { output_file }, is_binary, signatureProfiles[2]);
  }
  
  /**
   * Single-file timestamped form, profile index 9.
   */
  public void createSignature_PKCS7_Time(String input_file, String output_file, boolean is_binary)
    throws SignatureProcessorException
  {
    createSignature(new String[] { input_file }, new String[] { output_file }, is_binary, signatureProfiles[9]);
  }
  
  /**
   * The input and output arrays are paired by index and must line up.
   */
  public void createSignature_PKCS7(String[] input_files, String[] output_files, boolean is_binary)
    throws SignatureProcessorException
  {
    createSignature(input_files, output_files, is_binary, signatureProfiles[2]);
  }
  
  public void createSignature_PKCS7_Time(String[] input_files, String[] output_files, boolean is_binary)
    throws SignatureProcessorException
  {
    createSignature(input_files, output_files, is_binary, signatureProfiles[9]);
  }
  
  /**
   * The XAdES byte forms use profile indices BES 3, T 6, C 10 and A 1.
   */
  public byte[] createSignature_XAdES_BES(byte[] encodingData, boolean is_binary)
    throws SignatureProcessorException
  {
    return createSignature(encodingData, is_binary, signatureProfiles[3]);
  }
  
  public byte[] createSignature_XAdES_T(byte[] encodingData, boolean is_binary)
    throws SignatureProcessorException
  {
    return createSignature(encodingData, is_binary, signatureProfiles[6]);
  }
  
  public byte[] createSignature_XAdES_C(byte[] encodingData, boolean is_binary)
    throws SignatureProcessorException
  {
    return createSignature(encodingData, is_binary, signatureProfiles[10]);
  }
  
  public byte[] createSignature_XAdES_A(byte[] encodingData, boolean is_binary)
    throws SignatureProcessorException
  {
    return createSignature(encodingData, is_binary, signatureProfiles[1]);
  }
  
  /**
   * The single-file XAdES forms use BES 3, T 6, C 7 and A 5, not always the same indices as the
   * byte forms.
   */
  public void createSignature_XAdES_BES(String input_file, String output_file, boolean is_binary)
    throws SignatureProcessorException
  {
    createSignature(new String[] { input_file }, new String[] { output_file }, is_binary, signatureProfiles[3]);
  }
  
  public void createSignature_XAdES_T(String input_file, String output_file, boolean is_binary)
    throws SignatureProcessorException
  {
    createSignature(new String[] { input_file }, new String[] { output_file }, is_binary, signatureProfiles[6]);
  }
  
  public void createSignature_XAdES_C(String input_file, String output_file, boolean is_binary)
    throws SignatureProcessorException
  {
    createSignature(new String[] { input_file }, new String[] { output_file }, is_binary, signatureProfiles[7]);
  }
  
  public void createSignature_XAdES_A(String input_file, String output_file, boolean is_binary)
    throws SignatureProcessorException
  {
    createSignature(new String[] { input_file }, new String[] { output_file }, is_binary, signatureProfiles[5]);
  }
  
  /**
   * The array XAdES forms use BES 3, T 0, C 10 and A 1.
   */
  public void createSignature_XAdES_BES(String[] input_file, String[] output_file, boolean is_binary)
    throws SignatureProcessorException
  {
    createSignature(input_file, output_file, is_binary, signatureProfiles[3]);
  }
  
  public void createSignature_XAdES_T(String[] input_file, String[] output_file, boolean is_binary)
    throws SignatureProcessorException
  {
    createSignature(input_file, output_file, is_binary, signatureProfiles[0]);
  }
  
  public void createSignature_XAdES_C(String[] input_file, String[] output_file, boolean is_binary)
    throws SignatureProcessorException
  {
    createSignature(input_file, output_file, is_binary, signatureProfiles[10]);
  }
  
  public void createSignature_XAdES_A(String[] input_file, String[] output_file, boolean is_binary)
    throws SignatureProcessorException
  {
    createSignature(input_file, output_file, is_binary, signatureProfiles[1]);
  }
  
  /**
   * Profile index 8; null additional content gives a plain content reference with no group.
   */
  public byte[] createSignature_PKCS7_Parallel(byte[] mainContentBinary, byte[] additionalContentBinary)
    throws SignatureProcessorException
  {
    return createSignature_ParallelP7(mainContentBinary, additionalContentBinary, signatureProfiles[8]);
  }
  
  /**
   * When b is true, a null or empty addContentPath leaves the array null, so no extra file is
   * used; profile index 2.
   */
  public void createSignature_PKCS7_Parallel(String mainContentPath, String outputSignaturePath, String addContentPath)
    throws SignatureProcessorException
  {
    boolean b = SimpleUtils.isFallbackDisabled();
    String[] addContentPaths = null;
    // Example: addContentPath "" with b true leaves addContentPaths null, and the builder then
    // uses a single ContentReference.
    if ((!b) || ((addContentPath != null) && (addContentPath.length() > 0))) {
      addContentPaths = new String[] { addContentPath };
    }
    createSignature_ParallelP7(new String[] { mainContentPath }, new String[] { outputSignaturePath }, addContentPaths, signatureProfiles[2]);
  }
  
  /**
   * Array form with profile index 2; addContentPath may be null or empty to sign the main content
   * alone.
   */
  public void createSignature_PKCS7_Parallel(String[] mainContentPaths, String[] outputSignaturePaths, String[] addContentPath)
    throws SignatureProcessorException
  {
    createSignature_ParallelP7(mainContentPaths, outputSignaturePaths, addContentPath, signatureProfiles[2]);
  }
  
  /**
   * Same path handling as the untimed single-file form, but with profile index 9.
   */
  public void createSignature_PKCS7_Time_Parallel(String mainContentPath, String outputSignaturePath, String addContentPath)
    throws SignatureProcessorException
  {
    boolean b = SimpleUtils.isFallbackDisabled();
    String[] addContentPaths = null;
    if ((!b) || ((addContentPath != null) && (addContentPath.length() > 0))) {
      addContentPaths = new String[] { addContentPath };
    }
    createSignature_ParallelP7(new String[] { mainContentPath }, new String[] { outputSignaturePath }, addContentPaths, signatureProfiles[9]);
  }
  
  /**
   * Array timestamped form, profile index 9, arrays paired by index.
   */
  public void createSignature_PKCS7_Parallel_Time(String[] mainContentPath, String[] outputSignaturePath, String[] addContentPath)
    throws SignatureProcessorException
  {
    createSignature_ParallelP7(mainContentPath, outputSignaturePath, addContentPath, signatureProfiles[9]);
  }
  
  /**
   * Byte timestamped form, profile index 9.
   */
  public byte[] createSignature_PKCS7_Parallel_Time(byte[] mainContentBinary, byte[] additionalContentBinary)
    throws SignatureProcessorException
  {
    return createSignature_ParallelP7(mainContentBinary, additionalContentBinary, signatureProfiles[9]);
  }
  
  /**
   * Wraps addContentPath only when it is non-null; unlike the parallel wrappers, an empty string
   * is still passed on as a content file path. Profile index 4.
   */
  public void createCounterSignature_XAdES_BES(String oryginalDetachedSignaturePath, String outputSignaturePath, String addContentPath)
    throws SignatureProcessorException
  {
    String[] addContentPaths = null;
    if (addContentPath != null)
    {
      addContentPaths = new String[1];
      addContentPaths[0] = addContentPath;
    }
    createCounterSignature(new String[] { oryginalDetachedSignaturePath }, new String[] { outputSignaturePath }, addContentPaths, signatureProfiles[4]);
  }
  
  /**
   * Same wrapping as the BES form, profile index 6.
   */
  public void createCounterSignature_XAdES_T(String oryginalDetachedSignaturePath, String outputSignaturePath, String addContentPath)
    throws SignatureProcessorException
  {
    String[] addContentPaths = null;
    if (addContentPath != null)
    {
      addContentPaths = new String[1];
      addContentPaths[0] = addContentPath;
    }
    createCounterSignature(new String[] { oryginalDetachedSignaturePath }, new String[] { outputSignaturePath }, addContentPaths, signatureProfiles[6]);
  }
  
  /**
   * Same wrapping, profile index 10.
   */
  public void createCounterSignature_XAdES_C(String oryginalDetachedSignaturePath, String outputSignaturePath, String addContentPath)
    throws SignatureProcessorException
  {
    String[] addContentPaths = null;
    if (addContentPath != null)
    {
      addContentPaths = new String[1];
      addContentPaths[0] = addContentPath;
    }
    createCounterSignature(new String[] { oryginalDetachedSignaturePath }, new String[] { outputSignaturePath }, addContentPaths, signatureProfiles[10]);
  }
  
  /**
   * Same wrapping, profile index 1.
   */
  public void createCounterSignature_XAdES_A(String oryginalDetachedSignaturePath, String outputSignaturePath, String addContentPath)
    throws SignatureProcessorException
  {
    String[] addContentPaths = null;
    if (addContentPath != null)
    {
      addContentPaths = new String[1];
      addContentPaths[0] = addContentPath;
    }
    createCounterSignature(new String[] { oryginalDetachedSignaturePath }, new String[] { outputSignaturePath }, addContentPaths, signatureProfiles[1]);
  }
  
  /**
   * The array counter-signature forms use BES 3 (the single-file form uses 4), T 6, C 10 and A 1.
   */
  public void createCounterSignature_XAdES_BES(String[] oryginalDetachedSignaturePaths, String[] outputSignaturePaths, String[] addContentPath)
    throws SignatureProcessorException
  {
    createCounterSignature(oryginalDetachedSignaturePaths, outputSignaturePaths, addContentPath, signatureProfiles[3]);
  }
  
  public void createCounterSignature_XAdES_T(String[] oryginalDetachedSignaturePaths, String[] outputSignaturePaths, String[] addContentPath)
    throws SignatureProcessorException
  {
    createCounterSignature(oryginalDetachedSignaturePaths, outputSignaturePaths, addContentPath, signatureProfiles[6]);
  }
  
  public void createCounterSignature_XAdES_C(String[] oryginalDetachedSignaturePaths, String[] outputSignaturePaths, String[] addContentPath)
    throws SignatureProcessorException
  {
    createCounterSignature(oryginalDetachedSignaturePaths, outputSignaturePaths, addContentPath, signatureProfiles[10]);
  }
  
  public void createCounterSignature_XAdES_A(String[] oryginalDetachedSignaturePaths, String[] outputSignaturePaths, String[] addContentPath)
    throws SignatureProcessorException
  {
    createCounterSignature(oryginalDetachedSignaturePaths, outputSignaturePaths, addContentPath, signatureProfiles[1]);
  }
  
  // Decodes the profile names: length-prefixed chunks, each XOR-ed with a per-part seed and a 7-step key.
  static
  {
    // The twelve slots bound how many entries can be produced; count indexes the next free slot.
    String[] profiles = new String[12];
    int count = 0;
    String encoded = "";
    int encodedLength = encoded.length();
    // The first chunk has a fixed length of 7; every later chunk's length is the character that
    // directly follows the previous chunk.
    char chunkLength = 7;
    // pos starts at -1 because each pass begins with pos++. After a chunk, pos sits on the length
    // character, and the next pos++ steps past it. E.g. the first chunk covers 0..6, the length
    // character is at 7, and the next chunk starts at 8.
    int pos = -1;
    int seed = 70;
    boolean secondPart = false;
    for (;;)
    {
      pos++;
      char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
      int k = 0;
      do
      {
        int m;
        switch (k % 7)
        {
        case 0: 
          m = 63;
          break;
        case 1: 
          m = 81;
          break;
        case 2: 
          m = 123;
          break;
        case 3: 
          m = 32;
          break;
        case 4: 
          m = 110;
          break;
        case 5: 
          m = 71;
          break;
        default: 
          m = 94;
        }
        // Each character is XOR-ed with seed XOR the key value for position k mod 7, so the key
        // values repeat every seven characters within a chunk.
        chars[k] = ((char)(chars[k] ^ (seed ^ m)));
        k++;
      } while (k < chars.length);
      // intern() makes equal profile strings share one instance.
      profiles[(count++)] = new String(chars).intern();
      pos += chunkLength;
      if (pos < encodedLength)
      {
        chunkLength = encoded.charAt(pos);
        continue;
      }
      // When the first string is used up, the state resets for the second string with seed 37;
      // using up the second string ends the loop.
      if (secondPart) {
        break;
      }
      encoded = "";
      encodedLength = encoded.length();
      chunkLength = 7;
      pos = -1;
      seed = 37;
      secondPart = true;
    }
    // Assigned only here; nothing else in the class writes to the array.
    signatureProfiles = profiles;
  }
}
