package com.norveren.downloadmanager.gui;

import com.norveren.downloadmanager.Constants;
import com.norveren.downloadmanager.DownloadManagerUtils;
import com.norveren.downloadmanager.UpdateThread;
import com.norveren.downloadmanager.exception.NoAvailableServerException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class creates the Download Manager that shows the user what is currently being downloaded.
 * 
 *
 */
public class DownloadManager extends JFrame implements Constants {
	private static final long serialVersionUID = 1039260012565533149L;
	/** A Commons Logging instance */
	private static final Log log = LogFactory.getLog(DownloadManager.class);
	private JPanel jContentPane = null;
	private JPanel buttonPanel = null;
	private JButton updatesButton = null;
	private JButton closeButton = null;
	private JLabel headerLabel = null;
	private JScrollPane jScrollPane = null;
	private JPanel downloadContent = null;
	
	/** The current header text being displayed in the header label */
	private String currentHeader = "";
	
	private ArrayList downloads = new ArrayList();
	
	private Timer globalTimer = null;
	
	/**
	 * <p>Creates a new DownloadManager.  Very simplistic
	 * </p>
	 * 
	 */
	public DownloadManager() {
		super();
		initialize();
		// Centering must follow initialize, because pack() sets the size that the offset is
		// computed from.
		centerOnScreen();
	}

	/**
	 * Shows the GUI and begins checking for announcements
	 */
	public void showGUI() {
		// Show the GUI
		setVisible(true);
		
		// Schedule the task to run after 1 second, then every 30 seconds
		TimerTask announceTask = new TimerTask() {
			public void run() {
				// Fetched on the timer's own thread, so a slow server never holds up the window;
				// only the header change is queued onto the event queue.
				getAnnouncementText.run();
			}
		};
		// A new Timer is made on every show, because hideGUI cancels the old one and a cancelled
		// Timer accepts no more tasks.
		globalTimer = new Timer();
		// The first check runs after 1000 ms, then every 30000 ms until hideGUI cancels the timer.
		globalTimer.schedule(announceTask, 1000, 30000);
	}
	
	/**
	 * Centers the GUI on the screen
	 */
	private void centerOnScreen() {
		// Get the screen size
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		
		log.debug("Screen size is " + screenSize);
		
		// Now set the location, which should center us on the screen
		setLocation(((int)(screenSize.getWidth()/2) - (getWidth()/2)), ((int)(screenSize.getHeight()/2) - (getHeight()/2)));
	}
	
	/**
	 * Gets the text from the header label
	 * 
	 * @return the header text
	 */
	public String getHeader() {
		return headerLabel.getText();
	}
	
	/**
	 * Updates the header
	 * 
	 * @param headerText the text to put in the header
	 */
	public void updateHeader(String headerText) {
		log.debug("Updating the main GUI header to read: " + headerText);
		headerLabel.setText(headerText);
	}
	
	/**
	 * Enables the "Download e-papers now" option so the user can choose to force a download
	 */
	public void enableDownloadNowOption() {
		updatesButton.setText("Download e-papers now");
	}

	/**
	 * Disables the "Download e-papers now" option by setting the button text to "Check for e-papers"
	 */
	public void disableDownloadNowOption() {
		updatesButton.setText("Check for e-papers");
	}
	
	/**
	 * Hides the download manager
	 */
	public void hideGUI() {
		// Hide
		setVisible(false);
		
		// Set the header back to the original
		updateHeader("Click \"Check for e-papers\" to begin");
		
		// Clear the timer task
		log.debug("Canceling all timer tasks");
		// Cancelling the timer also drops any pending header reset, so the text set just above is
		// not overwritten later.
		globalTimer.cancel();
	}
	
	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch(Exception ex) {
			log.warn("Unable to set the look and feel to the system default.");
			log.trace("Exception: ", ex);
		}
		
