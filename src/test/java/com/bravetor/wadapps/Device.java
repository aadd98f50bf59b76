/*
 * Starts the firmware as a child JVM and talks to it over the remote command protocol. The
 * constructor picks a free port and a temporary data folder, launches KernelStartup with them as
 * system properties, copies the process output into log from a daemon thread, then connects. Tests
 * then use send or call, and awaitLog to wait for what the firmware prints. connect can be called
 * again to reopen the connection after the firmware has closed it, and close ends the connection
 * and then the process.
 */
package com.bravetor.wadapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import ej.kf.FeatureEntryPoint;
import ej.rcommand.CommandReader;
import ej.rcommand.CommandSender;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * The firmware started by the README's command in a JVM of its own, and a client on its port.
 */
final class Device implements AutoCloseable {

	/**
	 * Temporary folder given to the firmware as ej.wadapps.data.folder; tests inspect the files it
	 * leaves there.
	 */
	final Path data;
	private final int port;
	private final Process process;
	private final StringBuffer log = new StringBuffer();
	private Socket socket;
	private CommandSender sender;
	private CommandReader reader;

	/**
	 * @param properties
	 *            more system properties, as name=value.
	 */
	Device(String... properties) throws Exception {
		this.data = Files.createTempDirectory("data");
		// Binding port 0 lets the system pick a free port. The socket is closed again so the
		// firmware can listen on that number.
		try (ServerSocket free = new ServerSocket(0)) {
			this.port = free.getLocalPort();
		}
		List<String> command = new ArrayList<>(Arrays.asList(
				Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-Dej.components.dependencyinjection.ServiceLoader=com.bravetor.wadapps.kernel.impl.KFServiceLoader",
				"-Dej.rcommand.port=" + this.port, "-Dej.wadapps.data.folder=" + this.data,
				"-Dej.wadapps.device.id=device-1", "-Dej.wadapps.firmware.id=wadapps-firmware",
				"-Dej.wadapps.firmware.version=1.0.0"));
		for (String property : properties) {
			command.add("-D" + property);
		}
		// The class path of this JVM, taken from Surefire's property when it is set, minus the
		// test-classes entry. The testapps classes are therefore not on the firmware's class path
		// and reach it only as JARs sent by the tests.
		String classPath = Arrays
				.stream(System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"))
						.split(File.pathSeparator))
				.filter(entry -> !entry.endsWith("test-classes")).collect(Collectors.joining(File.pathSeparator));
		command.addAll(Arrays.asList("-cp", classPath, "com.bravetor.wadapps.kernel.impl.KernelStartup"));
		// Standard error is merged into standard output, so one reader thread collects both in
		// order.
		this.process = new ProcessBuilder(command).redirectErrorStream(true).start();
		// As a daemon, this thread does not keep the test JVM alive. log is a StringBuffer because
		// this thread appends to it while test threads read it.
		Thread output = new Thread(() -> {
			try (BufferedReader lines = new BufferedReader(new InputStreamReader(this.process.getInputStream()))) {
				for (String line = lines.readLine(); line != null; line = lines.readLine()) {
					this.log.append(line).append('\n');
				}
			} catch (IOException e) {
				// The firmware stopped.
			}
		});
		output.setDaemon(true);
		output.start();
		connect();
	}

	/** Opens a new connection, waiting for the port to open. */
	void connect() throws Exception {
		// Up to 200 tries 100 ms apart, about 20 s, since the firmware opens its port some time
		// after the process starts.
		for (int tries = 0; tries < 200; tries++) {
			try {
				this.socket = new Socket(InetAddress.getLoopbackAddress(), this.port);
				// Reads time out after 20 s, so a missing reply ends in an IOException instead of
				// blocking the test.
				this.socket.setSoTimeout(20000);
				this.sender = new CommandSender(this.socket.getOutputStream());
				this.reader = new CommandReader(this.socket.getInputStream());
				return;
			} catch (IOException e) {
				Thread.sleep(100);
			}
		}
		fail("No port open\n" + this.log);
	}

	/**
	 * Sends a command with its values: String, Integer, Boolean or byte[] (a stream).
	 */
	void send(String command, Object... values) {
		this.sender.startCommand(command);
		for (Object value : values) {
			if (value instanceof Integer) {
				this.sender.sendInt((Integer) value);
			} else if (value instanceof Boolean) {
				this.sender.sendBoolean((Boolean) value);
			} else if (value instanceof byte[]) {
				try {
					this.sender.sendInputStream(new ByteArrayInputStream((byte[]) value));
				} catch (IOException e) {
					throw new AssertionError(e);
				}
			} else {
				// Any other value is cast to String, so a value of another type throws
				// ClassCastException.
				this.sender.sendString((String) value);
			}
		}
		this.sender.flushCommand();
	}

	/** Sends the command, then reads the reply, which must be the one expected. */
	CommandReader call(String reply, String command, Object... values) throws IOException {
		send(command, values);
		// The reader is returned just past the reply name. The caller reads the reply's values
		// from it, in order, before making the next call.
		assertEquals(reply, this.reader.readCommand());
		return this.reader;
	}

	/** @return the reply name, null if the connection is closed. */
	String readCommand() throws IOException {
		return this.reader.readCommand();
	}

	String log() {
		return this.log.toString();
	}

	/** Waits up to 10 s for a match of the regular expression in the log. */
	void awaitLog(String regex) throws InterruptedException {
		Pattern pattern = Pattern.compile(regex);
		// Up to 100 checks 100 ms apart. find searches the whole log each time, so a match printed
		// before this call also counts.
		for (int tries = 0; tries < 100 && !pattern.matcher(this.log).find(); tries++) {
			Thread.sleep(100);
		}
		if (!pattern.matcher(this.log).find()) {
			fail("No \"" + regex + "\" in\n" + this.log);
		}
	}

	@Override
	public void close() throws Exception {
		// The socket is closed first. Then the process is destroyed, and waitFor blocks until it
		// has ended.
		this.socket.close();
		this.process.destroy();
		this.process.waitFor();
	}

	/**
	 * @return a JAR of the test applications' classes whose manifest names the entry point.
	 */
	static byte[] jar(Class<? extends FeatureEntryPoint> entryPoint) throws Exception {
		// The JAR holds the entries of the testapps folder in the class output that contains the
		// entry point class, named under testapps/. Only the Feature-Entry-Point attribute differs
		// from one entry point to another.
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().putValue("Feature-Entry-Point", entryPoint.getName());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		Path classes = Paths.get(entryPoint.getProtectionDomain().getCodeSource().getLocation().toURI())
				.resolve("testapps");
		try (JarOutputStream jar = new JarOutputStream(bytes, manifest);
				DirectoryStream<Path> files = Files.newDirectoryStream(classes)) {
			for (Path file : files) {
				jar.putNextEntry(new JarEntry("testapps/" + file.getFileName()));
				Files.copy(file, jar);
			}
		}
		return bytes.toByteArray();
	}
}
