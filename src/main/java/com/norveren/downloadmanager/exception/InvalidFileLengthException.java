package com.norveren.downloadmanager.exception;

/**
 * This exception is thrown when a download has attempted to compute a Content-Length for a
 * file that is invalid. It should extend DownloadManagerException
 *
 */
public class InvalidFileLengthException extends DownloadManagerException {
	/**
	 * Kept fixed so serialized instances stay readable after recompiling.
	 */
	private static final long serialVersionUID = -3723492019080094172L;

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.norveren.downloadmanager.exception.DownloadManagerException#DownloadManagerException(java.lang.String)
	 */
	public InvalidFileLengthException(String message) {
		// As a DownloadManagerException subclass, this is also caught by any handler written for
		// the general type.
		super(message);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.norveren.downloadmanager.exception.DownloadManagerException#DownloadManagerException(java.lang.String, java.lang.Throwable)
	 */
	public InvalidFileLengthException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.norveren.downloadmanager.exception.DownloadManagerException#DownloadManagerException(java.lang.Throwable)
	 */
	public InvalidFileLengthException(Throwable cause) {
		super(cause);
	}
	
}
