// Working replacement of the ORM's delete query: from / where / execute.
package com.external.activeandroid.query;

import com.external.activeandroid.Model;

public final class Delete {
    public <T extends Model> From<T> from(Class<T> type) {
        return new From<T>(type, true);
    }
}
