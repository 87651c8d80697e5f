// Stand-in for xUtils 2's RequestParams: query-string parameters and file parts for a multipart body.
package com.lidroid.xutils.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * toUrl appends the query pairs in insertion order, keeping duplicates and sending a null value as
 * empty. writeBody streams the files as multipart parts, keyed by part name so a repeated name
 * replaces the earlier file, or sends an empty fixed-length body when there are none.
 */
public class RequestParams {
    private final List<String[]> query = new ArrayList<String[]>();
    private final Map<String, File> files = new LinkedHashMap<String, File>();

    public void addQueryStringParameter(String name, String value) {
        query.add(new String[]{name, value});
    }

    public void addBodyParameter(String name, File file) {
        files.put(name, file);
    }

    /** url with the query parameters appended, URL-encoded */
    public String toUrl(String url) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder(url);
        char sep = url.indexOf('?') < 0 ? '?' : '&';
        for (String[] p : query) {
            sb.append(sep).append(URLEncoder.encode(p[0], "UTF-8")).append('=')
                    .append(URLEncoder.encode(p[1] == null ? "" : p[1], "UTF-8"));
            sep = '&';
        }
        return sb.toString();
    }

    /** writes the multipart body of the file parts; an empty body when there are none */
    public void writeBody(HttpURLConnection conn) throws IOException {
        if (files.isEmpty()) {
            conn.setFixedLengthStreamingMode(0);
            conn.getOutputStream().close();
            return;
        }
        String boundary = "----part" + System.nanoTime();
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        OutputStream out = conn.getOutputStream();
        byte[] buf = new byte[8192];
        for (Map.Entry<String, File> e : files.entrySet()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                    + "\"; filename=\"" + e.getValue().getName()
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            InputStream in = new FileInputStream(e.getValue());
            try {
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            } finally {
                in.close();
            }
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        out.close();
    }
}
