// Stand-in for the platform library (ej.rcommand): writes frames of remote commands, in the format
// that CommandReader reads; a null string goes as an empty one. Serves the device and a client
// alike.
package ej.rcommand;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;

public class CommandSender {

	private final DataOutputStream out;
	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	private final DataOutputStream frame = new DataOutputStream(this.bytes);

	public CommandSender(OutputStream out) {
		this.out = new DataOutputStream(out);
	}

	public void startCommand(String command) {
		this.bytes.reset();
		sendString(command);
	}

	public void sendString(String value) {
		try {
			this.frame.writeUTF(value == null ? "" : value);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void sendInt(int value) {
		try {
			this.frame.writeInt(value);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void sendBoolean(boolean value) {
		try {
			this.frame.writeBoolean(value);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void sendInputStream(InputStream stream) throws IOException {
		byte[] content = stream.readAllBytes();
		this.frame.writeInt(content.length);
		this.frame.write(content);
	}

	/** Sends the frame built since startCommand. */
	public void flushCommand() {
		try {
			this.out.writeInt(this.bytes.size());
			this.bytes.writeTo(this.out);
			this.out.flush();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
