package com.zalralix.coupling.protocol.stream;

import com.zalralix.util.McSemiPermanentReference;
import com.zalralix.util.MiOpt;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.Deflater;

/**
 * Buffers written bytes and emits them as independently deflated blocks with a 4-byte
 * little-endian length header.
 */
public final class McZipBlockOutputStream extends FilterOutputStream {
	private final AtomicBoolean blockOutputStreamClosed = new AtomicBoolean(false);
	private final Object blockOutputStreamLock = new Object();

	private Deflater deflater = new Deflater();
	private final boolean deflate = true;

	private byte[] blockBuffer;
	private int blockBufferSize = 0;
	private McSemiPermanentReference<byte[]> blockBufferReference;

	// Precondition: OutputStream lock is held
	private void writeBlock(final byte[] b, final int off, final int len) throws IOException {
		if (b.length > 0 && len > 0) {
			byte[] deflatedB = new byte[len];
			int deflatedBSize = 0;

			byte[] newDeflatedB = null;
			do {
				deflater.reset();
				if (deflater.needsInput()) {
					deflater.setInput(b, off, len);
					deflater.finish();

					if (newDeflatedB != null) {
						deflatedB = newDeflatedB;
						newDeflatedB = null;
					}

					deflatedBSize = 0;
					while (!deflater.finished()) {
						if (deflatedBSize < deflatedB.length) {
							deflatedBSize += deflater.deflate(deflatedB, deflatedBSize, deflatedB.length - deflatedBSize);
						} else {
							// Force buffer resize
							deflatedBSize += deflater.deflate(deflatedB, 0, deflatedB.length);
						}
					}
					if (deflatedBSize <= deflatedB.length) {
						// Send block header
						out.write(
								new byte[] { (byte) ((deflatedBSize >>> 0) & 0xFF), (byte) ((deflatedBSize >>> 8) & 0xFF),
										(byte) ((deflatedBSize >>> 16) & 0xFF), (byte) ((deflatedBSize >>> 24) & 0xFF) });
						// Send block
						out.write(deflatedB, 0, deflatedBSize);
					} else {
						if (deflatedBSize <= 262144) {
							// Force create new deflated block buffer
							newDeflatedB = new byte[deflatedBSize];
						} else {
							// Divide the block
							// Throw away all references to buffers
							deflatedB = null;
							// For example, len 300000 is split into two writes of 150000, each
							// recursing until its compressed size fits.
							final int len1 = len / 2;
							final int len2 = len - len1;
							writeBlock(b, off, len1);
							writeBlock(b, off + len1, len2);
							return;
						}
					}
				} else {
					throw new IOException("Unable to compress block");
				}
			} while (deflatedBSize > deflatedB.length);
		}
	}

	// Precondition: OutputStream lock is held
	// Return value is the remaining length
	private int writeBlocks(final byte[] b, final int off, final int len) throws IOException {
		if (b.length > 0 && len > 0) {
			// An input that fits is sent as one block, even if it is smaller than the buffer.
			if (len <= blockBuffer.length) {
				writeBlock(b, off, len);
				return 0;
			} else {
				int lenLeft = len;
				int offLeft = off;
				while (lenLeft >= blockBuffer.length) {
					writeBlock(b, offLeft, blockBuffer.length);
					lenLeft -= blockBuffer.length;
					offLeft += blockBuffer.length;
				}
				return lenLeft;
			}
		} else {
			return 0;
		}
	}

