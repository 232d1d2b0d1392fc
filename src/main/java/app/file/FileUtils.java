package app.file;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import fc.o_2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;

import jb.h0_2;

import wb.l0_2;
import wb.r_2;

public final class FileUtils {
    private FileUtils() {
    }

    public static final FileUtils INSTANCE = new FileUtils();
    
    /**
     * Resolved once when the class loads.
     */
    private static final String EXTERNAL_STORAGE_ROOT = Environment.getExternalStoragePublicDirectory("").getAbsolutePath();

    
    /**
     * Removes files at every depth; directories, including folderPath, are left in place. A
     * missing path or a non-directory does nothing.
     */
    public final void deleteRecursively(String folderPath) {
        r_2.g(folderPath, "folderPath");
        File folder = new File(folderPath);
        if (folder.exists() && folder.isDirectory()) {
            File[] files = folder.listFiles();
            // listFiles gives null on an I/O error or when the directory can't be read.
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        String absolutePath = file.getAbsolutePath();
                        r_2.f(absolutePath, "getAbsolutePath(...)");
                        deleteRecursively(absolutePath);
                    } else {
                        file.delete();
                    }
                }
            }
        }
    }


    
    public final String formatFileSize(long size) {
        // Zero and negative sizes give "0K". Units step by 1024, and the value is printed with two
        // decimals in the default locale, so the separator may be a comma.
        if (size > 0) {
            double kilobytes = size / 1024.0d;
            // Sizes under 1024 are shown whole, for example 512 gives "512Byte".
            if (kilobytes < 1.0d && kilobytes > 0.0d) {
                return size + "Byte";
            }
            double megabytes = kilobytes / 1024.0d;

            // For example, 1536 gives 1.5 KB, shown as "1.50K"; 5242880 gives "5.00M".
            if (megabytes < 1.0d) {
                l0_2 stringCompanionObject2 = l0_2.a;
                String format = String.format("%.2f", Arrays.copyOf(new Object[] { Double.valueOf(kilobytes) }, 1));
                r_2.f(format, "format(...)");
                return format + "K";

            } else {
                double gigabytes = megabytes / 1024.0d;

                if (gigabytes < 1.0d) {
                    l0_2 stringCompanionObject3 = l0_2.a;
                    String format2 = String.format("%.2f", Arrays.copyOf(new Object[] { Double.valueOf(megabytes) }, 1));
                    r_2.f(format2, "format(...)");
                    return format2 + "M";

                } else {
                    double terabytes = gigabytes / 1024.0d;

                    if (terabytes < 1.0d) {
                        l0_2 stringCompanionObject4 = l0_2.a;
                        String format3 = String.format("%.2f", Arrays.copyOf(new Object[] { Double.valueOf(gigabytes) }, 1));
                        r_2.f(format3, "format(...)");
                        return format3 + "G";

                    } else {
                        // Terabytes have no upper cap, so larger sizes stay in T.
                        l0_2 stringCompanionObject5 = l0_2.a;

                        String format4 = String.format("%.2f", Arrays.copyOf(new Object[] { Double.valueOf(terabytes) }, 1));
                        r_2.f(format4, "format(...)");
                        return format4 + "T";
                    }
                }
            }
        }
        return "0K";
    }


    
    public final String buildPublicPath(String albumPath) {
        r_2.g(albumPath, "albumPath");

        String storageRoot = EXTERNAL_STORAGE_ROOT;
        r_2.d(storageRoot);
        // The returned path always starts with the fixed "/慢图浏览/public" prefix.
        return "/慢图浏览/public" + o_2.C(albumPath, storageRoot, "", false, 4, null);
    }


    
    public final boolean writeUriToFile(Context context, Uri uri, File outputFile) {
        r_2.g(context, "context");
        r_2.g(uri, "uri");
        r_2.g(outputFile, "outputFile");
        ContentResolver contentResolver = context.getContentResolver();
        r_2.f(contentResolver, "getContentResolver(...)");
        try {
            // When the provider gives no stream, nothing is written, yet true is still returned.
            InputStream inputStream = contentResolver.openInputStream(uri);
            if (inputStream != null) {
                try {
                    // Opening the output truncates any existing file.
                    FileOutputStream fileOutputStream = new FileOutputStream(outputFile);
                    try {
                        byte[] buffer = new byte[4096];
                        while (true) {
                            int read = inputStream.read(buffer);
                            if (read == -1) {
                                break;
                            }
                            fileOutputStream.write(buffer, 0, read);
                        }
                        h0_2 unit = h0_2.a;
                    } catch (Throwable copyError) {
                        tb.b_2.a(fileOutputStream, copyError);
                        throw copyError;
                    }
                    // The output is closed before the input on every path.
                    tb.b_2.a(fileOutputStream, null);
                } catch (Throwable outputError) {
                    tb.b_2.a(inputStream, outputError);
                    throw outputError;
                }
                tb.b_2.a(inputStream, null);
            }
            return true;
        } catch (Exception e) {
            gh.a_2.a.q("writeUriToFile:" + uri).b(Log.getStackTraceString(e));
            return false;
        }
    }

}
