package com.norveren.downloadmanager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AutomaticUpdate extends Thread implements Constants
{
	private static final Log log = LogFactory.getLog(AutomaticUpdate.class);

	public AutomaticUpdate()
	{
	}

	/**
	 * Loops forever. It starts an UpdateThread only when CHECK_FOR_PAPERS is "true", then sleeps
	 * CHECK_INTERVAL minutes (5 gives 300000 ms). An interrupt only shortens one sleep, and a
	 * non-numeric interval ends this thread.
	 */
	public void run()
	{
		log.debug("Automatic updates starting now");

		while (true)
		{
			if ("true".equals(AbstractManager.getPreferencesManager().getUserPreference(CHECK_FOR_PAPERS)))
			{
				new UpdateThread(false, false).start();
			}

			// find the user's interval for checking and sleep
			try
			{
				// read the update interval from the preferences (represented in minutes), convert to milliseconds and sleep
				int interval = MILLIS_IN_MINUTE * Integer.parseInt(AbstractManager.getPreferencesManager().getUserPreference(CHECK_INTERVAL));
				log.debug("Sleeping for " + interval + " milliseconds");
				Thread.sleep(interval);
			}
			catch (InterruptedException e)
			{
				log.debug("Thread interrupted, continuing");
				log.trace("Exception: ", e);
			}
		}
	}
}
