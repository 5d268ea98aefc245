/*
 * Shows the subscription plans fetched from the server, lets the user pick one and optionally
 * apply a discount code, then passes the chosen plan's id on to PaymentActivity. onCreate builds
 * the views and starts a fetch. getPaymentOptionCall runs the request on a background thread and,
 * back on the UI thread, parses the JSON into paymentOptionArray and rebuilds the plan rows with
 * populatePaymentOptionsdynamicaly. Each row's click stores its id in selectedBillingOption, sets
 * isOptionSelected, and has resetCBImageView tick the matching row. The Apply button and the
 * keyboard Done action both re-run the fetch with the current code.
 */
package com.alverio.meyou;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.alverio.meyou.firebase.FirebaseUtils;
import com.alverio.meyou.utils.LoadingDialog;
import com.alverio.meyou.utils.PaymentOptions;
import com.alverio.meyou.utils.RestClient;
import com.alverio.meyou.utils.Utility;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class BillingOptionActivity extends Activity implements OnClickListener{
	Utility util;
	LoadingDialog loadingDialog;
	RelativeLayout layAutoOne,layAutoThree,layOneOffOne,layOneOffThree,layTrial;
	ImageView imgBack,imgAutoOne,imgAutoThree,imgOneOffOne,imgOneOffThree,imgTrial;
	TextView txtTrialLine1,txtTrialLine2,txtTrialLine3,txtAutoOneLine1,txtAutoOneLine2,txtAutoOneLine3,
	txtAutoThreeLine1,txtAutoThreeLine2,txtAutoThreeLine3,txtAutoThreeLine4,txtOneOffOneLine1,
	txtOneOffOneLine2,txtOneOffOneLine3,txtOneOffThreeLine1,txtOneOffThreeLine2,txtOneOffThreeLine3,
	txtOneOffThreeLine4,txtDiscountValidation;
	Button btnContinue,btnApply;
	EditText edtDiscountCode;
	boolean isAutoOne=false,isAutoThree=false,isOneOffOne=false,isOneOffThree=false,isTrail=false;
	/**
	 * Options from the latest response that carried a Value array. The response handler clears and
	 * refills it and the row builder reads it; every access shown happens on the UI thread.
	 */
	ArrayList<PaymentOptions> paymentOptionArray;
	LinearLayout autoRenewLayout,oneOffLayout;

	/**
	 * Id of the last tapped row, taken from that row's tag, and sent to PaymentActivity under the
	 * extra key "Billing Option".
	 */
	String selectedBillingOption;

	/**
	 * Becomes true on the first row tap; Continue refuses to proceed until then.
	 */
	boolean isOptionSelected=false;
	String euro="\u20ac";
	String pound="\u00a3";
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Plays the slide-in animation for the transition into this screen.
		overridePendingTransition(R.anim.slide_in_from_right, R.anim.hold);
		setContentView(R.layout.activity_billing_option);
		loadingDialog= new LoadingDialog(this, (RelativeLayout) findViewById(R.id.billing_option_root_layout));
		util= new Utility(BillingOptionActivity.this);
		paymentOptionArray= new ArrayList<>();
		// initViews must run before getPaymentOptionCall, which reads edtDiscountCode and writes
		// to txtDiscountValidation.
		initViews();

		imgBack=(ImageView) findViewById(R.id.flick_menu_iv);

		imgBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.hold,R.anim.slide_out_from_right);
			}
		});



		(findViewById(R.id.flick_search_iv)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens MainActivity and finishes this screen, so it is no longer in the back
				// stack.
				startActivity(new Intent(getApplicationContext(),MainActivity.class));
				finish();
				
			}

		});

		// The first fetch runs with the discount field empty, so the response handler shows no
		// discount message unless the status check fails.
		loadingDialog.showLoadingDialog();
		getPaymentOptionCall();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Applies the same slide-out animation as the back arrow whenever the activity is paused.
		overridePendingTransition(R.anim.hold,R.anim.slide_out_from_right);
	}
	public void initViews(){

		autoRenewLayout=(LinearLayout) findViewById(R.id.lay_auto_renew_payment);
		oneOffLayout=(LinearLayout) findViewById(R.id.lay_one_off_payment);


		txtTrialLine1=(TextView) findViewById(R.id.txt_trail_line1);
		txtTrialLine1.setTypeface(Utility.helvetica_bold);
		txtTrialLine2=(TextView) findViewById(R.id.txt_trail_line2);
		txtTrialLine2.setTypeface(Utility.helvetica_bold);
		txtTrialLine3=(TextView) findViewById(R.id.txt_trail_line3);
		txtTrialLine3.setTypeface(Utility.helvetica_regular);

		layAutoOne=(RelativeLayout) findViewById(R.id.lay_auto_renew_one_selection);
		layTrial=(RelativeLayout) findViewById(R.id.lay_trial_selection);
		layTrial.setOnClickListener(this);

		btnApply=(Button) findViewById(R.id.btn_apply);
		btnApply.setOnClickListener(this);
		btnApply.setTypeface(Utility.helvetica_bold);

		btnContinue=(Button) findViewById(R.id.btn_continue_payment);
		btnContinue.setOnClickListener(this);
		btnContinue.setTypeface(Utility.helvetica_bold);
		
		txtDiscountValidation=(TextView) findViewById(R.id.txt_discount_validation);
		edtDiscountCode=(EditText) findViewById(R.id.edt_discount_code);
		// Mirrors the Apply branch of onClick for the keyboard's Done action, except that the
		// keyboard is not hidden explicitly.
		edtDiscountCode.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId==EditorInfo.IME_ACTION_DONE){
					// The length check does not trim, so a code of only spaces is still sent; the
					// response handler trims before choosing a discount message.
					if(edtDiscountCode.getText().length()<=0){
						txtDiscountValidation.setText("The offer code you entered is not valid");
					}else{
						loadingDialog.showLoadingDialog();
						getPaymentOptionCall();
					}
					util.generateHit("Press", "DiscountApplyButton");
				}
				// Returning false leaves the platform's default handling of the action in place.
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_apply:
			Utility.hideKeyboard(BillingOptionActivity.this);
			if(edtDiscountCode.getText().length()<=0){
				txtDiscountValidation.setText("The offer code you entered is not valid");
			}else{
				loadingDialog.showLoadingDialog();
				getPaymentOptionCall();
			}
			util.generateHit("Press", "DiscountApplyButton");
			break;
		case R.id.btn_continue_payment:
			if (isOptionSelected) {
				startActivity(new Intent(getApplicationContext(), PaymentActivity.class).putExtra("Billing Option", selectedBillingOption));
			}else{
				// Continue with no tapped row shows an error dialog instead of navigating.
				util.showErrorDialog("Please select atleast one plan.","Error");
			}
			util.generateHit("Press", "ContinueToPaymentButton");
			break;
		}
	}

	private void getPaymentOptionCall() {


		// The request runs on a new thread, and parsing and every view update are posted back with
		// runOnUiThread, since views may only be changed on the UI thread.
		final Thread splash = new Thread(new Runnable() {

			@Override
			public void run() {

				RestClient restClient = new RestClient(BillingOptionActivity.this);
				// The discount field's current text is passed untrimmed.
				final String response = restClient.getWebPaymentOptions(edtDiscountCode.getText().toString());

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (response != null) {
							try {
								JSONObject json = new JSONObject(response);
								// Only status code 100 counts as success; any other code with a
								// StatusDesc field shows the invalid-code message, even when no
								// code was entered.
								if (json.getInt("StatusCode") == 100) {
									if (json.has("Data")) {
										JSONObject job = json.getJSONObject("Data");
										// Every key of Data is visited and the Key flag is
										// rechecked on each pass, so the discount message is set
										// once per key with the same result; only the Value key
										// fills the list.
										Iterator<String> itr = job.keys();
										while (itr.hasNext()) {
											String keys = itr.next();
											// A Key of true or false produces a message only when
											// the field holds non-blank text, so the initial fetch
											// leaves the message alone.
											if (job.getString("Key").equalsIgnoreCase("false") && edtDiscountCode.getText().toString().trim().length() > 0) {
												txtDiscountValidation.setText("The offer code you entered is not valid");
											} else if (job.getString("Key").equalsIgnoreCase("true") && edtDiscountCode.getText().toString().trim().length() > 0) {
												txtDiscountValidation.setText("Success! Discount code has been applied\nPlease note, your discounted price will only be applied to your first transaction.");
											}
											if (keys.equalsIgnoreCase("Value")) {
												// The list is replaced only when a Value array
												// arrives; a null, malformed or non-100 response
												// leaves the previous options in place, and those
												// are shown again below.
												paymentOptionArray.clear();
												JSONArray array = job.getJSONArray("Value");
												for (int i = 0; i < array.length(); i++) {
													PaymentOptions paymentOptions = new PaymentOptions();
													// Each field is read with getString, which turns
													// numbers and booleans into text and throws
													// JSONException when a key is absent; the catch
													// below then ends the parse, keeping the options
													// added so far.
													paymentOptions.id = array.getJSONObject(i).getString("Id");
													paymentOptions.cycleInDays = array.getJSONObject(i).getString("CycleInDays");
													paymentOptions.price = array.getJSONObject(i).getString("Price");
													paymentOptions.isPremium = array.getJSONObject(i).getString("IsPremium");
													paymentOptions.isAutoPayment = array.getJSONObject(i).getString("IsAutoPayment");
													paymentOptions.firstPayment = array.getJSONObject(i).getString("FirstPayment");
													paymentOptions.dailyMessageLimit = array.getJSONObject(i).getString("DailyMeesgesLimit");
													paymentOptionArray.add(paymentOptions);
												}
											}
										}
									}
								} else if (json.has("StatusDesc")) {
									txtDiscountValidation.setText("The offer code you entered is not valid");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// The dialog is hidden on every response path, including errors. Rows are
						// rebuilt only when the list is non-empty, so an empty Value array leaves
						// the old rows on screen.
						loadingDialog.hideLoadingDialog();
						if (paymentOptionArray.size() > 0 ){
							populatePaymentOptionsdynamicaly();
						}

					}
				});
			}
		});
		// The thread is started only when a network is available.
		if(RestClient.isNetworkAvailable(this,util)){
			splash.start();
		}
	}

	public void populatePaymentOptionsdynamicaly(){
		// Existing rows are removed first, so a repeated fetch, such as after applying a code,
		// replaces the rows instead of adding to them.
		if(autoRenewLayout.getChildCount()>0) {
			autoRenewLayout.removeAllViews();
		}
		if(oneOffLayout.getChildCount()>0) {
			oneOffLayout.removeAllViews();
		}
		try {
			int noOfMonth;
			// Options keep server order. An IsAutoPayment of true, in any case, puts a row in the
			// auto-renew container and anything else goes to the one-off container; both branches
			// build identical rows.
			for (int i = 0; i < paymentOptionArray.size(); i++) {
				final PaymentOptions paymentOptions = paymentOptionArray.get(i);
				if (paymentOptions.isAutoPayment.equalsIgnoreCase("true")) {
					View view = LayoutInflater.from(this).inflate(R.layout.payment_option_item_layout, null);
					final ImageView checkBoxIv = (ImageView) view.findViewById(R.id.dynamic_payment_cb_iv);
					TextView monthTv = (TextView) view.findViewById(R.id.dynamic_payment_month_tv);
					monthTv.setTypeface(Utility.helvetica_bold);
					TextView monthlyPriceTv = (TextView) view.findViewById(R.id.dynamic_payment_monthly_price_tv);
					monthlyPriceTv.setTypeface(Utility.helvetica_bold);
					TextView totalPriceTv = (TextView) view.findViewById(R.id.dynamic_payment_total_price_tv);
					totalPriceTv.setTypeface(Utility.helvetica_bold);
					TextView messageTv = (TextView) view.findViewById(R.id.dynamic_payment_message_tv);
					messageTv.setTypeface(Utility.helvetica_regular);
					TextView dummyTextView = (TextView) view.findViewById(R.id.dummy_tv);
					// Example: a CycleInDays of 180 gives 6, a 6 MONTH label and a visible monthly
					// price; 30 to 59 days give 1, which hides the monthly price; 7 gives -1 and a
					// 7 DAY TRIAL label.
					noOfMonth = Integer.valueOf(getMonth(paymentOptions.cycleInDays));
					if (noOfMonth == -1) {
						monthTv.setText(paymentOptions.cycleInDays + " DAY TRIAL");
						monthlyPriceTv.setVisibility(View.GONE);
						dummyTextView.setVisibility(View.VISIBLE);
					} else if (noOfMonth == 1) {
						monthlyPriceTv.setVisibility(View.GONE);
						monthTv.setText(getMonth(paymentOptions.cycleInDays) + " MONTH");
						dummyTextView.setVisibility(View.VISIBLE);
					} else {
						monthTv.setText(getMonth(paymentOptions.cycleInDays) + " MONTH");
						dummyTextView.setVisibility(View.GONE);
					}
					// The monthly price is the total divided by the month count. Example: a Price
					// of 59.99 over 180 days is 59.99 / 6 = 9.998, shown as 10.00/MONTH after the
					// pound prefix, and the total line reads PAYMENT OF 59.99. String.format uses
					// the default locale, so the decimal separator follows the device settings.
					float amount = (Float.parseFloat(paymentOptions.price) / Integer.parseInt(getMonth(paymentOptions.cycleInDays)));
					monthlyPriceTv.setText(pound + String.format("%.02f", Float.parseFloat(String.valueOf(amount))) + "/MONTH");
					totalPriceTv.setText("PAYMENT OF " + pound+String.format("%.02f", Float.parseFloat(paymentOptions.price)));
					// A daily limit of exactly "0" is shown as unlimited messaging; any other
					// value is printed as the count.
					if (paymentOptions.dailyMessageLimit.equals("0")) {
						messageTv.setText("Unlimited messaging");
					} else {
						messageTv.setText(paymentOptions.dailyMessageLimit + " message(s) a day");
					}
					// The row and its check box carry the same option id as their tag. The click
					// handler reads the id from the row, and resetCBImageView matches rows against
					// the check box's tag.
					view.setTag(paymentOptions.id);
					view.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							selectedBillingOption = (String) v.getTag();
							Log.d(" AUtO RENEW ID", selectedBillingOption);
							resetCBImageView(checkBoxIv);
							isOptionSelected = true;
						}
					});
					checkBoxIv.setTag(paymentOptions.id);
					checkBoxIv.setImageResource(R.drawable.checkbox);
					// Inflating with a null parent leaves the row without layout params, so
					// full-width, wrap-content params are set here. The margins are raw pixels: 15
					// on the left and 15 at the bottom.
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT));
					layoutParams.setMargins(15, 0, 0, 15);
					view.setLayoutParams(layoutParams);
					view.requestLayout();
					autoRenewLayout.addView(view);
				} else {
					// Builds the same row as the auto-renew branch; only the container and the log
					// tag differ.
					View view = LayoutInflater.from(this).inflate(R.layout.payment_option_item_layout, null);
					final ImageView checkBoxIv = (ImageView) view.findViewById(R.id.dynamic_payment_cb_iv);
					TextView monthTv = (TextView) view.findViewById(R.id.dynamic_payment_month_tv);
					monthTv.setTypeface(Utility.helvetica_bold);
					TextView monthlyPriceTv = (TextView) view.findViewById(R.id.dynamic_payment_monthly_price_tv);
					monthlyPriceTv.setTypeface(Utility.helvetica_bold);
					TextView totalPriceTv = (TextView) view.findViewById(R.id.dynamic_payment_total_price_tv);
					totalPriceTv.setTypeface(Utility.helvetica_bold);
					TextView messageTv = (TextView) view.findViewById(R.id.dynamic_payment_message_tv);
					messageTv.setTypeface(Utility.helvetica_regular);
					TextView dummyTextView = (TextView) view.findViewById(R.id.dummy_tv);
					noOfMonth = Integer.valueOf(getMonth(paymentOptions.cycleInDays));
					if (noOfMonth == -1) {
						monthTv.setText(paymentOptions.cycleInDays + " DAY TRIAL");
						monthlyPriceTv.setVisibility(View.GONE);
						dummyTextView.setVisibility(View.VISIBLE);
					} else if (noOfMonth == 1) {
						monthlyPriceTv.setVisibility(View.GONE);
						monthTv.setText(getMonth(paymentOptions.cycleInDays) + " MONTH");
						dummyTextView.setVisibility(View.VISIBLE);
					} else {
						monthTv.setText(getMonth(paymentOptions.cycleInDays) + " MONTH");
						dummyTextView.setVisibility(View.GONE);
					}
					float amount = (Float.parseFloat(paymentOptions.price) / Integer.parseInt(getMonth(paymentOptions.cycleInDays)));
					monthlyPriceTv.setText(pound + String.format("%.02f", Float.parseFloat(String.valueOf(amount))) + "/MONTH");
					totalPriceTv.setText("PAYMENT OF " + pound+String.format("%.02f",Float.parseFloat(paymentOptions.price)));
					if (paymentOptions.dailyMessageLimit.equals("0")) {
						messageTv.setText("Unlimited messaging");
					} else {
						messageTv.setText(paymentOptions.dailyMessageLimit + " message(s) a day");
					}
					view.setTag(paymentOptions.id);
					view.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							selectedBillingOption = (String) v.getTag();
							Log.d(" ONE OFF ID", selectedBillingOption);
							resetCBImageView(checkBoxIv);
							isOptionSelected = true;
						}
					});
					checkBoxIv.setTag(paymentOptions.id);
					checkBoxIv.setImageResource(R.drawable.checkbox);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT));
					layoutParams.setMargins(15, 0, 0, 15);
					view.setLayoutParams(layoutParams);
					view.requestLayout();
					oneOffLayout.addView(view);
				}
			}
		}
		catch(NumberFormatException nfe)
		{
			// A non-numeric CycleInDays or Price stops the loop at that option, and rows already
			// added stay on screen.
			nfe.printStackTrace();
		}
	}
	/**
	 * Ticks every row, in both containers, whose tag equals the clicked check box's tag and
	 * unticks all others, so only the tapped plan looks selected. It relies on each row root being
	 * a RelativeLayout whose first child is the check box image; a failed cast or a null tag is
	 * caught and printed, which stops the update.
	 */
	public void resetCBImageView(ImageView ivTag)
	{
		try {
			for (int i = 0; i < autoRenewLayout.getChildCount(); i++) {
				RelativeLayout relativeLayout = (RelativeLayout) autoRenewLayout.getChildAt(i);
				if (relativeLayout.getTag().equals(ivTag.getTag().toString())) {
					((ImageView) relativeLayout.getChildAt(0)).setImageResource(R.drawable.checkbox_checked);
				} else {
					((ImageView) relativeLayout.getChildAt(0)).setImageResource(R.drawable.checkbox);
				}
			}
			for (int i = 0; i < oneOffLayout.getChildCount(); i++) {
				RelativeLayout relativeLayout = (RelativeLayout) oneOffLayout.getChildAt(i);
				if (relativeLayout.getTag().equals(ivTag.getTag().toString())) {
					((ImageView) relativeLayout.getChildAt(0)).setImageResource(R.drawable.checkbox_checked);
				} else {
					((ImageView) relativeLayout.getChildAt(0)).setImageResource(R.drawable.checkbox);
				}

			}
		}catch (Exception e){ e.printStackTrace(); }
	}

	// Returns "-1" for cycles shorter than a month
	public String getMonth(String cycleInDays){
		// Whole months come from integer division by 30, so 45 days give 1, 89 give 2 and 90 give
		// 3. A null or empty input returns "0", and non-numeric text throws NumberFormatException
		// to the caller.
		int month = 0;
		if(cycleInDays != null && !cycleInDays.equals(""))
		{
			if(Integer.parseInt(cycleInDays) < 30)
			{
				return "-1";
			}
			month = Integer.parseInt(cycleInDays)/30;

		}
		return String.valueOf(month);

	}
	/**
	 * Formats a numeric string with a default-locale DecimalFormat, which adds grouping and keeps
	 * at most three fraction digits; 1234.5 becomes 1,234.5 in an English locale. Null input or
	 * unparseable text returns null.
	 */
	public String formatValue(String value) {
		if(value!=null){
			DecimalFormat formatter;
			try {
				formatter = new DecimalFormat();
				formatter.setDecimalSeparatorAlwaysShown(false);
				return formatter.format(Double.valueOf(value));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public void populatePaymentOptions(){
		for(int i=0;i<paymentOptionArray.size();i++){
			PaymentOptions paymentOptions=paymentOptionArray.get(i);

			if(paymentOptions.isAutoPayment.equalsIgnoreCase("true")){
				if(paymentOptions.cycleInDays.equalsIgnoreCase("90")){
					txtAutoOneLine2.setText("PAYMENT OF "+pound+paymentOptions.firstPayment);
					txtAutoOneLine3.setText(paymentOptions.dailyMessageLimit+" message(s) a day");
					layAutoOne.setTag(paymentOptions.id);
				}else{
					float amount=(Float.parseFloat(paymentOptions.firstPayment)/6);
					txtAutoThreeLine2.setText(pound+String.format("%.02f",amount)+"/MONTH");
					txtAutoThreeLine3.setText("PAYMENT OF "+pound+paymentOptions.firstPayment);
					txtAutoThreeLine4.setText("Unlimited messaging");
					layAutoThree.setTag(paymentOptions.id);
				}
			}else{
				if(paymentOptions.cycleInDays.equalsIgnoreCase("90")){
					txtOneOffOneLine2.setText("PAYMENT OF "+pound+paymentOptions.firstPayment);
					txtOneOffOneLine3.setText(paymentOptions.dailyMessageLimit+" message(s) a day");
					layOneOffOne.setTag(paymentOptions.id);
				}else if(paymentOptions.cycleInDays.equalsIgnoreCase("1")){
					txtTrialLine2.setText("PAYMENT OF "+pound+paymentOptions.firstPayment);
					txtTrialLine3.setText(paymentOptions.dailyMessageLimit+" message(s) a day");
					layTrial.setTag(paymentOptions.id);
				}else{
					float amount=(Float.parseFloat(paymentOptions.firstPayment)/6);
					txtOneOffThreeLine2.setText(pound+String.format("%.02f",amount)+"/MONTH");
					txtOneOffThreeLine3.setText("PAYMENT OF "+pound+paymentOptions.firstPayment);
					txtOneOffThreeLine4.setText("Unlimited messaging");
					layOneOffThree.setTag(paymentOptions.id);
				}
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so returning to this screen reports it again.
		FirebaseUtils.setCurrentScreen(this);
	}
	@Override
	public void onStop() {
		super.onStop();
	}
}
