/*
 * Stand-in for the Facebook SDK's GraphObject: the fields of a graph answer.
 */
package com.facebook.model;

import java.util.Map;

public interface GraphObject {
    Map<String, Object> asMap();
}
