/*
 * Makes sure three local HTTP servers are listening before tests run. start reads each port from a
 * base URL system property and returns at once if every port already accepts connections.
 * Otherwise it launches python3 stubs/run.py with the ports in its environment and polls until
 * they answer.
 */
package id.onex.hospitalshipment;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;

/**
 * Starts the stand-in servers of stubs/ (python3 stubs/run.py) on the ports that the base URL
 * settings name, unless they already answer, and stops them when the JVM ends.
 */
public final class StandIns {
    private StandIns() {
    }

    /**
     * Synchronized so that concurrent callers cannot launch a second server process.
     */
    public static synchronized void start() throws Exception {
        int[] ports = {port("onex.base.url"), port("wallet.base.url"), port("location.base.url")};
        if (answer(ports)) {
            return;
        }
        ProcessBuilder builder = new ProcessBuilder("python3", "stubs/run.py");
        builder.environment().put("ONEX_PORT", String.valueOf(ports[0]));
        builder.environment().put("WALLET_PORT", String.valueOf(ports[1]));
        builder.environment().put("LOCATION_PORT", String.valueOf(ports[2]));
        builder.redirectErrorStream(true);
        builder.redirectOutput(new File("target/stand-ins.log"));
        Process process = builder.start();
        // A shutdown hook destroys the child process when the JVM exits; servers found already
        // running are left alone.
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        long end = System.currentTimeMillis() + 20000;
        // Polls every 100 ms and fails as soon as the process exits or 20 seconds pass.
        while (!answer(ports)) {
            if (!process.isAlive() || System.currentTimeMillis() > end) {
                throw new IllegalStateException("stand-ins did not start; see target/stand-ins.log");
            }
            Thread.sleep(100);
        }
    }

    private static int port(String setting) {
        return URI.create(System.getProperty(setting)).getPort();
    }

    /**
     * True only when every port accepts a connection within 500 ms; the first refusal or timeout
     * returns false.
     */
    private static boolean answer(int[] ports) {
        for (int port : ports) {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress("127.0.0.1", port), 500);
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }
}
