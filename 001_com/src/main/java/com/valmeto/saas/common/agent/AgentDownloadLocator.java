/*
 * Hands out download base URLs, rotating round-robin through a configured list of mirror sites and
 * falling back to the SaaS URL from SaasProperties when the list is empty. One shared instance
 * from getInstance holds the list and its iterator. The synchronized public methods pick the next
 * site, force a trailing slash and append a fixed directory name.
 */
package com.valmeto.saas.common.agent;

import com.valmeto.saas.common.properties.SaasProperties;
import com.valmeto.saas.common.util.ValidationUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AgentDownloadLocator {
    private List<String> agentMirrors = new ArrayList<String>();
    private Iterator<String> mirrorIt;
    private static AgentDownloadLocator agentMirror;
    public static String DOWNLOAD_DIR = "download";
    private static final String AGENT_PACKAGE_DIR = "downloadagtpkg";

    // Singleton
    private AgentDownloadLocator() {
        mirrorIt = agentMirrors.iterator();
    }

    /**
     * Cycles through the mirror sites (or the default SaaS URL when none are set)
     * and returns the download location on the selected site.
     */
    public synchronized String getDownloadSite(){
            StringBuilder site = getMirrorSite();
            site.append(DOWNLOAD_DIR);
            return site.toString();
    }    
    
    public synchronized String getPackageDownloadSite() {
        StringBuilder site = getMirrorSite();
        site.append(AGENT_PACKAGE_DIR);
        return site.toString();
    }
    
    private final StringBuilder getMirrorSite() {
        String mirrorSite = getDefaultDownloadUrl();
        if(!agentMirrors.isEmpty()) {
            // reset the mirrorIt iterator.
            if(!mirrorIt.hasNext()) // reached the end, so reset to the beginning
                mirrorIt = agentMirrors.iterator();
            mirrorSite = mirrorIt.next();
        } 
        
        if (!mirrorSite.endsWith("/")) {
            mirrorSite = mirrorSite + "/";
        }        
        StringBuilder site = new StringBuilder(mirrorSite);
        return site;
    }
    
    public boolean isUsingMirrorSites() {
        return !agentMirrors.isEmpty();
    }
    
    public synchronized void setMirrorSites(List<String>  agentMirrors) {
        this.agentMirrors.clear();
        if (agentMirrors != null && !agentMirrors.isEmpty()) {
            for (String mirror : agentMirrors) {
                mirror = ValidationUtil.cTNull(mirror);
                if (mirror != null) // no blank entries.
                    this.agentMirrors.add(mirror);
            }
        }
        // A fresh iterator is needed because the list was just modified, and continuing the old
        // ArrayList iterator would throw ConcurrentModificationException on its next use.
        mirrorIt = this.agentMirrors.iterator();
    }

    public static synchronized AgentDownloadLocator getInstance() {
        if(agentMirror == null) {
            agentMirror = new AgentDownloadLocator();
        }
        return agentMirror;
    }
    
    private static String getDefaultDownloadUrl(){
        return  SaasProperties.getSaasUrl();
    }

}
