/*
 * Runs an AR screen whose scene is drawn through an interpreter backed by a WebView. It shows a
 * loading progress bar, then lets the user catch and collect butterflies. Button clicks call the
 * page's JavaScript functions catchBf, collectBf and reStart. The page calls back through the
 * object registered as "BF", whose methods post numbered messages to mHandler so that view changes
 * run on the main thread. Message 1 ends loading and sets mReady, which gates the catch button;
 * message 2 shows the collect and reset buttons; message 0 starts the activity named by the
 * "actionpath" extra. Screenshots become JPEGs under DCIM and are announced to the media scanner.
 */
package com.jalvaria.butterfly;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.metaio.cloud.plugin.util.MetaioCloudUtils;
import com.metaio.sdk.ARELActivity;
import com.metaio.sdk.MetaioDebug;
import com.metaio.sdk.jni.ByteBuffer;
import com.metaio.sdk.jni.IARELInterpreterCallback;
import com.metaio.sdk.jni.IMetaioSDKAndroid;

import java.io.File;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class ARELViewActivity extends ARELActivity
{
	/**
	 * Created on first request in getARELInterpreterCallback and reused afterwards.
	 */
	private IARELInterpreterCallback mARELCallback;
	/**
	 * Parsed from the page in sendCollectBf and forwarded as the "catch_type" extra by message 0.
	 */
	private int mCatchType;
	private Handler mHandler;
	private SoundPool sp;
	private SoundPool sp1;
	private int music;
	private int music2;
	private Vibrator vibrator;
	private ImageView mFanhui;
	private ImageView mCatch;
	private ImageView mReceived;
	private ImageView mRest;
	/**
	 * Replaced in initWidgets by the launching intent's "actionpath" extra, so it can become null
	 * when the extra is absent.
	 */
	private String actionpath = "";
	private FrameLayout mFrame;
	private ProgressBar mProgressBar;
	private Camera mCamera;
	/**
	 * Stays false until message 1 arrives, and until then the catch button ignores clicks.
	 */
	private boolean mReady = false;
	private Handler mHandlerReady = new Handler();
	/**
	 * Posted by closeLoading, which runs on a JavaScript bridge thread; it relays message 1 so
	 * that hiding the frame and setting camera focus happen on the main thread.
	 */
	private Runnable mRunnableReady = new Runnable()
	{
		public void run()
		{
			Message message2 = new Message();
			message2.what = 1;
			mHandler.sendMessage(message2);
		}
	};
	private Activity mARELView;
	private String mBitmapPath;

	@Override
	protected int getGUILayout()
	{
		return MResource.getIdByName(getApplication(), "layout", "template");
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mARELView = this;
		// initWidgets runs before mHandler is assigned; its listeners read mHandler only when
		// clicked.
		initWidgets();
		mHandler = new Handler()
		{
			@SuppressLint("SdCardPath")
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				switch (msg.what)
				{
				// When Utils.iStr accepts actionpath, this resets the page and the buttons to the
				// catch state and then opens that activity class with the catch type.
				case 0: //收集蝴蝶
					if (Utils.iStr(actionpath))
					{
						mWebView.loadUrl("javascript:reStart()");
						mRest.setVisibility(View.GONE);
						mReceived.setVisibility(View.GONE);
						mCatch.setVisibility(View.VISIBLE);
						Intent intent = new Intent();
						intent.setClassName(getApplication(), actionpath);
						intent.putExtra("catch_type", mCatchType);
						startActivity(intent);
					}
					break;
				// Loading has finished: the bar is set to 100, the frame is hidden, catching is
				// enabled, two cached files are deleted and the camera switches to continuous
				// picture focus.
				case 1:
					mProgressBar.setProgress(100);
					mFrame.setVisibility(View.GONE);
					mReady = true;
					File file1 = new File("/sdcard/butterfly/html.html");
					DataCleanManager.deleteFile(file1);
					File file2 = new File("/sdcard/butterfly/tianyanShow.xml");
					DataCleanManager.deleteFile(file2);
					mCamera = IMetaioSDKAndroid.getCamera(mARELView);
					Camera.Parameters parameter = mCamera.getParameters();
					parameter.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
					mCamera.setParameters(parameter);
					break;
				// The page reports a catch: the success sound plays, and the catch button is
				// replaced by the collect and reset buttons.
				case 2:
					AudioManager mgr1 = (AudioManager) getBaseContext().getSystemService(AUDIO_SERVICE);
					float streamVolumeCurrent1 = mgr1.getStreamVolume(AudioManager.STREAM_MUSIC);
					float streamVolumeMax1 = mgr1.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
					// The volume is a fraction of the maximum. For example, a current volume of 6
					// with a maximum of 15 gives 0.4, used for both channels.
					float volume1 = streamVolumeCurrent1 / streamVolumeMax1;
					sp1.play(music2, volume1, volume1, 1, 0, 1f);
					mRest.setVisibility(View.VISIBLE);
					mReceived.setVisibility(View.VISIBLE);
					mCatch.setVisibility(View.GONE);
					break;
				// Restores the catch state; the reset button sends this message.
				case 3:
					mRest.setVisibility(View.GONE);
					mReceived.setVisibility(View.GONE);
					mCatch.setVisibility(View.VISIBLE);
					break;
				}
			}
		};
		// Moves the bar from 0 to 98 in 99 steps of 100 ms, about ten seconds in all; only message
		// 1 sets it to 100.
		new Thread(new Runnable()
		{
			public void run()
			{
				for (int i = 0; i <= 98; i++)
				{
					try
					{
						mProgressBar.setProgress(i);
						Thread.sleep(100);
					} catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	@SuppressLint("SdCardPath")
	private void initWidgets()
	{
		// Two pools with one sound each: sp holds the catch click and sp1 holds the success sound
		// played by message 2.
		sp = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
		sp1 = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
		music = sp.load(this, MResource.getIdByName(getApplication(), "raw", "music"), 1);
		music2 = sp1.load(this, MResource.getIdByName(getApplication(), "raw", "audio"), 1);

		mFrame = (FrameLayout) mGUIView.findViewById(MResource.getIdByName(getApplication(), "id", "metaio_ready_frame"));
		mProgressBar = (ProgressBar) mGUIView.findViewById(MResource.getIdByName(getApplication(), "id", "ar_progressBar"));

		mFanhui = (ImageView) mGUIView.findViewById(MResource.getIdByName(getApplication(), "id", "metaio_fanhui"));
		mCatch = (ImageView) mGUIView.findViewById(MResource.getIdByName(getApplication(), "id", "catch_btn"));
		mReceived = (ImageView) mGUIView.findViewById(MResource.getIdByName(getApplication(), "id", "metaio_received"));
		mRest = (ImageView) mGUIView.findViewById(MResource.getIdByName(getApplication(), "id", "metaio_reset"));
		Intent intent = getIntent();
		actionpath = intent.getStringExtra("actionpath");
		mCatch.setSoundEffectsEnabled(true);
		mCatch.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				// Clicks made before loading finishes do nothing.
				if(mReady) {
					AudioManager mgr = (AudioManager) getBaseContext().getSystemService(AUDIO_SERVICE);
					float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
					float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
					float volume = streamVolumeCurrent / streamVolumeMax;
					sp.play(music, volume, volume, 1, 0, 1f);
					mWebView.loadUrl("javascript:catchBf()");
					vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
					vibrator.vibrate( 200 );
				}
			}
		});
		mReceived.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				mWebView.loadUrl("javascript:collectBf()");
			}
		});
		mRest.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Message 3 follows the page reset so the buttons also return to the catch state.
				mWebView.loadUrl("javascript:reStart()");
				Message message = new Message();
				message.what = 3;
				mHandler.sendMessage(message);
			}
		});
		mFanhui.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	@Override
	protected IARELInterpreterCallback getARELInterpreterCallback()
	{
		if (mARELCallback == null)
		{
			mARELCallback = new ARELInterpreterCallback();
		}
		return mARELCallback;
	}

	class ARELInterpreterCallback extends IARELInterpreterCallback
	{
		@Override
		public void onSDKReady()
		{
			// Once the SDK is ready, the scene is loaded, and loadARELScene also configures the
			// WebView.
			ARELViewActivity.this.loadARELScene();
		}

		@Override
		public boolean shareScreenshot(ByteBuffer img, boolean includeHUD)
		{
			// Decodes the raw screenshot bytes into a bitmap and returns onScreenshot's result
			// unchanged.
			byte[] data = img.getBuffer();
			Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
			boolean result = ARELViewActivity.this.onScreenshot(bmp, includeHUD);
			return result;
		}

		@Override
		public void onSceneReady()
		{
			super.onSceneReady();
		}
	}
	@Override
	public void onSurfaceCreated()
	{
		super.onSurfaceCreated();
	}
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void loadARELScene()
	{
		super.loadARELScene();
		// The WebView setup is posted to the UI thread, whatever thread calls this method.
		ARELViewActivity.this.runOnUiThread(new Runnable()
		{
			public void run()
			{
				mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
				mWebView.getSettings().setDomStorageEnabled(true);
				mWebView.getSettings().setDatabaseEnabled(true);
				String appCacheDir = getFilesDir().getAbsolutePath() + "/webcache";
				mWebView.getSettings().setDatabasePath(appCacheDir);
				mWebView.getSettings().setAppCachePath(appCacheDir);
				mWebView.getSettings().setJavaScriptEnabled(true);
				// Page script reaches the CatchButterfly methods under the name "BF".
				mWebView.addJavascriptInterface(new CatchButterfly(), "BF");
				mWebView.setWebChromeClient(new WebChromeClient()
				{
					public void onReceivedTitle(WebView view, String title)
					{
						super.onReceivedTitle(view, title);
					}
					public boolean onConsoleMessage(ConsoleMessage cm)
					{
						if (cm.message().contains("Uncaught ReferenceError"))
						{
						}
						return super.onConsoleMessage(cm);
					}
					@Override
					public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
					{
						AlertDialog.Builder alertBox = new AlertDialog.Builder(view.getContext());
						alertBox.setTitle(null).setMessage(message).setPositiveButton("确定", null);
						alertBox.setOnKeyListener(new DialogInterface.OnKeyListener()
						{
							@Override
							public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
							{
								Log.v("onJsAlert", "keyCode==" + keyCode + "event=" + event);
								return true;
							}
						});
						alertBox.setCancelable(false);
						AlertDialog ad = alertBox.create();
						ad.show();
						result.confirm();
						return true;
					}
				});
			}
		});
	}
	@SuppressLint("SdCardPath")
	@Override
	protected boolean onScreenshot(final Bitmap bitmap, final boolean saveToGalleryWithoutDialog)
	{
		File galleryPath = new File("sdcard/DCIM", "butterfly");
		if (!galleryPath.exists())
		{
			galleryPath.mkdir();
		}

		// The "hh" pattern is 12-hour, so shots taken at the same clock time in the morning and in
		// the evening get the same name.
		final String filename = "butterfly-" + DateFormat.format("yyyyMMdd-hhmmss", new Date()) + ".jpg";
		mBitmapPath = "/sdcard/DCIM/butterfly/" + filename;

		// The bitmap is written only in this branch, but the scan broadcast below is sent in both
		// cases.
		if (saveToGalleryWithoutDialog)
		{
			try
			{
				boolean success = MetaioCloudUtils.writeToFile(bitmap, Bitmap.CompressFormat.JPEG, 100, galleryPath.getAbsolutePath(), filename, false);

				if (success)
				{
					String[] paths = { new File(galleryPath.getAbsolutePath(), filename).getAbsolutePath() };
					MediaScannerConnection.OnScanCompletedListener listener = new MediaScannerConnection.OnScanCompletedListener()
					{
						public void onScanCompleted(String path, Uri uri)
						{
						}
					};
					MediaScannerConnection.scanFile(this, paths, null, listener);
				}
			} catch (Exception e)
			{
				// Any exception from writing or scanning ends up here, and the broadcast below
				// still runs.
				MetaioDebug.log(Log.ERROR, "onScreenshot: Error formatting date");
				MetaioDebug.printStackTrace(Log.ERROR, e);
			}
		}
		File sdcard = new File("sdcard/DCIM/butterfly/" + filename);
		Uri fileUri = Uri.fromFile(sdcard);
		Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
		sendBroadcast(scanIntent);
		return true;
	}
	/**
	 * The page calls these methods off the UI thread, so each one hands its work to a handler
	 * instead of touching views.
	 */
	public class CatchButterfly
	{
		@JavascriptInterface
		public void sendCatchBf(String xiao)
		{
			Log.d("abc", "CatchBf" + xiao);
			Message message = new Message();
			message.what = 2;
			mHandler.sendMessage(message);
		}
		@JavascriptInterface
		public void sendCollectBf(String type)
		{
			Log.d("abc", "type:" + type);
			// A type that is not an integer throws NumberFormatException here, and then no message
			// is posted.
			mCatchType = Integer.parseInt(type);
			Message message = new Message();
			message.what = 0;
			mHandler.sendMessage(message);
		}
		@JavascriptInterface
		public void closeLoading()
		{
			Log.d("abc", "ssssss");
			mHandlerReady.post(mRunnableReady);
		}
		@JavascriptInterface
		public void timeout()
		{
			Log.d("abc", "timeout");
		}
	}
	/**
	 * Being static, this flag is shared by all instances. It is true during the 2-second window
	 * after the first back press.
	 */
	private static Boolean isExit = false;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			exitBy2Click();
		}
		return false;
	}
	/**
	 * The first back press shows a toast and arms isExit for 2000 ms with a Timer. A second press
	 * inside that window finishes the activity and ends the process.
	 */
	private void exitBy2Click()
	{
		if (!isExit)
		{
			isExit = true;
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					isExit = false;
				}
			}, 2000);
			Toast.makeText(getApplication(), "再点击一次退出", Toast.LENGTH_SHORT).show();

		} else
		{
			finish();
			System.exit(0);
		}
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		Log.d("abc", "onActivityResult");
	}
}
