/*
 * Runs the client side of an HTTP-polled tunnel. open() posts a login form to the service's /init
 * endpoint and keeps the "id" cookie the server sets. It then starts two daemon threads that loop:
 * one gzips outgoing tunnel data and posts it to /send, and the other polls /receive and feeds
 * each returned block to the demultiplexing input stream for parsing. Both threads share one
 * pooled HTTP client and its cookie store, so the session cookie goes with every request. When a
 * thread's retries run out, setBroken moves the state from open to error and notifies observers.
 * close() needs a prior successful open(): it stops the threads, posts /deinit and closes the
 * client.
 */
package com.valmeto.saas.tunnel.netty4.client;

import com.google.common.base.Charsets;
import com.valmeto.cloud.common.tunnel.ClosedTunnelException;
import com.valmeto.cloud.common.tunnel.DemuxInputStream;
import com.valmeto.cloud.common.tunnel.Tunnel;
import com.valmeto.cloud.common.tunnel.TunnelContext;
import com.valmeto.cloud.common.tunnel.TunnelIOException;
import com.valmeto.cloud.common.tunnel.TunnelUtils;
import com.valmeto.cloud.common.tunnel.netty4.Netty4TunnelImpl;
import com.valmeto.cloud.common.tunnel.netty4.NettyThreadPools;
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
import com.valmeto.saas.tunnel.client.TunnelClient;

import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.util.concurrent.EventExecutorGroup;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.ProxySelector;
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

public final class Netty4TunnelClientImpl extends Netty4TunnelImpl implements TunnelClient {

  private static final Logger LOG = LoggerFactory.getLogger(Netty4TunnelClientImpl.class);

  /**
   * Read once at class load; every backoff policy built by createPostMethodBackoffPolicy uses
   * these two values, and the retry log lines repeat them.
   */
  private static final int retryCount = Tunnel.getConfig().getIntProperty("Tunnel.RetryCount");
  private static final int retryWaitTime = Tunnel.getConfig().getIntProperty("Tunnel.RetryWait");
  /**
   * Elapsed-time thresholds compared against StopWatch times; when debug logging is off, a timed
   * call slower than its threshold is logged as a warning instead.
   */
  private static final int receiverPerfTimeThreshold = Tunnel.getConfig().getIntProperty("Tunnel.receiverElapsedTimeThreshold");
  private static final int senderPerfTimeThreshold = Tunnel.getConfig().getIntProperty("Tunnel.senderElapsedTimeThreshold");
  private static final int initPerfTimeThreshold = Tunnel.getConfig().getIntProperty("Tunnel.initElapsedTimeThreshold");

  /**
   * Assigned only in open(); setBroken and close() interrupt and join them, so both methods
   * require open() to have run first.
   */
  private  Thread blockSender;
  private  Thread blockReceiver;

  private final String url;
  /**
   * Set from the cookie store after a 200 from /init; close() refuses to continue when it is still
   * null.
   */
  private Cookie idCookie;
  /**
   * Built in init() and handed to both loop threads; because it uses cookieStore, the id cookie
   * set by /init is sent again on /send, /receive and /deinit.
   */
  private CloseableHttpClient httpClient;
  private BasicCookieStore cookieStore;
  /**
   * Sent to the server in the /init form as the "timeout" field.
   */
  private long tunnelTimeout;
  /**
   * Filled in by setBroken with the time spent on the request cycle that failed.
   */
  private  long reqUsedTimeInMillis;
  private final TunnelAuthInfoProvider tunnelProvider;
  private NioEventLoopGroup nioEventThreadGroup;
  private EventExecutorGroup workerEventThreadGroup;

  @Override
  public long getTunnelTimeout(){
    return tunnelTimeout;
  }

  public long getReqUsedTimeInMillis(){
    return reqUsedTimeInMillis;
  }

