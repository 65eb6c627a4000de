/*
 * Tests Options, the option map whose values feed a disk-cache digest, and ImageHeaderParserUtils,
 * which asks a list of parsers in turn for an image's type or orientation. Options are checked by
 * value, equality and SHA-256 digest; the parsers are local fakes that each recognise one format,
 * so the tests show which parser's answer wins and what comes back when none knows the data.
 */
package com.bumptech.glide.load;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import pool.ByteArrayPool;

/** Option keys and disk-cache digests; image type and orientation through the caller's parsers. */
public class GlideLoadTest {
    /**
     * Default 90; the updater writes the key bytes, then the value cut to one byte, so 50 and 51
     * give different digests.
     */
    private static final Option<Integer> QUALITY = Option.of("quality", 90,
            (keyBytes, value, digest) -> {
                digest.update(keyBytes);
                digest.update(value.byteValue());
            });
    private static final Option<String> LABEL = Option.of("label");

    @Test
    public void optionsGiveValuesAndDigests() throws Exception {
        Options options = new Options();
        assertEquals(Integer.valueOf(90), options.get(QUALITY));
        assertNull(options.get(LABEL));
        options.set(QUALITY, 50).set(LABEL, "x");
        assertEquals(Integer.valueOf(50), options.get(QUALITY));

        // A copy made by putAll holds the same entries, so it is equal and digests the same bytes.
        Options same = new Options();
        same.putAll(options);
        assertEquals(options, same);
        assertArrayEquals(digest(options), digest(same));
        // an option without an updater leaves the digest as it is
        assertArrayEquals(digest(new Options()), digest(new Options().set(LABEL, "y")));

        Options other = new Options().set(QUALITY, 51).set(LABEL, "x");
        assertFalse(options.equals(other));
        assertFalse(Arrays.equals(digest(options), digest(other)));
        // same key, so the same option; a later value replaces the earlier
        other.set(Option.of("quality", 1), 50);
        // other now holds QUALITY 50 and LABEL x, as options does.
        assertArrayEquals(digest(options), digest(other));
    }

    @Test
    public void theFirstParserThatKnowsGivesTheTypeAndOrientation() throws IOException {
        // The fake parsers read bytes 1 to 3, here the letters P, N, G; the first byte is skipped
        // and the trailing bytes are never read.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        ByteArrayPool pool = new ByteArrayPool();
        // A stream that can't be marked: the GIF parser reads four bytes first, yet the PNG parser
        // is expected to find its letters, so the test expects the utility to give each parser the
        // header from the start.
        InputStream noMark = new FilterInputStream(new ByteArrayInputStream(png)) {
            @Override
            public boolean markSupported() {
                return false;
            }
        };
        List<ImageHeaderParser> gifThenPng = Arrays.asList(new Parser("GIF"), new Parser("PNG"));
        assertEquals(ImageHeaderParser.ImageType.PNG,
                ImageHeaderParserUtils.getImageType(gifThenPng, noMark, pool));
        // The GIF parser answers -1 here; the expected 6 is the PNG parser's answer.
        assertEquals(6, ImageHeaderParserUtils.getOrientation(gifThenPng, new ByteArrayInputStream(png), pool));
        // The buffer path: each parser reads a duplicate, so the buffer's own position stays at 0
        // for the next one.
        assertEquals(ImageHeaderParser.ImageType.PNG,
                ImageHeaderParserUtils.getImageType(gifThenPng, ByteBuffer.wrap(png)));

        List<ImageHeaderParser> gifOnly = Collections.singletonList(new Parser("GIF"));
        // With no parser that knows the data, the type is UNKNOWN and the orientation -1; a null
        // stream also gives UNKNOWN.
        assertEquals(ImageHeaderParser.ImageType.UNKNOWN,
                ImageHeaderParserUtils.getImageType(gifOnly, new ByteArrayInputStream(png), pool));
        assertEquals(-1, ImageHeaderParserUtils.getOrientation(gifOnly, new ByteArrayInputStream(png), pool));
        assertEquals(ImageHeaderParser.ImageType.UNKNOWN,
                ImageHeaderParserUtils.getImageType(gifOnly, (InputStream) null, pool));
    }

    /** Knows one format by the three letters after the first byte, read from where the stream stands. */
    private static class Parser implements ImageHeaderParser {
        private final String format;

        Parser(String format) {
            this.format = format;
        }

        private boolean knows(byte[] head) {
            return new String(head, 1, 3, Key.CHARSET).equals(format);
        }

        @Override
        public ImageType getType(InputStream is) throws IOException {
            byte[] head = new byte[4];
            // One read call must return all four bytes; a shorter read counts as not this format.
            return is.read(head) == 4 && knows(head) ? ImageType.valueOf(format) : ImageType.UNKNOWN;
        }

        @Override
        public ImageType getType(ByteBuffer byteBuffer) {
            byte[] head = new byte[4];
            byteBuffer.duplicate().get(head);
            return knows(head) ? ImageType.valueOf(format) : ImageType.UNKNOWN;
        }

        @Override
        public int getOrientation(InputStream is, ByteArrayPool byteArrayPool) throws IOException {
            // 6 for its own format and -1 otherwise; the byte pool is not used.
            return getType(is) == ImageType.UNKNOWN ? -1 : 6;
        }
    }

    /**
     * SHA-256 of what the key writes through updateDiskCacheKey, so two keys are compared by the
     * bytes they add.
     */
    private static byte[] digest(Key key) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        key.updateDiskCacheKey(digest);
        return digest.digest();
    }
}
