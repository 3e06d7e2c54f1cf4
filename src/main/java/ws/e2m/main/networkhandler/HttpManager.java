/*
 * Fetches a URL over HttpURLConnection. getByteArray reads a 200 answer fully into memory, and
 * downloadFromUrl writes those bytes to a file and returns its path. Every failure comes back as
 * null rather than an exception.
 */
package ws.e2m.main.networkhandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpManager {

    /** Writes the body to dirPath/fileName and returns its absolute path, or null, leaving no file, when it fails. */
    public String downloadFromUrl(String url, String dirPath, String fileName) {
        // The body is read before the file is opened, so a 404 or network error returns here
        // without creating any file.
        byte[] body = getByteArray(url);
        if (body == null) {
            return null;
        }
        File file = new File(dirPath, fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(body);
        } catch (IOException e) {
            // Removes a partly written file so a truncated icon is not left to pass as a finished
            // download.
            file.delete();
            return null;
        }
        return file.getAbsolutePath();
    }

    /** The body of a 200 answer, else null. */
    public byte[] getByteArray(String url) {
        HttpURLConnection connection = null;
        try {
            // A malformed URL throws MalformedURLException, an IOException, so it too yields null.
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    body.write(buffer, 0, count);
                }
            }
            return body.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            // Runs on every exit, including the early return for a non-200 code.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
