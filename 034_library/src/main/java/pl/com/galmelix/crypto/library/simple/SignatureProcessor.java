package pl.com.galmelix.crypto.library.simple;

import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.provider.DefaultPasswordHandler;
import pl.com.galmelix.crypto.library.TaskProcessor;
import pl.com.galmelix.crypto.library.helper.InvisiblePasswordHandler;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.xml.task.parallel.ContentRef;
import pl.com.galmelix.xml.task.parallel.HashAlgorithm;
import pl.com.galmelix.xml.task.parallel.SignedContent;
import pl.com.galmelix.xml.task.parallel.SignedData;
import pl.com.galmelix.xml.task.parallel.SignerInfo;
import pl.com.galmelix.xml.task.parallel.SignerList;
import pl.com.galmelix.xml.task.counter.CounterHashAlgorithm;
import pl.com.galmelix.xml.task.counter.CounterSignedContent;
import pl.com.galmelix.xml.task.counter.CounterSignedData;
import pl.com.galmelix.xml.task.counter.CounterSignerInfo;
import pl.com.galmelix.xml.task.SignRequest;
import pl.com.galmelix.xml.task.SignedItem;
import pl.com.galmelix.xml.task.TaskResult;
import pl.com.galmelix.xml.tasks.TaskList;
import pl.com.galmelix.xml.task.Uri;
import pl.com.galmelix.xml.task.InputStreamRef;
import pl.com.galmelix.xml.task.Bytes;
import pl.com.galmelix.xml.task.BooleanOption;
import pl.com.galmelix.xml.task.OutputRef;
import pl.com.galmelix.xml.task.ExtraInput;
import pl.com.galmelix.xml.task.StringOption;
import pl.com.galmelix.xml.ProviderInfo;

/**
 * Tworzy podpisy PKCS#7 i XAdES za pomoca obiektu TaskProcessor.
 */
public class SignatureProcessor {

	private TaskProcessor taskProcessor;
	private boolean displayWindow = true;
	/**
	 * Zmieniamy wartosc flagi dla wyswietlenia okna z podaniem hasla klucza
	 * prywatnego i hasla do TimeStampa.
	 * 
	 * @param displayWindow
	 *            - flaga wyswietlenia(true- wyswietlenie , false - ukrycie)
	 */
	void setDisplayWindow(boolean displayWindow) {
		this.displayWindow = displayWindow;
	}

	private char[] tssPassword = new char[0];

	/**
	 * Wielkosc instancyjna dla hasla Time Stampa serwera.
	 */
	void setTssPassword(final char[] tssPassword) {
		this.tssPassword = new char[tssPassword.length];
		for (int i = 0; i < tssPassword.length; i++) {
			this.tssPassword[i] = tssPassword[i];
		}
	}

	private char[] signaturePassword = new char[0];

	void setSigPassword(final char[] signaturePassword) {
		this.signaturePassword = new char[signaturePassword.length];
		for (int i = 0; i < signaturePassword.length; i++) {
			this.signaturePassword[i] = signaturePassword[i];
		}
	}

	/**
	 * Informacja o statusie wyswietlenia okna z podaniem hasla klucza
	 * prywatnego i hasla od serwera Time Stamp. True - okno wyswietlone.
	 */
	boolean isDisplayWindow() {
		return displayWindow;
	}

