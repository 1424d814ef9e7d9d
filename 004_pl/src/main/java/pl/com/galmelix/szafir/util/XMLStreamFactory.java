/*
 * Hands out a new XStream instance for each persisted data set, each limited to the types that
 * data set may deserialise. Every factory first applies the same baseline, which clears all type
 * permissions and then admits null, primitives, arrays and String. Each then adds its own classes;
 * the P12 password instance keeps only the baseline.
 */
package pl.com.galmelix.szafir.util;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.HierarchicalStreamDriver;
import com.thoughtworks.xstream.security.ArrayTypePermission;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.File;
import java.util.Properties;
import java.util.TreeMap;

import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;
import pl.com.galmelix.szafir.certstore.HistoricalCRLsAddressesManagerRecord;
import pl.com.galmelix.szafir.config.TechConfig;
import pl.com.galmelix.szafir.tasks.AbstractTask;
import pl.com.galmelix.szafir.tasks.TaskStatus;

public class XMLStreamFactory {

	private XMLStreamFactory() {
		super();
	}

	public static XStream getNewConfigManagerInstance() {
		XStream xstream = new XStream();
		setStandardPermissions(xstream);
		// The ** wildcard covers the config package and all of its subpackages.
		xstream.allowTypesByWildcard(new String[] {"pl.com.galmelix.szafir.config.**"});
		// allowTypes admits exactly these classes, so subclasses of AbstractTask are refused here,
		// unlike in the task manager instance.
		xstream.allowTypes(new Class[] {AbstractTask.class, Properties.class, File.class});
		return xstream;
	}

	public static XStream getNewAppPropertiesInstance() {
		XStream xs = new XStream();
		setStandardPermissions(xs);
		xs.allowTypes(new Class[] {Properties.class});
		return xs;
	}

	public static XStream getNewTaskManagerInstance() {
		XStream xs = new XStream();
		setStandardPermissions(xs);
		xs.allowTypes(new Class[] {AbstractTask.class, TaskStatus.class, java.util.List.class, java.util.ArrayList.class});
		// Admits every subclass of AbstractTask as well, so concrete task types can be read back,
		// not only AbstractTask itself.
		xs.allowTypeHierarchy(AbstractTask.class);
		return xs;
	}

	public static XStream getNewP12CertificatePasswordManagerInstance() {
		XStream xs = new XStream();
		setStandardPermissions(xs);
		return xs;
	}

	public static XStream getNewEncryptionCertificateManagerInstance() {
		XStream xs = new XStream();
		setStandardPermissions(xs);
		xs.allowTypesByWildcard(new String[] {"pl.com.galmelix.szafir.certstore.**"});
		xs.allowTypes(new Class[] {CertificateInfoWrapper.class});
		return xs;
	}

	public static XStream getNewHistoricalCRLsAddressesManagerInstance() {
		XStream xs = new XStream();
		setStandardPermissions(xs);
		xs.allowTypes(new Class[] {
				HistoricalCRLsAddressesManagerRecord.class, TreeMap.class});
		return xs;
	}

	public static XStream getNewTechConfigInstance(
			HierarchicalStreamDriver hierarchicalStreamDriver) {
		// The caller's driver chooses the underlying format; permissions are set as for the other
		// instances.
		XStream xs = new XStream(hierarchicalStreamDriver);
		setStandardPermissions(xs);
		xs.allowTypes(new Class[] {TechConfig.class});
		return xs;
	}

	private static void setStandardPermissions(XStream xstream) {
		// NONE must be added first: XStream drops any earlier permissions when NONE is added, so
		// adding it later would erase the allowances that follow.
		xstream.addPermission(NoTypePermission.NONE);
		xstream.addPermission(NullPermission.NULL);
		xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xstream.addPermission(ArrayTypePermission.ARRAYS);
		xstream.allowTypes(new Class[] {String.class});
	}
}
