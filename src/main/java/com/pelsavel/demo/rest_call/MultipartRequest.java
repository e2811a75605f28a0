/*
 * Sends an already built multipart/form-data body by HTTP POST through Volley and hands the
 * listener the whole NetworkResponse, with its status, headers and bytes, instead of parsed text.
 * A caller takes a boundary from getBoundary and turns it into the content type with getMimiType.
 * It writes each part into a DataOutputStream with buildPart or buildTextPart, using that same
 * boundary, and passes the bytes and the type to the constructor. Volley later reads them back
 * unchanged through getBody and getBodyContentType.
 */
package com.pelsavel.demo.rest_call;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.util.Map;

/**
 * POSTs a multipart/form-data body that the caller has already built with buildPart and
 * buildTextPart (closing line included) and hands the raw NetworkResponse to the listener.
 */
public class MultipartRequest extends Request<NetworkResponse> {
    /**
     * Each part opens with twoHyphens + boundary + lineEnd. By the multipart format the body ends
     * with twoHyphens + boundary + twoHyphens + lineEnd, which neither builder writes.
     */
    public static final String twoHyphens = "--";
    /**
     * Multipart lines end in CRLF, not a bare newline.
     */
    public static final String lineEnd = "\r\n";

    private final Response.Listener<NetworkResponse> mListener;
    private final Map<String, String> mHeaders;
    private final String mMimeType;
    private final byte[] mMultipartBody;

    /**
     * headers may be null; mimeType comes from getMimiType with the boundary the body was built
     * with.
     */
    public MultipartRequest(String url, Map<String, String> headers, String mimeType, byte[] multipartBody,
                            Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.mListener = listener;
        this.mHeaders = headers;
        this.mMimeType = mimeType;
        this.mMultipartBody = multipartBody;
    }

    public static String getBoundary() {
        // The current time in milliseconds makes boundaries taken at different times differ; for
        // example, at 1000 ms the boundary is "----DemoBoundary1000".
        return "----DemoBoundary" + System.currentTimeMillis();
    }

    public static String getMimiType(String boundary) {
        return "multipart/form-data;boundary=" + boundary;
    }

    /**
     * Writes one file part under the form field "file".
     */
    public static void buildPart(DataOutputStream dataOutputStream, byte[] fileData, String fileName, String boundary) throws IOException {
        // The type is guessed from the file name alone; a name it cannot map gives null and falls
        // back to the generic binary type.
        String contentType = URLConnection.guessContentTypeFromName(fileName);
        if (contentType == null) {
            contentType = "application/octet-stream";
        }
        dataOutputStream.writeBytes(twoHyphens + boundary + lineEnd);
        // The file name is written as UTF-8 bytes because writeBytes keeps only the low byte of
        // each char, which would mangle non-ASCII names.
        dataOutputStream.write(("Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"" + lineEnd).getBytes("UTF-8"));
        dataOutputStream.writeBytes("Content-Type: " + contentType + lineEnd);
        // The empty line ends the part's headers; the raw data follows it.
        dataOutputStream.writeBytes(lineEnd);
        dataOutputStream.write(fileData);
        // The line end after the data puts the next boundary on its own line.
        dataOutputStream.writeBytes(lineEnd);
    }

    /**
     * Writes one text field part.
     */
    public static void buildTextPart(DataOutputStream dataOutputStream, String name, String value, String boundary) throws IOException {
        dataOutputStream.writeBytes(twoHyphens + boundary + lineEnd);
        // The field name goes out as UTF-8 for the same reason as the file name in buildPart.
        dataOutputStream.write(("Content-Disposition: form-data; name=\"" + name + "\"" + lineEnd).getBytes("UTF-8"));
        dataOutputStream.writeBytes("Content-Type: text/plain; charset=UTF-8" + lineEnd);
        dataOutputStream.writeBytes(lineEnd);
        // Encoded as UTF-8 to match the charset declared in this part's header.
        dataOutputStream.write(value.getBytes("UTF-8"));
        dataOutputStream.writeBytes(lineEnd);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A null map falls back to Volley's default headers.
        return (mHeaders != null) ? mHeaders : super.getHeaders();
    }

    @Override
    public String getBodyContentType() {
        // This must carry the same boundary the body was built with, or the server cannot split
        // the parts.
        return mMimeType;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        return mMultipartBody;
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // The response is passed on unchanged, with a cache entry built from its headers.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        // mListener is called without a null check, so the constructor must get a non-null
        // listener.
        mListener.onResponse(response);
    }
}
