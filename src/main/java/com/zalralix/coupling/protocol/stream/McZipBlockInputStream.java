package com.zalralix.coupling.protocol.stream;

import com.zalralix.util.McSemiPermanentReference;
import com.zalralix.util.MiOpt;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Reads a stream of blocks, each a 4-byte little-endian compressed length followed by that many
 * deflated bytes, as written by McZipBlockOutputStream.
 */
public final class McZipBlockInputStream extends FilterInputStream {
	private final AtomicBoolean blockInputStreamClosed = new AtomicBoolean(false);
	private final Object blockInputStreamLock = new Object();

	private Inflater inflater = new Inflater();
	/**
	 * Fixed flag; no code path skips inflation.
	 */
	private final boolean inflate = true;

	private boolean blockInputStreamEnd = false;
	/**
	 * A block error held back so the bytes copied before it could be returned; the next read throws it.
	 */
	private IOException blockInputStreamError = null;

	/**
	 * Dropped to null on close, so it must not be touched after close.
	 */
	private byte blockHeaderBuffer[] = new byte[McZippedStreamWrapperFactory.BLOCK_HEADER_SIZE];
	private byte[] blockBuffer;
	private int blockBufferSize = 0;
	private McSemiPermanentReference<byte[]> blockBufferReference;
	private int blockBufferReadFromOffset = 0;
	private final int blockBufferMaxSize;

	/**
	 * Reuses the buffer kept alive by the semi-permanent reference if it has not expired;
	 * otherwise allocates a fresh 256 KiB buffer and discards the stale reference.
	 */
	private void createBlockBufferBeforeRead() {
		if (blockBuffer == null) {
			// Create buffer
			if (blockBufferReference != null) {
				MiOpt<byte[]> blockBufferPtr = blockBufferReference.get();
				if (blockBufferPtr.isDefined()) {
					blockBuffer = blockBufferPtr.get();
				}
			}
			if (blockBuffer == null) {
				if (blockBufferReference != null) {
					blockBufferReference.reset();
					blockBufferReference = null;
				}
				blockBuffer = new byte[262144];
			}
		}
	}

	/**
	 * Parks the current buffer in the semi-permanent reference so an idle stream does not pin it;
	 * an existing reference is only touched to extend its lifetime.
	 */
	private void disposeBlockBufferBeforeRead() {
		if (blockBuffer != null) {
			if (blockBufferReference != null) {
				blockBufferReference.get(); // Touch reference
			} else {
				blockBufferReference = new McSemiPermanentReference<byte[]>(McZippedStreamWrapperFactory.getZippedStreamBlockBufferLifetime(), blockBuffer);
			}
			blockBuffer = null;
		}
	}

	/**
	 * Releases the buffer only when every decoded byte has been consumed, so unread data is never
	 * dropped between reads.
	 */
	private void disposeBlockBufferAfterRead() {
		final boolean blockBufferEmpty = blockBufferSize == 0;
		final boolean blockBufferRead = blockBufferSize <= blockBufferReadFromOffset;
		if ((blockBufferEmpty || blockBufferRead) && blockBuffer != null) {
			if (blockBufferReference != null) {
				blockBufferReference.get(); // Touch reference
			} else {
				blockBufferReference = new McSemiPermanentReference<byte[]>(McZippedStreamWrapperFactory.getZippedStreamBlockBufferLifetime(), blockBuffer);
			}
			blockBuffer = null;
		}
	}

	// Precondition: InputStream lock is held
	private int readBytes(final byte b[], final int off, final int len) throws IOException {
		// Loops until exactly len bytes arrive, because a single read may return fewer. On end of
		// stream any partial data is discarded and -1 is returned, so a truncated block or header
		// reads as end of stream.
		if (b.length > 0 && len > 0) {
			int bSize = 0;
			do {
				final int bytesRead = in.read(b, off + bSize, len - bSize);
				if (bytesRead >= 0) {
					bSize += bytesRead;
				} else {
					bSize = 0;
					blockInputStreamEnd = bytesRead == -1;
				}
			} while (!blockInputStreamEnd && bSize != len);
			if (!blockInputStreamEnd) {
				return bSize;
			}
			return -1;
		}
		return 0;
	}

