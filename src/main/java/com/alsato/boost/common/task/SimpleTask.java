/*
 * TaskBase subclass built with no context and no callback, so appContext starts null.
 */
package com.alsato.boost.common.task;

import com.welvelix.common.ThLogger;

public class SimpleTask extends TaskBase {

    private static final ThLogger logger = ThLogger.forClass(SimpleTask.class);

    protected SimpleTask() {
        super(null, null);
    }
}
