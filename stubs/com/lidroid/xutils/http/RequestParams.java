// Stand-in for xUtils 2's RequestParams: query string, form body and file parameters of a request.
// A null value is sent as an empty one; a null file is left out.
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicNameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class RequestParams {

    private final List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
    private final List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();
    private final Map<String, File> fileParams = new LinkedHashMap<String, File>();

    public void addQueryStringParameter(String name, String value) {
        queryParams.add(new BasicNameValuePair(name, value == null ? "" : value));
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new BasicNameValuePair(name, value == null ? "" : value));
    }

    public void addBodyParameter(String name, File file) {
        if (file != null) {
            fileParams.put(name, file);
        }
    }

    public List<NameValuePair> getQueryStringParams() {
        return queryParams;
    }

    /** A url-encoded form, or a multipart/form-data body once a file is added. */
    public HttpEntity getEntity() throws IOException {
        if (fileParams.isEmpty()) {
            return new UrlEncodedFormEntity(bodyParams, "UTF-8");
        }
        String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (NameValuePair pair : bodyParams) {
            writePart(out, boundary, pair.getName(), null, pair.getValue().getBytes("UTF-8"));
        }
        for (Map.Entry<String, File> entry : fileParams.entrySet()) {
            File file = entry.getValue();
            // The whole file is read into memory here while the entity is built, whereas the
            // multipart entity of xUtils writes file bodies from disk as the request is sent.
            writePart(out, boundary, entry.getKey(), file.getName(), Files.readAllBytes(file.toPath()));
        }
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        ByteArrayEntity entity = new ByteArrayEntity(out.toByteArray());
        entity.setContentType("multipart/form-data; boundary=" + boundary);
        return entity;
    }

    private static void writePart(ByteArrayOutputStream out, String boundary, String name,
                                  String fileName, byte[] data) throws IOException {
        String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"";
        if (fileName != null) {
            head += "; filename=\"" + fileName + "\"\r\nContent-Type: application/octet-stream";
        } else {
            head += "\r\nContent-Type: text/plain; charset=UTF-8";
        }
        out.write((head + "\r\n\r\n").getBytes("UTF-8"));
        out.write(data);
        out.write("\r\n".getBytes("UTF-8"));
    }
}
