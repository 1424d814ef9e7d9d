package pl.com.galmelix.crypto.library.simple;

import java.net.URI;
import java.net.URISyntaxException;

import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.TaskProcessor;
import pl.com.galmelix.crypto.library.helper.InvisiblePasswordHandler;
import pl.com.galmelix.crypto.library.SilentPasswordHandler;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.xml.model.SignatureInput;
import pl.com.galmelix.xml.model.ContentData;
import pl.com.galmelix.xml.model.SignedContent;
import pl.com.galmelix.xml.model.BinaryData;
import pl.com.galmelix.xml.model.SignatureFormat;
import pl.com.galmelix.xml.model.SignatureEntry;
import pl.com.galmelix.xml.model.TaskList;
import pl.com.galmelix.xml.model.VerificationOptions;
import pl.com.galmelix.xml.model.VerificationParameters;
import pl.com.galmelix.xml.model.VerifyingTask;
import pl.com.galmelix.xml.model.SignatureList;
import pl.com.galmelix.xml.model.tasks.SaveTask;
import pl.com.galmelix.xml.model.BasicVerification;
import pl.com.galmelix.xml.model.TimeStampVerification;
import pl.com.galmelix.xml.model.InputReference;
import pl.com.galmelix.xml.model.DisplayTask;
import pl.com.galmelix.xml.model.VerificationStatus;
import pl.com.galmelix.xml.XmlIds;

public class VerificationProcessor {

	private boolean displayWindow = true;
	
	protected void setDisplayWindow(boolean displayWindow) {
		this.displayWindow = displayWindow;
	}
	
	private char[] tssPassword = new char[0];
	
	protected void setTssPassword(char[] tssPassword) {
		this.tssPassword = new char[tssPassword.length];
		for(int i = 0; i < tssPassword.length; i++) { 	
			this.tssPassword[i] = tssPassword[i];
		}
	}
	
	private boolean isDisplayWindow() {
		return this.displayWindow;
	}
	
	TaskProcessor taskProcessor;	
	
	public VerificationProcessor(String settingsFile) throws Exception {
        this.taskProcessor = new TaskProcessor(settingsFile);
	}
	
	private void processTaskList(TaskList taskList) throws Exception {
		try {
			if(isDisplayWindow()) {
				taskProcessor.doTaskList(taskList);	
			}
			else {
				IPasswordHandler ph;
				if(tssPassword.length>0)
					ph = new InvisiblePasswordHandler(tssPassword);
				else
					ph = new SilentPasswordHandler();
				taskProcessor.doTaskListNoWindow(taskList, ph, false);
			}
			// the password is wiped once the task list has been processed
			for(int i = 0; i < tssPassword.length; i++) {
				this.tssPassword[i] = (char)0xFF;
			}
		} catch(Exception e) {
			throw e;
		}
	}
		
