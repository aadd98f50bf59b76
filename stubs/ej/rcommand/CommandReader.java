// Stand-in for the platform library (ej.rcommand): reads frames of remote commands. A frame is a
// 4-byte big-endian length, then the command name (writeUTF) and its values in order: string =
// writeUTF, int = 4 bytes big-endian, boolean = 1 byte, stream or byte array = 4-byte length then
// the bytes. Serves the device and a client alike.
package ej.rcommand;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class CommandReader {

	private final DataInputStream in;
	private DataInputStream frame = new DataInputStream(new ByteArrayInputStream(new byte[0]));

	public CommandReader(InputStream in) {
		this.in = new DataInputStream(in);
	}

	/**
	 * Reads the next frame; the values of the previous one that were not read are skipped.
	 *
	 * @return the command name, null at the end of the stream.
	 */
	public String readCommand() throws IOException {
		byte[] bytes;
		try {
			bytes = new byte[this.in.readInt()];
		} catch (EOFException e) {
			return null;
		}
		this.in.readFully(bytes);
		this.frame = new DataInputStream(new ByteArrayInputStream(bytes));
		return this.frame.readUTF();
	}

	public String readString() throws IOException {
		return this.frame.readUTF();
	}

	public int readInt() throws IOException {
		return this.frame.readInt();
	}

	public boolean readBoolean() throws IOException {
		return this.frame.readBoolean();
	}

	public InputStream readInputStream() throws IOException {
		byte[] bytes = new byte[this.frame.readInt()];
		this.frame.readFully(bytes);
		return new ByteArrayInputStream(bytes);
	}

	public InputStream readByteArrayAsInputStream() throws IOException {
		return readInputStream();
	}
}
