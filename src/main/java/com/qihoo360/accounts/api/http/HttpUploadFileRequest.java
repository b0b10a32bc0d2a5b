/*
 * Uploads one in-memory file as a single multipart/form-data POST over HttpURLConnection and
 * returns the response body read as UTF-8. The caller sets the target with setUri and the bytes
 * with setByteArrayOutputStream before execute. Other setters add query parameters, a Cookie
 * header, timeouts and the image subtype. exec opens the connection, writes the body through
 * fillImgFromData, accepts only HTTP 200, reads the body and records response cookies. Every
 * failure surfaces as an HttpRequestException with a numeric code.
 */
package com.qihoo360.accounts.api.http;

import com.qihoo360.accounts.api.util.HttpUrlConnectionUtils;
import com.qihoo360.accounts.api.util.URLEncodedUtils;
import com.qihoo360.accounts.config.uitls.io.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * 上传文件接口，采用了httpUrlConnection
 */
public class HttpUploadFileRequest {
    protected URI uri;
    /**
     * Values are milliseconds: 20 s to connect and 30 s to wait for data once connected.
     */
    protected int connTimeout = 20000;
    protected int soTimeout = 30000;
    protected boolean mIsHttpsConnection = false;

    String TWOHYPHENS = "--";
    String RESPONSE_EXCE_MSG = "server response exception";
    String DECODE_EXCE_MSG = "receive response data exception";
    String PROTOCOL_EXCE_MSG = "client protocol exception";
    String ENCODE_EXCE_MSG = "sned request data exception";
    String UNKNOWN_EXCE_MSG = "unknow exception";

    private String FORM_END = "\r\n";
    /**
     * The header names the boundary as is, and body lines prefix it with "--". By the multipart
     * rules it must not occur inside the file bytes.
     */
    private String BOUNDARY = "-----------------------quc360"; // 表分割线

    private String mNewName = "image.png"; // 文件新名字
    private String mUploadName = "head_shot"; // 表单名字
    private String mFileType = "png"; // 文件类型
    /**
     * Stays null until setPostParameters is called, so by default the URL has no query string.
     */
    private String mPostParameters = null; // Post方法URL后的参数
    private String requestCookie; // 请求头中携带的 Cookie
    /**
     * Starts as an empty map so the null check in exec passes and cookies are captured. exec then
     * replaces it with the map read from the connection.
     */
    private Map<String, String> responseCookie = new HashMap<String, String>(); // post 返回的 Cookie
    private ByteArrayOutputStream mBaos;
    private static final String TAG = "HttpUploadFileRequest";

    public String execute() throws HttpRequestException {
        return exec();
    }

    /**
     * request the url and return response data
     **/
    private String exec() throws HttpRequestException {
        HttpURLConnection urlConn = null;
        InputStream responseStream = null;
        try {
            if (null != mPostParameters) {
                // The encoded parameters are joined to the URI text with a "?", so they travel in
                // the URL while the body carries only the file.
                urlConn = (HttpURLConnection) new URL(uri.toString() + "?" + mPostParameters).openConnection();
            } else {
                urlConn = (HttpURLConnection) new URL(uri.toString()).openConnection();
            }
            urlConn.setConnectTimeout(connTimeout);
            urlConn.setReadTimeout(soTimeout);
            urlConn.setDoInput(true);
            // Output must be enabled, and the method and headers set, before fillImgFromData opens
            // the output stream, because headers can no longer change once the request starts.
            urlConn.setDoOutput(true);
            urlConn.setUseCaches(false);
            urlConn.setRequestMethod("POST");
            if (null != requestCookie) {
                urlConn.setRequestProperty("Cookie", requestCookie);
            }
            // Writes the whole body. getResponseCode then completes the request and reads the
            // status.
            fillImgFromData(urlConn);

            final int responseCode = urlConn.getResponseCode();
            // Any status other than 200, including other 2xx codes, becomes an exception carrying
            // that status as its code.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new HttpRequestException(responseCode, RESPONSE_EXCE_MSG);
            }

            try {
                responseStream = urlConn.getInputStream();
            } catch (IOException e) {
                // Failing to open the response stream maps to code 20102.
                throw new HttpRequestException(20102, DECODE_EXCE_MSG, e);
            }

            if (null != responseCookie) {
                responseCookie = HttpUrlConnectionUtils.getResponseCookie(urlConn);
            }

            // The whole body is read before disconnecting.
            String retStr = IOUtils.toString(responseStream, Charset.forName("UTF-8"));
            urlConn.disconnect();
            return retStr;
        } catch (ProtocolException e) {
            // Protocol errors, such as an unsupported request method, map to code 20101.
            throw new HttpRequestException(20101, PROTOCOL_EXCE_MSG, e);
        } catch (SocketTimeoutException e) {
            // A connect or read timeout maps to code 20104.
            throw new HttpRequestException(20104, PROTOCOL_EXCE_MSG, e);
        } catch (HttpRequestException e) {
            // Rethrown as is, so codes set above are not rewrapped as 20107 by the generic catch
            // below.
            throw e;
        } catch (Exception e) {
            // Any other failure maps to 20107. This includes a NullPointerException from an unset
            // uri or byte buffer.
            throw new HttpRequestException(20107, UNKNOWN_EXCE_MSG, e);
        } finally {
            // Runs on success and on failure alike, closing the stream and releasing the
            // connection.
            if (null != responseStream) {
                try {
                    responseStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != urlConn) {
                urlConn.disconnect();
            }
        }
    }

