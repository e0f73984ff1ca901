package com.weldatra.paysdk;

/**
 * 游戏退出监听. The SDK only hands it out through ApiCallback.getExitObsv(); it calls no member.
 */
public interface IGPExitObsv {
}
