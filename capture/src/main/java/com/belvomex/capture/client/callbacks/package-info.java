/**
 * Makes every parameter in this package non-null unless annotated otherwise.
 */
@ParametersAreNonnullByDefault
package com.belvomex.capture.client.callbacks;

import javax.annotation.ParametersAreNonnullByDefault;