		// pack() below resizes the frame from the preferred size, so both sizes are set to the
		// same 400x300.
		this.setSize(400, 300);
		this.setPreferredSize(new Dimension(400, 300));
		this.setContentPane(getJContentPane());
		this.setTitle("C&S Publishing Download Manager");
		this.setIconImage(Toolkit.getDefaultToolkit().getImage(STANDARD_ICON));
		JFrame.setDefaultLookAndFeelDecorated(true);
		this.setLocationByPlatform(true);
		// The window's close control hides it the way Close does, so its timer is cancelled too.
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				hideGUI();
			}
		});
		this.pack();
	}

	/**
	 * Adds a download to the GUI
	 * 
	 * @param paperName the name of the paper
	 * @param fileSize the size of the paper
	 */
	public DownloadPanel addDownload(String paperName, int fileSize) {
		DownloadPanel downloadPanel = new DownloadPanel(paperName, fileSize);
		downloads.add(downloadPanel);
		// Index 0 puts the newest download at the top of the vertical box.
		getDownloadContent().add(downloadPanel, 0);
		getDownloadContent().revalidate();
		getDownloadContent().repaint();

		return downloadPanel;
	}
	
	/**
	 * Hides the DownloadPanel and removes it from the internal list
	 * 
	 * @param downloadPanel the panel to delete
	 */
	public void removeDownload(JPanel downloadPanel) {
		if (downloads.contains(downloadPanel)) {
			log.debug("Removing the panel from the list");
			downloads.remove(downloadPanel);
			getDownloadContent().remove(downloadPanel);
		}
		
		// The header resets whenever the list is empty, even if the given panel was not in it.
		if (downloads.size() == 0) {
			headerLabel.setText("Click \"Check for e-papers\" to begin");
		}
	}
	
	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	public JPanel getJContentPane() {
		// headerLabel is created only here, so getHeader and updateHeader need this getter to have
		// run first (the constructor ensures that).
		if (jContentPane == null) {
			headerLabel = new JLabel();
			headerLabel.setText("Click \"Check for e-papers\" to begin");
			headerLabel.setHorizontalAlignment(SwingConstants.CENTER);
			headerLabel.setFont(new Font(DISPLAY_FONT, Font.BOLD, 14));
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.setBackground(new Color(162, 179, 184));
			jContentPane.add(getButtonPanel(), BorderLayout.SOUTH);
			jContentPane.add(headerLabel, BorderLayout.NORTH);
			jContentPane.add(getJScrollPane(), BorderLayout.CENTER);
		}
		return jContentPane;
	}

	/**
	 * This method initializes jPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getButtonPanel() {
		if (buttonPanel == null) {
			buttonPanel = new JPanel();
			buttonPanel.setLayout(new FlowLayout());
			buttonPanel.setBackground(new Color(162, 179, 184));
			buttonPanel.add(getUpdatesButton(), null);
			buttonPanel.add(getCloseButton(), null);
		}
		return buttonPanel;
	}

	/**
	 * This method initializes jButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getUpdatesButton() {
		if (updatesButton == null) {
			updatesButton = new JButton();
			updatesButton.setText("Check for e-papers");
			updatesButton.setMnemonic(KeyEvent.VK_C);
			updatesButton.setOpaque(false);
			updatesButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					log.debug("User clicked Check for e-papers");
					
					// Update the header
					updateHeader("Checking for e-papers...");
					
					// Then launch the update
					if (e.getActionCommand().equals("Check for e-papers")) {
						// With no action command set, the button's text serves as the command. The
						// label "Download e-papers now" from enableDownloadNowOption therefore
						// selects the second UpdateThread form.
						new UpdateThread(true, false).start();
					}
					else {
						new UpdateThread(true, true).start();
					}
				}
			});
		}
		return updatesButton;
	}

	/**
	 * This method initializes jButton1
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getCloseButton() {
		if (closeButton == null) {
			closeButton = new JButton();
			closeButton.setText("Close");
			closeButton.setMnemonic(KeyEvent.VK_L);
			closeButton.setOpaque(false);
			closeButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					log.debug("User clicked Close");
					
					// Hide the GUI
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
			// The size is 398 wide, leaving room inside the 400-wide frame.
			jScrollPane.setPreferredSize(new Dimension(398, 208));
			jScrollPane.setViewportView(getDownloadContent());
		}
		return jScrollPane;
	}
	
	/**
	 * This method initializes jPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getDownloadContent() {
		if (downloadContent == null) {
			downloadContent = new JPanel();
			downloadContent.setBackground(new Color(162, 179, 184));
			// PAGE_AXIS stacks the download panels vertically. Each panel caps its own height at
			// 100.
			BoxLayout downloadContentLayout = new BoxLayout(downloadContent, BoxLayout.PAGE_AXIS);
			downloadContent.setLayout(downloadContentLayout);
		}
		return downloadContent;
	}
	
	/**
	 * This is a runnable that just resets the header text back to its original value
	 */
	final Runnable resetHeader = new Runnable() {
	  public void run() {
	    // Restores the header that was saved just before the announcement replaced it.
	    updateHeader(currentHeader);
	  }
	};
	
	/**
	 * This runnable gets the text that should be put into the announcement box.
	 */
	final Runnable getAnnouncementText = new Runnable() {
	  // This runs on the timer's thread every 30 seconds.
	  public void run() {
	  	URLConnection urlCon = null;
	  	BufferedReader br = null;
	  	String announceText = "";
	  	String announceUrl = "";
	  	String server = null;
	    
	    // Only a first line longer than one character replaces the header, and only for 5 seconds.
	    // A missing, empty or one-character line leaves the header unchanged.
	    try {
	    	// Find a working server
	    	server = DownloadManagerUtils.getWorkingServerName();
	    	
	    	// If there isn't a working server, announcements aren't going to work anyway
	    	
	    	// Build the URL of the announce.txt
	    	announceUrl = server + SLASH
	    				+ ZINIO_DIRECTORY + SLASH
	    				+ ANNOUNCEMENT;
	    	
	    	// Open a connection to the file
	    	urlCon = (new URL(announceUrl)).openConnection();

	      // Open up the file and get the announcement
	      br = new BufferedReader(new InputStreamReader(urlCon.getInputStream()));
	      
	      // Read in the first line
	      announceText = br.readLine();
	      
	      // Now update the text
	      if ((announceText != null) && (announceText.length() > 1)) {
	      	final String text = announceText;
	      	EventQueue.invokeLater(new Runnable() {
	      	  public void run() {
	      	    // A Close since the fetch began has hidden the window and cancelled the timer.
	      	    if (!isVisible()) {
	      	      return;
	      	    }
	      	    // Save the current status so we can update it when the temporary message has elapsed
	      	    currentHeader = getHeader();
	      	    // Update the text
	      	    updateHeader(text);
	      	
	      	    // Set a timer to update back to the standard text
		        TimerTask resetTask = new TimerTask() {
				    public void run() {
					    // The reset also goes through the event queue, because it changes a Swing
					    // label.
					    EventQueue.invokeLater(resetHeader);
				    }
			    };

			    // Schedule the temp task to go off after 5 seconds
			    globalTimer.schedule(resetTask, 5000);
	      	  }
	      	});
	      }
	    }
	    catch(IOException ioe) {
	    	// A failed fetch is only logged. The header keeps its current text and the next timer
	    	// run tries again.
	    	log.warn("Error downloading announcement: " + ioe.getMessage());
	    	log.trace("Exception: ", ioe);
	    }
	    catch(NoAvailableServerException nase) {
	    	log.warn("No servers available to download announcement: " + nase.getMessage());
	    	log.trace("Exception: ", nase);
	    }
	    finally {
	      // br is still null here if the server lookup or the connection failed before the reader
	      // was built.
	      DownloadManagerUtils.closeStream(br);
	    }
	  }
	};
	    
}
