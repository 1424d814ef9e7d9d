package pl.com.galmelix.crypto.library.simple;

import java.net.URI;
import java.net.URISyntaxException;

import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.TaskProcessor;
import pl.com.galmelix.crypto.library.helper.InvisiblePasswordHandler;
import pl.com.galmelix.crypto.library.DialogPasswordHandler;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.xml.model.InputDocument;
import pl.com.galmelix.xml.model.SignedInfoElement;
import pl.com.galmelix.xml.model.SignedDataElement;
import pl.com.galmelix.xml.model.SignatureAlgorithmInfo;
import pl.com.galmelix.xml.model.TransformElement;
import pl.com.galmelix.xml.model.ReportableElement;
import pl.com.galmelix.xml.tasks.TaskList;
import pl.com.galmelix.xml.model.ErrorList;
import pl.com.galmelix.xml.model.KeyInfoWrapper;
import pl.com.galmelix.xml.model.VerificationTask;
import pl.com.galmelix.xml.model.SignatureContainer;
import pl.com.galmelix.xml.model.options.VerificationOption;
import pl.com.galmelix.xml.model.ErrorTypeB;
import pl.com.galmelix.xml.model.ErrorTypeD;
import pl.com.galmelix.xml.model.ContentUri;
import pl.com.galmelix.xml.model.VerificationMode;
import pl.com.galmelix.xml.model.Status;
import pl.com.galmelix.xml.XmlConfig;

