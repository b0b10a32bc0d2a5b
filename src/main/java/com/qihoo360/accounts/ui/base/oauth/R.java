package com.qihoo360.accounts.ui.base.oauth;

public final class R {

	public static final class string {
		private string() {
		}

		public static final int app_name = 2131558427;
	}

	private R() {
	}
}
