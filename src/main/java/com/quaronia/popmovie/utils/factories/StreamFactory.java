/*
 * Injectable singleton that opens buffered file input and output streams, wraps streams for zip
 * reading and supplies MD5 digests. Its nested MonitoredInputStream decorates another stream and
 * adds up the bytes each read returns. createMonitoredFileInputStream puts one over a buffered
 * file stream, so the tally counts bytes handed to the caller rather than bytes the buffer has
 * fetched from the file.
 */
package com.quaronia.popmovie.utils.factories;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipInputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class StreamFactory {

	public static class MonitoredInputStream extends InputStream {

		private final InputStream _stream;
		/**
		 * Running total of bytes returned to callers, held in an int, so it counts up to
		 * 2,147,483,647.
		 */
		private int _bytesRead = 0;

		public MonitoredInputStream(final InputStream stream)
				throws FileNotFoundException {
			_stream = stream;
		}

		@Override
		public int read() throws IOException {
			final int data = _stream.read();
			// -1 marks end of stream and is never added, so a call at end of stream leaves the
			// count unchanged.
			if (data != -1) {
				_bytesRead++;
			}
			return data;
		}

		@Override
		public int read(byte[] buffer) throws IOException {
			final int bytesRead = _stream.read(buffer);
			// For example, reads that return 512, 512, 100 and then -1 leave the total at 1124.
			if (bytesRead != -1) {
				_bytesRead += bytesRead;
			}
			return bytesRead;
		}

		@Override
		public int read(byte[] buffer, int offset, int count) throws IOException {
			final int bytesRead = _stream.read(buffer, offset, count);
			if (bytesRead != -1) {
				_bytesRead += bytesRead;
			}
			return bytesRead;
		}

		@Override
		public void close() throws IOException {
			// Closes the wrapped stream, which for a file stream releases the file; InputStream's
			// own close does nothing.
			_stream.close();
			super.close();
		}
	}

	@Inject
	public StreamFactory() {

	}

	public InputStream createFileInputStream(File f)
			throws FileNotFoundException {
		return new BufferedInputStream(new FileInputStream(f));
	}

	public InputStream createFileInputStream(File f, int bufferSize)
			throws FileNotFoundException {
		// bufferSize sets the BufferedInputStream buffer length; BufferedInputStream throws
		// IllegalArgumentException when it is zero or negative.
		return new BufferedInputStream(new FileInputStream(f), bufferSize);
	}

	/**
	 * @return an input stream that counts the bytes read
	 * @throws FileNotFoundException
	 */
	public MonitoredInputStream createMonitoredFileInputStream(File file,
			int bufferSize) throws FileNotFoundException {
		return new MonitoredInputStream(createFileInputStream(file, bufferSize));
	}

	public OutputStream createFileOutputStream(File f, boolean append)
			throws FileNotFoundException {
		// With append true, writes go after the existing content; with false, the file is
		// truncated. Data reaches the file only when the buffer fills or on flush or close.
		return new BufferedOutputStream(new FileOutputStream(f, append));
	}

	public OutputStream createFileOutputStream(File f, boolean append,
			int bufferSize) throws FileNotFoundException {
		return new BufferedOutputStream(new FileOutputStream(f, append),
				bufferSize);
	}

	public ZipInputStream createZipInputStream(InputStream inputStream) {
		return new ZipInputStream(inputStream);
	}

	/**
	 * Each call returns a new digest object; it throws NoSuchAlgorithmException if the platform
	 * has no MD5.
	 */
	public MessageDigest getMD5Digest() throws NoSuchAlgorithmException {
		return MessageDigest.getInstance("MD5");
	}
}
