/*
 * Models a nested serverless agent configuration and reduces one instance, in place, to what it
 * holds beyond another instance of the same shape. Calling diff on the root walks down to Agent
 * and then into its data integration, elastic server, agent auto-apply and agent auto-deploy
 * branches. Each level descends only where both sides have the same section. At the bottom, list
 * sections drop every element for which the other side holds an equal element. Leaf items compare
 * by FileCopy or FolderCopy source path, by SSL file plus imported certificate, or by DSN name and
 * entry list. After diff, hasDiff reports whether any list still has items or the
 * CDQAVLicensesSection folder copy is still set, so diff must run before hasDiff is asked.
 */
package com.valmeto.saas.sluseragentconfig.specification;

import com.valmeto.saas.sluseragentconfig.common.ServerlessUtils;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * Serverless agent configuration specification, made of nested sections that can be diffed against another
 * specification. All fields are optional.
 */
public class ServerlessConfigSpecification implements DiffableSpec<ServerlessConfigSpecification> {
    /**
     * Regular expression that matches a whole input made of one or more non-whitespace characters.
     * \A and \z anchor at the very start and end of the input, and \z, unlike \Z, allows no
     * trailing newline. So "abc" matches, while "a b", " abc" and "abc\n" do not, and an input of
     * zero characters fails the + quantifier.
     */
    public static final String NONEMPTY_NONWHITESPACE_PATTERN = "\\A\\S+\\z";

    /**
     * Shared by the nested sections whose diff wraps list removal in try/catch. Those sections log
     * the exception here and return themselves instead of letting the failure escape. The logger
     * is named by the simple class name, not the fully qualified one.
     */
    private static Logger logger = Logger.getLogger(ServerlessConfigSpecification.class.getSimpleName());

    /**
     * Carried with the spec but never read by diff or hasDiff, so two specs that differ only in
     * version or checksum produce no difference.
     */
    private String version;
    /**
     * Like version, ignored by diff and hasDiff; it is stored and returned as set, with no check
     * against the content.
     */
    private String checksum;

    /**
     * Root of all diffable content. When it is null, diff leaves the receiver untouched and
     * hasDiff returns false.
     */
    private Agent agent;

