/*
 * Builds a display string by joining a currency marker and an amount, exposed through a single
 * shared instance.
 */
package com.server.auditor.ssh.client.navigation;

import kotlin.jvm.internal.Intrinsics;

public final class CurrencyValueJoiner {
    public static final CurrencyValueJoiner INSTANCE = new CurrencyValueJoiner();

    private CurrencyValueJoiner() {
    }

    public final String join(String currency, String value) {
        Intrinsics.checkNotNullParameter(currency, "currency");
        Intrinsics.checkNotNullParameter(value, "value");
        // Plain concatenation with no separator or formatting, so "$" and "9.99" give "$9.99", and
        // an empty currency returns the value unchanged.
        return currency + value;
    }
}
