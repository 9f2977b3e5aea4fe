// Stand-in for the shrunk Fresco's image request builder (b_2): a request for a drawable resource
// or a URI; a() builds it.
package com.facebook.imagepipeline.l;

import android.net.Uri;

public final class b_2 {
	public final Uri uri;
	public final int resId;

	private b_2(Uri uri, int resId) {
		this.uri = uri;
		this.resId = resId;
	}

	public static b_2 a(Uri uri) {
		return new b_2(uri, 0);
	}

	public static b_2 a(int resId) {
		return new b_2(null, resId);
	}

	public b_2 a() {
		return this;
	}
}
