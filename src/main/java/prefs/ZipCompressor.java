/*
 * Writes the listed files into one zip archive at outputPath, each stored under the text after its
 * last slash and copied in 80000-byte chunks. Any exception, such as putNextEntry rejecting a
 * duplicate entry when two inputs share a file name, is printed and ends the archive at that
 * point.
 */
package prefs;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipCompressor{
	private final String[] files;
	private final String outputPath;

	public ZipCompressor(String[] files, String outputPath){
		this.files = files;
		this.outputPath = outputPath;

	}

	public void zip(){
		try{
			BufferedInputStream origin = null;
			FileOutputStream dest = new FileOutputStream(outputPath);
			ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
			byte data[] = new byte[80000];

			for (String path: files){
				FileInputStream fi = new FileInputStream(path);
				origin = new BufferedInputStream(fi, 80000);

				ZipEntry entry = new ZipEntry(path.substring(path.lastIndexOf("/") + 1));
				out.putNextEntry(entry);
				int count;

				while ((count = origin.read(data, 0, 80000)) != -1){
					out.write(data, 0, count);
				}
				origin.close();
			}

			out.close();
		}catch (Exception e){
			e.printStackTrace();
		}

	}
}
