package com.meltatia.bomm.common.util;

import android.os.Handler;

import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.meltatia.bomm.event.pojo.Certificate;
import com.meltatia.bomm.event.pojo.Release;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Uploads images one at a time to Qiniu, pairing releases.get(i) with certificates.get(i), and
 * reports to a Handler: 1313 with cumulative progress, 1314 when every image succeeds, and 1 on a
 * failed upload. The static index, cancel flag and last progress carry the state from each
 * completion callback to the next call, so sequences running at the same time would share them.
 */
public class UploadUtil {
	/**
	 * 0 means a new sequence starts. It is reset to 0 on success of the last image and on failure.
	 */
	private static int index = 0;//记录上传到第几个图片
	/**
	 * 可以随时停止上传的标志
	 */
	private static volatile boolean isCancelled = false;
	/**
	 * The last progress value sent, so 1313 goes out only when the value rises.
	 */
	private static int beforePrograss = 0;
	
	public static boolean isRelease = false;

	/**
	 * 依次上传要发布的图片，每张图片使用对应的token
	 * @param handler 
	 * @param releases 要发布的图片
	 * @param certificates 上传用的token
	 */
	public static void uploadImage(final Handler handler, final ArrayList<Release> releases
		, final ArrayList<Certificate> certificates) {
		if (index == 0) {
			// A new sequence: a cancel or the progress of an earlier one no longer holds.
			isCancelled = false;
			beforePrograss = 0;
		}
		UploadManager uploadManager = newUploadManager();
		
		// certificates must hold at least as many entries as releases, because both are read at
		// the same index.
		uploadManager.put(releases.get(index).getPath(), null, certificates.get(index).getToken(), new UpCompletionHandler() {
			@Override
			public void complete(String key, ResponseInfo rinfo, JSONObject response) {
				if(rinfo.isOK()) {
					// On success the next image starts from inside this callback. After the last
					// image, index and progress are reset before 1314 so that a later call begins
					// anew.
					index++;
					if(index == releases.size()) {
						index = 0;
						beforePrograss = 0;
						
						handler.sendEmptyMessage(1314);
					} else {
						uploadImage(handler, releases, certificates);
					}
				} else {
					// A failure raises the cancel flag and resets index. The next sequence clears
					// the flag because it starts at index 0.
					isCancelled = true;
					index = 0;
					handler.sendEmptyMessage(1);
				}
			}
		}, //上传之后的回调
		new UploadOptions(null, null, false, new UpProgressHandler() {
			@Override
			public void progress(String key, double uploadPercent) {
				// Counts 100 per finished image plus the current percent. For example, the third
				// image (index 2) at 40% gives 240, and n images end near n*100.
				int prograss = (int) (uploadPercent * 100 + index * 100);
				if(prograss > beforePrograss) {
					handler.sendMessage(handler.obtainMessage(1313, prograss));
					beforePrograss = prograss;
				}

			}
		}, //进度
		new UpCancellationSignal() {
			@Override
			public boolean isCancelled() {
				return isCancelled;//如果返回true，停止上传
			}
		}));
	}
	
	/**
	 * 上传管理器：设置了 bomm.upload.url 时上传到该地址（不查外部 DNS），否则用 SDK 默认的区域
	 */
	public static UploadManager newUploadManager() {
		String url = System.getProperty("bomm.upload.url");
		if (url == null) {
			return new UploadManager();
		}
		ServiceAddress address = new ServiceAddress(url);
		// One address is used for both entries of the Zone.
		return new UploadManager(new Configuration.Builder().zone(new Zone(address, address)).dns(null).build());
	}

	public static void cancell() {
		// The flag is volatile, so the upload thread that polls the cancellation signal sees the
		// change.
		isCancelled = true;
	}
}
