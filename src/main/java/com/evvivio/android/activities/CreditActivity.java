/*
 * Shows the user's credit and a list of credit packages, and sells them through the store app's
 * in-app billing service. It first checks that the store app is installed, then requests the
 * credit, package ids and billing key from the server over the socket. The first successful answer
 * binds the billing service to load package details, and sets up the billing helper with the
 * received key. The helper's inventory query sends owned purchases to the server. When the server
 * confirms credit, the purchase is consumed. Buying launches the store's buy flow, and its result
 * is sent back to the server in onActivityResult.
 */
package com.evvivio.android.activities;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.gson.Gson;
import com.evvivio.android.AppSocket.AppSocket;
import com.evvivio.android.AppSocket.HJSONObject;
import com.evvivio.android.AppSocket.Routes.GetFinancial;
import com.evvivio.android.AppSocket.Routes.SetCredit;
import com.evvivio.android.MyApplication;
import com.evvivio.android.R;
import com.evvivio.android.Utilities;
import com.evvivio.android.adapter.CreditListRecyclerAdapter;
import com.evvivio.android.classes.CreditItem;
import com.evvivio.android.ui.dialogbox.ButtonLinkDialogBox;
import com.evvivio.android.util.IabHelper;
import com.evvivio.android.util.IabResult;
import com.evvivio.android.util.Inventory;
import com.evvivio.android.util.Purchase;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;

public class CreditActivity extends SecondPageActivity
{
	IabHelper mHelper;

	Inventory mInventory;
	/**
	 * True only when the billing helper's setup reported success. The buy button does nothing
	 * while this is false.
	 */
	boolean isSetup = false;
	/**
	 * Product id of the package chosen at the moment the buy button was pressed.
	 */
	String selectedPackageSku;
	/**
	 * Package ids from the server. While this is null or empty, every socket reconnect asks the
	 * server for the financial data again.
	 */
	JSONArray packagesJsonArray;
	TextView creditAmountTextView;
	ProgressBar creditAmountProgressBar;
	RecyclerView recyclerView;
	LinearLayoutManager mLayoutManager;
	CreditListRecyclerAdapter creditListRecyclerAdapter;
	IInAppBillingService mService;
	ArrayList<CreditItem> creditItems;
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener;
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener;
	List<Purchase> allPurchase;
	final String TAG = "CreditActivity";
	Button redirectToPaymentButton;
	/**
	 * Blocks a second consumeAsync while one is running. It is cleared only when a consume
	 * succeeds.
	 */
	boolean isConsumeAsyncRun = false;
	ServiceConnection mServiceConn;
	/**
	 * Makes sure service binding and helper setup happen only on the first successful financial
	 * response.
	 */
	boolean isFirst = true;
	/**
	 * Set by the package check in onCreate. onDestroy uses it to decide whether to unbind and
	 * dispose.
	 */
	boolean isBazaarExist = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setCustomToolbar(R.layout.activity_credit, getString(R.string.increase_credit), R.drawable.ic_pro);
		Answers.getInstance().logCustom(new CustomEvent("Credit Activity").putCustomAttribute("mobile", Prefs.getString("phone_number", "")));

		recyclerView = (RecyclerView) findViewById(R.id.credit_items_rv);
		redirectToPaymentButton = (Button) findViewById(R.id.redirect_to_payment_btn);
		creditAmountTextView = (TextView) findViewById(R.id.credit_amount_tv);
		creditAmountProgressBar = (ProgressBar) findViewById(R.id.credit_amount_pb);
		mLayoutManager = new LinearLayoutManager(this);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setBackgroundColor(Color.parseColor("#6047e8"));
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=dummy"));
		final PackageManager pm = getPackageManager();

