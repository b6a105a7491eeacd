/*
 * Sends a file as an OkHttp request body while reporting progress: writeTo copies it in reads of
 * up to 2048 bytes and, after each one, passes the listener the whole-number percentage of bytes
 * sent so far.
 */
package prefs;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.io.File;
import java.io.IOException;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class ProgressRequestBody extends RequestBody{

	private final File file;
	private final ProgressListener listener;
	private final String mediaType;

	public ProgressRequestBody(File file, String mediaType, ProgressListener listener){
		this.file = file;
		this.mediaType = mediaType;
		this.listener = listener;
	}

	public static float percent(int lenght_read, int total){
		// Example: 2048 of 5000 bytes gives 40.96, which writeTo truncates to 40.
		return (float) lenght_read / total * 100;
	}

	@Override
	public MediaType contentType(){
		return MediaType.parse(mediaType);
	}

	@Override
	public long contentLength(){
		return file.length();
	}

	@Override
	public void writeTo(BufferedSink sink) throws IOException{
		Source source = null;
		try{
			source = Okio.source(file);
			long total = 0;
			long read, lenOfFile = contentLength();
			// An empty file never enters the loop, so the listener gets no call; flushing after
			// each chunk keeps the reported percentage in step with what has been written on.
			while ((read = source.read(sink.getBuffer(), 2048)) != -1){
				total += read;
				sink.flush();
				int percent = (int) percent((int)total, (int)lenOfFile);
				listener.onProgress(percent);
			}
		}finally{
			if (source != null) okhttp3.internal.Util.closeQuietly(source);
		}
	}

	public interface ProgressListener{
		void onProgress(int percentage);
	}
}
