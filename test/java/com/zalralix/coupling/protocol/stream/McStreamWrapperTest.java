/*
 * Checks the stream wrappers that McSocketFactoryWrapper and McServerSocketFactoryWrapper put
 * around socket streams, then McZipBlockOutputStream and McZipBlockInputStream on their own. A
 * loopback test sends data both ways through a zipping, byte-shifting and buffering chain. The
 * other tests write blocks with zipBlocks or by hand and read them back, covering round trips,
 * empty, corrupt, oversized and cut-off blocks, and use after close. Blocks built by hand put the
 * deflated length in the first of four header bytes.
 */
package com.zalralix.coupling.protocol.stream;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.zip.Deflater;

import javax.net.ServerSocketFactory;
import javax.net.SocketFactory;

import org.junit.jupiter.api.Test;

class McStreamWrapperTest {

	/**
	 * Compressible, but not trivially: random words from a small alphabet.
	 */
	private static byte[] payload(final int size, final long seed) {
		// A fixed seed makes the same size and seed give the same bytes, each one of the eight
		// letters a to h.
		final Random random = new Random(seed);
		final byte[] data = new byte[size];
		for (int index = 0; index < size; index++) {
			data[index] = (byte) ('a' + random.nextInt(8));
		}
		return data;
	}

	/**
	 * Adds one to every byte written and takes it off every byte read; with zipping, the order of
	 * the two matters.
	 */
	private static final MiStreamWrapperFactory SHIFTING = new MiStreamWrapperFactory() {
		// Only the array read is overridden; readFully and read(byte[]) both reach it.
		@Override
		public InputStream wrapInputStream(final InputStream internal) {
			return new FilterInputStream(internal) {
				@Override
				public int read(final byte[] b, final int off, final int len) throws IOException {
					// At end of stream count is -1, so the loop does not run and -1 is passed on.
					final int count = super.read(b, off, len);
					// Only the bytes this call filled, from off to off + count - 1, are shifted
					// back.
					for (int index = off; index < off + count; index++) {
						b[index]--;
					}
					return count;
				}
			};
		}

		@Override
		public OutputStream wrapOutputStream(final OutputStream internal) {
			return new FilterOutputStream(internal) {
				@Override
				public void write(final int b) throws IOException {
					// FilterOutputStream sends array writes through this method one byte at a
					// time, so every byte written is shifted; only the low eight bits are kept, so
					// 255 becomes 0.
					out.write(b + 1);
				}
			};
		}
	};

	@Test
	void zippedShiftedAndBufferedSocketsCarryDataBothWays() throws Exception {
		// Both ends get the same list in the same order, so each side undoes on reading what the
		// other added on writing.
		final List<MiStreamWrapperFactory> wrappers = List.of(McZippedStreamWrapperFactory.getInstance(), SHIFTING,
				McBufferedStreamWrapperFactory.buffering().withInputBufferSize(4096).withOutputBufferSize(4096).build());
		// 200,000 bytes is far more than the 4096-byte buffers, so the request crosses many buffer
		// fills.
		final byte[] request = payload(200_000, 1);
		final byte[] reply = payload(3_000, 2);

		try (ServerSocket serverSocket = McServerSocketFactoryWrapper.create(ServerSocketFactory.getDefault(), wrappers).createServerSocket(0, 1,
				InetAddress.getLoopbackAddress())) {
			final CompletableFuture<byte[]> received = CompletableFuture.supplyAsync(() -> {
				try (Socket socket = serverSocket.accept()) {
					final byte[] data = new byte[request.length];
					// readFully keeps reading until all request bytes have come, however the
					// wrappers split them.
					new DataInputStream(socket.getInputStream()).readFully(data);
					socket.getOutputStream().write(reply);
					socket.getOutputStream().flush();
					// Waits for the client's last byte so the server does not close the socket
					// before the client has read the whole reply.
					socket.getInputStream().read();
					return data;
				}
				catch (final IOException e) {
					// The supplier cannot throw a checked exception; wrapping it makes
					// received.get fail with it.
					throw new RuntimeException(e);
				}
			});

			try (Socket socket = McSocketFactoryWrapper.create(SocketFactory.getDefault(), wrappers).createSocket(InetAddress.getLoopbackAddress(),
					serverSocket.getLocalPort())) {
				assertTrue(socket instanceof McSocket);
				socket.getOutputStream().write(request);
				// The flush pushes the request out through buffering and zipping; without it the
				// server could wait forever.
				socket.getOutputStream().flush();
				final byte[] answer = new byte[reply.length];
				new DataInputStream(socket.getInputStream()).readFully(answer);

				assertArrayEquals(reply, answer);
				// This byte releases the server's final read.
				socket.getOutputStream().write(0);
				socket.getOutputStream().flush();
				assertArrayEquals(request, received.get(10, TimeUnit.SECONDS));
			}
		}
	}

	@Test
	void zeroBufferSizeLeavesStreamsUnwrapped() {
		// Only the output size is set, to 0; the input size is left unset, and the input stream
		// must come back unchanged too.
		final MiStreamWrapperFactory factory = McBufferedStreamWrapperFactory.buffering().withOutputBufferSize(0).build();
		final InputStream in = new ByteArrayInputStream(new byte[0]);
		final OutputStream out = new ByteArrayOutputStream();

		assertSame(in, factory.wrapInputStream(in));
		assertSame(out, factory.wrapOutputStream(out));
	}

