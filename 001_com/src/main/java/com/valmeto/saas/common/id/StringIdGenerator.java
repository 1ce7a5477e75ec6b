/*
 * Table-based Hibernate id generator that keeps its counter numeric and returns each value as a
 * base-36 string zero-padded to the org id length of six characters.
 */
package com.valmeto.saas.common.id;

import java.io.Serializable;
import java.util.Properties;

import org.hibernate.MappingException;
import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.id.enhanced.TableGenerator;
import org.hibernate.service.ServiceRegistry;
import org.hibernate.type.LongType;
import org.hibernate.type.Type;

/**
 * Hibernate table-based id generator that returns the generated numeric value
 * as a 6 character, zero-padded, base-36 String id.
 *
 */
public  class StringIdGenerator extends TableGenerator {

    @Override
    public void configure(Type type, Properties params, ServiceRegistry serviceRegistry)
                                                        throws MappingException {
        // LongType is passed whatever the mapped type is, so the table counter stays a number even
        // though the entity id is a String.
        super.configure(LongType.INSTANCE, params, serviceRegistry);
    }

    @Override
    public Serializable generate(SharedSessionContractImplementor session, Object obj){
        Serializable id = super.generate(session, obj);
        String finalId = null;
        if (id instanceof String) {
            // A String result is parsed back to a long so both forms reach the formatter; for
            // example 1295 becomes "0000ZZ".
            id = Long.parseLong((String) id);
        }
        if (id instanceof Number) {
            finalId = IdentifierUtil.toStringIdentifier((Long)id, IdentifierUtil.ORG_ID_LENGTH);
        }
        return finalId;
    }
}
