/*
 * Contract for types that can produce their own String form through toJsonString.
 */
package com.belvomex.json;

public interface JsonString {
    String toJsonString();
}