	/**
	 * Konstruktor klasy SignatureProcessor.
	 * 
	 * @param libPath
	 *            - parametr przekazywany do TaskProcessor.
	 */
	public SignatureProcessor(final String libPath) throws Exception {

		this.taskProcessor = new TaskProcessor(libPath);
	}
/**
 * Wykonanie procesu wskazanej listy.	
 * @param dinfo - zadanie chowane w wezle obiektowym TaskList.
 * @throws Exception
 */
	private void processTaskList(final TaskList dinfo) throws Exception {
		if (isDisplayWindow()) {
			taskProcessor.doTaskList(dinfo);
		} else {
			IPasswordHandler privateKeyPasswordHandler;
			if (signaturePassword.length > 0 && tssPassword.length > 0) {
				privateKeyPasswordHandler = new InvisiblePasswordHandler(signaturePassword, tssPassword);
			} else if (signaturePassword.length > 0) {
				privateKeyPasswordHandler = new InvisiblePasswordHandler(signaturePassword);
			} else {
				privateKeyPasswordHandler = new DefaultPasswordHandler();
			}
			taskProcessor.doTaskListNoWindow(dinfo, privateKeyPasswordHandler);
		}
		// nadpisanie hasel po wykonaniu zadan
		for (int i = 0; i < signaturePassword.length; i++) {
			signaturePassword[i] = (char)0xFF;
		}
		for (int i = 0; i < tssPassword.length; i++) {
			tssPassword[i] = (char)0xFF;
		}
	}
	

	private static final String[] profileNames;

	static {
		profileNames = new String[6];
		profileNames[0] = decode("");
		profileNames[1] = decode("");
		profileNames[2] = decode("");
		profileNames[3] = decode("");
		profileNames[4] = decode("");
		profileNames[5] = decode("");
	}

