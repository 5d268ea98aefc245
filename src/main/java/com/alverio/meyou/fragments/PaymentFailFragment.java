/*
 * Shows the payment-failure screen and hands its three actions to the host MainActivity: the
 * try-again button calls loadFragment(1), the search icon calls loadFragment(5), and the menu icon
 * toggles the sliding menu.
 */
package com.alverio.meyou.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.alverio.meyou.MainActivity;
import com.alverio.meyou.R;
import com.alverio.meyou.utils.Utility;

public class PaymentFailFragment extends Fragment{
	
	View paymentFailView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		paymentFailView = inflater.inflate(R.layout.activity_payment_fail, null);
		
		Button btnTryAgain = (Button)paymentFailView.findViewById(R.id.btn_try_again);
		// Every handler here casts the host to MainActivity, so this fragment works only inside
		// that activity.
		btnTryAgain.setTypeface(Utility.helvetica_bold);
		btnTryAgain.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((MainActivity)getActivity()).loadFragment(1);
				
			}
		});
		
		paymentFailView.findViewById(R.id.flick_search_iv).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).loadFragment(5);
				
			}
		});
		
		ImageView menuIv = (ImageView)paymentFailView.findViewById(R.id.payment_fail_menu_iv);
		menuIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).slidingMenu.toggle();
				
			}
		});
		
		return paymentFailView;
	}
}
