/*
 * Shows one subscription as a row holding a checkbox and a bold label with the subscription's
 * display name. The row also keeps an internal name, which callers read back together with
 * isChecked to learn what the user selected. Clicking the checkbox calls
 * AbstractManager.enableUpdateSubscriptionsButton so the change can be submitted.
 */
package com.norveren.downloadmanager.gui;

import com.norveren.downloadmanager.AbstractManager;
import com.norveren.downloadmanager.Constants;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SubscriptionPanel extends JPanel {

  private static final long serialVersionUID = -6295943821736341818L;

  private static final Log log = LogFactory.getLog(SubscriptionPanel.class);
	
	private JCheckBox jCheckBox = null;

  private JLabel jLabel = null;

	private String name = null;
	
	private String displayName = null;
	
	/**
	 * Creates a panel for one subscription, checked if the user is subscribed.
	 */
	public SubscriptionPanel(String name, String displayName, boolean checked) {
		super();
		// Both names are stored before initialize runs, because initialize copies displayName into
		// the label.
		this.name = name;
		this.displayName = displayName;

		initialize();
		
		// The initial state is set with setSelected, which does not fire the action listener, so
		// starting checked does not enable the update button.
		if (checked) {
			log.debug("Setting " + name + " to checked");
			getJCheckBox().setSelected(checked);
		}
	}

	/**
	 * Returns the internal name of the subscription.
	 * @return
	 */
	public String getName() {
		return this.name;
	}
	
	/**
	 * Returns the displayable name for the subscription.
	 * 
	 * @return
	 */
	public String getDisplayName() {
		return this.displayName;
	}
	
	/**
	 * Returns a boolean indicating whether or not the box is checked
	 * 
	 * @return
	 */
	public boolean isChecked() {
		// getJCheckBox creates the box if needed, so this works even before the box is placed in
		// the layout.
		return getJCheckBox().isSelected();
	}
	
	/**
	 * This method initializes this
	 * 
	 */
	private void initialize() {
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.weightx = 1.0;
		gridBagConstraints1.weighty = 1.0;
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		gridBagConstraints1.ipadx = 1;
		gridBagConstraints1.ipady = 1;
		// The left inset of 5 pixels separates the label from the checkbox in column 0.
		gridBagConstraints1.insets = new Insets(0, 5, 0, 0);
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.gridy = 0;
		
		jLabel = new JLabel();
		jLabel.setText(this.displayName);
		jLabel.setFont(new Font(Constants.DISPLAY_FONT, Font.BOLD, 12));
		
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		
		this.setSize(370, 30);
		this.setLayout(new GridBagLayout());
		this.setPreferredSize(new Dimension(370, 30));
		// The panel is opaque with a fixed colour, while the checkbox is transparent so this
		// colour shows through behind it.
		this.setBackground(new Color(162, 179, 184));
		this.add(getJCheckBox(), gridBagConstraints);
		this.add(jLabel, gridBagConstraints1);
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
			jCheckBox.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {    
					log.debug("User checked a subscription checkbox");
					AbstractManager.enableUpdateSubscriptionsButton();
				}
			});
		}
		return jCheckBox;
	}
}
