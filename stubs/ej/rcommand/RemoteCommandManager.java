// Stand-in for the platform library (ej.rcommand): serves remote commands over TCP on the loopback
// address, port from the system property ej.rcommand.port. The commands of one connection are
// handled in turn, each in the context of the feature that created the manager.
package ej.rcommand;

import ej.kf.Kernel;
import ej.kf.Module;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class RemoteCommandManager {

	private final Module context = Kernel.getContextOwner();
	private final Map<String, RemoteCommandListener> listeners = new ConcurrentHashMap<>();
	private final List<Socket> connections = new CopyOnWriteArrayList<>();
	private ServerSocket server;

	public void registerListener(RemoteCommandListener listener) {
		for (String command : listener.getManagedCommands()) {
			this.listeners.put(command, listener);
		}
	}

	public Collection<String> getRegisteredCommands() {
		return new ArrayList<>(this.listeners.keySet());
	}

	/** Opens the port and accepts connections. */
	public synchronized void start() {
		try {
			this.server = new ServerSocket();
			this.server.setReuseAddress(true);
			this.server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(),
					Integer.parseInt(System.getProperty("ej.rcommand.port"))));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		ServerSocket serverSocket = this.server;
		new Thread(() -> accept(serverSocket), "rcommand").start();
	}

	/** Closes the port and the open connections. */
	public synchronized void stop() {
		try {
			this.server.close();
			for (Socket connection : this.connections) {
				connection.close();
			}
		} catch (IOException e) {
			// Already closed.
		}
	}

	private void accept(ServerSocket serverSocket) {
		try {
			while (true) {
				Socket connection = serverSocket.accept();
				this.connections.add(connection);
				new Thread(() -> serve(connection), "rcommand connection").start();
			}
		} catch (IOException e) {
			// The port is closed.
		}
	}

	private void serve(Socket connection) {
		try (Socket socket = connection) {
			CommandReader reader = new CommandReader(socket.getInputStream());
			CommandSender sender = new CommandSender(socket.getOutputStream());
			for (String command = reader.readCommand(); command != null; command = reader.readCommand()) {
				RemoteCommandListener listener = this.listeners.get(command);
				if (listener == null) {
					System.out.println("[rcommand] Unknown command " + command);
					continue;
				}
				Module caller = Kernel.switchContext(this.context);
				try {
					listener.commandReceived(reader, sender, command);
				} catch (RuntimeException e) {
					e.printStackTrace();
				} finally {
					Kernel.switchContext(caller);
				}
			}
		} catch (IOException e) {
			// The connection is closed.
		} finally {
			this.connections.remove(connection);
		}
	}
}
