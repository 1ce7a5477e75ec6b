/*
 * Base for delegates that call JSON-over-HTTP services through HttpURLConnection. The public do*
 * helpers funnel into executeRequest, which does four things in order. constructUrl builds the URL
 * from the context's server URL or the configured base URL, an "api" segment and positional {n}
 * placeholders. JSON and session headers from the UserContext are set and any body is written. A
 * 2xx reply is parsed into a JsonNode, while any other status becomes a RuntimeException carrying
 * the server's "description" when present. Subclasses change routing and headers by overriding
 * appendApi, getSessionIdToken, getBaseUrl and addHeaders, while multipart upload and file
 * download use their own connection code with a longer read timeout.
 */
package com.valmeto.saas.delegate;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valmeto.saas.core.UserContext;
import com.valmeto.saas.utils.Configuration;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.log4j.Logger;

public class BaseDelegate {
    private static final Logger LOG = Logger.getLogger(BaseDelegate.class);
    /**
     * Read timeout of 5 minutes (300000 ms) for ordinary JSON requests.
     */
    public final static int REQUEST_TIMEOUT = 5 * 60 * 1000;
    /**
     * Read timeout of 10 minutes (600000 ms) used by multipart uploads and file downloads.
     */
    public final static int REQUEST_UPLOAD_TIMEOUT = 10 * 60 * 1000;

    /**
     * 30 seconds to establish a connection, shared by all three request paths.
     */
    public final static int CONNECT_TIMEOUT    = 30 * 1000;

    protected Configuration configuration;
    protected ObjectMapper  objectMapper;
    /**
     * Read on every request for the server URL, session id and session header name, so changes to
     * the context apply to later calls.
     */
    protected UserContext   context;


    enum HttpMethod {GET, POST, PUT, DELETE}

    /**
     * Multipart bodies need CRLF between delimiter, part headers, blank line and content.
     */
    private static String CRLF = "\r\n";
    /**
     * When true, request bodies are logged and the configured username is printed with a masked
     * suffix; nothing in this class sets it.
     */
    protected boolean isDebug = false;


    public BaseDelegate(Configuration configuration, ObjectMapper om, UserContext context) {
        this.configuration = configuration;
        this.objectMapper = om;
        this.context = context;

    }

    /**
     * The map is sent as HTTP request headers, not as query parameters, because executeRequest
     * passes each entry to setRequestProperty.
     */
    public final JsonNode doGet(String url, Map<String, String> requestParameters, Object... args) {
        return executeRequest(HttpMethod.GET, url, args, (String) null, requestParameters);
    }

    public final JsonNode doGet(String url, Object... args) {
        return executeRequest(HttpMethod.GET, url, args, (String) null);
    }

    /**
     * POST without a body: executeRequest calls connect() instead of writing an output stream.
     */
    public final JsonNode doPost(String url, Object... args) {
        return executeRequest(HttpMethod.POST, url, args, (String) null);
    }

    /**
     * Serializes the node first, then sends it with the map entries added as request headers.
     */
    public final JsonNode doPost(String url, JsonNode request, Map<String, String> requestParameters, Object... args) {
        StringWriter writer = jsonToString(request);
        return executeRequest(HttpMethod.POST, url, args, writer.toString(), requestParameters);
    }
    public final JsonNode doPost(String url, JsonNode request, Object... args) {
        StringWriter writer = jsonToString(request);
        return executeRequest(HttpMethod.POST, url, args, writer.toString());
    }
    public final JsonNode doPut(String url, JsonNode request, Object... args) {
        StringWriter writer = jsonToString(request);
        return executeRequest(HttpMethod.PUT, url, args, writer.toString());
    }

    /**
     * Each map entry becomes one form part: BinaryResource values become file parts and any other
     * value is sent as its String.valueOf text.
     */
    public final JsonNode doUploadFile(String url, Map<String, Object> values, Object... args) {
        return executeRequest(HttpMethod.POST, url, args, values);
    }

    public final JsonNode doDelete(String url, Map<String, String> requestParameters, Object... args) {
        return executeRequest(HttpMethod.DELETE, url, args, (String) null, requestParameters);
    }

    protected final JsonNode doDelete(String url, Object... args) {
        return executeRequest(HttpMethod.DELETE, url, args, (String) null);
    }


