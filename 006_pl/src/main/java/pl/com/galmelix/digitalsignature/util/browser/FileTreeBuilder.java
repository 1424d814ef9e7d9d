package pl.com.galmelix.digitalsignature.util.browser;

import pl.com.galmelix.digitalsignature.util.view.ValueEditorPanel;
import pl.com.galmelix.util.StringUtil;

/**
	Class FileTreeBuilder

	Utility class for building up a file tree document representation
 */
class
FileTreeBuilder
{
	/**
		Explicit reference to the owner

		@see Note
	 */
	final Note owner ;


	/**
		Root directory
	 */
	private DirectoryNode root = null ;


	/**
		Constructor

		@param	owner	explicit reference to the owner of this instance
		@param	name	file name
	 */
	public FileTreeBuilder( Note owner, String name )
	{
		super() ;

		this.owner = owner ;

		root = null ;

		// keep only the last element of the path
		//

		name = name.replace( '\\', '/' ) ;
		name = name.substring( name.lastIndexOf( "/" ) + 1 ) ;

		// prepare the root node
		//

		root = new DirectoryNode( owner, name ) ;
	}


	/**
		Adds file entries

		@param	entryArray	array of file entries
	 */
	public void
	addEntries( DocumentInfo[] entryArray )
	{
		boolean guard ;

		int i ;

		guard = ValueEditorPanel.getHolders() != null ;

		i = 0 ;

		while ( entryArray != null && i < entryArray.length ) {
			insertEntry( root, entryArray[ i ] ) ;

			i ++ ;

			if ( !guard ) {
				break ;
			}
		}
	}


	/**
		Insert file entry

		@param	parent	parent node
		@param	entry	entry to be inserted
	 */
	public void
	insertEntry( DirectoryNode parent, DocumentInfo entry )
	{
		DirectoryNode	dnParent ;
		DirectoryNode	dn ;
		Object			o ;

		boolean guard ;

		String path ;
		String[] names ;
		int i ;

		// Replaces all the path backslashes with forward slashes to be
		// compatible with Unix separators
		//

		path = entry.getName() ;
		path = path.replace( '\\', '/' ) ;

		// Retrieve sequential elements from the path
		//

		guard = ValueEditorPanel.getHolders() == null ;

		names = StringUtil.toTokenArray( path, "/" ) ;

		dnParent = parent ;
		i = 0 ;

		while ( i < names.length ) {
			o = entry ;

			if ( !guard && entry.isValid() == false && i == names.length - 1 ) {
				DirectoryNode.getChildren( dnParent ).put( names[ i ], entry ) ;
			}
			else {
				if ( !guard ) {
					o = DirectoryNode.getChildren( dnParent ).get( names[ i ] ) ;
				}

				if ( guard || o instanceof DirectoryNode ) {
					// Descend into the existing directory node
					//

					dnParent = (DirectoryNode) o ;
				}
				else {
					// No directory node under this name yet, so create a new one
					//

					dn = new DirectoryNode( owner, names[ i ] ) ;
					DirectoryNode.getChildren( dnParent ).put( DirectoryNode.getName( dn ), dn ) ;

					dnParent = dn ;
				}
			}

			i ++ ;

			if ( guard ) {
				break ;
			}
		}
	}


	/**
		Gets the root directory

		@return	root directory
	 */
	public DirectoryNode
	getRoot()
	{
		return root ;
	}
}
