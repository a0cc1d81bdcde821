/*
 * Receives the vouchers ticked in DeductionFragment2, an empty list when none.
 */
package com.fendevio.sdk.domain;

import java.util.List;

public interface SetOnSelectDeduction {
    void getDeduction(List<DeductionInfo> mDeduction);
}
