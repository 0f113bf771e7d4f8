/*
 * Background login: sends the phone number and verify code as a URL-encoded form by POST to the
 * login path, prints up to the first 100 bytes of the reply, then tells the handler 1 on success
 * or 0 on any exception.
 */
package com.meltatia.bomm.user.task;

import android.content.Context;
import android.os.Handler;

import com.meltatia.bomm.common.http.HttpURL;
import com.meltatia.bomm.task.AbstaractTask;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class LoginTask extends AbstaractTask {

	public LoginTask(String verifyCode, String loginName, Context context,Handler handler) {
		// Login name goes first and the code second, the order run reads them by index, even
		// though the constructor takes the code first.
		this.taskParam = new String[]{loginName,verifyCode};
		this.context = context;
		this.uiHandler = handler;
	}

	@Override
	public void run() {
		System.out.println("-----------------login task run");
		try{
			// The base address comes from the bomm.base.url system property, falling back to a
			// built-in default, with the login path appended.
			URL url = new URL(System.getProperty("bomm.base.url", "https://api.app.example/app") + HttpURL.PHONE_LOGIN);
			HttpURLConnection http = (HttpURLConnection) url.openConnection();
			http.setDoInput(true);
			http.setDoOutput(true);
			http.setRequestMethod("POST");
			http.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			OutputStream out = http.getOutputStream();
			// A null value is sent as empty; others are UTF-8 URL-encoded, so "a+b" becomes
			// "a%2Bb" and cannot split the form.
			String phone = taskParam[0] == null ? "" : URLEncoder.encode(taskParam[0], "UTF-8");
			String code = taskParam[1] == null ? "" : URLEncoder.encode(taskParam[1], "UTF-8");
			String req = "phone=" + phone + "&verifyCode=" + code + "&lat=#&lon=#";
			byte[] body = req.getBytes("UTF-8");
			out.write(body);
			out.flush();
			out.close();
		
			InputStream in = http.getInputStream();
			// 只读取响应的前100个字节
			byte[] data = new byte[100];
			in.read(data);
			in.close();
			http.disconnect();
			System.out.println(new String(data,"UTF-8"));
			// Sent only after the response is read. A failure (no network, an error status) sends 0.
			uiHandler.sendEmptyMessage(1);
		}catch (Exception e) {
			e.printStackTrace();
			uiHandler.sendEmptyMessage(0);
		}
	}

}