	// Precondition: InputStream lock is held
	private void readBlock() throws IOException {
		// Reset before the header is read so that, on end of stream or an exception, callers see
		// an empty buffer rather than stale data.
		blockBufferSize = 0;
		blockBufferReadFromOffset = 0;

		// Lets a reused buffer come back from the reference in createBlockBufferBeforeRead.
		disposeBlockBufferBeforeRead();

		// Read block header
		final int blockHeaderRead = readBytes(blockHeaderBuffer, 0, blockHeaderBuffer.length);
		if (!blockInputStreamEnd) {
			if (blockHeaderRead == blockHeaderBuffer.length) {
				// Little-endian decode: bytes 10 00 04 00 give 0x10 + (0x04 << 16) = 262160, which
				// fails the range check below.
				final int blockBufferSizeToRead =
						((blockHeaderBuffer[0] & 0xFF) << 0) +
								((blockHeaderBuffer[1] & 0xFF) << 8) +
								((blockHeaderBuffer[2] & 0xFF) << 16) +
								((blockHeaderBuffer[3] & 0xFF) << 24);

				// Caps the compressed size at 256 KiB, so a corrupt header cannot force a huge
				// allocation; a size of zero is accepted.
				if (blockBufferSizeToRead >= 0 && blockBufferSizeToRead <= 262144) {
					createBlockBufferBeforeRead();
					// Read block
					byte[] blockBufferDeflated = new byte[blockBufferSizeToRead];
					final int blockBufferDeflatedSizeRead = readBytes(blockBufferDeflated, 0, blockBufferSizeToRead);
					if (!blockInputStreamEnd) {
						if (blockBufferDeflatedSizeRead == blockBufferSizeToRead) {
							byte[] newBlockBuffer = null;
							// If the block inflates to more than the buffer holds, the whole block
							// is inflated again into a buffer of the measured size; the loop
							// repeats until the result fits.
							do {
								inflater.reset();
								if (inflater.needsInput()) {
									inflater.setInput(blockBufferDeflated);

									if (newBlockBuffer != null) {
										blockBuffer = newBlockBuffer;
										newBlockBuffer = null;
									}

									blockBufferSize = 0;
									while (!inflater.finished()) {
										final int blockBufferSizeBeforeInflate = blockBufferSize;
										try {
											if (blockBufferSize < blockBuffer.length) {
												// Once the buffer is full, the remaining output is
												// inflated over its start only to measure the total
												// size; those bytes are overwritten by the retry.
												blockBufferSize += inflater.inflate(blockBuffer, blockBufferSize, blockBuffer.length - blockBufferSize);
											} else {
												// Force buffer resize
												blockBufferSize += inflater.inflate(blockBuffer, 0, blockBuffer.length);
											}
										} catch (final DataFormatException dfe) {
											throw new IOException("Could not decompress block correctly", dfe);
										}
										// A truncated or empty block leaves the inflater wanting input
										// it will never get, so no progress ends the block.
										if (blockBufferSize == blockBufferSizeBeforeInflate && inflater.needsInput() && !inflater.finished()) {
											throw new IOException("Unable to decompress block");
										}
										// Limits the decompressed size to blockBufferMaxSize, at
										// least 256 KiB, which bounds memory for highly
										// compressible input.
										if (blockBufferSize > blockBufferMaxSize) {
											throw new IOException("Decompressed block too large (block size > " + blockBufferMaxSize + ")");
										}
									}
									if (blockBufferSize > blockBuffer.length) {
										// Force create new block buffer
										newBlockBuffer = new byte[blockBufferSize];
									}
								} else {
									throw new IOException("Unable to decompress block");
								}
							} while (blockBufferSize > blockBuffer.length);
						} else {
							throw new IOException("Unable to read deflated block");
						}
					}
				} else {
					throw new IOException("Invalid block size read from block header (block size = " + blockBufferSizeToRead + ")");
				}
			} else {
				throw new IOException("Unable to read block header");
			}
		}
	}