    /**
     * complete body data
     */
    private void fillImgFromData(HttpURLConnection conn) throws IOException {
        // Set the request property
        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.setRequestProperty("Charset", "UTF-8");
        conn.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + BOUNDARY);

        // add form parameter
        // e.g.
        // --######
        // Content-Disposition: form-data; name="image"; filename="upfile.png"
        // Content-Type: image/png
        //
        // BINARY DATA HERE
        // --######--
        DataOutputStream ds = new DataOutputStream(conn.getOutputStream());
        // The part is built from a boundary line, the disposition and type headers, a blank line,
        // the raw bytes, a CRLF, and a closing boundary ending in "--".
        ds.writeBytes(TWOHYPHENS + BOUNDARY + FORM_END);
        ds.writeBytes("Content-Disposition: form-data; name=\"" + mUploadName + "\";filename=\"" + mNewName + "\""
                + FORM_END);
        ds.writeBytes("Content-Type: image/" + mFileType + FORM_END);
        ds.writeBytes(FORM_END);
        // send file binary Data
        ds.write(mBaos.toByteArray());
        ds.writeBytes(FORM_END);
        // set end line
        ds.writeBytes(TWOHYPHENS + BOUNDARY + TWOHYPHENS + FORM_END);
        // The stream is flushed here and not closed, and reading the response code afterwards
        // finishes the request.
        ds.flush();
    }

    /**
     * Rebuilds uri with the http scheme, keeping host and path but dropping port, query and
     * fragment. On URISyntaxException uri stays as it was.
     */
    protected void changeHttpUri() {
        try {
            String host = uri.getHost();
            String path = uri.getPath();
            uri = new URI("http", host, path, null);
        } catch (URISyntaxException e) {

        }
    }

    public void setFileType(String type) {
        mFileType = type;
    }

    public void setByteArrayOutputStream(ByteArrayOutputStream baos) {
        mBaos = baos;
    }

    public void setUri(URI uri) {
        // The flag is only ever set here. A later non-https uri leaves it as it was.
        if ("https".equals(uri.getScheme())) {
            mIsHttpsConnection = true;
        }
        this.uri = uri;
    }

    public void setConnTimeout(int connTimeout) {
        this.connTimeout = connTimeout;
    }

    public void setSoTimeout(int soTimeout) {
        this.soTimeout = soTimeout;
    }

    public void setRequestCookie(String requestCookie) {
        this.requestCookie = requestCookie;
    }

    /**
     * Cookies from the latest successful response, or an empty map before any response has been
     * read.
     */
    public Map<String, String> getResponseCookie() {
        return responseCookie;
    }

    /**
     * set Post Parameters in URL
     */
    public void setPostParameters(Map<String, String> parameters) {
        // Encoded once here and reused by every later execute until it is set again.
        mPostParameters = URLEncodedUtils.format(parameters, "UTF-8");
    }
}
