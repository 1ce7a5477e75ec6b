/*
 * Defines the bean that a YAML application specification is loaded into, with Bean Validation
 * annotations that state which values are required and their allowed ranges. Nested types carry
 * the script, port and restart settings, and enums fix the allowed replace modes and platforms.
 * Collection and map setters turn a null argument into an empty immutable collection, so those
 * fields stay non-null after loading. FieldPresentationOrder fixes the order in which the factory
 * writes these properties back out as YAML.
 */
package com.valmeto.saas.common.applicationspecification;

import com.valmeto.runtime.common.application.RollingUpgradeAttributes;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.validation.Valid;
import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;

public class ApplicationSpecification {
	

	// ====================================================================================================
	//
	// Validation Patterns
	//

	public final static String ENVVAR_PATTERN = "\\A[a-zA-Z_][a-zA-Z0-9_]*\\z";
	/**
	 * Both patterns are anchored with \A and \z, so they must match the whole value:
	 * ENVVAR_PATTERN accepts "HTTP_PORT" but not "9port" or "my-port", and this one rejects "" and
	 * "my app".
	 */
	public final static String NONEMPTY_NONWHITESPACE_PATTERN = "\\A\\S+\\z";

	
	// ====================================================================================================
	//
	// Types
	//

	public static class Script {

		@NotNull private String script;
		@NotNull @Min(1) private Integer timeoutPeriod = 60;
		@NotNull @Min(1) private Integer waitPeriod = 60;
		
		public String getScript() {
			return script;
		}

		public int getTimeoutPeriod() {
			return timeoutPeriod;
		}

		public int getWaitPeriod() {
			return waitPeriod;
		}

		public void setScript(String script) {
			this.script = script;
		}

		public void setTimeoutPeriod(int timeoutPeriod) {
			this.timeoutPeriod = timeoutPeriod;
		}

		public void setWaitPeriod(int waitPeriod) {
			this.waitPeriod = waitPeriod;
		}
		
	}
	
	/**
	 * A named port entry; the name must fit the identifier pattern above.
	 */
	public static class Port {

		@NotNull @Pattern(regexp=ENVVAR_PATTERN) private String name;
		
		@NotNull private String hostName = "localhost";
		/**
		 * Port and assignedPort both default to 0, and validation keeps them within 0 to 65535.
		 */
		@NotNull @Min(0) @Max(65535) private Integer port = 0;
		@NotNull private Boolean tunnel = true;

		@NotNull @Min(0) @Max(65535) private Integer assignedPort = 0;

		public String getName() {
			return name;
		}
		public String getHostName() {
			return hostName;
		}
		public int getPort() {
			return port;
		}
		public boolean isTunnel() {
			return tunnel;
		}
		public int getAssignedPort() {
			return assignedPort;
		}
		public void setName(String name) {
			this.name = name;
		}
		public void setHostName(String hostName) {
			this.hostName = hostName;
		}
		public void setPort(int port) {
			this.port = port;
		}
		public void setTunnel(boolean tunnel) {
			this.tunnel = tunnel;
		}
		public void setAssignedPort(int assignedPort) {
			this.assignedPort = assignedPort;
		}

	}

	/**
	 * Restart settings; its constructor has package access, and unlike Script a waitPeriod of 0
	 * passes validation here.
	 */
	public static class Restart {

		@NotNull @Min(0) private Integer maxAttempts = 0;
		@NotNull @Min(0) private Integer waitPeriod = 60;
		
		Restart() {
		}

		public int getMaxAttempts() {
			return maxAttempts;
		}

		public int getWaitPeriod() {
			return waitPeriod;
		}

		public void setMaxAttempts(int maxAttempts) {
			this.maxAttempts = maxAttempts;
		}

		public void setWaitPeriod(int waitPeriod) {
			this.waitPeriod = waitPeriod;
		}
		
	}
	
	/**
	 * Allowed replace modes; REPLACE is the default set below.
	 */
	public static enum Replace { REPLACE, REPLACE_VERSION, COPY, SKIP }
	
	/**
	 * Constants are lower case, so a YAML value must match that exact spelling, for example
	 * "linux64".
	 */
	public static enum Platform { win64, linux64, kubernetes }

	/** No caller names a type yet; a spec that sets appType names one added here. */
	public static enum AppType { }
	
	
	// ====================================================================================================
	//
	// Values
	//
	
	@NotNull @Pattern(regexp=NONEMPTY_NONWHITESPACE_PATTERN, message="must not contain whitespace characters")
	private String name;

	@NotNull private String displayName = "";

	@NotNull @Pattern(regexp=NONEMPTY_NONWHITESPACE_PATTERN, message="must not contain whitespace characters")
	private String version;

	/**
	 * Platform has no default, so a spec that omits it fails validation.
	 */
	@NotNull @Valid private Platform platform;
	/**
	 * Defaults are Collections.emptyList(), which is immutable, so callers cannot add to the list
	 * a spec starts with.
	 */
	@NotNull @Valid private List<String> dependencies = Collections.emptyList();
	@NotNull @Valid private List<String> addOnPackages = Collections.emptyList();
	@NotNull @Valid private List<String> categories = Collections.emptyList();

