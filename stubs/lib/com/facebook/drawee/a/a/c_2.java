// Stand-in for the shrunk Fresco's controller builder (c_2): c() builds the controller that shows
// the request's image in a SimpleDraweeView.
package com.facebook.drawee.a.a;

import com.facebook.imagepipeline.l.b_2;

public class c_2 {
	public b_2 request;

	public c_2 a(b_2 request) {
		this.request = request;
		return this;
	}

	/** Whether animated images play by themselves; this stand-in shows still images only. */
	public c_2 a(boolean autoPlayAnimations) {
		return this;
	}

	/** The controller this one replaces; nothing of it is reused here. */
	public c_2 a(c_2 oldController) {
		return this;
	}

	public c_2 c() {
		return this;
	}
}
