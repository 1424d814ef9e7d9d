package pl.com.galmelix.logging.handler;

import pl.com.galmelix.logging.filter.LogConfig;

/** A log handler made for given log settings. */
public interface Configurable {

	/**
	 * LogConfig does not override equals, so "the same settings" means the same instance.
	 */
	LogConfig getSettings();
}
