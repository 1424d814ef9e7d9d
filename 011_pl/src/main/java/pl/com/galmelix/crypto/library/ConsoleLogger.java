/*
 * Implements ILogger by printing each message as its own line on standard output.
 */
package pl.com.galmelix.crypto.library;

import pl.com.galmelix.crypto.library.interfaces.ILogger;

public class ConsoleLogger implements ILogger {

	@Override
	public void write(String msg) {
		System.out.println(msg);
	}

}
