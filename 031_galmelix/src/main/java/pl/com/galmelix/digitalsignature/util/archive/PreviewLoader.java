package pl.com.galmelix.digitalsignature.util.archive;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.text.MessageFormat;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import pl.com.galmelix.config.options.PreferenceStore;
import pl.com.galmelix.config.options.ViewerOptions;
import pl.com.galmelix.crypto.common.utils.Base64Encoder;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.library.gui.DialogMode;
import pl.com.galmelix.crypto.library.gui.handlers.KeyHandler;
import pl.com.galmelix.crypto.library.gui.handlers.PanelHandler;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.digitalsignature.dialogs.BaseDialog;
import pl.com.galmelix.security.CertificateLockChecker;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.SignatureFile;
import pl.com.galmelix.xml.XmlSecurity;
import pl.com.galmelix.xml.settings.DialogSettings;

class PreviewLoader extends Thread 
{

    private static final String[] strings;
    private JPanel panel = null;
    private int state;
    private String source;
    final StatusPanel owner;

    public PreviewLoader( StatusPanel owner, JPanel panel, int state, String source ) 
    {
        this.owner = owner;
        this.panel = panel;
        this.state = state;
        this.source = source;
    }

    @Override
    public void run() 
    {
        boolean fr = DigitalSignaturePanel.isInitialized();

        StatusPanel.getBusyFlag( owner ).set( true );
        StatusPanel.getDialog( owner ).setControlsEnabled( false );

        JLabel label = new JLabel( MessageManager.getMessage( strings[8] ) );
        label.setHorizontalAlignment( JLabel.CENTER );

        if ( fr ) {
            if ( ViewerOptions.isEnabled() ) {
                try {
                    SwingUtilities.invokeAndWait( new PreviewResetTask( this ) );
                } catch ( Exception ex ) {
                    ex.printStackTrace();
                } // try
            } else {
                owner.removeAll();
            } // if
        } // if

        owner.add( label );
        owner.updateUI();
        int width = label.getWidth();
        int height = label.getHeight();

        synchronized ( StatusPanel.getContent( owner ) ) {
            String message = render( StatusPanel.getContent( owner ), width, height );

            if ( message != null ) {
                owner.showError( message );
            } // if

            JPanel viewer = StatusPanel.getViewer( owner );

            if ( fr ) {
                if ( viewer != null ) {
                    panel.removeAll();
                    panel.add( StatusPanel.getViewer( owner ) );
                    panel.updateUI();
                } else if ( message != null ) {
                    owner.showError( message );
                } else {
                    owner.showStatus( MessageManager.getMessage( strings[14] ) );
                } // if
            } else {
                viewer.updateUI();

                if ( message != null ) {
                    owner.showError( message );
                } // if

                owner.showStatus( MessageManager.getMessage( strings[14] ) );
            } // if
        } // synchronized

        StatusPanel.getBusyFlag( owner ).set( false );
        StatusPanel.getDialog( owner ).setControlsEnabled( true );

        // without a current dialog the panel flag is switched
        if ( BaseDialog.getCurrent() == null ) {
            DigitalSignaturePanel.setInitialized( !fr );
        } // if
    }

