/*
 * Stand-in for the publisher's download server, which cannot be had here. It serves the files
 * under a folder, answers the directory listing page zinio/listing.asp and prints what is posted
 * to the log page zinio/log.asp. Listens on 127.0.0.1 only.
 *
 * Start from the repo root: java stubs/DownloadServer.java [PORT] [FOLDER] (8080, stubs/server).
 * The program reaches it through -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Executors;

public class DownloadServer
{
	private static File folder;

	public static void main(String[] args) throws IOException
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		folder = new File(args.length > 1 ? args[1] : "stubs/server");

		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", DownloadServer::handle);
		// A client that reads only the headers of a paper must not hold up the others.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		System.out.println("Download server listening on 127.0.0.1:" + port + ", serving " + folder);
	}

	private static void handle(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		byte[] body;
		int status = 200;

		if ("POST".equals(exchange.getRequestMethod()) && path.equals("/zinio/listing.asp"))
		{
			body = listing(formField(exchange, "directory")).getBytes(StandardCharsets.UTF_8);
		}
		else if ("POST".equals(exchange.getRequestMethod()) && path.equals("/zinio/log.asp"))
		{
			System.out.print(formField(exchange, "message"));
			System.out.flush();
			body = "Message logged\n".getBytes(StandardCharsets.UTF_8);
		}
		else
		{
			File file = new File(folder, path);

			if (path.contains("..") || !file.isFile())
			{
				status = 404;
				body = ("Not found: " + path + "\n").getBytes(StandardCharsets.UTF_8);
			}
			else
			{
				body = Files.readAllBytes(file.toPath());
			}
		}

		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/**
	 * One line per file in zinio/DIRECTORY, as /zinio/DIRECTORY/NAME, each ended by a newline;
	 * nothing for an empty name, which is no publication.
	 */
	private static String listing(String directory)
	{
		StringBuilder lines = new StringBuilder();
		File[] files = directory == null || directory.isEmpty() || directory.contains("..") ? null : new File(folder, "zinio/" + directory).listFiles();

		if (files != null)
		{
			Arrays.sort(files);
			for (File file : files)
			{
				if (file.isFile())
				{
					lines.append("/zinio/").append(directory).append('/').append(file.getName()).append('\n');
				}
			}
		}
		return lines.toString();
	}

	private static String formField(HttpExchange exchange, String name) throws IOException
	{
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;

		while ((read = in.read(buffer)) != -1)
		{
			bytes.write(buffer, 0, read);
		}

		for (String pair : bytes.toString("US-ASCII").split("&"))
		{
			int equals = pair.indexOf('=');
			if (equals > 0 && pair.substring(0, equals).equals(name))
			{
				return URLDecoder.decode(pair.substring(equals + 1), "UTF-8");
			}
		}
		return null;
	}
}
