package com.norveren.downloadmanager.gui;

import com.norveren.downloadmanager.AbstractManager;
import com.norveren.downloadmanager.Constants;
import com.norveren.downloadmanager.DownloadManagerUtils;
import com.norveren.downloadmanager.PreferencesManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Options window with a startup panel and an e-paper panel; Apply writes their values to the user
 * preferences, Cancel only hides the window.
 */
public class Options extends JFrame implements Constants {

    private static final long serialVersionUID = -5329997560108363482L;

    private static final Log log = LogFactory.getLog(Options.class);

    private JPanel jContentPane = null;

    private JPanel buttonPanel = null;

    private JButton okButton = null;

    private JButton cancelButton = null;

    private JButton applyButton = null;

    private JLabel headerLabel = null;

    private JPanel jPanel = null;

    private StartupOptionsPanel startupOptions = null;

    private PaperOptionsPanel paperOptions = null;

    /**
     * This method initializes the options window and centers it on screen.
     */
    public Options() {
        super();
        // initialize() must run first: it calls pack(), which gives the frame the width and height
        // that centerOnScreen() divides.
        initialize();
        centerOnScreen();
    }

    /**
     * This method centers the options window on screen
     */
    private void centerOnScreen() {
        Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
        log.debug("Screen size is " + size);
        // The frame's preferred size is fixed at 500x360, so on a 1280x1024 screen the top-left
        // corner lands at (640-250, 512-180) = (390, 332).
        setLocation((int) (size.getWidth() / 2) - this.getWidth() / 2,
                (int) (size.getHeight() / 2) - this.getHeight() / 2);
    }

    /**
     * Displays the options GUI.
     */
    public void showGUI() {
        AbstractManager.getOptionsManager().initialize();
        this.setVisible(true);
    }

    /**
     * Hides the Options GUI.
     */
    public void hideGUI() {
        this.setVisible(false);
    }

    /**
     * This method initializes this
     */
    private void initialize() {
        try {
            // Set before getJContentPane() builds any component, so the buttons and panels take
            // the system look and feel. The change is global to UIManager. On failure the current
            // look and feel stays and only a warning is logged.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            log.warn("Unable to set the look and feel to the system default.");
            log.trace("Exception: ", e);
        }

        this.setSize(new Dimension(500, 360));
        this.setResizable(false);
        this.setMaximumSize(new Dimension(500, 360));
        this.setPreferredSize(new Dimension(500, 360));
        this.setContentPane(getJContentPane());
        this.setTitle("C&S Publishing Download Manager");
        this.setIconImage(Toolkit.getDefaultToolkit().getImage(STANDARD_ICON));
        // Static hint that only affects frames created later; this frame already exists.
        JFrame.setDefaultLookAndFeelDecorated(true);
        // The constructor later calls centerOnScreen(), which sets an explicit location.
        this.setLocationByPlatform(true);

        this.pack();
    }

    /**
     * This method initializes jContentPane
     * 
     * @return javax.swing.JPanel
     */
    public JPanel getJContentPane() {
        // Built once; later calls return the same pane and the same button and option panels.
        if(jContentPane == null) {
            headerLabel = new JLabel();
            headerLabel.setText("Download Manager Options");
            headerLabel.setHorizontalAlignment(SwingConstants.CENTER);
            headerLabel.setFont(new Font(DISPLAY_FONT, Font.BOLD, 14));
            jContentPane = new JPanel();
            jContentPane.setLayout(new BorderLayout());
            jContentPane.setBackground(new Color(162, 179, 184));
            jContentPane.setForeground(new Color(51, 51, 51));
            jContentPane.setPreferredSize(new Dimension(500, 380));
            jContentPane.add(getButtonPanel(), BorderLayout.SOUTH);
            jContentPane.add(headerLabel, BorderLayout.NORTH);
            jContentPane.add(getJPanel(), BorderLayout.CENTER);
        }
        return jContentPane;
    }

