package com.norveren.downloadmanager.gui;

import com.norveren.downloadmanager.AbstractManager;
import com.norveren.downloadmanager.Constants;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Window listing SubscriptionPanels in a scrolling column. Update passes them all to the
 * subscription manager; Close only hides the window.
 */
public class Subscriptions extends JFrame implements Constants {

  private static final long serialVersionUID = -2807153553254387026L;

  private static final Log log = LogFactory.getLog(Subscriptions.class);
	
	private JPanel jContentPane = null;

	private JPanel buttonPanel = null;

  private JButton updateButton = null;

  private JButton closeButton = null;

	private JLabel headerLabel = null;
	
  private JScrollPane jScrollPane = null;

  private JPanel subscriptionContent = null;
	
	/**
	 * SubscriptionPanels in the order they were added, which is also their top-to-bottom order on
	 * screen. This list is what Update hands to processSubscriptions.
	 */
	private ArrayList subscriptions = new ArrayList();
	
	/**
	 * This is the default constructor
	 */
	public Subscriptions() {
		super();

		initialize();
		centerOnScreen();
	}

	/*
	 * Get the user's screen size, and center the JFrame
	 * according to it.
	 * 
	 */
	private void centerOnScreen() {
    /*
		 * Next, we calculate the center of the screen and minus the frame size 
		 * then set the location.
		 */
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		log.debug("Screen size is " + screenSize);
		
		// Uses the current frame size, so it must run after pack in initialize. For example, a
		// 400x300 frame on a 1920x1080 screen lands at (760, 390).
		this.setLocation((int) (screenSize.getWidth() / 2) - this.getWidth() / 2,
				(int) (screenSize.getHeight() / 2) - this.getHeight() / 2);
	}

	/**
	 * Show the GUI (i.e., display it to the user)
	 *
	 */
	public void showGUI() {
		// Resets the button every time the window is shown, since an earlier update leaves it
		// disabled.
		this.enableSubmitButton();
		this.setVisible(true);
	}
	
	/**
	 * Hides the GUI (i.e., makes it invisible to the user)
	 */
	public void hideGUI() {
		this.setVisible(false);
	}
	
	/**
	 * Enables the Update Subscriptions button.
	 */
	public void enableSubmitButton() {
	  this.updateButton.setText(" Update subscriptions ");
		this.updateButton.setEnabled(true);
	}
	
	/**
	 * Disables the Update Subscriptions button;
	 */
	public void disableSubmitButton() {
	  this.updateButton.setText("Subscriptions updated!");
		this.updateButton.setEnabled(false);
	}
	
