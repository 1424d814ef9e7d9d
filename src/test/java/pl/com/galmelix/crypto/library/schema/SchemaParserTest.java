package pl.com.galmelix.crypto.library.schema;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.ui.HiddenTable;

class SchemaParserTest {

    // checking an environment document against its XSD: the schema's resource name and the element
    // names sit in the parser's hidden table, so the check stops when the parser loads
    @Test
    void environmentCheckStopsAtItsHiddenNames() {
        // The document text is never parsed: the static call loads the parser, and the stop comes
        // there.
        HiddenTable.assertStopsAt("pl.com.galmelix.crypto.library.schema.SchemaParser",
                () -> SchemaParser.parse("<environment/>"));
    }
}
