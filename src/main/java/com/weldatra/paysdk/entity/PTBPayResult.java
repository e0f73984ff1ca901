package com.weldatra.paysdk.entity;

/**
 * Success answer of a platform-currency payment. The pay screen only checks it for null, so it
 * carries no value.
 */
public class PTBPayResult {
}
