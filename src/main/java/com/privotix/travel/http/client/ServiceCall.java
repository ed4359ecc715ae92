/*
 * Sends one HTTP GET, POST or PUT request through Apache HttpClient and turns the reply, or any
 * failure during sending, into a ServiceResponse. A caller either sets url, parameters, method and
 * headers through a constructor or the setters and calls invoke(), or passes them to invoke(...)
 * or to invokeGet, invokePost or invokePut directly. Each of those encodes the parameters into the
 * URL or body and hands the request to executeRequest. executeRequest builds a fresh client with
 * timeouts taken from the fields or from string resources, sends the request and reads the body as
 * a JSON response envelope. Network errors and error tokens found in the body become
 * ServiceResponse codes 4100, 4200 or 4300, while an empty method and a failure to build a POST
 * body throw WebServiceException.
 */
package com.privotix.travel.http.client;

import android.content.Context;
import android.util.Log;

import com.privotix.travel.R;
import com.privotix.travel.common.CommonMethods;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.net.ssl.SSLException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class ServiceCall {

	public static final String METHOD_GET = "GET";
	public static final String METHOD_POST = "POST";
	public static final String METHOD_PUT = "PUT";

	public static final String USER_AGENT = "Mozilla/5.0";

	/**
	 * Besides serving as a header value, this string is a parameters-map key in invokePost, and
	 * the value under that key is sent as the whole body.
	 */
	public static final String CONTENT_TYPE_APPLICATION_JSON = "application/json";
	public static final String CONTENT_TYPE_APPLICATION_XML = "application/xml";
	public static final String CONTENT_TYPE_APPLICATION_ATOM_XML = "application/atom+xml";
	public static final String CONTENT_TYPE_APPLICATION_HTML = "text/html";
	public static final String CONTENT_TYPE_APPLICATION_PLAIN = "text/plain";
	public static final String CONTENT_TYPE_APPLICATION_FORM = "application/x-www-form-urlencoded;charset=UTF-8";
	/**
	 * Not a media type: a parameters-map key whose value invokePost sends as the raw request body.
	 */
	public static final String CONTENT_TYPE_RAW = "raw-content";

	private Context context;
	private String url;
	/**
	 * Starts as an empty map, so invoke() on an instance built by the two- or four-argument
	 * constructor sends no parameters.
	 */
	private Map<String, String> parameters = new HashMap<String, String>();
	private String method;
	private String authorization;
	private String contentType;
	private String accept;

	/**
	 * Zero means unset: getHttpClient then loads the value from a string resource and stores it
	 * back here, so the lookup happens once per instance.
	 */
	private int connectionTimeout = 0;
	private int socketTimeout = 0;

	/**
	 * Method, content type and accept stay unset, so setMethod must be called before invoke().
	 */
	public ServiceCall(Context context, String url, int connectionTimeout, int socketTimeout) {
		super();
		this.context = context;
		this.url = url;
		this.connectionTimeout = connectionTimeout;
		this.socketTimeout = socketTimeout;

	}

	public ServiceCall(Context context, String url) {
		super();
		this.context = context;
		this.url = url;
	}

	/**
	 * Chains to the two-argument constructor, so both timeouts stay 0 and are read from resources
	 * on the first request.
	 */
	public ServiceCall(Context context, String url, Map<String, String> parameters, String method, String contentType,
			String accept, String authorization) {
		this(context, url);
		this.parameters = parameters;
		this.method = method;
		this.contentType = contentType;
		this.accept = accept;
		this.authorization = authorization;
	}

	/**
	 * Builds a new client for every request, with plain sockets on port 80 and the default SSL
	 * socket factory on 443. A non-numeric timeout resource makes parseInt throw, and because
	 * executeRequest calls this inside its try, that surfaces as a 4300 error response.
	 */
	private HttpClient getHttpClient() {
		if (this.connectionTimeout == 0) {
			this.connectionTimeout = Integer.parseInt(CommonMethods.trimToBlank(context
					.getString(R.string.pref_connection_timeout)));
		}
		if (this.socketTimeout == 0) {
			this.socketTimeout = Integer.parseInt(CommonMethods.trimToBlank(context
					.getString(R.string.pref_socket_timeout)));
		}
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, connectionTimeout);
		HttpConnectionParams.setSoTimeout(httpParameters, socketTimeout);

		SchemeRegistry schReg = new SchemeRegistry();

		schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

		ClientConnectionManager conMgr = new ThreadSafeClientConnManager(httpParameters, schReg);

		return new DefaultHttpClient(conMgr, httpParameters);
	}

	/**
	 * Matches the stored method case-insensitively, so "post" works. Any value other than GET,
	 * POST or PUT returns null. No defaults are applied here because each invoke method and
	 * executeRequest fill in empty content type and accept themselves.
	 */
	public ServiceResponse invoke() throws WebServiceException {
		if (CommonMethods.isEmpty(this.method)) {
			throw new WebServiceException("Invalid/no method is defined for the request.");
		}
		ServiceResponse response = null;
		if (this.method.equalsIgnoreCase(METHOD_GET)) {
			response = invokeGet(this.parameters, this.contentType, this.accept, this.authorization);
		} else if (this.method.equalsIgnoreCase(METHOD_POST)) {
			response = invokePost(this.parameters, this.contentType, this.accept, this.authorization);
		} else if (this.method.equalsIgnoreCase(METHOD_PUT)) {
			response = invokePut(this.parameters, this.contentType, this.accept, this.authorization);
		}

		return response;
	}

	/**
	 * Uses only the arguments for method, parameters and headers. The url, context and timeouts
	 * still come from the instance.
	 */
	public ServiceResponse invoke(Map<String, String> parameters, String method, String contentType, String accept,
			String authorization) throws WebServiceException {
		if (CommonMethods.isEmpty(method)) {
			throw new WebServiceException("Invalid/no method is defined for the request.");
		}
		if (CommonMethods.isEmpty(contentType)) {
			contentType = CONTENT_TYPE_APPLICATION_FORM;
		}
		if (CommonMethods.isEmpty(accept)) {
			accept = "*/*";
		}

		ServiceResponse response = null;
		if (method.equalsIgnoreCase(METHOD_GET)) {
			response = invokeGet(parameters, contentType, accept, authorization);
		} else if (method.equalsIgnoreCase(METHOD_POST)) {
			response = invokePost(parameters, contentType, accept, authorization);
		} else if (method.equalsIgnoreCase(METHOD_PUT)) {
			response = invokePut(parameters, contentType, accept, authorization);
		}
		return response;
	}

	/**
	 * Picks the body in this order: a value under the "application/json" key is sent alone;
	 * otherwise a "raw-content" key or any non-form content type sends the raw value; otherwise
	 * every entry is form-encoded. Example: {"a":"1","b":"x y"} with the default content type
	 * gives a body like a=1&b=x+y, with entries in HashMap iteration order.
	 */
	public ServiceResponse invokePost(Map<String, String> parameters, String contentType, String accept,
			String authorization) throws WebServiceException {
		System.out.println("parameters=" + parameters);
		System.out.println("url=" + url);
		// An offline device gets a code-4100 response instead of an exception; executeRequest
		// repeats this check before sending.
		if (!CommonMethods.isOnline(context)) {
			return noNetworkResponse();
		}
		HttpPost post = new HttpPost(url);
		if (CommonMethods.isEmpty(contentType)) {
			contentType = CONTENT_TYPE_APPLICATION_FORM;
		}
		if (CommonMethods.isEmpty(accept)) {
			accept = "*/*";
		}
		if (!CommonMethods.isEmpty(parameters)) {
			try {
				if (parameters.get(CONTENT_TYPE_APPLICATION_JSON) != null) {
					List<NameValuePair> formParameters = new ArrayList<NameValuePair>();
					Set<Entry<String, String>> entries = parameters.entrySet();
					Entry<String, String> entry;
					for (Iterator<Entry<String, String>> iterator = entries.iterator(); iterator.hasNext();) {
						entry = iterator.next();
						formParameters.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
					}
					StringEntity se = new StringEntity(parameters.get(CONTENT_TYPE_APPLICATION_JSON), HTTP.UTF_8);
					post.setEntity(se);

				} else {
					if (parameters.get(CONTENT_TYPE_RAW) != null
							|| !contentType.equalsIgnoreCase(CONTENT_TYPE_APPLICATION_FORM)) {
						StringEntity se = new StringEntity(parameters.get(CONTENT_TYPE_RAW), HTTP.UTF_8);
						post.setEntity(se);

					} else {
						List<NameValuePair> formParameters = new ArrayList<NameValuePair>();
						Set<Entry<String, String>> entries = parameters.entrySet();
						Entry<String, String> entry;
						for (Iterator<Entry<String, String>> iterator = entries.iterator(); iterator.hasNext();) {
							entry = iterator.next();
							formParameters.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
						}
						post.setEntity(new UrlEncodedFormEntity(formParameters, HTTP.UTF_8));
					}

				}
			} catch (Exception e) {
				// A failure while building the entity is thrown wrapped. Failures during execution
				// are instead turned into a response by executeRequest.
				e.printStackTrace();
				throw new WebServiceException(e);
			}
		}
		return executeRequest(post, contentType, accept, authorization);
	}

	public ServiceResponse invokeGet(Map<String, String> parameters, String contentType, String accept,
			String authorization) throws WebServiceException {
		if (!CommonMethods.isOnline(context)) {
			return noNetworkResponse();
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		Entry<String, String> entry;
		if (!CommonMethods.isEmpty(parameters)) {
			for (Iterator<Entry<String, String>> iterator = parameters.entrySet().iterator(); iterator.hasNext();) {
				entry = iterator.next();
				// Entries are written into the URL's query, UTF-8 encoded.
				params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
		}
		HttpGet request = new HttpGet(params.isEmpty() ? url
				: url + (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(params, HTTP.UTF_8));
		return executeRequest(request, contentType, accept, authorization);

	}

	/**
	 * Like GET, the parameters go into the query string, so this PUT carries no body.
	 */
	public ServiceResponse invokePut(Map<String, String> parameters, String contentType, String accept,
			String authorization) throws WebServiceException {
		if (!CommonMethods.isOnline(context)) {
			return noNetworkResponse();
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		Entry<String, String> entry;
		if (!CommonMethods.isEmpty(parameters)) {
			for (Iterator<Entry<String, String>> iterator = parameters.entrySet().iterator(); iterator.hasNext();) {
				entry = iterator.next();
				params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
		}
		HttpPut request = new HttpPut(params.isEmpty() ? url
				: url + (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(params, HTTP.UTF_8));
		return executeRequest(request, contentType, accept, authorization);
	}

	/**
	 * Applies header defaults, sends the request, then decides the result from either the JSON
	 * envelope or the HTTP status line.
	 */
	private ServiceResponse executeRequest(HttpUriRequest request, String contentType, String accept,
			String authorization) throws WebServiceException {
		if (!CommonMethods.isOnline(context)) {
			return noNetworkResponse();
		}
		ServiceResponse serviceResponse = null;
		int code = 0;
		String message = null;
		String data = null;
		if (CommonMethods.isEmpty(contentType)) {
			contentType = CONTENT_TYPE_APPLICATION_FORM;
		}
		if (CommonMethods.isEmpty(accept)) {
			accept = "*/*";
		}
		// The authorization value goes in a custom "Token" header, and an empty value leaves that
		// header off.
		if (!CommonMethods.isEmpty(authorization)) {
			request.setHeader("Token", authorization);
		}
		request.setHeader("Content-Type", contentType);
		request.setHeader("Accept", accept);
		try {
			HttpClient client = getHttpClient();
			HttpResponse response = client.execute(request);
			code = response.getStatusLine().getStatusCode();
			message = response.getStatusLine().getReasonPhrase();
			HttpEntity entity = response.getEntity();

			// The "utf-8" argument is only the fallback charset, used when the entity's content
			// type names none.
			data = EntityUtils.toString(entity, "utf-8");
			Log.d(getClass().getName(), "Response Code: " + code + "\n Message: " + message + "\nData: " + data);
			if (data == null) {
				throw new WebServiceException("Error:No response returned.");
			}
			// Escaped double quotes become single quotes
			data = data.replaceAll("\\\\\"", "'");
			try {
				// Asks JsonUtil to read the body into ServiceResponse objects using the listed
				// name pairs, and keeps the first. Any exception, including one from get(0) on an
				// empty result, is swallowed and leaves serviceResponse null, so the fallback
				// below applies.
				serviceResponse = JsonUtil.getArray(ServiceResponse.class, data, null,
						new String[][] { { "ResponseCode", "code" }, { "ResponseMessage", "message" },
								{ "ResponseStatus", "data" } }).get(0);
			} catch (Exception ex) {

			}
			// With no envelope or an envelope code of 0, the body is searched for each
			// comma-separated token from err_web_service_tokens. A match throws, and the catch
			// below maps it through getErrorResponse. Without a match the HTTP status decides: 404
			// gives error=true, while 200 gives false.
			if (serviceResponse == null || serviceResponse.getCode() == 0) {
				WebServiceException wsEx = null;
				String[] tokens = context.getString(R.string.err_web_service_tokens).split(",");
				for (int i = 0; i < tokens.length; i++) {
					if (data.contains(tokens[i].trim())) {
						wsEx = new WebServiceException(data);
						break;
					}
				}
				if (wsEx != null) {
					throw wsEx;
				}
				serviceResponse = new ServiceResponse(code, code >= HttpStatus.SC_BAD_REQUEST, message, data);
			} else if (serviceResponse.getCode() != HttpStatus.SC_OK) {
				serviceResponse.setError(true);
			} else {
				// An envelope code of 200 is replaced by the HTTP status, reason phrase and the
				// whole raw body, so the parsed message is dropped.
				serviceResponse = new ServiceResponse(code, false, message, data);
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(getClass().getName(), e.getClass().getName() + " - " + e.getMessage(), e);
			// Every exception raised in the try, including the WebServiceException thrown above
			// for a null body or a token match, becomes an error response here instead of
			// propagating.
			serviceResponse = getErrorResponse(e);
		}

		return serviceResponse;
	}

	private String readResponse(InputStream content, boolean closeOnReturn) {

		BufferedReader br;
		StringBuilder sb = new StringBuilder();

		String line;
		try {
			br = new BufferedReader(new InputStreamReader(content, HTTP.UTF_8));
			while ((line = br.readLine()) != null) {
				sb.append(line);

			}
			if (closeOnReturn) {
				br.close();
			}
		} catch (Exception e) {
			Log.e(getClass().getName(), e.getMessage(), e);
		}
		return sb.toString();

	}

	/**
	 * Maps an exception to a code and text. Timeouts, SSL, unknown host, connect and socket errors
	 * keep 4100. A WebServiceException whose message contains "Unauthorized" gives 4200, and other
	 * exceptions give 4300. The message is the text after the last colon: "Error:No response
	 * returned." yields "No response returned.", with the full string kept as data.
	 */
	private ServiceResponse getErrorResponse(Exception e) {
		String error;
		int code = 4100;
		if (e instanceof ConnectTimeoutException || e instanceof SocketTimeoutException || e instanceof SSLException) {
			error = context.getString(R.string.err_connection_timeout);
		} else if (e instanceof UnknownHostException) {
			error = context.getString(R.string.err_unknown_server);
		} else if (e instanceof ConnectException || e instanceof SocketException) {
			error = context.getString(R.string.err_no_connection);
		} else if (e instanceof WebServiceException) {
			if (e.getMessage().contains("Unauthorized")) {
				error = "User is not authorized.";
				code = 4200;
			} else {
				error = e.getMessage();
				code = 4300;

			}
		} else {
			error = context.getString(R.string.err_unknown_internal);
			code = 4300;
		}
		return new ServiceResponse(code, true, error.contains(":") ? error.substring(error.lastIndexOf(":") + 1)
				: error, error);
	}

	/**
	 * Shares code 4100 with connection failures but has null data, since nothing was sent.
	 */
	private ServiceResponse noNetworkResponse() {
		return new ServiceResponse(4100, true, context.getString(R.string.err_no_connection),
				null);
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Map<String, String> getParameters() {
		return parameters;
	}

	/**
	 * Stores the caller's map by reference, so later changes the caller makes to it show up in the
	 * next invoke().
	 */
	public void setParameters(Map<String, String> parameters) {
		this.parameters = parameters;
	}

	public String getMethod() {
		return method;
	}

	/**
	 * invoke() matches this value against GET, POST and PUT ignoring case, and returns null for
	 * anything else.
	 */
	public void setMethod(String method) {
		this.method = method;
	}

	public String getAuthorization() {
		return authorization;
	}

	public void setAuthorization(String authorization) {
		this.authorization = authorization;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getAccept() {
		return accept;
	}

	public void setAccept(String accept) {
		this.accept = accept;
	}

	public Context getContext() {
		return context;
	}

}
