/*
 * Turns a proxy and an HttpConnectionConfiguration into a Spring ClientHttpRequestFactory backed
 * by a newly built Apache HttpClient 5 client with its own pooling connection manager.
 * createHttpClientBuilder does all the setup: proxy credentials from createCredentialsProvider,
 * proxy auth scheme order from the environment, timeouts on both the request config and the socket
 * config, pool limits, host name checking and keep-alive behaviour. Both public overloads build
 * the client from that builder; the second first appends the given request and response
 * interceptors. Nothing is cached, so each call yields a separate client and pool.
 */
package com.valmeto.saas.rest.client.spring.httpclient4;

import com.valmeto.saas.common.util.StringUtil;
import com.valmeto.saas.rest.client.HttpConnectionConfiguration;
import com.valmeto.saas.rest.client.Proxy;
import com.valmeto.saas.rest.client.spring.RestTemplateHttpRequestFactory;

import java.net.ProxySelector;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import org.apache.hc.client5.http.ConnectionKeepAliveStrategy;
import org.apache.hc.client5.http.auth.AuthSchemeFactory;
import org.apache.hc.client5.http.auth.AuthScope;
import org.apache.hc.client5.http.auth.CredentialsProvider;
import org.apache.hc.client5.http.auth.NTCredentials;
import org.apache.hc.client5.http.auth.UsernamePasswordCredentials;
import org.apache.hc.client5.http.config.RequestConfig;
import org.apache.hc.client5.http.impl.auth.BasicCredentialsProvider;
import org.apache.hc.client5.http.impl.auth.BasicSchemeFactory;
import org.apache.hc.client5.http.impl.auth.DigestSchemeFactory;
import org.apache.hc.client5.http.impl.auth.NTLMSchemeFactory;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClientBuilder;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManagerBuilder;
import org.apache.hc.client5.http.impl.routing.SystemDefaultRoutePlanner;
import org.apache.hc.client5.http.ssl.NoopHostnameVerifier;
import org.apache.hc.client5.http.ssl.SSLConnectionSocketFactory;
import org.apache.hc.core5.http.HttpRequestInterceptor;
import org.apache.hc.core5.http.HttpResponse;
import org.apache.hc.core5.http.HttpResponseInterceptor;
import org.apache.hc.core5.http.config.Lookup;
import org.apache.hc.core5.http.config.RegistryBuilder;
import org.apache.hc.core5.http.io.SocketConfig;
import org.apache.hc.core5.http.protocol.HttpContext;
import org.apache.hc.core5.util.TimeValue;
import org.apache.hc.core5.util.Timeout;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;

/**
 * @implNote The RestTemplate is a wrapper over the HttpComponent HTTP pool client.
 * Thus, we need not wrap it in a pool.
 */
public class HttpClient4RestTemplateFactory implements RestTemplateHttpRequestFactory {
    private static Logger LOGGER = LoggerFactory.getLogger(HttpClient4RestTemplateFactory.class);

    private static CredentialsProvider createCredentialsProvider(Proxy proxy) {
        // Stays null when there is no proxy or no user name, and that null is passed straight to
        // the client builder as its default credentials provider.
        BasicCredentialsProvider credsProvider = null;
        // Add proxy credentials if provided.
        if (proxy != Proxy.NO_PROXY && !StringUtil.isNullOrEmpty(proxy.getUserName())) {
            credsProvider = new BasicCredentialsProvider();
            // The same credentials are registered twice: this scope covers any scheme on the proxy
            // host and port, and the NTLM-only scope below carries them split into domain and
            // user.
            credsProvider.setCredentials(
                    new AuthScope(proxy.getHost(), proxy.getPort()),
                    new UsernamePasswordCredentials(proxy.getUserName(), proxy.getPassword().toCharArray())
            );
            String[] splitDomain = proxy.getUserName().split("\\\\");
            String ntDomain = splitDomain.length > 1 ? splitDomain[0] : null;
            String ntUser = splitDomain.length > 1 ? splitDomain[1] : proxy.getUserName();
            credsProvider.setCredentials(
                    new AuthScope(null, proxy.getHost(), proxy.getPort(), null, "NTLM"),
                    new NTCredentials(ntUser, proxy.getPassword().toCharArray(), "", ntDomain)
            );
        }
        return credsProvider;
    }

