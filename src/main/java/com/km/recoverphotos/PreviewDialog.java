package com.km.recoverphotos;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.a.a.d.d.b.b;
import com.a.a.e_2;
import com.a.a.h.b.j;
import com.a.a.h.d;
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
		// The layout must be set before loadImage runs, because loadImage looks up its views by
		// id.
		setContentView(R.layout.image_preview_screen);
		loadImage();
	}

	private void loadImage() {
		ImageView preview = (ImageView) findViewById(R.id.preview);
		final ProgressBar progress = (ProgressBar) findViewById(R.id.progress);

	
		e_2
				.a(this.activity)
				.a(photo.getPath())
				.b().a(new d<String, b>() {

					// Both callbacks hide the spinner, so it disappears whether loading ends in an
					// exception or a result.
					@Override
					public boolean a(Exception arg0, String arg1, j<b> arg2,
							boolean arg3) {
						progress.setVisibility(View.GONE);

						return false;
					}

					@Override
					public boolean a(b arg0, String arg1,
							j<b> arg2, boolean arg3,
							boolean arg4) {
						progress.setVisibility(View.GONE);
						return false;
					}
				}).a(preview);
		
		ImageView btnok = (ImageView) findViewById(R.id.btnOk);
		btnok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The OK button and the back key run the same check before dismissing, so keep the
				// two in step.
				if(com.b.a.a.b(activity.getApplication()))
					com.b.a.a.b();
				dismiss();
			}
		});
		
	}
	@Override
	public void onBackPressed() {
		if(com.b.a.a.b(activity.getApplication()))
			com.b.a.a.b();
		dismiss();
	}
}