	/**
	 * Odszyfrowuje zaciemniony napis (XOR z cyklicznym kluczem).
	 */
	private static String decode(final String encoded) {
		final char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 39;
				break;
			case 1:
				key = 90;
				break;
			case 2:
				key = 21;
				break;
			case 3:
				key = 20;
				break;
			default:
				key = 71;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	private byte[] createSignature(final byte[] data, final boolean verify,
			final String profileName) throws SignatureProcessorException {
		final SignedItem si = new SignedItem();
		si.setProviderInfo(ProviderInfo.getCurrent());
		final Bytes inbytes = new Bytes();
		try {
			inbytes.setData(data);
			final Bytes outbytes = new Bytes();
			final InputStreamRef isr = new InputStreamRef();
			isr.setBytes(inbytes);
			final OutputRef or = new OutputRef();
			or.setBytes(outbytes);
			si.setInput(isr);
			si.setOutput(or);
			final SignRequest sr = new SignRequest();
			sr.setProfile(new StringOption(profileName));
			sr.setVerify(new BooleanOption(verify));
			sr.addSignedItem(si);
			final TaskList dinfo = new TaskList();
			dinfo.addSignRequest(sr);
			this.processTaskList(dinfo);
			final TaskResult tresult = dinfo.getSignRequests()[0].getSignedItems()[0].getTaskResult();
			int status = Integer.parseInt(tresult.getStatus().getCode());
			if (status == 0)
				return dinfo.getSignRequests()[0].getSignedItems()[0].getOutputRef().getBytes().getData();
			status = Integer.parseInt(tresult.getStatus().getCode());
			if (tresult.getError() != null)
				throw new SignatureProcessorException(tresult.getStatus().getDescription(),
						status, tresult.getError().getMessage());
			throw new SignatureProcessorException(tresult.getStatus().getDescription(),
					status, tresult.getError().getMessage());
		} catch (final Exception ex) {
			throw new SignatureProcessorException(ex);
		}
	}

	private void createSignature(final String[] inputs, final String[] outputs,
			final boolean verify, final String profileName)
			throws SignatureProcessorException {
		try {
			final SignRequest sr = new SignRequest();
			sr.setProfile(new StringOption(profileName));
			sr.setVerify(new BooleanOption(verify));
			for (int i = 0; i < inputs.length; i++) {
				final Uri input = SimpleUtils.createInputURI(inputs[i]);
				final Uri output = SimpleUtils.createOutputURI(outputs[i],
						profileName);
				final InputStreamRef sri = new InputStreamRef();
				sri.setUri(input);
				final OutputRef or = new OutputRef();
				or.setUri(output);
				final SignedItem sitem = new SignedItem();
				sitem.setProviderInfo(ProviderInfo.getCurrent());
				sitem.setInput(sri);
				sitem.setOutput(or);
				sr.addSignedItem(sitem);
			}
			final TaskList dinfo = new TaskList();
			dinfo.addSignRequest(sr);
			processTaskList(dinfo);
			final SignedItem[] sitems = dinfo.getSignRequests()[0].getSignedItems();
			for (int i = 0; i < sitems.length; i++) {
				final TaskResult tresult = sitems[i].getTaskResult();
				int status = Integer.parseInt(tresult.getStatus().getCode());
				if (status == 0)
					continue;
				status = Integer.parseInt(tresult.getStatus().getCode());
				if (tresult.getError() != null)
					throw new SignatureProcessorException(tresult.getStatus().getDescription(),
							status, tresult.getError().getMessage());
				throw new SignatureProcessorException(tresult.getStatus().getDescription(),
						status, tresult.getError().getMessage());
			}
		} catch (final Exception ex) {
			throw new SignatureProcessorException(ex);
		}
	}

	private void createSignature_ParallelP7(final String[] inputs,
			final String[] outputs, final String[] datainputs,
			final String profileName) throws SignatureProcessorException {
		try {
			final SignRequest sr = new SignRequest();
			sr.setProfile(new StringOption(profileName));
			sr.setVerify(new BooleanOption(true));
			for (int i = 0; i < inputs.length; i++) {
				final Uri input = SimpleUtils.createInputURI(inputs[i]);
				final Uri output = SimpleUtils.createOutputURI(outputs[i],
						profileName);
				Uri datainput = null;
				if (datainputs != null) {
					if (datainputs.length > 0)
						datainput = SimpleUtils.createInputURI(datainputs[i]);
				}
				final SignerList sl = new SignerList();
				if (datainput == null) {
					final ContentRef cr = new ContentRef();
					cr.setUri(input);
					sl.setContentRef(cr);
				} else {
					final ExtraInput exi = new ExtraInput();
					exi.setUri(datainput);
					final SignedContent sc = new SignedContent();
					sc.setUri(input);
					sc.setExtraInput(exi);
					sl.setSignedContent(sc);
				}
				final HashAlgorithm hash = new HashAlgorithm();
				hash.setName(profileName);
				final SignedData sd = new SignedData();
				sd.setHashAlgorithm(hash);
				sd.setUri(output);
				final SignerInfo si = new SignerInfo();
				si.setSignedData(sd);
				si.setSignerList(sl);
				sr.addSignerInfo(si);
			}
			final TaskList dinfo = new TaskList();
			dinfo.addSignRequest(sr);
			processTaskList(dinfo);
			final SignerInfo[] sinfos = dinfo.getSignRequests()[0].getSignerInfos();
			for (int i = 0; i < sinfos.length; i++) {
				final TaskResult tresult = sinfos[i].getTaskResult();
				int status = Integer.parseInt(tresult.getStatus().getCode());
				if (status == 0)
					continue;
				status = Integer.parseInt(tresult.getStatus().getCode());
				if (tresult.getError() != null)
					throw new SignatureProcessorException(tresult.getStatus().getDescription(),
							status, tresult.getError().getMessage());
				throw new SignatureProcessorException(tresult.getStatus().getDescription(),
						status, tresult.getError().getMessage());
			}
		} catch (final Exception ex) {
			throw new SignatureProcessorException(ex);
		}
	}

	private byte[] createSignature_ParallelP7(final byte[] data,
			final byte[] datainput, final String profileName)
			throws SignatureProcessorException {
		final SignerInfo si = new SignerInfo();
		si.setProviderInfo(ProviderInfo.getCurrent());
		try {
			final SignRequest sr = new SignRequest();
			sr.setProfile(new StringOption(profileName));
			sr.setVerify(new BooleanOption(true));
			final Bytes databytes = new Bytes();
			databytes.setData(data);
			Bytes detachedbytes = null;
			if (datainput != null) {
				detachedbytes = new Bytes();
				detachedbytes.setData(datainput);
			}
			final SignerList sl = new SignerList();
			if (detachedbytes == null) {
				final ContentRef cr = new ContentRef();
				cr.setBytes(databytes);
				sl.setContentRef(cr);
			} else {
				final ExtraInput exi = new ExtraInput();
				exi.setBytes(detachedbytes);
				final SignedContent sc = new SignedContent();
				sc.setBytes(databytes);
				sc.setExtraInput(exi);
				sl.setSignedContent(sc);
			}
			final HashAlgorithm hash = new HashAlgorithm();
			hash.setName(profileName);
			final SignedData sd = new SignedData();
			sd.setHashAlgorithm(hash);
			sd.setBytes(new Bytes());
			si.setSignedData(sd);
			si.setSignerList(sl);
			sr.addSignerInfo(si);
			final TaskList dinfo = new TaskList();
			dinfo.addSignRequest(sr);
			this.processTaskList(dinfo);
			final TaskResult tresult = dinfo.getSignRequests()[0].getSignerInfos()[0].getTaskResult();
			int status = Integer.parseInt(tresult.getStatus().getCode());
			if (status == 0)
				return dinfo.getSignRequests()[0].getSignerInfos()[0].getSignedData().getBytes().getData();
			status = Integer.parseInt(tresult.getStatus().getCode());
			if (tresult.getError() != null)
				throw new SignatureProcessorException(tresult.getStatus().getDescription(),
						status, tresult.getError().getMessage());
			throw new SignatureProcessorException(tresult.getStatus().getDescription(),
					status, tresult.getError().getMessage());
		} catch (final Exception ex) {
			throw new SignatureProcessorException(ex);
		}
	}

	private void createCounterSignature(final String[] inputs,
			final String[] outputs, final String[] datainputs,
			final String profileName) throws SignatureProcessorException {
		try {
			final SignRequest sr = new SignRequest();
			sr.setProfile(new StringOption(profileName));
			sr.setVerify(new BooleanOption(true));
			for (int i = 0; i < inputs.length; i++) {
				final String sigId = SimpleUtils.getSignatureId(SignatureHelper
						.getSignatureTree(SimpleUtils.createNetURI(inputs[i])));
				final CounterSignerInfo csi = new CounterSignerInfo();
				csi.setProviderInfo(ProviderInfo.getCurrent());
				final Uri input = SimpleUtils.createInputURI(inputs[i]);
				input.setValue((new StringBuilder(String.valueOf(input.getValue()))).append("").append(
						sigId).toString());
				final Uri output = SimpleUtils.createOutputURI(outputs[i],
						profileName);
				Uri datainput = null;
				if (datainputs != null) {
					if (datainputs.length > 0)
						datainput = SimpleUtils.createInputURI(datainputs[i]);
				}
				if (datainput != null) {
					final ExtraInput exi = new ExtraInput();
					exi.setUri(datainput);
					csi.setExtraInput(exi);
				}
				final CounterSignedContent csc = new CounterSignedContent();
				csc.setUri(input);
				final CounterHashAlgorithm hash = new CounterHashAlgorithm();
				hash.setName(profileName);
				final CounterSignedData csd = new CounterSignedData();
				csd.setHashAlgorithm(hash);
				csd.setUri(output);
				csi.setSignedData(csd);
				csi.setSignedContent(csc);
				sr.addCounterSignerInfo(csi);
			}
			TaskList dinfo = new TaskList();
			dinfo.addSignRequest(sr);
			processTaskList(dinfo);
			final CounterSignerInfo[] csinfos = dinfo.getSignRequests()[0].getCounterSignerInfos();
			for (int i = 0; i < csinfos.length; i++) {
				final TaskResult tresult = csinfos[i].getTaskResult();
				int status = Integer.parseInt(tresult.getStatus().getCode());
				if (status == 0)
					continue;
				status = Integer.parseInt(tresult.getStatus().getCode());
				if (tresult.getError() != null)
					throw new SignatureProcessorException(tresult.getStatus().getDescription(),
							status, tresult.getError().getMessage());
				throw new SignatureProcessorException(tresult.getStatus().getDescription(),
						status, tresult.getError().getMessage());
			}
		} catch (final Exception ex) {
			throw new SignatureProcessorException(ex);
		}
	}

	/**
	 * Funkcja podpisuje tablice bajtów formatem PKCS#7.
	 * 
	 * @param data
	 *            - tablica do podpisania
	 * @param verify
	 *            - boolean - czy mamy sprwdzac podpis.
	 * @return - tablica bajtów.
	 * @throws SignatureProcessorException
	 */
	public byte[] createSignature_PKCS7(final byte[] data, final boolean verify)
			throws SignatureProcessorException {
		return createSignature(data, verify, SignatureProcessor.profileNames[3]);
	}

	/**
	 * Funkcja podpisujaca dane formatem PKCS#7 z tagiem czasu.
	 * 
	 * @param data
	 *            - dane, które mają zostać podpisane
	 * @param verify
	 *            - czy weryfikować podpis
	 * @return - podpisane dane
	 * @throws SignatureProcessorException
	 */
	public byte[] createSignature_PKCS7_Time(final byte[] data,
			final boolean verify) throws SignatureProcessorException {
		return createSignature(data, verify,
				SignatureProcessor.profileNames[5]);
	}

	/**
	 * Funkcja pomocnicza do podpisu pliku formatem PKCS#7.
	 * 
	 * @param input
	 *            - plik wejściowy do podpisania.
	 * @param output
	 *            - wyjściowy plik podpisanych danych.
	 * @param verify
	 *            - czy sprawdzić certyfikat.
	 * @throws SignatureProcessorException
	 */
	public void createSignature_PKCS7(final String input, final String output,
			final boolean verify) throws SignatureProcessorException {
		final String[] inputs = { input };
		final String[] outputs = { output };
		createSignature(inputs, outputs, verify, SignatureProcessor.profileNames[3]);
	}

	public void createSignature_PKCS7_Time(final String in, final String out,
			final boolean verify) throws SignatureProcessorException {
		final String[] inputs = { in };
		final String[] outputs = { out };
		createSignature(inputs, outputs, verify, SignatureProcessor.profileNames[5]);
	}

	/**
	 * Podpisanie plików formatem PKCS#7.
	 * 
	 * @param inputs
	 *            - tablica wskazująca pliki wejściowe do podpisania.
	 * @param outputs
	 *            - tablica wskazująca wyjściowe pliki podpisanych danych.
	 * @param verify
	 *            - czy weryfikować certyfikat.
	 * @throws SignatureProcessorException
	 */
	public void createSignature_PKCS7(final String[] inputs,
			final String[] outputs, final boolean verify)
			throws SignatureProcessorException {
		createSignature(inputs, outputs, verify, SignatureProcessor.profileNames[3]);
	}

	public void createSignature_PKCS7_Time(final String[] inputs,
			final String[] outputs, final boolean verify)
			throws SignatureProcessorException {
		createSignature(inputs, outputs, verify, SignatureProcessor.profileNames[5]);
	}

	/**
	 * Podpisanie tablicy bajtów profilem podpisu XAdES BES.
	 * 
	 * @param data
	 *            - tablica bajtów.
	 * @param verify
	 *            - czy sprwdzać certyfikat.
	 * @return - tablica bajtów.
	 * @throws SignatureProcessorException
	 */
	public byte[] createSignature_XAdES_BES(final byte[] data,
			final boolean verify) throws SignatureProcessorException {
		return createSignature(data, verify, SignatureProcessor.profileNames[1]);
	}

	/**
	 * Podpisanie tablicy bajtów profilem podpisu XAdES-T.
	 * 
	 * @param data
	 *            - tablica bajtów.
	 * @param verify
	 *            - czy sprwdzać certyfikat.
	 * @return - tablica bajtów.
	 * @throws SignatureProcessorException
	 */
	public byte[] createSignature_XAdES_T(final byte[] data,
			final boolean verify) throws SignatureProcessorException {
		return createSignature(data, verify, SignatureProcessor.profileNames[0]);
	}

	/**
	 * Podpisanie tablicy bajtów profilem podpisu XAdES-C.
	 * 
	 * @param data
	 *            - tablica bajtów.
	 * @param verify
	 *            - czy sprwdzać certyfikat.
	 * @return - tablica bajtów.
	 * @throws SignatureProcessorException
	 */
	public byte[] createSignature_XAdES_C(final byte[] data,
			final boolean verify) throws SignatureProcessorException {
		return createSignature(data, verify, SignatureProcessor.profileNames[2]);
	}

	/**
	 * Podpisanie tablicy bajtów profilem podpisu XAdES-A.
	 * 
	 * @param data
	 *            - tablica bajtów.
	 * @param verify
	 *            - czy sprwdzać certyfikat.
	 * @return - tablica bajtów.
	 * @throws SignatureProcessorException
	 */
	public byte[] createSignature_XAdES_A(final byte[] data,
			final boolean verify) throws SignatureProcessorException {
		return createSignature(data, verify, SignatureProcessor.profileNames[4]);
	}

	/**
	 * Podpisanie pliku profilem podpisu XAdES BES.
	 * 
	 * @param input
	 *            - plik wejściowy do podpisania.
	 * @param output
	 *            - wyjściowy plik podpisanych danych.
	 * @param verify
	 *            - czy weryfikować podpis.
	 * @throws SignatureProcessorException
	 */
	public void createSignature_XAdES_BES(final String input,
			final String output, final boolean verify)
			throws SignatureProcessorException {
		final String[] inputs = { input };
		final String[] outputs = { output };
		createSignature(inputs, outputs, verify, SignatureProcessor.profileNames[1]);
	}

	public void createSignature_XAdES_T(final String input,
			final String output, final boolean verify)
			throws SignatureProcessorException {
		final String[] inputs = { input };
		final String[] outputs = { output };
		createSignature(inputs, outputs, verify, SignatureProcessor.profileNames[0]);
	}

	public void createSignature_XAdES_C(final String input,
			final String output, final boolean verify)
			throws SignatureProcessorException {
		final String[] inputs = { input };
		final String[] outputs = { output };
		createSignature(inputs, outputs, verify, SignatureProcessor.profileNames[2]);
	}

	public void createSignature_XAdES_A(final String input,
			final String output, final boolean verify)
			throws SignatureProcessorException {
		final String[] inputs = { input };
		final String[] outputs = { output };
		createSignature(inputs, outputs, verify, SignatureProcessor.profileNames[4]);
	}

	public void createSignature_XAdES_BES(final String[] inputs,
			final String[] outputs, final boolean verify)
			throws SignatureProcessorException {
		createSignature(inputs, outputs, verify, SignatureProcessor.profileNames[1]);
	}

	public void createSignature_XAdES_T(final String[] inputs,
			final String[] outputs, final boolean verify)
			throws SignatureProcessorException {

		createSignature(inputs, outputs, verify, SignatureProcessor.profileNames[0]);
	}

	public void createSignature_XAdES_C(final String[] inputs,
			final String[] outputs, final boolean verify)
			throws SignatureProcessorException {
		createSignature(inputs, outputs, verify, SignatureProcessor.profileNames[2]);
	}

	public void createSignature_XAdES_A(final String[] inputs,
			final String[] outputs, final boolean verify)
			throws SignatureProcessorException {
		createSignature(inputs, outputs, verify, SignatureProcessor.profileNames[4]);
	}

	public byte[] createSignature_PKCS7_Parallel(final byte[] data,
			final byte[] datainput) throws SignatureProcessorException {
		return createSignature_ParallelP7(data, datainput,
				SignatureProcessor.profileNames[3]);
	}

	public void createSignature_PKCS7_Parallel(final String input,
			final String output, final String datainput)
			throws SignatureProcessorException {
		final String[] inputs = { input };
		final String[] outputs = { output };
		String[] datainputs = null;
		if (datainput != null) {
			final int i = datainput.length();
			if (i > 0) {
				datainputs = new String[1];
				datainputs[0] = datainput;
			}
		}
		createSignature_ParallelP7(inputs, outputs, datainputs,
				SignatureProcessor.profileNames[3]);
	}

	public void createSignature_PKCS7_Parallel(final String[] inputs,
			final String[] outputs, final String[] datainputs)
			throws SignatureProcessorException {
		createSignature_ParallelP7(inputs, outputs, datainputs,
				SignatureProcessor.profileNames[3]);
	}

	public void createSignature_PKCS7_Time_Parallel(final String input,
			final String output, final String datainput)
			throws SignatureProcessorException {
		final String[] inputs = { input };
		final String[] outputs = { output };
		String[] datainputs = null;
		if (datainput != null) {
			final int i = datainput.length();
			if (i > 0) {
				datainputs = new String[1];
				datainputs[0] = datainput;
			}
		}
		createSignature_ParallelP7(inputs, outputs, datainputs,
				SignatureProcessor.profileNames[5]);
	}

	public void createSignature_PKCS7_Parallel_Time(final String[] inputs,
			final String[] outputs, final String[] datainputs)
			throws SignatureProcessorException {
		createSignature_ParallelP7(inputs, outputs, datainputs,
				SignatureProcessor.profileNames[5]);
	}

	public byte[] createSignature_PKCS7_Parallel_Time(final byte[] data,
			final byte[] datainput) throws SignatureProcessorException {
		return createSignature_ParallelP7(data, datainput,
				SignatureProcessor.profileNames[5]);
	}

	public void createCounterSignature_XAdES_BES(final String input,
			final String output, final String datainput)
			throws SignatureProcessorException {
		final String[] inputs = { input };
		final String[] outputs = { output };
		String[] datainputs = null;
		if (datainput != null) {
			datainputs = new String[1];
			datainputs[0] = datainput;
		}
		createCounterSignature(inputs, outputs, datainputs,
				SignatureProcessor.profileNames[1]);
	}

	public void createCounterSignature_XAdES_T(final String input,
			final String output, final String datainput)
			throws SignatureProcessorException {
		final String[] inputs = { input };
		final String[] outputs = { output };
		String[] datainputs = null;
		if (datainput != null) {
			datainputs = new String[1];
			datainputs[0] = datainput;
		}
		createCounterSignature(inputs, outputs, datainputs,
				SignatureProcessor.profileNames[0]);
	}

	public void createCounterSignature_XAdES_C(final String input,
			final String output, final String datainput)
			throws SignatureProcessorException {
		final String[] inputs = { input };
		final String[] outputs = { output };
		String[] datainputs = null;
		if (datainput != null) {
			datainputs = new String[1];
			datainputs[0] = datainput;
		}
		createCounterSignature(inputs, outputs, datainputs,
				SignatureProcessor.profileNames[2]);
	}

	public void createCounterSignature_XAdES_A(final String input,
			final String output, final String datainput)
			throws SignatureProcessorException {
		final String[] inputs = { input };
		final String[] outputs = { output };
		String[] datainputs = null;
		if (datainput != null) {
			datainputs = new String[1];
			datainputs[0] = datainput;
		}
		createCounterSignature(inputs, outputs, datainputs,
				SignatureProcessor.profileNames[4]);
	}

	public void createCounterSignature_XAdES_BES(final String[] inputs,
			final String[] outputs, final String[] datainputs)
			throws SignatureProcessorException {
		createCounterSignature(inputs, outputs, datainputs,
				SignatureProcessor.profileNames[1]);
	}

	public void createCounterSignature_XAdES_T(final String[] inputs,
			final String[] outputs, final String[] datainputs)
			throws SignatureProcessorException {
		createCounterSignature(inputs, outputs, datainputs, SignatureProcessor.profileNames[0]);
	}

	public void createCounterSignature_XAdES_C(final String[] inputs,
			final String[] outputs, final String[] datainputs)
			throws SignatureProcessorException {
		createCounterSignature(inputs, outputs, datainputs, SignatureProcessor.profileNames[2]);
	}

	public void createCounterSignature_XAdES_A(final String[] inputs,
			final String[] outputs, final String[] datainputs)
			throws SignatureProcessorException {
		createCounterSignature(inputs, outputs, datainputs, SignatureProcessor.profileNames[4]);
	}
}
