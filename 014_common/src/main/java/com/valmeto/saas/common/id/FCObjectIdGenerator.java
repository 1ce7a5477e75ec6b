/*
 * Issues string identifiers through Hibernate, drawing the numeric part from a table that holds
 * one counter row for each (org id, type id) pair. configure resolves the table and column names,
 * looks up the entity's type id, builds the select, insert and update SQL once, and picks an
 * optimizer strategy. generate takes the org id from the entity and opens a separate session from
 * IdGenSessionFactories. It then asks that org's Optimizer for a number; when the optimizer needs
 * a new source value it calls IdGenIsolatedWork, which reads, inserts or updates the counter row
 * in its own transaction. The number is joined with the org id and type id by IdentifierUtil, and
 * generate is synchronized around the lazily filled optimizer map and session factory.
 */
package com.valmeto.saas.common.id;

import com.valmeto.saas.common.CommonMsg;
import com.valmeto.saas.common.model.IPersistence;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.LockMode;
import org.hibernate.LockOptions;
import org.hibernate.MappingException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.annotations.common.util.StringHelper;
import org.hibernate.boot.model.naming.Identifier;
import org.hibernate.boot.model.naming.ObjectNameNormalizer;
import org.hibernate.boot.model.relational.Database;
import org.hibernate.boot.model.relational.QualifiedNameParser;
import org.hibernate.cfg.Environment;
import org.hibernate.dialect.Dialect;
import org.hibernate.engine.jdbc.env.spi.JdbcEnvironment;
import org.hibernate.engine.jdbc.internal.FormatStyle;
import org.hibernate.engine.jdbc.spi.JdbcServices;
import org.hibernate.engine.jdbc.spi.SqlStatementLogger;
import org.hibernate.engine.spi.SessionImplementor;
import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.id.Configurable;
import org.hibernate.id.IdentifierGeneratorHelper;
import org.hibernate.id.IntegralDataTypeHolder;
import org.hibernate.id.PersistentIdentifierGenerator;
import org.hibernate.id.enhanced.AccessCallback;
import org.hibernate.id.enhanced.Optimizer;
import org.hibernate.id.enhanced.OptimizerFactory;
import org.hibernate.internal.util.config.ConfigurationHelper;
import org.hibernate.jdbc.AbstractReturningWork;
import org.hibernate.service.ServiceRegistry;
import org.hibernate.type.Type;

