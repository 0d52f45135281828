/*
 * Values not set on the builder stay zero or null, and the Context passed to the builder is
 * unused. With a zero size or count limit, trim deletes every finished file after each download.
 */
package com.a.a;

import android.content.Context;
import android.util.Log;

import com.a.a.a.c_2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the video cache proxy library (not served). a(url) gives the url to play now and
 * downloads it into the cache folder in the background, under the name from the file-name
 * generator; b(url) is true once that file is complete. Partial downloads carry a ".download"
 * suffix and never count. After each download the oldest files go until the cache is within its
 * size and file-count limits.
 */
public class f {
    private static final String PARTIAL = ".download";
    private final c_2 fileNameGenerator;
    private final File cacheDir;
    private final long maxSize;
    private final int maxCount;
    private final Set<String> downloading = Collections.synchronizedSet(new HashSet<String>());

    private f(a_2 builder) {
        fileNameGenerator = builder.fileNameGenerator;
        cacheDir = builder.cacheDir;
        maxSize = builder.maxSize;
        maxCount = builder.maxCount;
    }

    public boolean b(String url) {
        return file(url).exists();
    }

    public String a(String url) {
        final File file = file(url);
        if (file.exists()) {
            return file.getAbsolutePath();
        }
        if (downloading.add(file.getName())) {
            new Thread(() -> download(url, file)).start();
        }
        return url;
    }

    private File file(String url) {
        return new File(cacheDir, fileNameGenerator.a(url));
    }

    private void download(String url, File file) {
        File partial = new File(file.getPath() + PARTIAL);
        try {
            cacheDir.mkdirs();
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partial)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                connection.disconnect();
            }
            if (partial.renameTo(file)) {
                trim();
            }
        } catch (IOException e) {
            Log.e("VideoCache", "download of " + url + " failed: " + e);
        } finally {
            partial.delete();
            downloading.remove(file.getName());
        }
    }

    private synchronized void trim() {
        File[] files = cacheDir.listFiles(file -> file.isFile() && !file.getName().endsWith(PARTIAL));
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        long size = 0;
        for (File file : files) {
            size += file.length();
        }
        int count = files.length;
        for (int i = 0; i < files.length && (size > maxSize || count > maxCount); i++) {
            size -= files[i].length();
            count--;
            files[i].delete();
        }
    }

    public static class a_2 {
        private c_2 fileNameGenerator;
        private File cacheDir;
        private long maxSize;
        private int maxCount;

        public a_2(Context context) {
        }

        public a_2 a(c_2 fileNameGenerator) {
            this.fileNameGenerator = fileNameGenerator;
            return this;
        }

        public a_2 a(File cacheDir) {
            this.cacheDir = cacheDir;
            return this;
        }

        public a_2 a(long maxSize) {
            this.maxSize = maxSize;
            return this;
        }

        public a_2 a(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }

        public f a() {
            return new f(this);
        }
    }
}
