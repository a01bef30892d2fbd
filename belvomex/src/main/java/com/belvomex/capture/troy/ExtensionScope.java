/*
 * Names two scopes, GLOBAL and LOCAL; nothing else is defined here.
 */
package com.belvomex.capture.troy;

public enum ExtensionScope {
    GLOBAL,
    LOCAL,
}