	/**
	 * This method initializes this
	 * 
	 */
	private void initialize() {
		// Set the look-and-feel to the system default.
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			log.warn("Unable to set the look and feel to the system default.");
			
			if (log.isTraceEnabled()) { log.trace("Exception: ",e); }
		}
		this.setSize(400, 300);
		this.setContentPane(getJContentPane());
		this.setTitle("Acme Media Download Manager");
		setIconImage(Toolkit.getDefaultToolkit().getImage(STANDARD_ICON));
	  // Static setting: it applies only to frames created after this call, not to this one.
	  JFrame.setDefaultLookAndFeelDecorated(true);
	  // centerOnScreen later calls setLocation, which clears this setting, so the window ends up
	  // centered.
	  this.setLocationByPlatform(true);
    // Resizes to the preferred sizes, replacing the 400x300 set above. The scroll pane's 398x208
    // preferred size largely decides the result.
    this.pack();
	}

	/**
	 * Adds a subscription option to the display.
	 * 
	 * name must be the name, for internal tracking, of the option. It should NOT
	 * have any spaces within it. i.e., "TechnologyNews"
	 * 
	 * displayName must be the name, as it will appear on the user's screen. i.e.,
	 * Technology News
	 * 
	 * checked must be a boolean flag that is true if the user is subscribed, false
   * otherwise
	 * 
	 * @param name
	 * @param displayName
	 * @param checked
	 * @return the panel that was added
	 */
	public SubscriptionPanel addSubscription(String name, String displayName, boolean checked) {
		SubscriptionPanel sub = new SubscriptionPanel(name, displayName, checked);
		subscriptions.add(sub);
		getSubscriptionContent().add(sub);
		
		return sub;
	}
	
	/**
	 * Removes a subscription panel from the list
	 * 
	 * @param sub
	 */
	public void removeSubscription(JPanel sub) {
		// A panel not in the list is ignored. A listed panel leaves both the list and the display,
		// keeping the two in step.
		if (subscriptions.contains(sub)) {
			log.debug("Removing the panel from the list");
			subscriptions.remove(sub);
			getSubscriptionContent().remove(sub);
		}
	}
	
	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	public JPanel getJContentPane() {
		if (jContentPane == null) {
			headerLabel = new JLabel();
			headerLabel.setText("Manage your Subscriptions");
			headerLabel
					.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
			headerLabel
					.setFont(new java.awt.Font(DISPLAY_FONT, java.awt.Font.BOLD, 14));
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.setBackground(new java.awt.Color(162, 179, 184));
			jContentPane.setForeground(new java.awt.Color(51, 51, 51));
			jContentPane.add(getButtonPanel(), java.awt.BorderLayout.SOUTH);
			jContentPane.add(headerLabel, java.awt.BorderLayout.NORTH);
			jContentPane.add(getJScrollPane(), java.awt.BorderLayout.CENTER);
		}
		return jContentPane;
	}

	/**
	 * This method initializes buttonPanel with the Update and Close buttons.
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getButtonPanel() {
		if (buttonPanel == null) {
			buttonPanel = new JPanel();
			buttonPanel.setLayout(new FlowLayout());
			buttonPanel.setBackground(new java.awt.Color(162, 179, 184));
			buttonPanel.add(getUpdateButton(), null);
			buttonPanel.add(getCloseButton(), null);
		}
		return buttonPanel;
	}

	/**
	 * This method initializes updateButton
	 * 	
	 * @return javax.swing.JButton	
	 */
	public JButton getUpdateButton() {
		if (updateButton == null) {
			updateButton = new JButton();
			updateButton.setText(" Update Subscriptions ");
			updateButton.setMnemonic(java.awt.event.KeyEvent.VK_C);
			updateButton.setOpaque(false);
			updateButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					   log.debug("Updating subscriptions");    			
				  	// Disabled before processing starts. It stays disabled, showing the updated
				  	// text, until enableSubmitButton runs again.
				  	disableSubmitButton();
				  	AbstractManager.getSubscriptionManager().processSubscriptions(subscriptions);
				}
			});
		}
		return updateButton;
	}

	/**
	 * This method initializes closeButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getCloseButton() {
		if (closeButton == null) {
			closeButton = new JButton();
			closeButton.setText("Close");
			closeButton.setMnemonic(java.awt.event.KeyEvent.VK_L);
			closeButton.setOpaque(false);
			closeButton.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {    
				   log.debug("Closing the Subscriptions GUI");

				   // Hidden rather than disposed, so showGUI can bring back the same window with
				   // its panels.
				   hideGUI();
				}
			});
		}
		return closeButton;
	}

	/**
	 * This method initializes jScrollPane	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setPreferredSize(new Dimension(398, 208));
			jScrollPane.setViewportView(getSubscriptionContent());
		}
		return jScrollPane;
	}

	/**
	 * This method initializes subscriptionContent	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getSubscriptionContent() {
		if (subscriptionContent == null) {
			subscriptionContent = new JPanel();
			subscriptionContent.setBackground(new java.awt.Color(162, 179, 184));
			// Stacks the panels vertically; once they outgrow the scroll pane's view, scrollbars
			// appear.
			BoxLayout boxLayout = new BoxLayout(subscriptionContent, BoxLayout.PAGE_AXIS);
			subscriptionContent.setLayout(boxLayout);
		}
		return subscriptionContent;
	}

}
