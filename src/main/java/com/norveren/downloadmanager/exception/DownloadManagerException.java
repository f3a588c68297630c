package com.norveren.downloadmanager.exception;

/**
 * A general Download Manager exception to abstract the exceptions from the plugins
 *
 */
public class DownloadManagerException extends Exception {
	/**
	 * Kept fixed so serialized instances stay readable after the class is recompiled.
	 */
	private static final long serialVersionUID = 2139553790838585942L;

	/**
	 * Creates the exception with a message
	 * 
	 * @param message the message
	 */
	public DownloadManagerException(String message) {
		super(message);
	}

	/**
	 * Creates the exception with a message and a root cause
	 * 
	 * @param message the message
	 * @param cause the cause
	 */
	public DownloadManagerException(String message, Throwable cause) {
		// Keeps the plugin's exception as the cause so its stack trace survives.
		super(message, cause);
	}

	/**
	 * Creates the exception with a root cause
	 * 
	 * @param cause the cause
	 */
	public DownloadManagerException(Throwable cause) {
		super(cause);
	}
}
