package com.weldatra.paysdk.entity;

/**
 * Order answer of the third-party pay channel. Only its token id is read (logged).
 */
public class WFTOrderInfoEntity {
	private String tokenId;

	public String getTokenId() {
		return tokenId;
	}
}
