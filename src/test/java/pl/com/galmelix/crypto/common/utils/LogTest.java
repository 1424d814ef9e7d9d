package pl.com.galmelix.crypto.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class LogTest {

	@Test
	void engineLinesReachTheLoggerAndTheFallback() {
		List<String> primary = new ArrayList<String>();
		List<String> fallback = new ArrayList<String>();
		Log.setLogger(primary::add);
		Log.setFallbackLogger(fallback::add);
		try {
			Log.log("signing started");
			assertEquals(List.of("signing started"), primary);
			assertEquals(List.of("signing started"), fallback);
		} finally {
			// The loggers are reset in finally so later tests don't log into these lists.
			Log.setLogger(null);
			Log.setFallbackLogger(null);
		}
		// With no logger set, this line must not throw.
		Log.log("nobody listens");
	}
}
