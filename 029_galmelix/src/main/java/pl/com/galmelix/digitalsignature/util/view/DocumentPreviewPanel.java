/*
 * A document preview panel that keeps page, zoom and rotation state and builds one of two button
 * toolbars around a scroll pane. The constructor passes the disabled flag up and then builds the
 * layout, where isEditingEnabled() picks either the top toolbar or the bottom toolbar. Every
 * button gets a listener that holds this panel. Listeners such as IgnoreListener and
 * RefreshListener call back into the package-private on...Click handlers, which hand off to the
 * methods that change state. Those methods adjust page, zoom or rotation and end with
 * repaintView(). setValue resets the state and marks the panel loaded, and commit checks that flag
 * before refitting.
 */
package pl.com.galmelix.digitalsignature.util.view;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;

public class DocumentPreviewPanel extends ValueEditorPanel {
	private static final long serialVersionUID = 5955891649336239741L;
	/**
	 * Current page, counting from 1. The backward moves never take it below 1, and setValue and
	 * resetPage set it back to 1.
	 */
	private int page = 1;    
    /**
     * Zoom factor. It starts at 0.8, but setValue resets it to 1. zoomIn and zoomOut keep it
     * between 0.1 and 10 in steps of 0.1.
     */
    private float zoom = 0.8f;
    /**
     * Rotation in degrees. Starting from 0, the rotate methods keep it at 0, 90, 180 or 270.
     */
    private int rotation = 0;
    /**
     * Set by setValue. commit refits the view only once this is true.
     */
    private boolean loaded = false;    
    private JButton fitToViewportButton;
    private JButton reloadButton;
    private JButton resetPageButton;
    private JButton refreshButton;
    private JButton skipForwardButton;
    private JButton zoomOutButton;
    private JButton zoomInButton;
    private JButton ignoreButton;
    private JLabel pageLabel;
    private JLabel zoomLabel;
    private JToolBar bottomToolBar;
    private JToolBar topToolBar;
    private JPanel bottomPanel;    
    private JTextField zoomValueField;
    private JTextField pageField;
    private JTextField rotationField;       
    private JFormattedTextField zoomField;
    private JTextField pageNumberField;
    private JButton fitHeightButton;
    private JButton fitWidthButton;    
    private JButton prevPageButton;
    private JButton topFitHeightButton;
    private JButton nextPageButton;
    private JButton topZoomOutButton;
    /**
     * Holds contentPanel as its viewport view. The fit methods and setValue read the viewport size
     * from it.
     */
    JScrollPane scrollPane;
    private JPanel topPanel;
    private JButton rotateLeftButton;
    private JButton topFitWidthButton;
    private JPanel contentPanel;
    private JButton rotateRightButton;
    private JButton topResetPageButton;
    private JButton skipBackButton;
    private JButton topZoomInButton;
    /**
     * Built once when the class loads, through decode. Index 0 is the setBytes exception message,
     * index 1 the layout constraint for the toolbar panel, index 2 the font family name and index
     * 3 the layout constraint for the scroll pane.
     */
    private static final String[] strings = {
        decode(""), decode(""), decode(""), decode("")
    };

    // XOR-decodes the obfuscated string constants
    private static String decode(String encoded) {
        // Keys cycle by position: characters 0, 5 and 10 use the first key, characters 1, 6 and 11
        // the second, and so on through five keys.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 111;
                    break;
                case 1:
                    key = 24;
                    break;
                case 2:
                    key = 105;
                    break;
                case 3:
                    key = 21;
                    break;
                default:
                    key = 33;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes the result the single pooled instance shared by equal strings.
        return new String(chars).intern();
    }
    
    /**
     * initComponents reads isEditingEnabled(), so the flag given to the superclass constructor
     * decides which toolbar gets built.
     */
    public DocumentPreviewPanel(boolean disabled) {
        super(disabled);
        initComponents();                                                                 
    }
                        
