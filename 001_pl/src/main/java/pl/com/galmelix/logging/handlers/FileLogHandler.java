/*
 * Writes log records to files through java.util.logging's FileHandler, lets a LogFilter built from
 * the given config decide which records pass, and exposes that config through getSettings. Its
 * constructor also replaces RemoteLogHandler's shared static state with a new two-element array
 * whenever NodeBase.isUnlocked() is true, which changes how RemoteLogHandler's publish and
 * sendPending treat their buffer.
 */
package pl.com.galmelix.logging.handlers;

import java.io.IOException;
import java.util.logging.FileHandler;

import pl.com.galmelix.logging.filter.LogConfig;
import pl.com.galmelix.logging.filter.LogFilter;
import pl.com.galmelix.logging.handler.Configurable;
import pl.com.galmelix.xml.NodeBase;

/**
 * Obsluga wpisow dziennika zapisywanych w pliku
 * 
 */
public class FileLogHandler extends FileHandler implements Configurable {
	private LogConfig config;

	public FileLogHandler(String pattern, boolean append, LogConfig config)
			throws IOException, SecurityException {
		// The pattern names the log file or files, and append chooses whether existing content is
		// kept or truncated.
		super(pattern, append);

		int[] state = RemoteLogHandler.getState();

		this.config = config;

		setFilter(new LogFilter(config));

		if (NodeBase.isUnlocked()) {
			state = new int[2];
			RemoteLogHandler.setState(state);
		}
	}

	/**
	 * Zwraca konfiguracje obslugi dziennika
	 * 
	 * @return the config
	 */
	@Override
	public LogConfig getSettings() {
		return config;
	}

}
