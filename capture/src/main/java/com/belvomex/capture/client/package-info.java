/**
 * Public API for capture
 */
@ParametersAreNonnullByDefault
package com.belvomex.capture.client;

import javax.annotation.ParametersAreNonnullByDefault;
