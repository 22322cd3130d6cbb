/*
 * Shows the signed-in user's profile page: it loads the nickname, experience points and small
 * avatar from the server, lets the user change the nickname or avatar, and opens other pages from
 * a menu. The profile fetch caches name, small avatar name and invitation code in MyApplication,
 * then downloads the avatar file for display. An avatar change runs in a fixed order:
 * loadUserCamera opens the picker, onActivityResult makes a reduced "_s" copy, uploadImgBig then
 * uploadImgSmall send both files, and the handler calls doModifyUserImg to submit the new names.
 * The imgName/imgPath fields carry one pick through all of these steps.
 */
package com.mq511.pduser.atys.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mq511.pduser.MyApplication;
import com.mq511.pduser.R;
import com.mq511.pduser.atys.ActivityBase;
import com.mq511.pduser.atys.ActivityLogin;
import com.mq511.pduser.atys.camera.Activity_UserCamera;
import com.mq511.pduser.atys.camera.USER_CAMERA;
import com.mq511.pduser.atys.shop.ActivityShopManager;
import com.mq511.pduser.net.NetGet_1022;
import com.mq511.pduser.net.NetSubmit_1023;
import com.mq511.pduser.service.FileHelper;
import com.mq511.pduser.service.landDivideServeice;
import com.mq511.pduser.tools.DensityTool;
import com.mq511.pduser.tools.ImageTools;
import com.mq511.pduser.tools.LogUtils;
import com.mq511.pduser.tools.SDTool;
import com.mq511.pduser.tools.StringUtils;
import com.mq511.pduser.view.CircleImageView;
import com.mq511.pduser.view.LoadingDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * 个人中心
 */
public class ActivityUser extends ActivityBase {
    // VIEW
    private ImageView backImg;
    private CircleImageView headImg;
    private Button mPdEdit;
    private TextView nicknameTv;
    private TextView menu1;  // 我的店铺
    private TextView menu2;  // 额外收益
    private TextView menu3;
    private TextView menu4;  // 二维码
    private TextView menu5;  // 预约接车
    private TextView menu6;  // 预约消费
    private TextView menu7;  // 拼车记录
    private TextView menu8;  // 购物记录
    private TextView menu9;  // 开通城市
    private TextView menu10; // 经验值
    private TextView menu11; // 客服中心
    private TextView menu12; //商务合作
    private TextView menu13; //地址管理

    /**
     * Request code for the picker activity; onActivityResult only acts when the returned request
     * code matches this value.
     */
    private final int GET_IMAGE = 1;  // 获取头像图片
    /**
     * Rebuilt on every pick, so settings from an earlier pick never carry over.
     */
    private USER_CAMERA mUSER_CAMERA;
    /**
     * Set in loadUserCamera and read by onActivityResult, both uploads and doModifyUserImg. A new
     * pick started before that chain ends overwrites these values for the rest of the chain.
     */
    private String imgName;
    /**
     * Always imgName plus "_s"; set only after the picker returns OK.
     */
    private String imgNameSmall;
    private String imgPath;
    private String imgPathSmall;

