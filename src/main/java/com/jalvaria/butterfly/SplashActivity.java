/*
 * Shows a splash screen that prepares a butterfly folder on external storage, copies the bundled
 * asset folder into it and warns about the network state. One second later, a handler runnable
 * decrypts two payloads with AESUtil and Base64-decodes them into an XML and an HTML file. It then
 * starts an AsyncTask whose result decides what happens next. On success it opens ARELViewActivity
 * with the XML file and the incoming actionpath extra. The splash finishes in either case.
 */
package com.jalvaria.butterfly;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Base64;
import android.view.Gravity;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.metaio.sdk.MetaioDebug;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

@SuppressLint("SdCardPath")
public class SplashActivity extends Activity
{
	/**
	 * Shared static key passed to both decrypt calls.
	 */
	private static String AESkey = "AES_KEY_PLACEHOLDER";
	private String assetFolderName = "butterfly";
	@SuppressLint("SdCardPath")
	private String SDFolderPath = Environment.getExternalStorageDirectory() + "/butterfly";
	/**
	 * The XML path is rebuilt in onPostExecute and handed on as the scene file.
	 */
	private File xmlFile = new File("/sdcard/butterfly/tianyanShow.xml");
	private File htmlFile = new File("/sdcard/butterfly/html.html");

	private ProgressBar mProgressBar;
	private Handler mHandlerReady = new Handler();
	/**
	 * Runs on the main thread through mHandlerReady. A failed decrypt or decode is only printed,
	 * and the task still starts, so the next screen can open without freshly written files.
	 */
	private Runnable mRunnableReady = new Runnable()
	{
		@Override
		public void run()
		{
			try
			{
				String xml_Base64 = AESUtil.decrypt(AESkey, Mode.XML);
				SplashActivity.decoderBase64File(xml_Base64,
						xmlFile.getAbsolutePath());

				String html_Base64 = AESUtil.decrypt(AESkey, Mode.HTML);
				SplashActivity.decoderBase64File(html_Base64,
						htmlFile.getAbsolutePath());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			mTask = new AssetsExtracter();
			mTask.execute(0);
		}
	};

	private File arelConfigFilePath;
	private AssetsExtracter mTask;
	private String actionpath = "";
	
	private Activity main;

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		// The layout is resolved by name through MResource instead of a generated R constant.
		int id = MResource.getIdByName(getApplication(), "layout", "spalsh");
		setContentView(id);

		MetaioDebug.enableLogging(true);

		main = this;
		
		File FolderPathFile = new File(Environment.getExternalStorageDirectory(),
				 "butterfly");
		if (!FolderPathFile.exists())
		{
			// mkdir creates only the last directory level, and its result is not checked.
			FolderPathFile.mkdir();
		}

		// An empty marker file. createNewFile just returns false when it already exists, so repeat
		// launches are harmless.
		File nomedia = new File(FolderPathFile, ".nomedia");

		try
		{
			nomedia.createNewFile();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		// The copy runs on the UI thread before the delayed work is scheduled.
		FileHelper.copyFolderFromAssets(this, assetFolderName, SDFolderPath);

		/** 检测网络并提示用户 */
		if (Utils.getNetWorkType(main) == 0)
		{
			// Shown when the network type is 0.
			Toast.makeText(main, "当前没有网络连接，请打开网络", Toast.LENGTH_LONG).show();
		}
		else if (Utils.getNetWorkType(main) != 1 && Utils.getNetWorkType(main) == 2)
		{
			// Reached only when the type is 2.
			Toast.makeText(main, "当前为数据网络，建议更换为WIFI网络", Toast.LENGTH_LONG)
					.show();
		}

		init();
	}

	private void init()
	{
		mProgressBar = (ProgressBar) findViewById(MResource.getIdByName(
				getApplication(), "id", "progressBar"));

		Intent intent = getIntent();
		actionpath = intent.getStringExtra("actionpath");

		// The 1000 ms delay keeps the splash visible before the decrypt and launch chain begins.
		mHandlerReady.postDelayed(mRunnableReady, 1000);
	}

	public void saveToSDCard(String filename, String content) throws Exception
	{
		File dir = new File("/mnt/sdcard/butterfly");
		if (!dir.exists())
			dir.mkdir();

		File file = new File(dir.getAbsolutePath(), filename);

		// Overwrites any existing file of that name. The bytes use the platform default charset.
		OutputStream outStream = new FileOutputStream(file);

		outStream.write(content.getBytes());
		outStream.close();
	}

	/** 对文件进行BASE64编码 */
	public String encodeBase64File(String path) throws Exception
	{
		File file = new File(path);
		FileInputStream inputFile = new FileInputStream(file);
		// The whole file is read into one buffer sized by its length.
		byte[] buffer = new byte[(int) file.length()];
		inputFile.read(buffer);
		inputFile.close();
		return Base64.encodeToString(buffer, Base64.DEFAULT);
	}

	/** 将BASE64生成final文件，xml或html */
	public static void decoderBase64File(String base64Code, String savePath)
			throws Exception
	{
		// A malformed input makes Base64.decode throw IllegalArgumentException to the caller. Any
		// existing file at savePath is overwritten.
		byte[] buffer = Base64.decode(base64Code, Base64.DEFAULT);
		FileOutputStream out = new FileOutputStream(savePath);
		out.write(buffer);
		out.close();
	}

	/**
	 * The flag returned by doInBackground selects the branch in onPostExecute.
	 */
	private class AssetsExtracter extends AsyncTask<Integer, Integer, Boolean>
	{
		@Override
		protected void onPreExecute()
		{

		}

		@Override
		protected Boolean doInBackground(Integer... params)
		{
			// False only when the task was cancelled; otherwise the result is true.
			if (isCancelled())
			{
				return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			if (result)
			{
				arelConfigFilePath = new File("/sdcard/butterfly/tianyanShow.xml");
				MetaioDebug
						.log("AREL config to be passed to intent: " + arelConfigFilePath.getPath());

				Intent intent = new Intent(getApplicationContext(),
						ARELViewActivity.class);
				// The File goes in as a Serializable extra under the package name plus
				// ".AREL_SCENE".
				intent.putExtra(getPackageName() + ".AREL_SCENE",
						arelConfigFilePath);

				intent.putExtra("actionpath", actionpath);
				startActivity(intent);
			}
			else
			{
				Toast errorToast = Toast.makeText(getApplicationContext(),
						"Error extracting application assets!",
						Toast.LENGTH_SHORT);
				errorToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				errorToast.show();
			}
			// Called in both branches, so the splash leaves the back stack either way.
			finish();
		}

	}
}
