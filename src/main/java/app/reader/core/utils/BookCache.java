/*
 * Static helpers that store chapter text as files, one directory per book under the app's files
 * directory, with one file per chapter named by its title. Text is written and read as UTF-8. I/O
 * errors are printed and swallowed: saveChapter then just returns, and getChapter returns null, so
 * a failed read looks the same as a missing chapter. BookDataManager goes through these methods
 * for chapter text.
 */
package app.reader.core.utils;

import com.alreren.yeshiw.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Chapter text kept in files: filesDir/book_cache/<bookId>/<chapter title>.
 */
public class BookCache {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private static File getBookDir(String bookId) {
        return new File(new File(MyApplication.getContext().getFilesDir(), "book_cache"), bookId);
    }

    // a "/" in a title would otherwise name a sub folder
    private static File getChapterFile(String bookId, String title) {
        // Titles that differ only by "/" versus "_" map to the same file.
        return new File(getBookDir(bookId), title.replace(File.separatorChar, '_'));
    }

    public static boolean isCached(String bookId, String title) {
        return getChapterFile(bookId, title).exists();
    }

    /**
     * Total bytes of the book's cached chapters.
     */
    public static long getCacheSize(String bookId) {
        long size = 0;
        // listFiles gives null when the directory does not exist, so an uncached book has size 0.
        File[] files = getBookDir(bookId).listFiles();
        if (files != null) {
            for (File file : files) {
                size += file.length();
            }
        }
        return size;
    }

    public static void saveChapter(String bookId, String title, String content) {
        File dir = getBookDir(bookId);
        // The result is not checked; an existing directory is fine.
        dir.mkdirs();
        OutputStream out = null;
        try {
            // FileOutputStream truncates an existing file, so saving again replaces the old text.
            out = new FileOutputStream(getChapterFile(bookId, title));
            out.write(content.getBytes(UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    /**
     * The chapter's text, or null when it is not cached.
     */
    public static String getChapter(String bookId, String title) {
        File file = getChapterFile(bookId, title);
        if (!file.exists()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The file is read in 8 KB chunks and decoded once at the end, so a multi-byte
            // character split across two chunks still decodes correctly.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return new String(out.toByteArray(), UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
        }
    }

    public static void deleteBook(String bookId) {
        File dir = getBookDir(bookId);
        // The files go first because File.delete removes a directory only when it is empty. No sub
        // folders exist, since separators are replaced in names.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        dir.delete();
    }

    /**
     * Close failures are printed and ignored.
     */
    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