		try
		{
			// Throws NameNotFoundException when the store app is not installed, which leads to the
			// catch branch and its dialog.
			PackageInfo packageInfo = pm.getPackageInfo("com.farsitel.bazaar", PackageManager.GET_ACTIVITIES);
			packageInfo.applicationInfo.loadLabel(pm);
			isBazaarExist = true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			isBazaarExist = false;
			ButtonLinkDialogBox buttonLinkDialogBox = new ButtonLinkDialogBox(MyApplication.activityContext, getString(R.string.bazaar_does_not_exist), getString(R.string.get_bazaar), getString(R.string.bazaar));
			buttonLinkDialogBox.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			buttonLinkDialogBox.show();
			e.printStackTrace();
		}
		// The buy button starts dimmed. onSelected brightens it while an item is selected.
		redirectToPaymentButton.setAlpha(0.5f);
		allPurchase = new ArrayList<>();
		EventBus.getDefault().register(this);
		recyclerView.setLayoutManager(mLayoutManager);
		creditItems = new ArrayList<>();
		// The adapter is created empty and only attached once package details are loaded and
		// sorted, in onServiceConnected.
		creditListRecyclerAdapter = new CreditListRecyclerAdapter(this, creditItems);
		// Does nothing when the socket is not connected. In that case onConnectEvent triggers the
		// request later.
		getFinancial();
	}

	private void initialBazaar()
	{
		mServiceConn = new ServiceConnection()
		{
			@Override
			public void onServiceDisconnected(ComponentName name)
			{
				mService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service)
			{
				mService = IInAppBillingService.Stub.asInterface(service);
				ArrayList<String> skuList = new ArrayList<>();
				// Turns each server package entry into a product id string by concatenating it
				// with an empty string. Entries that throw are skipped.
				for (int i = 0; i < packagesJsonArray.length(); i++)
				{
					try
					{
						skuList.add("" + packagesJsonArray.get(i));
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
				Bundle querySkus = new Bundle();
				querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
				Bundle skuDetails = null;
				try
				{
					// Uses billing API version 3 with type "inapp". The result bundle carries
					// RESPONSE_CODE and, on success, DETAILS_LIST.
					skuDetails = mService.getSkuDetails(3, getPackageName(), "inapp", querySkus);
					int response = skuDetails.getInt("RESPONSE_CODE");

					// A response code of 0 is the billing API's OK result. Any other code leaves
					// the list unattached and the spinner showing.
					if (response == 0)
					{
						ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
						// An empty or missing detail list shows a long toast, but the code still
						// goes on to sort and attach the empty list below.
						if (responseList == null || responseList.size() == 0)
						{
							MyApplication.runOnUIThread(new Runnable()
							{
								@Override
								public void run()
								{
									Toast.makeText(CreditActivity.this, "اطلاعات از بازار دریافت نشد", Toast.LENGTH_LONG).show();
								}
							});
						}
						if (responseList != null)
						{
							for (String thisResponse : responseList)
							{
								CreditItem creditItem = new Gson().fromJson(thisResponse, CreditItem.class);
								creditItems.add(creditItem);
							}
						}

						// Sorted before the adapter is attached, so the list first appears in
						// comparator order.
						Collections.sort(creditItems, new PriceComparator());
						Handler handler = new Handler();
						// ServiceConnection callbacks run on the main thread, so this Handler
						// posts to it. The spinner is hidden and the list shown 100 ms later.
						handler.postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								creditAmountProgressBar.setVisibility(View.GONE);
								recyclerView.setAdapter(creditListRecyclerAdapter);
							}
						}, 100);
					}
				} catch (RemoteException e)
				{
					e.printStackTrace();
				}
			}
		};
		Intent serviceIntent = new Intent("ir.cafebazaar.pardakht.InAppBillingService.BIND");
		serviceIntent.setPackage("com.farsitel.bazaar");
		// BIND_AUTO_CREATE starts the billing service if needed. onServiceConnected fires
		// asynchronously once it is bound.
		bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);

	}

	private void getFinancial()
	{
		if (AppSocket.getInstance().getConnectionState() == AppSocket.ConnectionState.connect)
		{
			JSONArray jsonArray = new JSONArray();
			jsonArray.put("credit");
			jsonArray.put("bazaar_credit_packages");
			jsonArray.put("bazaar_RSA");
			new GetFinancial(jsonArray);
		}
	}

	@Subscribe
	public void onConnectEvent(AppSocket.ConnectEvent event)
	{
		// Only refetches when package ids have not arrived yet, which avoids repeating the request
		// on each reconnect.
		if (packagesJsonArray == null || packagesJsonArray.length() == 0)
			getFinancial();
	}

	@RequiresApi(api = 11)
	private void setListener(String base64EncodedPublicKey)
	{
		// Built with the key received from the server. It must exist before consumeAsync or
		// handleActivityResult are reached.
		mHelper = new IabHelper(this, base64EncodedPublicKey);
		mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener()
		{
			@Override
			public void onConsumeFinished(Purchase purchase, IabResult result)
			{
				// A failed consume leaves the flag set, so no further consumeAsync is started by
				// onSetCreditEvent.
				if (result.isSuccess())
					isConsumeAsyncRun = false;
			}
		};
		mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener()
		{
			@Override
			public void onQueryInventoryFinished(IabResult result, Inventory inventory)
			{
				mInventory = inventory;
				Log.d(TAG, "Query inventory finished.");
				if (result.isFailure())
				{
					Log.d(TAG, "Failed to query inventory: " + result);
				}
				else
				{
					Log.d(TAG, "Query inventory was successful.");
					allPurchase = inventory.getAllPurchases();
					// Every purchase still owned is sent to the server, which answers with
					// SetCreditEvent and in turn triggers consumption.
					new SetCredit(allPurchase);
					Log.d(TAG, "Initial inventory query finished; enabling main UI.");
				}
			}
		};
		Log.d(TAG, "Starting setup.");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
		{
			public void onIabSetupFinished(IabResult result)
			{
				Log.d(TAG, "Setup finished.");
				isSetup = result.isSuccess();
				if (!result.isSuccess())
				{
					// Oh noes, there was a problem.
					Log.d(TAG, "Problem setting up In-app Billing: " + result);
				}
				// The inventory query runs whether or not setup succeeded. isSetup only gates the
				// buy button.
				mHelper.queryInventoryAsync(mGotInventoryListener);
			}
		});
		redirectToPaymentButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				boolean isChoose = false;
				// No early break, so if several items are flagged selected, the last one in list
				// order is bought.
				for (CreditItem c : creditItems)
					if (c.isSelected)
					{
						isChoose = true;
						selectedPackageSku = c.productId;
					}
				if (!isChoose)
				{
					Toast.makeText(CreditActivity.this, getString(R.string.please_choose_one_item), Toast.LENGTH_SHORT).show();
					return;
				}
				// Without a successful setup the click returns silently, with no message to the
				// user.
				if (isSetup)
				{
					Answers.getInstance().logCustom(new CustomEvent("Increase Credit Button In Credit Activity").putCustomAttribute("mobile", Prefs.getString("phone_number", "")));
					Bundle buyIntentBundle = null;
					try
					{
						buyIntentBundle = mService.getBuyIntent(3, getPackageName(), selectedPackageSku, "inapp", "evvivio_android");
						PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
						try
						{
							// Request code 1001 is the one onActivityResult checks to read the
							// purchase data.
							startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
						} catch (IntentSender.SendIntentException e)
						{
							e.printStackTrace();
						}
					} catch (RemoteException e)
					{
						e.printStackTrace();
					}
				}
			}
		});
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
		{
			public void onIabSetupFinished(IabResult result)
			{
				if (!result.isSuccess())
				{
					// Oh noes, there was a problem.
					Log.d(TAG, "Problem setting up In-app Billing: " + result);
				}
				Log.d(TAG, "Hooray, IAB is fully set up!");
			}
		});
	}

	private class PriceComparator implements Comparator<CreditItem>
	{
		@Override
		public int compare(CreditItem p1, CreditItem p2)
		{
			// Orders items by productId as strings, in descending order, not by price. For "a10"
			// and "a5", "a5" sorts first because '5' > '1'.
			return p2.productId.compareTo(p1.productId);
		}
	}

	@Subscribe
	public void onSetCreditEvent(SetCredit.SetCreditEvent event)
	{
		// A server-confirmed credit consumes the purchase once, while no other consume is in
		// flight. The success toast is shown either way.
		if (event.status.success)
		{
			if (!isConsumeAsyncRun)
			{
				mHelper.consumeAsync(event.purchase, mConsumeFinishedListener);
				isConsumeAsyncRun = true;
			}
			MyApplication.runOnUIThread(new Runnable()
			{
				@Override
				public void run()
				{
					Toast.makeText(CreditActivity.this, getString(R.string.successful_traction_increase_credit), Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	@Subscribe
	public void onSelected(final CreditListRecyclerAdapter.Selected selected)
	{
		// Posted to the UI thread because the event may arrive on another thread and the button's
		// alpha must be changed on the main thread.
		MyApplication.runOnUIThread(new Runnable()
		{
			@RequiresApi(api = 11)
			@Override
			public void run()
			{
				if (selected.isSelected)
					redirectToPaymentButton.setAlpha(1f);
				else
					redirectToPaymentButton.setAlpha(0.5f);
			}
		});

	}

	@Subscribe
	public void onGetFinancialEvent(final GetFinancial.GetFinancialEvent event)
	{
		if (event.status.success)
		{
			try
			{
				// Any missing key throws JSONException, which skips the credit display and the
				// billing setup.
				final String rsa = event.result.getString("bazaar_RSA");
				packagesJsonArray = event.result.getJSONArray("bazaar_credit_packages");
				final String credit = event.result.getString("credit");
				Handler handler = new Handler();
				// The credit text is shown 100 ms later, with its digits converted by
				// Utilities.convertNumbersToPersian.
				handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						creditAmountTextView.setVisibility(View.VISIBLE);
						recyclerView.setVisibility(View.VISIBLE);
						creditAmountTextView.setText(Utilities.convertNumbersToPersian(credit) + " تومان");
					}
				}, 100);
				// initialBazaar runs before setListener, but the service binding completes
				// asynchronously, so mService may still be null for a short while after this.
				if (isFirst)
				{
					initialBazaar();
					setListener(rsa);
					isFirst = false;
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// mHelper is null until the first financial response arrives, so results before then are
		// ignored entirely.
		if (mHelper != null)
		{
			// Pass on the activity result to the helper for handling
			if (!mHelper.handleActivityResult(requestCode, resultCode, data))
			{
				// not handled, so handle it ourselves
				super.onActivityResult(requestCode, resultCode, data);
			}
			else
			{
				Log.d(TAG, "onActivityResult handled by IABUtil.");
			}
			if (requestCode == 1001 && data != null)
			{
				int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
				String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
				String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
				if (purchaseData != null)
				{
					try
					{
						HJSONObject jo = new HJSONObject(purchaseData);
						int purchaseState = jo.getInt("purchaseState");
						// A purchaseState of 0 means purchased in the billing API. Other states
						// are not reported to the server.
						if (purchaseState == 0)
						{
							Answers.getInstance().logCustom(new CustomEvent("Bazaar Purchase Detail").putCustomAttribute("mobile", Prefs.getString("phone_number", "")).putCustomAttribute("purchaseData", purchaseData));
							// Re-queries inventory unless a consume is already running, so owned
							// purchases are also re-sent through the inventory listener.
							if (!isConsumeAsyncRun)
								mHelper.queryInventoryAsync(mGotInventoryListener);
							// Sends the fresh purchase to the server straight away, without
							// waiting for the inventory query.
							Purchase newPurchase = new Purchase("ITEM_TYPE_INAPP", purchaseData, dataSignature);
							List<Purchase> purchases = new ArrayList<>();
							purchases.add(newPurchase);
							new SetCredit(purchases);
						}
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Unbinding and disposal happen only when the store app was found. Each is also skipped
		// when the financial response never arrived to create it.
		if (isBazaarExist)
		{
			if (mServiceConn != null)
				unbindService(mServiceConn);
			if (mHelper != null)
				mHelper.dispose();
			mHelper = null;
		}
		Log.e(TAG, "onDestroy");
	}
}
