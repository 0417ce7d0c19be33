/*
 * Declares loading the text at a path as lines; reading may throw IOException.
 */
package com.lannolor.agave;

import java.io.IOException;

public interface TextLoader {
    String[] readLines(String path) throws IOException;
}