    private String render( Object o, int width, int height ) 
    {
        ExtensionRegistry registry = ExtensionRegistry.getInstance();
        String extension = null;
        SignatureFile signatureFile = null;

        if ( o instanceof String ) {
            extension = registry.getClassName( ( String )o );
        } else if ( o instanceof byte[] ) {
            String encoded = Base64Encoder.encode( ( byte[] )o );
            extension = registry.getClassName( strings[5] + encoded );
        } else if ( o instanceof SignatureFile ) {
            try {
                SignatureFile sourceFile = ( SignatureFile )o;
                String fragment = "";
                boolean xf = false;

                if ( ( sourceFile != null ) && ( sourceFile.getUri() != null ) && ( sourceFile.getUri().getFragment() != null ) ) {
                    fragment = sourceFile.getUri().getFragment();

                    if ( sourceFile.getUri().getScheme().equalsIgnoreCase( strings[6] ) ) {
                        xf = true;
                    } // if
                } // if

                signatureFile = sourceFile;

                String encoded = Base64Encoder.encode( DataReader.readType( sourceFile ) );

                if ( signatureFile.isSigned() && ( ViewerOptions.isEnabled() || ByteUtils.isLocal( signatureFile.getUri() ) || strings[4].equalsIgnoreCase( encoded ) ) ) {
                    if ( fragment.isEmpty() || xf ) {
                        o = signatureFile.getContent();
                    } else {
                        String xml = XmlSecurity.extractElement( fragment, DataReader.openStream( sourceFile ) );

                        if ( xml != null ) {
                            o = xml.getBytes( strings[13] );
                        } // if
                    } // if
                } else {
                    byte[] data = DataReader.readData( DataReader.openStream( sourceFile ) );
                    o = data;

                    if ( strings[0].equalsIgnoreCase( encoded ) ) {
                        String dir = System.getProperty( strings[7] );
                        File file;

                        if ( StatusPanel.getFileName( owner ) != null ) {
                            file = new File( dir, StatusPanel.getFileName( owner ) );
                        } else {
                            file = File.createTempFile( strings[15], strings[1] );
                        } // if

                        FileOutputStream fileOut = new FileOutputStream( file );

                        fileOut.write( ( byte[] )o );
                        fileOut.close();
                        file.deleteOnExit();

                        signatureFile = new SignatureFile( file.toURI() );
                        o = file;
                    } else {
                        try {
                            URI url = sourceFile.getUri();

                            if ( ( url != null ) && ( url.getFragment() != null ) ) {
                                String name = url.getFragment();

                                if ( name.equalsIgnoreCase( strings[9] ) ) {
                                    o = CertificateLockChecker.transform( data );
                                } // if
                            } // if
                        } catch ( Exception ex ) {
                            // on failure the data is shown as read
                        } // try
                    } // if
                } // if

                extension = registry.getClassName( strings[10] + encoded );
            } catch ( ProviderException ex ) {
                ex.printStackTrace();

                return MessageFormat.format( MessageManager.getMessage( strings[11] ), ex.getMessage() );
            } catch ( Exception ex ) {
                ex.printStackTrace();

                String br;

                if ( PreferenceStore.isSilentMode() ) {
                    br = MessageFormat.format( MessageManager.getMessage( strings[3] ), MessageManager.getMessage( strings[12] ) );
                } else {
                    br = MessageFormat.format( MessageManager.getMessage( strings[2] ), ex.getMessage() );
                } // if

                return br;
            } // try
        } // if

        StatusPanel.getDialog( owner ).setSourceName( source );

        if ( signatureFile != null ) {
            StatusPanel.getDialog( owner ).setSignatureFile( signatureFile );
        } else {
            StatusPanel.getDialog( owner ).setData( ( byte[] )o );
        } // if

        if ( extension == null && state != 0 ) {
            state = 2;
            StatusPanel.getDialog( owner ).setState( state );
            StatusPanel.getDialog( owner ).setPreviewEnabled( false );
        } // if

        if ( state == 0 ) {
            return null;
        } // if

        if ( state == 2 ) {
            StatusPanel.setViewer( owner, registry.createFallbackInstance( StatusPanel.getViewerConfig( owner ) ) );
        } else {
            if ( StatusPanel.getViewer( owner ) != null && StatusPanel.getViewer( owner ).getClass().getName().equals( extension ) == false ) {
                StatusPanel.getViewer( owner ).reset();
                StatusPanel.setViewer( owner, null );
            } // if

            if ( StatusPanel.getViewer( owner ) == null ) {
                try {
                    StatusPanel.setViewer( owner, registry.createInstance( Class.forName( extension ), StatusPanel.getViewerConfig( owner ) ) );
                } catch ( ClassNotFoundException ex ) {
                    StatusPanel.setViewer( owner, registry.createDefaultInstance( StatusPanel.getViewerConfig( owner ) ) );
                } // try
            } // if
        } // if

        if ( StatusPanel.getViewer( owner ) instanceof PdfViewPanel ) {
            KeyHandler keyHandler = ( KeyHandler )StatusPanel.getViewer( owner );

            StatusPanel.getDialog( owner ).setKeyHandler( keyHandler );
            DialogSettings settings = StatusPanel.getDialog( owner ).getSettings();

            if ( StatusPanel.getDialog( owner ).getMode() == DialogMode.SIGNING && ( settings == null || settings.isSigningAllowed() ) ) {
                ( ( PdfViewPanel )StatusPanel.getViewer( owner ) ).setListener( StatusPanel.getDialog( owner ) );
                ( ( PdfViewPanel )StatusPanel.getViewer( owner ) ).setSignEnabled( true );
                StatusPanel.getDialog( owner ).setPanelHandler( ( PanelHandler )( PdfViewPanel )StatusPanel.getViewer( owner ) );
                ( ( PdfViewPanel )StatusPanel.getViewer( owner ) ).setSource( StatusPanel.getDialog( owner ).getSignatureData() );
            } else {
                ( ( PdfViewPanel )StatusPanel.getViewer( owner ) ).setSignEnabled( false );
            } // if

            KeyCertInfo info = StatusPanel.getDialog( owner ).getKeyCertInfo();

            keyHandler.setKeyInfo( info, StatusPanel.getDialog( owner ).getSettings() == null || StatusPanel.getDialog( owner ).getSettings().isSigningAllowed() );
        } // if

        StatusPanel.getViewer( owner ).setSize( width, height );

        try {
            loadContent( o );
        } catch ( OutOfMemoryError ex ) {
            StatusPanel.getViewer( owner ).reset();
            StatusPanel.setViewer( owner, null );

            System.gc();
            StatusPanel.setViewer( owner, registry.createDefaultInstance( StatusPanel.getViewerConfig( owner ) ) );

            try {
                loadContent( o );
            } catch ( Exception ae ) {
                StatusPanel.setViewer( owner, null );
                owner.removeAll();
            } // end of nested catch
        } catch ( Exception ex ) {
            ex.printStackTrace();

            StatusPanel.setViewer( owner, registry.createDefaultInstance( StatusPanel.getViewerConfig( owner ) ) );

            try {
                loadContent( o );
            } catch ( Exception ae ) {
                StatusPanel.setViewer( owner, null );
                owner.removeAll();
            } // end of nested catch
        } catch ( Throwable t ) {
            StatusPanel.setViewer( owner, null );
            owner.removeAll();
        } // end of nested catch

        return null;
    }

