/*
 * Builds a "Startup Options" box with two rows, each a checkbox and its label: one for launching
 * at system start and one for showing the splash/help screen. Callers load stored values through
 * the string setters and read the user's choices back through the boolean getters. Clicking either
 * checkbox enables the Apply button of the options window, which it reaches through
 * AbstractManager. Both checkboxes are created during construction, so the getters and setters are
 * usable as soon as the constructor returns.
 */
package com.norveren.downloadmanager.gui;

import com.norveren.downloadmanager.AbstractManager;
import com.norveren.downloadmanager.Constants;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class StartupOptionsPanel extends JPanel implements Constants {

  private static final long serialVersionUID = -1021640407799644599L;

  private static final Log log = LogFactory.getLog(StartupOptionsPanel.class);

	private JCheckBox launchOnStartCheckBox = null;

  private JCheckBox displaySplashCheckBox = null;

  private JLabel launchOnStartLabel = null;

  private JLabel displaySplashLabel = null;

	/**
	 * This is the default constructor
	 */
	public StartupOptionsPanel() {
		super();
	
		// initialize creates both checkboxes; the getters and setters below dereference them
		// without a null check, so this must run first.
		this.initialize();
		this.setVisible(true);
	}
	
	public boolean getLaunchOnStart() {
	  return launchOnStartCheckBox.isSelected();
	}
	
	/**
	 * Only the exact, case-sensitive string "true" checks the box; null, "TRUE" or "yes" all leave
	 * it unchecked.
	 */
	public void setLaunchOnStart(String launchOnStart) {
	  launchOnStartCheckBox.setSelected(launchOnStart != null && launchOnStart.equals("true"));
	}
	
	/**
	 * Method to return whether or not the splash/help screen should
	 * be displayed on startup
	 * 
	 * @return true if the splash screen should be shown 
	 */
	public boolean getDisplaySplash() {
	  return this.displaySplashCheckBox.isSelected();
	}
	
	/**
	 * Same rule as setLaunchOnStart: the box is checked only for "true", and a missing (null)
	 * preference unchecks it.
	 */
	public void setDisplaySplash(String displaySplash) {
	  displaySplashCheckBox.setSelected(displaySplash != null && displaySplash.equals("true"));
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
	  // Column 1 holds the labels and column 0 the checkboxes; row 0 is launch-on-start and row 1
	  // is the splash option.
	  GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
	  gridBagConstraints1.gridx = 1;
	  gridBagConstraints1.anchor = GridBagConstraints.WEST;
	  // weightx of 1.0 on the label columns gives them all spare width, so the checkboxes stay at
	  // their natural size on the left.
	  gridBagConstraints1.weightx = 1.0;
	  gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
	  gridBagConstraints1.gridy = 1;
	  displaySplashLabel = new JLabel();
	  displaySplashLabel.setText("Display splash/help screen on startup");
	  displaySplashLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
	  GridBagConstraints gridBagConstraints = new GridBagConstraints();
	  gridBagConstraints.gridx = 1;
	  gridBagConstraints.anchor = GridBagConstraints.WEST;
	  gridBagConstraints.weightx = 1.0;
	  gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
	  gridBagConstraints.gridy = 0;
	  launchOnStartLabel = new JLabel();
	  launchOnStartLabel.setText("Launch Download Manager when Windows starts");
	  launchOnStartLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
	  GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
	  gridBagConstraints4.gridx = 0;
	  gridBagConstraints4.gridy = 1;
	  GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
	  gridBagConstraints3.gridx = 0;
	  gridBagConstraints3.gridy = 0;
	  this.setLayout(new GridBagLayout());
	  this.setSize(450, 80);
	  this.setPreferredSize(new Dimension(450, 80));
	  // Width may grow without limit, but height is capped at 100 so a stretching parent layout
	  // cannot make the box tall.
	  this.setMaximumSize(new Dimension(Integer.MAX_VALUE, 100));
	  this.setBorder(BorderFactory.createTitledBorder(null, "Startup Options", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", Font.BOLD, 11), java.awt.Color.black));
	  // Copies the main window's content-pane background, so the download manager must already
	  // exist with its content pane built when this panel is constructed.
	  this.setBackground(AbstractManager.getDownloadManager().getJContentPane().getBackground());
	  this.add(getLaunchOnStartCheckBox(), gridBagConstraints3);
	  this.add(getDisplaySplashCheckBox(), gridBagConstraints4);
	  this.add(launchOnStartLabel, gridBagConstraints);
	  this.add(displaySplashLabel, gridBagConstraints1);
	}

	/**
	 * This method initializes launchOnStartCheckBox	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getLaunchOnStartCheckBox() {
		if (launchOnStartCheckBox == null) {
			launchOnStartCheckBox = new JCheckBox();
			launchOnStartCheckBox.setOpaque(false);
			launchOnStartCheckBox.addActionListener(new java.awt.event.ActionListener() { 
				// Runs on every click, whether the box ends up checked or unchecked, so any change
				// makes the pending settings applicable.
				public void actionPerformed(java.awt.event.ActionEvent e) {    
					log.debug("User checked Launch Download Manager when Windows starts");
					AbstractManager.getOptionsManager().getOptionsGUI().enableApplyButton();				}
			});
		}
		return launchOnStartCheckBox;
	}

	/**
	 * This method initializes displaySplashCheckBox	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getDisplaySplashCheckBox() {
		if (displaySplashCheckBox == null) {
			displaySplashCheckBox = new JCheckBox();
			displaySplashCheckBox.setOpaque(false);
			displaySplashCheckBox.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {    
					log.debug("User checked Display splash/help screen on startup");
					AbstractManager.getOptionsManager().getOptionsGUI().enableApplyButton();
				}
			});
		}
		return displaySplashCheckBox;
	}
}
