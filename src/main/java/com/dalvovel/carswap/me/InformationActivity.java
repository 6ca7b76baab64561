/*
 * Information screen that turns each button tap into navigation: most open a web page in
 * WebViewScreen, others open in-app screens or a share sheet, and the finance button also shows a
 * region-dependent dialog that can post an enquiry to the backend through Retrofit. onCreate
 * inflates the layout, looks up every view, then registers this activity as the single click
 * listener, so onClick dispatches purely on view id. Stored preferences in savePref supply the
 * user id, active car id and country. emailPass is written by dialogShow and read when the
 * dialog's confirm button fires. Both the back arrow and the system back key return to
 * SettingActivity.
 */
package com.dalvovel.carswap.me;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvovel.carswap.me.RetrofitApis.RawPublicApis;
import com.dalvovel.carswap.me.data.SendEnquiry_response;
import com.dalvovel.carswap.me.util.ButtonAnimationHelper;
import com.dalvovel.carswap.me.util.SavePref;
import com.dalvovel.carswap.me.util.Utill;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class InformationActivity extends AppCompatActivity implements
		OnClickListener {
	/**
	 * Assigned only in onCreate; setClickListner dereferences every one of them, so it must run
	 * after all are looked up.
	 */
	Button userCarSwapButton, tempButton, permanantlyButton, financeButton,
			banefitButton, blogButton, shareButton, contactButton, termButton,patentButton,sticker_carswap,sellBtn,view_feedback;
	/**
	 * Set to "1" when the tutorial is opened from this screen.
	 */
	public static String tutorialFromInfo = "0";
	/**
	 * Tapping the logo jumps to the home page instead of stepping back to settings.
	 */
	ImageView img_logo;
	SavePref savePref;
	/**
	 * Finance address chosen by dialogShow for the stored country; the confirm button passes
	 * whatever it holds to sendFinanceEnquiry, so in branches that do not set it the previous
	 * value (empty at first) is sent.
	 */
	String emailPass="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.information_layout);
		savePref = new SavePref(this);
		
		ImageView back = (ImageView) findViewById(R.id.back);
		img_logo = (ImageView) findViewById(R.id.img_logo);
		// Starts SettingActivity and finishes this one so the information screen is not left on
		// the back stack, mirroring onBackPressed.
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent inte = new Intent(InformationActivity.this, SettingActivity.class);
				startActivity(inte);
				finish();
				overridePendingTransition(R.anim.right_to_left,
						R.anim.right_to_left);
			}
		});
		sticker_carswap=(Button) findViewById(R.id.sticker_carswap) ;
		userCarSwapButton = (Button) findViewById(R.id.use_carswap);
		tempButton = (Button) findViewById(R.id.temporarily_carswap);
		view_feedback = (Button) findViewById(R.id.view_feedback);
		permanantlyButton = (Button) findViewById(R.id.permanently_carswap);
		financeButton = (Button) findViewById(R.id.finance_carswap);
		banefitButton = (Button) findViewById(R.id.banefits_carswap);
		blogButton = (Button) findViewById(R.id.blog_carswap);
		shareButton = (Button) findViewById(R.id.share_carswap);
		contactButton = (Button) findViewById(R.id.contact_carswap);
		termButton = (Button) findViewById(R.id.term_carswap);
		patentButton = (Button) findViewById(R.id.patent_carswap);
		sellBtn=(Button)findViewById(R.id.sellBtn);
		// Called only after every button field has been found, since each one is dereferenced
		// there.
		setClickListner();
		TextView textView = (TextView) findViewById(R.id.bottom_text);
		TextView version=(TextView)findViewById(R.id.version);
		version.setText("V "+ Utill.Version);
		// Html.fromHtml renders the sup and small tags as styled text; the following append adds a
		// plain second line after that styled text.
		textView.setText(Html.fromHtml(("Copyright @ 2016 CarSwap<sup><small>TM</small></sup>")));

		textView.append("\n"+" Patents Pending");
		img_logo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Utill.home_page(InformationActivity.this);
			}
		});

	}

	/**
	 * Routes all thirteen buttons to the single onClick below rather than giving each its own
	 * listener.
	 */
	private void setClickListner() {

		userCarSwapButton.setOnClickListener(this);
		tempButton.setOnClickListener(this);
		permanantlyButton.setOnClickListener(this);
		financeButton.setOnClickListener(this);
		banefitButton.setOnClickListener(this);
		blogButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		contactButton.setOnClickListener(this);
		termButton.setOnClickListener(this);
		patentButton.setOnClickListener(this);
		view_feedback.setOnClickListener(this);
		sticker_carswap.setOnClickListener(this);
		sellBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Each case plays the button press animation first, then launches its target with the same
		// slide transition; ids not listed reach default and do nothing.
		switch (view.getId()) {
		case R.id.sellBtn:
		{
			ButtonAnimationHelper.buttonAnimation(this, sellBtn);
			Intent inte = new Intent(InformationActivity.this, WebViewScreen.class);
			// WebViewScreen reads the page to load from the "url" extra; every web case uses this
			// same key.
			inte.putExtra("url", "http://www.swapapp.example/sellnow");
			startActivity(inte);
			overridePendingTransition(R.anim.pull_in_left,
					R.anim.push_out_right);
		}
		break;
		
		case R.id.finance_carswap:
		{
			ButtonAnimationHelper.buttonAnimation(this, financeButton);
			Intent inte = new Intent(InformationActivity.this, WebViewScreen.class);
			inte.putExtra("url",
					"http://swapapp.example/finance/");
			startActivity(inte);
			overridePendingTransition(R.anim.pull_in_left,
					R.anim.push_out_right);
			// Finance does two things: it opens the finance page and also raises the region dialog
			// on this activity.
			dialogShow();
		}

		break;
		case R.id.blog_carswap:
		{
			ButtonAnimationHelper.buttonAnimation(this, blogButton);
			Intent inte = new Intent(InformationActivity.this,
					WebViewScreen.class);
			inte.putExtra("url", "http://swapapp.example/blog/");
			startActivity(inte);
			overridePendingTransition(R.anim.pull_in_left,
					R.anim.push_out_right);
		}
			break;

		case R.id.contact_carswap: {
			ButtonAnimationHelper.buttonAnimation(this, contactButton);
			// SendEmail gets a "status" of "0", the same value RatingActivity receives for the
			// feedback button.
			Intent inte = new Intent(InformationActivity.this, SendEmail.class);
			inte.putExtra("status","0");
			startActivity(inte);
			overridePendingTransition(R.anim.pull_in_left,
					R.anim.push_out_right);
		}
			break;
		case R.id.term_carswap: {
			ButtonAnimationHelper.buttonAnimation(this, termButton);
			Intent inte = new Intent(InformationActivity.this,
					WebViewScreen.class);
			inte.putExtra("url",
					"http://swapapp.example/faq/terms-conditions/");
			startActivity(inte);
			overridePendingTransition(R.anim.pull_in_left,
					R.anim.push_out_right);
		}
			break;
		case R.id.permanently_carswap: {
			ButtonAnimationHelper.buttonAnimation(this, permanantlyButton);
			Intent inte = new Intent(InformationActivity.this, WebViewScreen.class);
			inte.putExtra("url", " http://swapapp.example/faq/how-to-permanently-swap-cars/");
			startActivity(inte);
			overridePendingTransition(R.anim.pull_in_left,
					R.anim.push_out_right);
		}
			break;
		case R.id.temporarily_carswap: {
			ButtonAnimationHelper.buttonAnimation(this, tempButton);
			Intent inte = new Intent(InformationActivity.this, WebViewScreen.class);
			inte.putExtra("url", " http://swapapp.example/faq/how-to-temporarily-swap-cars/");
			startActivity(inte);
			overridePendingTransition(R.anim.pull_in_left,
					R.anim.push_out_right);
		}
			break;
		case R.id.use_carswap: {
			ButtonAnimationHelper.buttonAnimation(this, userCarSwapButton);
			// Set before the tutorial starts so that screen can tell it was opened from here; the
			// flag is static and so outlives this activity instance.
			tutorialFromInfo = "1";
			Intent intent = new Intent(InformationActivity.this, Tutorial1Fragment.class);
			startActivity(intent);
			overridePendingTransition(R.anim.pull_in_left,
					R.anim.push_out_right);
		}
			break;
		case R.id.view_feedback: {
			ButtonAnimationHelper.buttonAnimation(this, view_feedback);
			Intent inte = new Intent(InformationActivity.this, RatingActivity.class);
			inte.putExtra("status", "0");
			// Only car_id carries a real value, the stored active car id; the remaining extras are
			// passed as empty strings.
			inte.putExtra("car_id", savePref.getactiveid());
			inte.putExtra("receiver_id", "");
			inte.putExtra("username", "");
			inte.putExtra("un_car_id", "");
			inte.putExtra("car_image", "");
			inte.putExtra("user_block", "");
			inte.putExtra("my_block", "");
			inte.putExtra("phone", "");
			startActivity(inte);
			overridePendingTransition(R.anim.pull_in_left,
					R.anim.push_out_right);
		}
		break;
		case R.id.sticker_carswap: {
			ButtonAnimationHelper.buttonAnimation(this, sticker_carswap);
			Intent intent = new Intent(InformationActivity.this, CarswapSticker.class);
			startActivity(intent);
			overridePendingTransition(R.anim.pull_in_left,
					R.anim.push_out_right);
		}
			break;
		case R.id.banefits_carswap: {
			ButtonAnimationHelper.buttonAnimation(this, banefitButton);
			Intent in = new Intent(InformationActivity.this, WebViewScreen.class);
			in.putExtra("url", "http://swapapp.example/faq/app-benefits/");
			startActivity(in);
			overridePendingTransition(R.anim.pull_in_left,
					R.anim.push_out_right);

		}
			break;

		case R.id.share_carswap: {
			ButtonAnimationHelper.buttonAnimation(this, shareButton);
			// ACTION_SEND with type text/plain wrapped in a chooser lets the user pick any app
			// that accepts shared text; the shared text ends with the value from
			// savePref.getUser().
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.putExtra(
					Intent.EXTRA_TEXT,
					("Hey, check out my car listing on CarSwap: www.swapapp.example/" + savePref
							.getUser()));
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent,
                    "Share Link"));
			


		}
			break;

		default:
			break;
		}

	}

	/**
	 * Builds a one-off dialog whose wording depends on an exact string match of the stored
	 * country. Europe, India and Other show a coming-soon message and hide the left button;
	 * Australia, China and United States relabel the buttons No and Yes and pick a finance
	 * address. For example, "United States" sets its own address, shows both buttons and asks
	 * whether to be contacted. A country matching none of the six keeps the layout's default text
	 * and button visibility.
	 */
	private void dialogShow(){
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.custom);
		TextView text_view = (TextView) dialog.findViewById(R.id.text);
		Button button1 = (Button) dialog.findViewById(R.id.reset);
		Button button2 = (Button) dialog.findViewById(R.id.ok);
		if (savePref.getCountry().equals("Europe")) {
			text_view.setText("Finance partner coming soon!");
			button1.setVisibility(View.GONE);
		}else if(savePref.getCountry().equals("India")){
			text_view.setText("Finance partner coming soon!");
			button1.setVisibility(View.GONE);
		}else if (savePref.getCountry().equals("Other")) {
			text_view.setText("Finance partner coming soon!");
			button1.setVisibility(View.GONE);
		} else if (savePref.getCountry().equals("Australia")) {
			button2.setText("Yes");
			emailPass="australia@finance.example";
			button1.setVisibility(View.VISIBLE);
			button1.setText("No");
			text_view.setText("Would you like us to contact you about financing assistance?");
		}else if (savePref.getCountry().equals("China")) {
			button2.setText("Yes");
			emailPass="australia@finance.example";
			button1.setVisibility(View.VISIBLE);
			button1.setText("No");
			text_view.setText("Would you like us to contact you about financing assistance?");
		}else if (savePref.getCountry().equals("United States")) {
			button2.setText("Yes");
			emailPass="unitedstates@finance.example";
			button1.setVisibility(View.VISIBLE);
			button1.setText("No");
			text_view.setText("Would you like us to contact you about financing assistance?");
		}
		// The left button (id reset) only closes the dialog and sends nothing.
		button1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Dismissed before the request starts, so no dialog is showing while the enquiry runs.
		button2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				sendFinanceEnquiry(emailPass);
			}
		});
		dialog.show();
	}


	/**
	 * Builds a fresh Retrofit client on every call, using Utill.BASE_URL with a Gson converter,
	 * then sends the stored user id, the chosen address and the security key through popDataEmail.
	 * enqueue runs the request off the main thread, and on Android Retrofit delivers the callbacks
	 * back on the main thread, so the toasts can be shown directly.
	 */
	private void sendFinanceEnquiry(String emailPass) {
		Retrofit client = new Retrofit.Builder()
				.baseUrl(Utill.BASE_URL)
				.addConverterFactory(GsonConverterFactory.create())
				.build();
		RawPublicApis api = client.create(RawPublicApis.class);
		// The user id is looked up under the "user_id" key and converted with String.valueOf
		// before it is sent.
		Call<SendEnquiry_response> responseCall = api.popDataEmail(String.valueOf(savePref.getUserId("user_id")),emailPass,Utill.security_key);
		responseCall.enqueue(new Callback<SendEnquiry_response>() {
			@Override
			public void onResponse(Call<SendEnquiry_response> call, Response<SendEnquiry_response> response) {
				// error responses carry no body
				if (response.body() != null && !response.body().getStatus().getCode().equals("1")) {
					// A status code of "1" counts as success and stays silent; any other code
					// shows the server's own message as a toast.
					Toast.makeText(InformationActivity.this, response.body().getStatus().getMessage(), Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFailure(Call<SendEnquiry_response> call, Throwable t) {
				// Reached on network or conversion errors rather than HTTP error codes; the
				// throwable's message is shown to the user as is.
				Toast.makeText(InformationActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the default back handling, SettingActivity is started and this activity finished,
		// so back always lands on settings with the same animation as the back arrow.
		startActivity(new Intent(InformationActivity.this, SettingActivity.class));
		finish();
		overridePendingTransition(R.anim.right_to_left, R.anim.right_to_left);
	}
}
