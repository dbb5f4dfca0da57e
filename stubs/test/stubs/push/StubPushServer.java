package stubs.push;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the push message server of GMessageService (it can't be had): a TCP server on
 * 127.0.0.1 that takes "log <token>" lines and sends each client the lines queued for its token
 * ("m<text>" is a message).
 */
public class StubPushServer implements Closeable {
	private final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
	private final Map<String, List<String>> queued = new HashMap<>();
	private final Map<String, PrintWriter> clients = new HashMap<>();

	public StubPushServer() throws IOException {
		daemon(() -> {
			try {
				while (true) {
					Socket s = server.accept();
					daemon(() -> serve(s));
				}
			} catch (IOException closed) {
			}
		});
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "StubPushServer");
		t.setDaemon(true);
		t.start();
	}

	public int port() {
		return server.getLocalPort();
	}

	/** Queues a line for the token; it goes out as soon as that token is logged in. */
	public synchronized void send(String token, String line) {
		queued.computeIfAbsent(token, k -> new ArrayList<>()).add(line);
		flush(token);
	}

	private synchronized void flush(String token) {
		PrintWriter out = clients.get(token);
		if (out == null || !queued.containsKey(token)) return;
		for (String line : queued.remove(token)) out.print(line + "\r\n");
		out.flush();
	}

	private void serve(Socket s) {
		try (Socket socket = s; BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), UTF_8))) {
			PrintWriter out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), UTF_8));
			for (String line; (line = in.readLine()) != null; ) {
				if (line.startsWith("log ")) {
					synchronized (this) {
						clients.put(line.substring(4), out);
						flush(line.substring(4));
					}
				}
			}
		} catch (IOException e) {
		}
	}

	@Override
	public void close() throws IOException {
		server.close();
	}
}
