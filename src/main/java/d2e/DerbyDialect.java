/*
 * Derby 10.7 Hibernate dialect with explicit "blob" and "clob" column names for the SQL BLOB and
 * CLOB types.
 */
package d2e;

import org.hibernate.dialect.DerbyTenSevenDialect;

public class DerbyDialect extends DerbyTenSevenDialect {
    public DerbyDialect(){
        registerColumnType(java.sql.Types.BLOB, "blob");
        registerColumnType(java.sql.Types.CLOB, "clob");
    }
}