	private SignatureEntry createSignature(SignatureWrapper signature, VerificationProcessor$SignedDataWrapper signedData, String detachedUri, boolean includeData) throws  URISyntaxException {
		
		VerificationParameters ds = new VerificationParameters();
		VerificationOptions signedInfo = new VerificationOptions();
		signedInfo.setTimeStampVerification(new TimeStampVerification());
		if(signature.getSignatureTimeStamp()!=null) {
			signedInfo.getTimeStampVerification().setTimeStampId(signature.getSignatureTimeStamp().getTimeStampId());
		}
		ds.setOptions(signedInfo);
		
		SignatureEntry signatureType = new SignatureEntry();										
		signatureType.setId(XmlIds.newId());				
		
		URI uri = new URI(signature.getSignatureElement());
		signatureType.setSignatureUri(uri);
		
		SignatureFormat object = new SignatureFormat();
		signatureType.setFormat(object);
		
		if(signature.getSignatureType().equals(SignatureType.XAdES_BES)) {
			object.setName(strings[4]);
			signedInfo.setBasicVerification(new BasicVerification());
			signedInfo.setTimeStampVerification(null);
		}																																				
		else if(signature.getSignatureType().equals(SignatureType.XAdES_T)) {
			object.setName(strings[15]);
		}																																											
		else if(signature.getSignatureType().equals(SignatureType.XAdES_C)) {
			object.setName(strings[5]);
		}																																											
		else if(signature.getSignatureType().equals(SignatureType.XAdES_A)) {
			object.setName(strings[16]);
		}																																																								
		else if(signature.getSignatureType().equals(SignatureType.PKCS7)) {
			object.setName(strings[17]);
			signedInfo.setBasicVerification(new BasicVerification());
			signedInfo.setTimeStampVerification(null);
		}																																																																																																																																																																																																															
		else if(signature.getSignatureType().equals(SignatureType.PKCS7_T)) {
			object.setName(strings[2]);
		}																																																															
		else if(signature.getSignatureType().equals(SignatureType.CERBER)) {
			object.setName(strings[12]);
			signedInfo.setBasicVerification(new BasicVerification());
			signedInfo.setTimeStampVerification(null);
		}																																																															
		else if(signature.getSignatureType().equals(SignatureType.EPO_XAdES_BES)) {
			object.setName(strings[1]);
			signedInfo.setBasicVerification(new BasicVerification());
			signedInfo.setTimeStampVerification(null);
		}																																																																											
		else if(signature.getSignatureType().equals(SignatureType.SMIME)) {
			object.setName(strings[9]);
			signedInfo.setBasicVerification(new BasicVerification());
			signedInfo.setTimeStampVerification(null);								
		}																																																																												
		else if(signature.getSignatureType().equals(SignatureType.SMIME_T)) {
			object.setName(strings[10]);
		}																																																																
		else if(signature.getSignatureType().equals(SignatureType.ELS)) {
			object.setName(strings[13]);
			signedInfo.setBasicVerification(new BasicVerification());
			signedInfo.setTimeStampVerification(null);
		}
		else {
			object.setName(strings[14]);
		}
		if(signedData!=null && signedData.data!=null) {
			SignedContent edi = new SignedContent();
			edi.setBinary(new BinaryData(signedData.data));
			signatureType.setSignedContent(edi);
		}
		else if(signedData!=null && signedData.text!=null) {
			SignedContent edi = new SignedContent();
			edi.setReference(SimpleUtils.createInputURI(signedData.text));
			signatureType.setSignedContent(edi);							
		}
		signatureType.setParameters(ds);
		
		if(detachedUri != null) {
			ContentData childNode = new ContentData();
			childNode.setSource(SimpleUtils.createInputURI(detachedUri));
			signatureType.setContent(childNode);
		}									
		if(includeData) {
			ContentData childNode = new ContentData();	
			childNode.setData(new BinaryData());
			signatureType.setContent(childNode);
		}
													
		return signatureType;
	}					
	
	private void parseWrappers(SignatureWrapper[] sigs, SignatureList signatures, VerificationProcessor$SignedDataWrapper signedData, String detachedUri, boolean includeData) throws  URISyntaxException {
		
		for(int i=0; i<sigs.length; i++) {
			
			if(sigs[i].getChilds().length>0) {
				parseWrappers(sigs[i].getChilds(), signatures, signedData, detachedUri, includeData);
			}								
			else {
				signatures.addSignature(createSignature(sigs[i], signedData, detachedUri, includeData));
			}
		}			
	}
	