  /**
   * Stores elapsed time, not the start: a start of 1,000 ms with the clock at 1,250 ms stores 250.
   */
  public void setReqUsedTimeInMillis( long reqStartTimeInMillis ){
    this.reqUsedTimeInMillis =  System.currentTimeMillis() - reqStartTimeInMillis;
  }

  public String getUrl() { return url; }

  public Netty4TunnelClientImpl(String url, TunnelContext tunnelContext, String logLevel, TunnelAuthInfoProvider tunnelProvider, String orgId, String agentId) {
    // Delegates with the configured TunnelTimeoutPeriod as the tunnel timeout.
    this(url, tunnelContext, logLevel, config.getIntProperty( "TunnelTimeoutPeriod" ), tunnelProvider, orgId, agentId);
  }

  public Netty4TunnelClientImpl(String url, TunnelContext tunnelContext, String logLevel, long tunnelTimeout, TunnelAuthInfoProvider tunnelProvider, String orgId, String agentId) {
    super( tunnelContext, logLevel );
    this.url = url;
    // This millisecond value becomes the connect, response, connection-request and socket read
    // timeouts in createHttpClient.
    this.timeout = config.getIntProperty("InfaAgent.CommonsConnectionTimeout");
    this.tunnelTimeout = tunnelTimeout;
    this.reqUsedTimeInMillis = 0;
    this.tunnelProvider = tunnelProvider;
    this.orgId = orgId;
    this.agentId = agentId;
    // Created before any HTTP client exists, so that init() can read the cookies the client stores
    // while handling the /init response.
    this.cookieStore = new BasicCookieStore();
    // Both event groups are obtained here and handed to the parent tunnel code through the
    // accessors at the end of the class.
    this.nioEventThreadGroup = NettyThreadPools.nioWorkerEventLoopGroup();
    this.workerEventThreadGroup = NettyThreadPools.newTunnelWorkerEventGroup( tunnelContext );
  }

  private CloseableHttpClient createHttpClient(String orgId) {
    return createHttpClient( (int) timeout, cookieStore, orgId );
  }

  /**
   * Returns null when no proxy port is configured or no proxy user is set, so the client is built
   * without proxy credentials. With a user, the same password is registered twice for the proxy
   * host and port: once as plain credentials for any scheme, and once as NT credentials limited to
   * NTLM.
   */
  private static CredentialsProvider createCredentialsProvider(AgentProxyProperties proxyProps) {
    BasicCredentialsProvider credsProvider = null;
    String proxyPort = proxyProps.getProperty("InfaAgent.ProxyPort");
    if( !StringUtil.isNullOrEmptyTrim( proxyPort ) ) {
      String proxyHost = proxyProps.getProperty("InfaAgent.ProxyHost");
      // A non-numeric port throws NumberFormatException, which propagates out of createHttpClient
      // and so out of init().
      int iProxyPort = Integer.parseInt(proxyPort);
      String proxyUser = proxyProps.getProperty("InfaAgent.ProxyUser");
      String proxyPassword = proxyProps.getProperty("InfaAgent.ProxyPasswordDevice");
      if (!StringUtil.isNullOrEmpty(proxyUser)) {
        credsProvider = new BasicCredentialsProvider();
        credsProvider.setCredentials(new AuthScope(proxyHost, iProxyPort),
                new UsernamePasswordCredentials(proxyUser, proxyPassword.toCharArray()));

        // a user given as DOMAIN\\user is split for NTLM
        final String[] splitDomain = proxyUser.split("\\\\");
        // The split uses a single backslash: "CORP\alice" gives domain CORP and user alice;
        // "alice" gives a null domain and user alice; "a\b\c" gives domain a and user b, and c is
        // dropped.
        String ntDomain = splitDomain.length > 1 ? splitDomain[0] : null;
        String ntUser = splitDomain.length > 1 ? splitDomain[1] : proxyUser;


        // NTCredentials gets an empty workstation name.
        credsProvider.setCredentials(new AuthScope(null, proxyHost, iProxyPort, null, "NTLM"),
                new NTCredentials(ntUser, proxyPassword.toCharArray(), "", ntDomain));
      }
    }
    return credsProvider;
  }

