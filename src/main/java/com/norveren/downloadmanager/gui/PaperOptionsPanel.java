package com.norveren.downloadmanager.gui;

import com.norveren.downloadmanager.AbstractManager;
import com.norveren.downloadmanager.Constants;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is where the options for how e-papers are downloaded and treated by the program are configured.
 */
public class PaperOptionsPanel extends JPanel implements Constants {

    private static final long serialVersionUID = 7150500478506076482L;

    private static final Log log = LogFactory.getLog(PaperOptionsPanel.class);

    private JCheckBox checkForPapersCheckBox = null;

    private JLabel checkForPapersLabel = null;

    private JCheckBox downloadAutomaticallyCheckBox = null;

    private JLabel downloadAutomaticallyLabel = null;

    private JCheckBox notifyOnDownloadCheckBox = null;

    private JLabel notifyOnDownloadLabel = null;

    private JLabel checkIntervalLabel = null;

    private JSpinner checkIntervalSpinner = null;

    private JLabel storePapersLabel = null;

    private JTextField storePapersTextField = null;

    private JButton browseButton = null;

    private JLabel minutesLabel = null;

    /**
     * Limited to directories in initialize(). Its current directory follows whatever path is put
     * into the store field.
     */
    private final JFileChooser fc = new JFileChooser();

    /**
     * Constructor for the e-Paper options panel
     * 
     */
    public PaperOptionsPanel() {
        super();
        initialize();
        this.setVisible(true);
    }

    /**
     * Tells whether the check for e-papers automatically check box has been checked.
     * 
     * @return <code>true</code> if the check for e-papers automatically is checked, <code>false</code> otherwise.
     */
    public boolean getCheckForPapers() {
        return this.checkForPapersCheckBox.isSelected();
    }

    /**
     * This method sets the check for e-papers check box based on the parameter passed in.
     * 
     * @param v
     *            <code>true</code> if the program should automatically check for new e-papers, <code>false</code>
     *            otherwise.
     */
    public void setCheckForPapers(String v) {
        // Only the exact text "true" checks the box; null or any other text, including "TRUE",
        // unchecks it. This fires no action event, so the interval spinner's enabled state is not
        // updated. Callers set it with setCheckIntervalEnabled().
        this.checkForPapersCheckBox.setSelected("true".equals(v));
    }

    /**
     * Tells whether automatic downloading of e-papers is selected or not.
     * 
     * @return <code>true</code> if the download e-papers automatically box is checked, <code>false</code> otherwise.
     */
    public boolean getDownloadAutomatically() {
        return this.downloadAutomaticallyCheckBox.isSelected();
    }

    /**
     * This method sets whether the user wants the program to download e-papers automatically. If set to
     * <code>true</code>, the user is not prompted to download each new e-paper when it is found.
     * 
     * @param v
     *            <code>true</code> if the user wants the program to download e-papers automatically, <code>false</code>
     *            otherwise.
     */
    public void setDownloadAutomatically(String v) {
        this.downloadAutomaticallyCheckBox.setSelected("true".equals(v));
    }

    /**
     * Whether or not the user should be notified on a successful download.
     * 
     * @return <code>true</code> if the user should be notified on download, <code>false</code> otherwise.
     */
    public boolean getNotifyOnDownload() {
        return this.notifyOnDownloadCheckBox.isSelected();
    }

    /**
     * This method sets whether the user should be notified on each completed download.
     * 
     * @param v
     *            <code>true</code> if the user should be notified on download of a paper, <code>false</code> otherwise.
     */
    public void setNotifyOnDownload(String v) {
        this.notifyOnDownloadCheckBox.setSelected("true".equals(v));
    }

    /**
     * This method determines how often the program will check for new e-papers (in minutes).
     * 
     * @return The interval in minutes.
     */
    public int getCheckInterval() {
        // The spinner's model is a SpinnerNumberModel built with int values, so the value is an
        // Integer (1 to 60 when changed by the user).
        return ((Integer) this.checkIntervalSpinner.getValue()).intValue();
    }

    /**
     * This method sets the check interval field of the download manager.
     * 
     * @param v
     *            The value of check interval field (in minutes).
     */
    public void setCheckInterval(String v) {
        // Text that is not an integer, including null, throws NumberFormatException. Unlike the
        // check box setters, a value that differs from the current one fires the spinner's change
        // listener, which enables Apply.
        this.checkIntervalSpinner.setValue(Integer.valueOf(v));
    }