    private HttpClientBuilder createHttpClientBuilder(Proxy proxy, HttpConnectionConfiguration connConfig) {
        CredentialsProvider credsProvider = createCredentialsProvider(proxy);
        //ProxyAuthScheme can be "Digest", "Basic", "NTLM", default is "Digest,Basic,NTLM"
        List<String> proxyAuthSchemeOrder = Optional.ofNullable(System.getenv("INFA_AGENT_PROXY_AUTH_SCHEME"))
                .map(s -> Arrays.asList(s.split(",")))
                .orElse(Arrays.asList("Digest", "Basic", "NTLM"));
        //Setting socket timeout on DefaultRequestConfig object
        long socketTimeout = connConfig.getSocketTimeout();
        long connectionTimeout = connConfig.getConnectionTimeout();
        long connectionManagerTimeout = connConfig.getConnectionManagerTimeout();
        //Define request configuration
        RequestConfig.Builder requestConfig = RequestConfig.custom();
        // A negative value leaves the timeout unset so the client default applies; for example -1
        // is skipped while 0 is passed through as given. The socket timeout serves here as the
        // response timeout and again below as SO_TIMEOUT.
        if (socketTimeout >= 0) {
            requestConfig.setResponseTimeout(socketTimeout, TimeUnit.MILLISECONDS);
        }
        if (connectionTimeout >= 0) {
            requestConfig.setConnectTimeout(connectionTimeout, TimeUnit.MILLISECONDS);
        }
        if (connectionManagerTimeout >= 0) {
            requestConfig.setConnectionRequestTimeout(connectionManagerTimeout, TimeUnit.MILLISECONDS);
        }
        // The scheme order comes from INFA_AGENT_PROXY_AUTH_SCHEME split on commas without
        // trimming, so "Basic,NTLM" gives [Basic, NTLM] but "Basic, NTLM" gives an entry " NTLM"
        // with a leading space that differs from the registered name; when the variable is unset
        // the order is Digest, Basic, NTLM.
        RequestConfig requestConfig1 = requestConfig.setProxyPreferredAuthSchemes(proxyAuthSchemeOrder).build();
        //Define connection manager
        PoolingHttpClientConnectionManagerBuilder connectionManagerBuilder = PoolingHttpClientConnectionManagerBuilder.create();
        // These limits bound only this client's own pool, since a new connection manager is built
        // for every client.
        connectionManagerBuilder.setMaxConnTotal(connConfig.getMaxTotalConnections());
        connectionManagerBuilder.setMaxConnPerRoute(connConfig.getMaxConnectionsPerHost());

        // Socket timeout
        SocketConfig.Builder socketConfigBuilder = SocketConfig.custom();
        if (socketTimeout >= 0) {
            socketConfigBuilder.setSoTimeout(Timeout.ofMilliseconds(socketTimeout));
        }
        SocketConfig socketConfig = socketConfigBuilder.build();

        connectionManagerBuilder.setDefaultSocketConfig(socketConfig);

        //Define auth registry
        Lookup<AuthSchemeFactory> authSchemeRegistry = RegistryBuilder.<AuthSchemeFactory>create()
                .register("Basic", BasicSchemeFactory.INSTANCE)
                .register("Digest", DigestSchemeFactory.INSTANCE)
                .register("NTLM", NTLMSchemeFactory.INSTANCE)
                .build();

        //takes system proxy settings
        HttpClientBuilder httpClientBuilder = HttpClientBuilder.create()
                .useSystemProperties()
                .disableCookieManagement()
                .setDefaultCredentialsProvider(credsProvider)
                .setRoutePlanner(new SystemDefaultRoutePlanner(ProxySelector.getDefault()))
                .setDefaultAuthSchemeRegistry(authSchemeRegistry)
                .setDefaultRequestConfig(requestConfig1);

        // With host name validation off, the JVM default SSL context still checks certificates,
        // but NoopHostnameVerifier accepts any host name in the server certificate.
        if (!connConfig.validateHostName()) {
            SSLConnectionSocketFactory sslConnectionSocketFactory = null;
            try {
                sslConnectionSocketFactory =
                        new SSLConnectionSocketFactory(SSLContext.getDefault(), NoopHostnameVerifier.INSTANCE);
                connectionManagerBuilder.setSSLSocketFactory(sslConnectionSocketFactory);
            } catch (NoSuchAlgorithmException e) {
                // The exception is only logged; the connection manager keeps its default SSL
                // socket factory and the client is still built.
                LOGGER.error("Error: Required SSL algorithm not available.");
            }

        } else {
            // set the Keep Alive Timeout
            httpClientBuilder.setKeepAliveStrategy(new ConnectionKeepAliveStrategy() {
                @Override
                public TimeValue getKeepAliveDuration(HttpResponse response, HttpContext context) {
                    // Every response gets the same configured keep-alive duration whatever its
                    // headers say; this strategy is installed only on the branch where host names
                    // are validated.
                    return TimeValue.ofMilliseconds(connConfig.getKeepAlivetimeout());
                }
            });
        }

        // set the connection manager
        httpClientBuilder.setConnectionManager(connectionManagerBuilder.build());
        // With keep-alive off, connection state tracking is disabled and the reuse strategy
        // returns false for every exchange, so each connection is closed after its response
        // instead of going back to the pool.
        if (!connConfig.isKeepAlive()) {
            httpClientBuilder.disableConnectionState();
            httpClientBuilder.setConnectionReuseStrategy((request, response, context) -> false);
        }
        return httpClientBuilder;
    }


    @Override
    public ClientHttpRequestFactory getClientHttpRequestFactory(final Proxy proxy, final HttpConnectionConfiguration connConfig) {

        // This overload adds no Apache interceptors to the client.
        HttpClientBuilder httpClientBuilder = this.createHttpClientBuilder(proxy, connConfig);

        CloseableHttpClient httpClient = httpClientBuilder.build();
        // The client is handed over unclosed, so whoever holds the returned factory owns its
        // connection pool.
        return new HttpComponentsClientHttpRequestFactory(httpClient);
    }

    @Override
    public ClientHttpRequestFactory getClientHttpRequestFactory(final Proxy proxy, final HttpConnectionConfiguration connConfig,
                                                                List<HttpRequestInterceptor> requestInterceptor,
                                                                List<HttpResponseInterceptor> responseInterceptor) {
        HttpClientBuilder httpClientBuilder = this.createHttpClientBuilder(proxy, connConfig);
        // Interceptors are appended after the client's built-in ones in list order; neither list
        // may be null, since stream is called on each directly.
        requestInterceptor.stream().forEach(httpClientBuilder::addRequestInterceptorLast);
        responseInterceptor.stream().forEach(httpClientBuilder::addResponseInterceptorLast);
        CloseableHttpClient httpClient = httpClientBuilder.build();
        return new HttpComponentsClientHttpRequestFactory(httpClient);
    }
}
