// Stand-in for the Facebook SDK: passed along with a me-request's answer; it carries nothing here.
package com.facebook;

public final class GraphResponse {

    GraphResponse() {
    }
}
