/*
 * Builds the setting the program runs in and gives the tests ways to act on its windows and wait
 * for it. setUp must run first: it makes a temporary root, points the preference roots, user.home
 * and the HTTP proxy at it and at a free port, and writes the server's data. startServer then runs
 * the download server as a subprocess on that port, copying its output into serverOutput, and the
 * test classes call Manager.main after that. Clicks and reads of components go through
 * invokeAndWait on the event thread, and waits poll a condition every 50 ms for at most 30
 * seconds.
 */
package com.norveren.downloadmanager;

import java.awt.Component;
import java.awt.Container;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * Runs the program as the README does, once per test JVM: preferences, home and data in a
 * temporary folder, the stub download server in a subprocess, reached through the proxy settings.
 */
public class ProgramHarness
{
	/**
	 * Header shown once a download has finished; tests wait for it after each download.
	 */
	public static final String NOTIFIED = "Open your Zinio library to access your papers.";

	static File root;
	static File data;
	static int port;
	static Process server;
	/**
	 * A StringBuffer, because the pump thread appends to it while test threads search it.
	 */
	static final StringBuffer serverOutput = new StringBuffer();

	/**
	 * Sets the folders and the proxy before anything touches Preferences, and writes the data:
	 * two publications, one paper for Daily, no announcement.
	 */
	public static void setUp() throws Exception
	{
		root = Files.createTempDirectory("download-manager").toFile();
		// Made beforehand so the system preference and home folders exist before Preferences or
		// the program use them.
		new File(root, "system/.systemPrefs").mkdirs();
		new File(root, "home").mkdirs();
		System.setProperty("java.util.prefs.userRoot", new File(root, "user").getPath());
		System.setProperty("java.util.prefs.systemRoot", new File(root, "system").getPath());
		System.setProperty("user.home", new File(root, "home").getPath());

		// Folder the server serves; request paths such as zinio/Daily/d1.zno are taken relative to
		// it.
		data = new File(root, "server");
		// One catalog line per publication, name and title separated by a comma; ManagerTest
		// expects the panels in this order.
		write("zinio/catalog.txt", "Daily,The Daily\nWeekly,The Weekly\n".getBytes("UTF-8"));
		write("zinio/announce.txt", new byte[0]);
		addPaper("Daily", "d1.zno");
		// Weekly exists but stays empty until a test adds a paper.
		new File(data, "zinio/Weekly").mkdirs();

		// Binding to port 0 picks a free loopback port; it is closed at once so the server
		// subprocess can bind it.
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		port = socket.getLocalPort();
		socket.close();
		// Every plain HTTP request of the program then goes to that port, whatever host it names.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	public static void startServer() throws Exception
	{
		// Runs the server source file with the same JRE; the path is relative, so the tests need
		// the repository root as working directory.
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// Standard error is merged into the output, so server errors also land in serverOutput.
		server = new ProcessBuilder(java, "stubs/DownloadServer.java", String.valueOf(port), data.getPath())
				.redirectErrorStream(true).start();
		final BufferedReader reader = new BufferedReader(new InputStreamReader(server.getInputStream(), "UTF-8"));
		// The pump reads until the stream ends, so the subprocess never stalls on a full pipe; as
		// a daemon it does not keep the JVM alive.
		Thread pump = new Thread(() -> {
			try
			{
				String line;
				while ((line = reader.readLine()) != null)
				{
					serverOutput.append(line).append('\n');
				}
			}
			catch (IOException e)
			{
			}
		});
		pump.setDaemon(true);
		pump.start();
		// The server prints a line containing "listening" once it has bound the port.
		waitFor("the stub server", () -> serverOutput.indexOf("listening") >= 0);
	}

	public static void stopServer()
	{
		if (server != null)
		{
			// Null when startServer never ran, as in StartWithoutServerTest when job7 did not get
			// that far.
			server.destroy();
		}
	}

	public static void write(String path, byte[] bytes) throws IOException
	{
		// Paths are relative to data, and missing parent folders are created.
		File file = new File(data, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), bytes);
	}

	/**
	 * Puts a paper of random bytes on the server and returns its bytes.
	 */
	public static byte[] addPaper(String publication, String name) throws IOException
	{
		// Between 2000 and 4999 bytes, so papers differ in length as well as content.
		byte[] bytes = new byte[2000 + new Random().nextInt(3000)];
		new Random().nextBytes(bytes);
		write("zinio/" + publication + "/" + name, bytes);
		return bytes;
	}

