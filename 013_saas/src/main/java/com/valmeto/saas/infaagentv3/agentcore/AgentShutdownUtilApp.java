/*
 * Command-line utility that asks the master service to shut down or delete the agent installed
 * under a given directory. main parses the options into AgentShutdownUtilAppArguments. The
 * constructor then reads agentcorelight.ini and infaagent.ini from the agent core conf folder,
 * loads agentcore.cfg for HTTP timeouts, and builds the MaService client and the RTEShutDown
 * helper from them. action then reads org admin credentials from a file and, depending on the
 * --action value, resolves the agent name and requests a shutdown, or requests deletion by agent
 * id. All state is loaded in the constructor, so action can only run after the constructor
 * succeeds.
 */
package com.valmeto.saas.infaagentv3.agentcore;

import com.valmeto.saas.common.util.HttpUtil;
import com.valmeto.saas.app.api.services.MaService;
import com.valmeto.saas.infaagent.agentcore.AgentCoreCfg;
import com.valmeto.saas.infaagent.agentcore.AuthenticationException;
import com.valmeto.saas.infaagent.agentcore.RTEConfig;
import com.valmeto.saas.infaagent.agentcore.RTEShutDown;
import com.valmeto.saas.infaagent.agentcore.impls.AgentPropertiesImpl;
import com.valmeto.saas.infaagent.agentcore.impls.UserCredentials;
import com.valmeto.saas.infaagent.appscommon.SessionManager;
import com.valmeto.saas.rest.client.spring.RestTemplateBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

//-------------------------------------
// Agent Shutdown Utility App 
//
//----------------------------------------


public class AgentShutdownUtilApp  {
	
	final static Logger LOG = LoggerFactory.getLogger(AgentShutdownUtilApp.class);
	String agentInstallDir = null;
	String orgAdminCredsFile = null;
	String action = null;
	
	   /**
	    * Parses command-line options in a single pass; with no arguments every field stays null.
	    */
	   public static class AgentShutdownUtilAppArguments {
	        final static Logger LOG = LoggerFactory.getLogger(AgentShutdownUtilAppArguments.class);

	        String agentInstallDir = null;
	        String confDir = null;
	        String orgAdminCredsFile = null;
	        String action = null;

	        public AgentShutdownUtilAppArguments(String[] args) {
	            if (args.length > 0) {
	                for (int i = 0; i < args.length; i++) {
	                    switch (args[i]) {
	                    
	                 
	                    case "--agent-install-dir":
	                        // Each value option takes the next argument as its value and skips it;
	                        // an option given last with no value throws
	                        // ArrayIndexOutOfBoundsException.
	                        agentInstallDir = args[++i];
	                        LOG.info("AgentInstallDir is: " + agentInstallDir);
	                        break;

	                   
	                    case "--org-creds-file":
	                    	orgAdminCredsFile = args[++i];
	                    	 LOG.info("--org-creds-file = " + orgAdminCredsFile);
	                        break;
	                 
	                    case "--action":
	                    	action = args[++i];
	                    	LOG.info("--action = " + action);
	                        break;
	                        
	                    // Help prints usage through the logger and ends the process with status 0.
	                    case "-h":
	                         LOG.info("options:");
	                         LOG.info("--agent-install-dir  agent's install dir ( folder that contains apps folder) ");
	                         LOG.info("--org-creds-file     full path of file containing org admin credentials ");
	                         LOG.info("--action             action can be shutdownagent or deleteagent ");
	                         System.exit(0);
	                         break;
	                    // Any unrecognised argument ends the process with status -1 before parsing
	                    // finishes.
	                    default:
	                        LOG.error("unknown command line argument: " + args[i]);
	                        System.exit(-1);
	                        break;
	                    } // switch
	                } // for

	                LOG.info(this.toString());
	            } // if cmd line args exist
	        } // constructor

	        /**
	         * Only the install dir and the credentials file are shown; the action is logged
	         * separately while parsing.
	         */
	        public String toString() {
	            return String.format("[ agentInstallDir=%s, \n orgAdminCredsFile = %s, ] ",
	                    agentInstallDir, orgAdminCredsFile);
	        } // toString
	   } // AgentShutdownUtilAppArguments
	   
	  
	   
