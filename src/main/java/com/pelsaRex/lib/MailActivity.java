/*
 * Shows a full-screen invitation form and sends it by mail once it is valid. Both send views run
 * checkSend. checkSend reads and trims the three fields, marks every field that fails, and passes
 * a composed invitation to Utilities.sendEmail only when none fail. The other buttons open another
 * screen and close this one, while home just closes it.
 */
package com.pelsaRex.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

public class MailActivity extends Activity implements View.OnClickListener
{	
	@Override
	public void onCreate(Bundle icicle)
	{
		// Full screen without a title bar
		super.onCreate(icicle);
		// Window features must be requested before the setContentView call below, or Android
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window win = getWindow();
		win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.mail);
		
        findViewById(R.id.bHomeButton).setOnClickListener(this);
        findViewById(R.id.ibplay).setOnClickListener(this);
        findViewById(R.id.ibstorygames).setOnClickListener(this);
        findViewById(R.id.ibhelp).setOnClickListener(this);
        // Two separate views, ivSend and btnTempSend, both lead to the same check.
        findViewById(R.id.ivSend).setOnClickListener(this);
        findViewById(R.id.btnTempSend).setOnClickListener(this);
	}
	
	private void checkSend() {
		// ok starts true and each failing field clears it. All three checks still run, so every
		// bad field is marked in one tap.
		boolean ok = true;
		String senderName;
		String recipentName;
		String recipentMail;
		
		EditText eSenderName  = (EditText)findViewById(R.id.inSenderName);
		// Trimming makes a name of only spaces count as empty.
		senderName = eSenderName.getText().toString().trim();
		if (senderName.length() == 0) {
			eSenderName.setHint("Enter valid name");
			ok=false;
		}
		EditText eRecipentName = (EditText)findViewById(R.id.inRecipentName);
		recipentName = eRecipentName.getText().toString().trim();
		if (recipentName.length() == 0) {
			eRecipentName.setHint("Enter valid name");
			ok=false;
		}
		EditText eRecipentMail = (EditText)findViewById(R.id.inRecipentMail);
		recipentMail = eRecipentMail.getText().toString().trim();
		// An empty address fails on length before isEmailValid is asked.
		if (recipentMail.length() == 0 || !Utilities.isEmailValid(recipentMail)) {
			eRecipentMail.setHint("Enter valid e-mail");
			// The hint shows only in an empty field, so a malformed address gets the error too.
			eRecipentMail.setError("Enter valid e-mail");
			ok=false;
		}
		
		if (ok) {
			String[] address = new String[]{recipentMail};
			// For a sender named Ann the subject reads "Ann invites you to visit Molly Moccasins".
			String subject = senderName + " invites you to visit Molly Moccasins";
			String msg = "";
			msg +="Dear " + recipentName + ",\n\n";
			msg +="Your friend, " + senderName +" thought you would like the animated adventure stories, games and activities of Molly Moccasins on the Molly Moccasins app.\n\n";
			msg +="Search for \"Molly Moccasins\" in the app section! New animated adventure stories are added all the time.\n\n";
			msg +="Let the adventures begin on-the-go with Molly Moccasins and the Molly Moccasins app!";

			// The form stays open after this call, unlike with the navigation buttons.
			Utilities.sendEmail(this, address, subject, msg);
		}
	}

	public void onClick(View v) {
		if (v.getId() == R.id.bHomeButton) {
			finish();
		} else if (v.getId() == R.id.ibplay) { 
			startActivity(new Intent(this, StoryPlayerActivity.class));
			// Finishing after the start keeps the form off the back stack.
			finish();
		} else if (v.getId() == R.id.ibstorygames) {
			Intent intentObj = new Intent(this, StoryGamesActivity.class);
			intentObj.putExtra("episode", "Episode");
			startActivity(intentObj); 
			finish();
		} else if (v.getId() == R.id.ibhelp) { 
			startActivity(new Intent(this, HelpActivity.class));
			finish();
		} else if (v.getId() == R.id.ivSend || v.getId() == R.id.btnTempSend) { 
			checkSend();
		}
	}

}
