/*
 * Drives PhoneLoginActivity against the test server. Typing a phone enables the code button, a
 * code request starts a seconds countdown, and a login with the server's code opens MainActivity
 * and saves the account. setUp builds the activity once the server is in place. requestCode and
 * login carry a test through those steps and wait on the main looper for each result. Other tests
 * cover a wrong code, the button enabling rules, the end of the countdown, the back key and the
 * agreement screen.
 */
package com.meltatia.bomm.user.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.Html;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.meltatia.bomm.R;
import com.meltatia.bomm.TestSupport;
import com.meltatia.bomm.common.util.MapUtil;
import com.meltatia.bomm.common.util.ProgressDialogUtil;
import com.meltatia.bomm.event.activity.MainActivity;
import com.meltatia.bomm.user.util.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Locale;

/** The phone login: verify code with its countdown, login with or without a location fix, the agreement. */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginActivityTest {

	private PhoneLoginActivity activity;
	private EditText phone;
	private EditText code;
	private Button getCode;
	private Button login;

	@Before
	public void setUp() {
		TestSupport.server();
		activity = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
		phone = (EditText) activity.findViewById(R.id.et_phone_number);
		code = (EditText) activity.findViewById(R.id.et_verify_code);
		getCode = (Button) activity.findViewById(R.id.get_verify_code);
		login = (Button) activity.findViewById(R.id.btn_phone_login);
	}

	/** Types the phone, asks for a code and waits for the countdown to show. */
	private void requestCode(String number) throws Exception {
		phone.setText(number);
		getCode.performClick();
		TestSupport.idleUntil(() -> getCode.getText().toString().matches("\\d+s"));
	}

	/** Types the code, logs in and waits for the next screen. */
	private Intent login(String verifyCode) throws Exception {
		code.setText(verifyCode);
		assertTrue(login.isEnabled());
		login.performClick();
		Intent[] next = new Intent[1];
		// The one-element array lets the lambda hand out the started intent, because a lambda
		// cannot assign a local variable.
		TestSupport.idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	@Test
	public void codeAndLoginOpenMainAndSaveAccount() throws Exception {
		assertNull(phone.getBackground()); // the fields sit on the white panel
		assertTrue(activity.findViewById(android.R.id.title).getPaddingLeft() > 0); // the default title keeps off the edge
		assertFalse(getCode.isEnabled());
		requestCode("13800000001");
		// During the countdown the code button stays disabled, and login stays disabled because
		// the code field is still empty.
		assertFalse(getCode.isEnabled());
		assertFalse(login.isEnabled());

		Intent next = login(TestSupport.server().lastCode("13800000001"));
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
		assertEquals("", UserInfo.initUser.getCity()); // no fix: lat and lon went as "#"
		SharedPreferences saved = activity.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// The preferences hold the same account and password as the logged-in user, and the
		// password is not empty.
		assertEquals(UserInfo.initUser.getBommAccount(), saved.getString("account", null));
		assertEquals(UserInfo.initUser.getPassword(), saved.getString("password", null));
		assertFalse(UserInfo.initUser.getPassword().isEmpty());
	}

	@Test
	public void loginPostsTheLocationFix() throws Exception {
		TestSupport.locate(39.9, 116.4);
		requestCode("13800000002");
		login(TestSupport.server().lastCode("13800000002"));
		assertEquals(39.9, MapUtil.latitude, 0.01);
		// The city is the fix formatted to two decimals with Locale.ROOT, so 39.9 and 116.4 become
		// "39.90,116.40" whatever the device locale is.
		assertEquals(String.format(Locale.ROOT, "%.2f,%.2f", MapUtil.latitude, MapUtil.longitude), UserInfo.initUser.getCity());
	}

	@Test
	public void wrongCodeShowsFailureAndStays() throws Exception {
		// No code was ever requested for this phone, so "0000" fails with the failure toast,
		// nothing starts and the screen stays.
		phone.setText("13800000003");
		code.setText("0000");
		login.performClick();
		String failure = activity.getString(R.string.login_failure);
		TestSupport.idleUntil(() -> failure.equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void buttonsNeedTheirFields() {
		// A code without a phone leaves login disabled. Once the phone is typed, getCode and login
		// each follow their own fields.
		code.setText("1234");
		assertFalse(login.isEnabled());
		phone.setText("13800000004");
		assertTrue(getCode.isEnabled());
		code.setText("12345");
		assertTrue(login.isEnabled());
		code.setText("");
		assertFalse(login.isEnabled());
		phone.setText("");
		assertFalse(getCode.isEnabled());
	}

	@Test
	public void countdownEndsWithAskAgain() throws Exception {
		requestCode("13800000005");
		// Advancing the looper clock 60 seconds runs the countdown to its end, which restores the
		// ask-again text and enables the button.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals(activity.getString(R.string.text_login_btn_again_verify_code), getCode.getText().toString());
		assertTrue(getCode.isEnabled());
	}

	@Test
	public void backClosesProgressDialogElseGoesHome() throws Exception {
		phone.setText("13800000006");
		getCode.performClick();
		// The looper runs one task at a time until the progress dialog is up, so the back press
		// lands while the code request is still open.
		while (!ProgressDialogUtil.isShow) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		// The first back closes the dialog and starts nothing. Only a second back, with no dialog
		// showing, starts the home intent.
		activity.onBackPressed();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());

		activity.onBackPressed();
		assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void agreementShowsTitleAndTextAndBackReturns() {
		activity.findViewById(R.id.tv_agreement).performClick();
		BommAgreementActivity agreement = Robolectric.buildActivity(BommAgreementActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		assertEquals(activity.getString(R.string.title_activity_bomm_agreement), ((TextView) agreement.findViewById(R.id.tv_title)).getText().toString());
		// The agreement text is the string resource rendered through Html.fromHtml, so tags in the
		// resource are not compared as raw text.
		String text = Html.fromHtml(activity.getString(R.string.text_agreement_tv_content)).toString();
		assertEquals(text, ((TextView) agreement.findViewById(R.id.tv_agreement_content)).getText().toString());
		agreement.findViewById(R.id.rl_back).performClick();
		assertTrue(agreement.isFinishing());
	}
}
