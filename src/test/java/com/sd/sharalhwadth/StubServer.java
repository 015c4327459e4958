package com.sd.sharalhwadth;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;

/**
 * Starts the server stand-in (stubs/server.py) on the port the JVM's proxy settings name, fresh
 * for each test, and stops it afterwards.
 */
public class StubServer extends ExternalResource {
	private Process process;

	@Override
	protected void before() throws Exception {
		// The script gets the proxy port, so the app's requests reach it. A missing http.proxyPort
		// or stub.state property makes start() throw NullPointerException.
		process = new ProcessBuilder("python3", System.getProperty("stub.dir") + "/server.py",
				System.getProperty("http.proxyPort"), System.getProperty("stub.state"))
				.redirectError(ProcessBuilder.Redirect.INHERIT).start();
		// This blocks until the script prints its first line. If the script exits first, readLine
		// gives null and the check fails.
		String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
		if (!"ready".equals(line)) {
			throw new IllegalStateException("server stand-in did not start");
		}
	}

	@Override
	protected void after() {
		process.destroy();
		try {
			// The process has fully exited before the next test starts another one on the same
			// port.
			process.waitFor();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Runs the main looper until the condition holds, as the app's callbacks arrive. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Each round runs the main looper, then checks, then sleeps 20 ms, until 15000 ms have
		// passed.
		for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out waiting");
	}

	/** Waits for the next activity that the given one starts, as the app's tasks finish. */
	public static Intent nextStarted(final Activity activity) throws Exception {
		final Intent[] started = new Intent[1];
		// getNextStartedActivity consumes the intent, so the first non-null one is kept in the
		// array.
		waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}
}
