/*
 * Stand-in for greenDAO 2.2's de.greenrobot.dao.internal.DaoConfig: what a DAO needs to know about its table,
 * read from the generated DAO class (its TABLENAME and its nested Properties class). Written from the app's callers.
 */
package de.greenrobot.dao.internal;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.DaoException;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.database.Database;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public final class DaoConfig {
    public final Database db;
    public final String tablename;
    /** Properties in column order (by ordinal). */
    public final Property[] properties;
    public final String[] allColumns;
    /** The primary key, or null when the entity has none. */
    public final Property pkProperty;

    public DaoConfig(Database db, Class<? extends AbstractDao<?, ?>> daoClass) {
        this.db = db;
        try {
            tablename = (String) daoClass.getField("TABLENAME").get(null);
            Class<?> propertiesClass = Class.forName(daoClass.getName() + "$Properties");
            List<Property> found = new ArrayList<Property>();
            for (Field f : propertiesClass.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == Property.class) {
                    found.add((Property) f.get(null));
                }
            }
            properties = new Property[found.size()];
            for (Property p : found) {
                if (p.ordinal < 0 || p.ordinal >= properties.length || properties[p.ordinal] != null) {
                    throw new DaoException("Bad property ordinal " + p.ordinal + " in " + daoClass.getName());
                }
                properties[p.ordinal] = p;
            }
        } catch (DaoException e) {
            throw e;
        } catch (Exception e) {
            throw new DaoException("Could not read the table of " + daoClass.getName(), e);
        }
        allColumns = new String[properties.length];
        Property pk = null;
        for (int i = 0; i < properties.length; i++) {
            allColumns[i] = properties[i].columnName;
            if (properties[i].primaryKey) {
                pk = properties[i];
            }
        }
        pkProperty = pk;
    }
}
