/*
 * Shared constant values that classes pick up by implementing this interface: server addresses,
 * remote file names, system properties, resource paths, preference keys and unit factors.
 */
package com.norveren.downloadmanager;

import java.util.ArrayList;
import java.util.Arrays;

public interface Constants
{
	// servers from which files are downloaded, tried in order
	public static final ArrayList SERVERS = new ArrayList(Arrays.asList(new String[] { "http://www.downloads-primary.example",
		"http://www.downloads-backup.example" }));

	// these variables are used to locate the files to be downloaded
	static final String ZINIO_DIRECTORY = "zinio";
	static final String DIRECTORY_LISTING = "listing.asp";
	static final String SLASH = "/";
	static final String CATALOG = "catalog.txt";
	static final String ANNOUNCEMENT = "announce.txt";

	// system properties
	static final String FILE_SEPARATOR = System.getProperty("file.separator");
	/**
	 * Read once, when the interface is first initialized, from the running JVM.
	 */
	static final String LINE_SEPARATOR = System.getProperty("line.separator");
	static final String USER_DIRECTORY = System.getProperty("user.home");

	/**
	 * True only when the JVM sets the mrj.version property; otherwise false.
	 */
	static final boolean IS_MAC_OS = (System.getProperty("mrj.version") != null);

	static final String LOCAL_CATALOG = "catalog";
	static final String SUBSCRIPTIONS = "subscriptions";

	// icons
	String STANDARD_ICON = "resources" + FILE_SEPARATOR + "icons" + FILE_SEPARATOR + "candslogo.gif";
	/**
	 * Relative paths, joined with the platform separator rather than a fixed slash.
	 */
	String DOWNLOAD_ICON = "resources" + FILE_SEPARATOR + "icons" + FILE_SEPARATOR + "down.gif";

	String SPLASH_IMAGE = "resources" + FILE_SEPARATOR + "images" + FILE_SEPARATOR + "splash.jpg";

	// preference constants
	static final String UNIQUE_IDENTIFIER = "uniqueIdentifier";
	/**
	 * Keys passed to getUserPreference; the stored values are strings, such as "true" or a number.
	 */
	static final String LAUNCH_ON_START = "launchOnStart";
	static final String DISPLAY_SPLASH_SCREEN = "displaySplashScreen";
	static final String CHECK_FOR_PAPERS = "checkForPapers";
	static final String DOWNLOAD_AUTOMATICALLY = "downloadAutomatically";
	static final String DOWNLOAD_NOTIFICATION = "downloadNotification";
	/**
	 * Holds minutes: a stored "5" becomes 5 * MILLIS_IN_MINUTE = 300000 ms of sleep between
	 * checks.
	 */
	static final String CHECK_INTERVAL = "checkInterval";
	static final int DEFAULT_UPDATE_INTERVAL = 5;
	static final String ZINIO_FILE_PATH = "zinioFilePath";

	// display strings
	static final String PROGRAM_NAME = "Acme Press Download Manager";
	static final String PROGRAM_TOOLTIP = "Download Manager";

	// GUI constants
	static final String DISPLAY_FONT = "Dialog";

	static final String PROGRAM_VERSION = "1.3rc1";

	static final int MILLIS_IN_MINUTE = 60000;

	/**
	 * A double, so byte counts divide into fractional megabytes: 1572864 / BYTES_IN_MB = 1.5.
	 */
	static final double BYTES_IN_MB = 1024 * 1024;
}
