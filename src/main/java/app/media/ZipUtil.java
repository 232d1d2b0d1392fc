package app.media;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ZipUtil {

    public static final ZipUtil instance = new ZipUtil();

    private ZipUtil() {}

    /**
     * Writes the given files into a new zip archive, each entry named after its file.
     *
     * @param sourceFiles The files to zip.
     * @param zipFile The zip file you want to create.
     */
    public final void zipFiles(File[] sourceFiles, File zipFile) {
        // Entries use the bare file name, so two files with the same name give a duplicate entry,
        // which ZipOutputStream rejects. Every failure is rethrown unchecked.
        try {
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
            try {
                for (File file : sourceFiles) {
                    String name = file.getName();
                    addFileToZip(file, name, out);
                }
            } finally {
                // Complete the zip file
                out.close();
            }
        } catch (Throwable thrown) {
            // sneakyThrow always throws itself. The outer throw only ends the method without a
            // return value.
            throw sneakyThrow(thrown);
        }
    }

    private final void addFileToZip(File file, String entryName, ZipOutputStream zipOut) throws IOException {
        FileInputStream fiStream = new FileInputStream(file);
        BufferedInputStream origin = new BufferedInputStream(fiStream);
        try {
            ZipEntry ze = new ZipEntry(entryName);
            zipOut.putNextEntry(ze);

            int count;
            byte[] data = new byte[1024];
            // The file is copied in 1024-byte chunks until read returns -1 at end of stream.
            while ((count = origin.read(data)) > 0) {
                zipOut.write(data, 0, count);
            }
        } finally {
            origin.close();
        }
        // The entry is closed here, before the next putNextEntry starts a new one.
        zipOut.closeEntry();
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked, so checked exceptions pass out of callers that do not declare
        // them.
        throw (T) thrown;
    }

}
