/*
 * Stand-in for a game's MUD server (the server a CONNECTION host/port names, e.g. the Temple's), which is
 * not part of this project and is not rebuilt. Plain TCP with newline-ended text lines, as Connection speaks:
 * it listens on this machine, sends each client that connects the given lines (server commands such as
 * {rpx0y0}, {ocitizen,px1y1,+}, {ilcTitle,iLine,+}), sends every line typed on its console to the connected
 * clients, prints every line a client sends, and closes a client that sends "quit".
 *
 *   java stubs/com/evlalix/mud/StubMudServer.java PORT [FILE]
 *
 * FILE: one line per server command; blank lines and lines starting with # are skipped.
 */
package com.evlalix.mud;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StubMudServer {

	final ServerSocket server;
	final List<String> lines;
	final List<Socket> clients = new CopyOnWriteArrayList<Socket>();
	/** Every line the clients sent, in order. */
	public final List<String> received = Collections.synchronizedList(new ArrayList<String>());

	/** Listens on the loopback address at port (0: a free one) and sends lines to each client that connects. */
	public StubMudServer(int port, List<String> lines) throws IOException {
		this.lines = lines;
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		daemon(this::accept);
	}

	public int port() {
		return server.getLocalPort();
	}

	static void daemon(Runnable r) {
		Thread t = new Thread(r, "StubMudServer");
		t.setDaemon(true);
		t.start();
	}

	void accept() {
		try {
			while (true) {
				final Socket client = server.accept();
				System.out.println("* client connected from " + client.getRemoteSocketAddress());
				clients.add(client);
				for (String line : lines) write(client, line);
				daemon(() -> read(client));
			}
		} catch (IOException e) {
			// closed
		}
	}

	void read(Socket client) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
			String line;
			while ((line = in.readLine()) != null) {
				System.out.println("< " + line);
				received.add(line);
				if (line.equals("quit")) break;
			}
		} catch (IOException e) {
			// the client went away
		}
		clients.remove(client);
		try {
			client.close();
		} catch (IOException e) {
		}
		System.out.println("* client disconnected");
	}

	static void write(Socket client, String line) {
		try {
			synchronized (client) {
				OutputStream out = client.getOutputStream();
				out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
				out.flush();
			}
			System.out.println("> " + line);
		} catch (IOException e) {
			System.out.println("* could not send " + line + ": " + e);
		}
	}

	/** Sends line to every connected client. */
	public void send(String line) {
		for (Socket client : clients) write(client, line);
	}

	public void close() throws IOException {
		server.close();
		for (Socket client : clients) client.close();
	}

	public static void main(String[] args) throws Exception {
		if (args.length == 0) {
			System.err.println("usage: java stubs/com/evlalix/mud/StubMudServer.java PORT [FILE]");
			System.exit(2);
		}
		List<String> lines = new ArrayList<String>();
		if (args.length > 1)
			for (String line : Files.readAllLines(Paths.get(args[1]), StandardCharsets.UTF_8))
				if (!line.trim().isEmpty() && !line.startsWith("#")) lines.add(line);
		StubMudServer s = new StubMudServer(Integer.parseInt(args[0]), lines);
		System.out.println("* listening on " + s.server.getLocalSocketAddress() + "; type lines to send them");
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = console.readLine()) != null)
			if (!line.isEmpty()) s.send(line);
		// console closed (e.g. started in the background): keep serving until killed
		Thread.currentThread().join();
	}
}
