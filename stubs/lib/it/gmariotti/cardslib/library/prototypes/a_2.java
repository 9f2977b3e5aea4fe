// Stand-in for the shrunk cardslib's card with a list (a_2), written from this app's callers: w()
// builds the header, the card's settings and the rows; each row is inflated from d(), bound by
// a(object, view), and a tap on it calls the object's listener.
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.ArrayList;
import java.util.List;

public abstract class a_2 extends b_2 {
	private List<c_2> children = new ArrayList<c_2>();

	public a_2(Context context) {
		super(context);
	}

	protected abstract i a();

	protected abstract void b();

	protected abstract List<c_2> c();

	public abstract View a(c_2 object, View view);

	public abstract int d();

	public void w() {
		header = a();
		b();
		children = c();
	}

	@Override
	public void render(ViewGroup cardView) {
		super.render(cardView);
		for (final c_2 child : children) {
			View row = a(child, LayoutInflater.from(cardView.getContext()).inflate(d(), cardView, false));
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (child.getListener() != null) {
						child.getListener().a(child);
					}
				}
			});
			cardView.addView(row);
		}
	}

	/** One row of the list. */
	public interface c_2 {
		d_2 getListener();
	}

	/** Called when a row is tapped. */
	public interface d_2 {
		void a(c_2 object);
	}

	/** A row that keeps its tap listener. */
	public static class a_3 implements c_2 {
		private d_2 listener;

		public a_3(b_2 parentCard) {
		}

		public void a(d_2 listener) {
			this.listener = listener;
		}

		@Override
		public d_2 getListener() {
			return listener;
		}
	}
}
