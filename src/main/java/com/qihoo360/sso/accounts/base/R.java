package com.qihoo360.sso.accounts.base;

public final class R {
	private R() {
	}
}
