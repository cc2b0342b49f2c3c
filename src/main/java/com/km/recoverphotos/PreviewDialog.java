/*
 * Shows one photo full-size in a dialog and leaves through an ad check. When the dialog is shown,
 * onCreate sets its layout and loadImage fills it. Glide loads the photo's path into the preview
 * image while a progress bar spins. The OK button and the back key take the same exit path.
 */
package com.km.recoverphotos;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.adkit.ads.InterstitialAdManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.km.recoverphotos.gallery.Photo;

public class PreviewDialog extends Dialog {
	private final Photo photo;
	private Activity activity;

	public PreviewDialog(Activity activity, final Photo photo) {
		super(activity);
		this.photo = photo;
		this.activity = activity;
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_preview_screen);
		// The views must exist before loadImage looks them up, so setContentView has to run first.
		loadImage();
	}

	private void loadImage() {
		ImageView preview = (ImageView) findViewById(R.id.preview);
		final ProgressBar progress = (ProgressBar) findViewById(R.id.progress);

	
		Glide
				.with(this.activity)
				.load(photo.getPath())
				.fitCenter().listener(new RequestListener<String, GlideDrawable>() {

					@Override
					public boolean onException(Exception arg0, String arg1, Target<GlideDrawable> arg2,
							boolean arg3) {
						progress.setVisibility(View.GONE);

						// Both callbacks hide the progress bar and return false, so Glide still
						// handles the error or sets the image itself.
						return false;
					}

					@Override
					public boolean onResourceReady(GlideDrawable arg0, String arg1,
							Target<GlideDrawable> arg2, boolean arg3,
							boolean arg4) {
						progress.setVisibility(View.GONE);
						return false;
					}
				}).into(preview);
		
		ImageView btnok = (ImageView) findViewById(R.id.btnOk);
		btnok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// An interstitial is shown only when InterstitialAdManager reports one loaded for
				// this application; the dialog closes either way.
				if(InterstitialAdManager.isAdLoaded(activity.getApplication()))
					InterstitialAdManager.showAd();
				dismiss();
			}
		});
		
	}
	@Override
	public void onBackPressed() {
		// Back follows the same path as the OK button, so cancelling and confirming behave alike.
		if(InterstitialAdManager.isAdLoaded(activity.getApplication()))
			InterstitialAdManager.showAd();
		dismiss();
	}
}
