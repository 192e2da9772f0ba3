package muxrmi.io;

import java.io.Closeable;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Stand-in for the Mux-RMI library (not served by Maven Central), a small replacement: one
 * connection's pair of object streams. Objects written pass through the translator's
 * replaceObject and objects read through its resolveObject (remote references); classes are
 * resolved with the channel's class loader.
 */
public interface CommunicationChannel extends Closeable {

	/**
	 * Opens a channel whose streams use the given translator.
	 */
	interface Factory {
		CommunicationChannel open(ObjectTranslator translator) throws IOException;
	}

	/**
	 * Replaces objects as they are written and resolves them as they are read.
	 */
	interface ObjectTranslator {
		Object replaceObject(Object obj) throws IOException;

		Object resolveObject(Object obj) throws IOException;
	}

	ObjectOutputStream getOutput();

	ObjectInputStream getInput();

	ClassLoader getClassLoader();
}
