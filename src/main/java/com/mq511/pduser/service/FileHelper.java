/*
 * Wraps the OSS SDK to move files between local paths and the "pdimg" bucket. The constructor
 * configures the shared static OSSService, setting the host, a private ACL, a signing token
 * generator, a client clock and timeouts, and the instance methods rely on that configuration.
 * Uploads and downloads each start their SDK call on a new thread and report progress and outcome
 * through the OnStateListener codes 1, 0 and -1. A download first checks whether a decodable image
 * already exists at the save path, and if so it skips the network.
 */
package com.mq511.pduser.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alibaba.sdk.android.oss.callback.DeleteCallback;
import com.alibaba.sdk.android.oss.callback.GetFileCallback;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.AccessControlList;
import com.alibaba.sdk.android.oss.model.AuthenticationType;
import com.alibaba.sdk.android.oss.model.ClientConfiguration;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.model.TokenGenerator;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSData;
import com.alibaba.sdk.android.oss.storage.OSSFile;
import com.alibaba.sdk.android.oss.util.OSSLog;
import com.alibaba.sdk.android.oss.util.OSSToolKit;
import com.mq511.pduser.tools.ImageTools;
import com.mq511.pduser.tools.LogUtils;
import com.mq511.pduser.tools.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;

public class FileHelper {

	public static final String bucketName = "pdimg";
	private static final String accessKey = "YOUR_OSS_ACCESS_KEY";
	private static final String screctKey = "YOUR_OSS_SECRET_KEY";
	public static final String srcFileDir = "http://oss-cn-beijing.aliyuncs.com/";
	/**
	 * The service is static and shared across all FileHelper instances, so each constructor call
	 * reconfigures the same service object.
	 */
	public static OSSService ossService = OSSServiceProvider.getService();
	/**
	 * The bucket is reassigned by every upload, download and delete before use, so it only holds
	 * the bucket looked up most recently.
	 */
	private OSSBucket bucket;

	public FileHelper(Context context) {
		OSSLog.enableLog();
		ossService.setApplicationContext(context);
		ossService.setGlobalDefaultHostId("oss-cn-beijing.aliyuncs.com");
		ossService.setGlobalDefaultACL(AccessControlList.PRIVATE);
		ossService.setAuthenticationType(AuthenticationType.ORIGIN_AKSK);
		// Signs each request. The string to sign is the method, MD5, content type and date
		// separated by newlines, followed by the OSS headers and the resource with no newline
		// between them, and it is passed with the key pair to OSSToolKit.generateToken.
		ossService.setGlobalDefaultTokenGenerator(new TokenGenerator() {
			@Override
			public String generateToken(String httpMethod, String md5, String type, String date,
                                        String ossHeaders, String resource) {
				String content = new StringBuilder().append(httpMethod).append("\n").append(md5).append("\n").append(type)
						.append("\n").append(date).append("\n").append(ossHeaders).append(resource).toString();
				return OSSToolKit.generateToken(accessKey, screctKey, content);
			}
		});
		// Gives the SDK the current device time in epoch seconds, read once when the helper is
		// built.
		ossService.setCustomStandardTimeWithEpochSec(System.currentTimeMillis() / 1000);
		ClientConfiguration conf = new ClientConfiguration();
		conf.setConnectTimeout(15 * 1000); // 连接超时15秒
		conf.setSocketTimeout(15 * 1000); // socket超时15秒
		conf.setMaxConnections(50); // 最大并发请求数
		ossService.setClientConfiguration(conf);
	}

