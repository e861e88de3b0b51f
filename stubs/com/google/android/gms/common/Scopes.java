// Stand-in for Google Play services' Scopes: the OAuth scope that PlusPritaRio asks for.
package com.google.android.gms.common;

public final class Scopes {
	public static final String PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";
}
