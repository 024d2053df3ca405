/*
 * Stand-in for the LitePal ORM library (not served by any registry): a query built by
 * DataSupport.where(...).
 */
package org.litepal.crud;

import org.litepal.LitePal;

import java.util.Arrays;
import java.util.List;

public class ClusterQuery {

    private final String selection;
    private final String[] args;

    ClusterQuery(String[] conditions) {
        if (conditions == null || conditions.length == 0) {
            selection = null;
            args = null;
        } else {
            selection = conditions[0];
            args = conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
        }
    }

    public <T> List<T> find(Class<T> modelClass) {
        return ModelTable.of(modelClass).find(LitePal.getDatabase(), modelClass, selection, args);
    }
}
