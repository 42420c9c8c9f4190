/*
 * Plays a bundled video in a full-screen black dialog over the activity and reports the end to
 * native code. The static playVideo forwards to the most recently constructed instance. That
 * instance builds the dialog on the UI thread, and once the VideoView's surface exists it loads
 * the resource URI and starts playback. On completion the dialog closes and onVideoCompleted is
 * queued on the GL view's thread, so setGLView must be called before a video ends. onPause and
 * onResume stop playback and restart it at the saved position.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

public class Cocos2dxVideo {
	
	    private String guidevideoname = "video/guideVideo.mp4";
	    private String logovideoname = "video/iosLogo.mp4";
		/**
		 * Set by every constructor call, so playVideo always reaches the last instance created.
		 */
		private static Cocos2dxVideo mSharedVideoPlayer;
		private MediaPlayer mediaPlayer = null;
		private VideoView mSurface;
		private MediaController mMediaController;
		private Dialog dialog = null;
		private Activity mContext;
		/**
		 * -1 means no saved position; onPause stores milliseconds here and onResume consumes the
		 * value and resets it to -1.
		 */
		private int mPostionWhenPaused = -1;
		private Cocos2dxGLSurfaceView mGLView;
		public Cocos2dxVideo(Activity context) {
			this.mContext = context;
			mSharedVideoPlayer = this;
		}

		public void playVideoInt(final String fileName, final boolean showControls,
				final boolean skipByTap) {

			// All view creation is posted to the UI thread, so playVideoInt can be called from any
			// thread.
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dialog = new Dialog(mContext,
							android.R.style.Theme_Black_NoTitleBar_Fullscreen);
					// The back key cannot close the dialog; only the completion and error paths
					// dismiss it.
					dialog.setCancelable(false);
					LinearLayout layout = new LinearLayout(mContext);
					layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.FILL_PARENT));
					layout.setGravity(Gravity.CENTER);
					dialog.setContentView(layout);
					layout.setBackgroundColor(Color.BLACK);

					mSurface = new VideoView(mContext);
					mMediaController = new MediaController(mContext);
					mSurface.setMediaController(mMediaController);

					ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.FILL_PARENT);
					layout.addView(mSurface, lp);
					
					// With skipByTap set, a touch or a click jumps playback to the video's
					// duration, which is its end.
					if(skipByTap){
					mSurface.setOnTouchListener(new View.OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							
							final boolean isLogoVideo;
							final boolean isGuideVideo;
							completedVideo();
							if(logovideoname.equalsIgnoreCase(fileName)){
								isLogoVideo = true;
							}else{
								isLogoVideo = false;
							}
							if(guidevideoname.equalsIgnoreCase(fileName)){
								isGuideVideo = true;
							}else{
								isGuideVideo = false;
							}
							mSurface.seekTo(mSurface.getDuration());
							// Returning false leaves the touch unconsumed, so the view's own
							// handling and the click listener below can still run.
							return false;
						}
					});
					mSurface.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							final boolean isLogoVideo;
							final boolean isGuideVideo;

							if(logovideoname.equalsIgnoreCase(fileName)){
								isLogoVideo = true;
							}else{
								isLogoVideo = false;
							}
							if(guidevideoname.equalsIgnoreCase(fileName)){
								isGuideVideo = true;
							}else{
								isGuideVideo = false;
							}

							completedVideo();
							mSurface.seekTo(mSurface.getDuration());						
						}
					});}

					dialog.show();
					final SurfaceHolder holder = mSurface.getHolder();
					holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);


					// Loading waits for surfaceCreated because the VideoView needs a live surface
					// to render into.
					holder.addCallback(new SurfaceHolder.Callback() {

						public void surfaceDestroyed(SurfaceHolder holder) {
						}

						public void surfaceCreated(SurfaceHolder holder) {
							try {
								new MediaController(mContext);

								Uri uri = Uri.parse("android.resource://"+ mContext.getPackageName()+"/raw/" + fileName);
								mSurface.setVideoURI(uri);							
								complitionListener = new MediaPlayer.OnCompletionListener() {

									public void onCompletion(MediaPlayer mp) {
										Log.d("video", "onCompletion");

										// The dialog closes first. The native callback is then
										// queued on the GL thread, where the engine's native code
										// runs.
										dialog.dismiss();
										mGLView.queueEvent(new Runnable() {
											@Override
											public void run() {
												onVideoCompleted();
											}
										});
									}
								};
								mSurface.setOnCompletionListener(complitionListener);
                                mSurface.start();

							} catch (Exception e) {
								// Any exception during setup is reported to native code, and then
								// the dialog is closed if it was created.
								onVideoError();
								if (dialog != null) {
									dialog.dismiss();
								}
							}
						}

						public void surfaceChanged(SurfaceHolder holder, int format,
								int width, int height) {

						}
					});
				}

			});

		}

		private MediaPlayer.OnCompletionListener complitionListener;

		private void completedVideo() {
		}

		public static void playVideo(String fileName, boolean showControls, boolean skipByTap) {
			mSharedVideoPlayer.playVideoInt(fileName, showControls, skipByTap);
		}

		public void onResume() {
			// Acts only after onPause has saved a position and a video view exists.
			if (mPostionWhenPaused >= 0 && mSurface != null) {
				mSurface.seekTo(mPostionWhenPaused);
				mPostionWhenPaused = -1;
				// stopPlayback in onPause released the player: playing again reopens it
				mSurface.start();
			}
		}

		/**
		 * The position is saved before stopPlayback so onResume can seek back to it and play on.
		 */
		public void onPause() {
			if (mSurface != null) {
				// The position is read before stopPlayback, because stopping releases the player.
				mPostionWhenPaused = mSurface.getCurrentPosition();
				mSurface.stopPlayback();
			}
		}

		public void setGLView(Cocos2dxGLSurfaceView glView) {
			this.mGLView = glView;
		}

		/**
		 * Implemented in native engine code.
		 */
		private static native void onVideoCompleted();

		private static native void onVideoError();

	}
