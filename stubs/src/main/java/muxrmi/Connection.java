package muxrmi;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import muxrmi.io.CommunicationChannel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the Mux-RMI library (not served by Maven Central), a small replacement: one RMI
 * connection over a communication channel, the same on both ends.
 * <p>
 * A message is a kind byte, a call id and one object: a call (object id, method signature,
 * arguments), a result, or a thrown exception; the stream is reset and flushed after each. A
 * reader thread reads messages: replies complete the waiting call, calls run on worker threads,
 * so an end can serve calls from its peer (callbacks) while its own call waits. Remote objects
 * written are exported and travel as references; the receiver gets a proxy whose calls go back
 * over this connection. Objects exported while a call's arguments are written stay exported until
 * that call returns. A message that cannot be written or read ends the connection.
 */
final class Connection implements CommunicationChannel.ObjectTranslator {

	private static final Logger logger = LoggerFactory.getLogger(Connection.class);

	/** Object id of the object an end exports to its peer. */
	static final long ROOT = 0;

	/** Signature of the initial exchange: the argument names the interface the client expects. */
	static final String CONNECT = "#connect";

	private static final byte CALL = 1;
	private static final byte RESULT = 2;
	private static final byte THROWN = 3;

	private final Map<Long, Object> exported = new ConcurrentHashMap<>();
	private final Map<Long, CompletableFuture<Object>> pending = new ConcurrentHashMap<>();
	private final AtomicLong callIds = new AtomicLong();
	private final AtomicLong exportIds = new AtomicLong(ROOT);
	private final String threadName;
	private final ExecutorService workers;
	private volatile CommunicationChannel channel;
	private volatile boolean closed;
	/** Exports made while a call is written, guarded by the output stream. */
	private List<Long> callExports;

	/**
	 * @param threadName name of the reader and worker threads
	 * @param root the object served to the peer, or null
	 */
	Connection(final String threadName, final Object root) {
		this.threadName = threadName;
		this.workers = Executors.newCachedThreadPool(runnable -> {
			final Thread thread = new Thread(runnable, threadName + "-call");
			thread.setDaemon(true);
			return thread;
		});
		if (root != null) {
			this.exported.put(ROOT, root);
		}
	}

	void open(final CommunicationChannel.Factory channelFactory) throws IOException {
		this.channel = channelFactory.open(this);
	}

	ClassLoader getClassLoader() {
		return this.channel.getClassLoader();
	}

	void start() {
		final Thread reader = new Thread(this::serve, this.threadName);
		reader.setDaemon(true);
		reader.start();
	}

	/**
	 * Reads messages until the connection closes.
	 */
	void serve() {
		final ObjectInputStream in = this.channel.getInput();
		Throwable cause = null;
		try {
			while (!this.closed) {
				final byte kind = in.readByte();
				final long id = in.readLong();
				final Object payload = in.readObject();
				if (kind == CALL) {
					this.workers.execute(() -> dispatch(id, (Object[]) payload));
				} else {
					final CompletableFuture<Object> reply = this.pending.remove(id);
					if (reply != null && kind == RESULT) {
						reply.complete(payload);
					} else if (reply != null) {
						reply.completeExceptionally((Throwable) payload);
					}
				}
			}
		} catch (final IOException | ClassNotFoundException | RuntimeException e) {
			cause = e;
		} finally {
			close(cause);
		}
	}

	private void dispatch(final long id, final Object[] call) {
		Object result = null;
		Throwable thrown = null;
		try {
			final Object target = this.exported.get((Long) call[0]);
			if (target == null) {
				throw new NoSuchObjectException("No object exported as " + call[0]);
			}
			final String signature = (String) call[1];
			final Object[] args = (Object[]) call[2];
			if (CONNECT.equals(signature)) {
				if (remoteInterfaces(target.getClass()).stream().noneMatch(type -> type.getName().equals(args[0]))) {
					throw new RemoteException("The exported object is no " + args[0]);
				}
			} else {
				result = findMethod(target, signature).invoke(target, args);
			}
		} catch (final InvocationTargetException e) {
			thrown = e.getCause();
		} catch (final Exception e) {
			thrown = e instanceof RemoteException ? e : new RemoteException("The call could not be dispatched", e);
		}
		try {
			send(thrown == null ? RESULT : THROWN, id, thrown == null ? result : thrown, null);
		} catch (final IOException e) {
			close(e);
		}
	}

	/**
	 * Calls a method of the peer's object and waits for the reply; returns the result or throws
	 * what the peer's method threw, or a RemoteException when the connection fails.
	 */
	Object call(final long objectId, final String signature, final Object[] args) throws Throwable {
		final long id = this.callIds.incrementAndGet();
		final CompletableFuture<Object> reply = new CompletableFuture<>();
		final List<Long> exports = new ArrayList<>();
		this.pending.put(id, reply);
		try {
			if (this.closed) {
				throw new RemoteException("Connection closed: " + this);
			}
			try {
				send(CALL, id, new Object[] { objectId, signature, args }, exports);
			} catch (final IOException e) {
				close(e);
				throw new RemoteException("Connection failed: " + this, e);
			}
			try {
				return reply.get();
			} catch (final ExecutionException e) {
				throw e.getCause();
			} catch (final InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new RemoteException("Interrupted while waiting for the reply", e);
			}
		} finally {
			this.pending.remove(id);
			this.exported.keySet().removeAll(exports);
		}
	}

