// Stand-in for Fresco's SimpleDraweeView: an ImageView that shows its controller's image, a drawable
// resource at once, a URL loaded off the UI thread and shown if the controller is still the view's.
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.facebook.drawee.a.a.c_2;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class SimpleDraweeView extends ImageView {
	private c_2 controller;

	public SimpleDraweeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public c_2 getController() {
		return controller;
	}

	public void setController(final c_2 controller) {
		this.controller = controller;
		// A null controller throws here, while Fresco's SimpleDraweeView accepts null.
		if (controller.request.uri == null) {
			setImageResource(controller.request.resId);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Each call fetches the URL anew, with none of the caching of Fresco's pipeline.
				try (InputStream in = new URL(controller.request.uri.toString()).openStream()) {
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					post(new Runnable() {
						@Override
						public void run() {
							if (SimpleDraweeView.this.controller == controller) {
								setImageBitmap(bitmap);
							}
						}
					});
				} catch (IOException ex) {
					Log.w("SimpleDraweeView", "image not loaded: " + controller.request.uri, ex);
				}
			}
		}).start();
	}
}
