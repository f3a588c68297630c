package com.norveren.downloadmanager.exception;

/**
 * <p>This exception is thrown in the case that there are no download servers available in the system.
 * This should be an absolute last resort, when no servers could be obtained to run the Download Manager.
 * </p>
 * 
 *
 */
public class NoAvailableServerException extends DownloadManagerException {
	/**
	 * Kept fixed so serialized instances stay readable after recompiling.
	 */
	private static final long serialVersionUID = 1166481971261758423L;

	/**
	 * Creates the exception with a simple error message
	 * 
	 * @param message the error message
	 */
	public NoAvailableServerException(String message) {
		// The announcement fetch catches this and only logs it, so the next timer run simply tries
		// again.
		super(message);
	}

	/**
	 * Creates the exception with an error message for a root cause
	 * 
	 * @param message the error message
	 * @param cause the root cause
	 */
	public NoAvailableServerException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Creates the exception with a root cause
	 * 
	 * @param cause the root cause
	 */
	public NoAvailableServerException(Throwable cause) {
		super(cause);
	}
}
