/*
 * Shared folder for unpacked game files; it must be assigned before anything reads it.
 */
package com.alrivo;

import java.io.File;

public class Unzipper {
	public static File gameFiles;
}
