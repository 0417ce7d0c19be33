/*
 * Loads a string table from a classpath resource: a big-endian int count, then that many readUTF
 * strings.
 */
package unnamed;

import com.lannolor.agave.TextLoader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class LanguageLoader implements TextLoader {
	private static final Logger log = Logger.create("Reader");

	public String[] readLines(String path) throws IOException {
		log.debug("reading language");
		InputStream in = path.getClass().getResourceAsStream(path);
		DataInputStream stream = new DataInputStream(in);
		String[] result = new String[stream.readInt()];

		for (int i = 0; i < result.length; i++) {
			// Each readUTF consumes a 2-byte length prefix followed by modified UTF-8 bytes.
			result[i] = stream.readUTF();
		}

		stream.close();
		return result;
	}
}
