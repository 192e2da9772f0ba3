package muxrmi.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketAddress;

import javax.net.SocketFactory;

import muxrmi.SocketSettings;

/**
 * Stand-in for the Mux-RMI library (not served by Maven Central), a small replacement: a
 * communication channel of object streams over a connected socket. The output stream is created
 * and flushed before the input stream is created, so two ends opening at once do not wait for
 * each other's stream header.
 */
public final class ObjectStreamChannel implements CommunicationChannel {

	private final Socket socket;
	private final ClassLoader classLoader;
	private final ObjectOutputStream output;
	private final ObjectInputStream input;

	public ObjectStreamChannel(final Socket socket, final ClassLoader classLoader, final ObjectTranslator translator) throws IOException {
		this.socket = socket;
		this.classLoader = classLoader;
		this.output = new TranslatingOutput(socket.getOutputStream(), translator);
		this.output.flush();
		this.input = new TranslatingInput(socket.getInputStream(), classLoader, translator);
	}

	@Override
	public ObjectOutputStream getOutput() {
		return this.output;
	}

	@Override
	public ObjectInputStream getInput() {
		return this.input;
	}

	@Override
	public ClassLoader getClassLoader() {
		return this.classLoader;
	}

	/**
	 * Closes the socket, which ends both streams.
	 */
	@Override
	public void close() throws IOException {
		this.socket.close();
	}

	@Override
	public String toString() {
		return "ObjectStreamChannel [socket=" + this.socket + "]";
	}

	/**
	 * Connects a socket of the given factory to the address and opens a channel over it, both
	 * within soTimeout. Then reads wait without limit: this stand-in sends no keep-alive messages,
	 * so a quiet connection is not taken for a dead one.
	 */
	public static final class ClientFactory implements CommunicationChannel.Factory {

		private final SocketFactory socketFactory;
		private final SocketSettings settings;
		private final SocketAddress address;
		private final ClassLoader classLoader;

		public ClientFactory(final SocketFactory socketFactory, final SocketSettings settings, final SocketAddress address, final ClassLoader classLoader) {
			this.socketFactory = socketFactory;
			this.settings = settings;
			this.address = address;
			this.classLoader = classLoader;
		}

		@Override
		public CommunicationChannel open(final ObjectTranslator translator) throws IOException {
			final Socket socket = this.socketFactory.createSocket();
			try {
				final int timeoutMillis = this.settings.soTimeout.get() * 1000;
				socket.connect(this.address, timeoutMillis);
				socket.setSoTimeout(timeoutMillis);
				final ObjectStreamChannel channel = new ObjectStreamChannel(socket, this.classLoader, translator);
				socket.setSoTimeout(0);
				return channel;
			} catch (final IOException | RuntimeException e) {
				socket.close();
				throw e;
			}
		}

		@Override
		public String toString() {
			return "ObjectStreamChannel.ClientFactory [address=" + this.address + "]";
		}
	}

	private static final class TranslatingOutput extends ObjectOutputStream {

		private final ObjectTranslator translator;

		TranslatingOutput(final OutputStream out, final ObjectTranslator translator) throws IOException {
			super(out);
			this.translator = translator;
			enableReplaceObject(true);
		}

		@Override
		protected Object replaceObject(final Object obj) throws IOException {
			return this.translator.replaceObject(obj);
		}
	}

	private static final class TranslatingInput extends ObjectInputStream {

		private final ClassLoader classLoader;
		private final ObjectTranslator translator;

		TranslatingInput(final InputStream in, final ClassLoader classLoader, final ObjectTranslator translator) throws IOException {
			super(in);
			this.classLoader = classLoader;
			this.translator = translator;
			enableResolveObject(true);
		}

		@Override
		protected Class<?> resolveClass(final ObjectStreamClass desc) throws IOException, ClassNotFoundException {
			try {
				return Class.forName(desc.getName(), false, this.classLoader);
			} catch (final ClassNotFoundException e) {
				// Primitive types have no class to load by name.
				return super.resolveClass(desc);
			}
		}

		@Override
		protected Object resolveObject(final Object obj) throws IOException {
			return this.translator.resolveObject(obj);
		}
	}
}
