/*
 * Makes a socket whose connection work is all forwarded to a wrapped socket, while its byte
 * streams pass through a chain of stream wrappers. The chain for each direction is built lazily on
 * the first request for that stream and then cached, so every caller gets the same wrapped object.
 * Streams should be requested only after the inner socket is connected, because the raw stream
 * comes from it. Any Socket method not overridden here acts on the superclass's own unconnected
 * state, not on the inner socket.
 */
package com.zalralix.coupling.protocol.stream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.channels.SocketChannel;
import java.util.List;

/**
 * A socket delegating to the internalSocket, whose streams are wrapped by the given stream wrappers.
 *
 */
public class McSocket extends Socket {
  /**
   * Holds all real connection state; every overridden method except the two stream getters and the
   * Object methods forwards straight to it.
   */
  private final Socket internalSocket;
  /**
   * The constructor gives both fields the same list; element 0 is applied first and so sits
   * directly on the raw stream.
   */
  private final List<MiStreamWrapperFactory> inputStreamWrappers, outputStreamWrappers;

  /**
   * Cached wrapped streams, null until first requested; volatile so that a thread skipping the
   * lock in the getters still sees a fully built chain.
   */
  private volatile InputStream in = null;
  private volatile OutputStream out = null;

  /**
   * Package-private, so only same-package code builds these. An empty list yields the raw streams
   * unchanged; a null list throws NullPointerException at the first stream request, not here.
   */
  McSocket(final Socket internalSocket, final List<MiStreamWrapperFactory> streamWrappers) {
    this.internalSocket = internalSocket;
    this.inputStreamWrappers = streamWrappers;
    // Output wrappers are applied in the same order so the two directions mirror each other: with
    // wrappers [A, B], input becomes B(A(raw)) and output becomes B(A(raw)), so bytes written pass
    // through B then A and are undone on the peer's input side by A then B.
    this.outputStreamWrappers = streamWrappers;
  }

  @Override
  public InputStream getInputStream() throws IOException {
    // Fast path without locking once the chain exists.
    if (in == null) {
      synchronized (this) {
        // Rechecked under the lock because another thread may have built the chain while this one
        // waited; without it two chains could exist and stateful wrappers would split the data
        // between them.
        if (in == null) {
          // If the inner socket throws here, for example when not yet connected, in stays null and
          // a later call tries again.
          InputStream wrapped = internalSocket.getInputStream();
          for (final MiStreamWrapperFactory streamWrapper : inputStreamWrappers) {
            // With wrappers [A, B] the loop yields A(raw) and then B(A(raw)), so reads go through
            // B first.
            wrapped = streamWrapper.wrapInputStream(wrapped);
          }
          in = wrapped;
        }
      }
    }
    return in;
  }

