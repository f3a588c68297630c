package com.norveren.downloadmanager.gui;

import com.norveren.downloadmanager.AbstractManager;
import com.norveren.downloadmanager.Constants;
import com.norveren.downloadmanager.PreferencesManager;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Undecorated 600x450 start-up frame that paints an image behind a "display this screen on
 * startup" checkbox and a Close button. Close stores the checkbox state as the displaySplashScreen
 * preference.
 */
public class SplashPage extends JFrame implements Constants {

  private static final long serialVersionUID = -1431648208855378793L;

  private static final Log log = LogFactory.getLog(SplashPage.class);

	private Image backgroundImage = null;
	
	private JPanel jContentPane = null;

  private JCheckBox jCheckBox = null;

  private JLabel jLabel = null;

  private JButton jButton = null;

	/**
	 * Used for both the frame size and the centering arithmetic, so the two agree only while this
	 * stays the frame's size.
	 */
	private Dimension splashSize = new Dimension(600, 450);

	/**
	 * This is the default constructor
	 */
	public SplashPage() {
		super();

		initialize();
		centerOnScreen();
	}
	
	/**
	 * Returns an instance of the splash screen, sized to match
	 * provided boundaries.
	 * 
	 * @param bounds
	 */
	public SplashPage(Rectangle bounds) {
		// The frame is fully built and centered by this() before the given bounds replace that
		// location and size.
		this();
		
		// Override the centered location and size with the given bounds.
		this.setBounds(bounds);
	}
	
	/**
	 * Show the GUI.
	 *
	 */
	public void showGUI() {
		this.setVisible(true);
	}
	
	/**
	 * Unload the GUI and associated resources.
	 * 
	 * @see AbstractManager
	 *
	 */
	public void unloadGUI() {
		this.dispose();
	}

	/*
	 * Get the user's screen size, and center the Dimension
	 * that we've provided
	 * 
	 */
	private void centerOnScreen() {
    /*
		 * Next, we calculate the center of the screen and minus the frame size 
		 * then set the location.
		 */
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		log.debug("Screen size is " + screenSize);
		
		// Screen midpoint minus half the splash size; on a 1920x1080 screen this gives (960 - 300,
		// 540 - 225) = (660, 315).
		this.setLocation((int) (screenSize.getWidth() / 2) - (int) (splashSize.getWidth() / 2),
				(int) (screenSize.getHeight() / 2) - (int) (splashSize.getHeight() / 2));
	}

	/*
	 * Initializes all of the window properties, setting the title, 
	 * presentation linkages, and the like.
	 * 
	 */
	private void initialize() {
		// Set the look-and-feel to the system default.
		try {
			// Must run before the content pane is built, because components take the look and feel
			// that is current when they are created. The setting is global and also applies to
			// Swing components created later.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			log.warn("Unable to set the look and feel to the system default.");
			
			if (log.isTraceEnabled()) { log.trace("Exception: ",e); }
		}
		this.setSize(splashSize);
		this.setResizable(false);
		this.setPreferredSize(splashSize);
		this.setContentPane(getJContentPane());
		// Must stay before the frame becomes displayable through pack or setVisible, because Swing
		// rejects setUndecorated after that.
		this.setUndecorated(true);
		this.setTitle("Acme Media Download Manager");
		setIconImage(Toolkit.getDefaultToolkit().getImage(STANDARD_ICON));
		
		backgroundImage = getToolkit().getImage(SPLASH_IMAGE);
		// Wait until the background image has finished loading.
		MediaTracker tracker = new MediaTracker(this);
		tracker.addImage(backgroundImage, 0);
		try {
				// Blocks until the image has loaded or failed, so the first paint has the whole
				// image. If interrupted, the frame goes on with whatever has loaded.
				tracker.waitForID(0);
		} catch (InterruptedException e) {
			if (log.isTraceEnabled()) { log.trace("Exception: ",e); }
		}
	}	

	/**
	 * This method initializes jContentPane	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridx = 2;
			gridBagConstraints3.anchor = GridBagConstraints.SOUTHEAST;
			gridBagConstraints3.weightx = 1.0;
			// Only this column has weight, so it takes all spare width and height. The row
			// therefore sits at the bottom and the button lands in the lower-right corner, 7
			// pixels in from both edges.
			gridBagConstraints3.weighty = 1.0;
			gridBagConstraints3.ipadx = 0;
			gridBagConstraints3.ipady = 0;
			gridBagConstraints3.insets = new Insets(0, 0, 7, 7);
			gridBagConstraints3.gridy = 0;
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 1;
			gridBagConstraints2.anchor = GridBagConstraints.SOUTH;
			gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints2.insets = new Insets(0, 0, 7, 0);
			gridBagConstraints2.gridy = 0;
			jLabel = new JLabel();
			jLabel.setText("Display this screen on startup");
			jLabel.setFont(new Font(DISPLAY_FONT, Font.BOLD, 14));
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.anchor = GridBagConstraints.SOUTHWEST;
			gridBagConstraints1.insets = new Insets(0, 2, 6, 0);
			gridBagConstraints1.gridy = 0;
			jContentPane = new JPanel() {
                  private static final long serialVersionUID = 1L;
                  @Override
                  public void paintComponent(Graphics g) {
                          //  Draw the background image.
                          super.paintComponent(g); // paint background
                          // Drawn unscaled from the top-left corner over the default background.
                          // Children such as the non-opaque checkbox are painted on top of it
                          // afterwards.
                          g.drawImage(backgroundImage, 0,0, this);
                  }
          };
			jContentPane.setLayout(new GridBagLayout());
			jContentPane.setPreferredSize(new Dimension(600, 450));
			jContentPane.add(getJCheckBox(), gridBagConstraints1);
			jContentPane.add(jLabel, gridBagConstraints2);
			jContentPane.add(getJButton(), gridBagConstraints3);
		}
		return jContentPane;
	}

	/**
	 * This method initializes jCheckBox	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getJCheckBox() {
		if (jCheckBox == null) {
			jCheckBox = new JCheckBox();
			jCheckBox.setOpaque(false);
			// Checked only when the stored value is exactly "true".
			jCheckBox.setSelected(AbstractManager.getPreferencesManager().getUserPreference(
					DISPLAY_SPLASH_SCREEN).equals("true"));
		}
		return jCheckBox;
	}

	/**
	 * This method initializes jButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButton() {
		if (jButton == null) {
			jButton = new JButton();
			jButton.setText("Close");
			jButton.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {    
					PreferencesManager prefs = AbstractManager.getPreferencesManager();

					log.debug("Setting displaySplashScreen to " + jCheckBox.isSelected());
					// The preference is written only here, when Close is pressed.
					prefs.setUserPreference(DISPLAY_SPLASH_SCREEN, jCheckBox.isSelected());
					
					unloadGUI();
				}
			});
		}
		return jButton;
	}

}