	private static final String[]  strings;
	public static final String pkcs7TForm;
	public static final String xadesTForm;
	public static final String xadesCForm;
	public static final String xadesAForm;
	// decodes the string table from two packed literals
	static {
		String[] decoded = new String[18];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char partLength = '\t';
		int pos = -1;
		int key = 116;
		boolean lastPart = false;
		while(true) {
			pos++;
			char[] cs = packed.substring(pos, pos + partLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch(j % 7) {
					case 0:
						mask = 102;
						break;
					case 1:
						mask = 7;
						break;
					case 2:
						mask = 18;
						break;
					case 3:
						mask = 78;
						break;
					case 4:
						mask = 58;
						break;
					case 5:
						mask = 12;
						break;
					default:
						mask = 63;
						break;
				}
				cs[j] = (char)(cs[j] ^ (key ^ mask));
				j++;
			} while(j < cs.length);
			decoded[count++] = new String(cs).intern();
			if((pos += partLength) < packedLength) {
				partLength = packed.charAt(pos);
				continue;
			}
			if(lastPart)
				break;
			packed = "";
			packedLength = packed.length();
			partLength = '\u0007';
			pos = -1;
			key = 102;
			lastPart = true;
		}
		strings = decoded;
		xadesCForm = decoded[5];
		xadesAForm = decoded[16];
		xadesTForm = decoded[15];
		pkcs7TForm = decoded[2];
	}
	
	private VerifyingTask createVerifyingTask(String selectedFormat) {																														
		DisplayTask displayTask = new DisplayTask();
		displayTask.setDisplayFormat(strings[4]);
		SaveTask saveTask = new SaveTask();
		saveTask.setSaveFormat(strings[17]);
		// a selected format replaces the default save or display format
		if(selectedFormat!=null) {
			if(selectedFormat.equals(strings[7]))
				saveTask.setSaveFormat(selectedFormat);
			if(selectedFormat.equals(strings[3]))
				displayTask.setDisplayFormat(selectedFormat);
			else if(selectedFormat.equals(strings[8]))
				displayTask.setDisplayFormat(selectedFormat);
			else if(selectedFormat.equals(strings[6]))
				displayTask.setDisplayFormat(selectedFormat);
		}
		 
		VerifyingTask xadesTask = new VerifyingTask();
		xadesTask.setSaveTask(saveTask);
		xadesTask.setDisplayTask(displayTask);
		 
		return xadesTask;
	}	
	
	public byte[] verifySignature(byte[] data, String selectedFormat) throws VerificationProcessorException {		
		return verifySignature(data, null, selectedFormat);
	}		
	
	public byte[] verifySignature(byte[] data) throws VerificationProcessorException {
		return verifySignature(data, null, null);
	}
	
	public byte[] verifySignature(byte[] data, byte[] signedData) throws VerificationProcessorException {
		return verifySignature(data, signedData, null);
	}
	
	public byte[] verifySignature(byte[] data, byte[] signedData, String selectedFormat) throws VerificationProcessorException {
		try {
			SignatureInput f = new SignatureInput();
			BinaryData content = new BinaryData();
			content.setValue(data);
			f.setBinaryInput(content);
			SignatureList signatures = new SignatureList();
			
			VerificationProcessor$SignedDataWrapper sign = new VerificationProcessor$SignedDataWrapper(this, signedData);
			SignatureWrapper[] sigs = SignatureHelper.getSignatureTree(data);
			parseWrappers(sigs, signatures, sign, null, true);
			signatures.setInput(f);
			
			DisplayTask displayTask = new DisplayTask();
			displayTask.setDisplayFormat(strings[0]);
			SaveTask saveTask = new SaveTask();
			saveTask.setSaveFormat(strings[11]);
			
			VerifyingTask xadesTask = createVerifyingTask(selectedFormat);
			xadesTask.addSignatureList(signatures);	
			
			TaskList taskList = new TaskList();
			taskList.addTask(xadesTask);		
			
			processTaskList(taskList);		
			
			BinaryData output = null;
			for(int j = 0; j < taskList.getTasks()[0].getSignatureLists()[0].getSignatures().length; j++) {
				VerificationStatus sts = taskList.getTasks()[0].getSignatureLists()[0].getSignatures()[j].getStatus();
				if(Integer.parseInt(sts.getResult().getCode())!=0) {
					throw new VerificationProcessorException(sts.getResult().getDescription(), Integer.parseInt(sts.getResult().getCode()), sts.getDetails().getText());
				}
				ContentData l = taskList.getTasks()[0].getSignatureLists()[0].getSignatures()[j].getContent();
				if(l!=null && l.getData()!=null) {
					output = taskList.getTasks()[0].getSignatureLists()[0].getSignatures()[j].getContent().getData();
				}
			}
			
			if(output==null)
				return null;
			
			return output.getValue();
		}
		catch(VerificationProcessorException e) {
			throw e; 
		}
		catch(Exception e) {
			throw new VerificationProcessorException(e);
		}
	}
	
