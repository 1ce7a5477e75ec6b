package com.drasaren.rt.hub.tf.paramset.cli.delegate;

import com.drasaren.rt.hub.tf.paramset.cli.AeMessages;
import com.drasaren.rt.hub.tf.paramset.cli.user.AeUserContext;
import com.drasaren.rt.hub.tf.paramset.cli.utils.AeConfiguration;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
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

/**
 * Base class for all delegates.
 * Contains a set of utility methods to make it easy to execute REST calls.
 */
public class AeBaseDelegate {
	
	/*************************************************************************
	 * Class level logger
	 *************************************************************************/
	private static final Logger sLogger = Logger.getLogger(AeBaseDelegate.class);
	
	public static final String HTTP_PROTOCOL = "http://";
	public static final String HTTPS_PROTOCOL = "https://";
	public static final String OPENING_BRACE = "{";
	public static final String CLOSING_BRACE = "}";
	public static final String UTF_8_ENCODING = "UTF-8";
	public static final String CONTENT_LENGTH = "Content-Length";
	private static final char FORWARD_SLASH = '/';
	private static final String API = "api";	
	
	//connection properties
	private static final String ICS_SESSION_ID = "icSessionId";
	
	//json fields
	private static final String DESCRIPTION = "description";
	
	//In milli seconds
	private static final int CONNECT_TIMEOUT = 5000;
	/**
	 * Five minutes, which allows long server operations; connecting is limited to five seconds.
	 */
	private static final int READ_TIMEOUT = 300000;
	private static final String PARAMSET_API_PATH = "/paramset/";
	private static final int BUFFER_SIZE = 8192;
	
	//Tools
	protected AeConfiguration mConfiguration;
	protected ObjectMapper mObjectMapper;
	//User Context
	protected AeUserContext mContext;

	//Additional Flags
	protected boolean mIsDebug = false;
	
	/*************************************************************************
	 * Constructor - internal use only, delegates are instantiated via the delegate factory.
	 * @param aConfiguration - the context. Must not be null. 
	 * @param aObjectMapper - the mapper. Must not be null.
	 *************************************************************************/
	public AeBaseDelegate(AeConfiguration aConfiguration, ObjectMapper aObjectMapper, AeUserContext aContext) {
		mConfiguration = aConfiguration;
		mObjectMapper = aObjectMapper;
		mContext = aContext;
	}
	
	/*************************************************************************
	 * Perform a http GET operation
	 * @param aUrl
	 * 		URL to the REST API end point
	 * @param aArgs 
	 * 		URL Arguments
	 * @return
	 * 		An object contains the server response and meta data
	 *************************************************************************/
	public final JsonNode doGet(String aUrl, Object... aArgs) {
		return executeRequest(HttpMethod.GET, aUrl, aArgs, (String) null);
	}
	
	/*************************************************************************
	 * Perform a http post operation
	 * @param aUrl
	 * 		URL to the REST API end point
	 * @param aArgs 
	 * 		URL Arguments
	 * @return
	 * 		An object contains the server response and meta data
	 *************************************************************************/
	public final JsonNode doPost(String aUrl, Object... aArgs) {
		return executeRequest(HttpMethod.POST, aUrl, aArgs, (String) null);
	}
	
	/*************************************************************************
	 * Perform a http post operation
	 * @param aUrl
	 * 		URL to the REST API end point
	 * @param aRequest
	 * 		Request body
	 * @param aArgs 
	 * 		URL Arguments
	 * @return
	 * 		An object contains the server response and meta data
	 *************************************************************************/
	public final JsonNode doPost(String aUrl, JsonNode aRequest, Object... aArgs) {
		// Serialized before any connection is opened, so a serialization error never reaches the
		// network.
		StringWriter writer = jsonToString(aRequest);
		return executeRequest(HttpMethod.POST, aUrl, aArgs, writer.toString());
	}
	
	/*************************************************************************
	 * Perform a http delete operation
	 * @param aUrl
	 * 		URL to the REST API end point
	 * @param aArgs 
	 * 		URL Arguments
	 * @return
	 * 		An object contains the server response and meta data
	 *************************************************************************/
	public final JsonNode doDelete(String aUrl, Object ...aArgs) {
		return executeRequest(HttpMethod.DELETE, aUrl, aArgs, (String) null);
	}
	
