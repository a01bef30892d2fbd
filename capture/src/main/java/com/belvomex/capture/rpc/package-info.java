/**
 * Makes every parameter in this package non-null unless annotated otherwise.
 */
@ParametersAreNonnullByDefault
package com.belvomex.capture.rpc;

import javax.annotation.ParametersAreNonnullByDefault;