public class FCObjectIdGenerator
    implements
        PersistentIdentifierGenerator,
        Configurable
{
    private static final Logger log = Logger.getLogger(FCObjectIdGenerator.class);

    /**
     * Plain table name; determineGeneratorTableName normalizes its quoting and qualifies it with
     * any schema and catalog parameters.
     */
    public static final String SEQUENCE_TABLE_NAME = "ID_SEQUENCE_TABLE";

    public static final String SEQUENCE_COLUMN_NAME = "ID_SEQUENCE";
    public static final String ORG_ID_COLUMN_NAME = "ORG_ID";
    /**
     * Used only as the VARCHAR length of the org column in sqlCreateStrings.
     */
    public static final int ORG_ID_COLUMN_LENGTH = 6;
    public static final String TYPE_ID_COLUMN_NAME = "TYPE_ID";
    /**
     * Used only as the VARCHAR length of the type column in sqlCreateStrings.
     */
    public static final int TYPE_ID_COLUMN_LENGTH = 2;
    
    /**
     * Parameter keys read from the generator properties in configure; absent keys fall back to the
     * defaults beside them.
     */
    public static final String INITIAL_VALUE = "initial_value";
    public static final int DEFAULT_INITIAL_VALUE = 1;
    public static final String INCREMENT_PARAM = "increment_size";
    public static final int DEFAULT_INCREMENT_SIZE = 1;
    public static final String OPT_PARAM = "optimizer";

    private Type identifierType;
    private String sequenceTableName;
    private String sequenceColumnName;
    private  String orgIdColumnName;
    private  String typeIdColumnName;
    /**
     * Type segment taken from IdentifierUtil.TYPE_ID_REGISTRY for the mapped entity; bound into
     * every counter-table statement and into each generated id.
     */
    private String typeId;
    /**
     * Entity name, used on the first generate call to find the session factory for id generation.
     */
    private String objType;
    private SessionFactory idGenSessionFactory;
    private int initialValue;
    private int incrementSize;

    /**
     * SQL text built once in configure and read directly by IdGenIsolatedWork.
     */
    private String selectQuery;
    private String insertQuery;
    private String updateQuery;
    /**
     * One optimizer per org id, so each org keeps its own in-memory block of values; emptied
     * whenever configure runs.
     */
    private Map<String, Optimizer> optimizerMap;
    private String optimizationStrategy;

    // If isAllowMarketOrg() is set, generator can issue id for market orgs.
    private boolean allowMarketOrg = false;

    // Debugging data.
    private AtomicLong accessCount = new AtomicLong(0);

    public FCObjectIdGenerator()
    {
    }

    /**
     * Keys the generator by its qualified table name, which is the same for every entity using
     * this class with the same schema and catalog.
     */
    public Object generatorKey()
    {
        return sequenceTableName;
    }

    /**
     * Column names must be resolved before the build*Query calls that embed them, and
     * incrementSize must be known before the default strategy is chosen.
     */
    @Override
    public void configure(Type type, Properties params, ServiceRegistry serviceRegistry) throws MappingException
    {
        identifierType = type;
        JdbcEnvironment jdbcEnvironment = serviceRegistry.getService( JdbcEnvironment.class );
        this.sequenceTableName = determineGeneratorTableName(params, jdbcEnvironment);
        this.orgIdColumnName = determineQualifiedColumnName(ORG_ID_COLUMN_NAME, params, jdbcEnvironment.getDialect());
        this.typeIdColumnName = determineQualifiedColumnName(TYPE_ID_COLUMN_NAME, params, jdbcEnvironment.getDialect());
        this.sequenceColumnName = determineQualifiedColumnName(SEQUENCE_COLUMN_NAME, params, jdbcEnvironment.getDialect());

        this.typeId = determineObjectTypeId(params);
        this.objType = determineObjectType(params);

        this.initialValue = determineInitialValue(params);
        this.incrementSize = determineIncrementSize(params);

        this.selectQuery = buildSelectQuery(jdbcEnvironment.getDialect());
        this.updateQuery = buildUpdateQuery();
        this.insertQuery = buildInsertQuery();
        
        // The default strategy depends on increment size: increment_size 1 gives "none"; 50 gives
        // "pooled", or "pooled-lo" when the prefer-pooled-lo setting is true.
        String defaultPooledOptimizerStrategy = ConfigurationHelper.getBoolean( Environment.PREFER_POOLED_VALUES_LO, params, false )
                ? "pooled-lo"
                : "pooled";
        final String defaultOptimizerStrategy = incrementSize <= 1
                ? OptimizerFactory.NONE
                : defaultPooledOptimizerStrategy;

        // An explicit optimizer parameter overrides the derived default.
        this.optimizationStrategy =  ConfigurationHelper.getString(OPT_PARAM, params, defaultOptimizerStrategy);
        optimizerMap = new HashMap<String, Optimizer>();
    }

    /**
     * Builds the optimizer on first use for an org, with the same strategy, returned class,
     * increment and initial value for every org.
     */
    private Optimizer getOptimizer(String orgId)
    {
        Optimizer optimizer = optimizerMap.get(orgId);
        if(optimizer == null) {
            optimizer = OptimizerFactory.buildOptimizer(optimizationStrategy, identifierType.getReturnedClass(), incrementSize, initialValue);
            optimizerMap.put(orgId, optimizer);
        }
        return optimizer;
    }

    /**
     * Only IPersistence entities qualify, their org id must be set, and market org ids are
     * rejected unless allowMarketOrg is true; each failure throws a RuntimeException with a
     * CommonMsg text.
     */
    protected String getOrgId(Object obj)
    {
        if(obj instanceof IPersistence) {
            String orgId = ((IPersistence)obj).getOrgId();
            if(orgId == null) {
                throw new RuntimeException(CommonMsg.ORG_ID_NOT_SET.getInfaMessage().getMessage());
            }
            if(!allowMarketOrg && IdentifierUtil.isMarketOrgId(orgId)) {
                throw new RuntimeException(CommonMsg.INVALID_ID_id.getInfaMessage(orgId).getMessage());
            }
            return orgId;
        }
        throw new RuntimeException(CommonMsg.OBJECT_type_NOT_QUALIFIED_FOR_FIRST_CLASS_ID_GENERATION.getInfaMessage(obj.getClass().getCanonicalName()).getMessage());
    }

    /**
     * Synchronized, so calls through this method on one generator run one at a time.
     */
    @Override
    public synchronized Serializable generate(SharedSessionContractImplementor session, Object obj)
    {
        String orgId = getOrgId(obj);
        // The session factory is resolved on the first call and kept; a missing factory makes
        // every call fail until one is found.
        if(idGenSessionFactory == null) {
            idGenSessionFactory = determineSessionFactory(objType);
        }

        Session idGenSession = null;
        try {
            // A fresh session is opened for each id and closed in the finally block, even when
            // generation throws.
            idGenSession = idGenSessionFactory.openSession();
            return generateNewIdForOrg(orgId, (SessionImplementor) idGenSession);
        }
        finally {
            if(idGenSession != null) {
                idGenSession.close();
            }
        }
    }

    /**
     * Protected so a subclass can change how the org id, type id and number are combined.
     */
    protected Serializable getNewIdValue(String orgId, String typeId, long value) {
        return IdentifierUtil.toStringIdentifier(orgId, typeId, value);
    }
    
    /**
     * The optimizer may hand out a value from its in-memory block without touching the table; it
     * calls IdGenIsolatedWork only when it needs a new source value.
     */
    public Serializable generateNewIdForOrg(String orgId, SessionImplementor session)
    {
        Optimizer optimizer = getOptimizer(orgId);
        long value = (Long) optimizer.generate(new IdGenIsolatedWork(this, session, orgId));
        // A negative number is refused rather than turned into an id.
        if(value < 0) {
            throw new RuntimeException("Generated invalid ID sequence " + value + " for object type:" + typeId +" orgId:" + orgId);
        }
        if(log.isDebugEnabled()) {
            log.debug("OrgId: " + orgId + ", TypeId: " + typeId + ", Value: " + value);
        }
        return this.getNewIdValue(orgId, typeId, value);
    }

    /**
     * Nothing is registered with the Database model; the table's DDL comes only from
     * sqlCreateStrings and sqlDropStrings.
     */
    @Override
    public void registerExportables(Database database)
    {
    }

    /**
     * Counts completed counter-table rounds, one per successful doWorkInCurrentTransaction, not
     * per retry.
     */
    public final long getTableAccessCount()
    {
        return accessCount.get();
    }

    /**
     * Callback the Optimizer invokes to fetch the next source value for one org through one
     * id-generation session.
     */
    public static class IdGenIsolatedWork implements AccessCallback
    {
        private IntegralDataTypeHolder generatedValue;
        private String orgId;
        private FCObjectIdGenerator generator;
        private SessionImplementor session;

        public IdGenIsolatedWork(FCObjectIdGenerator generator, SessionImplementor session, String orgId)
        {
            this.orgId = orgId;
            this.generator = generator;
            this.session = session;
        }

        /**
         * Passing true runs the work transacted through an isolation delegate, apart from the
         * caller's transaction, so the counter change is committed on its own.
         */
        @Override
        public IntegralDataTypeHolder getNextValue() {
            return session.getTransactionCoordinator().createIsolationDelegate().delegateWork(
                    new AbstractReturningWork<IntegralDataTypeHolder>()
                    {
                        @Override
                        public IntegralDataTypeHolder execute(Connection connection) throws HibernateException
                        {
                            try {
                                return doWorkInCurrentTransaction( connection, orgId );
                            }
                            catch(SQLException sqle) {
                                // SQLException is converted by the session's SqlExceptionHelper
                                // into a Hibernate exception whose context is the org id.
                                throw session.getJdbcServices().getSqlExceptionHelper().convert(
                                        sqle,
                                        "could not get or update next value",
                                        orgId
                                               );
                            }
                        }

                    },
                    true
                                                                                               );
        }

        @Override
        public String getTenantIdentifier() {
            return session.getTenantIdentifier();
        }

        /**
         * Works as a compare-and-set loop: read the current value, write the new value only where
         * the row still holds the old one, and repeat while no row matched. Example with initial
         * value 1 and strategy "none": no row exists, so 1 is inserted, then the update sets 2
         * where the value is 1, and 2 is returned. With a row at 100 and a pooled optimizer of
         * increment 50, the update sets 150 where 100 and 150 is returned.
         */
        public IntegralDataTypeHolder doWorkInCurrentTransaction(Connection conn, String orgId) throws SQLException
        {
            SqlStatementLogger SQL_STATEMENT_LOGGER = session.getFactory().getServiceRegistry().getService( JdbcServices.class ).getSqlStatementLogger();
            int rows;
            IntegralDataTypeHolder value = IdentifierGeneratorHelper.getIntegralDataTypeHolder( Long.class );
            do {
                // The loop ensures atomicity of the
                // select + update even for no transaction
                // or read committed isolation level

                SQL_STATEMENT_LOGGER.logStatement( generator.selectQuery, FormatStyle.BASIC.getFormatter() );
                PreparedStatement selectPS = conn.prepareStatement( generator.selectQuery );
                try {
                    selectPS.setString(1, orgId);
                    selectPS.setString( 2, generator.typeId );
                    ResultSet selectRS = selectPS.executeQuery();
                    // No row yet for this org and type: seed it with the initial value, then fall
                    // through to the same update as an existing row.
                    if ( !selectRS.next() ) {
                        value.initialize( generator.initialValue);
                        PreparedStatement insertPS = null;
                        try {
                            SQL_STATEMENT_LOGGER.logStatement( generator.insertQuery, FormatStyle.BASIC.getFormatter() );
                            insertPS = conn.prepareStatement( generator.insertQuery );
                            insertPS.setString(1, orgId);
                            insertPS.setString(2, generator.typeId);
                            value.bind( insertPS, 3 );
                            try {
                                insertPS.execute();
                            }
                            catch ( SQLException insertEx ) {
                                // Another writer inserted the row for this org/type pair first (duplicate key, or a
                                // deadlock over the locked gap on MariaDB); read it again on the next pass.
                                String sqlState = insertEx.getSQLState();
                                // SQLState class 23 (integrity constraint) or 40001 (serialization
                                // failure) means a competing insert; any other error is rethrown.
                                if ( sqlState == null || !( sqlState.startsWith( "23" ) || "40001".equals( sqlState ) ) ) {
                                    throw insertEx;
                                }
                                // Setting rows to 0 before continue makes the do-while condition
                                // true, so the select runs again and reads the other writer's row.
                                rows = 0;
                                continue;
                            }
                        }
                        finally {
                            if ( insertPS != null ) {
                                insertPS.close();
                            }
                        }
                    }
                    else {
                        // The existing counter is the single column of the select.
                        value.initialize( selectRS, 1 );
                    }
                    selectRS.close();
                }
                catch ( SQLException sqle ) {
                    log.error( "could not read or init a hi value", sqle );
                    throw sqle;
                }
                finally {
                    selectPS.close();
                }

                SQL_STATEMENT_LOGGER.logStatement( generator.updateQuery, FormatStyle.BASIC.getFormatter() );
                PreparedStatement updatePS = conn.prepareStatement( generator.updateQuery );
                try {
                    // A copy is changed so value still holds the old number for the where clause.
                    final IntegralDataTypeHolder updateValue = value.copy();
                    // Same org id, so this is the optimizer currently driving the call, which
                    // decides between adding incrementSize and adding 1.
                    Optimizer optimizer = generator.getOptimizer(orgId);
                    if ( optimizer.applyIncrementSizeToSourceValues() ) {
                        updateValue.add( generator.incrementSize);
                    }
                    else {
                        updateValue.increment();
                    }
                    // Bind order follows the update SQL: new value, expected old value, org id,
                    // type id.
                    updateValue.bind( updatePS, 1 );
                    value.bind( updatePS, 2 );
                    updatePS.setString( 3, orgId );
                    updatePS.setString( 4, generator.typeId );
                    // Zero rows means another writer changed the counter after the select, so the
                    // loop runs again.
                    rows = updatePS.executeUpdate();
                    // Reassigned even when no row matched; the next pass overwrites it from a
                    // fresh select.
                    value = updateValue;
                }
                catch ( SQLException sqle ) {
                    log.error( "could not updateQuery hi value in: " + generator.sequenceTableName, sqle );
                    throw sqle;
                }
                finally {
                    updatePS.close();
                }
            }
            while ( rows==0 );
            generator.accessCount.incrementAndGet();
            return value;
        }

        public IntegralDataTypeHolder getGeneratedValue() {
            return generatedValue;
        }
    }

    /**
     * Builds a table with VARCHAR org and type columns sized by the constants, a BIGINT counter,
     * and a composite primary key on org and type. That key is what makes a second insert for the
     * same pair fail with a class 23 state, which the insert retry relies on.
     */
    @Override
    public String[] sqlCreateStrings(Dialect dialect) throws HibernateException
    {
        String stringOfTable = new StringBuffer().append(dialect.getCreateTableString())
                                                 .append(' ')
                                                 .append(sequenceTableName)
                                                 .append(" ( ")
                                                 .append(orgIdColumnName).append(' ').append(dialect.getTypeName(Types.VARCHAR, ORG_ID_COLUMN_LENGTH, 0, 0)).append(" not null ").append(", ")
                                                 .append(typeIdColumnName).append(' ').append(dialect.getTypeName(Types.VARCHAR, TYPE_ID_COLUMN_LENGTH, 0, 0)).append(" not null").append(", ")
                                                 .append(sequenceColumnName).append(' ')
                                                 .append(dialect.getTypeName(Types.BIGINT)).append(", ")
                                                 .append("primary key ( ").append(orgIdColumnName)
                                                 .append(",  ").append(typeIdColumnName).append(" ) ")
                                                 .append(") ")
                                                 .toString();
        return new String [] {stringOfTable};
    }

    /**
     * Places "if exists" before or after the table name, or omits it, according to what the
     * dialect supports.
     */
    @Override
    public String[] sqlDropStrings(Dialect dialect) throws HibernateException
    {
        StringBuffer sqlDropString = new StringBuffer().append( "drop table " );
        if ( dialect.supportsIfExistsBeforeTableName() ) {
            sqlDropString.append( "if exists " );
        }
        sqlDropString.append( sequenceTableName ).append( dialect.getCascadeConstraintsString() );
        if ( dialect.supportsIfExistsAfterTableName() ) {
            sqlDropString.append( " if exists" );
        }
        return new String[] { sqlDropString.toString() };
    }

    /**
     * Normalizes quoting on the table, schema and catalog names and renders them as one qualified
     * name.
     */
    private String determineGeneratorTableName(Properties params, JdbcEnvironment jdbcEnvironment)
    {
        Identifier name = new Identifier(SEQUENCE_TABLE_NAME, false);
        ObjectNameNormalizer normalizer = (ObjectNameNormalizer) params.get( PersistentIdentifierGenerator.IDENTIFIER_NORMALIZER );
        name = normalizer.normalizeIdentifierQuoting(name);
        Identifier schemaName = normalizer.normalizeIdentifierQuoting(params.getProperty(PersistentIdentifierGenerator.SCHEMA));
        Identifier catalogName = normalizer.normalizeIdentifierQuoting(params.getProperty(PersistentIdentifierGenerator.CATALOG));

        return new QualifiedNameParser.NameParts(catalogName, schemaName, name).render();
    }

    /**
     * Normalizes the name with the configured normalizer, then quotes it with the dialect's quote
     * rules.
     */
    private String determineQualifiedColumnName(String columnName, Properties params, Dialect dialect)
    {
        ObjectNameNormalizer normalizer = (ObjectNameNormalizer) params.get(IDENTIFIER_NORMALIZER);
        return dialect.quote(String.valueOf(normalizer.normalizeIdentifierQuoting(columnName)));
    }

    /**
     * The entity name from the mapping must be in the registry; an unregistered entity fails
     * during configuration rather than on first insert.
     */
    private String determineObjectTypeId(Properties params)
    {
        String entityName = params.getProperty(ENTITY_NAME);
        String segmentValue = IdentifierUtil.TYPE_ID_REGISTRY.get(entityName);
        if(segmentValue == null) {
            throw new RuntimeException(CommonMsg.FIRST_CLASS_OBJECT_type_NOT_REGISTERED.getInfaMessage(entityName).getMessage());
        }
        return segmentValue;
    }

    private String determineObjectType(Properties params)
    {
        String entityName = params.getProperty(ENTITY_NAME);
        return entityName;
    }

    /**
     * Lookup by entity name; absence throws a RuntimeException with a CommonMsg text.
     */
    private SessionFactory determineSessionFactory(String entityName)
    {
        SessionFactory sf = IdGenSessionFactories.getSessionFactory(entityName);
        if(sf == null) {
            throw new RuntimeException(CommonMsg.FIRST_CLASS_OBJECT_type_ID_GEN_CONNECTION_NOT_FOUND.getInfaMessage(entityName).getMessage());
        }
        return sf;
    }

    private int determineInitialValue(Properties params)
    {
        return ConfigurationHelper.getInt(INITIAL_VALUE, params, DEFAULT_INITIAL_VALUE);
    }

    private int determineIncrementSize(Properties params)
    {
        return ConfigurationHelper.getInt(INCREMENT_PARAM, params, DEFAULT_INCREMENT_SIZE);
    }

    /**
     * Selects the counter for one org and type and asks the dialect to add a pessimistic write
     * lock on the aliased row, so competing readers wait while the dialect honors the lock. The
     * compare-and-set update still protects the counter where it does not.
     */
    private String buildSelectQuery(Dialect dialect)
    {
        final String alias = "tbl";
        final String query = "select " +
                StringHelper.qualify( alias, sequenceColumnName ) +
                " from " +
                sequenceTableName + ' ' +
                alias +
                " where " + StringHelper.qualify( alias, orgIdColumnName ) + "=? and " + StringHelper.qualify( alias, typeIdColumnName ) + "=?";

        final LockOptions lockOptions = new LockOptions( LockMode.PESSIMISTIC_WRITE );
        lockOptions.setAliasSpecificLockMode( alias, LockMode.PESSIMISTIC_WRITE );
        final Map<String, String[]>  updateTargetColumnsMap = Collections.singletonMap( alias, new String[]{sequenceColumnName} );
        return dialect.applyLocksToSql( query, lockOptions, updateTargetColumnsMap );
    }

    /**
     * Placeholders: new value, expected current value, org id, type id; the value condition lets
     * the update match nothing when another writer got there first.
     */
    private String buildUpdateQuery()
    {
        return "update " +
                sequenceTableName +
                " set " +
                sequenceColumnName +
                "=?  where " +
                sequenceColumnName +
                "=? and " +
                orgIdColumnName +
                "=? and " +
                typeIdColumnName +
                "=?";
    }

    /**
     * Placeholders: org id, type id, initial counter value.
     */
    private String buildInsertQuery()
    {
        return "insert into " +
                sequenceTableName +
                " (" + orgIdColumnName + ", " + typeIdColumnName + ", " + sequenceColumnName + ") " +
                " values (?,?,?)";
    }

    /**
     * @return Returns the allowMarketOrg.
     */
    public boolean isAllowMarketOrg()
    {
        return allowMarketOrg;
    }
    /**
     * @param allowMarketOrg The allowMarketOrg to set.
     */
    public void setAllowMarketOrg(boolean allowMarketOrg)
    {
        // Read by getOrgId on each call, so a change takes effect for the next generated id.
        this.allowMarketOrg = allowMarketOrg;
    }


}