	/**
	 * Creates a new block input stream reading compressed blocks from the
	 * specified underlying input stream.
	 * 
	 * @param wrappedInputStream the underlying input stream.
	 * @param blockBufferSize the initial size of the block buffer.
	 */
	public McZipBlockInputStream(final InputStream wrappedInputStream, final int blockBufferSize) {
		super(wrappedInputStream);
		blockBuffer = new byte[blockBufferSize];
		// The maximum never drops below 256 KiB, so a smaller initial buffer still accepts blocks
		// written with the default size.
		blockBufferMaxSize = Math.max(blockBufferSize, 262144);
	}

	public McZipBlockInputStream(final InputStream wrappedInputStream) {
		this(wrappedInputStream, 262144);
	}

	/**
	 * Reads the next byte of decompressed data.
	 * The value byte is returned as an <code>int</code> in the range
	 * <code>0</code> to <code>255</code>.
	 * If no byte is available because the end of the stream
	 * has been reached, the value <code>-1</code> is returned.
	 * 
	 * @return the next byte of data, or <code>-1</code> if the end of the
	 *         stream is reached.
	 * @exception IOException if an I/O error occurs or the stream is closed.
	 */
	@Override
	public int read() throws IOException {
		synchronized (blockInputStreamLock) {
			if (!blockInputStreamClosed.get()) {
				if (blockInputStreamError != null) {
					throw blockInputStreamError;
				}
				try {
					if (!blockInputStreamEnd) {

						// The buffer may be null after disposal; readBlock recreates it before it
						// is indexed.
						while (blockBufferSize <= blockBufferReadFromOffset) {
							readBlock();
							// A valid zero-length block leaves the buffer empty, so the next block
							// is read.
							if (blockInputStreamEnd) {
								// End of file
								return -1;
							}
						}

						return blockBuffer[blockBufferReadFromOffset++] & 0xFF;
					} else {
						// End of file
						return -1;
					}
				} finally {
					disposeBlockBufferAfterRead();
				}
			} else {
				throw new IOException("Stream closed");
			}
		}
	}

	/**
	 * Reads up to <code>b.length</code> bytes of decompressed data into
	 * an array of bytes by calling <code>read(b, 0, b.length)</code>.
	 * 
	 * @param b the buffer into which the data is read.
	 * @return the total number of bytes read into the buffer, or
	 *         <code>-1</code> is there is no more data because the end of
	 *         the stream has been reached.
	 * @exception IOException if an I/O error occurs.
	 * @see java.io.FilterInputStream#read(byte[], int, int)
	 */
	@Override
	public int read(final byte b[]) throws IOException {
		return read(b, 0, b.length);
	}

