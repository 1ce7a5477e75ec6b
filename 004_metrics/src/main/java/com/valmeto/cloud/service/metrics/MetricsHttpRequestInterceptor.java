/*
 * Records Prometheus metrics for outbound HTTP calls made through an Apache HttpClient 5 client,
 * acting as both the request and the response interceptor. The request-side process counts the
 * call and starts a latency timer, both labelled by the first path segment and the HTTP method. It
 * then parks those values in a per-thread context. The response-side process reads that context,
 * counts the status code in one of five class counters, stops the timer and clears the context.
 * Metric objects are static and registered once, and failures are logged rather than thrown so the
 * HTTP call itself is not disturbed.
 */
package com.valmeto.cloud.service.metrics;

import io.prometheus.client.Counter;
import io.prometheus.client.Histogram;

import java.io.IOException;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.hc.core5.http.EntityDetails;
import org.apache.hc.core5.http.HttpException;
import org.apache.hc.core5.http.HttpRequest;
import org.apache.hc.core5.http.HttpRequestInterceptor;
import org.apache.hc.core5.http.HttpResponse;
import org.apache.hc.core5.http.HttpResponseInterceptor;
import org.apache.hc.core5.http.protocol.HttpContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MetricsHttpRequestInterceptor is used inside a service (acting as a client) to make HttpClient request.
 * Interceptor will pick up outgoing request and collects the registered metrics.
 * All errors into this class will be just logged as a non-blocker. There should not be any NPE propagation from this class.
 */
public class MetricsHttpRequestInterceptor implements HttpRequestInterceptor, HttpResponseInterceptor {
    private static final Logger logger = LoggerFactory.getLogger(MetricsHttpRequestInterceptor.class);

    /**
     * Hands label values and the running timer from the request callback to the response callback.
     * This only works when both callbacks run on the same thread. Each callback clears the entry
     * so a stale one cannot leak into the next call on a pooled thread.
     */
    private static final ThreadLocal<InterceptorThreadContext> INTERCEPTOR_CTX = new ThreadLocal<>();

    //NOTE: all labels names are case sensitive
    private static Counter svc_http_outbound_request_total;
    private static Histogram svc_http_outbound_request_latency;
    private static Counter svc_http_outbound_response_code_1xx;
    private static Counter svc_http_outbound_response_code_2xx;
    private static Counter svc_http_outbound_response_code_3xx;
    private static Counter svc_http_outbound_response_code_4xx;
    private static Counter svc_http_outbound_response_code_5xx;
    /**
     * Set only when every collector below has registered. While false, both process methods return
     * at once, so a partly built set of metrics is never used.
     */
    private static boolean initialized = false;

    static {
        // Registration goes to the default Prometheus registry, which rejects a second collector
        // with the same name. Any such failure lands in the catch and leaves metrics off for the
        // life of the class.
        try {
            svc_http_outbound_request_total = Counter.build()
                    .name("svc_http_outbound_request_total")
                    .labelNames("outboundService", "method")
                    .help(String.format("Service, number of outbound request rate"))
                    .register();

            // Buckets come from the shared MetricsConfig, the same source the inbound servlet
            // filter uses for its latency histogram.
            svc_http_outbound_request_latency = Histogram.build()
                    .buckets(MetricsConfig.latency_buckets)
                    .name("svc_http_outbound_request_latency")
                    .labelNames("outboundService", "method")
                    .help("Service, http outbound request latency")
                    .register();

            // The status counters carry the exact code as a third label, so for example 404 and
            // 409 are separate series of the 4xx counter.
            svc_http_outbound_response_code_1xx = Counter.build()
                    .name("svc_http_outbound_response_code_1xx")
                    .labelNames("outboundService", "method", "code")
                    .help(String.format("Service, http outbound response codes for 100s"))
                    .register();

            svc_http_outbound_response_code_2xx = Counter.build()
                    .name("svc_http_outbound_response_code_2xx")
                    .labelNames("outboundService", "method", "code")
                    .help(String.format("Service, http outbound response codes for 200s"))
                    .register();

            svc_http_outbound_response_code_3xx = Counter.build()
                    .name("svc_http_outbound_response_code_3xx")
                    .labelNames("outboundService", "method", "code")
                    .help(String.format("Service, http outbound response codes for 300s"))
                    .register();

            svc_http_outbound_response_code_4xx = Counter.build()
                    .name("svc_http_outbound_response_code_4xx")
                    .labelNames("outboundService", "method", "code")
                    .help(String.format("Service, http outbound response codes for 400s"))
                    .register();

            svc_http_outbound_response_code_5xx = Counter.build()
                    .name("svc_http_outbound_response_code_5xx")
                    .labelNames("outboundService", "method", "code")
                    .help(String.format("Service, http outbound response codes for 500s"))
                    .register();

            initialized = true;
        } catch (Exception e) {
            // Logged at error level, unlike the per-call failures, because a failed registration
            // turns metrics off for the whole class.
            logger.error("staticinit() - encountered exception while initialization (non-blocker), error=\n{}", ExceptionUtils.getStackTrace(e));
            initialized = false;
        }
    }