	/**
	 * The paper in the download folder that the preferences name.
	 */
	public static File downloaded(String name)
	{
		// Reads zinioFilePath at each call, so after job8 changes the folder it looks in the new
		// one.
		return new File(AbstractManager.getPreferencesManager().getUserPreference("zinioFilePath"), name);
	}

	public static void waitForDownload(String name, byte[] bytes)
	{
		// Both existence and full contents must match, so a partly written file keeps the wait
		// going.
		waitFor(name + " downloaded", () -> downloaded(name).isFile() && Arrays.equals(bytes, Files.readAllBytes(downloaded(name).toPath())));
	}

	public static void waitFor(String what, Callable<Boolean> condition)
	{
		// The deadline is checked only after the condition has come out false, so a condition that
		// holds at once never times out.
		long end = System.currentTimeMillis() + 30000;
		try
		{
			while (!condition.call())
			{
				if (System.currentTimeMillis() > end)
				{
					throw new AssertionError("Timed out waiting for " + what);
				}
				Thread.sleep(50);
			}
		}
		catch (AssertionError e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new AssertionError("Failed waiting for " + what + ": " + e);
		}
	}

	/**
	 * Waits until no check holds the lock, so that the next one clicked runs.
	 */
	public static void waitForChecks()
	{
		// Any live UpdateThread counts as a running check, and the wait ends when none is left.
		waitFor("the running checks", () -> {
			for (Thread thread : Thread.getAllStackTraces().keySet())
			{
				if (thread instanceof UpdateThread)
				{
					return false;
				}
			}
			return true;
		});
	}

	public static void waitForHeader(String text)
	{
		waitFor("the header \"" + text + "\"", () -> text.equals(header()));
	}

	public static String header() throws Exception
	{
		return onEdt(() -> Manager.getDownloadManager().getHeader());
	}

	public static <T> T onEdt(Callable<T> callable) throws Exception
	{
		// The FutureTask runs on the event thread; get then returns its result or throws its
		// exception wrapped in an ExecutionException.
		FutureTask<T> task = new FutureTask<T>(callable);
		SwingUtilities.invokeAndWait(task);
		return task.get();
	}

	public static void click(AbstractButton button) throws Exception
	{
		// doClick runs the listeners on the event thread, and invokeAndWait returns once they
		// have, though work they hand to other threads may still be going.
		SwingUtilities.invokeAndWait(button::doClick);
	}

	/**
	 * Presses Check for e-papers once no other check holds the lock.
	 */
	public static void clickCheck() throws Exception
	{
		waitForChecks();
		click(find(Manager.getDownloadManager().getContentPane(), JButton.class, "Check for e-papers"));
	}

	public static void clickMenu(String text) throws Exception
	{
		// Only items directly inside each top-level menu are searched, and the first whose text
		// matches is clicked.
		for (int i = 0; i < Manager.getDownloadManager().getJMenuBar().getMenuCount(); i++)
		{
			JMenu menu = Manager.getDownloadManager().getJMenuBar().getMenu(i);
			for (int j = 0; j < menu.getItemCount(); j++)
			{
				JMenuItem item = menu.getItem(j);
				if (text.equals(item.getText()))
				{
					click(item);
					return;
				}
			}
		}
		throw new AssertionError("No menu item " + text);
	}

	/**
	 * The components of exactly this class below the container, in order; with a text, only the
	 * buttons that show it.
	 */
	public static <T extends Component> List<T> findAll(Container container, Class<T> type, String text)
	{
		List<T> found = new ArrayList<T>();
		for (Component component : container.getComponents())
		{
			// The class must match exactly, so subclasses are skipped; when a text is given each
			// match is cast to AbstractButton, so the type must then be a button class.
			if (component.getClass() == type && (text == null || text.equals(((AbstractButton) component).getText())))
			{
				found.add(type.cast(component));
			}
			// Depth-first, each component before its children, which fixes the order that the
			// tests' indexes 0 and 1 rely on.
			if (component instanceof Container)
			{
				found.addAll(findAll((Container) component, type, text));
			}
		}
		return found;
	}

	public static <T extends Component> T find(Container container, Class<T> type, String text)
	{
		List<T> found = findAll(container, type, text);
		if (found.isEmpty())
		{
			throw new AssertionError("No " + type.getSimpleName() + (text == null ? "" : " " + text));
		}
		return found.get(0);
	}
}
