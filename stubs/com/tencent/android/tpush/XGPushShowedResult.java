// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), which no registry serves.
// Type of the result of a shown notification, passed to onNotifactionShowedResult.
// The app names it only as a parameter type and calls none of its members, so it has none.
package com.tencent.android.tpush;

public class XGPushShowedResult {
}