    //Thread local data, used to push and pick up pre processed data and use into post processor
    private static class InterceptorThreadContext {
        /**
         * The response callback takes its labels from here rather than recomputing them, so the
         * status counters share label values with the request total and latency series.
         */
        final String outboundServiceName;
        final String outboundHttpMethod;
        final Histogram.Timer latencyTimer;

        private InterceptorThreadContext(String outboundServiceName, String outboundHttpMethod, Histogram.Timer latencyTimer) {
            this.outboundServiceName = outboundServiceName;
            this.outboundHttpMethod = outboundHttpMethod;
            this.latencyTimer = latencyTimer;
        }
    }


    public void process(HttpRequest request, EntityDetails entity, HttpContext context) throws HttpException, IOException {
        // Clearing first means that when metrics are off or this method fails, the response side
        // sees null and records nothing, instead of pairing with a leftover entry from an earlier
        // call.
        try {
            //Let's make sure, no pending thread local cleanup
            INTERCEPTOR_CTX.remove();

            if (!initialized || !MetricsConfig.isMetricsEnabled()) {
                return;
            }

            //Https or Http Outbound request path (outboundService dimension will be first path segment.)
            //Example outboundService = iics from same host, the external host for external requests
            String outboundServiceName = MetricsUtil.extractFirstPathFromHttpRequest(request);
            // GET is passed as the fallback method label.
            String outboundHttpMethod = MetricsUtil.getHttpMethod(request, "GET");

            //Request total metric
            svc_http_outbound_request_total.labels(outboundServiceName, outboundHttpMethod).inc();

            //Request latency metric
            Histogram.Timer latencyTimer = svc_http_outbound_request_latency.labels(outboundServiceName, outboundHttpMethod).startTimer();

            //Set all thread local data collected so far,which will be required in post processing.
            INTERCEPTOR_CTX.set(new InterceptorThreadContext(outboundServiceName, outboundHttpMethod, latencyTimer));

        } catch (Exception e) {
            // Logged only at trace level, so metric failures stay silent at normal log levels. The
            // context is dropped so the response side skips this call.
            logger.trace("HttpRequestInterceptor.process() - encountered exception while collecting metrics (non-blocker), error=\n{}", ExceptionUtils.getStackTrace(e));
            //Remove thread local in case of exception.
            INTERCEPTOR_CTX.remove();
        }
    }

    public void process(HttpResponse response, EntityDetails entity, HttpContext context) throws HttpException, IOException {
        // The context is read before the checks. The finally block removes it on every path, early
        // returns included, so the next request on this thread starts clean.
        InterceptorThreadContext ctx = INTERCEPTOR_CTX.get();

        try {
            // A null context means the request side was skipped, failed, or ran on another thread,
            // so no counter or timer is touched.
            if (!initialized || !MetricsConfig.isMetricsEnabled() || ctx == null) {
                return;
            }

            String outboundHttpMethod = ctx.outboundHttpMethod;
            String outboundServiceName = ctx.outboundServiceName;
            Histogram.Timer timer = ctx.latencyTimer;

            //code defined response code(if any) or 500 if code is missing or not in the valid range
            int code = (response.getCode() != 0? response.getCode() : 0);
            // Codes outside 1..599 become 500: 0 or 650 are counted as 500 in the 5xx counter,
            // while 204 stays 204 under 2xx. A code from 1 to 99 passes this check but matches no
            // branch below, so only the latency is recorded.
            code = (code > 0  && code <= 599)? code : 500;
            String codeString = Integer.toString(code);

            if (100 <= code && code <= 199) {
                svc_http_outbound_response_code_1xx.labels(outboundServiceName, outboundHttpMethod, codeString).inc();
            } else if (200 <= code && code <= 299) {
                svc_http_outbound_response_code_2xx.labels(outboundServiceName, outboundHttpMethod, codeString).inc();
            } else if (300 <= code && code <= 399) {
                svc_http_outbound_response_code_3xx.labels(outboundServiceName, outboundHttpMethod, codeString).inc();
            } else if (400 <= code && code <= 499) {
                svc_http_outbound_response_code_4xx.labels(outboundServiceName, outboundHttpMethod, codeString).inc();
            } else if (500 <= code && code <= 599) {
                svc_http_outbound_response_code_5xx.labels(outboundServiceName, outboundHttpMethod, codeString).inc();
            }

            if (timer != null) {
                // Records the time elapsed since startTimer ran in the request callback, so the
                // latency spans from request interception until this response callback runs.
                timer.observeDuration();
            }

        } catch (Exception e) {
            logger.trace("HttpResponseInterceptor.process() - encountered exception while collecting metrics (non-blocker), error=\n{}", ExceptionUtils.getStackTrace(e));
        } finally {
            //Remove the thread local
            INTERCEPTOR_CTX.remove();
        }
    }
}
