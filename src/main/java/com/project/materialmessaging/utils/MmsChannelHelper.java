/*
 * Obtains a network for an MMS transaction and sends the two MMS response PDUs. requestMmsChannel
 * either hands control to the client callback at once with no network, or asks ConnectivityManager
 * for a cellular network with the MMS capability. When that network becomes available, the client
 * receives it together with the registered NetworkCallback. An EnsureSingleExecution gate,
 * reopened on each request, lets only the first onAvailable through. The send methods build an
 * AcknowledgeInd or NotifyRespInd, encode it with PduComposer and send it through HttpUtilsHelper.
 * Any error in sending is swallowed.
 */
package com.project.materialmessaging.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import com.project.materialmessaging.MaterialMessagingApp;
import com.project.materialmessaging.managers.ConfigValuesManager;
import com.project.materialmessaging.mms.HttpUtilsHelper;
import com.project.materialmessaging.mms.TransactionSettings;
import com.project.materialmessaging.mms.pdu.AcknowledgeInd;
import com.project.materialmessaging.mms.pdu.EncodedStringValue;
import com.project.materialmessaging.mms.pdu.NotificationInd;
import com.project.materialmessaging.mms.pdu.NotifyRespInd;
import com.project.materialmessaging.mms.pdu.PduComposer;
import com.project.materialmessaging.mms.pdu.PduHeaders;
import com.project.materialmessaging.mms.pdu.RetrieveConf;

public class MmsChannelHelper {

	EnsureSingleExecution mEnsureSingleExecution = new EnsureSingleExecution();
	MmsChannelHelperCallback mmsChannelHelperCallback;

	public interface MmsChannelHelperCallback {
		void onProceedWithMmsTransaction(Network network, ConnectivityManager.NetworkCallback networkCallback);
	}

	public MmsChannelHelper(MmsChannelHelperCallback mmsChannelHelperCallback) {
		this.mmsChannelHelperCallback = mmsChannelHelperCallback;
	}

	ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
		@Override
		public void onAvailable(Network network) {
			// onAvailable can fire more than once for one request. lock() returns false only the
			// first time, so later calls are ignored until the next requestMmsChannel.
			if (!(mEnsureSingleExecution.lock())) {
				mmsChannelHelperCallback.onProceedWithMmsTransaction(network, networkCallback);
			}
		}
	};


	public void requestMmsChannel() {
		// When this check is true, the client callback runs at once with a null network and a null
		// callback and no request is made, so the client must handle both nulls.
		if (SprintUtils.sprintMmsOverWifi()) {
			mmsChannelHelperCallback.onProceedWithMmsTransaction(null, null);
		} else {
			NetworkRequest.Builder networkRequestBuilder = new NetworkRequest.Builder();
			networkRequestBuilder.addCapability(NetworkCapabilities.NET_CAPABILITY_MMS);
			networkRequestBuilder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
			// The gate is reopened before requestNetwork, so it is open when the first onAvailable
			// for this request arrives.
			mEnsureSingleExecution.unlock();
			MaterialMessagingApp.getConnectivityManager().requestNetwork(networkRequestBuilder.build(), networkCallback);
		}
	}

	/**
	 * Acknowledges a retrieved message by reusing its transaction id and setting From to the
	 * device's telephone number. The PDU goes to the settings' MMSC URL. Any Throwable is caught
	 * and discarded, so the caller never learns of a failure.
	 */
	public void sendAcknowledgeInd(Context context, RetrieveConf retrieveConf,
			TransactionSettings settings) {
		try {
			byte [] trId = retrieveConf.getTransactionId();
			AcknowledgeInd acknowledgeInd = new AcknowledgeInd(
					PduHeaders.CURRENT_MMS_VERSION,
					trId);
			String telephoneNumber = MaterialMessagingApp.getTelephoneNumber();
			acknowledgeInd.setFrom(new EncodedStringValue(telephoneNumber));
			new HttpUtilsHelper(settings.getMmscUrl(), settings)
					.send(new PduComposer(context, acknowledgeInd).make());
		} catch (Throwable t) {
		}
	}

	public void sendNotifyRespInd(Context context, NotificationInd notificationInd, int status, TransactionSettings settings, String wapPushMmsCenterUrl) {
		String mmsCenterUrl = settings.getMmscUrl();

		// When the carrier flag enabledNotifyWapMMSC is true, the response goes to the URL taken
		// from the WAP push instead of the configured MMSC.
		if (ConfigValuesManager.sInstance.getCarrierConfigValues().getBoolean("enabledNotifyWapMMSC")) {
			mmsCenterUrl = wapPushMmsCenterUrl;
		}

		try {
			// The caller's status goes into the PDU unchanged, with the transaction id of the
			// notification being answered.
			NotifyRespInd notifyRespInd = new NotifyRespInd(
					PduHeaders.CURRENT_MMS_VERSION,
					notificationInd.getTransactionId(),
					status);
			new HttpUtilsHelper(mmsCenterUrl, settings)
					.send(new PduComposer(context, notifyRespInd).make());
		} catch (Throwable t) {
		}
	}
}