  @Override
  public OutputStream getOutputStream() throws IOException {
    if (out == null) {
      synchronized (this) {
        if (out == null) {
          // Same lazy creation as for the input stream, over the same wrapper order, so the first
          // configured wrapper again sits directly on the raw stream.
          OutputStream wrapped = internalSocket.getOutputStream();
          for (final MiStreamWrapperFactory streamWrapper : outputStreamWrappers) {
            wrapped = streamWrapper.wrapOutputStream(wrapped);
          }
          // Published only after the whole chain is built, so no thread can see a partly wrapped
          // stream.
          out = wrapped;
        }
      }
    }
    return out;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // The hash includes in and out, so it changes once a stream is first requested; a socket put
    // in a hashed collection before that will not be found after it.
    result = prime * result + ((internalSocket == null) ? 0 : internalSocket.hashCode());
    result = prime * result + ((inputStreamWrappers == null) ? 0 : inputStreamWrappers.hashCode());
    result = prime * result + ((outputStreamWrappers == null) ? 0 : outputStreamWrappers.hashCode());
    result = prime * result + ((in == null) ? 0 : in.hashCode());
    result = prime * result + ((out == null) ? 0 : out.hashCode());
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
    // Two sockets are equal only if the inner socket, both lists and both cached streams match, so
    // equality can also change after a stream is first requested.
    final McSocket other = (McSocket)obj;
    if (internalSocket == null) {
      if (other.internalSocket != null) {
        return false;
      }
    } else if (!internalSocket.equals(other.internalSocket)) {
      return false;
    }
    if (inputStreamWrappers == null) {
      if (other.inputStreamWrappers != null) {
        return false;
      }
    } else if (!inputStreamWrappers.equals(other.inputStreamWrappers)) {
      return false;
    }
    if (outputStreamWrappers == null) {
      if (other.outputStreamWrappers != null) {
        return false;
      }
    } else if (!outputStreamWrappers.equals(other.outputStreamWrappers)) {
      return false;
    }
    if (in == null) {
      if (other.in != null) {
        return false;
      }
    } else if (!in.equals(other.in)) {
      return false;
    }
    if (out == null) {
      if (other.out != null) {
        return false;
      }
    } else if (!out.equals(other.out)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    // Shows in and out as null until the matching getter has been called.
    return new StringBuilder("McSocket [").append("socket=").append(internalSocket).append(", inputStreamWrappers=").append(inputStreamWrappers).append(
        ", outputStreamWrappers=").append(outputStreamWrappers).append(", in=").append(in).append(", out=").append(out).append("]").toString();
  }

  //
  // Delegate
  //
  @Override
  public void connect(final SocketAddress endpoint) throws IOException {
    // Connecting the inner socket is what makes the later stream requests work.
    internalSocket.connect(endpoint);
  }

  @Override
  public void connect(final SocketAddress endpoint, final int timeout) throws IOException {
    internalSocket.connect(endpoint, timeout);
  }

  @Override
  public void bind(final SocketAddress bindpoint) throws IOException {
    internalSocket.bind(bindpoint);
  }

  @Override
  public InetAddress getInetAddress() {
    return internalSocket.getInetAddress();
  }

  @Override
  public InetAddress getLocalAddress() {
    return internalSocket.getLocalAddress();
  }

  @Override
  public int getPort() {
    return internalSocket.getPort();
  }

  @Override
  public int getLocalPort() {
    return internalSocket.getLocalPort();
  }

  @Override
  public SocketAddress getRemoteSocketAddress() {
    return internalSocket.getRemoteSocketAddress();
  }

  @Override
  public SocketAddress getLocalSocketAddress() {
    return internalSocket.getLocalSocketAddress();
  }

  @Override
  public SocketChannel getChannel() {
    return internalSocket.getChannel();
  }

  @Override
  public void setTcpNoDelay(final boolean on) throws SocketException {
    internalSocket.setTcpNoDelay(on);
  }

  @Override
  public boolean getTcpNoDelay() throws SocketException {
    return internalSocket.getTcpNoDelay();
  }

  @Override
  public void setSoLinger(final boolean on, final int linger) throws SocketException {
    internalSocket.setSoLinger(on, linger);
  }

  @Override
  public int getSoLinger() throws SocketException {
    return internalSocket.getSoLinger();
  }

  @Override
  public void sendUrgentData(final int data) throws IOException {
    internalSocket.sendUrgentData(data);
  }

  @Override
  public void setOOBInline(final boolean on) throws SocketException {
    internalSocket.setOOBInline(on);
  }

  @Override
  public boolean getOOBInline() throws SocketException {
    return internalSocket.getOOBInline();
  }

  /**
   * Synchronized on the same monitor as stream creation and close, so these calls wait while
   * another thread is building a chain.
   */
  @Override
  public synchronized void setSoTimeout(final int timeout) throws SocketException {
    internalSocket.setSoTimeout(timeout);
  }

  @Override
  public synchronized int getSoTimeout() throws SocketException {
    return internalSocket.getSoTimeout();
  }

  @Override
  public synchronized void setSendBufferSize(final int size) throws SocketException {
    internalSocket.setSendBufferSize(size);
  }

  @Override
  public synchronized int getSendBufferSize() throws SocketException {
    return internalSocket.getSendBufferSize();
  }

  @Override
  public synchronized void setReceiveBufferSize(final int size) throws SocketException {
    internalSocket.setReceiveBufferSize(size);
  }

  @Override
  public synchronized int getReceiveBufferSize() throws SocketException {
    return internalSocket.getReceiveBufferSize();
  }

  @Override
  public void setKeepAlive(final boolean on) throws SocketException {
    internalSocket.setKeepAlive(on);
  }

  @Override
  public boolean getKeepAlive() throws SocketException {
    return internalSocket.getKeepAlive();
  }

  @Override
  public void setTrafficClass(final int tc) throws SocketException {
    internalSocket.setTrafficClass(tc);
  }

  @Override
  public int getTrafficClass() throws SocketException {
    return internalSocket.getTrafficClass();
  }

  @Override
  public void setReuseAddress(final boolean on) throws SocketException {
    internalSocket.setReuseAddress(on);
  }

  @Override
  public boolean getReuseAddress() throws SocketException {
    return internalSocket.getReuseAddress();
  }

  @Override
  public synchronized void close() throws IOException {
    // Closes only the inner socket; the wrapper streams are not flushed here, so flush the stream
    // from getOutputStream() first when a wrapper buffers output.
    internalSocket.close();
  }

  @Override
  public void shutdownInput() throws IOException {
    internalSocket.shutdownInput();
  }

  @Override
  public void shutdownOutput() throws IOException {
    internalSocket.shutdownOutput();
  }

  @Override
  public boolean isConnected() {
    return internalSocket.isConnected();
  }

  @Override
  public boolean isBound() {
    return internalSocket.isBound();
  }

  @Override
  public boolean isClosed() {
    return internalSocket.isClosed();
  }

  @Override
  public boolean isInputShutdown() {
    return internalSocket.isInputShutdown();
  }

  @Override
  public boolean isOutputShutdown() {
    return internalSocket.isOutputShutdown();
  }

  @Override
  public void setPerformancePreferences(final int connectionTime, final int latency, final int bandwidth) {
    internalSocket.setPerformancePreferences(connectionTime, latency, bandwidth);
  }

}
