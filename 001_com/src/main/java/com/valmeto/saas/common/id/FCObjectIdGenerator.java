/*
 * Generates string identifiers for persistent objects from a per-organization, per-type counter
 * row in a sequence table. configure() resolves table, column and type names once and builds the
 * SQL. Each generate() call checks the object's org id, opens a separate session, and asks a
 * per-org Hibernate optimizer for the next number. When the optimizer needs a new source value,
 * IdGenIsolatedWork reads, inserts or advances the counter row in an isolated transaction.
 * IdentifierUtil then formats org id, type id and number into the identifier.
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
import org.hibernate.cfg.ObjectNameNormalizer;
import org.hibernate.dialect.Dialect;
import org.hibernate.engine.SessionImplementor;
import org.hibernate.engine.transaction.IsolatedWork;
import org.hibernate.engine.transaction.Isolater;
import org.hibernate.exception.JDBCExceptionHelper;
import org.hibernate.id.Configurable;
import org.hibernate.id.IdentifierGeneratorHelper;
import org.hibernate.id.IntegralDataTypeHolder;
import org.hibernate.id.PersistentIdentifierGenerator;
import org.hibernate.id.enhanced.AccessCallback;
import org.hibernate.id.enhanced.Optimizer;
import org.hibernate.id.enhanced.OptimizerFactory;
import org.hibernate.jdbc.util.FormatStyle;
import org.hibernate.mapping.Table;
import org.hibernate.type.Type;
import org.hibernate.util.PropertiesHelper;
import org.hibernate.util.StringHelper;

/**
 * An <tt>IdentifierGenerator</tt> that generates sequential identifiers per
 * organization and object type. The last sequence value of each org id / type id
 * pair is kept in a sequence table:
 * 
 * <pre>
 * create table ID_SEQUENCE_TABLE ( ORG_ID varchar(6) not null , TYPE_ID
 * varchar(2) not null,  ID_SEQUENCE bigint, primary key ( ORG_ID,  TYPE_ID ) )
 * </pre>
 *                                                   
 * @see IdentifierUtil for the format of the generated identifiers
 */

