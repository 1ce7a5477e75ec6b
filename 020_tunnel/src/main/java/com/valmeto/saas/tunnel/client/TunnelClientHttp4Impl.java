/*
 * Runs the client end of an HTTP tunnel. open() posts a form to /init and keeps the "id" cookie
 * the server sets. It then starts two daemon threads that share one pooled HTTP client and one
 * cookie store. The sender thread gzips data from the tunnel stream and posts it to /send. The
 * receiver thread polls /receive and passes any returned block to the demultiplexing input stream
 * for parsing. Each thread loops while the tunnel is open and retries failed posts under a
 * time-bounded constant backoff; a failure that ends the loop marks the tunnel broken. close()
 * stops both threads, posts /deinit and releases the channels, thread pool and HTTP client.
 */
package com.valmeto.saas.tunnel.client;

import com.valmeto.cloud.common.tunnel.ClosedTunnelException;
import com.valmeto.cloud.common.tunnel.DemuxInputStream;
import com.valmeto.cloud.common.tunnel.Tunnel;
import com.valmeto.cloud.common.tunnel.TunnelContext;
import com.valmeto.cloud.common.tunnel.TunnelIOException;
import com.valmeto.cloud.common.tunnel.TunnelImpl2;
import com.valmeto.cloud.common.tunnel.TunnelUtils;
import com.valmeto.saas.common.agent.AgentProxyProperties;
import com.valmeto.runtime.common.io.GZipWrapperOutputStream;
import com.valmeto.saas.common.log.StopWatch;
import com.valmeto.runtime.common.retry.BackOffPolicy;
import com.valmeto.runtime.common.retry.TimeBoundedConstantBackOffPolicy;
import com.valmeto.saas.common.util.StringUtil;
import com.valmeto.saas.tunnel.TunnelAuthInfoProvider;
import com.valmeto.saas.tunnel.TunnelFatalException;
import com.valmeto.saas.tunnel.TunnelHttpNonFatalException;
import com.valmeto.saas.tunnel.TunnelNonFatalException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.ProxySelector;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.hc.client5.http.ConnectionKeepAliveStrategy;
import org.apache.hc.client5.http.auth.AuthScope;
import org.apache.hc.client5.http.auth.CredentialsProvider;
import org.apache.hc.client5.http.auth.NTCredentials;
import org.apache.hc.client5.http.auth.UsernamePasswordCredentials;
import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.config.RequestConfig;
import org.apache.hc.client5.http.cookie.BasicCookieStore;
import org.apache.hc.client5.http.cookie.Cookie;
import org.apache.hc.client5.http.cookie.CookieStore;
import org.apache.hc.client5.http.entity.UrlEncodedFormEntity;
import org.apache.hc.client5.http.impl.auth.BasicCredentialsProvider;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.client5.http.impl.classic.HttpClientBuilder;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManagerBuilder;
import org.apache.hc.client5.http.impl.routing.SystemDefaultRoutePlanner;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.Header;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.HttpResponse;
import org.apache.hc.core5.http.HttpStatus;
import org.apache.hc.core5.http.NameValuePair;
import org.apache.hc.core5.http.ParseException;
import org.apache.hc.core5.http.io.SocketConfig;
import org.apache.hc.core5.http.io.entity.ByteArrayEntity;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.http.message.BasicHeader;
import org.apache.hc.core5.http.message.BasicNameValuePair;
import org.apache.hc.core5.http.protocol.HttpContext;
import org.apache.hc.core5.util.TimeValue;
import org.apache.hc.core5.util.Timeout;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Observers are notified with Tunnel.State.open after open succeeds, with error when setBroken
 * first breaks an open tunnel, and with closed at the end of close.
 */
