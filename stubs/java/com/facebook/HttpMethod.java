// Stand-in for the Facebook SDK's graph request method (not the real SDK).
package com.facebook;

public enum HttpMethod {
    GET
}
