/*
 * Each method yields an f5.s_2; some overloads take an IronSourceError reason or r1_2 message
 * data.
 */
package com.ironsource;

import com.ironsource.mediationsdk.logger.IronSourceError;

public interface ll {
    f5.s_2 a();

    f5.s_2 a(IronSourceError reason);

    f5.s_2 a(r1_2 messageData);

    f5.s_2 b();

    f5.s_2 b(IronSourceError reason);

    f5.s_2 c();

    f5.s_2 d();

    f5.s_2 e();
}
