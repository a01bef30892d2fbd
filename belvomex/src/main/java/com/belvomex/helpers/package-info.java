/**
 * Parameters in this package are treated as non-null unless annotated otherwise.
 */
@ParametersAreNonnullByDefault
package com.belvomex.helpers;

import javax.annotation.ParametersAreNonnullByDefault;
