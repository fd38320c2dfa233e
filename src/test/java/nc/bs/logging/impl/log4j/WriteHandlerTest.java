/*
 * Simulates an asynchronous file write that stored only part of a buffer, then checks that
 * WriteHandler's completion callback writes the remaining bytes so the file holds all ten.
 */
package nc.bs.logging.impl.log4j;

import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;
import java.nio.channels.AsynchronousFileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import org.junit.Test;

public class WriteHandlerTest {

	@Test
	public void finishesAWriteTheChannelTookInPart() throws Exception {
		Path file = Files.createTempFile("write", ".log");
		ByteBuffer buf = ByteBuffer.wrap("0123456789".getBytes(StandardCharsets.US_ASCII));
		try (AsynchronousFileChannel channel = AsynchronousFileChannel.open(file, StandardOpenOption.WRITE)) {
			// The channel took only the first four bytes.
			ByteBuffer head = buf.duplicate();
			head.limit(4);
			channel.write(head, 0).get();
			// Moves the buffer past the four bytes already written, as a partial write would leave
			// it, so 456789 remains.
			buf.position(4);

			// Reports 4 bytes done from offset 0, and the test expects the rest at offset 4.
			new WriteHandler(buf, 0).completed(4, channel);
			// Waits up to about five seconds for ten bytes, since the follow-up write finishes
			// asynchronously.
			for (int i = 0; i < 50 && Files.size(file) < 10; i++)
				Thread.sleep(100);
		}
		assertEquals("0123456789", new String(Files.readAllBytes(file), StandardCharsets.US_ASCII));
	}
}
