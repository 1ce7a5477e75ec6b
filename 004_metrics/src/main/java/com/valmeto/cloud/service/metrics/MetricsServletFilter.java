/*
 * Records Prometheus metrics for incoming HTTP requests as a servlet filter wrapped around the
 * rest of the chain. doFilter starts metrics before passing the request on and finishes them in a
 * finally block, so counts and latency are recorded even when a later filter or servlet throws.
 * Pre-processing counts the request, records its declared body size and starts a latency timer,
 * all labelled by HTTP method. Post-processing counts the final status code in one of five class
 * counters and stops the timer. Both halves consult collectMetrics, which skips everything when
 * registration failed, metrics are disabled, or the path is excluded by the current MetricsConfig.
 */
package com.valmeto.cloud.service.metrics;

import io.prometheus.client.Counter;
import io.prometheus.client.Histogram;
import io.prometheus.client.Summary;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MetricsServletFilter implements Filter {

    private static final Logger logger = LoggerFactory.getLogger(MetricsServletFilter.class);

//NOTE: all labels names are case sensitive
    private static Counter svc_http_request_total;
    private static Summary svc_http_request_size;
    private static Histogram svc_http_request_latency;
    private static Counter svc_http_response_code_1xx;
    private static Counter svc_http_response_code_2xx;
    private static Counter svc_http_response_code_3xx;
    private static Counter svc_http_response_code_4xx;
    private static Counter svc_http_response_code_5xx;
    /**
     * False until every collector has registered, and false again after reset. collectMetrics
     * checks it first, so a failed init or a destroyed filter records nothing.
     */
    private static boolean initialized = false;

    static {
       // Collectors are static and registered in the default registry when the class loads, so all
       // instances of this filter share one set of series.
       try {
           svc_http_request_total = Counter.build()
                                                .name("svc_http_request_total")
                                                 .labelNames("method")
                                                .help(String.format("Service, Number of incoming request rate"))
                                                .register();

            // A Summary with no quantiles configured, so it exports a count and a sum per method;
            // sum divided by count gives the mean declared body size.
            svc_http_request_size = Summary.build()
                                            .name("svc_http_request_size")
                                            .labelNames("method")
                                            .help(String.format("Service, http incoming request size in bytes"))
                                            .register();

            svc_http_request_latency = Histogram.build()
                                                .buckets(MetricsConfig.latency_buckets)
                                                .name("svc_http_request_latency")
                                                .labelNames("method")
                                                .help("Service, http incoming request latency")
                                                .register();

            // The exact code is a second label, so for example 201 and 204 are separate series of
            // the 2xx counter.
            svc_http_response_code_1xx = Counter.build()
                                                .name("svc_http_response_code_1xx")
                                                .labelNames("method", "code")
                                                .help(String.format("Service, http incoming response codes for 100s"))
                                                .register();

            svc_http_response_code_2xx = Counter.build()
                                                .name("svc_http_response_code_2xx")
                                                .labelNames("method", "code")
                                                .help(String.format("Service, http incoming response codes for 200s"))
                                                .register();
            svc_http_response_code_3xx = Counter.build()
                                                .name("svc_http_response_code_3xx")
                                                .labelNames("method", "code")
                                                .help(String.format("Service, http incoming response codes for 300s"))
                                                .register();
            svc_http_response_code_4xx = Counter.build()
                                                .name("svc_http_response_code_4xx")
                                                .labelNames("method", "code")
                                                .help(String.format("Service, http incoming response codes for 400s"))
                                                .register();
            svc_http_response_code_5xx = Counter.build()
                                                .name("svc_http_response_code_5xx")
                                                .labelNames("method", "code")
                                                .help(String.format("Service, http incoming response codes for 500s"))
                                                .register();
            initialized = true;
        } catch (Exception e) {
            // Collectors registered before the failure stay in the registry, but reset drops every
            // reference and clears initialized, so this class touches no metric afterwards.
            logger.error("Error while initializing servlet filter (non-blocker), error = \n{}", ExceptionUtils.getStackTrace(e));
            //Drop all metric references
            reset();
        }
    }

    /**
     * Drops the static collectors and disables collection. Because the fields are static, this
     * affects every instance of the filter loaded by the same class loader.
     */
    @Override
    public void destroy() {
        reset();
    }

    /**
     * Nothing to configure here; exclusions are read from MetricsConfig on each request instead.
     */
    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
    }

    /**
     * The async check comes before any metric work. A request whose async processing has already
     * started is passed on untouched, so it is neither counted nor timed.
     */
    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain) throws IOException, ServletException {
        //Just pass it through, in case of Async Servlet.
        if (servletRequest.isAsyncStarted()) {
            chain.doFilter(servletRequest, servletResponse);
        } else {
            // Stays null if pre-processing is skipped or fails, and post-processing then records
            // no latency sample.
            Histogram.Timer latencyTimer = null;
            try {
                latencyTimer = collectPreProcessMetrics(servletRequest);
                chain.doFilter(servletRequest, servletResponse);
            } finally {
                // Runs in finally so the status counter and latency are recorded even when the
                // chain throws. The exception still propagates because there is no catch.
                collectPostProcessMetrics(servletRequest, servletResponse, latencyTimer);
            }
        }
    }

    /**
     * Returns the running latency timer, or null when metrics are skipped or an exception occurs.
     * Exceptions are swallowed so a metric problem never blocks the request.
     */
    private Histogram.Timer collectPreProcessMetrics(ServletRequest request) {
        Histogram.Timer latencyTimer = null;

        try {
            if (!collectMetrics(request)) {
                return null;
            }

            HttpServletRequest httpReq = (HttpServletRequest)request;
            // GET is passed as the fallback method label.
            String httpMethod = MetricsUtil.getHttpMethod(httpReq, "GET");

            //Request total metric
            svc_http_request_total.labels(httpMethod).inc();

            //Request size metric
            int requestSize = httpReq.getContentLength();
            // getContentLength returns -1 when the length is unknown, for example with chunked
            // uploads. Such requests are left out of the size summary rather than recorded as a
            // negative size.
            if (requestSize >= 0) {
                svc_http_request_size.labels(httpMethod).observe(requestSize);
            }

            //Request latency metric
            latencyTimer = svc_http_request_latency.labels(httpMethod).startTimer();

        } catch (Exception e) {
            logger.trace("exception collecting metrics, before chain.doFilter() (non-blocker), error=\n{}", ExceptionUtils.getStackTrace(e));
        }
        return latencyTimer;
    }

    /**
     * Re-evaluates collectMetrics and re-reads the method instead of receiving them from
     * pre-processing. The status is read after the chain has run, so it reflects what the servlet
     * finally set.
     */
    private void collectPostProcessMetrics(ServletRequest request, ServletResponse response, Histogram.Timer latencyTimer) {
        try {
            if (!collectMetrics(request)) {
                return;
            }

            String httpMethod = MetricsUtil.getHttpMethod((HttpServletRequest)request, "GET");

            //code defined response code(if any) or 500 if code is missing or not in the valid range
            int code = ((HttpServletResponse)response).getStatus();
            // Same normalisation as the outbound interceptor: 0 or 700 are recorded as 500 under
            // 5xx, and 302 stays 302 under 3xx. A code from 1 to 99 passes this check but matches
            // no branch, so only latency is recorded.
            code = (code > 0  && code <= 599)? code : 500;
            String codeString = Integer.toString(code);

            if (100 <= code && code <= 199) {
                svc_http_response_code_1xx.labels(httpMethod, codeString).inc();
            } else if (200 <= code && code <= 299) {
                svc_http_response_code_2xx.labels(httpMethod, codeString).inc();
            } else if (300 <= code && code <= 399) {
                svc_http_response_code_3xx.labels(httpMethod, codeString).inc();
            } else if (400 <= code && code <= 499) {
                svc_http_response_code_4xx.labels(httpMethod, codeString).inc();
            } else if (500 <= code && code <= 599) {
                svc_http_response_code_5xx.labels(httpMethod, codeString).inc();
            }

            if (latencyTimer != null) {
                latencyTimer.observeDuration();
            }
        } catch (Exception e) {
            logger.trace("exception collecting metrics, after chain.doFilter() (non-blocker), error=\n{}", ExceptionUtils.getStackTrace(e));
        }
    }


    /**
     * Returns null when no current MetricsConfig is available; the null is passed to
     * MetricsUtil.containsPath unchanged.
     */
    private String[] getExcludeMetricsPaths() {
        MetricsConfig config = MetricsConfig.getCurrentMetricsConfig();
        if (config != null) {
            return config.getExcludeMetricsPaths();
        }
        return null;
    }

    /**
     * Gate used by both halves of doFilter. It returns true only when metrics are initialised and
     * enabled, the request is an HttpServletRequest, and its path is not in the exclude list.
     */
    private boolean collectMetrics(ServletRequest request) {
        //If Metrics are not initialized or if all metrics are disabled
        if (!initialized || !MetricsConfig.isMetricsEnabled()) {
            return false;
        }

        //Never collect from non-http request.
        boolean excludeRequestPath = (request instanceof HttpServletRequest) ? MetricsUtil.containsPath((HttpServletRequest)request, getExcludeMetricsPaths()) : true;

        // Non-HTTP requests are treated as excluded, which also keeps the HttpServletRequest and
        // HttpServletResponse casts in the collect methods from failing.
        if (excludeRequestPath) {
            return false;
        }

        return true;
    }


    /**
     * Nulls every collector and leaves the registry as it is. Because initialized is cleared too,
     * collectMetrics stops handing requests to the nulled fields.
     */
    private static void reset() {
        initialized = false;
        svc_http_request_total = null;
        svc_http_request_size = null;
        svc_http_request_latency = null;
        svc_http_response_code_1xx = null;
        svc_http_response_code_2xx = null;
        svc_http_response_code_3xx = null;
        svc_http_response_code_4xx = null;
        svc_http_response_code_5xx = null;
    }
}
