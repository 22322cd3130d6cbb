/*
 * Shows the user's nickname, avatar, invitation code and an invitation QR code, and prepares
 * WeChat sharing through the Umeng social SDK. onCreate fires two independent requests, and each
 * one shows and dismisses the shared LoadingDialog. NetGet_1022 fills the nickname and avatar and
 * caches name, avatar and invitation code in MyApplication. NetGet_1087 supplies the share URL,
 * image, title and text: the URL is drawn as an 800x800 QR bitmap, then the WeChat handlers and
 * the per-platform share media are registered on mController. The share button opens mController's
 * share panel, and onActivityResult forwards login results back to the SDK.
 */
package com.mq511.pduser.atys.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mq511.pduser.MyApplication;
import com.mq511.pduser.R;
import com.mq511.pduser.atys.ActivityBase;
import com.mq511.pduser.net.NetGet_1022;
import com.mq511.pduser.net.NetGet_1087;
import com.mq511.pduser.service.FileHelper;
import com.mq511.pduser.tools.ImageTools;
import com.mq511.pduser.tools.LogUtils;
import com.mq511.pduser.tools.SDTool;
import com.mq511.pduser.tools.StringUtils;
import com.mq511.pduser.view.LoadingDialog;
import com.mq511.pduser.view.RoundImageView;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.GooglePlusShareContent;
import com.umeng.socialize.media.RenrenShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.TwitterShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import org.json.JSONObject;

public class ActivityQrCode extends ActivityBase
{
	/**
	 * Key passed to getUMSocialService to obtain the controller that holds this screen's share
	 * configuration.
	 */
	public final static String DESCRIPTOR = "com.umeng.share";

	private final UMSocialService mController = UMServiceFactory.getUMSocialService(DESCRIPTOR);

	private RoundImageView mUserImg ;
	private TextView nicknameTv ;
	private ImageView mShareImg ;
	private Bitmap mBitmap ;
	private ImageView mQrCodr ;
	private TextView mCodeView ;
	/**
	 * The share_* fields and InvitCode stay empty until the NetGet_1087 response fills them.
	 */
	private String share_url = "" ;
	private String share_img = "" ;
	private String share_title = "" ;
	private String share_content = "" ;
	private String InvitCode = "" ;
	/**
	 * Set to the local save path once GetImg's download reports completion.
	 */
	private String img = "" ;