  private static CloseableHttpClient createHttpClient(int timeout, CookieStore cookieStore, String orgId) {
    // Copies every config key so AgentProxyProperties reads its proxy settings from the same
    // configuration as the tunnel.
    Properties props = new Properties();
    for (String key : config.getPropertyKeys()) {
      props.setProperty(key, config.getProperty(key));
    }
    AgentProxyProperties proxyProps = new AgentProxyProperties();
    proxyProps.load(props);
    CredentialsProvider credsProvider = createCredentialsProvider(proxyProps);
    // Sent as a default header, so every request from this client carries the org id.
    BasicHeader header = new BasicHeader("SELECTED_ORG_ID", orgId);
    List<BasicHeader> headers = Collections.singletonList(header);
    // The environment variable holds a comma-separated list, e.g. "NTLM,Basic" gives [NTLM,
    // Basic]; when it is unset the order is Digest, Basic, NTLM. Entries are not trimmed, so a
    // space after a comma stays in the scheme name.
    List<String> proxyAuthSchemeOrder = Optional.ofNullable(System.getenv("INFA_AGENT_PROXY_AUTH_SCHEME")).map(s -> Arrays.asList(s.split(","))).orElse(Arrays.asList("Digest", "Basic", "NTLM"));
    RequestConfig.Builder requestConfig = RequestConfig.custom();
    // A negative timeout leaves the library defaults for all three request timeouts and the socket
    // timeout.
    if (timeout >= 0) {
      requestConfig.setResponseTimeout(timeout, TimeUnit.MILLISECONDS);
      requestConfig.setConnectTimeout(timeout, TimeUnit.MILLISECONDS);
      requestConfig.setConnectionRequestTimeout(timeout, TimeUnit.MILLISECONDS);
    }
    RequestConfig requestConfig1 = requestConfig.setProxyPreferredAuthSchemes(proxyAuthSchemeOrder).build();
    PoolingHttpClientConnectionManagerBuilder connectionManagerBuilder = PoolingHttpClientConnectionManagerBuilder.create();
    // Caps the pool at 8 connections in total and per route; the sender, the receiver and close()
    // all draw from this one pool.
    connectionManagerBuilder.setMaxConnTotal(8);
    connectionManagerBuilder.setMaxConnPerRoute(8);
    SocketConfig socketConfig = (timeout >= 0 ? SocketConfig.custom().setSoTimeout(Timeout.ofMilliseconds(timeout)) : SocketConfig.custom()).build();
    connectionManagerBuilder.setDefaultSocketConfig(socketConfig);
    // JVM system properties and the default ProxySelector decide the proxy route, and the
    // credentials provider answers that proxy's authentication challenges.
    HttpClientBuilder httpClientBuilder =  HttpClientBuilder.create()
            .useSystemProperties()
            .setDefaultHeaders(headers)
            .setDefaultCookieStore(cookieStore)
            .setDefaultCredentialsProvider(credsProvider)
            .setRoutePlanner(new SystemDefaultRoutePlanner(ProxySelector.getDefault()))
            .setDefaultRequestConfig(requestConfig1);
    // The keep-alive time is read from config each time a response is handled; the strategy
    // ignores any keep-alive header the server sends.
    httpClientBuilder.setKeepAliveStrategy(new ConnectionKeepAliveStrategy() {
      @Override
      public TimeValue getKeepAliveDuration(HttpResponse httpResponse, HttpContext httpContext) {
        return TimeValue.ofMilliseconds(config.getIntProperty("Tunnel.keepAliveTimeout"));
      }
    });
    httpClientBuilder.setConnectionManager(connectionManagerBuilder.build());
    CloseableHttpClient httpClient = httpClientBuilder.build();
    return httpClient;
  }

  /**
   * A null content type sets no header, leaving the type to the entity; the sender relies on this
   * because its entity declares octet-stream.
   */
  private HttpPost createPostMethod(String url, String contentType) {
    HttpPost post = new HttpPost(url);
    if (contentType != null) {
      post.setHeader("Content-Type", contentType);
    }
    return post;
  }

