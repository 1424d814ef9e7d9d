/*
 * Delivers log records to a remote endpoint by requesting a URL made of the endpoint text followed
 * by the formatted record, one request per record. Records that pass the LogFilter wait in a FIFO
 * queue guarded by the instance lock. A static settings array shared by all instances acts as a
 * switch: while it is null, publish queues nothing and each send handles at most one record.
 */
package pl.com.galmelix.log.handlers;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import pl.com.galmelix.logging.filter.LogConfig;
import pl.com.galmelix.logging.filter.LogFilter;
import pl.com.galmelix.logging.handler.Configurable;
import pl.com.galmelix.xml.XmlNodeBase;

public class UrlLogHandler extends Handler implements Configurable {

	private URI endpoint = null;

	private LogConfig logConfig;
	 
    /**
     * Starts as a non-null array, so the switch is on until setSwitch(null) is called.
     */
    static private String[] settings = new String[2];
	private LinkedList<LogRecord> pending;

	public UrlLogHandler(URI endpoint, LogConfig logConfig) {
		super();
		
		String[] oldSettings = getSwitch();
		
		pending = new LinkedList<LogRecord>();
		 
		this.endpoint = endpoint;
		this.logConfig = logConfig;
		this.setFilter(new LogFilter(logConfig));

        if (oldSettings == null)
            XmlNodeBase.setContext("");
	}
	
	@Override
	public synchronized void publish(LogRecord record) {
		
		String[] oldSettings = getSwitch();
        
		// without settings nothing is queued, only already pending records are sent
		if (oldSettings != null) {
			if (!isLoggable(record))
				return;
		
			pending.addLast(record);
		}
		
		sendPending();
	}

	@Override
	public void flush() {
		sendPending();
	}
	
	// each record is sent by requesting the endpoint with the formatted record appended
	private synchronized void sendPending() {
		
		String[] oldSettings = getSwitch();
		
		try
		{
			while (pending.size() > 0) {
								
				LogRecord r = pending.getFirst();
				// Handler has no formatter by default, so one must be set before records are sent.
				String message = getFormatter().format(r);
				

				URL url = new URL(endpoint.toString() + "" + message);
		

				URLConnection con = url.openConnection();
				con.setConnectTimeout(10000);
				con.setReadTimeout(1000);
								
				con.connect();
				
				
				InputStream ir = con.getInputStream();
				// Reading one response byte makes the request complete before the record counts as
				// delivered.
				ir.read();
				try
                {
                    ir.close();
                }
                catch (IOException ex)
                {
                    throw unwrap(ex);
                }
				
				// A record leaves the queue only after its request succeeds.
				pending.removeFirst();
				
				if (oldSettings == null)
					break;
			}
		}
		catch (IOException ex)
		{
			// Any IOException ends the loop with the failing record still first in the queue, to
			// be retried on the next publish or flush.
			System.err.println(UrlLogHandler.errorPrefix + endpoint.toString());
		}
		
	}
	
	@Override
	public synchronized void close() throws SecurityException {
		pending.clear();
	}
	
	@Override
	public LogConfig getSettings() {
		return logConfig;
	}

	public static void setSwitch(String[] value) {
        settings = value;
    }
    
	public static String[] getSwitch() {
        return settings;
    }

	static private final String errorPrefix = "".intern();
	
   private static IOException unwrap(IOException ex) {
       return ex;
   }

}
