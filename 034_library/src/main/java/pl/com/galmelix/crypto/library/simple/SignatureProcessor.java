/*
 * Turns byte arrays or file paths into signing tasks, runs them through a TaskProcessor, and
 * either returns the signed bytes or leaves the output at the paths given. Each public method
 * picks one entry of the static profileNames table and passes it to one of five private builders,
 * which handle bytes, files, parallel PKCS#7 from bytes or files, and XAdES counter-signing from
 * files. The single-file public methods first wrap their arguments in one-element arrays. Every
 * builder puts its items into one SigningTask inside a fresh TaskList and hands it to
 * processTaskList. It then reads each item's result code, where zero means success and any other
 * code ends in a SignatureProcessorException. The display flag and the two password arrays are
 * instance state that processTaskList reads to decide how passwords are obtained, and it
 * overwrites both arrays after each run that returns normally.
 */
package pl.com.galmelix.crypto.library.simple;

import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.provider.DefaultPasswordHandler;
import pl.com.galmelix.crypto.library.TaskProcessor;
import pl.com.galmelix.crypto.library.helper.InvisiblePasswordHandler;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.tasks.sign.BinaryDataObject;
import pl.com.galmelix.xml.tasks.sign.TextValue;
import pl.com.galmelix.xml.tasks.sign.SignedDataObject;
import pl.com.galmelix.xml.tasks.sign.ReferencedDataObject;
import pl.com.galmelix.xml.tasks.sign.SigningItemElement;
import pl.com.galmelix.xml.tasks.sign.SignTask;
import pl.com.galmelix.xml.tasks.binary.Base64Content;
import pl.com.galmelix.xml.tasks.binary.Payload;
import pl.com.galmelix.xml.tasks.binary.SignaturePayload;
import pl.com.galmelix.xml.tasks.binary.SignatureItem;
import pl.com.galmelix.xml.tasks.SigningTask;
import pl.com.galmelix.xml.tasks.SigningTaskItem;
import pl.com.galmelix.xml.tasks.SigningResult;
import pl.com.galmelix.xml.tasks.TaskList;
import pl.com.galmelix.xml.tasks.URI;
import pl.com.galmelix.xml.tasks.DataToSign;
import pl.com.galmelix.xml.tasks.Base64Binary;
import pl.com.galmelix.xml.tasks.DataEmbedding;
import pl.com.galmelix.xml.tasks.SignatureToCreate;
import pl.com.galmelix.xml.tasks.SignedData;
import pl.com.galmelix.xml.tasks.Format;

/**
 * Tworzy podpisy PKCS#7 i XAdES za pomoca obiektu TaskProcessor.
 */
public class SignatureProcessor {

	/**
	 * Created once in the constructor and shared by every signing call on this instance.
	 */
	private TaskProcessor taskProcessor;
	/**
	 * Starts as true, so unless setDisplayWindow(false) is called, processTaskList takes the
	 * doTaskList path and the stored passwords are never passed on.
	 */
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

	/**
	 * Starts empty, and processTaskList treats an empty array as no time stamp password given.
	 */
	private char[] tssPassword = new char[0];

	/**
	 * Wielkosc instancyjna dla hasla Time Stampa serwera.
	 */
	void setTssPassword(final char[] tssPassword) {
		// Copies the caller's array element by element, so the overwrite done by processTaskList
		// changes only this copy; a null argument fails here on the length read.
		this.tssPassword = new char[tssPassword.length];
		for (int i = 0; i < tssPassword.length; i++) {
			this.tssPassword[i] = tssPassword[i];
		}
	}

	/**
	 * Starts empty; while it stays empty, a hidden-window run uses DefaultPasswordHandler even if
	 * a time stamp password was set.
	 */
	private char[] signaturePassword = new char[0];

