/*
 * Collects a shop's licence photo, licence number, location, contact and phone, then submits them
 * with the shop id as a verification request. A tap on the photo opens the camera or gallery
 * screen. The saved file is uploaded, and a Handler posts the outcome back to the view. The
 * location button starts the application's shared LocationClient, and a broadcast receiver marks
 * when coordinates have arrived. Submission runs only after every check in the submit listener
 * passes, using the uploaded file name and the coordinates stored on MyApplication.
 */
package com.mq511.pduser.atys.shop;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.mq511.pduser.MyApplication;
import com.mq511.pduser.R;
import com.mq511.pduser.atys.ActivityBase;
import com.mq511.pduser.atys.camera.Activity_UserCamera;
import com.mq511.pduser.atys.camera.USER_CAMERA;
import com.mq511.pduser.net.NetSubmit_1040;
import com.mq511.pduser.service.FileHelper;
import com.mq511.pduser.tools.LogUtils;
import com.mq511.pduser.tools.SDTool;
import com.mq511.pduser.tools.StringUtils;
import com.mq511.pduser.view.LoadingDialog;

/**
 * 店铺认证申请页面
 */
public class ActivityShopApply extends ActivityBase {
    private ImageView shopImg;
    private EditText licenseNumberEt;
    private EditText contactEt;
    private EditText phoneEt;
    private TextView locationTv;
    private Button locationBtn;
    private Button submitBtn;//提交按钮（提交认证申请）

    private TextView mUserAgreement; // 协议
    private CheckBox mSelect; // 是否同意协议

