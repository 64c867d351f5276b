/*
 * Downloads a remote file in byte ranges into a folder on external storage. getSize asks the
 * server for the length and creates the local file at that size, so each later down call can write
 * its range at its own offset. The isPause flag is shared by every down running on one task and
 * stops each after its current chunk.
 */
package com.velnodex.redline.download;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask {


    public final String DOWNLOAD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/RedLine";
    /**
     * Volatile so the loop in down sees a change made on another thread without further
     * synchronization.
     */
    public volatile boolean isPause = false;
    /**
     * Stays -1 until getSize gets a 200 answer with a Content-Length.
     */
    public long length = -1;


    public long getSize(String urlPath, String path) {

        RandomAccessFile raf = null;
        HttpURLConnection conn = null;

        try {
            URL url = new URL(urlPath);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("GET");
            Log.i("DaoExample", "--1");
            if (conn.getResponseCode() == 200) {
                Log.i("DaoExample", "--2");
                length = conn.getContentLength();
            }
            Log.i("DaoExample", "--3");
            File dir = new File(DOWNLOAD_PATH);
            if (!dir.exists()) {
                dir.mkdir();
            }

            File file = new File(dir, path);
            raf = new RandomAccessFile(file, "rwd");
            // Sizing the file up front lets a range be written at its final offset before the
            // bytes ahead of it arrive.
            raf.setLength(length);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) conn.disconnect();
            try {
                if (raf != null) {
                    raf.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return length;
    }


    /**
     * Copies bytes part..mend to the same offsets in the file. Nothing is written if the server
     * ignores Range and answers other than 206; that answer or a failed request reports the part
     * paused at its offset.
     */
    public void down(DownloadBean bean, DownloadCallBack callBack) {

        RandomAccessFile raf = null;
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            URL url = new URL(bean.urlPath);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("GET");
            long start = bean.part;
            // Range ends are inclusive: part 0 and mend 99 ask for 100 bytes.
            conn.setRequestProperty("Range", "bytes=" + start + "-" + bean.mend);

            File file = new File(DOWNLOAD_PATH, bean.fileName);
            // Mode rwd writes each chunk's content through to storage before write returns.
            raf = new RandomAccessFile(file, "rwd");
            // Seeking to the range start places received bytes at their offset in the whole file.
            raf.seek(start);

            if (conn.getResponseCode() == 206) {
                in = conn.getInputStream();
                int len = -1;
                byte[] buffer = new byte[1024 * 512];
                while (true) {
                    len = in.read(buffer);
                    if (len == -1) {
                        callBack.finish(bean.part);
                        break;
                    }
                    raf.write(buffer, 0, len);
                    // part moves past each written chunk, so the offset sent with loading, pause
                    // or finish counts only bytes already in the file.
                    bean.part = bean.part + len;
                    callBack.loading(bean.part, bean.mend);
                    // The flag is read only between chunks, so up to one more 512 KiB buffer is
                    // written after it is set.
                    if (isPause) {
                        callBack.pause(bean.part);
                        break;
                    }
                }
            } else {

                Log.i("测试", "- -");
                callBack.pause(bean.part);
            }

        } catch (Exception e) {
            e.printStackTrace();
            callBack.pause(bean.part);
        } finally {
            try {
                if (conn != null) conn.disconnect();
                if (raf != null)
                    raf.close();
                if (in != null)
                    in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
