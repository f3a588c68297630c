/*
 * Holds the program's managers as static fields so any code can reach them through the static
 * getters. The constructor fills them in a fixed order: download window, display manager, options,
 * an optional splash page queued on the Swing thread, subscriptions, and finally the background
 * update thread. Before construction every getter except getPreferencesManager returns null, and
 * the show methods close the splash page before opening their window.
 */
package com.norveren.downloadmanager;

import com.norveren.downloadmanager.gui.DownloadManager;
import com.norveren.downloadmanager.gui.SplashPage;

import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractManager implements Constants
{
	private static final Log log = LogFactory.getLog(AbstractManager.class);

	private static final PreferencesManager preferencesManager = new PreferencesManager();
	private static OptionsManager optionsManager = null;
	private static SplashPage splashPage = null;
	private static DownloadManager downloadManager = null;
	private static AbstractDisplayManager displayManager = null;
	private static SubscriptionManager subscriptionManager = null;
	private static AutomaticUpdate automaticUpdate = null;

	/**
	 * Starts empty, never null, so callers can compare against it before any message has been
	 * saved.
	 */
	private static String previousMessage = "";

	public static String getPreviousMessage()
	{
		return previousMessage;
	}

	public static void setPreviousMessage(String previousMessage)
	{
		log.debug("Saving last displayed message as " + previousMessage);
		AbstractManager.previousMessage = previousMessage;
	}

	public static DownloadManager getDownloadManager()
	{
		return downloadManager;
	}

	public static PreferencesManager getPreferencesManager()
	{
		return preferencesManager;
	}

	public static OptionsManager getOptionsManager()
	{
		return optionsManager;
	}

	public static AbstractDisplayManager getDisplayManager()
	{
		return displayManager;
	}

	public static SubscriptionManager getSubscriptionManager()
	{
		return subscriptionManager;
	}

	public static AutomaticUpdate getAutomaticUpdate()
	{
		return automaticUpdate;
	}

	public static void enableUpdateSubscriptionsButton()
	{
		subscriptionManager.getSubscriptionsGUI().enableSubmitButton();
	}

	public static void showDownloadManager()
	{
		unloadSplashPage();
		downloadManager.showGUI();
	}

	public static void showSubscriptionManager()
	{
		// Subscriptions get a single retry per call; if the second initialize still fails, the
		// user sees a message instead of the window.
		if (!subscriptionManager.isSubscriptionsLoaded())
		{
			log.debug("Subscriptions are not loaded, trying to initialize again");
			subscriptionManager.initialize();
		}

		if (subscriptionManager.isSubscriptionsLoaded())
		{
			unloadSplashPage();
			subscriptionManager.showGUI();
		}
		else
		{
			displayManager.displayMessage("Subscriptions not available", "The subscription server is not available at this time. " +
					"Try again later.", "Subscriptions are not available at this time");
		}
	}

	public static void showOptionsManager()
	{
		unloadSplashPage();
		optionsManager.showGUI();
	}

	public static void unloadSplashPage()
	{
		if (splashPage != null)
		{
			splashPage.unloadGUI();
		}
	}

	public AbstractManager()
	{
		// The download window is created before the display manager, whose constructor may queue
		// work that uses it.
		downloadManager = new DownloadManager();
		displayManager = AbstractDisplayManager.getInstance();

		optionsManager = new OptionsManager();
		optionsManager.initialize();

		// show the splash page if the user's preferences ask for it
		if (preferencesManager.getUserPreference(DISPLAY_SPLASH_SCREEN).equals("true"))
		{
			// The splash page is created on the Swing event thread. Until that runs, splashPage
			// stays null and unloadSplashPage does nothing.
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					splashPage = new SplashPage();
					splashPage.showGUI();
				}
			});
		}

		// If initialize fails here, showSubscriptionManager retries it later when the user asks
		// for the window.
		subscriptionManager = new SubscriptionManager();
		subscriptionManager.initialize();

		// start the automatic update thread
		automaticUpdate = new AutomaticUpdate();
		// Started last, once every manager field is assigned, because its checks run on their own
		// thread, apart from the one running this constructor.
		automaticUpdate.start();
	}
}
