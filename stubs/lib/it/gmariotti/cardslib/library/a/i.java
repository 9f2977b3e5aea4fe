// Stand-in for the shrunk cardslib's card header (i): a title and a layout that the subclass binds.
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

public abstract class i {
	public String A;
	final int layout;

	public i(Context context, int layout) {
		this.layout = layout;
	}

	/** Binds the header's inflated view. */
	public abstract void a(View view);
}
