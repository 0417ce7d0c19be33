package com.lannolor.agave;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads string tables from JAR-packaged resource files.
 * 
 * <p>
 * Data file format:
 * </p>
 * 
 * <pre>
 *   [ 4 bytes: number of strings (big-endian int) ]
 *   [ For each string: as written by DataOutputStream.writeUTF ]
 * </pre>
 */
public class ResourceReader {

	public ResourceReader() {
	}

	/**
	 * Reads a string table from a JAR resource.
	 * 
	 * @param path
	 *            path to the resource file within the JAR
	 * @return array of strings
	 * @throws IOException
	 *             if the resource cannot be read
	 */
	public String[] readStringTable(String path) throws IOException {
		// Resolved through String's class, so a relative path resolves inside java.lang; paths
		// need a leading '/'. A missing resource gives null, and the readInt below then fails.
		InputStream in = path.getClass().getResourceAsStream(path);
		DataInputStream dos = new DataInputStream(in);
		// A negative count throws NegativeArraySizeException.
		String[] s = new String[dos.readInt()];
		for (int i = 0; i < s.length; i++) {
			s[i] = dos.readUTF();
		}
		dos.close();
		return s;
	}
}
