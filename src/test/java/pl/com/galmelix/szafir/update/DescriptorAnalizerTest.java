package pl.com.galmelix.szafir.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;
import org.xml.sax.SAXException;

class DescriptorAnalizerTest {

    private static final String DESCRIPTOR = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<descriptor><version>2.1.0</version><build>2105</build>"
            + "<filename>dist/win/setup-2.1.0.exe</filename><filesize>1048576</filesize>"
            + "<location>http://localhost:8080/download/</location>"
            + "<sha256>ab12</sha256><sig>c2ln</sig><notes>ignored</notes></descriptor>";

    @Test
    void readsTheUpdateDescriptorAsUpdateManagerDoes() throws Exception {
        DescriptorWrapper d = DescriptorAnalizer.getDescriptor(DESCRIPTOR);

        assertEquals("2.1.0", d.getVersion());
        assertEquals(2105L, d.getBuild());
        assertEquals("setup-2.1.0.exe", d.getFileName());
        assertEquals(1048576L, d.getFileSize());
        assertEquals("http://localhost:8080/download/", d.getLocation());
        assertEquals("ab12", d.getSha256());
        assertEquals("c2ln", d.getSig());
        // UpdateManager compares the remembered descriptor with a fresh one by equals
        assertEquals(d, DescriptorAnalizer.getDescriptor(DESCRIPTOR));
        assertNotEquals(d, DescriptorAnalizer.getDescriptor(DESCRIPTOR.replace("2105", "2106")));
    }

    @Test
    void aBadNumberStopsTheParse() {
        assertThrows(NumberFormatException.class,
                () -> DescriptorAnalizer.getDescriptor(DESCRIPTOR.replace("1048576", " 1048576")));
        assertThrows(SAXException.class, () -> DescriptorAnalizer.getDescriptor("<descriptor>"));
    }
}
