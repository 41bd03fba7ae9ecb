/*
 * Stand-in for the Facebook SDK's Response: the graph object a request returned.
 */
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {

    private final GraphObject mGraphObject;

    Response(GraphObject graphObject) {
        mGraphObject = graphObject;
    }

    public GraphObject getGraphObject() {
        return mGraphObject;
    }
}
