/*
 * Forwards payment requests to PaymentUtil, adding the parent SuperArrow's app id and the current
 * user's profile or token. A payment config request stores its result in a field that
 * getPaymentConfig returns later. Card and in-app purchase processing run on the parent's executor
 * and report through the caller's listener. onDestroy drops the parent and the stored SMS list.
 */
package mobi.ixvolio.superarrow;

import android.content.Context;

import java.util.List;

import mobi.ixvolio.superarrow.Interface.IPayment;
import mobi.ixvolio.superarrow.core.listener.OnProcessDoneListener;
import mobi.ixvolio.superarrow.core.model.PSS;
import mobi.ixvolio.superarrow.core.model.PaymentConfig;
import mobi.ixvolio.superarrow.core.util.PaymentUtil;

public class SuperArrowPayment implements IPayment {

	private SuperArrow parent;
	public SuperArrowPayment(SuperArrow parent) {
		this.parent = parent;
	}
	
	private List<PSS> storedPaymentSMS;

	@Override
	public void requestPaymentConfig(String serverId, String characterId, String packageName) {
		// The result of PaymentUtil replaces paymentConfig before this returns. The token is
		// turned into text with String.valueOf.
		paymentConfig = PaymentUtil.getPaymentConfig(parent.getAppId(), String.valueOf(parent.User().getUserProfile().getUserToken()), serverId, characterId, packageName);
	}

	@Override
	public void requestPaymentConfig(Context activity, String serverId,
			String characterId, String packageName) {
		paymentConfig = PaymentUtil.getPaymentConfig(activity, parent.getAppId(), String.valueOf(parent.User().getUserProfile().getUserToken()), serverId, characterId, packageName);		
	}

	@Override
	public void processCardScratch(final String cardSeries, final String cardCode,
			final String cardType, final String server_id, final String character_id,
			final OnProcessDoneListener<String> listener) {
		
		// With a null listener nothing is done, because no result could be reported. Without a
		// profile the call fails at once with a fixed message and nothing is submitted.
		if (listener != null) {
			if (parent.User().getUserProfile() != null) {
				parent.getExecutor().submit(new Runnable() {
					@Override
					public void run() {
						// The profile is read again when the task runs, not when it is submitted.
						PaymentUtil.processScratchCard(parent.User().getUserProfile(), parent.getAppId(), cardSeries, cardCode, cardType, server_id, character_id, listener);					
					}
				});
			} else {
				listener.onFailure("userProfile = null");
			}
		}
	}

	private PaymentConfig paymentConfig;
	@Override
	public PaymentConfig getPaymentConfig() {
		return paymentConfig;
	}


	@Override
	public void processInAppPurchase(final String receiptData, final String server_id, final String character_id,
			final OnProcessDoneListener<String> listener) {
		if (listener != null) {
			if (parent.User().getUserProfile() != null) {
				parent.getExecutor().submit(new Runnable() {
					@Override
					public void run() {
						PaymentUtil.processInAppPurchase(parent.User().getUserProfile(), parent.getAppId(), receiptData, server_id, character_id, listener);
					}
				});
			} else {
				listener.onFailure("userProfile = null");
			}
		}
	}

	@Override
	public void onDestroy() {
		// After this, parent is null, so further payment calls on this object have nothing to
		// forward to.
		parent = null;
		if (storedPaymentSMS != null) {
			storedPaymentSMS.clear();
		}
		storedPaymentSMS = null;
	}
}
