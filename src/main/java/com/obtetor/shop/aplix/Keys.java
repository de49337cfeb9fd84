package com.obtetor.shop.aplix;

/**
* 签名算法需要用到的密钥
*/
public final class Keys {

	// 签约合作者身份ID
	public static final String DEFAULT_PARTNER = "YOUR_PARTNER_ID";
	// 签约卖家账号
	public static final String DEFAULT_SELLER = "YOUR_SELLER_ID";
	
	// 私钥
	public static final String PRIVATE = "YOUR_RSA_PRIVATE_KEY";
	// 公钥
	public static final String PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC7TXwDNRyvQrYMC/gIl1SL5KDgBU8JUeFPlhtOijversPwOWwcbdUHGjeuNRl2GR1H7GI9vdVXldYUMhePPvajuzfEqmziEAnTNy6HrOVcpXdnDB57Tua3GCo1VMlEg1ybrCvPeJwNudeKQetHxN0x631s7pohbb8OH/y4YBwB5QIDAQAB";
}