	/*************************************************************************
	 * Convert between Object to Json String.
	 * @param aRequest
	 * 		The object to convert to string
	 * @return
	 * 		Json string representation of the object
	 *************************************************************************/
	protected StringWriter jsonToString(JsonNode aRequest) {
		// JsonGenerationException and JsonMappingException are both IOExceptions. Their catches
		// must stay before the IOException catch or the code won't compile. All three give the
		// same message.
		try {
			StringWriter writer = new StringWriter();
			mObjectMapper.writeValue(writer, aRequest);
			return writer;
		} catch (JsonGenerationException e) {
			throw new RuntimeException(AeMessages.getString("AeBaseDelegate.ERROR_SERIALIZING_OBJECT"), e); //$NON-NLS-1$
		} catch (JsonMappingException e) {
			throw new RuntimeException(AeMessages.getString("AeBaseDelegate.ERROR_SERIALIZING_OBJECT"), e); //$NON-NLS-1$
		} catch (IOException e) {
			throw new RuntimeException(AeMessages.getString("AeBaseDelegate.ERROR_SERIALIZING_OBJECT"), e); //$NON-NLS-1$
		}
	}
	
	/*************************************************************************
	 * Construct a target URL by loading up the URL end-point and the provided
	 * parameters.
	 * @param aUrl
	 * 		The URL end-point
	 * @param aArgs
	 * 		Arguments to be part of the URL
	 * @return
	 * 		The constructed URL.
	 *************************************************************************/
	protected String constructUrl(String aUrl, Object[] aArgs) {
		StringBuilder sb = new StringBuilder();
		
		//process the URL if it is not a full URL
		if(!aUrl.startsWith(HTTP_PROTOCOL) && !aUrl.startsWith(HTTPS_PROTOCOL)) {
			//Append the server URL or user API
			sb.append(mContext.getServerUrl() == null?  getBaseUrl(): mContext.getServerUrl( ));
			
			//Append the API to the base URL
			if (sb.charAt(sb.length() - 1) != FORWARD_SLASH) {
				// A slash is added only when the base URL lacks a trailing one.
				sb.append(FORWARD_SLASH);
			}
			appendApi(aUrl, sb);
		}

		sb.append(aUrl);

		// With no arguments, placeholders such as "{0}" stay in the URL literally.
		if (aArgs == null)
			return sb.toString();
		
		//Replace values in the URL if they are present
		for (int i = 0; i < aArgs.length; i++) {
			int index = -1;
			String argName = OPENING_BRACE + i + CLOSING_BRACE;
			
			// Replaces every occurrence. The value is form-encoded, so "a b/c" becomes "a+b%2Fc"
			// and null becomes "null". Braces are encoded too, so a substituted value can never
			// form a new placeholder, and the loop ends.
			while ((index = sb.indexOf(argName)) != -1) {
				String encodedValue = String.valueOf(aArgs[i]);
				try {
					// UTF-8 is guaranteed on every Java platform; the fallback keeps the raw
					// value.
					encodedValue = URLEncoder.encode(encodedValue, UTF_8_ENCODING);
				} catch (UnsupportedEncodingException e) {
					sLogger.warn(AeMessages.getString("AeBaseDelegate.ERROR_ENCODING_URL_ARGUMENTS"), e); //$NON-NLS-1$
				}
				sb.replace(index, index + argName.length(), encodedValue);
			}
		}
		return sb.toString();
	}
	
	
	
	/*************************************************************************
	 * Append the API path to the URL
	 * @param aUrl
	 * 		The URL path already built
	 * @param aSb
	 * 		The string builder used to build the URL
	 *************************************************************************/
	protected void appendApi(String aUrl, StringBuilder aSb) {
		aSb.append(API);
		
		// aUrl must not be empty. A slash is added only when the path doesn't already start with
		// one.
		if (aUrl.charAt(0) != FORWARD_SLASH) {
			aSb.append(FORWARD_SLASH);
		}
	}

	/**
	 * 
	 * @return
	 * 		Base URL used to contact the API end-point. Format: http://server:port   or https://server:port
	 */
	protected String getBaseUrl() {
		return mConfiguration.getBaseUrl();
	}
	
