/*
 * Collects form fields and file parts, then sends them as one POST on a shared cached thread pool.
 * send() submits execute() once and keeps its Future, and getResponse() blocks on that Future.
 * execute() opens the connection with 15 s connect and read timeouts and writes either a
 * URL-encoded body, when no file was added, or a multipart body. It rejects any non-2xx status and
 * reads the body as UTF-8 text.
 */
package com.privevia.network.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * One POST to a URL: form fields, sent URL-encoded, or together with files as multipart form
 * data. send() starts it on a background thread; getResponse() waits for the answer's body.
 */
public class HttpRequest {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final int TIMEOUT_MS = 15000;

    private final String url;
    /**
     * A LinkedHashMap keeps fields in the order they were added; adding the same name again
     * replaces the value but keeps its first position.
     */
    private final Map<String, String> params = new LinkedHashMap<>();
    /**
     * Each entry is {field name, File, file name sent}; writeMultipart reads index 0 and 2 as text
     * and casts index 1 to File.
     */
    private final List<Object[]> files = new ArrayList<>();
    /**
     * Null until the first send(); after that it always holds the same Future.
     */
    private Future<String> response;

    private HttpRequest(String url) {
        this.url = url;
    }

    public static HttpRequest create(String url) {
        return new HttpRequest(url);
    }

    /**
     * A null value is left out of the request.
     */
    public HttpRequest addParam(String name, String value) {
        if (value != null) {
            params.put(name, value);
        }
        return this;
    }

    public HttpRequest addFile(String name, File file, String fileName) {
        files.add(new Object[]{name, file, fileName});
        return this;
    }

    /**
     * Synchronized so that send() and getResponse(), called at once from two threads, still submit
     * execute() only one time.
     */
    public synchronized void send() {
        if (response == null) {
            response = EXECUTOR.submit(this::execute);
        }
    }

    /**
     * Waits for the body of the answer, sending the request first if send() was not called.
     * Throws when the server can't be reached or answers with an HTTP error.
     */
    public String getResponse() throws IOException {
        send();
        try {
            // Blocks until the worker thread ends; the only time limits are the connection's
            // connect and read timeouts.
            return response.get();
        } catch (InterruptedException e) {
            throw new IOException(e);
        } catch (ExecutionException e) {
            // Unwraps the worker's IOException so the caller sees the original error, such as
            // "HTTP 500 from ..."; any other cause is wrapped in a new IOException.
            throw e.getCause() instanceof IOException ? (IOException) e.getCause() : new IOException(e.getCause());
        }
    }

    private String execute() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // The boundary is the nanoTime in hex after four dashes; for example, 255 ns gives
        // "----ff".
        String boundary = "----" + Long.toHexString(System.nanoTime());
        connection.setRequestProperty("Content-Type", files.isEmpty()
                ? "application/x-www-form-urlencoded; charset=UTF-8"
                : "multipart/form-data; boundary=" + boundary);
        // Closing the output stream ends the body before getResponseCode() is read.
        try (OutputStream out = connection.getOutputStream()) {
            if (files.isEmpty()) {
                out.write(encodeForm().getBytes(StandardCharsets.UTF_8));
            } else {
                writeMultipart(out, boundary);
            }
        }
        int code = connection.getResponseCode();
        // Integer division keeps only the status class: 204 / 100 is 2 and passes, while 302 / 100
        // is 3 and throws.
        if (code / 100 != 2) {
            throw new IOException("HTTP " + code + " from " + url);
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            copy(in, body);
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Each name and value is URL-encoded; for example, {a: "1 2", b: "x&y"} becomes
     * "a=1+2&b=x%26y".
     */
    private String encodeForm() throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        return form.toString();
    }

    private void writeMultipart(OutputStream out, String boundary) throws IOException {
        // In the multipart body, field values are written as raw UTF-8 text and are not
        // URL-encoded.
        for (Map.Entry<String, String> param : params.entrySet()) {
            write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
                    + "\"\r\n\r\n" + param.getValue() + "\r\n");
        }
        for (Object[] file : files) {
            write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file[0]
                    + "\"; filename=\"" + file[2] + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
            // The file is streamed into the body in 8 KB chunks, so it is never held whole in
            // memory.
            try (InputStream in = new FileInputStream((File) file[1])) {
                copy(in, out);
            }
            write(out, "\r\n");
        }
        // The closing boundary ends with "--" after the last part; it is written even when the
        // file list is empty.
        write(out, "--" + boundary + "--\r\n");
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // The loop stops when read returns 0 or -1.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }

    private static void write(OutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }
}