    /**
     * This method sets the enabled status of the check interval (spinner) field.
     * 
     * @param status
     *            <code>true</code> if the check interval field should be enabled, <code>false</code> otherwise.
     */
    public void setCheckIntervalEnabled(boolean status) {
        this.checkIntervalSpinner.setEnabled(status);
    }

    /**
     * This method initializes this
     */
    private void initialize() {
        // Grid layout: rows 0-2 hold a check box in column 0 and its label across columns 1-3. Row
        // 3 holds the interval label (columns 0-1), the spinner (column 2) and "minutes" (column
        // 3). Row 4 holds the storage label. Row 5 holds the path field (columns 0-3) and Browse
        // (column 4).
        this.fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
        gridBagConstraints15.gridx = 3;
        gridBagConstraints15.anchor = GridBagConstraints.WEST;
        gridBagConstraints15.insets = new java.awt.Insets(10, 0, 0, 0);
        gridBagConstraints15.weightx = 1.0;
        gridBagConstraints15.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints15.gridwidth = 1;
        gridBagConstraints15.gridy = 3;
        this.minutesLabel = new JLabel();
        this.minutesLabel.setText("minutes");
        this.minutesLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
        GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
        gridBagConstraints13.fill = GridBagConstraints.BOTH;
        gridBagConstraints13.gridy = 5;
        gridBagConstraints13.weightx = 1.0;
        gridBagConstraints13.gridwidth = 4;
        gridBagConstraints13.anchor = GridBagConstraints.WEST;
        gridBagConstraints13.gridx = 0;
        GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
        gridBagConstraints14.gridx = 4;
        gridBagConstraints14.anchor = GridBagConstraints.EAST;
        gridBagConstraints14.gridy = 5;
        GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
        gridBagConstraints12.gridx = 0;
        gridBagConstraints12.anchor = GridBagConstraints.WEST;
        gridBagConstraints12.weightx = 1.0;
        gridBagConstraints12.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints12.insets = new java.awt.Insets(10, 0, 0, 0);
        gridBagConstraints12.gridwidth = 4;
        gridBagConstraints12.gridy = 4;
        this.storePapersLabel = new JLabel();
        this.storePapersLabel.setText("Store e-papers in:");
        this.storePapersLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
        GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
        gridBagConstraints11.gridx = 2;
        gridBagConstraints11.insets = new java.awt.Insets(10, 0, 2, 4);
        gridBagConstraints11.anchor = GridBagConstraints.WEST;
        gridBagConstraints11.gridy = 3;
        GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
        gridBagConstraints10.gridx = 0;
        gridBagConstraints10.anchor = GridBagConstraints.WEST;
        gridBagConstraints10.gridwidth = 2;
        gridBagConstraints10.insets = new java.awt.Insets(10, 0, 0, 0);
        gridBagConstraints10.fill = GridBagConstraints.NONE;
        gridBagConstraints10.gridy = 3;
        this.checkIntervalLabel = new JLabel();
        this.checkIntervalLabel.setText("Check for e-papers every ");
        this.checkIntervalLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
        GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
        gridBagConstraints8.gridx = 1;
        gridBagConstraints8.anchor = GridBagConstraints.WEST;
        gridBagConstraints8.weightx = 1.0;
        gridBagConstraints8.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints8.gridwidth = 3;
        gridBagConstraints8.gridy = 2;
        this.notifyOnDownloadLabel = new JLabel();
        this.notifyOnDownloadLabel.setText("Notify me on successful download");
        this.notifyOnDownloadLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
        GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
        gridBagConstraints7.gridx = 0;
        gridBagConstraints7.anchor = GridBagConstraints.WEST;
        gridBagConstraints7.gridy = 2;
        GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
        gridBagConstraints6.gridx = 1;
        gridBagConstraints6.anchor = GridBagConstraints.WEST;
        gridBagConstraints6.weightx = 1.0;
        gridBagConstraints6.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints6.gridwidth = 3;
        gridBagConstraints6.gridy = 1;
        this.downloadAutomaticallyLabel = new JLabel();
        this.downloadAutomaticallyLabel.setText("Download e-papers automatically");
        this.downloadAutomaticallyLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
        GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
        gridBagConstraints5.gridx = 0;
        gridBagConstraints5.anchor = GridBagConstraints.WEST;
        gridBagConstraints5.gridy = 1;
        GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 1;
        gridBagConstraints4.anchor = GridBagConstraints.WEST;
        gridBagConstraints4.weightx = 1.0;
        gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints4.gridwidth = 3;
        gridBagConstraints4.gridy = 0;
        this.checkForPapersLabel = new JLabel();
        this.checkForPapersLabel.setText("Check for e-papers automatically");
        this.checkForPapersLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.anchor = GridBagConstraints.WEST;
        gridBagConstraints3.gridy = 0;
        this.setLayout(new GridBagLayout());
        this.setSize(new Dimension(450, 180));
        this.setPreferredSize(new Dimension(450, 180));
        this.setBorder(BorderFactory.createTitledBorder(null, "e-Paper Options", TitledBorder.DEFAULT_JUSTIFICATION,
                TitledBorder.DEFAULT_POSITION, new Font("Tahoma", Font.BOLD, 11), Color.black));
        // Replaces the 450x180 preferred size set above; the last call wins.
        this.setPreferredSize(new Dimension(450, 200));
        // Unbounded width lets the vertical BoxLayout in Options stretch this panel across the
        // window; height is capped at 300.
        this.setMaximumSize(new Dimension(Integer.MAX_VALUE, 300));
        // The background is copied once, at construction, from the download manager's content
        // pane. That pane must already exist when this panel is built.
        this.setBackground(AbstractManager.getDownloadManager().getJContentPane().getBackground());
        this.add(this.getCheckForPapersCheckBox(), gridBagConstraints3);
        this.add(this.checkForPapersLabel, gridBagConstraints4);
        this.add(this.getDownloadAutomaticallyCheckBox(), gridBagConstraints5);
        this.add(this.downloadAutomaticallyLabel, gridBagConstraints6);
        this.add(this.getNotifyOnDownloadCheckBox(), gridBagConstraints7);
        this.add(this.notifyOnDownloadLabel, gridBagConstraints8);
        this.add(this.checkIntervalLabel, gridBagConstraints10);
        this.add(this.getCheckIntervalSpinner(), gridBagConstraints11);
        this.add(this.storePapersLabel, gridBagConstraints12);
        this.add(this.getBrowseButton(), gridBagConstraints14);
        this.add(this.getStorePapersTextField(), gridBagConstraints13);
        this.add(this.minutesLabel, gridBagConstraints15);
    }

