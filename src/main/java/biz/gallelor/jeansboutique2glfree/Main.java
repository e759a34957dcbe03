/*
 * Runs the game: it hosts the GL view, forwards lifecycle and focus changes to Native, asks for
 * confirmation before quitting on back, and runs in-app purchases. The static main field is set in
 * onCreate before the GLView exists, because GLView and Render read it. Billing follows a fixed
 * order. The client connects, and storeSearch(String) stores the product ids and queries their
 * details. The matching details go into pdList, and their prices go to Native.searchCB.
 * popPurchaseDlg then starts a purchase from pdList. Completed purchases are consumed, and the
 * result is reported through Native.purchaseCB.
 */
package biz.gallelor.jeansboutique2glfree;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import biz.gallelor.game.App;
import biz.gallelor.game.Gamecenter;
import biz.gallelor.game.Native;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

public class Main extends Gamecenter{
	private static final String TAG = "Gamecenter";
	/**
	 * Assigned in onCreate. Render reads it on the GL thread and GLView reads it on touch, so it
	 * must be set before the GLView is created.
	 */
	public static Main main; // singleton
	public GLView glView;
	/**
	 * Render sets this to true after Native.init. keyBack clears it while the exit dialog is open,
	 * and CANCEL sets it back, so touches are ignored during startup and while the dialog shows.
	 */
	public boolean touchReady = false;
	App app;
	
