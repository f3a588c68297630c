package com.norveren.downloadmanager;

import com.norveren.downloadmanager.exception.InvalidFileLengthException;
import com.norveren.downloadmanager.exception.NoAvailableServerException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.prefs.Preferences;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Thread that is run to perform the following regular maintenance tasks:
 * 
 * 1) Check if there are any new papers available for download
 * 2) Download the paper if the user has set the automatic download option
 * 
 */
public class UpdateThread extends Thread implements Constants {
		
	private static final Log log = LogFactory.getLog(UpdateThread.class);
	
	/**
	 * Static, so the flag is shared by all instances and at most one update runs at a time.
	 */
	private static boolean locked = false;
	
	private boolean manualUpdate = false;
	private boolean forceDownload = false;
	private String updateMessage = null;
		
	public UpdateThread(boolean manualUpdate, boolean downloadNow) {
		this.manualUpdate = manualUpdate;
		forceDownload = downloadNow;
	}
	
	public void run() {
		// Gain the lock
		if (getLock()) {
			ArrayList subscriptions = AbstractManager.getSubscriptionManager().getSubscriptionNames();
			
			if (subscriptions.size() == 0) {
				// If there are no subscriptions then tell the user and stop
				updateMessage = "You are not subscribed to any e-papers. Go to Manage Subscriptions to subscribe to one or more publications.";
				log.debug("Manual update is " + manualUpdate);
				log.debug("Previous message is " + AbstractManager.getPreviousMessage());
				// The same message is shown again only on a manual update; getPreviousMessage must
				// not return null here.
				if (!AbstractManager.getPreviousMessage().equals(updateMessage) || manualUpdate) {				
					AbstractManager.getDisplayManager().displayMessage(
							"No Subscriptions",
							updateMessage,
							"You are not subscribed to any e-papers");
					
					AbstractManager.setPreviousMessage(updateMessage);
				}
				
				// Release the lock
				releaseLock();
				
				// The lock was released just above, so returning here skips only the release at
				// the end.
				return;
			}
			
			ArrayList availablePapers = getAvailablePublications(subscriptions);
			
			if (availablePapers.size() == 0) {
				log.debug("There are no new publications at this time");
				if (manualUpdate) {
					AbstractManager.getDisplayManager().displayMessage(
							"No e-papers Available",
							"No new e-papers are available. Check again later.",
							"No new e-papers are available.");
				}
			} else {
				boolean multiplePapers = availablePapers.size() > 1;		
				String downloadedPublications = "";
				
				// Check if automatic download is set and download the paper if so
				String autoDownload = AbstractManager.getPreferencesManager().getUserPreference(DOWNLOAD_AUTOMATICALLY);
				log.debug("Download automatically: " + autoDownload);
				// forceDownload downloads even when the preference is off or absent.
				if ((autoDownload != null && autoDownload.equals("true")) || forceDownload) {
					AbstractManager.getDisplayManager().displayMessage(
							"e-paper" + (multiplePapers ? "s" : "") + " Available",
							(multiplePapers ? "New" : " A new") + " e-paper" +
							(multiplePapers ? "s are" : " is") + " available. " +
							(multiplePapers ? "They" : "It") + " will download now.",
							(multiplePapers ? "New" : " A new") + " e-paper" +
							(multiplePapers ? "s are" : " is") + " available. " +
							(multiplePapers ? "They" : "It") + " will download now.");
					
					boolean downloaded = false;
					for (int i = 0; i < availablePapers.size(); i++) {
						String paper = (String) availablePapers.get(i);
						// Uses the last path segment as the local name, so "news/issue12.zno"
						// gives "issue12.zno".
						String fileName = (paper.contains("/") ?
								paper.substring(paper.lastIndexOf("/") + 1) :
								paper);
						
						AbstractManager.getDisplayManager().changeIcon(DOWNLOAD_ICON);
						
						try {
							DownloadManagerUtils.downloadFile(paper, fileName);
							log.info("Downloaded e-paper: " + fileName);
							// Only a successful download is added to the catalog, so failed papers
							// are offered again on the next run.
							addToLocalCatalog(paper);
							downloadedPublications += "\n" + fileName;
							downloaded = true;
						} catch (IOException ioe) {
							log.warn("Error downloading " + paper + ": " + ioe.getMessage());
							log.trace("Exception: ", ioe);
						} catch (NoAvailableServerException nase) {
							log.warn("No servers available to download paper " + fileName + ": " + nase.getMessage());
							log.trace("Exception: ", nase);
						} catch (InvalidFileLengthException ifle) {
							log.warn("The downloaded file is corrupt: " + ifle.getMessage());
							log.trace("Exception: " + ifle);
						} finally {
							// Restores the icon after every paper, including one that failed.
							AbstractManager.getDisplayManager().changeIcon(STANDARD_ICON);
						}
					}
					// Cleared even when every download failed.
					AbstractManager.getDisplayManager().setDownloadNowOption(false);
					
					// True when at least one paper downloaded; the notice lists only those.
					if (downloaded) {
						// If notification is enabled then output the message
						String notifyOnDownload = AbstractManager.getPreferencesManager().getUserPreference(DOWNLOAD_NOTIFICATION);
						log.debug("Download Notification: " + notifyOnDownload);
						if (notifyOnDownload != null && notifyOnDownload.equals("true")) {
							AbstractManager.getDisplayManager().displayMessage(
									"e-paper" + (multiplePapers ? "s" : "") + " Downloaded",
									(multiplePapers ? "New e-papers have" : "A new e-paper has") + " been downloaded. Open " + 
									"your Zinio library to access the following new " + "paper" + (multiplePapers ? "s" : "") + ":\n" + 
									downloadedPublications, 
									"Open your Zinio library to access your papers.");
						}
					}
				} else {
					// The text depends only on whether there is one paper or several, so the
					// repeat check on the next run compares equal strings.
					updateMessage = (multiplePapers ? "New" : " A new") + " e-paper" +
					(multiplePapers ? "s are" : " is") + " available. " + 
					"Click Download e-papers now to get " + (multiplePapers ? "them" : "it") + ".";
					
					// Show pop-up window
					log.debug("Manual update is " + manualUpdate);
					log.debug("Previous message is " + AbstractManager.getPreviousMessage());
					if (!AbstractManager.getPreviousMessage().equals(updateMessage) || manualUpdate) {
						AbstractManager.getDisplayManager().displayMessage(
								"e-paper" + (multiplePapers ? "s" : "") + " Available",
								updateMessage,
								(multiplePapers ? "New" : " A new") + " e-paper" +
								(multiplePapers ? "s are" : " is") + " available. ");
						AbstractManager.setPreviousMessage(updateMessage);
					}
					
					AbstractManager.getDisplayManager().setDownloadNowOption(true);
				}
			}
			
			// Release the lock
			releaseLock();
		}
	}
	
