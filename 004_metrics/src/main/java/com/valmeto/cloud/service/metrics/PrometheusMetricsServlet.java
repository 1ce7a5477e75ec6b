/*
 * A Prometheus scrape servlet that defers to the library's MetricsServlet only while MetricsConfig
 * reports metrics enabled.
 */
package com.valmeto.cloud.service.metrics;

import io.prometheus.client.CollectorRegistry;
import io.prometheus.client.servlet.jakarta.exporter.MetricsServlet;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

public class PrometheusMetricsServlet extends MetricsServlet 
{
	private static final long serialVersionUID = 6487028945585241703L;

	public PrometheusMetricsServlet() 
    {
    	super();
    }
    public PrometheusMetricsServlet(CollectorRegistry registry) 
    {
    	super(registry);
    }
	
    @Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
    	// When metrics are disabled, it answers 200 with the Prometheus text-format content type
    	// and an empty body, so scrapes succeed but carry no samples.
    	if (MetricsConfig.isMetricsEnabled() == false) {
    		resp.setStatus(HttpServletResponse.SC_OK);
            resp.setContentType("text/plain; version=0.0.4; charset=utf-8");
    		return;
    	}
		super.doGet(req, resp);
	}
}