	void setSigPassword(final char[] signaturePassword) {
		// Same element-by-element copy as setTssPassword, with the same behaviour on null.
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

		// Any exception from the TaskProcessor constructor propagates unchanged, so no instance
		// exists without a processor.
		this.taskProcessor = new TaskProcessor(libPath);
	}
/**
 * Wykonanie procesu wskazanej listy.	
 * @param dinfo - zadanie chowane w wezle obiektowym TaskList.
 * @throws Exception
 */
	private void processTaskList(final TaskList dinfo) throws Exception {
		// With the window enabled, the stored passwords are not passed on and doTaskList is called
		// with the task list alone.
		if (isDisplayWindow()) {
			taskProcessor.doTaskList(dinfo);
		} else {
			IPasswordHandler privateKeyPasswordHandler;
			// Handler choice goes by array length: both non-empty gives the two-argument handler;
			// a 6-char signature password with an empty time stamp password gives the one-argument
			// handler; a time stamp password alone is dropped in favour of DefaultPasswordHandler.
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
			// The arrays keep their length but their contents become 0xFF characters, so a later
			// hidden-window run that needs real passwords must call the setters again first; if
			// the task run throws, this overwrite does not happen.
			signaturePassword[i] = (char)0xFF;
		}
		for (int i = 0; i < tssPassword.length; i++) {
			tssPassword[i] = (char)0xFF;
		}
	}
	

	/**
	 * Indexed by the public methods: 3 for PKCS#7, 5 for PKCS#7 with time, and 1, 0, 2, 4 for the
	 * XAdES BES, T, C and A variants; each entry becomes the Format of a SigningTask and, in
	 * parallel and counter signing, is also stored inside each item.
	 */
	private static final String[] profileNames;