	/**
	 * 上传文件
	 * @param uploadPath 文件路径
	 * @param uploadName 文件名
	 * @param onStateListener 上传监听器
	 */
	public void uploadFile(final String uploadPath ,final String uploadName, final OnStateListener onStateListener) {

		if(StringUtils.isEmpty(uploadName) || "null".equals(uploadName)){//--空文件名自动返回
			if (onStateListener != null) {
				onStateListener.onState(-1, "上传失败!uploadName错误");
			}
			return;
		}
		// The bucket lookup and upload setup run on a new thread, so the method returns before any
		// listener call except the empty-name failure.
		new Thread(new Runnable() {
			@Override
			public void run() {
				bucket = ossService.getOssBucket(bucketName);
				OSSFile data = ossService.getOssFile(bucket, uploadName);
				try {
					data.setUploadFilePath(uploadPath, "raw/binary");
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				data.uploadInBackground(new SaveCallback() {

					@Override
					public void onSuccess(String objectKey) {
						LogUtils.e("pduser", "上传成功! - " + objectKey + " upload success!");
						if (onStateListener != null) {
							onStateListener.onState(1, "上传成功!");
						}
					}

					@Override
					public void onFailure(String objectKey, OSSException ossException) {
						LogUtils.e("pduser", "上传失败! - upload " + objectKey + " failed!\n"
								+ ossException.toString());
						if (onStateListener != null) {
							onStateListener.onState(-1, "上传失败!");
						}
					}

					@Override
					public void onProgress(String objectKey, int byteCount, int totalSize) {
						LogUtils.e("pduser", "[onProgress] - current upload " + objectKey + " bytes: " + byteCount
								+ " in total: " + totalSize);
						// The message is the whole-number percentage done. For example, 250 of
						// 1000 bytes gives 250*100/1000 = "25".
						if (onStateListener != null) {
							//--返回上传进度
							onStateListener.onState(0, String.valueOf(byteCount*100/totalSize));
						}
					}
				});
			}
		}).start();
	}

	/**
	 * 下载文件
	 * @param downloadName 文件名
	 * @param savePath 保存路径
	 * @param onStateListener 下载监听器
	 */
	public void downloadFile(final String downloadName, final String savePath, final OnStateListener onStateListener) {
		try {
			if(StringUtils.isEmpty(downloadName) || "null".equals(downloadName)){//--空文件名自动返回
				if (onStateListener != null) {
					onStateListener.onState(-1, "下载失败!路径错误");
				}
				return;
			}
			File lFile = new File(savePath);
			// A file over 512 bytes counts as a possible cached copy. It is used only if
			// BitmapFactory can decode it, so a partial or non-image file is downloaded again to
			// savePath.
			if (lFile.exists() && lFile.isFile() && lFile.length() > 512) {//--文件有效(>512byte)
				Bitmap bmp = BitmapFactory.decodeFile(savePath, ImageTools.getBitmapOption());
				if (null != bmp) {
					LogUtils.i("pduser", "从SD卡获取图片~~");
					if (onStateListener != null) {
						onStateListener.onState(1, "从SD卡获取图片成功!");
					}
				} else {
					// The decode failed, so the object is fetched from the bucket to the same
					// path. This branch and the else branch below run the same download code.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								bucket = ossService.getOssBucket(bucketName);
								OSSFile bigFile = ossService.getOssFile(bucket, downloadName);
								bigFile.downloadToInBackground(savePath, new GetFileCallback() {
									@Override
									public void onFailure(String objectKey, OSSException ossException) {
										if (onStateListener != null) {
											onStateListener.onState(-1, "下载失败!");
										}
									}
									@Override
									public void onSuccess(String objectKey, String filePath) {
										if (onStateListener != null) {
											onStateListener.onState(1, "下载成功!");
										}
									}
									@Override
									public void onProgress(String objectKey, int byteCount, int totalSize) {
										if (onStateListener != null) {
											// Download progress messages carry the object key and
											// the raw byte counts rather than a percentage, unlike
											// upload progress.
											onStateListener.onState(0, "下载进度：" + objectKey + ", " + byteCount + ", " + totalSize);
										}
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
				}
			} else {
				// No usable file of over 512 bytes exists at savePath, so the object is downloaded
				// there.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							bucket = ossService.getOssBucket(bucketName);
							OSSFile bigFile = ossService.getOssFile(bucket, downloadName);
							bigFile.downloadToInBackground(savePath, new GetFileCallback() {
								@Override
								public void onFailure(String objectKey, OSSException ossException) {
									if (onStateListener != null) {
										onStateListener.onState(-1, "下载失败!");
									}
								}
								@Override
								public void onSuccess(String objectKey, String filePath) {
									if (onStateListener != null) {
										onStateListener.onState(1, "下载成功!");
									}
								}
								@Override
								public void onProgress(String objectKey, int byteCount, int totalSize) {
									if (onStateListener != null) {
										onStateListener.onState(0, "下载进度：" + objectKey + ", " + byteCount + ", " + totalSize);
									}
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 异步删除文件
	 */
	public void asyncDelete() {
		// Always deletes the fixed key "upload.txt". The results are only logged, and nothing is
		// reported to a caller.
		bucket = ossService.getOssBucket(bucketName);
		OSSData data = ossService.getOssData(bucket, "upload.txt");
		data.deleteInBackground(new DeleteCallback() {
			@Override
			public void onSuccess(String objectKey) {
				LogUtils.d("pduser", "[onSuccess] - delete " + objectKey + " success!");
			}
			@Override
			public void onFailure(String objectKey, OSSException ossException) {
				LogUtils.e("pduser", "[onFailure] - delete " + objectKey + " failed!\n" + ossException.toString());
			}
		});
	}

	/**
	 * 上传下载监听器返回<br>
	 * 返回当前状态，1成功，0正在进行，-1失败<br>
	 * 以及相应消息或者进度
	 */
	public static interface OnStateListener {
		/**
		 * msg holds a bare percentage during upload progress but a text line with the key and byte
		 * counts during download progress, so callers must handle both forms.
		 */
		public abstract void onState(int flag,String msg);
	}
}