	/**
	 * Chunks of one byte go through write(int) and longer ones through write(byte[]), so both
	 * paths are tested; the flush and close write out whatever is still held.
	 */
	private static byte[] zipBlocks(final int blockBufferSize, final byte[]... chunks) throws IOException {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (McZipBlockOutputStream out = new McZipBlockOutputStream(bytes, blockBufferSize)) {
			for (final byte[] chunk : chunks) {
				if (chunk.length == 1) {
					out.write(chunk[0]);
				}
				else {
					out.write(chunk);
				}
			}
			out.flush();
		}
		return bytes.toByteArray();
	}

	@Test
	void zipBlockStreamsRoundTrip() throws Exception {
		final byte[] random = new byte[5000];
		new Random(3).nextBytes(random);
		// Random bytes barely compress while the 300,000 letters do, and with 1024-byte blocks the
		// data spans many blocks.
		final byte[] text = payload(300_000, 4);
		final byte[] zipped = zipBlocks(1024, new byte[] { 42 }, random, text, new byte[] { 7 });

		final ByteArrayOutputStream expected = new ByteArrayOutputStream();
		expected.write(42);
		expected.write(random);
		expected.write(text);
		expected.write(7);
		try (McZipBlockInputStream in = new McZipBlockInputStream(new ByteArrayInputStream(zipped), 1024)) {
			assertArrayEquals(expected.toByteArray(), in.readAllBytes());
			// After all the data, a further read must still report end of stream.
			assertEquals(-1, in.read());
		}
		// The letters compress enough that the whole output is smaller than the input, despite the
		// random bytes and the block headers.
		assertTrue(zipped.length < expected.size());
	}

	@Test
	void invalidBlockSizeIsRejected() {
		// The first four bytes, read as a little-endian length, give 0x10 + 0x04 × 65536 = 262160,
		// and the error must name that size.
		final byte[] header = { 0x10, 0x00, 0x04, 0x00, 1, 2, 3 };

		final IOException error = assertThrows(IOException.class, () -> new McZipBlockInputStream(new ByteArrayInputStream(header)).read());
		assertTrue(error.getMessage().contains("262160"));
	}

	@Test
	void corruptBlockIsRejected() throws Exception {
		// The header announces three bytes, and 1, 2, 3 are not a valid deflate stream.
		final byte[] block = { 3, 0, 0, 0, 1, 2, 3 };
		// The last deflated byte is cut off and the header says so.
		final byte[] zipped = zipBlocks(1024, payload(100, 5));
		final byte[] truncated = Arrays.copyOf(zipped, zipped.length - 1);
		truncated[0]--;

		assertThrows(IOException.class, () -> new McZipBlockInputStream(new ByteArrayInputStream(block)).read());
		// A reader that kept waiting for more deflated input would hang here; the time limit turns
		// that into a failure.
		assertTimeoutPreemptively(Duration.ofSeconds(10),
				() -> assertThrows(IOException.class, () -> new McZipBlockInputStream(new ByteArrayInputStream(truncated)).read()));
	}

	@Test
	void readsGoOnPastAnEmptyBlockAndStopAtABadOne() throws Exception {
		final Deflater deflater = new Deflater();
		// finish with no input lets deflate produce a complete stream of no data; its length goes
		// into the first header byte and the other three stay zero.
		deflater.finish();
		final byte[] empty = new byte[4 + 64];
		empty[0] = (byte) deflater.deflate(empty, 4, 64);
		final ByteArrayOutputStream blocks = new ByteArrayOutputStream();
		blocks.write(empty, 0, 4 + empty[0]);
		blocks.write(zipBlocks(1024, new byte[] { 42, 43 }));
		blocks.write(new byte[] { 3, 0, 0, 0, 1, 2, 3 });
		blocks.write(zipBlocks(1024, new byte[] { 44 }));

		try (McZipBlockInputStream in = new McZipBlockInputStream(new ByteArrayInputStream(blocks.toByteArray()))) {
			// The empty first block must be skipped to reach 42.
			assertEquals(42, in.read());
			// Only 43 is left in the second block, so a 10-byte read returns one byte rather than
			// going on into the next block.
			assertEquals(1, in.read(new byte[10]));
			// The next read reaches the invalid block and fails, so the block holding 44 is never
			// read.
			assertThrows(IOException.class, () -> in.read(new byte[10]));
		}
	}

	@Test
	void blockInflatingBeyondTheMaximumIsRejected() throws Exception {
		// 400,000 zeros deflate to a short block, so it is the inflated size, not the header
		// length, that the reader with its default size must refuse.
		final byte[] zipped = zipBlocks(400_000, new byte[400_000]);

		final IOException error = assertThrows(IOException.class, () -> new McZipBlockInputStream(new ByteArrayInputStream(zipped)).read());
		assertTrue(error.getMessage().startsWith("Decompressed block too large"));
	}

	@Test
	void truncatedBlockReadsAsEndOfStream() throws Exception {
		final byte[] zipped = zipBlocks(1024, payload(100, 5));
		// Unlike corruptBlockIsRejected, the header still announces the full length, and the
		// missing byte must read as end of stream rather than as an error.
		final byte[] truncated = Arrays.copyOf(zipped, zipped.length - 1);

		assertEquals(-1, new McZipBlockInputStream(new ByteArrayInputStream(truncated)).read());
	}

	@Test
	void closedStreamsRefuseUse() throws Exception {
		final McZipBlockOutputStream out = new McZipBlockOutputStream(new ByteArrayOutputStream());
		out.close();
		final McZipBlockInputStream in = new McZipBlockInputStream(new ByteArrayInputStream(new byte[0]));
		in.close();

		// Both closed streams must refuse use with an IOException rather than ignore it.
		assertThrows(IOException.class, () -> out.write(1));
		assertThrows(IOException.class, in::read);
	}
}
