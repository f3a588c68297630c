/*
 * Drives one running copy of the program through its Swing windows, with the download server
 * subprocess serving the data folder that ProgramHarness writes, and checks the headers, panels,
 * preferences and downloaded files that result. The program, its preferences, its catalog and its
 * download panels are shared by every test, so each test leaves things as later ones expect:
 * subscriptions back to Daily;Weekly, automatic download back on and the announcement emptied.
 * Tests that start a check go through clickCheck, which first waits for running checks to end.
 * Every wait is a poll that fails after 30 seconds.
 */
package com.norveren.downloadmanager;

import static com.norveren.downloadmanager.ProgramHarness.*;
import static org.junit.Assert.*;

import com.norveren.downloadmanager.appender.ASPAppender;
import com.norveren.downloadmanager.gui.DownloadManager;
import com.norveren.downloadmanager.gui.DownloadPanel;
import com.norveren.downloadmanager.gui.Options;
import com.norveren.downloadmanager.gui.SubscriptionPanel;
import com.norveren.downloadmanager.gui.Subscriptions;

import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.LogFactory;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.helpers.OnlyOnceErrorHandler;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The program started once with the server up and no stored preferences; the tests run in name
 * order, since Options changes preferences that the start test checks.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ManagerTest
{
	/**
	 * Header the main window shows when nothing else is being reported; job3 and job6 wait for or
	 * compare against this exact text.
	 */
	static final String BEGIN = "Click \"Check for e-papers\" to begin";

	/**
	 * Bytes of the Daily paper written by setUp, read before the program starts so that start can
	 * wait for an identical copy in the download folder.
	 */
	static byte[] firstPaper;
	static PreferencesManager prefs;

	@BeforeClass
	public static void start() throws Exception
	{
		// Must run before main and before anything reads Preferences, since it sets the preference
		// roots, user.home and the proxy that the program picks up.
		setUp();
		firstPaper = Files.readAllBytes(new File(data, "zinio/Daily/d1.zno").toPath());
		// The server is up before main, so the first background check can load the catalog and
		// download d1.zno; StartWithoutServerTest covers the opposite order.
		startServer();
		Manager.main(new String[0]);
		prefs = Manager.getPreferencesManager();
		// Waiting for the first download and then for every check to end means the first
		// clickCheck of a test is not lost to a check still running from the start.
		waitForDownload("d1.zno", firstPaper);
		waitForChecks();
	}

	@AfterClass
	public static void stop()
	{
		stopServer();
	}

	@Test
	public void job1_startOpensWindowLoadsCatalogAndDownloads() throws Exception
	{
		DownloadManager window = Manager.getDownloadManager();
		assertTrue(window.isVisible());
		assertEquals(1, findAll(window.getContentPane(), JButton.class, "Check for e-papers").size());
		assertEquals(1, findAll(window.getContentPane(), JButton.class, "Close").size());

		// The subscriptions window holds one panel per catalog line written by setUp, Daily first,
		// and both are ticked when no choice is stored.
		List<SubscriptionPanel> panels = findAll(Manager.getSubscriptionManager().getSubscriptionsGUI().getContentPane(), SubscriptionPanel.class, null);
		assertEquals(2, panels.size());
		assertTrue(panels.get(0).isChecked() && panels.get(1).isChecked());
		assertEquals("Daily;Weekly", prefs.getUserPreference("subscriptions"));

		assertEquals("true", prefs.getUserPreference("launchOnStart"));
		assertEquals("true", prefs.getUserPreference("displaySplashScreen"));
		assertEquals("true", prefs.getUserPreference("checkForPapers"));
		assertEquals("true", prefs.getUserPreference("downloadAutomatically"));
		assertEquals("true", prefs.getUserPreference("downloadNotification"));
		assertEquals("5", prefs.getUserPreference("checkInterval"));
		// These are the untouched defaults: this test runs first in name order, before job8
		// changes the folder, the interval and launch on start.
		assertEquals(DownloadManagerUtils.getDefaultZinioFilePath(), prefs.getUserPreference("zinioFilePath"));
		assertTrue(DownloadManagerUtils.getStartupOption());
		// The catalog preference lists the server paths already downloaded, separated by
		// semicolons; job4 expects the next one appended as ";zinio/Weekly/w1.zno".
		assertEquals("zinio/Daily/d1.zno", prefs.getUserPreference("catalog"));
	}

	@Test
	public void job3_announcementReplacesHeaderForFiveSeconds() throws Exception
	{
		// The window is shown afresh because the announcement is read after it is shown, as the
		// comment in job6 relies on.
		showMainWindow();
		try
		{
			// Only the first line is expected in the header.
			announce("Extra edition tonight\nsecond line\n");
			waitForHeader("Extra edition tonight");
			long shown = System.currentTimeMillis();
			waitForHeader(BEGIN);
			// More than 4000 ms must pass between first seeing the announcement and seeing BEGIN
			// again, which leaves room for the 50 ms polls around a five-second display.
			assertTrue(System.currentTimeMillis() - shown > 4000);
		}
		finally
		{
			// Emptied in finally so a failed assertion does not leave the announcement for later
			// shows.
			write("zinio/announce.txt", new byte[0]);
		}

		// a server that takes the connection and never answers holds up the announcement, not the window
		ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		String server = "http://127.0.0.1:" + silent.getLocalPort();
		// Put first in Constants.SERVERS so the program tries the silent server before the working
		// one.
		Constants.SERVERS.add(0, server);
		try
		{
			showMainWindow();
			// After two seconds the window has tried the silent server; an empty task queued on
			// the event thread must then run within two seconds, which fails if the event thread
			// is stuck on that connection.
			Thread.sleep(2000);
			CountDownLatch answered = new CountDownLatch(1);
			SwingUtilities.invokeLater(answered::countDown);
			assertTrue("the window froze", answered.await(2, TimeUnit.SECONDS));
		}
		finally
		{
			// Removed by value and closed in finally so later tests reach only the working server.
			Constants.SERVERS.remove(server);
			silent.close();
		}
	}

	@Test
	public void job4_checkDownloadsNewPapersOnceWithProgressPanel() throws Exception
	{
		// addPaper returns the random bytes that waitForDownload compares with the downloaded
		// file.
		byte[] paper = addPaper("Weekly", "w1.zno");
		clickCheck();
		waitForDownload("w1.zno", paper);
		waitForHeader(NOTIFIED);
		assertTrue(prefs.getUserPreference("catalog").endsWith(";zinio/Weekly/w1.zno"));
		// The progress bar of the finished panel is expected at its full value of 100.
		assertEquals(100, find(panelsOf("w1.zno").get(0), JProgressBar.class, null).getValue());

		// the paper is in the catalog now, so a second check finds nothing new
		clickCheck();
		waitForHeader("No new e-papers are available.");
		// Still a single w1.zno panel, so the second check added no panel for the same paper.
		assertEquals(1, panelsOf("w1.zno").size());
	}

	@Test
	public void job4_growingPaperIsLeftForLater() throws Exception
	{
		final File growing = new File(data, "zinio/Weekly/growing.zno");
		// Appends 100 bytes every 50 ms, 100 times, so the file keeps growing for about five
		// seconds while the check runs; any exception, the interrupt included, ends the loop
		// quietly.
		Thread writer = new Thread(() -> {
			try
			{
				for (int i = 0; i < 100; i++)
				{
					FileOutputStream out = new FileOutputStream(growing, true);
					out.write(new byte[100]);
					out.close();
					Thread.sleep(50);
				}
			}
			catch (Exception e)
			{
			}
		});
		writer.start();
		try
		{
			clickCheck();
			waitForHeader("No new e-papers are available.");
			// The check reports nothing new, and the file being written is not copied into the
			// download folder.
			assertFalse(downloaded("growing.zno").exists());
		}
		finally
		{
			// Interrupting the sleep ends the writer early; joining before delete keeps the writer
			// from recreating the file by appending after it is removed.
			writer.interrupt();
			writer.join();
			growing.delete();
		}
	}

	@Test
	public void job5_offerIsRepeatedOnlyByManualCheckAndDownloadsOnDownloadNow() throws Exception
	{
		// Turned back on in finally, since job8 later expects this option stored as true and its
		// checkbox ticked.
		prefs.setUserPreference("downloadAutomatically", false);
		try
		{
			byte[] paper = addPaper("Weekly", "w3.zno");
			clickCheck();
			waitForHeader(" A new e-paper is available. ");
			assertFalse(downloaded("w3.zno").exists());
			// A marker header that shows whether the next check writes its offer again.
			Manager.getDownloadManager().updateHeader("unchanged");

			// An UpdateThread built with false first is expected to leave the marker as it is, one
			// built with true to repeat the offer; join makes each run end before the header is
			// read.
			UpdateThread background = new UpdateThread(false, false);
			background.start();
			background.join();
			assertEquals("unchanged", header());

			UpdateThread manual = new UpdateThread(true, false);
			manual.start();
			manual.join();
			assertEquals(" A new e-paper is available. ", header());

			// The button that comes with the offer downloads the paper that was only offered so
			// far.
			click(find(Manager.getDownloadManager().getContentPane(), JButton.class, "Download e-papers now"));
			waitForDownload("w3.zno", paper);
			waitForHeader(NOTIFIED);
			// find throws an AssertionError if the Check for e-papers button has not come back
			// after the download.
			find(Manager.getDownloadManager().getContentPane(), JButton.class, "Check for e-papers");
		}
		finally
		{
			prefs.setUserPreference("downloadAutomatically", true);
		}
	}

	@Test
	public void job6_clearRemovesFinishedPanelAndCloseStopsAnnouncements() throws Exception
	{
		// The d1.zno panel has been there since the download at start.
		click(find(panelsOf("d1.zno").get(0), JButton.class, "Clear"));
		assertEquals(0, panelsOf("d1.zno").size());

		showMainWindow();
		// Close only hides the window; the program keeps running for later tests.
		click(find(Manager.getDownloadManager().getContentPane(), JButton.class, "Close"));
		assertFalse(Manager.getDownloadManager().isVisible());
		try
		{
			// the announcement would come a second after the window was shown
			announce("Extra edition tonight\n");
			// Two seconds covers the one-second delay, so the header still reading BEGIN shows the
			// hidden window took no announcement.
			Thread.sleep(2000);
			assertEquals(BEGIN, header());
		}
		finally
		{
			// Empty the announcement and show the window again, since later tests click buttons
			// and menus in it.
			write("zinio/announce.txt", new byte[0]);
			showMainWindow();
		}
	}

	@Test
	public void job7_manageSubscriptionsStoresTickedNames() throws Exception
	{
		clickMenu("Manage Subscriptions");
		Subscriptions window = Manager.getSubscriptionManager().getSubscriptionsGUI();
		assertTrue(window.isVisible());
		List<SubscriptionPanel> panels = findAll(window.getContentPane(), SubscriptionPanel.class, null);
		// Panels follow catalog order, so index 1 is Weekly and index 0 is Daily.
		assertEquals("Weekly", panels.get(1).getName());

		// Unticking Weekly and pressing Update stores only the ticked names, joined by semicolons.
		click(find(panels.get(1), JCheckBox.class, null));
		click(window.getUpdateButton());
		assertEquals("Daily", prefs.getUserPreference("subscriptions"));

		// with none ticked, a check says that nothing is subscribed
		click(find(panels.get(0), JCheckBox.class, null));
		click(window.getUpdateButton());
		clickCheck();
		waitForHeader("You are not subscribed to any e-papers");

		// Both are ticked again and stored, since later tests add papers to both publications and
		// expect them downloaded.
		click(find(panels.get(0), JCheckBox.class, null));
		click(find(panels.get(1), JCheckBox.class, null));
		click(window.getUpdateButton());
		assertEquals("Daily;Weekly", prefs.getUserPreference("subscriptions"));
		click(find(window.getContentPane(), JButton.class, "Close"));
		assertFalse(window.isVisible());
	}

	@Test
	public void job8_newIntervalRestartsBackgroundWait() throws Exception
	{
		// The paper is on the server before the interval changes, so the check that follows Apply
		// can download it.
		byte[] paper = addPaper("Daily", "d3.zno");
		clickMenu("Options");
		Options options = Manager.getOptionsManager().getOptionsGUI();
		JSpinner interval = find(options.getPaperOptions(), JSpinner.class, null);
		// The spinner is changed on the event thread, as Swing components must be.
		SwingUtilities.invokeAndWait(() -> interval.setValue(60));
		click(find(options.getContentPane(), JButton.class, "Apply"));
		assertEquals("60", prefs.getUserPreference("checkInterval"));
		// no check is clicked: the background check runs at once
		waitForDownload("d3.zno", paper);
		// Cancel closes the window; the interval already stored by Apply stays at 60, which the
		// next test reads back.
		click(find(options.getContentPane(), JButton.class, "Cancel"));
	}

	@Test
	public void job8_optionsShowStoreOrDiscardChanges() throws Exception
	{
		clickMenu("Options");
		Options options = Manager.getOptionsManager().getOptionsGUI();
		assertTrue(options.isVisible());
		JButton apply = find(options.getContentPane(), JButton.class, "Apply");
		// In panel order the first startup box is launch on start and the second paper box is
		// download automatically, as the clicks below show by the preferences they change.
		List<JCheckBox> startup = findAll(options.getStartupOptions(), JCheckBox.class, null);
		List<JCheckBox> paper = findAll(options.getPaperOptions(), JCheckBox.class, null);
		assertTrue(startup.get(0).isSelected() && startup.get(1).isSelected());
		assertTrue(paper.get(0).isSelected() && paper.get(1).isSelected() && paper.get(2).isSelected());
		assertEquals(prefs.getUserPreference("checkInterval"), String.valueOf(options.getPaperOptions().getCheckInterval()));
		assertEquals(prefs.getUserPreference("zinioFilePath"), options.getStorePapersField());
		// Apply stays disabled until something in the window changes.
		assertFalse(apply.isEnabled());

		// Cancel stores nothing
		click(paper.get(1));
		assertTrue(apply.isEnabled());
		click(find(options.getContentPane(), JButton.class, "Cancel"));
		assertFalse(options.isVisible());
		assertEquals("true", prefs.getUserPreference("downloadAutomatically"));

		// a typed folder and launch on start off, stored by OK
		clickMenu("Options");
		// Reopening shows the stored state again, so the box toggled before Cancel is ticked once
		// more.
		assertTrue(paper.get(1).isSelected());
		File folder = new File(root, "Papers");
		JTextField field = find(options.getPaperOptions(), JTextField.class, null);
		// Selecting all and then dispatching one KEY_TYPED event per character replaces the field
		// text as typing would, on the event thread.
		SwingUtilities.invokeAndWait(() -> {
			field.selectAll();
			for (char c : folder.getPath().toCharArray())
			{
				field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, c));
			}
		});
		click(startup.get(0));
		click(find(options.getContentPane(), JButton.class, "OK"));
		assertFalse(options.isVisible());
		assertEquals(folder.getPath(), prefs.getUserPreference("zinioFilePath"));
		assertEquals("false", prefs.getUserPreference("launchOnStart"));
		// The program's startup option follows the stored launchOnStart value.
		assertFalse(DownloadManagerUtils.getStartupOption());

		clickMenu("Options");
		// Ticking launch on start again and pressing Apply stores it while the window stays open,
		// after which Apply is disabled until the next change.
		click(startup.get(0));
		click(apply);
		assertTrue(DownloadManagerUtils.getStartupOption());
		assertFalse(apply.isEnabled());
		click(find(options.getContentPane(), JButton.class, "Cancel"));

		// downloaded reads zinioFilePath at call time, so this waits for the paper in the typed
		// folder.
		byte[] bytes = addPaper("Daily", "d4.zno");
		clickCheck();
		waitForDownload("d4.zno", bytes);
	}

	@Test
	public void job9_warningsArePostedWithIdentifierAndVersion() throws Exception
	{
		// A warning logged through commons-logging is expected at the server's log page as the
		// message, the stored uniqueIdentifier in braces and the version in parentheses; the
		// server prints each posted message and the pump thread copies it into serverOutput.
		LogFactory.getLog(ManagerTest.class).warn("Disk almost full");
		String expected = "Disk almost full {" + prefs.getSystemPreference("uniqueIdentifier") + "} (1.3rc1)";
		assertNotNull(prefs.getSystemPreference("uniqueIdentifier"));
		waitFor("the posted warning", () -> serverOutput.indexOf(expected) >= 0);
	}

	@Test
	public void rules_appenderWithoutLayoutPostsNothing() throws Exception
	{
		StringBuilder errors = new StringBuilder();
		ASPAppender appender = new ASPAppender();
		// The request for this host goes through the proxy set in setUp, so the post reaches the
		// server subprocess.
		appender.setUrl("http://www.downloads-primary.example/zinio/log.asp");
		// The handler records every message it is given, so the test can read what the appender
		// reported.
		appender.setErrorHandler(new OnlyOnceErrorHandler()
		{
			public void error(String message, Exception e, int code, LoggingEvent event)
			{
				errors.append(message);
			}
		});
		appender.doAppend(new LoggingEvent("test", Logger.getLogger("test"), Level.ERROR, "Not posted", null));
		// Without a layout the appender reports an error starting with "No layout".
		assertTrue(errors.toString().startsWith("No layout"));

		// posts go out in order, so once the next one arrives the first would have too
		appender.setLayout(new SimpleLayout());
		appender.doAppend(new LoggingEvent("test", Logger.getLogger("test"), Level.ERROR, "Posted", null));
		waitFor("the posted error", () -> serverOutput.indexOf("ERROR - Posted") >= 0);
		// The first event, appended before the layout was set, never reached the server.
		assertEquals(-1, serverOutput.indexOf("Not posted"));
	}

	@Test
	public void rules_downloadRefusesNamesLeavingTheFolder() throws Exception
	{
		try
		{
			// A name whose .. parts climb out of the download folder must be refused with an
			// IOException; fail throws an AssertionError, which the catch below does not take.
			DownloadManagerUtils.downloadFile("zinio/Daily/d1.zno", "sub\\..\\..\\d1.zno");
			fail("a name with .. was accepted");
		}
		catch (IOException e)
		{
			assertTrue(e.getMessage().startsWith("Invalid file name"));
		}
	}

	static void showMainWindow() throws Exception
	{
		// Hide and show run in one event-thread task, so the window is shown afresh even when it
		// was already visible, with no other event in between.
		SwingUtilities.invokeAndWait(() -> {
			Manager.getDownloadManager().hideGUI();
			Manager.showDownloadManager();
		});
	}

	/**
	 * Writes the announcement once the header changes already queued have run.
	 */
	static void announce(String text) throws Exception
	{
		// An empty task waited for on the event thread returns only after every event queued
		// before it has run.
		SwingUtilities.invokeAndWait(() -> { });
		write("zinio/announce.txt", text.getBytes("UTF-8"));
	}

	static List<DownloadPanel> panelsOf(String name)
	{
		// Every DownloadPanel in the main window, kept only where its first JLabel shows the given
		// name; find throws if a panel has no JLabel.
		List<DownloadPanel> panels = findAll(Manager.getDownloadManager().getContentPane(), DownloadPanel.class, null);
		for (Iterator<DownloadPanel> it = panels.iterator(); it.hasNext();)
		{
			if (!name.equals(find(it.next(), JLabel.class, null).getText()))
			{
				it.remove();
			}
		}
		return panels;
	}
}
