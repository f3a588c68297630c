package com.norveren.downloadmanager.gui;

import com.norveren.downloadmanager.AbstractManager;
import com.norveren.downloadmanager.Constants;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This runs inside of the Download Manager GUI and is used to keep track of current downloads.
 * It extends JPanel so it can be added to the JFrame
 * 
 *
 */
public class DownloadPanel extends JPanel implements Constants {
	private static final long serialVersionUID = 4366905188522140921L;
	/** A Commons Logging instance */
	private static final Log log = LogFactory.getLog(DownloadPanel.class);
	/** The name of the paper */
	private String sPaperName = null;
	/** A JLabel to show the name of the paper */
	private JLabel paperName = null;
	/** A JProgressBar to show progress of the download */
	private JProgressBar paperProgress = null;
	/** A JButton to allow users to clear download from the GUI */
	private JButton clearButton = null;
	/** A JPanel to store the clear button and the status label */
	private JPanel jPanel = null;
	/** The size of the paper */
	private int paperSize = 0;
	/** Shows the status of how much of the paper is downloaded */
	private JLabel paperStatus = null;
	/** A DecimalFormat to format MB numbers */
	private DecimalFormat df = new DecimalFormat("0.00");

	/**
	 * Simple constructor that creates the JPanel and adds the objects to it
	 * 
	 * @param sPaperName the name of the paper
	 * @param paperSize the size of the paper
	 */
	public DownloadPanel(String sPaperName, int paperSize) {
		super();
		this.sPaperName = sPaperName;
		this.paperSize = paperSize;
		initialize();
		// The panel needs the download manager's content pane to exist already, because initialize
		// copies its background colour.
		setVisible(true);
	}

	/**
	 * Hides the DownloadPanel and removes it from the internal list
	 */
	private void destroyDownloadPanel() {
		// Hide
		setVisible(false);
		
		// Remove
		AbstractManager.getDownloadManager().removeDownload(this);
	}
	
	/**
	 * Updates the progress of the download
	 * 
	 * @param newProgress the new progress of the download
	 */
	public void updateProgress(int newProgress) {
		// Set the status
		paperStatus.setText(df.format(newProgress / BYTES_IN_MB) + "MB of " + df.format(paperSize / BYTES_IN_MB) + "MB");
		
		// Now just set the progress
		log.trace("Setting paper progress to " + (int)((double)newProgress/paperSize * 100));
		// Progress is a truncated percentage. For example, 10485759 of 10485760 bytes gives 99,
		// and 5242880 of 10485760 gives 50 and "5.00MB of 10.00MB". The MB figures divide by
		// 1048576.
		getPaperProgress().setValue((int)((double)newProgress/paperSize * 100));
		
		// If the progress is ever at 100%, then enable the clear button
		if (getPaperProgress().getValue() == 100) {
			// Because of truncation, Clear enables only once the reported progress reaches the
			// full paperSize.
			getClearButton().setEnabled(true);
		}
	}

	/**
	 * Just does the simple GUI creation for the JPanel
	 */
	private void initialize() {
		paperName = new JLabel();
		paperName.setText(sPaperName);
		
		GridLayout gridLayout = new GridLayout();
		gridLayout.setRows(3);
		gridLayout.setHgap(0);
		gridLayout.setVgap(2);
		gridLayout.setColumns(1);
		setLayout(gridLayout);
		setSize(290, 100);
		setPreferredSize(new Dimension(290, 100));
		// A height cap of 100 stops the vertical box from stretching a lone panel to fill the
		// scroll area. The width may still grow.
		setMaximumSize(new Dimension(Integer.MAX_VALUE, 100));
		setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
		setBackground(AbstractManager.getDownloadManager().getJContentPane().getBackground());
		add(paperName, null);
		add(getPaperProgress(), null);
		add(getJPanel(), null);
	}

	/**
	 * This method initializes paperProgress
	 * 
	 * @return javax.swing.JProgressBar
	 */
	private JProgressBar getPaperProgress() {
		if (paperProgress == null) {
			paperProgress = new JProgressBar();
			paperProgress.setValue(0);
			paperProgress.setStringPainted(true);
		}
		return paperProgress;
	}

	/**
	 * This method initializes clearButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getClearButton() {
		if (clearButton == null) {
			clearButton = new JButton();
			clearButton.setName("clearButton");
			clearButton.setText("Clear");
			clearButton.setPreferredSize(new Dimension(66, 18));
			// Clear stays disabled until updateProgress reports 100 percent.
			clearButton.setEnabled(false);
			clearButton.setHorizontalAlignment(SwingConstants.CENTER);
			clearButton.setOpaque(false);
			clearButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					log.debug("User clicked Clear");
					
					// Clear the GUI
					destroyDownloadPanel();
				}
			});
		}
		return clearButton;
	}

	/**
	 * Keeps the clear button and paper status label in a horizontal box
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {
			paperStatus = new JLabel();
			// paperStatus is created here, inside the constructor's call path, so updateProgress
			// always finds it set.
			paperStatus.setText("0.0MB of " + df.format(paperSize / BYTES_IN_MB) + "MB");
			jPanel = new JPanel();
			jPanel.setLayout(new BorderLayout());
			jPanel.setBackground(AbstractManager.getDownloadManager().getJContentPane().getBackground());
			jPanel.add(getClearButton(), BorderLayout.EAST);
			jPanel.add(paperStatus, BorderLayout.CENTER);
		}
		return jPanel;
	}

}
