/*
 * Marks ints as data source statuses; discarded after compilation, with no members.
 */
package com.belvomex.capture.types;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface DataSourceStatus {
}
