// Stand-in for SquiDB's Query (SquiDB is not served here): a SELECT of all columns, narrowed by
// where(); SquidDatabase.query names the table by the model class.
package com.yahoo.squidb.sql;

public class Query {
    private Criterion where;

    public static Query select() {
        return new Query();
    }

    public Query where(Criterion criterion) {
        where = where == null ? criterion : where.and(criterion);
        return this;
    }

    public String toSql(Table table) {
        return "SELECT * FROM " + table.getName() + (where == null ? "" : " WHERE " + where.sql);
    }

    public String[] getArgs() {
        return where == null ? new String[0] : where.args.toArray(new String[0]);
    }
}