    private void initComponents() {   
    	setLayout(new BorderLayout());    
    	contentPanel = new JPanel();
    	scrollPane = new JScrollPane();
    	scrollPane.setViewportView(contentPanel);        	
    	// Editing mode builds only the top toolbar, and the other mode builds only the bottom one.
    	// The fields of the branch not taken stay null, so code that touches toolbar widgets must
    	// respect the active mode.
    	if (isEditingEnabled()) {
    		topPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            topPanel.setBorder(BorderFactory.createEtchedBorder());
            
            topToolBar = new JToolBar();
            topToolBar.setFloatable(false);
            topToolBar.setRollover(true);
            topFitHeightButton = new JButton();
            // Each listener keeps this panel as its owner and forwards the click back to it.
            topFitHeightButton.addActionListener(new TopFitHeightListener(this));
            topToolBar.add(topFitHeightButton);

            topZoomOutButton = new JButton();
            topZoomOutButton.addActionListener(new TopZoomOutListener(this));
            topToolBar.add(topZoomOutButton);

            topZoomInButton = new JButton();
            topZoomInButton.addActionListener(new TopZoomInListener(this));
            topToolBar.add(topZoomInButton);

            topResetPageButton = new JButton();
            topResetPageButton.addActionListener(new ResetClickListener(this));
            topToolBar.add(topResetPageButton);

            topFitWidthButton = new JButton();
            topFitWidthButton.addActionListener(new TopFitWidthListener(this));
            topToolBar.add(topFitWidthButton);

            reloadButton = new JButton();
            reloadButton.addActionListener(new PreviousPageClickListener(this));
            topToolBar.add(reloadButton);

            // Setting the minimum, maximum and preferred sizes all to 32x24 holds the read-only
            // field at that size inside the toolbar's layout.
            zoomField = new JFormattedTextField();
            zoomField.setEditable(false);
            zoomField.setFont(new Font(strings[2], Font.PLAIN, 10));
            zoomField.setMaximumSize(new Dimension(32, 24));
            zoomField.setMinimumSize(new Dimension(32, 24));
            zoomField.setPreferredSize(new Dimension(32, 24));
            topToolBar.add(zoomField);

            zoomLabel = new JLabel();
            zoomLabel.setFont(new Font(strings[2], Font.BOLD, 14));
            zoomLabel.setText("");
            topToolBar.add(zoomLabel);

            pageField = new JTextField();
            pageField.setEditable(false);
            pageField.setFont(new Font(strings[2], Font.PLAIN, 10));
            pageField.setMaximumSize(new Dimension(32, 24));
            pageField.setMinimumSize(new Dimension(32, 24));
            pageField.setPreferredSize(new Dimension(32, 24));
            topToolBar.add(pageField);

            ignoreButton = new JButton();
            ignoreButton.addActionListener(new IgnoreListener(this));
            topToolBar.add(ignoreButton);

            refreshButton = new JButton();
            refreshButton.addActionListener(new RefreshListener(this));
            topToolBar.add(refreshButton);

            topPanel.add(topToolBar);
            // Both branches add their toolbar panel under the same constraint, strings[1], so
            // either toolbar sits in the same region of the BorderLayout.
            add(topPanel, strings[1]);
    	} else {
    		bottomPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));            
            bottomPanel.setBorder(BorderFactory.createEtchedBorder());

            bottomToolBar = new JToolBar();
            bottomToolBar.setFloatable(false);
            bottomToolBar.setRollover(true);
            prevPageButton = new JButton();
            prevPageButton.addActionListener(new ViewerActionListener(this));
            bottomToolBar.add(prevPageButton);

            nextPageButton = new JButton();
            nextPageButton.addActionListener(new NextPageClickListener(this));
            bottomToolBar.add(nextPageButton);

            skipBackButton = new JButton();
            skipBackButton.addActionListener(new SkipBackListener(this));
            bottomToolBar.add(skipBackButton);

            // Not editable, so a page number cannot be typed in here.
            pageNumberField = new JTextField();
            pageNumberField.setEditable(false);
            pageNumberField.setPreferredSize(new Dimension(52, 20));
            bottomToolBar.add(pageNumberField);

