// Plain Facebook SDK stand-in: only the members the app calls.
package com.facebook;

public class GraphResponse {
}