	private BillingClient billingClient;
	/**
	 * Stays null until storeSearch(String) is called, so the search started when the billing
	 * connection opens does nothing.
	 */
	ArrayList<String> skuList = null; //search목록
	/**
	 * Holds product details in skuList order. Ids with no matching details are left out, so its
	 * positions can differ from skuList.
	 */
	ArrayList<ProductDetails> pdList=null; //Sku입수목록
	/**
	 * An OK result with a non-null list consumes each purchase. Cancelling, any other code, and OK
	 * with a null list all report failure as purchaseCB(0, ...).
	 */
	private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
		@Override  //구매가 완료된후에 콜백된다.
		public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
			Log.d(TAG, "code: "+billingResult.getResponseCode());
			if(billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK && purchases!=null) {
				Log.d(TAG, "onPurchasesUpdated 000 "+purchases.size());
				for(Purchase purchase:purchases) {
					handlePurchase(purchase);
				}
			}else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
				Log.d(TAG, "onPurchasesUpdated 111 ");
    	        //Handle an error caused by a user cancelling the purchase flow.
				Native.purchaseCB(0, null, null, null);
			} else {
				Log.d(TAG, "onPurchasesUpdated 222 ");
    	        //Handle any other error codes.
				Native.purchaseCB(0, null, null, null);
			}
		}
	};
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    // The billing connection is only started here; its callbacks arrive later.
	    setupIAPWithDRM(true);
	    RelativeLayout r = new RelativeLayout(getApplicationContext());
	    RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	    r.setLayoutParams(p);
	    
		// Must come before new GLView, because the renderer it creates reads Main.main once the
		// surface exists.
		main = this;
	    glView = new GLView(getApplicationContext());
	    r.addView(glView);
	    setContentView(r);
	    hideSystemUi();
	    app = new App(main, r);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		setupIAPWithDRM(false);
		app.freeAdMob();
	    
		// Detaches drawables and child views from the whole window tree, starting at the decor
		// view.
		recursiveRecycle(getWindow().getDecorView());
	    System.gc();
	}
	
	/**
	 * Depth-first. Children are cleared before their parent drops them. AdapterView is left alone
	 * because its removeAllViews throws UnsupportedOperationException.
	 */
	public void recursiveRecycle(View root) {
		if (root == null)
			return;
		root.setBackgroundDrawable(null);
		
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			int count = group.getChildCount();
			for (int i = 0; i < count; i++) {
				recursiveRecycle(group.getChildAt(i));
			}
			//#AdapterView이기때문에 remove를 하면 안된다.
			if (!(root instanceof AdapterView<?>)) {
				group.removeAllViews(); 
			}
		}

		if(root instanceof ImageView){
			((ImageView)root).setImageDrawable(null);
		}
	}
	
	/**
	 * The native side is freed first. One more frame is requested and the thread waits 100 ms
	 * before the activity finishes and the process exits. An interrupted sleep is ignored.
	 */
	public void killActivity() {
		Native.free();
		glView.requestRender();
		try {
			Thread.sleep(100);
		} catch (Exception ex) {	}
		finish();
		System.exit(0);
	}
	
	/**
	 * Pauses the native game and blocks touch while the dialog is open. The dialog cannot be
	 * cancelled, so either OK, which quits, or CANCEL, which restores touch and resumes, must be
	 * pressed.
	 */
	void keyBack() {
		touchReady = false;
		Native.pause();
		int language = App.getLanguage();
		// Rows are English, Korean and Japanese, so App.getLanguage() must return 0 to 2 or the
		// indexing fails.
		String[][] msg = {{"Terminate this program?", "OK", "CANCEL"},
				{"프로그램을 종료 하시겠습니까?","확인","취소"},
				{"プログラムを終了しますか？","OK","キャンセル"}};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg[language][0]).setCancelable(false).
		setPositiveButton(msg[language][1], new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				killActivity();
			}
		}).
		setNegativeButton(msg[language][2], new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				touchReady = true;
				Native.resume();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			keyBack();
		}else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
		    AudioManager audio = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		       audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, 
		                                                AudioManager.ADJUST_RAISE, 
		                                                AudioManager.FLAG_SHOW_UI);
		  }else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
		    AudioManager audio = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		       audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, 
		                                                AudioManager.ADJUST_LOWER, 
		                                                AudioManager.FLAG_SHOW_UI);
		  }
		return true;
	}
	
	// 상태바 현시가 사라진후, 다시 사용자에 의하여 나타났을 때의 상태를
	// 재설정 한다.
	@Override
	public void onWindowFocusChanged(boolean hasFocus){
	    super.onWindowFocusChanged(hasFocus);
	    // The native side receives 1 for focus gained and 0 for focus lost.
	    Native.windowFocusChanged(hasFocus?1:0);
	    // Gaining focus again re-applies the flags, since the system can show the bars again while
	    // focus is elsewhere.
	    if (hasFocus)
            hideSystemUi();
	}
	// 상태바, 네비게이션바의 사라짐과 꺼내짐. flag로 사라짐을 제어.
	private void hideSystemUi() {
	    // With the sticky immersive flag, bars the user swipes in hide again by themselves. The
	    // layout flags keep the content from resizing when the bars appear or disappear.
	    getWindow().getDecorView().setSystemUiVisibility(
	            View.SYSTEM_UI_FLAG_LAYOUT_STABLE

	            // Set the content to appear under the system bars so that the
	            // content doesn't resize when the system bars hide and show.
	            
	            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
	            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

	            // Hide navigation bar, again for various versions of Android.
	            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
	            
	            // Hide the status bar.
	            | View.SYSTEM_UI_FLAG_FULLSCREEN

	            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
	            );
	}
	
	@Override
	public void onStart() { super.onStart();	}
	@Override
    public void onStop() { super.onStop();	    }
	
	@Override
    public void onPause() 
    {
        super.onPause();
        // Paired with Native.resume in onResume, so the native game stops whenever the activity is
        // not in the foreground.
        Native.pause();
        app.checkKeyboard(true);
    }
    @Override
    public void onResume() 
    {
        super.onResume();
        Native.resume();
        app.checkKeyboard(false);
    }
    
    
   void setupIAPWithDRM(boolean set){//call it onCreate, or in another similar place in application.
	   // Only the true case does anything; calling with false leaves billing as it is.
	   if(set)	initBillingClient();
	  
   }

   void initBillingClient(){
	   // Pending purchases are enabled for one-time products. All purchase results go to
	   // purchasesUpdatedListener.
	   PendingPurchasesParams params=PendingPurchasesParams.newBuilder().enableOneTimeProducts().build();
	   billingClient=BillingClient.newBuilder(getApplicationContext())
				.enablePendingPurchases(params)
				.setListener(purchasesUpdatedListener)
				.build();
		billingClient.startConnection(new BillingClientStateListener() {
			public void onBillingSetupFinished(BillingResult billingResult) {
				if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
					// This runs the search on a successful connection. It returns at once unless
					// storeSearch(String) has already filled skuList.
					storeSearch();
				}
			}
			public void onBillingServiceDisconnected() {	}
		});
   }
   
   /**
    * Takes newline-separated product ids in display order, for example "a\nb" becomes [a, b]. This
    * replaces any earlier list, then queries it. String.split drops trailing empty entries.
    */
   public void storeSearch(String sList){
	   skuList=new ArrayList<String>();
	   String[] skus=sList.split("\n");
	   for(int i=0; i<skus.length; i++){
		   skuList.add(skus[i]);
	   }
	   storeSearch();
   }

   //skuList의 상품정보를 조회하고, 가격목록을 skuList 순서로 Native.searchCB에 넘긴다.
   private void storeSearch(){
		Log.d(TAG, "searchPD");
		if(skuList==null){
			Log.d(TAG, "nothing");
			return;
		}
		ArrayList<QueryProductDetailsParams.Product> productList = new ArrayList<>();
		for(String sku:skuList){
		  // Every id is queried as an in-app product, which is why the price is later read from
		  // the one-time offer.
		  productList.add(QueryProductDetailsParams.Product.newBuilder()
		     .setProductId(sku)
		     .setProductType(BillingClient.ProductType.INAPP) // subs or inapp
		     .build()); //query type must be matched with the setProductType 
		}
		QueryProductDetailsParams queryProductDetailsParams =
		    QueryProductDetailsParams.newBuilder()
		        .setProductList(productList)
		        .build();
		billingClient.queryProductDetailsAsync(queryProductDetailsParams,
			    new ProductDetailsResponseListener() {
				@Override
				public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
					// A non-OK response leaves pdList as it was and makes no callback to Native.
					if(billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK){
						//skuList에 있는 목록에 따라 productDetails를 접수하고 여기서 Native.searchCB를 직접 실행한다.
						ArrayList<ProductDetails> pdL=new ArrayList<>();
						String listStr="";
						// The outer loop over skuList keeps prices in the caller's order. For [a,
						// b, c] with details for only a and c, this gives "priceA\npriceC". For
						// [a, b] with details for only a, it gives "priceA\n", with a trailing
						// newline.
						for(int i=0; i<skuList.size(); i++){
							String sku=skuList.get(i);
							for(int j=0; j<productDetailsList.size(); j++){
								ProductDetails pd=productDetailsList.get(j);
								if(sku.equals(pd.getProductId())){
									pdL.add(pd);
									listStr+=pd.getOneTimePurchaseOfferDetails().getFormattedPrice();
									if(i<skuList.size()-1) listStr+="\n";
									break;
								}
							}
						}
						pdList=pdL;
						// The prices are sent as bytes in the platform default charset; the second
						// argument is null.
						Native.searchCB(listStr.getBytes(), null);							
					}
				}
			});
	}
   
   /**
    * Looks up nowSku in pdList, so a search must have finished first and nowSku must be among the
    * products found. The result comes later through purchasesUpdatedListener.
    */
   public void popPurchaseDlg(String nowSku){ 
	  ProductDetails productDetails=null;
	  for(ProductDetails pd:pdList){
		  if(pd.getProductId().equals(nowSku)){
			  productDetails=pd;
			  break;
		  }
	  }
      ImmutableList productDetailsParamsList = ImmutableList.of(BillingFlowParams.ProductDetailsParams.newBuilder()
        .setProductDetails(productDetails)
        .build()
      );
      BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
        .setProductDetailsParamsList(productDetailsParamsList)
        .build();
      billingClient.launchBillingFlow(this, billingFlowParams);
   }
   
   /**
    * Consumes the purchase without checking its state, which lets the item be bought again.
    * Success is reported only when consumption returns OK; a failed consume reports nothing.
    */
   void handlePurchase(Purchase p){
		ConsumeParams consumeParams =
			    ConsumeParams.newBuilder()
			        .setPurchaseToken(p.getPurchaseToken())
			        .build();
			ConsumeResponseListener listener = new ConsumeResponseListener() {
			    @Override
			    public void onConsumeResponse(BillingResult outBillingResult, String outPurchaseToken) {
			    	if(outBillingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
			    		Log.d(TAG,"Handle the success of the consume operation. 구매성공");
			    		Native.purchaseCB(1, null, null, null);
			    	}
			    }
			};

		    billingClient.consumeAsync(consumeParams, listener);
	   }

   /**
    * Only logs the response code of an acknowledgement.
    */
   AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
       @Override
       public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
           Log.e(TAG, "getResponseCode="+billingResult.getResponseCode());
       }
   };

   void checkBillingFlow(){
	   QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
   		    .setProductType(BillingClient.ProductType.SUBS)
   		    .build();
	   PurchasesResponseListener purchasesResponseListener = new PurchasesResponseListener() {
   		@Override
   		public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
   		}
   	    };
   	    billingClient.queryPurchasesAsync(queryPurchasesParams, purchasesResponseListener);
   }
   
   /**
    * Acknowledges a purchase only when it is PURCHASED and not yet acknowledged; other states are
    * left untouched.
    */
   void handlePurchase2(Purchase purchase) {
	    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
	        if (!purchase.isAcknowledged()) {
	           AcknowledgePurchaseParams acknowledgePurchaseParams =
	                 AcknowledgePurchaseParams.newBuilder()
	                    .setPurchaseToken(purchase.getPurchaseToken())
	                    .build();
	           billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
	        }
	    }
	}             
   
}