	private void send(final byte kind, final long id, final Object payload, final List<Long> exports) throws IOException {
		final ObjectOutputStream out = this.channel.getOutput();
		synchronized (out) {
			this.callExports = exports;
			try {
				out.writeByte(kind);
				out.writeLong(id);
				out.writeObject(payload);
				out.reset();
				out.flush();
			} finally {
				this.callExports = null;
			}
		}
	}

	/**
	 * Remote objects go as references.
	 */
	@Override
	public Object replaceObject(final Object obj) {
		if (!(obj instanceof Remote)) {
			return obj;
		}
		final long objectId = this.exportIds.incrementAndGet();
		this.exported.put(objectId, obj);
		if (this.callExports != null) {
			this.callExports.add(objectId);
		}
		return new RemoteRef(objectId, remoteInterfaces(obj.getClass()).stream().map(Class::getName).toArray(String[]::new));
	}

	/**
	 * A reference to the peer's object becomes a proxy implementing those of its remote interfaces
	 * this end can load.
	 */
	@Override
	public Object resolveObject(final Object obj) {
		if (!(obj instanceof RemoteRef ref)) {
			return obj;
		}
		final ClassLoader classLoader = getClassLoader();
		final Set<Class<?>> interfaces = new LinkedHashSet<>();
		interfaces.add(Remote.class);
		for (final String name : ref.interfaces) {
			try {
				interfaces.add(Class.forName(name, false, classLoader));
			} catch (final ClassNotFoundException e) {
				logger.debug("Remote interface {} not loaded", name, e);
			}
		}
		return Proxy.newProxyInstance(classLoader, interfaces.toArray(new Class<?>[0]), new RemoteHandler(this, ref.objectId));
	}

	/**
	 * Returns a proxy for the peer's exported object.
	 */
	<T> T proxy(final Class<T> type) {
		return type.cast(Proxy.newProxyInstance(getClassLoader(), new Class<?>[] { type }, new RemoteHandler(this, ROOT)));
	}

	/**
	 * Closes the channel and fails the calls waiting for a reply.
	 */
	void close(final Throwable cause) {
		synchronized (this) {
			if (this.closed) {
				return;
			}
			this.closed = true;
		}
		if (cause != null) {
			logger.debug("Connection {} ends", this, cause);
		}
		try {
			this.channel.close();
		} catch (final IOException e) {
			logger.debug("Channel did not close cleanly", e);
		}
		final RemoteException failure = new RemoteException("Connection closed: " + this, cause);
		this.pending.values().forEach(reply -> reply.completeExceptionally(failure));
		this.workers.shutdown();
		this.exported.clear();
	}

	@Override
	public String toString() {
		return String.valueOf(this.channel);
	}

	static String signature(final Method method) {
		return method.getName() + Stream.of(method.getParameterTypes()).map(Class::getName).collect(Collectors.joining(",", "(", ")"));
	}

	private static Method findMethod(final Object target, final String signature) throws NoSuchMethodException {
		for (final Class<?> type : remoteInterfaces(target.getClass())) {
			for (final Method method : type.getMethods()) {
				if (signature.equals(signature(method))) {
					return method;
				}
			}
		}
		throw new NoSuchMethodException("No remote method " + signature + " in " + target.getClass().getName());
	}

	/**
	 * The interfaces of the class and its superclasses, with their superinterfaces, that extend
	 * Remote.
	 */
	private static Set<Class<?>> remoteInterfaces(final Class<?> type) {
		final Set<Class<?>> result = new LinkedHashSet<>();
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			addRemoteInterfaces(c.getInterfaces(), result);
		}
		return result;
	}

	private static void addRemoteInterfaces(final Class<?>[] interfaces, final Set<Class<?>> result) {
		for (final Class<?> type : interfaces) {
			if (Remote.class.isAssignableFrom(type) && result.add(type)) {
				addRemoteInterfaces(type.getInterfaces(), result);
			}
		}
	}

	/**
	 * A reference to an exported object and the names of its remote interfaces.
	 */
	private record RemoteRef(long objectId, String[] interfaces) implements Serializable {
	}

	/**
	 * Sends a proxy's calls to the peer's object; Object's methods are answered locally.
	 */
	private static final class RemoteHandler implements InvocationHandler {

		final Connection connection;
		final long objectId;

		RemoteHandler(final Connection connection, final long objectId) {
			this.connection = connection;
			this.objectId = objectId;
		}

		@Override
		public Object invoke(final Object proxy, final Method method, final Object[] args) throws Throwable {
			if (method.getDeclaringClass() == Object.class) {
				switch (method.getName()) {
				case "equals":
					return proxy == args[0];
				case "hashCode":
					return System.identityHashCode(proxy);
				default:
					return "Remote object " + this.objectId + " of " + this.connection;
				}
			}
			// Every method of a remote interface declares RemoteException, so a failure of the
			// connection passes as it is.
			return this.connection.call(this.objectId, signature(method), args);
		}
	}
}
