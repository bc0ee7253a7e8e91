/*
 * Converts whole files to and from strings in the JVM's default charset, so stringToFile and
 * fileToString use the same encoding; writing replaces any existing content of the file.
 */
package com.belretec.runtime.jni;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Reads and writes whole text files in the platform's encoding.
 */
public final class FileUtilities {

	private FileUtilities() {
	}

	public static String fileToString(String path) throws IOException {
		return new String(Files.readAllBytes(Paths.get(path)), Charset.defaultCharset());
	}

	public static void stringToFile(String text, File file) throws IOException {
		Files.write(file.toPath(), text.getBytes(Charset.defaultCharset()));
	}
}