    /**
     * Serializes through the shared ObjectMapper and wraps every failure in a RuntimeException, so
     * the do* methods declare no checked exceptions.
     */
    protected StringWriter jsonToString(JsonNode request) {
        try {
            StringWriter writer = new StringWriter();
            objectMapper.writeValue(writer, request);
            return writer;
        } catch (JsonGenerationException e) {
            throw new RuntimeException("Cannot serialize json object", e);
        } catch (JsonMappingException e) {
            throw new RuntimeException("Cannot serialize json object", e);
        } catch (IOException e) {
            throw new RuntimeException("Cannot serialize json object", e);
        }
    }

    protected String constructUrl(String url, Object[] args) {
        StringBuilder sb = new StringBuilder();

        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            sb.append(context.getServerUrl() == null ? getBaseUrl() : context.getServerUrl());
            // Adds one slash when the base lacks a trailing one; a base that already ends with '/'
            // is left as it is.
            if (sb.charAt(sb.length() - 1) != '/') {
                sb.append('/');
            }
            appendApi(url, sb);
        }

        sb.append(url);

        // Varargs with no arguments give an empty array, not null, so this only returns early for
        // an explicit null array.
        if (args == null) return sb.toString();

        for (int i = 0; i < args.length; i++) {
            int index = -1;
            String argName = "{" + i + "}";
            // Replaces every occurrence of the same placeholder; URLEncoder turns braces into %7B
            // and %7D, so a replacement value can never create another placeholder and the loop
            // ends.
            while ((index = sb.indexOf(argName)) != -1) {
                String encodedValue = String.valueOf(args[i]);
                try {
                    // Form-style encoding, so spaces become '+'; if UTF-8 were unavailable the raw
                    // value would be used after logging a warning.
                    encodedValue = URLEncoder.encode(encodedValue, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    LOG.warn("Cannot encode URL arguments", e);
                }

                sb.replace(index, index + argName.length(), encodedValue);
            }
        }
        return sb.toString();
    }

    /**
     * Adds "api" and a slash unless the path already starts with one, so "x" and "/x" both become
     * "api/x". Delegates whose URLs need no "api" segment override this to add nothing.
     */
    protected void appendApi(String url, StringBuilder sb) {
        sb.append("api");
        if (url.charAt(0) != '/') sb.append('/');
    }

    protected String getBaseUrl() {
        return configuration.getBaseUrl();
    }

    /**
     * Name of the header that carries the session id: the context's choice, else "icSessionId".
     */
    protected String getSessionIdToken()  {
        if(context.getSessionIdToken() != null) {
            return context.getSessionIdToken();
        }
        return "icSessionId";
    }

    private JsonNode executeRequest(HttpMethod type, String targetURL, Object[] args, String body) {
        return executeRequest(type, targetURL, args, body, null);
    }

