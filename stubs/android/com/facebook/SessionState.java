/*
 * Stand-in for the Facebook SDK's SessionState: the states the stand-in's sessions go through.
 */
package com.facebook;

public enum SessionState {
    CREATED,
    OPENED,
    CLOSED
}
