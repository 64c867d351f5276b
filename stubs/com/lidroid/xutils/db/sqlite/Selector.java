// Stands in for xUtils 2's Selector: the entity class and one where condition of a query.
package com.lidroid.xutils.db.sqlite;

public class Selector {
    private final Class<?> entityType;
    private String where;
    private Object value;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String columnName, String op, Object value) {
        this.where = "\"" + columnName + "\" " + op + " ?";
        this.value = value;
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /** The where clause with one "?" placeholder, or null for all rows. */
    public String getWhere() {
        return where;
    }

    /** The value bound to the placeholder; booleans as 1/0. */
    public String getWhereArg() {
        if (value instanceof Boolean) {
            return ((Boolean) value) ? "1" : "0";
        }
        return String.valueOf(value);
    }
}