	   /**
	    * Paths nest under the install dir: with /opt/agent on Unix this yields
	    * /opt/agent/apps/agentcore/conf/agentcorelight.ini, and a null install dir yields a path
	    * starting with null.
	    */
	   String getAgentcoreLightIniFile() {
	    	return  getConfDir() + File.separator + "agentcorelight.ini";
	    }
	   
	   String getConfDir() {
		   return getAgentCoreInstallDir() + File.separator + "conf";
	   }; 
	   
	   String getAppDir() {
	    	return  getInstallDir() + File.separator + "apps";
	    }
	    
	    String getAgentCoreInstallDir() {
	    	return getAppDir() + File.separator + "agentcore";
	    }

	    String getInstallDir() {
	    	return agentInstallDir;
	    }
	    
	    String getAgentIniFile(String folder) {
	    	return folder  + File.separator + "infaagent.ini";
	    }
	    
	    String getAgentcoreCfgFile() {
	    	return getConfDir() + File.separator + "agentcore.cfg";
	    }
	
	
	Properties agentCoreLightProperties;
	 AgentPropertiesImpl agentProperties;
	 
	 AgentCoreCfg agentcoreCfg; 
	 MaService maService;
	 RTEShutDown rteShutDown;
	 SessionManager sessionManager; 
	 
	 
	
	/**
	 * Loading order matters: agentcorelight.ini supplies the InfaAgent settings used to read
	 * infaagent.ini, and agentcore.cfg supplies the timeouts for the REST helpers built last. A
	 * missing or unreadable ini file throws out of the constructor.
	 */
	public AgentShutdownUtilApp( String agentInstallDir, String orgAdminCredsFile, String action) throws Exception {
		this.agentInstallDir = agentInstallDir;
		this.orgAdminCredsFile = orgAdminCredsFile;
		this.action = action;
		
		// Load acore ini
		agentCoreLightProperties = new Properties();
        
		String agentCoreLightFile = getAgentcoreLightIniFile();
		
		LOG.info("Loading {}",agentCoreLightFile);
         
        try (InputStream inStream = new FileInputStream(agentCoreLightFile)) {
            agentCoreLightProperties.load(inStream);    
        } // try
        
        
        //making an assumption that agent core is running at this time.
        // i.e. infaagent.ini would have 
        // - master URL
        //  - agent Id
        
        // Collect the InfaAgent* properties
        Properties prop = new Properties();
        
       // Only keys starting with InfaAgent, compared case-sensitively, are passed to
       // AgentPropertiesImpl.
       for ( Map.Entry<Object, Object> x :agentCoreLightProperties.entrySet()) {
       	String key = ((String)x.getKey());
       	String val = ((String)x.getValue());
       	LOG.debug("Checking {} = {}",key,val);
       	if ( key !=null &&   key.startsWith("InfaAgent") ) {
       		LOG.debug("  Adding {} = {}",key,val);
       		prop.put(key,val);
       	}
           	
       }
       
       String agentIniFile = getAgentIniFile(getConfDir());
       
       LOG.info("Reading {}",agentIniFile);
       agentProperties = new AgentPropertiesImpl(prop,agentIniFile,"");
       agentProperties.load();
       
       
       
       // infaagent.ini is loaded into the same Properties, overwriting any equal keys, so later
       // lookups such as InfaAgent.Id see the entries of both files.
       try (InputStream inStream = new FileInputStream(agentIniFile)) {
           agentCoreLightProperties.load(inStream);    
       } // try
       
       
       
       // A config failure ends the process with status 1 instead of throwing.
       try {
           this.agentcoreCfg = new AgentCoreCfg(getAgentcoreCfgFile());

       } catch (AgentCoreException e) {
           LOG.error("Error initializing Agent Core.", e);
           System.exit(1);

           
       } 
       
       // reach out to core services on master.
       maService = RestTemplateBuilder.builder()
               .buildFromSpringMVC(MaService.class,
                       HttpUtil.getBaseURL(agentProperties.getMasterUrl()));
       
       
       // The shutdown helper reuses the timeout and retry values read from agentcore.cfg.
       rteShutDown = RTEShutDown.getInstance(maService,
				agentProperties,
				agentcoreCfg, 
	        	sessionManager,
	        	agentcoreCfg.getHttpConnectionTimeout(),
	        	agentcoreCfg.getHttpSocketTimeout(),
	        	agentcoreCfg.getAppspecRetryTimeout(),
	        	agentcoreCfg.getAppspecRetryInterval()); 
       
	}
	
	
	
	
	 /**
	  * Runs parse, construct and act in that order; exceptions from construction or from the
	  * action propagate out of main.
	  */
	 public static void main(String[] args) throws MalformedURLException , Exception  {
		// parse command line arguments
	    AgentShutdownUtilAppArguments arguments = new AgentShutdownUtilAppArguments(args);	
	    
	    LOG.info("Creating AgentShutdownUtilApp instance");
	    AgentShutdownUtilApp app = new AgentShutdownUtilApp(arguments.agentInstallDir,arguments.orgAdminCredsFile, arguments.action);
	    LOG.info("--Started Agent ShutDownUtil--");
	    app.action();
	    LOG.info("All done - ");
	 } // main
	 