	static {
		// Filled once at class load, so the table is ready before any instance exists.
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
		// toCharArray gives a fresh array, so the loop leaves the argument untouched.
		final char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			// The key repeats every five positions: position 7 gives 7 % 5 = 2 and key 21,
			// position 10 gives 0 and key 39.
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
			// XOR with the same key undoes itself, so running decode on its own output returns the
			// original characters.
			chars[i] = (char) (chars[i] ^ key);
		}
		// intern returns the pooled instance, so equal results share one String object.
		return new String(chars).intern();
	}

	/**
	 * Signs an in-memory array as a single task item: the input goes into DataToSign, an empty
	 * Base64Binary is given as the output holder in SignatureToCreate, and the bytes the processor
	 * writes into that holder are returned.
	 */
	private byte[] createSignature(final byte[] data, final boolean verify,
			final String profileName) throws SignatureProcessorException {
		// The generated id identifies this single item within the task.
		final SigningTaskItem si = new SigningTaskItem();
		si.setId(XmlUtils.generateId());
		final Base64Binary inbytes = new Base64Binary();
		try {
			inbytes.setValue(data);
			final Base64Binary outbytes = new Base64Binary();
			final DataToSign isr = new DataToSign();
			isr.setBase64Binary(inbytes);
			final SignatureToCreate or = new SignatureToCreate();
			or.setBase64Binary(outbytes);
			si.setDataToSign(isr);
			si.setSignatureToCreate(or);
			final SigningTask sr = new SigningTask();
			sr.setFormat(new Format(profileName));
			// The verify argument is what sets the DataEmbedding flag of the task.
			sr.setDataEmbedding(new DataEmbedding(verify));
			sr.addSigningTaskItem(si);
			final TaskList dinfo = new TaskList();
			dinfo.addSigningTask(sr);
			// processTaskList fills the result objects in place, so the same dinfo is queried
			// afterwards.
			this.processTaskList(dinfo);
			// Only one task with one item was added, so index 0 on both levels is the item built
			// above.
			final SigningResult tresult = dinfo.getSigningTasks()[0].getSigningTaskItems()[0].getSigningResult();
			// The code arrives as text and is parsed as an int; a non-numeric code raises
			// NumberFormatException, which the catch below wraps.
			int status = Integer.parseInt(tresult.getResult().getCode());
			if (status == 0)
				return dinfo.getSigningTasks()[0].getSigningTaskItems()[0].getSignatureToCreate().getBase64Binary().getBinValue();
			status = Integer.parseInt(tresult.getResult().getCode());
			// When a description is present, its text goes into the exception next to the result
			// value and the numeric code.
			if (tresult.getDescription() != null)
				throw new SignatureProcessorException(tresult.getResult().getValue(),
						status, tresult.getDescription().getValue());
			throw new SignatureProcessorException(tresult.getResult().getValue(),
					status, tresult.getDescription().getValue());
		} catch (final Exception ex) {
			// Every failure in the try, including the SignatureProcessorException thrown for a
			// non-zero code, leaves this method wrapped in a new SignatureProcessorException.
			throw new SignatureProcessorException(ex);
		}
	}

	/**
	 * Signs files in a batch: inputs[i] pairs with outputs[i], so outputs needs at least as many
	 * entries as inputs, and all pairs run in a single processTaskList call.
	 */
	private void createSignature(final String[] inputs, final String[] outputs,
			final boolean verify, final String profileName)
			throws SignatureProcessorException {
		try {
			final SigningTask sr = new SigningTask();
			sr.setFormat(new Format(profileName));
			sr.setDataEmbedding(new DataEmbedding(verify));
			for (int i = 0; i < inputs.length; i++) {
				// Paths become URIs through SimpleUtils, with separate helpers for the input and
				// output side.
				final URI input = SimpleUtils.createInputURI(inputs[i]);
				final URI output = SimpleUtils.createOutputURI(outputs[i]);
				final DataToSign sri = new DataToSign();
				sri.setURI(input);
				final SignatureToCreate or = new SignatureToCreate();
				or.setURI(output);
				final SigningTaskItem sitem = new SigningTaskItem();
				// Each item gets its own generated id.
				sitem.setId(XmlUtils.generateId());
				sitem.setDataToSign(sri);
				sitem.setSignatureToCreate(or);
				sr.addSigningTaskItem(sitem);
			}
			final TaskList dinfo = new TaskList();
			dinfo.addSigningTask(sr);
			// With an empty inputs array the task has no items; the run still happens and the
			// result loop does nothing.
			processTaskList(dinfo);
			final SigningTaskItem[] sitems = dinfo.getSigningTasks()[0].getSigningTaskItems();
			// Results are checked in item order and the first non-zero code throws, so later items
			// are not inspected although all were already processed.
			for (int i = 0; i < sitems.length; i++) {
				final SigningResult tresult = sitems[i].getSigningResult();
				int status = Integer.parseInt(tresult.getResult().getCode());
				if (status == 0)
					continue;
				status = Integer.parseInt(tresult.getResult().getCode());
				if (tresult.getDescription() != null)
					throw new SignatureProcessorException(tresult.getResult().getValue(),
							status, tresult.getDescription().getValue());
				throw new SignatureProcessorException(tresult.getResult().getValue(),
						status, tresult.getDescription().getValue());
			}
		} catch (final Exception ex) {
			throw new SignatureProcessorException(ex);
		}
	}

	/**
	 * Builds parallel PKCS#7 items from paths; DataEmbedding is always true here, and each item
	 * pairs a reference describing the source with a transform holding the format name and the
	 * output URI.
	 */
	private void createSignature_ParallelP7(final String[] inputs,
			final String[] outputs, final String[] datainputs,
			final String profileName) throws SignatureProcessorException {
		try {
			final SigningTask sr = new SigningTask();
			sr.setFormat(new Format(profileName));
			sr.setDataEmbedding(new DataEmbedding(true));
			for (int i = 0; i < inputs.length; i++) {
				final URI input = SimpleUtils.createInputURI(inputs[i]);
				final URI output = SimpleUtils.createOutputURI(outputs[i]);
				URI datainput = null;
				// datainputs is read only when non-null and non-empty, and then with the same
				// index as inputs, so it needs at least as many entries as inputs.
				if (datainputs != null) {
					if (datainputs.length > 0)
						datainput = SimpleUtils.createInputURI(datainputs[i]);
				}
				final SignTask sl = new SignTask();
				// Without detached data, the input goes into a BinaryDataObject set as primary.
				// With detached data, the input is wrapped with a SignedData for that data and set
				// as fallback instead.
				if (datainput == null) {
					final BinaryDataObject cr = new BinaryDataObject();
					cr.setURI(input);
					sl.setPrimary(cr);
				} else {
					final SignedData exi = new SignedData();
					exi.setURI(datainput);
					final SignedDataObject sc = new SignedDataObject();
					sc.setURI(input);
					sc.setSignedData(exi);
					sl.setFallback(sc);
				}
				final TextValue hash = new TextValue();
				// The format name is stored again in the item, besides the Format of the whole
				// task.
				hash.setValue(profileName);
				final ReferencedDataObject sd = new ReferencedDataObject();
				sd.setSignatureData(hash);
				sd.setURI(output);
				final SigningItemElement si = new SigningItemElement();
				si.setTransform(sd);
				si.setReference(sl);
				sr.addPKCS7ParallelSigningItem(si);
			}
			final TaskList dinfo = new TaskList();
			dinfo.addSigningTask(sr);
			processTaskList(dinfo);
			// Results come from the parallel items list, since that is where these items were
			// added.
			final SigningItemElement[] sinfos = dinfo.getSigningTasks()[0].getPKCS7ParallelSigningItems();
			for (int i = 0; i < sinfos.length; i++) {
				final SigningResult tresult = sinfos[i].getSigningResult();
				int status = Integer.parseInt(tresult.getResult().getCode());
				if (status == 0)
					continue;
				status = Integer.parseInt(tresult.getResult().getCode());
				if (tresult.getDescription() != null)
					throw new SignatureProcessorException(tresult.getResult().getValue(),
							status, tresult.getDescription().getValue());
				throw new SignatureProcessorException(tresult.getResult().getValue(),
						status, tresult.getDescription().getValue());
			}
		} catch (final Exception ex) {
			throw new SignatureProcessorException(ex);
		}
	}

	/**
	 * Byte-array form of parallel signing: one item, an empty Base64Binary as the transform's
	 * output holder, and the bytes written there returned on code zero.
	 */
	private byte[] createSignature_ParallelP7(final byte[] data,
			final byte[] datainput, final String profileName)
			throws SignatureProcessorException {
		final SigningItemElement si = new SigningItemElement();
		// The generated id is set as the reference id of the single item.
		si.setReferenceId(XmlUtils.generateId());
		try {
			final SigningTask sr = new SigningTask();
			sr.setFormat(new Format(profileName));
			sr.setDataEmbedding(new DataEmbedding(true));
			final Base64Binary databytes = new Base64Binary();
			databytes.setValue(data);
			Base64Binary detachedbytes = null;
			// A null datainput selects the primary branch with data alone; any non-null array,
			// even an empty one, selects the fallback branch with both arrays.
			if (datainput != null) {
				detachedbytes = new Base64Binary();
				detachedbytes.setValue(datainput);
			}
			final SignTask sl = new SignTask();
			if (detachedbytes == null) {
				final BinaryDataObject cr = new BinaryDataObject();
				cr.setBase64Binary(databytes);
				sl.setPrimary(cr);
			} else {
				final SignedData exi = new SignedData();
				exi.setBase64Binary(detachedbytes);
				final SignedDataObject sc = new SignedDataObject();
				sc.setBase64Binary(databytes);
				sc.setSignedData(exi);
				sl.setFallback(sc);
			}
			final TextValue hash = new TextValue();
			hash.setValue(profileName);
			final ReferencedDataObject sd = new ReferencedDataObject();
			sd.setSignatureData(hash);
			sd.setBase64Binary(new Base64Binary());
			si.setTransform(sd);
			si.setReference(sl);
			sr.addPKCS7ParallelSigningItem(si);
			final TaskList dinfo = new TaskList();
			dinfo.addSigningTask(sr);
			this.processTaskList(dinfo);
			// Index 0 on both levels is the single parallel item built above.
			final SigningResult tresult = dinfo.getSigningTasks()[0].getPKCS7ParallelSigningItems()[0].getSigningResult();
			int status = Integer.parseInt(tresult.getResult().getCode());
			if (status == 0)
				return dinfo.getSigningTasks()[0].getPKCS7ParallelSigningItems()[0].getTransform().getBase64Binary().getBinValue();
			status = Integer.parseInt(tresult.getResult().getCode());
			if (tresult.getDescription() != null)
				throw new SignatureProcessorException(tresult.getResult().getValue(),
						status, tresult.getDescription().getValue());
			throw new SignatureProcessorException(tresult.getResult().getValue(),
					status, tresult.getDescription().getValue());
		} catch (final Exception ex) {
			throw new SignatureProcessorException(ex);
		}
	}

	/**
	 * Builds XAdES counter-signing items from paths: each input's existing signature tree is read
	 * first to find the signature id, and that id is carried in the input URI.
	 */
	private void createCounterSignature(final String[] inputs,
			final String[] outputs, final String[] datainputs,
			final String profileName) throws SignatureProcessorException {
		try {
			final SigningTask sr = new SigningTask();
			sr.setFormat(new Format(profileName));
			sr.setDataEmbedding(new DataEmbedding(true));
			for (int i = 0; i < inputs.length; i++) {
				// The input is read here, before any task runs, so an unreadable input fails at
				// this point and is wrapped by the catch below.
				final String sigId = SimpleUtils.getSignatureId(SignatureHelper
						.getSignatureTree(SimpleUtils.createNetURI(inputs[i])));
				final SignatureItem csi = new SignatureItem();
				csi.setReferenceId(XmlUtils.generateId());
				final URI input = SimpleUtils.createInputURI(inputs[i]);
				// The signature id is appended to the input URI's value, so one URI names both the
				// file and the signature inside it.
				input.setValue((new StringBuilder(String.valueOf(input.getValue()))).append("").append(
						sigId).toString());
				final URI output = SimpleUtils.createOutputURI(outputs[i]);
				URI datainput = null;
				if (datainputs != null) {
					if (datainputs.length > 0)
						datainput = SimpleUtils.createInputURI(datainputs[i]);
				}
				// Detached data is optional per item and becomes the item's SignedData when given;
				// datainputs follows the same index rule as in the parallel builder.
				if (datainput != null) {
					final SignedData exi = new SignedData();
					exi.setURI(datainput);
					csi.setSignedData(exi);
				}
				// The Payload with the input URI is set as key info, while the SignaturePayload
				// with the format name and output URI is set as payload.
				final Payload csc = new Payload();
				csc.setUri(input);
				final Base64Content hash = new Base64Content();
				hash.setValue(profileName);
				final SignaturePayload csd = new SignaturePayload();
				csd.setTimestamp(hash);
				csd.setURI(output);
				csi.setPayload(csd);
				csi.setKeyInfo(csc);
				sr.addXAdESCounterSigningItem(csi);
			}
			TaskList dinfo = new TaskList();
			dinfo.addSigningTask(sr);
			processTaskList(dinfo);
			// Results come from the counter-signing list, with the same first-failure rule as the
			// other batch builders.
			final SignatureItem[] csinfos = dinfo.getSigningTasks()[0].getXAdESCounterSigningItems();
			for (int i = 0; i < csinfos.length; i++) {
				final SigningResult tresult = csinfos[i].getSigningResult();
				int status = Integer.parseInt(tresult.getResult().getCode());
				if (status == 0)
					continue;
				status = Integer.parseInt(tresult.getResult().getCode());
				if (tresult.getDescription() != null)
					throw new SignatureProcessorException(tresult.getResult().getValue(),
							status, tresult.getDescription().getValue());
				throw new SignatureProcessorException(tresult.getResult().getValue(),
						status, tresult.getDescription().getValue());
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
		// Same private path as the XAdES byte methods; only the format index differs.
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
		// Index 5 is the only difference from the untimed byte method.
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
		// A single file becomes a one-item batch task.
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
		// Arrays are passed on as given, so the pairing rule of the batch builder applies.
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
		// Index 1; the verify flag again sets DataEmbedding.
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
		// Index 0.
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
		// Index 2.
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
		// Index 4.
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
		// One-item batch with index 1.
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
		// A null datainput yields the primary branch; a non-null array selects the fallback branch
		// of the private builder.
		return createSignature_ParallelP7(data, datainput,
				SignatureProcessor.profileNames[3]);
	}

	public void createSignature_PKCS7_Parallel(final String input,
			final String output, final String datainput)
			throws SignatureProcessorException {
		final String[] inputs = { input };
		final String[] outputs = { output };
		String[] datainputs = null;
		// A null or empty datainput leaves datainputs null, so "" selects the primary branch and
		// no URI is built from an empty path.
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
		// datainputs may be null; otherwise it needs an entry for each input.
		createSignature_ParallelP7(inputs, outputs, datainputs,
				SignatureProcessor.profileNames[3]);
	}

	public void createSignature_PKCS7_Time_Parallel(final String input,
			final String output, final String datainput)
			throws SignatureProcessorException {
		final String[] inputs = { input };
		final String[] outputs = { output };
		// Same null-or-empty check as the untimed single-file method; only index 5 differs.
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
		// Same as the untimed batch parallel method, with index 5.
		createSignature_ParallelP7(inputs, outputs, datainputs,
				SignatureProcessor.profileNames[5]);
	}

	public byte[] createSignature_PKCS7_Parallel_Time(final byte[] data,
			final byte[] datainput) throws SignatureProcessorException {
		// Same as the untimed byte parallel method, with index 5.
		return createSignature_ParallelP7(data, datainput,
				SignatureProcessor.profileNames[5]);
	}

	public void createCounterSignature_XAdES_BES(final String input,
			final String output, final String datainput)
			throws SignatureProcessorException {
		final String[] inputs = { input };
		final String[] outputs = { output };
		String[] datainputs = null;
		// Unlike the parallel wrappers, only null is checked here, so an empty string is still
		// wrapped and turned into an input URI by the builder.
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
		// Batch form; datainputs may be null, and otherwise needs an entry for each input.
		createCounterSignature(inputs, outputs, datainputs,
				SignatureProcessor.profileNames[1]);
	}

	public void createCounterSignature_XAdES_T(final String[] inputs,
			final String[] outputs, final String[] datainputs)
			throws SignatureProcessorException {
		// Index 0, same rules as the BES batch form.
		createCounterSignature(inputs, outputs, datainputs, SignatureProcessor.profileNames[0]);
	}

	public void createCounterSignature_XAdES_C(final String[] inputs,
			final String[] outputs, final String[] datainputs)
			throws SignatureProcessorException {
		// Index 2, same rules as the BES batch form.
		createCounterSignature(inputs, outputs, datainputs, SignatureProcessor.profileNames[2]);
	}

	public void createCounterSignature_XAdES_A(final String[] inputs,
			final String[] outputs, final String[] datainputs)
			throws SignatureProcessorException {
		// Index 4, same rules as the BES batch form.
		createCounterSignature(inputs, outputs, datainputs, SignatureProcessor.profileNames[4]);
	}
}
