/*
 * Stand-in for the Facebook SDK's Response: what a stand-in Request answered.
 */
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {

	private final GraphObject graphObject;

	Response(GraphObject graphObject) {
		this.graphObject = graphObject;
	}

	public GraphObject getGraphObject() {
		return graphObject;
	}
}
