/*
 * Multipart HTTP body that reports upload progress. writeTo wraps the destination stream in
 * CountingOutputStream, which forwards each write and passes the running total of bytes written so
 * far to the ProgressListener. Totals are cumulative and reported on the writing thread, so writes
 * of 4096 then 1000 bytes report 4096 then 5096.
 */
package com.telnenex.driverapp;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class AndroidMultiPartEntity extends MultipartEntity {

	private final ProgressListener listener;

	public AndroidMultiPartEntity(ProgressListener l) {
		super();
		this.listener = l;
	}

	public AndroidMultiPartEntity(final HttpMultipartMode mode, ProgressListener l) {
		super(mode);
		this.listener =l;
	}

	public AndroidMultiPartEntity(HttpMultipartMode mode, final String boundary,
			final Charset charset, ProgressListener l) {
		super(mode, boundary, charset);
		this.listener=l;
	}

	@Override
	public void writeTo(OutputStream outstream)
			throws IOException {
		// The whole multipart body passes through the counting wrapper, so totals include
		// boundaries and part headers as well as file data.
		super.writeTo(new CountingOutputStream(outstream,this.listener));
	}

	public static interface ProgressListener {
		void transferred(long num);
	}

	public static class CountingOutputStream extends FilterOutputStream {

		/**
		 * Called on every write, so it must not be null.
		 */
		private final ProgressListener listener;
		private long transferred;

		public CountingOutputStream(final OutputStream out,ProgressListener listener) {
			super(out);
			this.listener = listener;
			this.transferred = 0;
		}

		/**
		 * Overridden so block writes go straight to the wrapped stream in one call;
		 * FilterOutputStream routes write(byte[]) here, so those bytes are counted once.
		 */
		public void write(byte[] b, int off, int len) throws IOException {

			out.write(b, off, len);
			this.transferred += len;
			this.listener.transferred(this.transferred);
		}

		public void write(int b)throws IOException {
			out.write(b);
			this.transferred++;
			this.listener.transferred(this.transferred);
		}
	}
}
