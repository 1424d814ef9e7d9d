package pl.com.galmelix.engineutil;

import java.net.URI;
import java.net.URISyntaxException;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.text.MessageFormat;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.asn1.CrlData;
import pl.com.galmelix.logging.LogEvent;
import pl.com.galmelix.logging.LogManager;
import pl.com.galmelix.crypto.common.utils.LogDispatcher;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.engine.texts.SDKEventMessages;
import pl.com.galmelix.localstore.CertificateRecord;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.SimpleCache;

public class CrlLoader {
	
	private static CrlLoader instance;
	
	private final Map<String,Long> locks = new TreeMap<String,Long>();
	
	private SimpleCache crlCache = new SimpleCache(100, 900000L);
	
	private static final String[] messages;

	// decode the string table
	static {
		String[] decoded = new String[8];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char partLength = '\u0010';
		int position = -1;
		int key = 41;
		boolean secondPass = false;
		while (true) {
			position++;
			char[] chars = encoded.substring(position, position + partLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 126;
						break;
					case 1:
						mask = 15;
						break;
					case 2:
						mask = 127;
						break;
					case 3:
						mask = 17;
						break;
					case 4:
						mask = 19;
						break;
					case 5:
						mask = 117;
						break;
					default:
						mask = 81;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += partLength;
			if (position < encodedLength) {
				partLength = encoded.charAt(position);
				continue;
			}
			if (secondPass) {
				break;
			}
			encoded = "";
			encodedLength = encoded.length();
			partLength = '\u0006';
			position = -1;
			key = 49;
			secondPass = true;
		}
		messages = decoded;
		instance = null;
	}
	
	private CrlLoader() {
	}
	
	public static synchronized CrlLoader getInstance() {
		int state = EngineStateException.checkState();
		CrlLoader result = instance;
		if (state != 0) {
			if (result == null)
				instance = new CrlLoader();
			result = instance;
		}
		return result;
	}
	
	public CrlData loadCrl(String crlUri, CertificateRecord config) throws TransportException, URISyntaxException, CRLException, CertificateException, InvalidBERException {
		ParameterValidator.assertNotEmpty(messages[4], crlUri);
		int state = EngineStateException.checkState();
		ParameterValidator.assertNotNull(messages[6], config);
		Long lock = null;
		CrlData result = null;
		
		synchronized (locks) {
			lock = locks.get(crlUri);//zablokuj dostep
			if (state != 0) {
				if (lock == null) {
					lock = new Long(0);
					locks.put(crlUri, lock);
				}
			} else {
				synchronized (lock) {
					result = (CrlData) crlCache.get(crlUri);
					byte[] crlData = DataReader.readData(new URI(
							crlUri));
					LogManager.logWithMessage(Level.INFO, LogEvent.READ_CRL_END, SDKEventMessages.getMessage(LogEvent.READ_CRL_END.name()) + messages[3] + crlUri);
					LogDispatcher.log(MessageFormat.format(MessageManager.getMessage(messages[0]), config.getRequest().getInfo()
							.getSubject().getRFC1485(), crlUri));
					LogDispatcher.log(MessageManager.getMessage(messages[5]));
					result = CrlData.parse(crlData);
					LogDispatcher.log(MessageManager.getMessage(messages[1]));
					crlCache.put(crlUri, result);//zapisz do cache
					LogDispatcher.log(MessageFormat.format(MessageManager.getMessage(messages[2]), config.getRequest().getInfo()
							.getSubject().getRFC1485(), crlUri));
				}
				return result;
			}
		}
		synchronized (lock) {//synchronizuj na obiekcie slownika, blokuj dostep do zbioru
			result = (CrlData) crlCache.get(crlUri);
			if (result == null) {
				LogManager.logWithMessage(Level.INFO, LogEvent.READ_CRL_START, SDKEventMessages.getMessage(LogEvent.READ_CRL_START.name()) + messages[7] + crlUri);
				byte[] crlData = DataReader.readData(new URI(
						crlUri));
				LogManager.logWithMessage(Level.INFO, LogEvent.READ_CRL_END, SDKEventMessages.getMessage(LogEvent.READ_CRL_END.name()) + messages[3] + crlUri);
				LogDispatcher.log(MessageFormat.format(MessageManager.getMessage(messages[0]), config.getRequest().getInfo()
						.getSubject().getRFC1485(), crlUri));
				LogDispatcher.log(MessageManager.getMessage(messages[5]));
				result = CrlData.parse(crlData);
				LogDispatcher.log(MessageManager.getMessage(messages[1]));
				crlCache.put(crlUri, result);//zapisz do cache
			} else {
				LogDispatcher.log(MessageFormat.format(MessageManager.getMessage(messages[2]), config.getRequest().getInfo()
						.getSubject().getRFC1485(), crlUri));
			}
		}
		return	result;
	}

}