	/**
	 * 
	 * @return
	 * 		The session-id return token from the server that should be included on every request.
	 */
	protected String getSessionIdToken() {
		if (mContext.getSessionIdToken() != null)
			return mContext.getSessionIdToken();
		
		// Default header name until a login sets another, e.g. "IDS-SESSION-ID".
		return ICS_SESSION_ID;
	}
	
	/*************************************************************************
	 * Supported types of HTTP methods
	 *************************************************************************/
	enum HttpMethod {
		GET, POST, PUT, DELETE
	}
	
	/*************************************************************************
	 * Common code to perform REST calls to the back-end. 
	 * @param aType 
	 * 		GET, POST, PUT, DELETE
	 * @param aTargetURL 
	 * 		End Point URL to send the request.
	 * @param aArgs
	 * 		Values to fill the {0}.. {n} param place-holders.
	 * @param aBody
	 * 		Body of the request.
	 * @return
	 * 		The parsed JSON response, or null if the response body is empty.
	 *************************************************************************/
	private JsonNode executeRequest(HttpMethod aType, String aTargetURL,
		Object[] aArgs, String aBody) {
		return executeRequest(aType, aTargetURL, aArgs, aBody, null);
	}

	/***************************************************************************
	 * Execute the request
	 * @param aType Http method Get/Post/Put/Delete
	 * @param aTargetURL
	 * 		End point of the request
	 * @param aArgs
	 * 		List of arguments
	 * @param aBody
	 * 		Body of the request
	 * @param aRequestProperties
	 * 		List of request properties {key,value}
	 * @return
	 * 		Server response
	 ***************************************************************************/
	private JsonNode executeRequest(HttpMethod aType, String aTargetURL,
		Object[] aArgs, String aBody, Map<String, String> aRequestProperties) {
		URL url = null;
		HttpURLConnection connection = null;
		try {
			url = new URL(constructUrl(aTargetURL, aArgs));
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod(aType.name());

			addHeaders(connection);

			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);

			if (aBody != null) {
				// Counts UTF-8 bytes, not characters: "é" counts as 2.
				connection.setRequestProperty(CONTENT_LENGTH, "" + Integer.toString(aBody.getBytes(StandardCharsets.UTF_8).length)); //$NON-NLS-1$
			}
			
			if (aRequestProperties != null) {
				for (Map.Entry<String, String> entry : aRequestProperties.entrySet()) {
					// Set after the default headers, so these can override Accept or Content-Type.
					connection.setRequestProperty(entry.getKey(), entry.getValue());
				}
			}
			
			// The session header is sent only after a login has stored a session id.
			if (mContext.getSessionId() != null) {
				connection.setRequestProperty(getSessionIdToken(), mContext.getSessionId());
			}

			connection.setUseCaches(false);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			
			if (sLogger.isDebugEnabled()) {
				sLogger.debug(AeMessages.format("AeBaseDelegate.HTTP_REQUEST", aType.name(), url)); //$NON-NLS-1$
			}

			//Send body
			if (aBody != null) {
				//Send request
				DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
				wr.write(aBody.getBytes(StandardCharsets.UTF_8));
				wr.flush();
				wr.close();
			} else {
				// A body-less request calls connect() rather than getOutputStream(). With doOutput
				// set, opening the output stream would turn a GET into a POST.
				connection.connect();
			}
			
			// Any status from 200 to 299 counts as success, e.g. 204 / 100 == 2.
			boolean isOk = connection.getResponseCode() / 100 == 2;

			//Handle Errors
			if (!isOk) {
				InputStream errStream = connection.getErrorStream();
				if (errStream == null) {
					throw new RuntimeException(AeMessages.format("AeBaseDelegate.ERROR_EXECUTING_REQUEST", url, connection.getResponseCode() + " " + connection.getResponseMessage())); //$NON-NLS-1$ //$NON-NLS-2$
				}
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				copyStreamNotClose(errStream, byteArrayOutputStream);
				String content = new String(byteArrayOutputStream.toByteArray(), StandardCharsets.UTF_8);
				
				sLogger.error(AeMessages.getString("AeBaseDelegate.ERROR") + content); //$NON-NLS-1$
				
				//Error messages are expected to be in JSON
				JsonNode jsonNode = null;
				try {
					// A non-JSON error body is rethrown as JsonParseException. It reaches the
					// malformed-response handler below, not the server's text.
					jsonNode = mObjectMapper.readTree(content);				
				} catch (JsonParseException e) {
					if (sLogger.isDebugEnabled()) {
						sLogger.debug(AeMessages.getString("AeBaseDelegate.ERROR_PARSING_ERROR_RESPONSE"), e); //$NON-NLS-1$
					}
					
					throw e;
				}
				
				// Uses the "description" field when present, otherwise the raw error body.
				String msg = jsonNode.get(DESCRIPTION) != null  ? jsonNode.get(DESCRIPTION).asText() : new String(byteArrayOutputStream.toByteArray(), StandardCharsets.UTF_8);
				// Not an IOException, so the catches below let it through to the caller unchanged.
				throw new RuntimeException(msg);
			}
		
			InputStream is = connection.getInputStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			copyStreamNotClose(is, baos);
			byte[] byteArray = baos.toByteArray();
			// A successful empty body returns null, so callers must allow for a null result.
			if (byteArray.length == 0)
				return null;
			// Parse the response body as JSON
			JsonNode node = null;
			try {
				// The body is buffered first so that an empty response can be told apart before
				// parsing.
				node = mObjectMapper.readTree(new ByteArrayInputStream(byteArray));
			} catch (Exception e) {
				if (sLogger.isDebugEnabled()) {
					sLogger.debug(AeMessages.getString("AeBaseDelegate.ERROR_RESPONSE_NOT_JSON")); //$NON-NLS-1$
				}
				
				// Rethrown unchanged. A parse error becomes a malformed-response error below;
				// other read errors become an execution error.
				throw e;
			}
			is.close();
			return node;
		} catch (JsonParseException ex) {
			if (sLogger.isDebugEnabled()) {
				sLogger.debug(AeMessages.format("AeBaseDelegate.ERROR_MALFORMED_RESPONSE", url, ex.getMessage())); //$NON-NLS-1$
			}
			throw new RuntimeException(AeMessages.format("AeBaseDelegate.ERROR_MALFORMED_RESPONSE", url, ex.getMessage()), ex); //$NON-NLS-1$
		} catch (IOException ex) {
			if (sLogger.isDebugEnabled()) {
				sLogger.debug(AeMessages.format("AeBaseDelegate.ERROR_EXECUTING_REQUEST", url, ex.getMessage())); //$NON-NLS-1$
			}
			throw new RuntimeException(AeMessages.format("AeBaseDelegate.ERROR_EXECUTING_REQUEST", url, ex.getMessage()), ex); //$NON-NLS-1$
		} finally {
			if (connection != null) {
				// Runs on every path, including errors thrown from the response handling.
				connection.disconnect();
			}
		}
	}
	
	/*************************************************************************
	 * Add headers to the connection.
	 * @param aConnection
	 * 		The connection to add headers to.
	 *************************************************************************/
	protected void addHeaders(HttpURLConnection aConnection) {
		if (aConnection.getURL().getPath().contains(PARAMSET_API_PATH)) {
			// Paths containing "/paramset/" anywhere ask for the JSON:API media type.
			aConnection.setRequestProperty("Accept","application/vnd.api+json");
		} else {
			aConnection.setRequestProperty("Accept","application/json");
		}
		
	    aConnection.setRequestProperty("Content-Type","application/json");
	}
	
	
	/***************************************************************************
	 * Copy the contents of the given input stream to the given output stream. The input stream and output stream
	 * will not be closed.
	 * 
	 * @param aIn
	 *            Stream to read from
	 * @param aOut
	 *            Stream to write to
	 * @throws IOException
	 *             is thrown in case of I/O errors.
	 **************************************************************************/
	public static void copyStreamNotClose(InputStream aIn, OutputStream aOut)
		throws IOException {
		byte[] buf = new byte[BUFFER_SIZE];

		int len;
		// read blocks until at least one byte arrives or returns -1, so "> 0" stops only at end of
		// stream.
		while ((len = aIn.read(buf)) > 0) {
			aOut.write(buf, 0, len);
		}
	}
	
}