    /**
     * Initializes the check for papers check box.
     */
    private JCheckBox getCheckForPapersCheckBox() {
        if(this.checkForPapersCheckBox == null) {
            this.checkForPapersCheckBox = new JCheckBox();
            this.checkForPapersCheckBox.setOpaque(false);
            this.checkForPapersCheckBox.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent evt) {
                    log.debug("User checked Check for e-papers automatically");
                    // The spinner is enabled only while automatic checking is ticked, and only
                    // when the user clicks the box.
                    PaperOptionsPanel.this.setCheckIntervalEnabled(PaperOptionsPanel.this.checkForPapersCheckBox
                            .isSelected());
                    AbstractManager.getOptionsManager().getOptionsGUI().enableApplyButton();
                }

            });
        }
        return this.checkForPapersCheckBox;
    }

    /**
     * This method initializes the download automatically check box
     */
    private JCheckBox getDownloadAutomaticallyCheckBox() {
        if(this.downloadAutomaticallyCheckBox == null) {
            this.downloadAutomaticallyCheckBox = new JCheckBox();
            this.downloadAutomaticallyCheckBox.setOpaque(false);
            this.downloadAutomaticallyCheckBox.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent evt) {
                    log.debug("User checked Download e-papers automatically");
                    AbstractManager.getOptionsManager().getOptionsGUI().enableApplyButton();
                }

            });
        }
        return this.downloadAutomaticallyCheckBox;
    }

    /**
     * This method initializes the notify on download check box.
     */
    private JCheckBox getNotifyOnDownloadCheckBox() {
        if(this.notifyOnDownloadCheckBox == null) {
            this.notifyOnDownloadCheckBox = new JCheckBox();
            this.notifyOnDownloadCheckBox.setOpaque(false);
            this.notifyOnDownloadCheckBox.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent evt) {
                    log.debug("User checked Notify me on successful download");
                    AbstractManager.getOptionsManager().getOptionsGUI().enableApplyButton();
                }

            });
        }
        return this.notifyOnDownloadCheckBox;
    }

    /**
     * This method initializes the check interval spinner.
     */
    private JSpinner getCheckIntervalSpinner() {
        if(this.checkIntervalSpinner == null) {
            // Interval in minutes: starts at 5, runs from 1 to 60 in steps of 1.
            this.checkIntervalSpinner = new JSpinner(new SpinnerNumberModel(DEFAULT_UPDATE_INTERVAL, 1, 60, 1));
            this.checkIntervalSpinner.addChangeListener(new ChangeListener() {

                public void stateChanged(ChangeEvent evt) {
                    log.debug("User changed the interval spinner");
                    AbstractManager.getOptionsManager().getOptionsGUI().enableApplyButton();
                }

            });
        }
        return this.checkIntervalSpinner;
    }

    /**
     * This method initializes the browse button.
     */
    private JButton getBrowseButton() {
        if(this.browseButton == null) {
            this.browseButton = new JButton();
            this.browseButton.setText("Browse");
            this.browseButton.setOpaque(false);
            this.browseButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent evt) {
                    log.debug("Browse button clicked");
                    // The dialog is parented to this panel. Any result other than APPROVE_OPTION
                    // (cancel, close, error) leaves the field and Apply unchanged.
                    int r = PaperOptionsPanel.this.fc.showOpenDialog(PaperOptionsPanel.this.getPaperOptionsPanel());
                    if(r == JFileChooser.APPROVE_OPTION) {
                        log.debug("User clicked open");
                        String path = PaperOptionsPanel.this.fc.getSelectedFile().getAbsoluteFile().toString();
                        log.debug("User selected " + path);
                        PaperOptionsPanel.this.setStorePapersField(path);
                        log.debug("User changed e-paper storage location");
                        AbstractManager.getOptionsManager().getOptionsGUI().enableApplyButton();
                    } else {
                        log.debug("User clicked cancel");
                    }
                }
            });
        }
        return this.browseButton;
    }

    /**
     * This method initializes the field where the user wants to 
     * store their papers.
     */
    private JTextField getStorePapersTextField() {
        if(this.storePapersTextField == null) {
            this.storePapersTextField = new JTextField();
            this.storePapersTextField.addKeyListener(new KeyAdapter() {

                // setText() fires no key events, so filling the field from code (the stored path,
                // or a Browse choice) does not enable Apply through this listener.
                public void keyTyped(KeyEvent evt) {
                    log.debug("User changed e-paper storage location");
                    AbstractManager.getOptionsManager().getOptionsGUI().enableApplyButton();
                }

            });
            // The field is filled from the stored path the first time it is built.
            // storePapersTextField is assigned above and fc by its field initializer, so
            // setStorePapersField() has both. A null preference clears the field and leaves the
            // chooser's directory unchanged.
            this
                    .setStorePapersField(AbstractManager.getPreferencesManager().getUserPreference(
                            ZINIO_FILE_PATH));
        }
        return this.storePapersTextField;
    }

    /**
     * This method returns the contents of the store papers field.
     * 
     * @return The contents of the store papers field.
     */
    public String getStorePapersField() {
        return this.storePapersTextField.getText();
    }

    /**
     * This method sets the contents of the store papers field.
     * 
     * @param text
     *            The contents of the store papers field.
     */
    public void setStorePapersField(String text) {
        log.debug("Setting current directory to " + text);
        this.storePapersTextField.setText(text);
        // Update the file chooser's current directory
        if(text != null) {
            // If the path is not an existing directory, JFileChooser walks up to the nearest
            // usable parent directory.
            this.fc.setCurrentDirectory(new File(text));
        }
    }

    /**
     * This method returns the instance of the e-paper panel.
     * 
     * @return A reference to this panel.
     */
    private JPanel getPaperOptionsPanel() {
        // Lets the anonymous Browse listener pass this panel as the dialog's parent component.
        return this;
    }

} // @jve:decl-index=0:visual-constraint="24,9"
