/*
 * Tests ReportListActivity and EditReportActivity: each of the five category rows starts the edit
 * screen with the report extras and a one-letter type, and saving sends the text to the
 * TestSupport server and finishes both screens. reportList builds the list with reportType "user"
 * and the given uId, which the edit screen is then checked to carry.
 */
package com.meltatia.bomm.event.activity;

import static com.meltatia.bomm.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meltatia.bomm.R;
import com.meltatia.bomm.TestSupport;
import com.meltatia.bomm.TestSupport.Client;
import com.meltatia.bomm.common.http.IsHint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Reporting a user: the category's letter, the counter, empty text, closing both screens. */
@RunWith(RobolectricTestRunner.class)
public class ReportListActivityTest {

	private ReportListActivity reportList(String uId) {
		return Robolectric.buildActivity(ReportListActivity.class, new Intent(RuntimeEnvironment.getApplication(), ReportListActivity.class)
				.putExtra("reportType", "user").putExtra("uId", uId)).setup().get();
	}

	@Test
	public void eachCategorySendsItsLetter() {
		ReportListActivity list = reportList("42");
		// The row order matches the letter string, so row i must send the i-th letter, e.g.
		// rl_rl_violence at i = 1 sends "V".
		int[] rows = { R.id.rl_rl_rubbish, R.id.rl_rl_violence, R.id.rl_rl_pornographic, R.id.rl_rl_reactionary, R.id.rl_rl_other };
		for (int i = 0; i < rows.length; i++) {
			list.findViewById(rows[i]).performClick();
			// getNextStartedActivity consumes the intent, so each loop pass sees only its own
			// click's intent.
			Intent next = shadowOf(list).getNextStartedActivity();
			assertEquals(EditReportActivity.class.getName(), next.getComponent().getClassName());
			assertEquals("AVSPO".substring(i, i + 1), next.getStringExtra("type"));
			assertEquals("42", next.getStringExtra("uId"));
			assertEquals("user", next.getStringExtra("reportType"));
		}
	}

	@Test
	public void reportingAUserSendsTheTextAndClosesBothScreens() throws Exception {
		TestSupport.loginApp("13800050011");
		// The reported uid belongs to a second user signed up on the server, so the report targets
		// a real account.
		ReportListActivity list = reportList(Client.login("13800050012").user.getUid());
		list.findViewById(R.id.rl_rl_other).performClick();
		EditReportActivity edit = Robolectric.buildActivity(EditReportActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		View save = edit.findViewById(R.id.rl_save);
		assertEquals(View.VISIBLE, save.getVisibility());

		// a request shows its progress dialog at once
		Dialog before = ShadowDialog.getLatestDialog();
		save.performClick();
		// Runs posted work, so a request, had one started, would already have shown its dialog.
		shadowOf(Looper.getMainLooper()).idle();
		assertSame("empty text was sent", before, ShadowDialog.getLatestDialog());

		EditText reason = (EditText) edit.findViewById(R.id.et_report_content);
		reason.setText("骚扰");
		// Two typed characters leave 198 on the counter.
		assertEquals("198", ((TextView) edit.findViewById(R.id.tv_report_number)).getText().toString());
		save.performClick();
		idleUntil(() -> edit.isFinishing() && list.isFinishing());
		// The flag is static and set by the successful report; it is cleared so it cannot leak
		// into other tests.
		assertTrue(IsHint.reportUser);
		IsHint.reportUser = false;
	}
}
