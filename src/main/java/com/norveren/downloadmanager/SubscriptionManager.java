package com.norveren.downloadmanager;

import com.norveren.downloadmanager.exception.DownloadManagerException;
import com.norveren.downloadmanager.exception.NoAvailableServerException;
import com.norveren.downloadmanager.gui.SubscriptionPanel;
import com.norveren.downloadmanager.gui.Subscriptions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Manager for publication subscriptions.
 * 
 */
public class SubscriptionManager implements Constants {

	private static final Log log = LogFactory.getLog(SubscriptionManager.class);

	// Subscriptions GUI
	private Subscriptions subscriptionsGUI = new Subscriptions();
	// Set to true once the available subscriptions are loaded for the first time
	private boolean subscriptionsLoaded = false;

	/**
	 * @return Returns whether the subscriptions have been loaded.
	 */
	public boolean isSubscriptionsLoaded() {
		return subscriptionsLoaded;
	}

	/**
	 * @param subscriptionsLoaded Set whether the subscriptions have been loaded.
	 */
	public void setSubscriptionsLoaded(boolean subscriptionsLoaded) {
		this.subscriptionsLoaded = subscriptionsLoaded;
	}

	/**
	 * Load the list of available publications by retrieving the catalog from
	 * the server and adding the publications to the subscriptions GUI.
	 */
	public void initialize() {
		boolean gotCurrentSubs = true;

		ArrayList availablePublications = getAvailablePublications();

		// With no catalog nothing is added and subscriptionsLoaded stays false.
		if (availablePublications.size() > 0) {

			ArrayList currentSubs = null;

			try {
				currentSubs = getCurrentSubscriptions();
				log.debug(currentSubs.size() + (currentSubs.size() == 1 ? " subscription" : " subscriptions") + " returned");
			} catch (DownloadManagerException e) {
				// Only a missing preference lands here; every catalog entry is then checked.
				gotCurrentSubs = false;
			}

			for (int i = 0; i < availablePublications.size(); i++) {
				String subscription = (String) availablePublications.get(i);
				// A blank line, or any line without a comma, is no publication and is skipped. Only
				// the first comma splits, so "News,Daily, local" gives name "News" and description
				// "Daily, local".
				if (subscription.indexOf(",") < 0)
					continue;
				String name = subscription.substring(0, subscription.indexOf(","));
				String description = subscription.substring(subscription.indexOf(",") + 1);

				boolean checked = (gotCurrentSubs ? currentSubs.contains(name) : true);

				subscriptionsGUI.addSubscription(name, description, checked);
			}

			if (!gotCurrentSubs) {
				// Simulate clicking on the Update button to set the options in the
				// preferences for the user to subscribe to all publications
				// by default
				subscriptionsGUI.getUpdateButton().doClick();
			}

			subscriptionsLoaded = true;
		}

	}

	/**
	 * Retrieve the list of available publications from the server.
	 * 
	 * @return ArrayList of the available publication names and descriptions.
	 */
	private ArrayList getAvailablePublications() {
		ArrayList publications = new ArrayList();

		URLConnection urlc = null;
		BufferedReader br = null;

		try {
			String workingServer = DownloadManagerUtils.getWorkingServerName();
			log.debug("Using server " + workingServer + " to get list of publications");
			// The catalog is read from the server's zinio/catalog.txt, one publication per line.
			urlc = new URL(workingServer + SLASH + ZINIO_DIRECTORY + SLASH + CATALOG).openConnection();
			br = new BufferedReader(new InputStreamReader(urlc.getInputStream()));

			String pub = null;
			while ((pub = br.readLine()) != null) {
				publications.add(pub);
			} // end while

		} catch (NoAvailableServerException e) {
			// Ignore this for now
			log.warn("No servers are available to fetch the publications");
			log.trace("Exception: ", e);
		} catch (IOException e) {
			// Ignore this for now
			log.warn("Error downloading list of available publications");
			log.trace("Exception: ", e);
		} finally {
			DownloadManagerUtils.closeStream(br);
		}

		// Empty when no server answers or the request fails; a read that fails midway keeps the
		// lines read so far.
		return publications;
	}

	/**
	 * @return ArrayList of current subscriptions.
	 */
	public ArrayList getSubscriptionNames() {
		ArrayList currentSubs = null;

		// If there are no current subscriptions return an empty ArrayList
		try {
			currentSubs = getCurrentSubscriptions();
		} catch (DownloadManagerException e) {
			// A missing preference gives an empty list, which callers treat as no subscriptions.
			return new ArrayList();
		}

		ArrayList subscriptions = new ArrayList();

		if (currentSubs != null) {
			for (int i = 0; i < currentSubs.size(); i++) {
				String subscription = (String) currentSubs.get(i);
				log.debug("Adding " + subscription + " to the list of subscription names");
				subscriptions.add(subscription);
			}
		}

		return subscriptions;
	}

	private ArrayList getCurrentSubscriptions() throws DownloadManagerException {

		ArrayList csubs = new ArrayList();
		String subs = AbstractManager.getPreferencesManager().getUserPreference(SUBSCRIPTIONS);
		String[] subsSplit = null;
		try {
			// A null preference makes split throw; an empty string, stored when nothing is ticked,
			// gives an empty list.
			subsSplit = subs.split(";");
			if (!subs.equals(""))
				csubs.addAll(Arrays.asList(subsSplit));
		} catch (NullPointerException npe) {
			// Catch Null Pointer Exception here and throw a DownloadManagerException
			log.debug("Subscription preference empty");
			throw new DownloadManagerException("Subscription preference empty");
		}

		return csubs;
	}

	/**
	 * Get the list of subscriptions currently selected and store them in the user preferences.
	 */
	public void processSubscriptions(ArrayList subscriptions) {
		PreferencesManager pm = AbstractManager.getPreferencesManager();
		// Names of checked panels are joined with ";", so A and C checked gives "A;C", and none
		// checked stores an empty string.
		String subs = "";

		for (int i = 0; i < subscriptions.size(); i++) {
			// Every element must be a SubscriptionPanel, or the cast throws ClassCastException.
			SubscriptionPanel sp = (SubscriptionPanel) subscriptions.get(i);

			log.debug("Subscribed to " + sp.getName() + "? " + sp.isChecked());
			if (sp.isChecked()) {
				if (!subs.equals(""))
					subs += ";";

				subs += sp.getName();
			}
		}

		pm.setUserPreference(SUBSCRIPTIONS, subs);
	}
	
	public void showGUI() {
		subscriptionsGUI.showGUI();
	}

	public Subscriptions getSubscriptionsGUI() {
		return subscriptionsGUI;
	}

}
