/*
 * Starts standin.WsServer in a separate JVM with this test run's classpath. It passes the data
 * directory from ws.home and the address from ws.address. restart stops any earlier process first,
 * so each start begins from fresh data, then waits until port 8087 accepts a connection.
 */
package tw.com.valtanex.mobile;

import java.io.File;
import java.net.Socket;

/** Test helper: runs the web-service stand-in (stubs/ws) as its own process, fresh data each start. */
public final class StandIn {
	private static Process process;

	public static synchronized void restart() throws Exception {
		stop();
		String home = System.getProperty("ws.home", "stubs/ws");
		process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"standin.WsServer", home, address()).redirectErrorStream(true).redirectOutput(new File("target/standin.log")).start();
		// The hook stops the process if the test JVM exits without calling stop.
		Runtime.getRuntime().addShutdownHook(new Thread(StandIn::stop));
		// 200 tries of 50ms wait about 10 seconds for the server to start listening.
		for (int i = 0; i < 200; i++) {
			// The socket is closed at once. A successful connect only proves the port is open.
			try (Socket s = new Socket(address(), 8087)) {
				return;
			} catch (Exception e) {
				Thread.sleep(50);
			}
		}
		throw new IllegalStateException("stand-in did not start, see target/standin.log");
	}

	private static String address() {
		return System.getProperty("ws.address", "127.0.0.1");
	}

	public static synchronized void stop() {
		if (process != null) {
			process.destroy();
			try {
				process.waitFor();
			} catch (InterruptedException e) {
				// The interrupt flag is restored so callers still see it.
				Thread.currentThread().interrupt();
			}
			process = null;
		}
	}
}
