/*
 * Stand-in for greenDAO 2.2's de.greenrobot.dao.query.WhereCondition: a piece of SQL WHERE text with its bind values.
 * Written from the app's callers (Property.eq/like/in/..., QueryBuilder.where/whereOr/and).
 */
package de.greenrobot.dao.query;

import de.greenrobot.dao.Property;

import java.util.Date;
import java.util.List;

public interface WhereCondition {

    void appendTo(StringBuilder builder);

    void appendValuesTo(List<Object> values);

    /** A condition on one column: "COLUMN" + op, op holding a '?' per value. */
    class PropertyCondition implements WhereCondition {
        private final Property property;
        private final String op;
        private final Object[] values;

        public PropertyCondition(Property property, String op) {
            this(property, op, new Object[0]);
        }

        public PropertyCondition(Property property, String op, Object value) {
            this(property, op, new Object[]{value});
        }

        public PropertyCondition(Property property, String op, Object[] values) {
            this.property = property;
            this.op = op;
            this.values = values;
        }

        @Override
        public void appendTo(StringBuilder builder) {
            builder.append('"').append(property.columnName).append('"').append(op);
        }

        @Override
        public void appendValuesTo(List<Object> out) {
            for (Object v : values) {
                // Stored form of the value: dates as milliseconds, booleans as 1/0 (as the DAOs bind them).
                if (v instanceof Date) {
                    v = ((Date) v).getTime();
                } else if (v instanceof Boolean) {
                    v = ((Boolean) v) ? 1 : 0;
                }
                out.add(v);
            }
        }
    }

    /** Several conditions joined by AND or OR, in brackets. */
    class JoinedCondition implements WhereCondition {
        private final String combine;
        private final List<WhereCondition> parts;

        public JoinedCondition(String combine, List<WhereCondition> parts) {
            this.combine = combine;
            this.parts = parts;
        }

        @Override
        public void appendTo(StringBuilder builder) {
            builder.append('(');
            for (int i = 0; i < parts.size(); i++) {
                if (i > 0) {
                    builder.append(combine);
                }
                parts.get(i).appendTo(builder);
            }
            builder.append(')');
        }

        @Override
        public void appendValuesTo(List<Object> values) {
            for (WhereCondition c : parts) {
                c.appendValuesTo(values);
            }
        }
    }

}