  /**
   * Plain concatenation: a base of "x/tunnel" gives "x/tunnel/send"; no slash is added or removed.
   */
  private String getURL(String operation) {
    return url + operation;
  }

  /**
   * A new policy is built for each doPostWithRetry call, so the attempt count starts over for each
   * request cycle.
   */
  private static BackOffPolicy createPostMethodBackoffPolicy() {
      return new TimeBoundedConstantBackOffPolicy(retryCount, retryWaitTime);
  }

  /**
   * Only the first call made while the state is open acts; later calls just log and return. The
   * state changes to error before the threads are interrupted, so their isOpen checks stop the
   * loops. Observers are notified after the lock is released.
   */
  public void setBroken(String err, long reqStartTimeInMillis) {
    LOG.error( "Tunnel connection error: " + err);
    synchronized( this ) {
      if( state != State.open ) {
        return;
      }
      state = State.error;
      errMsg = err;
      blockSender.interrupt();
      blockReceiver.interrupt();
      try {
        blockSender.join();
        blockReceiver.join();
      }
      catch( InterruptedException ignored ) {
      }
    }
    // Measured from the start of the request cycle that failed.
    setReqUsedTimeInMillis( reqStartTimeInMillis );
    setChanged();
    notifyObservers( State.error );
  }

  /**
   * Threads are created only after init succeeds. On failure, any client already built is closed
   * and the exception is rethrown, so no threads start and observers get no open notification.
   */
  public void open() throws IOException {
    try {
      this.idCookie = init();
    } catch (IOException | RuntimeException e) {
      if (httpClient != null) {
        httpClient.close();
      }
      throw e;
    }
    // Both threads share the single client built by init.
    blockSender = new BlockSender(httpClient);
    blockReceiver = new BlockReceiver(httpClient);
    blockSender.start();
    blockReceiver.start();
    setChanged();
    notifyObservers( State.open );
  }

