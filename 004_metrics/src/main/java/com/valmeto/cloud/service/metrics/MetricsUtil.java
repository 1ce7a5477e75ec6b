/*
 * Static helpers for request metrics: they read the HTTP method and a URL-decoded request path, or
 * its first segment, from servlet or HttpCore requests, and fall back to a caller default or
 * "unknown" when data is missing. They also pull a qualified exception class name out of error
 * text, using a pattern compiled once at class load. Two hooks wire metrics into a Spring
 * AnnotationConfigApplicationContext. registerMetrics applies metrics.properties placeholders and
 * registers MetricsConfig while "prod" is active. configureMetrics later fetches that bean and
 * hands it to MetricsConfig.configure, which only works after registration and a context refresh.
 */
package com.valmeto.cloud.service.metrics;

import jakarta.servlet.http.HttpServletRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.hc.core5.http.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.support.PropertySourcesPlaceholderConfigurer;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;

public class MetricsUtil {

	private static final Logger logger = LoggerFactory.getLogger(MetricsUtil.class);
	/**
	 * A charset name, as the String overload of URLDecoder.decode expects.
	 */
	public static final String charset = StandardCharsets.UTF_8.toString();
	/**
	 * Returned by the path helpers whenever a request, URI or path segment is missing.
	 */
	public static final String UNKNOWN = "unknown";
	/**
	 * Needs one or more word-then-dot segments, then a non-space run ending in "Exception:", then
	 * whitespace. In "failed: java.lang.IllegalStateException: closed" group 1 is
	 * "java.lang.IllegalStateException: ", while an unqualified "IOException: x" does not match.
	 */
	public static final String EXCEPTION_REGEX = "((\\w+[.])+\\S*Exception:\\s+)";
	private static volatile Pattern PATTERN = null;
	
	static 
	{
		try
		{
			PATTERN = Pattern.compile(EXCEPTION_REGEX);
		}
		catch(Exception e)
		{
			// The failure is logged, not rethrown, so the class still loads and extraction simply
			// returns null.
			PATTERN = null;
			logger.error("static-block: (non-blocker) unable to compile regex={} and error=\n{}", EXCEPTION_REGEX,ExceptionUtils.getStackTrace(e));
		}
	}
	
    public static boolean isNullOrEmpty(String value) {
    	return null == value || value.isEmpty();
    }
    
    /**
     * Get the http method from an {@link HttpServletRequest} or use defaultHttpMethod if the method is null or empty 
     */
    public static String getHttpMethod(final HttpServletRequest httpReq, final String defaultHttpMethod) {
		return httpReq==null || isNullOrEmpty(httpReq.getMethod()) ? defaultHttpMethod : httpReq.getMethod(); 
	}
    
 
    /**
     * Get the http method from an {@link HttpRequest} or use defaultHttpMethod if the method is null or empty 
     */
    public static String getHttpMethod(final HttpRequest request, final String defaultHttpMethod) {
    	if (request == null || request.getMethod() == null) {
    		return defaultHttpMethod;
    	}
		return isNullOrEmpty(request.getMethod()) ? defaultHttpMethod : request.getMethod(); 
	}

    
    /**
     * Returns null for null or empty text, when the pattern is unavailable, when nothing matches,
     * or when matching throws; otherwise it returns the first match without its trailing colon.
     */
    public static String extractExceptionEndingWithColonAndSpace(final String errorText) {
        String exceptionString = null;
        if (isNullOrEmpty(errorText)){
        	return exceptionString;
        }
        if (null == PATTERN) {
        	return exceptionString;
        }
        
        try {
        	final Matcher matcher = PATTERN.matcher(errorText);
            if (matcher.find()) {
            	// The group ends in a colon plus whitespace, so after trim the colon is always
            	// last and the next line removes it.
            	exceptionString = matcher.group(1).trim();
            	exceptionString = exceptionString.endsWith(":") ? exceptionString.substring(0, exceptionString.length()-1) : exceptionString; //ex: java.lang.IllegalArgumentException: 
            }
        }
        catch(Exception e) {
            exceptionString = null;
        	logger.trace("encountered exception while trying to extract exception using regex, error = {}", ExceptionUtils.getStackTrace(e));
        }
        return exceptionString;
    }
    
