// Stand-in for SquiDB's Criterion (SquiDB is not served here): a WHERE clause with its arguments,
// which and() joins to another.
package com.yahoo.squidb.sql;

import java.util.ArrayList;
import java.util.List;

public class Criterion {
    final String sql;
    final List<String> args = new ArrayList<>();

    Criterion(String sql, Object value) {
        this.sql = sql;
        args.add(value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value));
    }

    private Criterion(String sql, List<String> left, List<String> right) {
        this.sql = sql;
        args.addAll(left);
        args.addAll(right);
    }

    public Criterion and(Criterion other) {
        return new Criterion("(" + sql + " AND " + other.sql + ")", args, other.args);
    }
}