    // handler
    private final int MSG_WHAT_LOAD_IMG_SUCCESS = 1;  // 上传图片成功
    private final int MSG_WHAT_LOAD_IMG_FAIL = 2;     // 上传图片失败
    /**
     * A message with this code carries the server result code in arg1 and its text in obj.
     */
    private final int MSG_WHAT_NET_FAIL = 404;
    /**
     * Built with no explicit Looper, so it uses the looper of the thread that creates the
     * activity. Returning false also lets Handler's own handleMessage run, which does nothing by
     * default.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Sent only after both the big and the small upload report success.
                case MSG_WHAT_LOAD_IMG_SUCCESS:  // 上传图片成功
                    doModifyUserImg();  // 上传新的头像地址到服务端~
                    break;
                case MSG_WHAT_LOAD_IMG_FAIL:  // 上传图片失败
                    // The upload callback has already dismissed the loading dialog before sending
                    // this message.
                    showToast("图片加载失败，检查网络~");
                    break;
                case MSG_WHAT_NET_FAIL:
                    LoadingDialog.dismiss();
                    // An empty server message falls back to the code. For example, arg1 = 500 and
                    // obj = "" show "操作失败! 500".
                    if (StringUtils.isEmpty((String) msg.obj)) {
                        showToast("操作失败! " + msg.arg1);
                    } else {
                        showToast((String) msg.obj);
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = new Intent(this, landDivideServeice.class);
        startService(i);

        // Order matters: the layout must be set before initView looks up views, initView must fill
        // the fields before initListener uses them, and the fetch comes last because its callback
        // writes into those views.
        setContentView(R.layout.aty_user);
        initView();
        initListener();
        getDataFormNet();
    }

    /**
     * Fetches the profile while the loading dialog is shown. optString returns "" for a missing
     * key, so a reply without "name" blanks the label and the cached nickname. A JSON parse error
     * is only printed, and the dialog has already been dismissed by then.
     */
    private void getDataFormNet() {
        LoadingDialog.show(this);
        new NetGet_1022(new NetGet_1022.Callback() {
            @Override
            public void onSuccess(String aJsonResult) {
                LoadingDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(aJsonResult);
                    MyApplication.getInstance().setNickname(jsonObject.optString("name"));
                    MyApplication.getInstance().setHeadImgS(jsonObject.optString("img_s"));
                    MyApplication.getInstance().setInvitCode(jsonObject.optString("invitation_code"));


                    nicknameTv.setText(jsonObject.optString("name"));
                    // For example, a "point" value of 120 shows "经验值(120)".
                    menu10.setText("经验值(" + jsonObject.optString("point") + ")");

                    // Downloads the small avatar named by img_s and shows it.
                    loadUserImg(jsonObject.optString("img_s"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(final int aResult, final String aMsg) {
                // The failure callback posts its dialog and toast work to the UI thread itself.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.dismiss();
                        LogUtils.e("pduser", "错误码：" + aResult + ",错误信息：" + aMsg);
                        if (StringUtils.isEmpty(aMsg)) {
                            showToast("操作失败! " + aResult);
                        } else {
                            showToast(aMsg);
                        }
                    }
                });

            }
        });
    }

    private void initView() {
        backImg = (ImageView) findViewById(R.id.aty_user_back_img);
        headImg = (CircleImageView) findViewById(R.id.aty_user_head_img);
        mPdEdit = (Button) findViewById(R.id.pd_edit);
        nicknameTv = (TextView) findViewById(R.id.aty_user_nickname);
        menu1 = (TextView) findViewById(R.id.aty_user_menu1);
        menu2 = (TextView) findViewById(R.id.aty_user_menu2);
        menu3 = (TextView) findViewById(R.id.aty_user_menu3);
        menu4 = (TextView) findViewById(R.id.aty_user_menu4);
        menu5 = (TextView) findViewById(R.id.aty_user_menu5);
        menu6 = (TextView) findViewById(R.id.aty_user_menu6);
        menu7 = (TextView) findViewById(R.id.aty_user_menu7);
        menu8 = (TextView) findViewById(R.id.aty_user_menu8);
        menu9 = (TextView) findViewById(R.id.aty_user_menu9);
        menu10 = (TextView) findViewById(R.id.aty_user_menu10);
        menu11 = (TextView) findViewById(R.id.aty_user_menu11);
        menu12 = (TextView) findViewById(R.id.aty_user_menu12);
        menu13 = (TextView) findViewById(R.id.aty_user_menu13);

        // Shows cached values from an earlier fetch right away, before the network reply arrives.
        // An avatar download starts here only if a small avatar name is cached.
        nicknameTv.setText(MyApplication.getInstance().getNickname());
        if (!StringUtils.isEmpty(MyApplication.getInstance().getHeadImgS())) {
            loadUserImg(MyApplication.getInstance().getHeadImgS());
        }
    }

