// Stand-in for the shrunk cardslib's card (b_2), written from this app's callers: a card with a
// context and a header, that draws itself into a CardViewNative.
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class b_2 {
	protected final Context v;
	protected i header;

	public b_2(Context context) {
		v = context;
	}

	/** Sets whether the card may be swiped away; this stand-in has no swiping, so nothing changes. */
	public void a(boolean swipeable) {
	}

	/** Adds the header, inflated from its layout and bound by it, to the card view. */
	public void render(ViewGroup cardView) {
		if (header != null) {
			View view = LayoutInflater.from(cardView.getContext()).inflate(header.layout, cardView, false);
			header.a(view);
			cardView.addView(view);
		}
	}
}
