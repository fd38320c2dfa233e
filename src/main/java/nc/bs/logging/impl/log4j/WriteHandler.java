/*
 * Completion handler that keeps an asynchronous file write going until its buffer is drained. It
 * advances the file position by each completed byte count and reissues the write with itself as
 * handler; failures go to log4j's internal LogLog.
 */
package nc.bs.logging.impl.log4j;

import java.nio.ByteBuffer;
import java.nio.channels.AsynchronousFileChannel;
import java.nio.channels.CompletionHandler;

import org.apache.log4j.helpers.LogLog;

public class WriteHandler implements CompletionHandler<Integer, AsynchronousFileChannel> {
    private final ByteBuffer buf;
    private long position;

    WriteHandler(ByteBuffer buf, long position) {
        this.buf = buf;
        this.position = position;
    }

    public void completed(Integer result, AsynchronousFileChannel attachment) {
        if (buf.hasRemaining()) {
            position += result;
            attachment.write(buf, position, attachment, this);
        }
    }

    public void failed(Throwable exc, AsynchronousFileChannel attachment) {
        LogLog.error("WriteHandler failed!"+attachment.toString(),exc);
    }
}
