/**
 * Treats every parameter in this package as non-null unless annotated otherwise.
 */
@ParametersAreNonnullByDefault
package com.belvomex.capture.rpc.http;

import javax.annotation.ParametersAreNonnullByDefault;