	 /**
	  * A new RTEConfig instance is obtained on each call, with the same settings as the shutdown
	  * helper, and is then queried with the credentials and the id.
	  */
	 String getAgentName(UserCredentials uc, String agentId) throws AuthenticationException, IOException {
		  
	      
	      RTEConfig rteConfig = RTEConfig.getInstance(maService,
	  				agentProperties,
	  				agentcoreCfg, 
	  	        	sessionManager,
	  	        	agentcoreCfg.getHttpConnectionTimeout(),
	  	        	agentcoreCfg.getHttpSocketTimeout(),
	  	        	agentcoreCfg.getAppspecRetryTimeout(),
	  	        	agentcoreCfg.getAppspecRetryInterval());
	  

	    	return rteConfig.getAgentName(uc, agentId);
	  }
	
	 /**
	  * With no action given nothing is done; the credentials file is read only when an action is
	  * present, and before the action name is checked.
	  */
	 private void action() throws IOException, AuthenticationException {
		 
		 
		 if ( this.action != null ) {
			 //Construct credentials
			 UserCredentials uc = constructUserCredentials(); 
			 
			 String agentId = agentCoreLightProperties.getProperty("InfaAgent.Id");
			 
			 LOG.info("AgentId = {}", agentId);
			 
			 // Action names are compared exactly, so ShutdownAgent does not match.
			 if ( this.action.equals("shutdownagent")) {
		    	 
				 String name = getAgentName(uc,agentId); 
				 LOG.info("Trying to shutdown agent named {}",name);
				 rteShutDown.shutdownRTE(uc,name);
			 }
			 else if ( this.action.equals("deleteagent") ) {
				 LOG.info("Trying to delete agent Id {}",agentId);
				 // Deletion passes the id from agentProperties, not the agentId read above.
				 rteShutDown.deleteRTEAgent(uc,agentProperties.getId());
			 }
			 else
			 {
				 // An unknown action is only logged, so main still logs completion and exits
				 // normally.
				 LOG.error("Invalid action '{}' specified on command line",action);
				 
			 }
			 	
		 }
		 
	}

	// The first line of the file holds "user:password"; the password may itself contain ':'
	private UserCredentials constructUserCredentials() throws IOException {
		LOG.info("Reading file {}",this.orgAdminCredsFile);
		Path path = Paths.get(this.orgAdminCredsFile); 	
		
		// An empty file throws IndexOutOfBoundsException here.
		String credsStr = Files.readAllLines(path).get(0);
		
		// For alice:pa:ss the tokens are alice and pa:ss; a line with no colon yields a single
		// token, and the next line then throws ArrayIndexOutOfBoundsException.
		String[] credTokens = credsStr.split(":", 2);

		UserCredentials uc = new UserCredentials(credTokens[0],credTokens[1]);
		
		return uc;
	}
    

}