	/**
	 * The four scripts have no defaults; each must appear in the spec to pass validation.
	 */
	@NotNull @Valid private Script deploy;
	@NotNull @Valid private Script start;
	@NotNull @Valid private Script status;
	@NotNull @Valid private Script stop;
	@NotNull @Valid private List<Port> ports = Collections.emptyList();

	/**
	 * One shared Restart instance serves as the default for every spec that does not set its own,
	 * so a change made through getRestart() on such a spec reaches all of them.
	 */
	private final static Restart DEFAULT_RESTART = new Restart();
	@NotNull @Valid private Restart restart = DEFAULT_RESTART;

	@NotNull @Valid private Replace replace = Replace.REPLACE;

	@NotNull private List<String> templates = Collections.emptyList();
	@NotNull @Valid private Map<String,Object> properties = Collections.emptyMap();

	/**
	 * These four fields have no constraints and may stay null; enableRollingUpgrade is a primitive
	 * and defaults to false.
	 */
	private AppType appType;
	private RollingUpgradeAttributes rollingUpgradeAttributes;
	private boolean enableRollingUpgrade;
	private Map<String,Object> serverlessPropertyNames;
	
	
	// ====================================================================================================
	//
	// Construction
	//

	ApplicationSpecification() {
	}
	
	
	// ====================================================================================================
	//
	// Constructor Property Accessors
	//

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getVersion() {
		return version;
	}

	public List<String> getDependencies() {
		return dependencies;
	}

	public List<String> getCategories() {
		return categories;
	}

	public List<String> getAddOnPackages() {
		return addOnPackages;
	}

	public Script getDeploy() {
		return deploy;
	}

	public Script getStart() {
		return start;
	}

	public Script getStatus() {
		return status;
	}

	public Script getStop() {
		return stop;
	}

	public Replace getReplace() {
		return replace;
	}

	public List<Port> getPorts() {
		return ports;
	}

	public Restart getRestart() {
		return restart;
	}

	public List<String> getTemplates() {
		return templates;
	}

	public Map<String,Object> getProperties() {
		return properties;
	}
	
	public Platform getPlatform() {
		return platform;
	}

	public AppType getAppType() {
		return appType;
	}

	public RollingUpgradeAttributes getRollingUpgradeAttributes() {
		return rollingUpgradeAttributes;
	}

	public boolean getEnableRollingUpgrade() {
		return enableRollingUpgrade;
	}

	public Map<String, Object> getServerlessPropertyNames() {
		return serverlessPropertyNames;
	}

	
	// ====================================================================================================
	//
	// Setters
	//

	public void setName(String name) {
		this.name = name;
	}
	
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
		
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setDependencies(List<String> dependencies) {
		if(dependencies == null) {
			this.dependencies = Collections.emptyList();
		}
		else {
			this.dependencies = dependencies;
		}
	}

	public void setCategories(List<String> categories) {
		if(categories == null) {
			this.categories = Collections.emptyList();
		}
		else {
			this.categories = categories;
		}
	}

	public void setAddOnPackages(List<String> addOnPackages) {
		if(addOnPackages == null) {
			this.addOnPackages = Collections.emptyList();
		}
		else {
			this.addOnPackages = addOnPackages;
		}
	}

	public void setDeploy(Script deploy) {
		this.deploy = deploy;
	}

	public void setStart(Script start) {
		this.start = start;
	}

	public void setStatus(Script status) {
		this.status = status;
	}

	public void setStop(Script stop) {
		this.stop = stop;
	}

	public void setPorts(List<Port> ports) {
		if(ports == null) {
			this.ports = Collections.emptyList();
		}
		else {
			this.ports = ports;
		}
	}

	public void setRestart(Restart restart) {
		this.restart = restart;
	}

	public void setReplace(Replace replace) {
		this.replace = replace;
	}

	public void setTemplates(List<String> templates) {
		if(templates == null) {
			this.templates = Collections.emptyList();
		}
		else {
			this.templates = templates;
		}
	}

	public void setProperties(Map<String, Object> properties) {
		if(properties == null) {
			this.properties = Collections.emptyMap();
		}
		else {
			this.properties = properties;
		}
	}

	public void setPlatform(Platform platform) {
		this.platform = platform;
	}

	public void setAppType(AppType appType) {
		this.appType = appType;
	}

	public void setRollingUpgradeAttributes(RollingUpgradeAttributes rollingUpgradeAttributes) {
		this.rollingUpgradeAttributes = rollingUpgradeAttributes;
	}

	public void setEnableRollingUpgrade(boolean enableRollingUpgrade) {
		this.enableRollingUpgrade = enableRollingUpgrade;
	}

	public void setServerlessPropertyNames(Map<String, Object> serverlessPropertyNames) {
		this.serverlessPropertyNames = serverlessPropertyNames;
	}

	
	/**
	 * Fixes the output order of properties when the factory dumps a spec; a property not listed
	 * here, such as appType, sorts after all listed ones.
	 */
	static final String[] FieldPresentationOrder = { //
		"name", //
		"displayName", //
		"version", //
		"platform", //
		"dependencies", //
		"categories", //
		"addOnPackages", //
		"deploy", "start", "status", "stop", //
		"restart", "replace", //
		"ports", "templates", "properties", //
	};


	
}
