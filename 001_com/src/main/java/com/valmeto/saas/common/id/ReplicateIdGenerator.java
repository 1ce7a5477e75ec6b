/*
 * Hibernate identifier generator that keeps an id already set on the entity and only draws a new
 * one from a database sequence when the entity counts as unsaved. configure must run before
 * anything else: it reads the entity name and optional unsaved value, then builds and configures
 * the wrapped SequenceStyleGenerator. generate reads the entity's current id through its
 * persister, and the schema-export methods pass straight through to the wrapped generator.
 */
package com.valmeto.saas.common.id;

import java.io.Serializable;
import java.util.Properties;

import org.hibernate.HibernateException;
import org.hibernate.MappingException;
import org.hibernate.dialect.Dialect;
import org.hibernate.boot.model.relational.Database;
import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.id.Configurable;
import org.hibernate.id.PersistentIdentifierGenerator;
import org.hibernate.id.enhanced.SequenceStyleGenerator;
import org.hibernate.persister.entity.EntityPersister;
import org.hibernate.service.ServiceRegistry;
import org.hibernate.type.Type;

/**
 * Custom hibernate ID generator that keeps an already assigned ID and otherwise
 * generates one from a sequence
 *
 */
public class ReplicateIdGenerator implements
        PersistentIdentifierGenerator, Configurable {

    private SequenceStyleGenerator nativeGenerator;
    private String entityName;
    private String unsavedValue;

    public void configure(Type type, Properties params, ServiceRegistry serviceRegistry)
            throws MappingException {

        // The entity name is required because generate looks up the persister by it, so
        // configuration fails early without it.
        entityName = params.getProperty("entity_name");
        if (entityName == null) {
            throw new MappingException("no entity name");
        }
        unsavedValue = params.getProperty("unsaved-value");

        // Standard sequence configuration
        String seqName;
        nativeGenerator = new SequenceStyleGenerator();
        
        seqName = params.getProperty(SequenceStyleGenerator.SEQUENCE_PARAM);
        // With no explicit sequence name, the name becomes "SEQ_" plus the target table, so table
        // USERS gives SEQ_USERS; params is changed in place before the wrapped generator reads it.
        if (seqName == null) {
            String table = params.getProperty("target_table");
            params.setProperty(SequenceStyleGenerator.SEQUENCE_PARAM, "SEQ_" + table);
        }
        
        nativeGenerator.configure(type, params, serviceRegistry);
    }

    public Serializable generate(SharedSessionContractImplementor session, Object obj)
            throws HibernateException {

        EntityPersister persister = session.getEntityPersister(entityName, obj);
        Serializable id = persister.getIdentifier(obj, session);

        boolean unassigned;
        if (unsavedValue == null) {
            unassigned = id == null;
        } else {
            // The unsaved value is compared with the id as text, so an unsaved-value of "-1"
            // matches a Long id of -1.
            unassigned = (id == null || unsavedValue.equals(String.valueOf(id)));
        }

        if (unassigned) {
            return nativeGenerator.generate(session, obj);
        }

        // An id that was already assigned is kept, and no sequence value is used up.
        return id;
    }

    public String[] sqlCreateStrings(Dialect dialect) throws HibernateException {
        return nativeGenerator.sqlCreateStrings(dialect);
    }

    public String[] sqlDropStrings(Dialect dialect) throws HibernateException {
        return nativeGenerator.sqlDropStrings(dialect);
    }

    public void registerExportables(Database database) {
        nativeGenerator.registerExportables(database);
    }

    public Object generatorKey() {
        return nativeGenerator.generatorKey();
    }

}
