// Stand-in for the PhotoView library (not available here): holds the tap listener type of PhotoView.
package uk.co.senab.photoview;

import android.view.View;

public class PhotoViewAttacher {

	private PhotoViewAttacher() {
	}

	public interface OnViewTapListener {
		/** x, y: where the view was tapped, in the view's pixels. */
		void onViewTap(View view, float x, float y);
	}
}