    /**
     * Retrieves the URL-decoded request URI. If decoding fails it falls back to the path info.
     * If the request or its URI is null, or decoding fails without a path info, it returns the {@link #UNKNOWN} value.   
     */
    public static String getRequestURI(final HttpServletRequest request) {
    	if( Objects.isNull(request) || Objects.isNull(request.getRequestURI())) {
    		return UNKNOWN;
    	}

    	try {
            // This is form decoding, so "+" also becomes a space and "/a%20b+c" gives "/a b c"; a
            // malformed escape such as "%zz" throws IllegalArgumentException and falls back to the
            // path info.
            return URLDecoder.decode(request.getRequestURI(), charset);
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            logger.trace("encountered exception error (non-blocker): \n{}",ExceptionUtils.getStackTrace(e));
            return Objects.isNull(request.getPathInfo())?UNKNOWN:request.getPathInfo();
        }
    }
    
    /**
     * Extract value from first path
     * ex: /icip or icip/
     */
    public static String extractFirstPath(final HttpServletRequest request) {
    	if(request == null) {
    		return UNKNOWN;
    	}
    	// getRequestURI never returns null, so getFirstPath always receives a string here.
    	String path = getRequestURI(request);
    	return getFirstPath(path);
    }
    
    public static String extractFirstPathFromHttpRequest(final HttpRequest request) {
    	if(request == null) {
    		return UNKNOWN;
    	}
    	// An object implementing both request types goes through the servlet API and gets a
    	// decoded URI; other HttpCore requests use getRequestUri as it is.
    	if(request instanceof HttpServletRequest) {
    		return extractFirstPath((HttpServletRequest)request);
    	}
    	
    	if (request.getMethod() == null) {
    		return UNKNOWN;
    	}
    	
    	return getFirstPath(request.getRequestUri());
    }
    
    /**
     * split drops trailing empty strings: "/icip/users" gives ["", "icip", "users"] and returns
     * "icip", "icip/" gives ["icip"] and returns "icip", and "/" gives an empty array and returns
     * UNKNOWN.
     */
    private static String getFirstPath(final String path) {
    	String[] split = path.split("/");
    	if (split.length == 0) {
    		return UNKNOWN;
    	}
    	return split.length==1 ? split[0] : split[1]; 
    }
    
    /**
     * Checks if the decoded request URI contains a string from an array of paths 
     */
    public static boolean containsPath(final HttpServletRequest request, final String[] paths) {
    	// This is a plain substring test on the decoded URI, not a segment match: with paths
    	// {"/api"}, "/apiv2/x" also returns true. Null or empty arguments and any exception give
    	// false.
    	try {
        	if(request == null || paths ==null || paths.length == 0) {
        		return false;
        	}
        	
        	String requestPath = getRequestURI(request);
        	if(requestPath ==null) {
        		return false;
        	} 
        	
        	for(String path : paths) {
        		if(requestPath.contains(path)) {
        			return true;
        		}
        	}
        } 
    	catch (Exception e) {
    		logger.trace("encountered exception while extracting path from the http request (non-blocker), error: \n{}",ExceptionUtils.getStackTrace(e));
        }
    	
    	return false;
    }
     
