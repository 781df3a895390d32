/*
 * Exposes a Redis SCAN over keys as a lazy, sequential Stream: Generator makes one SCAN call per
 * page, only as the stream consumes keys, and follows the cursor until the server returns 0. Each
 * page asks for up to 5000 keys matching the pattern, and keys are passed on exactly as SCAN
 * returns them, with no repeats removed.
 */
package net.dorveza.DorvezaCore.utility;

import java.util.Iterator;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.ScanParams;
import redis.clients.jedis.ScanResult;

public class JedisUtil {
    public static final boolean USE_SCAN = true;

    public static Stream<String> scan(Jedis jedis, String pattern) {
        return StreamSupport.stream(Spliterators.spliteratorUnknownSize(new Generator(jedis, pattern), Spliterator.IMMUTABLE), false);
    }

    private static class Generator implements Iterator<String> {
        private final Jedis jedis;
        private final ScanParams scanParams;

        private ScanResult<String> scanResult = null;
        private Iterator<String> currentResult = null;
        private String cursor = ScanParams.SCAN_POINTER_START;

        public Generator(Jedis jedis, String pattern) {
            this(jedis, pattern, 5000);
        }

        public Generator(Jedis jedis, String pattern, int count) {
            this.jedis = jedis;
            this.scanParams = new ScanParams().match(pattern).count(count);
        }

        /**
         * The first call runs the initial scan. A page can come back empty while the cursor is not
         * yet 0, so the loop keeps scanning until a page has keys or the cursor returns to 0.
         */
        @Override public boolean hasNext() {
            if (scanResult == null) {
                nextScan();
            }

            while (!currentResult.hasNext()) {
                if (cursor.equals("0")) {
                    return false;
                } else {
                    nextScan();
                }
            }

            return true;
        }

        /**
         * Replaces the current page with the next one and advances the cursor used by the
         * following call.
         */
        private void nextScan() {
            scanResult = jedis.scan(cursor, scanParams);
            currentResult = scanResult.getResult().iterator();
            cursor = scanResult.getCursor();
        }

        /**
         * hasNext must be called before this: currentResult is null until the first scan, and next
         * never fetches another page itself.
         */
        @Override
        public String next() {
            return currentResult.next();
        }
    }
}
