/*
 * Decides, per stream, whether to wrap it in a JDK buffered stream, using two sizes fixed at build
 * time through a fluent builder. A positive size wraps the stream with a buffer of that many
 * bytes, while zero or a negative size returns the stream itself. By default, input therefore
 * passes through unbuffered and output gets a buffer of 256 * 1024 = 262144 bytes.
 */
package com.zalralix.coupling.protocol.stream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class McBufferedStreamWrapperFactory implements MiStreamWrapperFactory {
	private final static Logger logger = LoggerFactory.getLogger(McBufferedStreamWrapperFactory.class);

	private final int inputBufferSize;
	private final int outputBufferSize;

	public static Builder buffering() {
		return new Builder();
	}

	public final static class Builder {
		/**
		 * Zero here means input buffering stays off until withInputBufferSize is given a positive
		 * value.
		 */
		private static final int DEFAULT_INPUT_BUFFER_SIZE = 0;
		private static final int DEFAULT_OUTPUT_BUFFER_SIZE = 256 * 1024;
		private int inputBufferSize = DEFAULT_INPUT_BUFFER_SIZE;
		private int outputBufferSize = DEFAULT_OUTPUT_BUFFER_SIZE;

		private Builder() {}

		/**
		 * No check is made here; a zero or negative value is accepted and simply disables input
		 * wrapping later.
		 */
		public Builder withInputBufferSize(int newInputBufferSize) {
			inputBufferSize = newInputBufferSize;
			return this;
		}

		public Builder withOutputBufferSize(int newOutputBufferSize) {
			outputBufferSize = newOutputBufferSize;
			return this;
		}

		/**
		 * Can be called more than once; each call captures the sizes set so far in a new factory
		 * whose fields cannot change.
		 */
		public MiStreamWrapperFactory build() {
			return new McBufferedStreamWrapperFactory(inputBufferSize, outputBufferSize);
		}

	}

	private McBufferedStreamWrapperFactory(int inputBufferSize, int outputBufferSize) {
		this.inputBufferSize = inputBufferSize;
		this.outputBufferSize = outputBufferSize;
	}

	@Override
	public InputStream wrapInputStream(InputStream innerInputStream) {
		// The strict greater-than test keeps a zero or negative size away from
		// BufferedInputStream, whose constructor rejects such sizes with an
		// IllegalArgumentException; the same holds for the output check below.
		if (inputBufferSize > 0) {
			if (logger.isTraceEnabled()) {
				logger.trace("The input stream has been wrapped in a BufferedInputStream with a buffer size of {} bytes", inputBufferSize);
			}
			return new BufferedInputStream(innerInputStream, inputBufferSize);
		} else {
			if (logger.isTraceEnabled()) {
				logger.trace("The input stream was _not_ wrapped in a BufferedInputStream because input buffering was not enabled");
			}
			return innerInputStream;
		}
	}

	@Override
	public OutputStream wrapOutputStream(OutputStream innerOutputStream) {
		if (outputBufferSize > 0) {
			if (logger.isTraceEnabled()) {
				logger.trace("The output stream has been wrapped in a BufferedOutputStream with a buffer size of {} bytes", outputBufferSize);
			}
			return new BufferedOutputStream(innerOutputStream, outputBufferSize);
		} else {
			if (logger.isTraceEnabled()) {
				logger.trace("The output stream was _not_ wrapped in a BufferedOutputStream because output buffering was not enabled");
			}
			return innerOutputStream;
		}
	}

	@Override
	public String toString() {
		return "Buffered stream";
	}

}