  /**
   * Posts the app, credentials, log level, listener and polling details as a UTF-8 form. A 404 is
   * fatal, a 200 without an id cookie is fatal, and any other status is non-fatal, carrying the
   * code, reason and body. The call is timed, and slow calls are reported.
   */
  private Cookie init() throws IOException {
    String serviceURL = this.getURL("/init");
    LOG.info("Tunnel socket read time out set to: " + this.timeout);
    String pollingPeriod = Tunnel.getConfig().getProperty("Tunnel.QueueWaitTime");
    LOG.info("The polling period is set to [" + pollingPeriod + "]");
    httpClient = createHttpClient(orgId);
    HttpPost postMethod = createPostMethod(serviceURL,
            "application/x-www-form-urlencoded");
    // Per-request auth headers from the provider are added on top of the client's default org
    // header.
    for (final Pair<String, String> header : tunnelProvider.getAuthHeaders()) {
      postMethod.addHeader( header.getKey(), header.getValue() );
    }
    List<NameValuePair> form = new ArrayList<>();
    form.add(new BasicNameValuePair("appName", tunnelContext.getAppName()));
    form.add(new BasicNameValuePair("appVersion", tunnelContext.getAppVersion()));
    form.add(new BasicNameValuePair("user", getUser()));
    form.add(new BasicNameValuePair("pass", getPassword()));
    // Uses the inherited tunnel logger, which is separate from LOG.
    form.add(new BasicNameValuePair("level", logger.getLogLevel()));
    form.add(new BasicNameValuePair("listenerName", tunnelContext.getListener().getName()));
    form.add(new BasicNameValuePair("listenerHost", tunnelContext.getListener().getHost()));
    form.add(new BasicNameValuePair("port", Integer.toString(this.getPort())));
    form.add(new BasicNameValuePair("poll", pollingPeriod));
    form.add(new BasicNameValuePair("timeout", Long.toString( tunnelTimeout )));
    UrlEncodedFormEntity entity = new UrlEncodedFormEntity( form, Charsets.UTF_8);
    postMethod.setEntity(entity);
    // An app "svc" with version "2" gives the tag "INIT_svc_2".
    String stopWatchTag = String.format( "INIT_%s_%s", tunnelContext.getAppName(), tunnelContext.getAppVersion() );
    StopWatch stopWatch = new StopWatch( stopWatchTag );
    try (CloseableHttpResponse response = httpClient.execute(postMethod)) {
      int code = response.getCode();
      switch( code ) {
        case HttpStatus.SC_NOT_FOUND:
          throw new TunnelFatalException("Service does not exist for tunnel " + tunnelContext);
        case HttpStatus.SC_OK:
          Cookie idCookie = null;
          // The client fills the cookie store while it processes the response, so the cookie is
          // read from the store, not from the response headers; the first cookie named id wins.
          List<Cookie> cookies = cookieStore.getCookies();
          for (final Cookie cookie1 : cookies) {
            if( cookie1.getName().equals( "id" ) ) {
              idCookie = cookie1;
              break;
            }
          }
          if (idCookie == null) {
            throw new TunnelFatalException("Missing tunnel cookie");
          }
          LOG.info("The tunnel cookie was created");
          return idCookie;
        default:
          throw new TunnelHttpNonFatalException(code, response.getReasonPhrase(), EntityUtils.toString(response.getEntity()));
      }
    }
    catch( ParseException e ) {
      // Wrapped unchecked; open() catches RuntimeException as well and closes the client.
      throw new RuntimeException(e);
    }
    finally {
      stopWatch.stop();
      LOG.debug( stopWatch.toString() );
      // With debug on, the time was already logged just above, so the warning is issued only when
      // debug is off.
      if( !LOG.isDebugEnabled() && stopWatch.getElapsedTime() > initPerfTimeThreshold ) {
        LOG.warn( stopWatch.toString() );
      }
    }
  }

  @Override
  public void close(long waitPeriod) throws IOException {
    super.close( waitPeriod );
    if (idCookie == null) {
      throw new TunnelIOException("Tunnel is already closed!");
    }
    // The loops test isInterrupted and isOpen. Each join waits up to waitPeriod, so close can wait
    // up to twice that; under Thread.join rules, a waitPeriod of 0 waits without limit.
    blockSender.interrupt();
    blockReceiver.interrupt();
    try {
      blockSender.join(waitPeriod);
      blockReceiver.join(waitPeriod);
    } catch (InterruptedException ignored) {
    }
    try {
      // sync() blocks until the worker group has terminated.
      workerEventThreadGroup.shutdownGracefully().sync();
    } catch (InterruptedException e) {
      logger.warn( "Failed to shutdow worker thread poll {}", new Object[] {tunnelContext.getCredentials().getUser() });
    }


    String serviceURL = getURL("/deinit");
    // /deinit carries no body; a non-200 status becomes a TunnelIOException with the code and
    // body, after the finally block has closed the client.
    HttpPost postMethod = createPostMethod(serviceURL, "application/octetstream");
    try (CloseableHttpResponse response = httpClient.execute(postMethod)) {
      int code = response.getCode();
      switch (code) {
              case HttpStatus.SC_OK:
                break;
              default:
                throw new TunnelIOException(code + " " + EntityUtils.toString(response.getEntity()));
      }
    }
    catch( ParseException e ) {
      throw new RuntimeException(e);
    }
    finally {
      // Runs on every path out of the /deinit call, so the client is closed even when the call
      // fails.
      socketChannelMap.clear();
      if( httpClient != null) {
        httpClient.close();
      }
    }
    try {
      setChanged();
      notifyObservers( State.closed );
    }
    catch( Throwable t ) {
      // Any failure in an observer is rethrown as a TunnelIOException that carries only its
      // message.
      throw new TunnelIOException(t.getLocalizedMessage());
    }
  }