	public void verifySignature(String[] signPath) throws VerificationProcessorException {
		verifySignature(signPath, null, null, null);
	}
	
	public void verifySignature(String[] signPath, String[] signedData) throws VerificationProcessorException {
		verifySignature(signPath, signedData, null, null);
	}
	
	public void verifySignature(String[] signPath, String[] detached, String selectedFormat) throws VerificationProcessorException {
		verifySignature(signPath, null, detached, selectedFormat);
	}
	
	public void verifySignature(String[] signPath, String[] signedData, String[] detached, String selectedFormat) throws VerificationProcessorException {
		try {
			VerifyingTask xadesTask = createVerifyingTask(selectedFormat);
			
			VerificationProcessor$SignedDataWrapper[] sign2 = new VerificationProcessor$SignedDataWrapper[signPath.length];
			
			if(signedData!=null && signedData.length > 0) {
				sign2 = new VerificationProcessor$SignedDataWrapper[signedData.length];
				for(int i = 0; i < signedData.length; i++) {
					sign2[i] = new VerificationProcessor$SignedDataWrapper(this, signedData[i]);
				}
			}		
					
			for(int i = 0; i < signPath.length; i++) {			

				SignatureInput f = new SignatureInput();
				InputReference input = SimpleUtils.createInputURI(signPath[i]);
				f.setReferenceInput(input);
				SignatureList signatures = new SignatureList();
				
				SignatureWrapper[] sig = SignatureHelper.getSignatureTree(input.readBytes());	
				
				try { 
					if(detached!=null && detached.length==signPath.length)
						parseWrappers(sig, signatures,  sign2[i], detached[i], false);
					else
						parseWrappers(sig, signatures,  sign2[i], null, false);
					signatures.setInput(f);
					xadesTask.addSignatureList(signatures);	
				}
				catch(Exception e) {
					throw e;
				}						
			}		
					
			TaskList taskList = new TaskList();
			taskList.addTask(xadesTask);
					
			processTaskList(taskList);		
			
			for(int i = 0; i < taskList.getTasks()[0].getSignatureLists()[0].getSignatures().length; i++) {
				VerificationStatus sts = taskList.getTasks()[0].getSignatureLists()[0].getSignatures()[i].getStatus();
				if(Integer.parseInt(sts.getResult().getCode())!=0) {					
					throw new VerificationProcessorException(sts.getResult().getDescription(), Integer.parseInt(sts.getResult().getCode()), sts.getDetails().getText());
				}
			}
		}
		catch(Exception e) {
			throw new VerificationProcessorException(e);
		}
	}
		
	public void verifySignature(String path) throws VerificationProcessorException {
		verifySignature(path, null, null, null);
	}
	
	public void verifySignature(String path, String detached) throws VerificationProcessorException {
		verifySignature(path, detached, null, null);
	}
	
	public void verifySignature(String path, String signedData, String selectedFormat) throws VerificationProcessorException {
		verifySignature(path, null, signedData, selectedFormat);
	}
	
	public void verifySignature(String path, String detached, String signedData, String selectedFormat) throws VerificationProcessorException {
		String[] paths = new String[1];
		paths[0] = path;
		String[] signedDataList = null;
		if(signedData!=null) {
			signedDataList = new String[1];
			signedDataList[0] = signedData;
		}
		String[] detachedList = null;
		if(detached!=null) {
			detachedList = new String[1];
			detachedList[0] = detached;
		}
		verifySignature(paths, signedDataList, detachedList, selectedFormat);
	}
}
