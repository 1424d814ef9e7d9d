package pl.com.galmelix.digitalsignature.util.browser;

import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JViewport;

/**
	Class ImageResizeListener

	One-shot listener that updates the image display once the viewport has been resized
 */
class
ImageResizeListener implements ComponentListener
{
	/**
		Explicit reference to the owner

		@see ImageViewer
	 */
	final ImageViewer owner ;


	/**
		Constructor

		@param	owner	explicit reference to the owner of this instance
	 */
	private ImageResizeListener( ImageViewer owner )
	{
		super() ;

		this.owner = owner ;
	}


	/**
		@see java.awt.event.ComponentListener#componentMoved(java.awt.event.ComponentEvent)
	 */
	public void
	componentMoved( ComponentEvent evt ) { }


	/**
		@see java.awt.event.ComponentListener#componentShown(java.awt.event.ComponentEvent)
	 */
	public void
	componentShown( ComponentEvent evt ) { }


	/**
		@see java.awt.event.ComponentListener#componentHidden(java.awt.event.ComponentEvent)
	 */
	public void
	componentHidden( ComponentEvent evt ) { }


	/**
		@see java.awt.event.ComponentListener#componentResized(java.awt.event.ComponentEvent)
	 */
	public void
	componentResized( ComponentEvent evt )
	{
		boolean	guard ;

		JViewport vp ;
		Dimension d ;


		guard = GuardFlags.isSecondary() ;

		vp = owner.scrollPane.getViewport() ;
		d = vp.getSize() ;

		if (

			guard ||
			( owner.icon.getIconWidth() > d.getWidth() ) ||
			( owner.icon.getIconHeight() > d.getHeight() )
		) {
			owner.showImage( null ) ;

			if ( guard ) {
				owner.imageLabel.setIcon( owner.icon ) ;
			}

			owner.scrollPane.removeComponentListener( this ) ;
		}
		else {
			owner.imageLabel.setIcon( owner.icon ) ;

			owner.scrollPane.removeComponentListener( this ) ;
		}
	}
}
