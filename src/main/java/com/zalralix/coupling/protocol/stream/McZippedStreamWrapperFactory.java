package com.zalralix.coupling.protocol.stream;

import com.zalralix.util.configuration.McSystemProperty;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is a way to make a compressing and uncompressing output and input stream.
 *
 * On the output we use a DeflaterOutputStream with sync flush, so a flush writes out everything written so far.
 *
 * On the input we use InflaterInputStream that has a nice buffer.
 *
 */
public final class McZippedStreamWrapperFactory {

  /**
   * Stateless enum singleton: all per-stream state lives in the stream objects it creates, so one
   * instance can serve every socket.
   */
  private static enum McZippedStreamWrapperFactoryImpl implements MiStreamWrapperFactory {
    INSTANCE;

    @Override
    public InputStream wrapInputStream(final InputStream inner) {
      if (logger.isTraceEnabled()) {
        logger.trace("The input stream has been wrapped in a InflaterInputStream");
      }
      return new InputStreamWrapper(inner);
    }

    @Override
    public OutputStream wrapOutputStream(final OutputStream inner) {
      if (logger.isTraceEnabled()) {
        logger.trace("The output stream has been wrapped in a DeflaterOutputStream");
      }
      return new OutputStreamWrapper(inner);
    }

    @Override
    public String toString() {
      return "Block zipping stream";
    }
  }

  private static final Logger logger = LoggerFactory.getLogger(McZippedStreamWrapperFactory.class);

  /**
   * Only sockets whose streams are created after this call use the new size; streams already
   * wrapped keep the size they were built with.
   */
  public static void setZippedStreamBlockBufferSize(final int newSize) {
    BLOCK_SIZE = newSize;
  }

  static final boolean DEFLATE_INFLATE = true;
  /**
   * DEFLATE_INFLATE and BLOCK_HEADER_SIZE are not used by the code in this class.
   */
  static final int BLOCK_HEADER_SIZE = 4;
  /**
   * 0x8000 is 32768 bytes, used when the system property is not set.
   */
  static final int DEFAULT_BLOCK_SIZE = 0x8000;
  /**
   * Read once at class load and used as the buffer size for both the Inflater and the Deflater
   * streams.
   */
  static int BLOCK_SIZE = McSystemProperty.getInteger(McSystemProperty.CLIENT_RMI_COMPRESSION_BUFFER_SIZE).getElse(DEFAULT_BLOCK_SIZE);

  /**
   * How long, in milliseconds, a zip block stream keeps a released block buffer for reuse.
   */
  static long getZippedStreamBlockBufferLifetime() {
    return 60000;
  }

  private McZippedStreamWrapperFactory() {
    // dont call me will ya
  }

  /**
   * @return the shared instance of the block zipping stream wrapper factory
   */
  public static MiStreamWrapperFactory getInstance() {
    return McZippedStreamWrapperFactoryImpl.INSTANCE;
  }

  // Wrappings

  private static final class InputStreamWrapper extends InflaterInputStream {

    InputStreamWrapper(final InputStream inner) {
      // Each stream gets its own Inflater because the constructor creates it, so closing the
      // stream may end it.
      super(inner, new Inflater(), BLOCK_SIZE);
    }

    @Override
    public void close() throws IOException {
      // A stream given its own Inflater does not end it in close, so it is ended here to release
      // native memory. The order matters: the stream closes first, then the Inflater is ended.
      super.close();
      inf.end();
    }

    @Override
    public String toString() {
      return InflaterInputStream.class.getSimpleName();
    }

  }

  private static final class OutputStreamWrapper extends DeflaterOutputStream {

    OutputStreamWrapper(final OutputStream inner) {
      // The last argument turns on sync flush, so flush() emits all data compressed so far and the
      // peer can read it without the stream being closed.
      super(inner, new Deflater(), BLOCK_SIZE, true);
    }

    @Override
    public void close() throws IOException {
      super.close();
      // Ended after super.close() has written the final compressed data, because that still uses
      // the Deflater.
      def.end();
    }

    @Override
    public void write(final byte[] b, final int off, final int len) throws IOException {
      if (def.finished()) {
        throw new IOException("write beyond end of stream");
      }
      // The OR of the values is negative if any of them is negative, which covers a negative off
      // or len, an int overflow of off+len, and a range running past the end of the array.
      if ((off | len | (off + len) | (b.length - (off + len))) < 0) {
        throw new IndexOutOfBoundsException();
      } else if (len == 0) {
        return;
      }
      if (!def.finished()) {
        def.setInput(b, off, len);
        // Deflates until the Deflater has used all the given input, so nothing from b is left held
        // by reference once the call returns.
        while (!def.needsInput() && !def.finished()) {
          deflate();
        }
      }
    }

    @Override
    public String toString() {
      return DeflaterOutputStream.class.getSimpleName();
    }

  }
}