	/**
	 * Pixel size for both the QR encoding and the bitmap: 800 × 800 = 640,000 ARGB_8888 pixels, or
	 * 2,560,000 bytes.
	 */
	private int QR_WIDTH = 800 ;
	private int QR_HEIGHT = 800 ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_qr_code);
		initView() ;
		initListener() ;
		getDataFormNet();
		getDataNet() ;
	}
	private void initView(){
		mUserImg = (RoundImageView) findViewById(R.id.User_Img) ;
		nicknameTv = (TextView) findViewById(R.id.name) ;
		mShareImg = (ImageView) findViewById(R.id.aty_user_share_img) ;
		mQrCodr = (ImageView) findViewById(R.id.qrcode) ;
		mCodeView = (TextView) findViewById(R.id.aty_qr_code_textview);
	}
	private void initListener(){
		findViewById(R.id.aty_user_back_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The panel offers only WeChat and WeChat Moments; their content comes from
		// setShareContent, which runs only after a successful share-data response.
		mShareImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE);
				mController.openShare(ActivityQrCode.this,false);
			}
		});
	}
	/**
	 * Starts downloading imgName to a local path and returns img as it stands when the call
	 * returns; img becomes savePath only when the listener reports state 1, so the result depends
	 * on whether that callback has already run.
	 */
	protected String GetImg(String imgName)
	{
		final String savePath = SDTool.getInstance().getImgDir(imgName);

		new FileHelper(this).downloadFile(imgName,savePath,new FileHelper.OnStateListener() 
		{
			@Override
			public void onState(int error, String msg) 
			{
				LogUtils.e("pduser", "error = " + error + ", msg = " + msg);
				switch(error) 
				{
				case 1:
					// 文件下载完成
					img = savePath ;
					break;
				default:
					break;
				}
			}
		});

		return img ;
	}
	/**
	 * 生成二维码
	 */
	public void createQRImage(String url)  
	{  
		try  
		{  
			// 判断URL合法性  
			if (url == null || "".equals(url) || url.length() < 1)  
			{  
				// A null or empty URL returns early, so any QR image already shown stays in place.
				return ;  
			}  
			// The UTF-8 hint makes non-ASCII characters in the URL encode as UTF-8 bytes.
			Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();  
			hst.put(EncodeHintType.CHARACTER_SET, "utf-8");  

			// 图像数据转换，使用了矩阵转换  
			BitMatrix bitMatrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hst);  
			// Row-major buffer in which pixel (x, y) sits at y * QR_WIDTH + x; for example, (5, 2)
			// is index 1605.
			int[] pixels = new int[QR_WIDTH * QR_HEIGHT];  
			// 下面这里按照二维码的算法，逐个生成二维码的图片，  
			// 两个for循环是图片横列扫描的结果  
			for (int y = 0; y < QR_HEIGHT; y++)  
			{  
				for (int x = 0; x < QR_WIDTH; x++)  
				{  
					// Set modules become opaque black and all other cells opaque white.
					if (bitMatrix.get(x, y))  
					{  
						pixels[y * QR_WIDTH + x] = 0xff000000;  
					}  
					else  
					{  
						pixels[y * QR_WIDTH + x] = 0xffffffff;  
					}  
				}  
			}  

			// 生成二维码图片的格式，使用ARGB_8888  
			mBitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);  
			// A stride of QR_WIDTH matches the row-major layout, with each row contiguous in the
			// buffer.
			mBitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);  

			// 显示到一个ImageView上面  
			mQrCodr.setImageBitmap(mBitmap);  
		}  
		catch (WriterException e)  
		{  
			e.printStackTrace();  
		}  

	} 
	private void getDataNet()
	{
		LoadingDialog.show(this) ;
		new NetGet_1087(new NetGet_1087.Callback() {
			@Override
			public void onSuccess(String aJsonResult) {
				LoadingDialog.dismiss() ;
				try {
					JSONObject jsonObject = new JSONObject(aJsonResult) ;
					share_url = jsonObject.optString("share_url") ;
					// The QR is drawn from share_url before the remaining share fields are read.
					createQRImage(share_url)  ;
					share_img = jsonObject.optString("share_img") ;
					share_title = jsonObject.optString("share_title") ;
					share_content = jsonObject.optString("share_content") ;
					InvitCode = jsonObject.optString("invitation_code") ;
					// 设置二维码的邀请码
					mCodeView.setText(InvitCode+"");
					// 设置分享的图片
					img = GetImg(share_img) ;
					// Platforms and share content are registered only here, so a failed or
					// unparsable response leaves the share panel with no content set.
					configPlatforms() ;
					setShareContent() ;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFail(final int aResult, final String aMsg)
			{
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						LoadingDialog.dismiss() ;
						LogUtils.e("pduser", "错误码：" + aResult + ",错误信息：" + aMsg);
						if(StringUtils.isEmpty(aMsg))
						{
							showToast("操作失败! "+aResult);
						}
						else 
						{
							showToast(aMsg);
						}
					}
				});
			}
		});
	}
	private void getDataFormNet()
	{
		LoadingDialog.show(this) ;
		new NetGet_1022(new NetGet_1022.Callback() {
			@Override
			public void onSuccess(String aJsonResult) {
				LoadingDialog.dismiss() ;
				try {
					JSONObject jsonObject = new JSONObject(aJsonResult) ;
					// The profile values are cached in the application singleton and also shown on
					// this screen.
					MyApplication.getInstance().setNickname(jsonObject.optString("name"));
					MyApplication.getInstance().setHeadImgS(jsonObject.optString("img_s"));
					MyApplication.getInstance().setInvitCode(jsonObject.optString("invitation_code")) ;
					// 设置昵称
					nicknameTv.setText(jsonObject.optString("name")) ;
					// 设置用户头像
					loadUserImg(jsonObject.optString("img_s"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFail(final int aResult, final String aMsg)
			{
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						LoadingDialog.dismiss() ;
						LogUtils.e("pduser", "错误码：" + aResult + ",错误信息：" + aMsg);
						if(StringUtils.isEmpty(aMsg))
						{
							showToast("操作失败! "+aResult);
						}
						else 
						{
							showToast(aMsg);
						}
					}
				});
			}
		});
	}
	/**
	 * Downloads the avatar, then validates and decodes it on the UI thread before showing it in
	 * the round image view.
	 */
	private void loadUserImg(String imgName)
	{
		final String savePath = SDTool.getInstance().getImgDir(imgName);

		new FileHelper(this).downloadFile(imgName,savePath,new FileHelper.OnStateListener() 
		{
			@Override
			public void onState(int error, String msg) 
			{
				LogUtils.e("pduser", "error = " + error + ", msg = " + msg);
				switch(error) 
				{
				case 1:
					// 文件下载完成
					runOnUiThread(new Runnable() 
					{
						@Override
						public void run() 
						{
							try 
							{
								File lFile = new File(savePath);
								// Missing files, non-files and files of 512 bytes or less are
								// skipped, so the current avatar stays.
								if(!lFile.exists() || !lFile.isFile() || lFile.length() <= 512) 
								{
									return;
								}

								// The file is decoded once only to check that it is a valid image,
								// then decoded again from a stream for display.
								if(BitmapFactory.decodeFile(savePath, ImageTools.getBitmapOption()) != null) 
								{
									InputStream is = new FileInputStream(savePath);
									Bitmap bitmap = BitmapFactory.decodeStream(is, null, ImageTools.getBitmapOption());
									is.close();
									mUserImg.setImageBitmap(bitmap) ;
								}

							} 
							catch (Exception e) 
							{
								e.printStackTrace();
							}
						}
					});
					break;
				default:
					break;
				}
			}
		});
	}

	private void configPlatforms()
	{

		addWXPlatform();

	}
	private void addWXPlatform() 
	{
		String appId = "YOUR_WECHAT_APP_ID";
		String appSecret = "YOUR_WECHAT_APP_SECRET";
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(this,appId,appSecret);
		wxHandler.showCompressToast(false);
		wxHandler.addToSocialSDK();

		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(this,appId,appSecret);
		// setToCircle(true) makes this second handler, which uses the same credentials, target
		// Moments instead of chat.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.showCompressToast(false);
		wxCircleHandler.addToSocialSDK();
	}

	/**
	 * Builds one content object per platform and registers each with mController, so the share_*
	 * fields must already be filled. WeChat and Moments use the remote share_img and share_url,
	 * while the other platforms mix in bundled drawables or a local file.
	 */
	private void setShareContent()
	{
		UMImage localImage = new UMImage(this, R.drawable.app_icon);
		UMImage urlImage = new UMImage(this,
				share_img);
		// --------------------- 微信 -------------------
		WeiXinShareContent weixinContent = new WeiXinShareContent();

		weixinContent.setShareContent(share_content);
		// 分享标题 
		weixinContent.setTitle(share_title);
		// 分享的内容跳转网址 
		weixinContent.setTargetUrl(share_url);
		// 分享的图片链接 
		weixinContent.setShareMedia(urlImage);
		mController.setShareMedia(weixinContent);

		// 微信朋友圈
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(share_content);
		circleMedia.setTitle(share_title);
		circleMedia.setShareMedia(urlImage);
		circleMedia.setTargetUrl(share_url);
		mController.setShareMedia(circleMedia);

		// 人人网
		RenrenShareContent renrenShareContent = new RenrenShareContent();
		renrenShareContent.setShareContent(share_content);

		// For Renren, the bundled app icon bitmap is the main image and share_img is set as its
		// thumbnail.
		UMImage image = new UMImage(ActivityQrCode.this,BitmapFactory.decodeResource(getResources(),R.drawable.app_icon));

		image.setTitle(share_title);
		image.setThumb(share_img);

		renrenShareContent.setShareImage(image);
		renrenShareContent.setAppWebSite(share_url);
		mController.setShareMedia(renrenShareContent);

		// 新浪微博
		SinaShareContent sinaContent = new SinaShareContent();
		sinaContent.setShareContent(share_content);
		sinaContent.setShareImage(new UMImage(this,R.drawable.actionbar_back_indicator));
		mController.setShareMedia(sinaContent);

		// Twitter
		TwitterShareContent twitterShareContent = new TwitterShareContent();
		twitterShareContent.setShareContent(share_content);
		twitterShareContent.setShareMedia(new UMImage(ActivityQrCode.this,new File("/storage/sdcard0/emoji.gif")));
		mController.setShareMedia(twitterShareContent);

		// Google+
		GooglePlusShareContent googlePlusShareContent = new GooglePlusShareContent();
		googlePlusShareContent.setShareContent(share_content);
		googlePlusShareContent.setShareMedia(localImage);
		mController.setShareMedia(googlePlusShareContent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode,resultCode,data);

		// The result goes to the SSO handler registered for this requestCode; if there is none,
		// only the superclass sees it.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		if(ssoHandler != null) {

			ssoHandler.authorizeCallBack(requestCode,resultCode,data);
		}
	}

}
