/*
 * Hosts the account screens in a window sized to a fraction of the display, and reports login,
 * logout and cancel results to the SuperArrow listener. On create it picks what to show: login
 * when there is no instance, user or profile; otherwise payment when the intent asks for it, else
 * the tabbed pager. After a login whose profile asks for a phone, it runs two dialogs in turn, one
 * to enter the number and one to enter the code. mDialog holds the dialog on screen and decides
 * whether the activity may finish, and the processing flag stops repeat submits while a request is
 * running. Activity results go to whichever fragment is in the container, chosen by request code.
 */
package mobi.ixvolio.superarrow;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneNumberUtils;
import android.text.InputType;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import com.astuetz.PagerSlidingTabStrip;
import mobi.ixvolio.superarrow.adapter.MainPagerAdapter;
import mobi.ixvolio.superarrow.core.listener.OnProcessDoneListener;
import mobi.ixvolio.superarrow.core.model.PaymentEvent;
import mobi.ixvolio.superarrow.core.model.UserProfile;
import mobi.ixvolio.superarrow.core.util.FacebookLogger;
import mobi.ixvolio.superarrow.core.util.OnDialogActionListener;
import mobi.ixvolio.superarrow.util.FunctionsUtil;

public class SuperArrowActivity extends AccountBaseActivity {

	private SuperArrow mSuperArrow;
	public static final String KEY_SHOW_PAYMENT = "key_show_payment_fragment";
	/**
	 * Static, so every instance shares one logger; it is created on the first onCreate unless
	 * setFacebookLogger supplied one before that.
	 */
	private static FacebookLogger facebookLogger = null;
	/**
	 * Compared with the profile's show_tel() value to decide whether the phone step runs after
	 * login.
	 */
	private static String ALLOW_SHOW_TEL = "1";


	private FrameLayout mFrameContainer;
	private Fragment fragment;
	private ImageView mBackImage;
	private ViewPager mPager;
	private PagerSlidingTabStrip mTabs;
	private ImageView mCloseImage;

	/**
	 * Fractions of the screen used by setActivityTheme: the longer side of the window takes the
	 * larger fraction.
	 */
	private final float PERCENT_MAX_DISPLAY = 0.92f;
	private final float PERCENT_MIN_DISPLAY = 0.6f;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The SDK is initialized before activateApp, which logs the app as active; onResume and
		// onStop repeat the activate and deactivate calls.
		FacebookSdk.sdkInitialize(getApplicationContext());
		AppEventsLogger.activateApp(this);


		if (facebookLogger == null) {
			facebookLogger = new FacebookLoggerImpl(this);
		}


		setContentView(R.layout.com_super_arrow_activity);

		// Created before any fragment or dialog can call showLoading. It is not cancelable, so the
		// user cannot close it while a request is running.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("Đang xử lí...");
		mProgressDialog.setCancelable(false);

		setActivityTheme();
		mSuperArrow = SuperArrow.getInternalInstance();

		mFrameContainer = (FrameLayout) findViewById(R.id.frame_container);
		mPager = (ViewPager) findViewById(R.id.pager);
		mTabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		mCloseImage = (ImageView) findViewById(R.id.image_close);
		mBackImage = (ImageView) findViewById(R.id.image_back);

		mCloseImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Reports a cancel. When a SuperArrow listener is set, the activity finishes only
				// if no phone dialog is showing.
				sendResultBackToActivity(true, null);
			}
		});

		if (fragment == null) {
			// A null instance, user or profile all lead to login; the payment extra defaults to
			// false when it is absent.
			if (mSuperArrow == null || mSuperArrow.User() == null
					|| mSuperArrow.User().getUserProfile() == null) {
				showLoginFragment();
			} else {
				boolean showPayment = false;
				if (getIntent() != null) {
					showPayment = getIntent().getBooleanExtra(KEY_SHOW_PAYMENT,
							false);
				}
				if (showPayment) {
					showPaymentFragment();
				} else {
					showMainProfileFragment();
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppEventsLogger.activateApp(this);
	}

	public ImageView getBackButton() {
		return mBackImage;
	}

	@Override
	protected void onStop() {
		super.onStop();
		AppEventsLogger.deactivateApp(this);
	}

	@Override
	protected void onDestroy() {
		// A dialog stays up while the activity is stopped, so a player who leaves to read the SMS
		// code comes back to it. Dismissing here stops it from outliving the destroyed window.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		// Cleared so later checks in sendResultBackToActivity see no dialog.
		if (mDialog != null) {
			mDialog = null;
		}
		super.onDestroy();
	}

	/**
	 * Not posted to the UI thread because it is only called from onCreate. Login and payment both
	 * fill the frame container and hide the pager and tabs.
	 */
	private void showLoginFragment() {
		mFrameContainer.setVisibility(View.VISIBLE);
		fragment = new LoginFragment();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.frame_container, fragment).commit();
		mPager.setVisibility(View.GONE);
		mTabs.setVisibility(View.GONE);
	}

	private void showPaymentFragment() {
		mFrameContainer.setVisibility(View.VISIBLE);
		fragment = new PaymentFragment();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.frame_container, fragment).commit();
		mPager.setVisibility(View.GONE);
		mTabs.setVisibility(View.GONE);
	}

	/**
	 * Posted with runOnUiThread so it can be called from a background callback. Only this screen
	 * shows the back button.
	 */
	public void showProfileFragment() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mBackImage.setVisibility(View.VISIBLE);
				mFrameContainer.setVisibility(View.VISIBLE);
				fragment = new EditProfileFragment();
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.frame_container, fragment).commit();
				mPager.setVisibility(View.GONE);
				mTabs.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Builds a new adapter on every call and keeps up to four pages on each side of the current
	 * one alive.
	 */
	public void showMainProfileFragment() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mBackImage.setVisibility(View.GONE);
				mFrameContainer.setVisibility(View.GONE);
				mPager.setVisibility(View.VISIBLE);
				mTabs.setVisibility(View.VISIBLE);
				MainPagerAdapter pageAdapter = new MainPagerAdapter(
						getSupportFragmentManager());
				mPager.setAdapter(pageAdapter);
				mPager.setOffscreenPageLimit(4);
				mTabs.setViewPager(mPager);
			}
		});
	}

	/**
	 * With a 1920x1080 landscape display, the height is 0.92*1080 = 993 and the width is 0.6*1920
	 * = 1152. In portrait 1080x1920 it is the other way round: the height is 1152 and the width is
	 * 993. It runs again on each configuration change, and touches outside the window do not close
	 * it.
	 */
	private void setActivityTheme() {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int screenWidth = size.x;
		int screenHeight = size.y;
		float percent = screenWidth > screenHeight ? PERCENT_MAX_DISPLAY
				: PERCENT_MIN_DISPLAY;
		float height = percent * screenHeight;

		percent = screenWidth > screenHeight ? PERCENT_MIN_DISPLAY
				: PERCENT_MAX_DISPLAY;
		float width = percent * screenWidth;
		params.height = (int) height;
		params.width = (int) width;
		getWindow().setAttributes(params);
		this.setFinishOnTouchOutside(false);
	}

	/**
	 * A cancel finishes the activity, with or without a SuperArrow listener. A non-null profile
	 * reports login, and a null profile reports logout; these are reported only to a SuperArrow
	 * listener that is set. The floating button is shown again, except after a login: the game then
	 * shows it when it enters a server.
	 */
	public void sendResultBackToActivity(boolean isCanceled,
			final UserProfile userProfile) {
		if (mSuperArrow.UI().getSuperArrowListener() != null) {
			if (isCanceled) {
				if (mDialog == null || !mDialog.isShowing()) {
					finish();
				}
			} else if (userProfile != null) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Only the username, id and token are copied into the profile handed to
						// the listeners.
						final UserProfile info = new UserProfile();
						info.setUsername(userProfile.getUsername());
						info.setId(userProfile.getId());
						info.setUserToken(userProfile.getUserToken());
						// When show_tel is "1", any old dialog is cleared first so the phone
						// dialog becomes mDialog. While the phone step is shown, the ads listener
						// is notified once the phone is verified or the phone dialog is closed.
						if (userProfile.show_tel().equals(ALLOW_SHOW_TEL)) {
							if ((mDialog != null) && (mDialog.isShowing())) { mDialog.dismiss();}
							if (mDialog != null) {
								mDialog = null;
							}
							// This sets mDialog only when the profile has no phone number. If
							// mDialog is still null afterwards, no dialog will ever fire the ads
							// notification, so it is sent here instead.
							showUpdatePhoneStep(userProfile, SuperArrowActivity.this);
							if (mDialog == null) {
								mSuperArrow.internalListenerForShowAds.onLoginSuccess(info);
							}
							mSuperArrow.UI().getSuperArrowListener().onLoginSuccess(info);
						} else {
							mSuperArrow.internalListenerForShowAds
									.onLoginSuccess(info);
							mSuperArrow.UI().getSuperArrowListener()
									.onLoginSuccess(info);
						}

						// While the phone dialog is up, the activity stays open; the dialog's
						// dismiss listener finishes it later.
						if (mDialog == null || !mDialog.isShowing()) {
							finish();
						}
					}
				});
			} else {
				// The logout callback is posted to the UI thread, but the finish check below runs
				// at once on the calling thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.d("viVgp", "Call logout from SuperArrowActivity");
						mSuperArrow.UI().getSuperArrowListener()
								.onLogoutSuccess();
					}
				});
				if (mDialog == null || !mDialog.isShowing()) {
					finish();
				}
			}
		} else if (isCanceled && (mDialog == null || !mDialog.isShowing())) {
			finish();
		}
		if (userProfile == null) {
			mSuperArrow.UI().showFloatingButton(this);
		}
	}

	/**
	 * Does nothing when the profile already has a number. Input is checked for empty first, then
	 * with isGlobalPhoneNumber, and only a number that passes both is sent to the server.
	 */
	private void showUpdatePhoneStep(final UserProfile mUserProfile, final Activity mActivity) {
			if ((mUserProfile.getTelNumber() == null) || (mUserProfile.getTelNumber().isEmpty())) {
			OnDialogActionListener nextAction = new OnDialogActionListener() {
				@Override
				public void run() {
					if (!processing) {
						final String phone = getValue();
						if (phone.isEmpty()) {
							FunctionsUtil.showErrorDialog(mActivity,
									mActivity.getString(R.string.text_edit_profile_fragment_input_your_phone_number));
						} else if (!(PhoneNumberUtils.isGlobalPhoneNumber(phone))) {
							FunctionsUtil.showErrorDialog(mActivity,
									mActivity.getString(R.string.text_edit_profile_fragment_phone_number_wrong_format));
						} else {
							mProgressDialog.show();
							// Set before the request and reset in both callbacks, so extra taps
							// while it runs are ignored.
							processing = true;
							mSuperArrow.User().updateUserPhone(mActivity, phone,
									new OnProcessDoneListener<String>() {
										@Override
										public void onSuccess(String message) {
											mActivity.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													if (mDialog != null) {
														// The dismiss listener is removed first so that
														// moving on to verification neither notifies the ads
														// listener nor finishes the activity.
														mDialog.setOnDismissListener(null);
														mDialog.dismiss();
													}
													mProgressDialog.dismiss();
													showVerifyPhoneStep(mUserProfile, phone, mActivity);
												}
											});
											// Reset on the callback's thread right after the
											// runnable is posted, not after that runnable has run.
											processing = false;
										}
										@Override
										public void onFailure(String message) {
											FunctionsUtil.showErrorDialog(mActivity, message);
											mProgressDialog.dismiss();
											processing = false;
										}
									});
						}
					}
				}
			};

			mDialog = FunctionsUtil.createUpdatePhoneEmailDialog(mActivity,
					getString(R.string.text_update_title),
					getString(R.string.text_phone_gift_code),
					"Nhập số điện thoại", InputType.TYPE_CLASS_PHONE,
					getString(R.string.text_next_action),
					getString(R.string.text_back_to), nextAction, null);
			mDialog.show();
			// Any dismissal other than advancing to verification shows the ads and finishes the
			// activity.
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					mSuperArrow.internalListenerForShowAds.onLoginSuccess(mUserProfile);
					SuperArrowActivity.this.finish();
				}
			});

		}
	}

	/**
	 * Replaces mDialog with the code-entry dialog; dismissing it only finishes the activity. Its
	 * second button requests a new code instead of going back.
	 */
	private void showVerifyPhoneStep(final UserProfile mUserProfile, final String phone, final Activity mActivity) {
		OnDialogActionListener nextAction = new OnDialogActionListener() {
			@Override
			public void run() {
				if (!processing) {
					// Set before the empty check, so the empty branch has to clear it again or
					// later taps would be ignored for good.
					processing = true;
					String verifyCode = getValue();
					if (verifyCode.isEmpty()) {
						Toast.makeText(mActivity,
								mActivity.getString(R.string.text_edit_profile_fragment_input_code),
								Toast.LENGTH_SHORT).show();
						processing = false;
					} else {
						mSuperArrow.User().verifyUserPhone(mActivity, phone,
								verifyCode, new OnProcessDoneListener<String>() {
									@Override
									public void onSuccess(String message) {

										mActivity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												FunctionsUtil
														.alert(mActivity,
																mActivity.getString(R.string.text_edit_profile_fragment_update_phone_number_success));

												// This dismissal triggers the listener set below,
												// which finishes the activity after both listeners
												// are notified.
												if (SuperArrowActivity.this.mDialog != null) {
													SuperArrowActivity.this.mDialog
															.dismiss();
												}

												final UserProfile info = new UserProfile();
												info.setUsername(mUserProfile
														.getUsername());
												info.setId(mUserProfile.getId());
												info.setUserToken(mUserProfile
														.getUserToken());
												// Both listeners are notified here because the
												// number-entry dialog that would have notified the
												// ads listener lost its dismiss listener.
												mSuperArrow.internalListenerForShowAds
														.onLoginSuccess(info);
												mSuperArrow
														.UI()
														.getSuperArrowListener()
														.onLoginSuccess(info);
											}
										});
										processing = false;
									}

									@Override
									public void onFailure(String message) {
										FunctionsUtil.showErrorDialog(mActivity,
												message);
										processing = false;
									}
								});
					}
				}
			}
		};
		OnDialogActionListener previousAction = new OnDialogActionListener() {
			@Override
			public void run() {
				// showLoading and dismissLoading post to the UI thread, so the resend callbacks
				// can call them from any thread.
				showLoading();
				mSuperArrow.User().retrySendPhoneVerifyCode(mActivity,
						new OnProcessDoneListener<String>() {
							@Override
							public void onSuccess(String message) {
								FunctionsUtil.alert(mActivity,
										"Mã xác nhận đã được gửi lại.");
								dismissLoading();
							}

							@Override
							public void onFailure(String message) {
								FunctionsUtil
										.showErrorDialog(mActivity, message);
								dismissLoading();
							}
						});
			}
		};
		mDialog = FunctionsUtil.createUpdatePhoneEmailDialog(mActivity,
				getString(R.string.text_update_title),
				mActivity.getString(R.string.text_phone_verify_gift_code),
				"Nhập mã xác nhận", InputType.TYPE_CLASS_NUMBER,
				getString(R.string.text_next_action), "GỬI LẠI",
				nextAction, previousAction);
		mDialog.show();
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				SuperArrowActivity.this.finish();
			}
		});
	}

	protected void showLoading() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (mProgressDialog != null) {
					mProgressDialog.show();
				}
			}
		});
	}

	protected void dismissLoading() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
			}
		});
	}


	/**
	 * Shared by both phone dialogs; at most one submit runs at a time.
	 */
	private boolean processing = false;
	protected ProgressDialog mProgressDialog;
	/**
	 * The phone dialog on screen, or null. sendResultBackToActivity and onDestroy check it to
	 * decide whether to finish or dismiss.
	 */
	private Dialog mDialog;

	public void onEvent(PaymentEvent event) {
		alert(event.getMessage());
	}

	@Override
	public void onBackPressed() {
		// Back key is ignored; the activity is closed with the close button.
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 goes to the login or edit-profile fragment; any other code goes to the
		// payment fragment, or to super when another fragment is current. The field chooses the
		// type, and the fragment is then looked up again in the container.
		if (requestCode == 0) {
			if (this.fragment instanceof LoginFragment) {
				LoginFragment fragment = (LoginFragment) getSupportFragmentManager()
						.findFragmentById(R.id.frame_container);
				fragment.onActivityResult(requestCode, resultCode, data);
			} else if (this.fragment instanceof EditProfileFragment) {
				EditProfileFragment fragment = (EditProfileFragment) getSupportFragmentManager()
						.findFragmentById(R.id.frame_container);
				fragment.onActivityResult(requestCode, resultCode, data);
			}
		} else {
			if (this.fragment instanceof PaymentFragment) {
				PaymentFragment fragment = (PaymentFragment) getSupportFragmentManager()
						.findFragmentById(R.id.frame_container);
				fragment.onActivityResult(requestCode, resultCode, data);
			} else {
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setActivityTheme();
	}

	public static FacebookLogger getFacebookLogger() {
		return facebookLogger;
	}

	/**
	 * Replaces the logger for all instances, including any created earlier in onCreate.
	 */
	public static void setFacebookLogger(FacebookLogger fbLogger) {
		facebookLogger = fbLogger;
	}
}