public final class TunnelClientHttp4Impl extends TunnelImpl2 implements
        TunnelClient {

    private static final Logger LOG = LoggerFactory
            .getLogger(TunnelClientHttp4Impl.class);
    /**
     * Read once when the class loads. Every backoff policy built by createPostMethodBackoffPolicy
     * uses these two values.
     */
    private static final int retryCount = Tunnel.getConfig()
            .getIntProperty("Tunnel.RetryCount");
    private static final int retryWaitTime = Tunnel.getConfig()
            .getIntProperty("Tunnel.RetryWait");
    /**
     * Limits compared against StopWatch elapsed times. A slower call is logged at warn level, but
     * only while debug logging is off, because with debug on every timing is already logged.
     */
    private static final int receiverPerfTimeThreshold = Tunnel.getConfig()
            .getIntProperty("Tunnel.receiverElapsedTimeThreshold");
    private static final int senderPerfTimeThreshold = Tunnel.getConfig()
            .getIntProperty("Tunnel.senderElapsedTimeThreshold");
    private static final int initPerfTimeThreshold = Tunnel.getConfig()
            .getIntProperty("Tunnel.initElapsedTimeThreshold");

    /**
     * Set only by open(). setBroken and close both interrupt and join these two threads.
     */
    private Thread blockSender;
    private Thread blockReceiver;
    private final String url;
    /**
     * Session cookie named "id" returned by /init. A null value here makes close reject the call
     * as an already closed tunnel.
     */
    private Cookie idCookie;
    /**
     * Built in init. The sender, the receiver and the /deinit call all share this client, so they
     * share its connection pool and cookie store.
     */
    private CloseableHttpClient httpClient;
    /**
     * Handed to the HTTP client, so the cookies the server sets on /init, including "id", go back
     * with every later /send, /receive and /deinit request.
     */
    private BasicCookieStore cookieStore;
    /**
     * Sent to the server as the "timeout" form field of /init.
     */
    private long tunnelTimeout;
    /**
     * Holds a duration, not a timestamp. setReqUsedTimeInMillis stores the current time minus the
     * start time it is given.
     */
    private long reqUsedTimeInMillis;
    private final TunnelAuthInfoProvider tunnelProvider;

    @Override
    public long getTunnelTimeout() {

        return tunnelTimeout;
    }

    public long getReqUsedTimeInMillis() {
        return reqUsedTimeInMillis;
    }

    /**
     * For example, a start of 1000 and a current time of 1750 store 750.
     */
    public void setReqUsedTimeInMillis(long reqStartTimeInMillis) {
        this.reqUsedTimeInMillis = System.currentTimeMillis()
                - reqStartTimeInMillis;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Create a new tunnel client using the configured tunnel timeout period.
     *
     * @param url
     *            URL of Tunnel server
     * @param tunnelContext
     *            the tunnel context
     */
    public TunnelClientHttp4Impl(String url,
            TunnelContext tunnelContext, String logLevel,
            TunnelAuthInfoProvider tunnelProvider, String orgId, String agentId) {

        // Delegates to the full constructor, taking the tunnel timeout from the
        // TunnelTimeoutPeriod config property.
        this(url, tunnelContext, logLevel,
                config.getIntProperty("TunnelTimeoutPeriod"), tunnelProvider,
                orgId, agentId);
    }

    /**
     * Create a new tunnel client.
     *
     * @param url
     *            URL of Tunnel server
     * @param tunnelContext
     *            the tunnel context
     */
    public TunnelClientHttp4Impl(String url, // NOPMD
            TunnelContext tunnelContext, String logLevel, long tunnelTimeout,
            TunnelAuthInfoProvider tunnelProvider, String orgId, String agentId) {
        super(tunnelContext, logLevel);
        this.url = url;

        // The inherited timeout field is later used as the connect, response, pool-lease and
        // socket-read timeout in createHttpClient.
        timeout = config.getIntProperty("InfaAgent.CommonsConnectionTimeout");

        this.tunnelTimeout = tunnelTimeout;
        this.reqUsedTimeInMillis = 0;
        this.tunnelProvider = tunnelProvider;
        this.orgId = orgId;
        this.agentId = agentId;
        // Each instance gets its own cookie store, so separate tunnels never share session
        // cookies.
        this.cookieStore = new BasicCookieStore();
    }

    private CloseableHttpClient createHttpClient(String orgId) {
        // Uses this instance's timeout and cookie store, so the cookies the /init response sets
        // land where init looks for the "id" cookie.
        return createHttpClient((int) timeout, this.cookieStore, orgId);
    }

    /**
     * Returns null when no proxy port is configured or the proxy user is empty; the HTTP client
     * then has no proxy credentials. Otherwise it registers the same user twice: once for any
     * scheme at the proxy host and port, and once for NTLM with an optional domain.
     */
    private static CredentialsProvider createCredentialsProvider(AgentProxyProperties proxyProps) {
        BasicCredentialsProvider credsProvider = null;
        String proxyPort = proxyProps.getProperty("InfaAgent.ProxyPort");

        if (!StringUtil.isNullOrEmptyTrim(proxyPort)) {
            String proxyHost = proxyProps.getProperty("InfaAgent.ProxyHost");
            // A non-numeric port throws NumberFormatException, which leaves createHttpClient and
            // init as a RuntimeException.
            int iProxyPort = Integer.parseInt(proxyPort);
            String proxyUser = proxyProps.getProperty("InfaAgent.ProxyUser");
            String proxyPassword = proxyProps.getProperty("InfaAgent.ProxyPasswordDevice");

            if (!StringUtil.isNullOrEmpty(proxyUser)) {
                credsProvider = new BasicCredentialsProvider();
                credsProvider.setCredentials(
                    new AuthScope(proxyHost, iProxyPort),
                    new UsernamePasswordCredentials(
                        proxyUser, proxyPassword.toCharArray()
                    )
                );
                String[] splitDomain = proxyUser.split("\\\\");
                String ntDomain = splitDomain.length > 1 ? splitDomain[0] : null;
                String ntUser = splitDomain.length > 1 ? splitDomain[1] : proxyUser;
                credsProvider.setCredentials(
                    new AuthScope(null, proxyHost, iProxyPort, null, "NTLM"),
                    new NTCredentials(
                        ntUser,
                        proxyPassword.toCharArray(),
                        "",
                        ntDomain)
                );
            }

        }

        return credsProvider;
    }

    private static CloseableHttpClient createHttpClient(int timeout,
            CookieStore cookieStore, String orgId) {

        // Copies every config property into a plain Properties object so AgentProxyProperties can
        // load the proxy settings from it.
        final Properties props = new Properties();
        for (String key : config.getPropertyKeys()) {
            props.setProperty(key, config.getProperty(key));
        }

        final AgentProxyProperties proxyProps = new AgentProxyProperties();
        proxyProps.load(props);

        CredentialsProvider credsProvider = TunnelClientHttp4Impl.createCredentialsProvider(proxyProps);

        // Every request made by this client carries the SELECTED_ORG_ID header set to the given
        // org id.
        List<Header> headers = Collections.<Header>singletonList(
                new BasicHeader("SELECTED_ORG_ID", orgId)
        );

        // The INFA_AGENT_PROXY_AUTH_SCHEME environment variable, split on commas, overrides the
        // preferred proxy auth scheme order. When it is unset, the order is Digest, Basic, NTLM.
        List<String> proxyAuthSchemeOrder = Optional.ofNullable(System.getenv("INFA_AGENT_PROXY_AUTH_SCHEME"))
            .map(s -> Arrays.asList(s.split(",")))
            .orElse(Arrays.asList("Digest","Basic", "NTLM"));

        RequestConfig.Builder requestConfig = RequestConfig.custom();
        
        // Only a non-negative timeout is applied. A negative one leaves the library default for
        // the response, connect and connection-request timeouts.
        if (timeout >= 0) {
            requestConfig.setResponseTimeout(timeout, TimeUnit.MILLISECONDS);
            requestConfig.setConnectTimeout(timeout, TimeUnit.MILLISECONDS);
            requestConfig.setConnectionRequestTimeout(timeout, TimeUnit.MILLISECONDS);
        }

        RequestConfig requestConfig1 = requestConfig.setProxyPreferredAuthSchemes(proxyAuthSchemeOrder).build();

        PoolingHttpClientConnectionManagerBuilder connectionManagerBuilder = PoolingHttpClientConnectionManagerBuilder.create();

        // Caps the pool at 8 connections in total and 8 per route.
        connectionManagerBuilder.setMaxConnTotal(8);
        connectionManagerBuilder.setMaxConnPerRoute(8);
        // The socket read timeout follows the same rule: it is set from timeout when that is
        // non-negative, otherwise SocketConfig.DEFAULT is used.
        SocketConfig socketConfig = timeout >= 0
                ? SocketConfig.custom().setSoTimeout(Timeout.ofMilliseconds(timeout)).build()
                : SocketConfig.DEFAULT;
        connectionManagerBuilder.setDefaultSocketConfig(socketConfig);

        // The proxy route comes from the JVM default ProxySelector and system properties. Proxy
        // credentials come from the agent proxy properties through credsProvider.
        HttpClientBuilder httpClientBuilder = HttpClientBuilder.create()
                .useSystemProperties()
                .setDefaultHeaders(headers)
                .setDefaultCookieStore(cookieStore)
                .setDefaultCredentialsProvider(credsProvider)
                .setRoutePlanner(new SystemDefaultRoutePlanner(ProxySelector.getDefault()))
                .setDefaultRequestConfig(requestConfig1);

        // Returns the Tunnel.keepAliveTimeout config value, looked up on each response, whatever
        // the response says about keep-alive.
        httpClientBuilder.setKeepAliveStrategy(new ConnectionKeepAliveStrategy() {
            @Override
            public TimeValue getKeepAliveDuration(HttpResponse httpResponse, HttpContext httpContext) {
                return TimeValue.ofMilliseconds(config.getIntProperty("Tunnel.keepAliveTimeout"));
            }
        });

        httpClientBuilder.setConnectionManager(connectionManagerBuilder.build());

        final CloseableHttpClient httpClient = httpClientBuilder.build();
        return httpClient;
    }

    /**
     * A null contentType leaves the Content-Type header unset. The sender passes null and relies
     * on the entity's own ContentType instead.
     */
    private HttpPost createPostMethod(String url, String contentType) {
        final HttpPost post = new HttpPost(url);
        if (contentType != null) {
            post.setHeader("Content-Type", contentType);
        }
        return post;
    }

    private String getURL(String operation) {
        return this.url + operation;
    }

    /**
     * A new policy is built for each doPostWithRetry call, so the attempt count starts over for
     * every block.
     */
    private static BackOffPolicy createPostMethodBackoffPolicy() {
        return new TimeBoundedConstantBackOffPolicy(retryCount, retryWaitTime);
    }

    /**
     * Only the first call on an open tunnel changes its state to error, records the message and
     * stops both threads. Later calls return from inside the lock, so they skip the timing update
     * and the observer notification; observers see error once.
     */
    public void setBroken(String err, long reqStartTimeInMillis) {
        LOG.error("Tunnel connection error: " + err);
        synchronized (this) {
            if (state != Tunnel.State.open) {
                return; // Already closed or broken
            }
            state = Tunnel.State.error;
            errMsg = err;
            // Interrupting the threads breaks their blocking I/O. The joins then wait, without a
            // limit, for both threads to leave run().
            blockSender.interrupt();
            blockReceiver.interrupt();
            try {
                blockSender.join();
                blockReceiver.join();
            } catch (InterruptedException ie) {
                // ignore
            }
        }
        // Runs after the lock is released, so observers are notified without holding this object's
        // monitor.
        setReqUsedTimeInMillis(reqStartTimeInMillis);
        setChanged();
        notifyObservers(Tunnel.State.error);

    }

    /**
     * init builds the HTTP client and posts /init. If it throws, the client is closed so its
     * connection pool is released, and the exception is rethrown. The threads start and observers
     * hear open only after init returns the id cookie.
     */
    public void open() throws IOException, ParseException {
        try {
            idCookie = init();
        } catch (IOException | ParseException | RuntimeException e) {
            if (httpClient != null) {
                httpClient.close();
            }
            throw e;
        }
        blockSender = new BlockSender(httpClient);
        blockReceiver = new BlockReceiver(httpClient);
        blockSender.start();
        blockReceiver.start();
        setChanged();
        notifyObservers(Tunnel.State.open);
    }

    private Cookie init() throws ParseException, IOException {
        final String serviceURL = getURL("/init");
        LOG.info("Tunnel socket read time out set to: " + this.timeout);
        final String pollingPeriod = Tunnel.getConfig().getProperty(
                "Tunnel.QueueWaitTime");
        LOG.info("The polling period is set to [" + pollingPeriod + "]");
        // A new client is built on each call. close later closes it.
        this.httpClient = createHttpClient(orgId);

        final HttpPost postMethod = createPostMethod(serviceURL,
                "application/x-www-form-urlencoded");
        // The provider's auth headers are added only to the /init request. Later requests identify
        // the session through the cookie store and the default org header.
        for (Pair<String, String> header : tunnelProvider.getAuthHeaders()) {
            postMethod.addHeader(header.getKey(), header.getValue());
        }
        List<NameValuePair> form = new ArrayList<>();
        form.add(new BasicNameValuePair("appName", tunnelContext.getAppName()));
        form.add(new BasicNameValuePair("appVersion", tunnelContext
                .getAppVersion()));
        form.add(new BasicNameValuePair("user", this.getUser()));
        // The form is URL-encoded as UTF-8 and carries the app, user, listener, port, polling
        // period and tunnel timeout.
        form.add(new BasicNameValuePair("pass", this.getPassword()));
        form.add(new BasicNameValuePair("level", logger.getLogLevel()));
        form.add(new BasicNameValuePair("listenerName", tunnelContext
                .getListener().getName()));
        form.add(new BasicNameValuePair("listenerHost", tunnelContext
                .getListener().getHost()));
        form.add(new BasicNameValuePair("port", Integer.toString(this.getPort()) ) );
        form.add(new BasicNameValuePair("poll", pollingPeriod));
        form.add(new BasicNameValuePair("timeout", Long
                .toString(this.tunnelTimeout)));
        final UrlEncodedFormEntity entity = new UrlEncodedFormEntity(form,
                StandardCharsets.UTF_8);
        postMethod.setEntity(entity);

        final String stopWatchTag = String.format("INIT_%s_%s",
                tunnelContext.getAppName(),
                tunnelContext.getAppVersion());

        final StopWatch stopWatch = new StopWatch(stopWatchTag);

        // The response is closed by try-with-resources on every path, including the thrown
        // exceptions.
        try (CloseableHttpResponse response = httpClient.execute(postMethod)) {
            int code = response.getCode();
            switch (code) {
            // Takes the first cookie named "id" from the shared store, where the client placed the
            // cookies from this response.
            case HttpStatus.SC_OK:
                Cookie idCookie = null;
                List<Cookie> cookies = cookieStore.getCookies();
                for (Cookie cookie : cookies) {
                    if (cookie.getName().equals("id")) {
                        idCookie = cookie;
                        break;
                    }
                }
                // A 200 response without the "id" cookie is fatal, because the sender, receiver
                // and /deinit requests all depend on that session.
                if (idCookie == null) {
                    throw new TunnelFatalException(
                            "Missing tunnel cookie");
                }
                LOG.info("The tunnel cookie was created with id ["
                        + idCookie.getValue() + "]");
                return idCookie;
            // A 404 is fatal. Any other status becomes a TunnelHttpNonFatalException that carries
            // the code, the reason phrase and the response body.
            case HttpStatus.SC_NOT_FOUND:
                throw new TunnelFatalException(
                        "Service does not exist for tunnel " + tunnelContext);
            default:
                throw new TunnelHttpNonFatalException(
                        code,
                        response.getReasonPhrase(),
                        EntityUtils.toString(response.getEntity())
                    );
            }
        } finally {
            // Like the executePost timing, the elapsed time is logged at debug. With debug off,
            // only an init slower than initPerfTimeThreshold is logged, at warn.
            stopWatch.stop();
            LOG.debug(stopWatch.toString());
            if (!LOG.isDebugEnabled()
                    && stopWatch.getElapsedTime() > initPerfTimeThreshold) {
                LOG.warn(stopWatch.toString());
            }
        }
    }

    @Override
    public void close(long waitPeriod) throws IOException {
        // The superclass close runs first. It runs even on a tunnel that was never opened, and the
        // check below then throws.
        super.close(waitPeriod);

        if (idCookie == null) {
            throw new TunnelIOException("Tunnel is already closed!");
        }

        // Each join waits up to waitPeriod milliseconds, so the two together can take up to twice
        // that long. A waitPeriod of 0 makes Thread.join wait until the thread ends.
        blockSender.interrupt();
        blockReceiver.interrupt();
        try {
            blockSender.join(waitPeriod);
            blockReceiver.join(waitPeriod);
        } catch (InterruptedException ie) {
            // Ignore
        }
        // /deinit goes through the same client, so the "id" cookie tells the server which session
        // to end. A non-200 status throws TunnelIOException, but the finally block still releases
        // every resource.
        final String serviceURL = getURL("/deinit");
        final HttpPost postMethod = createPostMethod(serviceURL,
                "application/octetstream");
        try (CloseableHttpResponse response = httpClient.execute(postMethod)) {
            int code = response.getCode();
            switch (code) {
            case HttpStatus.SC_OK:
                // OK
                break;
            default:
                throw new TunnelIOException(code + " " + response.getReasonPhrase());
            }
        } finally {
            // A mismatch between the two channel collections is only logged. Both are still closed
            // or cleared below.
            if (openChannels.size() != socketChannelMap.size()) {
                LOG.warn("Tunnel [" + idCookie.toString()
                        + "] has inconsistent channel map");
            }
            // Closes all open channels and waits up to waitPeriod milliseconds without reacting to
            // interrupts.
            openChannels.close().awaitUninterruptibly(waitPeriod,
                    TimeUnit.MILLISECONDS);
            socketChannelMap.clear();
            nettyClientSocketFactory.releaseExternalResources();
            cacheThreadPool.shutdownNow();
            if (this.httpClient != null) {
                this.httpClient.close();
            }
        }
        // Any Throwable from an observer, including an Error, is rethrown as a TunnelIOException
        // with its message.
        try {
            setChanged();
            notifyObservers(Tunnel.State.closed);
        } catch (Throwable t) {
            throw new TunnelIOException(t.getLocalizedMessage());
        }
    }

    /**
     * Base class of the sender and receiver threads.
     */
    private abstract class BlockProcessor extends Thread {

        protected final CloseableHttpClient httpClient;
        protected final String serviceURL;

        /**
         * The thread name joins the given name with the app name and version, for example
         * "BLOCK_SENDER_App_1.0". Daemon threads do not keep the JVM running.
         */
        private BlockProcessor(CloseableHttpClient httpClient, String serviceUrl, String threadName) {
            this.httpClient = httpClient;
            serviceURL = serviceUrl;
            final String threadAppName = String.format("%s_%s_%s", threadName,
                TunnelClientHttp4Impl.this.tunnelContext.getAppName(), TunnelClientHttp4Impl.this.tunnelContext.getAppVersion()
            );
            this.setName(threadAppName);
            this.setDaemon(true);
        }

        /**
         * Do a POST to the tunnel server.
         *
         * @return The HTTP status code
         *
         * @throws IOException
         * @throws ParseException
         */
        protected abstract int doPost() throws IOException, ParseException;

        /**
         * Elapsed-time limit for executePost, beyond which a call is logged at warn level.
         */
        protected abstract int getPerfThreshold();

        /**
         * do a POST if a previous POST failed re-try with a constant back off
         * period.
         *
         * @throws IOException
         */
        private void doPostWithRetry() throws IOException,
                ParseException {

            // The policy counts attempts and decides, through doBackOff, whether another attempt
            // is allowed.
            BackOffPolicy backoffPolicy = createPostMethodBackoffPolicy();

            // Each pass makes one doPost call. Every exit runs through the finally block: once
            // isRetry is false, that block either rethrows the stored exception or returns, which
            // takes the place of the break. Success and ClosedTunnelException end quietly.
            // TunnelFatalException and a wrapped RuntimeException are rethrown without retry.
            // Other IOExceptions are retried while the policy allows.
            while (true) {
                boolean isRetry = true;
                IOException ioe = null;
                StopWatch stopWatch = new StopWatch(getName());
                try {
                    doPost();
                    isRetry = false;
                    break;
                } catch (TunnelFatalException e1) {
                    ioe = e1;
                    isRetry = false;
                    break;
                } catch (ClosedTunnelException ce) {
                    isRetry = false;
                    LOG.info("Tunnel is closed due to shutdown.");
                    break;
                } catch (java.io.InterruptedIOException iioe) {
                    ioe = iioe;
                    // retry only while the tunnel is still open
                    isRetry = TunnelClientHttp4Impl.this.isOpen();

                    if (isRetry) {
                        LOG.error("Retry interrupt IO exception not due to shutdown");
                    }
                } catch (IOException e) {
                    ioe = e;
                } catch (RuntimeException e) {
                    ioe = new IOException(e);
                    isRetry = false;
                    break;
                } finally {
                    stopWatch.stop();
                    LOG.debug(stopWatch.toString());
                    // The attempt number for the log is the number of attempts the policy has
                    // recorded so far, plus one.
                    int attempts = backoffPolicy.getNumberOfAttempts() + 1;
                    // After each failed attempt that may be retried, a warning is logged and
                    // doBackOff decides whether another attempt is allowed. When it returns false,
                    // the stored exception is thrown below.
                    if (isRetry) {
                        LOG.warn(TunnelClientHttp4Impl.this.tunnelContext.toString()
                                + " doPostWithRetry(): HTTP POST recovered after one or more failed attempts. "
                                + "Class: " + getClass().getName() + " "
                                + "attempts: " + attempts + ", " + "retryCount: "
                                + retryCount + " " + "waittime:" + retryWaitTime
                                + " " + "error:"
                                + (ioe != null ? ioe.getMessage() : "unknown error"));
                        isRetry = backoffPolicy.doBackOff();
                        LOG.warn("backoff-isRetry-{}", isRetry);
                    }

                    // A stored exception here reaches run(), which marks the tunnel broken.
                    if (!isRetry) {
                        if (ioe != null) {
                            LOG.error("doPostWithRetry(): Http Post Failed. "
                                    + "Class: " + getClass().getName() + ", "
                                    + "isRetry: " + isRetry + ", " + "attempts: "
                                    + attempts + ", " + "retryCount: " + retryCount,
                                    ioe);
                            throw ioe;
                        }
                        if (LOG.isDebugEnabled()) {
                            LOG.debug("doPostWithRetry(): Http Post finished. "
                                    + "Class: " + getClass().getName() + ", "
                                    + "isRetry: " + isRetry + ", " + "attempts: "
                                    + attempts + ", " + "retryCount: " + retryCount);
                        }
                        return;
                    }
                }
            }
        }

        /**
         * Times only the execute call, not the reading of the body. The response is returned open,
         * and the caller must close it.
         */
        protected CloseableHttpResponse executePost(HttpPost postMethod)
                throws IOException {
            final StopWatch stopWatch = new StopWatch(getName() + "_execute");
            try {
                return httpClient.execute(postMethod);
            } finally {
                stopWatch.stop();
                TunnelClientHttp4Impl.LOG.debug(stopWatch.toString());
                if (!TunnelClientHttp4Impl.LOG.isDebugEnabled()
                        && stopWatch.getElapsedTime() > this.getPerfThreshold()) {
                    TunnelClientHttp4Impl.LOG.warn(stopWatch.toString());

                }
            }
        }

        @Override
        public void run() {
            LOG.info("{}-started", getName());
            long reqStartTime = 0;
            try {
                while (!isInterrupted() && isOpen()) {
                    reqStartTime = System.currentTimeMillis();
                    doPostWithRetry();
                }
            } catch (Throwable t) {
                LOG.error("Exception occured when invoking doPostWithRetry()", t);
                setBroken(t.getMessage(), reqStartTime);
            }
        }
    }

    /**
     * Byte array output stream that exposes its internal buffer without copying.
     */
    class DirectAccessByteArrayOutputStream extends ByteArrayOutputStream {

        /**
         * getBuf returns the internal array, which can be longer than size(), so callers must read
         * only the first size() bytes.
         */
        public DirectAccessByteArrayOutputStream(int size) {
            super(size);
        }

        public byte[] getBuf() {
            return this.buf;
        }
    }

    /**
     * The thread that pulls blocks from the tunnel queue and sends them to the
     * tunnel server.
     */
    private final class BlockSender extends BlockProcessor {

        /**
         * Persists across doPost calls. It is filled only when empty and reset only after a 200
         * response, so a failed send is retried with the same compressed bytes and no new data is
         * taken from the tunnel stream.
         */
        private DirectAccessByteArrayOutputStream gzippedByteStream = new DirectAccessByteArrayOutputStream(
                Tunnel.getConfig().getIntProperty("Tunnel.InitBlockSize"));
        private static final String NAME = "BLOCK_SENDER";

        private BlockSender(CloseableHttpClient httpClient) {
            super(httpClient, TunnelClientHttp4Impl.this.getURL("/send"), NAME);
        }

        @Override
        @SuppressWarnings("resource")
        protected int doPost() throws IOException {
            if (gzippedByteStream.size() == 0) {
                // Closing the wrapper finishes the gzip output before the buffer is read.
                try (GZipWrapperOutputStream o = new GZipWrapperOutputStream(
                        gzippedByteStream)) {
                    copyTunnelStream(o);
                }
            }

            final byte[] data = gzippedByteStream.getBuf();

            logger.debug("POSTing [{}] bytes to tunnel server/", new Object[]{gzippedByteStream.size()});
            if (logger.isTraceEnabled()) {
                logger.trace(
                        "Data sent: {}",
                        new Object[]{TunnelUtils.hexDump(data, 0, gzippedByteStream.size())});
            }

            // The entity covers only the first size() bytes of the internal buffer, not its full
            // length.
            final ByteArrayEntity byteRequestEntity = new ByteArrayEntity(data,
                    0,
                    gzippedByteStream.size(),
                    ContentType.APPLICATION_OCTET_STREAM);

            final HttpPost postMethod = TunnelClientHttp4Impl.this
                    .createPostMethod(serviceURL, null);
            postMethod.addHeader("Accept-Encoding", "gzip");
            postMethod.setEntity(byteRequestEntity);

            try (CloseableHttpResponse response = executePost(postMethod)) {
                int code = response.getCode();

                switch (code) {
                case HttpStatus.SC_OK:
                    // The sent-bytes counter grows by the compressed size, not the size of the
                    // uncompressed data.
                    TunnelClientHttp4Impl.this.incrementTunnelBytesSent(gzippedByteStream
                            .size());
                    gzippedByteStream.reset();
                    break;
                default:
                    // A 5xx status, such as 503, becomes a TunnelNonFatalException. Any other
                    // non-200 status, such as 400, becomes a TunnelFatalException, which
                    // doPostWithRetry does not retry.
                    if ((code >= 500) && (code <= 599)) {
                        throw new TunnelNonFatalException(code + " " + EntityUtils.toString(response.getEntity()));
                    }
                    throw new TunnelFatalException(code + " " + EntityUtils.toString(response.getEntity()));
                }
                return code;
            } catch (IOException ex) {
                throw ex;
            } catch (ParseException e) {
                // A ParseException from reading the error body is wrapped in a RuntimeException.
                // doPostWithRetry does not retry it and rethrows it as an IOException.
                throw new RuntimeException(e);
            }
        }

        @Override
        protected int getPerfThreshold() {
            return TunnelClientHttp4Impl.senderPerfTimeThreshold;
        }
    }

    /**
     * The thread that pulls blocks from the tunnel server and places them in
     * the tunnel queue.
     *
     */
    private final class BlockReceiver extends BlockProcessor {

        private static final String NAME = "BLOCK_RECEIVER";

        private BlockReceiver(CloseableHttpClient httpClient) {
            super(httpClient, TunnelClientHttp4Impl.this.getURL("/receive"), NAME);
        }

        @Override
        protected int doPost() throws IOException {
            // The receive request has no body. It only polls the server for the next block.
            final HttpPost postMethod = TunnelClientHttp4Impl.this.createPostMethod(serviceURL,
                    "application/octetstream");
            postMethod.addHeader("Accept-Encoding", "gzip");
            try (CloseableHttpResponse response = executePost(postMethod)) {
                InputStream currentStream = null;
                int code = response.getCode();
                switch (code) {
                case HttpStatus.SC_OK:
                    // The data-block header tells whether the response carries a block. Without
                    // it, the body is consumed in full so the connection can go back to the pool.
                    Header header = response
                            .getFirstHeader("x-infa-cloud-data-block");
                    String newCookie = header != null ? header.getValue() : null;
                    if (newCookie != null) {
                        final HttpEntity responseEntity = response.getEntity();
                        final String contentEncoding = responseEntity
                                .getContentEncoding();

                        TunnelClientHttp4Impl.this.logger
                                .debug("POSTing [{}] bytes to tunnel server/",
                                        new Object[]{responseEntity.getContentLength()});

                        // At trace level, the whole body is read into memory so it can be
                        // hex-dumped, then replayed from that buffer. Otherwise the content stream
                        // is read directly.
                        if (TunnelClientHttp4Impl.this.logger.isTraceEnabled()) {
                            byte[] data = EntityUtils
                                    .toByteArray(responseEntity);
                            currentStream = new ByteArrayInputStream(data);
                            TunnelClientHttp4Impl.this.logger.trace("Data received: {} ",
                                    new Object[]{TunnelUtils.hexDump(data, 0, data.length)});
                        } else {
                            currentStream = responseEntity.getContent();
                        }

                        // The stream is decompressed only when the Content-Encoding is exactly
                        // "gzip".
                        if (contentEncoding != null
                                && "gzip".equals(contentEncoding)) {
                            currentStream = new GZIPInputStream(currentStream);
                        }
                        ((DemuxInputStream) TunnelClientHttp4Impl.this.inputStream)
                                .setStream(currentStream);
                        // The parser reads from the stream just installed in the demultiplexing
                        // input. Any IOException while parsing becomes a TunnelFatalException, so
                        // the tunnel is marked broken without a retry. The received-bytes counter
                        // uses the entity's content length, which is -1 when the length is
                        // unknown.
                        try {
                            TunnelClientHttp4Impl.this.parseIncomingTunnelMessage();
                            TunnelClientHttp4Impl.this.incrementTunnelBytesRecv(responseEntity
                                    .getContentLength());
                        } catch (IOException e) {
                            e.printStackTrace();
                            throw new TunnelFatalException(
                                    "Error occurred while parsing the tunnel stream");
                        }
                    } else {
                        LOG.debug("No new block received");
                        EntityUtils.consume(response.getEntity());
                    }
                    break;
                default:
                    // A 404 is fatal. Every other non-200 status becomes a
                    // TunnelNonFatalException.
                    if (code == HttpStatus.SC_NOT_FOUND) {
                        throw new TunnelFatalException("HTTP status: " + code
                                + " for " + response.getReasonPhrase());
                    }
                    throw new TunnelNonFatalException("HTTP status: " + code
                            + " for " + response.getReasonPhrase());
                }
                return code;
            } catch (IOException ex) {
                throw ex;
            }
        }

        @Override
        protected int getPerfThreshold() {
            return TunnelClientHttp4Impl.receiverPerfTimeThreshold;
        }
    }

    public Logger getLogger() {
        return LOG;
    }

    /**
     * Returns the log file name that the tunnel context generates, not the context itself.
     */
    public String getContext() {
        return tunnelContext.generateLogFileName();
    }
}