	/**
	 * Reads up to <code>len</code> bytes of decompressed data into an
	 * array of bytes. If <code>len</code> is zero or the array is empty,
	 * no bytes are read and <code>0</code> is returned.
	 * 
	 * @param b the buffer into which the data is read.
	 * @param off the start offset of the data.
	 * @param len the maximum number of bytes read.
	 * @return the total number of bytes read into the buffer, or
	 *         <code>-1</code> if there is no more data because the end of
	 *         the stream has been reached.
	 * @exception IOException if an I/O error occurs.
	 */
	@Override
	public int read(final byte b[], final int off, final int len) throws IOException {
		if (b.length > 0 && len > 0) {
			synchronized (blockInputStreamLock) {
				if (!blockInputStreamClosed.get()) {
					if (blockInputStreamError != null) {
						throw blockInputStreamError;
					}
					try {
						if (!blockInputStreamEnd) {

							int offRemaining = off;
							int lenRemaining = len;
							// A null buffer with both counters at zero only reaches this copy when
							// len is 0, and that case is excluded above.
							if (blockBufferSize - blockBufferReadFromOffset >= lenRemaining) {
								// Optimize and handle simple copy
								System.arraycopy(blockBuffer, blockBufferReadFromOffset, b, offRemaining, lenRemaining);
								blockBufferReadFromOffset += lenRemaining;
								return len;
							} else {
								if (blockBufferSize - blockBufferReadFromOffset > 0) {
									// Copy bytes from block buffer
									final int blockBufferSizeRemaining = blockBufferSize - blockBufferReadFromOffset;
									System.arraycopy(blockBuffer, blockBufferReadFromOffset, b, offRemaining, blockBufferSizeRemaining);
									blockBufferReadFromOffset += blockBufferSizeRemaining;
									offRemaining += blockBufferSizeRemaining;
									lenRemaining -= blockBufferSizeRemaining;
								}

								while (lenRemaining > 0) {
									try {
										// Avoid blocking on the inputstream if we've already read
										// some data and don't have any data available. The usual
										// thing that happens here is that we have data available
										// up until the end of the file until the very last bits
										// of data. This code handles the situation where the last
										// blocks of data might be very small, and the inputstream
										// implementation decides to read the rest of the inputstream
										// and create something like a 1 byte block of data in
										// the block buffer (which might reduce performance due
										// to unnecessary copy / re-allocate buffer operations).
										if (len > lenRemaining) {
											// This means some data has already been read for the
											// read() request.
											if (in.available() == 0) {
												break; // while
											}
										}
										readBlock();
									} catch (final IOException ioe) {
										// An error after some bytes were copied is held back so
										// those bytes are returned; the next read throws it.
										if (len > lenRemaining) {
											blockInputStreamError = ioe;
											break; // while
										} else {
											throw ioe;
										}
									}
									if (blockInputStreamEnd) {
										return len > lenRemaining ? len - lenRemaining : -1;
									} else if (blockBufferSize - blockBufferReadFromOffset <= 0) {
										// A zero-length block with nothing copied yet returns 0,
										// not -1.
										return len > lenRemaining ? len - lenRemaining : 0;
									}
									final int blockBufferSizeToCopy = Math.min(lenRemaining, blockBufferSize - blockBufferReadFromOffset);
									System.arraycopy(blockBuffer, blockBufferReadFromOffset, b, offRemaining, blockBufferSizeToCopy);
									blockBufferReadFromOffset += blockBufferSizeToCopy;
									offRemaining += blockBufferSizeToCopy;
									lenRemaining -= blockBufferSizeToCopy;

									// Stop without blocking when some data has been read
									// and the inputstream has no more data available.
									if (len > lenRemaining && in.available() == 0) {
										break; // while
									}
								}
								// Reached only by a break, so len > lenRemaining holds and the
								// partial count is returned.
								return len > lenRemaining ? len - lenRemaining : len;
							}
						} else {
							// End of file
							return -1;
						}
					} finally {
						disposeBlockBufferAfterRead();
					}
				} else {
					throw new IOException("Stream closed");
				}
			}
		} else {
			return 0;
		}
	}

	/**
	 * Returns a estimation of the number of available bytes.
	 * 
	 * @return the number of available bytes.
	 */
	@Override
	public int available() throws IOException {
		synchronized (blockInputStreamLock) {
			if (!blockInputStreamClosed.get()) {
				// Adds compressed bytes from the wrapped stream to decoded bytes, so this is only
				// an estimate.
				return blockBufferSize - blockBufferReadFromOffset + in.available();
			} else {
				throw new IOException("Stream closed");
			}
		}
	}

	@Override
	public long skip(final long n) throws IOException {
		throw new IOException("Skip not supported");
	}

	@Override
	public boolean markSupported() {
		return false;
	}

	@Override
	public void mark(final int readlimit) {
		throw new UnsupportedOperationException("Mark not supported");
	}

	@Override
	public void reset() throws IOException {
		throw new UnsupportedOperationException("Reset not supported");
	}

	/**
	 * Closes this input stream and releases any system resources
	 * associated with the stream.
	 * 
	 * @exception IOException if an I/O error occurs.
	 */
	@Override
	public void close() throws IOException {
		// getAndSet ensures that concurrent or repeated close calls release resources only once.
		if (!blockInputStreamClosed.getAndSet(true)) {
			synchronized (blockInputStreamLock) {
				in.close();
				// Release resources
				inflater.end();
				inflater = null;
				// Also makes later reads see end of stream if they pass the closed check.
				blockInputStreamEnd = true;
				blockHeaderBuffer = null;
				blockBuffer = null;
				blockBufferSize = 0;
				if (blockBufferReference != null) {
					blockBufferReference.reset();
					blockBufferReference = null;
				}
				blockBufferReadFromOffset = 0;
				in = null;
			}
		}
	}
}