    private void loadContent( Object content ) throws Exception 
    {
        if ( content instanceof String ) {
            StatusPanel.getViewer( owner ).loadText( ( String )content );
        } else if ( content instanceof byte[] ) {
            StatusPanel.getViewer( owner ).loadBytes( ( byte[] )content, source );
        } else if ( content instanceof File ) {
            StatusPanel.getViewer( owner ).loadText( ( ( File )content ).getPath() );
        } // end of if
    }

    static 
    {
        String[] decoded = new String[16];
        int count = 0;
        String data = "";
        int length = data.length();
        char size = '\u0003';
        int position = -1;
        int key = 110;
        boolean lastBlock = false;

        while ( true ) 
        {
            position++;
            char[] s = data.substring( position, position + size ).toCharArray();
            int k = 0;

            // every character is xored with the block key and a seven-value table
            do 
            {
                int j;

                switch ( k % 7 ) 
                {
                    case 0:
                        j = 120;
                        break;

                    case 1:
                        j = 103;
                        break;

                    case 2:
                        j = 122;
                        break;

                    case 3:
                        j = 118;
                        break;

                    case 4:
                        j = 4;
                        break;

                    case 5:
                        j = 108;
                        break;

                    default:
                        j = 117;
                        break;
                } // end of switch

                s[k] = ( char )( s[k] ^ ( key ^ j ) );
                k++;
            } while ( k < s.length );

            decoded[count++] = new String( s ).intern();
            position += size;

            if ( position < length ) 
            {
                size = data.charAt( position );
                continue;
            } // if

            if ( lastBlock ) 
            {
                break;
            } // if

            data = "";
            length = data.length();
            size = '\u0010';
            position = -1;
            key = 5;
            lastBlock = true;
        }// while

        strings = decoded;
    }
}
