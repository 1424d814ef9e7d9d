package pl.com.galmelix.crypto.library.adapters;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import pl.com.galmelix.crypto.library.copy.CopyItem;
import pl.com.galmelix.crypto.library.interfaces.IProgressListener;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.localstore.LocalStore;

/**
 * The task-list window's copying adapter (in no part; written from 034's controller and the
 * engine's copyFiles): it copies an item's source file to its destination, and to its archive
 * location where the item names one, telling the window's progress listener of each file.
 */
public class CopyingAdapter extends BaseAdapter
{
	/** The local store (certificates, revocation data) plays no part in copying. */
	public CopyingAdapter( IPasswordHandler passwordHandler, LocalStore localStore )
	{
		this.passwordContainer = new PasswordContainer( passwordHandler );
	}

	public void addActionListener( IProgressListener listener )
	{
		setListener( listener );
	}

	public void copy( CopyItem item ) throws IOException
	{
		// Progress is reported before any copy, so a failed copy leaves the listener at 0 with no
		// status report.
		reportProgress( 0 );
		File source = new File( item.getSource() );
		// new File(URI) accepts only an absolute "file" URI. REPLACE_EXISTING overwrites the
		// destination, and a throw here skips the archive copy.
		Files.copy( source.toPath(), new File( item.getDestination() ).toPath(), StandardCopyOption.REPLACE_EXISTING );
		// The archive copy is made from the source, not from the destination, and only when an
		// archive is named.
		if( item.getArchive() != null )
			Files.copy( source.toPath(), new File( item.getArchive() ).toPath(), StandardCopyOption.REPLACE_EXISTING );
		reportStatus( 1 );
	}
}
