// Working replacement of the ORM's select query: from / where / orderBy / execute / executeSingle.
package com.external.activeandroid.query;

import com.external.activeandroid.Model;

public final class Select {
    public <T extends Model> From<T> from(Class<T> type) {
        return new From<T>(type, false);
    }
}
