/*
 * Starts the program with preferences empty and nothing listening on the proxy port, then checks
 * how it copes: the first background check ends in the not-subscribed message, the splash choice
 * is stored and honoured by a second main in the same JVM, and Manage Subscriptions works only
 * after job7 starts the server. Name order runs job2 before job7.
 */
package com.norveren.downloadmanager;

import static com.norveren.downloadmanager.ProgramHarness.*;
import static org.junit.Assert.*;

import com.norveren.downloadmanager.gui.SplashPage;
import com.norveren.downloadmanager.gui.SubscriptionPanel;
import com.norveren.downloadmanager.gui.Subscriptions;

import java.awt.Frame;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The program started with no server reachable and no stored preferences; the stub comes up
 * later.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartWithoutServerTest
{
	/**
	 * Full message from the failed first check, read through getPreviousMessage; the header waited
	 * for in job7 is the shorter text.
	 */
	static final String NOT_SUBSCRIBED = "You are not subscribed to any e-papers. Go to Manage Subscriptions to subscribe to one or more publications.";

	@BeforeClass
	public static void start() throws Exception
	{
		// Sets the proxy port, but no server is started, so every request fails.
		setUp();
		Manager.main(new String[0]);
		waitFor("the background check", () -> NOT_SUBSCRIBED.equals(AbstractManager.getPreviousMessage()));
	}

	@AfterClass
	public static void stop()
	{
		stopServer();
	}

	@Test
	public void job2_splashChoiceIsStoredAndHonouredAtNextStart() throws Exception
	{
		// No displaySplashScreen choice is stored yet, so the first start shows the splash page
		// with its box ticked.
		waitFor("the splash page", () -> visibleSplashPage() != null);
		SplashPage splash = visibleSplashPage();
		JCheckBox box = find(splash.getContentPane(), JCheckBox.class, null);
		assertTrue(box.isSelected());
		click(box);
		click(find(splash.getContentPane(), JButton.class, "Close"));
		// Close disposes the frame rather than only hiding it.
		assertFalse(splash.isDisplayable());
		assertEquals("false", Manager.getPreferencesManager().getUserPreference("displaySplashScreen"));

		// The second start in the same JVM reads displaySplashScreen as false.
		Manager.main(new String[0]);
		// runs after what the start queued on the event thread
		SwingUtilities.invokeAndWait(() -> { });
		assertTrue(Manager.getDownloadManager().isVisible());
		assertNull(visibleSplashPage());
	}

	@Test
	public void job7_subscriptionsUnavailableUntilServerAnswers() throws Exception
	{
		waitFor("the main window", () -> Manager.getDownloadManager().isVisible());
		clickCheck();
		waitForHeader("You are not subscribed to any e-papers");

		clickMenu("Manage Subscriptions");
		// With no server the menu reports in the header and leaves the subscriptions window
		// hidden.
		waitForHeader("Subscriptions are not available at this time");
		Subscriptions window = Manager.getSubscriptionManager().getSubscriptionsGUI();
		assertFalse(window.isVisible());

		startServer();
		clickMenu("Manage Subscriptions");
		// The same window object shows once the server answers, with both publications ticked and
		// stored.
		assertTrue(window.isVisible());
		List<SubscriptionPanel> panels = findAll(window.getContentPane(), SubscriptionPanel.class, null);
		assertEquals(2, panels.size());
		assertTrue(panels.get(0).isChecked() && panels.get(1).isChecked());
		assertEquals("Daily;Weekly", Manager.getPreferencesManager().getUserPreference("subscriptions"));
	}

	static SplashPage visibleSplashPage()
	{
		// Returns the first visible SplashPage among the application's frames, or null.
		for (Frame frame : Frame.getFrames())
		{
			if (frame instanceof SplashPage && frame.isVisible())
			{
				return (SplashPage) frame;
			}
		}
		return null;
	}
}