    /**
     * The placeholder configurer runs on the bean factory before MetricsConfig is registered.
     * "prod" is added only when neither "prod" nor "production" is active, and afterwards the
     * profile array read before the change is set back.
     */
    public static void registerMetrics(AnnotationConfigApplicationContext appContext) {
    	logger.info("METRICS_PROGRAMATIC_REGISTRATION: registerMetrics invoked...");
    	if(appContext ==null || appContext.getEnvironment() == null) {
    		logger.info("METRICS_PROGRAMATIC_REGISTRATION: AnnotationConfigApplicationContext or its environment is null");
    		return;
    	}
    	
    	ConfigurableEnvironment env = appContext.getEnvironment();
    	String[] activeProfiles = appContext.getEnvironment().getActiveProfiles(); 
    	if(activeProfiles==null) {
    		activeProfiles = new String[0];
    	}
    	boolean hasProdProfile = springProdProfileDefined(appContext);
    	logger.info("METRICS_PROGRAMATIC_REGISTRATION: spring 'prod/production' profile found = {}", hasProdProfile);
    	if(hasProdProfile == false) {
    		env.addActiveProfile("prod"); //temporarily add the prod profile while MetricsConfig is registered
    		logger.info("METRICS_PROGRAMATIC_REGISTRATION: after adding 'prod' to the active profiles, "
    				+ "hasProdProfile = "+springProdProfileDefined(appContext));
    	}
    	
        try {
        	PropertySourcesPlaceholderConfigurer ppc = new PropertySourcesPlaceholderConfigurer();
            // The leading slash makes the path absolute from the classpath root rather than
            // relative to this class's package.
            Resource otProps = new ClassPathResource("/metrics.properties", MetricsUtil.class);
            ppc.setLocations(otProps);
            // A missing file and placeholders with no value are both tolerated, so neither stops
            // MetricsConfig from being registered.
            ppc.setIgnoreResourceNotFound(true);
            ppc.setIgnoreUnresolvablePlaceholders(true);
            ppc.postProcessBeanFactory(appContext.getBeanFactory());
            logger.info("METRICS_PROGRAMATIC_REGISTRATION: setting up PropertySourcesPlaceholderConfigurer successfully...");
            appContext.register(MetricsConfig.class);
            logger.info("METRICS_PROGRAMATIC_REGISTRATION: registered MetricsConfig successfully...");
        } catch (final Exception e) {
            logger.error("METRICS_PROGRAMATIC_REGISTRATION: unable to load metrics.properties file (non-blocker), error: \n{}",ExceptionUtils.getStackTrace(e));
            return;
        }
               
        //if the "prod" active profile was added above, reset the profiles back to what they were
    	if(hasProdProfile == false) { 
    		env.setActiveProfiles(activeProfiles);//revert back to the original active profiles
    		logger.info("METRICS_PROGRAMATIC_REGISTRATION: after resetting active profiles, "
    				+ " hasProdProfile = "+springProdProfileDefined(appContext));
    	}
    	
    }

    
    /**
     * getBean throws before the context is refreshed or when no MetricsConfig bean exists; that is
     * logged, and MetricsConfig.configure is then not called.
     */
    public static void configureMetrics(AnnotationConfigApplicationContext appContext) {
    	logger.info("METRICS_PROGRAMATIC_CONFIGURATION: configureMetrics invoked...");
    	if(appContext ==null || appContext.getEnvironment() == null) {
    		logger.info("METRICS_PROGRAMATIC_CONFIGURATION: AnnotationConfigApplicationContext or its environment is null");
    		return;
    	}
    	
    	try {
        	MetricsConfig config = appContext.getBean(MetricsConfig.class);
        	logger.info("METRICS_PROGRAMATIC_CONFIGURATION: metrics config after getBean call: "+ (config==null?"null":config.toString()));
        	if(config != null) {
        		MetricsConfig.configure(config);
        	}
        } catch (Exception e) {
            logger.error("METRICS_PROGRAMATIC_CONFIGURATION: appContext.getBean(MetricsConfig.class) encountered error (non-blocker): \n{}"+ExceptionUtils.getStackTrace(e));
        }
    } 
    
    /**
     * This is an exact, case-sensitive match on "prod" or "production"; "Prod" or "PROD" do not
     * count.
     */
    private static boolean springProdProfileDefined(AnnotationConfigApplicationContext appContext) {
    	boolean hasProdProfile = false; 
    	String[] activeProfiles = appContext.getEnvironment().getActiveProfiles();
    	if(activeProfiles==null) {
    		activeProfiles = new String[0];
    	}
		for(String profile: activeProfiles){
			if(profile!=null && (profile.equals("prod") || profile.equals("production"))){
				hasProdProfile = true;
			}
		}
		return hasProdProfile;
	}
    
}
