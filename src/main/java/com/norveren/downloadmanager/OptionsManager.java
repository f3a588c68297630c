package com.norveren.downloadmanager;

import com.norveren.downloadmanager.gui.Options;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * Manager for preferences and options.
 * 
 */
public class OptionsManager implements Constants {

	private Options optionsGUI = null;

	private static final Log log = LogFactory.getLog(OptionsManager.class);


	public OptionsManager() {
		optionsGUI = new Options();
	}

	/**
	 * Set the current options in the GUI based on the values retrieved
	 * from the Preferences Manager.
	 */
	public void initialize() {
		PreferencesManager pm = AbstractManager.getPreferencesManager();

		log.debug("Setting the options for the startup panel");
		// Apply options from the preferences and default them to true if there are no existing preferences
		if (pm.getUserPreference(LAUNCH_ON_START) == null) {
			DownloadManagerUtils.setStartupOption(true);
		}
		// The null check above must run before this read, because this read stores the default and
		// the preference is never absent again; so setStartupOption runs only on the first start.
		getOptionsGUI().getStartupOptions().setLaunchOnStart(pm.getUserPreference(LAUNCH_ON_START, true));
		getOptionsGUI().getStartupOptions().setDisplaySplash(pm.getUserPreference(DISPLAY_SPLASH_SCREEN, true));

		log.debug("Setting the options for the e-paper panel");
		// Apply options from the preferences and default them if there are no existing preferences
		getOptionsGUI().getPaperOptions().setCheckForPapers(pm.getUserPreference(CHECK_FOR_PAPERS, true));
		getOptionsGUI().getPaperOptions().setDownloadAutomatically(pm.getUserPreference(DOWNLOAD_AUTOMATICALLY, true));
		getOptionsGUI().getPaperOptions().setNotifyOnDownload(pm.getUserPreference(DOWNLOAD_NOTIFICATION, true));
		getOptionsGUI().getPaperOptions().setCheckInterval(pm.getUserPreference(CHECK_INTERVAL, DEFAULT_UPDATE_INTERVAL));
		// The interval field is enabled only when checking for papers is on, so this must follow
		// setCheckForPapers.
		getOptionsGUI().getPaperOptions().setCheckIntervalEnabled(getOptionsGUI().getPaperOptions().getCheckForPapers());

		// If the Zinio file path hasn't been set then generate the path
		if (pm.getUserPreference(ZINIO_FILE_PATH) == null) {
			log.debug("zinioFilePath is null. Generating path...");
			String path = DownloadManagerUtils.getDefaultZinioFilePath();
			log.debug("path is " + path);
			// Shown only once, because the path is stored just below and the check fails on later
			// starts.
			AbstractManager.getDisplayManager().displayMessage("Zinio file location",
					"Zinio files downloaded will be stored in " + path,
					null);

			pm.setUserPreference(ZINIO_FILE_PATH, path);
		}
		// The preference is never null here; it was either set before or stored above.
		getOptionsGUI().getPaperOptions().setStorePapersField(pm.getUserPreference(ZINIO_FILE_PATH));
	}

	/**
	 * Present the options GUI.
	 */
	public void showGUI() {
		optionsGUI.showGUI();
	}

	public Options getOptionsGUI() {
		return optionsGUI;
	}
	

}
