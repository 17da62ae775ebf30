/*
 * Builds a multipart/form-data POST body by hand and writes it inside openConnection, so the
 * request body is complete before the connection is returned. Callers queue text and file parts
 * with addStringParam and addFileParam; these must be added before openConnection runs, since it
 * reads both lists once. Text parts are written first, then files, each opened by the same
 * per-instance boundary and the body closed by that boundary with a trailing "--".
 */
package valritia.framework.webservice;

import android.content.Context;

import valritia.framework.handler.UploadFileParamHandler;
import valritia.framework.handler.UploadStringParamHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Sends text and file parts to a web service as one multipart/form-data POST. The listeners and
 * the progress dialog work as in WebServiceRequest.
 */
public class WebServiceUpload extends WebServiceRequest {

    /**
     * One random boundary per upload, e.g. "----" plus a 36-character UUID, so it is very unlikely
     * to occur inside any part's data.
     */
    private final String mBoundary = "----" + UUID.randomUUID().toString();
    private final ArrayList<UploadStringParamHandler> mStringParams = new ArrayList<>();
    private final ArrayList<UploadFileParamHandler> mFileParams = new ArrayList<>();

    public WebServiceUpload(Context context) {
        super(context, Method.POST);
    }

    public void addStringParam(UploadStringParamHandler param) {
        mStringParams.add(param);
    }

    public void addFileParam(UploadFileParamHandler param) {
        mFileParams.add(param);
    }

    @Override
    protected HttpURLConnection openConnection() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(getURL()).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // The boundary in this header must match the delimiters written below byte for byte, or
        // the server cannot split the parts.
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + mBoundary);
        // Opening the output stream here starts sending the request, so the method and headers
        // above must be set first.
        OutputStream out = connection.getOutputStream();
        for (UploadStringParamHandler param : mStringParams) {
            write(out, "--" + mBoundary + "\r\nContent-Disposition: form-data; name=\"" + param.getName()
                    + "\"\r\n\r\n" + param.getValue() + "\r\n");
        }
        for (UploadFileParamHandler param : mFileParams) {
            File file = new File(param.getFilePath());
            write(out, "--" + mBoundary + "\r\nContent-Disposition: form-data; name=\"" + param.getName()
                    + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
            InputStream in = new FileInputStream(file);
            byte[] buffer = new byte[4096];
            // Copies the file in 4096-byte chunks; read returns -1 at end of file, and n may be
            // smaller than the buffer on the last chunk.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            // The CRLF ends this part's data so the next delimiter starts on its own line.
            write(out, "\r\n");
        }
        // With no parts queued, the body is only this closing delimiter.
        write(out, "--" + mBoundary + "--\r\n");
        out.close();
        return connection;
    }

    private static void write(OutputStream out, String text) throws IOException {
        // Names and values are encoded as UTF-8, so non-ASCII text sends more bytes than it has
        // characters.
        out.write(text.getBytes("UTF-8"));
    }
}