    /**
     * Maps the image name to a local path with SDTool, then downloads it there. Only state 1
     * (success) leads to display; any other state is logged and ignored. The method then sets the
     * avatar click listener again, replacing the one set in initListener with the same action.
     */
    private void loadUserImg(String imgName) {
        final String savePath = SDTool.getInstance().getImgDir(imgName);
        new FileHelper(this).downloadFile(imgName, savePath, new FileHelper.OnStateListener() {
            @Override
            public void onState(int error, String msg) {
                LogUtils.e("pduser", "error = " + error + ", msg = " + msg);
                switch (error) {
                    case 1:  // 下载成功
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    File lFile = new File(savePath);
                                    // A file of 512 bytes or less, or one that does not decode, is
                                    // skipped and the old picture stays. The first decode only
                                    // probes the file, so the bitmap is decoded again from a
                                    // stream.
                                    if (lFile.exists() && lFile.isFile()
                                            && lFile.length() > 512L
                                            && BitmapFactory.decodeFile(savePath,
                                            ImageTools.getBitmapOption()) != null) {
                                        // Decodes the file a second time for display. Any
                                        // exception is printed and the previous picture stays.
                                        InputStream is = new FileInputStream(savePath);
                                        Bitmap bitmap = BitmapFactory.decodeStream(is, null, ImageTools.getBitmapOption());
                                        is.close();
                                        headImg.setImageBitmap(bitmap);
                                    }
                                } catch (Exception e) {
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

        // Same action as the listener set in initListener.
        headImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showUploadImg();
            }
        });
    }

    private void initListener() {
        backImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Logs out: resets the user id to 0 and releases app state, then opens the login page.
        // finish() keeps Back from returning to this page.
        mPdEdit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.getInstance().setUserId(0);
                MyApplication.getInstance().release();
                startActivity(ActivityLogin.class);
                finish();
            }
        });
        headImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showUploadImg();
            }
        });

        nicknameTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSetNickNameDialog();
            }
        });
        // Each menu entry opens one page with no extras; this class never reads a result from
        // them.
        menu1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(ActivityShopManager.class);
            }
        });
        menu2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(ActivityExtraIncome.class);
            }
        });
        menu3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(ActivityMagicWorld.class);
            }
        });
        menu4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(ActivityQrCode.class);
            }
        });
        menu5.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(ActivityAppointCar.class);
            }
        });
        menu6.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(ActivityAppointConsume.class);
            }
        });
        menu7.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(ActivityCarpoolRecord.class);
            }
        });
        menu8.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(ActivityBuyRecord.class);
            }
        });
        menu9.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(ActivityOpenCity.class);
            }
        });
        menu10.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(ActivityUserExperience.class);
            }
        });
        menu11.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(ActivityCustomerService.class);
            }
        });
        menu12.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(ActivityBusinessCooperation.class);
            }
        });
        menu13.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(PersonAddress.class);
            }
        });
    }

    private void showUploadImg() {
        new AlertDialog.Builder(this).setTitle("上传图片")
                .setItems(new String[]{"手机拍照", "本地图片"},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Item index 0 is the camera; any other index picks from the
                                // album.
                                if (which == 0) { // 手机拍照
                                    loadUserCamera(USER_CAMERA.CHOOSE_CAMERA);
                                } else { // 本地图片
                                    loadUserCamera(USER_CAMERA.CHOOSE_ALUMB);
                                }
                                dialog.dismiss();
                            }
                        }).show();
    }

    /**
     * Builds the picker options and starts Activity_UserCamera for a result. The output goes to a
     * new file named "user_img_" plus the current milliseconds, so each pick gets its own name.
     * The options travel serialized under "USER_CAMERA_OPT", and the result comes back to
     * onActivityResult with GET_IMAGE.
     */
    private void loadUserCamera(int type) {
        // 创建相机配制信息
        mUSER_CAMERA = new USER_CAMERA();

        mUSER_CAMERA.setCompressQuality(100); // 设置图片压缩质量

        mUSER_CAMERA.setSrcMinSize(100, 100);  // 设置原图最小尺寸

        mUSER_CAMERA.setOutImageSize(600, 600);   // set out img size

        mUSER_CAMERA.setHasDoCrop(false);     // 不裁剪

        // The picker is asked to return its result as a file path. This class reads the image from
        // imgPath, not from the result Intent.
        mUSER_CAMERA.setResultType(USER_CAMERA.resultFilePath); // 设置结果返回方式

        mUSER_CAMERA.setChooseMedia(type);
        imgName = "user_img_" + System.currentTimeMillis();
        imgPath = SDTool.getInstance().getImgDir(imgName);
        LogUtils.i("pduser", "imgPath = " + imgPath);
        mUSER_CAMERA.setSaveFilePath(imgPath);

        Bundle loBundle = new Bundle();
        loBundle.putSerializable("USER_CAMERA_OPT", mUSER_CAMERA);

        Intent intent = new Intent();
        intent.setClass(this, Activity_UserCamera.class);
        intent.putExtras(loBundle);

        startActivityForResult(intent, GET_IMAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            LogUtils.i("pduser", "resultCode == RESULT_OK");
            switch (requestCode) {
                case GET_IMAGE:
                    LogUtils.i("pduser", "我拿图片回来了……");
                    if (!StringUtils.isEmpty(imgPath)) { // 压缩大图
                        imgNameSmall = imgName + "_s";
                        imgPathSmall = SDTool.getInstance().getImgDir(imgNameSmall);

                        // Uploads start only if the reduced copy is written. On false, nothing is
                        // uploaded and no message is shown.
                        if (ImageTools.saveBigImgToSmall(imgPath, imgPathSmall,
                                imgNameSmall, 200)) {
                            uploadImgBig();
                        }
                    }
                    break;
            }
        }
        // Called for every result, handled or not.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 上传大图
     */
    private void uploadImgBig() {
        // Uploads the big file under imgName. State 1 chains into the small upload and leaves the
        // loading dialog open. State -1 dismisses the dialog and posts the failure message. Any
        // other state is ignored.
        LogUtils.e("pduser", "上传图片中 imgName = " + imgName);
        LoadingDialog.show(this);
        FileHelper fh = new FileHelper(this);
        fh.uploadFile(imgPath, imgName, new FileHelper.OnStateListener() {
            @Override
            public void onState(int error, String msg) {
                if (error == 1) {
                    LogUtils.e("pduser", "上传图片成功 imgName = " + imgName);
                    uploadImgSmall();
                } else if (error == -1) {
                    LoadingDialog.dismiss();
                    LogUtils.e("pduser", "上传图片失败 imgName = " + imgName);
                    mHandler.sendEmptyMessage(MSG_WHAT_LOAD_IMG_FAIL);
                }
            }
        });
    }

    /**
     * 上传小图
     */
    private void uploadImgSmall() {
        // Uploads the reduced copy. On success it posts MSG_WHAT_LOAD_IMG_SUCCESS, and the handler
        // then submits the names. The dialog stays open until that submit finishes.
        LogUtils.e("pduser", "上传图片中 imgNameSmall = " + imgNameSmall);
        LoadingDialog.show(this);
        FileHelper fh = new FileHelper(this);
        fh.uploadFile(imgPathSmall, imgNameSmall, new FileHelper.OnStateListener() {
            @Override
            public void onState(int error, String msg) {
                if (error == 1) {
                    LogUtils.e("pduser", "上传图片成功 imgNameSmall = " + imgNameSmall);
                    mHandler.sendEmptyMessage(MSG_WHAT_LOAD_IMG_SUCCESS);
                } else if (error == -1) {
                    LoadingDialog.dismiss();
                    LogUtils.e("pduser", "上传图片失败 imgNameSmall = " + imgNameSmall);
                    mHandler.sendEmptyMessage(MSG_WHAT_LOAD_IMG_FAIL);
                }
            }
        });
    }

    /**
     * Opens a dialog for editing the nickname, prefilled with the cached value. On confirm, the
     * same submit request used for the avatar is sent with the cached big and small image names,
     * so only the nickname changes on the server.
     */
    private void showSetNickNameDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("更改昵称");

        final EditText input = new EditText(this);
        //设置输入框最小高度以及长度过滤
        input.setMinHeight(DensityTool.dipTopx(this, 40.0F));
        // Caps the text at 16 characters as it is typed or pasted.
        InputFilter[] filters = {new InputFilter.LengthFilter(16)};
        input.setFilters(filters);
        input.setText(MyApplication.getInstance().getNickname());
        // setPadding and the margins below take raw pixels, not dp.
        input.setPadding(20, 20, 20, 20);
        LinearLayout linearLayout = new LinearLayout(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = 20;
        params.rightMargin = 20;
        params.topMargin = 10;
        params.bottomMargin = 10;
        linearLayout.addView(input, params);
        builder.setView(linearLayout);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Input is trimmed first, so spaces alone count as empty and only trigger the
                // toast. The dialog closes either way.
                final String inputStr = input.getText().toString().trim();
                if (StringUtils.isEmpty(inputStr)) {
                    showToast("请输入昵称~");
                } else {
                    LoadingDialog.show(ActivityUser.this);
                    new NetSubmit_1023(MyApplication.getInstance().getHeadImgB(),
                            MyApplication.getInstance().getHeadImgS(),
                            inputStr,
                            new NetSubmit_1023.Callback() {
                                @Override
                                public void onSuccess(String aJsonResult) {
                                    // Updates the label and the cache only after the server
                                    // accepts the change, so a failure leaves the old nickname in
                                    // both places.
                                    LoadingDialog.dismiss();
                                    showToast("昵称修改成功！");
                                    nicknameTv.setText(inputStr);
                                    MyApplication.getInstance().setNickname(inputStr);
                                }

                                @Override
                                public void onFail(int aResult, String aMsg) {
                                    // Failure goes through mHandler, which dismisses the dialog
                                    // and shows the server text or code.
                                    Message msg = new Message();
                                    msg.what = MSG_WHAT_NET_FAIL;
                                    msg.arg1 = aResult;
                                    msg.obj = aMsg;
                                    mHandler.sendMessage(msg);
                                }
                            });
                }
            }
        });
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }

    /**
     * Submits the new image names with the current nickname. The loading dialog opened by
     * uploadImgBig is dismissed here on success, or by the handler on failure. On success the
     * cache is updated, so a later nickname edit resends the new image names.
     */
    private void doModifyUserImg() {
        new NetSubmit_1023(imgName,
                imgNameSmall,
                MyApplication.getInstance().getNickname(),
                new NetSubmit_1023.Callback() {
                    @Override
                    public void onSuccess(String aJsonResult) {
                        LoadingDialog.dismiss();
                        // Shows the local reduced copy directly, without downloading it again.
                        headImg.setImageBitmap(BitmapFactory.decodeFile(imgPathSmall));
                        MyApplication.getInstance().setHeadImgS(imgNameSmall);
                        MyApplication.getInstance().setHeadImgB(imgName);
                    }

                    @Override
                    public void onFail(int aResult, String aMsg) {
                        Message msg = new Message();
                        msg.what = MSG_WHAT_NET_FAIL;
                        msg.arg1 = aResult;
                        msg.obj = aMsg;
                        mHandler.sendMessage(msg);
                    }
                });
    }
}
