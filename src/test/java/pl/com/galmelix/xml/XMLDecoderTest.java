package pl.com.galmelix.xml;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.ui.HiddenTable;

class XMLDecoderTest {

	// reading a task list (and with it the log set up from its LogParams) goes through 001's decoder,
	// whose schema names and messages are an emptied literal: it stops when the decoder loads
	@Test
	void readingATaskListStopsAtTheDecodersHiddenTable() {
		// The task list is passed as a string, so parseProject reads it from memory, not from a
		// file.
		String taskList = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<TaskList><LogParams logURI=\"file:///tmp/sdk-log/\"/></TaskList>";
		HiddenTable.assertStopsAt("pl.com.galmelix.xml.XMLDecoder", () -> new XMLDecoder().parseProject(taskList));
	}
}