  /**
   * Base class for the two loop threads. Subclasses supply one POST cycle and a warning threshold,
   * and run() repeats the cycle with retries while the thread is not interrupted and the tunnel is
   * open. A name of BLOCK_SENDER for app "svc" version "2" becomes "BLOCK_SENDER_svc_2". As
   * daemons, the threads do not keep the JVM alive.
   */
  private abstract class BlockProcessor extends Thread {

    protected final CloseableHttpClient httpClient;
    protected final String serviceURL;

    private BlockProcessor( CloseableHttpClient httpClient, String serviceUrl, String threadName ) {
      this.httpClient = httpClient;
      this.serviceURL = serviceUrl;
      String threadAppName = String.format( "%s_%s_%s", threadName, tunnelContext.getAppName(), tunnelContext.getAppVersion() );
      setName( threadAppName );
      setDaemon(true);
    }

    protected abstract int doPost() throws IOException;

    protected abstract int getPerfThreshold();

    @SuppressWarnings( "with Throwable in finally block")
    private void doPostWithRetry() throws IOException {
      boolean isRetry;
      BackOffPolicy backoffPolicy = createPostMethodBackoffPolicy();
      do {
        isRetry = true;
        IOException ioe = null;
        StopWatch stopWatch = new StopWatch( getName() );
        try {
          doPost();
          isRetry = false;
        }
        catch( TunnelFatalException fatalEx ) {
          isRetry = false;
          ioe = fatalEx;
        }
        catch( ClosedTunnelException closedEx ){
          isRetry = false;
          LOG.info("Tunnel is closed due to shutdown.");
        }
        catch( InterruptedIOException interruptedEx ) {
          //if failure is not due to interrupt
          isRetry = isOpen();
          if(isRetry)
          {
            LOG.error("Retry interrupt IO exception not due to shutdown");
          }
          ioe = interruptedEx;
        }
        catch( IOException ioEx ) {
          ioe = ioEx;
        }
        catch( RuntimeException runtimeEx ) {
          ioe = new IOException(runtimeEx);
        }
        finally {
            // an unchecked failure is retried like an I/O error and thrown once retries run out
            stopWatch.stop();
            LOG.debug( stopWatch.toString() );
            // The logged value is the policy's attempt count plus one.
            int attempts = backoffPolicy.getNumberOfAttempts() + 1;
            // For a retryable failure, doBackOff decides whether another attempt follows; when it
            // returns false, the stored error is thrown below.
            if (isRetry) {
                LOG.warn(tunnelContext.toString() + " doPostWithRetry(): HTTP POST recovered after one or more failed attempts."
                        + " Class: " + this.getClass().getName()
                        + " attempts: " + attempts
                        + ", retryCount: " + retryCount
                        + " waittime:" + retryWaitTime
                        + " error:" + (ioe != null ? ioe.getMessage() : "unknown error"));
                isRetry = backoffPolicy.doBackOff();
                LOG.warn("backoff-isRetry-{}", isRetry);
            }

            // Returning or throwing from this finally block ends the method. A cycle that stopped
            // without an error, such as a closed tunnel, returns normally, and run() then rechecks
            // its loop condition.
            if (!isRetry) {
                if (ioe != null) {
                    LOG.error("doPostWithRetry(): Http Post Failed."
                            + " Class: " + this.getClass().getName() + ", isRetry: " + isRetry + ", attempts: " + attempts
                            + ", retryCount: " + retryCount, ioe);
                    throw ioe;
                } else if (LOG.isDebugEnabled()) {
                    LOG.debug("doPostWithRetry(): Http Post finished. Class: " + this.getClass().getName() + ", isRetry: " + isRetry + ", attempts: " + attempts + ", retryCount: " + retryCount);
                }
                return;
            }
        }
      }
      while( isRetry );
    }

