/*
 * Downloads a url synchronously into a temporary file next to the target and renames it over the
 * target only once the whole body is written; start and progress go to DownloadObserver, which
 * also keeps the listeners added here.
 */
package x4;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import g8.OkHttpClientProvider;
import observer.DownloadListener;
import observer.DownloadObserver;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import util.AppConfig;

/**
 * Fetches one url into a file with the shared OkHttp client and reports its start and progress
 * (each whole percent) through DownloadObserver.
 */
public class Downloader {

    public static void addListener(DownloadListener listener) {
        DownloadObserver.addListener(listener);
    }

    public static void removeListener(DownloadListener listener) {
        DownloadObserver.removeListener(listener);
    }

    /**
     * Blocks; the file appears only once it is complete. Returns whether it was saved.
     */
    public static boolean download(String url, File file, DownloadListener listener) {
        DownloadObserver.notifyStart(url, listener);
        // A failed or cut-off download leaves at most this .tmp file, which is deleted at the end,
        // never a partial file at the target path.
        File temp = new File(file.getPath() + ".tmp");
        boolean saved = false;
        Request request = new Request.Builder().url(url).build();
        try (Response response = OkHttpClientProvider.getInstance().getClient().newCall(request).execute()) {
            ResponseBody body = response.body();
            if (response.isSuccessful() && body != null) {
                // The target must have a parent path, because getParentFile is used without a
                // check.
                file.getParentFile().mkdirs();
                // contentLength is -1 when the response gives no length; total > 0 then fails and
                // only the start is reported, never progress.
                long total = body.contentLength();
                long current = 0;
                int percent = -1;
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(temp)) {
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) > 0) {
                        out.write(buffer, 0, count);
                        current += count;
                        // percent starts at -1, so the first read always reports; after that a
                        // report goes out only when the whole percent changes, e.g. total 100000
                        // and a first read of 8192 gives 8192*100/100000 = 8.
                        if (total > 0 && current * 100 / total != percent) {
                            percent = (int) (current * 100 / total);
                            DownloadObserver.notifyProgress(url, current, total, listener);
                        }
                    }
                }
                // renameTo returns false when the move fails, leaving saved false.
                saved = temp.renameTo(file);
            }
        } catch (Exception e) {
            // Network, HTTP and file errors are logged, and the method returns false instead of
            // throwing.
            AppConfig.logError("Downloader", e);
        }
        // After a successful rename this path no longer exists, so the delete only clears up after
        // a failure.
        temp.delete();
        return saved;
    }
}