public class FCObjectIdGenerator implements PersistentIdentifierGenerator,
Configurable {

	private static final Logger log = Logger.getLogger(FCObjectIdGenerator.class);

	public static final String SEQUENCE_TABLE_NAME = "ID_SEQUENCE_TABLE";

	public static final String SEQUENCE_COLUMN_NAME = "ID_SEQUENCE";

	public static final String ORG_ID_COLUMN_NAME = "ORG_ID";
	public static final int ORG_ID_COLUMN_LENGTH = 6;

	public static final String TYPE_ID_COLUMN_NAME = "TYPE_ID";
	public static final int TYPE_ID_COLUMN_LENGTH = 2;

	/**
	 * The initial value is what a newly inserted counter row holds; the increment size also picks
	 * the default optimizer in configure().
	 */
	public static final String INITIAL_VALUE = "initial_value";
	public static final int DEFAULT_INITIAL_VALUE = 1;

	public static final String INCREMENT_PARAM = "increment_size";
	public static final int DEFAULT_INCREMENT_SIZE = 1;

	public static final String OPT_PARAM = "optimizer";

	/**
	 * Set only through setAllowMarketOrg; while false, generate rejects org ids that
	 * IdentifierUtil classifies as market orgs.
	 */
	private boolean allowMarketOrg = false;
	private Type identifierType;

	private String sequenceTableName;
	private String sequenceColumnName;

	private String orgIdColumnName;
	private String typeIdColumnName;

	/**
	 * Type id looked up once from IdentifierUtil.TYPE_ID_REGISTRY; it is the second key column of
	 * the counter row and part of every generated identifier.
	 */
	private String typeId;
	private String objType;

	/**
	 * Resolved lazily on the first generate call from objType, then reused for every later call.
	 */
	private SessionFactory idGenSessionFactory;

	private int initialValue;
	private int incrementSize;
	
	private String selectQuery;
	private String insertQuery;
	private String updateQuery;

	/**
	 * One optimizer per org id, because each org has its own counter row and the optimizer caches
	 * values drawn from that row.
	 */
	private Map<String, Optimizer> optimizerMap;

	private String optimizationStrategy;

	/**
	 * Counts completed counter updates, one per successful doWorkInCurrentTransaction call.
	 */
	private AtomicLong accessCount = new AtomicLong(0);

	@Override
	public Object generatorKey() {
		// The qualified table name is the key, so generators sharing the table share one key.
		return sequenceTableName;
	}

	@Override
	public void configure(Type type, Properties params, Dialect dialect)throws MappingException {
		
		this.identifierType = type;
		// The column names must be resolved before the SQL builders run, since each query embeds
		// them.
		this.sequenceTableName = determineGeneratorTableName(params, dialect);

		this.orgIdColumnName = determineQualifiedColumnName(ORG_ID_COLUMN_NAME,
				params, dialect);
		this.typeIdColumnName = determineQualifiedColumnName(TYPE_ID_COLUMN_NAME,
				params, dialect);
		this.sequenceColumnName = determineQualifiedColumnName(SEQUENCE_COLUMN_NAME,
				params, dialect);
		// Throws during configuration when the entity has no registered type id, so unregistered
		// entities fail at startup rather than at insert time.
		this.typeId = determineObjectTypeId(params);
		this.objType = determineObjectType(params);
		
		this.initialValue = determineInitialValue(params);
		this.incrementSize = determineIncrementSize(params);

		this.selectQuery = buildSelectQuery(dialect);
		this.updateQuery = buildUpdateQuery();
		this.insertQuery = buildInsertQuery();
		
		// if the increment size is greater than one, we prefer pooled optimization; but we
		// need to see if the user prefers POOL or POOL_LO...
		final String defaultPooledOptimizerStrategy = PropertiesHelper.getBoolean( "hibernate.id.optimizer.pooled.prefer_lo", params, false )
				? OptimizerFactory.POOL_LO
				: OptimizerFactory.POOL;
		// With increment size 1 no optimizer is used; larger sizes default to POOL, or POOL_LO
		// when the prefer_lo property is true. An explicit optimizer property overrides both.
		final String defaultOptimizerStrategy = incrementSize <= 1 ? OptimizerFactory.NONE : defaultPooledOptimizerStrategy;
		this.optimizationStrategy = PropertiesHelper.getString( OPT_PARAM, params, defaultOptimizerStrategy );
		
		// Starts empty; optimizers are created per org by getOptimizer on first use.
		this.optimizerMap = new HashMap<String, Optimizer>();	
	}

	private Optimizer getOptimizer(String orgId) {
		
		Optimizer optimizer = optimizerMap.get(orgId);

		// Creates the org's optimizer on first request, using the strategy, increment size and
		// initial value fixed in configure().
		if (optimizer == null) {
			optimizer = OptimizerFactory.buildOptimizer(optimizationStrategy,
					identifierType.getReturnedClass(), incrementSize,
					initialValue);
			optimizerMap.put(orgId, optimizer);
		}

		return optimizer;
	}

	/**
	 * Synchronized so that calls on one generator reach the optimizer map and each optimizer's
	 * cached state one at a time.
	 */
	public synchronized Serializable generate(SessionImplementor session, Object obj) {
		
		// Only IPersistence objects carry the org id that selects the counter row; any other
		// object is rejected.
		if ((obj instanceof IPersistence)) {
			String orgId = ((IPersistence) obj).getOrgId();
		
			if (orgId == null) {
				throw new RuntimeException(CommonMsg.ORG_ID_NOT_SET.getInfaMessage().getMessage());
			}
		
			if (!allowMarketOrg && IdentifierUtil.isMarketOrgId(orgId)) {
				throw new RuntimeException(CommonMsg.INVALID_ID_id.getInfaMessage(orgId).getMessage());
			}
			
			if(idGenSessionFactory == null){
				idGenSessionFactory = determineSessionFactory(objType);	
			}
			
			Session idGenSession = null;
			String newId;
			try {

				// The counter is read and written through a session from the id-generation
				// factory, not through the caller's session.
				idGenSession = idGenSessionFactory.openSession();

				newId = generateNewIdForOrg(orgId, (SessionImplementor) idGenSession);

			} finally {
				if (idGenSession != null) {
					idGenSession.close();
				}
			}
	
			return newId;
		} else {
			throw new RuntimeException(
					CommonMsg.OBJECT_type_NOT_QUALIFIED_FOR_FIRST_CLASS_ID_GENERATION.getInfaMessage(obj
							.getClass().getCanonicalName()).getMessage());
		}

	}

	/**
	 * Calls arriving through generate are serialized by its lock; the optimizer decides whether
	 * the counter row must be touched or a cached value suffices.
	 */
	public String generateNewIdForOrg(String orgId, SessionImplementor session) {

		Optimizer optimizer = getOptimizer(orgId);
 
		// The optimizer calls getNextValue on the work object only when it needs a new source
		// value; the cast assumes the optimizer returns a Long.
		long value = (Long) optimizer.generate(new IdGenIsolatedWork(
				this, session, orgId));

		if (value < 0) {
			throw new RuntimeException("Generated invalid ID sequence "
					+ value + " for object type:" + typeId + " orgId:"
					+ orgId);
		}

		if (log.isDebugEnabled()) {
			log.debug("OrgId: " + orgId + ", TypeId: " + typeId + ", Value: "
					+ value);
		}

		// Formatting of org id, type id and number into the final string is left to
		// IdentifierUtil.
		return IdentifierUtil.toStringIdentifier(orgId, typeId, value);
	}

	/**
	 * Serves as both the optimizer's value source and Hibernate isolated work; getNextValue runs
	 * doWork, which stores its result in generatedValue for getNextValue to return.
	 */
	public static class IdGenIsolatedWork implements IsolatedWork,
			AccessCallback {

		private IntegralDataTypeHolder generatedValue;
		private String orgId;
		private FCObjectIdGenerator generator;
		private SessionImplementor session;

		public IdGenIsolatedWork(FCObjectIdGenerator generator, SessionImplementor session,
				String orgId) {

			this.orgId = orgId;
			this.generator = generator;
			this.session = session;

		}

		@Override
		public IntegralDataTypeHolder getNextValue() {

			// Runs doWork in a transaction separate from the caller's, so the counter update is
			// committed independently of the entity insert.
			Isolater.doIsolatedWork(this, session);

			return getGeneratedValue();
		}
	
		@Override
		public void doWork(Connection connection) throws HibernateException {

			try {
				generatedValue = doWorkInCurrentTransaction(connection, orgId);
			} catch (SQLException sqle) {
				// SQL errors are converted into Hibernate exceptions with the session factory's
				// converter, carrying the org id in the message.
				throw JDBCExceptionHelper.convert(session.getFactory()
						.getSQLExceptionConverter(), sqle,
						"could not get or update next value", orgId);
			}
		}

		/**
		 * Returns the value written to the counter row: the old value plus the increment size when
		 * the optimizer applies increments to source values, otherwise plus one. Example: a new
		 * row holding 1 with increment 10 is updated to 11 and 11 is returned.
		 */
		public IntegralDataTypeHolder doWorkInCurrentTransaction(
				Connection conn, String orgId) throws SQLException {

			String selectQuerySql = generator.selectQuery;
			String insertQuerySql = generator.insertQuery;
			String updateQuerySql = generator.updateQuery;

			int rows;
			IntegralDataTypeHolder value = IdentifierGeneratorHelper
					.getIntegralDataTypeHolder(Long.class);

			// Repeats until the guarded update changes a row, or until an insert conflict sends
			// control back to read the row again.
			do {

				// get the current last id

				SQL_STATEMENT_LOGGER.logStatement(selectQuerySql, FormatStyle.BASIC);
		

				// The select carries a pessimistic write lock from buildSelectQuery, so the row
				// stays locked until the isolated transaction ends.
				PreparedStatement selectPS = conn
						.prepareStatement(selectQuerySql);
				try {

					// Parameter order matches the select's where clause: org id first, type id
					// second.
					selectPS.setString(1, orgId);
					selectPS.setString(2, generator.typeId);

					ResultSet selectRS = selectPS.executeQuery();
					// No row yet for this org and type pair: it is created with the initial value,
					// which the update below then advances.
					if (!selectRS.next()) {
						value.initialize(generator.initialValue);

						// no current row; insert one
						PreparedStatement insertPS = null;

						try {

							SQL_STATEMENT_LOGGER.logStatement(insertQuerySql, FormatStyle.BASIC);

							insertPS = conn
									.prepareStatement(insertQuerySql);

							insertPS.setString(1, orgId);
							insertPS.setString(2, generator.typeId);

							// The third insert parameter is the sequence column, holding the
							// initial value.
							value.bind(insertPS, 3);

							try {
								insertPS.execute();
							} catch (SQLException insertEx) {
								// Another writer inserted the row for this org/type pair first (duplicate key, or a
								// deadlock over the locked gap on MariaDB); read it again on the next pass.
								String sqlState = insertEx.getSQLState();
								// Only integrity violations (SQL state class 23) and serialization
								// failures (40001) count as a lost insert race; any other error
								// propagates.
								if (sqlState == null || !(sqlState.startsWith("23") || "40001".equals(sqlState))) {
									throw insertEx;
								}
								// Setting rows to 0 makes the loop condition true, so the next
								// pass selects the row the other writer created.
								rows = 0;
								continue;
							}

						}

						finally {
							if (insertPS != null)
								insertPS.close();
						}
					} else {

						// get the last generated ID
						value.initialize(selectRS, 1);
					}

					selectRS.close();
				} catch (SQLException sqle) {
					log.error("could not read or init a hi value", sqle);
					throw sqle;
				} finally {
					selectPS.close();
				}

				// update the last id with the increment; retried if another writer changed it

				SQL_STATEMENT_LOGGER.logStatement(updateQuerySql, FormatStyle.BASIC);

				// The update compares against the value just read, so it succeeds only if nobody
				// changed the row since.
				PreparedStatement updatePS = conn
						.prepareStatement(updateQuerySql);

				try {

					// A copy keeps value as the old counter for the where clause while updateValue
					// becomes the new one.
					IntegralDataTypeHolder updateValue = value.copy();

					Optimizer optimizer = generator.getOptimizer(orgId);
					if (optimizer.applyIncrementSizeToSourceValues()) {
						updateValue.add(generator.incrementSize);
					} else {
						updateValue.increment();
					}

					// Parameter order follows buildUpdateQuery: new value, old value, org id, type
					// id.
					updateValue.bind(updatePS, 1);
					value.bind(updatePS, 2);

					updatePS.setString(3, orgId);
					updatePS.setString(4, generator.typeId);

					// Zero rows means another writer changed the counter after the read, so the
					// loop reads it again.
					rows = updatePS.executeUpdate();
					
					// Assigned before the loop test, so when rows is 0 the next pass overwrites it
					// with a fresh read.
					value = updateValue;

				} catch (SQLException sqle) {
					log.error("could not updateQuery hi value in: "
							+ generator.sequenceTableName, sqle);
					throw sqle;
				} finally {
					updatePS.close();
				}
			} while (rows == 0);
			
			
			generator.accessCount.incrementAndGet();
			return value;
		}

		public IntegralDataTypeHolder getGeneratedValue() {
			return generatedValue;
		}
	}
	
	/** @see org.hibernate.id.PersistentIdentifierGenerator#sqlCreateStrings(org.hibernate.dialect.Dialect) */
	@Override
	public String[] sqlCreateStrings(Dialect dialect) throws HibernateException {
		// The DDL uses two not-null varchar key columns of lengths 6 and 2, a bigint sequence
		// column and a composite primary key on org id and type id.
		return new String[] {
				new StringBuffer()
				.append( dialect.getCreateTableString() )
				.append( ' ' )
				.append( sequenceTableName )
				.append( " ( " )
				.append( orgIdColumnName )
				.append( ' ' )
				.append( dialect.getTypeName( Types.VARCHAR, ORG_ID_COLUMN_LENGTH, 0, 0 ) )							
				.append( " not null " )
				.append( ", " )
				.append( typeIdColumnName )
				.append( ' ' )
				.append( dialect.getTypeName( Types.VARCHAR, TYPE_ID_COLUMN_LENGTH, 0, 0  ) )							
				.append( " not null" )
				.append( ", " )
				.append( sequenceColumnName )
				.append( ' ' )
				.append( dialect.getTypeName( Types.BIGINT ) )
				.append( ", primary key ( " )
				.append( orgIdColumnName )
				.append( ",  " )
				.append( typeIdColumnName )
				.append( " ) ) " )
				.toString()
		};		
	}
	
	/** @see org.hibernate.id.PersistentIdentifierGenerator#sqlDropStrings(org.hibernate.dialect.Dialect) */
	@Override
	public String[] sqlDropStrings(Dialect dialect) throws HibernateException {
		
		StringBuffer sqlDropString = new StringBuffer().append( "drop table " );
 		
		// The dialect decides whether "if exists" goes before the table name, after it, or
		// nowhere.
		if ( dialect.supportsIfExistsBeforeTableName() ) {
			sqlDropString.append( "if exists " );
		}
		
		sqlDropString.append( sequenceTableName ).append( dialect.getCascadeConstraintsString() );
		
		if ( dialect.supportsIfExistsAfterTableName() ) {
			sqlDropString.append( " if exists" );
		}
		
		return new String[] { sqlDropString.toString() };
	}

	private String determineGeneratorTableName(java.util.Properties params, Dialect dialect) {
		String name = "";
		// The normalizer comes from the generator parameters; it applies the configured quoting
		// rules to table, schema and catalog names.
		ObjectNameNormalizer normalizer = (ObjectNameNormalizer) params.get( PersistentIdentifierGenerator.IDENTIFIER_NORMALIZER );
			
		name = normalizer.normalizeIdentifierQuoting( SEQUENCE_TABLE_NAME );
		
		String schemaName = normalizer.normalizeIdentifierQuoting( params.getProperty( PersistentIdentifierGenerator.SCHEMA ) );
		String catalogName = normalizer.normalizeIdentifierQuoting( params.getProperty( PersistentIdentifierGenerator.CATALOG ) );
		// Catalog and schema come from the generator parameters and qualify the fixed table name.
		name = Table.qualify( dialect.quote( catalogName ), dialect.quote( schemaName ), dialect.quote( name ) );
		
		return name;
	}

	private String determineQualifiedColumnName(String columnName, java.util.Properties params, Dialect dialect) {
		ObjectNameNormalizer normalizer = ( ObjectNameNormalizer ) params.get( PersistentIdentifierGenerator.IDENTIFIER_NORMALIZER );
 
		// Column names are fixed constants; only quoting normalization and dialect quoting are
		// applied.
		return dialect.quote( normalizer.normalizeIdentifierQuoting( columnName ) );
	}

	/**
	 * Determine type id of given entity this type id will be used in CHAR
	 * sequential identifiers
	 * 
	 */		
	private String determineObjectTypeId(Properties params){
		
		String entityName = params.getProperty( PersistentIdentifierGenerator.ENTITY_NAME );
	
		// The entity name from the mapping is the registry key; a null result means the entity was
		// never registered.
		String segmentValue = IdentifierUtil.TYPE_ID_REGISTRY.get(entityName);
			
		if(segmentValue == null)
		{
			throw new RuntimeException(CommonMsg.FIRST_CLASS_OBJECT_type_NOT_REGISTERED.getInfaMessage(entityName)
					.getMessage());
		}
		
		return segmentValue;
	}
	
	
	/**
	 * Determine the entity name of the object type this generator is configured for.
	 * 
	 */		
	private String determineObjectType(Properties params){
		
		String entityName = params.getProperty( PersistentIdentifierGenerator.ENTITY_NAME );
		return entityName;
	}

	
	/**
	 * Determine the session factory that provides the ID generation connection
	 * for the given entity.
	 *  
	 */	
	private SessionFactory determineSessionFactory(String entityName){
		
		// The factory is looked up by entity name in IdGenSessionFactories; a missing one fails
		// the first generate call for that entity.
		SessionFactory sf = IdGenSessionFactories.getSessionFactory(entityName);
		
		if(sf == null){
			throw new RuntimeException(CommonMsg.FIRST_CLASS_OBJECT_type_ID_GEN_CONNECTION_NOT_FOUND.getInfaMessage(entityName)
					.getMessage());
		}
		
		return sf;
		
	}
	
	private int determineInitialValue(java.util.Properties params) {
		// Falls back to 1 when the parameter is absent.
		return PropertiesHelper.getInt( INITIAL_VALUE, params, DEFAULT_INITIAL_VALUE );
	}
	
	private int determineIncrementSize(java.util.Properties params) {
		return PropertiesHelper.getInt( INCREMENT_PARAM, params, DEFAULT_INCREMENT_SIZE );
	}


	private String buildSelectQuery(Dialect dialect) {
		final String alias = "tbl";
		// A table alias is used so the dialect can attach the lock to that alias in the statement.
		final String query = "select " + StringHelper.qualify( alias, sequenceColumnName ) +
		           " from " + sequenceTableName + ' ' + alias +
		           " where " + StringHelper.qualify( alias, orgIdColumnName ) + "=?" +
		           " and " + StringHelper.qualify( alias, typeIdColumnName ) + "=?";

		// PESSIMISTIC_WRITE makes the dialect add its row-locking syntax, such as a "for update"
		// clause, to the select.
		final LockOptions lockOptions = new LockOptions( LockMode.PESSIMISTIC_WRITE );
		lockOptions.setAliasSpecificLockMode( alias, LockMode.PESSIMISTIC_WRITE );
		final Map<String, String[]> updateTargetColumnsMap = Collections.singletonMap( alias, new String[] { sequenceColumnName } ); 
		return dialect.applyLocksToSql( query, lockOptions, updateTargetColumnsMap );
	}
	
	
	private String buildUpdateQuery() {
	
		final StringBuilder updateQuery= new StringBuilder();
				
		// The where clause includes the sequence column, making the update a compare-and-set on
		// the value read earlier.
		updateQuery.append( "update " ).append(sequenceTableName).append(" set ").append(sequenceColumnName).append("=? ")
		   .append(" where ").append(sequenceColumnName).append("=?")
		   .append(" and ").append(orgIdColumnName).append("=? and ").append(typeIdColumnName).append("=?");
		
		
		return updateQuery.toString();
	}
	
	private String buildInsertQuery() {
		
		final StringBuilder insertQuery= new StringBuilder();
				
		// Parameter order is org id, type id, initial value, matching the binds in
		// doWorkInCurrentTransaction.
		insertQuery.append( "insert into " ).append(sequenceTableName).append(" (").append( orgIdColumnName ).append( ", " )
		   .append( typeIdColumnName ).append( ", " ).append( sequenceColumnName ).append( ") " )
		   .append( " values (?,?,?)");
		
		return insertQuery.toString();
	}

	public boolean isAllowMarketOrg() {
		return allowMarketOrg;
	}

	/**
	 * Takes effect for later generate calls, since the check reads the field on every call.
	 */
	public void setAllowMarketOrg(boolean allowMarketOrg) {
		this.allowMarketOrg = allowMarketOrg;
	}

}