            rotateRightButton = new JButton();
            rotateRightButton.addActionListener(new RotateRightListener(this));
            bottomToolBar.add(rotateRightButton);

            rotateLeftButton = new JButton();
            rotateLeftButton.addActionListener(new RotateLeftListener(this));
            bottomToolBar.add(rotateLeftButton);

            skipForwardButton = new JButton();
            skipForwardButton.addActionListener(new SkipForwardListener(this));
            bottomToolBar.add(skipForwardButton);

            fitToViewportButton = new JButton();
            fitToViewportButton.addActionListener(new FitToViewportListener(this));
            bottomToolBar.add(fitToViewportButton);

            rotationField = new JTextField();
            rotationField.setEditable(false);
            rotationField.setPreferredSize(new Dimension(44, 20));
            bottomToolBar.add(rotationField);

            pageLabel = new JLabel();
            pageLabel.setFont(new Font(strings[2], Font.PLAIN, 18));
            pageLabel.setText("");
            bottomToolBar.add(pageLabel);

            zoomValueField = new JTextField();
            zoomValueField.setEditable(false);
            zoomValueField.setPreferredSize(new Dimension(44, 20));
            bottomToolBar.add(zoomValueField);

            zoomInButton = new JButton();
            zoomInButton.addActionListener(new ZoomInListener(this));
            bottomToolBar.add(zoomInButton);

            zoomOutButton = new JButton();
            zoomOutButton.addActionListener(new ZoomOutListener(this));
            bottomToolBar.add(zoomOutButton);

            resetPageButton = new JButton();
            resetPageButton.addActionListener(new ResetPageListener(this));
            bottomToolBar.add(resetPageButton);

            fitWidthButton = new JButton();
            fitWidthButton.addActionListener(new BottomFitWidthListener(this));
            bottomToolBar.add(fitWidthButton);

            fitHeightButton = new JButton();
            fitHeightButton.addActionListener(new BottomFitHeightListener(this));
            bottomToolBar.add(fitHeightButton);
                        
