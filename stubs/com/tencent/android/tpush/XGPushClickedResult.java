// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), which no registry serves.
// Type of the result of a tapped notification, passed to onNotifactionClickedResult.
// The app names it only as a parameter type and calls none of its members, so it has none.
package com.tencent.android.tpush;

public class XGPushClickedResult {
}
