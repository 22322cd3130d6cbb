/*
 * Shows one shop's details, loaded by the id in the launching intent. onCreate checks the id,
 * binds views, wires click handlers and then requests the details. The success callback fills the
 * text views and stores the coordinates and the comma-separated head image list. It then appends a
 * title, an introduction and an image for each entry of the "list" array into a container. The
 * handlers read the shared fields that response fills: liking posts to the server and bumps the
 * count, navigation hands the coordinates to a map screen, and the appoint button opens a dialog
 * that validates input before submitting a booking.
 */
package com.mq511.pduser.atys.shop;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.mq511.pduser.R;
import com.mq511.pduser.atys.ActivityBase;
import com.mq511.pduser.net.NetGet_1015;
import com.mq511.pduser.net.NetSubmit_1017;
import com.mq511.pduser.net.NetSubmit_1020;
import com.mq511.pduser.tools.DensityTool;
import com.mq511.pduser.tools.LogUtils;
import com.mq511.pduser.tools.StringUtils;
import com.mq511.pduser.tools.SysUtils;
import com.mq511.pduser.view.LoadingDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityShopDetail extends ActivityBase
{
	/**
	 * Shop id from the "shop_id" extra; 0 means it was missing, and the screen closes without
	 * loading.
	 */
	private int shopId;
	private TextView nameTV, travelSubsidyTV, commentTV, praiseTV, addressTv;
	private ImageView headImg;
	private TextView browse_num;
	private TextView phoneTv;
	private LinearLayout containerLayout;
	private Button mStartNavigation;
	/**
	 * Filled from the detail response; until it arrives both stay 0.0, and those zeros are what
	 * navigation would pass on.
	 */
	private double  longitude;
	private double  latitude;
	private Button appointBtn;
	/**
	 * Reassigned every time the dialog view is built, so submit always reads the fields of the
	 * newest dialog.
	 */
	private EditText feedbackET, contactET;
	/**
	 * Most recent appointment dialog; submit success and cancel act on whatever this field holds
	 * at that moment.
	 */
	private Dialog dialog;

	private DisplayImageOptions options1; // DisplayImageOptions是用于设置图片显示的类
	private DisplayImageOptions options2; // DisplayImageOptions是用于设置图片显示的类
	/**
	 * Raw comma-separated head image names from the response, null until it arrives; the head
	 * image click checks it before opening the photo screen.
	 */
	private String PicList = null;
	/**
	 * Starts as an empty array so the field is never null before the response.
	 */
	private String[] mHeadArray = new String[0];
	protected ImageLoader mImageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_shop_detail);
		// getIntExtra returns the default 0 when the extra is absent, so 0 doubles as the missing
		// marker.
		shopId = getIntent().getIntExtra("shop_id", 0);
		if (shopId == 0)
		{
			showToast("数据出错了~");
			finish();
		}
		else
		{
			// Views must be bound before listeners use fields such as praiseTV, and the request
			// comes last because its callback writes into those views.
			initView();
			initListener();
			getDataFormNet();
		}

	}

	private void initView()
	{
		nameTV = (TextView) findViewById(R.id.aty_shop_detail_name);
		travelSubsidyTV = (TextView) findViewById(R.id.aty_shop_detail_travel_subsidy);
		commentTV = (TextView) findViewById(R.id.aty_shop_detail_comment);
		praiseTV = (TextView) findViewById(R.id.aty_shop_detail_praise);
		addressTv = (TextView) findViewById(R.id.aty_shop_detail_address);
		headImg = (ImageView) findViewById(R.id.headImg);
		browse_num = (TextView) findViewById(R.id.browse_num);
		phoneTv = (TextView) findViewById(R.id.aty_shop_detail_phone);
		mStartNavigation = (Button) findViewById(R.id.StartNavigation);
		appointBtn = (Button) findViewById(R.id.aty_shop_detail_appoint_btn);
		containerLayout = (LinearLayout) findViewById(R.id.aty_shop_detail_container);
	}

	private void initListener()
	{
		findViewById(R.id.aty_shop_detail_back_img).setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				ActivityShopDetail.this.finish();
			}
		});
		praiseTV.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				LoadingDialog.show(ActivityShopDetail.this);
				new NetSubmit_1017(shopId, new NetSubmit_1017.Callback()
				{

					@Override
					public void onSuccess(String aJsonResult)
					{
						LoadingDialog.dismiss();
						showToast("点赞成功~");
						try
						{
							// The count is bumped locally instead of refetched; if the shown text
							// is not a plain integer, parsing throws and the count stays
							// unchanged.
							int praiseNum = Integer.parseInt(praiseTV.getText().toString().trim());
							praiseTV.setText(String.valueOf(praiseNum + 1));
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}

					@Override
					public void onFail(final int aResult, final String aMsg)
					{
						// Dialog and toast work is posted through runOnUiThread, which runs it at
						// once when already on the main thread.
						runOnUiThread(new Runnable()
						{

							@Override
							public void run()
							{
								LoadingDialog.dismiss();
								LogUtils.e("pduser", "错误码：" + aResult + ",错误信息：" + aMsg);
								// Falls back to the numeric result code when the server gives no
								// message.
								if (StringUtils.isEmpty(aMsg))
								{
									showToast("操作失败! " + aResult);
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
		});
		commentTV.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(ActivityShopDetail.this, ActivityComment.class);
				// The comment screen receives the same shop id this screen was opened with.
				intent.putExtra("shop_id", shopId);
				startActivity(intent);
			}
		});
		mStartNavigation.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(ActivityShopDetail.this, ActivityLocationMap.class);
				// Passes the stored coordinates, which are still 0.0 if the detail response has
				// not arrived.
				intent.putExtra("longitude", longitude);
				intent.putExtra("latitude", latitude);
				startActivity(intent);
			}
		});
		appointBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showAppointDialog();
			}
		});
		headImg.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The whole comma-separated list is handed to the photo screen unsplit.
				if (StringUtils.isEmpty(PicList))
				{
					showToast("无图片");
				}
				else
				{
					Intent intent = new Intent(ActivityShopDetail.this, ActivityPhotos.class);
					intent.putExtra("PicList", PicList);
					startActivity(intent);
				}

			}
		});
	}

	private void getDataFormNet()
	{
		// Placeholder shown while loading, for an empty URI and on failure; cached in memory and
		// on disk, and RGB_565 decodes at 2 bytes per pixel instead of 4 for ARGB_8888.
		options2 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.page_default)
				.showImageForEmptyUri(R.drawable.page_default)
				.considerExifParams(true).showImageOnFail(R.drawable.page_default).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		LoadingDialog.show(this);
		new NetGet_1015(shopId, new NetGet_1015.Callback()
		{

			@Override
			public void onSuccess(String aJsonResult)
			{
				LoadingDialog.dismiss();
				try
				{
					JSONObject jsonObject = new JSONObject(aJsonResult);
					nameTV.setText(jsonObject.optString("name"));
					travelSubsidyTV.setText("预约消费补贴车费" + jsonObject.optString("travel_subsidy") + "元");
					praiseTV.setText(jsonObject.optInt("praise_num") + "");
					commentTV.setText("评论  " + jsonObject.optInt("comment_num"));
					browse_num.setText("逛店人数  " + jsonObject.optInt("browse_num"));
					// optDouble yields NaN when the key is missing or not numeric.
					longitude = jsonObject.optDouble("longitude");
					latitude = jsonObject.optDouble("latitude");
					phoneTv.setText("电话：" + jsonObject.optString("phone"));
					addressTv.setText("地址：" + jsonObject.optString("address"));

					// For example, "a.jpg,b.jpg" splits into two names, and only "a.jpg" is shown
					// in the header.
					PicList = jsonObject.optString("head_imgs"); // 头部活动的图片
					if (PicList != null)
					{
						mHeadArray = PicList.split(",");
						if (mHeadArray.length > 0 && mHeadArray != null)
						{
							BindHeadImg(mHeadArray);
						}
					}

					JSONArray jsonArray = jsonObject.optJSONArray("list");
					// With no entries the container is hidden and the method returns early; the
					// header fields above are already set.
					if (jsonArray == null || jsonArray.length() <= 0)
					{
						containerLayout.setVisibility(View.GONE);
						return;
					}
					// Each entry adds up to three views in order: a blue 16sp title, a 14sp
					// introduction, then an image; empty fields are skipped.
					for (int i = 0; i < jsonArray.length(); i++)
					{
						JSONObject obj = (JSONObject) jsonArray.get(i);
						if (!StringUtils.isEmpty(obj.optString("title")))
						{
							TextView title = new TextView(ActivityShopDetail.this);
							LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							// 4dp below and 10dp above each title separate consecutive entries.
							params.bottomMargin = DensityTool.dipTopx(ActivityShopDetail.this, 4);
							params.topMargin = DensityTool.dipTopx(ActivityShopDetail.this, 10);
							title.setLayoutParams(params);
							title.setText(obj.optString("title"));
							title.setTextSize(16);
							title.setTextColor(getResources().getColor(R.color.blue));
							containerLayout.addView(title);
						}
						if (!StringUtils.isEmpty(obj.optString("introduction")))
						{
							TextView text = new TextView(ActivityShopDetail.this);
							LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							params.bottomMargin = DensityTool.dipTopx(ActivityShopDetail.this, 4);
							text.setLayoutParams(params);
							text.setText(obj.optString("introduction"));
							text.setTextSize(14);
							text.setTextColor(getResources().getColor(R.color.light_black));
							containerLayout.addView(text);
						}
						// 显示列表内容图片
						final String imgName = SysUtils.nullToString(obj.optString("img"));
						if(!StringUtils.isEmpty(imgName))
						{
							int screenWidth = SysUtils.getScreenWidth(mContext);
							// Width is the screen width minus 1dp and 18px, and height keeps a
							// 540:300 ratio; on a 1080px screen where 1dp is 3px, width is 1059
							// and height is 1059*300/540 = 588 after integer division.
							int width = screenWidth - SysUtils.dip2px(mContext, 1) - 18;
							int height = (screenWidth - SysUtils.dip2px(mContext, 1) - 18) * 300 / 540;
							ImageView img = new ImageView(mContext);
							// Loads asynchronously into the new view, showing the options2
							// placeholder until the image arrives.
							mImageLoader.displayImage(new StringBuilder("http://img.photohost.example/").append(imgName)
									.toString(), img, options2);
							LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width, height);
							img.setLayoutParams(param);
							img.setOnClickListener(new OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									Intent intent = new Intent(mContext, ActivityPhotos.class);
									// Each inline image opens the photo screen with only its own
									// name, not the head list.
									intent.putExtra("PicList", imgName);
									startActivity(intent);
								}
							});
							containerLayout.addView(img);
						}
					}
				}
				catch (Exception e)
				{
					// Only logged; views filled or added before the failure stay on screen.
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(final int aResult, final String aMsg)
			{
				runOnUiThread(new Runnable()
				{

					@Override
					public void run()
					{
						LoadingDialog.dismiss();
						LogUtils.e("pduser", "错误码：" + aResult + ",错误信息：" + aMsg);
						if (StringUtils.isEmpty(aMsg))
						{
							showToast("操作失败! " + aResult);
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

	// 设置头部图片，只显示第一张
	protected void BindHeadImg(String[] mHeadArray)
	{
		// Rebuilt on each call; same caching as options2 but with a different placeholder.
		options1 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.defaul_3_4)
				.showImageForEmptyUri(R.drawable.defaul_3_4)
				.showImageOnFail(R.drawable.defaul_3_4).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		int width = SysUtils.getScreenWidth(mContext);
		// Width is the full screen, while height takes half of the screen width minus 1dp and
		// 18px; on a 1080px screen with 3px per dp that is 1059*425/850 = 529.
		int height = (width - SysUtils.dip2px(mContext, 1) - 18) * 425 / 850;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
		headImg.setLayoutParams(lp);
		// FIT_XY stretches the image to exactly these bounds, ignoring its aspect ratio.
		headImg.setScaleType(ImageView.ScaleType.FIT_XY);
		for (int i = 1; i <= (mHeadArray).length; i++)
		{
			if (i == 1)
			{
				mImageLoader.displayImage("http://img.photohost.example/" + mHeadArray[0].toString(), headImg, options1);
			}
		}

	}

	private void showAppointDialog()
	{
		// A new dialog and content view are built on every click, so earlier input is not carried
		// over.
		dialog = new Dialog(this, R.style.showDialog);
		dialog.setContentView(getDialogView());
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Width is 85% of the screen, e.g. 918px on a 1080px screen, while height wraps the
		// content.
		lp.width = DensityTool.getScreenWidth(this) * 85 / 100;
		lp.height = LayoutParams.WRAP_CONTENT;
		lp.alpha = 1;
		dialog.show();
	}

	private View getDialogView()
	{
		// Inflated with a null parent, so the root's layout params from the XML are not applied.
		View dialogView = getLayoutInflater().inflate(R.layout.appoint_dialog_view, null);
		feedbackET = (EditText) dialogView.findViewById(R.id.appoint_dialog_feedback);
		contactET = (EditText) dialogView.findViewById(R.id.appoint_dialog_contact);
		feedbackET.setHint("你可以在这里写上你的要求~");
		contactET.setHint("请输入手机号预约");
		Button submitBtn = (Button) dialogView.findViewById(R.id.appoint_dialog_submit);
		Button cancelBtn = (Button) dialogView.findViewById(R.id.appoint_dialog_cancel);
		submitBtn.setText("预约");
		submitBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String inputStr = feedbackET.getText().toString().trim();
				String phoneStr = contactET.getText().toString().trim();
				// Checks run in order: content, then phone presence, then phone format; the first
				// failure toasts and returns before any request is sent.
				if (StringUtils.isEmpty(inputStr))
				{
					showToast("请输入预约内容~");
					return;
				}
				else if (StringUtils.isEmpty(phoneStr))
				{
					showToast("请输入手机号~");
					return;
				}
				else if (!StringUtils.isMobilePhone(phoneStr))
				{
					showToast("请填写正确手机号码");
					return;
				}
				LoadingDialog.show(ActivityShopDetail.this);
				new NetSubmit_1020(shopId, inputStr, phoneStr, new NetSubmit_1020.Callback()
				{

					@Override
					public void onSuccess(String aJsonResult)
					{
						LoadingDialog.dismiss();
						showToast("预约提交成功！");
						// The dialog closes only on success; on failure it stays open with the
						// input kept.
						dialog.dismiss();
					}

					@Override
					public void onFail(final int aResult, final String aMsg)
					{
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								LoadingDialog.dismiss();
								LogUtils.e("pduser", "错误码：" + aResult + ",错误信息：" + aMsg);
								if (StringUtils.isEmpty(aMsg))
								{
									showToast("操作失败! " + aResult);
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
		});
		cancelBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// cancel, unlike dismiss, also fires a cancel listener, though none is set here.
				dialog.cancel();
			}
		});
		return dialogView;
	}

}
