/*
 * Marks ints as data source ids; kept only in source, with no members.
 */
package com.belvomex.capture.types;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface DataSourceId {
}
