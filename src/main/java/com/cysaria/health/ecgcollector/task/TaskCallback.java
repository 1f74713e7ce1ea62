/*
 * Declares a callback that receives results as a map keyed by strings.
 */
package com.cysaria.health.ecgcollector.task;

import java.util.Map;

public interface TaskCallback {
    void done(Map<String, Object> res);
}