    /**
     * This method initializes buttonPanel
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getButtonPanel() {
        if(buttonPanel == null) {
            buttonPanel = new JPanel();
            buttonPanel.setLayout(new FlowLayout());
            buttonPanel.setBackground(new Color(162, 179, 184));
            buttonPanel.add(getOkButton(), null);
            buttonPanel.add(getCancelButton(), null);
            buttonPanel.add(getApplyButton(), null);
        }
        return buttonPanel;
    }

    /**
     * This method initializes okButton
     * 
     * @return javax.swing.JButton
     */
    private JButton getOkButton() {
        if(okButton == null) {
            okButton = new JButton();
            okButton.setText("OK");
            okButton.setMnemonic(KeyEvent.VK_O);
            okButton.setOpaque(false);
            // The OK action relies on Apply's enabled state. doClick() on a disabled button fires
            // no action, so OK saves only after some field has enabled Apply. Saving runs before
            // hiding.
            okButton.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(java.awt.event.ActionEvent e) {
                    log.debug("User clicked OK button");

                    // Save the options
                    applyButton.doClick();

                    // Close the config window
                    cancelButton.doClick();
                }

            });
        }
        return okButton;
    }

    /**
     * This method initializes cancelButton
     * 
     * @return javax.swing.JButton
     */
    private JButton getCancelButton() {
        if(cancelButton == null) {
            cancelButton = new JButton();
            cancelButton.setText("Cancel");
            cancelButton.setMnemonic(KeyEvent.VK_C);
            cancelButton.setOpaque(false);
            cancelButton.addActionListener(new java.awt.event.ActionListener() {

                /**
                 * This method exits the Options dialog box.
                 * 
                 * @param evt
                 *            The event associated with exiting this window.
                 */
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    log.debug("User clicked Cancel button");

                    // Now close the GUI
                    Options.this.hideGUI();
                }

            });
        }
        return cancelButton;
    }

    /**
     * This method initializes applyButton
     * 
     * @return javax.swing.JButton
     */
    private JButton getApplyButton() {
        if(applyButton == null) {
            applyButton = new JButton();
            applyButton.setMnemonic(KeyEvent.VK_A);
            applyButton.setText("Apply");
            // Starts disabled. The option panels' listeners enable it on a change, and a
            // successful save disables it again.
            applyButton.setEnabled(false);
            applyButton.setOpaque(false);
            applyButton.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(java.awt.event.ActionEvent e) {
                    log.debug("User clicked Apply button, saving preferences");
                    PreferencesManager pm = AbstractManager.getPreferencesManager();

                    // Save the startup panel options
                    log.debug("Saving the options for the startup panel");
                    DownloadManagerUtils.setStartupOption(startupOptions.getLaunchOnStart());
                    pm.setUserPreference(LAUNCH_ON_START, startupOptions.getLaunchOnStart());
                    pm.setUserPreference(DISPLAY_SPLASH_SCREEN, startupOptions.getDisplaySplash());

                    // Save the e-paper options
                    log.debug("Saving the options for the e-paper panel");
                    pm.setUserPreference(CHECK_FOR_PAPERS, paperOptions.getCheckForPapers());
                    pm.setUserPreference(DOWNLOAD_AUTOMATICALLY, paperOptions.getDownloadAutomatically());
                    pm.setUserPreference(DOWNLOAD_NOTIFICATION, paperOptions.getNotifyOnDownload());
                    // Must run before the checkInterval preference is overwritten below, or the
                    // stored and new values would always match. For example, a stored "5" against
                    // a spinner value of 10 interrupts the update thread; "5" against 5 does not.
                    if(!pm.getUserPreference(CHECK_INTERVAL).equals(String.valueOf(paperOptions.getCheckInterval()))) {
                        log.debug("Check interval changed, resetting AutomaticUpdate thread");
                        AbstractManager.getAutomaticUpdate().interrupt();
                    }
                    pm.setUserPreference(CHECK_INTERVAL, paperOptions.getCheckInterval());
                    pm.setUserPreference(ZINIO_FILE_PATH, paperOptions.getStorePapersField());

                    // Disable the Apply button
                    disableApplyButton();
                }

            });
        }
        return applyButton;
    }

    /**
     * This method initializes jPanel
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getJPanel() {
        if(jPanel == null) {
            jPanel = new JPanel();
            jPanel.setLayout(new BoxLayout(jPanel, BoxLayout.Y_AXIS));
            jPanel.setBackground(new Color(162, 179, 184));
            // Creating PaperOptionsPanel reads the download manager's content pane and the stored
            // preferences, so both must exist before this window is built.
            jPanel.add(getStartupOptions(), null);
            jPanel.add(getPaperOptions(), null);
        }
        return jPanel;
    }

    /**
     * Returns an instance of the startup options GUI panel.
     * 
     * @return An instance of the the startup options panel.
     */
    public StartupOptionsPanel getStartupOptions() {
        if(this.startupOptions == null) {
            this.startupOptions = new StartupOptionsPanel();
        }
        return this.startupOptions;
    }

    /**
     * Returns an instance of the paper options GUI panel.
     * 
     * @return An instance of the paper options panel.
     */
    public PaperOptionsPanel getPaperOptions() {
        if(this.paperOptions == null) {
            this.paperOptions = new PaperOptionsPanel();
        }
        return this.paperOptions;
    }

    /**
     * This method enables the apply button
     */
    public void enableApplyButton() {
        log.debug("Enabling the apply button");
        // applyButton is created during construction, so this and disableApplyButton() always find
        // a button on a constructed Options.
        this.applyButton.setEnabled(true);
    }

    /**
     * This method disables the apply button.
     */
    public void disableApplyButton() {
        log.debug("Disabling the apply button");
        this.applyButton.setEnabled(false);
    }

    /**
     * This method is a conveinience method for getting the store papers field.
     * 
     * @return The path of the location where zinio papers should be stored.
     */
    public String getStorePapersField() {
        // paperOptions is created while the content pane is built in the constructor, so these
        // delegates have a panel to use.
        return this.paperOptions.getStorePapersField();
    }

    /**
     * A convienience method for setting the storage location of e-papers.
     * 
     * @param path
     *            The path location.
     */
    public void setStorePapersField(String path) {
        this.paperOptions.setStorePapersField(path);
    }

} // @jve:decl-index=0:visual-constraint="11,22"
