package com.welvivan.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import station.StationServer;

/**
 * The station stand-in on a fresh copy of its data, reached through the JVM's proxy settings, and a
 * wait that runs the main looper while background threads work.
 */
public class TestSupport
{
	public static Path data;
	private static StationServer server;

	public static void startServer() throws Exception
	{
		// A new directory per start, so one test's edits don't reach the next.
		data = Files.createTempDirectory("station");
		Path source = Paths.get("stubs/server/data");
		try (Stream<Path> files = Files.walk(source))
		{
			for (Path file : (Iterable<Path>) files::iterator)
			{
				// Kept relative to the source, so data mirrors stubs/server/data.
				Files.copy(file, data.resolve(source.relativize(file).toString()), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			}
		}
		server = new StationServer(data);
		// Port 0 lets the server pick a free port. The proxy properties route the app's plain-HTTP
		// requests to it whatever host they name.
		int port = server.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(port));
	}

	/** Replaces text in one of the stand-in's data files. */
	public static void edit(String file, String from, String to) throws Exception
	{
		Path path = data.resolve(file);
		// Replaces every occurrence of from.
		Files.writeString(path, Files.readString(path).replace(from, to));
	}

	public static void stopServer()
	{
		server.stop();
	}

	/**
	 * Checks every 20 ms for up to 10 seconds, idling the main looper between checks so posted
	 * work runs.
	 */
	public static void waitFor(Callable<Boolean> condition) throws Exception
	{
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call())
		{
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
