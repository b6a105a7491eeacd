package prefs;

import eh.b0_2;
import eh.h0_2;

import java.io.File;
import java.io.FileNotFoundException;

import okio.l_2;
import okio.t_2;

public class ProgressRequestBody extends h0_2{

	private final File file;
	private final ProgressListener listener;
	private final String mediaType;

	public ProgressRequestBody(File file, String mediaType, ProgressListener listener){
		this.file = file;
		this.mediaType = mediaType;
		this.listener = listener;
	}

	/**
	 * Percent of total read; a total of 0 gives a non-finite float.
	 */
	public static float percent(int lenght_read, int total){
		return (float) lenght_read / total * 100;
	}

	@Override
	public b0_2 b(){
		return b0_2.d(mediaType);
	}

	@Override
	public long a(){
		return file.length();
	}

	@Override
	public void i(okio.d_2 sink) throws FileNotFoundException{
		t_2 source = null;
		try{
			source = l_2.j(file);
			long total = 0;
			long read, lenOfFile = a();
			// Reads up to 2048 bytes at a time into the sink's buffer and flushes each chunk so
			// progress follows the bytes actually written.
			while ((read = source.s0(sink.h(), 2048)) != -1){
				total += read;
				sink.flush();
				// Casts to int limit correct percentages to files under 2 GB.
				int percent = (int) percent((int)total, (int)lenOfFile);
				listener.onProgress(percent);
			}
		}finally{
			fh.e_2.g(source);
		}
	}

	public interface ProgressListener{
		void onProgress(int percentage);
	}
}
