package com.valmeto.saas.rest.client;

/**
 * Sends an HttpRequest and returns its response.
 */
public interface RestClient {

	<RequestType, ResponseType> HttpResponse<ResponseType> execute(HttpRequest request) throws HttpClientException;

}