	/**
	 * Fetch the list of available publications for the given subscriptions that have not been downloaded yet.
	 * @param subscriptions List of available subscription names.
	 * @return List of available papers that are not in the local catalog.
	 */
	private ArrayList getAvailablePublications(ArrayList subscriptions) {
		ArrayList allPublications = new ArrayList();
		
		try {
			for (int i = 0; i < subscriptions.size(); i++) {
				String subscription = (String) subscriptions.get(i);
				
				log.debug("Fetching publications for subscription: " + subscription);
				
				// A NoAvailableServerException ends the loop; papers from subscriptions already
				// listed are kept and the rest are skipped this run.
				allPublications.addAll(DownloadManagerUtils.getDirectoryListing(subscription));			
			}
		} catch (NoAvailableServerException nase) {
			// Ignore for now
			log.warn("No servers are available to fetch the publications");
			log.trace("Exception: ", nase);
		}
		
		// Removal uses String equality, so catalog entries must match the listing strings exactly.
		allPublications.removeAll(loadCurrentCatalog());
		
		/* 
		 * Iterate over the list of publications and remove
		 * any that are still being uploaded.
		 */
		for (Iterator it = allPublications.iterator(); it.hasNext();) {
			if (!DownloadManagerUtils.isConstantSize((String) it.next()))
				it.remove();
		}
		
		return allPublications;
	}
	
	/**
	 * Load the current list of downloaded publications from the user preferences.
	 * @return ArrayList of current downloaded publications.
	 */
	private ArrayList loadCurrentCatalog() {
		ArrayList catalog = new ArrayList();
		// An absent catalog is created as "", which splits into one empty entry that matches
		// nothing.
		catalog.addAll(Arrays.asList(AbstractManager.getPreferencesManager().getUserPreference(LOCAL_CATALOG, "").split(";")));		
		return catalog;
	}
	
	/**
	 * Add a publication to the local catalog of publications already downloaded.
	 * @param publication Publication to add to the catalog.
	 */
	private void addToLocalCatalog(String publication) {
		PreferencesManager pm = AbstractManager.getPreferencesManager();
		// Entries are kept oldest first, so "a;b" plus "c" gives "a;b;c", and an empty catalog
		// plus "c" gives "c".
		String cat = pm.getUserPreference(LOCAL_CATALOG, "");
		
		// Add the new publication to the current catalog
		cat += (cat.equals("") ? "" : ";") + publication;
		
		/*
		 * Preference values have a maximum length. The length of "cat" grows
		 * over time, so older entries are deleted until the list fits.
		 */
		while (cat.length() >= Preferences.MAX_VALUE_LENGTH) {
			// Trimming continues until the length is below MAX_VALUE_LENGTH, the limit put
			// enforces; one pass turns "a;b;c" into "b;c".
			log.debug("Catalog is length " + cat.length() + ". Removing oldest entry.");
			/*
			 * Strip off the first entry, which is the oldest one.
			 * 
			 * Because this is run in a loop remove only one value on each iteration.
			 */
			cat = cat.substring(cat.indexOf(";") + 1);
		}
		
		// Update the preference with the new list
		pm.setUserPreference(LOCAL_CATALOG, cat);
	}
	
	/**
	 * Gain the lock. Should always be used with the releaseLock() method.
	 * @return True if got the lock, false otherwise.
	 * @see #releaseLock()
	 */
	private static synchronized boolean getLock() {
		// Only run this task if it is not already running
		if (!locked) {
			// Class-level synchronization makes the test and the set one step, so two threads
			// cannot both get the lock.
			locked = true;
			return locked;
		} else {
			return false;
		}
	}
	
	/**
	 * Release the lock.
	 */
	private static synchronized void releaseLock() {
		// Must be called on every path that got the lock, or no later update will run.
		locked = false;
	}

}
