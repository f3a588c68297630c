/*
 * Defines the display operations the rest of the program calls (messages, icon, tooltip,
 * download-now option) and supplies one implementation, loaded by class name at run time.
 */
package com.norveren.downloadmanager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractDisplayManager
{
	private static final Log log = LogFactory.getLog(AbstractDisplayManager.class);

	public static AbstractDisplayManager getInstance()
	{
		AbstractDisplayManager displayManager = null;

		try
		{
			// newInstance needs a public no-argument constructor; on any failure the error is
			// logged and null is returned instead.
			displayManager = (AbstractDisplayManager) Class.forName("com.norveren.downloadmanager.DisplayManager").newInstance();
		}
		catch (Exception e)
		{
			log.fatal("Unable to instantiate a DisplayManager: " + e.getMessage());
			log.trace("Exception: ", e);
		}

		return displayManager;
	}

	public abstract void displayMessage(String title, String message, String toolTip);

	public abstract void changeIcon(String file);

	public abstract void setToolTip(String toolTip);

	public abstract void resetToolTip();
	
	public abstract void setDownloadNowOption(boolean enabled);
}
