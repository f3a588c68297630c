/*
 * Concrete display manager that AbstractDisplayManager.getInstance loads by name. Its constructor
 * queues work on the Swing event thread that attaches a Tools menu to the download window and
 * shows that window. Messages appear only as the download window's header, the icon and tooltip
 * methods do nothing, and the download-now option is passed on to the download window.
 */
package com.norveren.downloadmanager;

import com.norveren.downloadmanager.gui.DownloadManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DisplayManager extends AbstractDisplayManager
{
	private static final Log log = LogFactory.getLog(DisplayManager.class);

	private JMenuBar menuBar = null;

	public static AbstractDisplayManager getInstance()
	{
		return new DisplayManager();
	}

	public DisplayManager()
	{
		log.debug("HELLO FROM MAC DISPLAY MANAGER!");

		log.debug("Initializing the GUI application.");

		// show the GUI immediately
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				// Runs later on the event thread, so the download window must exist by the time it
				// runs.
				Manager.getDownloadManager().setJMenuBar(getMenuBar());
				Manager.showDownloadManager();
			}
		});
	}

	/**
	 * The main window's menu, which opens Manage Subscriptions and Options.
	 */
	private JMenuBar getMenuBar()
	{
		// Built once and cached, so repeated calls return the same menu bar.
		if (menuBar == null)
		{
			JMenuItem subscriptionsItem = new JMenuItem("Manage Subscriptions");
			subscriptionsItem.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					Manager.showSubscriptionManager();
				}
			});

			JMenuItem optionsItem = new JMenuItem("Options");
			optionsItem.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					Manager.showOptionsManager();
				}
			});

			JMenu menu = new JMenu("Tools");
			menu.add(subscriptionsItem);
			menu.add(optionsItem);
			menuBar = new JMenuBar();
			menuBar.add(menu);
		}
		return menuBar;
	}

	public void displayMessage(String title, String message, String header)
	{
		DownloadManager downloadManager = Manager.getDownloadManager();

		// Title and message are ignored; nothing is shown when header is null or the window is
		// hidden.
		if (header != null && downloadManager.isVisible())
		{
			downloadManager.updateHeader(header);
		}
	}

	public void changeIcon(String file)
	{
	}

	public void setToolTip(String toolTip)
	{
	}

	public void resetToolTip()
	{
	}

	public void setDownloadNowOption(boolean enabled)
	{
		if (enabled)
		{
			Manager.getDownloadManager().enableDownloadNowOption();
		}
		else
		{
			Manager.getDownloadManager().disableDownloadNowOption();
		}
	}
}
