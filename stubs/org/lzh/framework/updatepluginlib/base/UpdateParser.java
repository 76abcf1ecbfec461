// Working replacement of the update plugin's parser hook: turns the check reply into an Update.
package org.lzh.framework.updatepluginlib.base;

import org.lzh.framework.updatepluginlib.model.Update;

public interface UpdateParser {
    Update parse(String httpResponse) throws Exception;
}