    /**
     * Leaves version, checksum and agent null, so hasDiff on a freshly built instance is false
     * until an agent is set.
     */
    public ServerlessConfigSpecification() {
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    /**
     * Sets only the agent; version and checksum stay null.
     */
    public ServerlessConfigSpecification(Agent agent) {
        this.agent = agent;
    }

    public String getVersion() {
        return this.version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Agent getAgent() {
        return agent;
    }

    public void setAgent(Agent agent) {
        this.agent = agent;
    }

    /**
     * Gets the difference of the passed in spec, with whatever is in this object. Removes any properties from this
     * object, if the same property exists in the passed spec.
     */
    @Override
    public ServerlessConfigSpecification diff(ServerlessConfigSpecification spec) {
        // spec itself must be non-null, because spec.agent is read directly. If either agent is
        // null, nothing is reduced, and the receiver's agent, with all its content, is kept as
        // difference. Agent.diff returns the same Agent it was called on, so setAgent stores the
        // same reference back.
        if (this.agent != null && spec.agent != null) {
            this.setAgent(this.agent.diff(spec.agent));
        }
        // The receiver itself is returned rather than a copy. Any other reference to this spec or
        // its lists now sees only the remaining difference.
        return this;
    }

    @Override
    public boolean hasDiff() {
        // Short-circuits on the agent alone; a null agent counts as no difference even if version
        // or checksum are set.
        if (getAgent() != null && getAgent().hasDiff()) {
            return true;
        }
        return false;
    }

    /**
     * Groups the four top-level branches. Each one is reduced and tested on its own, with no
     * shared state and no required order between them.
     */
    public static class Agent implements DiffableSpec<Agent> {
        private DataIntegrationServer dataIntegrationServer;
        private ElasticServer elasticServer;
        private AgentAutoApply agentAutoApply;
        private AgentAutoDeploy agentAutoDeploy;

        public AgentAutoApply getAgentAutoApply() {
            return agentAutoApply;
        }

        public void setAgentAutoApply(AgentAutoApply agentAutoApply) {
            this.agentAutoApply = agentAutoApply;
        }

        public Agent() {
        }

        public Agent(DataIntegrationServer dataIntegrationServer) {
            this.dataIntegrationServer = dataIntegrationServer;
        }

        public AgentAutoDeploy getAgentAutoDeploy() {
            return agentAutoDeploy;
        }

        public void setAgentAutoDeploy(AgentAutoDeploy agentAutoDeploy) {
            this.agentAutoDeploy = agentAutoDeploy;
        }

        public DataIntegrationServer getDataIntegrationServer() {
            return dataIntegrationServer;
        }

        public void setDataIntegrationServer(DataIntegrationServer dataIntegrationServer) {
            this.dataIntegrationServer = dataIntegrationServer;
        }

        public ElasticServer getElasticServer() {
            return elasticServer;
        }

        public void setElasticServer(ElasticServer elasticServer) {
            this.elasticServer = elasticServer;
        }

        @Override
        public Agent diff(Agent compareTo) {

            // A branch is reduced only when both sides have it. A branch present here but null in
            // compareTo is kept whole, so all its content counts as difference. For example, if
            // this has an elasticServer with one Java resource and compareTo has no elasticServer,
            // hasDiff stays true. compareTo itself must be non-null, because its fields are read
            // directly.
            if (dataIntegrationServer != null && compareTo.dataIntegrationServer != null) {
                setDataIntegrationServer(dataIntegrationServer.diff(compareTo.dataIntegrationServer));
            }

            if (elasticServer != null && compareTo.elasticServer != null) {
                setElasticServer(elasticServer.diff(compareTo.elasticServer));
            }

            if (agentAutoApply != null && compareTo.agentAutoApply != null) {
                setAgentAutoApply(agentAutoApply.diff(compareTo.agentAutoApply));
            }

            if (agentAutoDeploy != null && compareTo.agentAutoDeploy != null) {
                setAgentAutoDeploy(agentAutoDeploy.diff(compareTo.agentAutoDeploy));
            }

            // Returns the same Agent, so the caller's setAgent(this.agent.diff(...)) reassigns an
            // unchanged reference.
            return this;
        }

        @Override
        public boolean hasDiff() {
            // Returns true at the first branch that still reports content. The order of the four
            // checks affects only how soon the method stops, not its result.
            if (getDataIntegrationServer() != null && getDataIntegrationServer().hasDiff()) {
                return true;
            }

            if (getElasticServer() != null && getElasticServer().hasDiff()) {
                return true;
            }

            if (getAgentAutoApply() != null && getAgentAutoApply().hasDiff()) {
                return true;
            }

            if (getAgentAutoDeploy() != null && getAgentAutoDeploy().hasDiff()) {
                return true;
            }

            return false;
        }
    }


    /**
     * Declares no members; DISAutoDeploy extends it and adds all the behaviour.
     */
    public static abstract class AutoDeploy {
    }

    /**
     * Holds three sections applied to the agent itself: general SSL stores, jdk and the
     * CDQAVLicensesSection folder copy. Each is reduced only against the section of the same name
     * in compareTo.
     */
    public static class AgentAutoApply implements DiffableSpec<AgentAutoApply> {
        private AgentGeneralSection general;
        private AgentJDK jdk;
        private CDQAVLicensesSection cdq;

        public AgentGeneralSection getGeneral() {
            return general;
        }

        public void setGeneral(AgentGeneralSection general) {
            this.general = general;
        }

        public AgentJDK getJdk() {
            return jdk;
        }

        public void setJdk(AgentJDK jdk) {
            this.jdk = jdk;
        }

        public CDQAVLicensesSection getCdq() {
            return cdq;
        }

        public void setCdq(CDQAVLicensesSection cdq) {
            this.cdq = cdq;
        }

        public AgentAutoApply() {
        }

        public AgentAutoApply(AgentGeneralSection general) {
            this.general = general;
        }

        @Override
        public AgentAutoApply diff(AgentAutoApply compareTo) {
            // The null checks go through the getters and the calls use the fields. Both read the
            // same value, because each getter returns its field directly.
            if (getGeneral() != null && compareTo.getGeneral() != null) {
                setGeneral(general.diff(compareTo.general));
            }
            if (getJdk() != null && compareTo.getJdk() != null) {
                setJdk(jdk.diff(compareTo.jdk));
            }
            if (getCdq() != null && compareTo.getCdq() != null) {
                setCdq(cdq.diff(compareTo.cdq));
            }
            return this;
        }

        @Override
        public boolean hasDiff() {
            // True when any one of the three sections still has content. A null section is skipped
            // rather than treated as content.
            if (getGeneral() != null && getGeneral().hasDiff()) {
                return true;
            }
            if (getJdk() != null && getJdk().hasDiff()) {
                return true;
            }
            if (getCdq() != null && getCdq().hasDiff()) {
                return true;
            }
            return false;
        }
    }

    /**
     * Wraps the list of SSL stores for the agent's general settings. Its diff works on the list in
     * place, so the list it holds must allow removal.
     */
    public static class AgentGeneralSection implements DiffableSpec<AgentGeneralSection> {
        private List<SSLStore> sslStore;

        public List<SSLStore> getSslStore() {
            return sslStore;
        }

        public AgentGeneralSection() {
        }

        public AgentGeneralSection(List<SSLStore> sslStore) {
            this.sslStore = sslStore;
        }

        public void setSslStore(List<SSLStore> sslStore) {
            this.sslStore = sslStore;
        }

        @Override
        public AgentGeneralSection diff(AgentGeneralSection compareTo) {

            // removeAll drops every element of sslStore for which compareTo.sslStore contains an
            // element that is equal under SSLStore.equals, and duplicates here are all removed.
            // For example, stores with paths [a, b, a] against [a] leave [b]. No try/catch
            // surrounds this call, so an exception from equals or from removal reaches the caller
            // of diff.
            if (sslStore != null && compareTo.sslStore != null) {
                sslStore.removeAll(compareTo.sslStore);
            }

            return this;
        }

        @Override
        public boolean hasDiff() {
            // True only when ServerlessUtils.nonEmpty accepts the list left after diff; if diff
            // removed every store, the section reports no difference.
            if (ServerlessUtils.nonEmpty(sslStore)) {
                return true;
            }

            return false;
        }

        /**
         * One SSL store entry, identified solely by its FileCopy.
         */
        public static class SSLStore {
            private FileCopy fileCopy;

            public SSLStore(FileCopy fileCopy) {
                this.fileCopy = fileCopy;
            }

            public SSLStore() {
            }

            public FileCopy getFileCopy() {
                return fileCopy;
            }

            public void setFileCopy(FileCopy fileCopy) {
                this.fileCopy = fileCopy;
            }


            /**
             * Two stores are equal when their FileCopy objects are equal, which FileCopy.equals
             * reduces to equal sourcePath strings. So two stores built from separate FileCopy
             * instances with the same path count as the same store, and diff removes one against
             * the other.
             */
            @Override
            public boolean equals(Object obj) {
                if (obj == null) {
                    return false;
                }

                SSLStore sslStore = (SSLStore) obj;
                if (sslStore == null) {
                    return false;
                }

                // Reads this.fileCopy directly, so a store with no FileCopy throws here when
                // compared. With no try/catch in AgentGeneralSection.diff, that exception
                // propagates to the caller.
                return this.fileCopy.equals(sslStore.fileCopy);

            }
        }
    }


    /**
     * Unlike the list sections, holds a single FolderCopy. Its diff can only keep or clear that
     * one value.
     */
    public static class CDQAVLicensesSection implements DiffableSpec<CDQAVLicensesSection> {
        private FolderCopy folderCopy;

        public CDQAVLicensesSection() {
        }

        public CDQAVLicensesSection(FolderCopy folderCopy) {
            this.folderCopy = folderCopy;
        }

        public FolderCopy getFolderCopy() {
            return folderCopy;
        }

        public void setFolderCopy(FolderCopy folderCopy) {
            this.folderCopy = folderCopy;
        }

        @Override
        public CDQAVLicensesSection diff(CDQAVLicensesSection compareTo) {

            // The folder copy is cleared only when both sides have one with the same sourcePath.
            // For example, "x" against "x" becomes null, while "x" against "y" is kept whole. A
            // null on either side leaves it untouched.
            if (this.folderCopy != null && compareTo.folderCopy != null) {
                if (this.folderCopy.equals(compareTo.folderCopy)) {
                    this.folderCopy = null;
                }
            }
            return this;
        }

        @Override
        public boolean hasDiff() {
            // Any folder copy still set counts as difference, whether or not its isValid check
            // would pass.
            if (this.folderCopy != null) {
                return true;
            }
            return false;
        }
    }

    public static abstract class OnStart {
    }

    /**
     * Declares no members; DISGeneralSection extends it.
     */
    public static abstract class GeneralSection {
    }

    /**
     * Holds the SSL entries for the data integration server's auto-deploy branch. Entries compare
     * by both file and imported certificate.
     */
    public static class DISGeneralSection extends GeneralSection implements DiffableSpec<DISGeneralSection> {
        private List<SSL> ssls;

        public List<SSL> getSsls() {
            return ssls;
        }

        public void setSsls(List<SSL> ssls) {
            this.ssls = ssls;
        }

        public DISGeneralSection(List<SSL> ssls) {
            this.ssls = ssls;
        }

        public DISGeneralSection() {
        }

        @Override
        public DISGeneralSection diff(DISGeneralSection compareTo) {
            // An exception thrown while removing, for example from SSL.equals on an entry whose
            // fileCopy or importCerts is null, is logged. The section is then returned as it
            // stands, which may be partly trimmed. The failure does not reach DISAutoDeploy.diff.
            try {
                if (this.getSsls() != null && compareTo.getSsls() != null) {
                    // Removes each SSL here that has an equal SSL in compareTo: same FileCopy path
                    // and same certName and alias. An entry matching on file but not on alias
                    // stays as difference.
                    this.getSsls().removeAll(compareTo.ssls);
                }
            } catch (Exception ex) {
                logger.error(ex);
            }
            return this;
        }

        @Override
        public boolean hasDiff() {
            // The result depends only on whether ServerlessUtils.nonEmpty accepts the remaining
            // ssls list.
            return ServerlessUtils.nonEmpty(this.ssls);
        }
    }

    /**
     * Declares no members; DISAutoApply and CDIElasticAutoApply both extend it.
     */
    public static abstract class AutoApply {
    }

    /**
     * Holds two separate driver lists, common and spark. The same section type is used by both
     * CDIElasticAutoApply and DISAutoDeploy, so its diff behaviour applies in both branches.
     */
    public static class JdbcV2Section implements DiffableSpec<JdbcV2Section> {
        private List<Driver> common;
        private List<Driver> spark;

        public JdbcV2Section() {
        }

        public JdbcV2Section(List<Driver> common, List<Driver> spark) {
            this.common = common;
            this.spark = spark;
        }

        public List<Driver> getCommon() {
            return common;
        }

        public void setCommon(List<Driver> common) {
            this.common = common;
        }

        public List<Driver> getSpark() {
            return spark;
        }

        public void setSpark(List<Driver> spark) {
            this.spark = spark;
        }

        @Override
        public JdbcV2Section diff(JdbcV2Section compareTo) {
            try {
                // Each list is reduced only against its namesake. A driver listed in this.common
                // and in compareTo.spark is not removed. For example, common [d1, d2] against
                // compareTo.common [d2] and compareTo.spark [d1] leaves common [d1]. If removal
                // from common throws, spark is left unreduced, because both steps share one try
                // block.
                if (ServerlessUtils.nonEmpty(this.common) && ServerlessUtils.nonEmpty(compareTo.common)) {
                    this.common.removeAll(compareTo.common);
                }

                if (ServerlessUtils.nonEmpty(this.spark) && ServerlessUtils.nonEmpty(compareTo.spark)) {
                    this.spark.removeAll(compareTo.spark);
                }
            } catch (Exception ex) {
                logger.error(ex);
            }
            return this;
        }

        @Override
        public boolean hasDiff() {
            // True if either list still has drivers after diff, checked common first.
            if (ServerlessUtils.nonEmpty(this.common)) {
                return true;
            }
            if (ServerlessUtils.nonEmpty(this.spark)) {
                return true;
            }
            return false;
        }

        /**
         * Driver entry for JdbcV2Section. It is a separate class from DISJdbcSection.Driver and
         * the top-level Driver, even though all three share the same name and the same equality
         * rule.
         */
        public static class Driver {
            private FileCopy fileCopy;

            public Driver() {
            }

            public Driver(FileCopy fileCopy) {
                this.fileCopy = fileCopy;
            }

            public FileCopy getFileCopy() {
                return fileCopy;
            }

            public void setFileCopy(FileCopy fileCopy) {
                this.fileCopy = fileCopy;
            }

            /**
             * Equality rests only on the FileCopy source path. Two drivers pointing at the same
             * path are treated as one, so diff removes them.
             */
            @Override
            public boolean equals(Object obj) {
                if (obj == null) {
                    return false;
                }

                Driver driver = (Driver) obj;
                if (driver == null) {
                    return false;
                }

                return this.fileCopy.equals(driver.fileCopy);
            }
        }
    }

    /**
     * Groups the data integration server's auto-apply sections: jdbc drivers, web service consumer
     * WSDLs, and the restv2 swagger and key and trust stores.
     */
    public static class DISAutoApply extends AutoApply implements DiffableSpec<DISAutoApply> {
        private DISJdbcSection jdbc;
        private WSConsumerSection wsconsumer;
        private DISRestv2Section restv2;

        public DISRestv2Section getRestv2() {
            return restv2;
        }

        public void setRestv2(DISRestv2Section restv2) {
            this.restv2 = restv2;
        }

        public DISAutoApply() {
        }

        public DISAutoApply(DISJdbcSection jdbc) {
            this.jdbc = jdbc;
        }

        public DISJdbcSection getJdbc() {
            return jdbc;
        }

        public void setJdbc(DISJdbcSection jdbc) {
            this.jdbc = jdbc;
        }

        public WSConsumerSection getWsconsumer() {
            return wsconsumer;
        }

        public void setWsconsumer(WSConsumerSection wsconsumer) {
            this.wsconsumer = wsconsumer;
        }

        @Override
        public DISAutoApply diff(DISAutoApply compareTo) {

            // Each of the three sections is reduced only when compareTo has the same section. A
            // section missing from compareTo is kept intact as difference.
            if (jdbc != null && compareTo.jdbc != null) {
                setJdbc(jdbc.diff(compareTo.jdbc));
            }

            if (restv2 != null && compareTo.restv2 != null) {
                setRestv2(restv2.diff(compareTo.restv2));
            }

            if (wsconsumer != null && compareTo.wsconsumer != null) {
                setWsconsumer(wsconsumer.diff(compareTo.wsconsumer));
            }

            return this;
        }

        @Override
        public boolean hasDiff() {
            // Checks restv2 first, then jdbc, then wsconsumer. Any one still holding items makes
            // the whole auto-apply branch count as different.
            if (getRestv2() != null && getRestv2().hasDiff()) {
                return true;
            }

            if (getJdbc() != null && getJdbc().hasDiff()) {
                return true;
            }

            if (getWsconsumer() != null && getWsconsumer().hasDiff()) {
                return true;
            }
            return false;
        }
    }

    /**
     * Groups the elastic server's five auto-apply sections. Each section is a list of file-based
     * entries except jdbcv2, which holds two driver lists.
     */
    public static class CDIElasticAutoApply extends AutoApply implements DiffableSpec<CDIElasticAutoApply> {
        private JdbcV2Section jdbcv2;
        private CDIElasticJavaTxSection javaTx;
        private CDIElasticPythonTxSection pythonTx;
        private CDIElasticNativeLibSection nativeLib;
        private CDIElasticNativeBinSection nativeBin;


        public CDIElasticAutoApply() {
        }

        public CDIElasticAutoApply(JdbcV2Section jdbcv2) {
            this.jdbcv2 = jdbcv2;
        }

        public JdbcV2Section getJdbcv2() {
            return jdbcv2;
        }

        public void setJdbcv2(JdbcV2Section jdbcv2) {
            this.jdbcv2 = jdbcv2;
        }

        public CDIElasticJavaTxSection getJavaTx() {
            return javaTx;
        }

        public void setJavaTx(CDIElasticJavaTxSection javaTx) {
            this.javaTx = javaTx;
        }

        public CDIElasticPythonTxSection getPythonTx() {
            return pythonTx;
        }

        public void setPythonTx(CDIElasticPythonTxSection pythonTx) {
            this.pythonTx = pythonTx;
        }

        public CDIElasticNativeLibSection getNativeLib() {
            return nativeLib;
        }

        public void setNativeLib(CDIElasticNativeLibSection nativeLib) {
            this.nativeLib = nativeLib;
        }

        public CDIElasticNativeBinSection getNativeBin() {
            return nativeBin;
        }

        public void setNativeBin(CDIElasticNativeBinSection nativeBin) {
            this.nativeBin = nativeBin;
        }

        @Override
        public CDIElasticAutoApply diff(CDIElasticAutoApply compareTo) {

            // As elsewhere, a section is reduced only when present on both sides. The four
            // resource sections below have no try/catch of their own, so an exception in one of
            // them stops this method before the later sections are reduced.
            if (jdbcv2 != null && compareTo.jdbcv2 != null) {
                setJdbcv2(jdbcv2.diff(compareTo.jdbcv2));
            }

            if (javaTx != null && compareTo.javaTx != null) {
                setJavaTx(javaTx.diff(compareTo.javaTx));
            }

            if (pythonTx != null && compareTo.pythonTx != null) {
                setPythonTx(pythonTx.diff(compareTo.pythonTx));
            }

            if (nativeLib != null && compareTo.nativeLib != null) {
                setNativeLib(nativeLib.diff(compareTo.nativeLib));
            }

            if (nativeBin != null && compareTo.nativeBin != null) {
                setNativeBin(nativeBin.diff(compareTo.nativeBin));
            }

            return this;
        }

        @Override
        public boolean hasDiff() {
            // Returns true as soon as any of the five sections reports remaining entries.
            if (getJdbcv2() != null && getJdbcv2().hasDiff()) {
                return true;
            }

            if (getJavaTx() != null && getJavaTx().hasDiff()) {
                return true;
            }

            if (getPythonTx() != null && getPythonTx().hasDiff()) {
                return true;
            }

            if (getNativeLib() != null && getNativeLib().hasDiff()) {
                return true;
            }

            if (getNativeBin() != null && getNativeBin().hasDiff()) {
                return true;
            }

            return false;
        }
    }

    /**
     * Holds one list of JDBC drivers for the data integration server. It is compared element by
     * element through DISJdbcSection.Driver.equals.
     */
    public static class DISJdbcSection implements DiffableSpec<DISJdbcSection> {
        private List<Driver> drivers;

        @Override
        public DISJdbcSection diff(DISJdbcSection compareTo) {

            try {
                // Tests for null explicitly and also through ServerlessUtils.nonEmpty before
                // removing. Any exception raised by removal is logged, and the section is returned
                // as it stands.
                if (drivers != null && compareTo.drivers != null && ServerlessUtils.nonEmpty(drivers) && ServerlessUtils.nonEmpty(compareTo.drivers)) {
                    drivers.removeAll(compareTo.drivers);
                }
            } catch (Exception ex) {
                logger.error(ex);
            }
            return this;

        }

        @Override
        public boolean hasDiff() {
            // True only while the drivers list, after any diff, still passes
            // ServerlessUtils.nonEmpty.
            if (ServerlessUtils.nonEmpty(drivers)) {
                return true;
            }
            return false;
        }

        /**
         * Driver entry scoped to DISJdbcSection, distinct in type from JdbcV2Section.Driver and
         * the top-level Driver.
         */
        public static class Driver {
            private FileCopy fileCopy;

            public Driver() {
            }

            public Driver(FileCopy fileCopy) {
                this.fileCopy = fileCopy;
            }

            public FileCopy getFileCopy() {
                return fileCopy;
            }

            public void setFileCopy(FileCopy fileCopy) {
                this.fileCopy = fileCopy;
            }

            /**
             * Equal when the two FileCopy source paths are equal. The receiver's fileCopy must be
             * set, or the comparison throws; diff then logs that exception.
             */
            @Override
            public boolean equals(Object obj) {

                if (obj == null) {
                    return false;
                }

                Driver driver = (Driver) obj;
                if (driver == null) {
                    return false;
                }

                return this.fileCopy.equals(driver.fileCopy);
            }
        }

        public DISJdbcSection() {
        }

        public DISJdbcSection(List<Driver> drivers) {
            this.drivers = drivers;
        }

        public List<Driver> getDrivers() {
            return drivers;
        }

        public void setDrivers(List<Driver> drivers) {
            this.drivers = drivers;
        }
    }

    /**
     * Holds three independent lists of SAP library files: jcos, nwrfcs and hanas. Each list is
     * reduced only against the list of the same kind in compareTo.
     */
    public static class DISSapSection implements DiffableSpec<DISSapSection> {
        private List<JCO> jcos;
        private List<NWRFC> nwrfcs;
        private List<Hana> hanas;

        /**
         * One JCO entry, identified only by its FileCopy path.
         */
        public static class JCO {
            private FileCopy fileCopy;

            public JCO() {
            }

            public JCO(FileCopy fileCopy) {
                this.fileCopy = fileCopy;
            }

            public FileCopy getFileCopy() {
                return fileCopy;
            }

            public void setFileCopy(FileCopy fileCopy) {
                this.fileCopy = fileCopy;
            }

            /**
             * A JCO equals another JCO whose FileCopy has the same sourcePath. That is how
             * removeAll in DISSapSection.diff decides which entries to drop.
             */
            @Override
            public boolean equals(Object obj) {

                if (obj == null) {
                    return false;
                }

                JCO jco = (JCO) obj;
                if (jco == null) {
                    return false;
                }

                return this.fileCopy.equals(jco.fileCopy);

            }
        }

        /**
         * One NWRFC entry, identified only by its FileCopy path.
         */
        public static class NWRFC {
            private FileCopy fileCopy;

            public NWRFC() {
            }

            public NWRFC(FileCopy fileCopy) {
                this.fileCopy = fileCopy;
            }

            public FileCopy getFileCopy() {
                return fileCopy;
            }

            public void setFileCopy(FileCopy fileCopy) {
                this.fileCopy = fileCopy;
            }

            /**
             * Equal when both FileCopy source paths are equal; fileCopy must be set on the
             * receiver.
             */
            @Override
            public boolean equals(Object obj) {

                if (obj == null) {
                    return false;
                }

                NWRFC nwrfc = (NWRFC) obj;
                if (nwrfc == null) {
                    return false;
                }

                return this.fileCopy.equals(nwrfc.fileCopy);
            }
        }

        /**
         * One Hana entry, identified only by its FileCopy path.
         */
        public static class Hana {
            private FileCopy fileCopy;

            public Hana() {
            }

            public FileCopy getFileCopy() {
                return fileCopy;
            }

            public Hana(FileCopy fileCopy) {
                this.fileCopy = fileCopy;
            }

            public void setFileCopy(FileCopy fileCopy) {
                this.fileCopy = fileCopy;
            }

            /**
             * Same rule as JCO and NWRFC: entries match on FileCopy sourcePath alone.
             */
            @Override
            public boolean equals(Object obj) {

                if (obj == null) {
                    return false;
                }

                Hana hana = (Hana) obj;
                if (hana == null) {
                    return false;
                }

                return this.fileCopy.equals(hana.fileCopy);

            }
        }

        public DISSapSection() {
        }

        /**
         * Sets only jcos. nwrfcs and hanas stay null, so their steps in diff are skipped and they
         * add nothing to hasDiff.
         */
        public DISSapSection(List<JCO> jcos) {
            this.jcos = jcos;
        }

        public List<DISSapSection.JCO> getJcos() {
            return jcos;
        }

        public void setJcos(List<JCO> jcos) {
            this.jcos = jcos;
        }

        public List<NWRFC> getNwrfcs() {
            return nwrfcs;
        }

        public void setNwrfcs(List<NWRFC> nwrfcs) {
            this.nwrfcs = nwrfcs;
        }

        public List<Hana> getHanas() {
            return hanas;
        }

        public void setHanas(List<Hana> hanas) {
            this.hanas = hanas;
        }

        /**
         * Sets jcos and nwrfcs and leaves hanas null.
         */
        public DISSapSection(List<DISSapSection.JCO> jcos, List<DISSapSection.NWRFC> nwrfcs) {
            this.jcos = jcos;
            this.nwrfcs = nwrfcs;
        }

        @Override
        public DISSapSection diff(DISSapSection compareTo) {

            try {
                // The three lists are reduced in order: jcos, nwrfcs, hanas. One try block covers
                // all three, so an exception while trimming jcos leaves nwrfcs and hanas untouched
                // but still counting as difference.
                if (ServerlessUtils.nonEmpty(this.jcos) && ServerlessUtils.nonEmpty(compareTo.jcos)) {
                    this.jcos.removeAll(compareTo.jcos);
                }

                if (ServerlessUtils.nonEmpty(this.nwrfcs) && ServerlessUtils.nonEmpty(compareTo.nwrfcs)) {
                    this.nwrfcs.removeAll(compareTo.nwrfcs);
                }

                if (ServerlessUtils.nonEmpty(this.hanas) && ServerlessUtils.nonEmpty(compareTo.hanas)) {
                    this.hanas.removeAll(compareTo.hanas);
                }
            } catch (Exception ex) {
                logger.error(ex);
            }

            return this;
        }

        @Override
        public boolean hasDiff() {
            // True if any of the three lists still has entries, checked in the same order as diff.
            if (ServerlessUtils.nonEmpty(this.jcos)) {
                return true;
            }

            if (ServerlessUtils.nonEmpty(this.nwrfcs)) {
                return true;
            }

            if (ServerlessUtils.nonEmpty(this.hanas)) {
                return true;
            }

            return false;
        }
    }


    /**
     * Holds the WSDL files for the web service consumer, reduced by matching FileCopy paths.
     */
    public static class WSConsumerSection implements DiffableSpec<WSConsumerSection> {
        private List<Wsdl> wsdls;

        public WSConsumerSection() {
        }

        public WSConsumerSection(List<Wsdl> wsdls) {
            this.wsdls = wsdls;
        }

        public List<Wsdl> getWsdls() {
            return wsdls;
        }

        public void setWsdls(List<Wsdl> wsdls) {
            this.wsdls = wsdls;
        }

        @Override
        public WSConsumerSection diff(WSConsumerSection compareTo) {

            try {
                // Both lists must pass ServerlessUtils.nonEmpty before removal. Each remaining
                // Wsdl is one whose path does not appear in compareTo's list; an exception here is
                // logged.
                if (ServerlessUtils.nonEmpty(this.wsdls) && ServerlessUtils.nonEmpty(compareTo.wsdls)) {
                    this.wsdls.removeAll(compareTo.wsdls);
                }
            } catch (Exception ex) {
                logger.error(ex);
            }
            return this;
        }

        @Override
        public boolean hasDiff() {
            if (ServerlessUtils.nonEmpty(this.wsdls)) {
                return true;
            }
            return false;
        }

        /**
         * One WSDL entry, identified only by its FileCopy path.
         */
        public static class Wsdl {
            private FileCopy fileCopy;

            public Wsdl() {
            }

            public Wsdl(FileCopy fileCopy) {
                this.fileCopy = fileCopy;
            }

            public FileCopy getFileCopy() {
                return fileCopy;
            }

            public void setFileCopy(FileCopy fileCopy) {
                this.fileCopy = fileCopy;
            }

            /**
             * Equal when the two FileCopy source paths are equal.
             */
            @Override
            public boolean equals(Object obj) {

                if (obj == null) {
                    return false;
                }

                Wsdl wsdl = (Wsdl) obj;
                if (wsdl == null) {
                    return false;
                }

                return this.fileCopy.equals(wsdl.fileCopy);

            }
        }
    }


    /**
     * Holds three lists for the REST section: swagger files, keystores and truststores. Each is
     * matched only against the list of the same kind.
     */
    public static class DISRestv2Section implements DiffableSpec<DISRestv2Section> {
        private List<Swagger> swaggers;
        private List<Keystore> keystores;
        private List<Truststore> truststores;

        /**
         * One swagger entry; equality uses only its FileCopy path.
         */
        public static class Swagger {
            private FileCopy fileCopy;

            public Swagger() {
            }

            public Swagger(FileCopy fileCopy) {
                this.fileCopy = fileCopy;
            }

            public FileCopy getFileCopy() {
                return fileCopy;
            }

            public void setFileCopy(FileCopy fileCopy) {
                this.fileCopy = fileCopy;
            }

            @Override
            public boolean equals(Object obj) {

                if (obj == null) {
                    return false;
                }

                Swagger swagger = (Swagger) obj;
                if (swagger == null) {
                    return false;
                }

                return this.fileCopy.equals(swagger.fileCopy);

            }
        }

        /**
         * One keystore entry; equality uses only its FileCopy path.
         */
        public static class Keystore {
            private FileCopy fileCopy;

            public Keystore() {
            }

            public Keystore(FileCopy fileCopy) {
                this.fileCopy = fileCopy;
            }

            public FileCopy getFileCopy() {
                return fileCopy;
            }

            public void setFileCopy(FileCopy fileCopy) {
                this.fileCopy = fileCopy;
            }

            @Override
            public boolean equals(Object obj) {

                if (obj == null) {
                    return false;
                }

                Keystore keystore = (Keystore) obj;
                if (keystore == null) {
                    return false;
                }

                return this.fileCopy.equals(keystore.fileCopy);

            }
        }

        /**
         * One truststore entry; equality uses only its FileCopy path.
         */
        public static class Truststore {
            private FileCopy fileCopy;

            public Truststore() {
            }

            public Truststore(FileCopy fileCopy) {
                this.fileCopy = fileCopy;
            }

            public FileCopy getFileCopy() {
                return fileCopy;
            }

            public void setFileCopy(FileCopy fileCopy) {
                this.fileCopy = fileCopy;
            }

            @Override
            public boolean equals(Object obj) {

                if (obj == null) {
                    return false;
                }

                Truststore truststore = (Truststore) obj;
                if (truststore == null) {
                    return false;
                }

                return this.fileCopy.equals(truststore.fileCopy);

            }
        }

        public DISRestv2Section() {
        }

        /**
         * Sets all three lists.
         */
        public DISRestv2Section(List<Swagger> swaggers, List<DISRestv2Section.Keystore> keystores, List<DISRestv2Section.Truststore> truststores) {
            this.swaggers = swaggers;
            this.keystores = keystores;
            this.truststores = truststores;
        }

        /**
         * Sets only swaggers; keystores and truststores stay null and are skipped by diff and
         * hasDiff.
         */
        public DISRestv2Section(List<Swagger> swaggers) {
            this.swaggers = swaggers;
        }

        public List<DISRestv2Section.Swagger> getSwaggers() {
            return swaggers;
        }

        public void setSwaggers(List<DISRestv2Section.Swagger> swaggers) {
            this.swaggers = swaggers;
        }

        public List<DISRestv2Section.Keystore> getKeystores() {
            return keystores;
        }

        public void setKeystores(List<DISRestv2Section.Keystore> keystores) {
            this.keystores = keystores;
        }

        public List<DISRestv2Section.Truststore> getTruststores() {
            return truststores;
        }

        public void setTruststores(List<DISRestv2Section.Truststore> truststores) {
            this.truststores = truststores;
        }

        @Override
        public DISRestv2Section diff(DISRestv2Section compareTo) {

            try {
                // Lists are reduced in the order keystores, swaggers, truststores under one try
                // block. For example, if trimming swaggers throws, keystores are already trimmed,
                // truststores are untouched, and the exception is only logged.
                if (ServerlessUtils.nonEmpty(this.keystores) && ServerlessUtils.nonEmpty(compareTo.keystores)) {
                    this.keystores.removeAll(compareTo.keystores);
                }

                if (ServerlessUtils.nonEmpty(this.swaggers) && ServerlessUtils.nonEmpty(compareTo.swaggers)) {
                    this.swaggers.removeAll(compareTo.swaggers);
                }

                if (ServerlessUtils.nonEmpty(this.truststores) && ServerlessUtils.nonEmpty(compareTo.truststores)) {
                    this.truststores.removeAll(compareTo.truststores);
                }
            } catch (Exception ex) {
                logger.error(ex);
            }

            return this;

        }

        @Override
        public boolean hasDiff() {
            // True as soon as any of the three lists still holds an entry.
            if (ServerlessUtils.nonEmpty(this.keystores)) {
                return true;
            }

            if (ServerlessUtils.nonEmpty(this.swaggers)) {
                return true;
            }

            if (ServerlessUtils.nonEmpty(this.truststores)) {
                return true;
            }

            return false;
        }
    }


    /**
     * Holds resource files for Java transformations. Its diff has no try/catch, so an exception
     * from Resource.equals or from removal propagates up through CDIElasticAutoApply.diff.
     */
    public static class CDIElasticJavaTxSection implements DiffableSpec<CDIElasticJavaTxSection> {
        private List<Resource> resources;

        public CDIElasticJavaTxSection() {
        }

        public CDIElasticJavaTxSection(List<Resource> resources) {
            this.resources = resources;
        }

        public List<Resource> getResources() {
            return resources;
        }

        public void setResources(List<Resource> resources) {
            this.resources = resources;
        }

        @Override
        public CDIElasticJavaTxSection diff(CDIElasticJavaTxSection compareTo) {
            // Removes every resource whose FileCopy path appears in compareTo's resources. For
            // example, [a, b] against [b, c] leaves [a], and hasDiff then returns true.
            if (ServerlessUtils.nonEmpty(this.resources) && ServerlessUtils.nonEmpty(compareTo.resources)) {
                this.resources.removeAll(compareTo.resources);
            }
            return this;
        }

        @Override
        public boolean hasDiff() {
            if (ServerlessUtils.nonEmpty(this.resources)) {
                return true;
            }
            return false;
        }

        /**
         * Resource entry for Java transformations, distinct in type from the other three Resource
         * classes but using the same path-based equality.
         */
        public static class Resource {
            private FileCopy fileCopy;

            public Resource() {
            }

            public Resource(FileCopy fileCopy) {
                this.fileCopy = fileCopy;
            }

            public FileCopy getFileCopy() {
                return fileCopy;
            }

            public void setFileCopy(FileCopy fileCopy) {
                this.fileCopy = fileCopy;
            }

            @Override
            public boolean equals(Object obj) {

                if (obj == null) {
                    return false;
                }

                Resource resource = (Resource) obj;
                if (resource == null) {
                    return false;
                }

                return this.fileCopy.equals(resource.fileCopy);
            }
        }
    }

    /**
     * Same shape and diff behaviour as the Java transformation section, here for Python
     * transformation resources, with no exception handling around removal.
     */
    public static class CDIElasticPythonTxSection implements DiffableSpec<CDIElasticPythonTxSection> {
        private List<Resource> resources;

        public CDIElasticPythonTxSection() {
        }

        public CDIElasticPythonTxSection(List<Resource> resources) {
            this.resources = resources;
        }

        public List<Resource> getResources() {
            return resources;
        }

        public void setResources(List<Resource> resources) {
            this.resources = resources;
        }

        @Override
        public CDIElasticPythonTxSection diff(CDIElasticPythonTxSection compareTo) {
            // Reduces resources against compareTo's resources by FileCopy path; a resource missing
            // from compareTo stays as difference.
            if (ServerlessUtils.nonEmpty(this.resources) && ServerlessUtils.nonEmpty(compareTo.resources)) {
                this.resources.removeAll(compareTo.resources);
            }
            return this;
        }

        @Override
        public boolean hasDiff() {
            if (ServerlessUtils.nonEmpty(this.resources)) {
                return true;
            }
            return false;
        }

        /**
         * Resource entry for Python transformations, compared by FileCopy path.
         */
        public static class Resource {
            private FileCopy fileCopy;

            public Resource() {
            }

            public Resource(FileCopy fileCopy) {
                this.fileCopy = fileCopy;
            }

            public FileCopy getFileCopy() {
                return fileCopy;
            }

            public void setFileCopy(FileCopy fileCopy) {
                this.fileCopy = fileCopy;
            }

            @Override
            public boolean equals(Object obj) {

                if (obj == null) {
                    return false;
                }

                Resource resource = (Resource) obj;
                if (resource == null) {
                    return false;
                }

                return this.fileCopy.equals(resource.fileCopy);
            }
        }
    }

    /**
     * Holds native library resource files; diff and hasDiff follow the same list rules as the
     * other resource sections.
     */
    public static class CDIElasticNativeLibSection implements DiffableSpec<CDIElasticNativeLibSection> {
        private List<Resource> resources;

        public CDIElasticNativeLibSection() {
        }

        public CDIElasticNativeLibSection(List<Resource> resources) {
            this.resources = resources;
        }

        public List<Resource> getResources() {
            return resources;
        }

        public void setResources(List<Resource> resources) {
            this.resources = resources;
        }

        @Override
        public CDIElasticNativeLibSection diff(CDIElasticNativeLibSection compareTo) {
            // Trims resources whose paths also appear in compareTo. Exceptions are not caught
            // here.
            if (ServerlessUtils.nonEmpty(this.resources) && ServerlessUtils.nonEmpty(compareTo.resources)) {
                this.resources.removeAll(compareTo.resources);
            }
            return this;
        }

        @Override
        public boolean hasDiff() {
            if (ServerlessUtils.nonEmpty(this.resources)) {
                return true;
            }
            return false;
        }

        /**
         * Resource entry for native libraries, compared by FileCopy path.
         */
        public static class Resource {
            private FileCopy fileCopy;

            public Resource() {
            }

            public Resource(FileCopy fileCopy) {
                this.fileCopy = fileCopy;
            }

            public FileCopy getFileCopy() {
                return fileCopy;
            }

            public void setFileCopy(FileCopy fileCopy) {
                this.fileCopy = fileCopy;
            }

            @Override
            public boolean equals(Object obj) {

                if (obj == null) {
                    return false;
                }

                Resource resource = (Resource) obj;
                if (resource == null) {
                    return false;
                }

                return this.fileCopy.equals(resource.fileCopy);
            }
        }
    }

    /**
     * Holds native binary resource files; diff and hasDiff follow the same list rules as the other
     * resource sections.
     */
    public static class CDIElasticNativeBinSection implements DiffableSpec<CDIElasticNativeBinSection> {
        private List<Resource> resources;

        public CDIElasticNativeBinSection() {
        }

        public CDIElasticNativeBinSection(List<Resource> resources) {
            this.resources = resources;
        }

        public List<Resource> getResources() {
            return resources;
        }

        public void setResources(List<Resource> resources) {
            this.resources = resources;
        }

        @Override
        public CDIElasticNativeBinSection diff(CDIElasticNativeBinSection compareTo) {
            // Trims resources whose paths also appear in compareTo. Exceptions are not caught
            // here.
            if (ServerlessUtils.nonEmpty(this.resources) && ServerlessUtils.nonEmpty(compareTo.resources)) {
                this.resources.removeAll(compareTo.resources);
            }
            return this;
        }

        @Override
        public boolean hasDiff() {
            if (ServerlessUtils.nonEmpty(this.resources)) {
                return true;
            }
            return false;
        }

        /**
         * Resource entry for native binaries, compared by FileCopy path.
         */
        public static class Resource {
            private FileCopy fileCopy;

            public Resource() {
            }

            public Resource(FileCopy fileCopy) {
                this.fileCopy = fileCopy;
            }

            public FileCopy getFileCopy() {
                return fileCopy;
            }

            public void setFileCopy(FileCopy fileCopy) {
                this.fileCopy = fileCopy;
            }

            @Override
            public boolean equals(Object obj) {

                if (obj == null) {
                    return false;
                }

                Resource resource = (Resource) obj;
                if (resource == null) {
                    return false;
                }

                return this.fileCopy.equals(resource.fileCopy);
            }
        }
    }

    /**
     * A key and value pair that makes up one line of a DSN definition. The fields are
     * package-private and are also set through the accessors.
     */
    public static class Entry {
        String key;
        String value;

        public Entry() {
        }

        public Entry(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        @Override
        public boolean equals(Object obj) {

            if (obj == null) {
                return false;
            }

            Entry entry = (Entry) obj;
            if (entry == null) {
                return false;
            }

            // Both key and value must match exactly. ("k", "v1") and ("k", "v2") differ, so a DSN
            // holding either one keeps the other as difference. The receiver's key and value must
            // be non-null, or the comparison throws.
            return this.key.equals(entry.key) && this.value.equals(entry.value);
        }
    }

    /**
     * Top-level driver entry, used by DISOdbcSection. It is a separate type from the two nested
     * Driver classes, with the same FileCopy path equality.
     */
    public static class Driver {
        private FileCopy fileCopy;

        public Driver() {
        }

        public Driver(FileCopy fileCopy) {
            this.fileCopy = fileCopy;
        }

        public FileCopy getFileCopy() {
            return fileCopy;
        }

        public void setFileCopy(FileCopy fileCopy) {
            this.fileCopy = fileCopy;
        }

        /**
         * Equal when the FileCopy source paths are equal; the receiver's fileCopy must be set.
         */
        @Override
        public boolean equals(Object obj) {

            if (obj == null) {
                return false;
            }

            Driver driver = (Driver) obj;
            if (driver == null) {
                return false;
            }

            return this.fileCopy.equals(driver.fileCopy);
        }
    }

    /**
     * A named data source with an ordered list of key and value entries. Whole DSNs are removed by
     * diff only when they match completely.
     */
    public static class DSN {
        private String name;
        private List<Entry> entries;

        @Override
        public boolean equals(Object obj) {

            if (obj == null) {
                return false;
            }

            DSN dsn = (DSN) obj;
            if (dsn == null) {
                return false;
            }

            // The name must match, and the entries lists must be equal under List.equals, which
            // compares position by position using Entry.equals. A DSN with entries [a, b]
            // therefore does not equal one with [b, a] and is kept as difference.
            return this.name.equals(dsn.name) && this.entries.equals(dsn.entries);
        }


        public DSN() {
        }

        public DSN(String name, List<Entry> entries) {
            this.name = name;
            this.entries = entries;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<Entry> getEntries() {
            return entries;
        }

        public void setEntries(List<Entry> entries) {
            this.entries = entries;
        }
    }

    /**
     * Holds ODBC drivers and DSNs. DISAutoDeploy uses this one type for both its odbc and odbcInst
     * fields, each diffed only against its namesake.
     */
    public static class DISOdbcSection implements DiffableSpec<DISOdbcSection> {


        private List<Driver> drivers;
        private List<DSN> dsns;

        public DISOdbcSection() {
        }

        public DISOdbcSection(List<Driver> drivers, List<DSN> dsns) {
            this.drivers = drivers;
            this.dsns = dsns;
        }

        public List<Driver> getDrivers() {
            return this.drivers;
        }

        public void setDrivers(List<Driver> drivers) {
            this.drivers = drivers;
        }

        public List<DSN> getDsns() {
            return this.dsns;
        }

        public void setDsns(List<DSN> dsns) {
            this.dsns = dsns;
        }

        @Override
        public DISOdbcSection diff(DISOdbcSection compareTo) {
            try {
                // Unlike most sections, accepts a null compareTo and then returns itself
                // unchanged.
                if (compareTo != null) {
                    if (ServerlessUtils.nonEmpty(this.drivers) && ServerlessUtils.nonEmpty(compareTo.drivers)) {
                        this.drivers.removeAll(compareTo.drivers);
                    }

                    if (ServerlessUtils.nonEmpty(this.dsns) && ServerlessUtils.nonEmpty(compareTo.dsns)) {
                        // A DSN is removed only when compareTo holds one with the same name and
                        // the same entries in the same order. A change to any single entry keeps
                        // the whole DSN as difference.
                        this.dsns.removeAll(compareTo.dsns);
                    }
                }
            } catch (Exception ex) {
                logger.error(ex);
            }

            return this;
        }

        @Override
        public boolean hasDiff() {
            // True if either drivers or dsns still passes ServerlessUtils.nonEmpty after diff.
            return ServerlessUtils.nonEmpty(drivers) || ServerlessUtils.nonEmpty(dsns);
        }
    }

    /**
     * Groups the data integration server's auto-deploy sections: sap, jdbcv2, odbc, odbcInst,
     * mysql and general. Each is reduced only against the same-named section of compareTo.
     */
    public static class DISAutoDeploy extends AutoDeploy implements DiffableSpec<DISAutoDeploy> {
        private DISSapSection sap;
        private JdbcV2Section jdbcv2;

        private DISOdbcSection odbc;

        private DISOdbcSection odbcInst;

        private DISMYSQLSection mysql;
        private DISGeneralSection general;

        public DISAutoDeploy() {
        }

        /**
         * Sets only sap and odbc; the other four sections stay null and are skipped by diff and
         * hasDiff.
         */
        public DISAutoDeploy(DISSapSection sap, DISOdbcSection odbc) {
            this.sap = sap;
            this.odbc = odbc;
        }

        public DISMYSQLSection getMysql() {
            return mysql;
        }

        public void setMysql(DISMYSQLSection mysql) {
            this.mysql = mysql;
        }

        public DISSapSection getSap() {
            return sap;
        }

        public void setSap(DISSapSection sap) {
            this.sap = sap;
        }

        public DISOdbcSection getOdbc() {
            return this.odbc;
        }

        public DISOdbcSection getOdbcInst() {
            return odbcInst;
        }

        public void setOdbcInst(DISOdbcSection odbcInst) {
            this.odbcInst = odbcInst;
        }

        public void setOdbc(DISOdbcSection odbc) {
            this.odbc = odbc;
        }

        public DISGeneralSection getGeneral() {
            return general;
        }

        public void setGeneral(DISGeneralSection general) {
            this.general = general;
        }

        public JdbcV2Section getJdbcv2() {
            return jdbcv2;
        }

        public void setJdbcv2(JdbcV2Section jdbcv2) {
            this.jdbcv2 = jdbcv2;
        }

        @Override
        public DISAutoDeploy diff(DISAutoDeploy compareTo) {

            // Sections are reduced in the order general, sap, odbc, odbcInst, jdbcv2, mysql. Each
            // section catches its own removal exceptions, so a logged failure in one does not stop
            // the next.
            if (general != null && compareTo.general != null) {
                setGeneral(general.diff(compareTo.general));

            }
            if (sap != null && compareTo.sap != null) {
                setSap(sap.diff(compareTo.sap));
            }

            // odbc is matched only against compareTo.odbc, never against compareTo.odbcInst, even
            // though both fields share DISOdbcSection.
            if (odbc != null && compareTo.odbc != null) {
                setOdbc(odbc.diff(compareTo.odbc));
            }

            if (odbcInst != null && compareTo.odbcInst != null) {
                setOdbcInst(odbcInst.diff(compareTo.odbcInst));
            }

            if (jdbcv2 != null && compareTo.jdbcv2 != null) {
                setJdbcv2(jdbcv2.diff(compareTo.jdbcv2));
            }

            if (mysql != null && compareTo.mysql != null) {
                setMysql(mysql.diff(compareTo.mysql));
            }

            return this;
        }

        @Override
        public boolean hasDiff() {
            // Returns true for the first of the six sections that still reports entries; the check
            // order differs from diff but gives the same result.
            if (getSap() != null && getSap().hasDiff()) {
                return true;

            }
            if (getGeneral() != null && getGeneral().hasDiff()) {
                return true;
            }
            if (getOdbc() != null && getOdbc().hasDiff()) {
                return true;
            }
            if (getOdbcInst() != null && getOdbcInst().hasDiff()) {
                return true;
            }
            if (getJdbcv2() != null && getJdbcv2().hasDiff()) {
                return true;
            }
            if (getMysql() != null && getMysql().hasDiff()) {
                return true;
            }
            return false;
        }
    }

    /**
     * One SSL entry in DISGeneralSection, identified by the file to copy together with the
     * certificate import settings.
     */
    public static class SSL {
        private FileCopy fileCopy;
        private ImportCerts importCerts;

        public SSL(FileCopy fileCopy, ImportCerts importCerts) {
            this.fileCopy = fileCopy;
            this.importCerts = importCerts;
        }

        public FileCopy getFileCopy() {
            return fileCopy;
        }

        public void setFileCopy(FileCopy fileCopy) {
            this.fileCopy = fileCopy;
        }

        public ImportCerts getImportCerts() {
            return importCerts;
        }

        public void setImportCerts(ImportCerts importCerts) {
            this.importCerts = importCerts;
        }

        public SSL() {
        }

        @Override
        public boolean equals(Object obj) {

            if (obj == null) {
                return false;
            }

            SSL ssl = (SSL) obj;
            if (ssl == null) {
                return false;
            }

            // Both parts must match. The FileCopy paths must be equal, and the ImportCerts must
            // have the same certName and alias. For example, the same file imported under a
            // different alias is a different SSL entry. The receiver's fileCopy and importCerts
            // must both be non-null.
            return this.fileCopy.equals(ssl.fileCopy) && this.importCerts.equals(ssl.importCerts);
        }
    }

    /**
     * Data integration server branch, holding its auto-deploy and auto-apply sections. Each is
     * diffed independently.
     */
    public static class DataIntegrationServer implements DiffableSpec<DataIntegrationServer> {
        private DISAutoDeploy autoDeploy;
        private DISAutoApply autoApply;

        public DataIntegrationServer() {
        }

        public DISAutoDeploy getAutoDeploy() {
            return autoDeploy;
        }

        public void setAutoDeploy(DISAutoDeploy autoDeploy) {
            this.autoDeploy = autoDeploy;
        }

        public DataIntegrationServer(DISAutoDeploy autoDeploy, DISAutoApply autoApply) {
            this.autoDeploy = autoDeploy;
            this.autoApply = autoApply;
        }

        public DISAutoApply getAutoApply() {
            return autoApply;
        }

        public void setAutoApply(DISAutoApply autoApply) {
            this.autoApply = autoApply;
        }

        @Override
        public DataIntegrationServer diff(DataIntegrationServer compareTo) {

            // Accepts a null compareTo and then returns itself unchanged, so all its content
            // remains as difference.
            if (compareTo != null) {

                if (autoDeploy != null && compareTo.autoDeploy != null) {
                    setAutoDeploy(autoDeploy.diff(compareTo.autoDeploy));
                }

                if (autoApply != null && compareTo.autoApply != null) {
                    setAutoApply(autoApply.diff(compareTo.autoApply));
                }

            }
            return this;
        }

        @Override
        public boolean hasDiff() {
            // True when either the auto-deploy or the auto-apply section still reports entries.
            if (getAutoDeploy() != null && getAutoDeploy().hasDiff()) {
                return true;
            }

            if (getAutoApply() != null && getAutoApply().hasDiff()) {
                return true;
            }

            return false;
        }
    }

    /**
     * Elastic server branch, holding only the CDIElasticAutoApply sections.
     */
    public static class ElasticServer implements DiffableSpec<ElasticServer> {

        private CDIElasticAutoApply autoApply;

        public ElasticServer() {
        }

        public ElasticServer(CDIElasticAutoApply autoApply) {
            this.autoApply = autoApply;
        }

        public CDIElasticAutoApply getAutoApply() {
            return autoApply;
        }

        public void setAutoApply(CDIElasticAutoApply autoApply) {
            this.autoApply = autoApply;
        }

        @Override
        public ElasticServer diff(ElasticServer compareTo) {

            // Reduced only when compareTo also has an auto-apply section. compareTo itself must be
            // non-null, because its field is read directly.
            if (autoApply != null && compareTo.autoApply != null) {
                setAutoApply(autoApply.diff(compareTo.autoApply));
            }

            return this;
        }

        @Override
        public boolean hasDiff() {
            if (getAutoApply() != null && getAutoApply().hasDiff()) {
                return true;
            }

            return false;
        }
    }

    /**
     * A folder to copy, identified solely by its source path. CDQAVLicensesSection uses it as a
     * single value rather than in a list.
     */
    public static class FolderCopy {
        private String sourcePath;

        public FolderCopy() {
        }

        /**
         * Copies the sourcePath reference from copy, which must be non-null.
         */
        public FolderCopy(FolderCopy copy) {
            this.sourcePath = copy.sourcePath;
        }

        public String getSourcePath() {
            return sourcePath;
        }

        public void setSourcePath(String sourcePath) {
            this.sourcePath = sourcePath;
        }

        /**
         * Valid only when sourcePath is non-null and at least one character long. A path of only
         * spaces still passes.
         */
        public boolean isValid() {
            return (this.sourcePath != null && this.sourcePath.length() > 0);
        }

        @Override
        public boolean equals(Object obj) {
            // A null argument casts to null and is rejected by the check that follows.
            FolderCopy folderCopy = (FolderCopy) obj;
            if (folderCopy == null) {
                return false;
            }

            // Plain string equality of the two paths, with no normalisation. "a/b" and "a/b/"
            // differ. The receiver's sourcePath must be non-null.
            return this.sourcePath.equals(folderCopy.sourcePath);

        }
    }

    /**
     * A file to copy, identified solely by its source path. Every list entry type here delegates
     * its equality to this class.
     */
    public static class FileCopy {
        private String sourcePath;

        public FileCopy() {
        }

        /**
         * Copies the sourcePath reference from copy, which must be non-null.
         */
        public FileCopy(FileCopy copy) {
            this.sourcePath = copy.sourcePath;
        }

        public String getSourcePath() {
            return sourcePath;
        }

        public void setSourcePath(String sourcePath) {
            this.sourcePath = sourcePath;
        }

        /**
         * Valid only when sourcePath is non-null and at least one character long.
         */
        public boolean isValid() {
            return (this.sourcePath != null && this.sourcePath.length() > 0);
        }

        /**
         * A null argument casts to null and returns false below. Otherwise two copies match when
         * their sourcePath strings are equal, with no path normalisation.
         */
        @Override
        public boolean equals(Object obj) {
            FileCopy fileCopy = (FileCopy) obj;
            if (fileCopy == null) {
                return false;
            }

            return this.sourcePath.equals(fileCopy.sourcePath);

        }
    }

    /**
     * Certificate import settings for an SSL entry: the certificate name and the alias it is
     * stored under.
     */
    public static class ImportCerts {

        private String certName;
        private String alias;

        public String getCertName() {
            return certName;
        }

        public void setCertName(String certName) {
            this.certName = certName;
        }

        public String getAlias() {
            return alias;
        }

        public void setAlias(String alias) {
            this.alias = alias;
        }

        public ImportCerts() {
        }

        public ImportCerts(String certName, String alias) {
            this.certName = certName;
            this.alias = alias;
        }

        @Override
        public boolean equals(Object obj) {

            if (obj == null) {
                return false;
            }

            ImportCerts importCerts = (ImportCerts) obj;
            if (importCerts == null) {
                return false;
            }
            // Both certName and alias must match exactly, and the receiver's fields must be
            // non-null or the comparison throws.
            return this.certName.equals(importCerts.certName) && this.alias.equals(importCerts.alias);

        }

        public boolean isValid() {
            // Requires both alias and certName to be non-null and non-empty. For example, alias
            // "x" with certName null is invalid.
            return (this.alias != null && this.alias.length() > 0 && this.certName != null && this.certName.length() > 0);
        }
    }

}
