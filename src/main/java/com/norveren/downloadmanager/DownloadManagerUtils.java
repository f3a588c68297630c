package com.norveren.downloadmanager;

import com.norveren.downloadmanager.exception.InvalidFileLengthException;
import com.norveren.downloadmanager.exception.NoAvailableServerException;
import com.norveren.downloadmanager.gui.DownloadPanel;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DownloadManagerUtils implements Constants
{
	private static final Log log = LogFactory.getLog(DownloadManagerUtils.class);

	/**
	 * Accepts any object. Null and anything that is not one of the four stream types is ignored,
	 * and close failures are logged, not thrown.
	 */
	public static void closeStream(Object object)
	{
		if (object != null)
		{
			try
			{
				if (object instanceof InputStream)
				{
					((InputStream) object).close();
				}
				else if (object instanceof OutputStream)
				{
					((OutputStream) object).close();
				}
				else if (object instanceof Reader)
				{
					((Reader) object).close();
				}
				else if (object instanceof Writer)
				{
					((Writer) object).close();
				}
			}
			catch (Exception e)
			{
				log.warn("Unable to close stream: " + e.getMessage());
				log.trace("Exception: ", e);
			}
		}
	}

	/**
	 * Windows Vista uses the AppData startup folder; every other os.name value uses the older
	 * Start Menu path. Returns whether the shortcut exists there.
	 */
	public static boolean getStartupOption()
	{
		File startupFile = null;

		if ("Windows Vista".equals(System.getProperty("os.name")))
		{
			startupFile = new File(System.getProperty("user.home") + "\\AppData\\Roaming\\" +
					"Microsoft\\Windows\\Start Menu\\Programs\\Startup\\Download Manager.lnk");
		}
		else
		{
			startupFile = new File(System.getProperty("user.home") + "\\Start Menu\\Programs\\Startup\\Download Manager.lnk");
		}

		return startupFile.exists();
	}

	/**
	 * Enabling copies "Download Manager.lnk" from the working directory, and copy failures are
	 * only logged. Disabling deletes the copy when present.
	 */
	public static void setStartupOption(boolean status)
	{
		File programFile = new File("Download Manager.lnk");
		File startupFile = null;

		if ("Windows Vista".equals(System.getProperty("os.name")))
		{
			startupFile = new File(System.getProperty("user.home") + "\\AppData\\Roaming\\" +
					"Microsoft\\Windows\\Start Menu\\Programs\\Startup\\Download Manager.lnk");
		}
		else
		{
			startupFile = new File(System.getProperty("user.home") + "\\Start Menu\\Programs\\Startup\\Download Manager.lnk");
		}

		if (status)
		{
			try
			{
				// copy the file into the startup directory
				copyFile(programFile, startupFile);
			}
			catch (IOException e)
			{
				log.warn("Error copying startup file: " + e.getMessage());
				log.trace("Exception: ", e);
			}
		}
		else if (startupFile.exists())
		{
			// delete the copy in the startup directory
			startupFile.delete();
		}
	}

	/**
	 * Overwrites the destination with the source's bytes starting at position 0. Both channels are
	 * closed even when the copy throws.
	 */
	private static void copyFile(File source, File destination) throws IOException
	{
		FileChannel sourceChannel = null;
		FileChannel destinationChannel = null;

		if (!destination.exists())
		{
			destination.createNewFile();
		}

		try
		{
			sourceChannel = new FileInputStream(source).getChannel();
			destinationChannel = new FileOutputStream(destination).getChannel();
			destinationChannel.transferFrom(sourceChannel, 0, sourceChannel.size());
		}
		finally
		{
			if (sourceChannel != null)
			{
				sourceChannel.close();
			}

			if (destinationChannel != null)
			{
				destinationChannel.close();
			}
		}
	}

	/**
	 * Always a Windows-style path under the user's home directory.
	 */
	public static String getDefaultZinioFilePath()
	{
		String userDirectory = System.getProperty("user.home");
		String zinioFilePath = userDirectory + "\\" + "My Documents\\My Zinio Library";

		log.debug("User's home directory is " + userDirectory);
		log.debug("Zinio files should be stored in " + zinioFilePath);

		return zinioFilePath;
	}

	/**
	 * A missing server propagates as NoAvailableServerException, while I/O errors are logged and
	 * whatever was read so far is returned, possibly empty. Each \r or \n ends an entry, and an
	 * empty one, such as between the two of a CRLF, is not added; text after the last newline is
	 * not added.
	 */
	public static ArrayList getDirectoryListing(String directory) throws NoAvailableServerException
	{
		URL url = null;
		HttpURLConnection connection = null;
		DataOutputStream writer = null;
		InputStream reader = null;
		String message = null;
		char currentCharacter;
		int currentCharacterAsInt = 0;

		ArrayList files = new ArrayList();

		String server = getWorkingServerName();
		String zinioURL = server + SLASH + ZINIO_DIRECTORY + SLASH + DIRECTORY_LISTING;

		try
		{
			// encode the directory name
			message = "directory=" + URLEncoder.encode(directory, "UTF-8");

			// connect to the URL
			url = new URL(zinioURL);
			connection = (HttpURLConnection) url.openConnection();

			// connection must be HTTP POST and we'll be doing output
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);

			// add a couple properties of the request
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// The character count equals the byte count because the URL-encoded message is ASCII
			// and writeBytes writes one byte per character.
			connection.setRequestProperty("Content-Length", String.valueOf(message.length()));

			// send the message to the ASP page
			writer = new DataOutputStream(connection.getOutputStream());

			writer.writeBytes(message);
			writer.flush();

			// retrieve the list of files back from the listing page. this comes back to us as a stream terminated
			// by newlines. there will be one line for each file in the directory listing.
			reader = connection.getInputStream();
			message = "";

			while ((currentCharacterAsInt = reader.read()) != -1)
			{
				currentCharacter = (char) currentCharacterAsInt;

				// build up a message one character at a time. when we find a newline, the
				// message is complete.
				switch (currentCharacter)
				{
					case '\r':
					case '\n':
						// strip the starting slash, if present
						if (message.startsWith("/"))
						{
							message = message.substring(1);
						}

						// and save the current directory listing
						if (message.length() > 0)
						{
							log.debug("Newline detected, adding " + message + " to the list.");
							files.add(message);
						}
						message = "";
						break;
					default:
						message = message + currentCharacter;
						break;
				}
			}
		}
		catch (UnsupportedEncodingException e)
		{
			log.warn("Unable to URL encode the message: " + e.getMessage());
			log.trace("Exception: ", e);
		}
		catch (IOException e)
		{
			log.error("Error POSTing to ASP page: " + e.getMessage());
			log.trace("Exception: ", e);
		}
		finally
		{
			closeStream(writer);
			closeStream(reader);
		}

		return files;
	}

	/**
	 * Samples the content length twice, 500 ms apart. Returns false only when no server is
	 * reachable or the two lengths differ.
	 */
	public static boolean isConstantSize(String fileName)
	{
		URL fileUrl = null;
		String serverName = null;
		URLConnection fileConnection = null;
		int originalSize = 0;
		int availableSize = 0;
		boolean available = true;
		boolean constant = true;

		try
		{
			// get the name of the working server and open a connection to the file we
			// may want to download
			serverName = getWorkingServerName();
			fileUrl = new URL(serverName + SLASH + fileName);

			// store the content length returned from the get-go
			fileConnection = fileUrl.openConnection();
			originalSize = fileConnection.getContentLength();
			((HttpURLConnection) fileConnection).disconnect();
			log.debug("First check of " + fileName + " length: " + originalSize);

			//re-open the connection and see what content length we get back
			try
			{
				// An interrupted sleep is ignored; the second sample is simply taken sooner.
				Thread.sleep(500);
			}
			catch (InterruptedException e)
			{
			}

			fileConnection = fileUrl.openConnection();
			availableSize = fileConnection.getContentLength();
			((HttpURLConnection) fileConnection).disconnect();
			log.debug("Second check " + fileName + " length: " + availableSize);

			// compare the results and return true if they match and false otherwise
			if (availableSize != originalSize)
			{
				log.debug("Content length does not match previous sample. Will abort download.");
				constant = false;
			}
			else
			{
				log.debug("Content length matched. Proceed with download");
			}
		}
		catch (IOException e)
		{
			log.warn("Error opening connection to server: " + serverName + ": " + e.getMessage());
			log.trace("Exception: ", e);
		}
		catch (NoAvailableServerException e)
		{
			log.warn("No server is available at this time: " + e.getMessage());
			available = false;
		}

		return (available && constant);
	}

	public static void downloadFile(String source, String fileName) throws NoAvailableServerException, InvalidFileLengthException, IOException
	{
		// Default read buffer of 1024 bytes.
		downloadFile(source, fileName, 1024);
	}

	public static void downloadFile(String source, String fileName, int size) throws NoAvailableServerException, InvalidFileLengthException, IOException
	{
		URL url = null;
		InputStream input = null;
		BufferedOutputStream output = null;
		byte data[] = null;
		File zinioFile = null;

		// figure out what directory to save the file to
		String zinioFilePath = AbstractManager.getPreferencesManager().getUserPreference(ZINIO_FILE_PATH);

		if (zinioFilePath == null)
		{
			// no location has been set. use the default path
			zinioFilePath = DownloadManagerUtils.getDefaultZinioFilePath();
		}

		log.debug("File will be saved to: " + zinioFilePath);

		// the file name must stay within the download folder
		if (fileName == null || !isRelativeName(fileName))
		{
			throw new IOException("Invalid file name: " + fileName);
		}

		// read the file in x size chunks
		data = new byte[size];
		log.debug("Using buffer size of " + size);

		// get a download panel
		DownloadPanel downloadPanel = null;
		int totalRead = 0;

		// get the URL of a working server and append the path of the file to be
		// downloaded
		String serverName = getWorkingServerName();

		try
		{
			url = new URL(serverName + SLASH + source);
			log.debug("Downloading file: " + url);

			URLConnection connection = url.openConnection();
			input = connection.getInputStream();

			// The name is joined with the platform's separator and may contain subfolders, so
			// parent directories are created first.
			zinioFile = new File(zinioFilePath + FILE_SEPARATOR + fileName);
			zinioFile.getParentFile().mkdirs();

			output = new BufferedOutputStream(new FileOutputStream(zinioFile));

			// getContentLength returns -1 when the length is unknown. Percentages then stay
			// negative, and the final size check throws.
			int contentLength = connection.getContentLength();
			log.debug("content length: " + contentLength);
			downloadPanel = AbstractManager.getDownloadManager().addDownload(fileName, contentLength);

			int lastPercentage = 0;

			long start = System.currentTimeMillis();
			int bytesRead = 0;
			while ((bytesRead = input.read(data)) != -1)
			{
				output.write(data, 0, bytesRead);

				totalRead += bytesRead;
				downloadPanel.updateProgress(totalRead);

				// For example, 512000 of 1024000 bytes gives 50. The tool tip changes only when
				// the whole percentage rises, so at most about 100 updates.
				int percentage = (int) (((double) totalRead / contentLength) * 100);

				if (percentage > lastPercentage)
				{
					lastPercentage = percentage;
					log.debug(lastPercentage + "% complete");

					String toolTip = "Downloading " + fileName + ": " + lastPercentage + "% complete";
					AbstractManager.getDisplayManager().setToolTip(toolTip);
				}
			}

			long end = System.currentTimeMillis();
			log.debug("Download took " + (end - start) / 1000 + " seconds");

			output.flush();

			// verify that the downloaded file is the same size as the file on the server
			log.debug("Downloaded file size is " + totalRead);

			// A short or long download throws here, and the bytes already written stay on disk.
			if (totalRead != contentLength)
			{
				throw new InvalidFileLengthException(contentLength + " bytes expected. Downloaded " + totalRead);
			}

			log.debug("Downloaded size matches expected size, successful download");
		}
		finally
		{
			// cleanup
			closeStream(input);
			closeStream(output);

			// Runs after any failure inside the try, so the tool tip is always restored.
			AbstractManager.getDisplayManager().resetToolTip();
		}
	}

	/**
	 * Splits on both slash kinds and rejects any segment that is ".." after trimming. "a/../b" is
	 * rejected; "a/..b" is accepted.
	 */
	private static boolean isRelativeName(String fileName)
	{
		String[] parts = fileName.split("[\\\\/]");

		for (int i = 0; i < parts.length; i++)
		{
			if ("..".equals(parts[i].trim()))
			{
				return false;
			}
		}

		return true;
	}

	/**
	 * Servers are tried in SERVERS order and the first that connects is used. Every call probes
	 * again, so each caller opens extra connections.
	 */
	public static String getWorkingServerName() throws NoAvailableServerException
	{
		String server;

		// check all available servers and return the first one that is reachable
		for (int i = 0; i < SERVERS.size(); i++)
		{
			server = (String) SERVERS.get(i);

			if (establishServerConnection(server))
			{
				return server;
			}
		}

		throw new NoAvailableServerException("No servers are available at this time");
	}

	/**
	 * Any exception counts as unreachable. Only the connection is opened; no response code is
	 * read.
	 */
	private static boolean establishServerConnection(String server)
	{
		HttpURLConnection connection = null;

		try
		{
			// try to connect to the server
			connection = (HttpURLConnection) new URL(server).openConnection();
			connection.connect();

			// disconnect and indicate to the caller that this server is available
			connection.disconnect();

			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * A single command string is split on whitespace by Runtime.exec. The process is not waited
	 * on, and start failures are only logged.
	 */
	public static void startUpdater(String command)
	{
		try
		{
			Runtime.getRuntime().exec(command);
		}
		catch (IOException e)
		{
			log.warn("Unable to start the updater: " + e.getMessage());
			log.trace("Exception: ", e);
		}
	}
}