    /**
     * Main JSON request path. Headers are set in a fixed order, and a later setRequestProperty
     * with the same name replaces an earlier one. Entries in requestProperties therefore override
     * Accept and Content-Type from addHeaders, and the session header overrides both.
     */
    private JsonNode executeRequest(HttpMethod type, String targetURL, Object[] args, String body,
            Map<String, String> requestProperties) {
        URL url = null;
        HttpURLConnection connection = null;
        try {
            // Create connection
            url = new URL(constructUrl(targetURL, args));
            // Prints every resolved URL to standard output, in addition to the debug log below.
            System.out.println(url);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(type.name());
            addHeaders(connection);
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(REQUEST_TIMEOUT);

            if (body != null) {
                // Length is counted in UTF-8 bytes, not characters, matching the bytes written
                // below; "é" counts as 2.
                connection.setRequestProperty("Content-Length", "" + Integer.toString(body.getBytes(StandardCharsets.UTF_8).length));
            }

            if (requestProperties != null) {
                for (Map.Entry<String, String> entry : requestProperties.entrySet()) {
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }

            // The session header is sent only when the context holds a session id; without one the
            // request goes out without it.
            if (context.getSessionId() != null) {
                connection.setRequestProperty(getSessionIdToken(), context.getSessionId());
                if (isDebug) {
                    System.out.println(configuration.getUsername() + "***");
                }
            }

            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            LOG.debug("----- " + type.name() + " to : " + url + "------");

            if(body != null && isDebug) {
                LOG.debug(new String(body));
            }
            // Send request
            if (body != null) {
                // Writing and closing the body sends the request; for bodyless calls connect()
                // opens the connection, and getResponseCode below reads the reply.
                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                wr.write(body.getBytes(StandardCharsets.UTF_8));
                wr.flush();
                wr.close();
            } else {
                connection.connect();
            }

            // Integer division groups statuses by hundreds: 204/100 is 2 and counts as success,
            // 304/100 is 3 and does not.
            final boolean isOk = (connection.getResponseCode() / 100) == 2;

            if (!isOk) {
                InputStream errStream = connection.getErrorStream();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // With no error body, the message is built from the status code and reason phrase
                // alone.
                if (errStream == null) {
                    throw new RuntimeException("HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage());
                }
                copyStreamNotClose(errStream, baos);
                String content = new String(baos.toByteArray(), StandardCharsets.UTF_8);
                
                LOG.error("----- error: -----" + System.lineSeparator() +  content);
                JsonNode node = null;
                // A non-JSON error body leaves node null after the parse error is printed, and the
                // raw text then becomes the exception message.
                try {
                     node = objectMapper.readTree(content);
                }catch(JsonParseException e) {
                    System.out.println("could not parse the error response into json");
                    e.printStackTrace();
                }

                if (node == null) {
                    throw new RuntimeException(content);
                }
                // Prefers the server's "description" field and falls back to the whole body text.
                String msg = node.get("description") != null ?
                        node.get("description").asText() : new String(baos.toByteArray(), StandardCharsets.UTF_8);

                // RuntimeException is not an IOException, so it passes the catch clauses below
                // unchanged and only the finally block runs.
                throw new RuntimeException(msg);
            }

            // Get Response
            final InputStream is = connection.getInputStream();
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            copyStreamNotClose(is, baos);
            final byte[] byteArray = baos.toByteArray();
            LOG.debug("----- received: ----- " + System.lineSeparator() + new String(byteArray));
            // An empty 2xx body, such as a 204 reply, returns null, so callers must allow a null
            // result.
            if (byteArray.length == 0)
                return null;
            JsonNode node = null;
            try{
            node  = objectMapper.readTree(new ByteArrayInputStream(byteArray));
            }catch(Exception e) {
                System.out.println("Response is not a json!");
                System.out.println(new String(byteArray));
                throw e;
            }
            is.close();
            return node;


        } catch (JsonParseException ex) {
            // JsonParseException is a subclass of IOException, so this clause must come before the
            // IOException one to keep its own message.
            throw new RuntimeException("Malformed response: target url '" + url + "' did not return a proper JSON string. Parse exception: " + ex.getMessage(), ex);
        } catch (IOException ex) {
            throw new RuntimeException(
                    "Error during request execution: " + ex.getMessage() + ", url=" + url, ex);
        } finally {
            // Runs on success and on every thrown error, including the error-status exceptions
            // above.
            if (connection != null)
                connection.disconnect();
        }
    }

    /**
     * Default headers for every JSON request; the multipart and download paths do not call this.
     */
    protected void addHeaders(HttpURLConnection connection) {
        connection.setRequestProperty("Accept", "application/json");
        connection.setRequestProperty("Content-Type", "application/json");
    }

    /**
     * Multipart upload path. It sets only Accept rather than calling addHeaders, uses the upload
     * read timeout and streams parts in chunks. A null map sends no body.
     */
    private JsonNode executeRequest(HttpMethod type, String targetURL, Object[] args,
            Map<String, Object> parameters) {
        HttpURLConnection connection = null;
        try {
            // Create connection
            URL url = new URL(constructUrl(targetURL, args));
            LOG.debug("----- " + type.name() + " to : " + url + "------");
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(type.name());
            connection.setRequestProperty("Accept", "application/json");
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(REQUEST_UPLOAD_TIMEOUT);
            // Boundary is "--" plus the current time in hex, so each delimiter line starts with
            // four dashes; for example 1000 ms gives boundary "--3e8" and delimiter "----3e8".
            String boundary ="--" + Long.toHexString(System.currentTimeMillis());
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            if (context.getSessionId() != null) {
                connection.setRequestProperty(getSessionIdToken(), context.getSessionId());
            }

            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);

            // Send request

            if (parameters != null) {
                LOG.debug("uploading file...");
                // Chunked mode with 8 KB chunks streams the body without buffering it or knowing
                // its length first; it has to be set before getOutputStream is called.
                connection.setChunkedStreamingMode(8*1024);
                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                for (Map.Entry<String, Object> entry : parameters.entrySet())
                {
                    String name = entry.getKey();
                    Object value = entry.getValue();
                    // Each part is a delimiter, its headers, a blank line, the content and a
                    // closing CRLF.
                    wr.writeBytes("--" + boundary + CRLF);
                    if(value instanceof BinaryResource) {
                        BinaryResource resource = (BinaryResource)value;
                        wr.writeBytes("Content-Disposition: form-data; name=\""  + name + "\"; filename=\"" + resource.getName() + "\"" +CRLF);
                        wr.writeBytes("Content-Type: " + resource.getContentType() + CRLF);
                        wr.writeBytes(CRLF);
                        // The resource stream is read to its end but not closed; the caller that
                        // created it owns it.
                        copyStreamNotClose(resource.getInputStream(), wr);
                        wr.writeBytes(CRLF);
                    }else {
                        wr.writeBytes("Content-Disposition: form-data; name=\""  + name + "\"" +CRLF);
                        wr.writeBytes(CRLF);
                        wr.writeBytes(String.valueOf(value));
                        wr.writeBytes(CRLF);
                    }
                }
                // The final delimiter with a trailing "--" ends the multipart body.
                wr.writeBytes("--" + boundary + "--" + CRLF);
                wr.flush();
                wr.close();
            } else {
                connection.connect();
            }

            final boolean isOk = (connection.getResponseCode() / 100 == 2);

            if (!isOk) {
                InputStream errStream = connection.getErrorStream();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                copyStreamNotClose(errStream, baos);
                LOG.debug("error:" + new String(baos.toByteArray()));
                // The error body is parsed as JSON here; if parsing fails, the IOException wrapper
                // below becomes the exception instead of the server message.
                JsonNode node = objectMapper.readTree(new ByteArrayInputStream(baos.toByteArray()));
                String msg;
                if (node.get("description") != null) {
                    msg = node.get("description").asText();
                } else {
                    msg = new String(baos.toByteArray());
                }

                throw new RuntimeException(msg);
            }

            // Get Response
            final InputStream is = connection.getInputStream();
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            copyStreamNotClose(is, baos);
            final byte[] byteArray = baos.toByteArray();
            LOG.debug("received:\r\n" + new String(byteArray));
            // An empty success body returns null, as in the JSON path.
            if (byteArray.length == 0)
                return null;
            JsonNode node = objectMapper.readTree(new ByteArrayInputStream(byteArray));
            is.close();
            return node;
        } catch (IOException e) {
            throw new RuntimeException("Error during request execution" + e.getMessage(), e);
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    /**
     * The URL is used exactly as given, with no base URL, "api" segment or placeholder handling.
     * The session header is still sent, and the response bytes are streamed into targetFile.
     */
    public void doDownloadFile(String targetURL, String targetFile) {

        HttpURLConnection connection = null;
        try {
            // Create connection
            URL url = new URL(targetURL);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");

            if (context.getSessionId() != null) {
                connection.setRequestProperty(getSessionIdToken(), context.getSessionId());
            }

            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(REQUEST_UPLOAD_TIMEOUT);
            connection.connect();

            final boolean isOk = (connection.getResponseCode() / 100 == 2);
            LOG.debug("----- downloading file from : " + targetURL + "------");

            if (!isOk) {
                InputStream errStream = connection.getErrorStream();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                copyStreamNotClose(errStream, baos);
                LOG.debug("error:" + new String(baos.toByteArray()));
                JsonNode node = objectMapper.readTree(new ByteArrayInputStream(baos.toByteArray()));
                String msg = node.get("description") != null ?
                        node.get("description").asText() : new String(baos.toByteArray());
                throw new RuntimeException(msg);
            }

            // Get Response
            final InputStream is = connection.getInputStream();
            // The file is opened only after a 2xx status, so a failed download leaves any existing
            // file at that path as it was; a successful one overwrites it.
            final FileOutputStream fos = new FileOutputStream(targetFile);
            copyStreamNotClose(is, fos);
            is.close();
            fos.close();
        } catch (IOException e) {
            throw new RuntimeException("Error during request execution", e);
        } finally {
            if (connection != null)
                connection.disconnect();
        }

    }

    /**
     * Copies in 8 KB blocks until read returns -1; a read returns 0 only for a zero-length buffer,
     * which never happens here. Neither stream is closed, so callers close them.
     */
    public static void copyStreamNotClose(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8 * 1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
    }

    /**
     * Closes quietly: null streams are skipped and an IOException on close is ignored.
     */
    public static void closeStream(Closeable stream) {
        if (stream != null) try {
            stream.close();
        } catch (IOException e) {

        }
    }

    /**
     * One file part for doUploadFile: the stream is copied into the request body, the name becomes
     * the filename in Content-Disposition and contentType becomes the part's Content-Type.
     */
    public static class BinaryResource {
        private InputStream inputStream;
        private String contentType;
        private String name;

        public InputStream getInputStream() {
            return inputStream;
        }

        public void setInputStream(InputStream inputStream) {
            this.inputStream = inputStream;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getContentType() {
            return contentType;
        }

        public void setContentType(String contentType) {
            this.contentType = contentType;
        }


    }

}
