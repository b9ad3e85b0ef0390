/*
 * Robolectric tests of the mail and help screens and of the debug log. The mail screen must refuse
 * to send until both names and a valid address are filled in, then start a chooser wrapping an
 * ACTION_SEND. Help shows its text, and every Debug.out line is mirrored into ACRA's debug_info
 * custom data.
 */
package com.pelsaRex.lib;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.acra.ACRA;
import org.acra.ErrorReporter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MailHelpTest {

	static EditText field(Activity a, int id) {
		return (EditText) a.findViewById(id);
	}

	@Test
	public void mailChecksEveryFieldThenHandsTheInvitationToTheMailApp() throws Exception {
		Activity mail = Screens.open(Screens.home(), R.id.ibmail).get();
		// With every field empty nothing is started, and each field's hint becomes its error
		// message.
		assertNull(Screens.click(mail, R.id.ivSend));
		assertEquals("Enter valid name", field(mail, R.id.inSenderName).getHint().toString());
		assertEquals("Enter valid name", field(mail, R.id.inRecipentName).getHint().toString());
		assertEquals("Enter valid e-mail", field(mail, R.id.inRecipentMail).getHint().toString());

		field(mail, R.id.inSenderName).setText("Sam");
		field(mail, R.id.inRecipentName).setText(" Ana ");
		// An address without a dot in its domain is still refused.
		field(mail, R.id.inRecipentMail).setText("ana@example");
		assertNull(Screens.click(mail, R.id.btnTempSend));

		field(mail, R.id.inRecipentMail).setText("ana@example.org");
		Intent chooser = Screens.click(mail, R.id.btnTempSend);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertArrayEquals(new String[] {"ana@example.org"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Sam invites you to visit "));
		String body = send.getStringExtra(Intent.EXTRA_TEXT);
		// The recipient name is trimmed before it goes into the greeting.
		assertTrue(body.startsWith("Dear Ana,\n\nYour friend, Sam thought"));
		assertFalse(mail.isFinishing());
		Screens.assertFooterOpensScreens(mail, R.id.ibplay, R.id.ibstorygames, R.id.ibhelp);
	}

	@Test
	public void helpShowsItsTextAndOpensScreens() throws Exception {
		Activity help = Screens.open(Screens.home(), R.id.ibhelp).get();
		assertEquals(help.getString(R.string.help_text_1), ((TextView) help.findViewById(R.id.TextView01)).getText().toString());
		Screens.assertFooterOpensScreens(help, R.id.ibplay, R.id.ibmail, R.id.ibstorygames);
		// A fresh help screen is built so that its home button's finishing is checked apart from
		// the footer clicks.
		help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		help.findViewById(R.id.bHomeButton).performClick();
		assertTrue(help.isFinishing());
	}

	@Test
	public void debugLogReachesTheCrashReport() throws Exception {
		Screens.launch();
		assertTrue(RuntimeEnvironment.getApplication() instanceof AcraApplication);
		assertEquals("YOUR_FORM_KEY", ACRA.getConfig().formKey());
		Debug.out("MAIL", "probe");
		Debug.out("", "plain");
		String info = ErrorReporter.getInstance().getCustomData("debug_info");
		// The custom data holds exactly the text Debug keeps.
		assertEquals(Debug.getText(), info);
		// Each line is [HH:MM:SS.mmm], then TAG: and the message; an empty tag drops the TAG:
		// part, and (?s)(.*\n)? allows earlier log lines before the two probes.
		assertTrue(info, info.matches("(?s)(.*\\n)?\\[\\d\\d:\\d\\d:\\d\\d\\.\\d\\d\\d\\] MAIL: probe\\n\\[[0-9:.]{12}\\] plain\\n"));
	}
}
