/*
 * Reads text from a byte stream, taking the charset from a leading byte order mark if one is found
 * and otherwise from the default given to the constructor. The first read call runs initialize(),
 * which peeks at up to four bytes through a pushback stream, drops any matched mark and pushes the
 * remaining bytes back. It then wraps the stream in an InputStreamReader, and every later read
 * delegates to that reader.
 */
package com.garlavo.common.connection.assist;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.nio.charset.Charset;

/**
 * A reader which makes it possible to read Unicode text with a BOM, falling back to the specified default encoding.
 *
 */
public final class UnicodeReader implements Closeable {

    /**
     * values() gives declaration order and the first match wins, so a longer mark that starts with
     * a shorter one must be listed first, as UTF_32LE is before UTF_16LE.
     */
    private static final BOM[] BOMS_SEQUENCE = BOM.values();
    /**
     * The pushback capacity must cover the longest mark, since up to this many bytes may be pushed
     * back.
     */
    private static final int BOM_SIZE = 4;

    private final String mDefaultEncoding;
    private final PushbackInputStream mPBInputStream;

    private InputStreamReader mInputStreamReader;

	public UnicodeReader(InputStream in, String defaultEncoding) {
        mPBInputStream = new PushbackInputStream(in, BOM_SIZE);
        mDefaultEncoding = defaultEncoding;
	}

    public int read() throws IOException {
        initialize();
        return mInputStreamReader.read();
    }
	
    public int read(char[] cbuf) throws IOException {
        initialize();
		return mInputStreamReader.read(cbuf);
	}	
	
    public int read(char[] cbuf, int offset, int length) throws IOException {
        initialize();
        return mInputStreamReader.read(cbuf, offset, length);
	}
	
	@Override
    public void close() throws IOException {
        // Closing the reader also closes the pushback stream it wraps, so only one of the two is
        // closed here.
        if (mInputStreamReader != null) {
            mInputStreamReader.close();
        } else {
            mPBInputStream.close();
        }
	}	
	
	private void initialize() throws IOException {
        if (mInputStreamReader == null) {
            byte bom[] = new byte[BOM_SIZE];
            // This may return fewer than four bytes, or -1 on an empty stream. With -1, n is -1,
            // no mark matches, unread stays negative and nothing is pushed back.
            int unread = mPBInputStream.read(bom, 0, bom.length);
            int n = unread;
            // fall back to the default encoding
            String encoding = mDefaultEncoding;
            // check whether other Unicode encodings BOMs are matching
            for (BOM b : BOMS_SEQUENCE) {
                final int m = b.match(bom, n);
                if (m > 0) {
                    // Only the bytes after the mark go back. With four bytes read and a three-byte
                    // UTF-8 mark, unread is 1 and the fourth byte is pushed back from offset 3.
                    unread = n - m;
                    // use the BOM's encoding only if it is supported
                    if (b.isSupported) {
                        // An unsupported mark is still stripped, and the default encoding decodes
                        // the rest of the stream.
                        encoding = b.encoding;
                    }
                    break;
                }
            }
            if (unread > 0) {
                mPBInputStream.unread(bom, (n - unread), unread);
            }
            // A null default with no usable mark falls back to the platform default charset.
            mInputStreamReader = encoding == null
                    ? new InputStreamReader(mPBInputStream)
                    : new InputStreamReader(mPBInputStream, encoding);
        }
	}	

    /*
     * BOM - Byte Order Mark
     */
	
	public enum BOM {
		UTF_8("UTF-8", (byte) 0xEF, (byte) 0xBB, (byte) 0xBF),
		UTF_16BE("UTF-16BE", (byte) 0xFE, (byte) 0xFF),
		UTF_32LE("UTF-32LE", (byte) 0xFF, (byte) 0xFE, (byte) 0x00, (byte) 0x00),
		UTF_16LE("UTF-16LE", (byte) 0xFF, (byte) 0xFE),
		UTF_32BE("UTF_32BE", (byte) 0x00, (byte) 0x00, (byte) 0xFE, (byte) 0xFF);
		
		public final String encoding;
		
		protected final byte[] bytes;
		public final boolean isSupported;
		
		BOM(String encoding, byte... bytes) {
			this.isSupported = isSupported(encoding);
			this.encoding = encoding;
			this.bytes = bytes;
		}
		
		public int match(byte[] array, int len) {
			final int m = bytes.length;
			if (len >= m) {
				for (int i = 0; i < m; i++) {
					if (array[i] != bytes[i]) {
						return -1; // no match
					}
				}
				return m; // match
			}
			return -1; // no match
		}

        private static boolean isSupported(final String encoding) {
            try {
                return Charset.isSupported(encoding);
            } catch (RuntimeException e) {
                return false;
            }
        }
		
	}

}
