package prefs;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts a zip into outputDir; entry names are appended directly, so outputDir must end with a
 * separator.
 */
public class ZipExtractor{
    private final String  zipPath;
    private final String  outputDir;
    String[] entryParts;

    public ZipExtractor(String zipPath, String outputDir){
        this.zipPath = zipPath;
        this.outputDir = outputDir;
        ensureDirectory(outputDir);
    }

    private static void ensureDirectory(String path){
        File f = new File(path);
        if(!f.isDirectory()){f.mkdirs();}
    }

    /**
     * Compares canonical paths so "..", and links, are resolved before the check; the separator is
     * added so a sibling like "out2" is not taken as inside "out".
     */
    private boolean isInsideOutputDir(File target) throws IOException{
        String base = new File(outputDir).getCanonicalPath();
        String path = target.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }

    public void unzip(){
        try{
            FileInputStream fin = new FileInputStream(zipPath);
            BufferedInputStream in = new BufferedInputStream(fin);

            ZipInputStream zin = new ZipInputStream((in));
            ZipEntry ze;

            while ((ze = zin.getNextEntry()) != null){
                entryParts = ze.getName().split("/");
                // Skip entries that would escape the output directory
                File target = new File(outputDir + ze.getName());
                if (!isInsideOutputDir(target)){
                    continue;
                }
                // Create every parent folder of the entry
                String parentFolderName = outputDir;
                for (int i = 0; i < entryParts.length - 1; i++){
                    parentFolderName += (i == 0 ? "" : "/") + entryParts[i];
                    ensureDirectory(parentFolderName);
                }

                // Directory entries only create their parents; the directory itself is made when a
                // file inside it arrives.
                if (!ze.isDirectory()){
                    FileOutputStream fout = new FileOutputStream(target);
                    byte[] buffer = new byte[2048];
                    BufferedOutputStream bufos = new BufferedOutputStream(fout, 2048);

                    int count;
                    // zin.read returns -1 at the end of the current entry, not of the whole
                    // archive.
                    while ((count = zin.read(buffer, 0, 2048)) != -1){
                        bufos.write(buffer, 0, count);
                    }

                    bufos.flush();
                    bufos.close();
                }
            }

            fin.close();
            in.close();
            zin.close();
            zin.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