            bottomPanel.add(bottomToolBar);
            add(bottomPanel, strings[1]);
    	}
        // A 1x1 grid makes the single child of contentPanel fill all of its area.
        contentPanel.setLayout(new GridLayout(1, 1));  
        // The scroll pane goes under a different constraint, strings[3], from the toolbar panel.
        add(scrollPane, strings[3]);
    }

    void onRefreshClick(ActionEvent evt) {                                           
        refresh(evt);
    }                                          

    void onIgnoreClick(ActionEvent evt) {                                       
        ignore(evt);
    }                                      

    void onPreviousClick(ActionEvent evt) {                                         
        previousPage(evt);
    }                                        

    /**
     * Moves forward one page. Only the stored page number changes before the redraw.
     */
    void onNextPageClick(ActionEvent evt) {
        page++;
        repaintView();
    }

    void onResetClick(ActionEvent evt) {                                      
        resetPage(evt);
    }                                     

    void onZoomInClick(ActionEvent evt) {                                       
        zoomIn(evt);
    }                                      

    void onZoomOutClick(ActionEvent evt) {                                        
        zoomOut(evt);
    }                                       

    void onFitWidthClick(ActionEvent evt) {                                         
        fitWidth(evt);
    }                                        

    void onFitHeightClick(ActionEvent evt) {                                          
        fitHeight(evt);
    }                                         

    void zoomOut(ActionEvent evt) {                                     
        // Rounds to one decimal before stepping: 0.8 becomes round(8)=8, then 80-10=70, giving
        // 0.7. At 0.1 the result is 0.0, which the clamp below raises back to 0.1.
        zoom = (float)(Math.round(zoom * 10) * 10 - 10) / 100;
        if (zoom < 0.1) zoom = 0.1f;
        repaintView();
    }                                    

    void zoomIn(ActionEvent evt) {                                    
        // Uses the same rounding, upward: 0.8 becomes 8*10+10=90, giving 0.9. A value off the 0.1
        // grid such as 0.84 also lands on 0.9. At 10 the result is 10.1, which is clamped to 10.
        zoom = (float)(Math.round(zoom * 10) * 10 + 10) / 100;
        if (zoom > 10) zoom = 10;
        repaintView();
    }                                   

    void rotateLeft(ActionEvent evt) {                                       
        // Wraps below zero: 0 goes to -90, then to 270.
        rotation -= 90;
        if (rotation < 0) rotation += 360;
        repaintView();
    }                                      

    void rotateRight(ActionEvent evt) {                                        
        rotation += 90;
        // Wraps at a full turn: 270 goes to 360, then to 0.
        if (rotation == 360) rotation = 0;
        repaintView();
    }                                       

    void skipForward(ActionEvent evt) {                                         
        // Jumps ten pages. Only the stored page number changes here before the redraw.
        page += 10;
        repaintView();
    }                                        

    void skipBack(ActionEvent evt) {                                      
    	// The guard skips the redraw when already on page 1. From page 5, the step gives 5-10=-5,
    	// which the next line clamps to 1.
    	if (page > 1) {
	        page -= 10;        
	        if (page < 1) page = 1;
	        repaintView();
    	}
    }                                     

    void fitWidth(ActionEvent evt) {                                         
        Dimension viewportSize = scrollPane.getViewport().getSize();
        viewportSize.setSize(viewportSize.getWidth() - 16, viewportSize.getHeight() - 16);
        repaintView();
    }                                        

    void fitHeight(ActionEvent evt) {                                           
        Dimension viewportSize = scrollPane.getViewport().getSize();
        viewportSize.setSize(viewportSize.getWidth() - 16, viewportSize.getHeight() - 16);
        repaintView();
    }                                          

    void resetPage(ActionEvent evt) {                                       
        page = 1;
        repaintView();
    }                                      

    void refresh(ActionEvent evt) {                                   
        repaintView();
    }                                  

    void previousPage(ActionEvent evt) {                                          
    	// The guard keeps page at 1 or above and skips the redraw when already on the first page.
    	if (page > 1) {
    		page--;
    		repaintView();
    	}
    }      

    void ignore(ActionEvent evt) {
        // TODO add your handling code here:
    }
    
    /**
     * Called by setValue when the viewport already has a size, and by commit once loaded. It
     * reduces the viewport size by 16 on each axis, as fitWidth and fitHeight do.
     */
    void fitToViewport() {
       Dimension viewportSize = scrollPane.getViewport().getSize();
       viewportSize.setSize(viewportSize.getWidth() - 16, viewportSize.getHeight() - 16);       	        
       repaintView();
    } 
        
    @Override
	public void setValue(String fileName) throws Exception {
    	// Removes whatever the previous document placed in contentPanel before the state is reset.
    	contentPanel.removeAll();    	    	    	    	
		page = 1;
		// Resets to 1, not to the field's starting value of 0.8.
		zoom = 1;
		rotation = 0;
		if (isEditingEnabled()) {			
			// The viewport reports 0x0 until the panel has been laid out, so fitting happens now
			// only when either dimension is positive.
			Dimension viewportSize = scrollPane.getViewport().getSize();
			if (viewportSize.getWidth() > 0) fitToViewport();
			else if (viewportSize.getHeight() > 0) fitToViewport();
			else {
				// When the viewport still has no size, fitting is left to a listener on the scroll
				// pane's component events, which is given this panel.
				scrollPane.addComponentListener(new OneShotResizeListener(this));
			}
		} else repaintView();
		// Set last, after the reset and the fit or redraw, so commit refits only after setValue
		// has got this far.
		loaded = true;		
	}
    
	@Override
	public void setBytes(byte[] data, String dataType) throws Exception {
		// This panel does not accept byte input: every call throws a RuntimeException with
		// strings[0] as its message.
		throw new RuntimeException(strings[0]);
	}
	
	private void repaintView() {
	}
	
	@Override
	public void reset() {
	}	
	
	@Override
	public void commit() {
		// Before any setValue call, commit does nothing.
		if (loaded) {
			fitToViewport();
		}
	};

	@Override
	public void loadFile(File file) throws Exception { }
			
}