public class VerificationProcessor {
	static {
		// Decodes the string table from its two encoded parts
		String[] table = new String[18];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u0003';
		int position = -1;
		int keyBase = 1;
		boolean secondPart = false;
		while (true) {
			++position;
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 15;
					break;
				case 1:
					mask = 54;
					break;
				case 2:
					mask = 39;
					break;
				case 3:
					mask = 47;
					break;
				case 4:
					mask = 59;
					break;
				case 5:
					mask = 87;
					break;
				default:
					mask = 92;
					break;
				}
				chars[index] = (char) (chars[index] ^ (keyBase ^ mask));
				++index;
			} while (index < chars.length);
			table[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < encodedLength) {
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (secondPart) {
				break;
			}
			encoded = "";
			encodedLength = "".length();
			chunkLength = '\u0007';
			position = -1;
			keyBase = 112;
			secondPart = true;
		}
		stringTable = table;
		wrapperTag = table[3];
		elementTag = table[4];
		algorithmTag = table[9];
		schemeTag = table[16];
	}

	TaskProcessor taskProcessor;

	private char[] tssPassword = new char[0];
	public static final String wrapperTag;
	public static final String schemeTag;
	public static final String algorithmTag;
	public static final String elementTag;
	private static final String[] stringTable;

	private boolean displayWindow = true;

	protected void setDisplayWindow(boolean displayWindow) {
		this.displayWindow = displayWindow;
	}

	protected void setTssPassword(char[] tssPassword) {
		int[] guard = SimpleUtils.getGuardState();
		this.tssPassword = new char[tssPassword.length];
		int n = 0;
		while (n < tssPassword.length) {
			this.tssPassword[n] = tssPassword[n];
			if (guard != null) return;
			++n;
			if (guard == null) continue;
			return;
		}
	}

	private boolean isDisplayWindow() {
		return this.displayWindow;
	}

	public VerificationProcessor(String configuration) throws Exception {
		this.taskProcessor = new TaskProcessor(configuration);
	}

	private void processTaskList(TaskList signedDocument) throws Exception {
		int[] guard = SimpleUtils.getGuardState();
		try {
			boolean showWindow = this.isDisplayWindow();
			if (showWindow && guard == null) {
				this.taskProcessor.doTaskList(signedDocument);
			} else {
				IPasswordHandler passwordHandler;
				if (guard == null) {
					passwordHandler = this.tssPassword.length > 0 ? new InvisiblePasswordHandler(this.tssPassword) : new DialogPasswordHandler();
				} else {
					if (showWindow) {
						new InvisiblePasswordHandler(this.tssPassword);
					}
					passwordHandler = new DialogPasswordHandler();
				}
				this.taskProcessor.doTaskListNoWindow(signedDocument, passwordHandler, false);
			}
		}
		catch (Exception exception) {
			throw VerificationProcessor.wrapException(exception);
		}
		// Overwrites the stored password after use
		int n = 0;
		while (n < this.tssPassword.length) {
			this.tssPassword[n] = 255;
			++n;
			if (guard != null) break;
		}
	}

	private ReportableElement createSignature(SignatureWrapper signatureWrapper, SignedDataWrapper signedDataWrapper, String outputPath, boolean returnContent) throws URISyntaxException {
		int[] guard = SimpleUtils.getGuardState();
		KeyInfoWrapper keyInfoWrapper = new KeyInfoWrapper();
		ErrorList errorList = new ErrorList();
		errorList.setErrorTypeD(new ErrorTypeD());
		if (guard == null) {
			if (signatureWrapper.getSignatureTimeStamp() != null) {
				errorList.getErrorTypeD().setId(signatureWrapper.getSignatureTimeStamp().getTimeStampId());
			}
			keyInfoWrapper.setErrorList(errorList);
		}
		ReportableElement reportableElement = new ReportableElement();
		reportableElement.setConfig(XmlConfig.getDefaultConfig());
		reportableElement.setUri(new URI(signatureWrapper.getSignatureElement()));
		TransformElement transformElement = new TransformElement();
		reportableElement.setTransformElement(transformElement);
		if (guard != null) {
			if (signatureWrapper.getSignatureType().equals(SignatureType.XAdES_BES)) {
				transformElement.setType(stringTable[15]);
				errorList.setErrorTypeB(new ErrorTypeB());
				errorList.setErrorTypeD(null);
			}
			transformElement.setType(stringTable[8]);
		} else if (signatureWrapper.getSignatureType().equals(SignatureType.XAdES_BES)) {
			transformElement.setType(stringTable[1]);
			errorList.setErrorTypeB(new ErrorTypeB());
			errorList.setErrorTypeD(null);
		} else if (signatureWrapper.getSignatureType().equals(SignatureType.XAdES_T)) {
			transformElement.setType(stringTable[16]);
		} else if (signatureWrapper.getSignatureType().equals(SignatureType.XAdES_C)) {
			transformElement.setType(stringTable[9]);
		} else if (signatureWrapper.getSignatureType().equals(SignatureType.XAdES_A)) {
			transformElement.setType(stringTable[4]);
		} else if (signatureWrapper.getSignatureType().equals(SignatureType.PKCS7)) {
			transformElement.setType(stringTable[5]);
			errorList.setErrorTypeB(new ErrorTypeB());
			errorList.setErrorTypeD(null);
		} else if (signatureWrapper.getSignatureType().equals(SignatureType.PKCS7_T)) {
			transformElement.setType(stringTable[3]);
		} else if (signatureWrapper.getSignatureType().equals(SignatureType.CERBER)) {
			transformElement.setType(stringTable[14]);
			errorList.setErrorTypeB(new ErrorTypeB());
			errorList.setErrorTypeD(null);
		} else if (signatureWrapper.getSignatureType().equals(SignatureType.EPO_XAdES_BES)) {
			transformElement.setType(stringTable[0]);
			errorList.setErrorTypeB(new ErrorTypeB());
			errorList.setErrorTypeD(null);
		} else if (signatureWrapper.getSignatureType().equals(SignatureType.SMIME)) {
			transformElement.setType(stringTable[17]);
			errorList.setErrorTypeB(new ErrorTypeB());
			errorList.setErrorTypeD(null);
		} else if (signatureWrapper.getSignatureType().equals(SignatureType.SMIME_T)) {
			transformElement.setType(stringTable[13]);
		} else if (signatureWrapper.getSignatureType().equals(SignatureType.ELS)) {
			transformElement.setType(stringTable[15]);
			errorList.setErrorTypeB(new ErrorTypeB());
			errorList.setErrorTypeD(null);
		} else {
			transformElement.setType(stringTable[8]);
		}
		String outputTarget;
		if (guard == null) {
			if (signedDataWrapper != null) {
				if (signedDataWrapper.data != null) {
					SignedDataElement signedDataElement = new SignedDataElement();
					signedDataElement.setContent(new SignatureAlgorithmInfo(signedDataWrapper.data));
					reportableElement.setSignedDataElement(signedDataElement);
				} else if (signedDataWrapper.location != null) {
					SignedDataElement signedDataElement = new SignedDataElement();
					signedDataElement.setContentUri(SimpleUtils.createInputURI(signedDataWrapper.location));
					reportableElement.setSignedDataElement(signedDataElement);
				}
			}
			reportableElement.setKeyInfoWrapper(keyInfoWrapper);
			outputTarget = outputPath;
		} else {
			outputTarget = signedDataWrapper.location;
		}
		if (outputTarget != null) {
			SignedInfoElement signedInfoElement = new SignedInfoElement();
			signedInfoElement.setContentUri(SimpleUtils.createInputURI(outputPath));
			reportableElement.addSignedInfoElement(signedInfoElement);
		}
		if (returnContent) {
			SignedInfoElement signedInfoElement = new SignedInfoElement();
			signedInfoElement.setContent(new SignatureAlgorithmInfo());
			reportableElement.addSignedInfoElement(signedInfoElement);
		}
		return reportableElement;
	}

	private void parseWrappers(SignatureWrapper[] signatureWrappers, SignatureContainer signatureContainer, SignedDataWrapper signedDataWrapper, String outputPath, boolean returnContent) throws URISyntaxException {
		int[] guard = SimpleUtils.getGuardState();
		int n = 0;
		while (n < signatureWrappers.length) {
			if (signatureWrappers[n].getChilds().length > 0) {
				this.parseWrappers(signatureWrappers[n].getChilds(), signatureContainer, signedDataWrapper, outputPath, returnContent);
				if (guard != null) {
					signatureContainer.addSignature(this.createSignature(signatureWrappers[n], signedDataWrapper, outputPath, returnContent));
				}
			} else {
				signatureContainer.addSignature(this.createSignature(signatureWrappers[n], signedDataWrapper, outputPath, returnContent));
			}
			++n;
			if (guard != null) break;
		}
	}

	private VerificationTask createVerifyingTask(String mode) {
		int[] guard = SimpleUtils.getGuardState();
		VerificationMode verificationMode = new VerificationMode();
		verificationMode.setValue(stringTable[12]);
		VerificationOption verificationOption = new VerificationOption();
		verificationOption.setValue(stringTable[10]);
		if (guard != null) {
			if (mode.equals(stringTable[7])) {
				verificationMode.setValue(mode);
			}
		} else if (mode != null) {
			if (mode.equals(stringTable[7])) {
				verificationOption.setValue(mode);
			}
			if (mode.equals(stringTable[2])) {
				verificationMode.setValue(mode);
			} else if (mode.equals(stringTable[11])) {
				verificationMode.setValue(mode);
			} else if (mode.equals(stringTable[6])) {
				verificationMode.setValue(mode);
			}
		}
		VerificationTask verificationTask = new VerificationTask();
		verificationTask.setOption(verificationOption);
		verificationTask.setMode(verificationMode);
		return verificationTask;
	}

	public byte[] verifySignature(byte[] signature, String mode) throws VerificationProcessorException {
		return this.verifySignature(signature, null, mode);
	}

	public byte[] verifySignature(byte[] signature) throws VerificationProcessorException {
		return this.verifySignature(signature, null, null);
	}

	public byte[] verifySignature(byte[] signature, byte[] signedData) throws VerificationProcessorException {
		return this.verifySignature(signature, signedData, null);
	}

	public byte[] verifySignature(byte[] signature, byte[] signedData, String mode) throws VerificationProcessorException {
		int[] guard = SimpleUtils.getGuardState();
		try {
			InputDocument inputDocument = new InputDocument();
			SignatureAlgorithmInfo signatureAlgorithmInfo = new SignatureAlgorithmInfo();
			signatureAlgorithmInfo.setData(signature);
			inputDocument.setContent(signatureAlgorithmInfo);
			SignatureContainer signatureContainer = new SignatureContainer();
			this.parseWrappers(SignatureHelper.getSignatureTree(signature), signatureContainer, new SignedDataWrapper(signedData), null, true);
			signatureContainer.setInputDocument(inputDocument);
			VerificationMode verificationMode = new VerificationMode();
			verificationMode.setValue(stringTable[1]);
			new VerificationOption().setValue(stringTable[5]);
			VerificationTask verificationTask = this.createVerifyingTask(mode);
			verificationTask.addSignatureContainer(signatureContainer);
			TaskList signedDocument = new TaskList();
			signedDocument.addTask(verificationTask);
			this.processTaskList(signedDocument);
			SignatureAlgorithmInfo content = null;
			int n = 0;
			while (n < signedDocument.getTasks()[0].getSignatureContainers()[0].getSignatures().length) {
				Status status = signedDocument.getTasks()[0].getSignatureContainers()[0].getSignatures()[n].getStatus();
				if (guard != null) break;
				int code = Integer.parseInt(status.getResult().getCode());
				if (code != 0) {
					code = Integer.parseInt(status.getResult().getCode());
					if (status.getDetail() != null) {
						throw new VerificationProcessorException(status.getResult().getMessage(), code, status.getDetail().getDescription());
					}
					throw new VerificationProcessorException(status.getResult().getMessage(), code, status.getDetail().getDescription());
				}
				SignedInfoElement signedInfoElement = signedDocument.getTasks()[0].getSignatureContainers()[0].getSignatures()[n].getSignedInfoElement();
				if (signedInfoElement != null) {
					signedInfoElement = signedDocument.getTasks()[0].getSignatureContainers()[0].getSignatures()[n].getSignedInfoElement();
					SignatureAlgorithmInfo signedContent = signedInfoElement.getContent();
					if (signedContent != null) {
						content = signedDocument.getTasks()[0].getSignatureContainers()[0].getSignatures()[n].getSignedInfoElement().getContent();
					}
				}
				++n;
				if (guard != null) {
					TaskProcessor.setMarker(new String[2]);
					break;
				}
			}
			if (guard == null && content == null) {
				return null;
			}
			return content.getData();
		}
		catch (VerificationProcessorException verificationProcessorException) {
			throw verificationProcessorException;
		}
		catch (Exception exception) {
			throw new VerificationProcessorException(exception);
		}
	}

	public void verifySignature(String[] signatureFiles) throws VerificationProcessorException {
		this.verifySignature(signatureFiles, null, null, null);
	}

	public void verifySignature(String[] signatureFiles, String[] signedDataFiles) throws VerificationProcessorException {
		this.verifySignature(signatureFiles, signedDataFiles, null, null);
	}

	public void verifySignature(String[] signatureFiles, String[] outputFiles, String mode) throws VerificationProcessorException {
		this.verifySignature(signatureFiles, null, outputFiles, mode);
	}

	public void verifySignature(String[] signatureFiles, String[] signedDataFiles, String[] outputFiles, String mode) throws VerificationProcessorException {
		int[] guard = SimpleUtils.getGuardState();
		try {
			VerificationTask verificationTask = this.createVerifyingTask(mode);
			SignedDataWrapper[] signedDataWrappers = new SignedDataWrapper[signatureFiles.length];
			int n = 0;
			if (guard != null) {
				n = signedDataFiles.length;
			} else if (signedDataFiles != null && signedDataFiles.length > 0) {
				signedDataWrappers = new SignedDataWrapper[signedDataFiles.length];
				int index = 0;
				while (index < signedDataFiles.length) {
					signedDataWrappers[index] = new SignedDataWrapper(signedDataFiles[index]);
					++index;
				}
			}
			while (n < signatureFiles.length) {
				InputDocument inputDocument = new InputDocument();
				ContentUri contentUri = SimpleUtils.createInputURI(signatureFiles[n]);
				inputDocument.setContentUri(contentUri);
				SignatureContainer signatureContainer = new SignatureContainer();
				SignatureWrapper[] signatureTree = SignatureHelper.getSignatureTree(contentUri.getData());
				if ((outputFiles != null || guard != null) && outputFiles.length == signatureFiles.length) {
					this.parseWrappers(signatureTree, signatureContainer, signedDataWrappers[n], outputFiles[n], false);
					if (guard != null) {
						this.parseWrappers(signatureTree, signatureContainer, signedDataWrappers[n], null, false);
					}
				} else {
					this.parseWrappers(signatureTree, signatureContainer, signedDataWrappers[n], null, false);
				}
				signatureContainer.setInputDocument(inputDocument);
				verificationTask.addSignatureContainer(signatureContainer);
				++n;
				if (guard != null) break;
			}
			TaskList signedDocument = new TaskList();
			signedDocument.addTask(verificationTask);
			this.processTaskList(signedDocument);
			n = 0;
			while (n < signedDocument.getTasks()[0].getSignatureContainers()[0].getSignatures().length) {
				Status status = signedDocument.getTasks()[0].getSignatureContainers()[0].getSignatures()[n].getStatus();
				int code = Integer.parseInt(status.getResult().getCode());
				if (guard == null) {
					if (code == 0) {
						++n;
						continue;
					}
					code = Integer.parseInt(status.getResult().getCode());
				}
				if (status.getDetail() != null) {
					throw new VerificationProcessorException(status.getResult().getMessage(), code, status.getDetail().getDescription());
				}
				throw new VerificationProcessorException(status.getResult().getMessage(), code, status.getDetail().getDescription());
			}
		}
		catch (VerificationProcessorException verificationProcessorException) {
			throw verificationProcessorException;
		}
		catch (Exception exception) {
			throw new VerificationProcessorException(exception);
		}
		if (TaskProcessor.getMarker() == null) {
			int[] newGuard = new int[1];
			SimpleUtils.setGuardState(newGuard);
		}
	}

	public void verifySignature(String signatureFile) throws VerificationProcessorException {
		this.verifySignature(signatureFile, null, null, null);
	}

	public void verifySignature(String signatureFile, String outputFile) throws VerificationProcessorException {
		this.verifySignature(signatureFile, outputFile, null, null);
	}

	public void verifySignature(String signatureFile, String signedDataFile, String mode) throws VerificationProcessorException {
		this.verifySignature(signatureFile, null, signedDataFile, mode);
	}

	public void verifySignature(String signatureFile, String outputFile, String signedDataFile, String mode) throws VerificationProcessorException {
		String[] signatureFiles = new String[1];
		signatureFiles[0] = signatureFile;
		String[] signedDataFiles = null;
		if (signedDataFile != null) {
			signedDataFiles = new String[1];
			signedDataFiles[0] = signedDataFile;
		}
		String[] outputFiles = null;
		if (outputFile != null) {
			outputFiles = new String[1];
			outputFiles[0] = outputFile;
		}
		this.verifySignature(signatureFiles, signedDataFiles, outputFiles, mode);
	}

	private static Exception wrapException(Exception exception) {
		return exception;
	}

}