	// Precondition: OutputStream lock is held
	private void createBlockBufferBeforeWrite() {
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

	// Precondition: OutputStream lock is held
	private void flushBlockBuffer() throws IOException {
		if (blockBufferSize > 0) {
			writeBlock(blockBuffer, 0, blockBufferSize);
			blockBufferSize = 0;
		}
	}

	// Precondition: OutputStream lock is held
	private void disposeBlockBufferAfterFlush() {
		if (blockBufferSize == 0) {
			if (blockBufferReference != null) {
				blockBufferReference.get(); // Touch reference
			} else {
				blockBufferReference = new McSemiPermanentReference<byte[]>(McZippedStreamWrapperFactory.getZippedStreamBlockBufferLifetime(), blockBuffer);
			}
			blockBuffer = null;
		}
	}

	/**
	 * Creates a new block output stream writing compressed blocks to the
	 * specified underlying output stream.
	 * 
	 * @param wrappedOutputStream the underlying output stream.
	 * @param blockBufferSize the initial size of the block buffer.
	 */
	public McZipBlockOutputStream(final OutputStream wrappedOutputStream, final int blockBufferSize) {
		super(wrappedOutputStream);
		blockBuffer = new byte[blockBufferSize];
	}

	public McZipBlockOutputStream(final OutputStream wrappedOutputStream) {
		this(wrappedOutputStream, 262144);
	}

	/**
	 * Writes the specified byte (the low eight bits of the argument
	 * <code>b</code>) to the block buffer, flushing the buffer as a
	 * compressed block first if it is full.
	 * 
	 * @param b the <code>byte</code>.
	 * @exception IOException if an I/O error occurs.
	 */
	@Override
	public void write(final int b) throws IOException {
		synchronized (blockOutputStreamLock) {
			if (!blockOutputStreamClosed.get()) {
				createBlockBufferBeforeWrite();
				// A full buffer is flushed only when the next byte arrives, so write(int) never
				// emits an empty block.
				if (blockBufferSize + 1 > blockBuffer.length) {
					flushBlockBuffer();
				}
				blockBuffer[blockBufferSize++] = (byte) (b & 0xFF);
			} else {
				throw new IOException("Stream closed");
			}
		}
	}

	/**
	 * Writes <code>b.length</code> bytes to this output stream by calling
	 * <code>write(b, 0, b.length)</code>.
	 * 
	 * @param b the data to be written.
	 * @exception IOException if an I/O error occurs.
	 * @see java.io.FilterOutputStream#write(byte[], int, int)
	 */
	@Override
	public void write(final byte[] b) throws IOException {
		write(b, 0, b.length);
	}

	/**
	 * Writes <code>len</code> bytes from the specified
	 * byte array starting at offset <code>off</code> to
	 * this output stream. Data is collected in the block buffer
	 * and written to the underlying stream as compressed blocks.
	 * 
	 * @param b the data.
	 * @param off the start offset in the data.
	 * @param len the number of bytes to write.
	 * @exception IOException if an I/O error occurs.
	 */
	@Override
	public void write(final byte[] b, final int off, final int len) throws IOException {
		synchronized (blockOutputStreamLock) {
			if (!blockOutputStreamClosed.get()) {
				createBlockBufferBeforeWrite();
				if (blockBufferSize + len <= blockBuffer.length) {
					// Simple copy
					System.arraycopy(b, off, blockBuffer, blockBufferSize, len);
					blockBufferSize += len;
					// A buffer filled exactly is sent at once, leaving it empty for the next
					// write.
					if (blockBufferSize == blockBuffer.length) {
						flushBlockBuffer();
					}
				} else {
					// Flushing first keeps the byte order: bytes already buffered precede the new
					// data on the wire.
					flushBlockBuffer();
					final int lenLeft = writeBlocks(b, off, len);
					if (lenLeft > 0) {
						// Finish writing the last bits of data to the buffer
						System.arraycopy(b, off + len - lenLeft, blockBuffer, blockBufferSize, lenLeft);
						blockBufferSize += lenLeft;
					}
				}
			} else {
				throw new IOException("Stream closed");
			}
		}
	}

	/**
	 * Flushes this output stream. This forces any buffered output
	 * bytes to be written out as a compressed block and flushes the
	 * underlying output stream.
	 * 
	 * @exception IOException if an I/O error occurs.
	 * @see java.io.OutputStream#flush()
	 */
	@Override
	public void flush() throws IOException {
		synchronized (blockOutputStreamLock) {
			if (!blockOutputStreamClosed.get()) {
				flushBlockBuffer();
				disposeBlockBufferAfterFlush();
				out.flush();
			} else {
				throw new IOException("Stream closed");
			}
		}
	}

	/**
	 * Closes this output stream and releases any system resources
	 * associated with the stream.
	 * 
	 * @exception IOException if an I/O error occurs.
	 */
	@Override
	public void close() throws IOException {
		if (!blockOutputStreamClosed.getAndSet(true)) {
			synchronized (blockOutputStreamLock) {
				// Buffered data is written before the wrapped stream is closed; the buffer is not
				// disposed to the reference, because it is dropped here anyway.
				flushBlockBuffer();
				out.flush();
				out.close();
				// Release resources
				deflater.end();
				deflater = null;
				blockBuffer = null;
				blockBufferSize = 0;
				if (blockBufferReference != null) {
					blockBufferReference.reset();
					blockBufferReference = null;
				}
				out = null;
			}
		}
	}
}