    /**
     * Only the execute call is timed; reading the response body falls outside this measurement.
     */
    protected CloseableHttpResponse executePost(HttpPost postMethod) throws IOException {
      StopWatch stopWatch = new StopWatch( getName() + "_execute" );
      try {
        return httpClient.execute(postMethod);
      }
      finally {
        stopWatch.stop();
        LOG.debug( stopWatch.toString() );
        if( !LOG.isDebugEnabled() && stopWatch.getElapsedTime() > getPerfThreshold() ) {
          LOG.warn( stopWatch.toString() );
        }
      }
    }

    /**
     * The start time is reset before each cycle, so setBroken gets the start of the cycle that
     * failed. Any Throwable, including the error thrown once retries run out, marks the tunnel
     * broken. An interrupt or a closed tunnel ends the loop without calling setBroken.
     */
    public void run() {
      LOG.info("{}-started",getName());
      long reqStartTime = 0;
      try {
        while (!isInterrupted() && isOpen()) {
          reqStartTime = System.currentTimeMillis();
          doPostWithRetry();
        }
      }
      catch (Throwable e) {
        LOG.error("Exception occurred when invoking doPostWithRetry()", e);
        setBroken( e.getMessage(), reqStartTime );
      }
    }
  }

  // exposes the internal buffer without copying it
  class DirectAccessByteArrayOutputStream extends ByteArrayOutputStream {

    public DirectAccessByteArrayOutputStream(int size) {
      super(size);
    }

    /**
     * The returned array can be longer than size(); callers must bound their reads by size(), as
     * the sender does.
     */
    public byte[] getBuf() {
      return buf;
    }
  }

  private final class BlockSender extends BlockProcessor {
    /**
     * Holds the compressed block across retries: it is filled only when empty and reset only after
     * a 200, so a failed send reposts the same bytes instead of reading new tunnel data.
     */
    private DirectAccessByteArrayOutputStream gzippedByteStream = new DirectAccessByteArrayOutputStream( Tunnel.getConfig().getIntProperty("Tunnel.InitBlockSize") );
    private static final String NAME = "BLOCK_SENDER";

    private BlockSender( CloseableHttpClient httpClient ) {
      super(httpClient, getURL("/send"), NAME );
    }

    protected int doPost() throws IOException {
      if( gzippedByteStream.size() == 0 ) {
        // The wrapper is closed by try-with-resources before the buffer and its size are read.
        try( GZipWrapperOutputStream gzipStream = new GZipWrapperOutputStream(gzippedByteStream) ) {
          copyTunnelStream(gzipStream);
        }
      }
      byte[] data = gzippedByteStream.getBuf();
      logger.debug("POSTing [{}] bytes to tunnel server/", new Object[]{gzippedByteStream.size()});
      if (logger.isTraceEnabled()) {
        logger.trace("Data sent: {}", new Object[] {TunnelUtils.hexDump(data, 0, gzippedByteStream.size())});
      }
      // The entity covers only the first size() bytes of the larger buffer.
      ByteArrayEntity byteRequestEntity = new ByteArrayEntity( data,0,gzippedByteStream.size(), ContentType.APPLICATION_OCTET_STREAM );
      HttpPost postMethod = createPostMethod(serviceURL, null);
      postMethod.addHeader("Accept-Encoding", "gzip");
      postMethod.setEntity(byteRequestEntity);

      try (CloseableHttpResponse response = executePost(postMethod)) {
        int code = response.getCode();
        switch( code ) {
          case HttpStatus.SC_OK:
            // Counts compressed bytes, as sent on the wire.
            incrementTunnelBytesSent(gzippedByteStream.size());
            gzippedByteStream.reset();
            return code;
          default:
            // A 5xx status is raised as non-fatal; any other non-200 status, such as 401 or 404,
            // is raised as fatal, which ends the retry loop.
            if (code >= 500 && code <= 599) {
              throw new TunnelNonFatalException(code + " " + EntityUtils.toString(response.getEntity()));
            } else {
            throw new TunnelFatalException(code + " " + EntityUtils.toString(response.getEntity()));
            }
        }
      }
      catch( IOException ex ) {
        throw ex;
      }
      catch( ParseException e ) {
        throw new RuntimeException(e);
      }
    }

