/*
 * Tries a strict decode of one byte array with one charset on its own thread and records the
 * outcome in result for a caller waiting on the shared latch. A clean decode drains the latch,
 * which releases the waiter at once, while a failure counts it down by only one.
 */
package net.jalvovia;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.util.concurrent.CountDownLatch;

final class CharsetCheckThread extends Thread {
	final byte[] bytes;
	final CountDownLatch latch;
	// 2 = not yet decided, 1 = decodes cleanly, 0 = decoding failed
	byte result = 2;
	final Charset charset;
	CharsetCheckThread(Charset charset, byte[] bytes, CountDownLatch latch) {
		super();
		this.bytes = bytes;
		this.latch = latch;
		this.charset = charset;
      }
      @Override
      public void run() {
		try {
			charset.newDecoder().decode(ByteBuffer.wrap(bytes));
			result = 1;
		} catch (CharacterCodingException e) {
			result = 0;
		}
		if (result == 1) {
			while (latch.getCount() > 0) {
				latch.countDown();
			}
		} else {
			latch.countDown();
		}
      }
}
