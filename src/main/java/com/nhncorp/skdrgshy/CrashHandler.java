/*
 * Shows a crash screen that receives the app version and a native call stack as intent extras.
 * From there the user can either close it or send a prefilled crash report through an email app.
 * The layout and button ids are resolved by name at run time. The report path combines the version
 * and call stack into the mail body. sendEmail adds the recipients and a formatted subject, fills
 * in device details it collects, and launches a send intent. The screen closes after a report only
 * if the direct send intent started.
 */
package com.nhncorp.skdrgshy;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.welnotor.engine.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.MessageFormat;

public class CrashHandler extends Activity {
	
	public static final String TAG = "CrashHandler";
	private static final String[] RECEIVER_EMAIL = new String[] {
		"bugreport@crash.example", ""
	};

	private String version;
	private String nativeCallstack;
	
	@Override
	protected void onCreate (Bundle state)
	{
		super.onCreate(state);
	
		Intent intent = getIntent();

		// Get data passed to the activity
		version = intent.getStringExtra("version");
		nativeCallstack = intent.getStringExtra("nativeCallstack");
		
		setTitle(TAG);
		
		// 리소스 가져오기
		int resourceid = 0;
		// 레이아웃 가져오기
		resourceid = getResources().getIdentifier("crashhandler", "layout", getPackageName());
		// A missing "crashhandler" layout makes the resource id 0, and setContentView then throws.
		setContentView(resourceid);
		
		// 버튼 가져오기
		// ID 가져오기
		int reportid = getResources().getIdentifier("report", "id", getPackageName());
		int closeid = getResources().getIdentifier("close", "id", getPackageName());
		Button reportButton = (Button) findViewById(reportid);
		Button closeButton = (Button) findViewById(closeid);

		reportButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ProgressDialog progress = new ProgressDialog(CrashHandler.this);
				progress.setIndeterminate(true);
				progress.setCancelable(false);
				progress.setMessage("Starting email client...");
				progress.show();
				String mailBody = "version: Android " + version;
				mailBody += "\n\nCrash callstack:\n" + nativeCallstack;
				// The dialog is dismissed as soon as startActivity returns, not when the mail is
				// actually sent.
				boolean ok = sendEmail(CrashHandler.this, "DragonFriends crash report", mailBody);
				progress.dismiss();
				if (ok) {
					finish();
				}
			}
		});

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Returns false whenever the direct ACTION_SEND start fails, even if the chooser fallback then
	 * opens.
	 */
	static boolean sendEmail(final Context context, String subject, String body) {
		boolean result = true;
		Intent intent = new Intent(Intent.ACTION_SEND);

		String modVer = "";
		try {
			Process process = Runtime.getRuntime().exec(new String[] { "getprop", "ro.modversion" });
			// Reads a system property through the getprop command. Any failure leaves modVer
			// empty, and it then becomes "original".
			modVer = readAllOf(process.getInputStream()).trim();
			process.destroy();
		}
		catch (Exception ex) {
		}
		if (modVer.length() == 0) {
			modVer = "original";
		}

		intent.putExtra(Intent.EXTRA_EMAIL, RECEIVER_EMAIL);
		int appnameid = context.getResources().getIdentifier("app_name", "string", context.getPackageName());
		// MessageFormat fills {0} through {4} with the app name, version, device model, modVer and
		// build fingerprint. A subject without placeholders, like the one the report button
		// passes, comes out unchanged.
		intent.putExtra(Intent.EXTRA_SUBJECT, MessageFormat.format(subject, context.getString(appnameid), getVersion(context), Build.MODEL, modVer, Build.FINGERPRINT));

		// The rfc822 type limits matching handlers to email-style apps.
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_TEXT, body == null ? "" : body);

		try {
			context.startActivity(intent);
		}
		catch (android.content.ActivityNotFoundException ex) {
			try {
				// no direct handler for Intent.ACTION_SEND, fall back to a chooser
				context.startActivity(Intent.createChooser(intent, null));
			}
			catch (Exception ex2) {
				ex2.printStackTrace();
				Toast.makeText(context, ex2.toString(), Toast.LENGTH_LONG).show();
			}
			result = false;
		}
		
		return result;
	}

	public static String readAllOf (InputStream stream) throws IOException {
	    // Each line is logged and gets "\n" appended, so the result always ends in a newline that
	    // callers trim.
	    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream), 8096);
	    StringBuilder log = new StringBuilder();
	    String tmpStr = null;
        while ((tmpStr = bufferedReader.readLine()) != null) {
        	Log.d("real log ", tmpStr);
        	log.append(tmpStr);
        	log.append("\n");
        }
        return log.toString();
	}
	
    static String getVersion(Context context) {

	   // If the package lookup fails, "unknown_version" is returned.
	   String version = "unknown_version";
	   try
	   {
		   PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		   version = pi.versionName;
	   }
	   catch (Exception e)
	   {
	   }
	   return version;
	}
	
	

}