    @Override
    protected int getPerfThreshold() {
      return senderPerfTimeThreshold;
    }
  }

  private final class BlockReceiver extends BlockProcessor {
    private static final String NAME = "BLOCK_RECEIVER";

    private BlockReceiver( CloseableHttpClient httpClient ){
      super(httpClient, getURL("/receive"), NAME);
    }

    /**
     * Polls /receive with an empty body. A 200 without the data-block header means no data, and
     * the body is consumed so the pooled connection can be reused. A 200 with the header has its
     * body decompressed if needed and parsed. A 404 is fatal and any other status is non-fatal.
     */
    protected int doPost() throws IOException {
        HttpPost postMethod = createPostMethod(serviceURL, "application/octetstream");
        postMethod.addHeader("Accept-Encoding","gzip");

        InputStream currentStream = null;
        try (CloseableHttpResponse response = executePost(postMethod)) {
          int code = response.getCode();
          switch( code ) {
            case HttpStatus.SC_OK:
              Header header = response.getFirstHeader( "x-infa-cloud-data-block" );
              String newCookie = header != null ? header.getValue() : null;
              if( newCookie == null ) {
                LOG.debug("No new block received");
                EntityUtils.consume( response.getEntity() );
                return code;
              }

              HttpEntity responseEntity = response.getEntity();
              String contentEncoding = responseEntity.getContentEncoding();

              logger.debug("POSTing [{}] bytes to tunnel server/", new Object[]{ responseEntity.getContentLength()});
              if (logger.isTraceEnabled()) {
                // At trace level the whole body is buffered so it can be dumped, and it is then
                // parsed from memory; otherwise it is streamed straight from the connection.
                byte[] data = EntityUtils.toByteArray(responseEntity);
                currentStream = new ByteArrayInputStream(data);
                logger.trace("Data received: {} ", new Object[] {TunnelUtils.hexDump(data, 0, data.length)});
              } else {
                currentStream = response.getEntity().getContent();
              }
              // Only an encoding of exactly "gzip" is decompressed.
              if (contentEncoding != null && "gzip".equals(contentEncoding)) {
                currentStream = new GZIPInputStream(currentStream);
              }

              ((DemuxInputStream)inputStream).setStream(currentStream);

              try
              {
                // Parsing must finish inside the try-with-resources, because closing the response
                // releases the stream the demux reads from. A parse IOException becomes fatal,
                // which stops retries. The byte count uses the declared content length, which
                // HttpEntity reports as negative when unknown.
                parseIncomingTunnelMessage();
                incrementTunnelBytesRecv(response.getEntity().getContentLength());
              }
              catch( IOException e )
              {
                e.printStackTrace();
                throw new TunnelFatalException("Error occured while parsing the tunnel stream");
              }
              return code;
            case HttpStatus.SC_NOT_FOUND:
              throw new TunnelFatalException(code + " " + EntityUtils.toString(response.getEntity()));
            default:
              throw new TunnelNonFatalException("" + code + " " + EntityUtils.toString(response.getEntity()));
          }
        }
        catch( IOException ex ) {
          throw ex;
        }
        catch( ParseException e ) {
          throw new RuntimeException(e);
        }
    }

    @Override
    protected int getPerfThreshold() {
      // Threshold used by executePost when timing each /receive call.
      return receiverPerfTimeThreshold;
    }
  }

   public Logger getLogger() {
    return LOG;
  }

  public String getContext() {
    // Uses the log file name that the tunnel context builds.
    return tunnelContext.generateLogFileName();
  }

  protected NioEventLoopGroup getNioWorkerEventLoopGroup() {
    // Returns the NIO event loop group obtained in the constructor, for use by the parent tunnel
    // code.
    return nioEventThreadGroup;
  }

  protected EventExecutorGroup getTunnelWorkerEventLoopGroup() {
      return workerEventThreadGroup;
  }
}