    private int shopId;
    private String licenseNumber;
    private String contact;
    private String phone;
    private String licenseImg;
    /**
     * Set only by the location broadcast receiver. The submit listener refuses to send until it is
     * true, because coordinates are read from MyApplication at submit time.
     */
    private boolean locationFlag = false; // 是否拿到经纬度
    private LocationClient mLocationClient;
    /**
     * Request code matched in onActivityResult. It shares the value 1 with
     * MSG_WHAT_LOAD_SHOP_IMG_SUCCESS, but they go to different dispatchers and never meet.
     */
    private final int GET_IMAGE = 1;
    private String imgName;
    private String imgPath;
    private USER_CAMERA mUSER_CAMERA;
    private final int MSG_WHAT_LOAD_SHOP_IMG_SUCCESS = 1; //加载图片成功
    private final int MSG_WHAT_LOAD_IMG_FAIL = 444; //加载图片失败
    /**
     * Created during activity construction, so it runs on the thread that built the activity.
     * Upload results are routed through it before shopImg is touched, whatever thread FileHelper
     * reports on.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WHAT_LOAD_SHOP_IMG_SUCCESS:
                    // Decodes the same local file that was uploaded, so the preview only appears
                    // after the upload reported success.
                    shopImg.setImageBitmap(BitmapFactory.decodeFile(imgPath));
                    break;
                case MSG_WHAT_LOAD_IMG_FAIL:
                    shopImg.setImageBitmap(null);
                    showToast("图片上传失败，检查网络~");
                    break;
            }

            // Returning false still passes the message on to the Handler's own handleMessage.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the shop id check so that onDestroy, which always unregisters, has a
        // receiver to remove even when the activity finishes at once.
        registerBroadcast();

        shopId = getIntent().getIntExtra("shop_id", 0);
        // A missing extra defaults to 0, so an absent or non-positive shop id closes the screen
        // before any layout or listeners are set up.
        if (shopId <= 0) {
            showToast("数据出错~");
            finish();
        } else {
            setContentView(R.layout.aty_shop_apply);
            initView();
            initListener();
        }
    }

    private void initView() {
        shopImg = (ImageView) findViewById(R.id.aty_shop_apply_img);
        licenseNumberEt = (EditText) findViewById(R.id.aty_shop_apply_license_number);
        contactEt = (EditText) findViewById(R.id.aty_shop_apply_contact);
        phoneEt = (EditText) findViewById(R.id.aty_shop_apply_phone);
        locationTv = (TextView) findViewById(R.id.aty_shop_apply_location);
        mUserAgreement = (TextView) findViewById(R.id.user_agreement);
        mSelect = (CheckBox) findViewById(R.id.is_select);
        locationBtn = (Button) findViewById(R.id.aty_shop_apply_location_btn);
        submitBtn = (Button) findViewById(R.id.aty_shop_manager_submit_btn); // 立即提交
    }

    private void initListener() {
        findViewById(R.id.sys_header_back_img).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });

        mUserAgreement.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(UserAgreement.class);
            }
        });

        locationBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The client is owned by the application, so this activity only configures and
                // starts it. Repeated taps reapply the options and call start again on the same
                // instance.
                mLocationClient = ((MyApplication) getApplication()).mLocationClient;
                initLocation();
                mLocationClient.start();

                LoadingDialog.show(ActivityShopApply.this);

                // The text stays like this until the location broadcast replaces it with
                // coordinates.
                locationTv.setText("定位中，请等待...");
            }
        });

        shopImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showUploadImg();
            }
        });

        submitBtn.setOnClickListener(new View.OnClickListener() { // 立即提交

            @Override
            public void onClick(View view) {
                // Checks run in a fixed order, and the first failure shows its toast and stops:
                // uploaded image, licence number, location, contact, phone present, phone format,
                // agreement ticked. licenseImg is set only by a successful upload, so a failed or
                // pending upload blocks submission.
                if (StringUtils.isEmpty(licenseImg)) {
                    showToast("请上传营业执照照片!");
                    return;
                }

                licenseNumber = licenseNumberEt.getText().toString().trim();
                if (StringUtils.isEmpty(licenseNumber)) {
                    showToast("请输入工商营业执照号!");
                    return;
                }

                if (!locationFlag) {
                    showToast("请获取经纬度！");
                    return;
                }

                contact = contactEt.getText().toString().trim();
                if (StringUtils.isEmpty(contact)) {
                    showToast("请输入联系人!");
                    return;
                }

                phone = phoneEt.getText().toString().trim();
                if (StringUtils.isEmpty(phone)) {
                    showToast("请输入手机号!");
                    return;
                }
                if (!StringUtils.isMobilePhone(phone)) {
                    showToast("请填写正确手机号码");
                    return;
                }
                if (!mSelect.isChecked()) {
                    showToast("请同意服务合作协议");
                    return;
                }

                doSubmitApply();
            }
        });

    }

    // 上传图片
    private void showUploadImg() {
        new AlertDialog.Builder(this)
                .setTitle("上传图片")
                .setItems(new String[]{"手机拍照", "本地图片"},
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    // Item 0 maps to type 1 (take a photo). Any other item maps to
                                    // type 2 (pick a local image), matching loadUserCamera's
                                    // parameter.
                                    loadUserCamera(1);
                                } else {
                                    loadUserCamera(2);
                                }
                                dialog.dismiss();
                            }
                        }).show();
    }

    /**
     * 调到Activity_UserCamera.java（摄像头）
     *
     * @param type 1 手机拍照，2 本地图片
     */
    private void loadUserCamera(int type) {
        mUSER_CAMERA = new USER_CAMERA();
        mUSER_CAMERA.setCompressQuality(100);// 设置图片压缩质量 取值1到100	int
        mUSER_CAMERA.setSrcMinSize(100, 100); // 原图必须大于等于这个值
        mUSER_CAMERA.setOutImageSize(600, 600); // 大图最大压缩到多少
        mUSER_CAMERA.setHasDoCrop(false); // 不裁剪
        mUSER_CAMERA.setResultType(1);//设置回调图片类型
        mUSER_CAMERA.setChooseMedia(type);//设置图片来源：拍照或本地图片
        //图片名字，全路径：SDTool.getInstance().getImgDir()
        imgName = System.currentTimeMillis() + "";
        // Computed before launching the camera screen so onActivityResult can find the saved file
        // in this same field.
        imgPath = SDTool.getInstance().getImgDir("") + imgName + ".img";
        LogUtils.i("pduser", "imgPath = " + imgPath);
        mUSER_CAMERA.setSaveFilePath(imgPath);// 设置保存文件路径
        Bundle bundle = new Bundle();
        // The options travel as a Serializable extra under the key "USER_CAMERA_OPT".
        bundle.putSerializable("USER_CAMERA_OPT", mUSER_CAMERA);
        Intent intent = new Intent();
        intent.setClass(this, Activity_UserCamera.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, GET_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //拍照或选择本地图片返回
        if (resultCode == RESULT_OK) {
            LogUtils.i("pduser", "resultCode == RESULT_OK");
            switch (requestCode) {
                case GET_IMAGE:
                    LogUtils.i("pduser", "我拿图片回来了……");
                    // Skips the upload when no path was ever prepared.
                    if (!StringUtils.isEmpty(imgPath)) {
                        LogUtils.e("pduser", "上传图片中 imgName = " + imgName);
                        // Upload status comes back as an error code. 1 stores the name and shows
                        // the preview. -1 clears licenseImg so submit is blocked again. Any other
                        // code leaves licenseImg as it was.
                        new FileHelper(this).uploadFile(imgPath, imgName, new FileHelper.OnStateListener() {
                            @Override
                            public void onState(int error, String msg) {
                                if (error == 1) {
                                    licenseImg = imgName;
                                    LogUtils.e("pduser", "上传图片成功 imgName = " + licenseImg);
                                    mHandler.sendEmptyMessage(MSG_WHAT_LOAD_SHOP_IMG_SUCCESS);
                                } else if (error == -1) {
                                    licenseImg = "";
                                    LogUtils.e("pduser", "上传图片失败 imgName = " + licenseImg);
                                    mHandler.sendEmptyMessage(MSG_WHAT_LOAD_IMG_FAIL);
                                }
                            }
                        });
                    }
            }
        }
        // Called for every result, including cancelled ones and other request codes, so the base
        // class still sees them.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 认证信息 提交
     */
    private void doSubmitApply() {
        // The dialog is dismissed in both callbacks. On failure that happens on the UI thread,
        // using the server message or a generic one when it is empty.
        LoadingDialog.show(this, "认证信息提交中...");
        new NetSubmit_1040(shopId, contact, phone, licenseNumber, licenseImg,
                ((MyApplication) getApplication()).mLongitude,
                ((MyApplication) getApplication()).mLatitude,
                new NetSubmit_1040.Callback() {

                    @Override
                    public void onSuccess(String aJsonResult) {
                        LoadingDialog.dismiss();
                        try {
                            // The activity stays open after success. Nothing here prevents the
                            // user from submitting again.
                            showToast("认证信息提交成功，请等待！");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(final int aResult, final String aMsg) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                LoadingDialog.dismiss();

                                LogUtils.e("pduser", "错误码：" + aResult + ",错误信息：" + aMsg);

                                if (StringUtils.isEmpty(aMsg)) {
                                    showToast("操作失败! ");
                                } else {
                                    showToast(aMsg);
                                }
                            }
                        });
                    }
                });
    }

    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        // High accuracy mode with GPS enabled and a 1000 ms scan span means results keep coming
        // every second while the client runs. Address, description and nearby POI data are also
        // requested.
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll"); // 百度经纬度坐标
        option.setScanSpan(1000); // 定位间隔1000毫秒
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        option.setLocationNotify(true);//设置是否当GPS有效时按照1S/1次频率输出GPS结果
        // Stopping the client in onDestroy leaves the location process alive because of this
        // option.
        option.setIgnoreKillProcess(true); //设置在stop的时候不杀死定位进程
        option.setEnableSimulateGps(false);//设置是否需要GPS仿真结果
        option.setIsNeedLocationDescribe(true);//需要位置描述信息
        option.setIsNeedLocationPoiList(true);//需要周边POI信息
        mLocationClient.setLocOption(option);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);


        // mLocationClient is only assigned when the location button is pressed, so it may still be
        // null here.
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
    }

    private void registerBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BROADCAST_ACTION_LOCATION);
        registerReceiver(receiver, filter);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Any broadcast with this action counts as a fix, even if this screen never started
            // the client. Because the scan repeats, the text may be rewritten each time another
            // broadcast arrives.
            if (action.equals(BROADCAST_ACTION_LOCATION)) {
                LogUtils.e("pduser", "收到地址定位广播");
                LoadingDialog.dismiss();

                // Formats as "longitude, latitude", e.g. "116.4, 39.9", from the values the
                // application stored before broadcasting.
                locationTv.setText(
                        new StringBuilder(String
                                .valueOf(((MyApplication) getApplication()).mLongitude))
                                .append(", ")
                                .append(
                                        ((MyApplication) getApplication()).mLatitude)
                                .toString());

                // This is the only place that sets the flag, and nothing resets it to false
                // afterwards.
                locationFlag = true;
            }
        }
    };
}
