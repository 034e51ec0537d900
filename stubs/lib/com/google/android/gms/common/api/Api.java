// Stand-in for Google Play services (common.api): a token naming an API a client asks for.
package com.google.android.gms.common.api;

public final class Api {
}
