package com.wilinktech.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * A text connection to the charger's set-up port (AT commands). Each line the charger sends is
 * handed to dealReceive, without its line end, on the client's reading thread.
 */
public abstract class TcpClient {

	/** The charger's set-up port. */
	private static final int PORT = 8899;

	private Socket socket;
	private OutputStream out;

	/**
	 * Connects to host, giving up after timeMs ms; a connection still open is closed first.
	 * Returns whether the connection is up.
	 */
	public boolean connect(String host, int timeMs) {
		close();
		final Socket s = new Socket();
		try {
			s.connect(new InetSocketAddress(host, PORT), timeMs);
			synchronized (this) {
				socket = s;
				out = s.getOutputStream();
			}
		} catch (IOException | IllegalArgumentException e) {
			try {
				s.close();
			} catch (IOException ignored) {
			}
			return false;
		}
		Thread reader = new Thread(new Runnable() {
			@Override
			public void run() {
				readLines(s);
			}
		}, "TcpClient-reader");
		reader.setDaemon(true);
		reader.start();
		return true;
	}

	private void readLines(Socket s) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			String line;
			while ((line = in.readLine()) != null) {
				synchronized (this) {
					if (socket != s) {
						return; // closed meanwhile: nothing more is handed on
					}
				}
				if (!line.isEmpty()) {
					dealReceive(line);
				}
			}
		} catch (IOException e) {
			// closed
		}
	}

	/** Sends data as it is (the caller adds the line end); nothing when not connected. */
	public synchronized void sendData(String data) {
		if (out == null) {
			return;
		}
		try {
			out.write(data.getBytes(StandardCharsets.UTF_8));
			out.flush();
		} catch (IOException e) {
			// the reader sees the connection end
		}
	}

	/** Closes the connection if one is open. */
	public synchronized void close() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}
		socket = null;
		out = null;
	}

	/** One line from the charger. */
	protected abstract void dealReceive(String line);
}
