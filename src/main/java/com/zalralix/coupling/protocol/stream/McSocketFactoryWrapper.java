/*
 * Creates sockets through another SocketFactory and wraps each result in an McSocket that uses
 * this factory's stream wrapper list. Every createSocket overload passes its arguments unchanged
 * to the inner factory and wraps whatever socket it returns. Errors from the inner factory
 * propagate and no wrapper is created. All sockets from one factory are handed the same list, so
 * they apply the same wrappers in the same order.
 */
package com.zalralix.coupling.protocol.stream;

import com.zalralix.util.typesafe.McTypeSafe;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.List;

import javax.net.SocketFactory;

/**
 * This class is responsible for creating a socket.
 * <p/>
 * The socket is considered a socket that uses the stream wrappers when getting the InputStream and the OutputStream.
 * The factory produces sockets with the same input/output stream wrappers each time, but it is possible to create the socket by hand with different wrappers.
 * For example we have in McZippedStreamWrapperFactory a wrapper for unzipping and zipping a stream.
 *
 */
public final class McSocketFactoryWrapper extends SocketFactory implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * Does every real socket creation, including any connecting done by the overloads that take a
   * host and port.
   */
  private final SocketFactory internalSocketFactory;
  /**
   * The same list object goes to every McSocket created, so its order decides the wrapping order
   * for all of them.
   */
  private final List<MiStreamWrapperFactory> streamWrappers;

  /**
   * The only way to obtain an instance, since the constructor is private; the result is typed as a
   * plain SocketFactory.
   */
  public static SocketFactory create(final SocketFactory internalSocketFactory, final List<MiStreamWrapperFactory> streamWrappers) {
    return new McSocketFactoryWrapper(internalSocketFactory, streamWrappers);
  }

  private McSocketFactoryWrapper(final SocketFactory internalSocketFactory, final List<MiStreamWrapperFactory> streamWrappers) {
    this.internalSocketFactory = internalSocketFactory;
    this.streamWrappers = McTypeSafe.createArrayList(streamWrappers);

  }

  @Override
  public Socket createSocket() throws IOException {
    // The returned socket is unconnected; call connect on it, which forwards to the inner socket,
    // before requesting its streams.
    final Socket internalSocket = internalSocketFactory.createSocket();
    return new McSocket(internalSocket, streamWrappers);
  }

  @Override
  public Socket createSocket(final String host, final int port) throws IOException, UnknownHostException {
    // The inner factory connects before wrapping, so this socket's streams can be requested at
    // once.
    final Socket internalSocket = internalSocketFactory.createSocket(host, port);
    return new McSocket(internalSocket, streamWrappers);
  }

  @Override
  public Socket createSocket(final InetAddress host, final int port) throws IOException {
    final Socket internalSocket = internalSocketFactory.createSocket(host, port);
    return new McSocket(internalSocket, streamWrappers);
  }

  @Override
  public Socket createSocket(final String host, final int port, final InetAddress localHost, final int localPort) throws IOException, UnknownHostException {
    final Socket internalSocket = internalSocketFactory.createSocket(host, port, localHost, localPort);
    return new McSocket(internalSocket, streamWrappers);
  }

  @Override
  public Socket createSocket(final InetAddress address, final int port, final InetAddress localAddress, final int localPort) throws IOException {
    final Socket internalSocket = internalSocketFactory.createSocket(address, port, localAddress, localPort);
    return new McSocket(internalSocket, streamWrappers);
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Both fields are final, so the hash stays the same for the factory's whole life.
    result = prime * result + ((internalSocketFactory == null) ? 0 : internalSocketFactory.hashCode());
    result = prime * result + ((streamWrappers == null) ? 0 : streamWrappers.hashCode());
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    final McSocketFactoryWrapper other = (McSocketFactoryWrapper)obj;
    if (internalSocketFactory == null) {
      if (other.internalSocketFactory != null) {
        return false;
      }
    } else if (!internalSocketFactory.equals(other.internalSocketFactory)) {
      return false;
    }
    if (streamWrappers == null) {
      if (other.streamWrappers != null) {
        return false;
      }
    } else if (!streamWrappers.equals(other.streamWrappers)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    return new StringBuilder("McSocketFactory [").append("internalSocketFactory=").append(internalSocketFactory).append(", streamWrappers=").append(streamWrappers).append(
        "]").toString();
  }

}
