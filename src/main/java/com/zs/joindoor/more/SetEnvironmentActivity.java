/*
 * Lets the user pick one of four server environments, each shown as a row with a checkbox. On
 * creation it looks up the views, ticks the checkbox matching GlobalApp.Current_EnV, and puts one
 * click listener on all four rows. A row click passes that row's key to
 * globalClass.changeEnviorment, ticks only that row's checkbox, then clears refresh times and the
 * cached GlobalApp.member. The checkboxes are kept exclusive by hand: every branch sets all four
 * of them.
 */
package com.zs.joindoor.more;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zs.joindoor.R;
import com.zs.joindoor.common.BaseActivity;
import com.zs.joindoor.common.GlobalApp;

/**
 * 环境切换
 *
 */
public class SetEnvironmentActivity extends BaseActivity {
	
	private TextView environment_curent_tv;
	/**
	 * Each row layout pairs with the checkbox of the same suffix; the rows take the clicks and the
	 * checkboxes only show the choice.
	 */
	private RelativeLayout environment_dev_layout,environment_test_layout,environment_demo_layout,environment_product_layout;
	private CheckBox check_dev,check_test,check_demo,check_product;
	
	private Context mContext; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_environment);
		
		// initControl must run first, since initBindData and initEvent use the views it assigns.
		initControl();
		initBindData();
		initEvent();
	}

	private void initControl(){
		mContext= this;
		setTopBarTitle("环境切换");
		environment_curent_tv = (TextView) findViewById(R.id.environment_curent_tv);
		
		environment_dev_layout = (RelativeLayout) findViewById(R.id.environment_dev_layout);
		environment_test_layout = (RelativeLayout) findViewById(R.id.environment_test_layout);
		environment_demo_layout = (RelativeLayout) findViewById(R.id.environment_demo_layout);
		environment_product_layout = (RelativeLayout) findViewById(R.id.environment_product_layout);
		
		check_dev = (CheckBox) findViewById(R.id.check_dev);
		check_test = (CheckBox) findViewById(R.id.check_test);
		check_demo = (CheckBox) findViewById(R.id.check_demo);
		check_product = (CheckBox) findViewById(R.id.check_product);
		
		// The current-environment label is hidden and is never filled in this class.
		environment_curent_tv.setVisibility(View.GONE);
	}
	
	/**
	 * Matches case-insensitively against the keys the click handler passes. Any other value, "Dev"
	 * included, falls to the last branch and ticks the dev row, so "prod" ticks the product row
	 * while "Staging" ticks dev.
	 */
	private void initBindData(){
		//当前选负值
		if(GlobalApp.Current_EnV.equalsIgnoreCase("TestNew")){
			check_test.setChecked(true);
			check_demo.setChecked(false);
			check_product.setChecked(false);
			check_dev.setChecked(false);
		}
		else if(GlobalApp.Current_EnV.equalsIgnoreCase("Demo")){
			check_test.setChecked(false);
			check_demo.setChecked(true);
			check_product.setChecked(false);
			check_dev.setChecked(false);
		}
		else if(GlobalApp.Current_EnV.equalsIgnoreCase("PROD")){
			check_test.setChecked(false);
			check_demo.setChecked(false);
			check_product.setChecked(true);
			check_dev.setChecked(false);
		}else{
			check_test.setChecked(false);
			check_demo.setChecked(false);
			check_product.setChecked(false);
			check_dev.setChecked(true);
		}
		
	}
	
	private void initEvent(){
		environment_dev_layout.setOnClickListener(onClick);
		environment_test_layout.setOnClickListener(onClick);
		environment_demo_layout.setOnClickListener(onClick);
		environment_product_layout.setOnClickListener(onClick);
	}
	
	/**
	 * All four rows share this listener and are told apart by view id. A click on the row that is
	 * already selected still re-applies its key.
	 */
	private View.OnClickListener onClick=new View.OnClickListener() {
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.environment_dev_layout:
					globalClass.changeEnviorment("Dev");
					check_test.setChecked(false);
					check_demo.setChecked(false);
					check_product.setChecked(false);
					check_dev.setChecked(true);
					break;
				case R.id.environment_test_layout:
					globalClass.changeEnviorment("TestNew");
					check_test.setChecked(true);
					check_demo.setChecked(false);
					check_product.setChecked(false);
					check_dev.setChecked(false);
					break;
				case R.id.environment_demo_layout:
					globalClass.changeEnviorment("Demo");
					check_test.setChecked(false);
					check_demo.setChecked(true);
					check_product.setChecked(false);
					check_dev.setChecked(false);
					break;
				case R.id.environment_product_layout:
					globalClass.changeEnviorment("PROD");
					check_test.setChecked(false);
					check_demo.setChecked(false);
					check_product.setChecked(true);
					check_dev.setChecked(false);
					break;

			}
			// Runs after every click that reaches this listener, so any switch drops the cached
			// member and the refresh times.
			globalClass.clearRefreshTime();
			GlobalApp.member=null;
		}
	};
	
   /**
    * Only calls super, so the checkboxes are not re-read when the user returns to this screen.
    */
   public void onResume(){
	   super.onResume();
   }
	
	
	
}
