package com.weldatra.paysdk.callback;

/**
 * Given by the game to MCApiFactory.CheckTheCurrentStatus. The SDK keeps it but calls no member.
 */
public interface CheckCurrentStatusCallback {
}
